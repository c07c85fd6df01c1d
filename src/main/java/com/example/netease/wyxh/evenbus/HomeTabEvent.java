package com.example.netease.wyxh.evenbus;

/**
 * Asks the main screen to show the home tab's sub-tab at position tab.
 */
public class HomeTabEvent {
    private int tab;

    public HomeTabEvent(int tab) {
        // Stored as given; the position is not range-checked here.
        this.tab = tab;
    }

    public int getTab() {
        return tab;
    }
}
