// Stand-in for the Mobage platform SDK: the button that shows the user's coin balance.
package com.mobage.android.social.common;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/** A text view showing "Coins: N". */
public class BalanceButton extends TextView {
    public BalanceButton(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0x33, 0x66, 0x99));
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        update();
    }

    /** Shows the current balance from Billing. */
    public void update() {
        setText("Coins: " + Billing.getBalance());
    }
}
