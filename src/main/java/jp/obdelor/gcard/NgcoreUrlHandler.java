package jp.obdelor.gcard;

import jp.obdelor.webqroom.BaseActivity;
import jp.obdelor.webqroom.GameWebViewClient;
import jp.obdelor.webqroom.WebPageController;

/**
 * The game's URL handler: the framework's, which also runs the ngcore commands.
 */
public class NgcoreUrlHandler extends GameWebViewClient {

    public NgcoreUrlHandler(final BaseActivity activity, final WebPageController controller) {
        super(activity, controller);
    }
}
