/*
 * Builds the V1 payment and dialog services, and parses a pushed payload from an intent extra into
 * a Notification.
 */
package jp.obdelor.webqroom.v1.sdk;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import jp.obdelor.webqroom.c.Notification;
import jp.obdelor.webqroom.d.PaymentFactory;
import jp.obdelor.webqroom.d.PaymentService;
import jp.obdelor.webqroom.d.SnsService;

/**
 * The services of the V1 SDK.
 */
public class V1SdkFactory implements PaymentFactory {
    /** The C2DM extra holding the JSON payload: id, message and vibrate. */
    public static final String PAYLOAD = "payload";

    @Override
    public PaymentService createPaymentService() {
        return new V1PaymentService();
    }

    @Override
    public SnsService createSnsService() {
        return new V1DialogService();
    }

    @Override
    public Notification getNotification(Intent intent) {
        final String payload = intent.getStringExtra(PAYLOAD);
        // An intent without the payload extra yields no notification.
        if (payload == null) {
            return null;
        }
        try {
            final JSONObject json = new JSONObject(payload);
            // A missing id or message throws and leads to null below, and a missing vibrate reads
            // as false; for example {"id":"7","message":"Hi"} gives id 7, text Hi and vibrate
            // false.
            return new Notification(json.getString("id"), json.getString("message"), json.optBoolean("vibrate"));
        } catch (JSONException e) {
            // Malformed payloads are dropped instead of being thrown.
            return null;
        }
    }
}
