/*
 * Asks the server for the boards on creation; onText hands the JSON reply to a main-looper
 * handler, where handleMessage fills the list with the board names. The parsed board objects are
 * kept in a list parallel to the names, so a tapped position maps straight to its board. The
 * static background and animations are shared by the forum screens and built only by the first one
 * created.
 */
package com.eldato.bbs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.TextListener;
import com.pokercity.xianmoOL.mi.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The forum's first screen: its boards. A board opens XianmoBBSListActivity (extras "fid",
 * "fname", "manager", "curpage"). The background and the press animations of the forum screens
 * are kept here, made once.
 */
public class XianmoBBSActivity extends Activity implements Handler.Callback, TextListener,
		AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Decoded once and kept in a static field, so reopening the forum does not decode the
	 * background again.
	 */
	static Bitmap backgroundBitmap;
	static Drawable backgroundDrawable;
	// a pressed image shrinks a little, a released one grows back
	static Animation pressAnimation;
	static Animation releaseAnimation;

	/**
	 * Bound to the main looper, so the messages sent from onText are handled on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper(), this);
	private final ArrayList forums = new ArrayList();
	private ListView listView;
	private View progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (backgroundBitmap == null && backgroundDrawable == null) {
			backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mbbbsbg05);
			backgroundDrawable = new BitmapDrawable(getResources(), backgroundBitmap);
		}
		if (pressAnimation == null) {
			// Scales to 90% around the view's centre in 100 ms; fillAfter holds the shrunk size
			// until releaseAnimation scales it back from 0.9 to 1.
			pressAnimation = new ScaleAnimation(1f, 0.9f, 1f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			pressAnimation.setDuration(100);
			pressAnimation.setFillAfter(true);
			releaseAnimation = new ScaleAnimation(0.9f, 1f, 0.9f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			releaseAnimation.setDuration(100);
			releaseAnimation.setFillAfter(true);
		}
		setContentView(R.layout.layout_bbs_home);
		((LinearLayout) findViewById(R.id.bbs_home)).setBackgroundDrawable(backgroundDrawable);
		listView = (ListView) findViewById(R.id.list_forum);
		listView.setOnItemClickListener(this);
		progressBar = findViewById(R.id.progressbar);
		((Button) findViewById(R.id.btn_close)).setOnClickListener(this);
		DebugLog.verbose("XianmoBBSActivity", "onCreate");
		BbsApi.loadForums(this);
	}

	public void onText(int act, int result, String data) {
		// The result code becomes the message's what, and the reply text goes under "strData".
		Message message = handler.obtainMessage(result);
		message.getData().putString("strData", data);
		handler.sendMessage(message);
	}

	/**
	 * The boards' reply, on the main thread.
	 */
	public boolean handleMessage(Message msg) {
		progressBar.setVisibility(View.GONE);
		String data = msg.getData().getString("strData");
		// Any non-zero result is an error: the server's text is shown, or a generic failure
		// message when it sent none, and the list is left as it was.
		if (msg.what != 0) {
			Toast.makeText(this, data != null ? data : "获取失败", Toast.LENGTH_SHORT).show();
			return true;
		}
		ArrayList names = new ArrayList();
		// Boards and names are added together, so the two lists keep the same order and length
		// even when parsing stops early.
		forums.clear();
		try {
			JSONArray array = new JSONObject(data).optJSONArray("forums");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject forum = array.getJSONObject(i);
				forums.add(forum);
				names.add(forum.optString("name"));
			}
		} catch (Exception e) {
			// On a parse error the boards read before it still appear.
			Toast.makeText(this, "获取失败", Toast.LENGTH_SHORT).show();
		}
		// A reply without a "forums" array gives an empty list and no message.
		listView.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, names));
		return true;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		JSONObject forum = (JSONObject) forums.get(position);
		Intent intent = new Intent(this, XianmoBBSListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("fid", forum.optInt("fid"));
		bundle.putString("fname", forum.optString("name"));
		bundle.putString("manager", forum.optString("manager"));
		// A board always opens at its first page.
		bundle.putInt("curpage", 1);
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
	}

	/**
	 * A screen left through its close button closes the forum.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_FIRST_USER)
			finish();
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btn_close)
			finish();
	}
}
