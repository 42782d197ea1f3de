/*
 * Handles push results for the flower photo screen according to act. For act 405, a flower gift,
 * strData is split on commas. Field 1 is the sender and field 2 is a row number into the screen's
 * static confTable, whose column 1 gives the flower count. The listener posts a public notice and,
 * only when online, adds the count to GameData and to the owner's photo list. For act 406, a
 * weekly rank award, the rank is matched against flowerAwardTable to find a reputation amount,
 * which is credited only when online, with a notice posted either way. Acts 404 and 407 are
 * accepted and ignored.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.MessageManager2;
import com.eldato.XianMo_OL.ResultListener;
import com.eldato.engine.GameUtil;

class FlowerPushListener implements ResultListener {

	final FlowerPhotoScreen owner;

	FlowerPushListener(FlowerPhotoScreen owner) {
		this.owner = owner;
	}

	@Override
	public void onEvent(int act, String strData, boolean bOnline, long time) {
		DebugLog.print(FlowerPhotoScreen.TAG + "00000000000strData0000000"
				+ strData);

		DebugLog.verbose("推送", FlowerPhotoScreen.TAG + "推送监听act=" + act
				+ ",online=" + bOnline + ",strData=" + strData);

		if (act == 404 || act == 407) {

		} else if (act == 405) {

			DebugLog.print(FlowerPhotoScreen.TAG + "送花推送开始");

			String[] str_arr = GameUtil.split(strData, ",");
			// A null split only logs, so there is no notice and no count change.
			if (str_arr == null) {

				DebugLog.print(FlowerPhotoScreen.TAG + "送鲜花推送为空str_arr==null");

			} else {
				// Example: strData "x,Alice,3" gives rank 3, and cnt is read from confTable[2][1];
				// a rank outside 1..length gives cnt 0.
				int rank = GameUtil.parseInt(str_arr[2]);
				String sender = str_arr[1];
				int cnt;
				if (FlowerPhotoScreen.confTable != null && rank >= 1
						&& rank <= FlowerPhotoScreen.confTable.length) {

					cnt = GameUtil.parseInt((FlowerPhotoScreen.confTable[rank - 1][1]));
				} else {
					cnt = 0;
				}

				// This check has no lower bound, so a rank below 1 still posts the notice, with a
				// count of 0.
				if (FlowerPhotoScreen.confTable != null
						&& rank <= FlowerPhotoScreen.confTable.length) {
					String msg = "<0xff9afc00>" + sender + "</>" + "送了你" + cnt
							+ "朵鲜花！";
					MessageManager2.getInstance().addNoticeSimple("送花通知", msg,
							43, time, MessageManager2.TYPE_PUBLIC);
				}
				if (bOnline)
					GameData.getInstance().flowerCount += cnt;

				// The photo list gets the record only when it exists and the push arrived online;
				// otherwise each case is only logged.
				if (owner.myPhotoList == null || !bOnline) {
					if (owner.myPhotoList == null) {

						DebugLog.print(FlowerPhotoScreen.TAG
								+ "photoList_myPhoto == null");
					}
					if (!bOnline) {

						DebugLog.print(FlowerPhotoScreen.TAG + "不在在线");
					}
				} else {
					DebugLog.print(FlowerPhotoScreen.TAG + "在线");
					// strData is reused here to hold the record text for the list.
					strData = sender + "送鲜花" + cnt + "朵";
					owner.myPhotoList.addFlowerRecord(strData);
					owner.myPhotoList.flowerCount += cnt;
					owner.myPhotoList.refresh();
				}

				DebugLog.print(FlowerPhotoScreen.TAG + "送花推送结束");
			}

		} else if (act == 406) {
			int rank = GameUtil.parseInt(strData);
			int val = 0;
			// Rows are (rank, reputation), and the last row's rank is a threshold: any rank at or
			// past it earns the last row's value, while smaller ranks must exactly match an
			// earlier row. Example with rows {1,100},{2,50},{10,5}: rank 12 gives 5, rank 2 gives
			// 50, and rank 5 matches nothing and gives 0.
			if (FlowerPhotoScreen.flowerAwardTable != null
					&& rank >= FlowerPhotoScreen.flowerAwardTable[FlowerPhotoScreen.flowerAwardTable.length - 1][0]) {
				if (bOnline)
					GameData.getInstance().addReputation(406, 2,
							FlowerPhotoScreen.flowerAwardTable[FlowerPhotoScreen.flowerAwardTable.length - 1][1]);
				val = FlowerPhotoScreen.flowerAwardTable[FlowerPhotoScreen.flowerAwardTable.length - 1][1];
			} else {
				// A null table also lands here, and the loop exits at once, leaving val at 0.
				for (int i = 0; FlowerPhotoScreen.flowerAwardTable != null
						&& i < FlowerPhotoScreen.flowerAwardTable.length - 1; i++) {
					if (rank == FlowerPhotoScreen.flowerAwardTable[i][0]) {
						if (bOnline)
							GameData.getInstance().addReputation(406, 2,
									FlowerPhotoScreen.flowerAwardTable[i][1]);
						val = FlowerPhotoScreen.flowerAwardTable[i][1];
						break;
					}
				}
			}
			// This notice is posted even when offline or when no row matched.
			String msg = "恭喜本周鲜花榜荣获:第</>  <0xffffff00>" + rank
					+ "</>名！获得</>   <img>/ui/menu_icon_sw.png</> <0xffffff00>"
					+ val + "</>";
			MessageManager2.getInstance()
					.addNoticeSimple("鲜花榜奖励", msg, 43, time,
							MessageManager2.TYPE_PUBLIC);
		}

	}

}
