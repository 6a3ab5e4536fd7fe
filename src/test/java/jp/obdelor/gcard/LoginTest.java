/*
 * Drives GCardActivity through login scenarios under Robolectric against a local game server from
 * GameHarness. The tests assert on the dialogs shown, the WebView's last loaded URL and reload
 * count, the number of views in the content frame, and the lifecycle the SDK recorded. Each test
 * gets a fresh harness in setUp, and tearDown pauses a still-live activity and stops the server.
 * field reads private state by reflection, and latest and title read whichever dialog was shown
 * last.
 */
package jp.obdelor.gcard;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mobage.android.Mobage;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

import jp.obdelor.a11000022.lite.R;
import jp.obdelor.webqroom.BaseActivity;
import jp.obdelor.webqroom.CurrentUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    GameHarness h;

    @Before
    public void setUp() throws Exception {
        h = new GameHarness();
    }

    @After
    public void tearDown() {
        // Skips an activity that is already destroyed, as in the lifecycle test.
        if (h.activity != null && !h.activity.isDestroyed()) h.controller.pause();
        h.stop();
    }

    static Object field(Class<?> type, Object owner, String name) throws Exception {
        // getDeclaredField finds only fields declared on type itself, so the declaring class must
        // be passed; a null owner reads a static field.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static CharSequence title() {
        return shadowOf(latest()).getTitle();
    }

    /**
     * Counts the children of the content frame; the tests expect 3 right after launch, 2 after
     * login and 1 once the top page finishes.
     */
    int covers() {
        return ((ViewGroup) h.activity.findViewById(android.R.id.content)).getChildCount();
    }

    boolean reloadEnabled() {
        return h.activity.findViewById(R.id.game_footer_button2).isEnabled();
    }

    @Test
    public void firstStartLogsInAndShowsTop() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        h.launch();
        // Right after launch, only the login dialog has been shown.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("Log in", title());
        assertEquals(3, covers());
        h.logIn("player1");
        // userId is static on CurrentUser, hence the null owner.
        assertEquals("player1", field(CurrentUser.class, null, "userId"));
        assertEquals("player1", field(BaseActivity.class, h.activity, "loggedInUserId"));
        assertTrue(Mobage.isSplashScreenHidden());
        assertEquals(2, covers());
        // Login starts the C2DM registration service with the app's sender id.
        Intent register = shadowOf(app).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
        assertEquals("YOUR_APP_ID", register.getStringExtra("sender"));
        assertEquals("Nickname", title());
        // No page loads until the nickname dialog is answered.
        assertNull(shadowOf(h.webView()).getLastLoadedUrl());
        GameHarness.answer(BUTTON_POSITIVE);
        // The WebView stays invisible until finishPage reports that the load finished.
        assertEquals(View.INVISIBLE, h.webView().getVisibility());
        // finishPage returns the loaded URL and fires onPageFinished, after which one cover is
        // gone and the WebView shows.
        assertEquals(h.server.getBaseUrl() + "/_gcard_top", h.finishPage());
        assertEquals(1, covers());
        assertEquals(View.VISIBLE, h.webView().getVisibility());
        assertTrue(reloadEnabled());
    }

    @Test
    public void canceledLoginOpensGuestRegistrationWithFooterOff() {
        h.launch();
        // The negative button on the login dialog cancels login and leads to guest registration.
        GameHarness.answer(BUTTON_NEGATIVE);
        assertEquals(h.server.getBaseUrl() + "/_gcard_guest_register_input", h.finishPage());
        // On guest registration the reload footer button is disabled, so the click below must not
        // reach WebView.reload.
        assertFalse(reloadEnabled());
        h.activity.findViewById(R.id.game_footer_button2).performClick();
        assertEquals(0, shadowOf(h.webView()).getReloadInvocations());
    }

    @Test
    public void emptyUserIdIsALoginErrorAndWaitsForNewLogin() {
        h.launch();
        Dialog login = latest();
        // An id of only a blank counts as empty: the same dialog stays, no user is set, no service
        // starts and nothing loads.
        GameHarness.find(login.getWindow().getDecorView(), EditText.class).setText(" ");
        latest().getButton(BUTTON_POSITIVE).performClick();
        GameHarness.idle();
        assertSame(login, latest());
        assertNull(Mobage.getCurrentUserId());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertNull(shadowOf(h.webView()).getLastLoadedUrl());
        // After the error, the test reopens the login dialog itself.
        h.activity.showLoginDialog();
        h.logIn("player1");
        assertEquals("Nickname", title());
    }

    @Test
    public void failedReauthorizationAlertsAndLogsInAgain() {
        // With the server stopped, the session request fails after login, so reauthorization
        // fails.
        h.stop();
        h.launch();
        h.logIn("player1");
        assertEquals(h.activity.getString(R.string.reauthorize_failed), shadowOf(latest()).getMessage());
        GameHarness.answer(BUTTON_POSITIVE);
        // Accepting the failure alert shows the login dialog again, and the next attempt fails the
        // same way.
        assertEquals("Log in", title());
        h.logIn("player1");
        assertEquals(h.activity.getString(R.string.reauthorize_failed), shadowOf(latest()).getMessage());
    }

    @Test
    public void reauthorizeBridgeReloadsOrToastsError() throws Exception {
        h.launchAndLogIn("player1");
        // Bridge URL with the sphybrid scheme and a URL-encoded url parameter after the hash.
        String url = "sphybrid:///reauthorize#url=" + URLEncoder.encode(h.server.getBaseUrl() + "/_gcard_top", "UTF-8");
        // true means the client handled the URL itself instead of letting the WebView navigate.
        assertTrue(shadowOf(h.webView()).getWebViewClient().shouldOverrideUrlLoading(h.webView(), url));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        // waitUntil is needed because the session requests answer on the HTTP client's threads;
        // success reloads once and closes the progress dialog.
        GameHarness.waitUntil(() -> shadowOf(h.webView()).getReloadInvocations() == 1);
        assertFalse(progress.isShowing());
        // Second round with the server down: the transport failure's fixed message shows as a
        // toast and no further reload happens.
        h.stop();
        shadowOf(h.webView()).getWebViewClient().shouldOverrideUrlLoading(h.webView(), url);
        GameHarness.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Session request failed", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(h.webView()).getReloadInvocations());
    }

    @Test
    public void loginDialogBridgeShowsLoginDialog() {
        h.launchAndLogIn("player1");
        // Bridge call with no parameters.
        assertTrue(shadowOf(h.webView()).getWebViewClient().shouldOverrideUrlLoading(h.webView(), "sphybrid:///show_login_dialog"));
        assertEquals("Log in", title());
        assertTrue(latest().isShowing());
    }

    @Test
    public void lifecycleReachesSdkAndRestartKeepsOneListener() {
        h.launch();
        List<Mobage.PlatformListener> listeners = Mobage.getPlatformListeners();
        // Exactly one platform listener is registered after launch.
        assertEquals(1, listeners.size());
        // Runs the whole lifecycle including a restart; each callback must reach the SDK once and
        // in order, and the restart must not add a listener.
        h.controller.pause().stop().restart().resume().pause().stop().destroy();
        assertEquals(Arrays.asList("onCreate", "onStart", "onResume", "onPause", "onStop", "onRestart",
                "onStart", "onResume", "onPause", "onStop", "onDestroy"), Mobage.getLifecycle());
        assertEquals(listeners, Mobage.getPlatformListeners());
    }
}
