/*
 * Replaces any background from the theme or XML with a white rounded rectangle built in code,
 * since setBackground runs after the superclass constructor.
 */
package com.gardavio.eng100.base.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Input field with a rounded, lightly bordered background.
 */
public class RoundEditText extends AppCompatEditText {

    public RoundEditText(Context context) {
        this(context, null);
    }

    public RoundEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        // The 20 dp corner radius is converted to pixels with the current display metrics.
        background.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
        // The border is 1 dp truncated to whole pixels: density 1.5 gives 1 px.
        background.setStroke((int) density, Color.LTGRAY);
        setBackground(background);
    }
}
