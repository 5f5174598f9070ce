/*
 * An IOException that also holds an Integer status code, fixed at construction and possibly null,
 * read through getStatusCode.
 */
package com.solnebex.client.reporter.exceptions;

import java.io.IOException;

public class Exception extends IOException {

    private final Integer statusCode;

    public Exception(Integer statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public Integer getStatusCode() {
        return this.statusCode;
    }
}
