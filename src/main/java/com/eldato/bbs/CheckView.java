package com.eldato.bbs;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pokercity.xianmoOL.mi.R;

/**
 * Shows one picture of a post (launch extra "url"), which can be dragged; a tap closes it. The
 * download's progress shows in a text under a progress bar.
 */
public class CheckView extends Activity implements ProgressListener {
	View target;
	int left;
	int top;
	int right;
	int bottom;
	View progressView;
	TextView messageView;
	long downTime;
	long upTime;
	int downX;
	int downY;
	Handler handler = new Handler(Looper.getMainLooper(), new CheckViewHandler(this));

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_bbs_check);
		ImageView image = (ImageView) findViewById(R.id.img_check);
		target = image;
		progressView = findViewById(R.id.progressbar);
		messageView = (TextView) findViewById(R.id.text_check_message);
		image.setOnTouchListener(new CheckViewTouchListener(this));
		String url = getIntent().getStringExtra("url");
		Drawable drawable = new ImageLoader(this, this).load(url, image, new ImageViewCallback(this));
		if (drawable != null)
			image.setImageDrawable(drawable);
	}

	/**
	 * From the download thread: the code becomes the handler's message, the text its "data".
	 */
	public void onProgress(int code, String text) {
		Message message = handler.obtainMessage(code);
		message.getData().putString("data", text);
		handler.sendMessage(message);
	}
}
