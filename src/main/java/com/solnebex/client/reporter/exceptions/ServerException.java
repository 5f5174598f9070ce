/*
 * Exception type that forwards a status code and message to its parent constructor.
 */
package com.solnebex.client.reporter.exceptions;

public class ServerException extends Exception {

    public ServerException(Integer statusCode, String message) {
        super(statusCode, message);
    }
}
