/*
 * Immutable value for one pushed message; all three fields are set once in the constructor, and
 * toString shows them all.
 */
package jp.obdelor.webqroom.c;

/**
 * A pushed payload: its id, text and whether it vibrates.
 */
public class Notification {
    private final String id;
    private final String text;
    private final boolean vibrate;

    public Notification(String id, String text, boolean vibrate) {
        this.id = id;
        this.text = text;
        this.vibrate = vibrate;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public boolean isVibrate() {
        return vibrate;
    }

    @Override
    public String toString() {
        return "Notification[id=" + id + ", text=" + text + ", vibrate=" + vibrate + "]";
    }
}
