/*
 * Shows a per-student table of real name plus the remain, reduce and todayReduce values for a
 * class analysis. It uses LoadMoreListAdapter, a list adapter with a "no more" footer.
 * getContentView recycles convertView and reuses the holder stored in the view's tag, so each
 * row's child views are looked up only once. All four values are strings and are shown exactly as
 * they arrive, with no formatting.
 */
package app.homework.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.wh.eng100.teacher.hw.R;
import com.wh.teacher.homework.bean.ClassAnalysisBean;

import app.ui.dialog.LoadMoreListAdapter;
import app.util.AppUtils;

import java.util.List;

public class StudentAnalysisAdapter extends LoadMoreListAdapter<ClassAnalysisBean.StudentsDataBean> {

    public StudentAnalysisAdapter(AppCompatActivity activity, List<ClassAnalysisBean.StudentsDataBean> items) {
        super(activity, items);

    }


    @Override
    public boolean hasFooter() {
        return true;
    }

    @Override
    public String getFooterText() {
        return "没有更多";
    }

    /**
     * The footer padding comes from the x70 dimension resource, converted to pixels.
     */
    @Override
    public int getFooterPadding() {
        return AppUtils.getDimensionPixelSize(R.dimen.x70);
    }

    @Override
    public View getContentView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_class_wrong_question_class_analysis, parent, false);
        } else {
            view = convertView;
        }
        // Must come after the view is chosen, because a recycled view already has its holder in
        // the tag, while a new view gets one here.
        StudentViewHolder viewHolder = getViewHolder(view);
        ClassAnalysisBean.StudentsDataBean studentDataBean = getItems().get(position);
        String realName = studentDataBean.getRealName();
        String reduce = studentDataBean.getReduce();
        String remain = studentDataBean.getRemain();
        String todayReduce = studentDataBean.getTodayReduce();

        viewHolder.stuName.setText(realName);
        viewHolder.remain.setText(remain);
        viewHolder.reduce.setText(reduce);
        viewHolder.todayReduce.setText(todayReduce);
        return view;
    }

    @Override
    public Object getExtraItem(int position) {
        return null;
    }

    public StudentViewHolder getViewHolder(View view) {
        // Relies on the tag being either unset or a StudentViewHolder; any other tag object would
        // throw a ClassCastException on this cast.
        StudentViewHolder viewHolder = (StudentViewHolder) view.getTag();
        if (viewHolder == null) {
            viewHolder = new StudentViewHolder(view);
            view.setTag(viewHolder);
        }
        return viewHolder;
    }

    @Override
    public void onInit() {

    }

    /**
     * A plain holder for ListView rows, kept in the view's tag so recycled rows skip findViewById.
     */
    public static class StudentViewHolder {
        private TextView stuName;
        private TextView remain;
        private TextView reduce;
        private TextView todayReduce;

        public StudentViewHolder(View view) {
            stuName = view.findViewById(R.id.tvStuName);
            remain = view.findViewById(R.id.tvRemain);
            reduce = view.findViewById(R.id.tvReduce);
            todayReduce = view.findViewById(R.id.tvTodayReduce);
        }
    }
}
