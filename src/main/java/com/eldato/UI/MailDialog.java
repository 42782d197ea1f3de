/*
 * Runs a singleton message dialog with three tabs: notices (tab 1), requests (tab 2) and mail (tab
 * 3). Each tab is filled from MessageManager2.getList with the same index. show() resets
 * currentTab to 0, so the next draw() loads images, builds the three list widgets and picks the
 * tab stored by setSelectedTab; later draws lay out and paint everything each frame. Touches pass
 * through onTouch in a fixed order: the close button, then the tabs, then the current tab's
 * widgets. Deletions are queued in the pending fields and applied inside draw() while holding the
 * list's monitor, the same monitor the static refresh methods hold while rebuilding; close() or
 * releaseTextures() drops the singleton so the next show() builds a fresh dialog.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.XianMo_OL.Message2;
import com.eldato.XianMo_OL.MessageManager2;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;
import com.eldato.engine.graphics.Graphics;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class MailDialog extends Widget {

	static final String logTag = MailDialog.class.getSimpleName() + " ";

	/**
	 * Single live dialog; show and getInstance(Context) create it on demand, and releaseTextures
	 * sets it back to null.
	 */
	static MailDialog instance;

	/**
	 * Bold text applies to the shared paint, so tab labels, titles and notes are all drawn bold.
	 */
	private MailDialog(Context context) {
		super(context);
		textPaint.setFakeBoldText(true);
	}

	/**
	 * Reuses the existing dialog when there is one. Setting currentTab to 0 makes the next draw()
	 * run setupControls, which rebuilds the lists from MessageManager2 and applies selectedTab.
	 */
	public static MailDialog show(Context context) {
		if (instance == null)
			instance = new MailDialog(context);
		instance.setDismissed(false);
		instance.setVisible(true);

		instance.currentTab = 0;
		return instance;
	}

	/**
	 * Static, so it survives across dialog instances; it is read only in setupControls, so it must
	 * be set before the draw that follows show().
	 */
	private static int selectedTab;

	public static void setSelectedTab(int whichTab) {
		selectedTab = whichTab;
	}

	IconButton noticeTab, mailTab, requestTab;

	private IconButton badgeButton;

	/**
	 * Delete and enter buttons are shared by the notice and mail detail panels; draw moves them
	 * each frame to the current panel.
	 */
	private Button2 deleteButton;

	Button2 enterButton;

	ButtonListener noticeList, mailList;

	private ButtonListener requestList;

	Image flaggedIcon;

	Image senderIcon, readIcon;

	Image titleBg, btnNormal, btnPressed, deleteNormal,
			deletePressed, tabBgNormal, tabBgSelected, bgImage3, bgImage4;

	private Image mainBg, detailBg, badgeIcon;

	private Button2 closeButton;

	private Image closeNormal, closePressed;

	/**
	 * Item whose entry fills the notice detail panel; every rebuild sets it to the first item, and
	 * an applied deletion moves it to a neighbour.
	 */
	EnterButtonView selectedNotice;

	LockButtonView selectedMail;

	/**
	 * Set by sendFriendAction and cleared there on an early return or an exception; while it is
	 * true, onTouch swallows every event.
	 */
	boolean sending;

	/**
	 * Request item whose data sendFriendAction serialises; close() clears it.
	 */
	MessageItemView selectedRequest;

	/**
	 * 0 means the controls are not built yet; 1, 2 and 3 select notices, requests and mail for
	 * both draw and onTouch.
	 */
	byte currentTab;

	/**
	 * Shared paint: draw resets it to 15 px for the tab labels each frame and raises it to 17 px
	 * only while building a NoteView.
	 */
	Paint textPaint = GameUtil.createPaint(Paint.Style.FILL, 15f);

	private Button2 deleteAllButton;

	private Image deleteAllNormal, deleteAllPressed;

	/**
	 * While popupShown is true and popup is set, the popup gets every touch and is drawn last,
	 * over the dialog.
	 */
	public BattleScreen3 popup;

	public boolean popupShown;

	/**
	 * Loads images and creates widgets once, guarded by mainBg being null, then rebuilds all three
	 * lists on every call. Position and size come from the background image, which centres the
	 * dialog: a 600 px wide image on an 800 px screen gives x = 100. The lists are built after
	 * this block because they read getX, getY and the height of deleteAllNormal.
	 */
	private void setupControls() {
		if (mainBg == null) {
			mainBg = ImageLoader.load("/ui/menu_mesbg01.png",
					getLayerId());

			setPosition(
					(Graphics.getWidth() - mainBg.getWidth()) / 2,
					(Graphics.getHeight() - mainBg.getHeight()) / 2);

			setSize(mainBg.getWidth(), mainBg.getHeight());

			closeNormal = ImageLoader.load("/btn/menu_close.png",
					getLayerId());
			closePressed = ImageLoader.load(
					"/btn/menu_closepress.png", getLayerId());

			closeButton = new Button2(getContext());
			closeButton.setImage(closeNormal);
			closeButton.setPressedImage(closePressed);
			closeButton.setListener(new TabCloseHandler(this));

			titleBg = ImageLoader.load("/ui/menu_mesbg05.png",
					getLayerId());

			btnNormal = ImageLoader.load("/btn/menu_btn01.png",
					getLayerId());
			btnPressed = ImageLoader.load(
					"/btn/menu_btn01press.png", getLayerId());

			deleteNormal = ImageLoader.load("/btn/menu_btn04r.png",
					getLayerId());
			deletePressed = ImageLoader.load(
					"/btn/menu_btn04rpress.png", getLayerId());

			tabBgNormal = ImageLoader.load("/ui/menu_bg30.png",
					getLayerId());
			tabBgSelected = ImageLoader.load("/ui/menu_bg31.png",
					getLayerId());

			noticeTab = new IconButton(getContext());
			noticeTab.setImage(tabBgNormal);
			noticeTab.setListener(new MailTabTouchHandler(this));

			requestTab = new IconButton(getContext());
			// Starts with the selected background; the selectedTab branch below overwrites all
			// three tab images anyway.
			requestTab.setImage(tabBgSelected);
			requestTab.setListener(new BoxTabTouchHandler(this));

			mailTab = new IconButton(getContext());
			mailTab.setImage(tabBgNormal);
			mailTab.setListener(new LockTabTouchHandler(this));

			senderIcon = ImageLoader.load("/ui/menu_mesico01.png",
					getLayerId());
			readIcon = ImageLoader.load("/ui/menu_mesico02.png",
					getLayerId());
			flaggedIcon = ImageLoader.load("/ui/menu_icon_jyz.png",
					getLayerId());

			bgImage3 = ImageLoader.load("/ui/menu_mesbg03.png",
					getLayerId());
			bgImage4 = ImageLoader.load("/ui/menu_mesbg04.png",
					getLayerId());

			detailBg = ImageLoader.load("/ui/menu_mesbg02.png",
					getLayerId());

			deleteButton = new Button2(getContext());
			deleteButton.setImage(deleteNormal);
			deleteButton.setPressedImage(deletePressed);
			deleteButton.setText("删除");

			deleteButton.setListener(new DeleteMailHandler(this));

			enterButton = new Button2(getContext());
			enterButton.setImage(btnNormal);
			enterButton.setPressedImage(btnPressed);
			enterButton.setText("进入");
			enterButton.setListener(new MailActionHandler(this));

			deleteAllNormal = ImageLoader.load("/btn/menu_btn03.png",
					getLayerId());
			deleteAllPressed = ImageLoader.load("/btn/menu_btn03press.png",
					getLayerId());
			if (deleteAllButton == null) {
				deleteAllButton = new Button2(getContext());
				deleteAllButton.setImage(deleteAllNormal);
				deleteAllButton.setPressedImage(deleteAllPressed);
				deleteAllButton.setText("一键删除");
				deleteAllButton.setListener(new DeleteAllHandler(this));
			}
		}

		buildNoticeList();
		buildRequestList();
		buildMailList();

		// Only 1, 2 or 3 set currentTab. Any other value leaves it at 0, so the next draw runs
		// this method again.
		if (selectedTab == 1) {
			noticeTab.setImage(tabBgSelected);
			requestTab.setImage(tabBgNormal);
			mailTab.setImage(tabBgNormal);
			currentTab = 1;
		} else if (selectedTab == 2) {
			requestTab.setImage(tabBgSelected);
			noticeTab.setImage(tabBgNormal);
			mailTab.setImage(tabBgNormal);
			currentTab = 2;
		} else if (selectedTab == 3) {
			mailTab.setImage(tabBgSelected);
			noticeTab.setImage(tabBgNormal);
			requestTab.setImage(tabBgNormal);
			currentTab = 3;
		}
	}

	/**
	 * Creates the scroll list on the first call and only clears it afterwards, so its geometry
	 * stays fixed at the dialog position of that first call. The first item becomes
	 * selectedNotice; an empty list leaves the old selection in place.
	 */
	private void buildNoticeList() {
		if (noticeList == null) {
			noticeList = new ButtonListener(getContext());
			noticeList.setPosition(getX() + 15, getY() + 50);
			noticeList.setSpacing(5);

			// Left column width: an 800 px dialog gives (800 - 30 - 8) / 2 = 381. The height
			// leaves room for the delete-all button, which draw places 5 px below the list.
			noticeList.setSize(((getWidth() - 30) - 8) / 2, getHeight() - 50 - 20
					- deleteAllNormal.getHeight() - 5);

			noticeList.setScrollMode(0);
		} else {
			noticeList.clear();
		}

		// List 1 holds the notices; a null result is treated as an empty list.
		Vector noticeData = MessageManager2.getInstance().getList(1);

		for (int i = 0; (noticeData != null) && (i < noticeData.size()); i++) {
			EnterButtonView itemView = new EnterButtonView(this,
					getContext(), (Message2) noticeData.elementAt(i));

			noticeList.addChild(itemView);

			if (i == 0) {
				selectedNotice = itemView;
			}
		}
	}

	/**
	 * The request list spans the full inner width and starts 10 px lower than the other two lists.
	 * It keeps no selection.
	 */
	private void buildRequestList() {
		if (requestList == null) {
			requestList = new ButtonListener(getContext());
			requestList.setPosition(getX() + 15, getY() + 60);
			requestList.setSize(getWidth() - 30, getHeight() - 60 - 35);

			requestList.setScrollMode(0);
		} else {
			requestList.clear();
		}

		Vector requestData = MessageManager2.getInstance().getList(2);

		for (int i = 0; (requestData != null) && (i < requestData.size()); i++) {
			MessageItemView itemView = new MessageItemView(
					this, getContext(), (Message2) requestData.elementAt(i));

			requestList.addChild(itemView);
		}
	}

	/**
	 * Same layout and selection rule as buildNoticeList, using LockButtonView items from list 3.
	 */
	final void buildMailList() {
		if (mailList == null) {
			mailList = new ButtonListener(getContext());
			mailList.setPosition(getX() + 15, getY() + 50);
			mailList.setSpacing(5);

			mailList.setSize(((getWidth() - 30) - 8) / 2, getHeight() - 50 - 20
					- deleteAllNormal.getHeight() - 5);

			mailList.setScrollMode(0);
		} else {
			mailList.clear();
		}

		Vector mailData = MessageManager2.getInstance().getList(3);

		for (int i = 0; (mailData != null) && (i < mailData.size()); i++) {
			LockButtonView itemView = new LockButtonView(this,
					getContext(), (Message2) mailData.elementAt(i));
			mailList.addChild(itemView);

			if (i == 0) {
				selectedMail = itemView;
			}
		}
	}

	/**
	 * Scroll container for the detail note. It is replaced whenever contentView is rebuilt and
	 * receives detail-panel touches in onTouch.
	 */
	private ButtonListener contentScroll;

	/**
	 * Null means the detail note must be rebuilt on the next draw. Refreshes and applied deletions
	 * set it to null.
	 */
	NoteView contentView;

	/**
	 * Image group for every image and NoteView this dialog creates; releaseTextures frees this
	 * group and its negative.
	 */
	public static int getLayerId() {
		return 1051;
	}

	/**
	 * Rebuilds the notice items from MessageManager2 while holding the list's monitor, the same
	 * one draw holds while applying a queued deletion, so the two never interleave. Does nothing
	 * before setupControls has created the list. A non-empty result selects the first item and
	 * clears contentView so the detail panel is rebuilt.
	 */
	public static void refreshNoticeList() {
		if (instance == null)
			return;
		if (instance.noticeList == null)
			return;
		synchronized (instance.noticeList) {
			instance.noticeList.clear();

			Vector data = MessageManager2.getInstance().getList(1);

			for (int i = 0; (data != null) && (i < data.size()); i++) {
				EnterButtonView itemView = new EnterButtonView(instance,
						instance.getContext(), (Message2) data.elementAt(i));
				instance.noticeList.addChild(itemView);

				if (i == 0) {
					instance.selectedNotice = itemView;
					instance.contentView = null;
				}
			}
		}
		return;
	}

	/**
	 * Same locking as refreshNoticeList. Request items carry no selection, so only the children
	 * are replaced.
	 */
	public static void refreshRequestList() {
		if (instance == null)
			return;
		if (instance.requestList == null)
			return;
		synchronized (instance.requestList) {
			instance.requestList.clear();

			Vector data = MessageManager2.getInstance().getList(2);

			for (int i = 0; (data != null) && (i < data.size()); i++) {
				MessageItemView itemView = new MessageItemView(
						instance, instance.getContext(), (Message2) data.elementAt(i));

				instance.requestList.addChild(itemView);
			}
		}
		return;
	}

	/**
	 * Mail counterpart of refreshNoticeList, using list 3 and LockButtonView items.
	 */
	public static void refreshMailList() {
		if (instance == null)
			return;
		if (instance.mailList == null)
			return;
		synchronized (instance.mailList) {
			instance.mailList.clear();

			Vector data = MessageManager2.getInstance().getList(3);

			for (int i = 0; (data != null) && (i < data.size()); i++) {
				LockButtonView itemView = new LockButtonView(instance,
						instance.getContext(), (Message2) data.elementAt(i));
				instance.mailList.addChild(itemView);

				if (i == 0) {
					instance.selectedMail = itemView;
					instance.contentView = null;
				}
			}
		}
		return;
	}

	/**
	 * Returns null before the first show or after releaseTextures.
	 */
	public static MailDialog getInstance() {
		return instance;
	}

	/**
	 * The live dialog, built without being shown when there is none yet (the start takes its
	 * socket listener from it).
	 */
	public static MailDialog getInstance(Context context) {
		if (instance == null)
			instance = new MailDialog(context);
		return instance;
	}

	/**
	 * Frees both the positive and negative image groups of getLayerId, then drops the singleton.
	 * The next show() therefore builds a new dialog, whose setupControls reloads every image.
	 */
	@Override
	public void releaseTextures() {
		App.getInstance().getImageCache().releaseGroup(getLayerId());
		App.getInstance().getImageCache().releaseGroup(-getLayerId());
		App.getInstance().getImageCache().releaseGroup(getLayerId());
		App.getInstance().getImageCache().releaseGroup(-getLayerId());

		instance = null;
	}

	/**
	 * Works on the singleton rather than this. Unlike close, it also discards the socket listener
	 * and clears every message held by MessageManager2.
	 */
	public void release() {
		if (instance != null) {
			instance.detailView = null;
			instance.releaseTextures();
		}
		MessageManager2.getInstance().clearAll();
	}

	/**
	 * Offers the event to one consumer after another and stops at the first that takes it: the
	 * close button, the badge, the three tabs, then the current tab's widgets. done becomes false
	 * only when the dialog is inactive, so every event on an active dialog is reported as
	 * consumed, even one that hit nothing.
	 */
	@Override
	public boolean onTouch(MotionEvent event) {
		boolean done = true;

		if (!isActive()) {
			done = false;
		} else if (sending) {
			// touches are swallowed while a request is pending
		} else if (popupShown) {
			// Only the popup sees touches while it is shown; the dialog underneath gets none.
			if ((popup != null) && (popup.onTouch(event))) {
				done = true;
			}
		} else if ((closeButton == null) || (!closeButton.onTouch(event)))

		{
			if ((badgeButton == null) || (!badgeButton.onTouch(event)))

			{
				if ((noticeTab == null) || (!noticeTab.onTouch(event)))

				{
					if ((requestTab == null) || (!requestTab.onTouch(event)))

					{
						if ((mailTab == null) || (!mailTab.onTouch(event)))

						{

							// On the notice tab, delete-all returns at once when it takes the
							// event. The list only gets touches inside its rectangle, tested as a
							// 1x1 box at the touch point.
							if (currentTab == 1) {
								if ((deleteAllButton != null)
										&& (deleteAllButton.onTouch(event)))
									return true;
								if ((noticeList != null)
										&& (GameUtil.intersects(noticeList.getX(),
												noticeList.getY(),
												noticeList.getWidth(),
												noticeList.getHeight(),
												(int) event.getX(),
												(int) event.getY(), 1, 1))) {
									noticeList.onTouch(event);
									done = true;
								}
								// Detail-panel buttons react only for a read entry, matching draw,
								// which paints the panel only in that case. Delete is tried first,
								// then the entry's own button if it has one, otherwise the shared
								// enter button, and finally the note scroll.
								if ((selectedNotice != null)
										&& (selectedNotice.entry != null)) {
									if (selectedNotice.entry.read) {
										if ((deleteButton == null)
												|| (!deleteButton.onTouch(event)))

										{
											if (selectedNotice.entry.button != null) {
												if (!selectedNotice.entry.button
														.onTouch(event)) {
													if ((contentScroll != null)
															&& (contentScroll
																	.onTouch(event))) {
														done = true;
													}
												} else {
													done = true;
												}
											} else if ((enterButton == null)
													|| (!enterButton.onTouch(event)))

											{
												if ((contentScroll != null)
														&& (contentScroll
																.onTouch(event))) {
													done = true;
												}
											}
										}
									}
								}
							} else if (currentTab == 2) {
								if (requestList != null) {
									requestList.onTouch(event);
									done = true;
								}
							} else if (currentTab == 3) {
								if ((deleteAllButton != null)
										&& (deleteAllButton.onTouch(event)))
									return true;
								if ((mailList != null)
										&& (GameUtil.intersects(mailList.getX(),
												mailList.getY(),
												mailList.getWidth(),
												mailList.getHeight(),
												(int) event.getX(),
												(int) event.getY(), 1, 1))) {
									mailList.onTouch(event);
									done = true;
								}

								if ((selectedMail != null)
										&& (selectedMail.entry != null)) {
									if (selectedMail.entry.read) {
										if ((deleteButton == null)
												|| (!deleteButton.onTouch(event)))

										{
											if (selectedMail.entry.button != null) {
												if (!selectedMail.entry.button
														.onTouch(event)) {
													if ((contentScroll != null)
															&& (contentScroll
																	.onTouch(event))) {
														done = true;
													}
												} else {
													done = true;
												}
											} else if ((enterButton == null)
													|| (!enterButton.onTouch(event)))

											{
												if ((contentScroll != null)
														&& (contentScroll
																.onTouch(event))) {
													done = true;
												}
											}
										}
									}
								}

							}
						}
					}
				}
			}
		}
		return done;
	}

	@Override
	public void draw(GL10 gl) {
		if (!isActive()) {
			return;
		}
		// First frame after show(): build the controls and choose the tab.
		if (currentTab == 0) {
			setupControls();
		}
		if (mainBg != null) {
			mainBg.draw(gl, getX(), getY(), 20);
		}
		if (closeButton != null) {
			// The close button sits flush with the top-right corner of the background.
			closeButton.setPosition(getX()
					+ getWidth() - closeButton.getWidth(), getY());
			closeButton.draw(gl);

			if (badgeButton != null) {
				// The badge goes 20 px left of the close button and 7 px lower, and badgeIcon is
				// drawn at the same spot beneath the button; badgeIcon must therefore be set
				// whenever badgeButton is.
				int x = closeButton.getX() - 20 - badgeButton.getWidth();
				int y = closeButton.getY() + 7;

				badgeIcon.draw(gl, x, y, 20);

				badgeButton.setPosition(x, y);
				badgeButton.draw(gl);
			}
		}

		// Tabs run left to right with 5 px gaps. Each label is drawn at its tab's centre point and
		// shows the list size in parentheses when that list is non-empty; three notices, for
		// example, give a label ending in (3).
		if ((noticeTab != null) && (requestTab != null)) {
			int startX = getX() + 15;
			int startY = getY() + 12;

			noticeTab.setPosition(startX, startY);
			noticeTab.draw(gl);
			textPaint.setColor(-1);
			textPaint.setTextSize(15);
			Vector noticeData = MessageManager2.getInstance().getList(1);

			String text = (noticeData != null) && (noticeData.size() > 0) ? "通知(" + noticeData.size() + ")"
					: "通知";
			Graphics.get(gl).drawString(gl, text,
					startX + noticeTab.getWidth() / 2, startY + noticeTab.getHeight() / 2,
					3, textPaint);

			requestTab.setPosition(noticeTab.getX()
					+ noticeTab.getWidth()
					+ 5, noticeTab.getY());
			requestTab.draw(gl);

			Vector requestData = MessageManager2.getInstance().getList(2);

			text = (requestData != null) && (requestData.size() > 0) ? "请求(" + requestData.size() + ")" : "请求";

			Graphics.get(gl).drawString(gl, text,
					requestTab.getX()
							+ requestTab.getWidth() / 2,
					requestTab.getY() + requestTab.getHeight() / 2, 3, textPaint);

			mailTab.setPosition(
					requestTab.getX() + requestTab.getWidth() + 5,
					noticeTab.getY());
			mailTab.draw(gl);

			Vector mailData = MessageManager2.getInstance().getList(3);

			text = (mailData != null) && (mailData.size() > 0) ? "邮件(" + mailData.size() + ")" : "邮件";

			Graphics.get(gl).drawString(gl, text,
					mailTab.getX()
							+ mailTab.getWidth() / 2,
					mailTab.getY() + mailTab.getHeight() / 2, 3, textPaint);
		}

		if (currentTab == 1) {
			// Holds the same monitor as refreshNoticeList, so a refresh cannot swap the children
			// while the removal index is being searched.
			synchronized (noticeList) {
				// apply a queued deletion and move the selection to a neighbour
				if (pendingNoticeDelete) {
					if (noticeList != null) {
						// removalIndex stays -1 when the queued item is no longer a child, for
						// example after a refresh. Neither branch below then runs, and the
						// selection is left as it is.
						int removalIndex = -1;

						for (int i = 0; i < noticeList.getChildCount(); i++) {
							if (pendingNoticeRemoval == noticeList.getChild(i)) {
								removalIndex = i;
								break;
							}
						}
						noticeList.removeChild(pendingNoticeRemoval);
						pendingNoticeRemoval.entry = null;
						pendingNoticeRemoval = null;
						contentView = null;
						Widget child;
						// Prefers the item just above the removed one: removing index 2 of four
						// items selects the item at index 1. Removing index 0 selects the new
						// first item, which was at index 1. When getChild(0) returns null, the
						// selection stays on the removed item, whose entry is now null, so the
						// detail panel draws nothing.
						if (removalIndex - 1 >= 0) {
							child = noticeList.getChild(removalIndex - 1);
							if (child != null) {
								selectedNotice = ((EnterButtonView) child);
							} else {
								child = noticeList.getChild(removalIndex + 1);
								if (child != null) {
									selectedNotice = ((EnterButtonView) child);
								}
							}
						} else if (removalIndex - 1 == -1) {
							child = noticeList.getChild(0);
							if (child != null) {
								selectedNotice = ((EnterButtonView) child);
							}
						}
					}
					pendingNoticeDelete = false;
				}
			}
			if (noticeList != null) {
				noticeList.draw(gl);

				// Centred under the list, 5 px below it, in the space buildNoticeList reserved.
				if (deleteAllButton != null) {
					deleteAllButton.setPosition(
							noticeList.getX() + noticeList.getWidth() / 2
									- deleteAllButton.getWidth() / 2,
							noticeList.getY() + noticeList.getHeight() + 5);
					deleteAllButton.draw(gl);
				}

				if (detailBg != null) {
					// The detail panel is right-aligned with a 15 px margin: an 800 px dialog at x
					// 0 with a 400 px panel image gives panelX = 385.
					int panelX = getX() + getWidth() - 15 - detailBg.getWidth();
					int panelY = getY() + 45;

					detailBg.draw(gl, panelX, panelY, 20);

					if (selectedNotice != null) {
						int startX = panelX + 20;
						int startY = panelY + 15;
						if (selectedNotice.entry != null) {
							// Details are drawn only for entries marked read.
							if (selectedNotice.entry.read) {
								readIcon.draw(gl, startX, startY, 20);

								textPaint.setColor(-1);

								Graphics.get(gl).drawString(gl,
										selectedNotice.entry.title, startX
												+ senderIcon.getWidth() + 7,
										startY + senderIcon.getHeight() / 2, 6, textPaint);

								// The entry's age is server time minus the entry's time, formatted
								// by CommonUtil.
								CommonUtil.drawGlText(gl,
										"" + CommonUtil.formatDuration(GameData.getServerTime() - selectedNotice.entry.time),
										detailBg.getWidth() + panelX - 20, startY + senderIcon.getHeight() / 2,
										10, textPaint);

								if (!CommonUtil.isEmpty(selectedNotice.entry.note)) {
									// Built once per selection and reused on later frames until
									// contentView is set back to null.
									if (contentView == null) {
										textPaint.setTextSize(17);

										int contentY = readIcon.getHeight() + startY + 15;

										int w = detailBg.getWidth() - 40;
										// The viewport ends 80 px above the panel bottom, leaving
										// room for the buttons. With a 300 px panel at y 100,
										// startY 115 and a 30 px icon, contentY = 160 and
										// maxHeight = 300 + 100 - 160 - 80 = 160.
										int maxHeight = detailBg.getHeight()
												+ panelY - contentY - 80;
										contentView = new NoteView(getContext(), textPaint,
												getLayerId());

										// Sized to the viewport height first so setText can lay
										// out the lines, then resized to the full content height
										// so the scroll container can move it.
										contentView.setSize(w - 10, maxHeight);

										contentView.setText(selectedNotice.entry.note,
												"|", -1);
										contentView.setSize(w - 10,
												contentView.getContentHeight());

										contentScroll = new ButtonListener(getContext());
										contentScroll.setSize(w, maxHeight);
										contentScroll.setScrollMode(0);
										contentScroll.setPosition(startX,
												contentY);

										contentScroll.addChild(contentView);
										contentView.attachTo(contentScroll);
									}

									if (contentScroll != null) {
										contentScroll.draw(gl);
									}
								}

								if (deleteButton != null) {
									// All buttons share one row, 15 px above the panel bottom.
									// Delete is centred when it is alone; with an action button,
									// the two sit 10 px either side of the panel centre, so a 400
									// px panel at x 385 puts delete at 595.
									int buttonY = detailBg.getHeight()
											+ panelY - 15
											- deleteButton.getHeight();
									int deleteX = detailBg.getWidth() / 2
											+ panelX - deleteButton.getWidth() / 2;

									int moduleId = selectedNotice.entry.numModule;
									// An entry's own button takes precedence over the shared enter
									// button.
									if (selectedNotice.entry.button != null) {
										int actionX = detailBg.getWidth() / 2 + panelX - 10
												- selectedNotice.entry.button.getWidth();
										deleteX = detailBg.getWidth() / 2 + panelX + 10;

										selectedNotice.entry.button.setVisible(true);
										selectedNotice.entry.button.setPosition(
												actionX, buttonY);
										selectedNotice.entry.button
												.draw(gl);
									} else {
										if (moduleId > 0) {
											// the enter button only shows while the target module is not open
											if (PowerPanel.getCurrent()
													.getFunctionRects(moduleId) == null) {
												int actionX = detailBg.getWidth() / 2 + panelX - 10
														- enterButton.getWidth();
												deleteX = detailBg.getWidth() / 2 + panelX + 10;

												enterButton.setVisible(true);
												enterButton.setPosition(
														actionX, buttonY);
												enterButton.draw(gl);
											} else {
												enterButton
														.setVisible(false);
											}
										} else {
											enterButton.setVisible(false);
										}

									}

									deleteButton.setPosition(deleteX, buttonY);
									deleteButton.draw(gl);
								}
							}
						}
					}
				}
			}
		} else if (currentTab == 2) {
			// Request deletions only remove the child; there is no selection to move.
			synchronized (requestList) {
				if (pendingRequestDelete) {
					if (requestList != null) {
						requestList.removeChild(pendingRequestRemoval);
						pendingRequestRemoval.entry = null;
						pendingRequestRemoval = null;
					}

					pendingRequestDelete = false;
				}
			}
			if (requestList != null) {
				requestList.draw(gl);
			}
		} else if (currentTab == 3) {
			// Same deletion and neighbour-selection rules as the notice tab, applied to mailList
			// and selectedMail.
			synchronized (mailList) {
				// apply a queued deletion and move the selection to a neighbour
				if (pendingMailDelete) {
					if (mailList != null) {
						int removalIndex = -1;

						for (int i = 0; i < mailList.getChildCount(); i++) {
							if (pendingMailRemoval == mailList.getChild(i)) {
								removalIndex = i;
								break;
							}
						}
						mailList.removeChild(pendingMailRemoval);
						pendingMailRemoval.entry = null;
						pendingMailRemoval = null;
						contentView = null;
						Widget child;
						if (removalIndex - 1 >= 0) {
							child = mailList.getChild(removalIndex - 1);
							if (child != null) {
								selectedMail = ((LockButtonView) child);
							} else {
								child = mailList.getChild(removalIndex + 1);
								if (child != null) {
									selectedMail = ((LockButtonView) child);
								}
							}
						} else if (removalIndex - 1 == -1) {
							child = mailList.getChild(0);
							if (child != null) {
								selectedMail = ((LockButtonView) child);
							}
						}
					}
					pendingMailDelete = false;
				}
			}
			if (mailList != null) {
				mailList.draw(gl);

				if (deleteAllButton != null) {
					deleteAllButton.setPosition(
							mailList.getX() + mailList.getWidth() / 2
									- deleteAllButton.getWidth() / 2,
							mailList.getY() + mailList.getHeight() + 5);
					deleteAllButton.draw(gl);
				}

				if (detailBg != null) {
					int panelX = getX() + getWidth() - 15 - detailBg.getWidth();
					int panelY = getY() + 45;

					detailBg.draw(gl, panelX, panelY, 20);

					if (selectedMail != null) {
						int startX = panelX + 20;
						int startY = panelY + 15;
						if (selectedMail.entry != null) {
							if (selectedMail.entry.read) {
								// Locked mail shows flaggedIcon in place of readIcon.
								if (selectedMail.entry.locked) {
									flaggedIcon.draw(gl, startX, startY, 20);
								} else {
									readIcon.draw(gl, startX, startY, 20);
								}
								textPaint.setColor(-1);

								Graphics.get(gl).drawString(gl,
										selectedMail.entry.title, startX
												+ senderIcon.getWidth() + 7,
										startY + senderIcon.getHeight() / 2, 6, textPaint);

								CommonUtil.drawGlText(gl,
										"" + CommonUtil.formatDuration(GameData.getServerTime() - selectedMail.entry.time),
										detailBg.getWidth() + panelX - 20, startY + senderIcon.getHeight() / 2,
										10, textPaint);

								if (!CommonUtil.isEmpty(selectedMail.entry.note)) {
									if (contentView == null) {
										textPaint.setTextSize(17);

										int contentY = readIcon.getHeight() + startY + 15;

										int w = detailBg.getWidth() - 40;
										int maxHeight = detailBg.getHeight()
												+ panelY - contentY - 80;
										contentView = new NoteView(getContext(), textPaint,
												getLayerId());

										contentView.setSize(w - 10, maxHeight);

										contentView.setText(selectedMail.entry.note,
												"|", -1);
										contentView.setSize(w - 10,
												contentView.getContentHeight());

										contentScroll = new ButtonListener(getContext());
										contentScroll.setSize(w, maxHeight);
										contentScroll.setScrollMode(0);
										contentScroll.setPosition(startX,
												contentY);

										contentScroll.addChild(contentView);
										contentView.attachTo(contentScroll);
									}

									if (contentScroll != null) {
										contentScroll.draw(gl);
									}
								}

								// Unlike notices, mail always shows the enter button beside
								// delete, 10 px either side of the panel centre.
								if (deleteButton != null) {
									int buttonY = detailBg.getHeight()
											+ panelY - 15
											- deleteButton.getHeight();
									int actionX = detailBg.getWidth() / 2
											+ panelX - 10 - enterButton.getWidth();
									int deleteX = detailBg.getWidth() / 2
											+ panelX + 10;
									enterButton.setVisible(true);
									enterButton.setPosition(actionX, buttonY);
									enterButton.draw(gl);
									deleteButton.setPosition(deleteX, buttonY);
									deleteButton.draw(gl);
								}
							}
						}
					}
				}
			}
		}
		if ((popupShown) && (popup != null)) {
			popup.drawScreen(0, 0, gl);
			popup.drawOverlay(0, 0, gl);
		}
	}

	@Override
	public void close() {
		instance.setDismissed(true);

		PowerPanel.currentMenu = getParentMenu();

		instance.selectedRequest = null;
		instance.selectedNotice = null;
		instance.selectedMail = null;
		instance.noticeList = null;
		instance.requestList = null;
		instance.mailList = null;

		instance.pendingNoticeDelete = false;

		instance.pendingRequestDelete = false;

		instance.pendingMailDelete = false;
		instance.pendingNoticeRemoval = null;

		instance.pendingRequestRemoval = null;

		instance.pendingMailRemoval = null;
		releaseTextures();

		PowerPanel.getCurrent().setFunctionVisible(51, false);

		boolean hasUnread = false;
		Vector data = MessageManager2.getInstance().getList(1);
		for (int i = 0; (data != null) && (i < data.size()); i++) {
			((Message2) data.elementAt(i)).isNew = false;
			if (!((Message2) data
					.elementAt(i)).read) {
				hasUnread = true;
			}
		}
		data = MessageManager2.getInstance().getList(2);
		for (int i = 0; (data != null) && (i < data.size()); i++) {
			((Message2) data.elementAt(i)).isNew = false;
		}
		if ((data != null) && (data.size() > 0)) {
			hasUnread = true;
		}
		data = MessageManager2.getInstance().getList(3);
		for (int i = 0; (data != null) && (i < data.size()); i++) {
			((Message2) data.elementAt(i)).isNew = false;
			if (!((Message2) data
					.elementAt(i)).read) {
				hasUnread = true;
			}
		}
		if ((!hasUnread) && (PowerPanel.getCurrent().getFunctionRects(51) != null)) {
		}
	}

	/**
	 * Reads the mail file for the current role, splits it into CRLF lines and each line into comma
	 * fields. Each row with at least six fields is added to MessageManager2 as id, sender name,
	 * title, time, read flag and flagged flag; a row such as 7,a,b,1000,1,0 gives id 7 and time
	 * 1000. Shorter rows are skipped, and empty text adds nothing.
	 */
	public static void loadMailFromFile() {
		String fileName = "/data/mail" + GameData.getInstance().teamRoles[GameData.selfIndex].getId() + ".txt";

		String data = GameUtil.readText(fileName);

		String[][] dataArr2 = (String[][]) null;
		if (!CommonUtil.isEmpty(data)) {
			String[] dataArr1 = GameUtil.split(data, "\r\n");

			for (int i = 0; (dataArr1 != null) && (i < dataArr1.length); i++) {
				String[] subData = GameUtil.split(dataArr1[i], ",");

				if (subData != null) {
					dataArr2 = GameUtil.append(dataArr2, subData);
				}
			}
			DebugLog.logArray(logTag, "loadMailFromFile", dataArr2, "dataArr2");
			for (int i = 0; (dataArr2 != null) && (i < dataArr2.length); i++)
				if ((dataArr2[i] != null) && (dataArr2[i].length >= 6)) {
					int id = GameUtil.toInt(dataArr2[i][0]);
					String senderName = dataArr2[i][1];
					String title = dataArr2[i][2];
					long mailTime = GameUtil.toLong(dataArr2[i][3]);
					boolean read = GameUtil.toBoolean(dataArr2[i][4]);
					boolean flagged = GameUtil.toBoolean(dataArr2[i][5]);
					MessageManager2.getInstance().addMail(id, senderName,
							title, mailTime, read, flagged, false);
				}
		}
	}

	/**
	 * Writes one CRLF-terminated line per mail: id, title, note, time, then read and locked as 1
	 * or 0. The file goes in the data folder under GameUtil.getRootPath, with the role id in its
	 * name. Null entries are skipped, and an empty list writes empty text.
	 */
	public static void saveMailToFile() {
		String data = "";

		Vector mailList = MessageManager2.getInstance().getList(3);
		for (int i = 0; (mailList != null) && (i < mailList.size()); i++) {
			Message2 msg = (Message2) mailList.elementAt(i);

			if (msg != null) {
				int id = msg.id;
				String title = msg.title;
				String note = msg.note;
				long time = msg.time;
				boolean read = msg.read;
				boolean flagged = msg.locked;
				data = data + id + "," + title + "," + note + ","
						+ time + "," + (read ? 1 : 0) + ","
						+ (flagged ? 1 : 0) + "\r\n";
			}
		}
		DebugLog.log(logTag, "saveMailToFile", "data=" + data);

		String fileName = "mail" + GameData.getInstance().teamRoles[GameData.selfIndex].getId() + ".txt";

		CommonUtil.writeFile(data.getBytes(), GameUtil.getRootPath() + "/data/" + fileName);
	}

	/**
	 * Created lazily by getDetailView and dropped by release.
	 */
	private SocketMessageListener detailView;

	public SocketMessageListener getDetailView() {
		if (detailView == null) {
			detailView = new SocketMessageListener(this);
		}
		return detailView;
	}

	/**
	 * Builds a reply for the selected request and hands it to NetRequest. Each handled id starts
	 * the body with the id as a short and the user id as UTF (an empty string when it is null),
	 * followed by the friend id as an int; 2859 also appends the entry's actstate. Ids not handled
	 * here send an empty body. text is logged and passed to NetRequest with the request.
	 */
	final void sendFriendAction(int msgId) {
		try {
			// Blocks touches in onTouch; both early returns and the catch below clear it again.
			sending = true;

			String text = "";
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(byteStream);

			if (msgId == 2204) {
				dos.writeShort(msgId);
				dos.writeUTF(GameData.userId != null ? GameData.userId : "");

				// Without a selected request that carries data, only the id and the user id are
				// written.
				if ((selectedRequest != null) && (selectedRequest.entry != null)
						&& (selectedRequest.entry.data != null)) {
					dos.writeInt(selectedRequest.entry.data.optInt(
							"friendId"));

					text = "发送祝福好友"
							+ selectedRequest.entry.data.optString("friendName");
				}

			} else if (msgId == 2202) {
				dos.writeShort(msgId);
				dos.writeUTF(GameData.userId != null ? GameData.userId : "");

				if ((selectedRequest != null) && (selectedRequest.entry != null)
						&& (selectedRequest.entry.data != null)) {
					dos.writeInt(selectedRequest.entry.data.optInt(
							"friendId"));

					text = "发送添加"
							+ selectedRequest.entry.data.optString("friendName")
							+ "为好友";
				}

			} else {
				int playerId;

				if (msgId == 1711) {
					dos.writeShort(msgId);
					dos.writeUTF(GameData.userId != null ? GameData.userId : "");

					if ((selectedRequest != null) && (selectedRequest.entry != null)
							&& (selectedRequest.entry.data != null)) {
						playerId = selectedRequest.entry.data.optInt("friendId");

						// Two local checks refuse the reply before anything is sent: an escort is
						// already accepted, or the friend already appears in escortList. Each
						// check shows a MessageBox and clears sending.
						if (SkillPanel.countdownShowing) {
							MessageBox.show("提示", "您已接受别的玩家的护送请求了！", new EquipMountHandler(this));

							sending = false;
							return;
						}
						for (int i = 0; (GameData.getInstance().escortList != null)
								&& (i < GameData.getInstance().escortList.length); i++) {
							if (GameData.getInstance().escortList[i].getId() == playerId) {
								MessageBox.show("提示", "该好友已经开始护花了！", new EquipMountConfirmHandler(this));

								sending = false;
								return;
							}
						}
						dos.writeInt(playerId);

						text = "发送接受好友“" + selectedRequest.entry.data.optString("friendName") + "”护花邀请";

					}
				} else if (msgId == 2859) {
					dos.writeShort(msgId);
					dos.writeUTF(GameData.userId != null ? GameData.userId : "");

					if ((selectedRequest != null) && (selectedRequest.entry != null)
							&& (selectedRequest.entry.data != null)) {
						playerId = selectedRequest.entry.data.optInt("friendId");
						dos.writeInt(playerId);

						int state = selectedRequest.entry.data.optInt("actstate");
						dos.writeInt(state);

						DebugLog.log(logTag, "接受的状态：" + state + "邀请者的id：" + selectedRequest.entry.data.optInt("friendId"));

						// An actstate of 0 is described as a refusal, and any other value as an
						// acceptance.
						text = selectedRequest.entry.data.optString("friendName")
								+ "的邀请！" + (state == 0 ? "==》拒绝" : "==》接受");
					}
				}
			}
			DebugLog.log(logTag, "sendData", text);
			MessageHttpListener la = new MessageHttpListener(this);
			la.messageView = selectedRequest;
			NetRequest.send(msgId, byteStream.toByteArray(), la, text, false, true);
		} catch (Exception e) {
			sending = false;
			e.printStackTrace();
		}
	}

	/**
	 * Queued deletions: a flag asks draw() to remove the matching pending view from its list on
	 * the next frame showing that tab, after which both are cleared. close() drops any deletions
	 * still queued.
	 */
	boolean pendingNoticeDelete, pendingMailDelete;

	boolean pendingRequestDelete;

	MessageItemView pendingRequestRemoval;

	EnterButtonView pendingNoticeRemoval;

	LockButtonView pendingMailRemoval;
}
