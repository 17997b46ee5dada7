/*
 * Feeds an AdapterView with numbered circles, one per entry in questions, each colored by
 * comparing the question string with the answer string at the same index. getView reuses
 * convertView when one is given, fetches a holder for it, and then sets the 1-based number and the
 * color set. answers must be at least as long as questions and must hold no null entries, or
 * getView throws.
 */
package app.study.sample.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.flyco.roundview.RoundTextView;
import com.wh.tlbfb.qv.R;

import app.util.AppUtils;

public class QuestionCardAdapter extends BaseAdapter {

    private final String[] answers;
    private final String[] questions;

    public QuestionCardAdapter(String[] questions, String[] answers) {
        this.questions = questions;
        this.answers = answers;
    }

    @Override
    public int getCount() {
        // Count comes from questions alone; answers is indexed with the same position.
        return questions.length;
    }

    @Override
    public Object getItem(int position) {
        return questions[position];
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


        QuestionViewHolder holder = holderOf(convertView);

        // Shows a 1-based number, so position 0 displays 1.
        holder.indicator.setText(position + 1 + "");

        String question = questions[position];
        String answer = answers[position];

        // The checks run in order. An exact match gets the correct colors, and an answer that is
        // blank after trimming gets the no-answer colors. An answer not found inside the question
        // gets the error colors. Anything else, meaning a non-empty answer that is part of the
        // question such as "A" against "AB", falls back to the no-answer colors.
        if (question.equals(answer)) {
            holder.indicator.setTextColor(AppUtils.getColor(com.wh.listen.talk.R.color.answer_question_correct_text_color));
            holder.indicator.getDelegate()
                    .setBackgroundColor(AppUtils.getColor(com.wh.listen.talk.R.color.answer_question_correct_background_color));
            holder.indicator.getDelegate().setStrokeColor(AppUtils.getColor(com.wh.listen.talk.R.color.answer_question_correct_line_color));
        } else if (TextUtils.isEmpty(answer.trim())) {
            holder.indicator.setTextColor(AppUtils.getColor(com.wh.listen.talk.R.color.no_answer_question_text_color));
            holder.indicator.getDelegate().setBackgroundColor(AppUtils.getColor(com.wh.listen.talk.R.color.no_answer_question_background_color));
            holder.indicator.getDelegate().setStrokeColor(AppUtils.getColor(com.wh.listen.talk.R.color.no_answer_question_line_color));

        } else if (!question.contains(answer)) {
            holder.indicator.getDelegate().setBackgroundColor(AppUtils.getColor(com.wh.listen.talk.R.color.answer_question_error_background_color));
            holder.indicator.getDelegate().setStrokeColor(AppUtils.getColor(com.wh.listen.talk.R.color.answer_question_error_line_color));
            holder.indicator.setTextColor(AppUtils.getColor(com.wh.listen.talk.R.color.answer_question_error_text_color));

        } else {
            holder.indicator.setTextColor(AppUtils.getColor(com.wh.listen.talk.R.color.no_answer_question_text_color));
            holder.indicator.getDelegate().setBackgroundColor(AppUtils.getColor(com.wh.listen.talk.R.color.no_answer_question_background_color));
            holder.indicator.getDelegate().setStrokeColor(AppUtils.getColor(com.wh.listen.talk.R.color.no_answer_question_line_color));
        }


        return convertView;
    }

    private QuestionViewHolder holderOf(View parent) {
        // Returns the holder kept in the view's tag or, when the tag is empty, a new one that
        // looks its views up again.
        QuestionViewHolder viewHolder = (QuestionViewHolder) parent.getTag();
        if (viewHolder == null) {
            viewHolder = new QuestionViewHolder(parent);
        }
        return viewHolder;
    }

    public static class QuestionViewHolder {

        public ConstraintLayout circleContainer;
        public RoundTextView indicator;

        public QuestionViewHolder(View itemView) {
            circleContainer = itemView.findViewById(com.wh.listen.special.R.id.consCircleContainer);
            indicator = itemView.findViewById(com.wh.listen.fullmarks.R.id.tvQuestionIndicator);
        }
    }
}
