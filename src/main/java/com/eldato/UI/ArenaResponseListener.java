package com.eldato.UI;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.FriendManager;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The arena's replies. 901 the arena info ({"max","win","opps","logs"}): while the screen loads
 * it becomes loadedJson, later a refresh applied by the next frame; 902 the battle logs; 903 the
 * log of the player's own challenge, played next (a free one used, if any was left); 904 a page of the ranking; 905 the daily reward
 * claimed; 908 a replay; 2202 the friend just added. A failure shows the server's text (unless the city takes
 * it) and ends the wait.
 */
class ArenaResponseListener implements com.eldato.XianMo_OL.TextListener {
	final ArenaScreen screen;
	/** The type byte of a 336 request (19: the arena rank), set by its sender. */
	int requestType;

	ArenaResponseListener(ArenaScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onText(int act, int status, String data) {
		DebugLog.log("竞技场", "联网监听act=" + NetRequest.lastMessages.get(act) + ",result=" + status + ",strData=" + data);
		try {
			if (status != 0) {
				if (act == 901 && ArenaScreen.loadState != ArenaScreen.stateNone) {
					screen.loadedJson = null;
					ArenaScreen.loadState = ArenaScreen.stateLoaded;
				}
				screen.waitingForServer = false;
				if (CityScene.getInstance() == null || !CityScene.getInstance().handleNetworkError(data)) {
					MessageBox.show("提示", data, null);
				}
				return;
			}
			if (act == 901) {
				JSONObject info = new JSONObject(data);
				if (ArenaScreen.loadState == ArenaScreen.stateNone) {
					screen.pendingLogObj = info;
					screen.pendingLogJson = true;
				} else {
					screen.loadedJson = info;
					ArenaScreen.loadState = ArenaScreen.stateLoaded;
					screen.waitingForServer = false;
				}
			} else if (act == 905) {
				// the daily reward claimed: [reputation, coins], shown on the reward page (sub-state 12)
				JSONArray reward = new JSONArray(data);
				GameData.getInstance().jjcAwardHave = false;
				screen.rewardCurrent = reward.optInt(0);
				screen.rewardLimit = reward.optInt(1);
				GameData.getInstance().addReputation(905, 1, screen.rewardCurrent);
				GameData.getInstance().addMoney(905, 1, screen.rewardLimit);
				screen.claimButton.setImage(screen.btnNormalFlip);
				screen.claimButton.setPressedImage(screen.btnPressedFlip);
				screen.subState = 12;
				screen.waitingForServer = false;
			} else if (act == 902) {
				screen.parseLogArray(new JSONArray(data), false);
				screen.waitingForServer = false;
			} else if (act == 903) {
				if (GameData.getInstance().jjcAmount > 0) {
					GameData.getInstance().jjcAmount--;
				}
				screen.pendingBattleLog = data;
				screen.loadPhase = 1;
				screen.screenState = ArenaScreen.stateReplay;
				screen.waitingForServer = false;
			} else if (act == 904) {
				screen.parseRankRewards(new JSONArray(data));
				screen.waitingForServer = false;
			} else if (act == 908) {
				screen.battleRpJson = new JSONObject(data);
				screen.waitingForServer = false;
			} else if (act == 2202) {
				if (FriendManager.addFriend(new FriendManager(new JSONArray(data)))) {
					MessageBox.show("提示", "已成功加为好友！", null);
				}
				screen.waitingForServer = false;
			} else {
				screen.waitingForServer = false;
			}
		} catch (Exception e) {
			screen.waitingForServer = false;
			e.printStackTrace();
		}
	}
}
