/*
 * Plays the logo sequence listed in logo/logo.txt before the game starts. The constructor reads
 * three parallel arrays from that text: frame file names, per-frame durations and per-frame
 * background colours. `draw`, called once per GL frame, does several things in order. It fills the
 * screen with the current colour and, the first time a frame is shown, loads that frame as a still
 * image or an `.av` animation. It then draws the frame and lets `advanceFrame` move to the next
 * one. After the last frame, `SplashFinishTask` is posted so `App.onLogoFinished` runs through the
 * app's handler.
 */
package com.eldato.UI;

import android.graphics.Paint;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Animation2;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

public final class LogoSplashScreen
{

	public LogoSplashScreen()
	{
		frameStarted = false;
		// The text is copied from the assets to the sdcard first, so the read below can find it at
		// the sdcard path.
		CommonUtil.copyAssetToSdcard(App.getInstance().getActivity(), "logo/logo.txt", GameUtil.getSdcardPath() + "logo/logo.txt", true);
		if(frameFiles == null)
		{
			String s = GameUtil.readText((new StringBuilder()).append("/").append("logo/logo.txt").toString());
			// On empty text the constructor returns early, which leaves frameFiles,
			// frameDurations, bgColors and frameLoaded all null.
			if(CommonUtil.isEmpty(s))
				return;
			// The three arrays are indexed with the same frameIndex in draw and advanceFrame, so
			// logoTime and logoBgColor need at least as many entries as logo.
			frameFiles = GameUtil.getStringArray(s, "logo");
			frameDurations = GameUtil.getShortArray(s, "logoTime");
			bgColors = GameUtil.getIntArray(s, "logoBgColor");
		}
		DebugLog.logArray(tag, "Logo", frameFiles, "logos");
		DebugLog.logArray(tag, "Logo", frameDurations, "logoTime");
		DebugLog.logArray(tag, "Logo", bgColors, "logoBgColor");
		if(frameFiles != null)
		{
			fillPaint = GameUtil.createPaint(android.graphics.Paint.Style.FILL, GameData.defaultFontSize);
			fillPaint.setFakeBoldText(true);
			// One flag per frame, so each frame's files are loaded and copied only once, however
			// many times draw runs.
			frameLoaded = new boolean[frameFiles.length];
		}
	}

	/**
	 * Uses two calls per frame. The first call only records the start time; later calls move on
	 * once more than that frame's duration has passed. For example, with a duration of 2000, a
	 * start at t=1000 and a call at t=3001 gives 2001 > 2000, so the index advances and the timer
	 * is re-armed for the next frame.
	 */
	private void advanceFrame()
	{
		if(!frameStarted)
		{
			frameStartTime = System.currentTimeMillis();
			frameStarted = true;
		} else
		if(System.currentTimeMillis() - frameStartTime > (long)frameDurations[frameIndex])
			if(frameIndex < frameFiles.length - 1)
			{
				// frameIndex is a byte, so the sequence can address at most 128 frames (0 to 127).
				frameIndex = (byte)(frameIndex + 1);
				frameStarted = false;
			} else
			{
				// The finish is posted to the app handler instead of being run inside this GL draw
				// call.
				App.getInstance().getHandler().post(new SplashFinishTask(this));
			}
	}

