/*
 * Binds listening-practice multiple-choice questions, each with options A, B and C, into
 * RecyclerView rows, or a single header row of text when the view mode is 0. The constructor picks
 * one topic's question list by view mode. The setters for view mode, header text, display mode and
 * answer state feed shared fields that each row reads in renderQuestion at bind time. Display mode
 * 0 with answer state 1 lets the user pick one option and writes it into the question bean; answer
 * state 2 marks right and wrong options and blocks input. Display mode 1 shows the right answer
 * and test point instead.
 */
package listen.special.question;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.flyco.roundview.RoundTextView;
import com.wh.listen.special.R;
import com.wh.listen.special.bean.ListenSpecialQuestion;

import app.util.AppUtils;
import app.util.TextFormatUtil;

import java.util.List;

/**
 * The adapter fields below are shared by all rows, so one setter call changes how every row is
 * drawn at its next bind.
 */
public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.QuestionViewHolder> {

    //问题类表
    private final List<ListenSpecialQuestion.TopicListBean.QuestionListBean> questions;

    //当前测试题目
    private final ListenSpecialQuestion specialQuestion;

    //当前问题类表列表
    private final ListenSpecialQuestion.TopicListBean currentTopic;

    /**
     * Row layout switch read by getItemCount and getItemViewType: 0 gives one header row of type
     * -2, any other value gives one row per entry of questions. Only setViewMode writes it; the
     * constructor argument of the same name only picks the topic, so a caller passing a positive
     * mode must also call setViewMode with it, or a single header row appears.
     */
    private int viewMode;

    /**
     * Text of the header row; literal backslash escapes such as \r\n are stripped from it before
     * display, so it must be set before a view mode 0 row binds.
     */
    private String headerText;

    /**
     * 0 shows selectable or marked options depending on answerState; 1 shows the analysis panel
     * with the right answer; other values only fill in question and option text.
     */
    private int displayMode;

    /**
     * Used only when displayMode is 0: 1 mirrors the stored user answer in the check boxes and
     * accepts new picks, 2 marks right and wrong answers and makes the options ignore touches and
     * clicks.
     */
    private int answerState;

    public class QuestionViewHolder extends RecyclerView.ViewHolder {

        public TextView subjectTitle;      //题干标题

        public LinearLayoutCompat optionAContainer;  //选项布局A

        public AppCompatCheckBox checkBoxA;

        public TextView optionAText;        //答案A

        public LinearLayoutCompat optionBContainer;  //选项布局B

        public AppCompatCheckBox checkBoxB;

        public TextView optionBText;        //答案B

        public LinearLayoutCompat optionCContainer;  //选项布局C

        public AppCompatCheckBox checkBoxC;

        public TextView optionCText;        //答案C

        public TextView topicTitleText;

        public TextView answerText;

        public TextView testPointText;

        public LinearLayout scoreLayout;

        public LinearLayout pointLayout;

        public RelativeLayout bottomLayout;

        public RoundTextView commonQuestionButton;


        //当前选中问题
        private ListenSpecialQuestion.TopicListBean.QuestionListBean currentQuestion;

        /**
         * For a header row renderQuestion returns early and uses only topicTitleText from these
         * lookups.
         */
        private QuestionViewHolder(View itemView) {
            super(itemView);
            subjectTitle = itemView.findViewById(R.id.tv_subject_title);
            optionAContainer = itemView.findViewById(R.id.ll_optionA);
            checkBoxA = itemView.findViewById(R.id.checkbox_tag_optionA);
            optionAText = itemView.findViewById(R.id.tv_optionA);
            optionBContainer = itemView.findViewById(R.id.ll_optionB);
            checkBoxB = itemView.findViewById(R.id.checkbox_tag_optionB);
            optionBText = itemView.findViewById(R.id.tv_optionB);
            optionCContainer = itemView.findViewById(R.id.ll_optionC);
            checkBoxC = itemView.findViewById(R.id.checkbox_tag_optionC);
            optionCText = itemView.findViewById(R.id.tv_optionC);
            topicTitleText = itemView.findViewById(R.id.tvTopicTitle);
            answerText = itemView.findViewById(R.id.tvAnswer);
            testPointText = itemView.findViewById(R.id.tvQuestionTestPoint);
            scoreLayout = itemView.findViewById(R.id.llScore);
            pointLayout = itemView.findViewById(R.id.llPoint);
            bottomLayout = itemView.findViewById(R.id.rlCommonQuestionBottom);
            commonQuestionButton = itemView.findViewById(R.id.btnCommonQuestion);

        }

        /**
         * Fills one row from the question at position and the shared adapter fields, attaching
         * fresh listeners on each bind in display mode 0.
         */
        private void renderQuestion(int position) {
            // Header rows take text from headerText only at adapter position 0 and never touch
            // questions, which is null when the constructor got a mode of 0 or less.
            if (getItemViewType() == -2){
                if (getAdapterPosition() == 0){
                    // The regex matches the two-character text escapes, not real control
                    // characters: the literal text a\r\nb becomes ab here, while question and
                    // option text below turn the same escape into a real line break.
                    String headerText = QuestionAdapter.this.headerText.replaceAll("(\\\\r\\\\n|\\\\r|\\\\n|\\\\n\\\\r)", "");
                    topicTitleText.setText(headerText);
                }
                return;
            }
            // Kept in the holder field rather than a local, so listeners from this or an earlier
            // bind always act on the question currently bound to the row.
            currentQuestion = questions.get(position);
            String subjectOpt2 = currentQuestion.getQuestionText();   //题干

            String questionSortNumber = currentQuestion.getSortNum(); //排序号

            String option_A = currentQuestion.getItemA();       //答案A

            String option_B = currentQuestion.getItemB();        //答案B

            String option_C = currentQuestion.getItemC();        //答案C

            String specialItemName = currentQuestion.getSpecialItemName();

            // Each text goes through TextFormatUtil.urlDecode only when non-empty, so null or
            // empty values pass on unchanged.
            if (!TextUtils.isEmpty(subjectOpt2)) {
                subjectOpt2 = TextFormatUtil.urlDecode(subjectOpt2);
            }

            if (!TextUtils.isEmpty(option_A)) {
                option_A = TextFormatUtil.urlDecode(option_A);
            }

            if (!TextUtils.isEmpty(option_B)) {
                option_B = TextFormatUtil.urlDecode(option_B);
            }

            if (!TextUtils.isEmpty(option_C)) {
                option_C = TextFormatUtil.urlDecode(option_C);
            }

            //第一项显示题组标题
            if (position == 0){
                String topicText = specialQuestion.getTopicText();
                if (!TextUtils.isEmpty(topicText)){
                    topicTitleText.setVisibility(View.VISIBLE);
                    topicTitleText.setText(topicText);
                }else{
                    topicTitleText.setVisibility(View.GONE);
                }
            }else{
                // Hidden explicitly so a holder reused from position 0 does not keep showing the
                // topic title.
                topicTitleText.setVisibility(View.GONE);
            }

            String rightAnswer = currentQuestion.getRightAnswer();

            String selectorAnswer = currentQuestion.getUserAnswer();

            if (!TextUtils.isEmpty(rightAnswer)) {
                rightAnswer = rightAnswer.trim();
            }

            // A missing user answer becomes a single space: the trimmed checks below treat it as
            // unanswered, while contains calls still get a non-null string that no option letter
            // matches.
            if (!TextUtils.isEmpty(selectorAnswer)) {
                selectorAnswer = selectorAnswer.trim();
            } else {
                selectorAnswer = " ";
            }


            if (!TextUtils.isEmpty(subjectOpt2)) {
                subjectOpt2 = subjectOpt2.replaceAll("(\\\\r\\\\n|\\\\r|\\\\n|\\\\n\\\\r)", "\n");
            }

            // Example: sort number 3 with text Hello gives 3、Hello; String.valueOf turns a null
            // sort number into the text null.
            subjectTitle.setText(String.valueOf(questionSortNumber).concat("、").concat(subjectOpt2));

            // Null options stay null for setText; literal \r\n text becomes a real newline.
            String newOptionA = option_A == null ? null : option_A.replaceAll("(\\\\r\\\\n|\\\\r|\\\\n|\\\\n\\\\r)", "\n");
            String newOptionB = option_B == null ? null : option_B.replaceAll("(\\\\r\\\\n|\\\\r|\\\\n|\\\\n\\\\r)", "\n");
            String newOptionC = option_C == null ? null : option_C.replaceAll("(\\\\r\\\\n|\\\\r|\\\\n|\\\\n\\\\r)", "\n");


            optionAText.setText(newOptionA);

            optionBText.setText(newOptionB);

            optionCText.setText(newOptionC);

            // Check-box state is written before this bind attaches its listeners, so change
            // callbacks fired here reach the listeners from the previous bind, which already read
            // the new currentQuestion.
            if (displayMode == 0) {
                if (answerState == 1) {
                    // Unanswered: every box is enabled and cleared. Answered: the chosen box is
                    // checked and disabled so a second tap cannot uncheck it, the other two are
                    // enabled and cleared; letters are tested in A, B, C order and only the first
                    // hit counts.
                    if (TextUtils.isEmpty(selectorAnswer.trim())) {
                        checkBoxA.setEnabled(true);
                        checkBoxB.setEnabled(true);
                        checkBoxC.setEnabled(true);
                        checkBoxA.setChecked(false);
                        checkBoxC.setChecked(false);
                        checkBoxB.setChecked(false);
                    } else {
                        if (selectorAnswer.contains("A")) {
                            checkBoxA.setEnabled(false);
                            checkBoxB.setEnabled(true);
                            checkBoxC.setEnabled(true);
                            checkBoxB.setChecked(false);
                            checkBoxC.setChecked(false);
                            checkBoxA.setChecked(true);
                        } else if (selectorAnswer.contains("B")) {
                            checkBoxB.setEnabled(false);
                            checkBoxA.setEnabled(true);
                            checkBoxC.setEnabled(true);
                            checkBoxA.setChecked(false);
                            checkBoxC.setChecked(false);
                            checkBoxB.setChecked(true);
                        } else if (selectorAnswer.contains("C")) {
                            checkBoxC.setEnabled(false);
                            checkBoxA.setEnabled(true);
                            checkBoxB.setEnabled(true);
                            checkBoxA.setChecked(false);
                            checkBoxB.setChecked(false);
                            checkBoxC.setChecked(true);
                        }
                    }

                } else if (answerState == 2) {
                    String answerLog = "selectorAnswer:" + selectorAnswer + ",rightAnswer:" + rightAnswer;

                    // Only the first of A, B, C found in rightAnswer gets the correct mark.
                    // Example: right B and user C gives B the correct icon, C the wrong icon and A
                    // the grey style below; user B gives B only the correct icon, with A and C
                    // grey.
                    if (rightAnswer.contains("A")) {
                        checkBoxA.setText("");
                        checkBoxA.setBackgroundResource(R.drawable.ic_correct);
                    } else if (rightAnswer.contains("B")) {
                        checkBoxB.setText("");
                        checkBoxB.setBackgroundResource(R.drawable.ic_correct);
                    } else if (rightAnswer.contains("C")) {
                        checkBoxC.setText("");
                        checkBoxC.setBackgroundResource(R.drawable.ic_correct);
                    }

                    // The wrong icon is drawn only when an answer was given and rightAnswer does
                    // not contain it; a blank answer leaves only the correct mark.
                    if (TextUtils.isEmpty(selectorAnswer.trim()) || !rightAnswer.contains(selectorAnswer)) {
                        if (!TextUtils.isEmpty(selectorAnswer.trim())) {  //如果做错了且做了答案
                            if (selectorAnswer.contains("A")) {
                                checkBoxA.setText("");
                                checkBoxA.setBackgroundResource(R.drawable.ic_wrong);
                            } else if (selectorAnswer.contains("B")) {
                                checkBoxB.setText("");
                                checkBoxB.setBackgroundResource(R.drawable.ic_wrong);
                            } else if (selectorAnswer.contains("C")) {
                                checkBoxC.setText("");
                                checkBoxC.setBackgroundResource(R.drawable.ic_wrong);
                            }
                        }
                    }

                    // Every option that is neither right nor chosen gets the plain grey style with
                    // its letter, so each box has this question's look even in a recycled row that
                    // marked another question before.
                    if (!rightAnswer.contains("A") && !selectorAnswer.contains("A")) {
                        checkBoxA.setText("A");
                        checkBoxA.setTextColor(AppUtils.getColor(R.color.item_gray_text_color_daylight));
                        checkBoxA.setBackgroundResource(R.drawable.shape_question_option_bg_normal);
                    }
                    if (!rightAnswer.contains("B") && !selectorAnswer.contains("B")) {
                        checkBoxB.setText("B");
                        checkBoxB.setTextColor(AppUtils.getColor(R.color.item_gray_text_color_daylight));
                        checkBoxB.setBackgroundResource(R.drawable.shape_question_option_bg_normal);
                    }
                    if (!rightAnswer.contains("C") && !selectorAnswer.contains("C")) {
                        checkBoxC.setText("C");
                        checkBoxC.setTextColor(AppUtils.getColor(R.color.item_gray_text_color_daylight));
                        checkBoxC.setBackgroundResource(R.drawable.shape_question_option_bg_normal);
                    }
                }

                //答题状态为2时拦截选项的触摸事件
                checkBoxA.setOnTouchListener(new View.OnTouchListener() {
                    // answerState is read at each touch, not captured at bind, so a later
                    // setAnswerState changes input handling on existing rows at once, while the
                    // marks change only on rebind.
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        if (answerState == 2) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                });

                checkBoxB.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        if (answerState == 2) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                });

                checkBoxC.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        if (answerState == 2) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                });

                optionAContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (answerState == 2) {
                            return;
                        }

                        // Checking the box fires its change listener below, which clears the other
                        // two; setUserAnswer is also called here because setChecked(true) on an
                        // already checked box fires no callback.
                        checkBoxA.setEnabled(true);
                        checkBoxA.setChecked(true);
                        currentQuestion.setUserAnswer("A");
                    }
                });

                optionBContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (answerState == 2) {
                            return;
                        }

                        // Same flow as option A, recording B.
                        checkBoxB.setEnabled(true);
                        checkBoxB.setChecked(true);
                        currentQuestion.setUserAnswer("B");
                    }
                });

                optionCContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (answerState == 2) {
                            return;
                        }

                        // Same flow as option A, recording C.
                        checkBoxC.setEnabled(true);
                        checkBoxC.setChecked(true);
                        currentQuestion.setUserAnswer("C");
                    }
                });

                // Keeps the three boxes mutually exclusive: the newly checked box records its
                // letter and is disabled, the others are enabled and unchecked; their own
                // callbacks then do nothing because only isChecked true is handled.
                checkBoxA.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            if (answerState == 2) {
                                return;
                            }
                            currentQuestion.setUserAnswer("A");
                            checkBoxA.setEnabled(false);
                            checkBoxB.setEnabled(true);
                            checkBoxC.setEnabled(true);
                            checkBoxB.setChecked(false);
                            checkBoxC.setChecked(false);
                        }
                    }
                });

                checkBoxB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            if (answerState == 2) {
                                return;
                            }
                            currentQuestion.setUserAnswer("B");
                            checkBoxB.setEnabled(false);
                            checkBoxA.setEnabled(true);
                            checkBoxC.setEnabled(true);
                            checkBoxA.setChecked(false);
                            checkBoxC.setChecked(false);

                        }
                    }
                });

                checkBoxC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            if (answerState == 2) {
                                return;
                            }
                            currentQuestion.setUserAnswer("C");
                            checkBoxC.setEnabled(false);
                            checkBoxA.setEnabled(true);
                            checkBoxB.setEnabled(true);
                            checkBoxA.setChecked(false);
                            checkBoxB.setChecked(false);

                        }
                    }
                });

            } else if (displayMode == 1) {

                // Analysis view: boxes are cleared and disabled with no new listeners attached,
                // the bottom panel shows the trimmed right answer, and the test-point row appears
                // only when specialItemName is non-empty.
                checkBoxA.setChecked(false);
                checkBoxB.setChecked(false);
                checkBoxC.setChecked(false);
                checkBoxA.setEnabled(false);
                checkBoxB.setEnabled(false);
                checkBoxC.setEnabled(false);
                bottomLayout.setVisibility(View.VISIBLE);
                scoreLayout.setVisibility(View.GONE);
                commonQuestionButton.setVisibility(View.GONE);
                answerText.setText(rightAnswer);

                if (!TextUtils.isEmpty(specialItemName)){
                    pointLayout.setVisibility(View.VISIBLE);
                    testPointText.setText(specialItemName);
                }else{
                    pointLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The mode counts topics from 1: mode 1 takes topic index 0, mode 2 index 1. A mode of 0 or
     * less leaves questions and currentTopic null, which works only while the viewMode field is 0,
     * since getItemCount then never reads questions.
     */
    public QuestionAdapter(ListenSpecialQuestion specialQuestion, int viewMode) {
        this.specialQuestion = specialQuestion;
        List<ListenSpecialQuestion.TopicListBean> topicList = specialQuestion.getTopicList();
        if (viewMode > 0){
            currentTopic = topicList.get(viewMode - 1);
            questions = currentTopic.getQuestionList();
        }else{
            questions = null;
            currentTopic = null;
        }
    }

    /**
     * Type 0 inflates the question row and type -2 the header text row; getItemViewType yields
     * only these two.
     */
    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return new QuestionViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_layout_special_topic_view, parent, false));
            case -2:
                return new QuestionViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_layout_topic_view_text, parent, false));
        }
        return new QuestionViewHolder(null);
    }

    /**
     * No notify call is made, so this and the other mode setters show their effect only when the
     * RecyclerView rebinds rows.
     */
    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    public void setHeaderText(String headerText){
        this.headerText = headerText;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * Click and touch listeners see the new value at once; check-box marks change only at the next
     * bind.
     */
    public void setAnswerState(int answerState){
        this.answerState = answerState;
    }

    /**
     * View mode 0 yields exactly one header row; otherwise the count is the selected topic's
     * question count.
     */
    @Override
    public int getItemCount() {
        if (viewMode == 0) {
            return 1;
        }
        return questions.size();
    }

    /**
     * The type depends only on viewMode, never on position, so all rows share one layout.
     */
    @Override
    public int getItemViewType(int position) {
        if (viewMode == 0) {
            return -2;
        } else {
            return 0;
        }
    }

    /**
     * All rendering happens in the holder, which reads the adapter's mode fields directly.
     */
    @Override
    public void onBindViewHolder(QuestionViewHolder holder, int position) {
        holder.renderQuestion(position);
    }

}
