package com.eldato.UI;

import android.view.MotionEvent;

/**
 * On press this selects tab 1, highlights noticeTab, drops the content view
 * and resets the enter button label. Every event is consumed.
 */
class MailTabTouchHandler
implements TouchListener
{
    final MailDialog screen;

    MailTabTouchHandler(MailDialog maildialog)
    {
        screen = maildialog;
    }

    @Override
    public boolean onTouch(Widget widget, MotionEvent motionevent)
    {
        if(motionevent.getAction() == MotionEvent.ACTION_DOWN)
        {
            screen.noticeTab.setBackground(screen.tabBgSelected);
            screen.requestTab.setBackground(screen.tabBgNormal);
            screen.mailTab.setBackground(screen.tabBgNormal);
            screen.currentTab = 1;
            screen.contentView = null;
            if(screen.enterButton != null)
                screen.enterButton.setText("\u8FDB\u5165");
        }
        return true;
    }
}
