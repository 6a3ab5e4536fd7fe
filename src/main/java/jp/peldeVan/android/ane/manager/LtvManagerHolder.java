/*
 * Holds one LtvManager built on the AdManager kept in AdManagerHolder. ensureLtvManager creates
 * either one lazily from the context's activity, sendLtvConversion sends through it and then
 * clears its parameters, and resetLtvManager drops both so the next ensure call rebuilds them.
 */
package jp.peldeVan.android.ane.manager;

import com.adobe.fre.FREContext;

import jp.peldeVan.android.AdManager;
import jp.peldeVan.android.LtvManager;
import jp.peldeVan.android.ane.PeldeVanContext;

/**
 * LtvManagerクラスのシングルトンインスタンスを管理するクラス。
 * ANEで使用するLtvManagerクラスのインスタンスがたった一つであることを保証する目的で使用する。
 */
public final class LtvManagerHolder {
	/**
	 * ANE内で唯一のLtvManagerのインスタンス。
	 */
    public static LtvManager ltvManager;
    
	/**
	 * static変数adManagerとltvManagerをリセットするメソッド。
	 */
    private static void resetLtvManager() {
    	AdManagerHolder.adManager = null;
    	ltvManager = null;
    }
    
	/** 
	 * ltvManagerのインスタンスを生成するメソッド。
	 * @param context コンテキスト
	 */
    static void ensureLtvManager(FREContext context) {
    	// The context must be a PeldeVanContext, or the cast throws.
    	if (AdManagerHolder.adManager == null) {
    		AdManagerHolder.adManager = new AdManager(((PeldeVanContext)context).getActivity());
    	}
        if (ltvManager == null) {
        	ltvManager = new LtvManager(AdManagerHolder.adManager);
        }
    }
    
	/** 
	 * LtvConversionを送信するメソッド。
	 * LTVの送信は、第三引数にnullを渡すことで、第二引数のみのLtvConversionの送信を行うことができる
	 * @param context　コンテキスト
	 * @param conversionID 通知するConversionID
	 * @param itemPrice 通知するitemPrice　(値を設定しない場合、nullを設定)
	 */
    private static void sendLtvConversion(FREContext context, int conversionID, String itemPrice) {
		// static変数ltvManagerのセットアップ
		ensureLtvManager(context);
		
        // A null itemPrice selects the overload that sends only the conversion ID.
        if (itemPrice == null) {
        	// itemPrice以外の情報をサーバに送信する。
            ltvManager.sendLtvConversion(conversionID);
        } else {
        	// すべての情報をサーバに送信する。
            ltvManager.sendLtvConversion(conversionID, itemPrice);
        }
        
        // static情報をクリアする
        ltvManager.clearParam();
    }
}
