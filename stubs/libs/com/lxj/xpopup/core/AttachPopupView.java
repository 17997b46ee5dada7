// Stand-in for XPopup (com.lxj:xpopup): a popup placed next to the view given by XPopup.Builder.atView, below it, or
// above it when there is no room below.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;

public abstract class AttachPopupView extends BasePopupView {

    private boolean isShowUp;

    public AttachPopupView(@NonNull Context context) {
        super(context);
    }

    @Override
    public BasePopupView show() {
        boolean showing = isShow();
        super.show();
        if (!showing) {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    doAttach();
                }
            });
        }
        return this;
    }

    /** Places the popup's box at its view (called once the popup has been laid out). */
    protected void doAttach() {
        if (atView == null) return;
        View box = getPopupContentView();
        int[] anchor = new int[2];
        int[] self = new int[2];
        atView.getLocationOnScreen(anchor);
        getLocationOnScreen(self);
        int anchorTop = anchor[1] - self[1];
        int below = anchorTop + atView.getHeight() + offsetY;
        isShowUp = below + box.getHeight() > getHeight() && anchorTop - offsetY - box.getHeight() >= 0;
        int y = isShowUp ? anchorTop - offsetY - box.getHeight() : below;
        int x = Math.max(0, Math.min(anchor[0] - self[0], getWidth() - box.getWidth()));
        box.setTranslationX(x - box.getLeft());
        box.setTranslationY(y - box.getTop());
    }

    /** Whether the popup is shown above its view. */
    protected boolean isShowUpToTarget() {
        return isShowUp;
    }
}
