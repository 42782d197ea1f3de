package com.eldato.UI;

import com.eldato.XianMo_OL.Countdown;
import com.eldato.XianMo_OL.Message2;

/**
 * The invitation waiting for an answer: its message in the message list and the countdown dialog
 * that lapses it (InviteCallback).
 */
class InvitePanel {
    static final String TAG = InvitePanel.class.getSimpleName() + " ";
    static Message2 inviteMessage;
    static Countdown inviteDialog;
}
