/*
 * Drives a batch of consecutive cornucopia draws as a chain of replies. Each successful reply to
 * command 1101 queues a DrawResult on the panel and, while the batch goes on, sends the next
 * request with a fresh handler. The batch state lives on CornucopiaPanel: roundCount counts
 * replies, streakTarget caps them, goldHeld counts remaining flagged requests, and batchActive
 * keeps the controls locked. A failure reply ends the batch and restores the draw, back and option
 * controls.
 */
package com.eldato.UI;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.json.JSONArray;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GameItem;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.XianMo_OL.TextListener;
import com.eldato.engine.GameUtil;

/**
 * Handles each reply in a run of consecutive draws. On success it queues the result and sends the
 * next request until roundCount reaches streakTarget. continueFlag records whether the request for
 * this reply carried the double flag.
 */
class ContinueDrawResultHandler implements TextListener {
    boolean continueFlag;
    final CornucopiaPanel owner;

    public ContinueDrawResultHandler(CornucopiaPanel owner0, boolean isGamble) {
        owner = owner0;
        continueFlag = isGamble;
    }

    @Override
    public void onText(int cmd, int result, String strData) {
        // Replies to other commands are ignored.
        if(cmd == 1101) {
            DebugLog.verbose("聚宝盆", "result=" + result + ",strData=" + strData);
            if(result == 0) {
                DebugLog.verbose("聚宝盆", "连续淘宝结束strData----------------------=" + strData);
                try {
                    // The reply is either a JSON array of the total and the goods gained, or a
                    // bare number, which the fallback parses.
                    JSONArray array = new JSONArray(strData);
                    owner.spinTotal = array.optInt(0);
                    GameItem.updateGoods(1101, 1, array.optJSONArray(1), 1);
                }
                catch(Exception e) {
                    owner.spinTotal = GameUtil.parseInt(strData);
                }

                DrawResult resultObj = new DrawResult(owner);
                // The total maps onto the wheel by remainder, e.g. spinTotal 23 with 8 active
                // items gives index 7.
                resultObj.itemIndex = owner.spinTotal % owner.activeItems.length;
                DebugLog.verbose("聚宝盆", "resultObj.itemIndex----------------------=" + resultObj.itemIndex + " winTargetStep=>" + owner.spinTotal);
                resultObj.continueFlag = this.continueFlag;
                owner.resultQueue.offer(resultObj);
                // Because batchActive is set here, the end-of-batch block below is reached only
                // through the two failure branches.
                owner.batchActive = true;

                boolean canContinue = true;
                // With no free draws left, the run stops early when ingots cannot cover the next
                // cost. The cost argument here is negative, for example -3 with freeDraws 0 and
                // roundCount 2. Setting playCount to streakTarget ends the batch with the result shown.
                if(GameData.getInstance().freeLottery <= 0) {
                    if(GameData.getInstance().getCoin() < CornucopiaPanel.getCost(owner, GameData.getInstance().freeLottery - owner.roundCount - 1)) {
                        MessageBox.showMessage("提示", "金锭不足，无法淘宝！", null);
                        owner.playCount = owner.streakTarget;
                        canContinue = false;
                    }
                }

                // goldHeld decides the flag of the next request: with goldHeld 1 at this reply it
                // drops to 0, so the next request is sent with flag 0 and a handler whose
                // continueFlag is false.
                if(owner.goldHeld > 0) {
                    --owner.goldHeld;
                }

                // roundCount counts handled replies; with streakTarget 5, the fifth reply brings
                // it to 5 and no sixth request is sent.
                ++owner.roundCount;
                DebugLog.verbose("聚宝盆", "continueCount=" + owner.roundCount);
                if(canContinue) {
                    if(owner.roundCount < owner.streakTarget) {
                        // Same layout as the first request: short 1101, the user id as UTF (empty
                        // when null), the panel's mode byte and the flag byte.
                        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                        DataOutputStream out = new DataOutputStream(buffer);
                        try {
                            out.writeShort(1101);
                            String key = GameData.userId != null ? GameData.userId : "";
                            out.writeUTF(key);
                            out.writeByte(owner.mode);
                            int flag = owner.goldHeld > 0 ? 1 : 0;
                            out.writeByte(flag);
                            // The new handler gets the same condition as the flag byte, so its
                            // queued result records whether that request was flagged.
                            NetRequest.send(1101, buffer.toByteArray(), new ContinueDrawResultHandler(owner, owner.goldHeld > 0 ? true : false), true);
                        }
                        catch(IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if(result == 1) {
                // Result 1 also sets playCount to streakTarget; otherwise it acts like any other
                // failure code and shows the server's text.
                owner.playCount = owner.streakTarget;
                owner.batchActive = false;
                owner.taobaoButton.setEnabled(true);
                owner.backButton.setEnabled(true);
                owner.doubleOption.setChecked(true);
                MessageBox.showMessage("提示", strData, null);
            } else {
                owner.batchActive = false;
                owner.taobaoButton.setEnabled(true);
                owner.backButton.setEnabled(true);
                owner.doubleOption.setChecked(true);
                MessageBox.showMessage("提示", strData, null);
            }

            if (!owner.batchActive) {
                DebugLog.verbose("聚宝盆", "连续淘宝结束continueCount=" + owner.playCount);
                // With coins left, the double option stays usable and doubleMode follows its
                // checked state; with none, the option is hidden and double mode is off.
                if(GameData.getInstance().getCoin() > 0) {
                    owner.doubleOption.setEnabled(true);
                    if(owner.doubleOption.isChecked()) {
                        owner.doubleMode = true;
                    }
                    else {
                        owner.doubleMode = false;
                    }
                }
                else {
                    owner.doubleOption.setVisible(false);
                    owner.doubleOption.setEnabled(false);
                    owner.doubleMode = false;
                }

                // The five-draw and double options are checked again, ready for the next batch.
                owner.fiveOption.setChecked(true);
                owner.taobaoButton.setEnabled(true);
                owner.backButton.setEnabled(true);
                owner.doubleOption.setChecked(true);
            }
        }

    }
}
