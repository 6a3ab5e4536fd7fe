// Stand-in for the Adobe AIR host: the native extension context that gives access to the activity.
package com.adobe.fre;

import android.app.Activity;

/** The context of a native extension, holding the host activity. */
public abstract class FREContext {
    private Activity activity;

    /** The host activity, or null when the host has given none. */
    public Activity getActivity() {
        return activity;
    }

    /** The host hands its activity to the context. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
