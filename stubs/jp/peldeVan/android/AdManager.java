// Stand-in for the peldeVan ad SDK: the ad manager bound to an activity.
package jp.peldeVan.android;

import android.app.Activity;

/** Holds the activity the ad SDK works with. */
public class AdManager {
    private final Activity activity;

    public AdManager(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
