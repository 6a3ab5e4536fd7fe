/*
 * Lays out the game's header, a WebView and its footer, using the GameBase class named in the
 * manifest. It registers the page's commands and covers the screen with a loading cover. Platform
 * setup and login are left to the subclass through setUpSdk and logIn. Each lifecycle callback
 * updates a shared count of active activities, forwards to any splash, then calls the matching
 * abstract hook. A notification tap that arrives before gameStarted is kept in pendingTapIntent
 * instead of being handled.
 */
package jp.obdelor.webqroom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.loopj.android.http.AsyncHttpClient;

import java.io.IOException;
import java.io.InputStream;

import jp.obdelor.a11000022.lite.R;
import jp.obdelor.webqroom.a.CommandRegistry;
import jp.obdelor.webqroom.b.SessionManager;
import jp.obdelor.webqroom.callback.CallbackRegistry;
import jp.obdelor.webqroom.command.Command;
import jp.obdelor.webqroom.notification.NotificationSettings;
import jp.obdelor.webqroom.d.PaymentManager;
import jp.obdelor.webqroom.v1.sdk.V1SdkFactory;

/**
 * The game's activity: a WebView between the game's header and footer, with the splash over it.
 */
public abstract class BaseActivity extends Activity {
    private static final String ASSET_URL = "file:///android_asset/";

    /** How many activities are between onResume and onPause. */
    private static int activeCount;

    /** The page. */
    protected WebPageController webPageController;
    /** The game. */
    protected GameBase game;
    /** The session manager. */
    protected SessionManager sessionManager;
    /** The logged-in user's id. */
    protected String loggedInUserId;
    /** Whether the nickname registration was shown. */
    protected boolean nicknameRegistrationShown;
    /** Whether the game has started. */
    protected boolean gameStarted;
    /** What covers the page until the first page finishes. */
    protected Splash loadingCover;
    /** The splash. */
    protected Splash splash;
    /** A notification tap waiting for the game to start. */
    protected Intent pendingTapIntent;

