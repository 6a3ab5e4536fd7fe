package jp.obdelor.webqroom;

/**
 * Holds the default spec.
 */
public final class SpecHolder {
    private static final SpecHolder INSTANCE = new SpecHolder();

    /** The default spec. */
    public final Spec defaultSpec = new Spec();

    public static SpecHolder getInstance() {
        return INSTANCE;
    }
}
