/*
 * Confirm callback for a mount stage advance that calls the screen's commitUpgrade through the
 * MountUpgradeHandler that created it.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class MountUpgradeConfirm
implements ActionCallback
{
    final MountUpgradeHandler handler;

    MountUpgradeConfirm(MountUpgradeHandler mountupgradehandler)
    {
        handler = mountupgradehandler;
    }

    @Override
    public void onCallback(int i, String s)
    {
        handler.screen.commitUpgrade();
    }
}
