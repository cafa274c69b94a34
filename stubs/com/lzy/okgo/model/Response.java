/*
 * Stand-in for OkGo 3 (com.lzy.okgo): the result handed to a callback. Written from the call
 * sites.
 */
package com.lzy.okgo.model;

/** Either a converted body or the failure that prevented one. */
public class Response<T> {

    private final T body;
    private final Throwable exception;

    public Response(T body, Throwable exception) {
        this.body = body;
        this.exception = exception;
    }

    public T body() {
        return body;
    }

    public Throwable getException() {
        return exception;
    }
}
