package com.Welberex.AlabamaSmith1HD;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
