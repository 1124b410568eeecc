/* Stand-in for the Flurry SDK (analytics and ads), which is not part of this project. */
package com.flurry.android;

public enum FlurryAdSize {
    FULLSCREEN
}
