package jp.peldeVan.android.ane;

import com.adobe.fre.FREContext;

/**
 * The extension's context, which the AIR host hands to the extension's functions.
 */
public class PeldeVanContext extends FREContext {
}
