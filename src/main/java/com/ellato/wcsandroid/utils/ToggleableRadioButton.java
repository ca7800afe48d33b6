package com.ellato.wcsandroid.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A RadioButton that a second tap unchecks, leaving its group with no choice.
 */
public class ToggleableRadioButton extends RadioButton {

    public ToggleableRadioButton(Context context) {
        super(context);
    }

    public ToggleableRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToggleableRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void toggle() {
        if (!isChecked()) {
            super.toggle();
            return;
        }
        // Clearing through the group keeps its checked id at -1.
        if (getParent() instanceof RadioGroup) {
            ((RadioGroup) getParent()).clearCheck();
        }
        if (isChecked()) {
            setChecked(false);
        }
    }
}
