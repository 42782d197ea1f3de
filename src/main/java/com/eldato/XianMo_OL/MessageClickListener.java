/*
 * Click listener for a message button: calls the message's callback, when set, with 0 and null,
 * and reports the click as handled either way.
 */
package com.eldato.XianMo_OL;

import com.eldato.UI.ClickListener;
import com.eldato.UI.Widget;

class MessageClickListener implements ClickListener {
    final Message2 message;
    final MessageManager2 manager;

    MessageClickListener(Message2 message2, MessageManager2 messageManager2) {
        message = message2;
        manager = messageManager2;
    }

    @Override
    public boolean onClick(Widget widget) {
        if (message.callback != null) {
            message.callback.onCallback(0, null);
        }
        return true;
    }
}
