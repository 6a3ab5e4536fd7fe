package jp.obdelor.webqroom;

/**
 * Keeps the logged-in user's id.
 */
public final class w {
    static String userId;

    private w() {
    }

    public static void a(final String id) {
        userId = id;
    }
}
