/*
 * Text listener that ignores every change and only holds a reference to its panel.
 */
package com.eldato.UI;

class NoopInputListener implements TextChangeListener {
    NoopInputListener(RechargePanel panel) {
        owner = panel;
    }

    @Override
    public void onTextChanged(TextInput textinput) {
    }

    final RechargePanel owner;
}
