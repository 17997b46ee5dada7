/*
 * Binds book rows for a list screen: title, cover image, a study hint and a purchase badge,
 * followed by a fixed footer. getItemType switches to a split layout at the boundary between
 * purchased and unpurchased books. Each bind also starts an asynchronous lookup of the book's
 * local answer record, which may replace the hint once it arrives. The holder's bound book lets
 * that callback skip rows recycled in the meantime. Long-pressing a row whose download task is in
 * status 7 or Progress.ERROR offers to delete the task and its files. setToken should run before
 * rows bind, because the token keys the record lookup.
 */
package app.listen.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

import app.common.util.rx.BaseObserver;
import app.common.util.rx.EmitterAction;
import app.common.util.rx.RequestHelper;
import app.common.widget.listener.Lifecycle2;
import app.common.widget.listener.ViewClickListener;
import app.config.ApiUrls;
import app.cookiebar.CookieBar;
import app.db.update.model.AnswerRecord;
import app.listen.api.ListenApi;
import app.permission.glide.GlideApi;
import app.ui.dialog.ActionPromptDialog;
import app.ui.dialog.BaseRecyclerAdapter;
import app.util.AppUtils;


import java.util.List;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableEmitter;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class BookListAdapter extends BaseRecyclerAdapter<BookInfo.TableBean, BookListAdapter.BookViewHolder> {

    /**
     * Cleared in release so the adapter stops holding the screen's listener.
     */
    private ViewClickListener clickListener;
    /**
     * Null until setToken runs; passed as the mobile key of the answer-record lookup.
     */
    private String token;

    @Override
    public void onInit() {

    }

    @Override
    public String getFooterText() {
        return "没有更多";
    }

    @Override
    public boolean hasFooter() {
        return true;
    }

    public BookListAdapter(AppCompatActivity activity, List<BookInfo.TableBean> books, ViewClickListener clickListener) {
        super(activity, books);
        this.clickListener = clickListener;
    }

    /**
     * Empties the list returned by getItems() and drops the click listener, so later clicks are
     * ignored by onItemClick.
     */
    @Override
    public void release() {
        super.release();
        if (getItems() != null) {
            getItems().clear();
        }
        this.clickListener = null;
    }

    @Override
    public int getFooterBottomMargin() {
        return super.getFooterBottomMargin();
    }

    // -1 marks the last purchased book before an unpurchased one, which gets the split layout
    @Override
    public int getItemType(int position) {
        // For purchased flags 1,1,0,0 only position 1 returns -1; position 3 is last, so the size
        // check stops it from reading past the end.
        BookInfo.TableBean tableBean = getItems().get(position);
        String purchase = tableBean.getPurchased();
        if (("1".equals(purchase) && position < getItems().size() - 1)
                && ("0".equals(getItems().get(position + 1).getPurchased()))) {
            return -1;
        } else {
            return 0;
        }
    }

    @Override
    public BookViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // getItemType yields only 0 or -1, matching these two layouts.
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book_list,
                    parent, false);
        } else if (viewType == -1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book_list_split,
                    parent, false);
        }
        return new BookViewHolder(view);
    }

    @Override
    public void onBindItem(BookViewHolder holder, int position) {
        BookInfo.TableBean book = getItems().get(position);
        // bind runs first so the holder's book is set before loadLastStudy compares against it.
        holder.bind(position);
        String imgUrl = book.getPicture();
        holder.titleView.setText(book.getBookName());
        holder.hintView.setTag(position);
        String answerInfo = book.getTitleText();
        // Boolean.valueOf is true only for "true" in any case; null or "1" count as not answered
        // and get the default slogan.
        Boolean isAnswered = Boolean.valueOf(book.getIsAnswered());
        if (isAnswered) {
            if (!TextUtils.isEmpty(answerInfo)) {
                holder.hintView.setText("最近学习:" + answerInfo);
            } else {
                holder.hintView.setText("语音纯正 题材新颖 紧扣高考");
            }
        } else {
            holder.hintView.setText("语音纯正 题材新颖 紧扣高考");
        }
        // The cover loads only for a non-empty path, passed through ApiUrls.withBaseUrl,
        // centre-cropped and sized to the x75 by x98 dimensions with full disk caching.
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
        String share = book.getPurchased();
        // The pay badge shows only for purchased value "1"; any other value, including null, hides
        // it.
        if ("1".equals(share)) {
            holder.payLayout.setVisibility(View.VISIBLE);
        } else {
            holder.payLayout.setVisibility(View.GONE);
        }
        loadLastStudy(book, holder);
    }

    /**
     * The record is fetched through RequestHelper with the adapter's activity, and onNext changes
     * the hint only when a record exists and the holder still shows the same book.
     */
    private void loadLastStudy(BookInfo.TableBean book, BookViewHolder info) {
        RequestHelper.subscribeActivitySimple(new EmitterAction<AnswerRecord>() {
            @Override
            public void emit(ObservableEmitter<AnswerRecord> emt) {
                emitRecord(book, emt);
            }
        }, new BaseObserver<AnswerRecord>() {
            @Override
            public void onNext(AnswerRecord bean) {
                super.onNext(bean);
                // If the holder was rebound to another book before the lookup returned, the
                // identity check drops this result instead of writing a stale hint.
                if (null != bean && info.book == book) {
                    String str = bean.getAnswerSource();
                    String jsonData = bean.getAnswerData();
                    // Rows without saved answer data keep the hint set in onBindItem; with data,
                    // answerSource wins over titleText, and with neither the not-started prompt is
                    // shown.
                    if (!TextUtils.isEmpty(jsonData)) {
                        if (!TextUtils.isEmpty(str)) {
                            info.hintView.setText("最近学习:" + str);
                        } else {
                            String titleText = book.getTitleText();
                            if (!TextUtils.isEmpty(titleText)) {
                                info.hintView.setText("最近学习:" + titleText);
                            } else {
                                info.hintView.setText("还未开始答题，赶紧开始吧！");
                            }
                        }
                    }
                }
            }
        }, getActivity());
    }

    private void emitRecord(BookInfo.TableBean book, ObservableEmitter<AnswerRecord> subscriber) {
        // Only the token and book code carry values; the other four keys are passed as empty
        // strings.
        AnswerRecord record = ListenApi.createRecord(token, book.getBookCode(), "", "", "", "");
        subscriber.onNext(record);
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Shows msg as a CookieBar on the adapter's activity.
     */
    public void showDialog(String msg) {
        CookieBar.Builder builder = new CookieBar.Builder(getActivity());
        builder.setMessage(msg).show();
    }

    public void onItemClick(View v, int pos) {
        if (clickListener != null) {
            clickListener.onViewClick(v, pos);
        }
    }

    /**
     * Footer-capable holder that keeps the last bound book for the long press, getBookCode and the
     * record-lookup identity check.
     */
    public class BookViewHolder extends BaseRecyclerAdapter.FooterViewHolder {
        public RoundedImageView coverImage;
        public TextView titleView;
        public TextView hintView;
        public ImageView arrowView;
        public ConstraintLayout contentLayout;

        private BookInfo.TableBean book;
        private final RelativeLayout payLayout;

        public BookViewHolder(View view) {
            super(view);
            coverImage = view.findViewById(R.id.item_img_book);
            titleView = view.findViewById(R.id.item_book_title);
            hintView = view.findViewById(R.id.item_book_hint);
            arrowView = view.findViewById(R.id.imageInto);
            contentLayout = view.findViewById(R.id.consContainer);
            payLayout = view.findViewById(R.id.rlPay);
        }

        public void bind(int position) {
            // The click listener captures the position at bind time, while the remove dialog reads
            // getAdapterPosition() when it runs.
            book = getItems().get(position);
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(v, position);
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
                    // The long press is consumed only for status 7 or Progress.ERROR; any other
                    // status, or no task for this book code, returns false.
                    int state = task.progress.status;
                    if (state == 7 || state == Progress.ERROR) {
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
                    // Removes the download task, deletes the book's common directory, then redraws
                    // only this row.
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
         * Reads the book set by bind; before the first bind it is null.
         */
        public String getBookCode() {
            return book.getBookCode();
        }
    }
}
