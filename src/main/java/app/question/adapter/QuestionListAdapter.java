/*
 * Shows a RecyclerView list of questions with options A, B and C, each bound to a
 * QuestionViewHolder. Answer state lives on each QuestionListBean: questionStatus 0 means
 * unanswered and -1 answered, and userAnswer holds the picked letter. On bind the holder resets
 * its three checkboxes and restores any saved answer with a red-circle or light background for a
 * wrong or right pick. It then installs touch, click and checked-change listeners. Picking an
 * option on an unanswered question writes the answer back to the bean, locks the options, reveals
 * the answer area and reports the adapter position to an optional OnChangeClickAnswerListener.
 */
package app.question.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.gardavio.eng100.ixritix.R;
import com.gardavio.eng100.ixritix.bean.CommonQuestionInfo;

import app.ui.dialog.BaseRecyclerAdapter;
import app.util.AppUtils;
import app.util.TextFormatUtil;

import java.util.List;

public class QuestionListAdapter extends BaseRecyclerAdapter<CommonQuestionInfo.TopicInfoBean.QuestionListBean, QuestionListAdapter.QuestionViewHolder> {

    /**
     * Optional; every checked handler tests it for null before calling. It is read at event time,
     * so it can be set after binding.
     */
    private OnChangeClickAnswerListener answerListener;


    public QuestionListAdapter(AppCompatActivity mActivity, List<CommonQuestionInfo.TopicInfoBean.QuestionListBean> items) {
        super(mActivity, items);
    }

    /**
     * Nothing to prepare here; all per-row work happens in onBindItem and the holder's bind.
     */
    @Override
    public void onInit() {

    }

    /**
     * This list declares no footer, and getFooterText returns null to match.
     */
    @Override
    public boolean hasFooter() {
        return false;
    }

    @Override
    public String getFooterText() {
        return null;
    }

