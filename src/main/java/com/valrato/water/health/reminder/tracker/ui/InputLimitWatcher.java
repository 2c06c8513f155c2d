package com.valrato.water.health.reminder.tracker.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps a number field within maxLength characters and at most decimals digits after the point;
 * with decimals 0 no point is allowed. Whatever goes past that is dropped and the cursor moves to
 * the end.
 */
public class InputLimitWatcher implements TextWatcher {
    private final EditText editText;
    private final int maxLength;
    private final int decimals;
    /** Set while the text is being trimmed, since the trim itself calls afterTextChanged again. */
    private boolean trimming;

    public InputLimitWatcher(EditText editText, int maxLength, int decimals) {
        this.editText = editText;
        this.maxLength = maxLength;
        this.decimals = decimals;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (trimming) {
            return;
        }
        String limited = limit(s.toString());
        // The text is only rewritten when something was dropped, so ordinary typing leaves the
        // cursor alone.
        if (!limited.contentEquals(s)) {
            trimming = true;
            s.replace(0, s.length(), limited);
            trimming = false;
            editText.setSelection(editText.getText().length());
        }
    }

    /**
     * Drops points beyond the first (all of them when decimals is 0), digits beyond the allowed
     * decimals and characters beyond maxLength; e.g. (5, 1) turns "12.345" into "12.3".
     */
    private String limit(String text) {
        StringBuilder out = new StringBuilder();
        int point = -1;
        // maxLength counts the point too: with (5, 1) "123.4" stays, but "1234.5" becomes "1234.".
        for (int i = 0; i < text.length() && out.length() < maxLength; i++) {
            char c = text.charAt(i);
            if (c == '.') {
                // A dropped point does not end the number: with decimals 0, "12.5" becomes "125".
                if (decimals == 0 || point >= 0) {
                    continue;
                }
                point = out.length();
            } else if (point >= 0 && out.length() - point > decimals) {
                continue;
            }
            out.append(c);
        }
        return out.toString();
    }
}
