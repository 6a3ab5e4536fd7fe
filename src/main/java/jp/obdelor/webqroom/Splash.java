package jp.obdelor.webqroom;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * A view over the whole screen: the splash.
 */
public abstract class Splash {
    /** The activity. */
    protected final BaseActivity activity;
    /** The shown view. */
    protected View view;

    public Splash(final BaseActivity activity) {
        this.activity = activity;
    }

    /** Shows layout {@link #getLayout()} on background {@link #getBackgroundColor()}. */
    public void show() {
        view = activity.getLayoutInflater().inflate(getLayout(), null);
        view.setBackgroundColor(getBackgroundColor());
        if (getBackgroundResource() != 0) {
            view.setBackgroundResource(getBackgroundResource());
        }
        activity.addContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** @return a drawable to show, 0 for none */
    protected int getBackgroundResource() {
        return 0;
    }

    /** @return the layout */
    protected abstract int getLayout();

    /** @return the background colour */
    protected abstract int getBackgroundColor();

    /** Called when the activity resumes. */
    public void onResume() {
    }

    /** Called when the activity pauses. */
    public void onPause() {
    }

    /** @return the animation that takes it down */
    protected Animation createHideAnimation() {
        final Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(300);
        return animation;
    }

    /** Takes it down. */
    public void hide() {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
    }
}
