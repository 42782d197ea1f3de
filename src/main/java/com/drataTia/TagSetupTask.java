/*
 * Waits 20 seconds, then registers one tag with the push SDK's MessageManager. The tag is the
 * package name, with a suffix only in test mode. A result of 0 stores the "bolHave" flag that
 * makes GexinSdkMsgReceiver skip later runs. Every other code is only logged as a failure message.
 */
package com.drataTia;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.igexin.sdk.Tag;
import com.igexin.slavesdk.MessageManager;
import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.DebugLog;

class TagSetupTask implements Runnable {
	final GexinSdkMsgReceiver receiver;

	private String clientId;
	private Context context;

	public TagSetupTask(GexinSdkMsgReceiver receiver, Context context,
			String clientId) {
		this.receiver = receiver;
		this.context = context;
		this.clientId = clientId;
	}

	@Override
	public void run() {

		try {
			// An interrupt only prints the trace and continues, so the tag is set early rather
			// than skipped.
			Thread.sleep(20000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		DebugLog.verbose("GexinSdkDemo","====休眠后的时间："+System.currentTimeMillis());
		Tag[] t = new Tag[1];
		Tag tMobile = new Tag();

		String str_tag = context.getPackageName();
		
		// In test mode, channel "000" gives "pkg_001" and channel "012" gives "pkg_012"; outside
		// test mode the bare package name is used.
		if(App.isTestMode()){
                        if(App.channelId.equals("000")){
                                str_tag = str_tag + "_001";
                        }
                        else{
                                str_tag = str_tag + "_" + App.channelId;
                        }                	
		}

		tMobile.setName(str_tag);
		DebugLog.verbose("GexinSdkDemo","====str_tag:"+str_tag);
		DebugLog.verbose("GexinSdkDemo","===设置的标签名字："+tMobile.getName());
		DebugLog.verbose("GexinSdkDemo","===包名："+context.getPackageName());
		t[0] = tMobile;
		int int_code = MessageManager.getInstance().setTag(context, t);

		String s;
		// Only code 0 persists anything; each failure code just selects a log message.
		switch (int_code) {
		case 0:
			s = "设置标签成功";
			SharedPreferences sp = context.getSharedPreferences("bolHave", Context.MODE_PRIVATE);

			if(sp != null){
				SharedPreferences.Editor editor = sp.edit();
				
				if(editor != null){
					editor.putBoolean("bolHave", true);
					editor.commit();
				}
			}
			break;
		case 20001:
			s = "设置标签失败，tag数量过大";
			break;
		case 20002:
			s = "设置标签失败，频率过快";
			break;
		case 20003:
			s = "设置标签失败，标签重复";
			break;
		case 20004:
			s = "设置标签失败，aidl服务未绑定";
			break;
		default:
			s = "设置标签失败，setTag异常";
			break;
		}

		Log.d("GexinSdkDemo", "==设置标签的返回结果：" + s);
		Log.d("GexinSdkDemo", "==clientId:" + clientId);
	}
}
