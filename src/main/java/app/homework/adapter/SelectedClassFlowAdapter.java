/*
 * Renders the classes of a homework item as read-only tags in a flow layout, showing each class
 * string on a solid rounded background with no click handling.
 */
package app.homework.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyco.roundview.RoundRelativeLayout;
import com.wh.eng100.teacher.hw.R;
import com.wh.teacher.homework.bean.HomeworkBean;
import com.zhy.view.flowlayout.FlowLayout;

import com.zhy.view.flowlayout.TagAdapter;

import java.util.List;

public class SelectedClassFlowAdapter extends TagAdapter<HomeworkBean.TableBean.ClassListBean> {

    public SelectedClassFlowAdapter(List<HomeworkBean.TableBean.ClassListBean> models) {
        super(models);
    }

    @Override
    public View getView(FlowLayout parent, int position, HomeworkBean.TableBean.ClassListBean model) {
        // The layout's root is cast to RoundRelativeLayout, so the item_class_flow_solid root must
        // be that type or inflation fails with a ClassCastException.
        RelativeLayout classFlow = (RoundRelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_class_flow_solid, parent, false);
        TextView className = classFlow.findViewById(R.id.tvClassName);
        // Only the class string is shown, with no grade prefix.
        className.setText(model.getClassStr());
        return classFlow;
    }

}
