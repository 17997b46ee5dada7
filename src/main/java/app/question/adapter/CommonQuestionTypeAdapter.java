/*
 * Backs an AdapterView as a BaseAdapter with rows of common question types. Each row shows a sort
 * number, a name, and an action button whose text and colour depend on whether the type is already
 * answered. Views are recycled through convertView, with a ViewHolder cached in the view's tag.
 * Button taps go to an optional OnItemClickListener along with the row position.
 */
package app.question.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.flyco.roundview.RoundTextView;
import com.gardavio.eng100.ixritix.R;
import com.gardavio.eng100.ixritix.bean.CommonQuestionType;

import app.listener.OnItemClickListener;
import app.util.AppUtils;

import java.util.List;

public class CommonQuestionTypeAdapter extends BaseAdapter {

    private List<CommonQuestionType.TableBean> questionTypes;
    private OnItemClickListener onItemClickListener;


    /**
     * Keeps the given list by reference; a null list makes getCount throw.
     */
    public CommonQuestionTypeAdapter(List<CommonQuestionType.TableBean> questionTypes) {
        this.questionTypes = questionTypes;
    }

    @Override
    public int getCount() {
        return questionTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return questionTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are the row positions, so they shift when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_common_question_type, parent, false);
        }

        // A freshly inflated view gets a new holder stored in its tag, and recycled views reuse
        // that holder, so findViewById runs once per view.
        ViewHolder holder = getViewHolder(convertView);

        CommonQuestionType.TableBean bean = questionTypes.get(position);

        String isAnswer = bean.getIsAnswered();
        String name = bean.getItemName();
        String num = bean.getSortNum();

        holder.sortNumView.setText(num);
        holder.titleView.setText(name);
        // Boolean.valueOf is true only for "true" in any letter case; null, empty, "1" or "yes"
        // all fall to the not-answered branch.
        if (Boolean.valueOf(isAnswer)) {
            holder.actionButton.setText("继续练习");
            holder.actionButton.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.btn_bg_color_daylight));
        } else {
            holder.actionButton.setText("同类题练习");
            holder.actionButton.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.app_main_20cb89));

        }

        // A new listener is set on every bind, so the captured position matches the current row.
        // The adapter's listener is fetched at tap time, so one set after binding still gets the
        // event.
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getItemClickListener(CommonQuestionTypeAdapter.this) != null) {
                    getItemClickListener(CommonQuestionTypeAdapter.this).onItemClick(v, position);
                }
            }
        });


        return convertView;
    }

    /**
     * Ignores its argument and returns the field, which stays null until setOnItemClickListener is
     * called.
     */
    private OnItemClickListener getItemClickListener(CommonQuestionTypeAdapter commonQuestionTypeAdapter) {
        return this.onItemClickListener;
    }

    public ViewHolder getViewHolder(View convertView) {
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        return viewHolder;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public class ViewHolder {
        private RoundTextView sortNumView;
        private TextView titleView;
        private TextView statusView;
        private RoundTextView actionButton;

        public ViewHolder(View view) {
            sortNumView = view.findViewById(R.id.tvSortNum);
            titleView = view.findViewById(R.id.tvTestPointTitle);
            statusView = view.findViewById(R.id.tvCommonQuestionItem);
            actionButton = view.findViewById(R.id.btnCommonQuestion);

        }

    }
}
