/*
 * Stores a Notification's three fields under fixed extra keys of an Intent and rebuilds it from
 * them, so attach and fromIntent must use the same keys.
 */
package jp.obdelor.webqroom.c;

import android.content.Intent;

/**
 * Carries a {@link Notification} in an intent's extras.
 */
public final class NotificationExtras {
    private static final String ID = "jp.obdelor.webqroom.notification.id";
    private static final String TEXT = "jp.obdelor.webqroom.notification.text";
    private static final String VIBRATE = "jp.obdelor.webqroom.notification.vibrate";

    private NotificationExtras() {
    }

    public static void attach(Intent intent, Notification notification) {
        intent.putExtra(ID, notification.getId());
        intent.putExtra(TEXT, notification.getText());
        intent.putExtra(VIBRATE, notification.isVibrate());
    }

    /**
     * @return the attached notification, null when the intent has none
     */
    public static Notification fromIntent(Intent intent) {
        // Only the id key decides presence: an intent with text but no id yields null, and a
        // missing vibrate extra reads as false.
        if (intent == null || !intent.hasExtra(ID)) {
            return null;
        }
        return new Notification(intent.getStringExtra(ID), intent.getStringExtra(TEXT),
                intent.getBooleanExtra(VIBRATE, false));
    }
}
