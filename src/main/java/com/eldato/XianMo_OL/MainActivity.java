package com.eldato.XianMo_OL;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.eldato.UI.FlowerPhotoScreen;
import com.eldato.UI.LoginView;
import com.eldato.UI.MessageBox;
import com.eldato.engine.graphics.Graphics;
import com.igexin.sdk.SdkMainService;
import com.talmetec.AgentFacade;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The launcher activity. It creates App (the game's hub), which builds the game's GL view and
 * shows the logo, then the login screen.
 */
public class MainActivity extends Activity {

	public static final String TAG = "XianMo";
	public static MainActivity instance;

	private App app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// the game takes the whole screen
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		DebugLog.info(TAG, "onCreate");
		app = new App(this);
		setContentView(app.getRootLayout());
		app.start();
		// the push service tells the app its client id, then hands it the pushed messages
		startService(new Intent(this, SdkMainService.class));
	}

	@Override
	protected void onResume() {
		super.onResume();
		app.getGameView().onResume();
		app.resumeSound();
		AgentFacade.onResume(this);
		// back from the background or from the system's settings (the login screen's network prompt)
		if (MainView.getInstance().currentView instanceof LoginView)
			((LoginView) MainView.getInstance().currentView).onResumeView();
		else if (GLGameView.currentState == GLGameView.gameState)
			sendGetServerTime();
	}

	/** In the game, the phone's clock may have moved meanwhile: the server's time (105) sets the offset again. */
	private void sendGetServerTime() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream data = new DataOutputStream(bytes);
			data.writeShort(105);
			data.writeUTF(GameData.userId != null ? GameData.userId : "");
			NetRequest.send(105, bytes.toByteArray(), new ServerTimeListener(this), "发送获取服务器时间", false, false, 0L);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		if (MainView.getInstance().currentView instanceof LoginView)
			((LoginView) MainView.getInstance().currentView).onPauseView();
		app.getGameView().onPause();
		app.pauseSound();
		AgentFacade.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		app.release();
		if (instance == this)
			instance = null;
		super.onDestroy();
	}

	/**
	 * Request 4 is the photo album's camera (CamerMain): the photo it saved becomes a new item of
	 * the album, as a picture picked from the phone's folders does (PhotoListView.pick).
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DebugLog.info(TAG, "onActivityResult request=" + requestCode + ", result=" + resultCode);
		if (requestCode == 4 && resultCode == RESULT_OK && data != null && data.getData() != null) {
			final Uri photo = data.getData();
			app.getGameView().runOnGlThread(() -> {
				FlowerPhotoScreen screen = FlowerPhotoScreen.getInstance();
				if (screen == null)
					return;
				Bitmap bitmap = screen.scalePhoto(photo, Graphics.getScreenWidth());
				if (bitmap == null)
					MessageBox.show("提示", "无法读取这张图片", null);
				else
					screen.placePhotoItem(bitmap);
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (app.getGameView().onKeyDown(keyCode, event))
			return true;
		return super.onKeyDown(keyCode, event);
	}
}
