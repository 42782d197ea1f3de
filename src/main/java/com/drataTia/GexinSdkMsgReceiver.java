/*
 * Receives push SDK broadcasts and branches on the integer "action" extra. For a payload, it
 * splits a seven-field "|"-separated string and checks one gate chosen by the type field. Type 1
 * needs enough days since a stored time, type 2 needs today's scheduled moment to be later than
 * the last function mark, and type 3 needs the stored pay total inside a range. A non-zero update
 * id also requires a server mark. If the checks pass, a notification opening MainActivity is
 * posted. The static helpers write the SharedPreferences values these gates read. A client-id
 * broadcast starts a delayed TagSetupTask unless the "bolHave" flag, set by that task on success,
 * is already true.
 */
package com.drataTia;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.eldato.XianMo_OL.MainActivity;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.engine.GameUtil;
import com.eldato.XianMo_OL.DebugLog;

import java.util.Calendar;
import java.util.TimeZone;

public class GexinSdkMsgReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d("GexinSdkDemo", "==================onReceive() action=" + bundle.getInt("action"));
		
		switch (bundle.getInt("action")) {
		
			case 10001:
				// 获取透传数据
				byte[] payload = bundle.getByteArray("payload");
				
				if (payload != null) {
					String data = new String(payload);
					// Payloads whose split result is null or does not have exactly seven fields
					// are dropped silently with no notification.
					String[] str = GameUtil.split(data, "|");

					Log.d("GexinSdkDemo", "====透视的内容data:" + data);

					if (str != null) {
						// Field order is type, id, outer title, inner title, content, time, update
						// id; for example "1|3|A|B|C|7|0" is a type 1 message shown once seven
						// days have passed since the stored time.
						if(str.length == 7){
							int int_type = GameUtil.parseInt(str[0]);
							int int_id = GameUtil.parseInt(str[1]);
							String str_outTitle = str[2];
							String str_intTitle = str[3];
							String str_content = str[4];
							String str_time = str[5];
							int int_updateId = GameUtil.parseInt(str[6]);
							
							// Stays false for any type other than 1, 2 or 3, so unknown types
							// never produce a notification.
							boolean isOK = false;

							if(int_type == 1){
								//1是秒处理消息
								SharedPreferences sps = context.getSharedPreferences("time",
										Context.MODE_PRIVATE);
								sps.getString("time", null);
								// The default of 0 makes the elapsed time equal to the whole
								// current epoch value, so a first run passes for any realistic day
								// count.
								long long_store = sps.getLong("longtime", 0); // 存储的时间;
								// The time field counts days here; 24L makes the product long, so
								// "7" gives 7*24*3600*1000 = 604800000 ms with no int overflow.
								long long_time = GameUtil.parseInt(str_time) *
										24L * 3600 * 1000; // 设定的时间 


								if (System.currentTimeMillis() - long_store >= long_time) {
									// Update id 0 means no server mark is needed; otherwise the
									// "server"+id entry written by markServerTime must be
									// positive. The same rule repeats in types 2 and 3.
									if (int_updateId == 0) {
										isOK = true;
									}
									else {
										SharedPreferences spServerTimes = context
												.getSharedPreferences("server",
														Context.MODE_PRIVATE);
										long long_timeInServer = spServerTimes
												.getLong("server" + int_updateId, 0);
										if (long_timeInServer > 0) {
											isOK = true;
										}
									}
								}

								DebugLog.verbose("消息的内容", "====存储的时间long_store："
										+ long_store + "==外部标题str_outTitle："
										+ str_outTitle + "==str_intTitle:"
										+ str_intTitle + "==str_content:"
										+ str_content + "==long_time:" + long_time);
							}
							else if(int_type == 2){
								//2功能处理消息
								SharedPreferences spFunctionTimes = context
										.getSharedPreferences("function",
												Context.MODE_PRIVATE);
								// Last moment markFunctionTime recorded for this id, or 0 if it
								// was never marked.
								long long_timeInFunction = spFunctionTimes
										.getLong("funTime" + int_id, 0);

								Log.d("GexinSdkDemo", "===long_time=" + long_timeInFunction);
								// A negative stored value skips the message entirely.
								if(long_timeInFunction >= 0){
									// The target is GMT+8 midnight of the server day plus the
									// parsed time of day. If the parse yields 72000 s, the target
									// is midnight plus 20 h. A mark at 19:00 today passes, a mark
									// at 21:00 does not.
									if(CommonUtil.parseTimeToSeconds(str_time) * 1000L + todayStartMillis() > long_timeInFunction){
										if (int_updateId == 0) {
											isOK = true;
										}
										else {
											SharedPreferences spServerTimes = context
													.getSharedPreferences("server",
															Context.MODE_PRIVATE);
											long long_timeInServer = spServerTimes
													.getLong("server" + int_updateId, 0);

											if (long_timeInServer > 0) {
												isOK = true;
											}
										}
									}							
									else {
										Log.d("GexinSdkDemo", "long_timeInFunction <= long_time 你已经报过名了!");
									}
								}
								else {
									Log.d("GexinSdkDemo", "long_time < 0");
								}					
							}
							else if(int_type == 3){
								//3充值消息处理
								String[] str_time2 = GameUtil.split(str_time, ",");
								if(str_time2 != null)
								{
									// For type 3 the time field holds "min,max". With "100,500" a
									// stored total of 300 passes, and both bounds are inclusive.
									// The default total of 0 passes only when min is 0 or less.
									if(str_time2.length == 2)
									{
										int int_smallMoney = GameUtil.parseInt(str_time2[0]);
										int int_bigMoney = GameUtil.parseInt(str_time2[1]);

										SharedPreferences sps = context.getSharedPreferences("payMoPre",
												Context.MODE_PRIVATE);
										int int_py = sps.getInt("money", 0);

										Log.v("GexinSdkDemo", "====充值的钱数：" + int_py);

										if (int_smallMoney <= int_py
												&& int_py <= int_bigMoney) {
											if (int_updateId == 0) {
												isOK = true;
											}
											else {
												SharedPreferences spServerTimes = context
														.getSharedPreferences("server",
																Context.MODE_PRIVATE);
												long long_timeInServer = spServerTimes
														.getLong("server" + int_updateId, 0);
												if (long_timeInServer > 0) {
													isOK = true;
												}
											}
										}
									}
								}
							}

							if(isOK==true)
							{
								// Request code 0 and flags 0; tapping the notification launches
								// MainActivity.
								PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
										new Intent(context, MainActivity.class), 0);
								Notification notification = new Notification();
								
								notification.icon = context.getApplicationInfo().icon;

								// The outer title is the ticker text; the inner title and content
								// fill the expanded entry set below.
								notification.tickerText = str_outTitle;
								notification.when = System.currentTimeMillis();// 发送时间

								notification.defaults = Notification.DEFAULT_SOUND;
								notification.defaults = Notification.DEFAULT_ALL;

								notification.setLatestEventInfo(context, str_intTitle, str_content, contentIntent);// 设置显示通知时的标题和内容
								NotificationManager manager = (NotificationManager)context.
									getSystemService(Context.NOTIFICATION_SERVICE);
								// A fixed notification id means each new message replaces the one
								// posted before it instead of stacking.
								manager.notify(4387, notification);

								Log.d("GexinSdkDemo", "Got Payload:" + data);							
							}

						}
					}
				}
				break;

			case 10002:
				// 获取ClientID(CID)
				String cid = bundle.getString("clientid");
                        SharedPreferences spbolHave = context.getSharedPreferences("bolHave",
                                        Context.MODE_PRIVATE);
                        // Only a successful setTag in TagSetupTask sets this flag, so failed
                        // attempts are retried on the next client-id broadcast.
                        boolean bol = spbolHave.getBoolean("bolHave", false);
				if(bol){
					DebugLog.verbose("GexinSdkDemo","===已经启动过个推了");
					break;
				}
				DebugLog.verbose("GexinSdkDemo","====开始的时间："+System.currentTimeMillis());

				// The task sleeps 20 seconds first, so it runs on its own thread rather than
				// blocking onReceive.
				TagSetupTask tagTask = new TagSetupTask(this, context, cid);
				Thread tagThread = new Thread(tagTask);
				tagThread.start();

				break;

			// Action 10006 is only logged; it changes no stored state.
			case 10006:
				String appid = bundle.getString("appid");
				String taskid = bundle.getString("taskid");
				String actionid = bundle.getString("actionid");
				String result = bundle.getString("result");
				long timestamp = bundle.getLong("timestamp");

				Log.d("GexinSdkDemo", "appid:" + appid);
				Log.d("GexinSdkDemo", "taskid:" + taskid);
				Log.d("GexinSdkDemo", "actionid:" + actionid);
				Log.d("GexinSdkDemo", "result:" + result);
				Log.d("GexinSdkDemo", "timestamp:" + timestamp);
				break;

			default:
				break;
		}

	}
   
        /**
         * Read-modify-write of the "money" total that type 3 messages compare against; a negative
         * amount lowers it, and commit writes synchronously.
         */
        public static void addMoney(Context context, int money){
                SharedPreferences sp = context.getSharedPreferences("payMoPre",
                                Context.MODE_PRIVATE);
                if(sp != null){
                        int int_mo = sp.getInt("money", 0);
                        
                        int_mo += money;
                        
                        SharedPreferences.Editor editor = sp.edit();
                        
                        if(editor != null){   
                                editor.putInt("money", int_mo);
                                editor.commit();
                        }
                }
        }
        
        /**
         * Stores the current device time under "server"+id; any positive value there satisfies a
         * non-zero update id check.
         */
        public static void markServerTime(Context context,int id){
                DebugLog.verbose("GexinSdkDemo", "===int_id:" + id);
                
                SharedPreferences sp = context.getSharedPreferences("server",
                        Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = sp.edit();

                if (editor != null) {
                        editor.putLong("server"+id, System.currentTimeMillis());
                        editor.commit();
                }
        }
        
        /**
         * Stores the current time under "funTime"+id, which suppresses type 2 messages with that
         * id until the next day's scheduled moment passes.
         */
        public static void markFunctionTime(Context context,int id){
                SharedPreferences sp = context.getSharedPreferences("function",
                    Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = sp.edit();

                if (editor != null) {
                        editor.putLong("funTime"+id, System.currentTimeMillis());
                        editor.commit();
                }
        }

        // midnight of the current server day in GMT+8
        private long todayStartMillis() {
                Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
                // Starts from GameData's server time rather than the device clock, so the day
                // boundary follows server time; a server time of 02:00 GMT+8 truncates to 00:00 of
                // that same day.
                c.setTimeInMillis(GameData.getServerTime());
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                return c.getTimeInMillis();
        }                
}
