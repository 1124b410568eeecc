package com.Welberex.AlabamaSmithPompeii.France;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
