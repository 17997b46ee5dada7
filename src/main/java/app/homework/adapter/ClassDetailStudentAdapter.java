/*
 * Renders one row per student in a class-detail load-more list with a "没有更多" footer. Each row
 * shows a one-based rank, the student name, a finish rate and a right rate. Both rates arrive as
 * strings, are parsed as doubles and formatted to two decimals before "%" is appended. Views are
 * reused through a holder stored in the row view's tag.
 */
package app.homework.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.wh.eng100.teacher.hw.R;
import com.wh.teacher.homework.bean.ClassDetailStudentBean;

import app.ui.dialog.LoadMoreListAdapter;
import app.util.NumberFormatter;

import java.util.List;

/**
 * 班级详情列表适配器
 */
public class ClassDetailStudentAdapter extends LoadMoreListAdapter<ClassDetailStudentBean.TableBean> {

    public ClassDetailStudentAdapter(AppCompatActivity context, List<ClassDetailStudentBean.TableBean> items) {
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
        View convertView = view;
        // Recycled row views are reused; a layout is inflated only when the list has none to
        // offer.
        if (convertView == null)
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_class_detail_student, parent, false);
        StudentHolder holder = getHolder(convertView);
        //显示的内容
        ClassDetailStudentBean.TableBean item = getItems().get(position);
        // Ranks are one-based, so the first student shows "1".
        holder.rank.setText(String.valueOf(position + 1));
        holder.name.setText(item.getStudentName());
        String finishRate = item.getFinishRate();
        // A non-empty finish rate is parsed with Double.valueOf and formatted to two decimals; the
        // text must therefore be numeric.
        if (!TextUtils.isEmpty(finishRate)) {
            finishRate = NumberFormatter.formatTwoDecimals(Double.valueOf(finishRate));
            holder.finishRate.setText(finishRate.concat("%"));
        } else {
            // A null or empty finish rate shows as "0%" with no decimals, unlike the formatted
            // path.
            holder.finishRate.setText("0".concat("%"));
        }
        // The right rate takes the same path as the finish rate: numeric text is formatted to two
        // decimals plus "%", and empty becomes "0%".
        String rightRate = item.getRightRate();
        if (!TextUtils.isEmpty(rightRate)) {
            rightRate = NumberFormatter.formatTwoDecimals(Double.valueOf(rightRate));
            holder.rightRate.setText(rightRate.concat("%"));
        } else {
            holder.rightRate.setText("0".concat("%"));
        }

        return convertView;
    }

    /**
     * Builds the holder on a view's first bind and keeps it in the view's tag for later binds.
     */
    public StudentHolder getHolder(View view) {
        StudentHolder holder = (StudentHolder) view.getTag();
        if (holder == null) {
            holder = new StudentHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

    /**
     * Caches the four text views of one student row.
     */
    public static class StudentHolder {
        private TextView rank;
        private TextView name;
        private TextView rightRate;
        private TextView finishRate;

        public StudentHolder(View view) {
            this.rank = view.findViewById(R.id.tvStuRank);
            this.name = view.findViewById(R.id.tvStuName);
            this.rightRate = (TextView) view.findViewById(R.id.tvStuRightRage);
            this.finishRate = (TextView) view.findViewById(R.id.tvStuFinishRage);
        }


    }

}
