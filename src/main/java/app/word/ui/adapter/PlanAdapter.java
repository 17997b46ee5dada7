/*
 * Binds a list of study plans to RecyclerView rows. Index 0 is the plan being studied, the other
 * plans follow it, and the first finished plan after index 0 gets its own header row. getItemType
 * turns each position into one of four view types, createItemViewHolder inflates a layout for that
 * type, and bindItem fills in counts, cover art and button labels and wires the click listeners.
 * Every click handler first closes all swiped-open rows through the shared SlideItemManager, which
 * learns about open rows from the slide listener set in bindItem. It then reports the holder's
 * current adapter position to the matching listener.
 */
package app.word.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.PlanInfo;
import com.gardavio.eng100.word.view.slidelayout.SlideContentLayout;
import com.gardavio.eng100.word.view.slidelayout.SlideItemLayout;

import app.util.AppUtils;
import app.word.constant.DelimitedIds;
import app.word.slide.SlideItemListener;
import app.word.slide.SlideItemManager;

import java.util.List;

public class PlanAdapter extends BaseRecyclerAdapter<PlanInfo, PlanAdapter.PlanViewHolder> {

    /**
     * Keeps the list reference handed to the constructor; getItemType, firstFinishedPosition and
     * bindItem all index into it by adapter position, so it must stay in step with what the base
     * adapter shows.
     */
    private  List<PlanInfo> plans;
    /**
     * One manager shared by every row, so a click on any row can close whichever rows were swiped
     * open.
     */
    private SlideItemManager slideItemManager ;
    /**
     * These four listeners stay null until their setters run; each click handler checks for null
     * and does nothing, not even closing open rows, when its listener is unset.
     */
    private OnItemActionListener actionListener;
    private OnModifyPlanListener modifyPlanListener;
    private OnAddPlanListener addPlanListener;
    private OnStudyPlanListener studyPlanListener;

