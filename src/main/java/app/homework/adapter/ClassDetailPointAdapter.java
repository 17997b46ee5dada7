/*
 * Renders one row per class item in a load-more list with a "没有更多" footer and no extra items. Each
 * row shows a one-based rank, the item name and its right rate followed by a percent sign. Views
 * are reused through a holder kept in the row view's tag.
 */
package app.homework.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.wh.eng100.teacher.hw.R;
import com.wh.teacher.homework.bean.ClassDetailItemPointBean;

import app.ui.dialog.LoadMoreListAdapter;

import java.util.List;

/**
 * 班级详情列表适配器
 */
public class ClassDetailPointAdapter extends LoadMoreListAdapter<ClassDetailItemPointBean.TableBean> {

    public ClassDetailPointAdapter(AppCompatActivity context, List<ClassDetailItemPointBean.TableBean> items) {
        super(context, items);
    }

    @Override
    public void onInit() {

    }

    @Override
    public String getFooterText() {
        return "没有更多";
    }

    @Override
    public Object getExtraItem(int position) {
        return null;
    }

    @Override
    public boolean hasFooter() {
        return true;
    }

    @Override
    public View getContentView(int position, View view, ViewGroup parent) {
        // Recycled row views are reused and only inflated when none is supplied; all three texts
        // are rewritten each bind, so no stale values remain.
        View convertView = view;
        if (convertView == null)
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_class_detail_point, parent, false);
        //显示的内容
        ClassDetailItemPointBean.TableBean item = getItems().get(position);
        String typeName = item.getItemName();
        String itemRatio = item.getRightRate();
        PointHolder holder = getHolder(convertView);
        // Rank counts from 1, so position 0 shows "1".
        holder.rank.setText(String.valueOf(position + 1));
        holder.typeName.setText(typeName);
        // The rate text is shown as received with "%" appended, so "85" shows "85%", while null or
        // empty shows "0%".
        if (!TextUtils.isEmpty(itemRatio)) {
            holder.rightRate.setText(itemRatio.concat("%"));
        } else {
            holder.rightRate.setText("0".concat("%"));
        }

        return convertView;
    }

    /**
     * Creates the holder on a view's first bind and stores it in the tag; later binds of the same
     * view read it back.
     */
    public PointHolder getHolder(View view) {
        PointHolder holder = (PointHolder) view.getTag();
        if (holder == null) {
            holder = new PointHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

    /**
     * Caches the three text views of one row.
     */
    public static class PointHolder {
        private TextView rank;
        private TextView typeName;
        private TextView rightRate;

        public PointHolder(View view) {
            this.rank = view.findViewById(R.id.tvRank);
            this.typeName = (TextView) view.findViewById(R.id.tvTypeName);
            this.rightRate = view.findViewById(R.id.tvRightRate);
        }
    }

}
