// Stand-in for XPopup (com.lxj:xpopup): a list of texts shown at the view it is attached to; choosing one tells the
// OnSelectListener and closes the popup if autoDismiss. The list is the first RecyclerView of the popup's layout (one
// is added if there is none); each item shows its text in the item layout's first TextView.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lxj.xpopup.core.AttachPopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;

public class AttachListPopupView extends AttachPopupView {

    protected int bindItemLayoutId;
    private String[] data = new String[0];
    private OnSelectListener selectListener;

    public AttachListPopupView(@NonNull Context context) {
        super(context);
    }

    public AttachListPopupView bindItemLayout(int itemLayoutId) {
        bindItemLayoutId = itemLayoutId;
        return this;
    }

    /** 0: no layout of its own, just the list. */
    @Override
    public int getImplLayoutId() {
        return 0;
    }

    /**
     * This stub ignores iconIds, so items show only text, unlike XPopup, which shows the icons
     * beside the texts.
     */
    public AttachListPopupView setStringData(String[] data, int[] iconIds) {
        this.data = data == null ? new String[0] : data;
        return this;
    }

    public AttachListPopupView setOnSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
        return this;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        View impl = getPopupImplView();
        RecyclerView recyclerView = find(impl, RecyclerView.class);
        if (recyclerView == null) {
            recyclerView = new RecyclerView(getContext());
            ((ViewGroup) impl).addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // In this stub any item layout works, with its first TextView taking the text,
                // while XPopup looks for the text view by a fixed id.
                View item = bindItemLayoutId == 0 ? new TextView(parent.getContext())
                        : LayoutInflater.from(parent.getContext()).inflate(bindItemLayoutId, parent, false);
                if (find(item, TextView.class) == null) ((ViewGroup) item).addView(new TextView(parent.getContext()));
                return new RecyclerView.ViewHolder(item) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
                find(holder.itemView, TextView.class).setText(data[position]);
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = holder.getAdapterPosition();
                        if (selectListener != null) selectListener.onSelect(index, data[index]);
                        if (autoDismiss) dismiss();
                    }
                });
            }

            @Override
            public int getItemCount() {
                return data.length;
            }
        });
    }
}
