/*
 * Feeds download and unpack progress into the loading view and the login screen's update sequence,
 * keyed by msgId: 0 sets the maximum, 1 the progress, 2 completion, 3 failure and 4 an info text.
 * On completion, LoginView.loginStep decides what follows. In loadNoticeA an app package is
 * installed. In loadNoticeB the current resource is marked and the next download starts. In
 * loadDownloading the archive is deleted, its listed files removed and the next unpack begun.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.SkillDataSource;
import com.eldato.engine.GameUtil;

import java.io.File;

class DownloadProgressListener implements SkillDataSource {

	final LoginView screen;
	DownloadProgressListener(LoginView s)
	{screen = s;}
	
	@Override
	public void onCallback(int msgId, String strData) {
		if(msgId==0)
		{
			App.getInstance().getLoadingView().setMax(GameUtil.toInt(strData));
		}
		else if(msgId==1)
		{
			App.getInstance().getLoadingView().setProgress(GameUtil.toInt(strData));
		}
		else if(msgId==2)
		{
			if(LoginView.loginStep== LoginView.loadNoticeA)
			{
				DebugLog.verboseCall(LoginView.logTag, "progressListener", "程序最新版下载完成安装新的apk");
				App.getInstance().getLoadingView().hideProgress();
				
				screen.isVideoPlaying = true;
				// When column 8 of messageArray is "1", the file in column 1 goes straight to
				// setupApk; otherwise column 9 is passed along with it to applyPatchAndInstall.
				if(screen.messageArray[8].equals("1"))
					screen.setupApk(screen.messageArray[1]);
		    	else
		    		screen.applyPatchAndInstall(	  screen.messageArray[1], screen.messageArray[9]);
				
				
			}
			else if(LoginView.loginStep== LoginView.loadNoticeB)
			{
				DebugLog.verboseCall(LoginView.logTag, "progressListener", "资源包"+screen.downloadIndex+":"+screen.resourceInfo[screen.downloadIndex][1] +"下载完成");
				
				// The row's columns 6 and 7 are set before downloadIndex advances, so
				// downloadNextResource works on the following row.
				screen.resourceInfo[screen.downloadIndex][6] = "1";
				screen.resourceInfo[screen.downloadIndex][7] = "0";
				
				screen.downloadIndex++;
				screen.downloadNextResource();
			}
			else if(LoginView.loginStep== LoginView.loadDownloading)
			{
				DebugLog.verboseCall(LoginView.logTag, "progressListener", "资源包"+screen.downloadIndex+":"+screen.resourceInfo[screen.downloadIndex][1] +"解压完成");
				// Column 0 of the unpacked row becomes the stored resource version before the
				// archive named in column 1 is deleted.
				GameData.resVersion = screen.resourceInfo[screen.downloadIndex][0];
				File stricken = new File(screen.resourceInfo[screen.downloadIndex][1]);
		        stricken.delete();
				
		        int i;
				
				// the unpacked ver.txt lists files to delete between "del:" and "end"
				String verText = GameUtil.readTextFile("/data/ver.txt");
				if(!CommonUtil.isEmpty(verText))
				{
					String[] delList = GameUtil.extractList(verText, "del:", "end");

					DebugLog.dumpStrings(LoginView.logTag, "progressListener", delList, "删除文件");
					if(delList  != null)
					for(i=0;i<delList.length;i++)
						CommonUtil.deleteResourceFile(delList[i]);
				}
				
				screen.downloadIndex++;
				screen.unzipNextResource();
			}
		}
		else if(msgId==3)
		{
			DebugLog.verboseCall(LoginView.logTag, "progressListener", "进度失败");
			if(LoginView.loginStep == LoginView.loadDownloading)
				App.getInstance().showError("解压失败，请保证有足够空间，然后重新启动游戏重试");
			else
				App.getInstance().showError("下载包失败，请检测网络重新启动游戏");
		}
		else if(msgId==4)
		{
			DebugLog.verboseCall(LoginView.logTag, "progressListener", "进度失败回调信息");
			if(LoginView.loginStep== LoginView.loadDownloading)
			{
				
			}
			else
				App.getInstance().getLoadingView().setInfo(strData);
		}
	}

}
