package com.obratix.android.api;

/**
 * A failed account server call: the server's code and message, or the cause.
 */
public class ObraTixExceptionCode extends Exception {

    public final int code;

    public ObraTixExceptionCode(String message) {
        this(-1, message);
    }

    public ObraTixExceptionCode(int code, String message) {
        super(message);
        this.code = code;
    }

    public ObraTixExceptionCode(Exception cause) {
        super(cause.toString(), cause);
        code = -1;
    }
}
