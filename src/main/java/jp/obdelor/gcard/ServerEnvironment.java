package jp.obdelor.gcard;

import jp.obdelor.webqroom.AppUtils;
import jp.obdelor.webqroom.d.ServerMode;

/**
 * The platform environments the game can run against, each with its keys.
 */
public enum ServerEnvironment {
    SANDBOX("YOUR_SANDBOX_CONSUMER_SECRET", ServerMode.SANDBOX, "YOUR_SANDBOX_CONSUMER_KEY", "YOUR_SANDBOX_TERTIARY_KEY"),
    PRODUCTION("YOUR_CONSUMER_SECRET", ServerMode.PRODUCTION, "YOUR_CONSUMER_KEY", "YOUR_TERTIARY_KEY");

    private final String key;
    private final ServerMode setting;
    private final String secondaryKey;
    private final String tertiaryKey;

    ServerEnvironment(final String key, final ServerMode setting, final String secondaryKey, final String tertiaryKey) {
        this.key = key;
        this.setting = setting;
        this.secondaryKey = secondaryKey;
        this.tertiaryKey = tertiaryKey;
    }

    public String getKey() {
        return key;
    }

    public ServerMode getSetting() {
        return setting;
    }

    public String getSecondaryKey() {
        return secondaryKey;
    }

    public String getTertiaryKey() {
        return tertiaryKey;
    }

    /** @return SANDBOX in a debuggable build, else PRODUCTION */
    public static ServerEnvironment getActive() {
        return isDebugBuild() ? SANDBOX : PRODUCTION;
    }

    public static boolean isDebugBuild() {
        return AppUtils.isDebuggable();
    }
}
