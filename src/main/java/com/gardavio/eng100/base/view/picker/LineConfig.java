/*
 * A mutable pair of divider colour and visibility, defaulting to a visible light grey; WheelView
 * reads both on every draw.
 */
package com.gardavio.eng100.base.view.picker;

import android.graphics.Color;

/**
 * How a wheel draws the lines around its selected item.
 */
public class LineConfig {
    /**
     * Only the type is declared here; WheelView holds the value in use.
     */
    public enum DividerType {
        FILL, WRAP
    }

    private int color = Color.parseColor("#DDDDDD");
    private boolean visible = true;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
