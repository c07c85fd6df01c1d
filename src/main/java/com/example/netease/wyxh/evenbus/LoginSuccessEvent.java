package com.example.netease.wyxh.evenbus;

/**
 * Posted once sign-in has stored the user in UserConfig.
 */
public class LoginSuccessEvent {
}
