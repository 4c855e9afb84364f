/*
 * Stand-in for the Facebook Audience Network SDK, which is not served here: only the members the
 * app calls, and no ad is ever filled.
 */
package com.facebook.ads;

public class AdError {
}
