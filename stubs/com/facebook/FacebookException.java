/*
 * Stand-in for the Facebook SDK's FacebookException (com.facebook, not served): an error of the
 * sign-in stand-in.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public FacebookException(String message) {
        super(message);
    }
}
