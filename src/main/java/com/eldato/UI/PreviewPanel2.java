/*
 * Row widget for one FunctionItem in CrossServerMenu. The constructor loads the item's icon from
 * /ui/, sizes the row to hdIcon's width and the taller of the two heights, and creates an Enter
 * button for unlocked items or a flag-loaded fallback image for locked ones. draw places the
 * background, icon, button and a lazily built description box, each centred vertically in the row.
 * onTouch passes events to the button first, then to an unlocked item.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.UI.NoteView;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

import javax.microedition.khronos.opengles.GL10;

class PreviewPanel2 extends Widget
{
	PreviewPanel2 self = this;
	FunctionItem item;
	private NoteView infoLabel;
	private Image image;
	private Image fallbackImage;
	private Button2 enterButton;
	final CrossServerMenu owner;

	public PreviewPanel2(CrossServerMenu owner, Context context, FunctionItem item)
	{
		super(context);
		this.owner = owner;
		this.item = item;
		if (item != null)
		{
			String texPath = "/ui/" + item.iconPath;
			image = ImageLoader.loadImage(texPath, CrossServerMenu.getBgId());
			// For example, a 120-pixel image against an 80-pixel hdIcon gives a 120-pixel row; an
			// image 80 pixels or shorter gives 80.
			if (image.getHeight() > owner.hdIcon.getHeight())
			{
				setSize(owner.hdIcon.getWidth(), image.getHeight());
			}
			else
			{
				setSize(owner.hdIcon.getWidth(), owner.hdIcon.getHeight());
			}
			if (item.unlocked)
			{
				enterButton = new Button2(getContext());
				enterButton.setImage(owner.btnNormal);
				enterButton.setPressedImage(owner.btnPressed);
				enterButton.setText("进入");
				enterButton.setClickListener(new EnterClickListener(this, owner));
			}
			else
			{
				fallbackImage = ImageLoader.loadImageWithFlag(texPath, CrossServerMenu.getBgId(), true);
			}
		}
	}

	@Override
	public void close()
	{
	}

	@Override
	public void release()
	{
	}

	@Override
	public void draw(GL10 gl)
	{
		int px = getX();
		int py = getY();
		int w = getWidth();
		int h = getHeight();
		// y centres hdIcon vertically in the row and is the base for centring the description box.
		int y = py + (h - owner.hdIcon.getHeight()) / 2;

		owner.hdIcon.draw(gl, px, y, 20);

		if (enterButton != null)
		{
			// The button is right-aligned with an 8-pixel margin and centred vertically, and is
			// repositioned on every draw.
			enterButton.setPosition(px + w - enterButton.getWidth() - 8, py + (h - enterButton.getHeight()) / 2);
			enterButton.draw(gl);
		}

		if (item != null)
		{
			if (!item.unlocked)
			{
				fallbackImage.draw(gl, px, py + (h - fallbackImage.getHeight()) / 2, 20);
			}
			else
			{
				item.draw(gl, px, py + (h - item.getHeight()) / 2);
			}

			// Text starts 10 pixels right of whichever image is drawn: the item itself when
			// unlocked, the fallback image when locked.
			int infoX = px + item.getWidth() + 10;
			if (!item.unlocked)
			{
				infoX = px + fallbackImage.getWidth() + 10;
			}

			// Without a button the text reaches 5 pixels before hdIcon's right edge; with one it
			// stops 5 pixels before the button. For px 0, icon width 60 and hdIcon width 400 with
			// no button, infoX is 70 and the width 325.
			int infoWidth = owner.hdIcon.getWidth() + px - 5 - infoX;
			if (enterButton != null)
			{
				infoWidth = enterButton.getX() - infoX - 5;
			}

			// The box is three text lines high.
			int infoHeight = GameUtil.textHeight(owner.textPaint) * 3;
			int infoY = (owner.hdIcon.getHeight() - infoHeight) / 2 + y;

			// the description text box is created lazily on first draw
			if (infoLabel == null && item.descriptions != null)
			{
				infoLabel = new NoteView(getContext(), owner.textPaint, CrossServerMenu.getBgId());
				infoLabel.setSize(infoWidth, infoHeight);
				// descriptions[0] is used while locked and descriptions[1] once unlocked; text and
				// size are fixed at creation, so a later unlock or resize does not change them.
				String desc = !item.unlocked ? item.descriptions[0] : item.descriptions[1];
				infoLabel.setText(desc, "#", -1);
			}

			if (infoLabel != null)
			{
				int textY = (owner.hdIcon.getHeight() - infoLabel.getHeight()) / 2 + y;
				infoLabel.setPosition(infoX, textY);
				infoLabel.draw(gl, 0);
			}
		}
	}

	@Override
	public boolean onTouch(MotionEvent e)
	{
		// The item is tried only when the button is absent or does not handle the event, and only
		// while the item is unlocked.
		return (enterButton != null && enterButton.onTouch(e))
				|| (item != null && item.unlocked && item.onTouch(e));
	}
}
