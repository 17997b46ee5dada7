package app.listener;

import android.view.View;

/**
 * Called with the clicked item view and its index in the list.
 */
public interface OnItemClickListener {
    /**
     * item的引用
     * @param position 位置索引
     */
    void onItemClick(View view, int position);
}
