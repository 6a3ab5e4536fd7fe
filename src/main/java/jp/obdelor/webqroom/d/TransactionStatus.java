/*
 * Outcomes of continuing a transaction, adding cancel to success and error.
 */
package jp.obdelor.webqroom.d;

public enum TransactionStatus {
    success,
    error,
    cancel
}
