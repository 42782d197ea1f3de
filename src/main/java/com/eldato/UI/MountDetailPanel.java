/*
 * Panel widget drawn with OpenGL ES for a MountScreen. It creates its close button on the first
 * draw, then each frame draws the screen's effectPanel and a close button pinned to its top-right
 * corner. Closing it hides it and sets the screen's menuState to 1.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.CommonUtil;

import javax.microedition.khronos.opengles.GL10;

final class MountDetailPanel extends Widget
{

    @Override
    public void draw(GL10 gl10)
    {
        // State 0 means the close button has not been built yet; creation happens once, after
        // which state stays 1.
        if(state == 0)
        {
            if(closeButton == null)
            {
                closeButton = CommonUtil.createSizedButton(screen.context, closeButton, "", screen.mountList, screen.mountLevels);
                // The listener calls back into this panel's close, which hides it.
                closeButton.setOnClickListener(new PanelCloseHandler(this));
            }
            state = 1;
        }
        if(state == 1)
        {
            if(screen.effectPanel != null)
                screen.effectPanel.drawAt(gl10, getX(), getY(), 0x14);
            if(closeButton != null)
            {
                // keep the close button at the panel's right edge
                closeButton.setPosition((getX() + getWidth()) - screen.mountList.getWidth(), getY());
                closeButton.draw(gl10);
            }
        }
    }

    @Override
    public boolean onTouch(MotionEvent motionevent)
    {
        boolean flag = false;
        
        if(!isVisible())
        	return false;
        
        // The result is true whenever the panel is visible, whether or not the close button took
        // the event, so every touch on a visible panel is reported as handled.
        if(closeButton != null && closeButton.onTouch(motionevent))
            flag = true;
        else
            flag = true;
        
        return flag;
    }

    @Override
    public void update()
    {
    }

    private int state;
    MountScreen screen;
    private Button2 closeButton;

    @Override
    public void close()
    {
        setVisible(false);
        // Setting menuState to 1 tells the owning screen that this panel is no longer shown.
        screen.menuState = 1;
    }

    protected MountDetailPanel()
    {
        super(null);
    }
}
