package com.eldato.UI;

/**
 * The state prompt in front of the faction activity panel; its callback turns the panel to mode 1
 * and refreshes it.
 */
class StatePanel {
    final EquipPanel panel;

    StatePanel(EquipPanel panel) {
        this.panel = panel;
    }
}
