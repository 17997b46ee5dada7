package app.word.ui.view;

import android.graphics.Bitmap;

import app.mvp.view.View2;

/**
 * Shows an image either as a bitmap or by URL, each with accompanying text.
 */
public interface VideoFrameView extends View2 {

    /**
     * 功能描述 : 显示图片
     *
     * @param drawable 图片
     * @param message  信息
     */
    void showFrame(String message, Bitmap drawable);

    void showFrameError(String imageUrl, String wordText);
}
