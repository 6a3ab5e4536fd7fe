/*
 * Adapts an SDK BalanceButton to BalanceInfo: the button itself is the view, and refresh calls its
 * update.
 */
package jp.obdelor.webqroom.v1.sdk;

import android.view.View;

import com.mobage.android.social.common.BalanceButton;

import jp.obdelor.webqroom.d.BalanceInfo;

public final class BalanceFactory {
    private BalanceFactory() {
    }

    public static BalanceInfo create(final BalanceButton button) {
        return new BalanceInfo() {
            @Override
            public View getView() {
                return button;
            }

            @Override
            public void refresh() {
                button.update();
            }
        };
    }
}
