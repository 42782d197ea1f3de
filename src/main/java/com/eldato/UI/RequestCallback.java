package com.eldato.UI;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.SignIn;
import com.eldato.XianMo_OL.TextListener;

import org.json.JSONArray;

/**
 * The replies to the activity window's claims: 329 the login reward, 330 an activity reward, 331
 * a challenge reward. A granted claim answers with the rewards as [[type, amount], ...], which are
 * credited as the window credits rewards (a login reward's day is then taken, SignIn state 2); the
 * lists are drawn again. A refusal shows the server's text, unless the city takes the error.
 */
class RequestCallback implements TextListener {
	final ActivityRewardWindow window;

	RequestCallback(ActivityRewardWindow window) {
		this.window = window;
	}

	@Override
	public void onText(int act, int status, String data) {
		DebugLog.verbose("联网", "领取奖励 act=" + act + ",result=" + status + ",strData=" + data);
		window.requestPending = false;
		if (status != 0) {
			if (CityScene.getInstance() == null || !CityScene.getInstance().handleNetworkError(data)) {
				MessageBox.show("提示", data, null);
			}
			return;
		}
		try {
			JSONArray array = new JSONArray(data);
			int[][] rows = new int[array.length()][];
			for (int i = 0; i < rows.length; i++) {
				JSONArray row = array.getJSONArray(i);
				rows[i] = new int[] {row.optInt(0), row.optInt(1)};
			}
			window.grantRewards(0, act, new int[][][] {rows}, 0);
			if (act == 329) {
				SignIn.setDayState(GameData.getInstance().loginDays, 2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		window.rewardsDirty = true;
		window.challengeDirty = true;
		ActivityRewardWindow.markDirty(true);
	}
}
