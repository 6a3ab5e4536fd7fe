/*
 * Converts by constant name, so each framework Region and ServerMode constant needs an SDK
 * constant of the same name; without one, valueOf throws IllegalArgumentException.
 */
package jp.obdelor.webqroom.v1.sdk;

import com.mobage.android.Mobage;

import jp.obdelor.webqroom.d.Region;
import jp.obdelor.webqroom.d.ServerMode;

/**
 * Maps the framework's region and server setting to the SDK's.
 */
public final class SdkSettings {
    private SdkSettings() {
    }

    public static Mobage.Region toSdkRegion(final Region region) {
        return Mobage.Region.valueOf(region.name());
    }

    public static Mobage.ServerMode toSdkServerMode(final ServerMode setting) {
        return Mobage.ServerMode.valueOf(setting.name());
    }
}
