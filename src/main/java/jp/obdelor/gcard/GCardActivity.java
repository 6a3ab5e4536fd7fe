/*
 * Runs the game's activity around the platform SDK. logIn registers a platform listener and asks
 * for the login status, and the listener's callbacks feed checkProgress, which waits until both
 * login and the SDK splash are done. From there, startLoginFlow reauthorizes the session when a
 * login was requested and shows nickname registration, and startGame then loads the first URL into
 * the hidden web controller and reveals it. A cancelled login instead sets igrPending and opens
 * the guest registration page, and the top URL is loaded once login later completes. The flags
 * loginRequested, igrPending, gameStarting and waitingForLoginAction carry state between these
 * steps.
 */
package jp.obdelor.gcard;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;

import com.mobage.android.Mobage;

import jp.obdelor.webqroom.GameWebViewClient;
import jp.obdelor.webqroom.d.DialogData;
import jp.obdelor.webqroom.BaseActivity;
import jp.obdelor.webqroom.callback.CallbackRegistry;
import jp.obdelor.webqroom.v1.sdk.SdkSettings;
import jp.obdelor.webqroom.CurrentUser;

/**
 * ゲームのアクティビティ。
 */
public class GCardActivity extends BaseActivity {

    /** カテゴリ。 */
    private static final String TAG = GCardActivity.class.getSimpleName();

    /** プラットフォームリスナ。 */
    private Mobage.PlatformListener platformListener = null;

    /** ゲストユーザ登録フラグ。 */
    private boolean igrPending = false;
    
    /** ログインフロー開始済み。 */
    private boolean loginRequested;
    
    /** ログインダイアログを表示済みかどうか。 */
    boolean loginDialogShown = false;

    /** ログインアクション中：Mobageモジュールのログインアクションが実行されたときにtrueとなるフラグ。*/
    private boolean waitingForLoginAction = false;
    
    /** ゲーム起動中：二重クリックされたときに遷移を許可しないようにする。*/
    private boolean gameStarting;

    /**
     * ログイン状態。
     */
    private enum LoginState {
        /** 未。 */
        IDLE,
        /** 必須。 */
        REQUIRED,
        /** 完了。 */
        COMPLETE,
        /** 中止。 */
        CANCELED
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        showSplash();

        // The web view stays hidden behind the splash until the first page loaded by startGame
        // finishes, or until a later startGame call shows it.
        webPageController.setVisibility(View.INVISIBLE);
    }

    /** {@inheritDoc} */
    @Override
    protected void setUpSdk() {
    	Mobage.initialize(SdkSettings.toSdkRegion(game.getRegion()), SdkSettings.toSdkServerMode(game.getServerMode()),
    			game.getSdkConsumerKey(), game.getConsumerSecret(), game.getAppId(), this);
    	Mobage.registerTick();
    }

    /** {@inheritDoc} */
    @Override
    protected void logIn() {
        // ログインを行う。
        Mobage.onCreate(this);
        registerPlatformListener();
        // waitingForLoginAction is raised before the status check so that a later onLoginRequired
        // can show the login dialog through checkProgress.
        waitingForLoginAction = true;
        Mobage.checkLoginStatus();
        // With loginRequested set, checkProgress hides the splash and startLoginFlow reauthorizes
        // the session once login completes.
        loginRequested = true;
    }

    /** {@inheritDoc} */
    @Override
    protected void handleStart() {
        Mobage.onStart(this);
        // The balance is refreshed on each start, after the SDK is notified of it.
        refreshBalance();
    }

    /* (非 Javadoc)
     * @see jp.obdelor.webqroom.BaseActivity#handleLowMemory()
     */
    @Override
    protected void handleLowMemory() {
    }

    /** {@inheritDoc} */
    @Override
    public void showLoginDialog() {
    	loginRequested = true;
        Mobage.showLoginDialog();
    }

    /** {@inheritDoc} */
    @Override
    protected void handlePause() {
        Mobage.onPause(this);
    }

    /** {@inheritDoc} */
    @Override
    protected void handleResume() {
        Mobage.onResume(this);
    }

