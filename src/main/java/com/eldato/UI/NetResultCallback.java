/*
 * Handles the server's replies for the exchange view. A successful claim (act 2651) marks the row
 * claimed both in the shared table and in the current entry, credits each listed reward to
 * GameData, then plays a sound and shows a summary dialog; a failed reply is offered to
 * CityScene's network-error handler. The claimed row is located through currentIndex and subIndex
 * as ClaimClickListener left them, so both must still point to that row when the reply arrives.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.XianMo_OL.TextListener;

/**
 * Server replies for the exchange view. Only act 2651 with result 0 changes state. Every reply
 * ends the pending request.
 */
class NetResultCallback
		implements TextListener
{
	final ExchangeActivityView owner;

	NetResultCallback(ExchangeActivityView exchangeView)
	{
		owner = exchangeView;
	}

	@Override
	public void onText(int act, int result, String strData) {
		DebugLog.print("联网监听act=" + (String)NetRequest.lastMessages.get(Integer.valueOf(act)) + ",result=" + result + ",strData=" + strData);
		try {
			if (result == 0) {
				if (act == 2651) {
					// Requirement ids serve as 1-based indexes into the shared table: id 5 sets
					// rewardClaimed[4].
					ExchangeActivityView.rewardClaimed[(ExchangeActivityView.activities[ExchangeActivityView.currentIndex].requirements[owner.subIndex] - 1)] = true;

					ExchangeActivityView.activities[ExchangeActivityView.currentIndex].claimed[owner.subIndex] = true;

					if (ExchangeActivityView.activities[ExchangeActivityView.currentIndex].rewards != null) {
						// Each reward is a pair {kind, amount}; kinds 1 to 8 choose which GameData
						// counter grows and which label is appended to the dialog text, and any
						// other kind is skipped.
						int[][] rs = ExchangeActivityView.activities[ExchangeActivityView.currentIndex].rewards[owner.subIndex];
						String info = "";
						for (int i = 0; (rs != null) && (i < rs.length); i++) {
							if (rs[i][0] == 1) {
								GameData.getInstance().addMoney(act, 1, rs[i][1]);

								info = info + " 铜钱+" + CommonUtil.formatChineseNumberSimple((long) rs[i][1]);
							}
							else if (rs[i][0] == 2) {
								GameData.getInstance().addReputation(act, 1, rs[i][1]);

								info = info + " 声望+" + CommonUtil.formatChineseNumberSimple((long) rs[i][1]);
							}
							else if (rs[i][0] == 3) {
								GameData.getInstance().addCoin(act, 1, rs[i][1]);
								info = info + " 金锭+" + CommonUtil.formatChineseNumberSimple((long) rs[i][1]);
							} else if (rs[i][0] == 4) {
								GameData.getInstance().fragments += rs[i][1];
								info = info + " 精魄碎片+" + CommonUtil.formatChineseNumberSimple((long) rs[i][1]);
							} else if (rs[i][0] == 5) {
								GameData.getInstance().addEnergy(act, 1, rs[i][1]);
								info = info + " 体力+" + CommonUtil.formatChineseNumberSimple((long) rs[i][1]);
							} else if (rs[i][0] == 6) {
								GameData.getInstance().addDoubleLottery(act, 1, rs[i][1]);
								info = info + " 双倍符+" + CommonUtil.formatChineseNumberSimple((long) rs[i][1]);
							} else if (rs[i][0] == 7) {
								GameData.getInstance().addSee(act, 1, rs[i][1]);
								info = info + " 阅历+" + CommonUtil.formatChineseNumberSimple((long) rs[i][1]);
							} else if (rs[i][0] == 8) {
								GameData.getInstance().addPearl(act, 1, 1, rs[i][1]);
								info = info + " 一元珠+" + CommonUtil.formatChineseNumberSimple((long) rs[i][1]);
							}
						}
						// Sound and dialog follow whenever the entry has a rewards array, so a
						// null or empty reward list still shows a dialog with empty text.
						App.getInstance().playSound(GameData.roleLevelAnim, 100, 1);
						MessageBox.showDialog("提示", info, null, 12);
					}

				}

			}
			else if ((CityScene.getInstance() != null) && 
			  (CityScene.getInstance().handleNetworkError(strData))) {
				// Returning here still clears owner.requestPending when CityScene has handled the error.
				owner.requestPending = false;
				return;
			}

			// Reached for every success reply and for failures that CityScene did not handle.
			owner.requestPending = false;
		}
		catch (Exception e)
		{
			// An exception anywhere above also skips clearing owner.requestPending.
			e.printStackTrace();
		}
	}
}
