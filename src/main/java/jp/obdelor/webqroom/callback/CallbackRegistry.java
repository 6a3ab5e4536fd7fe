package jp.obdelor.webqroom.callback;

import jp.obdelor.webqroom.d.DialogData;

/**
 * Holds the listeners that outlive one page call.
 */
public class CallbackRegistry {

    public interface PurchaseListener {
        /** Cancels the purchases left pending. */
        void onCancel();
    }

    public interface ReauthorizeListener {
        void onSuccess(String sessionId);

        void onFailure(DialogData error);
    }

    private PurchaseListener purchaseListener;

    public void setPurchaseListener(PurchaseListener listener) {
        this.purchaseListener = listener;
    }

    /**
     * Asks the purchase listener to cancel the purchases left pending.
     */
    public void cancelPendingPurchases() {
        if (purchaseListener != null) {
            purchaseListener.onCancel();
        }
    }
}
