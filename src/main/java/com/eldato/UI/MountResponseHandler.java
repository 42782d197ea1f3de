/*
 * Handles server replies for a MountScreen's requests, keyed by action code i and result j. On
 * success it changes the player's mount and beans in GameData, runs stage advances on the GL
 * thread via MountUpgradeTask, and toggles riding; afterwards it refreshes the status view. A
 * failure is first offered to CityScene's network-error handler. requestPending is cleared unless
 * that handler takes the error.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.TextListener;

final class MountResponseHandler
implements TextListener
{
    final MountScreen screen;

    MountResponseHandler(MountScreen mountscreen)
    {
        screen = mountscreen;
    }

    @Override
    public void onText(int i, int j, String s)
    {
        DebugLog.info("\u5750\u9a91", (new StringBuilder()).append(" result = ").append(j).append(" act = ").append(i).append(" strData = ").append(s).toString());
        
        try
        {
            // j equal to 0 means success; any other value is treated as an error whose text is in
            // s.
            if(j == 0)
            {
                // 1601: star upgrade, 1602: stage advance, 1604: riding toggle
                if(1601 == i)
                {
                    screen.pendingUpgrade = true;
                    int k = Integer.parseInt(s);
                    // s is the outcome: 1 is a success and 0 a failure, and both spend the current
                    // level's value in beans.
                    if(k == 1)
                    {
                        // Beans are taken before levelUp, so the cost is the value of the level
                        // being left.
                        GameData.getInstance().beans -= GameData.getInstance().teamRoles[GameData.selfIndex].mount.getCurrentLevelValue();
                        GameData.getInstance().teamRoles[GameData.selfIndex].mount.levelUp();
                        screen.mountInfo = MountScreen.mountSnapshot(screen, GameData.getInstance().teamRoles[GameData.selfIndex].mount);
                        MessageBox.showNotice("\u5750\u9a91", (new StringBuilder()).append(GameData.getInstance().teamRoles[GameData.selfIndex].mount.getName()).append("\u6210\u529F\u5347\u7EA7\u5230 ").append(GameData.getInstance().teamRoles[GameData.selfIndex].mount.getLevel()).append(" \u661F").toString(), null, 12);
                        
                        DebugLog.info("\u5750\u9a91", (new StringBuilder()).append("\u5750\u9a91\u661F\u7EA7 = ").append(GameData.getInstance().teamRoles[GameData.selfIndex].mount.getLevel()).append(" ").toString());
                        // A successful star upgrade resets the stage counter to 0.
                        GameData.getInstance().teamRoles[GameData.selfIndex].mount.setStage(0);
                    } else
                    if(k == 0)
                    {
                        // A failure raises the stage by 1; for example, stage 2 becomes 3, and a
                        // later success puts it back to 0.
                        GameData.getInstance().teamRoles[GameData.selfIndex].mount.setStage(GameData.getInstance().teamRoles[GameData.selfIndex].mount.getStage() + 1);
                        GameData.getInstance().beans -= GameData.getInstance().teamRoles[GameData.selfIndex].mount.getCurrentLevelValue();
                        MessageBox.showMessage("\u5750\u9a91", "\u5347\u7EA7\u5931\u8D25", null);
                    }
                    screen.pendingStar = -1;
                } else
                if(1602 == i)
                {
                	screen.upgradeStarted = true;
                    screen.upgradeData = s;
                    // The stage advance changes models and animations, so MountUpgradeTask runs it
                    // on the GL thread; the raw reply is also kept in upgradeData.
                    App.getInstance().getGameView().runOnGlThread(new MountUpgradeTask(this, s));
                }
                else if(i == 1604)
                {
                    // The riding state flips to the opposite of whether the mount is active now.
                    if(GameData.getInstance().teamRoles[GameData.selfIndex].mount.isActive())
                    	GameData.getInstance().teamRoles[GameData.selfIndex].setMountRiding(false);
                    else
                    	GameData.getInstance().teamRoles[GameData.selfIndex].setMountRiding(true);
                }
                // The status view is refreshed after every successful reply, whatever the action.
                if(screen.statusView != null)
                    screen.statusView.refresh(GameData.getInstance().teamRoles[GameData.selfIndex].mountRiding);
            } else
            if(CityScene.getInstance() != null && CityScene.getInstance().handleNetworkError(s))
                return;
            screen.requestPending = false;
        }
        catch(Exception exception)
        {
            // A non-numeric s makes parseInt throw; the exception is only logged, and
            // requestPending is then not cleared.
            exception.printStackTrace();
        }
    }
}
