/*
 * Sends request 10 for the given board and thread on creation; handleMessage, on the main-looper
 * handler, reads the reply, sets the title and builds a new reply adapter. Pictures in replies
 * load in the background and call onImageLoaded, which redraws the rows so they can pick up the
 * loaded picture. The close button and the back key end the screen with different results.
 */
package com.eldato.bbs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldato.XianMo_OL.DebugLog;
import com.pokercity.xianmoOL.mi.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One forum thread with its replies. The launch extras are "tid", "fid" and "title" (and the
 * player's "username" and "sessionid"). Tapping a reply with a picture opens the picture.
 */
public class XianmoBBSContentActivity extends Activity implements Handler.Callback,
		View.OnClickListener, AdapterView.OnItemClickListener {
	private static final Pattern IMAGE = Pattern.compile("<img[^>]*src=\"([^\"]+)\"", Pattern.CASE_INSENSITIVE);

	Handler handler = new Handler(Looper.getMainLooper(), this);
	int tid;
	int fid;
	private TextView titleView;
	private ListView listView;
	private View progressBar;
	private List replies;
	private CatNewsReplyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_bbs_content);
		Bundle bundle = getIntent().getExtras();
		tid = bundle != null ? bundle.getInt("tid") : 0;
		fid = bundle != null ? bundle.getInt("fid") : 0;
		titleView = (TextView) findViewById(R.id.text_content_title);
		titleView.setText(bundle != null ? bundle.getString("title") : "");
		listView = (ListView) findViewById(R.id.list_reply);
		listView.setOnItemClickListener(this);
		progressBar = findViewById(R.id.progressbar);
		((Button) findViewById(R.id.btn_close)).setOnClickListener(this);
		DebugLog.verbose("bbs", "content tid=" + tid + " fid=" + fid);
		progressBar.setVisibility(View.VISIBLE);
		BbsApi.loadContent(fid, tid, new CatNewsResultListener(this));
	}

	/**
	 * The reply of request 10: the thread's subject and replies, or the server's message.
	 */
	public boolean handleMessage(Message msg) {
		progressBar.setVisibility(View.GONE);
		// Unlike the board screen, the status is read from the bundle's "result" entry, not from
		// the message's what.
		int result = msg.getData().getInt("result");
		String data = msg.getData().getString("strData");
		if (result != 0) {
			Toast.makeText(this, data != null ? data : "获取失败", Toast.LENGTH_SHORT).show();
			return true;
		}
		try {
			JSONObject json = new JSONObject(data);
			String subject = json.optString("subject");
			// An empty subject keeps the title from the launch extras.
			if (subject.length() > 0)
				titleView.setText(subject);
			JSONArray array = json.optJSONArray("replies");
			// Each reply builds a fresh list and adapter, replacing any earlier ones.
			replies = new ArrayList();
			for (int i = 0; array != null && i < array.length(); i++)
				replies.add(array.getJSONObject(i));
			adapter = new CatNewsReplyAdapter(this, replies);
			listView.setAdapter(adapter);
		} catch (Exception e) {
			Toast.makeText(this, "获取失败", Toast.LENGTH_SHORT).show();
		}
		return true;
	}

	/**
	 * A picture of a reply has arrived: the rows are drawn again with it.
	 */
	void onImageLoaded() {
		// Called from the download thread, so the refresh is posted to the UI thread; before the
		// replies arrive there is no adapter to refresh.
		runOnUiThread(new Runnable() {
			public void run() {
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		});
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		JSONObject reply = (JSONObject) parent.getItemAtPosition(position);
		Matcher m = IMAGE.matcher(reply != null ? reply.optString("message") : "");
		// Only the first picture of a reply is opened; a reply with none ignores the tap.
		if (m.find()) {
			Intent intent = new Intent(this, CheckView.class);
			intent.putExtra("url", m.group(1));
			startActivity(intent);
		}
	}

	public void onClick(View v) {
		// RESULT_FIRST_USER asks the screens that opened this one to close as well, ending the
		// forum.
		if (v.getId() == R.id.btn_close)
			DateUtils.exitActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back only leaves this thread, with RESULT_OK in place of the default canceled
			// result.
			setResult(Activity.RESULT_OK);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
