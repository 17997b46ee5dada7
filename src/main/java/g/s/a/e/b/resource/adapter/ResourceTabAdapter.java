/*
 * List adapter of forum titles that draws one selected position in the app's main color and the
 * rest in the normal text color. Rows reuse recycled views and keep a TabHolder in each view's
 * tag. The selection can be changed with a redraw or stored quietly for the next redraw.
 */
package g.s.a.e.b.resource.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardavio.eng100.teacher.R;
import com.gardavio.eng100.teacher.bean.ForumInfo;

import app.util.AppUtils;

import java.util.List;

public class ResourceTabAdapter extends BaseAdapter {

    private final List<ForumInfo.TableBean> forums;
    /**
     * Defaults to 0, so the first tab is highlighted until a selection is set.
     */
    private int selectedPosition;

    public ResourceTabAdapter(List<ForumInfo.TableBean> forums) {
        this.forums = forums;
    }

    @Override
    public int getCount() {
        return forums.size();
    }

    @Override
    public Object getItem(int position) {
        return forums.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views keep their holder in the tag, so only a freshly inflated view gets a new
        // one.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_popup_resource_tabs, parent, false);
        }
        final TabHolder tabHolder = getOrCreateHolder(convertView);
        tabHolder.titleView.setText(forums.get(position).getFText());
        if (position == selectedPosition) {
            tabHolder.titleView.setTextColor(AppUtils.getColor(com.gardavio.eng100.game.R.color.app_main_color));
        } else {
            tabHolder.titleView.setTextColor(AppUtils.getColor(com.wh.tlbfb.qv.R.color.textColorNormal));
        }
        return convertView;
    }

    private TabHolder getOrCreateHolder(View convertView) {
        TabHolder tabHolder = (TabHolder) convertView.getTag();
        if (tabHolder == null) {
            tabHolder = new TabHolder(convertView);
            convertView.setTag(tabHolder);
        }
        return tabHolder;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Stores the index without notifyDataSetChanged, so the colors change only when rows are next
     * drawn.
     */
    public void setSelectedPositionQuietly(int position) {
        this.selectedPosition = position;
    }

    public class TabHolder {

        public TextView titleView;

        public TabHolder(View view) {
            titleView = view.findViewById(R.id.tvTabsTitle);
        }
    }
}