	public void draw(javax.microedition.khronos.opengles.GL10 gl10)
	{
		// When no colours were read, the background is opaque black.
		int i = bgColors == null ? 0xff000000 : bgColors[frameIndex];
		Graphics.getInstance(gl10).fillRect(gl10, 0, 0, Graphics.getScreenWidth(), Graphics.getScreenHeight(), i, true);
		if(!frameLoaded[frameIndex])
		{
			if(frameFiles[frameIndex].toLowerCase().endsWith(".av"))
			{
				animation = new Animation2();
				animation.load(frameFiles[frameIndex], 1);
				animation.setPosition(Graphics.getScreenWidth() / 2, Graphics.getScreenHeight() / 2);
				String s1 = frameFiles[frameIndex];
				DebugLog.log(tag, "paint", (new StringBuilder("fileName=")).append(s1).toString());
				// A leading slash is dropped so the name works as a path relative to the assets
				// and the sdcard root.
				if(s1.startsWith("/"))
					s1 = s1.substring(1, s1.length());
				if(!GameUtil.fileExists(s1))
					CommonUtil.copyAssetToSdcard(App.getInstance().getActivity(), s1, GameUtil.getSdcardPath() + s1, true);
				// This second animation is loaded from the relative path only to list the image
				// files it uses, so each one can be copied to the sdcard.
				Animation2 animation2 = new Animation2();
				animation2.load(s1, 1);
				String as[] = animation2.frameData.getImageFiles();
				DebugLog.logArray(tag, "Logo", as, "strings");
				// copy every image the animation refers to
				for(byte fileIndex = 0; as != null && fileIndex < as.length; fileIndex++)
				{
					// The animation's images are expected under the logo/ folder.
					String s2 = (new StringBuilder()).append("logo/").append(as[fileIndex]).toString();
					if(!GameUtil.fileExists(s2))
						CommonUtil.copyAssetToSdcard(App.getInstance().getActivity(), s2, GameUtil.getSdcardPath() + s2, true);
				}

			} else
			if(frameFiles[frameIndex].toLowerCase().endsWith(".gf") || frameFiles[frameIndex].toLowerCase().endsWith(".png") || frameFiles[frameIndex].toLowerCase().endsWith(".jpg") || frameFiles[frameIndex].toLowerCase().endsWith(".jp"))
			{
				// For still frames, `frameImage` replaces whatever the previous image frame
				// loaded.
				frameImage = ImageLoader.loadImage(frameFiles[frameIndex], 1);
				frameStartTime = System.currentTimeMillis();
				String s = frameFiles[frameIndex];
				DebugLog.log(tag, "paint", (new StringBuilder("fileName=")).append(s).toString());
				if(s.startsWith("/"))
					s = s.substring(1, s.length());
				if(!GameUtil.fileExists(s))
					CommonUtil.copyAssetToSdcard(App.getInstance().getActivity(), s, GameUtil.getSdcardPath() + s, true);
			}
			frameLoaded[frameIndex] = true;
		}
		// The same extension test as the loader picks the draw path, so an unrecognised extension
		// draws only the background and never advances.
		if(frameFiles[frameIndex].toLowerCase().endsWith(".gf") || frameFiles[frameIndex].toLowerCase().endsWith(".png") || frameFiles[frameIndex].toLowerCase().endsWith(".jpg") || frameFiles[frameIndex].toLowerCase().endsWith(".jp"))
		{
			if(frameImage != null)
				frameImage.draw(gl10, Graphics.getScreenWidth() / 2, Graphics.getScreenHeight() / 2, 3);
			advanceFrame();
		} else
		if(frameFiles[frameIndex].toLowerCase().endsWith(".av") && animation != null)
		{
			animation.draw(gl10);
			// The animation steps one frame on every third `CityScene.frameCounter` value, for
			// example 0, 3 and 6. Once its last frame is reached, the frame's duration timer takes
			// over through `advanceFrame`.
			if(animation.getFrame() < animation.getFrameCount(0) - 1)
			{
				if(CityScene.frameCounter % 3 == 0)
					animation.nextFrame(false);
			} else
			{
				advanceFrame();
			}
		}
	}

	/**
	 * Log prefix, made of the class's simple name plus a trailing space.
	 */
	private static final String tag;
	private boolean frameLoaded[];
	private Animation2 animation;
	private Image frameImage;
	private byte frameIndex;
	private long frameStartTime;
	String frameFiles[];
	private short frameDurations[];
	private int bgColors[];
	/**
	 * False means the current frame's timer has not been started yet; `advanceFrame` sets it on
	 * its first call for each frame.
	 */
	private boolean frameStarted;
	private Paint fillPaint;

	static 
	{
		tag = (new StringBuilder(String.valueOf(LogoSplashScreen.class.getSimpleName()))).append(" ").toString();
	}
}
