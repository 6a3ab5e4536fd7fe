/*
 * Turns an incoming push intent into something the user sees. The payload is read through
 * PaymentManager. While an app activity is active, it appears as a centred long toast. Otherwise
 * it is posted as a status-bar notification whose tap intent carries the payload back through
 * NotificationExtras. handleTap reads that payload back and hands it to onTapped. Subclasses can
 * change the tap reaction, the built notification and the launched component by overriding
 * onTapped, customizeNotification and getTargetComponent.
 */
package jp.obdelor.webqroom.c;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

import jp.obdelor.webqroom.AppUtils;
import jp.obdelor.webqroom.BaseActivity;
import jp.obdelor.webqroom.NotificationActions;
import jp.obdelor.webqroom.d.PaymentManager;

public class NotificationHandler {
    private static String TAG = NotificationHandler.class.getSimpleName();

    /**
     * 通知受信時の処理を実行する。
     */
    public void handleReceive(Context context, Intent intent) {
        Notification notification = PaymentManager.getInstance().getNotification(intent);
        if (notification == null) {
            // An intent that yields no payload is ignored, so neither a toast nor a notification
            // is produced.
            return;
        }

        if (BaseActivity.isActive()) {
            handleReceiveWhenActive(context, intent, notification);
        } else {
            handleReceiveWhenInactive(context, intent, notification);
        }
    }

    /**
     * 通知領域のタップを処理する。
     */
    public void handleTap(Context context, Intent intent) {
        Notification notification = NotificationExtras.fromIntent(intent);
        if (notification == null) return;

        // Only intents carrying the action that showNotification puts on its tap intent are
        // treated as notification taps.
        if (!NotificationActions.ACTION.equals(intent.getAction())) return;

        // onTapped runs only when the intent's flags lack FLAG_ACTIVITY_NEW_TASK. showNotification
        // itself sets only FLAG_ACTIVITY_RESET_TASK_IF_NEEDED.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
            onTapped(context, notification);
        }
    }

    public void handleReceiveWhenActive(Context context, Intent intent, Notification notification) {
        showToast(context, notification);
    }

    public void handleReceiveWhenInactive(Context context, Intent intent, Notification notification) {
        // The icon is looked up by the drawable name "icon" in the app's own package.
        // getIdentifier returns 0 when no such drawable exists.
        int icon = context.getResources().getIdentifier("icon", "drawable", context.getPackageName());
        showNotification(context, intent, notification, icon);
    }

    /**
     * 通知領域のタップ時に呼ばれる。既定では何もしない。
     */
    public void onTapped(Context context, Notification notification) {
    }

    protected void showToast(Context context, Notification notification) {
        Toast toast = Toast.makeText(context, notification.getText(), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    protected void showNotification(Context context, Intent intent, Notification notification, int icon) {
        String tickerText = notification.getText();
        long when = System.currentTimeMillis();
        String contentTitle = AppUtils.getAppName(context);
        String contentText = notification.getText();

        Intent notificationIntent = new Intent(NotificationActions.ACTION);

        ComponentName component = getTargetComponent(context);
        // Without a component to launch, nothing is posted, because the tap intent would have no
        // target.
        if (component == null) {
            return;
        }

        notificationIntent.setComponent(component);

        NotificationExtras.attach(notificationIntent, notification);
        // setFlags replaces the whole flag set rather than adding to it.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // Request code 0 with FLAG_UPDATE_CURRENT makes a matching earlier pending intent take
        // this payload's extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        android.app.Notification androidNotification = new android.app.Notification(icon, tickerText, when);
        // Auto-cancel clears the entry when tapped. Vibration is added to the defaults only if the
        // payload asks for it.
        androidNotification.flags |= android.app.Notification.FLAG_AUTO_CANCEL;

        if (notification.isVibrate()) {
            androidNotification.defaults |= android.app.Notification.DEFAULT_VIBRATE;
        }

        androidNotification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

        // The hook runs after all standard fields are set, so an override sees them and may return
        // a different object; whatever it returns is what gets posted.
        androidNotification = customizeNotification(androidNotification, notification);

        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The payload id is the tag and the numeric id is fixed at 0, so a later payload with the
        // same id replaces the earlier entry instead of stacking.
        nm.notify(notification.getId(), 0, androidNotification);
    }

    protected android.app.Notification customizeNotification(android.app.Notification notification, Notification payloadNotification) {
        return notification;
    }

    protected ComponentName getTargetComponent(Context context) {
        return AppUtils.getLaunchComponent(context);
    }
}
