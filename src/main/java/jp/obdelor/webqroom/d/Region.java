package jp.obdelor.webqroom.d;

/**
 * The platform's region.
 */
public enum Region {
    JP
}
