/*
 * Supplies a RecyclerView adapter skeleton in which subclasses create and bind their own rows,
 * while this class appends one optional trailing "no more" row. getItemCount adds the header
 * count, the item count and, when isShowNoMore is true, one extra slot. getItemViewType marks that
 * last slot with the reserved type -20, onCreateViewHolder inflates the shared footer layout for
 * it, and onBindViewHolder fills its text instead of calling bindItem. Subclasses receive raw
 * adapter positions in bindItem, so they must remove any header offset themselves.
 */
package app.word.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.word.R;

import app.ui.listener.OnItemClickListener;

import java.util.List;

public abstract class BaseRecyclerAdapter<T, G extends BaseRecyclerAdapter.BaseViewHolder>
        extends RecyclerView.Adapter<G> {
    /**
     * 填充数据源
     */
    private final List<T> items;
    /**
     * Stays null until setOnItemClickListener is called; subclasses read it through
     * getItemClickListener inside their click handlers.
     */
    private OnItemClickListener itemClickListener;

    private String tag = "BaseRecyclerAdapter";

    /**
     * Reserved view type for the footer row; subclass getItemType values must differ from it, or
     * their rows would be handled as the footer.
     */
    private int noMoreViewType = -20;

    public BaseRecyclerAdapter(List<T> items) {
        this.items = items;
    }

    /**
     * 创建Item ViewHolder
     */
    public abstract G createItemViewHolder(ViewGroup parent, int viewType);

    /**
     * 绑定ViewHolder
     */
    public abstract void bindItem(@NonNull G holder, int position);

    /**
     * 是否显示没有更多
     */
    public abstract boolean isShowNoMore();

    /**
     * 获取没有更多的文字
     */
    public abstract String getEmptyText();

    /**
     * 获取Item 类型, 默认为0
     */
    public int getItemType(int position) {
        return 0;
    }

    /**
     * 获取header数量, 默认为0
     */
    public int getHeaderCount() {
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull G holder, int position) {
        if (holder.getItemViewType() == noMoreViewType) {
            // The footer text is set only when getEmptyText returns a non-empty string; otherwise
            // the layout's own text stays.
            if (!TextUtils.isEmpty(getEmptyText())) {
                holder.emptyTextView.setText(getEmptyText());
            }
        } else {
            // The position is passed through unchanged, so with a header count of 1 the first data
            // item arrives at position 1.
            bindItem(holder, position);
        }
    }

    /**
     * 设置表格期跨列数据
     *
     * @param recyclerView recyclerView
     */
    public void setupGridSpan(RecyclerView recyclerView) {
        // Has an effect only when a GridLayoutManager is already attached, so it must be called
        // after the layout manager is set. The lookup makes the footer fill a whole row, e.g.
        // spanning 3 columns on a 3-column grid, while every other row takes one column.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    // 没有更多的item占满一行, 其余item占1个位置
                    if (type == noMoreViewType) {
                        return gridLayoutManager.getSpanCount();
                    } else {
                        return 1;
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public G onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The footer holder is the plain BaseViewHolder cast to G, so it lacks any subclass
        // fields; onBindViewHolder therefore never passes this type on to bindItem.
        if (isShowNoMore() && viewType == noMoreViewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_no_more, parent, false);
            return (G) new BaseViewHolder(view);
        } else {
            return createItemViewHolder(parent, viewType);
        }
    }

    @Override
    public int getItemCount() {
        if (isShowNoMore()) {
            // Example: 1 header, 3 items and the footer give 5 rows, with the footer at position
            // 4.
            return getHeaderCount() + items.size() + 1;
        } else {
            return getHeaderCount() + items.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer; every other position, header rows included, defers
        // to getItemType.
        if (isShowNoMore() && getItemCount() - 1 == position) {
            return noMoreViewType;
        } else {
            return getItemType(position);
        }
    }

    /**
     * 获取Item点击事件
     */
    public OnItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    /**
     * 设置点击事件
     *
     * @param itemClickListener 点击监听
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 获取数据源
     *
     * @return 返回数据源
     */
    public List<T> getItems() {
        return items;
    }

    public class BaseViewHolder extends RecyclerView.ViewHolder {

        /**
         * Found in the footer layout; in subclass row layouts without that id it is null and not
         * used.
         */
        public TextView emptyTextView;

        public BaseViewHolder(View itemView) {
            super(itemView);

            emptyTextView = itemView.findViewById(R.id.tvNoMore);
        }
    }

}
