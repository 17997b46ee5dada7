/*
 * Supplies a plain ListView or GridView style adapter over a list of classes, showing each class
 * name in a rounded cell. Cells whose status is 0 get an outlined background with the accent text
 * color, and all other statuses get a filled background with white text. Row views are recycled
 * through a holder stored in the view's tag.
 */
package app.homework.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.wh.eng100.teacher.hw.R;
import com.wh.teacher.homework.bean.ClassBean;

import app.util.AppUtils;

import java.util.List;

public class ClassSelectAdapter extends BaseAdapter {

    /**
     * The list reference given to the constructor is kept as is, so changes to that list show up
     * in count and binding.
     */
    private final List<ClassBean.TableBean> classes;

    public ClassSelectAdapter(List<ClassBean.TableBean> classes) {
        this.classes = classes;
    }

    /**
     * Caches the root layout and the name view of one cell.
     */
    public static class ClassSelectHolder {

        public ConstraintLayout rootView;
        public TextView className;

        public ClassSelectHolder(View view) {
            this.rootView = view.findViewById(R.id.consClassRootView);
            this.className = view.findViewById(R.id.tvClassName);
        }

    }

    /**
     * Attaches a holder on a view's first use and returns the cached one afterwards.
     */
    private ClassSelectHolder getHolder(View view) {
        ClassSelectHolder holder = (ClassSelectHolder) view.getTag();
        if (holder == null) {
            holder = new ClassSelectHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

    @Override
    public int getCount() {
        return classes.size();
    }

    @Override
    public Object getItem(int position) {
        return classes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A supplied convertView is reused; a layout is inflated only when none is given.
        if (convertView == null)
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_class_select, parent, false);
        ClassSelectHolder holder = getHolder(convertView);
        ClassBean.TableBean item = classes.get(position);
        holder.className.setText(item.getClassStr());
        // Both color and background are set in each branch, so a recycled cell never keeps the
        // other style.
        if (item.getStatus() == 0) {
            holder.className.setTextColor(AppUtils.getColor(R.color.app_main_light_color));
            holder.rootView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_circle_petite_corner_border));
        } else {
            holder.className.setTextColor(AppUtils.getColor(R.color.white));
            holder.rootView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_circle_petite_corner));
        }
        return convertView;
    }

}
