/*
 * Shows the result of a study session: one header row with score and counts, one row per unknown
 * word, then the base adapter's footer. getItemType marks position 0 as the header (-1) and every
 * other data position as a word row (0), and createItemViewHolder inflates the matching layout.
 * bindItem fills the header from fields stored by the setters and fills word rows from the list
 * shifted by one to skip the header. Word clicks go to the item click listener, and collect clicks
 * report code 0 to a PageChangeListener.
 */
package app.word.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.NotKnowWordInfo;

import app.common.widget.listener.PageChangeListener;
import app.word.constant.DelimitedIds;

import java.util.List;

public class PerformResultAdapter extends BaseRecyclerAdapter<NotKnowWordInfo, PerformResultAdapter.PerformResultViewHolder> {
    /**
     * Header values; the setters only store them, so a change shows up the next time the header
     * row is bound.
     */
    private int newWordCount = 0;
    private int reviewWordCount = 0;
    private int studyScore = 0;
    private int accuracy = 0;
    /**
     * Mode 1 or 2 switches the header labels; any other value leaves the layout's labels.
     */
    private int mode = 0;
    /**
     * Compared against DelimitedIds.levelTwo to decide whether the second header figure shows
     * accuracy instead of the review count.
     */
    private final int performType;

    private PageChangeListener clickActionListener;


    public PerformResultAdapter(List<NotKnowWordInfo> words,int performType) {
        super(words);
        this.performType = performType;
    }

    public int getReviewWordCount() {
        return reviewWordCount;
    }

    public int getNewWordCount() {
        return newWordCount;
    }

    @Override
    public PerformResultViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // Only -1 and 0 come from getItemType; the footer type is handled by the base adapter
        // before this is called.
        if (viewType == -1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_perform_result_top, parent, false);
        } else if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_perform_result_word, parent, false);
        }

        return new PerformResultViewHolder(view);
    }

    @Override
    public void bindItem(@NonNull final PerformResultViewHolder holder, final int position) {
        // The type is recomputed from the position; the footer never reaches here because
        // onBindViewHolder sends it elsewhere.
        if (getItemViewType(position) == -1) {
            holder.studyScoreView.setText(String.valueOf(studyScore));
            holder.newWordCountView.setText(String.valueOf(newWordCount));
            // Written first, then replaced below by the accuracy when that label applies.
            holder.reviewWordView.setText(String.valueOf(reviewWordCount));

            // Example: accuracy 85 with mode 1 relabels the slot "正确率" and shows "85%" in place of
            // the review count.
            if (performType == DelimitedIds.levelTwo || mode == 1 || mode == 2) {
                holder.reviewWordTitleView.setText("正确率");
                holder.reviewWordView.setText(accuracy + "%");

            }

            if (mode == 1 || mode == 2) {
                holder.newWordTitleView.setText("检测单词");
            }
        } else if (getItemViewType(position) == 0) {
            // The header takes position 0, so position 1 maps to the first word at index 0.
            NotKnowWordInfo word = getItems().get(position - 1);
            holder.wordView.setText(word.getWord());
            holder.partOfSpeechView.setText(word.getPart_Of_Speech());
            holder.wordChineseView.setText(word.getChinese());

            String en_Phonetic_Symbol = word.getEn_Phonetic_Symbol();
            // A symbol s is shown as "/s/"; an empty one clears the text so a recycled row keeps
            // no old symbol.
            if (!TextUtils.isEmpty(en_Phonetic_Symbol)) {
                holder.phoneticView.setText("/".concat(en_Phonetic_Symbol).concat("/"));
            } else {
                holder.phoneticView.setText("");
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItemClickListener() != null) {
                        getItemClickListener().onItemClick(v, holder.getAdapterPosition());
                    }
                }
            });

            holder.collectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickActionListener != null) {
                        // This adapter position includes the header, so it is one more than the
                        // word's index in getItems().
                        clickActionListener.onPageChanged(0, holder.getAdapterPosition());
                    }
                }
            });

            // The icon is set in both branches so a recycled row never keeps the previous word's
            // collect state.
            if (word.isCollect()) {
                holder.collectImage.setImageResource(R.drawable.vector_drawable_selected_collect_icon);
            } else {
                holder.collectImage.setImageResource(R.drawable.vector_drawable_collect_icon);
            }
        }
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public void setReviewWordCount(int reviewWordCount) {
        this.reviewWordCount = reviewWordCount;
    }

    public void setNewWordCount(int newWordCount) {
        this.newWordCount = newWordCount;
    }

    public void setStudyScore(int studyScore) {
        this.studyScore = studyScore;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }


    public void setOnClickActionListener(PageChangeListener clickActionListener) {
        this.clickActionListener = clickActionListener;
    }

    @Override
    public String getEmptyText() {
        return "没有更多";
    }

    @Override
    public boolean isShowNoMore() {
        return true;
    }

    @Override
    public int getHeaderCount() {
        // One header row, so with the footer the row count is the word count plus two; 3 words
        // give 5 rows.
        return 1;
    }

    @Override
    public int getItemType(int position) {
        // Returns -1 for the header and 0 for words; the footer position never reaches here
        // because getItemViewType checks it first.
        return position == 0 ? -1 : 0;
    }

    public class PerformResultViewHolder extends BaseViewHolder {
        private final TextView studyScoreView;
        private final TextView newWordCountView;
        private final TextView reviewWordView;
        private final TextView wordView;
        private final TextView partOfSpeechView;
        private final TextView phoneticView;
        private final TextView wordChineseView;
        private final TextView reviewWordTitleView;
        private final TextView newWordTitleView;
        private final LinearLayout collectLayout;
        private final ImageView collectImage;

        /**
         * Holds views from both layouts; findViewById returns null for ids missing from the
         * inflated layout, and bindItem only touches the views that belong to its row type.
         */
        public PerformResultViewHolder(View view) {
            super(view);

            studyScoreView = view.findViewById(R.id.tvStudyScore);
            newWordCountView = view.findViewById(R.id.tvNewStudyWord);
            reviewWordView = view.findViewById(R.id.tvReviewWord);
            wordView = view.findViewById(R.id.tvWord);
            partOfSpeechView = view.findViewById(R.id.tvPartOfSpeech);
            phoneticView = view.findViewById(R.id.tvPhoneticSymbols);
            wordChineseView = view.findViewById(R.id.tvWordChinese);
            reviewWordTitleView = view.findViewById(R.id.tvReviewWordTitle);
            newWordTitleView = view.findViewById(R.id.tvNewStudyWordTitle);
            collectLayout = view.findViewById(R.id.llWordCollect);
            collectImage = view.findViewById(R.id.imageCollect);
        }
    }
}
