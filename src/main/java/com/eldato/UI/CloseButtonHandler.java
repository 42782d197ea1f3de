/*
 * Click listener that closes the MountScreen passed to its constructor and reports every click as
 * handled.
 */
package com.eldato.UI;

class CloseButtonHandler
implements ClickListener
{
    final MountScreen screen;

    CloseButtonHandler(MountScreen mountscreen)
    {
        screen = mountscreen;
    }

    @Override
    public boolean onClick(Widget widget)
    {
        screen.close();
        return true;
    }
}
