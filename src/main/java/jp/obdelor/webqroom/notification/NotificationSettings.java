/*
 * Forwards an on or off request for remote notifications to the platform SDK and turns its
 * completion into a BridgeCallback call: success with a null error, or error carrying the SDK's
 * code and description.
 */
package jp.obdelor.webqroom.notification;

import com.mobage.android.Error;
import com.mobage.android.social.common.RemoteNotification;

import jp.obdelor.webqroom.d.DialogData;
import jp.obdelor.webqroom.d.ResultStatus;

/**
 * Turns the platform's remote notifications on or off.
 */
public final class NotificationSettings {

    public interface BridgeCallback {
        void onSettingResult(ResultStatus status, DialogData error);
    }

    private NotificationSettings() {
    }

    /**
     * callback is called without a null check, so it must not be null.
     */
    public static void setRemoteNotificationsEnabled(boolean enabled, final BridgeCallback callback) {
        RemoteNotification.setRemoteNotificationsEnabled(enabled, new RemoteNotification.OnComplete() {
            @Override
            public void onSuccess() {
                callback.onSettingResult(ResultStatus.success, null);
            }

            @Override
            public void onError(Error error) {
                callback.onSettingResult(ResultStatus.error,
                        new DialogData(error.getCode(), error.getDescription()));
            }
        });
    }
}
