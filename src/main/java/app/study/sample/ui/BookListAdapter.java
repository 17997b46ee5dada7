/*
 * Drives a RecyclerView list of books whose rows show a cover, a title and a count, and whose rows
 * are redrawn one at a time by download callbacks. onInit creates a BookDownloadPresenter and
 * binds it to this adapter, which as the BookDownloadView receives task and progress events and
 * refreshes only the row whose index the event carries. Each BookViewHolder keeps the book it was
 * last bound to. Taps go to the ViewClickListener. A long press on a finished or failed download
 * asks for confirmation before removing the task and its files. release pauses all downloads,
 * empties the shared book list and drops the listener.
 */
package app.study.sample.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.utils.IOUtils;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.gardavio.eng100.base.view.RoundedImageView;
import com.gardavio.eng100.ixritix.bean.BookInfo;
import com.wh.tlbfb.qv.R;

import androidx.fragment.app.FragmentTransaction;

import app.config.ApiUrls;
import app.ui.dialog.ActionPromptDialog;
import app.ui.dialog.ActivityListAdapter;
import app.ui.dialog.DownloadPromptDialog;
import app.common.widget.listener.Lifecycle2;
import app.common.widget.listener.ViewClickListener;
import app.util.AppUtils;
import app.util.NetworkUtils;
import app.permission.glide.GlideApi;
import app.zip.ZipTaskInfo;
import app.cookiebar.CookieBar;
import app.download.listener.BookDownloadView;
import app.book.present.BookDownloadPresenter;

