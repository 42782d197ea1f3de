/*
 * Checks a card number whenever it changes. Non-digit text raises an alert, and on channel 14 a
 * face-value lookup starts, with loadingCardValue held true until CardLoadListener gets the reply.
 * Other channels trigger nothing.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CardFaceValueRequest;
import com.eldato.XianMo_OL.CommonUtil;

class CardSubmitListener implements TextChangeListener {
    CardSubmitListener(RechargePanel panel) {
        owner = panel;
    }

    @Override
    public void onTextChanged(TextInput textinput) {
        if (!CommonUtil.isDigits(textinput.getText())) {
            MessageBox.alert("", "", null);
        } else if (owner.channel.channelId == 14) {
            RechargePanel.loadingCardValue = true;
            CardFaceValueRequest.requestFaceValue(textinput.getText(), new CardLoadListener(this));
        }
    }

    final RechargePanel owner;
}
