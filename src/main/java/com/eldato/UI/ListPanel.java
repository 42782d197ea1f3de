package com.eldato.UI;

/**
 * A paged list of the expedition scene: the rows shown in host, the items behind them and how far
 * a page may start (pageLimit); the page callbacks load pages through GuildPanel.
 */
class ListPanel {
    ButtonListener host;
    Widget[] items;
    int total;
    /** The highest offset a page may start at. */
    int pageLimit;

    /**
     * The move that brings the current page back to start at pageLimit.
     */
    int computeOffset() {
        return this.pageLimit - GuildPanel.pageOffset;
    }
}
