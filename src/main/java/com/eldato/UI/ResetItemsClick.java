/*
 * Sets mark to 0 on every non-null item of the charge list, then shows the panel.
 */
package com.eldato.UI;

class ResetItemsClick implements ClickListener {
    ResetItemsClick(RechargePanel panel) {
        owner = panel;
    }

    @Override
    public boolean onClick(Widget widget) {
        if (owner.chargeList != null) {
            for (byte index = 0; index < owner.chargeList.getCount(); index++) {
                ChargeItem item = (ChargeItem) owner.chargeList.getItem(index);
                if (item != null)
                    item.mark = 0;
            }

        }
        // shown becomes true even when chargeList is null, so the panel still appears with no
        // items to reset.
        owner.shown = true;
        return true;
    }

    final RechargePanel owner;
}
