/*
 * Shows an alert when the entered text holds a character outside Latin-1; the text itself is left
 * unchanged.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtil;

class CardInvalidListener implements TextChangeListener {
    CardInvalidListener(RechargePanel panel) {
        owner = panel;
    }

    @Override
    public void onTextChanged(TextInput textinput) {
        if (CommonUtil.hasNonLatin1(textinput.getText()))
            MessageBox.alert("", "", null);
    }

    final RechargePanel owner;
}
