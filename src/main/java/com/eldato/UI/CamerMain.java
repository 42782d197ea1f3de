/*
 * Runs a full-screen camera screen that previews on a SurfaceView and takes pictures with the
 * hardware camera keys. initView registers the surface callback only when external storage is
 * mounted. Each surfaceChanged calls startPreview, which opens the camera once, picks a picture
 * size near the screen size and a preview size of matching shape, and starts the preview;
 * surfaceDestroyed releases the camera again. The captured and shooting flags block a second
 * capture, and the static instance and bitmap, together with MyView.instance, are shared with
 * other classes.
 */
package com.eldato.UI;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.eldato.XianMo_OL.DebugLog;
import com.pokercity.xianmoOL.mi.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class CamerMain extends Activity implements SurfaceHolder.Callback,
		View.OnClickListener {

	public static String photoDir = "/phototemp/";
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private Camera camera;
	private int screenWidth;
	private int screenHeight;
	private File sdDir;
	private ProgressDialog progressDialog;

	/**
	 * Both flags have to be false for the camera or focus key to act, and the camera key sets
	 * both.
	 */
	boolean captured;
	boolean shooting;
	private String logTag = "HIPPO";
	/**
	 * True between a successful startPreview and stopPreview; it keeps repeated surfaceChanged
	 * calls from opening the camera again.
	 */
	boolean previewing = false;
	/**
	 * Static, so recycleBitmap can free it without an instance.
	 */
	private static Bitmap bitmap;
	
	public static CamerMain instance;
	AutoFocusListener autoFocusCallback;
	Camera.ShutterCallback shutterCallback = new ShutterListener(this);
	Camera.PictureCallback pictureCallback = new PictureListener( this);
	Camera.PictureCallback rawCallback = new  NumberUtil(this);

	// 找到最接近原始
	public static Camera.Size getOptimalSize(List<Camera.Size> sizes, int w, int h) {
		final double ASPECT_TOLERANCE = 0.1;
		double scale = (double) w / h;
		if (sizes == null)
			return null;
		Camera.Size r = null;
		double delta = Double.MAX_VALUE;
		for (Camera.Size s : sizes) {
			if ((Math.abs(s.width / (double) s.height - scale) > ASPECT_TOLERANCE)) {
				continue;
			}
			if (Math.abs(s.height - h) < delta) {
				delta = Math.abs(s.height - h);
				r = s;
			}
		}
		if (r == null) {
			delta = Double.MAX_VALUE;
			for (Camera.Size s : sizes) {
				if (Math.abs(s.height - h) < delta) {
					delta = Math.abs(s.height - h);
					r = s;
				}
			}
		}
		return r;
	}
	/**
	 * Does nothing if the bitmap is absent or already recycled. Otherwise it frees the bitmap and
	 * redraws MyView's current instance if there is one.
	 */
	public static void recycleBitmap() {
		if (bitmap != null  && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
			if(MyView.instance != null){
				MyView.instance.refresh();
			}
		}
	}
	/**
	 * A single listener is kept and given the new flag, instead of a new listener for each focus
	 * request.
	 */
	private void autoFocus(boolean bool) {
		if (autoFocusCallback== null) {
			autoFocusCallback = new AutoFocusListener(this, bool);
		} else
			autoFocusCallback.update(bool);
		camera.autoFocus(autoFocusCallback);

	}
	
	private void startPreview() throws IOException {
		int i = 0;
		int j = 0;
		// Camera.open is skipped while previewing, so later surfaceChanged calls keep the camera
		// that is already open.
		if (!previewing) {
			DebugLog.verbose("照片","非预览模式，打开相机");
			camera = Camera.open();
		}
		if (camera != null && !previewing) {
			DebugLog.verbose(logTag, "inside the camera");
			Camera.Parameters localParameters = camera.getParameters();
			List<Camera.Size> localList = localParameters.getSupportedPreviewSizes();
			List<Camera.Size> pictuuceSize = localParameters.getSupportedPictureSizes();
			for(int k =0; localList != null && k<  localList.size(); k++){
				Camera.Size length = localList.get(k);
				DebugLog.verbose("照片","第" + k + "个照相机的预览区域宽：" + length.width + "照相机的预览区域的高:" + length.height);
			}
			for(int k =0; pictuuceSize != null && k<  pictuuceSize.size(); k++){
				Camera.Size length = pictuuceSize.get(k);
				DebugLog.verbose("照片","第" + k + "个照相机的支持图片的宽：" + length.width + "照相机的支持图片的高:" + length.height);
			}
			
			if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
				DebugLog.verbose("照片", "摄像头为横屏");
				localParameters.set("orientation", "portrait");
			} else {
				DebugLog.verbose("照片", "摄像头为竖屏");
				localParameters.set("orientation", "landscape");
			}
			
			localParameters.setPictureFormat(PixelFormat.JPEG);
			
			// 找到合适图片尺寸
			if (pictuuceSize != null) {
				Camera.Size localSize = pictuuceSize.get(0);
				i = localSize.width;
				j = localSize.height;
				// Starting from the first supported size, a later size replaces the pick only if
				// it is no larger in either dimension and no smaller than the screen, so the
				// result depends on list order. Example with a 1920x1080 screen and sizes
				// 4000x3000, 1920x1080, 2560x1440: 4000x3000 gives way to 1920x1080, and 2560x1440
				// is then too large. If the first size is already smaller than the screen, it
				// stays.
				for (int k = 0; pictuuceSize != null && k < pictuuceSize.size(); k++) {
					Camera.Size length = pictuuceSize.get(k);
					if (length.width <= i && length.width >= screenWidth && length.height <= j && length.height >= screenHeight) {
						i = length.width;
						j = length.height;
					}
				}
				DebugLog.verbose("照片", "所取的图片的宽高照相机的宽：" + i + "照相机的高:" + j);
			}
			// The preview size is matched to the shape of the chosen picture size, not to the
			// screen.
			Camera.Size s = getOptimalSize(localParameters.getSupportedPreviewSizes(), i, j);

			localParameters.setPreviewSize(s.width, s.height);
			DebugLog.verbose("照片", "照相机预览框的宽：" + s.width + "照相机预览框的高:" + s.height);
			localParameters.setPictureSize(i, j);

			camera.setParameters(localParameters);
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
			previewing = true;
		}
	}

	private void takePicture() {
		camera.takePicture(shutterCallback, pictureCallback, rawCallback);
	}

	/**
	 * Releases the camera and clears the field, so onDestroy later finds camera null and does not
	 * release it a second time.
	 */
	final void stopPreview() {
		if (camera != null && previewing) {
			camera.stopPreview();
			camera.release();
			camera = null;
			previewing = false;
		}
	}

	private boolean isSdCardMounted() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	public void onClick(View v) {
	}

	public void showToast(String text, boolean isLongDuration) {
		if (isLongDuration) {
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("请稍等。。。。");
		progressDialog.setCancelable(false);
		progressDialog.setIndeterminate(false);
		initView();
		instance = this;
	}

	/**
	 * Does nothing without an open camera. Otherwise it marks shooting, sets MyView's state to 1
	 * and redraws it before asking for focus, so MyView.instance has to exist.
	 */
	public void startAutoFocus(boolean bool) {
		if (camera == null)
			return;
		shooting = true;
		MyView.instance.state = 1;
		MyView.instance.invalidate();
		autoFocus(bool);
		
	}
	public void initView() {
		
		setContentView(R.layout.camermain);
		// Without mounted storage only a message is shown; no surface callback is added, so the
		// preview never starts.
		if (!isSdCardMounted()) {
			showToast(getResources().getText(R.string.str_err_nosd)
					.toString(), true);
		} else {
			sdDir = Environment.getExternalStorageDirectory();
			DisplayMetrics localDisplayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
			this.screenWidth = localDisplayMetrics.widthPixels;
			this.screenHeight = localDisplayMetrics.heightPixels;
			DebugLog.print("========intScreenX:" + this.screenWidth);
			DebugLog.print("========intScreenY:" + this.screenHeight);
			surfaceView = ((SurfaceView) findViewById(R.id.sv));
			surfaceHolder = surfaceView.getHolder();
			// The push-buffer type lets the camera feed the surface directly; newer platform
			// versions set this on their own and ignore the call.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			surfaceHolder.addCallback(this);
			
		}
	}
	public void closeActivity(){
		 finish();
	}

	/**
	 * Releases the camera here only if stopPreview has not already done so.
	 */
	protected void onDestroy() {
		DebugLog.verbose(this.logTag, "onDestroy()");
		super.onDestroy();
		if (camera != null)
			camera.release();
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		DebugLog.verbose(logTag, "event.getRepeatCount():"+event.getRepeatCount());
		DebugLog.verbose(logTag, "onKeyDown keyCode:"+keyCode+" KeyEvent.KEYCODE_CAMERA:27 KeyEvent.KEYCODE_FOCUS"+ KeyEvent.KEYCODE_FOCUS);
		// The camera key takes a picture even on a repeated event, while the focus key needs a
		// first press and only starts focusing.
		if ((keyCode == KeyEvent.KEYCODE_CAMERA)&&(!shooting)&&(!captured)&&(camera != null)) {
			DebugLog.verbose(logTag, "keyCode == KeyEvent.KEYCODE_CAMERA && event.getRepeatCount() == 0");
			shooting = true;
			captured = true;
			takePicture();
			return true;
		}else{
			if ((keyCode == KeyEvent.KEYCODE_FOCUS)
				&& (event.getRepeatCount() == 0)&&(!shooting)&&(!captured)&&(camera != null)) {
				DebugLog.verbose(logTag, "keyCode == KeyEvent.KEYCODE_FOCUS&& event.getRepeatCount() == 0");
			startAutoFocus(false);
			return true;
		}			
		}
		// Back gets the default handling; every other key is reported as handled.
		return keyCode == KeyEvent.KEYCODE_BACK ? super.onKeyDown(keyCode, event) : true;
	}

	/**
	 * The spinner is dismissed whenever the screen leaves the foreground.
	 */
	protected void onPause() {
		DebugLog.verbose(this.logTag, "onPause()");
		super.onPause();
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	/**
	 * Called on every size or format change. startPreview ignores calls while previewing, and an
	 * IOException from setting the preview display is only logged.
	 */
	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
		DebugLog.verbose(this.logTag, "Surface Changed");
		try {
			startPreview();
		} catch (IOException e) {
			DebugLog.verbose(this.logTag, "开启摄像头的时候出错");
			e.printStackTrace();
		}
	}

	public void surfaceCreated(SurfaceHolder surfaceholder) {
		DebugLog.verbose(this.logTag, "Surface surfaceCreated");
	}

	/**
	 * Releases the camera when the surface goes away, so a surface that comes back reopens it
	 * through surfaceChanged.
	 */
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		DebugLog.verbose(this.logTag, "Surface surfaceDestroyed");
		stopPreview();
	}
}