    public PlanAdapter(List<PlanInfo> data) {
        super(data);
        this.plans = data;
        slideItemManager = new SlideItemManager();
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
    public PlanViewHolder createItemViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView;
        if (viewType == -3){
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_words_plan_first, viewGroup, false);
        } else if (viewType == -2){
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_words_plan_second, viewGroup, false);
        } else if (viewType == -1){
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_words_plan_second, viewGroup, false);
        } else {
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_words_plan, viewGroup, false);
        }
        return new PlanViewHolder(itemView);
    }

    // -3: current plan, -2: previous plan, -1: first finished plan, 0: other plans
    @Override
    public int getItemType(int position) {
        // Example with five plans where only indexes 3 and 4 are finished: 0 gives -3, 1 gives -2,
        // 2 gives 0, 3 gives -1 and 4 gives 0.
        if (position == 0){
            return -3;
        } else if (position == 1 ){
            // An unfinished plan at index 1 is the plan studied before the current one and gets
            // the -2 header; when index 1 is finished, firstFinishedPosition returns 1, so this
            // branch yields -1.
            if (plans.get(position).getIsFinish() == DelimitedIds.minCount){
                // The finished header goes to the first finished plan after the current one,
                // worked out from the list on each call.
                if (firstFinishedPosition() == position){
                    return -1;
                } else {
                    return 0;
                }
            } else {
                return -2;
            }
        } else {
            // From index 2 on, an unfinished plan never gets a header; only the first finished one
            // does.
            if (plans.get(position).getIsFinish() == DelimitedIds.minCount){
                if (firstFinishedPosition() == position){
                    return -1;
                } else {
                    return 0;
                }
            } else {
                return 0;
            }
        }
    }

    /**
     * Scans from index 1 so the current plan never counts as finished; returns -1 when nothing
     * matches, which equals no valid position, so no row gets the -1 type. Because it walks the
     * list on every call, getItemType costs time linear in the list size.
     */
    private int firstFinishedPosition() {
        for (int i = 1; i < plans.size(); i++) {
            if (plans.get(i).getIsFinish() == DelimitedIds.minCount) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void bindItem(@NonNull final PlanViewHolder holder, final int position) {
        final PlanInfo info = plans.get(position);
        // Through the holder's getters, the plan title lands in the view with id tvBookTitle and
        // the total count in the view with id tvAllWordsCount.
        holder.getBookTitle().setText(info.getParentName().concat(" - ").concat(info.getPlanName()));
        holder.getAllWordsCount().setText("共" + info.getWordCount() + "词");

        int remainNum = info.getRemainNum();
        int wordCount = info.getWordCount();

        // Learned count is total minus remaining, e.g. 500 words with 120 remaining shows 380,
        // written into the view with id tvFinishWordsCount.
        holder.getFinishWordsCount().setText(String.valueOf(wordCount - remainNum));
        holder.getEveryDayWordsCount().setText(String.valueOf(info.getEveryNum()));

        // Only categories typeTwo, typeFour and typeFive touch the cover views: typeTwo shows the
        // book cover chosen by resource ID, the other two show the letters layout with a fixed
        // title over the default cover.
        if (info.getCate() == DelimitedIds.typeTwo){
            holder.getBookIconLayout().setVisibility(View.VISIBLE);
            holder.getLettersIconLayout().setVisibility(View.GONE);
            holder.getBookImage().setImageDrawable( AppUtils.getDrawable( DelimitedIds.getCoverByIndex(info.getResourceID())));
            holder.getBookImageTitle().setText(info.getPlanName());
        } else if (info.getCate() == DelimitedIds.typeFour){
            holder.getLettersImageTitle().setText("字母");
            holder.getBookIconLayout().setVisibility(View.GONE);
            // The subtitle is hidden, yet its text is still set below, so showing it later needs
            // only a visibility change.
            holder.getLettersImageSubTitle().setVisibility(View.GONE);
            holder.getLettersIconLayout().setVisibility(View.VISIBLE);
            holder.getBookImage().setImageDrawable( AppUtils.getDrawable( DelimitedIds.getDefaultCover()));
            holder.getLettersImageSubTitle().setText(info.getPlanName());
        } else if (info.getCate() == DelimitedIds.typeFive){
            holder.getLettersImageTitle().setText("专项分类");
            holder.getBookIconLayout().setVisibility(View.GONE);
            holder.getLettersImageSubTitle().setVisibility(View.GONE);
            holder.getLettersIconLayout().setVisibility(View.VISIBLE);
            holder.getBookImage().setImageDrawable( AppUtils.getDrawable( DelimitedIds.getDefaultCover()));
            holder.getLettersImageSubTitle().setText(info.getPlanName());
        }

        // The type is read back here so the same position rules as getItemType decide which
        // controls get set up for this row.
        int type = getItemViewType(position);
        if (type != -3 ){
            // Rows other than the current plan compare isFinish with 1 to choose between restudy
            // and study labels; a finished plan also loses its change-plan button.
            if (info.getIsFinish() == 1){
                holder.getStudyButton().setText("重学这本");
                holder.getChangePlanButton().setVisibility(View.GONE);
            } else {
                holder.getStudyButton().setText("学这本");
                holder.getChangePlanButton().setVisibility(View.VISIBLE);
            }
        }

        // Listeners are replaced on every bind, so a recycled holder never keeps handlers from its
        // previous position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (getItemClickListener() != null ){
                    slideItemManager.closeAll();
                    // getAdapterPosition is read at click time rather than using the bound
                    // position, so the reported index follows the row if the list shifts after
                    // binding.
                    getItemClickListener().onItemClick(view, holder.getAdapterPosition());
                }
            }
        });

        // Type 0 rows get no header text here.
        if (type == -1){
            holder.getLearningTitle().setText("已完成");
        } else if (type == -2){
            holder.getLearningTitle().setText("之前在背");
        } else if (type == -3){
            holder.getLearningTitle().setText("正在学习");
        }

        holder.getChangePlanButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ( modifyPlanListener != null){
                    slideItemManager.closeAll();
                    modifyPlanListener.onModify(holder.getAdapterPosition());
                }
            }
        });

        // Only the current-plan row wires the add button; every other row wires study, remove and
        // swipe handling instead.
        if (type == -3){
            holder.getAddPlanButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ( addPlanListener != null){
                        slideItemManager.closeAll();
                        addPlanListener.onAdd(holder.getAdapterPosition());
                    }
                }
            });
        } else {
            holder.getStudyButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ( studyPlanListener != null){
                        slideItemManager.closeAll();
                        studyPlanListener.onStudy(holder.getAdapterPosition());
                    }

                }
            });

            // findViewById returns null when the inflated layout lacks the view, so the remove
            // area is wired only where it exists.
            if (holder.getRemoveLayout() != null){
                holder.getRemoveLayout().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (actionListener != null ){
                            slideItemManager.closeAll();
                            actionListener.onAction(view,holder.getAdapterPosition());
                        }
                    }
                });
            }

            // Rows swipe to the right, and SlidingType.Close is set on every bind, before the
            // slide listener.
            holder.getSlideItemLayout().setSlidingType(SlideItemLayout.SlidingType.Close);
            holder.getSlideItemLayout().setSlideDirection(SlideItemLayout.SlideDirection.Right);
            holder.getSlideItemLayout().setOnSlidingItemListener(new SlideItemListener() {
                @Override
                public void onClosed(SlideItemLayout slideItemLayout) {

                }

                @Override
                public void onSliding(SlideItemLayout slideItemLayout) {

                }

                @Override
                public void onSlideStart(SlideItemLayout slideItemLayout) {

                }

                @Override
                public void onOpened(SlideItemLayout slideItemLayout) {
                    // Registering the row on open is what lets closeAll in the click handlers find
                    // and close it; the other slide callbacks do nothing.
                    slideItemManager.getSlideItemSet().add(slideItemLayout);
                }
            });
        }
    }


    /**
     * These setters replace any earlier listener; passing null turns that action off.
     */
    public void setOnClickActionListener(OnItemActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setOnClickAddPlanListener(OnAddPlanListener listener) {
        this.addPlanListener = listener;
    }

    public void setOnClickModifyPlanListener(OnModifyPlanListener modifyPlanListener) {
        this.modifyPlanListener = modifyPlanListener;
    }

    public void setOnClickStudyPlanListener(OnStudyPlanListener studyPlanListener) {
        this.studyPlanListener = studyPlanListener;
    }

    /**
     * Every callback receives the adapter position read when the click happened.
     */
    public interface OnModifyPlanListener {
        void onModify(int po);
    }

    public interface OnAddPlanListener {
        void onAdd(int po);
    }

    public interface OnStudyPlanListener {
        void onStudy(int po);
    }

    public interface OnItemActionListener {
        void onAction(View view, int po);
    }

    /**
     * Caches the row's views once per inflation; views absent from the inflated layout stay null.
     */
    public class PlanViewHolder extends BaseViewHolder {
        private ImageView bookTitle;
        private TextView allWordsCount;
        private TextView finishWordsCount;
        private TextView everyDayWordsCount;
        private TextView finishCount;
        private TextView learningTitle;

        private TextView bookImageTitle;
        private TextView lettersImageTitle;
        private TextView lettersImageSubTitle;
        private Button studyButton;
        private Button changePlanButton;
        private Button addPlanButton;
        private LinearLayout removeLayout;
        private SlideContentLayout slideContentLayout;
        private SlideItemLayout slideItemLayout;
        private ConstraintLayout bookIconLayout;
        private ConstraintLayout lettersIconLayout;
        public PlanViewHolder(View itemView) {
            super(itemView);
            bookTitle = itemView.findViewById(R.id.imageBook);
            allWordsCount = itemView.findViewById(R.id.tvBookTitle);
            learningTitle = itemView.findViewById(R.id.tvLearningTitle);
            everyDayWordsCount = itemView.findViewById(R.id.tvEveryDayWordsCount);

            finishWordsCount = itemView.findViewById(R.id.tvAllWordsCount);
            finishCount = itemView.findViewById(R.id.tvFinishWordsCount);

            studyButton = itemView.findViewById(R.id.btnStudyThis);
            changePlanButton = itemView.findViewById(R.id.btnChangePlan);
            addPlanButton = itemView.findViewById(R.id.btnAddPlan);
            removeLayout = itemView.findViewById(R.id.llActionRemove);
            slideContentLayout = itemView.findViewById(R.id.slideContentLayout);
            slideItemLayout = itemView.findViewById(R.id.slideItemLayout);

            bookIconLayout = itemView.findViewById(R.id.consBookImageIcon);
            lettersIconLayout = itemView.findViewById(R.id.consLettersImageIcon);

            bookImageTitle = itemView.findViewById(R.id.tvBookImageTitle);
            lettersImageTitle = itemView.findViewById(R.id.tvLettersImageTitle);
            lettersImageSubTitle = itemView.findViewById(R.id.tvLettersImageSubTitle);
        }

        /**
         * Several getters return fields whose names differ from the getter: this one returns the
         * view with id tvBookTitle.
         */
        public TextView getBookTitle() {
            return allWordsCount;
        }

        /**
         * Returns the view with id tvAllWordsCount.
         */
        public TextView getAllWordsCount() {
            return finishWordsCount;
        }

        public Button getStudyButton() {
            return studyButton;
        }

        public Button getChangePlanButton() {
            return changePlanButton;
        }

        public TextView getLearningTitle() {
            return learningTitle;
        }

        public Button getAddPlanButton() {
            return addPlanButton;
        }

        public LinearLayout getRemoveLayout() {
            return removeLayout;
        }

        /**
         * Returns the view with id tvFinishWordsCount, which bindItem fills with the learned
         * count.
         */
        public TextView getFinishWordsCount() {
            return finishCount;
        }

        public SlideItemLayout getSlideItemLayout() {
            return slideItemLayout;
        }

        public TextView getEveryDayWordsCount() {
            return everyDayWordsCount;
        }

        public ConstraintLayout getBookIconLayout() {
            return bookIconLayout;
        }

        public ConstraintLayout getLettersIconLayout() {
            return lettersIconLayout;
        }

        /**
         * Returns the ImageView with id imageBook that shows the cover drawable.
         */
        public ImageView getBookImage() {
            return bookTitle;
        }

        public TextView getBookImageTitle() {
            return bookImageTitle;
        }

        public TextView getLettersImageTitle() {
            return lettersImageTitle;
        }

        public TextView getLettersImageSubTitle() {
            return lettersImageSubTitle;
        }
    }
}
