/*
 * Draws and handles one player row in the flower photo screen's lists. The blessMode flag decides
 * how target is read: as a FriendManager for the bless list, or as an AttributeNames for nearby
 * and search results. draw lazily creates the row's button and a cached name-and-level texture. It
 * then lays out, from left to right, the background, an online/type icon, the star row, the text,
 * and then a status label or an action button. onTouch selects the row on release and asks the
 * owner to show the player. onClick, fired by the button, checks limits before sending a bless or
 * add-friend action through the owner.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.FriendManager;
import com.eldato.XianMo_OL.GameData;
import com.eldato.engine.GameUtil;
import com.eldato.engine.Rankable;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;

import javax.microedition.khronos.opengles.GL10;

/**
 * 显示玩家信息的item
 */

class FriendItemView extends Widget implements ClickListener {

	/**
	 * Every use casts this by blessMode, so it must be a FriendManager when blessMode is true and
	 * an AttributeNames otherwise.
	 */
	Rankable target;

	/**
	 * This stays null until the first draw creates it, which is why onTouch checks it before
	 * forwarding events.
	 */
	Button2 button;

	final FlowerPhotoScreen owner;

	// 是否是祝福列表内容(祝福列表和好友列表之一)
	boolean blessMode;

	/**
	 * Holds the player id given to the constructor. draw compares it with the own role's id to
	 * pick the self label, and a release passes it to showPlayerInfo.
	 */
	int level;

	// 是否在该位置点下了鼠标
	boolean pressed;

	// 是否鼠标在上面
	boolean hovered;

	/**
	 * This count also sizes the name texture, whose width is this many stars plus 5-pixel gaps.
	 */
	private int starCount = 5;

	// 玩家名字和等级纹理
	Image levelTexture;

	// The screen reads the row under these names: the player's id (what the constructor takes as
	// level), whether it is a friend's row (the bless list), the player's record, the shown name,
	// the head picture it gives back to the image cache, and the row's button.
	int playerId;
	boolean isFriend;
	Rankable data;
	String name;
	Image headImage;
	Button2 statusButton;
	// the row's position in GameData friends, kept by the screen
	int index;

	/**
	 * The row takes the size of the hygl02 background, so the owner's images must be loaded before
	 * rows are built.
	 */
	public FriendItemView(FlowerPhotoScreen owner, Context context,
			Rankable target, boolean blessMode, int level) {
		super(context);
		this.owner = owner;
		this.target = target;
		this.blessMode = blessMode;
		this.level = level;
		this.playerId = level;
		this.isFriend = blessMode;
		this.data = target;
		this.name = blessMode ? ((FriendManager) target).getName() : ((AttributeNames) target).name;
		setSize(owner.hygl02.getWidth(), owner.hygl02.getHeight());
	}

	/**
	 * 初始化按钮
	 */
	private void initButton() {
		if (button == null) {
			button = new Button2(getContext());
			// statusButton refers to the same object under the name the screen reads.
			statusButton = button;

			button.setClickListener(this);
		}
	}

