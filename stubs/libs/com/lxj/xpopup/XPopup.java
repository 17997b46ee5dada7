// Stand-in for XPopup (com.lxj:xpopup): builds the options of a popup and hands them to it.
package com.lxj.xpopup;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.lxj.xpopup.core.BasePopupView;

public class XPopup {

    private static int shadowBgColor = Color.parseColor("#7F000000");

    public static int getShadowBgColor() {
        return shadowBgColor;
    }

    /** Colour of the shade behind popups that have one. */
    public static void setShadowBgColor(int color) {
        shadowBgColor = color;
    }

    public static class Builder {

        private final Context context;
        private boolean hasShadowBg = true;
        private boolean autoDismiss = true;
        private boolean dismissOnBackPressed = true;
        private boolean dismissOnTouchOutside = true;
        private View atView;
        private int offsetY;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder hasShadowBg(boolean hasShadowBg) {
            this.hasShadowBg = hasShadowBg;
            return this;
        }

        /** Whether choosing an item closes the popup. */
        public Builder autoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public Builder dismissOnBackPressed(boolean dismissOnBackPressed) {
            this.dismissOnBackPressed = dismissOnBackPressed;
            return this;
        }

        public Builder dismissOnTouchOutside(boolean dismissOnTouchOutside) {
            this.dismissOnTouchOutside = dismissOnTouchOutside;
            return this;
        }

        /** The view an attached popup shows next to. */
        public Builder atView(View atView) {
            this.atView = atView;
            return this;
        }

        /** Vertical distance from the view, in pixels. */
        public Builder offsetY(int offsetY) {
            this.offsetY = offsetY;
            return this;
        }

        public BasePopupView asCustom(BasePopupView popupView) {
            popupView.setOptions(hasShadowBg, autoDismiss, dismissOnBackPressed, dismissOnTouchOutside, atView, offsetY);
            return popupView;
        }
    }
}
