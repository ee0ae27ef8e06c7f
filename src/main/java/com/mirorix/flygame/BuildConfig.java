package com.mirorix.flygame;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
