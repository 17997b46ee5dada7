/*
 * Shows grade choices in a RecyclerView through BaseRecyclerAdapter, with no footer row. Each
 * row's text color follows the bean's selected flag. A tap is forwarded to the listener set
 * through setOnClickActionListener. The adapter never changes the flags itself, so the highlight
 * moves only after the selected flags change and the rows are bound again.
 */
package app.homework.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.wh.eng100.teacher.hw.R;
import com.wh.teacher.homework.bean.GradeBean;

import app.common.widget.listener.PageChangeListener;
import app.ui.dialog.BaseRecyclerAdapter;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class GradeAdapter extends BaseRecyclerAdapter<GradeBean, GradeAdapter.GradeViewHolder> {

    /**
     * Stays null until setOnClickActionListener is called; taps before then do nothing.
     */
    private PageChangeListener actionListener;
    private List<GradeBean> grades = new ArrayList<>();

    public GradeAdapter(AppCompatActivity activity, List<GradeBean> items) {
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
    public GradeViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_spinner_grade, parent, false);
        return new GradeViewHolder(view);
    }

    @Override
    public void onBindItem(@NonNull GradeViewHolder holder, final int position) {
        GradeBean gradeBean = getItems().get(position);
        holder.gradeText.setText(gradeBean.getGrade());
        // Both branches set a color because a recycled holder keeps whatever color it had for its
        // last item.
        if (gradeBean.isSelected()) {
            holder.gradeText.setTextColor(AppUtils.getColor(R.color.app_main_light_color));
        } else {
            holder.gradeText.setTextColor(AppUtils.getColor(R.color.text_color_333));
        }

        // The click handler captures the position from this bind and reports it with a constant 0
        // as the first argument. If the rows shift without a rebind, the reported index can be out
        // of date.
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
     * Looks up the grade TextView once per holder, so binding does not repeat findViewById.
     */
    public class GradeViewHolder extends BaseRecyclerAdapter.FooterViewHolder {
        private TextView gradeText;

        public GradeViewHolder(View itemView) {
            super(itemView);
            gradeText = itemView.findViewById(R.id.tvGradeText);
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
