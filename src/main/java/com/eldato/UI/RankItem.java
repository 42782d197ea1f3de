package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;

import javax.microedition.khronos.opengles.GL10;

/**
 * One row of the weekly flower ranking on the photo screen: rank, name and flowers, in the
 * columns of the ranking's header. Tapping a row selects it and asks for that player's album.
 */
class RankItem extends Widget {
	final FlowerPhotoScreen owner;
	int playerId;
	int level;
	int flowerCount;
	int rank;
	String name;
	boolean selected;
	// the player is a friend of the player's
	boolean friend;
	Image headImage;

	RankItem(FlowerPhotoScreen owner, Context context, int playerId, int level, int flowerCount, int rank, String name) {
		super(context);
		this.owner = owner;
		this.playerId = playerId;
		this.level = level;
		this.flowerCount = flowerCount;
		this.rank = rank;
		this.name = name;
		setSize(400, 30);
	}

	int getPlayerId() {
		return playerId;
	}

	void setFriend(boolean friend) {
		this.friend = friend;
	}

	@Override
	public void draw(GL10 gl) {
		Image bg = selected ? owner.xhbBg03 : owner.xhbBg02;
		if (bg != null) {
			bg.draw(gl, getX(), getY(), 20);
		}
		int y = getY() + getHeight() / 2;
		Graphics g = Graphics.get(gl);
		g.drawString(gl, String.valueOf(rank), getX() + 33, y, 3, owner.textPaint);
		g.drawString(gl, friend ? name + "(友)" : name, getX() + 88, y, 3, owner.textPaint);
		g.drawString(gl, String.valueOf(flowerCount), getX() + 168, y, 3, owner.textPaint);
	}

	/**
	 * A release on the row selects it, alone in the list, and opens the player's album.
	 */
	@Override
	public boolean onTouch(MotionEvent event) {
		if (!contains((int) event.getX(), (int) event.getY())) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP && owner.rankItem != this) {
			if (owner.rankItem != null) {
				owner.rankItem.selected = false;
			}
			selected = true;
			owner.rankItem = this;
			owner.requestPhotoAlbum(playerId);
		}
		return true;
	}
}
