package jp.obdelor.webqroom.d;

import android.content.Intent;

import jp.obdelor.webqroom.c.Notification;

/**
 * Builds the services of one platform SDK.
 */
public interface PaymentFactory {
    PaymentService createPaymentService();

    SnsService createSnsService();

    /**
     * @return the pushed payload of intent, null when it has none
     */
    Notification getNotification(Intent intent);
}