	@Override
	public void draw(GL10 gl) {

		initButton();

		Image bg;

		int x = getX();
		int y = getY();

		// The selected row shows hygl02, and every other row shows hygl03.
		if (owner.selectedItem == this) {

			bg = FlowerPhotoScreen.instance.hygl02;
		} else {

			bg = FlowerPhotoScreen.instance.hygl03;
		}

		bg.draw(gl, x, y, 20);
		x += 10;
		// 类型图标
		Image levelImg;
		// Both branches map type 1 to menuIcon04 and any other type to menuIcon05, and use the
		// Flip variant when the player is offline.
		if (blessMode) {
			if (((FriendManager) target).isOnline()) {
				if (((FriendManager) target).getType() == 1) {
					levelImg = owner.menuIcon04;
				} else

					levelImg = owner.menuIcon05;
			} else {
				if (((FriendManager) target).getType() == 1) {
					levelImg = owner.menuIcon04Flip;
				} else

					levelImg = owner.menuIcon05Flip;
			}
		} else {
			if (((AttributeNames) target).getType() == 1) {
				if (((AttributeNames) target).online) {
					levelImg = owner.menuIcon04;
				} else
					levelImg = owner.menuIcon04Flip;
			} else {
				if (((AttributeNames) target).online) {
					levelImg = owner.menuIcon05;
				} else
					levelImg = owner.menuIcon05Flip;
			}
		}
		levelImg.draw(gl, x, y + bg.getHeight() / 2, 6);
		x = x + levelImg.getWidth() + 10;
		// 星星和祝福
		for (int i = 0; i < starCount; i++) {
			Image star;
			// Only bless rows light stars, the first getStarCount() of them; other rows show every
			// star unlit.
			if (blessMode) {
				if (i < ((FriendManager) target).getStarCount()) {
					star = owner.starImage01;
				} else {
					star = owner.starImage02;
				}
			} else {
				star = owner.starImage02;
			}

			star.draw(gl, x + (owner.starImage01.getWidth() + 5) * i, y
					+ bg.getHeight() / 2 + levelImg.getHeight() / 2, 36);
		}

		// The texture is built once per row and then reused, so a later change of name or level is
		// not redrawn.
		if (levelTexture == null) {
			textWidth = 0;
			// Example: with 16-pixel stars the width is 16*5 + 5*4 = 100 pixels, which matches the
			// width of the star row.
			textWidth = (owner.starImage01.getWidth() * starCount)
					+ (5 * (starCount - 1));
			Bitmap b = Bitmap.createBitmap(textWidth, owner.rowHeight,
					Bitmap.Config.ARGB_4444);

			Canvas canvas = new Canvas(b);

			int tx, ty;

			tx = 0;
			ty = tx + owner.rowHeight - 5;

			if (blessMode)
				nameText = ((FriendManager) target).getName();
			else
				nameText = ((AttributeNames) target).name;

			canvas.drawText(nameText, tx, ty, owner.textPaint);

			// This local game level shadows the field only inside this block; the self check
			// further down reads the field, which holds the player id.
			int level;
			if (blessMode)
				level = ((FriendManager) target).getLevel();

			else
				level = ((AttributeNames) target).getLevel();

			String levelStr = level + "级";

			int levelTw = GameUtil.measureText(owner.textPaint, levelStr);

			// Right-aligns the level text at the texture's right edge, with the name on the left.
			tx = textWidth - levelTw;

			canvas.drawText(levelStr, tx, ty, owner.textPaint);

			levelTexture = Graphics.createImage(b);

		}

		// 名字和等级
		levelTexture.draw(gl, x, y + bg.getHeight() / 2
				- levelImg.getHeight() / 2, 20);
		// The button or label slot starts 10 pixels past the text.
		x += textWidth + 10;

		// 按钮---------------------------------------
		y += (owner.hygl02.getHeight() - owner.btnNormal.getHeight()) / 2;
		// Both branches overwrite this value, and friendIndex keeps the same result, which is -1
		// when the player is not in the friends array.
		int index = -2;

		if (!blessMode)
			index = friendIndex = owner.indexOfFriend(((AttributeNames) target)
					.getId(), GameData.getInstance().friends);
		else if (blessMode) {
			index = owner.indexOfFriend(((FriendManager) target)
					.getId(), GameData.getInstance().friends);
			friendIndex = index;
		}

		String buttonLabel = "";

		// Labels are chosen in order: the player's own row, then an already-blessed friend, then a
		// nearby or search player already in the friends array. Only a row matching none of these
		// draws a button.
		if (level == GameData.getInstance().teamRoles[GameData.selfIndex].getId()) {

			buttonLabel = "本尊";
		}

		else if (blessMode
				&& GameUtil.contains(GameData.getInstance().blessingIds,
						((FriendManager) target).getId()))

		{
			buttonLabel = "已祝福";
		} else if (!blessMode && index >= 0) {
			buttonLabel = "好友";
		} else {
			Image normalImage, pressedImage;
			// The greyed Flip images are used when isFriend() is false or no blessings remain. The
			// button still draws, and onClick shows the matching message.
			if ((blessMode && ((FriendManager) target).isFriend() == false)
					|| (blessMode && GameData.getInstance().getRemainingBlessings() <= 0)
					|| (blessMode && GameUtil.contains(
							GameData.getInstance().blessingIds,
							((FriendManager) target).getId()))) {

				normalImage = owner.btnNormalFlip;
				pressedImage = owner.btnPressedFlip;
			} else {

				normalImage = owner.btnNormal;
				pressedImage = owner.btnPressed;

			}

			button.setNormalImage(normalImage);
			button.setPressedImage(pressedImage);
			if (blessMode) {
				button.setText("祝福");
			} else {
				button.setText("加好友");
			}

			button.setPosition(x, y);
			button.draw(gl);
		}

		if (!buttonLabel.equals("")) {

			// Moves to the centre of the slot a button would fill, where the label text is drawn.
			x += owner.btnNormal.getWidth() / 2;
			y += owner.btnNormal.getHeight() / 2;

			Graphics.getInstance(gl).drawText(gl, buttonLabel, x, y, 3,
					owner.textPaint);
		}

	}

	// 当前加载的好友是在好友列表中的第几项
	// 不存在则为-1
	int friendIndex;

	/**
	 * Set when the texture is built and reused on later draws to place the button slot.
	 */
	int textWidth = 0;
	String nameText = "";

	@Override
	public void onEnter() {

	}

