package jp.obdelor.gcard;

import android.view.View;
import android.webkit.WebView;

import jp.obdelor.webqroom.ab;
import jp.obdelor.webqroom.h;
import jp.obdelor.webqroom.u;

/**
 * ゲーム用のWebViewコントローラ。
 */
public class GCardWebController extends h {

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
    public GCardWebController(final u activity, final View header, final WebView webView, final View footer) {
        super(activity, header, webView, footer);
    }

    /**
     * URLハンドラを生成する。
     * 
     * @return URLハンドラ
     */
    @Override
    protected ab a() {
        // Each controller gets its own NgcoreUrlHandler, built from a_4 and this controller, in
        // place of the base handler.
        return new NgcoreUrlHandler(a_4, this);
    }

}
