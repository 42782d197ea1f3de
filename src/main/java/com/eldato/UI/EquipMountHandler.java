/*
 * Callback that removes the selected request's entry from store list 2. It then queues the request
 * item's removal from the dialog by setting pendingRequestRemoval and the pendingRequestDelete
 * flag.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.MessageManager2;

class EquipMountHandler
implements ActionCallback
{
    final MailDialog screen;

    EquipMountHandler(MailDialog maildialog)
    {
        screen = maildialog;
    }

    @Override
    public void onCallback(int i, String s)
    {
    	// The store entry goes at once; the widget list is changed later through the pending
    	// fields.
    	MessageManager2.getInstance().removeMessage(screen.selectedRequest.entry, 2);
        screen.pendingRequestRemoval = screen.selectedRequest;
        screen.pendingRequestDelete = true;
    }
}
