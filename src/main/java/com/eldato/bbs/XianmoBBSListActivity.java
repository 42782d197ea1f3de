/*
 * Shows one forum's thread list a page at a time, with paging, refresh, publishing and leaving.
 * onCreate reads the forum id, name and start page from the intent and requests that page through
 * BbsApi.loadPage with a PageLoadCallback. parseThreads turns a page's JSON into ThreadInfo items
 * and page numbers, and initList binds them to the ListView through ThreadListAdapter. The bar
 * controls work through onTouchEvent, which tests touches against fractions of the bar rectangles:
 * a press flags and animates a region, a release inside it acts, and each release clears all
 * flags. The announcement forum hides publishing and moves the refresh region.
 */
package com.eldato.bbs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.engine.GameUtil;
import com.pokercity.xianmoOL.mi.R;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class XianmoBBSListActivity extends Activity implements
		View.OnClickListener {
	private Button closeButton;
	private ImageView refreshButton;
	private boolean backPressed;
	private boolean refreshPressed;
	private ImageView homeButton;
	private boolean homePressed;
	private Button publishButton;
	private TextView topText;
	private TextView endText;
	private TextView titleView;
	LinearLayout topBar;
	LinearLayout bottomBar;
	LinearLayout pageBar;
	private TextView upText;
	private TextView downText;
	private boolean topPressed;
	private boolean upPressed;
	private boolean downPressed;
	private boolean endPressed;
	private ImageView backButton;
	/**
	 * Messages posted to this handler are processed by a ListHandlerCallback bound to this
	 * activity.
	 */
	Handler handler = new Handler(new ListHandlerCallback(this));

	/**
	 * Must run after setContentView, because every view is looked up in the inflated layout. Bar
	 * heights are base sizes multiplied by DateUtils.scale(this, 480); a factor of 1.5, for
	 * example, makes the 64 bars 96 px high.
	 */
	private void initViews() {
		LinearLayout lListBk = (LinearLayout) findViewById(R.id.bbslist_list);
		lListBk.setBackgroundDrawable(XianmoBBSActivity.backgroundDrawable);
		titleView = (TextView) findViewById(R.id.text_list_title);
		titleView.getLayoutParams().height = (int) (48 * DateUtils.scale(this, 480));
		topBar = (LinearLayout) findViewById(R.id.bbslist_top);
		topBar.getLayoutParams().height = (int) (64 * DateUtils.scale(this, 480));
		// Setting the params back makes the changed height take effect on the next layout pass.
		topBar.setLayoutParams(topBar.getLayoutParams());

		bottomBar = (LinearLayout) findViewById(R.id.bbslist_bottom);
		bottomBar.getLayoutParams().height = (int) (64 * DateUtils.scale(this, 480));
		bottomBar.setLayoutParams(bottomBar.getLayoutParams());

		pageBar = (LinearLayout) findViewById(R.id.list_page);
		pageBar.getLayoutParams().height = (int) (64 * DateUtils.scale(this, 480));
		pageBar.setLayoutParams(pageBar.getLayoutParams());

		publishButton = (Button) findViewById(R.id.btn_publish);
		if("官网公告".equals(forumName)){
		}
		publishButton.getPaint().setTypeface(GameUtil.getTypeface());
		publishButton.setTextSize(18);
		publishButton.getPaint().setFakeBoldText(true);
		publishButton.setText("发表新帖");
		publishButton.setOnClickListener(this);
        // layout_publish and layout_empty swap visibility along with the publish button, so
        // exactly one of the two layouts is shown.
        LinearLayout l1 = (LinearLayout) findViewById(R.id.layout_empty);
        LinearLayout l2 = (LinearLayout) findViewById(R.id.layout_publish);
        
        // the announcement forum cannot be posted to
        if("官网公告".equals(forumName)){
        	l2.setVisibility(View.GONE);
        	publishButton.setVisibility(View.GONE);
        	l1.setVisibility(View.VISIBLE);
        }else{
        	l2.setVisibility(View.VISIBLE);
        	publishButton.setVisibility(View.VISIBLE);
        	l1.setVisibility(View.GONE);
        }

		homeButton = (ImageView) findViewById(R.id.img_back_home);

		topText = (TextView) findViewById(R.id.text_top);
		endText = (TextView) findViewById(R.id.text_end);
		upText = (TextView) findViewById(R.id.text_up);
		downText = (TextView) findViewById(R.id.text_down);
		backButton = (ImageView) findViewById(R.id.img_back);
		refreshButton = (ImageView) findViewById(R.id.img_refresh);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);

		closeButton = (Button) findViewById(R.id.btn_close);
		closeButton.setOnClickListener(this);

		// Tapping the page counter opens the jump-to-page dialog.
		pagesText = (TextView) findViewById(R.id.text_pages);
		pagesText.setOnClickListener(this);

	}

	/**
	 * Forum id from the "fid" extra; -1 makes onCreate give up, and every loadPage call sends this
	 * id.
	 */
	int forumId;
	String forumName;
	String manager;
	/**
	 * ThreadInfo items of the last parsed page, replaced by a new list on each parse.
	 */
	List threads;

	/**
	 * Fills curPage, maxPage, the page counter text and threads from one page of JSON; a null
	 * string changes nothing. curPage and maxPage are set before the threads array is read, and
	 * threads is replaced before the loop. An exception midway therefore keeps the items parsed so
	 * far and is swallowed.
	 */
	final void parseThreads(String s) {
		if (s != null) {
			try {
				JSONObject jsonobject = new JSONObject(s);
				// A missing "page" or "maxpage" key gives 0.
				curPage = jsonobject.optInt("page");
				maxPage = jsonobject.optInt("maxpage");
				if (pagesText != null)
					pagesText.setText(curPage + "/" + maxPage);

				JSONArray jsonarray = jsonobject.optJSONArray("threads");
				threads = new ArrayList();
				if (jsonarray != null)
					for (int i = 0; i < jsonarray.length(); i++) {
						JSONObject jsonobject1 = jsonarray.optJSONObject(i);
						ThreadInfo threadinfo = new ThreadInfo();
						threadinfo.views = jsonobject1.optInt("views");
						threadinfo.replies = jsonobject1.optInt("replies");
						threadinfo.lastPoster = jsonobject1
								.optString("lastposter");
						// Server times are in seconds and are scaled to milliseconds, e.g.
						// 1300000000 becomes 1300000000000. A missing "lastpost" or "dateline"
						// becomes 0.
						threadinfo.lastPost = 1000 * jsonobject1
								.optLong("lastpost");
						threadinfo.fid = jsonobject1.optInt("fid");
						threadinfo.tid = jsonobject1.optInt("tid");
						// Subjects arrive URL-encoded and are decoded as UTF-8, so for example
						// "a+b" becomes "a b".
						threadinfo.subject = URLDecoder.decode(jsonobject1
								.optString("subject"), "UTF-8");
						threadinfo.author = jsonobject1.optString("author");
						threadinfo.dateline = 1000 * jsonobject1
								.optLong("dateline");
						threadinfo.avatar = jsonobject1.optString("avatar");
						threadinfo.solve = jsonobject1.optInt("solve");
						// Avatar names get a menu_pthead prefix, with 02.gif used when the value
						// is empty, and a trailing .gif is rewritten to .gf. So "05.gif" becomes
						// "menu_pthead05.gf", and an empty value becomes "menu_pthead02.gf".
						if (threadinfo.avatar == null
								|| (threadinfo.avatar != null && threadinfo.avatar
										.equals("")))
							threadinfo.avatar = "menu_pthead02.gif";
						else
							threadinfo.avatar = "menu_pthead"
									+ threadinfo.avatar;
						if (threadinfo.avatar != null
								&& threadinfo.avatar.endsWith(".gif"))
							threadinfo.avatar = threadinfo.avatar.replace(
									".gif", ".gf");
						// Any positive displayorder marks the thread as pinned (1).
						threadinfo.top = jsonobject1.optInt("displayorder") > 0 ? 1
								: 0;
						// A thread counts as today's when its post time and the server time fall
						// on the same day by CommonUtil.startOfDay.
						threadinfo.today = CommonUtil.startOfDay(threadinfo.dateline) == CommonUtil
								.startOfDay(GameData.getServerTime()) ? 1 : 0;
						threads.add(threadinfo);
					}

			} catch (Exception exception) {
			}
		}
	}

	BaseAdapter adapter;

	/**
	 * Builds the adapter from whatever threads holds at that moment, so it belongs after
	 * parseThreads for the page being shown.
	 */
	final void initList() {
		listView = (ListView) findViewById(R.id.list_bbs);
		listView.setOnItemClickListener(new ThreadItemClickListener(this));
		adapter = new ThreadListAdapter(this, threads, getApplicationContext());
		listView.setAdapter(adapter);
	}

	private TextView pagesText;

	/**
	 * Builds a numeric input of at most 8 digits. Its hint shows the current "page/max" counter
	 * text, or a prompt when the counter is empty. The actual jump is left to
	 * PageDialogConfirmListener.
	 */
	private void showPageDialog() {

		final EditText inputServer = new EditText(this);
		inputServer.setInputType(InputType.TYPE_CLASS_NUMBER);
		inputServer.setHintTextColor(Color.GRAY);

		int maxLength = 8;
		InputFilter[] fArray = new InputFilter[1];
		fArray[0] = new InputFilter.LengthFilter(maxLength);
		inputServer.setFilters(fArray);
		String tempPageText = "";
		if (pagesText != null)
			tempPageText = tempPageText + pagesText.getText().toString().trim();
		if (tempPageText.equals("")) {
			inputServer.setHint("请输入页数");
		} else {
			inputServer.setHint(tempPageText);
		}
		inputServer.setHintTextColor(Color.GRAY);
		new AlertDialog.Builder(this).setTitle("请输入页数:").setIcon(
				android.R.drawable.ic_dialog_info).setView(inputServer)
				.setPositiveButton("确定",
						new PageDialogConfirmListener(this, inputServer))
				.setNegativeButton("取消",
						new PageDialogCancelListener(this, inputServer))
				.show();

	}

	/**
	 * Request code 0 comes back from the publish screen; the current page is reloaded whatever the
	 * result code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			if (progressBar != null)
				progressBar.setVisibility(View.VISIBLE);
			BbsApi.loadPage(forumId, curPage, new PageLoadCallback(this));
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	private ProgressBar progressBar;

	/**
	 * Publishing passes the forum id as "fid" with request code 0, which onActivityResult answers
	 * with a reload. The announcement forum is refused here as well as having its button hidden.
	 */
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.btn_close:
				DateUtils.exitActivity(this);
				break;

			case R.id.text_pages:
				showPageDialog();
				break;
				
			case R.id.btn_publish:
				if("官网公告".equals(forumName)){
					ImageLoader2.create(this).show("您的权限不够，无法在此版块发帖！");
					return;
				}
				Intent intent = new Intent();
				intent.setClass(XianmoBBSListActivity.this,
						PostBBSView.class);
				Bundle bundle1 = new Bundle();
				bundle1.putInt("fid", forumId);
				intent.putExtras(bundle1);
				startActivityForResult(intent, 0);
				break;
				
			default:
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.verbose("XianmoBBSListActivity", "onCreate");
		// The background bitmap is decoded once and kept in XianmoBBSActivity's static fields, so
		// later list screens reuse it instead of decoding it again.
		if (XianmoBBSActivity.backgroundBitmap == null
				&& XianmoBBSActivity.backgroundDrawable == null) {
			XianmoBBSActivity.backgroundBitmap = BitmapFactory.decodeResource(
					getResources(), R.drawable.mbbbsbg05);
			XianmoBBSActivity.backgroundDrawable = new BitmapDrawable(
					getResources(),
					XianmoBBSActivity.backgroundBitmap);

		}
		setContentView(R.layout.layout_bbslist);
		DateUtils.scale(this);
		Intent it1 = getIntent();
		DebugLog.verbose("bbs", it1.toString());
		Bundle bundle = it1.getExtras();
		forumId = bundle.getInt("fid");
		// forumName is read before initViews, which uses it to choose between the publish and
		// empty layouts.
		forumName = bundle.getString("fname");
		manager = bundle.getString("manager");
		DebugLog.verbose("bbsmanager", "list manager :" + manager);
		// A missing "curpage" extra reads as 0 and is turned into page 1 after initViews.
		curPage = bundle.getInt("curpage");
		initViews();
		if (curPage == 0)
			curPage = 1;

		DebugLog.verbose(
				"bbs",
				"bundle.getInt = " + bundle.getInt("moduleid", -1)
						+ " bundle.getStr = " + bundle.getString("modulename"));
		// Only an explicit fid of -1 fails here; a missing "fid" extra reads as 0 and goes on to
		// load. On failure, result code 0 is set and the activity finishes before any request is
		// made.
		if (forumId != -1) {
			titleView.setText(forumName);
		} else {
			ImageLoader2.create(this).show("获取失败");
			Intent intent = new Intent();
			Bundle bundle1 = new Bundle();
			bundle1.putInt("返回失败", 1);
			intent.putExtras(bundle1);
			setResult(0, intent);
			finish();
			return;
		}
		// First page request; its result arrives through PageLoadCallback.
		if (progressBar != null)
			progressBar.setVisibility(View.VISIBLE);
		BbsApi.loadPage(forumId, curPage, new PageLoadCallback(this));

	}

	/**
	 * The lifecycle overrides below only log and call through to the superclass.
	 */
	@Override
	protected void onDestroy() {
		DebugLog.verbose("XianmoBBSListActivity", "onDestroy");
		super.onDestroy();
	}

	/**
	 * Back returns RESULT_OK to the caller and closes this screen; the key is consumed, so the
	 * default back handling does not run.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent intent = new Intent(XianmoBBSListActivity.this,
					XianmoBBSActivity.class);
			setResult(Activity.RESULT_OK, intent);
			finish();

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		DebugLog.verbose("XianmoBBSListActivity", "onPause");
		super.onPause();
	}

	@Override
	protected void onRestart() {
		DebugLog.verbose("XianmoBBSListActivity", "onRestart");
		super.onRestart();
	}

	@Override
	protected void onResume() {
		DebugLog.verbose("XianmoBBSListActivity", "onResume");
		super.onResume();
	}

	@Override
	protected void onStart() {
		DebugLog.verbose("XianmoBBSListActivity", "onStart");
		super.onStart();
	}

	@Override
	protected void onStop() {
		DebugLog.verbose("XianmoBBSListActivity", "onStop");
		super.onStop();
	}

	// The bottom bar holds back and refresh; the page bar just above it holds
	// first, previous, next and last page; the top bar holds home.
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Regions are fractions of the bar bounds, and the first matching branch wins. With a
		// bottom bar at left 0 and 480 wide, back is x 0 to 120 and refresh is 160 to 320, or 320
		// to 480 for the announcement forum. Next is 320 to 400, and last runs from 400 to the
		// page bar's right edge. First and previous use sixths and thirds of the page bar's width.
		// The page row is taken to be one bottom-bar height above the bottom bar's top.
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			if (bottomBar != null
					&& DateUtils.isInside(this, event, bottomBar
							.getLeft(), bottomBar.getTop(), bottomBar
							.getLeft()
							+ bottomBar.getWidth() / 4, bottomBar.getBottom())) {
				backPressed = true;
				if (backButton != null)
					backButton.startAnimation(XianmoBBSActivity.pressAnimation);
			} else if (bottomBar != null
					&& DateUtils.isInside(this, event, bottomBar
							.getLeft()
							+ bottomBar.getWidth() / 3, bottomBar.getTop(),
							bottomBar.getLeft() + bottomBar.getWidth() * 2 / 3,
							bottomBar.getBottom())
					&& !"官网公告".equals(forumName)) {
				refreshPressed = true;
				if (refreshButton != null)
					refreshButton.startAnimation(XianmoBBSActivity.pressAnimation);

			} else if (bottomBar != null
					&& DateUtils.isInside(this, event, bottomBar
							.getLeft()
							+ bottomBar.getWidth() * 2 / 3, bottomBar.getTop(),
							bottomBar.getRight(), bottomBar.getBottom())
					&& "官网公告".equals(forumName)) {
				refreshPressed = true;
				if (refreshButton != null)
					refreshButton.startAnimation(XianmoBBSActivity.pressAnimation);

			} else if (topBar != null
					&& DateUtils.isInside(this, event, topBar
							.getLeft(), topBar.getTop(), topBar
							.getLeft()
							+ topBar.getWidth() / 4, topBar.getBottom())) {
				homePressed = true;
				if (homeButton != null) {
					homeButton.startAnimation(XianmoBBSActivity.pressAnimation);
				}
			} else if (pageBar != null
					&& bottomBar != null
					&& DateUtils.isInside(this, event, bottomBar
							.getLeft(),
							bottomBar.getTop() - bottomBar.getHeight(),
							bottomBar.getLeft() + pageBar.getWidth() / 6,
							bottomBar.getTop())) {
				topPressed = true;
				DateUtils.setHighlight(topText, topPressed);
			} else if (pageBar != null
					&& bottomBar != null
					&& DateUtils.isInside(this, event, bottomBar
							.getLeft()
							+ pageBar.getWidth() / 6,
							bottomBar.getTop() - bottomBar.getHeight(),
							bottomBar.getLeft() + pageBar.getWidth() / 3,
							bottomBar.getTop())) {
				upPressed = true;
				DateUtils.setHighlight(upText, upPressed);
			} else if (pageBar != null
					&& bottomBar != null
					&& DateUtils.isInside(this, event,
							bottomBar.getLeft() + bottomBar.getWidth() * 2 / 3,
							bottomBar.getTop() - bottomBar.getHeight(),
							bottomBar.getLeft() + bottomBar.getWidth() * 5 / 6,
							bottomBar.getTop())) {
				downPressed = true;
				DateUtils.setHighlight(downText, downPressed);
			} else if (pageBar != null
					&& bottomBar != null
					&& DateUtils.isInside(this, event, bottomBar
							.getLeft()
							+ bottomBar.getWidth() * 5 / 6,
							bottomBar.getTop() - bottomBar.getHeight(),
							pageBar.getRight(), bottomBar.getTop())) {
				endPressed = true;
				DateUtils.setHighlight(endText, endPressed);
			}

		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// On release, back and refresh act only if they were pressed and the finger is still
			// inside; home and the page regions act on any release inside them.
			if (backPressed
					&& bottomBar != null
					&& DateUtils.isInside(this, event, bottomBar
							.getLeft(), bottomBar.getTop(), bottomBar
							.getLeft()
							+ bottomBar.getWidth() / 4, bottomBar.getBottom())) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				intent.setClass(XianmoBBSListActivity.this,
						XianmoBBSActivity.class);
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else if (refreshPressed
					&& bottomBar != null
					&& DateUtils.isInside(this, event, bottomBar
							.getLeft()
							+ bottomBar.getWidth() / 3, bottomBar.getTop(),
							bottomBar.getLeft() + bottomBar.getWidth() * 2 / 3,
							bottomBar.getBottom())
					&& !"官网公告".equals(forumName)) {
				if (progressBar != null)
					progressBar.setVisibility(View.VISIBLE);
				BbsApi.loadPage(forumId, curPage, new PageLoadCallback(this));

			} else if (refreshPressed
					&& bottomBar != null
					&& DateUtils.isInside(this, event, bottomBar
							.getLeft()
							+ bottomBar.getWidth() * 2 / 3, bottomBar.getTop(),
							bottomBar.getRight(), bottomBar.getBottom())
					&& "官网公告".equals(forumName)) {
				if (progressBar != null)
					progressBar.setVisibility(View.VISIBLE);
				BbsApi.loadPage(forumId, curPage, new PageLoadCallback(this));

			} else if (topBar != null
					&& DateUtils.isInside(this, event, topBar
							.getLeft(), topBar.getTop(), topBar
							.getLeft()
							+ topBar.getWidth() / 4, topBar.getBottom())) {
				setResult(Activity.RESULT_OK, new Intent(
						XianmoBBSListActivity.this, XianmoBBSActivity.class));
				finish();
			} else if (pageBar != null
					&& bottomBar != null
					&& DateUtils.isInside(this, event, bottomBar
							.getLeft(),
							bottomBar.getTop() - bottomBar.getHeight(),
							bottomBar.getLeft() + pageBar.getWidth() / 6,
							bottomBar.getTop())) {
				// First page.
				curPage = 1;
				if (progressBar != null)
					progressBar.setVisibility(View.VISIBLE);
				BbsApi.loadPage(forumId, curPage, new PageLoadCallback(this));
				if (progressBar != null)
					progressBar.setVisibility(View.VISIBLE);
			} else if (pageBar != null
					&& bottomBar != null
					&& DateUtils.isInside(this, event, bottomBar
							.getLeft()
							+ pageBar.getWidth() / 6,
							bottomBar.getTop() - bottomBar.getHeight(),
							bottomBar.getLeft() + pageBar.getWidth() / 3,
							bottomBar.getTop())) {
				// Previous page, never below 1.
				curPage--;
				if (curPage < 1)
					curPage = 1;
				BbsApi.loadPage(forumId, curPage, new PageLoadCallback(this));
				if (progressBar != null)
					progressBar.setVisibility(View.VISIBLE);
			} else if (pageBar != null
					&& bottomBar != null
					&& DateUtils.isInside(this, event,
							bottomBar.getLeft() + bottomBar.getWidth() * 2 / 3,
							bottomBar.getTop() - bottomBar.getHeight(),
							bottomBar.getLeft() + bottomBar.getWidth() * 5 / 6,
							bottomBar.getTop())) {
				if (progressBar != null)
					progressBar.setVisibility(View.VISIBLE);
				// Next page, capped at the maxPage from the last parse.
				curPage++;
				if (curPage > maxPage)
					curPage = maxPage;
				BbsApi.loadPage(forumId, curPage, new PageLoadCallback(this));
			} else if (pageBar != null
					&& bottomBar != null
					&& DateUtils.isInside(this, event, bottomBar
							.getLeft()
							+ bottomBar.getWidth() * 5 / 6,
							bottomBar.getTop() - bottomBar.getHeight(),
							pageBar.getRight(), bottomBar.getTop())) {
				if (progressBar != null)
					progressBar.setVisibility(View.VISIBLE);
				// -1 asks for the last page
				curPage = -1;
				// curPage stays -1 until a parsed reply sets it from the "page" value.
				DebugLog.verbose("bbs", "发送： curPage =" + curPage);
				BbsApi.loadPage(forumId, curPage, new PageLoadCallback(this));
				if (progressBar != null)
					progressBar.setVisibility(View.VISIBLE);
			}

			// Every pressed flag and its visual are reset on each release, whether or not an
			// action ran, so sliding off a region before lifting cancels it.
			if (homePressed) {
				homePressed = false;
				if (homeButton != null) {
					homeButton.startAnimation(XianmoBBSActivity.releaseAnimation);
				}
			}
			if (backPressed) {
				backPressed = false;
				if (backButton != null)
					backButton.startAnimation(XianmoBBSActivity.releaseAnimation);
			}
			if (refreshPressed) {
				refreshPressed = false;
				if (refreshButton != null)
					refreshButton.startAnimation(XianmoBBSActivity.releaseAnimation);
			}
			if (topPressed) {
				topPressed = false;
				DateUtils.setHighlight(topText, topPressed);
			}
			if (upPressed) {
				upPressed = false;
				DateUtils.setHighlight(upText, upPressed);
			}
			if (downPressed) {
				downPressed = false;
				DateUtils.setHighlight(downText, downPressed);
			}
			if (endPressed) {
				endPressed = false;
				DateUtils.setHighlight(endText, endPressed);
			}
		}
		// The event is still passed to the superclass, and its result is returned.
		return super.onTouchEvent(event);
	}

	// 内容列表
	private ListView listView;
	/**
	 * Page sent with each load: 1 or more, or -1 while asking for the last page.
	 */
	private int curPage;
	/**
	 * Last page number from the most recent parse; 0 until a page has been parsed.
	 */
	private int maxPage;

}
