/*
 * Confirm callback that removes the selected request's entry from store list 2. It then hands the
 * request item over through pendingRequestRemoval and sets pendingRequestDelete for the dialog to
 * act on.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.MessageManager2;

class EquipMountConfirmHandler
implements ActionCallback
{
    final MailDialog screen;

    EquipMountConfirmHandler(MailDialog maildialog)
    {
        screen = maildialog;
    }

    @Override
    public void onCallback(int i, String s)
    {
    	// selectedRequest is used without a null check, so a request must be selected when the
    	// callback fires.
    	MessageManager2.getInstance().removeMessage(screen.selectedRequest.entry, 2);
        screen.pendingRequestRemoval = screen.selectedRequest;
        screen.pendingRequestDelete = true;
    }
}
