/*
 * An empty event type: its class alone is the message.
 */
package com.example.netease.wyxh.evenbus;

public class ListEvent {
}
