/*
 * Adapts a list of units for an AdapterView, showing each unit's name. The selected unit gets a
 * green background and the main text colour, while the others get a grey border and grey text.
 * Views are recycled through convertView, with their view lookups cached in a UnitHolder stored in
 * each view's tag.
 */
package app.word.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.WordResourceInfo;

import app.util.AppUtils;

import java.util.List;

/**
 * 单元列表Adapter
 */

public class UnitAdapter extends BaseAdapter {
  private final List<WordResourceInfo> units;
  /**
   * Starts at 0, so the first unit is highlighted until setSelectedPosition is called.
   */
  private int selectedPosition;

  public UnitAdapter(List<WordResourceInfo> units) {
    this.units = units;
  }

  public UnitHolder getHolder(View item) {
    UnitHolder holder = (UnitHolder) item.getTag();
    if (holder == null) {
      holder = new UnitHolder(item);
      item.setTag(holder);
    }
    return holder;
  }

  public void setSelectedPosition(int selectedPosition) {
    this.selectedPosition = selectedPosition;
    // Every row is redrawn, because the previously selected row must lose its highlight as well.
    notifyDataSetChanged();
  }

  @Override public int getCount() {
    return units.size();
  }

  @Override public Object getItem(int position) {
    return units.get(position);
  }

  @Override public long getItemId(int position) {
    // Ids are positions, so an id does not stay with a unit when the list changes.
    return position;
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    UnitHolder holder;
    if (null == convertView) {
      convertView = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.item_unit_ceil, parent, false);
    }
    holder = getHolder(convertView);
    // Both branches set the background and the text colour, so a reused view never carries another
    // row's state.
    if (selectedPosition == position) {
      holder.ribbonLayout.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_circle_corner_green_bg_translate));
      holder.nameView.setTextColor(AppUtils.getColor(R.color.app_main_color));
    } else {
      holder.ribbonLayout.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_circle_corner_border_grey_bg_white));
      holder.nameView.setTextColor(AppUtils.getColor(R.color.mine_gray_text_color_daylight));
    }
    WordResourceInfo unit = units.get(position);
    holder.nameView.setText(unit.getName());
    return convertView;
  }

  public static class UnitHolder {
    public TextView nameView;

    public ConstraintLayout ribbonLayout;

    public UnitHolder(View view) {
      nameView = (TextView) view.findViewById(R.id.tvUnitName);
      ribbonLayout = (ConstraintLayout) view.findViewById(R.id.consUnit);
    }
  }
}
