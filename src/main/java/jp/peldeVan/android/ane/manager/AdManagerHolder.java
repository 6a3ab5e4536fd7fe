package jp.peldeVan.android.ane.manager;

import com.adobe.fre.FREContext;

import jp.peldeVan.android.AdManager;
import jp.peldeVan.android.ane.PeldeVanContext;

/**
 * AdManagerクラスのシングルトンインスタンスを管理するクラス。
 * ANEで使用するAdManagerクラスのインスタンスがたった一つであることを保証する目的で使用する。
 */
public final class AdManagerHolder {
	/**
	 * ANE内で唯一のAdManagerのインスタンス。
	 */
    public static AdManager adManager;
    
	/**
	 * static変数adManager をリセットするメソッド。
	 */
    private static void resetAdManager() {
        adManager = null;
    }
    
	/** 
	 * adManagerのインスタンスを生成するメソッド。
	 * @param context コンテキスト
	 */
    private static void ensureAdManager(FREContext context) {
        // The AdManager is built only on the first call and reused until resetAdManager clears it.
        // The context must be a PeldeVanContext, or the cast throws.
        if (adManager == null) {
        	adManager = new AdManager(((PeldeVanContext)context).getActivity());
        }
    }

}
