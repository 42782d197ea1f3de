package com.eldato.UI;

class NoopInputListener implements TextChangeListener {
    NoopInputListener(RechargePanel panel) {
        owner = panel;
    }

    @Override
    public void onChange(TextInput textinput) {
    }

    final RechargePanel owner;
}
