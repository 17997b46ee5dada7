package com.wh.teacher.homework;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.AttachListPopupView;
import com.wh.eng100.teacher.hw.R;

import app.util.AppUtils;

/**
 * Attach-list popup with its own list and item layouts. Its background is set in doAttach, not by
 * getPopupBackground.
 */
public class AttachViewPopup extends AttachListPopupView {

    public AttachViewPopup(@NonNull Context context) {
        super(context);
        bindItemLayout(R.layout.xpopup_item_attach);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.xpopup_attach_list;
    }


    @Override
    public Drawable getPopupBackground() {
        return null;
    }

    /**
     * After the base doAttach, picks the top or bottom background depending on isShowUpToTarget().
     */
    @Override
    public void doAttach() {
        super.doAttach();
        if (isShowUpToTarget()) {
            getPopupContentView().setBackgroundDrawable(AppUtils.getDrawable(R.drawable.xpopup_bg_top));
        } else {
            getPopupContentView().setBackgroundDrawable(AppUtils.getDrawable(R.drawable.xpopup_bg_bottom));
        }
    }

    /**
     * Stores the item layout in bindItemLayoutId and returns this for chaining.
     */
    @Override
    public AttachListPopupView bindItemLayout(int layoutId) {
        bindItemLayoutId = layoutId;
        return this;
    }


    @Override
    public BasePopupView show() {
        return super.show();
    }


    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public AttachListPopupView setStringData(String[] data, int[] iconIds) {
        return super.setStringData(data, iconIds);
    }
}
