/*
 * Draws one server as a large card from a row of strings. Index 0 is the id, 1 the name, 2 a flag
 * that disables the enter button when it is 1, 3 a flag that shows `serverBarImage`, and 4 the
 * note text. The enter button's click goes to `EnterServerAction`. The button's enabled state is
 * worked out again on every draw. While LoginView is connecting, every slot except the one whose
 * id equals `GameData.serverId` is disabled. Otherwise the button is enabled unless flag 2 is 1.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.GameData;
import com.eldato.UI.NoteView;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;

class ServerSlotLarge extends Widget
{

	public ServerSlotLarge(LoginView loginview, Context context, String as[], int i)
	{
		super(context);
		noteStyle = GameUtil.createPaint(android.graphics.Paint.Style.FILL, 15F);
		loginView = loginview;
		noteStyle.setFakeBoldText(true);
		serverData = as;
		serverIndex = i;
		actionBtn = new Button2(context);
		actionBtn.setNormalImage(loginview.smallBtnImage);
		actionBtn.setPressedImage(loginview.smallBtnPressImage);
		actionBtn.setDisabledImage(loginview.smallBtnGrayImage);
		actionBtn.setText("\u8FDB\u5165");
		// Starting state of the button; draw recomputes it on each frame.
		if(GameUtil.parseFlag(serverData[2]) == 1)
			actionBtn.setEnabled(false);
		actionBtn.setClickListener(new EnterServerAction(this, loginview));
	}

	@Override
	public void draw(javax.microedition.khronos.opengles.GL10 gl10)
	{
		int i = getX();
		int j = getY();
		int k = getWidth();
		int l = getHeight();
		// Odd indexes use the selected image and even ones the plain large image; only the plain
		// one sets the size.
		Image image = serverIndex % 2 != 0 ? loginView.slotSelectedImage : loginView.slotLargeImage;
		if(image != null)
		{
			image.draw(gl10, i, j, 20);
			int i1 = i + image.getWidth() / 2;
			noteStyle.setTextSize(20F);
			noteStyle.setColor(-1);
			// Name is centred horizontally, 124 px below the card's top.
			Graphics.getInstance(gl10).drawString(gl10, serverData[1], i1, j + 124, 17, noteStyle);
			if(GameUtil.parseFlag(serverData[3]) != 0)
			{
				// The bar is centred on x + 31, 9 px above the name line.
				int j1 = (i + 31) - loginView.serverBarImage.getWidth() / 2;
				loginView.serverBarImage.draw(gl10, j1, (j + 118) - 9, 20);
			}
			noteStyle.setTextSize(16F);
			int k1 = j + 154;
			// Starts the note 70 px left of centre, so its 140 px width is centred on the card.
			i1 -= 70;
			if(noteView == null)
			{
				// The note view is built once, on the first draw, so later changes to
				// serverData[4] are not shown.
				noteView = new NoteView(getContext(), noteStyle, LoginView.getScreenId());
				noteView.setSize(140, 28);
				noteView.setText(serverData[4], "|", -1);
			}
			if(noteView != null)
			{
				noteView.setPosition(i1, k1);
				noteView.draw(gl10, 1, 2, 255);
			}
			int l1 = image.getWidth() / 2 - actionBtn.getWidth() / 2 + i;
			actionBtn.setPosition(l1, j + 187);
			// While connecting, only slots that do not match are disabled here; the matching slot
			// keeps its current state.
			if(loginView.isSocketConnecting)
			{
				if(GameData.serverId != GameUtil.parseInt(serverData[0]))
					actionBtn.setEnabled(false);
			} else
			if(GameUtil.parseFlag(serverData[2]) != 1)
				actionBtn.setEnabled(true);
			actionBtn.draw(gl10);
		}
	}

	@Override
	public boolean onTouch(MotionEvent motionevent)
	{
		return actionBtn.onTouch(motionevent);
	}

	@Override
	public void update()
	{
	}

	/**
	 * Width and height come from the even image, even for odd slots; the height reaches at least
	 * to the bottom of the enter button, drawn at y + 187.
	 */
	@Override
	public int getWidth()
	{
		return loginView.slotLargeImage.getWidth();
	}

	@Override
	public void close()
	{
	}

	@Override
	public int getHeight()
	{
		return Math.max(loginView.slotLargeImage.getHeight(), 187 + actionBtn.getHeight());
	}

	private Button2 actionBtn;
	private Paint noteStyle;
	private NoteView noteView;
	/**
	 * Only its parity is used, to pick the background image.
	 */
	private int serverIndex;
	String serverData[];
	final LoginView loginView;

}
