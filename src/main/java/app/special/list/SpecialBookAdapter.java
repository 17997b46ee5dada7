/*
 * Drives a list with one banner header row followed by one row per book. getExtraCount adds the
 * header, and getItemViewType gives position 0 type -1 and every other position type 0; view
 * creation and binding both branch on that type. Book rows read getItems and subjectNames at
 * position minus one, so subjectNames must be set in the same order as the books before any book
 * row binds. Banner taps open a web page, and book taps reach the OnItemClickListener with the
 * book's index.
 */
package app.special.list;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardavio.eng100.base.bean.BannerInfo;
import com.gardavio.eng100.base.ui.web.LoadWebActivity;
import com.gardavio.eng100.word.pro.GlideImageLoader;
import com.gardavio.eng100.base.view.RoundedImageView;
import com.gardavio.eng100.ixritix.R;
import com.gardavio.eng100.ixritix.bean.SpecialBookInfo;
import com.youth.banner.Banner;

import app.config.ApiUrls;
import app.cookiebar.CookieBar;
import app.listener.OnItemClickListener;
import app.ui.dialog.ActivityListAdapter;
import app.util.AppUtils;
import app.permission.glide.GlideApi;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.youth.banner.Transformer;

import java.util.List;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.youth.banner.listener.OnBannerListener;

/**
 * 专项图书列表
 */
public class SpecialBookAdapter extends ActivityListAdapter<SpecialBookAdapter.ViewHolder> {
    private List<String> subjectNames;
    /**
     * Kept for the header row; banner click positions index straight into it.
     */
    private final List<BannerInfo.TableBean> bannerList;
    private OnItemClickListener itemClickListener;

    public SpecialBookAdapter(AppCompatActivity activity, List<BannerInfo.TableBean> banner, List<SpecialBookInfo.TableBean> books) {
        super(activity,books);
        bannerList = banner;
    }

    @Override
    public void onInit() {

    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public int getExtraCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return -1;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindItem(ViewHolder holder, final int position) {
        int viewType = getItemViewType(position);
        if (viewType == -1) {
            // The header is fully reconfigured on every bind: images from bannerList, a
            // Glide-based loader, 3000 ms between pages with autoplay, then start.
            holder.banner.setImages(bannerList);
            holder.banner.setBannerAnimation(Transformer.Default);
            holder.banner.setBannerStyle(0);
            holder.banner.setDelayTime(3000);
            holder.banner.setIndicatorGravity(1);
            holder.banner.setImageLoader(new GlideImageLoader());
            holder.banner.isAutoPlay(true);
            holder.banner.start();
            holder.banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    BannerInfo.TableBean bannerInfo = bannerList.get(position);
                    String linkUrl = bannerInfo.getLinkUrl();
                    String linkText = bannerInfo.getLinkText();
                    // A banner without a link does nothing. With a link, LoadWebActivity receives
                    // it as url, and a title extra is added only when the banner has link text.
                    if (TextUtils.isEmpty(linkUrl)) {
                        return;
                    }
                    Intent intent = new Intent(getActivity(), LoadWebActivity.class);
                    intent.putExtra("url", linkUrl);
                    if (!TextUtils.isEmpty(linkText)) {
                        intent.putExtra("title", "活动");
                    }
                    getActivity().startActivity(intent);
                }
            });
        } else {
            // Skips the header row, so adapter position 3 reads book index 2 and subjectNames
            // index 2.
            final int PADDING = 1;
            SpecialBookInfo.TableBean specialBook = (SpecialBookInfo.TableBean) getItems().get(position - PADDING);
            String bookName = specialBook.getBookName();
            String imageUrl = specialBook.getPicTure();
            holder.bookTitle.setText(bookName);
            holder.bookHint.setText(subjectNames.get(position - PADDING));
            holder.scheduleText.setText(specialBook.getSubjectCount());
            // Images load only for non-empty URLs. Each is resolved against the API base URL,
            // cached on disk, center-cropped, sized to the x75 by x91 dimensions and cross-faded
            // over 300 ms.
            if (!TextUtils.isEmpty(imageUrl)) {
                GlideApi.withContext(AppUtils.getAppContext()).asDrawable().diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
                        .transition(DrawableTransitionOptions.withCrossFade(300))
                        .override(AppUtils.getDimensionPixelSize(R.dimen.x75), AppUtils.getDimensionPixelSize(R.dimen.x91))
                        .load(ApiUrls.withBaseUrl(imageUrl))
                        .into(holder.bookImage);
            }
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        // Reports the book index, so adapter position 3 gives 2; taps are dropped
                        // while no listener is set.
                        itemClickListener.onItemClick(view, position - 1);
                    }
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type -1 inflates the banner layout and type 0 the book layout.
        View view = null;
        if (viewType == -1) {
            view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.item_banner_top, parent, false);
        } else if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.item_special_book_list, parent, false);
        }
        return new ViewHolder(view);
    }

    public void setSubjectNames(List<String> subNames) {
        subjectNames = subNames;
    }

    /**
     * Shows msg in a CookieBar built on the adapter's activity.
     */
    public void showMessage(String msg) {
        CookieBar.Builder builder = new CookieBar.Builder(getActivity())
                .setMessage(msg);
        builder.show();
    }

    public void setOnClickListener(OnItemClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    public class ViewHolder extends ActivityListAdapter.ItemViewHolder {
        private final ConstraintLayout container;
        private final RoundedImageView bookImage;
        private final TextView bookTitle;
        private final ProgressBar bookProgress;
        private final TextView bookHint;
        private final Banner banner;
        private final TextView progressText;
        private final TextView scheduleText;

        /**
         * One holder class serves both layouts. findViewById returns null for ids absent from the
         * inflated layout, so each holder has only the views its own layout contains.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            banner = itemView.findViewById(R.id.banner);
            bookImage = itemView.findViewById(R.id.item_img_book);
            bookTitle = itemView.findViewById(R.id.item_book_title);
            bookProgress = itemView.findViewById(R.id.book_progress);
            bookHint = itemView.findViewById(R.id.item_book_hint);
            progressText = itemView.findViewById(R.id.tv_book_progress);
            scheduleText = itemView.findViewById(R.id.tv_book_schedule);
            container = itemView.findViewById(R.id.consContainer);
        }
    }
}
