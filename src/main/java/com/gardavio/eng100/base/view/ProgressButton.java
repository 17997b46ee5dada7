/*
 * Adds nothing beyond the two constructors, so it looks and acts like a plain AppCompatButton.
 */
package com.gardavio.eng100.base.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Action button of the review screens.
 */
public class ProgressButton extends AppCompatButton {

    public ProgressButton(Context context) {
        super(context);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
