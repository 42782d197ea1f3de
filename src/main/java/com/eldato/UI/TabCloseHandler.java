/*
 * Click listener that closes the MailDialog passed to it and reports every click as handled.
 */
package com.eldato.UI;

class TabCloseHandler
implements ClickListener
{
    final MailDialog screen;

    TabCloseHandler(MailDialog maildialog)
    {
        screen = maildialog;
    }

    @Override
    public boolean onClick(Widget widget)
    {
        screen.close();
        return true;
    }
}
