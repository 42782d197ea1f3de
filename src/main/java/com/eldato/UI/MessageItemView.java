/*
 * One request row in the mail dialog. The constructor reads entry.data: iconNum picks an icon
 * through PowerPanel, a non-empty leftBtn or rightBtn creates a button wired to the accept or
 * decline listener, and the height becomes the larger of titleBg and the icon. draw renders text
 * chosen by act. It builds a NoteView on the first draw for acts 2204, 2202 and 1711 and reuses it
 * afterwards, while act 2859 is drawn directly each frame with its expiry countdown. Buttons are
 * laid out from the right edge, and touches go only to them.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONObject;

import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Message2;
import com.eldato.UI.NoteView;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

class MessageItemView extends Widget {

	/**
	 * Points at this row. The button listeners copy it into the dialog's selectedRequest.
	 */
	MessageItemView self;
	final MailDialog screen;

	public MessageItemView(MailDialog maildialog, Context context,
			Message2 entry1) {
		super(context);
		self = this;
		screen = maildialog;
		entry = entry1;
		// A null entry creates no icon or buttons and skips the resize here.
		if (entry != null) {
			JSONObject jsonobject;
			int iconNum;
			if (entry.data != null) {
				jsonobject = entry.data;
				iconNum = jsonobject.optInt("iconNum");
				String filename = PowerPanel.getFunctionIcon(iconNum);
				// An empty icon name leaves icon null, so the row takes titleBg's size.
				if (!CommonUtil.isEmpty(filename)) {
					icon = ImageLoader.load(filename, MailDialog.getLayerId());
				}
				String leftBtnText = entry.data.optString("leftBtn");
				if (!CommonUtil.isEmpty(leftBtnText)) {
					leftButton = new Button2(context());
					leftButton.setNormalImage(maildialog.btnNormal
					);
					leftButton.setPressedImage(maildialog.btnPressed);

					leftButton.setText(leftBtnText);
					leftButton.setClickListener(new AcceptButtonListener(this, maildialog));
				}
				String rightBtnText = entry.data.optString("rightBtn");
				// SocketMessageListener stores an empty rightBtn for blessings (act 2204), so
				// those rows get only the left button.
				if (!CommonUtil.isEmpty(rightBtnText)) {
					rightButton = new Button2(context());
					rightButton.setNormalImage(maildialog.deleteNormal
					);
					rightButton.setPressedImage(maildialog.deletePressed);

					rightButton.setText(rightBtnText);
					rightButton.setClickListener(new DeclineButtonListener(this, maildialog));
				}
			}
			// Example: titleBg 60 high with a 72-high icon gives a row height of 72, and a 50-high
			// icon keeps it at 60.
			if (icon != null) {
				if (screen.titleBg.getHeight() >= icon.getHeight()) {
					resize(screen.titleBg.getWidth(),
							screen.titleBg.getHeight());
				} else {
					resize(screen.titleBg.getWidth(),
							icon.getHeight());
				}
			} else {
				resize(screen.titleBg.getWidth(),
						screen.titleBg.getHeight());
			}
		}
	}

	// / <summary>
	// / 绘制方法
	// / </summary>
	@Override
	public void draw(GL10 g) {
		int x = left();
		int y = top();
		int w = width();
		int h = height();

		// Centres the background in a row taller than titleBg. Example: h 72 and titleBg 60 give
		// an offset of 6, and a row sized to titleBg gives 0.
		int bgOffsetY = (h - screen.titleBg.getHeight()) / 2;
		screen.titleBg
				.draw(g, x, y + bgOffsetY, 20);

		if (icon != null) {
			icon.draw(g, x + 1, h / 2 + y, 6);
		}

		// msg
		int msgTextOffsetX = x + 85;
		// The buffer is only read while a NoteView is being built, so the text is fixed at the
		// first draw.
		StringBuffer sbuff = new StringBuffer();
		sbuff.append("");

		// text
		screen.textPaint
				.setTextSize(15);

		String strTemp = null;
		int temp = 0;
		if (entry != null) {
			// 接受好友祝福
			if (entry.act == 2204) {

				if (entry.data != null) {
					temp = y + 8 + bgOffsetY;

					if (noteView == null) {
						strTemp = "好友" + "<0xff9afc00>"
								+ entry.data.opt("friendName") + "</>"
								+ "祝福了你";
						sbuff.append(strTemp);
						int lineHeight = GameUtil.fontHeight(
								screen.textPaint);
						noteView = new NoteView(context(),
								screen.textPaint,
								MailDialog.getLayerId());

						// A 300-wide area one line high. Act 1711 below gets two lines for its
						// longer text.
						noteView.setArea(300, lineHeight);
						noteView.setContent(sbuff.toString(), "|", -1);
					}

					if (noteView != null) {
						noteView.moveTo(msgTextOffsetX, temp);
						noteView.paint(g, 0);
					}

					CommonUtil.drawGlText(
							g,
							"发送时间："
									+ CommonUtil
											.formatRelativeTime(GameData.getServerTime()
													- entry.time), msgTextOffsetX,
							y + 33 + bgOffsetY, 20,
							screen.textPaint);
				}
			} else if (entry.act == 2202) {
				if (entry.data != null) {
					temp = y + 8 + bgOffsetY;
					if (noteView == null) {
						sbuff.append("<0xff9afc00>")
								.append(entry.data.opt("friendName"))
								.append("</>").append("加你为好友，是否加TA为好友？");

						int lineHeight = GameUtil.fontHeight(
								screen.textPaint);
						noteView = new NoteView(context(),
								screen.textPaint,
								MailDialog.getLayerId());

						noteView.setArea(300, lineHeight);
						noteView.setContent(sbuff.toString(), "|", -1);
					}

					if (noteView != null) {
						noteView.moveTo(msgTextOffsetX, temp);
						noteView.paint(g, 0);
					}

					CommonUtil.drawGlText(
							g,
							"发送时间："
									+ CommonUtil
											.formatRelativeTime(GameData.getServerTime()
													- entry.time), msgTextOffsetX,
							y + 33 + bgOffsetY, 20,
							screen.textPaint);
				}
			} else if (entry.act == 1711) {
				if (entry.data != null) {
					temp = y + 8 + bgOffsetY;

					if (noteView == null) {
						String tempStr;
						sbuff.append("<0xffff0000>");
						sbuff.append(entry.data.opt("friendName"));
						sbuff.append("</>");
						// opt returns null for a missing key. escortName is stored only when the
						// push carried an escort id, so otherwise the generic assist text is used.
						if (entry.data.opt("escortName") != null) {
							tempStr = "向你发送协助护送"
									+ ("<0xffff0000>" + entry.data
											.opt("escortName") + "</>") + "请求，是否接受？";
							sbuff.append(tempStr);
						} else {
							sbuff.append("向你发送协助护花请求，是否接受？");
						}

						int lineHeight = GameUtil.fontHeight(
								screen.textPaint) * 2;
						noteView = new NoteView(context(),
								screen.textPaint,
								MailDialog.getLayerId());
						noteView.setArea(300, lineHeight);
						noteView.setContent(sbuff.toString(), "|", -1);
					}

					if (noteView != null) {
						noteView.moveTo(msgTextOffsetX, temp);
						noteView.paint(g, 0);
					}
				}
			} else if (entry.act == 2859) {// /< 触发众生塔
				if (entry.data != null) {
					temp = y + 8 + bgOffsetY;

					// The name and the invitation are two calls. The second starts at the name's
					// measured width in the same paint, so they read as one line.
					String temStr = "" + entry.data.opt("friendName");
					Graphics.get(g).drawOutlinedString(g, temStr,
							msgTextOffsetX, temp, -15275249,
							-16777216, 20,
							screen.textPaint);
					temStr = "邀请你一同闯荡众生塔，是否接受？";
					Graphics.get(g).drawOutlinedString(g, temStr, msgTextOffsetX
							+ CommonUtil.textWidth(screen.textPaint, ""
									+ entry.data.opt("friendName")), temp, -1,
							-16777216, 20,
							screen.textPaint);

					// The expiry line appears only while NpcTaskMenu has an invite timer, one font
					// height plus 5 below the text.
					if (NpcTaskMenu.getInviteTimer() != null) {
						temStr = NpcTaskMenu.getInviteTimer()
								.getFormattedTime(1)
								+ "后，邀请无效";
						int tipY = GameUtil.fontHeight(
								screen.textPaint) + temp + 5;
						CommonUtil
								.drawOutlinedText(g, temStr, msgTextOffsetX, tipY,
										-2216954, -16777216, 20,
										screen.textPaint);
					}

				}
			}
		}

		// Buttons are placed right to left from 5 px inside the right edge, with an 18 px gap only
		// when both exist. Example: x 0, w 400 and two 80-wide buttons put the right one at 315
		// and the left one at 217.
		x += w - 5;
		if (rightButton != null) {
			x -= rightButton.width();
			// Centres each button vertically in the row.
			rightButton.setPosition(x,
					(h - rightButton.height()) / 2 + y);

			rightButton.draw(g);
		}
		if (leftButton != null) {
			if (rightButton != null) {
				x -= 18;
			}
			x -= leftButton.width();
			leftButton.setPosition(x,
					(h - leftButton.height()) / 2 + y);

			leftButton.draw(g);
		}
	}

	@Override
	public boolean onTouch(MotionEvent motionevent) {
		boolean result = false;
		// The left button gets the event first, and the right button is asked only if the left
		// does not consume it. Touches elsewhere on the row are never consumed.
		if (leftButton != null && leftButton.onTouch(motionevent)) {
			result = true;
		} else {
			if (rightButton != null && rightButton.onTouch(motionevent)) {
				result = true;
			}
		}
		return result;
	}

	@Override
	public void refresh() {
	}

	@Override
	public void close() {
	}

	Message2 entry;
	private Image icon;
	private NoteView noteView;
	private Button2 leftButton;
	private Button2 rightButton;

}
