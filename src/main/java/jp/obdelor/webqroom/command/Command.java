package jp.obdelor.webqroom.command;

import java.util.Map;

import jp.obdelor.webqroom.BaseActivity;

/**
 * A call from the page: the page's script navigates to scheme://path#params and the command runs.
 */
public interface Command {
    String getScheme();

    String getPath();

    /** The script that defines the command's functions in the page. */
    String getScript();

    void execute(BaseActivity activity, Map<String, String> params);

    /** Called once the activity's page is set up. */
    void onAttach(BaseActivity activity);
}
