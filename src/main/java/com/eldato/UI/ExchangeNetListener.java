/*
 * Network callback for shop panel requests, dispatching on the request mode: a single draw (1502),
 * a ten-draw batch (1506), an item exchange (1503), a stage upgrade of the selected pet (1504), an
 * active-skill switch (404) and a stage reset with refund (1505). On success each branch updates
 * GameData counts, coins or items and the ShopPanel's cached prices, labels and lists, then shows
 * a message. On failure the server text is shown unless CityScene handles it as a network error.
 * Callers must set exchangeIndex, exchangeCount and exchangeReward before a 1503 request, because
 * that branch reads them from this listener.
 */
package com.eldato.UI;

import org.json.JSONArray;

/**
 * 联网监听类
 */
class ExchangeNetListener implements com.eldato.XianMo_OL.TextListener {
    final ShopPanel shopPanel;
    /**
     * Item id used by the exchange reply, -1 until a caller sets it; the item at this id is spent
     * and the one at this id plus one is received.
     */
    int exchangeIndex = -1;
    /**
     * Number of items spent in one exchange, passed as a negative count on success.
     */
    int exchangeCount = 0;
    /**
     * Number of items received in one exchange, passed as a positive count on success.
     */
    int exchangeReward = 0;

    ExchangeNetListener(ShopPanel shopPanel) {
        this.shopPanel = shopPanel;
    }

