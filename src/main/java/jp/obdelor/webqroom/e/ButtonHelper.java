/*
 * Static helpers for skinned buttons. They take the button background from the activity's skin,
 * size a button to match its background image, and build full-size RelativeLayout params
 * positioned by margins.
 */
package jp.obdelor.webqroom.e;

import android.graphics.BitmapFactory;
import android.widget.Button;
import android.widget.RelativeLayout;

import jp.obdelor.webqroom.BaseActivity;

public class ButtonHelper {
    public static void setButtonBackground(BaseActivity activity, Button button) {
        button.setBackgroundResource(activity.getSkin().getButtonBackground());
    }
    /**
     * The background image is only measured, not loaded, through inJustDecodeBounds.
     */
    public static void setButtonSize(BaseActivity activity, Button button) {
        int backgroundResource = activity.getSkin().getButtonSizedBackground();

        button.setBackgroundResource(backgroundResource);

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(activity.getResources(), backgroundResource, opt);

        int width = opt.outWidth;
        int height = opt.outHeight;

        // The width keeps the image's aspect ratio at the button's current height: a 200x50 image
        // on a 40-pixel-high button gives round(200 * 40 / 50) = 160. A button not yet laid out
        // reports height 0 and so gets width 0.
        button.setWidth(Math.round(((float) width) * button.getHeight() / height));
    }
    public static RelativeLayout.LayoutParams createLayoutParams(float left, float top) {
        RelativeLayout.LayoutParams ret = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT
        );
        // The two arguments become the left and top margins, rounded to whole pixels.
        ret.leftMargin = Math.round(left);
        ret.topMargin = Math.round(top);
        return ret;
    }
}
