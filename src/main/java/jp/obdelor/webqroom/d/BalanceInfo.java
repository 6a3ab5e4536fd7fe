package jp.obdelor.webqroom.d;

import android.view.View;

/**
 * A balance button of the platform.
 */
public interface BalanceInfo {
    View getView();

    /** Reads the balance again. */
    void refresh();
}
