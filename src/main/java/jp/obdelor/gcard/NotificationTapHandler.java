/*
 * Opens the game server's base URL, given at construction, in the activity's page whenever a
 * notification is tapped.
 */
package jp.obdelor.gcard;

import android.content.Context;

import jp.obdelor.webqroom.BaseActivity;
import jp.obdelor.webqroom.c.Notification;
import jp.obdelor.webqroom.c.NotificationHandler;

/**
 * A tapped notification opens the game server's base URL in the page.
 */
public class NotificationTapHandler extends NotificationHandler {
    private final BaseActivity activity;
    private final String baseUrl;

    public NotificationTapHandler(final BaseActivity activity, final String baseUrl) {
        this.activity = activity;
        this.baseUrl = baseUrl;
    }

    @Override
    public void onTapped(final Context context, final Notification notification) {
        // Only the stored URL is loaded, so the same page opens whichever notification was tapped.
        activity.getWebPageController().loadUrl(baseUrl);
    }
}
