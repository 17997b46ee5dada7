/*
 * Binds rows for an exam book list: cover, title, subject count, answered count and description,
 * with no footer and one layout. The first row gets a larger top margin than the rest. Clicks
 * forward the row's current adapter position to the listener. A long press on a row whose download
 * task has finished or failed offers to remove the task and delete its files.
 */
package app.listen.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lzy.okgo.utils.IOUtils;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.gardavio.eng100.base.view.RoundedImageView;
import com.gardavio.eng100.ixritix.R;
import com.gardavio.eng100.ixritix.bean.BookInfo;

import app.common.widget.listener.Lifecycle2;
import app.common.widget.listener.ViewClickListener;
import app.config.ApiUrls;
import app.cookiebar.CookieBar;
import app.permission.glide.GlideApi;
import app.ui.dialog.ActionPromptDialog;
import app.ui.dialog.BaseRecyclerAdapter;
import app.util.AppUtils;

import java.util.List;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class ExamBookAdapter extends BaseRecyclerAdapter<BookInfo.TableBean, ExamBookAdapter.ExamBookViewHolder> {

    /**
     * Cleared in release; onItemClick ignores clicks after that.
     */
    private ViewClickListener clickListener;

    @Override
    public void onInit() {

    }

    @Override
    public String getFooterText() {
        return "没有更多";
    }

    @Override
    public boolean hasFooter() {
        return false;
    }

    public ExamBookAdapter(AppCompatActivity activity, List<BookInfo.TableBean> books, ViewClickListener clickListener) {
        super(activity, books);
        this.clickListener = clickListener;
    }

    /**
     * Empties the list from getItems() and drops the listener.
     */
    @Override
    public void release() {
        super.release();
        if (getItems() != null) {
            getItems().clear();
        }
        this.clickListener = null;
    }


    /**
     * One view type, so each row uses item_exam_room_book.
     */
    @Override
    public int getItemType(int position) {
        return 0;
    }

    @Override
    public ExamBookViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Only type 0 inflates a layout, and getItemType never returns another value.
        View view = null;
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exam_room_book,
                    parent, false);
        }
        return new ExamBookViewHolder(view);
    }

    @Override
    public void onBindItem(ExamBookViewHolder holder, int position) {
        BookInfo.TableBean book = getItems().get(position);
        holder.bind(position);
        String imgUrl = book.getPicture();
        holder.titleView.setText(book.getTitle());
        holder.descriptView.setTag(position);
        // The subject count and answered count are shown as the strings the bean holds, with no
        // parsing.
        String schedule = book.getSubjectCount();
        String answered = book.getAnsweredCount();
        holder.scheduleText.setText(schedule);
        holder.progressText.setText(answered);
        String tagTextStr = book.getDescript();
        holder.descriptView.setText(tagTextStr);
        // Cover loads only for a non-empty path, via ApiUrls.withBaseUrl, centre-cropped to x75 by
        // x98 with full disk caching.
        if (!TextUtils.isEmpty(imgUrl)) {
            GlideApi.withContext(AppUtils.getAppContext())
                    .asDrawable()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .transition(DrawableTransitionOptions.withCrossFade(300))
                    .override(AppUtils.getDimensionPixelSize(R.dimen.x75),
                            AppUtils.getDimensionPixelSize(R.dimen.x98))
                    .load(ApiUrls.withBaseUrl(imgUrl))
                    .into(holder.coverImage);
        }
        // The pay badge is always hidden for exam books.
        holder.payLayout.setVisibility(View.GONE);
        // Both branches set the margin because holders are recycled: a holder first bound at
        // position 0 would otherwise keep its x10 margin when reused for a later row that should
        // get x2.
        if (position == 0) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) holder.childLayout.getLayoutParams();
            params.topMargin = AppUtils.getDimensionPixelSize(R.dimen.x10);
            holder.childLayout.requestLayout();
        } else {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) holder.childLayout.getLayoutParams();
            params.topMargin = AppUtils.getDimensionPixelSize(R.dimen.x2);
            holder.childLayout.requestLayout();
        }
    }

    /**
     * Shows msg as a CookieBar on the adapter's activity.
     */
    public void showDialog(String msg) {
        CookieBar.Builder builder = new CookieBar.Builder(getActivity());
        builder.setMessage(msg).show();
    }

    /**
     * Forwards to the listener only while it is set; release clears it.
     */
    public void onItemClick(View v, int pos) {
        if (clickListener != null) {
            clickListener.onViewClick(v, pos);
        }
    }

    /**
     * Holder that keeps the last bound book for the long press and getBookCode.
     */
    public class ExamBookViewHolder extends BaseRecyclerAdapter.FooterViewHolder {
        public RoundedImageView coverImage;
        public ProgressBar progressBar;
        public TextView titleView;
        public TextView scheduleText;
        public TextView progressText;
        public TextView descriptView;
        public ImageView arrowView;
        public ConstraintLayout contentLayout;

        public ConstraintLayout childLayout;

        public RelativeLayout payLayout;

        private BookInfo.TableBean book;

        public ExamBookViewHolder(View view) {
            super(view);
            coverImage = view.findViewById(R.id.item_img_book);
            titleView = view.findViewById(R.id.item_book_title);
            progressBar = view.findViewById(R.id.book_progress);
            descriptView = view.findViewById(R.id.item_book_hint);
            progressText = view.findViewById(R.id.tv_book_progress);
            scheduleText = view.findViewById(R.id.tv_book_schedule);
            arrowView = view.findViewById(R.id.imageInto);
            contentLayout = view.findViewById(R.id.consContainer);
            childLayout = view.findViewById(R.id.consContainerChild);
            payLayout = view.findViewById(R.id.rlPay);
        }

        public void bind(int position) {
            book = getItems().get(position);
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition() is read at click time, so the listener gets the row's
                    // current position even after items move.
                    onItemClick(v, getAdapterPosition());
                }
            });
            contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    String bookCode = book.getBookCode();
                    DownloadTask task = OkDownload.getInstance().getTask(bookCode);
                    if (task == null) {
                        return false;
                    }
                    int state = task.progress.status;
                    // Consumes the long press only for FINISH or ERROR; an unknown book code or
                    // any other status lets the event pass on.
                    if (state == Progress.FINISH || state == Progress.ERROR) {
                        showRemoveDialog(task);
                        return true;
                    }
                    return false;
                }
            });
        }

        private void showRemoveDialog(DownloadTask task) {
            new ActionPromptDialog(getActivity(), new Lifecycle2() {
                @Override
                public void onStart() {
                    // On the dialog's onStart the task is removed, the book's common directory is
                    // deleted and this row is redrawn at its current adapter position.
                    task.remove(true);
                    IOUtils.delFileOrFolder(
                            AppUtils.getCommonDir(book.getBookCode()));
                    notifyItemRangeChanged(getAdapterPosition(), 1);
                }

                @Override
                public void onStop() {

                }
            }).show();
        }

        /**
         * Returns the book set by the last bind; null before the first bind.
         */
        public String getBookCode() {
            return book.getBookCode();
        }
    }
}
