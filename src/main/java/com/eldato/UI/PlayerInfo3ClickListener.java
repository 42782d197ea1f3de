/*
 * On click, takes the record in slot 3 of the current area's first knockout row as owner.myRecord,
 * requests its partner and shows player info, or shows a message when that data is missing; clicks
 * always count as handled.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class PlayerInfo3ClickListener implements ClickListener {
    final CrossServerContestView owner;

    PlayerInfo3ClickListener(final CrossServerContestView param0) {
        this.owner = param0;
    }

    @Override
    public boolean onClick(final Widget widget) {
        if (GameData.getInstance().knockoutData != null && GameData.getInstance().knockoutData[owner.curArea] != null && GameData.getInstance().knockoutData[owner.curArea][0] != null && GameData.getInstance().knockoutData[owner.curArea][0][3] != null) {
            owner.myRecord = GameData.getInstance().knockoutData[owner.curArea][0][3];
            // Fields 0 and 2 must hold integer text, or parseInt throws.
            owner.requestPartner(Integer.parseInt(owner.myRecord[0]), Integer.parseInt(owner.myRecord[2]));

            owner.showPlayerInfo = true;
        } else {
            MessageBox.show("提示", "无此人物信息", null);
        }

        return true;
    }

}
