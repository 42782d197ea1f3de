/*
 * Handles the mount upgrade button. If the player's beans cover the mount's current level value
 * and the mount is below its maximum level, it asks MountScreen to upgrade; short of beans, it
 * shows a failure message. At maximum level nothing happens, and the click is always reported as
 * handled.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class UpgradeClickListener implements com.eldato.UI.ClickListener {
    final MountScreen panel;

    UpgradeClickListener(MountScreen mount) {
        panel = mount;
    }

    @Override
    public boolean onClick(Widget widget) {
        if (GameData.getInstance().beans >= GameData
                .getInstance().teamRoles[GameData.selfIndex].mount
                .getCurrentLevelValue()) {
            if (GameData.getInstance().teamRoles[GameData.selfIndex].mount
                    .getLevel() < GameData.getInstance().teamRoles[GameData.selfIndex].mount.getMaxLevel()) {
                panel.upgradeMount();
            }
        } else {
            MessageBox.showMessage("坐骑", "升级失败，仙豆不足", null);
        }
        return true;
    }
}
