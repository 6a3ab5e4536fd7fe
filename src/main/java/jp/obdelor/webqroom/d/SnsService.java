/*
 * Declares the social-platform dialogs the app can open, each given the current activity and a
 * callback for its outcome. A balance callback receives a status, dialog data and balance info,
 * while a community callback gets a dialog result and data.
 */
package jp.obdelor.webqroom.d;

import android.app.Activity;

public interface SnsService {
    public interface CommunityCallback {
        void onResult(DialogResult result, DialogData data);
    }

    public interface FriendPickerCallback {
    }

    public interface BalanceCallback {
        void onResult(ResultStatus status, DialogData data, BalanceInfo balance);
    }

    void showBankUi(Activity activity, PaymentResultCallback callback);
    void openFriendPicker(Activity activity, int maxFriends, FriendPickerCallback callback);
    void showLogoutDialog(Activity activity, PaymentResultCallback callback);
    void showBalanceButton(Activity activity, int width, int height, BalanceCallback callback);
    void showCommunityUi(Activity activity, CommunityCallback callback);
}