    @Override
    public void onText(int mode, int code, String result) {
        // Any exception thrown by a branch is printed and swallowed, and the catch clears
        // waitingForServer in place of the reset at the end.
        try {
            // Logs the last message sent for this mode together with the result code and the raw
            // reply.
            com.eldato.XianMo_OL.DebugLog.verboseCall(ShopPanel.TAG, "callBack()", "联网监听act=" + com.eldato.XianMo_OL.NetRequest.lastMessages.get(Integer.valueOf(mode)) + ",result=" + code + ",strData=" + result);
            // Only code 0 is handled as success; every other code goes to the error branch at the
            // bottom.
            if (code == 0) {
                if (mode == 1502) {
                    if (result != null) {
                        // The reply is a comma-separated id list; only the first id becomes the
                        // selection below, while the whole list goes into the message.
                        short[] ids = com.eldato.engine.GameUtil.parseShorts(result, ",");
                        if (ids != null && ids.length > 0) {
                            // Channels whose id ends in "999" take the else-if path, which counts
                            // draws up to maxCount and deducts no coins in either case.
                            if (!com.eldato.XianMo_OL.App.channelId.endsWith("999")) {
                                // Below maxCount a draw is counted without deducting coins. When
                                // the count reaches maxCount, the status texts swap if coins are
                                // below the current price, and only then is the price set to 15;
                                // e.g. maxCount 3 and count 2 become count 3 and price 15.
                                if (com.eldato.XianMo_OL.GameData.getInstance().currentCount < com.eldato.XianMo_OL.GameData.getInstance().maxCount) {
                                    com.eldato.XianMo_OL.GameData.getInstance().currentCount++;
                                    if (com.eldato.XianMo_OL.GameData.getInstance().currentCount == com.eldato.XianMo_OL.GameData.getInstance().maxCount && com.eldato.XianMo_OL.GameData.getInstance().getCoin() < this.shopPanel.costValue) {
                                        this.shopPanel.statusView.hideText(this.shopPanel.hideTextId);
                                        this.shopPanel.statusView.showText(this.shopPanel.showTextId);
                                    }
                                    if (com.eldato.XianMo_OL.GameData.getInstance().currentCount == com.eldato.XianMo_OL.GameData.getInstance().maxCount) {
                                        this.shopPanel.costValue = 15;
                                    }
                                } else {
                                    // At or past maxCount each draw deducts costValue, swaps the
                                    // status texts if the remaining coins no longer cover it, and
                                    // recomputes the price from the new count.
                                    com.eldato.XianMo_OL.GameData.getInstance().currentCount++;
                                    com.eldato.XianMo_OL.GameData.getInstance().addCoin(1502, 1, -this.shopPanel.costValue);
                                    if (com.eldato.XianMo_OL.GameData.getInstance().getCoin() < this.shopPanel.costValue) {
                                        this.shopPanel.statusView.hideText(this.shopPanel.hideTextId);
                                        this.shopPanel.statusView.showText(this.shopPanel.showTextId);
                                    }
                                    this.shopPanel.costValue = ShopPanel.calcCostFor(this.shopPanel, com.eldato.XianMo_OL.GameData.getInstance().currentCount);
                                }
                            } else if (com.eldato.XianMo_OL.GameData.getInstance().currentCount < com.eldato.XianMo_OL.GameData.getInstance().maxCount) {
                                com.eldato.XianMo_OL.GameData.getInstance().currentCount++;
                                if (com.eldato.XianMo_OL.GameData.getInstance().currentCount == com.eldato.XianMo_OL.GameData.getInstance().maxCount) {
                                    this.shopPanel.statusView.hideText(this.shopPanel.hideTextId);
                                    this.shopPanel.statusView.showText(this.shopPanel.showTextId);
                                }
                            }
                            // The ten-draw price is refreshed from the new count after each
                            // successful single draw, in both channel paths.
                            this.shopPanel.summonCost = this.shopPanel.summonCostFor(com.eldato.XianMo_OL.GameData.getInstance().currentCount);
                            this.shopPanel.selectedId = ids[0];
                            com.eldato.XianMo_OL.FunctionOpener.activate(8, 1, 1, true);
                            com.eldato.XianMo_OL.FunctionOpener.activate(8, 1, 2, true);
                            MessageBox.show("提示", ShopPanel.buildMessage(this.shopPanel, ids), null, 8);
                        }
                    }
                } else if (mode == 1506) {
                    if (result != null) {
                        // The reply is a JSON array; each entry that is itself an array with 1 as
                        // its first element carries a comma-separated item list in its second
                        // element, which is appended to purchasedItems. Other entries are skipped.
                        JSONArray rewards = new JSONArray(result);
                        for (int i = 0; i < rewards.length(); i++) {
                            JSONArray tempJArray = rewards.optJSONArray(i);
                            if (tempJArray != null && tempJArray.optInt(0) == 1) {
                                short[] items = com.eldato.engine.GameUtil.parseShorts(tempJArray.optString(1), ",");
                                if (items != null) {
                                    this.shopPanel.purchasedItems = com.eldato.engine.GameUtil.appendShorts(this.shopPanel.purchasedItems, items);
                                }
                            }
                        }
                        // Marks the rewards as loaded and clears the refresh time and pending step
                        // before the batch is charged.
                        this.shopPanel.rewardsLoaded = true;
                        this.shopPanel.lastRefreshTime = 0L;
                        this.shopPanel.pendingStep = 0;
                        // A batch draw adds 10 to the count but deducts costValue once. The price
                        // and the ten's price are then recomputed for the next batch.
                        com.eldato.XianMo_OL.GameData.getInstance().currentCount += 10;
                        com.eldato.XianMo_OL.GameData.getInstance().addCoin(1502, 1, -this.shopPanel.costValue);
                        this.shopPanel.costValue = this.shopPanel.computeCost();
                        this.shopPanel.summonCost = this.shopPanel.tenSummonCost();
                        // Unlike a single draw, a batch always swaps the status texts, whatever
                        // coins are left.
                        this.shopPanel.statusView.hideText(this.shopPanel.hideTextId);
                        this.shopPanel.statusView.showText(this.shopPanel.showTextId);
                        com.eldato.XianMo_OL.FunctionOpener.activate(8, 10, 1, true);
                        com.eldato.XianMo_OL.FunctionOpener.activate(8, 10, 2, true);
                        MessageBox.showInfo("提示", "请神成功!", null);
                    }
                } else if (mode == 1503) {
                    // setItem gets a negative count for item exchangeIndex and a positive one for
                    // exchangeIndex + 1, matching the spend and gain announced in the message;
                    // e.g. index 4, count 10, reward 1 passes -10 for item 4 and 1 for item 5.
                    com.eldato.XianMo_OL.GameData.getInstance().setItem(1503, 1, this.exchangeIndex, -this.exchangeCount);
                    com.eldato.XianMo_OL.GameData.getInstance().setItem(1503, 1, this.exchangeIndex + 1, this.exchangeReward);
                    // Slot indices are item ids minus one, as in the other branches, so these two
                    // calls redraw the slots of the spent and the received item.
                    ShopPanel.refreshSlot(this.shopPanel, this.exchangeIndex - 1);
                    ShopPanel.refreshSlot(this.shopPanel, this.exchangeIndex);
                    MessageBox.show("提示", "成功用" + this.exchangeCount + "个" + com.eldato.XianMo_OL.PartnerTable.itemNameOf(this.shopPanel.exchangeItems[0]) + "兑换了" + this.exchangeReward + "个" + com.eldato.XianMo_OL.PartnerTable.itemNameOf(this.exchangeIndex + 1), null, 12);
                } else if (mode == 1504) {
                    // The upgrade proceeds only with a non-empty pet list and at least stageCost
                    // of item currentStageIndex + 1. A shortfall with pets present shows a
                    // message; an empty or null list shows nothing.
                    if (this.shopPanel.pets == null || this.shopPanel.pets.length <= 0 || com.eldato.XianMo_OL.GameData.getInstance().getItemCount(this.shopPanel.currentStageIndex + 1) < this.shopPanel.stageCost) {
                        if (this.shopPanel.pets != null && this.shopPanel.pets.length > 0) {
                            MessageBox.showInfo("提示", "条件不足！", null);
                        }
                    } else {
                        byte stage = this.shopPanel.pets[this.shopPanel.selectedIndex].godPhase;
                        // The requirement for stage + 1 replaces the cached item id, name and cost
                        // before the deduction; its first row holds the item id and count, and
                        // currentStageIndex stores the id minus one. With no rows the earlier
                        // values stay.
                        short[][] needForStage = com.eldato.XianMo_OL.AttributeNames.getSkillSet(this.shopPanel.pets[this.shopPanel.selectedIndex].getNum(), stage + 1);
                        if (needForStage != null && needForStage.length > 0) {
                            this.shopPanel.currentStageIndex = needForStage[0][0] - 1;
                            this.shopPanel.stageName = com.eldato.XianMo_OL.PartnerTable.itemNameOf(needForStage[0][0]);
                            this.shopPanel.stageCost = needForStage[0][1];
                        }
                        com.eldato.XianMo_OL.GameData.getInstance().setItem(1504, 1, this.shopPanel.currentStageIndex + 1, -this.shopPanel.stageCost);
                        // The stage byte is raised after the deduction; reaching 3, 5 or 8 sets
                        // the matching flag and puts effectEndTime 2000 past the current server
                        // time.
                        this.shopPanel.pets[this.shopPanel.selectedIndex].godPhase = (byte) (this.shopPanel.pets[this.shopPanel.selectedIndex].godPhase + 1);
                        ExchangeActivityView.checkValueTrigger(this.shopPanel.pets[this.shopPanel.selectedIndex].getStoneType(), this.shopPanel.pets[this.shopPanel.selectedIndex].godPhase);
                        this.shopPanel.refreshList();
                        this.shopPanel.refreshPanel();
                        com.eldato.XianMo_OL.FunctionOpener.activate(12, 1, 1, true);
                        com.eldato.XianMo_OL.FunctionOpener.activate(12, 1, 2, true);
                        ShopPanel.refreshSlot(this.shopPanel, this.shopPanel.currentStageIndex);
                        com.eldato.XianMo_OL.App.getInstance().playSound(com.eldato.XianMo_OL.GameData.EFFECT_LEVEL_UP, 100, 1);
                        this.shopPanel.refreshStatus();
                        this.shopPanel.refreshList();
                        MessageBox.show("提示", this.shopPanel.pets[this.shopPanel.selectedIndex].name + "成功升至" + (int) this.shopPanel.pets[this.shopPanel.selectedIndex].godPhase + "阶！", null, 12);
                        if (this.shopPanel.pets[this.shopPanel.selectedIndex].godPhase == 3) {
                            this.shopPanel.stage3Reached = true;
                            this.shopPanel.effectEndTime = com.eldato.XianMo_OL.GameData.getServerTime() + 2000L;
                        }
                        if (this.shopPanel.pets[this.shopPanel.selectedIndex].godPhase == 5) {
                            this.shopPanel.stage5Reached = true;
                            this.shopPanel.effectEndTime = com.eldato.XianMo_OL.GameData.getServerTime() + 2000L;
                        }
                        if (this.shopPanel.pets[this.shopPanel.selectedIndex].godPhase == 8) {
                            this.shopPanel.stage8Reached = true;
                            this.shopPanel.effectEndTime = com.eldato.XianMo_OL.GameData.getServerTime() + 2000L;
                        }
                    }
                } else if (mode == 404) {
                    // selectedKind picks which tier skill becomes active; any kind other than 3, 5
                    // or 8 changes nothing but still reports success.
                    if (this.shopPanel.selectedKind == (byte) 3) {
                        this.shopPanel.pets[this.shopPanel.selectedIndex].setActiveSkill(this.shopPanel.pets[this.shopPanel.selectedIndex].tier3Skill);
                    } else if (this.shopPanel.selectedKind == (byte) 5) {
                        this.shopPanel.pets[this.shopPanel.selectedIndex].setActiveSkill(this.shopPanel.pets[this.shopPanel.selectedIndex].tier5Skill);
                    } else if (this.shopPanel.selectedKind == (byte) 8) {
                        this.shopPanel.pets[this.shopPanel.selectedIndex].setActiveSkill(this.shopPanel.pets[this.shopPanel.selectedIndex].tier8Skill);
                    }
                    MessageBox.showInfo("提示", "切换成功！", null);
                } else if (mode == 1505) {
                    // The reset grants skillCount of the current stage's first required item,
                    // returns the pet to stage 1 with its base skill, and charges skillCount times
                    // the price of the pet's stone type; e.g. 6 items at price 20 deduct 120
                    // money.
                    int skillCount = com.eldato.XianMo_OL.PartnerTable.sumCount(this.shopPanel.pets[this.shopPanel.selectedIndex].getNum(), this.shopPanel.pets[this.shopPanel.selectedIndex].godPhase);
                    short skillId = com.eldato.XianMo_OL.AttributeNames.getSkillSet(this.shopPanel.pets[this.shopPanel.selectedIndex].getNum(), this.shopPanel.pets[this.shopPanel.selectedIndex].godPhase)[0][0];
                    com.eldato.XianMo_OL.GameData.getInstance().setItem(1505, 1, skillId, skillCount);
                    this.shopPanel.pets[this.shopPanel.selectedIndex].godPhase = (byte) 1;
                    this.shopPanel.pets[this.shopPanel.selectedIndex].setActiveSkill(this.shopPanel.pets[this.shopPanel.selectedIndex].getBaseSkillNum(this.shopPanel.pets[this.shopPanel.selectedIndex].getNum()));
                    this.shopPanel.refreshList();
                    this.shopPanel.refreshPanel();
                    ShopPanel.refreshSlot(this.shopPanel, skillId - 1);
                    this.shopPanel.refreshStatus();
                    this.shopPanel.refreshList();
                    com.eldato.XianMo_OL.GameData.getInstance().addMoney(1505, 1, -(skillCount * com.eldato.XianMo_OL.PartnerTable.itemPriceOf(this.shopPanel.pets[this.shopPanel.selectedIndex].getStoneType())));
                    MessageBox.showInfo("提示", "返还成功！", null);
                }
            } else if (com.eldato.XianMo_OL.CityScene.getInstance().handleNetworkError(result)) {
                return;
            } else {
                MessageBox.show("提示", result, null);
            }
            // Reached on success for every mode, and on failure (the server's refusal shown) when
            // handleNetworkError returns false.
            this.shopPanel.waitingForServer = false;
        } catch (Exception e) {
            e.printStackTrace();
            this.shopPanel.waitingForServer = false;
        }
    }
}
