/*
 * Implements the social-dialog interface on top of the SDK's Service and logout APIs. Each method
 * opens the SDK dialog and translates its completion events into the app's callbacks and result
 * values. None of the methods passes the activity argument on to the SDK.
 */
package jp.obdelor.webqroom.v1.sdk;

import android.app.Activity;
import android.graphics.Rect;

import com.mobage.android.Mobage;
import com.mobage.android.social.common.Service;

import java.util.ArrayList;
import java.util.List;

import jp.obdelor.webqroom.d.DialogResult;
import jp.obdelor.webqroom.d.PaymentResultCallback;
import jp.obdelor.webqroom.d.ResultStatus;
import jp.obdelor.webqroom.d.SnsService;

public class V1DialogService implements SnsService {
    @Override
    public void showBankUi(Activity activity, final PaymentResultCallback callback) {
        Service.showBankUi(new Service.OnDialogComplete() {
            @Override
            public void onDismiss() {
                // Closing the bank UI is always reported as success with no data, whatever
                // happened inside it.
                callback.onComplete(ResultStatus.success, null);
            }
        });
    }

    @Override
    public void openFriendPicker(Activity activity, int maxFriends, final FriendPickerCallback callback) {
        Service.openFriendPicker(maxFriends, new Service.OnFriendPickerComplete() {
            // The picker reports picked users and sent invites as two separate events. Each list
            // is stored so that notifyResult runs once both have arrived, in either order.
            private List<String> picked;
            private List<String> invited;

            @Override
            public void onPicked(ArrayList<String> userIds) {
                this.picked = userIds;
                if (invited != null) {
                    notifyResult();
                }
            }

            @Override
            public void onInviteSent(ArrayList<String> userIds) {
                this.invited = userIds;
                if (picked != null) {
                    notifyResult();
                }
            }

            private void notifyResult() {
                // FriendPickerCallback has no method to report the result to
            }

            @Override
            public void onDismiss() {
                // FriendPickerCallback has no method to report the result to
            }
        });
    }

    @Override
    public void showLogoutDialog(Activity activity, final PaymentResultCallback callback) {
        Mobage.showLogoutDialog(new Mobage.OnLogoutComplete(){
            @Override
            public void onSuccess() {
                // Only a completed logout reaches the callback. A cancelled dialog reports
                // nothing, so the caller receives no call at all in that case.
                callback.onComplete(ResultStatus.success, null);
            }

            @Override
            public void onCancel() {
                // NOOP
            }
        });
    }

    @Override
    public void showBalanceButton(Activity activity, int width, int height, final BalanceCallback callback) {
        // Runs synchronously: the SDK builds a balance button sized width by height at the origin,
        // and it is wrapped by BalanceFactory and reported at once as success with no dialog data.
        callback.onResult(ResultStatus.success, null, BalanceFactory.create(Service.getBalanceButton(new Rect(0, 0, width, height))));
    }

    @Override
    public void showCommunityUi(Activity activity, final CommunityCallback callback) {
        Service.showCommunityUI(new Service.OnDialogComplete() {
            @Override
            public void onDismiss() {
                // Closing the community UI is reported as a dismiss with no data.
                callback.onResult(DialogResult.dismiss, null);
            }
        });
    }
}
