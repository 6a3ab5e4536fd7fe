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
    public abstract String getAppId();

    /** @return the platform region */
    public abstract Region getRegion();

    /** @return the platform consumer secret */
    public abstract String getConsumerSecret();

    /** @return the platform server mode */
    public abstract ServerMode getServerMode();

    /** @return the platform consumer key */
    public abstract String getConsumerKey();

    /** @return the tertiary key */
    public abstract String getTertiaryKey();

    /** @return the URL of the game's top page */
    public abstract String getTopUrl();

    /** @return whether the WebView keeps plugins on */
    public abstract boolean isPluginsEnabled();

    public abstract double i();

    /** Called from the activity's onCreate, before anything else of the game. */
    public void onCreate(final BaseActivity activity) {
        this.activity = activity;
    }

    /** @return the footer's height in pixels; called before {@link #createFooter()} */
    public abstract float getFooterHeight();

    /** @return the footer */
    public abstract View createFooter();

    /** Called once the footer is in place. */
    public void onFooterAdded(final View footer) {
    }

    /** Registers the commands the page can call. */
    public void registerCommands(final CommandRegistry commands) {
        commands.add(new ReauthorizeCommand());
        commands.add(new SetRemoteNotificationsCommand());
        commands.add(new ShowBalanceButtonCommand());
        commands.add(new ShowBankUiCommand());
        commands.add(new ShowCommunityUiCommand());
        commands.add(new SoundCommand());
    }

    /** @return the session manager */
    public abstract SessionManager createSessionManager(BaseActivity activity);

    /** @return the controller of the page */
    public abstract WebPageController createWebPageController(View header, WebView webView, View footer);

    /** @return the URL of the image that covers the page until the first page finishes */
    public abstract String getLoadingImageUrl();

    /**
     * @return whether uri is a game page: scheme protocol, the game host, and a path under the
     *         top page's path up to its last '_'
     */
    protected boolean isGameUrl(final Uri uri, final String protocol) {
        final String top = Uri.parse(getTopUrl()).getPath();
        final String prefix = top.substring(0, top.lastIndexOf('_') + 1);
        return protocol.equals(uri.getScheme()) && getServerHost().equals(uri.getHost())
                && uri.getPath() != null && uri.getPath().startsWith(prefix);
    }

    /** @return the splash */
    public abstract Splash createSplash(BaseActivity activity);

    public abstract Spec getSpec();

    /** @return whether the game runs in debug mode */
    public boolean isDebugMode() {
        return getServerMode() != ServerMode.PRODUCTION;
    }

    /** @return the sender id of remote notifications */
    public abstract String getSenderId();

    public abstract e_2.a q();

    /** @return the header, null for none */
    public abstract View createHeader();

    /** @return the header's height in pixels */
    public abstract float getHeaderHeight();

    /** @return whether to register for remote notifications after login */
    public abstract boolean usesRemoteNotifications();

    /** @return the activity given to {@link #onCreate(BaseActivity)} */
    public BaseActivity getActivity() {
        return activity;
    }

    /** @return the key passed to the platform with {@link #getConsumerSecret()} */
    public String getSdkConsumerKey() {
        return getConsumerKey();
    }

    /** @return the game server's base URL, the manifest's setting */
    public String getServerUrl() {
        return AppUtils.getMetaData(AppUtils.META_SERVER_URL);
    }

    /** @return the game server's host */
    public String getServerHost() {
        return Uri.parse(getServerUrl()).getHost();
    }

    @Override
    public abstract NotificationHandler getNotificationHandler();
}
