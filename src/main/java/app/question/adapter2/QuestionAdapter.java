/*
 * Binds a list of sample exam questions to RecyclerView rows, each with a stem and options A to C.
 * One adapter-wide view type picks either a header-only text layout (question type 5 with section
 * type 0 or 6) or the full question layout, and the holder's bindData fills whichever was
 * inflated. The adapter fields mode, questionType and sectionType are shared by every holder and
 * are read both during binding and, for questionType, inside touch and click listeners at event
 * time. In answering types a tap writes the chosen letter back into the question bean, marking
 * types show right and wrong icons, and any mode other than 0 shows every row read-only with its
 * right answer.
 */
package app.question.adapter2;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.common.widget.listener.PageChangeListener;
import app.util.AppUtils;
import app.util.TextFormatUtil;

import com.flyco.roundview.RoundTextView;
import com.gardavio.eng100.ixritix.R;
import com.gardavio.eng100.ixritix.bean.SampleQuestionInfo;

import java.util.List;

/**
 * Rows are QuestionListBean entries held by the reference passed in, so getItemCount and bindData
 * see any later changes the caller makes to that list.
 */
public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.QuestionViewHolder> {
    private final List<SampleQuestionInfo.TableBean.QuestionListBean> questions;
    /**
     * Receives common-question button clicks; it may stay null, and the button then does nothing.
     */
    private PageChangeListener clickListener;
    /**
     * 0 attaches the answering or marking behaviour in bindData; any other value binds every row
     * read-only with its right answer shown.
     */
    private int mode = 0;
    /**
     * Types 1 and 5 let the user pick one option, types 2, 3 and 6 show marks and swallow touches,
     * and 5 can also switch the whole list to header rows.
     */
    private int questionType;
    private String sectionTitle;

    /**
     * With question type 5, values 0 and 6 select the header layout and decide which score suffix
     * the header gets; in the question layout, value 1 hides the first row's header.
     */
    private int sectionType;

    /**
     * sectionType starts at 0, so a list built with question type 5 uses the header layout for
     * every row until setSectionType sets a value other than 0 or 6.
     */
    public QuestionAdapter(List<SampleQuestionInfo.TableBean.QuestionListBean> questions, int questionType) {
        this.questions = questions;
        this.questionType = questionType;
    }

    @Override
    public int getItemViewType(int position) {
        // The position is ignored, so all rows share one type; e.g. questionType 5 with
        // sectionType 6 returns -2 for every row, and bindData then writes text only into rows 0
        // and 6.
        if (questionType == 5) {
            if (sectionType == 0 || sectionType == 6) {
                return -2;
            }
        }
        return 0;
    }

    @NonNull
    @Override
    public QuestionViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View layout = null;
        // Only 0 and -2 are handled here, and they are the only values getItemViewType returns.
        if (viewType == 0) {
            layout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_layout_topic_view, viewGroup, false);
        } else if (viewType == -2) {
            layout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_layout_topic_view_text, viewGroup, false);
        }

        return new QuestionViewHolder(layout);
    }

    /**
     * None of these setters notifies the RecyclerView, so rows already bound keep their content
     * until the caller triggers a rebind; the listeners, however, read questionType when an event
     * arrives.
     */
    public void setSectionType(int sectionType) {
        this.sectionType = sectionType;
    }

    public void setSectionTitle(String sectionTitle) {
        this.sectionTitle = sectionTitle;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setQuestionType(int questionType) {
        this.questionType = questionType;
    }

    @Override
    public void onBindViewHolder(@NonNull QuestionViewHolder questionViewHolder, int i) {
        // The position argument is not used; bindData reads getAdapterPosition() itself to pick
        // the question.
        questionViewHolder.bindData();
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }


    /**
     * A non-static inner class, so each holder reads the adapter's list, fields and click listener
     * directly.
     */
    public class QuestionViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public LinearLayoutCompat optionAContainer;
        public AppCompatCheckBox optionACheckBox;
        public TextView optionAText;
        public LinearLayoutCompat optionBContainer;
        public AppCompatCheckBox optionBCheckBox;
        public TextView optionBText;
        public LinearLayoutCompat optionCContainer;
        public AppCompatCheckBox optionCCheckBox;
        public TextView optionCText;
        public TextView topicTitleView;
        public TextView answerView;
        public TextView testPointView;
        public RelativeLayout commonBottomLayout;
        public LinearLayout scoreLayout;
        public LinearLayout pointLayout;

        /**
         * The row currently bound, reassigned on every bind; listeners read this field when they
         * fire, so listeners left from an earlier bind act on the current row's bean.
         */
        private SampleQuestionInfo.TableBean.QuestionListBean question;
        private final RoundTextView commonButton;

        /**
         * Views are looked up once per holder and reused each time the holder is recycled to
         * another row.
         */
        private QuestionViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_subject_title);
            optionAContainer = itemView.findViewById(R.id.ll_optionA);
            optionACheckBox = itemView.findViewById(R.id.checkbox_tag_optionA);
            optionAText = itemView.findViewById(R.id.tv_optionA);
            optionBContainer = itemView.findViewById(R.id.ll_optionB);
            optionBCheckBox = itemView.findViewById(R.id.checkbox_tag_optionB);
            optionBText = itemView.findViewById(R.id.tv_optionB);
            optionCContainer = itemView.findViewById(R.id.ll_optionC);
            optionCCheckBox = itemView.findViewById(R.id.checkbox_tag_optionC);
            optionCText = itemView.findViewById(R.id.tv_optionC);
            topicTitleView = itemView.findViewById(R.id.tvTopicTitle);
            answerView = itemView.findViewById(R.id.tvAnswer);
            testPointView = itemView.findViewById(R.id.tvQuestionTestPoint);
            commonBottomLayout = itemView.findViewById(R.id.rlCommonQuestionBottom);
            commonButton = itemView.findViewById(R.id.btnCommonQuestion);
            scoreLayout = itemView.findViewById(R.id.llScore);
            pointLayout = itemView.findViewById(R.id.llPoint);

        }

        private void bindData() {
            // The holder's view type matches the layout inflated for it, so -2 means only
            // topicTitleView is filled.
            int itemViewType = getItemViewType();
            question = questions.get(getAdapterPosition());
            if (itemViewType == -2) {
                // In the text layout, only positions 0 and 6 write the section header. Other
                // positions clear the header text and return.
                if (questionType == 5 && (getAdapterPosition() == 0 || getAdapterPosition() == 6)) {
                    // This local sectionTitle is the bean's topic title. Example: sectionType 0,
                    // section text "Part I", title "Listening" gives "Part IListening" plus the
                    // five-question score suffix; sectionType 6 appends the fifteen-question
                    // suffix only when the section text is non-empty, and the topic title is not
                    // used.
                    String sectionTitle = question.getTopicTitle();
                    String sectionText = question.getSectionText();
                    if (TextUtils.isEmpty(sectionText)) {
                        sectionText = "";
                    }
                    if (sectionType == 0 && !TextUtils.isEmpty(sectionTitle)) {
                        sectionText = sectionText + sectionTitle + "(共5小题，每小题1.5分，共7.5分。)";

                    } else if (sectionType == 0) {
                        sectionText = sectionText + "(共5小题，每小题1.5分，共7.5分。)";
                    }
                    if (sectionType == 6 && !TextUtils.isEmpty(sectionText)) {
                        sectionText = sectionText + "(共15小题，每小题1.5分，共22.5分。)";
                    }
                    //去除换行符
                    sectionText = sectionText.replaceAll("(\\\\r\\\\n|\\\\r|\\\\n|\\\\n\\\\r)", "");
                    topicTitleView.setText(sectionText);
                } else {
                    topicTitleView.setText("");
                }
                // Header rows stop here, so none of the question, answer or listener code runs for
                // them.
                return;
            }
            String questionText = question.getQuestionText();
            String urlDecode = TextFormatUtil.urlDecode(questionText);
            String sortNum = question.getSortNum();
            String itemA = question.getItemA();
            String itemB = question.getItemB();
            String itemC = question.getItemC();
            itemA = TextFormatUtil.urlDecode(itemA);
            itemB = TextFormatUtil.urlDecode(itemB);
            itemC = TextFormatUtil.urlDecode(itemC);
            String optionATitle = "";
            String optionBTitle = "";
            String optionCTitle = "";
            String title = "";
            if (!TextUtils.isEmpty(urlDecode)) {
                title = urlDecode;
                // The Java literal builds a regex matching a backslash followed by r or n, so line
                // breaks stored as escaped text become real newlines, while real control
                // characters are left as they are.
                title = title.replaceAll("(\\\\r\\\\n|\\\\r|\\\\n|\\\\n\\\\r)", "\n");
            }
            // The sort number and an enumeration comma prefix the stem, e.g. sortNum "3" and stem
            // "Hello" show as "3、Hello".
            titleView.setText(sortNum + "、" + title);
            //将\r\n替换为换行
            optionATitle = itemA.replaceAll("(\\\\r\\\\n|\\\\r|\\\\n|\\\\n\\\\r)", "\n");
            optionBTitle = itemB.replaceAll("(\\\\r\\\\n|\\\\r|\\\\n|\\\\n\\\\r)", "\n");
            optionCTitle = itemC.replaceAll("(\\\\r\\\\n|\\\\r|\\\\n|\\\\n\\\\r)", "\n");
            optionAText.setText(optionATitle);
            optionBText.setText(optionBTitle);
            optionCText.setText(optionCTitle);
            // Only the first row shows a header in this layout: section text counts for section
            // types 0 and 6, the topic title is appended, and the header is hidden for section
            // type 1 or when nothing is left, e.g. sectionType 2 with title "Dialogues" shows just
            // "Dialogues".
            if (getAdapterPosition() == 0) {
                String topicTitle = question.getTopicTitle();
                String sectionText = question.getSectionText();
                if (sectionType == 0 || sectionType == 6) {
                    if (TextUtils.isEmpty(sectionText)) {
                        sectionText = "";
                    }
                } else {
                    sectionText = "";
                }
                if (!TextUtils.isEmpty(topicTitle)) {
                    sectionText = sectionText + topicTitle;
                }
                if (sectionType != 1 && !TextUtils.isEmpty(sectionText)) {
                    topicTitleView.setVisibility(View.VISIBLE);
                    topicTitleView.setText(sectionText);
                } else {
                    topicTitleView.setVisibility(View.GONE);
                }

            } else {
                // Hidden explicitly because a recycled holder may still carry the first row's
                // visible header.
                topicTitleView.setVisibility(View.GONE);
            }
            String rightAnswer = question.getRightAnswer();
            if (!TextUtils.isEmpty(rightAnswer)) {
                rightAnswer = rightAnswer.trim();
            } else {
                rightAnswer = "";
            }
            String selectorAnswer = question.getSelectorAnswer();

            // A blank answer becomes one space, not an empty string: later blank tests use trim(),
            // and rightAnswer.contains(" ") is false unless the trimmed right answer holds an
            // inner space, whereas contains("") would always be true.
            if (!TextUtils.isEmpty(selectorAnswer)) {
                selectorAnswer = selectorAnswer.trim();
            } else {
                selectorAnswer = " "; //未选择给一个空格
            }
            // A common-question code turns on the bottom bar with its answer, item name and
            // button; the answer and item name are written only when non-empty.
            if (!TextUtils.isEmpty(question.getCommonQuestionCode())) {
                commonBottomLayout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(rightAnswer)) {
                    answerView.setText(rightAnswer);
                }
                String itemName = question.getItemName();
                if (!TextUtils.isEmpty(itemName)) {
                    testPointView.setText(itemName);
                }
                // Replaced on every bind; it reports 0 and the row's adapter position read at
                // click time, and the listener is looked up and null-checked only when the click
                // happens.
                commonButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onPageChanged(0, getAdapterPosition());
                        }
                    }
                });
            } else {
                commonBottomLayout.setVisibility(View.GONE);
            }
            if (mode == 0) {
                if (questionType == 1 || questionType == 5) {

                    // Restores box state from the stored answer. Listeners from an earlier bind
                    // are still attached here, but they act only on checking and write the same
                    // letter back to the current question.
                    if (TextUtils.isEmpty(selectorAnswer.trim())) {
                        optionACheckBox.setEnabled(true);
                        optionBCheckBox.setEnabled(true);
                        optionCCheckBox.setEnabled(true);
                        optionACheckBox.setChecked(false);
                        optionCCheckBox.setChecked(false);
                        optionBCheckBox.setChecked(false);

                    } else if (selectorAnswer.contains("A")) {
                        // Letters are tested in order A, B, C, so a stored value with several
                        // letters shows only the first match; the checked box is disabled so
                        // tapping it cannot clear it, keeping exactly one option chosen.
                        optionACheckBox.setEnabled(false);
                        optionBCheckBox.setEnabled(true);
                        optionCCheckBox.setEnabled(true);

                        optionBCheckBox.setChecked(false);
                        optionCCheckBox.setChecked(false);

                        optionACheckBox.setChecked(true);
                    } else if (selectorAnswer.contains("B")) {

                        optionBCheckBox.setEnabled(false);
                        optionACheckBox.setEnabled(true);
                        optionCCheckBox.setEnabled(true);


                        optionACheckBox.setChecked(false);
                        optionCCheckBox.setChecked(false);

                        optionBCheckBox.setChecked(true);
                    } else if (selectorAnswer.contains("C")) {

                        optionCCheckBox.setEnabled(false);
                        optionACheckBox.setEnabled(true);
                        optionBCheckBox.setEnabled(true);

                        optionACheckBox.setChecked(false);
                        optionBCheckBox.setChecked(false);
                        optionCCheckBox.setChecked(true);


                    }

                } else if (questionType == 2 || questionType == 3 || questionType == 6) {
                    String s = "selectorAnswer:" + selectorAnswer + ",rightAnswer:" + rightAnswer;
                    // Only the first right letter in A, B, C order gets the correct icon, and the
                    // box text is cleared so the icon stands alone.
                    if (rightAnswer.contains("A")) {
                        optionACheckBox.setText("");
                        optionACheckBox.setBackgroundResource(R.drawable.ic_correct);
                    } else if (rightAnswer.contains("B")) {
                        optionBCheckBox.setText("");
                        optionBCheckBox.setBackgroundResource(R.drawable.ic_correct);


                    } else if (rightAnswer.contains("C")) {
                        optionCCheckBox.setText("");
                        optionCCheckBox.setBackgroundResource(R.drawable.ic_correct);


                    }

                    // a chosen answer that is not the right one is marked wrong
                    if ((TextUtils.isEmpty(selectorAnswer.trim()) || !rightAnswer.contains(selectorAnswer))
                            && !TextUtils.isEmpty(selectorAnswer.trim())) {

                        // The condition reduces to: an answer was chosen and the right answer does
                        // not contain it. Example: right "B", chosen "A" marks A wrong, B correct
                        // and C grey; chosen "B" gives no wrong mark.
                        if (selectorAnswer.contains("A")) {
                            optionACheckBox.setText("");

                            optionACheckBox.setBackgroundResource(R.drawable.ic_wrong);


                        } else if (selectorAnswer.contains("B")) {
                            optionBCheckBox.setText("");

                            optionBCheckBox.setBackgroundResource(R.drawable.ic_wrong);


                        } else if (selectorAnswer.contains("C")) {
                            optionCCheckBox.setText("");

                            optionCCheckBox.setBackgroundResource(R.drawable.ic_wrong);

                        }

                    }


                    // Any option that is neither right nor chosen gets grey text and the plain
                    // background, replacing a mark icon a recycled holder may still show.
                    if (rightAnswer.contains("A") || selectorAnswer.contains("A")) {

                    } else {
                        optionACheckBox.setTextColor(AppUtils.getColor(R.color.item_gray_text_color_daylight));
                        optionACheckBox.setBackgroundResource(R.drawable.shape_question_option_bg_normal);

                    }
                    if (rightAnswer.contains("B") || selectorAnswer.contains("B")) {

                    } else {
                        optionBCheckBox.setTextColor(AppUtils.getColor(R.color.item_gray_text_color_daylight));

                        optionBCheckBox.setBackgroundResource(R.drawable.shape_question_option_bg_normal);


                    }
                    if (rightAnswer.contains("C") || selectorAnswer.contains("C")) {

                    } else {
                        optionCCheckBox.setTextColor(AppUtils.getColor(R.color.item_gray_text_color_daylight));

                        optionCCheckBox.setBackgroundResource(R.drawable.shape_question_option_bg_normal);


                    }

                }


                // Returning true consumes the touch, so in marking types the box cannot be
                // toggled; false leaves the checkbox's own handling in place. questionType is read
                // at touch time.
                optionACheckBox.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (questionType == 2 || questionType == 3 || questionType == 6) {
                            return true;
                        }
                        return false;
                    }
                });
                optionBCheckBox.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (questionType == 2 || questionType == 3 || questionType == 6) {
                            return true;
                        }
                        return false;
                    }
                });
                optionCCheckBox.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (questionType == 2 || questionType == 3 || questionType == 6) {
                            return true;
                        }
                        return false;
                    }
                });
                // In answering types, tapping a row checks its box, which fires the box's change
                // listener if it was unchecked, and also stores the letter directly, so the answer
                // is saved even when the box was already checked and no change event fires.
                optionAContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (questionType == 2 || questionType == 3 || questionType == 6) {

                        } else {
                            optionACheckBox.setEnabled(true);
                            optionACheckBox.setChecked(true);
                            question.setSelectorAnswer("A");
                        }
                    }
                });
                optionBContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (questionType == 2 || questionType == 3 || questionType == 6) {

                        } else {
                            optionBCheckBox.setEnabled(true);
                            optionBCheckBox.setChecked(true);
                            question.setSelectorAnswer("B");
                        }
                    }
                });
                optionCContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (questionType == 2 || questionType == 3 || questionType == 6) {

                        } else {
                            optionCCheckBox.setEnabled(true);
                            optionCCheckBox.setChecked(true);
                            question.setSelectorAnswer("C");
                        }
                    }
                });
                // Single-choice rule: checking A stores "A", disables A and unchecks B and C;
                // their listeners then receive false and do nothing, so the calls do not recurse.
                optionACheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        if (isChecked) {

                            if (questionType == 2 || questionType == 3 || questionType == 6) {

                            } else {
                                question.setSelectorAnswer("A");
                                optionACheckBox.setEnabled(false);
                                optionBCheckBox.setEnabled(true);
                                optionCCheckBox.setEnabled(true);

                                optionBCheckBox.setChecked(false);
                                optionCCheckBox.setChecked(false);
                            }


                        }
                    }
                });
                // Same rule as A's listener, with B as the chosen option.
                optionBCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        if (isChecked) {
                            if (questionType == 2 || questionType == 3 || questionType == 6) {

                            } else {
                                question.setSelectorAnswer("B");
                                optionBCheckBox.setEnabled(false);
                                optionACheckBox.setEnabled(true);
                                optionCCheckBox.setEnabled(true);

                                optionACheckBox.setChecked(false);
                                optionCCheckBox.setChecked(false);
                            }
                        }
                    }
                });

                // Same rule as A's listener, with C as the chosen option.
                optionCCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            if (questionType == 2 || questionType == 3 || questionType == 6) {

                            } else {
                                question.setSelectorAnswer("C");
                                optionCCheckBox.setEnabled(false);
                                optionACheckBox.setEnabled(true);
                                optionBCheckBox.setEnabled(true);

                                optionACheckBox.setChecked(false);
                                optionBCheckBox.setChecked(false);
                            }
                        }
                    }
                });
            } else {

                // Read-only review: boxes are cleared and disabled and no new listeners are
                // attached; listeners from earlier binds see false here and do nothing. The bar
                // shows the right answer and special item name, without the button or score.
                optionACheckBox.setChecked(false);
                optionCCheckBox.setChecked(false);
                optionBCheckBox.setChecked(false);

                optionACheckBox.setEnabled(false);
                optionCCheckBox.setEnabled(false);
                optionBCheckBox.setEnabled(false);
                commonBottomLayout.setVisibility(View.VISIBLE);
                commonButton.setVisibility(View.GONE);
                String specialItemName = question.getSpecialItemName();
                if (!TextUtils.isEmpty(specialItemName)) {
                    pointLayout.setVisibility(View.VISIBLE);
                    testPointView.setText(specialItemName);
                } else {
                    pointLayout.setVisibility(View.GONE);
                }

                // rightAnswer is "" when absent, so this always overwrites any text left on a
                // recycled holder.
                answerView.setText(rightAnswer);
                scoreLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * The listener is read at click time, so it can be set before or after rows are bound, and
     * passing null silences the common-question button.
     */
    public void setOnClickActionListener(PageChangeListener controlNextActionListener) {
        this.clickListener = controlNextActionListener;
    }


}
