package com.eldato.UI;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.CropItem;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Farm;
import com.eldato.XianMo_OL.FarmPlot;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.TextListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles the herb garden's replies, 1801 to 1810, by request id. fieldNum, friendId, action and
 * cropNum are what the request carried. Replies are JSON objects; a plot a reply changes comes as
 * "plot", in the form FarmPlot.loadFromJson reads, and a whole garden as Farm.loadFromJson reads
 * it ("farmlv", "farmarr") with "farmexp", "animaed" (infusions today) and "animacooltime" (end of
 * the infusion cooldown).
 */
class HerbCallback implements TextListener {
    final HerbGardenView owner;
    int fieldNum;
    int friendId;
    int action;
    int cropNum;

    HerbCallback(HerbGardenView owner) {
        this.owner = owner;
    }

    private static Farm ownFarm() {
        return GameData.getInstance().teamRoles[GameData.selfIndex].farm;
    }

    /** The plot of the garden shown with the given number, null when there is none. */
    private FarmPlot findPlot(Farm farm, int plotId) {
        for (int i = 0; farm != null && farm.plots != null && i < farm.plots.length; i++) {
            if (farm.plots[i] != null && farm.plots[i].getId() == plotId) {
                return farm.plots[i];
            }
        }
        return null;
    }

    /** Applies a changed plot of the reply to the garden shown; returns that plot. */
    private FarmPlot applyPlot(JSONObject reply) {
        JSONArray plotJson = reply.optJSONArray("plot");
        if (plotJson == null) {
            return findPlot(owner.farm, fieldNum);
        }
        FarmPlot plot = findPlot(owner.farm, plotJson.optInt(0));
        if (plot != null) {
            plot.loadFromJson(plotJson);
        }
        return plot;
    }

    /** The counts of the day that the reply carries. */
    private void applyCounts(JSONObject reply) {
        if (reply.has("cqnum")) {
            GameData.getInstance().dailyHarvestCount = reply.optInt("cqnum");
        }
        if (reply.has("jdnum")) {
            GameData.getInstance().goldHarvestCount = reply.optInt("jdnum");
        }
        if (reply.has("animaed")) {
            ownFarm().harvestCount = reply.optInt("animaed");
        }
        if (reply.optLong("animacooltime") > GameData.getServerTime()) {
            ownFarm().animaCoolTime = reply.optLong("animacooltime");
            ownFarm().scheduleTimer(ownFarm().animaCoolTime - GameData.getServerTime());
        }
    }

    @Override
    public void onText(int id, int status, String text) {
        DebugLog.verbose("联网", HerbGardenView.TAG + "act=" + id + ",result=" + status + ",strData=" + text);
        owner.sending = false;
        try {
            if (status != 0) {
                // The server's refusal is shown as it came, unless the city handles it.
                if (CityScene.getInstance() == null || !CityScene.getInstance().handleNetworkError(text)) {
                    MessageBox.showMessage("仙草园", text, null);
                }
                return;
            }
            JSONObject reply = text != null && text.trim().startsWith("{") ? new JSONObject(text) : new JSONObject();
            if (id == 1810) {
                // The player's own garden, and which friends' gardens need something.
                Farm farm = ownFarm();
                farm.loadFromJson(reply);
                farm.exp = reply.optInt("farmexp", farm.exp);
                applyCounts(reply);
                owner.friendIds = CommonUtil.toIntArray(reply, "friends");
                owner.farm = farm;
                owner.isVisiting = false;
                owner.visitingFriend = null;
                owner.initialized = true;
                Farm.notifyFarmStatus();
            } else if (id == 1808) {
                // A friend's garden, shown instead of the own one until the way home.
                Farm farm = new Farm();
                farm.loadFromJson(reply);
                owner.farm = farm;
                owner.isVisiting = true;
                owner.selectedCrop = null;
                owner.initialized = true;
                HerbGardenView.mode = 10;
            } else if (id == 1801) {
                // New qualities for the seeds; the list is rebuilt with them.
                JSONArray qualities = reply.optJSONArray("qua");
                Farm farm = ownFarm();
                if (qualities != null) {
                    farm.cropQuality1 = (byte) qualities.optInt(0, farm.cropQuality1);
                    farm.cropQuality2 = (byte) qualities.optInt(1, farm.cropQuality2);
                    farm.cropQuality3 = (byte) qualities.optInt(2, farm.cropQuality3);
                    farm.cropQuality4 = (byte) qualities.optInt(3, farm.cropQuality4);
                }
                if (reply.optInt("cost") > 0) {
                    GameData.getInstance().addCoin(1801, 1, -reply.optInt("cost"));
                }
                owner.cropList = null;
            } else if (id == 1802) {
                applyPlot(reply);
                HerbGardenView.mode = 10;
            } else if (id == 1803) {
                // Care, infusion or taking on a friend's plot; the reward comes with it.
                FarmPlot plot = applyPlot(reply);
                CropItem crop = plot != null ? plot.crop : null;
                if (action == 5) {
                    GameData.getInstance().dailyHarvestCount++;
                } else if (action == 4) {
                    ownFarm().harvestCount++;
                }
                applyCounts(reply);
                String reward = owner.buildStealRewardText(1803, 1, reply.optInt("src"), crop);
                if (reward.length() > 0) {
                    MessageBox.showTip("仙草园", reward, null);
                }
            } else if (id == 1804) {
                // Harvest of the own crop: its reward and the garden's experience.
                applyPlot(reply);
                owner.applyReward(1804, 1, reply.optInt("type"), reply.optLong("num"));
                if (reply.optInt("exp") > 0) {
                    ownFarm().addExp(reply.optInt("exp"));
                }
                Farm.notifyFarmStatus();
            } else if (id == 1805) {
                // Ripened at once for gold.
                applyPlot(reply);
                GameData.getInstance().goldHarvestCount++;
                if (reply.optInt("cost") > 0) {
                    GameData.getInstance().addCoin(1805, 1, -reply.optInt("cost"));
                }
                applyCounts(reply);
                HerbGardenView.mode = 10;
            } else if (id == 1806 || id == 1809) {
                // The plot is cleared, and digging may turn something up.
                applyPlot(reply);
                String found = owner.buildDigResultText(reply.optInt("num"), reply.optInt("type", 7));
                if (found.length() > 0) {
                    MessageBox.showTip("仙草园", found, null);
                }
            } else if (id == 1807) {
                applyPlot(reply);
                if (reply.optInt("cost") > 0) {
                    GameData.getInstance().addCoin(1807, 1, -reply.optInt("cost"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
