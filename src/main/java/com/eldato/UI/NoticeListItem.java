/*
 * Shows one row of LoginView's system-notice list. Images, paint and the current selection are all
 * held by the shared LoginView. A row draws the normal or the selected background, depending on
 * whether it is `loginView.selectedNotice`, then an unread or read icon, the title, and the
 * publish date at the right. Releasing a touch inside the row makes it the selection and marks its
 * notice read.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;

class NoticeListItem extends Widget
{

	public NoticeListItem(LoginView loginview, Context context, SysNoticeItem sysnoticeitem)
	{
		super(context);
		loginView = loginview;
		noticeData = sysnoticeitem;
		// Every row takes the size of the unselected background image.
		setSize(loginview.noticeItemBg.getWidth(), loginview.noticeItemBg.getHeight());
	}

	@Override
	public void draw(javax.microedition.khronos.opengles.GL10 gl10)
	{
		int i = getX();
		int j = getY();
		int k = getWidth();
		int l = getHeight();
		if(loginView.selectedNotice != this)
			loginView.noticeItemBg.draw(gl10, i, j, 20);
		else
			loginView.noticeItemSelectedBg.draw(gl10, i, j, 20);
		// Left inset of 7 px for the icon; the title starts a further icon width plus 7 px to the
		// right.
		int i1 = i + 7;
		if(noticeData != null)
		{
			if(!noticeData.isRead)
				loginView.noticeIconImage.draw(gl10, i1, j + l / 2, 6);
			else
				loginView.noticeIconReadImage.draw(gl10, i1, j + l / 2, 6);
			// The paint is shared with LoginView, so size and colour (-1 is opaque white) are set
			// again on every draw.
			loginView.noticePaint.setTextSize(15F);
			loginView.noticePaint.setColor(-1);
			Graphics.getInstance(gl10).drawString(gl10, noticeData.title, i1 + loginView.noticeIconImage.getWidth() + 7, j + l / 2, 6, loginView.noticePaint);
			// The date is placed 10 px in from the row's right edge, at the row's vertical middle.
			Graphics.getInstance(gl10).drawString(gl10, (new StringBuilder()).append(CommonUtil.formatDate(noticeData.publishTime)).append("").toString(), ((i + k) - 10) - 0, j + l / 2, 10, loginView.noticePaint);
		}
	}

	@Override
	public boolean onTouch(MotionEvent motionevent)
	{
		// A release inside the row selects it, clears the shown notice text, marks it
		// read and saves. It returns false so other widgets still see the touch.
		if(motionevent.getAction() == MotionEvent.ACTION_UP && GameUtil.intersects(getX(), getY(), getWidth(), getHeight(), (int)motionevent.getX(), (int)motionevent.getY(), 1, 1))
		{
			loginView.noticeContent = null;
			loginView.selectedNotice = this;
			if(noticeData != null)
			{
				noticeData.isRead = true;
				// Saving happens only when the row carries a notice to mark.
				loginView.saveSysNoticeData();
			}
		}
		return false;
	}

	@Override
	public void update()
	{
	}

	@Override
	public void close()
	{
	}

	SysNoticeItem noticeData;
	final LoginView loginView;
}
