/*
 * Configures one game on top of GameBase. Server credentials and mode come from the active
 * ServerEnvironment, and the game's URLs are built from getServerUrl(). It supplies the footer,
 * splash, session manager, web controller and bridge commands. The footer is inflated and then
 * scaled by a factor taken from the screen width, and each of its five buttons calls a navigation
 * or dialog helper. A page-finished listener keeps the button states and the inTutorialEffect
 * flag, which every footer handler reads, in step with the WebView, and isGameUrl widens the base
 * URL check with a fixed set of paths on the game host.
 */
package jp.obdelor.gcard;

import android.graphics.Color;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.HashSet;
import java.util.Set;

import jp.obdelor.gcard.bridge.DocumentBridge;
import jp.obdelor.gcard.bridge.LoginDialogBridge;
import jp.obdelor.a11000022.lite.R;
import jp.obdelor.webqroom.GameBase;
import jp.obdelor.webqroom.command.CrashReportCommand;
import jp.obdelor.webqroom.command.PurchaseItemCommand;
import jp.obdelor.webqroom.GameWebViewClient;
import jp.obdelor.webqroom.Spec;
import jp.obdelor.webqroom.SpecHolder;
import jp.obdelor.webqroom.Splash;
import jp.obdelor.webqroom.a.CommandRegistry;
import jp.obdelor.webqroom.b.GameServerSessionManager;
import jp.obdelor.webqroom.b.SessionManager;
import jp.obdelor.webqroom.c.NotificationHandler;
import jp.obdelor.webqroom.d.DialogResult;
import jp.obdelor.webqroom.d.DialogData;
import jp.obdelor.webqroom.d.PaymentManager;
import jp.obdelor.webqroom.d.Region;
import jp.obdelor.webqroom.d.ServerMode;
import jp.obdelor.webqroom.d.SnsService;
import jp.obdelor.webqroom.e_2;
import jp.obdelor.webqroom.WebPageController;
import jp.obdelor.webqroom.BaseActivity;

/**
 * サービス固有の設定を行うクラス。
 */
public class GCard extends GameBase {

    /** カテゴリ。 */
    private static final String TAG = GCard.class.getSimpleName();

    /** フッターの戻るボタン。 */
    private ImageButton backButton;
    /** フッターのリロードボタン。 */
    private ImageButton reloadButton;
    /** フッターの進むボタン。 */
    private ImageButton forwardButton;
    /** フッターのアカウントボタン。 */
    private ImageButton accountButton;
    /** フッターのマイルームボタン。 */
    private ImageButton myRoomButton;

    /** 画面の表示スケール。 */
    private float displayScale;

    /** フッターが格納されるビュー。 */
    private View footerView;

    /** WebViewの下マージン。 */
    private int footerBottomMargin;

    /** ゲームトップページのURL。 */
    private String topUrl;

    /** チュートリアル中であるかを保持するフラグ。*/
    private boolean inTutorialEffect = false;

    /**
     * These paths on the game host are accepted by isGameUrl(Uri, String) even when the base check
     * rejects them. uri.getPath() is compared exactly, so a trailing slash or other case does not
     * match.
     */
    private Set<String> allowedPaths = new HashSet<String>();

    /** コンストラクタ。 */
    public GCard() {

        // ゲーム内URLとして扱うパス。
        allowedPaths.add("/_bbsref_post_hist");
        allowedPaths.add("/_bbsref");
        allowedPaths.add("/_bbsref_tpc_new");
        allowedPaths.add("/_bbsref_msg_list");
        allowedPaths.add("/_bbsref_msg_view");
        allowedPaths.add("/_bbsref_msg_post");
        allowedPaths.add("/_bbsref_msg_img");
        allowedPaths.add("/_bbsref_msg_del");

        allowedPaths.add("/_reg_phone");
        allowedPaths.add("/_reg_phone_sms_exec");
        allowedPaths.add("/_reg_phone_sms_poll");
        allowedPaths.add("/_reg_phone_sms_chk");
        allowedPaths.add("/_reg_phone_sms_status_callback");
        allowedPaths.add("/_reg_phone_sms_pin");
        allowedPaths.add("/_reg_phone_done");
        allowedPaths.add("/_reg_phone_debug");
        allowedPaths.add("/_cs_faq_top");

    }

    /** {@inheritDoc} */
    @Override
    public String getAppId() {
        return "11000022";
    }

    /** {@inheritDoc} */
    @Override
    public Region getRegion() {
        return Region.JP;
    }

    /** {@inheritDoc} */
    @Override
    public String getConsumerSecret() {
        // Each credential getter reads ServerEnvironment.getActive() on every call, so the values
        // follow whichever environment is active at that moment.
        return ServerEnvironment.getActive().getConsumerSecret();
    }

