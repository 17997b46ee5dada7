/*
 * Lays out an answer card in which the questions of all topics are flattened into one list, and
 * each cell shows the question's 1-based number coloured by its answer state. The constructor
 * builds the flat list once from the topics it is given, and getView reads that list by position.
 * Questions added to the topic lists later are not seen, but answers written onto the same
 * question objects do show once the views are drawn again.
 */
package listen.special.question;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.flyco.roundview.RoundTextView;
import com.wh.listen.special.R;
import com.wh.listen.special.bean.ListenSpecialQuestion;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class QuestionCardAdapter extends BaseAdapter {

    /**
     * Topics as passed in, used only to build the flat question list.
     */
    private final List<ListenSpecialQuestion.TopicListBean> indicator;
    /**
     * Flat question list in topic order, where the index is the cell position. Example: topics
     * holding 2 and 3 questions give 5 cells, and cell 3 (index 2) is the first question of the
     * second topic.
     */
    private final List<ListenSpecialQuestion.TopicListBean.QuestionListBean> questions = new ArrayList<>();

    public QuestionCardAdapter(List<ListenSpecialQuestion.TopicListBean> ls) {
        indicator = ls;
        buildQuestions();
    }

    /**
     * Appends each topic's questions in order. Every topic must return a non-null question list,
     * or the for-each throws NullPointerException.
     */
    private void buildQuestions() {
        for (ListenSpecialQuestion.TopicListBean bean : indicator) {
            List<ListenSpecialQuestion.TopicListBean.QuestionListBean> lss = bean.getQuestionList();
            for (ListenSpecialQuestion.TopicListBean.QuestionListBean question : lss) {
                questions.add(question);
            }
        }
    }

    /**
     * Reuses a holder found in the view's tag, otherwise looks up the indicator view again.
     */
    private ViewHolder getViewHolder(View convertView) {
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder(convertView);
        }
        return holder;
    }

    public static class ViewHolder {
        public RoundTextView indicator;

        public ViewHolder(View convertView) {
            indicator = (RoundTextView) convertView.findViewById(R.id.tvQuestionIndicator);
        }
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public List<ListenSpecialQuestion.TopicListBean.QuestionListBean> getQuestions() {
        return questions;
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public Object getItem(int i) {
        return questions.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_question_card, viewGroup, false);
        }
        ViewHolder holder = getViewHolder(convertView);
        // The label is the position plus one, so index 0 reads "1".
        holder.indicator.setText((i + 1) + "");
        ListenSpecialQuestion.TopicListBean.QuestionListBean question = questions.get(i);
        // A null or empty user answer counts as unanswered. Otherwise the match is exact and
        // case-sensitive, so a null right answer always takes the wrong-answer colours. Every
        // branch sets the text, background and stroke colours, so a recycled cell keeps nothing
        // from its previous state.
        String rAnswer = question.getRightAnswer();
        String uAnswer = question.getUserAnswer();
        if (TextUtils.isEmpty(uAnswer)) {   // 未作答
            holder.indicator.setTextColor(AppUtils.getColor(R.color.no_answer_question_text_color));
            holder.indicator.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.no_answer_question_background_color));
            holder.indicator.getDelegate().setStrokeColor(AppUtils.getColor(R.color.no_answer_question_line_color));
        } else {
            if (uAnswer.equals(rAnswer)) {   // 回答正确
                holder.indicator.setTextColor(AppUtils.getColor(R.color.answer_question_correct_text_color));
                holder.indicator.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.answer_question_correct_background_color));
                holder.indicator.getDelegate().setStrokeColor(AppUtils.getColor(R.color.answer_question_correct_line_color));
            } else {    // 回答错误
                holder.indicator.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.answer_question_error_background_color));
                holder.indicator.getDelegate().setStrokeColor(AppUtils.getColor(R.color.answer_question_error_line_color));
                holder.indicator.setTextColor(AppUtils.getColor(R.color.answer_question_error_text_color));
            }
        }
        return convertView;
    }
}
