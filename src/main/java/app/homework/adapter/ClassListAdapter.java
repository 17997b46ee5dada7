/*
 * Binds class cards in a RecyclerView-based adapter that always has a footer and gives it no text.
 * Each card shows grade and class, student count, class code and school name. It has two buttons
 * that report an action code with the item position to a PageChangeListener: 0 for the report
 * button and 1 for the invite button. A tap on the card itself goes to the base adapter's item
 * click listener. Both listeners are optional and taps are ignored while they are unset.
 */
package app.homework.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.wh.eng100.teacher.hw.R;
import com.wh.teacher.homework.bean.ClassListBean;

import app.common.widget.listener.PageChangeListener;
import app.ui.dialog.BaseRecyclerAdapter;
import app.util.AppUtils;

import java.util.List;

/**
 * 班级列表适配器
 */
public class ClassListAdapter extends BaseRecyclerAdapter<ClassListBean.TableBean, ClassListAdapter.ClassListHolder> {

    /**
     * Receives the button actions; the first argument of onPageChanged is used as an action code,
     * not a page index.
     */
    private PageChangeListener clickListener;

    public ClassListAdapter(AppCompatActivity context, List<ClassListBean.TableBean> items) {
        super(context, items);
    }


    @Override
    public int getFooterBottomMargin() {
        // Bottom margin of the footer, read from a dimension resource.
        return AppUtils.getDimensionPixelSize(R.dimen.x60);
    }

    @Override
    public void onInit() {

    }

    @Override
    public boolean hasFooter() {
        return true;
    }

    @Override
    public String getFooterText() {
        // The footer is still shown because hasFooter returns true; it simply carries no text.
        return null;
    }

    @Override
    public ClassListHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_class_list, parent, false);
        // One holder is created per inflated card, and the RecyclerView recycles holders between
        // positions.
        return new ClassListHolder(root);
    }


    @Override
    public void onBindItem(@NonNull ClassListHolder holder, final int position) {
        //显示的内容
        ClassListBean.TableBean item = getItems().get(position);
        // Grade and class texts are joined with no separator; a null grade string would make
        // concat fail.
        holder.gradeClass.setText(item.getGradeStr().concat(item.getClassStr()));
        // Student count is set directly as text.
        holder.studentNum.setText(item.getStuCount());
        holder.classCode.setText(item.getClassCode());
        holder.schoolName.setText(item.getSchoolName());
        // 查看报告
        holder.reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Action code 0 stands for the report button.
                if (clickListener != null)
                    clickListener.onPageChanged(0, position);
            }
        });
        //邀请学生
        holder.inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Action code 1 stands for the invite button.
                if (clickListener != null)
                    clickListener.onPageChanged(1, position);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The card tap goes through the base adapter's listener, read at click time, so a
                // listener set after binding still applies.
                if (getItemClickListener() != null)
                    getItemClickListener().onItemClick(view, position);
            }
        });
    }

    /**
     * Extends the footer holder type from the base adapter and caches the card's views.
     */
    public static class ClassListHolder extends FooterViewHolder {
        private TextView gradeClass;
        private LinearLayout studentNumLayout;
        private TextView studentNum;
        private TextView schoolName;
        private TextView classCode;
        private Button reportButton;
        private Button inviteButton;

        public ClassListHolder(View view) {
            super(view);
            gradeClass = view.findViewById(R.id.tvGradeClass);
            studentNumLayout = view.findViewById(R.id.llStudentNum);
            studentNum = view.findViewById(R.id.tvPeopleNum);
            schoolName = view.findViewById(R.id.tvSchoolName);
            classCode = view.findViewById(R.id.tvClassCode);
            reportButton = view.findViewById(R.id.btnReport);
            inviteButton = view.findViewById(R.id.btnInviteStu);
        }
    }

    /**
     * Replaces any earlier action listener; null disables both buttons' callbacks.
     */
    public void setOnClickActionListener(PageChangeListener listener) {
        this.clickListener = listener;
    }
}
