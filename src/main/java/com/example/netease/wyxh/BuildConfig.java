package com.example.netease.wyxh;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
