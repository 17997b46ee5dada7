/*
 * Lists three-option questions (A, B, C) in one of two modes chosen with setMode. In mode 0 a row
 * highlights the stored user answer. Tapping an option writes that letter to the question bean,
 * notifies the listener and repaints the three option backgrounds. In mode 1 taps are ignored, and
 * the row shows the right answer, marks a differing user choice as wrong, and prints the answer
 * text. In both modes the last row gets extra bottom space when the list holds at least two items.
 */
package app.game.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.game.R;
import com.gardavio.eng100.game.bean.GameTestBean;

import app.activity.listener.ResultListener;
import app.ui.dialog.BaseRecyclerAdapter;
import app.util.AppUtils;

import java.util.List;

public class AnswerAdapter extends BaseRecyclerAdapter<GameTestBean.QuestionListBean, AnswerAdapter.AnswerViewHolder> {

    /**
     * Read when a row is created, to pick its layout, when it is bound, and again when it is
     * tapped.
     */
    private int mode = 0; // 0进行逐题测验，1进行回看
    /**
     * Pixels added below the last row only, on top of the x70 dimension and the row's base margin.
     */
    private int extraBottomMargin = 0;
    /**
     * Receives the adapter position and the chosen letter on each tap in mode 0. It may be null,
     * and every call checks for that.
     */
    private ResultListener onAnswerChangeListener;

    public AnswerAdapter(AppCompatActivity activity, List<GameTestBean.QuestionListBean> models) {
        super(activity, models);
    }

    @Override
    public void onInit() {

    }

