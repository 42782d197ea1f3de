package com.eldato.UI;

import java.util.ArrayList;
import java.util.List;

/** Options of which one is chosen: choosing one clears the others. */
public class OptionGroup {

    private final List<OptionItem> items = new ArrayList<OptionItem>();

    public void add(OptionItem item) {
        items.add(item);
        item.group = this;
    }

    /** Makes item the chosen one of the group. */
    void select(OptionItem item) {
        for (OptionItem o : items) {
            o.setSelected(o == item);
        }
    }

    public OptionItem getSelected() {
        for (OptionItem o : items) {
            if (o.isSelected()) {
                return o;
            }
        }
        return null;
    }
}
