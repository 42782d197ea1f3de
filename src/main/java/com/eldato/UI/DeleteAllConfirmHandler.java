/*
 * Confirm callback for clearing all notices. It empties list 1 in the MessageManager2 store,
 * removes every item from the dialog's noticeList, and drops the shown content view and selected
 * notice.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.MessageManager2;

class DeleteAllConfirmHandler
implements ActionCallback
{
    final DeleteAllHandler handler;

    DeleteAllConfirmHandler(DeleteAllHandler deleteallhandler)
    {
        handler = deleteallhandler;
    }

    @Override
    public void onCallback(int i, String s)
    {
    	MessageManager2.getInstance().clearList(1);
        handler.screen.noticeList.removeAllItems();
        // Nulling both references means MailActionHandler's null check on selectedNotice skips the
        // removed entry instead of acting on it.
        handler.screen.contentView = null;
        handler.screen.selectedNotice = null; 
    }
}
