package com.ZalvoDex.remcont;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
