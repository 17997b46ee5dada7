/*
 * Shows words in a RecyclerView, each row with the word, its part of speech and an optional source
 * label, and with one row highlighted as selected. With sliding enabled, rows use a
 * swipe-to-reveal layout whose remove layer reports through a PageChangeListener, while plain row
 * taps go to the base item click listener. Opened rows are collected in a SlideItemManager, and a
 * tap or remove click that reaches a listener first calls closeAll on it. The slideEnabled flag is
 * read only when holders are created.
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
import com.gardavio.eng100.word.view.slidelayout.SlideContentLayout;
import com.gardavio.eng100.word.view.slidelayout.SlideItemLayout;

import app.common.widget.listener.PageChangeListener;
import app.util.AppUtils;
import app.word.slide.SlideItemListener;
import app.word.slide.SlideItemManager;

import java.util.List;

public class SlideWordAdapter extends BaseRecyclerAdapter<Word, SlideWordAdapter.WordHolder> {

  private final List<Word> words;

  /**
   * Index of the highlighted row; -1 means no row is highlighted.
   */
  private int selectedPosition = -1;

  private boolean slideEnabled = true;

  /**
   * 滑动布局管理
   */
  private final SlideItemManager slideManager;

  private PageChangeListener clickListener;

  public SlideWordAdapter(List<Word> words) {
    super(words);
    this.words = words;
    slideManager = new SlideItemManager();
  }

  public void setSelectedPosition(int position) {
    this.selectedPosition = position;
    // Redraws the new row and the one before it, e.g. position 5 refreshes rows 4 and 5; for
    // position 0 the row before is taken to be the last row, so rows 0 and size-1 are refreshed.
    if (position != 0) {
      notifyItemRangeChanged(position - 1, 2);
    } else {
      notifyItemRangeChanged(position, 1);
      notifyItemRangeChanged(words.size() - 1, 1);
    }
  }

  @Override public WordHolder createItemViewHolder(ViewGroup parent, int viewType) {
    View view;
    // The chosen layout decides which views the holder finds; fields whose ids are absent from it
    // stay null, which bindItem checks for.
    if (slideEnabled) {
      view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_query_word, parent, false);
    } else {
      view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_study_word_list, parent, false);
    }
    return new WordHolder(view);
  }

  @Override public void bindItem(@NonNull final WordHolder holder, final int position) {
    Word word = words.get(position);
    holder.wordView.setText(word.getWord());
    holder.partView.setText(word.getPart_Of_Speech());
    if (holder.textBookView != null) {
       String sourceName=word.getSourceSimple();
       // A null or empty source name is written as an empty string.
       if(TextUtils.isEmpty(sourceName)){
           holder.textBookView.setText("");
       }else{
         holder.textBookView.setText(sourceName);
       }
    }
    holder.container.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (getItemClickListener() != null) {
          slideManager.closeAll();
          // Reads the holder's current adapter position at click time, so the reported index
          // follows later inserts or removals.
          getItemClickListener().onItemClick(v, holder.getAdapterPosition());
        }
      }
    });

    // Both branches set a colour, so a recycled row never keeps another row's highlight.
    if (selectedPosition != -1 && selectedPosition == position) {
      holder.container.setBackgroundColor(AppUtils.getColor(R.color.app_main_item_translate_color));
    } else {
      holder.container.setBackgroundColor(AppUtils.getColor(R.color.windowBackground_daylight));
    }

    if (holder.slideContent != null && slideEnabled) { // 显示删除
      holder.removeLayout.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          if (clickListener != null) {
            slideManager.closeAll();
            // Reports the remove action as onPageChanged, with 0 as the first argument and the
            // row's current position as the second.
            clickListener.onPageChanged(0, holder.getAdapterPosition());
          }
        }
      });
      holder.slideItem.setSlidingType(SlideItemLayout.SlidingType.Close);
      holder.slideItem.setSlideDirection(SlideItemLayout.SlideDirection.Right);
      holder.slideItem.setOnSlidingItemListener(new SlideItemListener() {
        @Override public void onSlideStart(SlideItemLayout slidingLayout) {

        }

        @Override public void onSliding(SlideItemLayout slidingLayout) {

        }

        @Override public void onClosed(SlideItemLayout slidingLayout) {

        }

        @Override public void onOpened(SlideItemLayout slidingLayout) {
          // Only opening registers the layout in the manager's set; closing does not remove it
          // here.
          slideManager.getSlideItemSet().add(slidingLayout);
        }
      });
    }
  }

  public void setSlideEnabled(boolean enabled) {
    // Takes effect only for holders created afterwards; rows already built keep their layout.
    slideEnabled = enabled;
  }

  public void setOnClickActionListener(PageChangeListener listener) {
    clickListener = listener;
  }

  @Override public String getEmptyText() {
    return "没有更多";
  }

  @Override public boolean isShowNoMore() {
    return true;
  }

  @Override public int getItemType(int position) {
    return 0;
  }

  public class WordHolder extends BaseViewHolder {
    private final TextView wordView;
    private final TextView partView;
    private final TextView textBookView;

    private final ConstraintLayout container;

    private final SlideContentLayout slideContent;
    private final LinearLayout removeLayout; //点击删除的层
    private final SlideItemLayout slideItem;

    public WordHolder(View itemView) {
      super(itemView);
      wordView = (TextView) itemView.findViewById(R.id.tvWord);
      partView = (TextView) itemView.findViewById(R.id.tvWordPart);
      removeLayout = (LinearLayout) itemView.findViewById(R.id.llActionRemove);
      slideItem = (SlideItemLayout) itemView.findViewById(R.id.slideItemLayout);
      slideContent = (SlideContentLayout) itemView.findViewById(R.id.slideContentLayout);
      container = (ConstraintLayout) itemView.findViewById(R.id.consContainer);
      textBookView = (TextView) itemView.findViewById(R.id.tvTextBook);
    }
  }
}
