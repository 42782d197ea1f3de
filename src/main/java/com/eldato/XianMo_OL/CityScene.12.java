package com.eldato.XianMo_OL;

import com.eldato.UI.LotteryScreen;
import com.eldato.engine.graphics.Animation2;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class CityScene {
	public static boolean globalFlag;
	public int currentIndex;
	short[] shortValues;
	boolean helper;
	private boolean switchFlag;
	byte byteState;
	short primaryValue;
	short secondaryValue;
	/**
	 * 提示信息框是否模态化
	 */
	public boolean isModal;
	/**
	 * 底图fxAnim
	 */
	Animation2 fxAnim;
	/**
	 * 谁提示UI
	 */
	public int Navigator;
	private boolean isDrawAlphaBg;
	public void checkOpenFunctions(){
		// The null check is part of the loop condition, so a null salaryAwards means no
		// iterations.
		for(int i=0;getInstance().salaryAwards!=null && i<getInstance().salaryAwards.length;i++){
			if(getInstance().salaryAwards[i].shouldOpen()){
				DebugLog.verboseCall(logTag, "checkSendOpenFunction", "发送开启功能="+getInstance().salaryAwards[i].name);
				getInstance().sendOpenFunction(getInstance().salaryAwards[i].id);
				openFunction(getInstance().salaryAwards[i].id);
			}
		}
	}
	public void checkIdleTimeout(){
		// Runs only when no modal prompt is up, or the prompt's Navigator is not -1, -2, -3 or 38,
		// and the scene is neither locked nor drawing its alpha background.
		if(GameData.getInstance()!=null && GameData.getInstance().teamRoles!=null && GameData.getInstance().teamRoles[GameData.roleIndex]!=null && (!isModal  || (Navigator!=-1 && Navigator!=-2 && Navigator!=-3 && Navigator!=38)) && !isLocked() && !isDrawAlphaBg){
			if(!GameData.getInstance().teamRoles[GameData.roleIndex].isFinished){//主角在空闲
				if(GameData.getInstance().changeMapByOrder==0){				
					// Zero means the idle timer is not running; it is reset to zero whenever the
					// hero is busy.
					if(idleStartTime2==0){//坐下开始计时
						idleStartTime2=System.currentTimeMillis();
					}else{
						if(System.currentTimeMillis()-getInstance().idleStartTime2>=getInstance().menuTimeout){
							getInstance().sendStartSit();//坐下
							// Moving off 0 stops this branch from running again, so sit is sent
							// only once per idle period.
							GameData.getInstance().changeMapByOrder=-2;
						}
					}
				}
			}else{
				idleStartTime2=0;//主角不在空闲
				if(GameData.getInstance().changeMapByOrder==1){
					sendStopSit();
					// Moving off 1 keeps stop-sit from being resent on every later check.
					GameData.getInstance().changeMapByOrder=-3;
				}
			}
		}
	}	
	int counter;
	private ServerMessageHandler titleData;	
	/**
	 * Creates the handler on first call and returns the same one after that.
	 */
	public ServerMessageHandler getHelper() {
		if(titleData==null){
			titleData=new ServerMessageHandler(this);
		}
		return titleData;
	}
	boolean active=true;
	public void sendFieldBossGetStar2(){
		try {
			if(LotteryScreen.getInstance()!=null){
				// Marks the lottery screen pending before the request goes out.
				LotteryScreen.getInstance().pending=true;
			}
			ByteArrayOutputStream bytes=new ByteArrayOutputStream();
			DataOutputStream data=new DataOutputStream(bytes);
			// Packet layout is a short message id, matching the id given to NetRequest.send, then
			// the session id; a null session id is written as an empty string.
			data.writeShort(2807);
			data.writeUTF(GameData.sessionId!=null?GameData.sessionId:"");
			DebugLog.verboseCall(logTag, "sendFieldBossGetStar2", "发送获取指定编号延时野外BOSS的星级信息");
			NetRequest.send(2807,bytes.toByteArray(), new NumberUtil(this), "发送获取指定编号延时野外BOSS的星级信息", true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public void sendResetData(){
		try {
			ByteArrayOutputStream bytes=new ByteArrayOutputStream();
			DataOutputStream data=new DataOutputStream(bytes);
			data.writeShort(327);
			data.writeUTF(GameData.sessionId!=null?GameData.sessionId:"");
			DebugLog.verboseCall(logTag, "sendResetData", "发送到第二天数据重置");
			NetRequest.send(327,bytes.toByteArray(), new NumberUtil(this), "发送到第二天数据重置", false,true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public void sendGetJjcAwardTime(){
		try {
			ByteArrayOutputStream bytes=new ByteArrayOutputStream();
			DataOutputStream data=new DataOutputStream(bytes);
			data.writeShort(907);
			data.writeUTF(GameData.sessionId!=null?GameData.sessionId:"");
			DebugLog.verboseCall(logTag, "sendGetJjcAwardTime", "发送获取竞技场奖励发放时间");
			NetRequest.send(907,bytes.toByteArray(), new NumberUtil(this), "发送获取竞技场奖励发放时间", false,true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	long idleStartTime2;
	public void sendStartSit(){
		try {
			ByteArrayOutputStream bytes=new ByteArrayOutputStream();
			DataOutputStream data=new DataOutputStream(bytes);
			data.writeShort(333);
			data.writeUTF(GameData.sessionId!=null?GameData.sessionId:"");
			DebugLog.verboseCall(logTag, "sendStartSit", "发送开始打坐");
			NetRequest.send(333,bytes.toByteArray(), new NumberUtil(this), "发送开始打坐", false,true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public void sendAddPower5Min(){
		try {
			ByteArrayOutputStream bytes=new ByteArrayOutputStream();
			DataOutputStream data=new DataOutputStream(bytes);
			data.writeShort(354);
			data.writeUTF(GameData.sessionId!=null?GameData.sessionId:"");
			DebugLog.verboseCall(logTag, "sendAddPower5Min", "发送5分钟加体力");
			NetRequest.send(354,bytes.toByteArray(), new NumberUtil(this), "发送5分钟加体力", false,true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	static final String logTag=CityScene.class.getSimpleName()+" ";
}
