package com.valsavan.hotel;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
