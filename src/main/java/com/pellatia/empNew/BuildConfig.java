package com.pellatia.empNew;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
