package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class LoaderCallback implements ActionCallback {
    final FriendInvitePanel owner;

    LoaderCallback(FriendInvitePanel friendInvitePanel) {
        owner = friendInvitePanel;
    }

    @Override
    public void onCallback(int i, String s) {
        // Removes the panel's dialog from the DialogManager and clears the field, whatever code is
        // passed.
        DialogManager.getInstance().remove(owner.dialog);
        owner.dialog = null;
    }
}
