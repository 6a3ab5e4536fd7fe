package jp.obdelor.gcard;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.mobage.android.Mobage;

import gameserver.GameServer;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app as a user would: the game server stand-in on this machine, the app's server
 * setting pointed at it, the SDK stand-in's dialogs answered.
 */
public final class GameHarness {
    public final GameServer server;
    public ActivityController<GCardActivity> controller;
    public GCardActivity activity;

    public GameHarness() throws Exception {
        Mobage.reset();
        server = new GameServer(0);
        server.start();
        setServerUrl(server.getBaseUrl());
    }

    /** Points the app's server setting (manifest meta-data) at url. */
    public static void setServerUrl(String url) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("jp.obdelor.webqroom.ServerUrl", url);
    }

    /** Starts GCardActivity; the SDK's login dialog is then up. */
    public GCardActivity launch() {
        controller = Robolectric.buildActivity(GCardActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Launches, logs in as userId, registers the nickname and finishes the page that loads. */
    public String launchAndLogIn(String userId) {
        launch();
        logIn(userId);
        answer(AlertDialog.BUTTON_POSITIVE);
        return finishPage();
    }

    /** Answers the login dialog with userId; waits until the next dialog shows. */
    public void logIn(String userId) {
        Dialog login = ShadowDialog.getLatestDialog();
        find(login.getWindow().getDecorView(), EditText.class).setText(userId);
        ((AlertDialog) login).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != login && ShadowDialog.getLatestDialog().isShowing());
    }

    /** Clicks a button of the dialog that shows last. */
    public static void answer(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    public WebView webView() {
        return activity.getWebPageController().getWebView();
    }

    /** The host's part: tells the WebView's client that the page it loads finished. */
    public String finishPage() {
        WebView web = webView();
        String url = shadowOf(web).getLastLoadedUrl();
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        idle();
        return url;
    }

    public void stop() {
        server.stop();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until condition holds, while the HTTP client's threads answer. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
