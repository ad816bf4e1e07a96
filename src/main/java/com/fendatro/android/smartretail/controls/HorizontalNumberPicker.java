/*
 * Builds, in code, a row with a "-" button, a number-only EditText that takes the spare width, and
 * a "+" button. The text field holds the only copy of the value. Each button reads it with
 * getValue, steps it by one, clamps the result to [min, max] and writes it back with setValue. The
 * constructor first shows min, which is still 0 at that point.
 */
package com.fendatro.android.smartretail.controls;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A number field between a "-" and a "+" button. The buttons keep the value within min and max;
 * a typed value is taken as it is (an unreadable one counts as min - 1), so callers check it.
 */
public class HorizontalNumberPicker extends LinearLayout {
    private final EditText valueEditText;
    private int min = 0;
    private int max = Integer.MAX_VALUE;

    public HorizontalNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        Button lessButton = new Button(context);
        lessButton.setText("-");
        valueEditText = new EditText(context);
        valueEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        valueEditText.setGravity(Gravity.CENTER);
        Button moreButton = new Button(context);
        moreButton.setText("+");

        addView(lessButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(valueEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(moreButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // With min 0 and max 5, "5" and "+" gives 6, which is clamped to 5. Unreadable text and
        // "-" gives -1 - 1 = -2, which is clamped to 0.
        lessButton.setOnClickListener(v -> setValue(Math.max(min, Math.min(max, getValue() - 1))));
        moreButton.setOnClickListener(v -> setValue(Math.max(min, Math.min(max, getValue() + 1))));
        setValue(min);
    }

    public void setMin(int min) {
        this.min = min;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getValue() {
        try {
            return Integer.parseInt(valueEditText.getText().toString().trim());
        } catch (NumberFormatException e) {
            // Reporting one below min puts unreadable text outside the range. A "+" press then
            // lands exactly on min (min - 1 + 1), and a "-" press is clamped up to min.
            return min - 1;
        }
    }

    public void setValue(int value) {
        valueEditText.setText(String.valueOf(value));
    }
}
