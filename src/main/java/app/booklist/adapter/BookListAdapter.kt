/*
 * Shows a list of BookData as RecyclerView rows, each with the book name, its description and a
 * cover image that Glide loads from a path resolved against the API base URL. Rows are inflated in
 * onCreateItemViewHolder, and onBindItem fills them and wires the tap handling. A tap on a row
 * goes through dispatchItemClick to the ViewClickListener set with setOnRecyclerClickListener,
 * carrying the row position. The base adapter supplies the items list and the activity. release
 * empties that list and drops the listener.
 */
package app.booklist.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import app.config.ApiUrls
import app.ui.dialog.BaseRecyclerAdapter
import app.common.widget.listener.ViewClickListener
import app.util.AppUtils
import app.permission.glide.GlideApi
import app.widget.bar.MessageBar
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.gardavio.eng100.base.app.App
import com.gardavio.eng100.base.view.RoundedImageView
import com.wh.listen.speak.test.R
import com.wh.listen.speak.test.bean.BookData

/**
 * book list
 */
class BookListAdapter(
    context: AppCompatActivity,
    dataList: List<BookData>
) : BaseRecyclerAdapter<BookData, BookListAdapter.BookViewHolder>(context, dataList) {
    /**
     * Only setOnRecyclerClickListener and release can change this listener. While it is null,
     * dispatchItemClick ignores taps.
     */
    var recyclerClickListener: ViewClickListener? = null
        private set
    var category: String? = null
    override fun onInit() {}
    /**
     * This list asks for no footer row, even though getFooterText still supplies a text.
     */
    override fun hasFooter(): Boolean {
        return false
    }

    /**
     * 获取底部显示文字
     * @return
     */
    override fun getFooterText(): String? = "没有更多"

    /**
     * After the base release runs, the shared item list is emptied and the listener is dropped, so
     * the adapter holds neither items nor a click target.
     */
    override fun release() {
        super.release()
        if (items != null) {
            items.clear()
        }
        recyclerClickListener = null
    }

    fun setOnRecyclerClickListener(recyclerClickListener: ViewClickListener?) {
        this.recyclerClickListener = recyclerClickListener
    }

    /***
     *
     * onCreateViewHolder
     * @param parent
     * @param viewType
     * @return
     */
    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): BookViewHolder? {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_listen_speak_booklist, parent, false)
        return BookViewHolder(view)
    }

    override fun onBindItem(holder: BookViewHolder, position: Int) {
        val bookInfo = items[position]
        val path = bookInfo.coverImage
        holder.title.text = bookInfo.bookName
        // Stores the bound position as the hint view's tag.
        holder.hint.tag = position
        holder.title?.text = bookInfo.bookName
        holder.hint?.text = if (bookInfo != null) bookInfo?.descript else null
        // Glide is started only for a non-empty cover path. With a null or empty path any pending
        // load is cancelled and the image view is cleared.
        if (!TextUtils.isEmpty(path)) {
            // The cover is loaded as a bitmap with every disk cache strategy, center-cropped and
            // sized from the x75 by x98 dimensions, with a 300 ms cross-fade. Its URL is the cover
            // path passed through ApiUrls.withBaseUrl.
            GlideApi.withContext(App.getInstance())
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .transition(BitmapTransitionOptions.withCrossFade(300))
                .override(AppUtils.getDimensionPixelSize(R.dimen.x75), AppUtils.getDimensionPixelSize(R.dimen.x98))
                .load(ApiUrls.withBaseUrl(path))
                .into(holder.bookImage)
        } else {
            // Holders are recycled, so without this clear a row with no cover would keep the image
            // of the book that last used the holder.
            Glide.with(App.getInstance()).clear(holder.bookImage)
        }
        // The lambda keeps the position captured at bind time, so a tap reports that index and not
        // the holder's current adapter position.
        holder.container.setOnClickListener { v ->
            dispatchItemClick(v, position)
        }
    }

    /**
     * 发放item单击事件
     *
     * @param view
     * @param position
     */
    fun dispatchItemClick(view: View?, position: Int) {
        // Taps do nothing when no listener has been set or after release.
        if (recyclerClickListener != null) {
            recyclerClickListener!!.onViewClick(view, position)
        }
    }

    /**
     * shows the message in a message bar
     * @param message
     */
    fun showMessage(message: String?) {
        // The message bar is built on the adapter's activity.
        MessageBar(activity)
            .setMessage(message)
            .show();
    }

    /**
     * view holder
     */
    inner class BookViewHolder(itemView: View) :
        FooterViewHolder(itemView) {
        /**
         * Each view is looked up once, when the holder is created from the row layout inflated in
         * onCreateItemViewHolder.
         */
        var bookImage: RoundedImageView
        var title: TextView
        var hint: TextView
        var coverImage: ImageView
        var container: ConstraintLayout
        var payLayout: RelativeLayout

        init {
            bookImage = itemView.findViewById(R.id.itemBookImage)
            title = itemView.findViewById(R.id.item_book_title)
            hint = itemView.findViewById(R.id.item_book_hint)
            coverImage = itemView.findViewById(R.id.imageInto)
            container = itemView.findViewById(R.id.consContainer)
            payLayout = itemView.findViewById(R.id.rlPay)
        }
    }
}
