/*
 * Groups the callback interfaces that PaymentService reports through; continue results use
 * TransactionStatus and can report a cancel, while the others report only success or error.
 */
package jp.obdelor.webqroom.d;

import java.util.List;

public final class PaymentCallbacks {
    private PaymentCallbacks() {
    }

    public interface ContinueTransactionCallback {
        void onContinueResult(TransactionStatus status, DialogData error, Transaction transaction);
    }

    public interface PendingTransactionsCallback {
        void onPendingResult(ResultStatus status, DialogData error, List<String> transactionIds);
    }

    public interface CancelTransactionCallback {
        void onCancelResult(ResultStatus status, DialogData error, Transaction transaction);
    }
}
