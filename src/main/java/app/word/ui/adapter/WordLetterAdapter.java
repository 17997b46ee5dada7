/*
 * Lists word groups by name with their word count and a "learning" badge, followed by the base
 * adapter's footer row. A click on a row passes the current adapter position to the base item
 * click listener when one is set.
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

public class WordLetterAdapter extends BaseRecyclerAdapter<WordResourceInfo, WordLetterAdapter.LetterViewHolder> {
    /**
     * The same list object the base adapter holds as its items.
     */
    private final List<WordResourceInfo> words;

    public WordLetterAdapter(List<WordResourceInfo> words) {
        super(words);

        this.words = words;
    }

    @Override
    public LetterViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_words_letter, parent, false);

        return new LetterViewHolder(view);
    }

    @Override
    public void bindItem(@NonNull final LetterViewHolder holder, int position) {
        // No header is used, so the position indexes the list directly.
        final WordResourceInfo letterWords = words.get(position);
        holder.letterTitleView.setText(letterWords.getName());
        // Example: a count of 35 gives "35词".
        holder.wordsCountView.setText(String.valueOf(letterWords.getWordCount()).concat("词"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until setOnItemClickListener has been called; the position is
                // read at click time so moved rows report their current place.
                if (getItemClickListener() != null) {
                    getItemClickListener().onItemClick(v, holder.getAdapterPosition());
                }
            }
        });

        // Both badge views are set in both branches so a recycled row never keeps the badge of an
        // earlier group.
        if (letterWords.isPerform()) {
            holder.learningImage.setVisibility(View.VISIBLE);
            holder.learningText.setVisibility(View.VISIBLE);
        } else {
            holder.learningImage.setVisibility(View.GONE);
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
        // Every data row uses the base type 0, so one layout serves all groups.
        return super.getItemType(position);
    }

    public class LetterViewHolder extends BaseViewHolder {
        private final TextView letterTitleView;
        private final TextView wordsCountView;
        private final ImageView learningImage;
        private final TextView learningText;

        public LetterViewHolder(View view) {
            super(view);

            letterTitleView = view.findViewById(R.id.tvLetterTitle);
            wordsCountView = view.findViewById(R.id.tvWordsCount);
            learningImage = view.findViewById(R.id.imageLearning);
            learningText = view.findViewById(R.id.tvLearning);
        }
    }
}
