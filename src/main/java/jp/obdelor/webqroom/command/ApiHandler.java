package jp.obdelor.webqroom.command;

import jp.obdelor.webqroom.BaseActivity;

/**
 * A command of the ngcore API: its functions hang on window.ngcore.
 */
public abstract class ApiHandler implements Command {

    public String getJsObjectName() {
        return "ngcore";
    }

    @Override
    public String getScheme() {
        return "ngcore";
    }

    @Override
    public void onAttach(BaseActivity activity) {
    }
}
