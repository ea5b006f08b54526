// Stand-in for com.lidroid.xutils (exception.HttpException) written from its callers.
package com.lidroid.xutils.exception;

/** A failed request: exceptionCode is the HTTP status, or 0 when no answer came. */
public class HttpException extends Exception {
    private final int exceptionCode;

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
        this.exceptionCode = 0;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
