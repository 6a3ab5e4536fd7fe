/*
 * Robolectric tests that launch the game activity through GameHarness and check what the player
 * sees and what the page can do. They cover the layout under the splash, the SDK settings for
 * release and debug builds, the footer buttons tracking WebView history, how loaded URLs are
 * routed, and the scripts injected after each page finishes. The Debug shadow records the last
 * value passed to WebView.setWebContentsDebuggingEnabled. Each test gets a fresh harness in setUp,
 * and tearDown stops it.
 */
package jp.obdelor.gcard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;
import com.mobage.android.Mobage;
import java.util.*;
import java.util.stream.Collectors;
import jp.obdelor.a11000022.lite.R;
import jp.obdelor.gcard.bridge.*;
import jp.obdelor.webqroom.BaseActivity;
import jp.obdelor.webqroom.command.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ScreenTest.Debug.class)
public class ScreenTest {
    @Implements(WebView.class)
    public static class Debug extends ShadowWebView {
        /**
         * Static, so it outlives a test; setUp resets it to false before each harness is built.
         */
        static boolean on;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean b) {
            on = b;
        }
    }

    GameHarness h;

    @Before
    public void setUp() throws Exception {
        Debug.on = false;
        h = new GameHarness();
    }

    @After
    public void tearDown() {
        h.stop();
    }

    /**
     * Keeps the registry's order, so comparing with expected() checks the order of registration as
     * well as the set of commands.
     */
    List<Class<?>> commands() {
        return h.activity.getCommands().getAll().stream().map(Object::getClass).collect(Collectors.toList());
    }

    /**
     * A debug build registers the same commands plus CrashReportCommand, which comes last.
     */
    List<Class<?>> expected(boolean debug) {
        List<Class<?>> l = new ArrayList<>(Arrays.asList(ReauthorizeCommand.class, SetRemoteNotificationsCommand.class,
                ShowBalanceButtonCommand.class, ShowBankUiCommand.class, ShowCommunityUiCommand.class, SoundCommand.class,
                PurchaseItemCommand.class, LoginDialogBridge.class, DocumentBridge.class));
        if (debug) l.add(CrashReportCommand.class);
        return l;
    }

    /**
     * The page-finished handling, including script injection, runs only through finishPage;
     * loadUrl alone does not trigger it.
     */
    void page(String url) {
        h.webView().loadUrl(url);
        h.finishPage();
    }

    /**
     * After a page finishes, this is the injected javascript: URL rather than the page address.
     */
    String js() {
        return shadowOf(h.webView()).getLastLoadedUrl();
    }

    @Test
    public void startShowsScaledScreenUnderSplashAndSetsUpSdk() {
        h.launch();
        ViewGroup content = h.activity.findViewById(android.R.id.content);
        LinearLayout screen = (LinearLayout) content.getChildAt(0);
        assertEquals(2, screen.getChildCount());
        assertSame(h.webView(), screen.getChildAt(0));
        View footer = screen.getChildAt(1);
        // These pixel sizes follow from the w360dp-h640dp-xhdpi qualifiers in @Config; changing
        // the qualifiers changes every expected number here.
        assertEquals(62, footer.getLayoutParams().height);
        assertEquals(360, footer.findViewById(R.id.game_footer_layout).getLayoutParams().width);
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) footer.findViewById(R.id.game_footer_button5).getLayoutParams();
        assertArrayEquals(new int[] {68, 56, 289}, new int[] {p.width, p.height, p.leftMargin});
        // The splash sits at content index 2, above the screen, and the WebView stays invisible
        // until the game has started.
        assertTrue(((ViewGroup) content.getChildAt(2)).getChildAt(0) instanceof ImageView);
        assertEquals(View.INVISIBLE, h.webView().getVisibility());
        assertEquals(Arrays.asList(Mobage.Region.JP, Mobage.ServerMode.PRODUCTION, "YOUR_CONSUMER_KEY",
                "YOUR_CONSUMER_SECRET", "11000022"), Arrays.asList(Mobage.getRegion(), Mobage.getServerMode(),
                Mobage.getConsumerKey(), Mobage.getConsumerSecret(), Mobage.getAppId()));
        assertFalse(Debug.on);
        h.logIn("p1");
        GameHarness.answer(Dialog.BUTTON_POSITIVE);
        h.finishPage();
        // Once login is accepted and the first page finishes, the overlays are removed, leaving
        // only the screen layout.
        assertEquals(1, content.getChildCount());
        assertEquals(View.VISIBLE, h.webView().getVisibility());
    }

    @Test
    public void debugBuildRunsSandboxWithDebugTools() {
        // The flag must be set before launch, because server mode, consumer key, WebView debugging
        // and the command list are all fixed at start-up.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        h.launch();
        assertEquals(Mobage.ServerMode.SANDBOX, Mobage.getServerMode());
        assertEquals("YOUR_SANDBOX_CONSUMER_KEY", Mobage.getConsumerKey());
        assertTrue(Debug.on);
        assertEquals(expected(true), commands());
    }

    @Test
    public void footerFollowsHistoryAndTutorialPagesLockIt() {
        String top = h.launchAndLogIn("p1"), base = h.server.getBaseUrl(), room = base + "/_gcard_my_room";
        ShadowWebView s = shadowOf(h.webView());
        View[] b = new View[5];
        // The footer layout's first five children are the buttons; b[4] loads the my-room page and
        // b[3] opens the Community dialog.
        for (int i = 0; i < 5; i++) b[i] = ((ViewGroup) h.activity.findViewById(R.id.game_footer_layout)).getChildAt(i);
        b[4].performClick();
        assertEquals(room, js());
        // Builds the history top, room, top with the cursor at the end, so back is possible and
        // forward is not, giving "true true false".
        s.pushEntryToHistory(top);
        s.pushEntryToHistory(room);
        s.pushEntryToHistory(top);
        h.finishPage();
        assertEquals("true true false", state(b));
        b[0].performClick();
        page(room);
        assertEquals("true true true", state(b));
        // After a back step and reloading the room, all three buttons are enabled; b[2] moves
        // forward, which leaves nothing further to go to.
        b[2].performClick();
        assertFalse(h.webView().canGoForward());
        b[0].performClick();
        b[1].performClick();
        assertEquals(1, s.getReloadInvocations());
        b[3].performClick();
        Dialog community = ShadowDialog.getLatestDialog();
        assertEquals("Community", shadowOf((AlertDialog) community).getTitle());
        // On tutorial and guest-registration pages every button is disabled, so clicking all five
        // changes neither the URL, the reload count, history nor the latest dialog.
        for (String u : new String[] {room + "?_gcard_tutorial_opening_effect", base + "/_gcard_guest_register_input?x"}) {
            page(u);
            assertEquals("false false false", state(b));
            String last = js();
            for (View v : b) v.performClick();
            assertTrue(h.webView().canGoBack() && h.webView().canGoForward());
            assertEquals(last, js());
            assertEquals(1, s.getReloadInvocations());
            assertSame(community, ShadowDialog.getLatestDialog());
        }
        page(room);
        assertEquals("true true true", state(b));
    }

    /**
     * Reports only the first three buttons, the ones whose enabled state follows history.
     */
    static String state(View[] b) {
        return b[0].isEnabled() + " " + b[1].isEnabled() + " " + b[2].isEnabled();
    }

    @Test
    public void gamePagesStayCommandsRunOtherUrlsOpenOutside() {
        h.launchAndLogIn("p1");
        String base = h.server.getBaseUrl();
        // shouldOverrideUrlLoading returns false, so the WebView keeps the page, for server-base
        // paths under _gcard_ and for exactly /_bbsref.
        assertFalse(go(base + "/_gcard_x?a=1"));
        assertFalse(go(base + "/_bbsref"));
        // Another host, /_bbsref/ with a trailing slash, and mailto: are all handed to an
        // ACTION_VIEW intent carrying the original URL.
        for (String u : new String[] {"http://example.com/_gcard_x", base + "/_bbsref/", "mailto:a@example.com"}) {
            assertTrue(go(u));
            Intent i = shadowOf(h.activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, i.getAction());
            assertEquals(u, i.getDataString());
        }
        assertTrue(go("sphybrid:///show_document#name=Terms%20of%20use"));
        assertEquals("Terms of use", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        Map<String, String> got = new HashMap<>();
        h.activity.getCommands().add(new ApiHandler() {
            public String getPath() {
                return "/probe";
            }

            public String getScript() {
                return "";
            }

            public void execute(BaseActivity a, Map<String, String> p) {
                got.putAll(p);
            }
        });
        // Fragment parameters are URL-decoded after splitting, so %26 becomes a literal & inside b
        // rather than a separator; a registered handler runs without starting any activity.
        assertTrue(go("ngcore:///probe#a=x%20y&b=1%262"));
        assertEquals(Map.of("a", "x y", "b", "1&2"), got);
        assertNull(shadowOf(h.activity).getNextStartedActivity());
    }

    boolean go(String u) {
        return shadowOf(h.webView()).getWebViewClient().shouldOverrideUrlLoading(h.webView(), u);
    }

    @Test
    public void everyFinishedPageGetsBootstrapAndCommandScripts() {
        h.launchAndLogIn("p1");
        assertEquals(expected(false), commands());
        String first = js();
        page(h.server.getBaseUrl() + "/_gcard_my_room");
        String js = js();
        assertEquals(first, js);
        assertTrue(js.startsWith("javascript:"));
        int r = js.indexOf("window.sphybrid.callbackRegistry=[]"), e = js.indexOf("window.sphybrid.ErrorCodes={}");
        assertTrue(js.indexOf("window.sphybrid={}") > 0 && r > 0 && e > 0);
        // Every command's script must appear strictly after the later of the two bootstrap
        // markers.
        int boot = Math.max(r, e);
        for (Command cmd : h.activity.getCommands().getAll()) assertTrue(js.indexOf(cmd.getScript(), boot) > boot);
    }
}
