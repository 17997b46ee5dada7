/*
 * Shows candidate questions for a homework in a RecyclerView with a "no more" footer supplied to
 * BaseRecyclerAdapter. Each row shows either an "added" marker or an add button, depending on the
 * bean's selected flag. Only the add button reports clicks, through the PageChangeListener set by
 * setOnClickActionListener. The adapter never sets the flag itself, so a question shows as added
 * only after its bean is marked selected and the row is bound again.
 */
package app.homework.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.wh.eng100.teacher.hw.R;
import com.wh.teacher.homework.bean.QuestionBean;

import app.common.widget.listener.PageChangeListener;
import app.ui.dialog.BaseRecyclerAdapter;

import java.util.List;

public class QuestionAdapter extends BaseRecyclerAdapter<QuestionBean.TableBean, QuestionAdapter.QuestionViewHolder> {

    private PageChangeListener actionListener;

    public QuestionAdapter(AppCompatActivity activity, List<QuestionBean.TableBean> items) {
        super(activity, items);
    }

    @Override
    public boolean hasFooter() {
        // Unlike the grade and module adapters, this list has a footer, whose text comes from
        // getFooterText.
        return true;
    }

    @Override
    public String getFooterText() {
        return "没有更多";
    }

    @Override
    public QuestionViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_create_homework_question, parent, false);
        return new QuestionViewHolder(view);
    }

    @Override
    public void onBindItem(@NonNull QuestionViewHolder holder, final int position) {
        QuestionBean.TableBean questionBean = getItems().get(position);
        holder.titleView.setText(questionBean.getQuestionTitle());
        // Exactly one of the two views stays visible. Both are set on every bind, so a recycled
        // holder cannot show both or neither.
        if (questionBean.isSelected()) {
            holder.addedView.setVisibility(View.VISIBLE);
            holder.addButton.setVisibility(View.GONE);
        } else {
            holder.addedView.setVisibility(View.GONE);
            holder.addButton.setVisibility(View.VISIBLE);
        }
        // Only the add button is clickable, so an already added question, whose button is GONE,
        // cannot be reported again. The listener receives 0 and the position captured at this
        // bind.
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onPageChanged(0, position);
                }
            }
        });
    }

    /**
     * Caches the title, the added marker and the add button, all found once when the holder is
     * created.
     */
    public class QuestionViewHolder extends BaseRecyclerAdapter.FooterViewHolder {
        private TextView titleView;
        private TextView addedView;
        private TextView addButton;

        public QuestionViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvQuestionTitle);
            addedView = itemView.findViewById(R.id.tvAddedQuestion);
            addButton = itemView.findViewById(R.id.tvAddQuestion);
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
