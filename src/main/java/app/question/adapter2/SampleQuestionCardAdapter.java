/*
 * Fills a numbered answer-sheet grid for one list of sample questions, using the same
 * item_question_card layout and holder pattern. In mode 1 each circle shows correct, wrong or
 * unanswered, read from isCorrect and the selected answer. In any other mode it only shows
 * answered or unanswered, with neutral colors. setMode only stores the value, so the grid needs a
 * refresh afterwards.
 */
package app.question.adapter2;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.flyco.roundview.RoundTextView;
import com.gardavio.eng100.ixritix.R;
import com.gardavio.eng100.ixritix.bean.SampleQuestionInfo;

import app.util.AppUtils;

import java.util.List;

public class SampleQuestionCardAdapter extends BaseAdapter {
    private final List<SampleQuestionInfo.TableBean.QuestionListBean> items;
    /**
     * 试题显示模式
     */
    private int mode = 1;


    public SampleQuestionCardAdapter(List<SampleQuestionInfo.TableBean.QuestionListBean> items) {
        this.items = items;
    }

    /**
     * Returns the holder stored in the view's tag, or builds one from the view's children.
     */
    private SampleCardHolder getHolder(View view) {
        SampleCardHolder holder = (SampleCardHolder) view.getTag();
        if (holder == null) {
            holder = new SampleCardHolder(view);
        }
        return holder;
    }

    /**
     * Only 1 is checked in getView; every other value takes the answered/unanswered branch.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_question_card, parent, false);
        }
        SampleCardHolder holder = getHolder(convertView);

        // Circles are numbered one-based from their position, so position 0 shows "1".
        holder.indicator.setText(position + 1 + "");

        SampleQuestionInfo.TableBean.QuestionListBean item = items.get(position);
        if (mode == 1) {
            // isCorrect is checked first, so a question flagged correct shows as correct even with
            // an empty selected answer.
            if (item.isCorrect()) {
                //用户选择的答案正确
                holder.indicator.setTextColor(AppUtils.getColor(R.color.answer_question_correct_text_color));
                holder.indicator.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.answer_question_correct_background_color));
                holder.indicator.getDelegate().setStrokeColor(AppUtils.getColor(R.color.answer_question_correct_line_color));
            } else if (!item.isCorrect() && !TextUtils.isEmpty(item.getSelectorAnswer())) {
                //用户选择的答案错误
                holder.indicator.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.answer_question_error_background_color));
                holder.indicator.getDelegate().setStrokeColor(AppUtils.getColor(R.color.answer_question_error_line_color));
                holder.indicator.setTextColor(AppUtils.getColor(R.color.answer_question_error_text_color));
            } else {
                //用户未选择答案
                holder.indicator.setTextColor(AppUtils.getColor(R.color.no_answer_question_text_color));
                holder.indicator.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.no_answer_question_background_color));
                holder.indicator.getDelegate().setStrokeColor(AppUtils.getColor(R.color.no_answer_question_line_color));
            }
        } else {
            // Outside mode 1 correctness is never shown; any non-empty selected answer gets the
            // same answered style.
            if (!TextUtils.isEmpty(item.getSelectorAnswer())) {
                holder.indicator.setTextColor(AppUtils.getColor(R.color.answer_question_text_color));
                holder.indicator.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.answer_question_background_color));
                holder.indicator.getDelegate().setStrokeColor(AppUtils.getColor(R.color.answer_question_line_color));
            } else {
                //用户未选择答案
                holder.indicator.setTextColor(AppUtils.getColor(R.color.item_gray_text_color_daylight));
                holder.indicator.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.windowBackground_daylight));
                holder.indicator.getDelegate().setStrokeColor(AppUtils.getColor(R.color.line_border_gray_color));
            }
        }
        return convertView;
    }

    /**
     * Caches the container and the indicator of an item_question_card row.
     */
    public static class SampleCardHolder {
        public ConstraintLayout container;
        public RoundTextView indicator;

        public SampleCardHolder(View view) {
            container = view.findViewById(R.id.consCircleContainer);
            indicator = view.findViewById(R.id.tvQuestionIndicator);
        }
    }

}
