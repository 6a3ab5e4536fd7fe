package jp.obdelor.webqroom.command;

import jp.obdelor.webqroom.BaseActivity;

/**
 * Provides a default implementation for common behavior and configuration
 * values of the {@link Command} interface.
 */
public abstract class BaseCommand implements Command {



    /**
     * @return "sphybrid"
     */
    public String getNamespace() {
        // Every generated script and dispatch string hangs its functions on window.sphybrid.
        return "sphybrid";
    }

    /**
     * @return "sphybrid"
     * @see Command#getScheme()
     */
    @Override
    public String getScheme() {
        return "sphybrid";
    }


    /**
     * No-op.
     * @see Command#onAttach(BaseActivity)
     */
    @Override
    public void onAttach(BaseActivity activity) {
    }
}
