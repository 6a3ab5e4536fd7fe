package jp.obdelor.webqroom;

/**
 * Intent actions of the app's notifications.
 */
public final class NotificationActions {
    /** The action of the intent a notification's tap opens. */
    public static final String ACTION = "jp.obdelor.webqroom.intent.NOTIFICATION_TAPPED";

    private NotificationActions() {
    }
}
