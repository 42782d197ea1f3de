/*
 * Confirm callback that hides the menu of the InventoryScreen passed to it through NpcTaskMenu,
 * whatever code or text it receives.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class ResetConfirmHandler
implements ActionCallback
{
    final InventoryScreen owner;

    ResetConfirmHandler(InventoryScreen inv)
    {
        owner = inv;
    }

    @Override
    public void onCallback(int i, String s)
    {
        NpcTaskMenu.setMenuVisible(owner.menu, false);
    }
}