    @Override
    public AnswerViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Mode 0 inflates item_answer_pager, and any other value inflates
        // item_answer_pager_review.
        if (mode == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_answer_pager, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_answer_pager_review, parent, false);
        }
        return new AnswerViewHolder(view);
    }

    @Override
    public boolean hasFooter() {
        return false;
    }

    @Override
    public String getFooterText() {
        return "加油到底";
    }

    @Override
    public void onBindItem(@NonNull AnswerViewHolder holder, int position) {
        // bindData paints the row first; the bottom margin is then set separately.
        holder.bindData();
        if (mode == 0) {
            // The cast assumes the container's params are RecyclerView.LayoutParams, which holds
            // when the container is the item's root view.
            ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) holder.getItemContainer().getLayoutParams();
            // Example: with 5 items, position 4 gets baseBottomMargin + extraBottomMargin + x70,
            // and positions 0 to 3 get baseBottomMargin. A one-item list gets no extra space. The
            // else branch resets recycled holders that may still carry an enlarged margin.
            if (getItems().size() >= 2 && getItems().size() - 1 == position) {
                params.bottomMargin = holder.baseBottomMargin + extraBottomMargin + AppUtils.getDimensionPixelSize(R.dimen.x70);
            } else {
                params.bottomMargin = holder.baseBottomMargin;
            }
            // Makes the changed margin take effect on the next layout pass.
            holder.getItemContainer().requestLayout();
        } else if (mode == 1) {
            ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) holder.getItemContainer().getLayoutParams();
            if (getItems().size() >= 2 && getItems().size() - 1 == position) {
                params.bottomMargin = holder.baseBottomMargin + extraBottomMargin + AppUtils.getDimensionPixelSize(R.dimen.x70);
            } else {
                params.bottomMargin = holder.baseBottomMargin;
            }
            holder.getItemContainer().requestLayout();
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setExtraBottomMargin(int extraBottomMargin) {
        this.extraBottomMargin = extraBottomMargin;
    }

    public void setOnAnswerChangeListener(ResultListener onAnswerChangeListener) {
        this.onAnswerChangeListener = onAnswerChangeListener;
    }

    /**
     * Inner class, so it reads the adapter's mode, items and listener directly.
     */
    public class AnswerViewHolder extends FooterViewHolder {

        private TextView questionTitle;
        private LinearLayoutCompat optionAContainer;
        private TextView optionAText;
        private LinearLayoutCompat optionBContainer;
        private TextView optionBText;
        private LinearLayoutCompat optionCContainer;
        private TextView optionCText;
        private TextView answerText;
        private RelativeLayout itemContainer;
        /**
         * The bottom margin from the XML layout, captured once at creation before onBindItem
         * changes it, so each bind can restore it.
         */
        private int baseBottomMargin;

        public AnswerViewHolder(View itemView) {
            super(itemView);
            questionTitle = itemView.findViewById(R.id.tv_subject_title);
            optionAContainer = itemView.findViewById(R.id.ll_optionA);
            optionAText = itemView.findViewById(R.id.tv_optionA);
            optionBContainer = itemView.findViewById(R.id.ll_optionB);
            optionBText = itemView.findViewById(R.id.tv_optionB);
            optionCContainer = itemView.findViewById(R.id.ll_optionC);
            optionCText = itemView.findViewById(R.id.tv_optionC);
            answerText = itemView.findViewById(R.id.tvAnswer);
            itemContainer = itemView.findViewById(R.id.rlContainer);
            baseBottomMargin = ((ViewGroup.MarginLayoutParams) itemContainer.getLayoutParams()).bottomMargin;
        }

        public RelativeLayout getItemContainer() {
            return itemContainer;
        }

        public LinearLayoutCompat getOptionAContainer() {
            return optionAContainer;
        }

        public LinearLayoutCompat getOptionBContainer() {
            return optionBContainer;
        }

        public LinearLayoutCompat getOptionCContainer() {
            return optionCContainer;
        }

        public void bindData() {
            // During binding, getAdapterPosition matches the bound position. The question text and
            // all three options are trimmed without a null check, so they must be non-null.
            final GameTestBean.QuestionListBean question = getItems().get(getAdapterPosition());
            String optionA = question.getItemA();
            String optionB = question.getItemB();
            String optionC = question.getItemC();
            // Trimmed only when non-empty. Mode 1 calls contains on it, so it must be non-null
            // when rows are reviewed.
            String RightAnswer = question.getRightAnswer();
            if (!TextUtils.isEmpty(RightAnswer)) {
                RightAnswer = RightAnswer.trim();
            }
            String userAnswer = question.getUserAnswer();
            if (!TextUtils.isEmpty(userAnswer)) {
                userAnswer = userAnswer.trim();
            } else {
                // A missing answer becomes a single space, so later contains calls never get null.
                // Trimming it back to empty is how mode 0 detects that no answer has been given
                // yet.
                userAnswer = " ";
            }
            questionTitle.setText(question.getQuestionText().trim());
            optionAText.setText(optionA.trim());
            optionBText.setText(optionB.trim());
            optionCText.setText(optionC.trim());

            if (mode == 0) {
                //数据重绘
                if (TextUtils.isEmpty(userAnswer.trim())) {
                    // Only the first letter found, in the order A, B, C, is highlighted; "AB"
                    // highlights only A. An answer that contains none of the three letters leaves
                    // the backgrounds unchanged, possibly as painted for a recycled row.
                    optionAContainer.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_game_answer_item_default));
                    optionBContainer.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_game_answer_item_default));
                    optionCContainer.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_game_answer_item_default));
                } else if (userAnswer.contains("A")) {
                    optionAContainer.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_game_answer_item_right));
                    optionBContainer.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_game_answer_item_default));
                    optionCContainer.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_game_answer_item_default));
                } else if (userAnswer.contains("B")) {
                    optionAContainer.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_game_answer_item_default));
                    optionBContainer.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_game_answer_item_right));
                    optionCContainer.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_game_answer_item_default));
                } else if (userAnswer.contains("C")) {
                    optionAContainer.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_game_answer_item_default));
                    optionBContainer.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_game_answer_item_default));
                    optionCContainer.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_game_answer_item_right));
                }
            } else if (mode == 1) {
                //数据重绘
                if (RightAnswer.contains("A")) {
                    // Review runs in three passes. First it paints the first letter of the right
                    // answer that matches, then it marks the user's pick as wrong when it is not
                    // contained in the right answer, then it resets the options neither answer
                    // mentions. Example: right answer "B" and user answer "C" give B right, C
                    // wrong and A default.
                    optionAContainer.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_game_answer_item_right));
                } else if (RightAnswer.contains("B")) {
                    optionBContainer.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_game_answer_item_right));
                } else if (RightAnswer.contains("C")) {
                    optionCContainer.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_game_answer_item_right));
                }
                // Shows the label followed by the trimmed right answer.
                answerText.setText("正确答案：".concat(RightAnswer));
                //如果不正确把已选答案标为错误
                if (!TextUtils.isEmpty(userAnswer)) {
                    // This is a substring test, so a user answer "A" counts as correct against a
                    // right answer "AB". An unanswered question (a single space) enters this
                    // branch but matches no letter, so nothing is marked wrong.
                    if (!RightAnswer.contains(userAnswer)) {
                        if (userAnswer.contains("A")) {
                            optionAContainer.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_game_answer_item_wrong));
                        } else if (userAnswer.contains("B")) {
                            optionBContainer.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_game_answer_item_wrong));
                        } else if (userAnswer.contains("C")) {
                            optionCContainer.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_game_answer_item_wrong));
                        }
                    }
                }

                //还原默认状态
                if (!RightAnswer.contains("A") && !userAnswer.contains("A")) {
                    // Options that are neither right nor chosen get the default drawable, which
                    // clears state left over from a recycled row.
                    optionAContainer.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_game_answer_item_default));
                }
                if (!RightAnswer.contains("B") && !userAnswer.contains("B")) {
                    optionBContainer.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_game_answer_item_default));
                }
                if (!RightAnswer.contains("C") && !userAnswer.contains("C")) {
                    optionCContainer.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_game_answer_item_default));
                }
            }
            // Listeners are attached again on every bind and capture this bind's question. A tap
            // writes the bean, reports the position at tap time, and repaints the three
            // backgrounds directly without rebinding the row.
            optionAContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked at tap time, so switching to mode 1 after binding also disables taps
                    // on rows already bound.
                    if (mode == 1) {
                        return;
                    }
                    question.setUserAnswer("A");
                    if (onAnswerChangeListener != null) {
                        onAnswerChangeListener.onResult(getAdapterPosition(), "A");
                    }
                    optionAContainer.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_game_answer_item_right));
                    optionBContainer.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_game_answer_item_default));
                    optionCContainer.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_game_answer_item_default));
                }
            });
            // Same steps as option A, with B as the chosen letter.
            optionBContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mode == 1) {
                        return;
                    }
                    question.setUserAnswer("B");
                    if (onAnswerChangeListener != null) {
                        onAnswerChangeListener.onResult(getAdapterPosition(), "B");
                    }
                    optionAContainer.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_game_answer_item_default));
                    optionBContainer.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_game_answer_item_right));
                    optionCContainer.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_game_answer_item_default));
                }
            });
            // Same steps as option A, with C as the chosen letter.
            optionCContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mode == 1) {
                        return;
                    }
                    question.setUserAnswer("C");
                    if (onAnswerChangeListener != null) {
                        onAnswerChangeListener.onResult(getAdapterPosition(), "C");
                    }
                    optionAContainer.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_game_answer_item_default));
                    optionBContainer.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_game_answer_item_default));
                    optionCContainer.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_game_answer_item_right));
                }
            });
        }
    }

}
