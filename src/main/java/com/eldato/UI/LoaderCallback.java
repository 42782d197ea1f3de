/*
 * Countdown callback for the tournament page that removes its countdown dialog from the dialog
 * manager and clears the page's reference to it.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class LoaderCallback implements ActionCallback {
    final TournamentPage owner;

    LoaderCallback(TournamentPage friendInvitePanel) {
        owner = friendInvitePanel;
    }

    @Override
    public void onCallback(int i, String s) {
        DialogManager.getInstance().remove(owner.countdown);
        owner.countdown = null;
    }
}
