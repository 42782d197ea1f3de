/*
 * Handles the server reply to the wipe request (code 805) for a WipeView. In batch mode the reply
 * goes to a new ScanTaskRunnable thread, which applies its entries one by one; otherwise it is
 * parsed and applied here at once. On a non-zero result, or on any exception, it stops the wipe
 * and shows a network-error box. readyToWipe is set after every path, and ElitePanel is refreshed
 * if the view is closing and its parent menu is 18.
 */
package com.eldato.UI;

import org.json.JSONArray;

import com.eldato.XianMo_OL.ActionLogger;
import com.eldato.XianMo_OL.CopyMap;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.XianMo_OL.TextListener;

/**
 * 扫荡回调
 */
class NetworkResponseListener2 implements TextListener {
	CopyMap session;
	final WipeView panel;

	NetworkResponseListener2(WipeView clp) {
		this.panel = clp;
	}

	/**
	 * 网络监听服务器回调信息
	 *
	 * @param responseCode 请求的act
	 * @param wrapperId    结果码,0为成功
	 * @param echo         服务器返回的数据
	 */
	@Override
	public void onText(int responseCode, int wrapperId, String echo) {
		ActionLogger.log(805, 1, "联网监听act=" + NetRequest.lastMessages.get(responseCode) + ",boolean_sendFinish" + this.panel.readyToWipe + ",result=" + wrapperId + ",strData=" + echo);
		try {
			DebugLog.print("联网监听act=" + NetRequest.lastMessages.get(responseCode) + ",result=" + wrapperId + ",strData=" + echo);
			if(wrapperId == 0) {
				//服务器处理成功,结果返回成功态
				if(responseCode == 805) {
					if(this.panel.batchMode) {
						// Batch parsing and pacing happen off this thread, so this callback
						// returns at once.
						ScanTaskRunnable taskRunnable = new ScanTaskRunnable(this.panel, echo);
						Thread th = new Thread(taskRunnable);
						th.start();
						DebugLog.verbose(WipeView.logTag, " 回调 th.start();");
					} else {
						DebugLog.verbose(WipeView.logTag, "========服务器回调！====开始");
						// The reply is a JSON array. Element 0 holds the wipe content and element
						// 1 the items added to the bag; either may be absent and is then skipped.
						JSONArray result = new JSONArray(echo);
						JSONArray wipeContent = null;
						JSONArray bagDrops = null;
						if(result != null) {
							if(result.length() >= 1) {
								wipeContent = result.optJSONArray(0);
							}
							if(result.length() >= 2) {
								bagDrops = result.optJSONArray(1);
							}
						}
						int[][] extras = null;
						if(bagDrops != null) {
							extras = this.panel.collectAddedGoods(null, bagDrops);
						}
						//扫荡的内容
						if(wipeContent != null) {
							// Only the first entry of the wipe content is applied. No runnable is
							// passed, since no batch thread exists on this path.
							this.panel.applyWipeResult(wipeContent.optJSONArray(0), extras, null);
						}
						DebugLog.verbose(WipeView.logTag, "========服务器回调！====结束");

					}
				}
			} else {//服务器处理失败,结果反馈其他状态回调
				// The failure path also unlocks the count input, so the user can retry. The
				// exception path below leaves inputLocked unchanged.
				this.panel.readyToWipe = true;
				this.panel.inputLocked = false;
				ActionLogger.log(805, 1, "result != RESULT_SUCCESS boolean_sendFinish = true;");
				this.panel.stopWipe();
				MessageBox.show("提示", "网络异常！", null);
			}
		} catch(Exception e) {//服务器处理发生异常
			this.panel.readyToWipe = true;
			ActionLogger.log(805, 1, "catch (Exception e) boolean_sendFinish = true;");
			this.panel.stopWipe();
			MessageBox.show("提示", "网络异常！", null);
			e.printStackTrace();
		}
		// This runs after success, failure and exception alike, so the view is always ready to
		// send again once a reply has arrived.
		this.panel.readyToWipe = true;
		ActionLogger.log(805, 1, "最后 boolean_sendFinish = true;");
		if(this.panel.closing && this.panel.readyToWipe && this.panel.getParentMenu() == 18) {
			ElitePanel.getInstance().refresh();
		}
	}
}
