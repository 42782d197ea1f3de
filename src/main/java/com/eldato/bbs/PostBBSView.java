/*
 * Sends a new thread through BbsApi.post and handles the server's answer in onText, which moves
 * onto the UI thread before touching any view. The submit button stays disabled from sending until
 * that answer arrives, so one tap gives one request.
 */
package com.eldato.bbs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.eldato.XianMo_OL.TextListener;
import com.pokercity.xianmoOL.mi.R;

/**
 * Writes a new thread in the board given by the launch extra "fid". Subject and text must not be
 * empty; once the server takes the thread the screen ends with RESULT_OK.
 */
public class PostBBSView extends Activity implements View.OnClickListener, TextListener {
	private int forumId;
	private EditText subjectText;
	private EditText messageText;
	private Button submitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_bbs_post);
		Bundle bundle = getIntent().getExtras();
		// Missing extras leave the board id at 0.
		forumId = bundle != null ? bundle.getInt("fid") : 0;
		subjectText = (EditText) findViewById(R.id.edit_subject);
		messageText = (EditText) findViewById(R.id.edit_message);
		submitButton = (Button) findViewById(R.id.btn_submit);
		submitButton.setOnClickListener(this);
		((Button) findViewById(R.id.btn_cancel)).setOnClickListener(this);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btn_cancel) {
			setResult(Activity.RESULT_CANCELED);
			finish();
		} else if (v.getId() == R.id.btn_submit) {
			String subject = subjectText.getText().toString().trim();
			String message = messageText.getText().toString().trim();
			// Both texts are trimmed first, so a subject of only spaces counts as empty and
			// nothing is sent.
			if (subject.length() == 0) {
				ImageLoader2.create(this).show("标题不能为空");
			} else if (message.length() == 0) {
				ImageLoader2.create(this).show("内容不能为空");
			} else {
				submitButton.setEnabled(false);
				BbsApi.post(forumId, subject, message, this);
			}
		}
	}

	public void onText(int act, final int result, final String data) {
		runOnUiThread(new Runnable() {
			public void run() {
				submitButton.setEnabled(true);
				if (result == 0) {
					ImageLoader2.create(PostBBSView.this).show("发表成功");
					setResult(Activity.RESULT_OK);
					finish();
				} else {
					// A failure enables the button again and keeps what was typed, showing the
					// server's text or, when there is none, a generic failure message.
					ImageLoader2.create(PostBBSView.this).show(data != null ? data : "发表失败");
				}
			}
		});
	}
}
