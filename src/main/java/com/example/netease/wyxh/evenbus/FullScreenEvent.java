/*
 * Holds no state; the constructor only calls Object's constructor.
 */
package com.example.netease.wyxh.evenbus;

public class FullScreenEvent {

    public FullScreenEvent() {
        super();
    }
}
