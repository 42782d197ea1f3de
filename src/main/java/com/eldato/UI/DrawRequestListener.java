/*
 * Starts a single cornucopia draw when its callback fires: it locks the draw and back buttons and
 * the double option, decides double mode, and sends command 1101, whose reply goes to
 * DrawResultHandler.
 */
package com.eldato.UI;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetRequest;

class DrawRequestListener implements ActionCallback {
    final CornucopiaPanel owner;

    DrawRequestListener(CornucopiaPanel owner0) {
        owner = owner0;
    }

    @Override
    public void onCallback(int code, String message) {
        owner.taobaoButton.setEnabled(false);
        owner.backButton.setEnabled(false);
        owner.doubleOption.setClickable(false);
        // Reset first so double mode from an earlier draw never carries over; it turns on only
        // with a double charm held and the option checked.
        owner.doubleMode = false;
        if(GameData.getInstance().getDoubleLottery() > 0L && owner.doubleOption.isChecked()) {
            owner.doubleMode = true;
        }

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        try {
            out.writeShort(1101);
            String key = GameData.userId != null ? GameData.userId : "";
            out.writeUTF(key);
            out.writeByte(owner.mode);
            // Flag byte 1 asks for a double draw, 0 for a normal one.
            int flag = !owner.doubleMode ? 0 : 1;
            out.writeByte(flag);
            NetRequest.send(1101, buffer.toByteArray(), new DrawResultHandler(owner), true);
        }
        catch(IOException e) {
            e.printStackTrace();
        }

    }
}
