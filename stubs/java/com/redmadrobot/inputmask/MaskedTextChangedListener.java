/*
 * Reformats the field's text into a digit mask on each edit and reports the mask state and the
 * digits.
 */
package com.redmadrobot.inputmask;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * Stand-in for the masked text listener of Red Mad Robot's input-mask-android (not served on
 * Maven Central). Formats what is typed into the mask, e.g. "+7 ([000]) [000] [00] [00]" (a [0]
 * is a digit; everything outside brackets is fixed text), and reports (mask filled?, the digits).
 */
public class MaskedTextChangedListener implements TextWatcher, View.OnFocusChangeListener {

    public interface ValueListener {
        void onTextChanged(boolean maskFilled, String extractedValue);
    }

    private final String format;
    private final boolean autocomplete;
    private final EditText field;
    private final TextWatcher listener;
    private final ValueListener valueListener;
    private boolean editing;
    private boolean deleting;
    private boolean complete;

    public MaskedTextChangedListener(String format, boolean autocomplete, EditText field, TextWatcher listener, ValueListener valueListener) {
        this.format = format;
        this.autocomplete = autocomplete;
        this.field = field;
        this.listener = listener;
        this.valueListener = valueListener;
    }

    /** Lays text onto the mask; with fill, fixed text up to the next digit is added too. */
    private String apply(String text, boolean fill, StringBuilder extracted) {
        StringBuilder out = new StringBuilder();
        boolean slot = false;
        int i = 0;
        int p = 0;
        for (; p < format.length(); p++) {
            char f = format.charAt(p);
            if (f == '[' || f == ']') {
                slot = f == '[';
                continue;
            }
            // Any bracketed character takes one digit, so [9] is required and [A] takes a digit,
            // unlike the library, where [9] is optional and [A] takes a letter.
            if (slot) {
                while (i < text.length() && !Character.isDigit(text.charAt(i))) {
                    i++;
                }
                if (i == text.length()) {
                    break;
                }
                out.append(text.charAt(i));
                extracted.append(text.charAt(i++));
            } else {
                if (i == text.length() && !fill) {
                    break;
                }
                if (i < text.length() && text.charAt(i) == f) {
                    i++;
                }
                out.append(f);
            }
        }
        complete = p == format.length();
        return out.toString();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (listener != null) {
            listener.beforeTextChanged(s, start, count, after);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!editing) {
            deleting = count < before;
        }
        if (listener != null) {
            listener.onTextChanged(s, start, before, count);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (editing) {
            return;
        }
        editing = true;
        StringBuilder extracted = new StringBuilder();
        String text = apply(s.toString(), autocomplete && !deleting, extracted);
        if (!text.contentEquals(s)) {
            s.replace(0, s.length(), text);
        }
        // The caret always goes to the end, where the library keeps it at the edit point.
        field.setSelection(s.length());
        editing = false;
        if (listener != null) {
            listener.afterTextChanged(s);
        }
        if (valueListener != null) {
            valueListener.onTextChanged(complete, extracted.toString());
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus && autocomplete && field.getText().length() == 0) {
            field.setText(apply("", true, new StringBuilder()));
        }
    }
}
