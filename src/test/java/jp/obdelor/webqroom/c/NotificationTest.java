/*
 * Tests the push broadcast path: a received message shows a toast while the game is in front, and
 * posts a notification otherwise. Tapping that notification reopens GCardActivity carrying the
 * message extras. Registration broadcasts store the registration id in the base receiver. A tap
 * delivered as a new intent loads the base URL, but only once the game has started. setUp zeroes
 * BaseActivity's static activeCount through reflection, and tearDown pauses a still-active
 * activity so the count does not carry into the next test.
 */
package jp.obdelor.webqroom.c;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.mobage.android.C2DMBaseReceiver;

import java.lang.reflect.Field;

import jp.obdelor.a11000022.lite.R;
import jp.obdelor.gcard.GCardActivity;
import jp.obdelor.gcard.GameHarness;
import jp.obdelor.webqroom.BaseActivity;
import jp.obdelor.webqroom.NotificationActions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    GameHarness h;
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // activities other test classes leave resumed must not count as in front
        Field active = BaseActivity.class.getDeclaredField("activeCount");
        active.setAccessible(true);
        active.setInt(null, 0);
        h = new GameHarness();
    }

    @After
    public void tearDown() {
        if (BaseActivity.isActive()) h.controller.pause();
        h.stop();
    }

    /**
     * A null json sends the broadcast with no payload extra; idle() lets the receiver run before
     * the test checks its effects.
     */
    void push(String json) {
        Intent intent = new Intent(RECEIVE);
        if (json != null) {
            intent.putExtra("payload", json);
        }
        app.sendBroadcast(intent);
        GameHarness.idle();
    }

    /**
     * The notification extras use id 7 and text "hi"; the test checking the tap relies only on its
     * action and the fact that it arrives.
     */
    Intent tap() {
        Intent tap = new Intent(NotificationActions.ACTION);
        NotificationExtras.attach(tap, new Notification("7", "hi", false));
        return tap;
    }

    String loaded() {
        return shadowOf(h.webView()).getLastLoadedUrl();
    }

    @Test
    public void receiveWhileActiveShowsToast() {
        h.launch();
        push("{\"id\":\"1\",\"message\":\"Your turn\",\"vibrate\":false}");
        assertEquals("Your turn", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void receiveWhileInactivePostsNotificationThatOpensLaunchActivity() throws Exception {
        ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        h.launch();
        h.controller.pause().stop();
        // A payload-less broadcast posts nothing, which is why the count is still 1 after the
        // first real message.
        push(null);
        push("{\"id\":\"1\",\"message\":\"first\",\"vibrate\":false}");
        assertEquals(1, nm.size());
        assertEquals(0, nm.getNotification("1", 0).defaults & android.app.Notification.DEFAULT_VIBRATE);
        // The same id "1" replaces the earlier notification instead of adding one, and vibrate
        // true now sets DEFAULT_VIBRATE.
        push("{\"id\":\"1\",\"message\":\"Your turn\",\"vibrate\":true}");
        assertEquals(1, nm.size());
        assertNull(ShadowToast.getLatestToast());
        android.app.Notification n = nm.getNotification("1", 0);
        assertEquals("GCard", shadowOf(n).getContentTitle());
        assertEquals("Your turn", shadowOf(n).getContentText());
        assertEquals(R.drawable.icon, n.icon);
        assertNotEquals(0, n.defaults & android.app.Notification.DEFAULT_VIBRATE);
        n.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(GCardActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(NotificationActions.ACTION, opened.getAction());
        assertEquals("Your turn", NotificationExtras.fromIntent(opened).getText());
        assertEquals("1", NotificationExtras.fromIntent(opened).getId());
    }

    @Test
    public void registrationGoesToBaseReceiver() {
        app.sendBroadcast(new Intent(C2DMBaseReceiver.ACTION_REGISTRATION).putExtra("registration_id", "reg-1"));
        GameHarness.idle();
        assertEquals("reg-1", C2DMBaseReceiver.getRegistrationId());
    }

    @Test
    public void tapOpensBaseUrlOnceGameStarted() {
        h.launch();
        h.controller.newIntent(tap());
        // A tap that arrives before login is remembered and loads nothing yet; the base URL loads
        // once the first page after login finishes.
        assertNull(loaded());
        h.logIn("player1");
        GameHarness.answer(android.app.AlertDialog.BUTTON_POSITIVE);
        h.finishPage();
        assertEquals(h.server.getBaseUrl(), loaded());
        h.finishPage();
        // A tap with FLAG_ACTIVITY_NEW_TASK is ignored, so the last load stays the injected
        // script; the same intent without the flag loads the base URL again.
        h.controller.newIntent(tap().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        assertTrue(loaded().startsWith("javascript:"));
        h.controller.newIntent(tap());
        assertEquals(h.server.getBaseUrl(), loaded());
    }
}
