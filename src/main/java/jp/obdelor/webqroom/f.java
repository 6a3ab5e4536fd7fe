package jp.obdelor.webqroom;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * A view over the whole screen: the splash.
 */
public abstract class f {
    /** The activity. */
    protected final BaseActivity b;
    /** The shown view. */
    protected View c_3;

    public f(final BaseActivity activity) {
        this.b = activity;
    }

    /** Shows layout {@link #c()} on background {@link #d()}. */
    public void a() {
        c_3 = b.getLayoutInflater().inflate(c(), null);
        c_3.setBackgroundColor(d());
        if (b() != 0) {
            c_3.setBackgroundResource(b());
        }
        b.addContentView(c_3, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** @return a drawable to show, 0 for none */
    protected int b() {
        return 0;
    }

    /** @return the layout */
    protected abstract int c();

    /** @return the background colour */
    protected abstract int d();

    /** Called when the activity resumes. */
    public void e() {
    }

    /** Called when the activity pauses. */
    public void f() {
    }

    /** @return the animation that takes it down */
    protected Animation g() {
        final Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(300);
        return animation;
    }

    /** Takes it down. */
    public void k() {
        if (c_3 != null && c_3.getParent() != null) {
            ((ViewGroup) c_3.getParent()).removeView(c_3);
        }
        c_3 = null;
    }
}
