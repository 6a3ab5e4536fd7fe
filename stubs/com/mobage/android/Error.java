// Stand-in for the Mobage platform SDK: the error value passed to SDK callbacks.
package com.mobage.android;

/** An SDK error: a numeric code and a readable description. */
public class Error {
    private final int code;
    private final String description;

    public Error(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "Error(" + code + ", " + description + ")";
    }
}
