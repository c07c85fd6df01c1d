package com.example.netease.wyxh.config;

import com.example.netease.wyxh.model.SimpleUserModel;

/**
 * The signed-in user; null until a sign-in sets it.
 */
public class UserConfig {

    /**
     * Held in memory only, so a new process starts signed out.
     */
    private static SimpleUserModel user;

    public static SimpleUserModel getUser() {
        return user;
    }

    public static void setUser(SimpleUserModel simpleUserModel) {
        user = simpleUserModel;
    }
}
