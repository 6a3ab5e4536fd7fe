/*
 * Receives a payment step's ResultStatus together with a DialogData for errors.
 */
package jp.obdelor.webqroom.d;

public interface PaymentResultCallback {
    void onComplete(ResultStatus status, DialogData error);
}
