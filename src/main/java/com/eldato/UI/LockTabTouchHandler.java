package com.eldato.UI;

import android.view.MotionEvent;

/**
 * On press this selects tab 3 and highlights mailTab. The enter label follows the selected mail's
 * lock state and is left as it is when no mail is selected.
 */
class LockTabTouchHandler
implements TouchListener
{
    final MailDialog screen;

    LockTabTouchHandler(MailDialog maildialog)
    {
        screen = maildialog;
    }

    @Override
    public boolean onTouch(Widget widget, MotionEvent motionevent)
    {
        if(motionevent.getAction() == MotionEvent.ACTION_DOWN)
        {
            screen.mailTab.setBackground(screen.tabBgSelected);
            screen.noticeTab.setBackground(screen.tabBgNormal);
            screen.requestTab.setBackground(screen.tabBgNormal);
            screen.currentTab = 3;
            screen.contentView = null;
            if(screen.enterButton != null && screen.selectedMail != null && screen.selectedMail.entry != null)
            {
            	if(screen.selectedMail.entry.locked)
            		screen.enterButton.setText("\u89E3\u9501");
            	else
            		screen.enterButton.setText("\u9501\u5B9A");
            }
        }
        return true;
    }
}