import java.io.File;
import java.util.List;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class BookListAdapter extends ActivityListAdapter<BookListAdapter.BookViewHolder> implements BookDownloadView {

    /**
     * Same list instance given to the base adapter; positions index it directly because
     * getExtraCount returns zero.
     */
    private final List<BookInfo.TableBean> books;
    private String downloadDir = "";
    /**
     * Created in onInit, so it stays null until the base adapter runs that hook; release checks it
     * for null before pausing.
     */
    private BookDownloadPresenter presenter;
    private List<String> filterTags;
    private String category = "0";
    /**
     * Receives row taps; release sets it to null, after which onItemClicked does nothing.
     */
    private ViewClickListener listener;

    public BookListAdapter(final AppCompatActivity activity, List<BookInfo.TableBean> books, ViewClickListener listener) {
        super(activity, books);
        this.listener = listener;
        this.books = books;
        // Overwrites the empty initial value, so downloadDir holds the device identifier until
        // setDownloadDir replaces it.
        this.downloadDir = AppUtils.getDeviceIdentifier();
    }

    @Override
    public void onInit() {
        presenter = new BookDownloadPresenter(getActivity());
        // Hands the presenter, together with this adapter as the BookDownloadView that receives
        // the callbacks below, to the base adapter's putBinding.
        putBinding(presenter, this);
    }

    @Override
    public void release() {
        super.release();
        if (presenter != null) {
            // Pauses all downloads through the presenter before the rows are cleared.
            presenter.pauseAllDownloads();
        }
        if (books != null) {
            // Clears the caller's own list, since the field holds the same instance the
            // constructor received, so the owner sees it empty too.
            books.clear();
        }
        listener = null;
    }

    @Override
    public void onBindItem(BookViewHolder holder, int position) {
        BookInfo.TableBean book = books.get(position);
        // Stores the book in the holder and attaches its click and long-press handlers before the
        // views are filled.
        holder.bindBook(position);

        String picture = book.getPicture();
        holder.titleView.setText(book.getBookName());
        // Tags the hint view with the current row index, which is set again on every bind as
        // holders are recycled.
        holder.hintView.setTag(position);
        holder.scheduleText.setText(book.getSubjectCount());

        if (!TextUtils.isEmpty(picture)) {
            // Loads the cover from the base URL plus the picture path, center-cropped to the x75
            // by x91 dimension size, cached on disk in all forms and cross-faded over 300 ms.
            GlideApi
                    .withContext(AppUtils.getAppContext())
                    .asDrawable()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .transition(DrawableTransitionOptions.withCrossFade(300))
                    .override(AppUtils.getDimensionPixelSize(R.dimen.x75), AppUtils.getDimensionPixelSize(R.dimen.x91))
                    .load(ApiUrls.withBaseUrl(picture))
                    .into(holder.bookImage);
        } else {
            // With no picture, cancels any request still pending for this recycled view and blanks
            // it, so the previous book's cover does not remain.
            Glide.with(holder.bookImage).clear(holder.bookImage);
            holder.bookImage.setImageDrawable(null);
        }
        holder.intoArrow.setVisibility(View.VISIBLE);
    }

    @Override
    public BookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book_list, parent, false);
        return new BookViewHolder(view);
    }

    public void setDownloadDir(String downloadDir) {
        this.downloadDir = downloadDir;
    }

    public void setTags(List<String> filterTags) {
        this.filterTags = filterTags;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void showToast(String msg) {
        new CookieBar.Builder(getActivity()).setMessage(msg).show();
    }

    @Override
    public void onStartAll() {

    }

    @Override
    public int getExtraCount() {
        return 0;
    }

    /**
     * ZipTaskInfo callbacks carry the row in task.index and refresh only that one row; a null task
     * is ignored.
     */
    @Override
    public void onTaskAdded(ZipTaskInfo task) {
        if (task != null) {
            notifyItemRangeChanged(task.index, 1);
        }
    }

    @Override
    public void onTaskPaused(ZipTaskInfo task) {
        if (task != null) {
            notifyItemRangeChanged(task.index, 1);
        }
    }

    @Override
    public void onTaskRemoved(ZipTaskInfo task) {
        if (task != null) {
            notifyItemRangeChanged(task.index, 1);
        }
    }

    /**
     * Progress callbacks carry the row index in progress.extra2, which must hold an Integer or the
     * cast throws ClassCastException; only that one row is redrawn.
     */
    @Override
    public void onFileSaved(File file, Progress progress) {
        if (progress != null) {
            notifyItemRangeChanged(((Integer) progress.extra2).intValue(), 1);
        }
    }

    @Override
    public void onProgressChanged(Progress progress) {
        if (progress != null) {
            notifyItemRangeChanged(((Integer) progress.extra2).intValue(), 1);
        }
    }

    @Override
    public void onTaskFinished(ZipTaskInfo task) {
        if (task != null) {
            notifyItemRangeChanged(task.index, 1);
        }
    }

    @Override
    public void onTaskStarted(com.lzy.okgo.model.Progress progress) {
        if (progress != null) {
            // Unlike the other callbacks, this one signals the change through notifyItemChanged
            // with payload 0 rather than a plain one-row range.
            notifyItemChanged(((Integer) progress.extra2).intValue(), 0);
        }
    }

    @Override
    public void onItemClicked(View view, int position) {
        if (listener != null) {
            listener.onViewClick(view, position);
        }
    }

    @Override
    public void onError(com.lzy.okgo.model.Progress progress) {
        if (progress != null) {
            notifyItemRangeChanged(((Integer) progress.extra2).intValue(), 1);
        }
    }

    /**
     * 书库列表item的ViewHolder
     */
    public class BookViewHolder extends ItemViewHolder {

        public RoundedImageView bookImage;
        public TextView titleView;
        public ProgressBar progressBar;
        public TextView hintView;
        public ImageView intoArrow;
        public ImageView starView;
        public TextView progressText;
        public TextView lineText;
        public TextView scheduleText;
        private final ConstraintLayout container;
        /**
         * The book last bound to this holder; the handlers read it when the event fires, so they
         * follow any rebinding.
         */
        private BookInfo.TableBean book;
        private boolean loaded = false;

        public BookViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.consContainer);
            bookImage = itemView.findViewById(R.id.item_img_book);
            titleView = itemView.findViewById(R.id.item_book_title);
            progressBar = itemView.findViewById(R.id.book_progress);
            hintView = itemView.findViewById(R.id.item_book_hint);
            starView = itemView.findViewById(R.id.image_star);
            progressText = itemView.findViewById(R.id.tv_book_progress);
            lineText = itemView.findViewById(R.id.tv_book_line);
            scheduleText = itemView.findViewById(R.id.tv_book_schedule);
            intoArrow = itemView.findViewById(R.id.imageInto);
        }

        /**
         * 绑定点击事件、数据
         *
         * @param position
         */
        public void bindBook(final int position) {
            // position is the bind-time index; the click handler below reads getAdapterPosition
            // when tapped instead, so it reports the row's current index even if rows moved after
            // binding.
            book = books.get(position);

            String bookCode = book.getBookCode();

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClicked(v, getAdapterPosition());
                }
            });
            container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    String bookCode = book.getBookCode();
                    // Looks the task up in the OkDownload registry by book code at press time, not
                    // at bind time.
                    final DownloadTask task = OkDownload.getInstance().getTask(bookCode);
                    if (task == null) {
                        return false;
                    }
                    // Only a task whose status is FINISH or ERROR gets the delete prompt and
                    // consumes the long press by returning true; with no registered task, or any
                    // other status such as LOADING, the method returns false and the long press is
                    // left unhandled.
                    boolean downloaded = task.progress.status == Progress.FINISH || task.progress.status == Progress.ERROR;
                    if (downloaded) {
                        deleteDownload(task);
                        return true;
                    }
                    return false;
                }
            });
        }

        public String getBookCode() {
            return book.getBookCode();
        }

        /**
         * 书库图书item按钮事件
         *
         * @param view
         */
        private void onItemClickAction(View view) {
            String bookCode = book.getBookCode();
            Progress progress = DownloadManager.getInstance().get(bookCode);

            if (progress != null && progress.status == Progress.FINISH) {
                presenter.checkDownload(view, progress, book, getAdapterPosition(), downloadDir);
                return;
            } else if (progress != null && (progress.status == Progress.LOADING || progress.status == Progress.WAITING)) {

                presenter.pauseDownload(progress);
                return;
            }
            if (NetworkUtils.isNetworkAvailable()) {
                if (NetworkUtils.isWifiConnected()) {
                    presenter.checkDownload(view, progress, book, getAdapterPosition(), downloadDir);
                } else {
                    showDownloadPrompt(view, progress, book);
                }
            } else {
                //无网络
                showToast("请连接网络后再下载！");
            }
        }

        /**
         * 下载提示框
         *
         * @param view
         * @param progress
         * @param book
         */
        private void showDownloadPrompt(View view, Progress progress, BookInfo.TableBean book) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            DownloadPromptDialog dialog = new DownloadPromptDialog();
            transaction.add(dialog, "downloadpromptdialog");
            transaction.commitNowAllowingStateLoss();
            dialog.setOnActionEventListener(new Lifecycle2() {
                @Override
                public void onStart() {
                    presenter.checkDownload(view, progress, book, getAdapterPosition(), downloadDir);
                }

                @Override
                public void onStop() {
                }
            });
        }

        /**
         * 删除下载事件
         *
         * @param task
         */
        private void deleteDownload(final DownloadTask task) {
            ActionPromptDialog dialog = new ActionPromptDialog(getActivity(), new Lifecycle2() {
                @Override
                public void onStart() {
                    // Runs only after the user confirms: removes the task with true, deletes the
                    // directory AppUtils.getCommonDir gives for the book code, then refreshes this
                    // row.
                    task.remove(true);
                    IOUtils.delFileOrFolder(AppUtils.getCommonDir(book.getBookCode()));
                    notifyItemRangeChanged(getAdapterPosition(), 1);
                }

                @Override
                public void onStop() {

                }
            });
            dialog.show();
        }

    }

}
