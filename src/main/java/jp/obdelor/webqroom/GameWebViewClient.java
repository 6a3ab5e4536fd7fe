/*
 * Decides the fate of each URL the WebView is about to load. A URL matching a registered command
 * runs that command with the parameters in its fragment. A game page stays in the WebView, and any
 * other URL goes to the system as an ACTION_VIEW intent. On every finished page it injects the
 * bootstrap script and each command's script through a javascript: URL. It then tells the
 * permanent page listeners and the one-shot next-page listeners.
 */
package jp.obdelor.webqroom;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.obdelor.webqroom.command.Command;

/**
 * Runs the page's commands, keeps game pages in the WebView, and loads the commands' scripts into
 * every finished page.
 */
public class GameWebViewClient extends WebViewClient {

    /** Told when a page starts and finishes. */
    public interface PageListener {
        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onPageFinished(WebView view, String url);
    }

    /** A page listener that does nothing until overridden. */
    public static class NoOpPageListener implements PageListener {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }
    }

    /** Makes window.sphybrid with its registry of page callbacks. */
    private static final String BOOTSTRAP = "if(!window.sphybrid){window.sphybrid={};}"
            + "if(!window.sphybrid.callbackRegistry){window.sphybrid.callbackRegistry=[];}"
            + "if(!window.sphybrid.ErrorCodes){window.sphybrid.ErrorCodes={};}";

    /**
     * Supplies both the command registry and the game used to classify URLs.
     */
    protected final BaseActivity activity;
    private final List<PageListener> listeners = new ArrayList<PageListener>();
    /**
     * Emptied on every finished page, so each entry is told exactly once.
     */
    private final List<PageListener> nextPageListeners = new ArrayList<PageListener>();

    public GameWebViewClient(BaseActivity activity, WebPageController controller) {
        this.activity = activity;
    }

    public void addPageListener(PageListener listener) {
        listeners.add(listener);
    }

    /** Tells listener once, when the next page finishes. */
    void addNextPageListener(PageListener listener) {
        nextPageListeners.add(listener);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        final Uri uri = Uri.parse(url);
        // Matches on scheme and path, e.g. "<scheme>:///show_document#name=terms" has path
        // "/show_document" and fragment "name=terms".
        final Command command = activity.getCommands().find(uri.getScheme(), uri.getPath());
        if (command != null) {
            // Returning true keeps the WebView from loading the command URL itself.
            command.execute(activity, parseParams(uri.getEncodedFragment()));
            return true;
        }
        final GameBase game = activity.game;
        // The scheme expected for game pages is the server URL's, so the same host reached by
        // another scheme counts as external.
        if (game.isGameUrl(uri, Uri.parse(game.getServerUrl()).getScheme())) {
            return false;
        }
        // A URL that is neither a command nor a game page opens in another app and the WebView
        // stays put.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Iterating a copy lets a listener add listeners while being called.
        for (PageListener listener : new ArrayList<PageListener>(listeners)) {
            listener.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // BOOTSTRAP comes first so window.sphybrid exists before the commands' scripts run.
        final StringBuilder script = new StringBuilder("javascript:").append(BOOTSTRAP);
        for (Command command : activity.getCommands().getAll()) {
            script.append(command.getScript());
        }
        view.loadUrl(script.toString());

        for (PageListener listener : new ArrayList<PageListener>(listeners)) {
            listener.onPageFinished(view, url);
        }
        // Copying and clearing before calling means a listener added during this loop waits for
        // the next page.
        final List<PageListener> once = new ArrayList<PageListener>(nextPageListeners);
        nextPageListeners.clear();
        for (PageListener listener : once) {
            listener.onPageFinished(view, url);
        }
    }

    /**
     * @return the parameters of a fragment k=v&k=v, URL-decoded
     */
    static Map<String, String> parseParams(String fragment) {
        // An empty map is returned when there is no fragment.
        final Map<String, String> params = new HashMap<String, String>();
        if (fragment == null) {
            return params;
        }
        for (String pair : fragment.split("&")) {
            final int eq = pair.indexOf('=');
            // eq > 0 skips pairs without '=' or with an empty key, e.g. "a=1&b&=2" gives {a=1}; a
            // repeated key keeps its last value.
            if (eq > 0) {
                params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        return params;
    }

    private static String decode(String value) {
        try {
            // URLDecoder also turns '+' into a space; Java requires UTF-8 support, so the catch
            // does not occur in practice.
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
