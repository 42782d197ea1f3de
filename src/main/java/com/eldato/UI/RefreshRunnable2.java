package com.eldato.UI;

/**
 * Selects the owner's row checkbox in the panel's list view; ScheduledRefreshListener posts it to
 * the app handler.
 */
class RefreshRunnable2 implements Runnable {
    final ScheduledRefreshListener owner;

    RefreshRunnable2(ScheduledRefreshListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.panel.listView.select(owner.item.checkBox);
    }
}
