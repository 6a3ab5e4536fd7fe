/*
 * Exercises the page commands by routing sphybrid: and ngcore: URLs through the WebView client,
 * and also calls the SNS service and ButtonHelper directly. setUp launches the game and logs in,
 * so every test starts on a running game page. The go helper idles after routing, so dialogs and
 * dispatched callbacks already exist when the test asserts on them. Callbacks reach the page as a
 * dispatchCompleteEvent call loaded into the WebView.
 */
package jp.obdelor.webqroom.command;

import static jp.obdelor.gcard.GameHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.media.SoundPool;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobage.android.Mobage;
import com.mobage.android.social.common.Billing;
import com.mobage.android.social.common.RemoteNotification;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.obdelor.a11000022.lite.R;
import jp.obdelor.gcard.GameHarness;
import jp.obdelor.webqroom.SoundPlayer;
import jp.obdelor.webqroom.d.BalanceInfo;
import jp.obdelor.webqroom.d.DialogResult;
import jp.obdelor.webqroom.d.PaymentManager;
import jp.obdelor.webqroom.d.ResultStatus;
import jp.obdelor.webqroom.d.SnsService;
import jp.obdelor.webqroom.e.ButtonHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PageCommandsTest {
    private GameHarness h;
    private WebView web;

    @Before
    public void setUp() throws Exception {
        h = new GameHarness();
        h.launchAndLogIn("p1");
        web = h.webView();
    }

    @After
    public void tearDown() {
        h.stop();
    }

    private void go(String url) {
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        idle();
    }

    /**
     * Returns null when the latest dialog has already been dismissed, so a stale title is not
     * mistaken for a shown dialog.
     */
    private static String shownTitle() {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        return d.isShowing() ? shadowOf(d).getTitle().toString() : null;
    }

    /**
     * The tail is the quoted callback id, the status code and the quoted message, for example
     * "3",0,"null" on success; no ProgressBar may remain in the window afterwards.
     */
    private void assertDispatched(String tail) {
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("dispatchCompleteEvent(" + tail + ");"));
        assertNull(find(h.activity.getWindow().getDecorView(), ProgressBar.class));
    }

    @Test
    public void communityUiFromPageAndFooterClosesAsDismiss() {
        go("sphybrid:///show_community_ui");
        assertEquals("Community", shownTitle());
        answer(AlertDialog.BUTTON_POSITIVE);
        // The fourth footer button opens the same Community dialog as the page command.
        h.activity.findViewById(R.id.game_footer_button4).performClick();
        assertEquals("Community", shownTitle());
        answer(AlertDialog.BUTTON_POSITIVE);
        DialogResult[] got = new DialogResult[1];
        PaymentManager.getSnsService().showCommunityUi(h.activity, (r, d) -> got[0] = r);
        answer(AlertDialog.BUTTON_POSITIVE);
        // Closing with the positive button is reported as dismiss rather than as a success.
        assertEquals(DialogResult.dismiss, got[0]);
    }

    @Test
    public void snsServiceReportsBankLogoutAndBalanceButton() {
        SnsService sns = PaymentManager.getSnsService();
        List<Object> got = new ArrayList<>();
        sns.showBankUi(h.activity, (s, e) -> got.add("bank " + s));
        answer(AlertDialog.BUTTON_POSITIVE);
        sns.showLogoutDialog(h.activity, (s, e) -> got.add("logout " + s));
        // The negative answer on the logout dialog adds no entry at all, so only one logout result
        // is recorded.
        answer(AlertDialog.BUTTON_NEGATIVE);
        sns.showLogoutDialog(h.activity, (s, e) -> got.add("logout " + s));
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("bank success", "logout success"), got);
        BalanceInfo[] info = new BalanceInfo[1];
        sns.showBalanceButton(h.activity, 30, 40, (s, d, b) -> info[0] = b);
        View v = info[0].getView();
        // The balance button takes the requested 30 by 40 size, and refresh() reads the current
        // balance into its text.
        assertArrayEquals(new int[] {30, 40}, new int[] {v.getLayoutParams().width, v.getLayoutParams().height});
        Billing.setBalance(3);
        info[0].refresh();
        assertEquals("Coins: 3", ((TextView) v).getText().toString());
    }

    @Test
    public void remoteNotificationsSwitchFromPage() {
        go("sphybrid:///set_remote_notifications_enabled#enable=no&cbid=3");
        assertFalse(RemoteNotification.isRemoteNotificationsEnabled());
        assertDispatched("\"3\",0,\"null\"");
    }

    @Test
    public void remoteNotificationsEnableValuesAndError() {
        String[] values = {"FALSE", "off", "0", "00", "", "yes", "No"};
        for (int i = 0; i < values.length; i++) {
            go("sphybrid:///set_remote_notifications_enabled#enable=" + values[i] + "&cbid=1");
            // The odd indices, "off", "00" and "yes", are expected to enable notifications;
            // "FALSE", "0", "" and "No" are expected to disable them. The value is passed as the
            // failure message.
            assertEquals(values[i], i % 2 == 1, RemoteNotification.isRemoteNotificationsEnabled());
        }
        // After logging out, even enable=1 fails with code 401 "Not logged in" and leaves
        // notifications disabled.
        Mobage.showLogoutDialog(null);
        answer(AlertDialog.BUTTON_POSITIVE);
        go("sphybrid:///set_remote_notifications_enabled#enable=1&cbid=4");
        assertFalse(RemoteNotification.isRemoteNotificationsEnabled());
        assertDispatched("\"4\",401,\"Not logged in\"");
    }

    @Test
    public void soundLoadsAndPlaysAtVolume() {
        // Clears the singleton so this test gets a new SoundPool instead of one left by an earlier
        // test.
        ReflectionHelpers.setStaticField(SoundPlayer.class, "instance", null);
        String path = new File(h.activity.getCacheDir(), "sound/click.wav").getPath();
        // Loading copies the sound into the cache directory under sound/.
        go("ngcore:///sound#type=load&name=click.wav");
        assertTrue(new File(path).exists());
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(SoundPlayer.getInstance(), "pool"));
        go("ngcore:///sound#name=click.wav");
        // Without type=play nothing is played.
        assertFalse(pool.wasPathPlayed(path));
        go("ngcore:///sound#type=play&name=click.wav&volume=0.5");
        go("ngcore:///sound#type=play&name=click.wav");
        go("ngcore:///sound#type=play&name=click.wav&volume=loud");
        go("ngcore:///sound#type=stop");
        List<Float> volumes = new ArrayList<>();
        pool.getPathPlaybacks(path).forEach(p -> volumes.add(p.leftVolume));
        // A missing volume and the non-numeric "loud" both fall back to 1, and stop adds no
        // playback.
        assertEquals(List.of(0.5f, 1f, 1f), volumes);
    }

    @Test
    public void crashReportThrows() {
        // Relaunches as debuggable so that the crash-report command is registered, then waits for
        // start-up to end before routing to it.
        h.activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        h.launch();
        waitUntil(() -> !(boolean) ReflectionHelpers.getField(h.activity, "gameStarting"));
        // The relaunch creates a new WebView, so the field is refreshed.
        web = h.webView();
        assertThrows(RuntimeException.class, () -> go("ngcore:///test_crash_report"));
    }

    @Test
    public void showDocumentShowsNamedDocument() {
        go("sphybrid:///show_document#name=Terms%20of%20use");
        assertEquals("Terms of use", shownTitle());
    }

    @Test
    public void buttonHelperSkinsAndSizes() {
        Button b = new Button(h.activity);
        ButtonHelper.setButtonBackground(h.activity, b);
        assertEquals(R.drawable.skin_button, shadowOf(b.getBackground()).getCreatedFromResId());
        b.layout(0, 0, 10, 40);
        // Once the button is laid out at 10 by 40, setButtonSize switches to the sized drawable
        // and sets a minimum width of 160.
        ButtonHelper.setButtonSize(h.activity, b);
        assertEquals(R.drawable.skin_button_sized, shadowOf(b.getBackground()).getCreatedFromResId());
        assertEquals(160, b.getMinWidth());
        RelativeLayout.LayoutParams p = ButtonHelper.createLayoutParams(10.4f, 20.6f);
        // Margins are rounded to the nearest pixel: 10.4 becomes 10 and 20.6 becomes 21.
        assertArrayEquals(new int[] {10, 21}, new int[] {p.leftMargin, p.topMargin});
    }
}
