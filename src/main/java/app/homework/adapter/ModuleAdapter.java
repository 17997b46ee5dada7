/*
 * Lists the column entries of a module in a RecyclerView via BaseRecyclerAdapter, without a
 * footer. The bean's selected flag decides whether a title is drawn in the main accent color or
 * the plain text color. Row taps go out through the PageChangeListener set by
 * setOnClickActionListener. This adapter does not change selection state itself, so a new choice
 * appears only after the beans are updated and the rows are bound again.
 */
package app.homework.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.wh.eng100.teacher.hw.R;
import com.wh.teacher.homework.bean.ModuleBean;

import app.common.widget.listener.PageChangeListener;
import app.ui.dialog.BaseRecyclerAdapter;
import app.util.AppUtils;

import java.util.List;

public class ModuleAdapter extends BaseRecyclerAdapter<ModuleBean.TableBean.ColumnListBean, ModuleAdapter.ModuleViewHolder> {

    /**
     * Null until setOnClickActionListener runs; taps are ignored while it is unset.
     */
    private PageChangeListener actionListener;

    public ModuleAdapter(AppCompatActivity activity, List<ModuleBean.TableBean.ColumnListBean> items) {
        super(activity, items);
    }

    @Override
    public boolean hasFooter() {
        return false;
    }

    @Override
    public String getFooterText() {
        return null;
    }

    @Override
    public ModuleViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_module, parent, false);
        return new ModuleViewHolder(view);
    }

    @Override
    public void onBindItem(@NonNull ModuleViewHolder holder, final int position) {
        ModuleBean.TableBean.ColumnListBean columnListBean = getItems().get(position);
        holder.titleView.setText(columnListBean.getItemName());
        // A color is set on both paths because recycled holders would otherwise show the previous
        // item's color.
        if (columnListBean.isSelected()) {
            holder.titleView.setTextColor(AppUtils.getColor(R.color.app_main_light_color));
        } else {
            holder.titleView.setTextColor(AppUtils.getColor(R.color.text_color_333));
        }

        // Passes 0 and the position captured at bind time; the position is valid only while the
        // item order matches that bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onPageChanged(0, position);
                }
            }
        });
    }

    /**
     * Holds the title view found once at creation, so every bind reuses it.
     */
    public class ModuleViewHolder extends BaseRecyclerAdapter.FooterViewHolder {
        private TextView titleView;

        public ModuleViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvModuleTitle);
        }
    }


    /**
     * 设置点击事件
     */
    public void setOnClickActionListener(PageChangeListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void onInit() {

    }
}
