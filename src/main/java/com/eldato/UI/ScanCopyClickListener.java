/*
 * Sweep-button handler: asks the panel for its sweep copies and shows an alert when there are
 * none. Otherwise it opens the battle-result view with those copies and hides the panel.
 */
package com.eldato.UI;

class ScanCopyClickListener implements ClickListener {

	final ElitePanel panel;

	ScanCopyClickListener(ElitePanel elitepanel) {
		panel = elitepanel;
	}

	@Override
	public boolean onClick(Widget w) {
		// The result is stored in panel.sweepCopies before the null check, so a null result also
		// replaces any earlier list.
		panel.sweepCopies = panel.findSweepCopies();
		if (panel.sweepCopies == null) {
			MessageBox.showAlert("\u63D0\u793A", "\u6CA1\u6709\u53EF\u626B\u8361\u7684\u7CBE\u82F1\u526F\u672C",
					null);
		} else {
			PowerPanel.getCurrent().openBattleResult(panel.sweepCopies, false, 0);
			panel.setPanelVisible(false);
		}
		return true;
	}
}
