/*
 * Cannot be instantiated and only declares an empty nested interface.
 */
package jp.obdelor.webqroom;

public final class e_2 {
    private e_2() {
    }

    public interface a {
    }
}
