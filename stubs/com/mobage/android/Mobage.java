// Stand-in for the Mobage platform SDK: the Mobage entry point (setup, lifecycle, login and
// platform dialogs). It keeps everything in memory for the current process.
package com.mobage.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;

import com.mobage.android.social.common.Billing;
import com.mobage.android.social.common.RemoteNotification;
import com.mobage.android.social.common.Service;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Static entry point of the platform SDK. */
public final class Mobage {
    public enum Region { JP }

    public enum ServerMode { SANDBOX, PRODUCTION }

    /** Receives login and splash events. */
    public interface PlatformListener {
        void onLoginRequired();

        void onLoginComplete(String userId);

        void onSplashComplete();

        void onLoginError(Error error);

        void onLoginCancel();
    }

    public interface OnNicknameRegistrationComplete {
        void onSuccess(boolean result);
    }

    public interface OnLogoutComplete {
        void onSuccess();

        void onCancel();
    }

    public interface OnAuthorizeTokenComplete {
        void onSuccess(String verifier);

        void onError(Error error);
    }

    private static Region region;
    private static ServerMode serverMode;
    private static String consumerKey;
    private static String consumerSecret;
    private static String appId;
    private static Activity activity;
    private static String currentUserId;
    private static String nickname;
    private static boolean tickRegistered;
    private static boolean splashHidden;
    private static final List<String> lifecycle = new ArrayList<>();
    private static final List<PlatformListener> listeners = new ArrayList<>();

    private Mobage() {
    }

    /** Keeps the settings; the activity is used for the SDK dialogs. */
    public static synchronized void initialize(Region region, ServerMode serverMode, String consumerKey,
            String consumerSecret, String appId, Activity activity) {
        Mobage.region = region;
        Mobage.serverMode = serverMode;
        Mobage.consumerKey = consumerKey;
        Mobage.consumerSecret = consumerSecret;
        Mobage.appId = appId;
        Mobage.activity = activity;
    }

    /** Clears all state, including the logged-in user, billing, friends, notifications and C2DM. */
    public static void reset() {
        synchronized (Mobage.class) {
            region = null;
            serverMode = null;
            consumerKey = null;
            consumerSecret = null;
            appId = null;
            activity = null;
            currentUserId = null;
            nickname = null;
            tickRegistered = false;
            splashHidden = false;
            lifecycle.clear();
            listeners.clear();
        }
        Billing.reset();
        RemoteNotification.reset();
        Service.reset();
        C2DMBaseReceiver.clear();
    }

    public static synchronized Region getRegion() {
        return region;
    }

    public static synchronized ServerMode getServerMode() {
        return serverMode;
    }

    public static synchronized String getConsumerKey() {
        return consumerKey;
    }

    public static synchronized String getConsumerSecret() {
        return consumerSecret;
    }

    public static synchronized String getAppId() {
        return appId;
    }

    /** The activity given to initialize, or null. */
    public static synchronized Activity getActivity() {
        return activity;
    }

    /** The user who logged in during this run, or null. */
    public static synchronized String getCurrentUserId() {
        return currentUserId;
    }

    /** The last registered nickname, or null. */
    public static synchronized String getNickname() {
        return nickname;
    }

    /** A copy of the lifecycle calls made so far, e.g. "onCreate". */
    public static synchronized List<String> getLifecycle() {
        return new ArrayList<>(lifecycle);
    }

    public static synchronized List<PlatformListener> getPlatformListeners() {
        return Collections.unmodifiableList(new ArrayList<>(listeners));
    }

    public static synchronized void registerTick() {
        tickRegistered = true;
    }

    public static synchronized boolean isTickRegistered() {
        return tickRegistered;
    }

    public static synchronized void hideSplashScreen() {
        splashHidden = true;
    }

    public static synchronized boolean isSplashScreenHidden() {
        return splashHidden;
    }

    /** Records onCreate and posts onSplashComplete to every listener on the main looper. */
    public static void onCreate(Activity activity) {
        record("onCreate");
        new Handler(Looper.getMainLooper()).post(() -> {
            for (PlatformListener l : snapshot()) {
                l.onSplashComplete();
            }
        });
    }

    public static void onStart(Activity activity) {
        record("onStart");
    }

    public static void onResume(Activity activity) {
        record("onResume");
    }

