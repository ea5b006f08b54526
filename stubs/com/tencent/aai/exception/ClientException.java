// Stand-in for com.tencent.aai (exception.ClientException) written from its callers.
package com.tencent.aai.exception;

/** A failure on this side: the audio source or the client. */
public class ClientException extends Exception {
    private final int code;

    public ClientException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "ClientException{code=" + code + ", message=" + getMessage() + "}";
    }
}
