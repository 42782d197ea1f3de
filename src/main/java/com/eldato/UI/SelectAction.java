package com.eldato.UI;

/**
 * Hands an item chosen in the chat input (CursorTextView.onSelect) to the chat panel, run where
 * the input runs its actions.
 */
class SelectAction implements Runnable {
	final TipPanel owner;
	private int index;

	SelectAction(TipPanel owner) {
		this.owner = owner;
	}

	void setIndex(int index) {
		this.index = index;
	}

	@Override
	public void run() {
		owner.onSelect(index);
	}
}
