/*
 * Keeps the web pages for events and news and a per-server reminder record. loadActiveData reads
 * two pairs of address paths from /data/wapaddress.txt, puts the game server address in front of
 * each, reloads the saved reminder JSON from active.txt and starts a background task.
 * pushActiveData and handleNetData raise a stored show value per server, open function 75 on
 * PowerPanel and rewrite active.txt. When the activity opens it clears that flag, picks an address
 * by App.channelType, adds server and player query parameters and loads the result in a WebView.
 * loadActiveData has to run first: until then the addresses are empty and the bundled error page
 * is shown.
 */
package com.eldato.UI;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CardFaceValueRequest;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.engine.GameUtil;
import com.pokercity.xianmoOL.mi.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActitivitisesWap extends Activity {

	LinearLayout refreshLayout;
	LinearLayout backLayout;
	ImageView refreshImage, backImage;
	WebView webView;
	ProgressBar progressBar;
	Animation scaleAnimationA;
	Animation scaleAnimationB;
	
	//活动与资讯里面的地址
	private static String firstAddress = "";
	private static String secondAddress = "";
	/**
	 * This copies the value secondAddress has at class load, which is still empty, and does not
	 * follow later changes, so loadActiveData and onCreate assign it again.
	 */
	private static String activeUrl = secondAddress;   //合成活动地址
	
	private static String firstCountAddress = "";
	private static String secondCountAddress = "";
	/**
	 * Package-visible, and replaced per channel by updateCountAddress and onCreate. Channels other
	 * than 1 to 3 keep whatever was assigned last, normally the second address from
	 * loadActiveData.
	 */
	static String countAddress = secondCountAddress;
	
	
	
	// 活动资讯
	public static String remindData = "";
	// 本地文本的活动数据
	public static void loadActiveData() {
		String data = GameUtil.readText("/data/wapaddress.txt");
		String firdata[] = GameUtil.extractSections(data, "address:", "end", null);
		String countData[] = GameUtil.extractSections(data, "countaddress:", "end", null);
		
		for (int i = 0; firdata != null && i < firdata.length; i++) {
			DebugLog.info("Wap", "address = " + firdata[i]);
		}
		for (int i = 0; countData != null && i < countData.length; i++) {
			DebugLog.info("Wap", "countData = " + countData[i]);
		}
		
		
		// Each array must hold at least two sections: index 0 is the first address and index 1 the
		// second. If either section is missing, the old values stay. Each stands under the game
		// server's address, as the album's photos do.
		if(firdata != null && countData != null && firdata.length >= 2 && countData.length >= 2){
			firstAddress = "http://" + GameData.serverAddress + firdata[0];
			secondAddress = "http://" + GameData.serverAddress + firdata[1];
			
			firstCountAddress = "http://" + GameData.serverAddress + countData[0];
			secondCountAddress = "http://" + GameData.serverAddress + countData[1];
			activeUrl = secondAddress;
			countAddress = secondCountAddress;
			DebugLog.info("活动咨询", "初始化countAddress  = " + countAddress);
		}
		// The saved pairs are reloaded and countAddress is chosen for the channel before the task
		// is started, so both are already set when the thread begins.
		remindData = ActitivitisesWap.readLocalData();
		ActitivitisesWap.updateCountAddress();
		
		DebugLog.info("活动咨询", "读数据本地第一次数据" + remindData);
		
		
		ActiveDataTask task = new ActiveDataTask();
		ActitivitisesWap.startTask(task);
		
		DebugLog.info("活动咨询", "读数据" + remindData);
	}
	
	/**
	 * Records show for the current server. It finds the pair whose first value equals
	 * GameData.serverId, and if the stored value is already at least show it returns with no
	 * change; otherwise it stores show, opens function 75 and rewrites active.txt. Example:
	 * remindData [[5,1]], serverId 5 and show 2 give [[5,2]], while show 1 leaves it alone. A
	 * server with no pair gets one appended, but the flag opens only when show is not 0. A parse
	 * error is printed and leaves remindData as it was.
	 */
	public static void pushActiveData(int show) {
		try {
			boolean have = false;
			int serverId = GameData.serverId;
			JSONArray array = new JSONArray(ActitivitisesWap.remindData);
			if (array.length() > 0) {
				int i;
				for (i = 0; i < array.length(); i++) {
					JSONArray data = array.optJSONArray(i);
					int id = data.optInt(0);
					int s = data.optInt(1);
					if (id == GameData.serverId) {
						break;
					}
				}
				// The loop leaves i at array.length() when no pair matched, and otherwise at the
				// index of the first match.
				if(i >= array.length()){
					have = false;
				}else{
					have = true;
				}
				
				if (have) {
					JSONArray data = array.optJSONArray(i);
					int id = data.optInt(0);
					int s = data.optInt(1);
					// Stored values only grow: an equal or lower value is ignored, so a repeated
					// push does not reopen the flag.
					if(s >= show){
						System.out.println("不用更新");
						return;
						
					}else{
						System.out.println("用更新");
						data.put(1,show);
						ActitivitisesWap.remindData = array.toString();
						PowerPanel.getCurrent().setFunctionOpen(75, true);
						DebugLog.info("活动咨询", "---推送1更新" + ActitivitisesWap.remindData);
						// The whole array is written as a snapshot because appendLine is called
						// with false, which truncates the file first.
						appendLine(GameUtil.getRootPath() + "/data/active.txt", ActitivitisesWap.remindData, false);
					}
				} else {
					// 当前没数据,追加
					JSONArray data = new JSONArray();
					data.put(0, serverId);
					data.put(1, show);
					array.put(data);
					ActitivitisesWap.remindData = array.toString();
					if (show != 0) {
						PowerPanel.getCurrent().setFunctionOpen(75, true);
					}
					DebugLog.info("活动咨询", "---推送2追加" + ActitivitisesWap.remindData);
					appendLine(GameUtil.getRootPath() + "/data/active.txt", ActitivitisesWap.remindData, false);
				}
			} else {
				// An empty array, as after a missing active.txt, is handled the same way as a
				// server with no pair.
				JSONArray data = new JSONArray();
				data.put(0, serverId);
				data.put(1, show);
				array.put(data);
				ActitivitisesWap.remindData = array.toString();
				if (show != 0) {
					PowerPanel.getCurrent().setFunctionOpen(75, true);
				}
				DebugLog.info("活动咨询", "---推送新建2" + ActitivitisesWap.remindData);
				appendLine(GameUtil.getRootPath() + "/data/active.txt", ActitivitisesWap.remindData, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void startTask(ActiveDataTask runnable) {
		AddressFetchThread thread = new AddressFetchThread(runnable);

		thread.start();
	}

	/**
	 * Uses the same update rule as pushActiveData, but the value comes from the integer "msg"
	 * field of the JSON object in data, e.g. {"msg":3}. A missing or non-numeric field throws, and
	 * the catch only prints it, leaving remindData and the file unchanged.
	 */
	public static void handleNetData(String data) {
		try {
			DebugLog.info("活动咨询", "netData = " + data);
			JSONObject root = new JSONObject(data);
			int show = root.getInt("msg");
			boolean have = false;
			int serverId = GameData.serverId;
			DebugLog.info("活动咨询", "remindDataStr = " + ActitivitisesWap.remindData);
			JSONArray array = new JSONArray(ActitivitisesWap.remindData);
			DebugLog.info("活动咨询", "array = " + array.length() + " severid = " + serverId);
			if (array.length() > 0) {
				int i;
				for (i = 0; i < array.length(); i++) {
					JSONArray data1 = array.optJSONArray(i);
					int id = data1.optInt(0);
					int s = data1.optInt(1);
					if (id == GameData.serverId) {
						break;
					}
				}
				if(i >= array.length()){
					have = false;
				}else{
					have = true;
				}
				
				if (have) {
					JSONArray data1 = array.optJSONArray(i);
					int id = data1.optInt(0);
					int s = data1.optInt(1);
					if(s >= show){
						DebugLog.info("活动咨询", "不用更新");
						return;
						
					}else{
						System.out.println("用更新");
						data1.put(1,show);
						ActitivitisesWap.remindData =  array.toString();
						PowerPanel.getCurrent().setFunctionOpen(75, true);
						DebugLog.info("活动咨询", "---网络请求1更新" + ActitivitisesWap.remindData);
						appendLine(GameUtil.getRootPath() + "/data/active.txt", ActitivitisesWap.remindData, false);
					}
				} else {
					// 当前没数据,追加
					JSONArray data1 = new JSONArray();
					data1.put(0, serverId);
					data1.put(1, show);
					array.put(data1);
					ActitivitisesWap.remindData = array.toString();
					if (show != 0) {
						PowerPanel.getCurrent().setFunctionOpen(75, true);
					}
					DebugLog.info("活动咨询", "---网络请求2追加" + ActitivitisesWap.remindData);
					appendLine(GameUtil.getRootPath() + "/data/active.txt", ActitivitisesWap.remindData, false);
				}
			} else {
				JSONArray data1 = new JSONArray();
				data1.put(0, serverId);
				data1.put(1, show);
				array.put(data1);
				if (show != 0) {
					PowerPanel.getCurrent().setFunctionOpen(75, true);
				}
				ActitivitisesWap.remindData = array.toString();
				DebugLog.info("活动咨询", "---网络请求2" + ActitivitisesWap.remindData);
				appendLine(GameUtil.getRootPath() + "/data/active.txt", ActitivitisesWap.remindData, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the parent directories and the file if needed, then writes content followed by
	 * "\r\n" as UTF-8. With isApped false the file is truncated and always starts with the
	 * three-byte UTF-8 byte order mark, which readLocalData skips. With true, the mark is written
	 * only when the file was just created. I/O errors are printed, not thrown.
	 */
	private static void appendLine(String pt, String content, boolean isApped) {
		FileOutputStream os = null;
		boolean ifFirst = false;
		try {
			// Everything up to and including the last slash is taken as the directory, e.g.
			// "/root/data/active.txt" gives "/root/data/".
			int i = pt.lastIndexOf("/");
			String dirPath = pt.substring(0, i + 1);
			File f = new File(dirPath);
			if(!f.exists()){
				f.mkdirs();
			}
			f = new File(pt);
			if (!f.exists()) {
				f.createNewFile();
				ifFirst = true;
			}
			os = new FileOutputStream(f, isApped);
			if(ifFirst || (!isApped)){
				byte UTF8_BOM[] = {(byte) 0xef, (byte) 0xbb, (byte) 0xbf };
				os.write(UTF8_BOM);
			}
			content += "\r\n";
			os.write(content.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(os != null){
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}
	}

	/**
	 * Sets only countAddress for the channel and leaves activeUrl alone; the return value is
	 * always 0.
	 */
	private static int updateCountAddress(){
		switch (App.channelType) {
		case 1:
			countAddress =  secondCountAddress;
			break;
		case 2:
			countAddress =  secondCountAddress;
			break;
		case 3:
			countAddress =  firstCountAddress;
			break;
		default:
			break;
		}
		return 0;
	}
	/**
	 * Returns "[]" unless active.txt exists. The first three bytes are dropped as the byte order
	 * mark that appendLine writes, and the rest, including the trailing line break, is decoded as
	 * UTF-8. A file shorter than three bytes gives a negative buffer size; that exception is
	 * caught and "[]" is returned.
	 */
	private static String readLocalData() {
		String data = "[]";
		File file = new File(GameUtil.getRootPath() + "/data/active.txt");
		try {
			if (file.exists()) {
				// 跳过文件头的BOM
				byte[] buf = new byte[(int) file.length() - 3];
				FileInputStream fis = new FileInputStream(file);
				try {
					fis.skip(3);
					fis.read(buf, 0, buf.length);
				} finally {
					fis.close();
				}
				data = new String(buf, "UTF-8");
				DebugLog.info("活动咨询", "读文本  data = " + data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	
	/**
	 * URL-encodes the string form of value so names with spaces or Chinese characters fit in the
	 * query, e.g. "a b" becomes "a+b". A null value becomes the text "null".
	 */
	private static String encodeParam(Object value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}

	/**
	 * Reports RESULT_OK to the caller and closes the activity; the View parameter fits a layout
	 * click handler.
	 */
	public void close(View view) {
		setResult(RESULT_OK);
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_wap);

		// Opening the page clears the flag that pushActiveData and handleNetData set.
		PowerPanel.getCurrent().setFunctionOpen(75, false);

		// 加载动画
		if (scaleAnimationA == null) {
			scaleAnimationA = AnimationUtils.loadAnimation(this,R.anim.img_scale);
			scaleAnimationA.setFillAfter(true);
		}
		if(scaleAnimationB == null){
			scaleAnimationB = AnimationUtils.loadAnimation(this,R.anim.img_scale_b); 
		}
		
		webView = (WebView) findViewById(R.id.web_view);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		webView.getSettings().setJavaScriptEnabled(true);
		// This client is replaced further down by WapWebViewClient before any page is loaded.
		webView.setWebViewClient(new WebViewClient());
		
		backLayout = (LinearLayout) findViewById(R.id.layout_back);
		refreshLayout = (LinearLayout) findViewById(R.id.layout_refresh);
		refreshImage = (ImageView) findViewById(R.id.img_refresh);
		backImage = (ImageView) findViewById(R.id.img_back);

		backLayout.setOnTouchListener(new BackTouchListener(this));
		refreshLayout.setOnTouchListener(new ActivityTouchListener(this));
		
		// 选服务器地址
		int serverType = 0;
		switch (App.channelType) {
		case 1:
			serverType = 1;
			activeUrl = secondAddress;
			countAddress = secondCountAddress;
			break;
		case 2:
			serverType = 1;
			activeUrl = secondAddress;
			countAddress = secondCountAddress;
			break;
		case 3:
			if(CardFaceValueRequest.serverZone == 1){
				serverType = 2;
			}else{
				serverType = 3;
			}
			activeUrl = firstAddress;
			countAddress = firstCountAddress;
			break;
		default:
			activeUrl = secondAddress;
			break;
		}
		activeUrl += "about=false";
		activeUrl += "&serverId=" + GameData.serverId
				+ "&serverName=" + encodeParam(GameData.serverName)
				+ "&serverType=" + serverType
				+ "&playerId=" + GameData.getInstance().teamRoles[GameData.selfIndex].getId()
				+ "&playerName=" + encodeParam(GameData.getInstance().teamRoles[GameData.selfIndex].name);
		
		DebugLog.info("activityWAP", "activeUrl = " + activeUrl);
		
		webView.setWebViewClient(new WapWebViewClient(this));
		webView.setWebChromeClient(new WapProgressClient(this));
		
		// If loadActiveData never filled the address, the string begins with "about=false", so the
		// bundled error page is loaded instead.
		if (activeUrl.startsWith("http://")) {
			Log.i("活动咨询", "activeUrl  = " + activeUrl);
			webView.loadUrl(activeUrl);

		} else {
			webView.loadUrl("file:///android_asset/erro.html");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the page history on its first press only. Held repeats, and back with
		// no history, fall through to the default handling.
		if (webView != null && webView.canGoBack()
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			webView.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
