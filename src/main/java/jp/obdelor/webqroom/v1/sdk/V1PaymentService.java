/*
 * Implements PaymentService on the SDK's static Billing calls, turning each SDK completion into
 * the matching framework callback. On success or cancel the callback gets a Transaction built from
 * the id the SDK returns, and on error it gets a DialogData and a null transaction.
 * getPendingTransactions reads the SDK list synchronously and always reports success.
 */
package jp.obdelor.webqroom.v1.sdk;

import android.app.Activity;

import com.mobage.android.Error;
import com.mobage.android.social.common.Billing;

import jp.obdelor.webqroom.d.DialogData;
import jp.obdelor.webqroom.d.PaymentCallbacks;
import jp.obdelor.webqroom.d.PaymentService;
import jp.obdelor.webqroom.d.ResultStatus;
import jp.obdelor.webqroom.d.Transaction;
import jp.obdelor.webqroom.d.TransactionStatus;

/**
 * The payment service on the SDK's billing.
 */
public class V1PaymentService implements PaymentService {

    @Override
    public void continueTransaction(Activity activity, String transactionId,
            final PaymentCallbacks.ContinueTransactionCallback callback) {
        Billing.continueTransaction(transactionId, new Billing.OnContinueComplete() {
            @Override
            public void onSuccess(String id) {
                callback.onContinueResult(TransactionStatus.success, null, new Transaction(id));
            }

            @Override
            public void onCancel(String id) {
                // A cancel is not an error here: the error is null and the transaction still
                // carries the id.
                callback.onContinueResult(TransactionStatus.cancel, null, new Transaction(id));
            }

            @Override
            public void onError(Error error) {
                // Errors carry no transaction, so callers must check the status before reading it.
                callback.onContinueResult(TransactionStatus.error, toDialogData(error), null);
            }
        });
    }

    @Override
    public void getPendingTransactions(PaymentCallbacks.PendingTransactionsCallback callback) {
        // Calls back before returning and has no error path.
        callback.onPendingResult(ResultStatus.success, null, Billing.getPendingTransactions());
    }

    @Override
    public void cancelTransaction(String transactionId, final PaymentCallbacks.CancelTransactionCallback callback) {
        Billing.cancelTransaction(transactionId, new Billing.OnCancelComplete() {
            @Override
            public void onSuccess(String id) {
                callback.onCancelResult(ResultStatus.success, null, new Transaction(id));
            }

            @Override
            public void onError(Error error) {
                callback.onCancelResult(ResultStatus.error, toDialogData(error), null);
            }
        });
    }

    /**
     * Shared by both error paths; being package-private makes it visible to the rest of this
     * package.
     */
    static DialogData toDialogData(Error error) {
        return new DialogData(error.getCode(), error.getDescription());
    }
}
