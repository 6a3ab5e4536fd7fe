/*
 * Receives push intents and forwards the receive action to the app's NotificationHandler. Every
 * other action goes to the base receiver. The handler is obtained lazily, after PaymentManager is
 * set up with the V1 SDK factory, and is then cached on this receiver instance.
 */
package jp.obdelor.webqroom.v1.notification;

import android.content.Context;
import android.content.Intent;

import com.mobage.android.C2DMBaseReceiver;

import jp.obdelor.webqroom.AppComponents;
import jp.obdelor.webqroom.AppUtils;
import jp.obdelor.webqroom.c.NotificationHandler;
import jp.obdelor.webqroom.d.PaymentManager;
import jp.obdelor.webqroom.v1.sdk.V1SdkFactory;

public class V1WebqroomC2DMBaseReceiver extends C2DMBaseReceiver {
    private static final String TAG = V1WebqroomC2DMBaseReceiver.class.getSimpleName();

    private NotificationHandler handler;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the receive action is dispatched here; registration and other actions keep the base
        // class's handling.
        if (!intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
            super.onReceive(context, intent);
        } else {
            dispatchIntent(context, intent);
        }
    }

    private void dispatchIntent(Context context, Intent intent) {
        NotificationHandler handler = getNotificationHandler(context);
        if (handler != null) {
            handler.handleReceive(context, intent);
        }
    }

    private NotificationHandler getNotificationHandler(Context context) {
        // PaymentManager is initialised before the handler is fetched, since handleReceive reads
        // the payload through it. If the app has no components, null is returned and nothing is
        // cached, so the next call tries again.
        if (handler == null) {
            PaymentManager.init(V1SdkFactory.class.getName());

            final AppComponents appComponents = AppUtils.getAppComponents(context);
            if (appComponents == null) return null;

            handler = appComponents.getNotificationHandler();
        }
        return handler;
    }
}
