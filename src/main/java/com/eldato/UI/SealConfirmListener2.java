package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.Equipment;
import com.eldato.XianMo_OL.GameData;

/**
 * Confirms raising the second soul seal of a piece, as SealConfirmListener does the first: the soul
 * stones are counted again against what the dialog showed.
 */
class SealConfirmListener2 implements ActionCallback {
    final SealTouchListener2 listener;
    final int[] cost;
    final Equipment equipment;

    SealConfirmListener2(SealTouchListener2 listener, int[] cost, Equipment equipment) {
        this.listener = listener;
        this.cost = cost;
        this.equipment = equipment;
    }

    @Override
    public void onCallback(int result, String text) {
        if (GameData.getInstance().getEquipSoulStuffCount(1) >= this.cost[1]) {
            this.listener.panel.seal(this.equipment, 2);
        } else {
            MessageBox.showAlert("\u63D0\u793A", "\u9B42\u77F3\u4E0D\u8DB3\uFF0C\u65E0\u6CD5\u5370\u9B42\uFF01", null);
        }
    }
}
