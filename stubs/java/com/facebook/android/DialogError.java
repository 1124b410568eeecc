/* Stand-in for the Facebook SDK (a sign-in service), which is not part of this project. */
package com.facebook.android;

public class DialogError extends Throwable {
    public DialogError(String message) {
        super(message);
    }
}
