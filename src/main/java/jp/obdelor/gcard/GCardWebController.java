package jp.obdelor.gcard;

import android.view.View;
import android.webkit.WebView;

import jp.obdelor.webqroom.BaseActivity;
import jp.obdelor.webqroom.GameWebViewClient;
import jp.obdelor.webqroom.WebPageController;

/**
 * ゲーム用のWebViewコントローラ。
 */
public class GCardWebController extends WebPageController {

    /** カテゴリ。 */
    private static final String TAG = GCardWebController.class.getSimpleName();

    /**
     * コントラクタ。
     * 
     * @param activity アクティビティ
     * @param header ヘッダー
     * @param webView Webビュー
     * @param footer フッター
     */
    public GCardWebController(final BaseActivity activity, final View header, final WebView webView, final View footer) {
        super(activity, header, webView, footer);
    }

    /**
     * URLハンドラを生成する。
     * 
     * @return URLハンドラ
     */
    @Override
    protected GameWebViewClient createWebViewClient() {
        // Each controller gets its own NgcoreUrlHandler, built from the activity and this
        // controller, in place of the base handler.
        return new NgcoreUrlHandler(activity, this);
    }

}
