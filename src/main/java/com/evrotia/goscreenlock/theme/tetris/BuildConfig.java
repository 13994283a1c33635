package com.evrotia.goscreenlock.theme.tetris;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
