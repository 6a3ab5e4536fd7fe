package jp.obdelor.webqroom;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import jp.obdelor.webqroom.a.CommandRegistry;
import jp.obdelor.webqroom.b.SessionManager;
import jp.obdelor.webqroom.c.NotificationHandler;
import jp.obdelor.webqroom.command.ReauthorizeCommand;
import jp.obdelor.webqroom.command.SetRemoteNotificationsCommand;
import jp.obdelor.webqroom.command.ShowBalanceButtonCommand;
import jp.obdelor.webqroom.command.ShowBankUiCommand;
import jp.obdelor.webqroom.command.ShowCommunityUiCommand;
import jp.obdelor.webqroom.command.SoundCommand;
import jp.obdelor.webqroom.d.Region;
import jp.obdelor.webqroom.d.ServerMode;

/**
 * The game's settings and parts: the hooks a game overrides.
 */
public abstract class GameBase implements AppComponents {

    private BaseActivity activity;

    /** @return the app id */
    public abstract String a();

    /** @return the platform region */
    public abstract Region b();

    /** @return the platform key */
    public abstract String c();

    /** @return the server setting */
    public abstract ServerMode d();

    /** @return the secondary key */
    public abstract String e();

    /** @return the tertiary key */
    public abstract String f();

    /** @return the URL of the game's top page */
    public abstract String g();

    /** @return whether the WebView keeps plugins on */
    public abstract boolean h();

    public abstract double i();

    /** Called from the activity's onCreate, before anything else of the game. */
    public void a(final BaseActivity activity) {
        this.activity = activity;
    }

    /** @return the footer's height in pixels; called before {@link #k()} */
    public abstract float j();

    /** @return the footer */
    public abstract View k();

    /** Called once the footer is in place. */
    public void a(final View footer) {
    }

    /** Registers the commands the page can call. */
    public void a(final CommandRegistry commands) {
        commands.add(new ReauthorizeCommand());
        commands.add(new SetRemoteNotificationsCommand());
        commands.add(new ShowBalanceButtonCommand());
        commands.add(new ShowBankUiCommand());
        commands.add(new ShowCommunityUiCommand());
        commands.add(new SoundCommand());
    }

    /** @return the session manager */
    public abstract SessionManager g(BaseActivity activity);

    /** @return the controller of the page */
    public abstract WebPageController a(View header, WebView webView, View footer);

    /** @return the URL of the image that covers the page until the first page finishes */
    public abstract String l();

    /**
     * @return whether uri is a game page: scheme protocol, the game host, and a path under the
     *         top page's path up to its last '_'
     */
    protected boolean a(final Uri uri, final String protocol) {
        final String top = Uri.parse(g()).getPath();
        final String prefix = top.substring(0, top.lastIndexOf('_') + 1);
        return protocol.equals(uri.getScheme()) && D().equals(uri.getHost())
                && uri.getPath() != null && uri.getPath().startsWith(prefix);
    }

    /** @return the splash */
    public abstract Splash h(BaseActivity activity);

    public abstract Spec n();

    /** @return whether the game runs in debug mode */
    public boolean o() {
        return d() != ServerMode.PRODUCTION;
    }

    /** @return the sender id of remote notifications */
    public abstract String p();

    public abstract e_2.a q();

    /** @return the header, null for none */
    public abstract View r();

    /** @return the header's height in pixels */
    public abstract float s();

    /** @return whether to register for remote notifications after login */
    public abstract boolean u();

    /** @return the activity given to {@link #a(BaseActivity)} */
    public BaseActivity C() {
        return activity;
    }

    /** @return the key passed to the platform with {@link #c()} */
    public String w() {
        return e();
    }

    /** @return the game server's base URL, the manifest's setting */
    public String z() {
        return AppUtils.getMetaData(AppUtils.META_SERVER_URL);
    }

    /** @return the game server's host */
    public String D() {
        return Uri.parse(z()).getHost();
    }

    @Override
    public abstract NotificationHandler getNotificationHandler();
}