    public static void onPause(Activity activity) {
        record("onPause");
    }

    public static void onStop(Activity activity) {
        record("onStop");
    }

    public static void onRestart(Activity activity) {
        record("onRestart");
    }

    public static void onDestroy(Activity activity) {
        record("onDestroy");
    }

    /** Adds a listener; the same object is only kept once. */
    public static synchronized void addPlatformListener(Activity activity, PlatformListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Tells every listener whether a user is logged in during this run. */
    public static void checkLoginStatus() {
        String userId = getCurrentUserId();
        for (PlatformListener l : snapshot()) {
            if (userId != null) {
                l.onLoginComplete(userId);
            } else {
                l.onLoginRequired();
            }
        }
    }

    /** Shows the login dialog; the result goes to the listeners. */
    public static void showLoginDialog() {
        final Activity a = requireActivity();
        runOnMain(() -> {
            final EditText input = new EditText(a);
            input.setHint("User id");
            input.setSingleLine(true);
            new AlertDialog.Builder(a)
                    .setTitle("Log in")
                    .setView(input)
                    .setCancelable(false)
                    .setPositiveButton("Log in", (dialog, which) -> login(input.getText().toString()))
                    .setNegativeButton("Cancel", (dialog, which) -> {
                        for (PlatformListener l : snapshot()) {
                            l.onLoginCancel();
                        }
                    })
                    .show();
        });
    }

    private static void login(String text) {
        String id = text == null ? "" : text.trim();
        if (id.isEmpty()) {
            Error error = new Error(401, "User id is required");
            for (PlatformListener l : snapshot()) {
                l.onLoginError(error);
            }
            return;
        }
        synchronized (Mobage.class) {
            currentUserId = id;
        }
        for (PlatformListener l : snapshot()) {
            l.onLoginComplete(id);
        }
    }

    /** Asks for a nickname; an empty one registers the user id instead. */
    public static void showNicknameRegistrationDialog(String defaultNickname,
            final OnNicknameRegistrationComplete cb) {
        final Activity a = requireActivity();
        runOnMain(() -> {
            final EditText input = new EditText(a);
            input.setSingleLine(true);
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            input.setText(defaultNickname == null ? "" : defaultNickname);
            new AlertDialog.Builder(a)
                    .setTitle("Nickname")
                    .setView(input)
                    .setCancelable(false)
                    .setPositiveButton("Register", (dialog, which) -> {
                        String name = input.getText().toString().trim();
                        synchronized (Mobage.class) {
                            nickname = name.isEmpty() ? currentUserId : name;
                        }
                        if (cb != null) {
                            cb.onSuccess(true);
                        }
                    })
                    .show();
        });
    }

    /** Asks whether to log out; logging out clears the current user. */
    public static void showLogoutDialog(final OnLogoutComplete cb) {
        final Activity a = requireActivity();
        runOnMain(() -> new AlertDialog.Builder(a)
                .setTitle("Log out?")
                .setCancelable(false)
                .setPositiveButton("Log out", (dialog, which) -> {
                    synchronized (Mobage.class) {
                        currentUserId = null;
                    }
                    if (cb != null) {
                        cb.onSuccess();
                    }
                })
                .setNegativeButton("Cancel", (dialog, which) -> {
                    if (cb != null) {
                        cb.onCancel();
                    }
                })
                .show());
    }

    /** Answers a verifier: hex SHA-256 of token + ":" + userId. */
    public static void authorizeToken(String token, OnAuthorizeTokenComplete cb) {
        String userId = getCurrentUserId();
        if (userId == null) {
            cb.onError(new Error(401, "Not logged in"));
        } else if (token == null || token.isEmpty()) {
            cb.onError(new Error(400, "Missing token"));
        } else {
            cb.onSuccess(sha256Hex(token + ":" + userId));
        }
    }

    private static String sha256Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized void record(String call) {
        lifecycle.add(call);
    }

    private static synchronized List<PlatformListener> snapshot() {
        return new ArrayList<>(listeners);
    }

    /** The initialized activity, which the SDK's dialogs use. */
    public static Activity requireActivity() {
        Activity a = getActivity();
        if (a == null) {
            throw new IllegalStateException("Mobage.initialize has not been called");
        }
        return a;
    }

    /** Runs r on the main thread. */
    public static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
