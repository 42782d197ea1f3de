/*
 * Runnable that steps the login screen's update checks on LoginView.loginStep while
 * isLoadingNotice stays true. Each pass with isResourceReady false does one step's work: the
 * storage check (loadNone), the network check (loadWaitResource), the app version check
 * (loadNoticeA) or the resource check (loadNoticeB). Most steps then call setResourceReady, so
 * later passes do nothing until that flag is cleared or the step changes.
 */
package com.eldato.UI;

import android.os.Environment;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetworkCheck;

class UpdateWorker implements Runnable {

	final LoginView screen;
	
	UpdateWorker(LoginView s)
	{screen = s;}
	
	@Override
	public void run() {
	    while(this.screen.isLoadingNotice)
	    {
	    	// While the flag is set the loop does no work and begins its next pass at once,
	    	// without sleeping.
	    	if(this.screen.isResourceReady)
	    		continue;
	    	
	    	if(LoginView.loginStep == LoginView.loadNone)
	    	{
	    		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
	    		{
					MessageBox.show("提示", "找不到外部存储卡，请检查是否有插入存储卡或进入了USB模式。",
							new ExitOnUpdateCallback(this));
					
					this.screen.setResourceReady();		
					continue;
	    		}
	    		else
	    		{
	    			// With storage mounted the step advances without setResourceReady, so the next
	    			// pass goes straight to the network check.
	    			LoginView.loginStep = LoginView.loadWaitResource; 
	    			continue;
	    		}
	    	}
	
	    	
	    	if(LoginView.loginStep == LoginView.loadWaitResource)
	    	{ 
	    		
	    		LoginView.networkType=LoginView.checkNetworkType();

	    		if(LoginView.networkType == 0) 
	    		{
	    				MessageBox.show("提示", "无网络连接，是否设置网络连接？",
	    					new OpenSettingsCallback(this), new ConfirmQuitCallback(this));
	    				this.screen.setResourceReady();
	    	    		continue;
	    		}
	    		else if(LoginView.networkType == 1 ) 
	    		{
	        		// Type 1 shows no dialog and, unlike the other branches, does not call
	        		// setResourceReady.
	        		NetworkCheck.onPassed();
	    		}
	    		else if(LoginView.networkType >= 2 ) 
	    		{		
	    			MessageBox.show("提示", "当前用的是3G网络，为节省流量是否设置WIFI连接？",
	    					new OpenSettings3gCallback(this), new SkipWifiCallback(this));
		    		this.screen.setResourceReady();		
		    		continue;
	    		}
	    		continue;
	    	}
	    	
	    	if(LoginView.loginStep == LoginView.loadNoticeA)
	    	{	this.screen.isShowingStatus = true;
		    	DebugLog.verboseCall(LoginView.logTag, "thread_checkVersions", "开始检测程序版本");
		    	this.screen.sendCheckApk();
		    	this.screen.setResourceReady();		
		    	continue;
	    	}
	    	
	    	if(LoginView.loginStep == LoginView.loadNoticeB)
	    	{
		    	this.screen.isShowingStatus = true;
		    	DebugLog.verboseCall(LoginView.logTag, "thread_checkVersions", "开始检测资源版本");
		    	
		    	// version "0" means no resources are installed yet
		    	if(GameData.resVersion.equals("0"))
		    		this.screen.sendGetFullResPath();
		    	else
		    		this.screen.sendCheckRes();
		    	
		    	this.screen.setResourceReady();		
		    	continue;
	    	}
	    		    	
	    }
	}
}
