/*
 * Handles the server's reply to the player-info request that RivalInfoPanel.requestPlayerInfo
 * sends under code 325. On success it parses the JSON into the owning panel: the team, VIP level,
 * one pet with its award count, the photo lists and the flower count. It also rebuilds the static
 * skill-book lists on PetSkillPanel and sets RivalInfoPanel.hasPet. It then calls markReady, so
 * the panel's next draw runs initViews and lays itself out again. The owner's busy flag, set
 * before the request, is cleared on every path out of onText, including parse failures.
 */
package com.eldato.UI;

import org.json.JSONArray;
import org.json.JSONObject;

import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.FriendManager;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Item;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.XianMo_OL.Pet;
import com.eldato.XianMo_OL.TextListener;

/**
 * Created once per request and tied to the panel that sent it, so every write goes to that owner
 * or to the static instance.
 */
class InfoResponseListener implements TextListener {

    /**
     * The panel whose fields this listener fills in; requestPlayerInfo passes itself.
     */
    final RivalInfoPanel owner;
    InfoResponseListener(RivalInfoPanel playerInfoView) {
        this.owner = playerInfoView;
    }

    @Override
    public void onText(int textType, int resultCode, String responseText) {
        try {
            // Looks up the logged action text in NetRequest.lastMessages, keyed by the response
            // code.
            DebugLog.verbose("联网", RivalInfoPanel.TAG + "联网监听act=" + NetRequest.lastMessages.get(Integer.valueOf(textType)) + ",result=" + resultCode + ",strData=" + responseText);
            if (resultCode == 0) {
                // Only code 325 is parsed; other successful codes fall through and just clear
                // busy.
                if (textType == 325) {
                    try {
                        // An empty body means there is nothing to show; busy is cleared and the
                        // panel stays in its current state.
                        if (responseText == null || responseText.equals("")) {
                            this.owner.busy = false;
                            return;
                        }
                        JSONObject data = new JSONObject(responseText);
                        // Builds the team array from the reply, passing the panel's image-group id
                        // 21.
                        AttributeNames[] selectedPlayers = GameData.setTeamDataByJson(data, RivalInfoPanel.getRequestId());
                        JSONObject playerObj = data.optJSONObject("player");
                        // getInt throws if "vip" is absent; the inner catch logs it and busy is
                        // still cleared at the end of onText.
                        this.owner.vipLevel = playerObj.getInt("vip");
                        JSONArray photoArray = data.optJSONArray("photo");
                        JSONArray petInfoArray = data.optJSONArray("pet");
                        // Cleared first, so the panel shows no pet unless a flagged entry is found
                        // below.
                        this.owner.petInfo = null;
                        if (petInfoArray != null) {
                            JSONArray petSkillArray = petInfoArray.optJSONArray(2);
                            if (petSkillArray != null) {
                                // Both static lists are reset before refilling, so books from an
                                // earlier lookup do not pile up; appendItem starts from null.
                                PetSkillPanel.FusionBooks = null;
                                PetSkillPanel.PendingBooks = null;
                                for (int index = 0; index < petSkillArray.length(); index++) {
                                    JSONArray skillData = petSkillArray.optJSONArray(index);
                                    // Entries are read as [id, value, rarity, flag]. For example
                                    // [7, 40, 2, 0] becomes Item(12, 40, 1) with id 7 and rarity
                                    // 2, and goes to FusionBooks because the flag is 0; any
                                    // non-zero flag sends it to PendingBooks.
                                    if (skillData.length() > 3 && skillData.optInt(1) > 0) {
                                        Item skill = new Item(12, skillData.optInt(1), 1);
                                        skill.setId(skillData.optInt(0));
                                        skill.setRarity(skillData.optInt(2));
                                        if (skillData.optInt(3) == 0) {
                                            PetSkillPanel.FusionBooks = Item.appendItem(PetSkillPanel.FusionBooks, skill);
                                        } else {
                                            PetSkillPanel.PendingBooks = Item.appendItem(PetSkillPanel.PendingBooks, skill);
                                        }
                                    }
                                }
                            }
                            JSONArray petDataArray = petInfoArray.optJSONArray(1);
                            if (petDataArray != null) {
                                // 取最后一项为1的宠物
                                JSONArray targetPet = null;
                                for (int index = 0; index < petDataArray.length(); index++) {
                                    if (petDataArray.optJSONArray(index).optInt(petDataArray.optJSONArray(index).length() - 1) == 1) {
                                        targetPet = petDataArray.optJSONArray(index);
                                        RivalInfoPanel.hasPet = true;
                                        this.owner.petInfo = new Pet(targetPet);
                                        // Only the first matching pet is kept.
                                        break;
                                    }
                                }
                                // Counts the positive values at indices 5 to 12 of the chosen pet;
                                // values 3,0,1,0,0,0,0,2 give 3. With no match targetPet is null
                                // and the count stays 0. If the reply has no pet list at index 1,
                                // awardCount is not touched here.
                                this.owner.awardCount = 0;
                                for (int index = 5; targetPet != null && index < 13; index++) {
                                    if (targetPet.optInt(index) > 0) {
                                        this.owner.awardCount++;
                                    }
                                }
                            }
                        }
                        // Each photo entry is [numericId, description]; [1024, "hi"] yields
                        // "1024.jpg", thumbnail "1024s.jpg" and description "hi". Entries shorter
                        // than two leave null slots in all three arrays.
                        if (photoArray != null && photoArray.length() > 0) {
                            this.owner.photoNames = new String[photoArray.length()];
                            this.owner.thumbNames = new String[photoArray.length()];
                            this.owner.photoDescs = new String[photoArray.length()];
                            for (int index = 0; photoArray != null && index < photoArray.length(); index++) {
                                JSONArray photoData = photoArray.optJSONArray(index);
                                if (photoData != null && photoData.length() > 1) {
                                    this.owner.photoNames[index] = photoData.optLong(0) + ".jpg";
                                    this.owner.thumbNames[index] = photoData.optLong(0) + "s.jpg";
                                    this.owner.photoDescs[index] = photoData.optString(1);
                                }
                            }
                        } else {
                            this.owner.photoNames = null;
                            this.owner.thumbNames = null;
                            this.owner.photoDescs = null;
                        }
                        this.owner.flowerCount = playerObj.optInt("totalflower");
                        RivalInfoPanel.instance.players = selectedPlayers;
                        // The portrait is replaced with the friend entry for the first team
                        // member, except when the scene is in state 43.
                        if (CityScene.getInstance().state != 43 && selectedPlayers != null) {
                            this.owner.portrait = FriendManager.getById(selectedPlayers[0].getId());
                        }
                        // The order matters. The old list items and equipment images are released
                        // while players already points at the new team, and only then does
                        // markReady (state 1) make the next draw rebuild the views.
                        this.owner.pending = false;
                        this.owner.selectedIndex = 0;
                        this.owner.releaseResources();
                        this.owner.markReady();
                        // Interaction is allowed only when the scene is in state 19 at the moment
                        // the reply arrives.
                        if (CityScene.getInstance().state == 19) {
                            RivalInfoPanel.instance.canInteract = true;
                        } else {
                            RivalInfoPanel.instance.canInteract = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (CityScene.getInstance() != null && CityScene.getInstance().handleNetworkError(responseText)) {
                this.owner.busy = false;
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.owner.busy = false;
    }
}
