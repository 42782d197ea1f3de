/*
 * Handles server replies to guild expedition requests, branching on the action code: 2552 starts
 * an expedition, 2553 stores one copy's item list, 2554 collects a single slot, 2555 collects
 * everything and 2556 opens a treasure-box view for a slot. A subAct of 0 means success, and
 * strData is then parsed as a JSON array; any other value is an error whose text is shown unless
 * the city scene handles it. Results go into GuildPanel's static state (pending slots, caches,
 * timers, explore count) and into the RewardSource or RewardSlot held in the fields, so those must
 * be set before the request is sent.
 */
package com.eldato.UI;

import android.util.Log;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.FunctionOpener;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Item;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.XianMo_OL.TextListener;

import org.json.JSONArray;
import org.json.JSONException;

class NetResponseHandler2 implements TextListener {
	RewardSource source;
	RewardSlot slot;
	int copyNo = 0; /** 副本的编号*/
	int loops;
	int cost;
	
	private void setCopyNo(int copyNo) { this.copyNo = copyNo; }
	private void setSource(RewardSource source) { this.source = source; }
	private void setSlot(RewardSlot slot) { this.slot = slot; }
	final void setLoops(int loops) { this.loops = loops; }
	final void setCost(int cost) { this.cost = cost; }
	@Override
	public void onText(int act, int subAct, String strData) {
		try {
			Log.v("联网", GuildPanel.TAG+"联网监听act="+NetRequest.lastMessages.get(act)+"" +
					",result="+subAct+",strData="+strData);
			// Each successful branch parses strData as a JSON array; a parse failure ends in the
			// catch below.
			if(subAct == 0){ /** 联网成功*/
				if(act == 2552) /** 发送加入探险的请求ExpeditionEnter*/
				{
					// Starting an expedition drops the pending slots and the cached item and
					// reward lists so they are rebuilt, and adds the requested loop count to the
					// explore total.
					GuildPanel.pendingSlots = null;
					FunctionOpener.trigger(27, this.loops, 1,true);
					GuildPanel.cachedItems = null;
					GuildPanel.cachedRewards = null;
					GuildPanel.exploreCount+=this.loops;
					DebugLog.log(GuildPanel.TAG, "000已经探险了的次数:"+GuildPanel.exploreCount);
					long timerDuration = 0;
					JSONArray copyItem = new JSONArray(strData);
					// ModeConfig value 7 selects how the reply is read: in mode 0, element 0 is
					// the timer duration and element 1 goes to updateExploreInfo; in mode 1, the
					// reply is the item list and the duration is computed locally.
					if (ModeConfig.getValue(7) == 0) {
							for(int i = 0; copyItem != null && (i < copyItem.length()); i++){
								if(i == 0){
									timerDuration = copyItem.optLong(i);
								} else if(i == 1){
									GuildPanel.updateExploreInfo(copyItem.optInt(i));
								}
							}
							int copyPos = GuildPanel.indexOfCopy(source.copyId);
							// Rounds per run are the copy duration divided by the round duration;
							// for example, 3600 over 600 gives 6, so a loops field of 2 queues 12
							// round timers.
							int loops = (int)(GuildPanel.copyDurations[copyPos]/GuildPanel.roundDurations[copyPos]);
							GuildPanel.addTimers(GuildPanel.roundDurations[copyPos],(loops*this.loops), source.copyId);
							GuildPanel.logExpedition("<==开始探险："+GameData.formatServerTime()+"服务器的数据："+strData+"==>");
							GuildPanel.logExpedition("<==添加计时器的数量："+(loops*this.loops)+"一次中的轮数："+loops+"没一轮的时间："+GuildPanel.roundDurations[copyPos]+"==>");
							if (source != null) {
								GuildPanel.currentCopyId = source.copyId;
							}
						} else if(ModeConfig.getValue(7) == 1){
							int copyPos = GuildPanel.indexOfCopy(source.copyId);
							 // Here loops is the field, so the duration is one run's length times
							 // the requested number of runs.
							 timerDuration = GuildPanel.copyDurations[copyPos]*loops;
							if (source != null) {
								GuildPanel.currentCopyId = source.copyId;
							 GuildPanel.saveExpedition(copyItem);
							 source.setExpeditionItems(copyItem);
							}		    				
						}
					DebugLog.log(GuildPanel.TAG, "111已经探险了的次数:"+GuildPanel.exploreCount);
					GuildPanel.startTimer(timerDuration);
					if (source != null) {
						source.rebuildSlots(source.slots);
					} 
					// The stored cost is charged as a negative coin change, and setting cachedGold
					// to -1 makes the panel read gold again.
					int treasureCost = cost;
					GameData.getInstance().addCoin(act, 1, -treasureCost);
					GuildPanel.instance.cachedGold = -1;
					MessageBox.showMessage("提示","探险成功！", null);
				} else if(act == 2553) /** 发送一次获得副本的请求CopyItem*/
				{
					JSONArray copyItem = new JSONArray(strData);					
					GuildPanel.saveCopyItem(copyItem, this.copyNo);
					DebugLog.log(GuildPanel.TAG, "副本的编号："+copyNo);
					// State 67 decides whether the new list is also pushed to the source;
					// saveCopyItem runs in either case.
					if(CityScene.getInstance().state == 67){
						if(this.source != null){
							this.source.addCopyItem(copyItem);
							GuildPanel.logExpedition("<==Game.getInstance().state == MenuPanUI.STATE_ExpeditionUcopyItem != null==>");
						}
						else {
							DebugLog.log(GuildPanel.TAG, "发送得到单次的物品的请求copyItem==null");
							GuildPanel.logExpedition("<==Game.getInstance().state == MenuPanUI.STATE_ExpeditionUI：copyItem==null==>");
						}
					}
					GuildPanel.logExpedition("<==发送一次宝贝："+GameData.formatServerTime()+"服务器的数据："+strData+"==>");
				} else if(act == 2554){ /** 单个收获物品的时候回调*/
					JSONArray rewards = new JSONArray(strData);					
					if(slot != null){
						if(rewards != null){
							GuildPanel.applyRewards(act, rewards);
						}
						// The collected slot index is removed from pendingSlots before the slot
						// applies its reward with reload false; once the source has nothing
						// uncollected and no task is pending, the whole source is finished.
						GuildPanel.pendingSlots = CommonUtil.removeValue(GuildPanel.pendingSlots, slot.slotIndex);
						slot.use(act, false);
						MessageBox.showMessage("提示","收获成功！", null);
						if(source != null && source.getUncollectedCount() == 0){
							if(GuildPanel.pendingTask == null){
								DebugLog.log(GuildPanel.TAG, "已经全部收获了！");
								source.finishAll();
							}
						}
					}else
						DebugLog.errorCall(GuildPanel.TAG,"单个收获物品的时候回调","copyTreaItem==null");
					
				} else if(act == 2555){ /** 探险了后，一键收获*/
					JSONArray rewards = new JSONArray(strData);
					if(source != null){
						if(rewards != null){
							GuildPanel.applyRewards(act, rewards);
						}
						source.onReceiveAll(act);
					}
					GuildPanel.logExpedition("<==探险全部收获时间："+GameData.formatServerTime()+"服务器的数据："+strData+"==>");
				} else if(act == 2556){
					if(slot != null){
						JSONArray data;
						try {
							data = new JSONArray(strData);
							Item item = new Item(10, this.slot.itemNo, 1);
							// A malformed reply for 2556 is only printed, and no view is created.
							GuildPanel.treasureBoxView = new TreasureBoxView(this.slot.getHostContext(), 
								item, GuildPanel.getResourceContext(), 0, this.slot.slotIndex, 
								data, this.slot.extra, this.slot);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
			else{ /** 联网异常*/
				if(act == 2553) /** 发送得到副本的物品的请求CopyItem*/
				{
					GuildPanel.logExpedition("<==没能正确获得一次宝贝错误时间："+GameData.formatServerTime()+"服务器的返回数据："+strData+"==>");
				}
				// If the city scene reports the error as handled, the method returns here without
				// showing a message.
				if(CityScene.getInstance() != null && CityScene.getInstance().handleNetworkError(strData)) {
					return;
				} else {
					MessageBox.showMessage("提示", strData + " ！", null);
				}
			}
		}catch(Exception e){
			GuildPanel.requestPending = false;
			e.printStackTrace();
		}
		// Clearing requestPending lets RewardSlot buttons receive touches again; the catch also
		// clears it before control reaches this line.
		GuildPanel.requestPending = false;
	}
}
