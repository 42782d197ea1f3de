/*
 * Confirm callback for the mail tab's delete-all. It walks store list 3, removes each non-locked
 * mail, rebuilds the dialog's mail list from the store, clears the content view and saves the
 * mails to file.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.Message2;
import com.eldato.XianMo_OL.MessageManager2;

import java.util.Vector;

class DeleteAllMailConfirmHandler
implements ActionCallback
{
    final DeleteAllHandler handler;

    DeleteAllMailConfirmHandler(DeleteAllHandler deleteallhandler)
    {
        handler = deleteallhandler;
    }

    @Override
    public void onCallback(int i, String s)
    {
    	// locked mails are kept
    	Vector vctMail = MessageManager2.getInstance().getList(3);
    	// A null list from the store ends the loop at once, so nothing is removed.
    	for(int index = 0; vctMail != null && index < vctMail.size(); index++)
    	{
    		Message2 msg2 = (Message2)vctMail.elementAt(index);
    		if(msg2 != null && !msg2.locked)
    		{
    			MessageManager2.getInstance().removeMessage(msg2, 3);
    		}
    	}
    	// The list is rebuilt from the store rather than cleared, because locked mails stay in it.
    	handler.screen.buildMailList();
        handler.screen.contentView = null;
        
        // Saving after the removals keeps the file in step with the store.
        MailDialog.saveMailToFile();
    }
}
