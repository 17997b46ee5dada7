/*
 * Shows an answer-sheet grid with one numbered circle per question across all sections. Each
 * section's question list is flattened in order. getCount adds up the list sizes, and getView uses
 * getQuestionAt to map a flat position back to its question. The circle's text, fill, stroke and
 * text color show whether the user's answer matches the right answer, differs from it, or is
 * empty.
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
import com.gardavio.eng100.ixritix.bean.QuestionInfo;

import app.util.AppUtils;

import java.util.List;

public class QuestionCardAdapter extends BaseAdapter {
    /**
     * Sections in display order. Every section's getQuestionList must be non-null, because both
     * getCount and getQuestionAt read its size.
     */
    private final List<QuestionInfo.SectionBean.DataBean> items;

    public QuestionCardAdapter(List<QuestionInfo.SectionBean.DataBean> items) {
        this.items = items;
    }

    /**
     * Returns the holder stored in the view's tag, or builds one from the view's children.
     */
    private QuestionCardHolder getHolder(View view) {
        QuestionCardHolder holder = (QuestionCardHolder) view.getTag();
        if (holder == null) {
            holder = new QuestionCardHolder(view);
        }
        return holder;
    }

    /**
     * Walks the sections in order and counts questions until the running index reaches pos, so
     * each call costs time in proportion to pos. With sections of 3 and 2 questions, pos 4 returns
     * the second question of the second section. A pos at or past the total returns null.
     */
    public QuestionInfo.SectionBean.DataBean.QuestionListBean getQuestionAt(int pos) {
        int index = 0;
        for (int i = 0; i < items.size(); i++) {
            List<QuestionInfo.SectionBean.DataBean.QuestionListBean> subQuestions = items.get(i).getQuestionList();
            for (int j = 0; j < subQuestions.size(); j++) {
                QuestionInfo.SectionBean.DataBean.QuestionListBean question = subQuestions.get(j);
                if (index == pos) {
                    return question;
                }
                index++;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (QuestionInfo.SectionBean.DataBean item : items) {
            count += item.getQuestionList().size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Gives the position as a string, not the question; use getQuestionAt to get the question
        // itself.
        return String.valueOf(position);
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
        QuestionCardHolder holder = getHolder(convertView);

        QuestionInfo.SectionBean.DataBean.QuestionListBean item = getQuestionAt(position);
        // The circle shows the question's own sort number, not the flat position.
        holder.indicator.setText(item.getSortNum());
        String rightAnswer = item.getRightAnswer();
        String answer = item.getUserAnswer();
        //用户已经选择答案
        if (!TextUtils.isEmpty(answer)) {
            // Uses exact String.equals, so it is case-sensitive, and a null right answer marks any
            // answer as wrong.
            if (answer.equals(rightAnswer)) {
                //用户选择的答案正确
                holder.indicator.setTextColor(AppUtils.getColor(R.color.answer_question_correct_text_color));
                // The fill and stroke are set through the RoundTextView delegate, which draws the
                // round background.
                holder.indicator.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.answer_question_correct_background_color));
                holder.indicator.getDelegate().setStrokeColor(AppUtils.getColor(R.color.answer_question_correct_line_color));
            } else {
                //用户选择的答案错误
                holder.indicator.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.answer_question_error_background_color));
                holder.indicator.getDelegate().setStrokeColor(AppUtils.getColor(R.color.answer_question_error_line_color));
                holder.indicator.setTextColor(AppUtils.getColor(R.color.answer_question_error_text_color));
            }
        } else {
            //用户未选择答案
            holder.indicator.setTextColor(AppUtils.getColor(R.color.no_answer_question_text_color));
            holder.indicator.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.no_answer_question_background_color));
            holder.indicator.getDelegate().setStrokeColor(AppUtils.getColor(R.color.no_answer_question_line_color));
        }
        return convertView;
    }

    /**
     * Caches the container and the indicator of an item_question_card row.
     */
    public static class QuestionCardHolder {
        public ConstraintLayout container;
        public RoundTextView indicator;

        public QuestionCardHolder(View view) {
            container = view.findViewById(R.id.consCircleContainer);
            indicator = view.findViewById(R.id.tvQuestionIndicator);
        }
    }

}
