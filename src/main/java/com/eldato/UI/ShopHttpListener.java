/*
 * Applies the replies of the shop's copper purchase (request 337) and energy purchase (338) to
 * GameData and SettingPanel. On success it resets the effect, credits the bought amount, debits
 * the coin cost and counts the purchase. Once the limit is met, it swaps the buy button to the
 * maxed images. The owner's requesting flag is cleared afterwards, after an exception too, except
 * when CityScene.handleNetworkError takes a failed reply.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.XianMo_OL.TextListener;

class ShopHttpListener implements TextListener {
    final SettingPanel owner;

    ShopHttpListener(SettingPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onText(int i, int j, String s) {
        try {
            DebugLog.verboseCall(SettingPanel.TAG, "HttpListener_game", "" + (String) NetRequest.lastMessages.get(Integer.valueOf(i)) + ",result=" + j + ",strData=" + s);
            if (j == 0) {
                if (i == 337) {
                    owner.copperEffect.setState(0);
                    owner.copperBought = true;
                    GameData.getInstance().addMoney(337, 1, owner.copperAmount);
                    GameData.getInstance().addCoin(337, 1, -owner.copperCost);
                    // With a maxCopperBuys of 5, for example, the fifth success sets buyMoneyAm to
                    // 5. The check below then swaps the button images, and BuyTimesClick refuses
                    // further buys.
                    GameData.getInstance().buyMoneyAm++;
                    MessageBox.show("", "" + owner.copperAmount + "", null, 12);
                    App.getInstance().playSound(GameData.soundCopper, 100, 1);
                    // daily limit reached
                    if (GameData.getInstance().buyMoneyAm >= owner.maxCopperBuys) {
                        owner.copperBuyButton.setImage(owner.maxedImage);
                        owner.copperBuyButton.setPressedImage(owner.maxedPressedImage);
                    }
                } else if (i == 338) {
                    owner.energyEffect.setState(0);
                    owner.energyBought = true;
                    GameData.getInstance().addEnergy(338, 1, owner.energyAmount);
                    GameData.getInstance().addCoin(338, 1, -owner.energyCost);
                    GameData.getInstance().buyEnergyAm++;
                    MessageBox.show("", "" + owner.energyAmount + "", null, 12);
                    App.getInstance().playSound(GameData.soundEnergy, 100, 1);
                    // Function 44 is removed from the city scene's enemyAnims only when both
                    // counts reach the limits from SettingPanel.copperBuyLimit and energyBuyLimit;
                    // this test uses those methods, not the owner's max fields.
                    if (SettingPanel.copperBuyLimit() <= GameData.getInstance().buyMoneyAm && SettingPanel.energyBuyLimit() <= GameData.getInstance().buyEnergyAm) {
                        CityScene.getInstance().enemyAnims = PowerPanel.removeFunctionById(CityScene.getInstance().enemyAnims, 44);
                    }
                    // daily limit reached
                    if (GameData.getInstance().buyEnergyAm >= owner.maxEnergyBuys) {
                        owner.energyBuyButton.setImage(owner.maxedImage);
                        owner.energyBuyButton.setPressedImage(owner.maxedPressedImage);
                    }
                }
            } else if (CityScene.getInstance() != null && CityScene.getInstance().handleNetworkError(s)) {
                // Returning here leaves owner.requesting set, because CityScene has handled the
                // network error.
                return;
            }
            // For any other failed reply nothing is credited or debited; only this flag is
            // cleared.
            owner.requesting = false;
        } catch (Exception e) {
            owner.requesting = false;
            e.printStackTrace();
        }
    }
}
