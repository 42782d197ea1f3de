/*
 * Closes the owning bag on click and always consumes the click.
 */
package com.eldato.UI;

class CloseBagListener implements ClickListener {
    final BagUI owner;

    CloseBagListener(BagUI owner) {
        this.owner = owner;
    }

    @Override
    public boolean onClick(Widget widget) {
        this.owner.close();
        return true;
    }
}
