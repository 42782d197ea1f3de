/*
 * Handles the replies to the melee requests for the MeleeBattle owner, keyed by request id. A zero
 * status on 2002 resets the player's melee record and cached lists, on 2001 builds a
 * BattleReplayScreen from the reply, and on 2004 refreshes the rank preview and moves to phase 4.
 * For 2001, a failing status or an exception returns the owner to phase 2 with the city music.
 * Loading is cleared in every case.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.XianMo_OL.TextListener;

import org.json.JSONArray;

class NetResponseListener2 implements TextListener {
	final MeleeBattle owner;
	/**
	 * Passed to each replay built on 2001, so set it before that reply arrives; any value other
	 * than 1 or 2 leaves the replay's skip button with no effect.
	 */
	private int battleType;
	NetResponseListener2(MeleeBattle owner) {
		this.owner = owner;
	}

	public void setBattleType(int value) {
		this.battleType = value;
	}
	
	@Override
	public void onText(int nid, int status, String strData) {
		try {
			DebugLog.verbose("联网", MeleeBattle.logTag
					+ "联网监听act="
					+ NetRequest.lastMessages
							.get(Integer.valueOf(nid))
					+ ",result=" + status + ",strData="
					+ strData);
			if (status == 0) {
				if (nid == 2002) {
					GameData.getInstance().meleeJoined = true;
					GameData.getInstance().meleeScore = 0;
					GameData.getInstance().meleeWins = 0;
					GameData.getInstance().meleeLosses = 0;
					GameData.getInstance().meleeRank = 0;
					MeleeBattle.rankInfos = null;
					MeleeBattle.battleReports = null;

					// Recycles every record item before the list is dropped.
					for (int i = 0; (owner.logList != null)
							&& (owner.logList.getItems() != null)
							&& (i < owner.logList.getItemCount()); i++) {
						BattleRecordItem item = (BattleRecordItem) owner.logList
								.getItems().get(i);
						if (item != null) {
							item.recycle();
						}
					}
					owner.logList = null;

					MessageBox.show("提示", "恭喜您已参加！", null);
					PowerPanel.getCurrent().setFunctionVisible(
							57, false);
				} else if (nid == 2001) {
					owner.replayView = new BattleReplayScreen(owner, owner.getContext(),
							strData, battleType);
					MeleeBattle.saveBattleLog("spb", "战报的id"
							+ owner.logId + "========" + strData);
				} else if (nid == 2004) {
					JSONArray rankArray = new JSONArray(strData);
					synchronized (MeleeBattle.instance) {
						owner.refreshRankPreview(rankArray);
					}
					owner.phase = 4;
				}
			} else {
				if (nid == 2001) {
					owner.phase = 2;
					owner.replayView = null;
					App.getInstance().playMusic(
							CityScene.getInstance().cityData
									.getMusic(), 100, true);
				}
				MessageBox.show("提示", "回调结果失败！" + strData, null);
			}
		} catch (Exception e) {
			owner.loading = false;
			if (nid == 2001) {
				owner.phase = 2;
				owner.replayView = null;
				App.getInstance().playMusic(
						CityScene.getInstance().cityData.getMusic(),
						100, true);
				MessageBox.show("提示", "获得战斗数据的失败，返回！" + strData, null);
			}
			e.printStackTrace();
		}
		owner.loading = false;
	}
}
