/*
 * Fills a filter dropdown with a fixed "all classes" row at position 0, followed by one row per
 * class bean, so list index equals adapter position minus one. setSelectedCode stores the chosen
 * class code, and getView compares each row's code with it to choose between the highlight color
 * and the plain color.
 */
package app.homework.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wh.eng100.teacher.hw.R;
import com.wh.teacher.homework.bean.ClassListBean;

import app.util.AppUtils;

import java.util.List;

public class ClassFilterAdapter extends BaseAdapter {

    private List<ClassListBean.TableBean> classList;
    private String selectedCode;

    public ClassFilterAdapter(List<ClassListBean.TableBean> classList) {
        this.classList = classList;
    }

    /**
     * Only stores the code; rows show the new highlight once the list is redrawn, for example
     * after notifyDataSetChanged.
     */
    public void setSelectedCode(String selectedCode) {
        this.selectedCode = selectedCode;
    }

    /**
     * 第一项为“全部班级”
     */
    @Override
    public int getCount() {
        return classList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Position 0 returns a String instead of a TableBean, so callers must check the type
        // before casting the result.
        if (position == 0) {
            return "";
        }
        return classList.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_class_selected, parent, false);
        } else {
            view = convertView;
        }
        TextView tvGradeClassName = view.findViewById(R.id.tvGradeClassName);
        String name;
        String classCode;
        if (position == 0) {
            name = "全部班级";
            // The "all" row uses the fixed code "000000", so passing that code to setSelectedCode
            // highlights this row.
            classCode = "000000";
        } else {
            ClassListBean.TableBean gradeClassBean = classList.get(position - 1);
            String classStr = gradeClassBean.getClassStr();
            String gradeStr = gradeClassBean.getGradeStr();
            classCode = gradeClassBean.getClassCode();
            // No separator is inserted, so grade "Grade 3" and class "Class 2" display as "Grade
            // 3Class 2"; a null grade string would throw here.
            name = gradeStr.concat(classStr);
        }

        // Every path sets a color because a recycled convertView keeps the color of its previous
        // row; a null or empty selectedCode leaves all rows plain.
        if (!TextUtils.isEmpty(selectedCode)) {
            if (selectedCode.equals(classCode)) {
                tvGradeClassName.setTextColor(AppUtils.getColor(R.color.item_yellow_text_color_daylight));
            } else {
                tvGradeClassName.setTextColor(AppUtils.getColor(R.color.text_color_333));
            }
        } else {
            tvGradeClassName.setTextColor(AppUtils.getColor(R.color.text_color_333));
        }
        tvGradeClassName.setText(name);
        return view;
    }
}