    /** {@inheritDoc} */
    @Override
    protected void handleStop() {
        Mobage.onStop(this);
    }

    /** {@inheritDoc} */
    @Override
    protected void handleDestroy() {
        Mobage.onDestroy(this);
    }

    /** {@inheritDoc} */
    @Override
    protected void handleRestart() {
        Mobage.onRestart(this);
        // The listener is added again on restart. registerPlatformListener reuses the same
        // instance, so its loginState and splashShown values carry over.
        registerPlatformListener();
    }

    /* (非 Javadoc)
     * @see jp.obdelor.webqroom.BaseActivity#reauthorize(jp.obdelor.webqroom.callback.CallbackRegistry.ReauthorizeListener)
     */
    @Override
    public void reauthorize(final CallbackRegistry.ReauthorizeListener listener) {
        sessionManager.reauthorize(listener);
    }

    /**
     * プラットフォームリスナを登録する。
     */
    private void registerPlatformListener() {
        // The listener is created once per activity, and later calls add that same listener again.
        if (platformListener == null) {
            platformListener = createPlatformListener();
        }
        Mobage.addPlatformListener(this, platformListener);
    }

    /**
     * プラットフォームリスナ。
     */
    private Mobage.PlatformListener createPlatformListener() {
        return new Mobage.PlatformListener() {

            // loginState and splashShown live in this single listener instance, and checkProgress
            // reads them to decide the next step.
            private LoginState loginState = LoginState.IDLE;

            // スプラッシュ表示が完了したかのフラグ。
            boolean splashShown = false;

            @Override
            public void onLoginRequired() {
                loginState = LoginState.REQUIRED;

                // The first onLoginRequired goes through checkProgress, which shows the dialog
                // only once the splash is done and a login action is pending. Later calls show the
                // dialog directly.
                if ( loginDialogShown ) {
                    Mobage.showLoginDialog();
                } else {
                    checkProgress();
                    loginDialogShown = true;
                }

            }

            @Override
            public void onLoginComplete(final String userId) {
                loginState = LoginState.COMPLETE;

                CurrentUser.setId(userId);

                // ユーザIDを保持する
                loggedInUserId = userId;

                // Pending purchases are cancelled as soon as the user is known, before
                // checkProgress runs.
                cancelPendingPurchases();
                
                Mobage.hideSplashScreen();

                checkProgress();

                // waitingForLoginAction is cleared after checkProgress. With loginState at
                // COMPLETE, the dialog branch in checkProgress does not fire anyway.
                waitingForLoginAction = false;
            }
            
            @Override
            public void onSplashComplete() {
                splashShown = true;
                checkProgress();
            }

            

            @Override
            public void onLoginError(final com.mobage.android.Error error) {
                waitingForLoginAction = false;
            }

            @Override
            public void onLoginCancel() {
                // The SDK splash is hidden only if it finished showing.
                if ( splashShown ) {
                    Mobage.hideSplashScreen();
                }

                waitingForLoginAction = false;
            	webPageController.setVisibility(View.INVISIBLE);
                // ゲストユーザ登録画面を表示する
                igrPending = true; // ゲストユーザ登録(ゲストユーザとして先進む前提)
                // With igrPending set, a later onLoginComplete makes checkProgress load the top
                // URL instead of starting the login flow.
                startGame(GCard.class.cast(game).guestRegisterUrl());
                
            }

            private void checkProgress() {
                // The dialog appears only when login is required, the splash is done and logIn is
                // still waiting for a login action.
                if (loginState == LoginState.REQUIRED
                        && splashShown
                        && waitingForLoginAction) {
                    Mobage.showLoginDialog();
                }

                if (loginState == LoginState.COMPLETE && splashShown) {
                    // Once login is complete and the splash is shown, there are three cases. If a
                    // login was requested and there is no guest registration, the splash is hidden
                    // and startLoginFlow runs when the animation ends. If igrPending is set, the
                    // top URL loads. With neither flag set, the login flow starts at once.
                    if (loginRequested && !igrPending) {
                        // スプラッシュを非表示にする
                        hideSplash(new Animation.AnimationListener() {
                            
                            @Override
                            public void onAnimationStart(final Animation animation) {
                            }
                            
                            @Override
                            public void onAnimationRepeat(final Animation animation) {
                            }
                            
                            @Override
                            public void onAnimationEnd(final Animation animation) {
                                startLoginFlow();
                            }
                        });
                    } else if (igrPending) {
                        startGame(game.getTopUrl());
                    } else {
                    	// ログインを行う
                    	startLoginFlow();
                    }
                }
            }
        };
    }
	
