/*
 * Click handler for the mount advance button. It checks, in order, whether the mount is already at
 * its top stage, whether both coin and player level are enough, and otherwise which requirement
 * fails. Only when both are met does it show a confirm dialog, whose callback commits the upgrade.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class MountUpgradeHandler
implements ClickListener
{
    final MountScreen screen;

    MountUpgradeHandler(MountScreen mountscreen)
    {
        screen = mountscreen;
    }

    @Override
    public boolean onClick(Widget widget)
    {
        // A flag of 0 marks the highest stage, where no advance is offered.
        if(GameData.getInstance().teamRoles[GameData.selfIndex].mount.getFlag() == 0)
        {
            MessageBox.showMessage("\u5750\u9a91", "\u4E0D\u80FD\u5347\u9636\uFF0C\u5DF2\u8FBE\u5230\u6700\u9AD8\u54C1\u9636", null);
        } else
        if(GameData.getInstance().getCoin() >= GameData.getInstance().teamRoles[GameData.selfIndex].mount.getCost() && GameData.getInstance().teamRoles[GameData.selfIndex].getLevel() >= GameData.getInstance().teamRoles[GameData.selfIndex].mount.getLimit())
        {
            MessageBox.showConfirm("\u5750\u9A91", (new StringBuilder()).append("\u6D88\u8017 ").append(GameData.getInstance().teamRoles[GameData.selfIndex].mount.getCost()).append("\u91D1\u952D \u8FDB\u884C\u5750\u9A91\u8FDB\u9636|\u662F\u5426\u8FDB\u9636\uFF1F").toString(), new MountUpgradeConfirm(this), null);
        } else
        if(GameData.getInstance().teamRoles[GameData.selfIndex].getLevel() < GameData.getInstance().teamRoles[GameData.selfIndex].mount.getLimit())
        {
            MessageBox.showMessage("\u5750\u9a91", (new StringBuilder()).append("\u4E3B\u89D2\u7B49\u7EA7\u4E0D\u591F\uFF0C\u672A\u8FBE\u5230 ").append(GameData.getInstance().teamRoles[GameData.selfIndex].mount.getLimit()).append(" \u7EA7").toString(), null);
        } else
        if(GameData.getInstance().getCoin() < GameData.getInstance().teamRoles[GameData.selfIndex].mount.getCost())
        {
            MessageBox.showMessage("\u5750\u9a91", "\u91D1\u952D\u4F59\u989D\u4E0D\u8DB3", null);
        }
        return true;
    }
}
