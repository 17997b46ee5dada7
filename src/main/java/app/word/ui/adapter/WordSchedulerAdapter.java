/*
 * Lists scheduler entries in a RecyclerView with two kinds of row: finished entries show a day
 * number and a correct rate, while unfinished ones show only their layout. getItemType returns 0
 * or 1 based on isFinish, createItemViewHolder picks the matching layout, and bindItem branches on
 * the holder's view type. Both kinds report taps with the holder's current position.
 */
package app.word.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.WordSchedulerInfo;

import java.util.List;

/**
 * 已学会和未学会Adapter
 *
 */

public class WordSchedulerAdapter extends BaseRecyclerAdapter<WordSchedulerInfo, WordSchedulerAdapter.SchedulerHolder> {

    public WordSchedulerAdapter(List<WordSchedulerInfo> data) {
        super(data);
    }

    @Override
    public SchedulerHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // getItemType returns only 0 and 1; 0 is the finished layout and 1 the unfinished one.
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_word_schedule_finish, parent, false);
        } else if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_word_schedule_no_finish, parent, false);
        }
        return new SchedulerHolder(view);
    }

    @Override
    public void bindItem(@NonNull final SchedulerHolder holder, int position) {
        // Branches on the view type the holder was created with, which matches the layout it
        // holds.
        int type = holder.getItemViewType();
        // Reads the entry from the base class's list through getItems, because this class keeps no
        // list of its own.
        WordSchedulerInfo item = getItems().get(position);
        if (type == 0) {
            // Days count from 1 by position, e.g. the entry at position 2 shows 3.
            holder.dayView.setText(String.valueOf(position + 1));
            holder.rateView.setText(item.getCorrectRate());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItemClickListener() != null) {
                        getItemClickListener().onItemClick(v, holder.getAdapterPosition());
                    }
                }
            });
        } else {
            // Unfinished rows bind no text; only the click handler is set.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItemClickListener() != null) {
                        getItemClickListener().onItemClick(v, holder.getAdapterPosition());
                    }
                }
            });
        }
    }

    @Override
    public int getItemType(int position) {
        WordSchedulerInfo item = getItems().get(position);
        if (item.isFinish()) {
            return 0;
        } else {
            return 1;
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


    public class SchedulerHolder extends BaseViewHolder {
        public TextView dayView = null;
        public TextView rateView = null;

        public SchedulerHolder(View itemView) {
            super(itemView);
            dayView = (TextView) itemView.findViewById(R.id.tvDay);
            rateView = (TextView) itemView.findViewById(R.id.tvCurrentRate);

        }

    }
}
