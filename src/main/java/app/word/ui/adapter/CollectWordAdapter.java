/*
 * Shows collected words in a list where each row slides right to reveal a remove action, with a
 * volume button on each row and the base adapter's trailing footer. Rows that open register
 * themselves with a SlideItemManager. A click on the row, the remove action or the volume button
 * first closes every registered row, then hands the current adapter position onward. Remove clicks
 * report code 0 and volume clicks code 1 through the PageChangeListener, while plain row clicks go
 * to the base item click listener.
 */
package app.word.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.Word;
import com.gardavio.eng100.word.view.VolumeView;
import com.gardavio.eng100.word.view.slidelayout.SlideContentLayout;
import com.gardavio.eng100.word.view.slidelayout.SlideItemLayout;

import app.common.widget.listener.PageChangeListener;
import app.word.slide.SlideItemListener;
import app.word.slide.SlideItemManager;

import java.util.List;

public class CollectWordAdapter extends BaseRecyclerAdapter<Word, CollectWordAdapter.CollectWordViewHolder> {
    /**
     * Gathers every row that reports onOpened, so that closeAll can close them together; one
     * instance is shared by all rows of this adapter.
     */
    private final SlideItemManager slideController = new SlideItemManager();
    private PageChangeListener clickActionListener;

    public CollectWordAdapter(List<Word> words) {
        super(words);
    }

    @Override
    public CollectWordViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collect_word, parent, false);
        return new CollectWordViewHolder(view);
    }

    @Override
    public void bindItem(@NonNull final CollectWordViewHolder holder,final int position) {
        // No header is used here, so the position indexes the word list directly.
        Word word = getItems().get(position);
        String part_Of_Speech = word.getPart_Of_Speech();
        holder.wordView.setText(word.getWord());
        // An empty part of speech still leaves the dot: "n" with "苹果" shows "n.苹果", while an empty
        // one shows ".苹果".
        if (TextUtils.isEmpty(part_Of_Speech)) {
            part_Of_Speech = "";
        }
        holder.chineseView.setText(part_Of_Speech.concat(".").concat(word.getChinese()));

        // The remove view is looked up by id and may be absent from the layout, so its listener is
        // attached only when it was found.
        if (holder.removeActionLayout != null) {
            holder.removeActionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without an action listener the remove click does nothing at all, not even
                    // closing open rows.
                    if (clickActionListener != null) {
                        slideController.closeAll();
                        clickActionListener.onPageChanged(0,holder.getAdapterPosition());
                    }
                }
            });
        }

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slideController.closeAll();
                // The position is read at click time rather than captured at bind time, since rows
                // can move after being bound.
                getItemClickListener().onItemClick(v, holder.getAdapterPosition());
            }
        });

        // Sliding mode and direction are set again on each bind because holders are recycled
        // between words.
        holder.slideItemLayout.setSlidingType(SlideItemLayout.SlidingType.Close);
        holder.slideItemLayout.setSlideDirection(SlideItemLayout.SlideDirection.Right);
        holder.slideItemLayout.setOnSlidingItemListener(new SlideItemListener() {
            @Override
            public void onSlideStart(SlideItemLayout slideItemLayout) {

            }

            @Override
            public void onSliding(SlideItemLayout slideItemLayout) {

            }

            @Override
            public void onClosed(SlideItemLayout slideItemLayout) {

            }

            @Override
            public void onOpened(SlideItemLayout slideItemLayout) {
                // Only openings are recorded; nothing in this adapter takes a row out of the set
                // when it closes.
                slideController.getSlideItemSet().add(slideItemLayout);
            }
        });

        holder.volumeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickActionListener != null) {
                    slideController.closeAll();
                    // Reads the adapter position at click time, like the other actions.
                    clickActionListener.onPageChanged(1,holder.getAdapterPosition());
                    // The animation is started after the listener has been told, with a delay
                    // argument of 200 passed to the volume view.
                    holder.volumeView.startVolumeAnimationDelayed(200);
                }
            }
        });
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
        // Always true here, so the list always ends with the footer row, even when it holds no
        // words.
        return true;
    }

    public class CollectWordViewHolder extends BaseViewHolder {
        private final TextView wordView;
        private final TextView chineseView;
        private final SlideContentLayout contentLayout;
        private final SlideItemLayout slideItemLayout;
        private final LinearLayout removeActionLayout;
        private final ConstraintLayout rootView;
        private final VolumeView volumeView;

        public CollectWordViewHolder(View view) {
            super(view);

            wordView = view.findViewById(R.id.tvWord);
            chineseView = view.findViewById(R.id.tvChinese);
            contentLayout = view.findViewById(R.id.slideContentLayout);
            slideItemLayout = view.findViewById(R.id.slideItemLayout);
            removeActionLayout = view.findViewById(R.id.llActionRemove);
            rootView = view.findViewById(R.id.consRootView);
            volumeView = view.findViewById(R.id.volumeView);
        }
    }
}
