/*
 * Lists planned words in a RecyclerView through the base adapter. Each row is inflated from the
 * plan-word layout, and the only thing bound to it is a click handler that forwards its position
 * to the base class's item click listener. Every row uses a single view type, and the base class
 * is given a fixed empty-list text.
 */
package app.word.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.Word;

import java.util.List;

/**
 * Plan模块单词展示adapter
 */
public class PlanWordAdapter extends BaseRecyclerAdapter<Word, PlanWordAdapter.PlanWordHolder> {

    private final List<Word> words;


    public PlanWordAdapter(List<Word> data) {
        super(data);
        this.words = data;
    }

    @Override
    public PlanWordHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_plan_word_list, parent, false);
        return new PlanWordHolder(view);
    }

    @Override
    public void bindItem(@NonNull final PlanWordHolder holder, final int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getItemClickListener() != null) {
                    // Passes the position captured when the row was bound, not the holder's
                    // current adapter position.
                    getItemClickListener().onItemClick(v, position);
                }
            }
        });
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
        // Single view type: 0 for every position.
        return 0;
    }

    public class PlanWordHolder extends BaseViewHolder {
        public PlanWordHolder(View itemView) {
            super(itemView);
        }

    }
}
