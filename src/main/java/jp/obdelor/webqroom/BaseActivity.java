package jp.obdelor.webqroom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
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
    protected WebPageController f;
    /** The game. */
    protected GameBase c_3;
    /** The session manager. */
    protected SessionManager q_2;
    /** The logged-in user's id. */
    protected String w_2;
    /** Whether the nickname registration was shown. */
    protected boolean u_2;
    /** Whether the game has started. */
    protected boolean v;
    /** What covers the page until the first page finishes. */
    protected Splash A;
    /** The splash. */
    protected Splash j;
    /** A notification tap waiting for the game to start. */
    protected Intent b_3;

    private final CommandRegistry commands = new CommandRegistry();
    private AsyncHttpClient httpClient;
    private CallbackRegistry callbackRegistry;
    private final Skin skin = new Skin();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        c_3 = (GameBase) AppUtils.getAppComponents(this);
        c_3.a(this);
        PaymentManager.init(V1SdkFactory.class.getName());
        if (c_3.o()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        final LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        final View header = c_3.r();
        if (header != null) {
            content.addView(header, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, Math.round(c_3.s())));
        }
        final WebView webView = new WebView(this);
        content.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        final int footerHeight = Math.round(c_3.j());
        final View footer = c_3.k();
        content.addView(footer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, footerHeight));
        setContentView(content);

        f = c_3.a(header, webView, footer);
        c_3.a(footer);
        c_3.a(commands);
        for (Command command : commands.getAll()) {
            command.onAttach(this);
        }
        q_2 = c_3.g(this);

        A = new Splash(this) {
            @Override
            public void show() {
                final ImageView image = new ImageView(activity);
                image.setBackgroundColor(getBackgroundColor());
                image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                final String url = BaseActivity.this.c_3.l();
                if (url != null && url.startsWith(ASSET_URL)) {
                    try {
                        final InputStream in = getAssets().open(url.substring(ASSET_URL.length()));
                        image.setImageBitmap(BitmapFactory.decodeStream(in));
                        in.close();
                    } catch (IOException e) {
                        // no image: the background alone covers the page
                    }
                }
                view = image;
                activity.addContentView(image, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            @Override
            protected int getLayout() {
                return 0;
            }

            @Override
            protected int getBackgroundColor() {
                return 0xFF000000;
            }
        };
        A.show();
        if (NotificationActions.ACTION.equals(getIntent().getAction())) {
            b_3 = getIntent();
        }

        a();
        b();
    }

    @Override
    protected void onStart() {
        super.onStart();
        c();
    }

    @Override
    protected void onResume() {
        super.onResume();
        activeCount++;
        if (j != null) {
            j.onResume();
        }
        g();
    }

    @Override
    protected void onPause() {
        super.onPause();
        activeCount--;
        if (j != null) {
            j.onPause();
        }
        f();
    }

    @Override
    protected void onStop() {
        super.onStop();
        h();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        j();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        i();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        d();
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        if (NotificationActions.ACTION.equals(intent.getAction())) {
            if (v) {
                c_3.getNotificationHandler().handleTap(this, intent);
            } else {
                b_3 = intent;
            }
        }
    }

    /** @return whether an activity is between onResume and onPause */
    public static boolean isActive() {
        return activeCount > 0;
    }

    /** Sets up the platform SDK. */
    protected abstract void a();

    /** Logs in. */
    protected abstract void b();

    /** onStart. */
    protected abstract void c();

    protected abstract void d();

    /** Shows the login dialog. */
    public abstract void e();

    /** onPause. */
    protected abstract void f();

    /** onResume. */
    protected abstract void g();

    /** onStop. */
    protected abstract void h();

    /** onDestroy. */
    protected abstract void i();

    /** onRestart. */
    protected abstract void j();

    /** Starts the game. */
    public abstract void l();

    /** Opens a new session with the game server. */
    public abstract void reauthorize(CallbackRegistry.ReauthorizeListener listener);

    public WebPageController getWebPageController() {
        return f;
    }

    public Skin getSkin() {
        return skin;
    }

    /** @return the commands the page can call */
    public CommandRegistry getCommands() {
        return commands;
    }

    public AsyncHttpClient t() {
        if (httpClient == null) {
            httpClient = new AsyncHttpClient();
        }
        return httpClient;
    }

    public CallbackRegistry p() {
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
    protected void o() {
        f.refreshBalance();
    }

    /** Shows the splash. */
    protected void G() {
        j = c_3.h(this);
        j.show();
    }

    /** Takes the splash down and shows the page. */
    protected void C() {
        if (j != null) {
            j.hide();
            j = null;
        }
        f.setVisibility(View.VISIBLE);
    }

    /** Takes the splash down with its animation, then tells listener. */
    protected void a(final Animation.AnimationListener listener) {
        final Splash splash = j;
        if (splash == null) {
            listener.onAnimationEnd(null);
            return;
        }
        j = null;
        final Animation animation = splash.createHideAnimation();
        listener.onAnimationStart(animation);
        if (splash.view != null) {
            splash.view.startAnimation(animation);
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (splash.view != null) {
                    splash.view.clearAnimation();
                }
                splash.hide();
                listener.onAnimationEnd(animation);
            }
        }, animation.getDuration());
    }

    /** After login: cancels the purchases left pending. */
    protected void L() {
        p().cancelPendingPurchases();
    }

    /** Reauthorizing failed: an alert whose button logs in again. */
    protected void v() {
        new AlertDialog.Builder(this).setMessage(R.string.reauthorize_failed).setCancelable(false)
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        e();
                    }
                }).show();
    }

    /** Registers for remote notifications. */
    protected void w() {
        final Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
        intent.setPackage("com.google.android.gsf");
        intent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
        intent.putExtra("sender", c_3.p());
        startService(intent);
    }
}
