/*
 * Lists books grouped by class. An item flagged as first starts a group and uses a layout that
 * adds the class name, the class code and a divider above the group. Every row, group start or
 * not, shows the book title, a cover, and answer and practice buttons. Button taps go to the
 * PageChangeListener with action 1 or 2 and the row position. The view type comes from each item's
 * isFirst flag, so the list order alone decides the grouping.
 */
package app.study.sample.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.base.view.RoundedImageView;
import com.gardavio.eng100.teacher.R;
import com.gardavio.eng100.teacher.bean.StudyAnalyseInfo;

import app.common.widget.listener.PageChangeListener;
import app.common.widget.listener.ViewClickListener;
import app.config.ApiUrls;
import app.permission.glide.GlideApi;
import app.util.AppUtils;

import java.util.List;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class StudyBookAdapter extends RecyclerView.Adapter<StudyBookAdapter.StudyBookHolder> {
    /**
     * Set through setOnClickActionListener. While it is null, button taps are ignored.
     */
    private PageChangeListener actionClickListener;
    private int selectedPosition = 0;
    private final List<StudyAnalyseInfo.TableBean.BooksBean> books;
    private ViewClickListener itemClickListener;

    public StudyBookAdapter(List<StudyAnalyseInfo.TableBean.BooksBean> books, ViewClickListener listener) {
        this.books = books;
        this.itemClickListener = listener;
    }

    @NonNull
    @Override
    public StudyBookHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layout = null;
        // item_study_top must also contain the book views and both buttons, because binding fills
        // them without null checks on every row type.
        if (viewType == -1) {
            layout = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_study_top, parent, false);
        } else {
            layout = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_study_book, parent, false);
        }
        return new StudyBookHolder(layout);
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    @Override
    public int getItemViewType(int position) {
        // isFirst marks a row that starts a group. For example, the items [A first, B, C first]
        // give the types -1, 0, -1.
        boolean isGrade = books.get(position).isFirst();
        return isGrade ? -1 : 0;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setOnClickActionListener(PageChangeListener listener) {
        this.actionClickListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull StudyBookHolder holder, int position) {
        int viewType = getItemViewType(position);
        StudyAnalyseInfo.TableBean.BooksBean item = books.get(position);
        if (viewType == -1) {
            // The first group hides its divider so the list does not open with a line. Later group
            // headers show it to separate them from the group above.
            if (position == 0) {
                holder.lineClass.setVisibility(View.GONE);
            } else {
                holder.lineClass.setVisibility(View.VISIBLE);
            }
            holder.gradeView.setText(item.getClassStr());
            holder.codeView.setText(item.getClassCode());
        }

        String bookImageUrl = item.getPicTure();
        holder.titleView.setText(item.getBookName());

        // The cover is decoded at a fixed size from the x75 and x91 dimensions, center-cropped,
        // disk-cached in original and resized forms, and faded in over 300 ms.
        if (!TextUtils.isEmpty(bookImageUrl)) {
            GlideApi.withContext(AppUtils.getAppContext())
                    .asDrawable()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .transition(DrawableTransitionOptions.withCrossFade(300))
                    .override(AppUtils.getDimensionPixelSize(com.wh.tlbfb.qv.R.dimen.x75), AppUtils.getDimensionPixelSize(com.wh.tlbfb.qv.R.dimen.x91))
                    .load(ApiUrls.withBaseUrl(bookImageUrl))
                    .into(holder.bookImage);
        } else {
            // Cancels any pending request and empties the image, so a recycled row does not show,
            // or later receive, another book's cover.
            Glide.with(AppUtils.getAppContext()).clear(holder.bookImage);
            holder.bookImage.setImageDrawable(null);
        }

        // book type "1" hides the answer button
        String isAbsolve = item.getBookType();
        if ("1".equals(isAbsolve)) {
            holder.practiceButton.setVisibility(View.VISIBLE);
            holder.answerButton.setVisibility(View.GONE);
        } else {
            // Both buttons are set in each branch because a recycled row may come from a book
            // whose answer button was hidden.
            holder.practiceButton.setVisibility(View.VISIBLE);
            holder.answerButton.setVisibility(View.VISIBLE);
        }

        holder.answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionClickListener != null) {
                    // Action 1 stands for the answer button and 2 for the practice button. The
                    // position is the one captured at bind time.
                    actionClickListener.onPageChanged(1, position);
                }
            }
        });

        holder.practiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionClickListener != null) {
                    actionClickListener.onPageChanged(2, position);
                }
            }
        });
    }

    public class StudyBookHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout container;
        public RoundedImageView bookImage;
        public TextView titleView;
        public TextView hintView;
        public ImageView arrowView;
        public TextView answerButton;
        public TextView practiceButton;
        public View lineClass;
        public TextView gradeView;
        public TextView codeTitleView;
        public TextView codeView;
        public View lineClassBook;
        public View lineBook;

        /**
         * One holder serves both layouts. Ids missing from the inflated layout leave their fields
         * null, so the group fields are only used on rows whose view type is -1.
         */
        public StudyBookHolder(View itemView) {
            super(itemView);
            lineClass = itemView.findViewById(R.id.lineClass);
            gradeView = itemView.findViewById(R.id.tvGradeClassName);
            codeTitleView = itemView.findViewById(R.id.tvClassCodeTitle);
            codeView = itemView.findViewById(R.id.tvClassCode);
            lineClassBook = itemView.findViewById(R.id.lineClassBook);
            container = itemView.findViewById(com.wh.tlbfb.qv.R.id.consContainer);
            bookImage = itemView.findViewById(com.wh.tlbfb.qv.R.id.item_img_book);
            titleView = itemView.findViewById(com.wh.tlbfb.qv.R.id.item_book_title);
            hintView = itemView.findViewById(com.wh.tlbfb.qv.R.id.item_book_hint);
            arrowView = itemView.findViewById(com.wh.tlbfb.qv.R.id.imageInto);
            lineBook = itemView.findViewById(R.id.lineBook);
            answerButton = itemView.findViewById(R.id.tvAnswer);
            practiceButton = itemView.findViewById(com.wh.tlbfb.qv.R.id.tvPractice);
        }
    }
}
