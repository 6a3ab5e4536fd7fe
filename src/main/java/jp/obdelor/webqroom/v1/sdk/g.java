package jp.obdelor.webqroom.v1.sdk;

import com.mobage.android.Mobage;

import jp.obdelor.webqroom.d.q;
import jp.obdelor.webqroom.d.r;

/**
 * Maps the framework's region and server setting to the SDK's.
 */
public final class g {
    private g() {
    }

    public static Mobage.Region a(final q region) {
        return Mobage.Region.valueOf(region.name());
    }

    public static Mobage.ServerMode a(final r setting) {
        return Mobage.ServerMode.valueOf(setting.name());
    }
}