	@Override
	public boolean onTouch(MotionEvent event) {

		boolean result = true;
		if (!GameUtil.isInside(getX(), getY(), getWidth(), getHeight(), (int)
				event.getX(), (int) event.getY(), 1, 1)) {
			// Leaving the row deactivates the button only if the pointer had been over it, and
			// returning false lets other widgets take the event.
			if (hovered) {

				if (button != null) {
					button.setActive(false);
				}

			}

			hovered = false;
			return false;
		} else {
			hovered = true;

		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			// While the photo panel is busy, a down is dropped without setting pressed or reaching
			// the button.
			if (owner.photoPanel != null && owner.photoPanel.busy) {
				break;
			}
			// The button sees the down only when the matching list (friend list in bless mode,
			// nearby list otherwise, or search list in search mode) holds fewer than 10 entries.
			// The same gate is applied on release and in onClick.
			if ((blessMode && owner.friendList != null && owner.friendList
					.size() < 10)
					|| (!blessMode && owner.nearbyList != null && owner.nearbyList
							.size() < 10)
					|| (owner.listMode == owner.MODE_SEARCH
							&& owner.searchList != null
							&& owner.searchList.size() < 10 && button != null)) {
				if (button != null)
					button.onTouch(event);

			}

			pressed = true;

			break;
		case MotionEvent.ACTION_MOVE:

			if (button != null)
				button.onTouch(event);

			break;
		case MotionEvent.ACTION_UP:

			// Selection needs an earlier down, the same list-size gate, and a row that is not
			// already selected; pressed is cleared only when selection happens.
			if ((pressed)
					&& ((blessMode && owner.friendList != null && owner.friendList
							.size() < 10)
							|| (!blessMode && owner.nearbyList != null && owner.nearbyList
									.size() < 10)
							|| (owner.listMode == owner.MODE_SEARCH
									&& owner.searchList != null && owner.searchList
									.size() < 10))
					&& (owner.selectedItem != this)

			) {
				owner.selectedItem = this;
				owner.showPlayerInfo(owner.selectedItem.level);
				pressed = false;

			}
			// The release always reaches the button, which is what fires its click.
			if ((button != null))
				button.onTouch(event);

			break;
		default:
			break;
		}
		return result;
	}

	@Override
	public void close() {

	}

	@Override
	public boolean onClick(Widget widget) {
		// Already-blessed friends and players already in the friends array fall into the two empty
		// branches, so a click on them does nothing.
		if (blessMode
				&& GameUtil.contains(GameData.getInstance().blessingIds,
						((FriendManager) target).getId())) {
		} else if (!blessMode
				&& owner.indexOfFriend(((AttributeNames) target).getId(),
						GameData.getInstance().friends) >= 0) {
		} else {

			DebugLog.print(FlowerPhotoScreen.TAG + "===glbutton_item==");

			// The remaining checks run in order, and each shows a message and stops. They are:
			// friends array at the Privilege.get(2) cap, already a friend, no blessings left,
			// isFriend() false, already blessed, and finally the list-size gate.
			if (!blessMode && (GameData.getInstance().friends != null)
					&& (GameData.getInstance().friends.length >= Privilege
							.get(2))) {

				MessageBox.show("提示", "您的好友数已达最大"
						+ Privilege.get(2), null);
			} else if (!blessMode
					&& owner.indexOfFriend(
							((AttributeNames) target).getId(),
							GameData.getInstance().friends) >= 0) {
				MessageBox.show("提示", "该玩家已经是您的好友了！",
						null);
			} else if (blessMode && (GameData.getInstance().getRemainingBlessings() <= 0)) {
				MessageBox.show("提示", "您今天的祝福次数已用完！",
						null);
			} else if (blessMode
					&& ((FriendManager) target).isFriend() == false) {
				MessageBox.show("提示", "您不是对方的好友，不能祝福！",
						null);
			} else if (blessMode
					&& GameUtil.contains(GameData.getInstance().blessingIds,
							((FriendManager) target).getId())) {
				MessageBox.show("提示", "已祝福过该玩家了！",
						null);
			} else if ((blessMode && owner.friendList != null && owner.friendList
					.size() < 10)
					|| (!blessMode && owner.nearbyList != null && owner.nearbyList
							.size() < 10)
					|| (owner.listMode == owner.MODE_SEARCH
							&& owner.searchList != null && owner.searchList
							.size() < 10)) {
				if (blessMode) {
					// Action 2204 is sent for a blessing and 2202 for a friend request; the friend
					// request also sets the owner's followMode.
					owner.sendPlayerAction(
							((FriendManager) target).getId(),
							(short) 2204);
					DebugLog.print(FlowerPhotoScreen.TAG + "==========="
							+ "祝福" + "===========");

				} else {

					owner.sendPlayerAction(
							((AttributeNames) target).getId(),
							(short) 2202);
					owner.followMode = owner.TYPE_FOLLOW_BYFRIENDS;
					DebugLog.print(FlowerPhotoScreen.TAG + "============"
							+ "加好友" + "===========");
				}

			}
		}
		// Returns true in every case, including when a message was shown instead of an action.
		return true;

	}
}
