/*
 * Wraps one WebView, with JavaScript on and a GameWebViewClient set, and adds views over the page
 * through the activity's content view: a centered progress spinner and a balance button that the
 * platform SNS service builds. The two-argument loadUrl registers its listener with the client as
 * the next-page listener before the load starts. The spinner and the balance button are each kept
 * in a field while shown and reset to null when removed, so show and hide calls can be repeated.
 */
package jp.obdelor.webqroom;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import jp.obdelor.webqroom.d.BalanceInfo;
import jp.obdelor.webqroom.d.DialogData;
import jp.obdelor.webqroom.d.PaymentManager;
import jp.obdelor.webqroom.d.ResultStatus;
import jp.obdelor.webqroom.d.SnsService;

/**
 * The page: its WebView and what shows over it.
 */
public class WebPageController {
    /** The default place and size of the balance button. */
    private static final int DEFAULT_LEFT = 8;
    private static final int DEFAULT_TOP = 8;
    private static final int DEFAULT_WIDTH = 160;
    private static final int DEFAULT_HEIGHT = 48;

    /** The activity. */
    protected final BaseActivity activity;
    private final WebView webView;
    private final GameWebViewClient client;
    private ProgressBar progress;
    /**
     * Set only after the SNS service reports success; null while no balance button is shown.
     */
    private BalanceInfo balance;

    public WebPageController(final BaseActivity activity, final View header, final WebView webView, final View footer) {
        this.activity = activity;
        this.webView = webView;
        // Enabled before the client is set and before any load, so the first page already runs its
        // scripts.
        webView.getSettings().setJavaScriptEnabled(true);
        // createWebViewClient is overridable and runs from this constructor, so a subclass
        // override runs before that subclass's own fields are assigned.
        client = createWebViewClient();
        webView.setWebViewClient(client);
    }

    /** @return the client of the WebView */
    protected GameWebViewClient createWebViewClient() {
        return new GameWebViewClient(activity, this);
    }

    /** Sets the page's visibility. */
    public void setVisibility(final int visibility) {
        webView.setVisibility(visibility);
    }

    public void loadUrl(final String url) {
        webView.loadUrl(url);
    }

    /** Loads url and tells listener when that page finishes. */
    public void loadUrl(final String url, final GameWebViewClient.PageListener listener) {
        // The listener goes to the client before loadUrl so it is already in place when this
        // load's callbacks arrive.
        client.addNextPageListener(listener);
        webView.loadUrl(url);
    }

    public void reloadPage() {
        webView.reload();
    }

    public WebView getWebView() {
        return webView;
    }

    public void addPageListener(final GameWebViewClient.PageListener listener) {
        client.addPageListener(listener);
    }

    public void showProgress() {
        // The null check means repeated calls add only one spinner.
        if (progress == null) {
            progress = new ProgressBar(activity);
            activity.addContentView(progress, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    public void hideProgress() {
        // remove skips a null or detached view, so calling this with no spinner shown only clears
        // the field.
        remove(progress);
        progress = null;
    }

    /** Shows the platform's balance button, width x height at left, top. */
    public void showBalanceButton(final int left, final int top, final int width, final int height) {
        // Drops any button shown earlier before asking the service for a new one.
        hideBalanceButton();
        PaymentManager.getSnsService().showBalanceButton(activity, width, height, new SnsService.BalanceCallback() {
            @Override
            public void onResult(final ResultStatus status, final DialogData data, final BalanceInfo info) {
                // Failures add nothing; the DialogData describing the error is not used here.
                if (status != ResultStatus.success) {
                    return;
                }
                // The button gets a fixed width x height box placed by margins; with the defaults
                // that is 160x48 at 8 from the left and 8 from the top.
                final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
                params.leftMargin = left;
                params.topMargin = top;
                activity.addContentView(info.getView(), params);
                // Stored only after the view is attached, so hideBalanceButton and refreshBalance
                // act on an attached button.
                balance = info;
            }
        });
    }

    public void showDefaultBalanceButton() {
        showBalanceButton(DEFAULT_LEFT, DEFAULT_TOP, DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    public void hideBalanceButton() {
        if (balance != null) {
            remove(balance.getView());
            balance = null;
        }
    }

    /** The shown balance button reads the balance again. */
    public void refreshBalance() {
        if (balance != null) {
            balance.refresh();
        }
    }

    private static void remove(final View view) {
        // The parent check lets this run on views never added or already removed; the cast assumes
        // an attached view sits in a ViewGroup.
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
