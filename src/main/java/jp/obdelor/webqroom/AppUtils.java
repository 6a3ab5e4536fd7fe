package jp.obdelor.webqroom;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the app's settings from its manifest.
 */
public final class AppUtils {
    /** Application meta-data naming the app's {@link GameBase} class. */
    public static final String META_GAME_BASE = "jp.obdelor.webqroom.GameBase";
    /** Application meta-data giving the game server's base URL. */
    public static final String META_SERVER_URL = "jp.obdelor.webqroom.ServerUrl";

    private static Context appContext;

    private AppUtils() {
    }

    /**
     * Builds the app's components from the class named in the manifest; null when it can't.
     */
    public static AppComponents getAppComponents(Context context) {
        appContext = context.getApplicationContext();
        try {
            return (AppComponents) Class.forName(getMetaData(META_GAME_BASE)).newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAppName(Context context) {
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }

    public static ComponentName getLaunchComponent(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return intent == null ? null : intent.getComponent();
    }

    /**
     * @return the application meta-data under key, null when there is none
     */
    static String getMetaData(String key) {
        try {
            Bundle metaData = appContext.getPackageManager()
                    .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * @return whether the app is a debuggable build
     */
    public static boolean isDebuggable() {
        return appContext != null && (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
