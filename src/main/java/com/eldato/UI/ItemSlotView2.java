/*
 * A button that holds a friend item, a selection flag and four state images, plus a paint with a
 * 17-point text size. The constructor builds a FriendListView over itself and adds it as a child.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;

import com.eldato.XianMo_OL.FriendManager;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Image;

public class ItemSlotView2 extends ButtonListener
{
    private static byte modeDefault = (byte)1;
    static byte modeAlt = (byte)2;
    boolean selected;
    Image normalImage;
    Image hoverImage;
    Image pressedImage;
    Image disabledImage;
    FriendManager item;
    int index = -1;
    int padding = 5;
    int textSize = 17;
    Paint paint;
    private FriendListView scroller;
    
    public ItemSlotView2(Context context)
    {
        super(context);

        this.paint = GameUtil.newPaint();

         // The paint takes textSize once here, so changing the field later does not change the
         // paint.
         this.paint.setTextSize((float)this.textSize);
        

        this.scroller = new FriendListView(this, context);
        
        this.addChild(this.scroller);
    }
    
    public void reset()
    {
       
    }
    
    
    public void setSelected(boolean selected)
    {
        if (this.selected != selected)
            this.selected = selected;
    }

    public FriendManager getItem()
    {
        return this.item;
    }
    
  
}
