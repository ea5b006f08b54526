package com.quasarix.realtimetranslation.util.network.http;

/** A request to the server that did not come back with an answer. */
public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