    /**
     * The same registry that GameWebViewClient searches for page commands and whose scripts it
     * injects into each finished page.
     */
    private final CommandRegistry commands = new CommandRegistry();
    /**
     * Created on first call to getHttpClient and reused afterwards.
     */
    private AsyncHttpClient httpClient;
    private CallbackRegistry callbackRegistry;
    private final Skin skin = new Skin();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getAppComponents also stores the application context that AppUtils.getMetaData and
        // isDebuggable read, so this must come before any of them.
        game = (GameBase) AppUtils.getAppComponents(this);
        // Gives the game its activity before any other game hook is called.
        game.onCreate(this);
        PaymentManager.init(V1SdkFactory.class.getName());
        // isDebugMode is true for any server mode other than PRODUCTION.
        if (game.isDebugMode()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        final LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        final View header = game.createHeader();
        // The header is optional; its height is rounded to whole pixels, e.g. 48.6 becomes 49.
        if (header != null) {
            content.addView(header, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, Math.round(game.getHeaderHeight())));
        }
        final WebView webView = new WebView(this);
        // Height 0 with weight 1 lets the WebView take all space the header and footer leave.
        content.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        // Read before createFooter, the order GameBase documents for the footer height.
        final int footerHeight = Math.round(game.getFooterHeight());
        final View footer = game.createFooter();
        // Unlike the header, the footer is added without checking for null.
        content.addView(footer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, footerHeight));
        setContentView(content);

        webPageController = game.createWebPageController(header, webView, footer);
        game.onFooterAdded(footer);
        // Each registered command is attached to this activity before any page can call it.
        game.registerCommands(commands);
        for (Command command : commands.getAll()) {
            command.onAttach(this);
        }
        sessionManager = game.createSessionManager(this);

        // Overrides show to build a plain ImageView rather than inflate a layout, so getLayout's 0
        // is never used.
        loadingCover = new Splash(this) {
            @Override
            public void show() {
                final ImageView image = new ImageView(activity);
                image.setBackgroundColor(getBackgroundColor());
                image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                final String url = game.getLoadingImageUrl();
                // Only asset URLs are read; a null or other URL leaves a black cover with no
                // image.
                if (url != null && url.startsWith(ASSET_URL)) {
                    try {
                        final InputStream in = getAssets().open(url.substring(ASSET_URL.length()));
                        image.setImageBitmap(BitmapFactory.decodeStream(in));
                        in.close();
                    } catch (IOException e) {
                        // no image: the background alone covers the page
                    }
                }
                // Setting view lets Splash.hide remove this image later.
                view = image;
                // Added after setContentView, so it lies over header, page and footer.
                activity.addContentView(image, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            @Override
            protected int getLayout() {
                return 0;
            }

            @Override
            protected int getBackgroundColor() {
                return Color.BLACK;
            }
        };
        loadingCover.show();
        // The activity was opened by a notification tap; the game has not started yet, so the
        // intent is kept.
        if (NotificationActions.ACTION.equals(getIntent().getAction())) {
            pendingTapIntent = getIntent();
        }

        // SDK setup runs before login.
        setUpSdk();
        logIn();
    }

    @Override
    protected void onStart() {
        super.onStart();
        handleStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // activeCount is static and shared by every instance, e.g. one activity resuming before
        // another pauses makes it 2 and isActive stays true.
        activeCount++;
        // splash is set only between showSplash and hideSplash, so the check skips the forward at
        // other times.
        if (splash != null) {
            splash.onResume();
        }
        handleResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        activeCount--;
        if (splash != null) {
            splash.onPause();
        }
        handlePause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        handleStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        handleRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handleDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        handleLowMemory();
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // A tap is handled at once when the game has started; otherwise it replaces any earlier
        // pending tap, so only the latest is kept.
        if (NotificationActions.ACTION.equals(intent.getAction())) {
            if (gameStarted) {
                game.getNotificationHandler().handleTap(this, intent);
            } else {
                pendingTapIntent = intent;
            }
        }
    }

    /** @return whether an activity is between onResume and onPause */
    public static boolean isActive() {
        return activeCount > 0;
    }

    /** Sets up the platform SDK. */
    protected abstract void setUpSdk();

    /** Logs in. */
    protected abstract void logIn();

    /** onStart. */
    protected abstract void handleStart();

    protected abstract void handleLowMemory();

    /** Shows the login dialog. */
    public abstract void showLoginDialog();

    /** onPause. */
    protected abstract void handlePause();

    /** onResume. */
    protected abstract void handleResume();

    /** onStop. */
    protected abstract void handleStop();

    /** onDestroy. */
    protected abstract void handleDestroy();

    /** onRestart. */
    protected abstract void handleRestart();

    /** Starts the game. */
    public abstract void startGame();

    /** Opens a new session with the game server. */
    public abstract void reauthorize(CallbackRegistry.ReauthorizeListener listener);

    public WebPageController getWebPageController() {
        return webPageController;
    }

    public Skin getSkin() {
        return skin;
    }

    /** @return the commands the page can call */
    public CommandRegistry getCommands() {
        return commands;
    }

    public AsyncHttpClient getHttpClient() {
        // Created lazily, then the same client is returned on every call.
        if (httpClient == null) {
            httpClient = new AsyncHttpClient();
        }
        return httpClient;
    }

    public CallbackRegistry getCallbackRegistry() {
        // Created lazily, then the same registry is returned on every call.
        if (callbackRegistry == null) {
            callbackRegistry = new CallbackRegistry();
        }
        return callbackRegistry;
    }

    public void setRemoteNotificationsEnabled(final boolean enabled,
            final NotificationSettings.BridgeCallback callback) {
        NotificationSettings.setRemoteNotificationsEnabled(enabled, callback);
    }

    /** Refreshes the balance shown. */
    protected void refreshBalance() {
        webPageController.refreshBalance();
    }

    /** Shows the splash. */
    protected void showSplash() {
        // The game builds the splash; it is shown at once over the content.
        splash = game.createSplash(this);
        splash.show();
    }

    /** Takes the splash down and shows the page. */
    protected void hideSplash() {
        // With no splash showing, this only makes the page visible.
        if (splash != null) {
            splash.hide();
            splash = null;
        }
        webPageController.setVisibility(View.VISIBLE);
    }

    /** Takes the splash down with its animation, then tells listener. */
    protected void hideSplash(final Animation.AnimationListener listener) {
        // Keeping a local reference lets the field be cleared at once, so a second call during the
        // animation finds no splash and ends straight away.
        final Splash hiding = splash;
        if (hiding == null) {
            // With no splash the listener gets only onAnimationEnd, with a null animation, and no
            // onAnimationStart.
            listener.onAnimationEnd(null);
            return;
        }
        splash = null;
        final Animation animation = hiding.createHideAnimation();
        // The listener is called here directly rather than attached to the animation.
        listener.onAnimationStart(animation);
        if (hiding.view != null) {
            hiding.view.startAnimation(animation);
        }
        // Removal is posted for the animation's duration, 300 ms with Splash's default, so the
        // view fades out before it is removed.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hiding.view != null) {
                    hiding.view.clearAnimation();
                }
                hiding.hide();
                listener.onAnimationEnd(animation);
            }
        }, animation.getDuration());
    }

    /** After login: cancels the purchases left pending. */
    protected void cancelPendingPurchases() {
        getCallbackRegistry().cancelPendingPurchases();
    }

    /** Reauthorizing failed: an alert whose button logs in again. */
    protected void showReauthorizeFailed() {
        // Not cancelable, so the retry button, which reopens the login dialog, is the only way
        // out.
        new AlertDialog.Builder(this).setMessage(R.string.reauthorize_failed).setCancelable(false)
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        showLoginDialog();
                    }
                }).show();
    }

    /** Registers for remote notifications. */
    protected void registerRemoteNotifications() {
        // A C2DM registration request: the "app" PendingIntent identifies this app and "sender"
        // carries the game's sender id.
        final Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
        intent.setPackage("com.google.android.gsf");
        intent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
        intent.putExtra("sender", game.getSenderId());
        startService(intent);
    }
}
