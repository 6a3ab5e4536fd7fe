package jp.obdelor.webqroom;

/**
 * Holds the default spec.
 */
public final class b_2 {
    private static final b_2 INSTANCE = new b_2();

    /** The default spec. */
    public final r a = new r();

    public static b_2 a() {
        return INSTANCE;
    }
}
