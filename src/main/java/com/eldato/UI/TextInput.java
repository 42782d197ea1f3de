package com.eldato.UI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.view.MotionEvent;
import android.widget.EditText;

import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;

import javax.microedition.khronos.opengles.GL10;

/**
 * A text field drawn on the GL surface. A tap on it opens Android's soft keyboard on an edit box
 * holding the current text, with the field's input type and length limit; when the player confirms,
 * the field takes the new text and its TextChangeListener is told, which may check or filter it
 * (and set it back).
 */
public class TextInput extends Widget {

    protected String text = "";
    protected String hint;
    protected int textColor = Color.WHITE;
    protected int hintColor = Color.GRAY;
    protected Image background;
    protected int paddingX = 6;
    protected int paddingY = 4;
    protected int textOffsetX;
    protected int hAlign;
    protected int vAlign = 2;
    protected int inputType = InputType.TYPE_CLASS_TEXT;
    protected int maxLength;
    protected boolean textShown = true;
    protected TextChangeListener listener;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The edit box open on the keyboard, if any. */
    AlertDialog editor;

    public TextInput(Context context) {
        super(context);
        paint.setTextSize(20);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text != null ? text : "";
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setHintColor(int color) {
        this.hintColor = color;
    }

    /** A hint drawn in the colour of the given paint. */
    public void setHint(String hint, Paint style) {
        setHint(hint);
        if (style != null) {
            setHintColor(style.getColor());
        }
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextSize(float size) {
        paint.setTextSize(size);
    }

    public void setBackground(Image background) {
        this.background = background;
        if (background != null && getWidth() == 0 && getHeight() == 0) {
            setSize(background.getWidth(), background.getHeight());
        }
    }

    public void setTextPadding(int padding) {
        this.paddingX = padding;
        this.paddingY = padding;
    }

    public void setPadding(int padding) {
        setTextPadding(padding);
    }

    public void setMarginX(int margin) {
        this.paddingX = margin;
    }

    public void setMarginY(int margin) {
        this.paddingY = margin;
    }

    public int getInsetLeft() {
        return paddingX + textOffsetX;
    }

    public int getInsetRight() {
        return paddingX;
    }

    public int getInsetTop() {
        return paddingY;
    }

    public void setTextOffsetX(int offset) {
        this.textOffsetX = offset;
    }

    /** 0 left, 1 centre, 2 right (anything else: left). */
    public void setHorizontalAlign(int align) {
        this.hAlign = align;
    }

    /** 0 top, 1 bottom, 2 centre. */
    public void setVerticalAlign(int align) {
        this.vAlign = align;
    }

    /** An android.text.InputType value; a password variation is drawn masked. */
    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    /** Most characters the keyboard lets the player enter (0: no limit). */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setMaxChars(int maxLength) {
        setMaxLength(maxLength);
    }

    /** With false the text is not drawn (only the background). */
    public void setTextShown(boolean shown) {
        this.textShown = shown;
    }

    public void setListener(TextChangeListener listener) {
        this.listener = listener;
    }

    public void setChangeListener(TextChangeListener listener) {
        setListener(listener);
    }

    /** Hook for a choice made while editing (a subclass acts on it). */
    public void onSelect(int id) {
    }

    /** Runs an action on the main (UI) thread. */
    protected void runAction(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }

    /** What is drawn: the text (masked for a password), or the hint when empty. */
    public String getDisplayText() {
        if (text.length() == 0) {
            return hint;
        }
        int kind = inputType & InputType.TYPE_MASK_CLASS;
        int variation = inputType & InputType.TYPE_MASK_VARIATION;
        boolean password = kind == InputType.TYPE_CLASS_TEXT
                && (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)
                || kind == InputType.TYPE_CLASS_NUMBER && variation == InputType.TYPE_NUMBER_VARIATION_PASSWORD;
        if (password) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < text.length(); i++) {
                sb.append('*');
            }
            return sb.toString();
        }
        return text;
    }

    @Override
    public void drawFrame(GL10 gl) {
        if (background != null) {
            background.draw(gl, getX(), getY(), 20);
        } else if (getWidth() > 0 && getHeight() > 0) {
            Graphics.get(gl).fillRect(gl, getX(), getY(), getWidth(), getHeight(), 0xC0202020);
        }
        String shown = getDisplayText();
        if (!textShown || shown == null || shown.length() == 0) {
            return;
        }
        paint.setColor(text.length() == 0 ? hintColor : textColor);
        int tx;
        int anchorH;
        if (hAlign == 1) {
            tx = getX() + getWidth() / 2;
            anchorH = 1;
        } else if (hAlign == 2) {
            tx = getX() + getWidth() - getInsetRight();
            anchorH = 8;
        } else {
            tx = getX() + getInsetLeft();
            anchorH = 4;
        }
        int ty;
        int anchorV;
        if (vAlign == 0) {
            ty = getY() + getInsetTop();
            anchorV = 16;
        } else if (vAlign == 1) {
            ty = getY() + getHeight() - getInsetTop();
            anchorV = 32;
        } else {
            ty = getY() + getHeight() / 2;
            anchorV = 2;
        }
        Graphics.get(gl).drawString(gl, shown, tx, ty, anchorH | anchorV, paint);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        openKeyboard();
        return true;
    }

    @Override
    public boolean handleTouch(MotionEvent event) {
        // A field takes the touches on it even without a click listener; its touch listener only
        // watches them, so a tap still opens the keyboard.
        boolean inside = contains((int) event.getX(), (int) event.getY());
        TouchListener watcher = touchListener;
        touchListener = null;
        boolean took = super.handleTouch(event);
        touchListener = watcher;
        if (took && watcher != null && inside) {
            watcher.onTouch(this, event);
        }
        return took || (inside && isVisible() && isEnabled());
    }

    /** Opens the soft keyboard on an edit box holding the current text. */
    public void openKeyboard() {
        runAction(new Runnable() {
            @Override
            public void run() {
                showEditor();
            }
        });
    }

    void showEditor() {
        Context ctx = getContext() instanceof Activity ? getContext() : UiRoot.getContext();
        if (ctx == null || editor != null) {
            return;
        }
        final EditText edit = new EditText(ctx);
        edit.setInputType(inputType);
        if (maxLength > 0) {
            edit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
        }
        edit.setText(text);
        edit.setSelection(edit.getText().length());
        if (hint != null) {
            edit.setHint(hint);
        }
        editor = new AlertDialog.Builder(ctx)
                .setView(edit)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        enter(edit.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        editor.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                editor = null;
            }
        });
        editor.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        editor.show();
    }

    /** Takes text the player entered: keeps it (cut to the length limit) and tells the listener. */
    public void enter(String entered) {
        String s = entered != null ? entered : "";
        if (maxLength > 0 && s.length() > maxLength) {
            s = s.substring(0, maxLength);
        }
        setText(s);
        if (listener != null) {
            listener.onTextChanged(this);
        }
    }
}
