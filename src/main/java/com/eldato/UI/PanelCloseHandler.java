/*
 * Click listener that closes the MountDetailPanel passed to it, which hides the panel and resets
 * its screen's menu state.
 */
package com.eldato.UI;

class PanelCloseHandler
implements ClickListener
{
    final MountDetailPanel panel;

    PanelCloseHandler(MountDetailPanel mountdetailpanel)
    {
        panel = mountdetailpanel;
    }

    @Override
    public boolean onClick(Widget widget)
    {
        panel.close();
        return true;
    }
}
