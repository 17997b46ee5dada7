/*
 * Builds removable class tags for a flow layout. Each label is the class text, prefixed with a
 * grade label for grades 1 to 3. Tapping anywhere on the tag body or on its delete area reports
 * the tag's position through OnDeleteClickListener. Removing the entry and refreshing the layout
 * is left to the listener.
 */
package app.homework.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.wh.eng100.teacher.hw.R;
import com.wh.teacher.homework.bean.ClassBean;
import com.zhy.view.flowlayout.FlowLayout;

import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;

import java.util.List;

public class ClassTagFlowAdapter extends TagAdapter<ClassBean.TableBean> {

    private OnDeleteClickListener deleteListener;

    public ClassTagFlowAdapter(List<ClassBean.TableBean> models) {
        super(models);
    }

    @Override
    public View getView(FlowLayout parent, int position, ClassBean.TableBean model) {
        ConstraintLayout classFlow = (ConstraintLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tag_flow, parent, false);
        TextView className = classFlow.findViewById(R.id.tvClassName);
        LinearLayout llDelete = classFlow.findViewById(R.id.llDelete);
        RelativeLayout rlGradeClass = classFlow.findViewById(R.id.rlGradeClass);
        String classStr = model.getClassStr();
        // Grades 1, 2 and 3 get the prefixes "高一 ", "高二 " and "高三 "; any other grade shows the
        // class text alone.
        int grade = model.getGrade();
        if (grade == 1) {
            classStr = "高一 ".concat(classStr);
        } else if (grade == 2) {
            classStr = "高二 ".concat(classStr);
        } else if (grade == 3) {
            classStr = "高三 ".concat(classStr);
        }
        className.setText(classStr);
        // Taps on the class label area and on the delete area both report a delete, so the whole
        // tag acts as a delete button.
        rlGradeClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null)
                    deleteListener.onDelete(position);
            }
        });
        llDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null)
                    deleteListener.onDelete(position);
            }
        });
        // A new view is inflated per call; no view is reused.
        return classFlow;
    }

    /**
     * Replaces any earlier listener; with null, taps are ignored.
     */
    public void setOnDeleteClickListener(OnDeleteClickListener listener) {
        this.deleteListener = listener;
    }

    /**
     * Receives the position of the tag whose delete was requested.
     */
    public interface OnDeleteClickListener {
        public void onDelete(int position);
    }
}
