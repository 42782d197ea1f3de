package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;

/**
 * A button of the city's debug menu: its label names a switch and shows its value, and is rewritten
 * (in the menu's paint) each time the switch is flipped.
 */
public class DebugButton extends Button2 {

	public DebugButton(Context context) {
		super(context);
	}

	public String getLabel() {
		return getText();
	}

	public void setLabel(String label, Paint font) {
		setFont(font);
		setLabel(label);
	}
}
