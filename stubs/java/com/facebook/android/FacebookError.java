/* Stand-in for the Facebook SDK (a sign-in service), which is not part of this project. */
package com.facebook.android;

public class FacebookError extends RuntimeException {
    public FacebookError(String message) {
        super(message);
    }
}
