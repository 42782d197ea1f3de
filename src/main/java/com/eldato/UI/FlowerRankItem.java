package com.eldato.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;

import javax.microedition.khronos.opengles.GL10;

class FlowerRankItem extends Widget {

	final FlowerPhotoScreen owner;

	Image cachedTexture;

	int style;

	int flowerCount;

	int rank;

	private int maxGift;
	int giftValue;

	// The photo screen builds a row from a conf row as (count, kind, cost, pay type, row index):
	// the row shows the count of flowers and the cost, with the coin of the pay type (1 copper).
	public FlowerRankItem(FlowerPhotoScreen owner, Context context, int flowerCount,
			int maxGift, int rank, int style, int giftValue) {
		super(context);
		this.owner = owner;
		// Matches the 195x25 bitmap cached in draw.
		setSize(195, 25);
		this.style = style;
		this.flowerCount = flowerCount;
		this.rank = rank;
		this.maxGift = maxGift;
		this.giftValue = giftValue;
		this.flowers = flowerCount;
		this.kind = maxGift;
		this.vipRequired = maxGift;
		this.cost = rank;
		this.currency = style;
	}

	// The same values under the names the screen reads: flowers given, kind (2 asks for VIP),
	// cost and its currency (1 copper, else gold); the icon the screen gives back to the cache.
	final int flowers;
	final int kind;
	final int vipRequired;
	final int cost;
	final int currency;
	Image iconImage;

	int getIndex() {
		return giftValue;
	}

	/**
	 * The reputation the giver earns: one point a flower.
	 */
	int getReputation() {
		return flowers;
	}

	@Override
	public void close() {

	}

	@Override
	public void draw(GL10 gl) {
		Image bg;
		if (owner.rewardItem == this)
			bg = owner.xhbBg03;
		else
			bg = owner.xhbBg02;
		int x = getX();
		int y = getY();

		bg.draw(gl, x, y, 20);

		Image badge;
		if (style == 1) {
			badge = owner.iconYl;
		} else {
			badge = owner.iconYb;
		}
		badge.draw(gl, x + 115, y + owner.xhbBg03.getHeight() / 2, 6);

		int tx, ty;

		tx = getX();
		ty = getY();

		// textPaint is shared. It is recoloured for style 2 and set back to white below, so other
		// rows don't inherit the colour.
		if (cachedTexture == null) {

			if (style == 2) {
				owner.textPaint.setColor(0xffb9882b);
			}
			Bitmap b = Bitmap.createBitmap(195, 25, Bitmap.Config.ARGB_4444);

			Canvas canvas = new Canvas(b);

			int baseline = owner.xhbBg03.getHeight() / 2
					+ owner.rowHeight / 2;

			String str = flowerCount + "朵鲜花";

			canvas.drawText(str, 40, baseline, owner.textPaint);

			str = "" + rank;

			// Converts the badge position to bitmap coordinates. Subtracting tx leaves badge width
			// + 120, so a 20px badge puts the rank at 140.
			canvas.drawText(str, badge.getWidth() + x + 115 + 5 - tx,
					baseline, owner.textPaint);

			owner.textPaint.setColor(0xffffffff);

			cachedTexture = Graphics.createImage(b);
		}

		cachedTexture.draw(gl, tx, ty, 20);
	}

	@Override
	public void onEnter() {

	}

	@Override
	public boolean onTouch(MotionEvent event) {
		boolean result = true;

		// Touching inside selects this row as the reward item. Outside returns false and the
		// selection is left unchanged.
		if (!GameUtil.isInside(getX(), getY(), getWidth(), getHeight(), (int)
				event.getX(), (int) event.getY(), 1, 1)) {
			result = false;
		} else

			owner.rewardItem = this;
		return result;

	}

	/**
	 * @return the giftValue
	 */
	public int getGiftValue() {
		return giftValue;
	}

	/**
	 * @return the maxGift
	 */
	public int getMaxGift() {
		return maxGift;
	}
}
