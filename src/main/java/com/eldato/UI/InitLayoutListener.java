package com.eldato.UI;

/**
 * The dialog is created at most once. dialogCreated blocks creation on later clicks.
 */
class InitLayoutListener implements ClickListener {
	final ArenaScreen screen;
	InitLayoutListener(final ArenaScreen screen) { this.screen = screen; }
	@Override
	public boolean onClick(Widget param) { if (!screen.dialogCreated) {
              screen.dialog = UiDialog.create(screen.context, screen.dialogTitle,
                  screen.dialogListener, screen.getScreenId());
              screen.dialogCreated = true;
            }
            return (true); }
}
