package com.melvofen.krishnamantra;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
