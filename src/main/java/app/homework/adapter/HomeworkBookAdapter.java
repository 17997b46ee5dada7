/*
 * Shows homework books as rows with a cover image and a title, taken from the base adapter's item
 * list. onBindItem fills each row and calls BookViewHolder.bindPosition, which stores the row's
 * book and wires the row container. A tap then goes through notifyItemClick to the
 * ViewClickListener given to the constructor, carrying the row position. A footer is always
 * requested, with "没有更多" as its text. release empties the item list and drops the listener, after
 * which taps are ignored.
 */
package app.homework.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardavio.eng100.base.view.RoundedImageView;
import com.wh.eng100.teacher.hw.R;
import com.wh.teacher.homework.bean.HomeworkBookInfo;

import app.common.widget.listener.ViewClickListener;
import app.config.ApiUrls;
import app.permission.glide.GlideApi;
import app.ui.dialog.BaseRecyclerAdapter;
import app.util.AppUtils;

import java.util.List;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

/**
 * 作业书籍列表适配器
 */
public class HomeworkBookAdapter extends BaseRecyclerAdapter<HomeworkBookInfo.TableBean, HomeworkBookAdapter.BookViewHolder> {
    private ViewClickListener clickListener;

    public HomeworkBookAdapter(AppCompatActivity context, List<HomeworkBookInfo.TableBean> datas, ViewClickListener clickListener) {
        super(context, datas);
        this.clickListener = clickListener;
    }

    @Override
    public void onInit() {
    }

    @Override
    public void release() {
        super.release();
        if (getItems() != null) {
            getItems().clear();
        }
        clickListener = null;
    }


    @Override
    public boolean hasFooter() {
        return true;
    }

    @Override
    public String getFooterText() {
        return "没有更多";
    }

    @Override
    public int getFooterBottomMargin() {
        return super.getFooterBottomMargin();
    }

    @Override
    public BookViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_homework_book, parent, false);
        return new BookViewHolder(view);
    }

    @Override
    public void onBindItem(BookViewHolder holder, int position) {
        HomeworkBookInfo.TableBean bookInfo = getItems().get(position);
        holder.bindPosition(position);
        String bookPicture = bookInfo.getPicture();
        // replaceAll treats its first argument as a regex, here a single space, so every space is
        // removed: "New Book 1" shows as "NewBook1".
        holder.titleView.setText(bookInfo.getBookName().replaceAll(" ", ""));
        holder.hintView.setTag(position);

        // An empty picture path skips the load and clears the image view.
        if (!TextUtils.isEmpty(bookPicture)) {
            // The image is cached on disk in source and decoded form, center-cropped, faded in
            // over 300 ms and decoded at the x75 by x98 dimension sizes; the path is joined with
            // the API base URL first.
            GlideApi.withContext(AppUtils.getAppContext())
                    .asDrawable().diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .transition(DrawableTransitionOptions.withCrossFade(300))
                    .override(AppUtils.getDimensionPixelSize(R.dimen.x75), AppUtils.getDimensionPixelSize(R.dimen.x98))
                    .load(ApiUrls.withBaseUrl(bookPicture))
                    .into(holder.bookImage);
        } else {
            // Clearing cancels any request still loading into this recycled view for a book bound
            // earlier, which could otherwise fill the emptied image.
            Glide.with(AppUtils.getAppContext()).clear(holder.bookImage);
            holder.bookImage.setImageDrawable(null);
        }
    }

    /**
     * Called from the click handler that bindPosition installs; does nothing once release has
     * nulled the listener.
     */
    public void notifyItemClick(View view, int position) {
        if (null != clickListener) {
            clickListener.onViewClick(view, position);
        }
    }

    public class BookViewHolder extends FooterViewHolder {

        public RoundedImageView bookImage;
        public TextView titleView;
        public TextView hintView;
        public ImageView intoImage;
        public ConstraintLayout container;
        private HomeworkBookInfo.TableBean bookBean;

        public BookViewHolder(View itemView) {
            super(itemView);
            bookImage = itemView.findViewById(R.id.item_img_book);
            titleView = itemView.findViewById(R.id.item_book_title);
            hintView = itemView.findViewById(R.id.item_book_hint);
            intoImage = itemView.findViewById(R.id.imageInto);
            container = itemView.findViewById(R.id.consContainer);

        }

        /**
         * Must run before getBookCode, which reads the book stored here; the click listener is
         * replaced on each bind so a recycled holder reports its current position.
         */
        public void bindPosition(int position) {
            bookBean = getItems().get(position);
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyItemClick(v, position);
                }
            });
        }

        /**
         * Returns the code of the book last bound; before any bindPosition call bookBean is still
         * null.
         */
        public String getBookCode() {
            return bookBean.getBookCode();
        }
    }
}
