package com.example.netease.wyxh.evenbus;

/**
 * Asks the main screen to show the bottom tab at position tab.
 */
public class MainTabEvent {
    private int tab;

    public MainTabEvent(int tab) {
        // Stored as given; the position is not range-checked here.
        this.tab = tab;
    }

    public int getTab() {
        return tab;
    }
}
