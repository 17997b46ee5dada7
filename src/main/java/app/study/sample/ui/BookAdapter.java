/*
 * Shows a list of books as rows, each with a title and a cover image, and reports row taps to the
 * listener given at construction. The list is held by reference, so after changing it the owner
 * must notify the adapter. onCreateViewHolder inflates one book row per holder. onBindViewHolder
 * fills that row from the item at its position, loads the cover through Glide only when the
 * picture path is non-empty, and installs the tap handler.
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
import com.gardavio.eng100.ixritix.bean.BookInfo;
import com.gardavio.eng100.teacher.R;

import app.common.widget.listener.ViewClickListener;
import app.config.ApiUrls;
import app.permission.glide.GlideApi;
import app.util.AppUtils;

import java.util.List;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class BookAdapter extends RecyclerView.Adapter<BookAdapter.BookHolder> {
    private final List<BookInfo.TableBean> books;
    /**
     * May be null, in which case row taps do nothing.
     */
    private ViewClickListener itemClickListener;

    public BookAdapter(List<BookInfo.TableBean> books, ViewClickListener listener) {
        this.books = books;
        this.itemClickListener = listener;
    }

    @NonNull
    @Override
    public BookHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_study_book, parent, false);
        return new BookHolder(layout);
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    @Override
    public void onBindViewHolder(@NonNull BookHolder holder, int position) {
        BookInfo.TableBean item = books.get(position);
        String bookImageUrl = item.getPicture();
        holder.titleView.setText(item.getBookName());

        // The cover is decoded at a fixed size taken from the x75 and x91 dimensions,
        // center-cropped, cached on disk in both original and resized forms, and faded in over 300
        // ms. The stored picture path is first expanded into a full address by ApiUrls.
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
            // Rows are recycled, so with no picture the pending request is cancelled and the image
            // is emptied. Without this, a reused row would keep the previous book's cover, or
            // receive it later.
            Glide.with(AppUtils.getAppContext()).clear(holder.bookImage);
            holder.bookImage.setImageDrawable(null);
        }
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The position is read from the holder when the tap happens, so it stays
                    // correct if rows moved after binding. It can be NO_POSITION (-1) while the
                    // row is being removed.
                    itemClickListener.onViewClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    public class BookHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout container;
        public RoundedImageView bookImage;
        public TextView titleView;
        public TextView hintView;
        public ImageView arrowView;

        /**
         * Looks up the row's views once, so binding does not search the view tree on every scroll.
         * hintView and arrowView are found here but never set by this adapter.
         */
        public BookHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(com.wh.tlbfb.qv.R.id.consContainer);
            bookImage = itemView.findViewById(com.wh.tlbfb.qv.R.id.item_img_book);
            titleView = itemView.findViewById(com.wh.tlbfb.qv.R.id.item_book_title);
            hintView = itemView.findViewById(com.wh.tlbfb.qv.R.id.item_book_hint);
            arrowView = itemView.findViewById(com.wh.tlbfb.qv.R.id.imageInto);
        }
    }
}