    @Override
    public QuestionViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_common_question_page, parent, false);
        return new QuestionViewHolder(view);
    }

    @Override
    public void onBindItem(@NonNull QuestionViewHolder holder, int position) {


        // The bean taken from the item list is the same object handed to bind, so answers and
        // statuses the holder records land on the list's own element.
        CommonQuestionInfo.TopicInfoBean.QuestionListBean questionListBean = getItems().get(position);
        String a = questionListBean.getItemA();
        String b = questionListBean.getItemB();
        String c = questionListBean.getItemC();
        String text = questionListBean.getQuestionText();
        String answer = questionListBean.getRightAnswer();

        // The question text and the three options are passed through TextFormatUtil.urlDecode
        // before display, while the right answer is shown as stored.
        String name = TextFormatUtil.urlDecode(text);
        String optionA = TextFormatUtil.urlDecode(a);
        String optionB = TextFormatUtil.urlDecode(b);
        String optionC = TextFormatUtil.urlDecode(c);

        holder.subjectTitle.setText(name);
        holder.optionAText.setText(optionA);
        holder.optionBText.setText(optionB);
        holder.optionCText.setText(optionC);
        holder.answerText.setText(answer);


        // Text is set first; bind then restores the selection state and attaches listeners for
        // this bean.
        holder.bind(questionListBean);


    }

    public void setOnChangeClickAnswerListener(OnChangeClickAnswerListener listener) {
        answerListener = listener;
    }


    /**
     * Called with the holder's adapter position once a question moves from status 0 to answered.
     */
    public interface OnChangeClickAnswerListener {
        void onChangeClick(int position);

    }

    /**
     * Each holder re-wires all its listeners on every bind, and each listener captures the bean it
     * was bound to.
     */
    public class QuestionViewHolder extends FooterViewHolder {

        private LinearLayoutCompat subjectTitleLayout;
        private TextView subjectTitle;
        private LinearLayoutCompat optionALayout;
        private AppCompatCheckBox optionACheckBox;
        private TextView optionAText;
        private LinearLayoutCompat optionBLayout;
        private AppCompatCheckBox optionBCheckBox;
        private TextView optionBText;
        private LinearLayoutCompat optionCLayout;
        private AppCompatCheckBox optionCCheckBox;
        private TextView optionCText;
        private LinearLayout answerContainer;
        private TextView answerText;
        /**
         * These are captured in the constructor, before any answer drawable is applied, so bind
         * can restore them when a recycled holder shows another question.
         */
        private Drawable optionADefaultBackground;
        private Drawable optionBDefaultBackground;
        private Drawable optionCDefaultBackground;


        public QuestionViewHolder(View itemView) {
            super(itemView);

            subjectTitleLayout = itemView.findViewById(R.id.ll_subject_title);
            subjectTitle = itemView.findViewById(R.id.tv_subject_title);
            optionALayout = itemView.findViewById(R.id.ll_optionA);
            optionACheckBox = itemView.findViewById(R.id.checkbox_tag_optionA);
            optionAText = itemView.findViewById(R.id.tv_optionA);
            optionBLayout = itemView.findViewById(R.id.ll_optionB);
            optionBCheckBox = itemView.findViewById(R.id.checkbox_tag_optionB);
            optionBText = itemView.findViewById(R.id.tv_optionB);
            optionCLayout = itemView.findViewById(R.id.ll_optionC);
            optionCCheckBox = itemView.findViewById(R.id.checkbox_tag_optionC);
            optionCText = itemView.findViewById(R.id.tv_optionC);
            answerContainer = itemView.findViewById(R.id.llAnswerContainer);
            answerText = itemView.findViewById(R.id.tvAnswer);
            optionADefaultBackground = optionACheckBox.getBackground();
            optionBDefaultBackground = optionBCheckBox.getBackground();
            optionCDefaultBackground = optionCCheckBox.getBackground();


        }


        public void bind(CommonQuestionInfo.TopicInfoBean.QuestionListBean bean) {

            String userAnswer = bean.getUserAnswer();
            // The answer area is visible only when the bean already carries an answer; otherwise
            // the checked handlers reveal it when an option is picked.
            if (TextUtils.isEmpty(userAnswer)) {
                answerContainer.setVisibility(View.GONE);
            } else {
                answerContainer.setVisibility(View.VISIBLE);
            }

            String rightAnswer = bean.getRightAnswer();
            // Listeners from the previous bind are detached before the boxes are reset below.
            optionACheckBox.setOnCheckedChangeListener(null);
            optionBCheckBox.setOnCheckedChangeListener(null);
            optionCCheckBox.setOnCheckedChangeListener(null);
            // Every bind starts from enabled, unchecked boxes on their default backgrounds, which
            // clears whatever a previous question left on this recycled holder. The listeners are
            // detached at this point, so these setChecked calls fire nothing.
            optionACheckBox.setEnabled(true);
            optionBCheckBox.setEnabled(true);
            optionCCheckBox.setEnabled(true);
            optionACheckBox.setChecked(false);
            optionBCheckBox.setChecked(false);
            optionCCheckBox.setChecked(false);
            optionACheckBox.setBackgroundDrawable(optionADefaultBackground);
            optionBCheckBox.setBackgroundDrawable(optionBDefaultBackground);
            optionCCheckBox.setBackgroundDrawable(optionCDefaultBackground);
            if (TextUtils.isEmpty(userAnswer)) {
                //初始化状态
                optionACheckBox.setChecked(false);
                optionCCheckBox.setChecked(false);
                optionBCheckBox.setChecked(false);
            } else if (userAnswer.contains("A")) {
                optionACheckBox.setEnabled(false);
                optionBCheckBox.setEnabled(false);
                optionCCheckBox.setEnabled(false);
                optionACheckBox.setChecked(true);
                // Only an exact "A" counts as right, so rightAnswer "B" or "a" gives the red
                // background.
                if (!"A".equals(rightAnswer)) {
                    optionACheckBox.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_red_bg));
                } else {
                    optionACheckBox.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_question_option_bg_light));
                }
            } else if (userAnswer.contains("B")) {
                optionBCheckBox.setEnabled(false);
                optionACheckBox.setEnabled(false);
                optionCCheckBox.setEnabled(false);
                optionBCheckBox.setChecked(true);
                if (!"B".equals(rightAnswer)) {
                    optionBCheckBox.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_red_bg));
                } else {
                    optionBCheckBox.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_question_option_bg_light));
                }
            } else if (userAnswer.contains("C")) {
                optionCCheckBox.setEnabled(false);
                optionACheckBox.setEnabled(false);
                optionBCheckBox.setEnabled(false);
                optionCCheckBox.setChecked(true);
                if (!"C".equals(rightAnswer)) {
                    optionCCheckBox.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_red_bg));
                } else {
                    optionCCheckBox.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_question_option_bg_light));
                }

            }


            // 状态 -1 表示已作答，此时拦截选项的触摸事件
            optionACheckBox.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Status is read from the bean at touch time, so once a checked handler sets
                    // -1, later touches are consumed and the box cannot toggle, even without a
                    // rebind. Any other status lets the touch through.
                    if (bean.getQuestionStatus() == -1) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            optionBCheckBox.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (bean.getQuestionStatus() == -1) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            optionCCheckBox.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (bean.getQuestionStatus() == -1) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });

            // A row tap still works when its box is disabled. Enabling and checking the box fires
            // its checked handler, which does the recording and locking while the status is 0.
            optionALayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bean.getQuestionStatus() == -1) {
                        return;
                    }
                    optionACheckBox.setEnabled(true);
                    // For example, with status 0 and rightAnswer "B", tapping row A fires A's
                    // handler: the status becomes -1, A turns red, all boxes are disabled and the
                    // position is reported.
                    optionACheckBox.setChecked(true);
                    // setChecked(true) on a box that is already checked fires no handler, so in
                    // that case this write alone records the answer.
                    bean.setUserAnswer("A");
                }
            });

            optionBLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bean.getQuestionStatus() == -1) {
                        return;
                    }
                    optionBCheckBox.setEnabled(true);
                    optionBCheckBox.setChecked(true);
                    bean.setUserAnswer("B");
                }
            });
            optionCLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bean.getQuestionStatus() == -1) {
                        return;
                    }
                    optionCCheckBox.setEnabled(true);
                    optionCCheckBox.setChecked(true);
                    bean.setUserAnswer("C");
                }
            });

            // 状态 0 表示尚未作答，选中后记录答案并置为 -1
            optionACheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Fires on both check and uncheck, but only status 0 acts, so the first pick wins
                // and later changes are ignored.
                int status = bean.getQuestionStatus();
                // The right answer is re-read from the bean at event time instead of reusing the
                // value read in bind.
                String rightAnswer1 = bean.getRightAnswer();
                if (status == 0) {
                    // Setting -1 first also makes the touch guards and row clicks ignore any
                    // further input for this bean.
                    bean.setQuestionStatus(-1);
                    answerContainer.setVisibility(View.VISIBLE);
                    bean.setUserAnswer("A");
                    if (!"A".equals(rightAnswer1)) {
                        optionACheckBox.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_red_bg));
                    } else {
                        optionACheckBox.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_question_option_bg_light));
                    }

                    optionACheckBox.setEnabled(false);
                    optionBCheckBox.setEnabled(false);
                    optionCCheckBox.setEnabled(false);

                    if (answerListener != null) {
                        // getAdapterPosition gives the row's position at event time, which can
                        // differ from the bound position if items moved. It is
                        // RecyclerView.NO_POSITION when the position is not currently known.
                        answerListener.onChangeClick(getAdapterPosition());
                    }
                }

            });
            optionBCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                int status = bean.getQuestionStatus();
                String rightAnswer1 = bean.getRightAnswer();

                // Same steps as option A, but the answer is written before the status. Nothing
                // reads the status in between, so the order gives the same result.
                if (status == 0) {
                    bean.setUserAnswer("B");
                    bean.setQuestionStatus(-1);
                    if ("B".equals(rightAnswer1)) {
                        optionBCheckBox.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_question_option_bg_light));
                    } else {
                        optionBCheckBox.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_red_bg));
                    }
                    answerContainer.setVisibility(View.VISIBLE);
                    optionBCheckBox.setEnabled(false);
                    optionACheckBox.setEnabled(false);
                    optionCCheckBox.setEnabled(false);

                    if (answerListener != null) {
                        answerListener.onChangeClick(getAdapterPosition());
                    }
                }
            });

            optionCCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                int status = bean.getQuestionStatus();
                String rightAnswer1 = bean.getRightAnswer();

                if (status == 0) {
                    bean.setUserAnswer("C");
                    // For example, rightAnswer "C" gives the light background, and any other
                    // value, including null, gives the red one.
                    if (!"C".equals(rightAnswer1)) {
                        optionCCheckBox.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_red_bg));
                    } else {
                        optionCCheckBox.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_question_option_bg_light));

                    }
                    // The status flips only after the background is set; the disabling and the
                    // listener call that follow mirror options A and B.
                    bean.setQuestionStatus(-1);
                    answerContainer.setVisibility(View.VISIBLE);
                    optionCCheckBox.setEnabled(false);
                    optionACheckBox.setEnabled(false);
                    optionBCheckBox.setEnabled(false);

                    if (answerListener != null) {
                        answerListener.onChangeClick(getAdapterPosition());
                    }
                }
            });


        }

    }
}
