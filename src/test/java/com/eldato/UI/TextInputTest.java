/*
 * Robolectric tests that drive TextInput and CheckBoxWidget with synthetic touches from
 * ToolkitTouchTest.touch. A tap on a text field opens an AlertDialog whose view is an EditText.
 * The tests type into that box, press a dialog button and let the main looper run, then check the
 * field, its listener and its length limit. Other tests call the field's methods directly to check
 * the hint, password masking and the limit, and tap a drop-down to pick a row.
 */
package com.eldato.UI;

import static com.eldato.UI.ToolkitTouchTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.MotionEvent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Text entered through the soft keyboard reaches the field and the filter the caller set. */
@RunWith(RobolectricTestRunner.class)
public class TextInputTest {

    private Activity activity;

    @Before
    public void setUp() {
        // Each test sets the root up with this activity at 800x480, so the keyboard dialog can be
        // shown from it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UiRoot.init(activity, 800, 480);
    }

    /**
     * Presses and releases 5 pixels inside the field's top-left corner, then runs the main
     * looper's pending work so the dialog the tap shows exists when the latest one is fetched.
     */
    private AlertDialog tapAndOpenKeyboard(TextInput input) {
        input.onTouch(touch(MotionEvent.ACTION_DOWN, input.getX() + 5, input.getY() + 5));
        input.onTouch(touch(MotionEvent.ACTION_UP, input.getX() + 5, input.getY() + 5));
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("a tap opens the keyboard", dialog);
        return dialog;
    }

    private static EditText editBox(AlertDialog dialog) {
        // The dialog's view is taken to be the EditText; the cast fails the test if it is anything
        // else.
        return (EditText) org.robolectric.Shadows.shadowOf(dialog).getView();
    }

    @Test
    public void enteredTextGoesThroughTheFilterTheCallerSet() {
        TextInput input = new TextInput(activity);
        input.setSize(200, 40);
        input.setMaxLength(8);
        input.setText("old");
        final List<String> seen = new ArrayList<String>();
        input.setListener(new TextChangeListener() {
            @Override
            public void onTextChanged(TextInput field) {
                seen.add(field.getText());
                // A filter that drops spaces and sets the text back.
                field.setText(field.getText().replace(" ", ""));
            }
        });

        AlertDialog dialog = tapAndOpenKeyboard(input);
        EditText edit = editBox(dialog);
        assertEquals("old", edit.getText().toString());
        // "a b c d e f g h" is 15 characters, and the limit of 8 leaves "a b c d ", four letters
        // each followed by a space.
        edit.setText("a b c d e f g h");
        // The keyboard box keeps to the field's length limit.
        assertEquals(8, edit.getText().length());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // There is a single entry: the listener saw the unfiltered "a b c d ", and its own setText
        // did not call it a second time.
        assertEquals("[a b c d ]", seen.toString());
        assertEquals("abcd", input.getText());
    }

    @Test
    public void cancellingTheKeyboardKeepsTheTextAndTellsNoOne() {
        TextInput input = new TextInput(activity);
        input.setSize(200, 40);
        input.setText("kept");
        final boolean[] told = new boolean[1];
        input.setListener(new TextChangeListener() {
            @Override
            public void onTextChanged(TextInput field) {
                told[0] = true;
            }
        });
        AlertDialog dialog = tapAndOpenKeyboard(input);
        editBox(dialog).setText("changed");
        // The negative button throws away "changed", so the field keeps its old text and the
        // listener flag stays false.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("kept", input.getText());
        assertTrue(!told[0]);
    }

    @Test
    public void aPasswordFieldShowsMaskedTextAndTheHintWhenEmpty() {
        TextInput input = new TextInput(activity);
        input.setHint("hint");
        assertEquals("hint", input.getDisplayText());
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        input.setText("secret");
        // Each of the six characters of "secret" shows as one asterisk, while getText keeps the
        // real text.
        assertEquals("******", input.getDisplayText());
        input.enter("abcdefghij");
        input.setMaxLength(4);
        // The limit is set after the first enter, so it cuts the second ten-character entry to its
        // first four characters.
        input.enter("abcdefghij");
        assertEquals("abcd", input.getText());
    }

    @Test
    public void aDropDownPutsThePickedEntryInTheFieldAndTellsItsListener() {
        CheckBoxWidget combo = new CheckBoxWidget(activity);
        combo.setSize(200, 40);
        combo.addItem("first");
        combo.addItem((Object) "second");
        final int[] picked = {-1};
        combo.setSelectListener(new ItemSelectListener() {
            @Override
            public boolean onItemSelected(CheckBoxWidget box, int index) {
                picked[0] = index;
                return true;
            }
        });
        // Not editable: a tap on the field opens the list.
        combo.onTouch(touch(MotionEvent.ACTION_DOWN, 50, 20));
        combo.onTouch(touch(MotionEvent.ACTION_UP, 50, 20));
        assertTrue(combo.isExpanded());
        // The field is 40 high and the first row takes the next rowHeight below it, so this y is
        // the middle of the second row, index 1.
        int rowY = combo.getHeight() + combo.rowHeight() + combo.rowHeight() / 2;
        combo.onTouch(touch(MotionEvent.ACTION_DOWN, 50, rowY));
        combo.onTouch(touch(MotionEvent.ACTION_UP, 50, rowY));
        assertEquals(1, picked[0]);
        // The picked entry's text replaces the field text, and the list closes.
        assertEquals("second", combo.getText());
        assertTrue(!combo.isExpanded());
    }
}