	/**
	 * ログインフローを開始する。
	 */
	public void startLoginFlow() {
		
		// ゲーム起動中であれば何もせずに処理を終わる。（二重起動を避けるため）
		if ( gameStarting ) {
			return;
		}
		
		gameStarting = true;

		// Reauthorize!
		if ( loginRequested ) {
			// This is cleared before the request, so reauthorization happens once per login
			// request until showLoginDialog() or logIn() sets it again.
			loginRequested = false;
			// Both callbacks clear gameStarting, so the guard holds for the whole reauthorization
			// round trip.
			sessionManager.reauthorize(new CallbackRegistry.ReauthorizeListener() {
				@Override
				public void onSuccess(final String sessionId) {
					// ニックネーム登録ダイアログを表示する。
					showNicknameRegistration();
					
					// ゲーム起動を終了
					gameStarting = false;
				}

				@Override
				public void onFailure(final DialogData dialogData) {
					showReauthorizeFailed();
					
					// ゲーム起動を終了
					gameStarting = false;
				}
			});
		} else {
			// Without a login request the session is not reauthorized, and nickname registration
			// follows directly.
			showNicknameRegistration();
			
			// ゲーム起動を終了
			gameStarting = false;
		}

	}

    /**
     *
     * ニックネーム登録ダイアログを表示する。
     */
    private void showNicknameRegistration() {
        if (game.usesRemoteNotifications()) {
            // Remote notifications are registered before the nickname dialog each time this method
            // runs.
            registerRemoteNotifications();
        }

        nicknameRegistrationShown = true;

        Mobage.showNicknameRegistrationDialog("", new Mobage.OnNicknameRegistrationComplete() {

            @Override
            public void onSuccess(final boolean result) {
                // The success flag is not checked, and startGame() starts with the top URL either
                // way.
                startGame();
                
            }

        });
    }

	/** {@inheritDoc} */
	@Override
	public void startGame() {
        startGame(null);
	}

	/**
	 * ゲームを開始する。
	 * 
	 * @param initUrl 起動URL / nullの場合はゲームトップページのURL
	 */
	public void startGame(String initUrl) {
		// A null initUrl falls back to the game top URL from game.getTopUrl().
		if (initUrl == null) {
			initUrl = game.getTopUrl();
		}

		// On the first call, initUrl is loaded. When that page finishes, the loading cover is
		// removed, the splash is hidden or the controller is shown, and any pending tap intent is
		// handled.
		if (!gameStarted) {
			gameStarted = true;
			webPageController.loadUrl(initUrl, new GameWebViewClient.NoOpPageListener() {
				@Override
				public void onPageFinished(final WebView view, final String url) {
					if (loadingCover != null) {
						loadingCover.hide();
						loadingCover = null;
					}
					
					// ゲームが起動したら、起動画面にするスプラッシュを非表示にする
            		if ( splash != null ) {
            			hideSplash();
            		} else {
            			webPageController.setVisibility(View.VISIBLE);
            		}
					
					handlePendingIntent();
				}
			});
		} else {
			// Later calls only show the controller and reload while igrPending is set. For
			// example, the guest registration page loads first, and then the top URL loads after
			// login completes.
			webPageController.setVisibility(View.VISIBLE);

			if ( igrPending ) {
				webPageController.loadUrl(initUrl);
			}
			
			handlePendingIntent();
		}
	}

    /**
     * ペンディングのインテントを処理。
     */
    private void handlePendingIntent() {
        if ( pendingTapIntent != null ) {
            onNewIntent( pendingTapIntent );
            // The field is cleared after dispatch so each pending tap intent is handled once.
            pendingTapIntent = null;
        }
    }

}
