/*
 * Exception type whose constructor hands a status code and message to its parent unchanged.
 */
package com.solnebex.client.reporter.exceptions;

public class UnprocessableEntityException extends Exception {

    public UnprocessableEntityException(Integer statusCode, String message) {
        super(statusCode, message);
    }
}
