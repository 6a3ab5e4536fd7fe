/*
 * Immutable error record with a numeric code, a description and an optional cause; the
 * two-argument constructor leaves cause null, and toString gives, for example, "500: Bad session
 * response".
 */
package jp.obdelor.webqroom.d;

/**
 * An error to show or hand back: its code, description and cause.
 */
public class DialogData {
    private final int code;
    private final String description;
    private final Throwable cause;

    public DialogData(int code, String description) {
        this(code, description, null);
    }

    public DialogData(int code, String description, Throwable cause) {
        this.code = code;
        this.description = description;
        this.cause = cause;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public Throwable getCause() {
        return cause;
    }

    @Override
    public String toString() {
        return code + ": " + description;
    }
}
