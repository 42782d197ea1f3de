/*
 * Handles server replies for the elite-copy panel and dispatches on act. Act 802 starts the copy
 * battle, deducts energy and closes the panel. Act 801 loads a city's copy progress into CopyMap
 * and switches the panel to that city. Act 806 applies a city reset and charges coin. Failed
 * replies go to CityScene's error handler, and panel.requesting is cleared afterwards, including
 * when an exception is thrown.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityData;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CopyMap;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.TextListener;

import org.json.JSONArray;

class NetworkResponseListener3 implements TextListener {

	final ElitePanel panel;

	NetworkResponseListener3(ElitePanel elitepanel) {
		panel = elitepanel;
	}

	@Override
	public void onText(int act, int result, String strData) {
		try {
			DebugLog.print((new StringBuilder())
					.append("\u8054\u7F51\u76D1\u542Cact=").append(act)
					.append(",result=").append(result).append(",strData=")
					.append(strData).toString());
			// Only result 0 counts as success, and an act not listed here only clears requesting.
			if (result == 0) {
				if (act == 802) {
					CityScene.getInstance().startCopyBattle(panel.selectedCopy);
					// Energy is lowered by GameData.staminaPerWipe only after the server accepts
					// entry.
					GameData.getInstance().addEnergy(802, 1, -GameData.staminaPerWipe);
					panel.close();
				} else if (act == 801) {
					JSONArray jna = new JSONArray(strData);
					if (jna != null) {
						// currentCity switches to targetCity only here, once the city's data has
						// arrived.
						panel.currentCity = panel.targetCity;
						// Every entry but the last is [copyId, stars, passedToday]; the last is the daily count
						for (int i = 0; i < jna.length() - 1; i++) {
							JSONArray j2na = jna.getJSONArray(i);
							int id = j2na.optInt(0);
							CopyMap.setStars(id, j2na.optInt(1));
							// An entry [12, 3, 1] gives copy 12 three stars and marks it passed
							// today in the current city, while a third value of 0 adds nothing.
							if (j2na.optInt(2) == 1) {
								CopyMap.addPassedToday(panel.currentCity, id);
							}

						}

						// Marking the city loaded lets ActionResultListener2 switch to it later
						// without sending another request.
						CopyMap.setCityLoaded(panel.currentCity);

						int times = jna.optInt(jna.length() - 1);
						CopyMap.setDailyTimes(panel.currentCity, times);
						// This sets the same needRefresh flag that ActionResultListener2 sets when
						// it switches to a city already loaded.
						panel.needRefresh = true;
					}
				} else if (act == 806) {
					MessageBox
							.showNotice("\u63D0\u793A",
									(new StringBuilder())
											.append("\u91CD\u7F6E")
											.append(CityData
													.getCityName(panel.currentCity))
											.append("\u7CBE\u82F1\u526F\u672C\u6210\u529F\uFF01")
											.toString(), null, 12);
					panel.enterButton.setEnabled(true);
					// The reset count is capped at 2, and resetTimesLeft is derived from it. The
					// first reset gives cq 1 with 1 left, the second gives cq 2 with 0 left, and
					// any later reset stays at 2 and 0.
					int cq = CopyMap.getResetCount(panel.currentCity) + 1;
					if (cq > 2) {
						cq = 2;
					}
					panel.resetTimesLeft = 2 - cq;
					CopyMap.setResetCount(panel.currentCity, cq);
					CopyMap.resetCity(panel.currentCity);
					// Coin is deducted by resetCost only after the server confirms the reset.
					GameData.getInstance().addCoin(806, 1, -panel.resetCost);
					panel.selectedIndex = 0;
					// Selection returns to index 0, and the info texture is dropped so
					// CopyInfoSprite rebuilds it from the refreshed lines.
					panel.selectedCopy = panel.copies[panel.selectedIndex];
					panel.refreshInfo();
					App.getInstance().getImageCache().release(panel.infoTexture);
					panel.infoTexture = null;
				}
			} else if (CityScene.getInstance() != null) {
				// Errors are passed on only when a CityScene instance exists.
				if (CityScene.getInstance().handleNetworkError(strData)) {
					return;
				}
			}
			// Cleared after every response except when the error handler returns true.
			panel.requesting = false;
		} catch (Exception e) {
			// An exception, such as from malformed JSON in an 801 reply, still clears requesting.
			e.printStackTrace();
			panel.requesting = false;
		}
	}
}
