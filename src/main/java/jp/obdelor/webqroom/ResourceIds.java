/*
 * Copies string ids from the app's R so framework code can refer to them through
 * ResourceIds.Dialogs.
 */
package jp.obdelor.webqroom;

import jp.obdelor.a11000022.lite.R;

/**
 * The app's resources that the framework uses.
 */
public final class ResourceIds {
    /**
     * Holds only constants and is never instantiated.
     */
    private ResourceIds() {
    }

    /**
     * Each field equals the R.string entry of the same name.
     */
    public static final class Dialogs {
        public static final int Dialogs_6 = R.string.Dialogs_6;
        public static final int Dialogs_10 = R.string.Dialogs_10;
        public static final int Dialogs_11 = R.string.Dialogs_11;
        public static final int Dialogs_12 = R.string.Dialogs_12;
        public static final int Dialogs_13 = R.string.Dialogs_13;
        public static final int Dialogs_14 = R.string.Dialogs_14;
        public static final int Dialogs_15 = R.string.Dialogs_15;
        public static final int Dialogs_16 = R.string.Dialogs_16;

        private Dialogs() {
        }
    }
}
