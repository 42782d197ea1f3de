/*
 * Receives the network reply to a cross-server sign-up and updates local state from it. On status
 * 0 with action id 3101, it marks the self role as joined in the menu's area, adds one to that
 * area's sign-up count, hides function 77 and shows an info box. Every other path clears the
 * menu's signingUp flag except one: the error path that the city scene handles.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;

class CrossServerHttpListener implements com.eldato.XianMo_OL.TextListener {
    final CrossServerMenu fightUI;

    CrossServerHttpListener(CrossServerMenu fightUI) {
        this.fightUI = fightUI;
    }

    @Override
    public void onText(int actionId, int status, String response) {
        try {
            DebugLog.verboseCall(CrossServerMenu.TAG, "HttpListener_StridServerFightUI",
                    "\u8054\u7f51\u76d1\u542cact=" + com.eldato.XianMo_OL.NetRequest.lastMessages.get(actionId) + ",result=" + status + ",strData=" + response);
            if (status == 0) {
                if (actionId == 3101) {
                    GameData.getInstance().teamRoles[GameData.selfIndex].joined = true;
                    GameData.getInstance().teamRoles[GameData.selfIndex].joinedArea = fightUI.area;
                    // When the table is created here it has 4 rows of 1 entry, so fightUI.area
                    // must be 0 to 3.
                    if (GameData.getInstance().areaSignupCounts == null) {
                        GameData.getInstance().areaSignupCounts = new int[4][1];
                    }
                    GameData.getInstance().areaSignupCounts[fightUI.area][0] = GameData.getInstance().areaSignupCounts[fightUI.area][0] + 1;
                    PowerPanel.getCurrent().setFunctionVisible(77, false);
                    MessageBox.showInfo("\u63d0\u793a", "\u6210\u529f\u52a0\u5165\u8de8\u670d\u6218!", null);
                }
                fightUI.signingUp = false;
            } else {
                // If the city scene handles the error text, it returns early and signingUp keeps
                // its value.
                if (com.eldato.XianMo_OL.CityScene.getInstance() != null &&
                        com.eldato.XianMo_OL.CityScene.getInstance().handleNetworkError(response)) {
                    return;
                }
                fightUI.signingUp = false;
            }
        } catch (Exception e) {
            fightUI.signingUp = false;
            e.printStackTrace();
        }
    }
}
