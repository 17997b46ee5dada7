/*
 * Shows one RecyclerView row per word resource, with its name, a word count and a learning marker.
 * All rows share one view type and report taps through the base adapter's item click listener with
 * the holder's current position. The base class is given a fixed empty-list text.
 */
package app.word.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.WordResourceInfo;

import java.util.List;

/**
 * 专业词汇Adapter
 */

public class SpecialWordsAdapter extends BaseRecyclerAdapter<WordResourceInfo, SpecialWordsAdapter.SpecialWordsHolder> {

    private final List<WordResourceInfo> specialWords;

    public SpecialWordsAdapter(List<WordResourceInfo> words) {
        super(words);
        specialWords = words;
    }

    @Override
    public SpecialWordsHolder createItemViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_words_special,
                parent, false);
        return new SpecialWordsHolder(view);
    }

    @Override
    public void bindItem(@NonNull final SpecialWordsHolder holder, int position) {
        WordResourceInfo specialWord = specialWords.get(position);
        holder.titleView.setText(specialWord.getName());
        // The count is followed by the character 词, so a resource of 120 words shows as 120词.
        holder.countView.setText(String.valueOf(specialWord.getWordCount()).concat("词"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getItemClickListener() != null) {
                    // Uses getAdapterPosition at click time rather than the bound position, so the
                    // index stays current after the list changes.
                    getItemClickListener().onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        // The icon and its text are shown or hidden together based on isPerform; both branches run
        // on every bind, so a recycled row never keeps the previous resource's marker.
        if(specialWord.isPerform()){
            holder.learningIcon.setVisibility(View.VISIBLE);
            holder.learningText.setVisibility(View.VISIBLE);
        }else {
            holder.learningIcon.setVisibility(View.GONE);
            holder.learningText.setVisibility(View.GONE);
        }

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
    public int getItemType(int position) {
        return 0;
    }

    public class SpecialWordsHolder extends BaseViewHolder {
        private final TextView titleView;
        private final TextView countView;


        private final ImageView learningIcon;
        private final TextView learningText;

        public SpecialWordsHolder(View itemView) {
            super(itemView);
            // Looks up all four views once per holder, so binding only sets their contents.
            titleView = (TextView) itemView.findViewById(R.id.tvLetterTitle);
            countView = (TextView) itemView.findViewById(R.id.tvWordsCount);
            learningIcon = (ImageView) itemView.findViewById(R.id.imageLearning);
            learningText = (TextView) itemView.findViewById(R.id.tvLearning);

        }


    }
}
