/*
 * Two outcomes, success or error, shared by payment and SNS callbacks.
 */
package jp.obdelor.webqroom.d;

public enum ResultStatus {
    success,
    error
}
