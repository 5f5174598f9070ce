/*
 * Exception type that passes a status code and message to its parent.
 */
package com.solnebex.client.reporter.exceptions;

public class NotFoundException extends Exception {

    public NotFoundException(Integer statusCode, String message) {
        super(statusCode, message);
    }
}
