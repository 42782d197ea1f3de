/*
 * Click handler for deleting the selected entry on the current tab. It removes the entry from the
 * store now and leaves the dialog's list item to be removed later through a pending reference and
 * flag.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.MessageManager2;

class DeleteMailHandler
implements ClickListener
{
    final MailDialog screen;

    DeleteMailHandler(MailDialog maildialog)
    {
        screen = maildialog;
    }

    @Override
    public boolean onClick(Widget widget)
    {
        if(screen.currentTab == 1)
        {
            // selectedNotice is dereferenced without a check, so this branch needs a notice to be
            // selected before the click.
            MessageManager2.getInstance().removeMessage(screen.selectedNotice.entry, 1);
            // The widget item is not removed here; it is handed over through pendingNoticeRemoval
            // together with the pendingNoticeDelete flag.
            screen.pendingNoticeRemoval = screen.selectedNotice;
            screen.pendingNoticeDelete = true;
        } 
        else if(screen.currentTab == 3)
        {
        	// A locked mail is refused with a message, and neither the store nor the file changes.
        	if(!screen.selectedMail.entry.locked)
        	{
        		MessageManager2.getInstance().removeMessage(screen.selectedMail.entry, 3);
        		screen.pendingMailRemoval = screen.selectedMail;
        		screen.pendingMailDelete = true;
        		
        		// A mail removal is saved to file at once; a notice removal is only queued.
        		MailDialog.saveMailToFile();
        	}
        	else
        	{
        		MessageBox.showMessage("\u63D0\u793A", "\u9501\u7740\u7684\u4E0D\u80FD\u76F4\u63A5\u5220\u9664\uFF0C\u8BF7\u5148\u89E3\u9501", null);
        	}
        }
        // Clicks on tab 2 do nothing but are still consumed.
        return true;
    }
}
