package com.eldato.UI;

/**
 * Told by a TextInput when the player has entered new text through the soft keyboard. It may read
 * the text and set it back filtered.
 */
public interface TextChangeListener {
    void onTextChanged(TextInput input);
}
