// Stand-in for the Mobage platform SDK: platform billing. It answers unpaid (canceled) unless a
// test turns paying on with setPaying(true).
package com.mobage.android.social.common;

import com.mobage.android.Error;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Continues and cancels payment transactions, and holds the coin balance. */
public final class Billing {
    public interface OnContinueComplete {
        void onSuccess(String transactionId);

        void onCancel(String transactionId);

        void onError(Error error);
    }

    public interface OnCancelComplete {
        void onSuccess(String transactionId);

        void onError(Error error);
    }

    private static final Set<String> pending = new LinkedHashSet<>();
    private static boolean paying;
    private static int balance;

    private Billing() {
    }

    /** Whether continueTransaction pays (true) or is canceled (false, the default). */
    public static synchronized void setPaying(boolean paying) {
        Billing.paying = paying;
    }

    public static synchronized int getBalance() {
        return balance;
    }

    public static synchronized void setBalance(int balance) {
        Billing.balance = balance;
    }

    /** Pays the transaction when paying is on; otherwise cancels and leaves it pending. */
    public static void continueTransaction(String transactionId, OnContinueComplete cb) {
        if (transactionId == null || transactionId.isEmpty()) {
            cb.onError(new Error(400, "Missing transaction id"));
            return;
        }
        boolean paid;
        synchronized (Billing.class) {
            pending.add(transactionId);
            paid = paying;
            if (paid) {
                pending.remove(transactionId);
            }
        }
        if (paid) {
            cb.onSuccess(transactionId);
        } else {
            cb.onCancel(transactionId);
        }
    }

    /** A copy of the pending transaction ids, oldest first. */
    public static synchronized List<String> getPendingTransactions() {
        return new ArrayList<>(pending);
    }

    /** Cancels a pending transaction. */
    public static void cancelTransaction(String transactionId, OnCancelComplete cb) {
        boolean removed;
        synchronized (Billing.class) {
            removed = transactionId != null && pending.remove(transactionId);
        }
        if (removed) {
            cb.onSuccess(transactionId);
        } else {
            cb.onError(new Error(404, "Unknown transaction"));
        }
    }

    /** Clears pending transactions, turns paying off and sets the balance to 0. */
    public static synchronized void reset() {
        pending.clear();
        paying = false;
        balance = 0;
    }
}
