/*
 * Click listener that asks its MountScreen to reload the mount and reports the click as handled.
 */
package com.eldato.UI;

class ReloadButtonHandler
implements ClickListener
{
    final MountScreen screen;

    ReloadButtonHandler(MountScreen mountscreen)
    {
        screen = mountscreen;
    }

    @Override
    public boolean onClick(Widget widget)
    {
        screen.reloadMount();
        return true;
    }
}
