/*
 * Stand-in for the Facebook Audience Network SDK, which is not served here: only the members the
 * app calls, and no ad is ever filled.
 */
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError("No fill");

    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
