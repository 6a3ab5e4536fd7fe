package jp.obdelor.webqroom.d;

/**
 * The platform's server setting.
 */
public enum ServerMode {
    SANDBOX,
    PRODUCTION
}
