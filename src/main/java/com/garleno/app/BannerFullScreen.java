/*
 * Declares an empty public class with no fields or methods.
 */
package com.garleno.app;

public class BannerFullScreen {
    
}
