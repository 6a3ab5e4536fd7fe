/*
 * Platform billing operations, each reporting its outcome through a PaymentCallbacks callback
 * rather than through a return value.
 */
package jp.obdelor.webqroom.d;

import android.app.Activity;

/**
 * The platform's billing.
 */
public interface PaymentService {
    void continueTransaction(Activity activity, String transactionId,
            PaymentCallbacks.ContinueTransactionCallback callback);

    void getPendingTransactions(PaymentCallbacks.PendingTransactionsCallback callback);

    void cancelTransaction(String transactionId, PaymentCallbacks.CancelTransactionCallback callback);
}
