// Stand-in for the Mobage platform SDK: the base receiver for C2DM push registration intents.
package com.mobage.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Keeps the result of the last C2DM registration intent. */
public class C2DMBaseReceiver extends BroadcastReceiver {
    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

    private static String registrationId;
    private static String registrationError;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_REGISTRATION.equals(intent.getAction())) {
            return;
        }
        String error = intent.getStringExtra("error");
        synchronized (C2DMBaseReceiver.class) {
            if (intent.hasExtra("unregistered")) {
                registrationId = null;
            } else if (error == null) {
                String id = intent.getStringExtra("registration_id");
                if (id != null) {
                    registrationId = id;
                }
            }
            registrationError = error;
        }
    }

    /** The id from the last successful registration, or null. */
    public static synchronized String getRegistrationId() {
        return registrationId;
    }

    /** The "error" extra of the last registration intent, or null. */
    public static synchronized String getRegistrationError() {
        return registrationError;
    }

    static synchronized void clear() {
        registrationId = null;
        registrationError = null;
    }
}
