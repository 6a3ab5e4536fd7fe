/*
 * Gives the page a function that navigates to this command's URL. Running the command asks the
 * activity to show its login dialog.
 */
package jp.obdelor.gcard.bridge;

import java.util.Map;

import jp.obdelor.webqroom.BaseActivity;
import jp.obdelor.webqroom.command.BaseCommand;

/**
 * sphybrid.showLoginDialog(): shows the platform's login dialog.
 */
public class LoginDialogBridge extends BaseCommand {

    @Override
    public String getPath() {
        return "/show_login_dialog";
    }

    @Override
    public String getScript() {
        // The URL has no fragment, so execute receives an empty parameter map.
        return "window." + getNamespace() + ".showLoginDialog=function(){location.href='"
                + getScheme() + "://" + getPath() + "';};";
    }

    @Override
    public void execute(final BaseActivity activity, final Map<String, String> params) {
        activity.showLoginDialog();
    }
}
