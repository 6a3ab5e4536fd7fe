// Stand-in for the Mobage platform SDK: the remote (push) notification setting of the user.
package com.mobage.android.social.common;

import com.mobage.android.Error;
import com.mobage.android.Mobage;

/** Keeps whether remote notifications are on for the logged-in user. */
public final class RemoteNotification {
    public interface OnComplete {
        void onSuccess();

        void onError(Error error);
    }

    private static boolean enabled = true;

    private RemoteNotification() {
    }

    /** Changes the setting; fails when nobody is logged in. */
    public static void setRemoteNotificationsEnabled(boolean enabled, OnComplete cb) {
        if (Mobage.getCurrentUserId() == null) {
            cb.onError(new Error(401, "Not logged in"));
            return;
        }
        synchronized (RemoteNotification.class) {
            RemoteNotification.enabled = enabled;
        }
        cb.onSuccess();
    }

    public static synchronized boolean isRemoteNotificationsEnabled() {
        return enabled;
    }

    /** Turns the setting back on (the default). */
    public static synchronized void reset() {
        enabled = true;
    }
}
