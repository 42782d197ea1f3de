/*
 * Smaller server card with the same row layout as the large one: id, name, enter-disable flag, bar
 * flag and note at indexes 0 to 4. Its click goes to `EnterSmallServerAction`. It always draws
 * `slotSmallImage` and puts the bar image at the top-left corner. The content is stacked with a
 * name line, a 20 px note below it, and the enter button. The button's enabled state follows the
 * same connecting rule as the large card and is recomputed on every draw.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.GameData;
import com.eldato.UI.NoteView;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;

class ServerSlotSmall extends Widget
{

	public ServerSlotSmall(LoginView loginview, Context context, String as[])
	{
		super(context);
		noteStyle = GameUtil.createPaint(android.graphics.Paint.Style.FILL, 15F);
		loginView = loginview;
		noteStyle.setFakeBoldText(true);
		serverData = as;
		actionBtn = new Button2(context);
		actionBtn.setNormalImage(loginview.smallBtnImage);
		actionBtn.setPressedImage(loginview.smallBtnPressImage);
		actionBtn.setDisabledImage(loginview.smallBtnGrayImage);
		actionBtn.setText("\u8FDB\u5165");
		if(GameUtil.parseFlag(serverData[2]) == 1)
			actionBtn.setEnabled(false);
		actionBtn.setClickListener(new EnterSmallServerAction(this, loginview));
	}

	@Override
	public void draw(javax.microedition.khronos.opengles.GL10 gl10)
	{
		int i = getX();
		int j = getY();
		int k = getWidth();
		int l = getHeight();
		if(loginView.slotSmallImage != null)
		{
			loginView.slotSmallImage.draw(gl10, i, j, 20);
			int i1 = i + loginView.slotSmallImage.getWidth() / 2;
			// Vertical stack: the name at y + 9, the note at y + 31 after the 22 px step, and the
			// button at y + 55 once 20 + 4 is added.
			int j1 = j + 9;
			noteStyle.setTextSize(20F);
			Graphics.getInstance(gl10).drawString(gl10, serverData[1], i1, j1, -1, 0, 17, noteStyle);
			if(GameUtil.parseFlag(serverData[3]) != 0)
				loginView.serverBarImage.draw(gl10, i, j, 20);
			j1 += 22;
			noteStyle.setTextSize(16F);
			// Shifts left by 70 so the 140 px note is centred under the name.
			i1 -= 70;
			if(noteView == null)
			{
				// Built lazily on the first draw only; the note text is fixed from then on.
				noteView = new NoteView(getContext(), noteStyle, LoginView.getScreenId());
				noteView.setSize(140, 20);
				noteView.setText(serverData[4], "|", -1);
			}
			if(noteView != null)
			{
				noteView.setPosition(i1, j1);
				noteView.draw(gl10, 1, 2, 255);
			}
			int k1 = loginView.slotSmallImage.getWidth() / 2 - actionBtn.getWidth() / 2 + i;
			actionBtn.setPosition(k1, j1 + 20 + 4);
			// Same rule as the large card: while connecting, slots for other server ids are
			// disabled, and otherwise flag 2 decides.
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

	@Override
	public int getWidth()
	{
		return loginView.slotSmallImage.getWidth();
	}

	@Override
	public void close()
	{
	}

	@Override
	public int getHeight()
	{
		// Size comes only from the small slot image, which ServerListPanel uses to place these
		// slots.
		return loginView.slotSmallImage.getHeight();
	}

	private Button2 actionBtn;
	private Paint noteStyle;
	private NoteView noteView;
	String serverData[];
	final LoginView loginView;
}
