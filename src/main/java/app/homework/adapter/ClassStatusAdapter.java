/*
 * Feeds a list view with status choices, one text row per StatusBean. The row whose status code
 * equals selectedStatus is drawn in the highlight colour, and every other row in the normal text
 * colour. The highlight is worked out only when a row is drawn, so after setSelectedStatus the
 * list must be redrawn (for example via notifyDataSetChanged) before the colour moves.
 */
package app.homework.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wh.eng100.teacher.hw.R;
import com.wh.teacher.homework.bean.StatusBean;

import app.util.AppUtils;

import java.util.List;

public class ClassStatusAdapter extends BaseAdapter {

    private List<StatusBean> statuses;

    /**
     * This is a status code, not a row position. It starts at 0, so a bean whose status is 0 is
     * highlighted until another value is set.
     */
    private int selectedStatus;

    public ClassStatusAdapter(List<StatusBean> statusList) {
        statuses = statusList;
    }

    public int getSelectedStatus() {
        return selectedStatus;
    }

    public void setSelectedStatus(int selectedStatus) {
        this.selectedStatus = selectedStatus;
    }

    @Override
    public int getCount() {
        return statuses.size();
    }

    @Override
    public Object getItem(int position) {
        return statuses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rootView;
        if (convertView == null) {
            rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_class_selected, parent, false);
        } else {
            rootView = convertView;
        }

        TextView nameView = rootView.findViewById(R.id.tvGradeClassName);

        StatusBean item = statuses.get(position);

        String name = item.getStatusName();

        int status = item.getStatus();

        if (status == selectedStatus) {
            nameView.setTextColor(AppUtils.getColor(R.color.item_yellow_text_color_daylight));
        } else {
            nameView.setTextColor(AppUtils.getColor(R.color.text_color_333));
        }

        nameView.setText(name);
        return rootView;
    }

}
