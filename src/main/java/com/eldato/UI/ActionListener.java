package com.eldato.UI;

/**
 * An action run when a widget is clicked or when a list's scroll started with it comes to rest
 * (onClicked, with the widget or the list). A drop-down list (CheckBoxWidget) hands its changes to
 * onAction; true when it was taken.
 */
interface ActionListener extends ClickListener, GlRenderable {
	default void onClicked(Widget widget) {
	}

	default boolean onAction(CheckBoxWidget checkBox) {
		return false;
	}

	@Override
	default boolean onClick(Widget widget) {
		onClicked(widget);
		return true;
	}

	@Override
	default void onScrollFinished(ButtonListener list, int position) {
		onClicked(list);
	}
}
