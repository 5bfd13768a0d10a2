/* Stand-in for Facebook Login's FacebookException (stubs/, not the real SDK). */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
