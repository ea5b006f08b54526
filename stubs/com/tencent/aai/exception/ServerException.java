// Stand-in for com.tencent.aai (exception.ServerException) written from its callers.
package com.tencent.aai.exception;

/** A failure reported by the recognition service. */
public class ServerException extends Exception {
    private final int code;

    public ServerException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "ServerException{code=" + code + ", message=" + getMessage() + "}";
    }
}
