/*
 * Immutable holder of a transaction id passed back to payment callbacks.
 */
package jp.obdelor.webqroom.d;

public class Transaction {
    private final String id;

    public Transaction(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
