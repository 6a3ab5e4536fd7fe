/*
 * Declares a single dialog outcome, dismiss, and no other.
 */
package jp.obdelor.webqroom.d;

public enum DialogResult {
    dismiss
}
