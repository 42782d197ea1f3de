/*
 * Handles the server reply to a faction skill upgrade request sent by
 * FactionPanel.upgradeFactionSkill. A zero result for request 3153 applies the upgrade to the held
 * skill and starts the skill page's contribution and effect animations, or shows a failure box if
 * the upgrade does not apply. A non-zero result is offered first to the city scene's network-error
 * handling and otherwise shows the server text. requestPending is cleared after handling and in
 * the catch block.
 */
package com.eldato.UI;

import android.util.Log;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.FactionSkill;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.XianMo_OL.TextListener;

class UpgradeReplyHandler implements TextListener {

        /**
         * Skill whose upgrade() is applied on success; it is set before the request is sent.
         */
        FactionSkill pendingBuilding;

        final FactionPanel owner;

        UpgradeReplyHandler(FactionPanel owner) {
            this.owner = owner;
        }

        @Override
        public void onText(int act, int ret, String buffer) {
            try {
                StringBuilder bu = new StringBuilder();
                bu.append(FactionPanel.TAG).append("联网监听act=").append(NetRequest.lastMessages.get(act)).append(",result=").append(ret).append(",strData=").append(buffer);
                Log.v("联网", bu.toString());
                if (ret == 0) {//0代表成功
                    if (act == 3153) {
                        if (pendingBuilding != null && pendingBuilding.upgrade()) {
                            if (owner.skillPage != null) {
                                // Any non-zero value starts the contribution animation in
                                // SkillPageView.draw.
                                owner.skillPage.pendingSkillPoints = -1;
                                if (owner.skillPage.skillList != null) {
                                    owner.skillPage.skillList.effectPlaying = true;
                                    // the flash is loaded on its first draw (UpgradeListView2)
                                    if (owner.textureCache != null) {
                                        owner.textureCache.setFrame(0);
                                    }
                                }
                            }
                        } else {
                        	MessageBox.show("提示", "升级失败！",null);
                        }
                    }
                } else {
                	// When the city scene handles the error itself, no message box is shown.
                	if (CityScene.getInstance() != null && CityScene.getInstance().handleNetworkError(buffer)) {
                		return;
                	}
                	MessageBox.show("提示", buffer + " ！",null);
                }
            } catch (Exception e) {
                owner.requestPending = false;
                e.printStackTrace();
            }
            owner.requestPending = false;
        }

        public void setPendingBuilding(FactionSkill pending) {
            pendingBuilding = pending;
        }
    }
