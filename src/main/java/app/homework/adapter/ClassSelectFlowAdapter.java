/*
 * Builds the selectable class tags shown in a flow layout, each labelled with grade plus class
 * text. A map keyed by position holds the current selection. A tap on the name or the check image
 * toggles that position in the map and then notifies the listener, and the selected style is only
 * applied when getView runs again for that tag. Callers read or trim the selection through
 * getSelectedItems and removeSelected.
 */
package app.homework.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.wh.eng100.teacher.hw.R;
import com.wh.teacher.homework.bean.ClassListBean;
import com.zhy.view.flowlayout.FlowLayout;

import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import app.util.AppUtils;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ClassSelectFlowAdapter extends TagAdapter<ClassListBean.TableBean> {

    /**
     * Toggling only happens while this is set, so with no listener taps change neither the
     * selection nor the style.
     */
    private OnItemClickListener itemClickListener;
    /**
     * Keys are tag positions, so after the model list is reordered or shortened a key may point at
     * a different class or none.
     */
    private ConcurrentHashMap<Integer, ClassListBean.TableBean> selectedItems = new ConcurrentHashMap<>();

    public ClassSelectFlowAdapter(List<ClassListBean.TableBean> models) {
        super(models);
    }

    @Override
    public View getView(FlowLayout parent, final int position, final ClassListBean.TableBean model) {
        // A new tag view is inflated on every call; the look depends only on whether the position
        // is in selectedItems at that moment.
        ConstraintLayout classFlow = (ConstraintLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_class_flow, parent, false);
        TextView className = classFlow.findViewById(R.id.tvClassName);
        ConstraintLayout consContainer = classFlow.findViewById(R.id.consContainer);
        final ImageView imageSelected = classFlow.findViewById(R.id.imageSelected);
        String classStr = model.getClassStr();
        className.setText(model.getGradeStr().concat(classStr));

        // Unselected tags get the accent text and plain button background; selected tags get white
        // text on the green background.
        if (!selectedItems.containsKey(position)) {
            className.setTextColor(AppUtils.getColor(R.color.app_main_light_color_one));
            consContainer.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_answer_question_btn));
        } else {
            className.setTextColor(AppUtils.getColor(R.color.white));
            consContainer.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_green_petite_corner));
        }

        className.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // Removes the position if present, else adds it with its model, so two taps
                    // return the tag to its start state.
                    if (selectedItems.containsKey(position)) {
                        selectedItems.remove(position);
                    } else
                        selectedItems.put(position, model);
                    // Called after the map is updated, so the listener sees the new selection.
                    itemClickListener.onItemClick(position);
                }
            }
        });

        // The check image toggles the same entry as the name, so either target flips the
        // selection.
        imageSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    if (selectedItems.containsKey(position)) {
                        selectedItems.remove(position);
                    } else
                        selectedItems.put(position, model);
                    itemClickListener.onItemClick(position);
                }
            }
        });
        return classFlow;
    }

    /**
     * Returns the live map, not a copy, so changes made by callers affect what later getView calls
     * draw.
     */
    public ConcurrentHashMap<Integer, ClassListBean.TableBean> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Removing a position that is not selected has no effect.
     */
    public void removeSelected(int position) {
        if (selectedItems != null)
            selectedItems.remove(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Reports only the tapped position; the selection state must be read from getSelectedItems.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }


}
