/*
 * Touch listener for the third tab of a MailDialog. On a press (ACTION_DOWN), it gives requestTab
 * the selected background and both other tabs the normal one, then sets currentTab to 2; it
 * reports every event as consumed.
 */
package com.eldato.UI;

import android.view.MotionEvent;

class BoxTabTouchHandler
implements TouchListener
{
    final MailDialog screen;

    BoxTabTouchHandler(MailDialog maildialog)
    {
        screen = maildialog;
    }

    @Override
    public boolean onTouch(Widget widget, MotionEvent motionevent)
    {
        if(motionevent.getAction() == MotionEvent.ACTION_DOWN)
        {
            screen.requestTab.setBackground(screen.tabBgSelected);
            screen.noticeTab.setBackground(screen.tabBgNormal);
            screen.mailTab.setBackground(screen.tabBgNormal);
            screen.currentTab = 2;
        }
        return true;
    }
}
