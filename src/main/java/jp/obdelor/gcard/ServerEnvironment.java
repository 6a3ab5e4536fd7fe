/*
 * Pairs each platform environment with its consumer secret, server mode, consumer key and tertiary
 * key. getActive picks the environment from whether the build is debuggable.
 */
package jp.obdelor.gcard;

import jp.obdelor.webqroom.AppUtils;
import jp.obdelor.webqroom.d.ServerMode;

/**
 * The platform environments the game can run against, each with its keys.
 */
public enum ServerEnvironment {
    /**
     * Constructor arguments run secret, mode, key, tertiary key, which is not the order of the
     * getters, so a new constant must follow the constructor.
     */
    SANDBOX("YOUR_SANDBOX_CONSUMER_SECRET", ServerMode.SANDBOX, "YOUR_SANDBOX_CONSUMER_KEY", "YOUR_SANDBOX_TERTIARY_KEY"),
    PRODUCTION("YOUR_CONSUMER_SECRET", ServerMode.PRODUCTION, "YOUR_CONSUMER_KEY", "YOUR_TERTIARY_KEY");

    private final String consumerSecret;
    private final ServerMode serverMode;
    private final String consumerKey;
    private final String tertiaryKey;

    ServerEnvironment(final String consumerSecret, final ServerMode serverMode, final String consumerKey, final String tertiaryKey) {
        this.consumerSecret = consumerSecret;
        this.serverMode = serverMode;
        this.consumerKey = consumerKey;
        this.tertiaryKey = tertiaryKey;
    }

    public String getConsumerSecret() {
        return consumerSecret;
    }

    public ServerMode getServerMode() {
        return serverMode;
    }

    public String getConsumerKey() {
        return consumerKey;
    }

    public String getTertiaryKey() {
        return tertiaryKey;
    }

    /** @return SANDBOX in a debuggable build, else PRODUCTION */
    public static ServerEnvironment getActive() {
        // AppUtils.isDebuggable returns false until AppUtils.getAppComponents has stored the
        // application context, so a call made before that yields PRODUCTION even in a debuggable
        // build.
        return isDebugBuild() ? SANDBOX : PRODUCTION;
    }

    public static boolean isDebugBuild() {
        return AppUtils.isDebuggable();
    }
}
