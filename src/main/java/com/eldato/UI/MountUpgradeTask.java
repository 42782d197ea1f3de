/*
 * Applies a successful mount stage advance on the GL thread, with the reply string holding a new
 * type id or -1. It charges the advance cost, reapplies the mount to the player's role, optionally
 * sets the new type, and announces the old and new names. It then refreshes the screen's snapshot
 * and animation, and hides the advance control at the top stage.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Mount;

class MountUpgradeTask
implements Runnable
{
    final String data;
    final MountResponseHandler outer;

    MountUpgradeTask(MountResponseHandler mountresponsehandler, String s)
    {
        outer = mountresponsehandler;
        data = s;
    }

    @Override
    public void run()
    {
        outer.screen.pendingUpgrade = true;
        int k = Integer.parseInt(data);
        // The name is read before the change so the notice can show the old name beside the new
        // one.
        String s = GameData.getInstance().teamRoles[GameData.selfIndex].mount.getName();
        // The cost is charged as a negative coin change tagged with action 1602.
        GameData.getInstance().addCoin(1602, 1, -GameData.getInstance().teamRoles[GameData.selfIndex].mount.getCost());
        // Clearing pendingMountId to -1 marks that no mount change is waiting.
        outer.screen.pendingMountId = -1;
        Mount.applyMount(GameData.getInstance().teamRoles[GameData.selfIndex].mount.getFlag(), GameData.getInstance().teamRoles[GameData.selfIndex].mountRiding, GameData.getInstance().teamRoles[GameData.selfIndex], 10);
        // -1 keeps the current type; any other value becomes the mount's type.
        if(k != -1)
            GameData.getInstance().teamRoles[GameData.selfIndex].mount.setType(k);
        MessageBox.showNotice("\u5750\u9a91", (new StringBuilder()).append(s).append(" \u5DF2\u7ECF\u6210\u529F\u8FDB\u9636\u4E3A ").append(GameData.getInstance().teamRoles[GameData.selfIndex].mount.getName()).toString(), null, 12);
        // needRefresh and the new snapshot make the screen show the advanced mount's values.
        outer.screen.needRefresh = true;
        outer.screen.mountInfo = MountScreen.mountSnapshot(outer.screen, GameData.getInstance().teamRoles[GameData.selfIndex].mount);
        if(GameData.getInstance().teamRoles[GameData.selfIndex].mount != null)
        {
            outer.screen.mountAnim = GameData.getInstance().teamRoles[GameData.selfIndex].getAniMount(GameData.getInstance().teamRoles[GameData.selfIndex].mount.getId(), MountScreen.getImageGroup());
            DebugLog.info("\u5750\u9a91", (new StringBuilder()).append("ani_mount = ").append(String.valueOf(outer.screen.mountAnim)).toString());
            // The new animation starts at action 0.
            if(outer.screen.mountAnim != null)
                outer.screen.mountAnim.setAction(0);
        }
        if(outer.screen.mountAnim != null)
            HerbGardenView.getInstance().loadMountAnimation();
        // highest stage reached: hide the advance control
        if(GameData.getInstance().teamRoles[GameData.selfIndex].mount.getFlag() == 0 && outer.screen.mountView != null)
            outer.screen.mountView.setVisible(false);
    }
}
