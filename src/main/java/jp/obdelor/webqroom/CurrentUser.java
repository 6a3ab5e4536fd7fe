package jp.obdelor.webqroom;

/**
 * Keeps the logged-in user's id.
 */
public final class CurrentUser {
    static String userId;

    private CurrentUser() {
    }

    public static void setId(final String id) {
        userId = id;
    }
}
