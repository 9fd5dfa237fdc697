package com.brarenia.dailyme;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
