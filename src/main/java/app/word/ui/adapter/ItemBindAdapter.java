/*
 * Serves a list to a ListView, inflating rows from the subclass's layout and rebinding recycled
 * rows by position through bindView.
 */
package app.word.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView adapter over a list: a subclass gives the row layout and binds each row.
 */
public abstract class ItemBindAdapter<T> extends BaseAdapter {

    private final List<T> items;

    public ItemBindAdapter(List<T> items) {
        this.items = items;
    }

    public abstract void bindView(View view, int position);

    public abstract int getLayoutId();

    @Override
    public int getCount() {
        // A null list shows as zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
        }
        // Recycled rows keep their old content, so bindView must reset every view it touches.
        bindView(convertView, position);
        return convertView;
    }
}
