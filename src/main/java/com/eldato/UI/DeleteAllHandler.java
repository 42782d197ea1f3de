/*
 * Click handler for a MailDialog's delete-all button. It chooses what to clear from currentTab and
 * shows a confirm dialog only when the matching list has items; otherwise it shows a plain
 * message. The confirm callbacks receive this handler so they can reach the dialog through its
 * screen field.
 */
package com.eldato.UI;

class DeleteAllHandler
implements ClickListener
{
    final MailDialog screen;

    DeleteAllHandler(MailDialog maildialog)
    {
        screen = maildialog;
    }

    @Override
    public boolean onClick(Widget widget)
    {
        // Tab 1 is the notice tab, set when noticeTab is pressed; tab 3 is the mail tab.
        if(screen.currentTab == 1)
        {
        	if(screen.noticeList != null && screen.noticeList.getItemCount() > 0)
        	{
                MessageBox.showConfirm("\u63D0\u793A", "\u786E\u5B9A\u4E00\u952E\u5220\u9664\u6240\u6709\u901A\u77E5\u5417\uFF1F", new DeleteAllConfirmHandler(this), null);
        	}
        	else
        	{
        		MessageBox.showMessage("\u63D0\u793A", "\u65E0\u901A\u77E5\u5220\u9664", null);
        	}
        }
        else if(screen.currentTab == 3)
        {
        	// A null list is treated the same as an empty one, so the user gets a message rather
        	// than a confirm dialog.
        	if(screen.mailList != null && screen.mailList.getItemCount() > 0)
        	{
                MessageBox.showConfirm("\u63D0\u793A", "\u786E\u5B9A\u4E00\u952E\u5220\u9664\u6240\u6709\u90AE\u4EF6\u5417\uFF1F<0xff00ff00>\uFF08\u9501\u5B9A\u7684\u4E0D\u4F1A\u88AB\u5220\u9664\uFF0C\u89E3\u9501\u624D\u80FD\u5220\u9664\uFF09</>", new DeleteAllMailConfirmHandler(this), null);
        	}
        	else
        	{
        		MessageBox.showMessage("\u63D0\u793A", "\u65E0\u90AE\u4EF6\u5220\u9664", null);
        	}
        }
        // On tab 2 or any other value, nothing happens, but the click is still consumed.
        return true;
    }
}
