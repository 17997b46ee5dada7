/*
 * Lists note records with a running number, the word, an optional part of speech and the note
 * text, followed by the base adapter's trailing footer. Each row slides right to reveal remove and
 * edit actions, and rows that open are added to a SlideItemManager. Every click on the row or on
 * an action first closes all registered rows. Row clicks go to the base item click listener, while
 * remove reports code 1 and edit code 0 to the PageChangeListener set through
 * setOnClickActionListener.
 */
package app.word.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.NoteRecord;
import com.gardavio.eng100.word.view.slidelayout.SlideContentLayout;
import com.gardavio.eng100.word.view.slidelayout.SlideItemLayout;

import app.common.widget.listener.PageChangeListener;
import app.word.slide.SlideItemListener;
import app.word.slide.SlideItemManager;

import java.util.List;

public class NotesAdapter extends BaseRecyclerAdapter<NoteRecord.NotesBean, NotesAdapter.NotesViewHolder> {
    /**
     * Gathers the rows that report onOpened so that closeAll can close every one of them before
     * any click is handled.
     */
    private final SlideItemManager slideController = new SlideItemManager();
    private PageChangeListener clickActionListener;

    public NotesAdapter(List<NoteRecord.NotesBean> notes) {
        super(notes);
    }

    @Override
    public NotesViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notes, parent, false);
        return new NotesViewHolder(view);
    }

    @Override
    public void bindItem(@NonNull final NotesViewHolder holder,final int position) {
        // No header is used, so the position indexes the notes list directly.
        NoteRecord.NotesBean note = getItems().get(position);
        // Numbering starts at one: position 0 shows "1" and position 4 shows "5".
        holder.serialNumberView.setText(String.valueOf(position + 1));
        holder.wordView.setText(note.getWord());

        String part = note.getPart();
        // Visibility is set in both branches because a recycled holder may still be hidden from an
        // earlier note that had no part of speech.
        if (TextUtils.isEmpty(part)) {
            holder.partOfSpeechView.setVisibility(View.GONE);
        } else {
            holder.partOfSpeechView.setVisibility(View.VISIBLE);
            holder.partOfSpeechView.setText(part);
        }

        holder.notesContentView.setText(note.getContent());

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slideController.closeAll();
                // setOnItemClickListener must have been called before rows are clicked, since this
                // handler uses the listener directly.
                getItemClickListener().onItemClick(v, holder.getAdapterPosition());
            }
        });

        holder.removeActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slideController.closeAll();
                // setOnClickActionListener must be called before any remove or edit click, as both
                // handlers use the listener directly; the position is read at click time so a
                // moved row reports its current place.
                clickActionListener.onPageChanged(1, holder.getAdapterPosition());
            }
        });

        holder.editActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slideController.closeAll();
                clickActionListener.onPageChanged(0, holder.getAdapterPosition());
            }
        });

        // Sliding mode and direction are set again on every bind because holders are recycled
        // between notes.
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
                // Only openings are recorded, so closeAll acts on the rows opened through this
                // listener.
                slideController.getSlideItemSet().add(slideItemLayout);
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
        // Always true here, so the list ends with the footer row even when there are no notes.
        return true;
    }

    public class NotesViewHolder extends BaseViewHolder {
        private final SlideItemLayout slideItemLayout;
        private final SlideContentLayout contentLayout;
        private final TextView serialNumberView;
        private final TextView wordView;
        private final TextView partOfSpeechView;
        private final TextView notesContentView;
        private final TextView removeActionView;
        private final TextView editActionView;
        private final ConstraintLayout rootView;

        public NotesViewHolder(View view) {
            super(view);

            slideItemLayout = view.findViewById(R.id.slideItemLayout);
            contentLayout = view.findViewById(R.id.slideContentLayout);
            serialNumberView = view.findViewById(R.id.tvSerialNumber);
            wordView = view.findViewById(R.id.tvWord);
            partOfSpeechView = view.findViewById(R.id.tvPartOfSpeech);
            notesContentView = view.findViewById(R.id.tvNotesContent);
            removeActionView = view.findViewById(R.id.tvActionRemove);
            editActionView = view.findViewById(R.id.tvActionEdit);
            rootView = view.findViewById(R.id.consRootView);
        }
    }
}
