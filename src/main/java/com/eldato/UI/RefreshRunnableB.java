package com.eldato.UI;

/**
 * Selects the owner's row checkbox in the panel's list view; ScheduledRefreshListenerB posts it to
 * the app handler.
 */
class RefreshRunnableB implements Runnable {
    final ScheduledRefreshListenerB owner;

    RefreshRunnableB(ScheduledRefreshListenerB owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.panel.listView.select(owner.item.checkBox);
    }
}
