package jp.obdelor.webqroom;

/**
 * The game's spec.
 */
public class Spec {
}
