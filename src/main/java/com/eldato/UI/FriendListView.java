/*
 * Draws the friend list inside an ItemSlotView2 and maps touches to rows; the parent holds paint,
 * padding, icons, highlight index, tapped item and the online-only flag, and GameData's friend
 * array is read on every call. draw, onTouch and getContentHeight share one layout: rows of font
 * height plus padding, skipping null entries and, when parent.selected is set, offline friends.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.FriendManager;
import com.eldato.XianMo_OL.GameData;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.ImageLoader;

import javax.microedition.khronos.opengles.GL10;

class FriendListView extends Widget
{

	public FriendListView(ItemSlotView2 parent, Context context)
	{
		super(context);
		this.parent = parent;
	}

	@Override
	public void draw( GL10 gl )
	{
		// Icons are loaded into the parent on first draw, keyed off normalImage alone: normal and
		// gray versions of each of the two icons.
		if (parent.normalImage == null) {
			parent.normalImage = ImageLoader.loadImage("/ui/icon_man.png", 2);
			parent.hoverImage = ImageLoader.loadGrayImage("/ui/icon_man.png", 2, true);
			parent.pressedImage = ImageLoader.loadImage("/ui/icon_woman.png", 2);
			parent.disabledImage = ImageLoader.loadGrayImage("/ui/icon_woman.png", 2, true);			
		}
		parent.paint.setTextSize(parent.textSize);
		parent.paint.setColor(0xff000000);
		int sum = GameUtil.getFontHeight(parent.paint);
		int contentHeight = sum + parent.padding;
		int temp = 0;
		if (GameData.getInstance().friends!=null) {
			// The shared array is sorted in place on every draw, so parent.index is a position in
			// the sorted array.
			GameUtil.sort( GameData.getInstance().friends, 1 );
			int index = 0;
			while (GameData.getInstance().friends!=null && index < GameData.getInstance().friends.length) 
			{
				FriendManager item = GameData.getInstance().friends[index];
				if (item != null)
				{
					boolean b_add = true;
					if (parent.selected && !item.isOnline())
					{
						b_add = false;
					}
					if (b_add)
					{
						// temp counts shown rows while index is the array position; e.g. with an
						// offline friend hidden at index 0, index 1 draws in row 0.
						int posY = temp * contentHeight + getTop();
						// Rows outside the parent's visible box are still counted but not drawn.
						if (GameUtil.intersects( getLeft(), posY, parent.getWidth(), contentHeight, parent.getLeft(), parent.getTop(), parent.getWidth(), parent.getContentHeight() ))
						{
							if (index == parent.index)
							{
								Graphics.getInstance(gl).drawRect( gl, parent.getLeft(), posY-2, parent.getWidth(), contentHeight, 0x5f000000, true );
							}
							int sizeIndent = 0;
							// Friends whose sex equals modeAlt use the second icon pair; online
							// picks the coloured icon, offline the gray one, and the name is
							// indented by icon width plus 2.
							if (item.getSex()==ItemSlotView2.modeAlt)
							{
								if (item.isOnline()) {
									parent.pressedImage.draw(gl, getLeft() + 0, posY, 20);									
								} else {
									parent.disabledImage.draw(gl, getLeft() + 0, posY, 20);
								}
								sizeIndent = parent.pressedImage.getWidth() + 2;
							} else {
								if (item.isOnline()) {
									parent.normalImage.draw(gl, getLeft() + 0, posY, 20);									
								} else {
									parent.hoverImage.draw(gl, getLeft() + 0, posY, 20);
								}								
								sizeIndent = parent.normalImage.getWidth() + 2;
							}							
							Graphics.getInstance(gl).drawString( gl, item.getName(), getLeft()+sizeIndent + 0, posY + 2, 20, parent.paint);
							Graphics.getInstance(gl).drawString( gl, item.getLevel()+"级", getLeft() + getWidth() - 7, posY + 2, 24, parent.paint);
						}
						temp++;
					}
				}
				index++;
			}
		}
	}
	
	@Override
	public void close()
	{
	}
	
	@Override
	public boolean onTouch( MotionEvent event )
	{
		// Down and move only move the highlight and return
		// false without calling super.
		if (event.getAction()==MotionEvent.ACTION_DOWN || event.getAction()==MotionEvent.ACTION_MOVE)
		{
			if (GameUtil.intersects( (int) event.getX(), (int) event.getY(), 0, 0, parent.getLeft(), parent.getTop(), parent.getWidth(), parent.getContentHeight() ))
			{
				if (GameData.getInstance().friends != null)
				{
					int temp = 0;
					int index = 0;
					// Rows are walked with draw's skip rule so the hit row matches the drawn row;
					// the first row under the finger sets parent.index.
					while (GameData.getInstance().friends != null && index < GameData.getInstance().friends.length) {
						boolean b_add = true;
						if (GameData.getInstance().friends[index] == null || (parent.selected && !GameData.getInstance().friends[index].isOnline()))
						{
							b_add = false;
						}
						if (b_add)
						{
							int posY = getTop() + (GameUtil.getFontHeight(parent.paint) + parent.padding) * temp;
							if (GameUtil.intersects( (int) event.getX(), (int) event.getY(), 0, 0, parent.getLeft(), posY, parent.getWidth(), GameUtil.getFontHeight(parent.paint) + parent.padding ))
							{
								parent.index = index;
								break;
							}
							temp++;
						}
						index++;
					}
				}
			}
			return false;
		} else
		if (event.getAction()==MotionEvent.ACTION_UP && parent.getMoveDistance()<10)
		{
			
			// A lift that moved under 10 counts as a tap: parent.item is cleared, then set to the
			// tapped friend, staying null if no row is hit.
			if( GameUtil.intersects( (int) event.getX(), (int) event.getY(), 0, 0, parent.getLeft(), parent.getTop(), parent.getWidth(), parent.getContentHeight() )) {
				if (GameData.getInstance().friends != null)
				{
					parent.item = null;
					int temp = 0;
					int index = 0;
					while (GameData.getInstance().friends != null && index < GameData.getInstance().friends.length) 
					{
						boolean b_add = true;
						if (GameData.getInstance().friends[index] == null || (parent.selected && !GameData.getInstance().friends[index].isOnline()))
						{
							b_add = false;
						}
						if (b_add)
						{
							int posY = getTop() + (GameUtil.getFontHeight(parent.paint) + parent.padding) * temp;
							if (GameUtil.intersects( (int) event.getX(), (int) event.getY(), 0, 0, parent.getLeft(), posY, parent.getWidth(), GameUtil.getFontHeight(parent.paint) + parent.padding ))
							{
								parent.item = GameData.getInstance().friends[index];
								break;
							}
							temp++;
						}
						index++;
					}
				}
			} else {
				return super.onTouch(event);
			}
		}
		// Taps inside, longer drags and other actions all reach the base handler.
		return super.onTouch(event);
	}

	@Override
	public void onResume()
	{}

	@Override
	public int getWidth()
	{
		return parent.getWidth();
	}

	@Override
	public int getContentHeight()
	{
		// Row height times the online count in online-only mode, else times the array length; e.g.
		// font 20, padding 10 and 5 friends give 150.
		int result = 0;
		if (GameData.getInstance().friends != null)
		{
			if (parent.selected)
			{
				result = (GameUtil.getFontHeight(parent.paint) + parent.padding) * FriendManager.getOnlineCount();
			} else {
				result = (GameUtil.getFontHeight(parent.paint) + parent.padding) * GameData.getInstance().friends.length;
			}
		}
		return result;
	}

	final ItemSlotView2 parent;

}
