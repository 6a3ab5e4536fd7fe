/*
 * Tests PurchaseItemCommand both as a page command and built directly against chosen create and
 * close endpoints, along with the bank dialog and the balance button. setUp only launches; open()
 * logs in, accepts the dialog and finishes the first page, so tests that need a game page call it
 * first. A small local HttpServer answers with whatever reply holds, which lets refusal and error
 * bodies be tested. Results reach the page as dispatchCompleteEvent calls, which callback() and
 * buy() wait for.
 */
package jp.obdelor.webqroom.command;

import static jp.obdelor.gcard.GameHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.mobage.android.social.common.BalanceButton;
import com.mobage.android.social.common.Billing;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

import jp.obdelor.gcard.GameHarness;
import jp.obdelor.webqroom.callback.CallbackRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private GameHarness h;
    private WebView web;
    /**
     * The body the local test server returns; it is set before each buy().
     */
    private String reply;

    @Before
    public void setUp() throws Exception {
        h = new GameHarness();
        h.launch();
    }

    @After
    public void tearDown() {
        h.stop();
    }

    private void open() {
        h.logIn("p1");
        answer(AlertDialog.BUTTON_POSITIVE);
        h.finishPage();
        web = h.webView();
    }

    private void go(String url) {
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        idle();
    }

    /**
     * Purchases finish on another thread, so this waits for the dispatch to appear before reading
     * the URL.
     */
    private String callback() {
        waitUntil(() -> shadowOf(web).getLastLoadedUrl().contains("dispatchCompleteEvent(\""));
        return shadowOf(web).getLastLoadedUrl();
    }

    private static String message() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    private BalanceButton button() {
        return find(h.activity.getWindow().getDecorView(), BalanceButton.class);
    }

    /**
     * Builds the command with its own create and close URLs and callback id 9, then waits until
     * the progress dialog has been replaced before reading the result.
     */
    private String buy(String create, String close) {
        new PurchaseItemCommand(h.activity.getHttpClient(), new CallbackRegistry(), create, close)
                .execute(h.activity, Map.of("item_id", "a", "qty", "1", "cbid", "9"));
        waitUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void unpaidPurchaseIsCanceledAndRefreshesBalance() {
        open();
        go("sphybrid:///show_balance_button");
        Billing.setBalance(7);
        go("sphybrid:///purchase_item#item_id=a&qty=1&cbid=0");
        // With no payment made, the purchase is canceled with code 400, no pending transaction
        // remains, and the shown balance button updates to 7.
        assertTrue(callback().endsWith("dispatchCompleteEvent(\"0\",400,\"purchasing canceled\");"));
        assertTrue(Billing.getPendingTransactions().isEmpty());
        assertEquals("Coins: 7", button().getText().toString());
    }

    @Test
    public void paidPurchaseIsClosed() {
        open();
        Billing.setPaying(true);
        go("sphybrid:///purchase_item#item_id=a&qty=2&cbid=1");
        // A paid purchase reports success, with a null code and the message "null".
        assertTrue(callback().endsWith("dispatchCompleteEvent(\"1\",null,\"null\");"));
    }

    @Test
    public void refusalsShowErrorsAndCodes() throws Exception {
        open();
        // A fractional qty is rejected with code 400 before any request is made.
        go("sphybrid:///purchase_item#item_id=a&qty=1.5&cbid=2");
        assertTrue(callback().contains("(\"2\",400,"));
        assertEquals("qty must be a positive whole number", message());

        // Port 0 lets the system pick a free port; each request is answered with the current
        // reply, with status 200.
        HttpServer tiny = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tiny.createContext("/", ex -> {
            byte[] b = reply.getBytes();
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        tiny.start();
        String url = "http://127.0.0.1:" + tiny.getAddress().getPort() + "/";
        try {
            reply = "{\"success\":false,\"errorCode\":120}";
            buy(url, url);
            // errorCode 120 shows the Dialogs_12 string, and accepting that dialog opens the Bank.
            assertEquals(h.activity.getString(jp.obdelor.a11000022.lite.R.string.Dialogs_12), message());
            answer(AlertDialog.BUTTON_POSITIVE);
            assertEquals("Bank", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());

            reply = "not json";
            // A body that is not JSON gives code 500 and a generic message.
            assertTrue(buy(url, url).contains("(\"9\",500,"));
            assertEquals("The purchase could not be completed.", message());

            Billing.setPaying(true);
            reply = "{\"success\":false,\"errorCode\":404,\"errorMessage\":\"gone\"}";
            // Here creation goes to the game server while closing goes to the local server, whose
            // 404 code and "gone" message are passed through both to the callback and to the
            // dialog.
            assertTrue(buy(h.server.getBaseUrl() + "/_gcard_api_create_transaction", url)
                    .endsWith("(\"9\",404,\"gone\");"));
            assertEquals("gone", message());
        } finally {
            tiny.stop(0);
        }
    }

    @Test
    public void loginCancelsPendingTransactions() {
        Billing.continueTransaction("old", new Billing.OnContinueComplete() {
            public void onSuccess(String id) {
            }

            public void onCancel(String id) {
            }

            public void onError(com.mobage.android.Error e) {
            }
        });
        assertEquals(List.of("old"), Billing.getPendingTransactions());
        h.logIn("p1");
        // Logging in cancels a transaction that was left pending.
        assertTrue(Billing.getPendingTransactions().isEmpty());
    }

    @Test
    public void bankClosingRefreshesBalance() {
        open();
        go("sphybrid:///show_balance_button");
        go("sphybrid:///show_bank_ui");
        assertEquals("Bank", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
        Billing.setBalance(5);
        // The balance is changed while the bank dialog is open; closing the dialog refreshes the
        // button to show it.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Coins: 5", button().getText().toString());
    }

    @Test
    public void balanceButtonShowsAtRectOrDefaultUntilNextPage() {
        open();
        go("sphybrid:///show_balance_button#left=10&top=20&width=30&height=40");
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) button().getLayoutParams();
        assertArrayEquals(new int[] {10, 20, 30, 40}, new int[] {p.leftMargin, p.topMargin, p.width, p.height});
        // An empty rect, a left of 0 and a non-numeric width each fall back to the default 8, 8,
        // 160, 48.
        for (String rect : new String[] {"", "#left=0&top=20&width=30&height=40", "#left=1&top=2&width=x&height=4"}) {
            go("sphybrid:///show_balance_button" + rect);
            p = (FrameLayout.LayoutParams) button().getLayoutParams();
            assertArrayEquals(new int[] {8, 8, 160, 48}, new int[] {p.leftMargin, p.topMargin, p.width, p.height});
        }
        // Starting a new page removes the balance button.
        shadowOf(web).getWebViewClient().onPageStarted(web, h.server.getBaseUrl() + "/_gcard_my_room", null);
        assertNull(button());
    }
}