    /** {@inheritDoc} */
    @Override
    public ServerMode getServerMode() {
        return ServerEnvironment.getActive().getServerMode();
    }

    /** {@inheritDoc} */
    @Override
    public String getConsumerKey() {
        return ServerEnvironment.getActive().getConsumerKey();
    }

    /** {@inheritDoc} */
    @Override
    public String getTertiaryKey() {
        return ServerEnvironment.getActive().getTertiaryKey();
    }

    /** {@inheritDoc} */
    @Override
    public String getTopUrl() {
        // This stays null until onCreate(BaseActivity) has run and set topUrl.
        return topUrl;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isPluginsEnabled() {
        // Returning false here makes onFooterAdded(View) turn off plugins on the WebView.
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public double i() {
        return 1.3;
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate(BaseActivity activity) {
        // super.onCreate runs first, and only then is topUrl built as the server URL S plus
        // "/_gcard_top".
        super.onCreate(activity);

        // ゲーム固有の初期処理をここで行う。
        topUrl = getServerUrl() + "/_gcard_top";
    }

    /** {@inheritDoc} */
    @Override
    public float getFooterHeight() {
        // getFooterHeight refreshes displayScale as a side effect, and the scaling in createFooter
        // depends on that value.
        computeDisplayScale();
        // The height is 111 units of a 640-wide layout: on a screen 1080 pixels wide with density
        // 3.0 the scale is 1080 / 1920 = 0.5625, so the height is about 62.4 pixels.
        return displayScale * 111;
    }

    /** {@inheritDoc} */
    @Override
    public View createFooter() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The inflated footer is kept in footerView and returned for the caller to attach.
        footerView = inflater.inflate(R.layout.game_footer, null);

        // Scaling reads displayScale, which getFooterHeight() sets. If createFooter() runs before
        // getFooterHeight(), the field is still 0 and every scaled size rounds to 0.
        bindFooterButtons(footerView);
        scaleFooter(footerView);

        return footerView;
    }

    /** {@inheritDoc} */
    @Override
    public void onFooterAdded(final View footerView) {
        super.onFooterAdded(footerView);

        // WebViewの下マージンを保持し、必要に応じてプラグインを無効にする。
        final WebPageController controller = getActivity().getWebPageController();
        // The WebView's layout params must be LinearLayout.LayoutParams or the cast throws
        // ClassCastException, and their bottom margin is stored in footerBottomMargin.
        footerBottomMargin = LinearLayout.LayoutParams.class.cast(controller.getWebView().getLayoutParams()).bottomMargin;
        // Because isPluginsEnabled() returns false in this class, this branch runs unless a
        // subclass overrides that method.
        if (!isPluginsEnabled()) {
            controller.getWebView().getSettings().setPluginsEnabled(false);
        }
    }

    /**
     * フッターのレイアウトを表示スケールに合わせて拡大縮小する。
     *
     * @param view リソースの格納されたビュー
     */
    protected void scaleFooter(final View view) {

        // ボタンをスケーリングする
        final FrameLayout buttonLayout = view.findViewById(R.id.game_footer_layout);
        // The footer container's params must be LinearLayout.LayoutParams. Width and height are
        // multiplied by displayScale and rounded, for example 640 × 0.5625 = 360 pixels.
        final LinearLayout.LayoutParams layoutParams = LinearLayout.LayoutParams.class.cast(buttonLayout.getLayoutParams());
        layoutParams.width = Math.round(layoutParams.width * displayScale);
        layoutParams.height = Math.round(layoutParams.height * displayScale);
        buttonLayout.setLayoutParams(layoutParams);

        // 子ビューのスケーリングを行う。
        for (int i = 0; i < buttonLayout.getChildCount(); i++) {
            // Only direct children are scaled, so any views nested deeper keep their inflated
            // sizes.
            scaleChildView(buttonLayout.getChildAt(i));
        }
    }

    /**
     * サブビューをscaleする。
     *
     * @param childView サブビュー
     */
    private void scaleChildView(final View childView) {
        // Each child must carry FrameLayout.LayoutParams, otherwise the cast throws.
        final FrameLayout.LayoutParams childParam = FrameLayout.LayoutParams.class.cast(childView.getLayoutParams());
        childParam.width = Math.round(childParam.width * displayScale);
        childParam.height = Math.round(childParam.height * displayScale);
        // Only the left margin is scaled, so children keep scaled horizontal offsets while their
        // top, right and bottom margins stay as inflated.
        childParam.leftMargin = Math.round(childParam.leftMargin * displayScale);
        childView.setLayoutParams(childParam);
    }

    /**
     * ビューのスケールを計算する。
     */
    private void computeDisplayScale() {
        final Display display = getActivity().getWindowManager().getDefaultDisplay();
        final DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // getWidth() is in pixels and 640 × density converts 640 density-independent units to
        // pixels, so a scale of 1.0 means a screen exactly 640 dp wide. For example, width 720 at
        // density 2.0 gives 720 / 1280 = 0.5625.
        displayScale = display.getWidth() / (640 * metrics.density);
    }

    /**
     * フッターの各ボタンにリスナをバインドする。
     *
     * @param view フッター
     */
    protected void bindFooterButtons(final View view) {
        // 戻るリンク
        backButton = view.findViewById(R.id.game_footer_button1);
        // Each handler resolves getActivity() when the button is clicked, not when the listener is
        // bound.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                goBack(getActivity());
            }
        });
        // リロードリンク
        reloadButton = view.findViewById(R.id.game_footer_button2);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                reloadPage(getActivity());
            }
        });
        // 進むリンク
        forwardButton = view.findViewById(R.id.game_footer_button3);
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                goForward(getActivity());
            }
        });
        // アカウントボタン
        accountButton = view.findViewById(R.id.game_footer_button4);
        accountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                openAccountDialog(getActivity());
            }
        });
        // マイルームボタン
        myRoomButton = view.findViewById(R.id.game_footer_button5);
        myRoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                openMyRoom(getActivity());
            }
        });
    }

    /**
     * ゲーム内の前に戻るを実装。
     *
     * @param activity アクティビティ
     */
    protected void goBack(final BaseActivity activity) {
        // While inTutorialEffect is set, all five footer handlers do nothing. The page-finished
        // listener in createWebPageController(View, WebView, View) sets and clears it.
        if (!inTutorialEffect && activity.getWebPageController().getWebView().canGoBack()) {
            activity.getWebPageController().getWebView().goBack();
        }
    }

    /**
     * ゲーム内のリロードを実装。
     *
     * @param activity アクティビティ
     */
    protected void reloadPage(final BaseActivity activity) {
        if (!inTutorialEffect) {
            // Reload goes through the controller's reloadPage rather than through the WebView
            // directly.
            activity.getWebPageController().reloadPage();
        }
    }

    /**
     * ゲーム内の次に進むを実装。
     *
     * @param activity アクティビティ
     */
    protected void goForward(final BaseActivity activity) {
        // Like back, forward does nothing when the WebView has no forward history.
        if (!inTutorialEffect && activity.getWebPageController().getWebView().canGoForward()) {
            activity.getWebPageController().getWebView().goForward();
        }
    }

    /**
     * ゲーム内のマイルームを実装。
     *
     * @param activity アクティビティ
     */
    protected void openMyRoom(final BaseActivity activity) {
        if (!inTutorialEffect) {
            // My room loads the server URL plus "/_gcard_my_room" into the same WebView.
            activity.getWebPageController().getWebView().loadUrl(getServerUrl() + "/_gcard_my_room");
        }
    }

    /**
     * ゲーム内のアカウントを実装。
     *
     * @param activity アクティビティ
     */
    protected void openAccountDialog(final BaseActivity activity) {
        if (!inTutorialEffect) {
            // The community UI result is ignored, so closing the dialog or getting an error from
            // it leaves the page unchanged.
            PaymentManager.getSnsService().showCommunityUi(activity, new SnsService.CommunityCallback() {
                    @Override
                public void onResult(final DialogResult dialogResult, final DialogData dialogData) {
                    // 結果に対しては何もしない。
                }

            });
        }
    }

    /** {@inheritDoc} */
    @Override
    public void registerCommands(final CommandRegistry commands) {
        super.registerCommands(commands);
        // Purchase transactions are created and closed through two endpoints under getServerUrl(),
        // using the activity's HTTP client and callback registry.
        commands.add(new PurchaseItemCommand(getActivity().getHttpClient(), getActivity().getCallbackRegistry(),
                getServerUrl() + "/_gcard_api_create_transaction",
                getServerUrl() + "/_gcard_api_close_transaction"));
        commands.add(new LoginDialogBridge());
        commands.add(new DocumentBridge());
        // The crash report command is registered in every server mode except PRODUCTION.
        if (getServerMode() != ServerMode.PRODUCTION) {
            commands.add(new CrashReportCommand());
        }
    }

    /** {@inheritDoc} */
    @Override
    public SessionManager createSessionManager(final BaseActivity activity) {
        // Session setup uses two endpoints, one that issues a temporary credential and one that
        // creates the session.
        return new GameServerSessionManager(activity, getServerUrl() + "/_gcard_api_temporary_credential", getServerUrl() + "/_gcard_api_create_session");
    }

    /** {@inheritDoc} */
    @Override
    public WebPageController createWebPageController(final View header, final WebView webView, final View footer) {
        // GCardWebController supplies its own WebViewClient in place of the base one.
        final WebPageController controller = new GCardWebController(getActivity(), header, webView, footer);

        /**
         * ページの読み込み状態を監視して各ボタンの状態を設定する。
         *
         */
        controller.addPageListener(new GameWebViewClient.NoOpPageListener() {
            @Override
            public void onPageFinished(final WebView view, final String url) {
                // The listener reads the footer button fields, so createFooter must have bound
                // them before the first page finishes. Back and forward follow the WebView's
                // history.
                backButton.setEnabled(getActivity().getWebPageController().getWebView().canGoBack());
                reloadButton.setEnabled(true);
                forwardButton.setEnabled(getActivity().getWebPageController().getWebView().canGoForward());

                // チュートリアル表示時はボタンを無効にする。
                if (url.startsWith(guestRegisterUrl()) || url.indexOf("_gcard_tutorial_opening_effect") != -1) {
                    // A URL that starts with the guest register URL, or contains the tutorial
                    // effect marker, sets the flag and disables back, reload and forward. The
                    // account and my room buttons stay enabled, but their handlers check the flag.
                    inTutorialEffect = true;
                    backButton.setEnabled(false);
                    reloadButton.setEnabled(false);
                    forwardButton.setEnabled(false);
                } else {
                    // Any other page clears the flag. The buttons were re-enabled above, with back
                    // and forward still following the history.
                    inTutorialEffect = false;
                }
            }

        });

        return controller;
    }

    /** {@inheritDoc} */
    @Override
    public String getLoadingImageUrl() {
        return "file:///android_asset/game_loading.png";
    }

    /**
     * ゲスト登録画面のURLを返す。
     *
     * @return ゲスト登録画面のURL
     */
    public String guestRegisterUrl() {
        return getServerUrl() + "/_gcard_guest_register_input";
    }

    @Override
    protected boolean isGameUrl(final Uri uri, final String protocol) {

        // A null URI is rejected before the base check is consulted.
        if ( uri == null ) {
            return false;
        }

        if (super.isGameUrl(uri, protocol)) {
            return true;
        } else 
        if (getServerHost().equals(uri.getHost())) {
            // On the game host only an exact path match is accepted: /_cs_faq_top passes, while
            // /_cs_faq_top/ or the same path on another host falls through to false.
            if (allowedPaths.contains(uri.getPath())) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /** {@inheritDoc} */
    @Override
    public Splash createSplash(final BaseActivity activity) {
        return new Splash(activity) {

            @Override
            public void show() {
                // show() inflates the splash layout and adds it on top of the current content at
                // full width and height.
                view = activity.getLayoutInflater().inflate(getLayout(), null);
                activity.addContentView(
                		view, 
                        new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            @Override
            protected int getBackgroundResource() {
                return 0;
            }

            @Override
            protected int getLayout() {
                return R.layout.game_splash;
            }

            @Override
            protected int getBackgroundColor() {
            	return Color.BLACK;
            }

            @Override
            public void onResume() {
                // Resume and pause do nothing for this splash.
                return;
            }

            @Override
            public void onPause() {
                return;
            }

            @Override
            protected Animation createHideAnimation() {
                final Animation animation = new AlphaAnimation(0.0f, 1.0f);
                // A zero duration makes the hide transition end at once.
                animation.setDuration(0);
                animation.setInterpolator(new AccelerateDecelerateInterpolator());
                return animation;
            }
        };
    }

    /** {@inheritDoc} */
    @Override
    public Spec getSpec() {
        // カスタマイズされたスペックをここに記述する。
        return SpecHolder.getInstance().defaultSpec;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isDebugMode() {
        // Debug mode holds when either the base class reports it or ServerEnvironment marks the
        // build as debug.
        return super.isDebugMode() || ServerEnvironment.isDebugBuild();
    }

    /** {@inheritDoc} */
    @Override
    public String getSenderId() {
    	return "YOUR_APP_ID";
    }

    /** {@inheritDoc} */
    @Override
    public e_2.a q() {
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public View createHeader() {
        // No header is created, which matches the zero height returned by getHeaderHeight().
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public float getHeaderHeight() {
        return 0.0f;
    }

    /** {@inheritDoc} */
    @Override
    public NotificationHandler getNotificationHandler() {
        // A new NotificationTapHandler is built on every call, bound to the current activity and
        // server URL.
        return new NotificationTapHandler(getActivity(), getServerUrl());
    }

	/** {@inheritDoc} */
    @Override
    public boolean usesRemoteNotifications() {
        // Returning true makes GCardActivity register remote notifications before it shows the
        // nickname dialog.
        return true;
    }
}
