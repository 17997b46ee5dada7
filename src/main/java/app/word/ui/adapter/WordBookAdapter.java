/*
 * Lists word books, each row showing the book name as a title and again over its cover, the word
 * count, a cover image and a "learning" badge, followed by the base adapter's footer row. A click
 * on a row passes the current adapter position to the base item click listener when one is set.
 */
package app.word.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.WordResourceInfo;

import app.util.AppUtils;
import app.word.constant.DelimitedIds;

import java.util.List;

public class WordBookAdapter extends BaseRecyclerAdapter<WordResourceInfo, WordBookAdapter.BookViewHolder> {
    /**
     * The same list object the base adapter holds as its items, so both always see the same
     * contents.
     */
    private final List<WordResourceInfo> books;

    public WordBookAdapter(List<WordResourceInfo> books) {
        super(books);

        this.books = books;
    }

    @Override
    public BookViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_words_books, parent, false);
        return new BookViewHolder(view);
    }

    @Override
    public void bindItem(@NonNull final BookViewHolder holder, int position) {
        // No header is used, so the position indexes the book list directly.
        final WordResourceInfo book = books.get(position);
        holder.titleView.setText(book.getName());
        // Example: a count of 120 gives "共120个单词".
        holder.countView.setText("共".concat(String.valueOf(book.getWordCount()).concat("个单词")));
        holder.imageTitleView.setText(book.getName());
        // The cover is chosen from the book's ID through DelimitedIds.getCoverByIndex and loaded
        // with AppUtils.getDrawable.
        holder.bookImage.setImageDrawable(AppUtils.getDrawable(DelimitedIds.getCoverByIndex(book.getID())));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until setOnItemClickListener has been called.
                if (getItemClickListener() != null) {
                    getItemClickListener().onItemClick(v, holder.getAdapterPosition());
                }
            }
        });

        // Both badge views are toggled in both branches so a recycled row never keeps the badge of
        // an earlier book.
        if (book.isPerform()) {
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
        // Every data row uses the base type 0, so one layout serves all books.
        return super.getItemType(position);
    }

    public class BookViewHolder extends BaseViewHolder {
        private final TextView titleView;
        private final TextView countView;
        private final ImageView bookImage;
        private final ConstraintLayout imageIconLayout;
        private final TextView imageTitleView;
        private final ImageView learningImage;
        private final TextView learningText;

        public BookViewHolder(View view) {
            super(view);

            titleView = view.findViewById(R.id.tvBookTitle);
            countView = view.findViewById(R.id.tvWordsCount);
            bookImage = view.findViewById(R.id.imageBook);
            imageIconLayout = view.findViewById(R.id.consBookImageIcon);
            imageTitleView = view.findViewById(R.id.tvBookImageTitle);
            learningImage = view.findViewById(R.id.imageLearning);
            learningText = view.findViewById(R.id.tvLearning);
        }
    }
}
