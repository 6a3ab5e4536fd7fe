package jp.obdelor.webqroom;

import jp.obdelor.a11000022.lite.R;

/**
 * The drawables of the framework's own buttons.
 */
public class Skin {
    public int getButtonBackground() {
        return R.drawable.skin_button;
    }

    public int getButtonSizedBackground() {
        return R.drawable.skin_button_sized;
    }
}
