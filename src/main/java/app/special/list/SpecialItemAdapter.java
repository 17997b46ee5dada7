/*
 * Binds a list with a book header row at position 0 followed by one row per item-table entry, row
 * p showing entry p - 1. The header shows the cover, title, question count, a progress count read
 * off the main thread from the answer-record database, and a price or status chosen by the
 * teacher, charge and pay flags. Item rows show a title and a lock icon chosen by the same flags.
 * Clicks leave only through the PageChangeListener, as onPageChanged(-1, position) from the pay
 * button and onPageChanged(0, position) from item rows. setUserCode must run before the header
 * binds, because the progress count reads userCode at that point.
 */
package app.special.list;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.view.RoundedImageView;
import com.gardavio.eng100.ixritix.R;
import com.gardavio.eng100.ixritix.bean.SpecialBookInfo;
import com.gardavio.eng100.ixritix.bean.SpecialItemInfo;

import app.config.ApiUrls;
import app.answer.db.AnswerRecordDao;
import app.ui.dialog.ActivityListAdapter;
import app.common.widget.listener.PageChangeListener;
import app.util.AppUtils;
import app.permission.glide.GlideApi;
import app.cookiebar.CookieBar;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SpecialItemAdapter extends ActivityListAdapter<SpecialItemAdapter.ViewHolder> {

    /**
     * The page-wide flags in itemInfo (isPay, isTeacher) decide the header's price state and every
     * item row's lock icon; bookInfo feeds the header only.
     */
    private SpecialItemInfo itemInfo;
    private SpecialBookInfo.TableBean bookInfo;
    /**
     * The adapter's own copy of the item table, filled in the constructor and emptied by release.
     * Item row p reads index p - 1, so index 0 belongs to position 1.
     */
    private List<SpecialItemInfo.TableBean> tableItems = new ArrayList<>();

    /**
     * Null until setOnClickActionListener runs and null again after release. Each click handler
     * checks it and drops the click when it is null.
     */
    private PageChangeListener listener;

    /**
     * Passed with the book code to the answer-record count; it stays null until setUserCode is
     * called.
     */
    private String userCode;

    public SpecialItemAdapter(BaseActivity activity, SpecialBookInfo.TableBean bookInfo, SpecialItemInfo itemInfo) {
        // itemInfo must be non-null, because getTable is called on it before any field is set.
        super(activity, itemInfo.getTable());

        this.itemInfo = itemInfo;
        this.bookInfo = bookInfo;
        tableItems.clear();
        tableItems.addAll(itemInfo.getTable());

        onInit();
    }

    @Override
    public void release() {
        // Clearing the list and dropping the listener means handlers already attached to bound
        // rows stop forwarding clicks.
        super.release();
        if (tableItems != null) {
            tableItems.clear();
        }
        listener = null;
    }

    /**
     * One holder class serves both row types. findViewById returns null for ids that are absent
     * from the inflated layout, so header fields are null in item rows and item fields are null in
     * the header.
     */
    public class ViewHolder extends ItemViewHolder {

        public LinearLayout cardLayout;
        public RoundedImageView coverImage;
        public TextView titleText;
        public TextView priceLabel;
        public TextView priceText;
        public TextView scheduleText;
        public ProgressBar progressBar;
        public TextView lineText;
        public TextView progressText;
        public Button payButton;
        public TextView hintText;
        public ImageView starImage;
        public ConstraintLayout container;

        public ImageView lockImage;
        public TextView sampleTitleText;
        public ImageView downloadImage;

        public ViewHolder(View itemView) {
            super(itemView);
            cardLayout = itemView.findViewById(R.id.itemCardView);
            cardLayout = itemView.findViewById(R.id.itemCardView);

            coverImage = itemView.findViewById(R.id.item_img_book);
            titleText = itemView.findViewById(R.id.item_book_title);
            progressBar = itemView.findViewById(R.id.book_progress);
            hintText = itemView.findViewById(R.id.item_book_hint);
            starImage = itemView.findViewById(R.id.image_star);
            progressText = itemView.findViewById(R.id.tv_book_progress);
            lineText = itemView.findViewById(R.id.tv_book_line);
            scheduleText = itemView.findViewById(R.id.tv_book_schedule);
            payButton = itemView.findViewById(R.id.btnPay);
            priceText = itemView.findViewById(R.id.tv_book_price);
            priceLabel = itemView.findViewById(R.id.tv_price_label);
            container = itemView.findViewById(R.id.consContainer);

            lockImage = itemView.findViewById(R.id.imageLock);
            sampleTitleText = itemView.findViewById(R.id.tv_sample_title);
            downloadImage = itemView.findViewById(R.id.image_download_sample);
        }

    }

    @Override
    public void onBindItem(ViewHolder holder, int position) {
        // init book
        if (getItemViewType(position) == -1) {

            String picTure = bookInfo.getPicTure();
            if (!TextUtils.isEmpty(picTure)) {
                // The position tag lets the asynchronous image callback skip the bitmap if this
                // holder has since been rebound to another position.
                holder.coverImage.setTag(position);
                GlideApi.withContext(AppUtils.getAppContext())
                        .asBitmap()
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .load(ApiUrls.withBaseUrl(picTure))
                        .into(new SimpleTarget<Bitmap>() {

                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                // the holder may have been recycled for another position meanwhile
                                if ((Integer)holder.coverImage.getTag() == position) {
                                    holder.coverImage.setRoundedBitmap(resource, AppUtils.getDimensionPixelSize(R.dimen.x8), 1);
                                }
                            }

                        });
            }

            holder.titleText.setText(bookInfo.getBookName());

            String subjectCount = bookInfo.getSubjectCount();
            if (!TextUtils.isEmpty(subjectCount)) {
                holder.scheduleText.setText(subjectCount);
                // Integer.valueOf throws NumberFormatException for a non-numeric count. For "12",
                // the text reads 12 and the bar's maximum becomes 12, and the loaded progress is
                // drawn against that maximum.
                holder.progressBar.setMax(Integer.valueOf(subjectCount));
            }

            // load progress
            loadProgress(holder, bookInfo);

            // charge
            String isCharge = bookInfo.getIsCharge();
            String isPay = itemInfo.getIsPay();
            itemInfo.getChargeDelay();

            // A teacher always sees the price with the purchase-price hint and no pay button,
            // whatever the charge and pay flags are.
            if ("1".equals(itemInfo.getIsTeacher())) {

                holder.priceText.setVisibility(View.VISIBLE);
                holder.payButton.setVisibility(View.GONE);
                holder.priceLabel.setVisibility(View.VISIBLE);

                holder.hintText.setVisibility(View.VISIBLE);
                holder.hintText.setText("购买价：");
                holder.priceText.setText(bookInfo.getPrice());

                // The cast assumes priceLabel sits in a ConstraintLayout. Both branches set
                // leftMargin because a reused holder keeps the margin from its last bind.
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)holder.priceLabel.getLayoutParams();
                layoutParams.leftMargin = 0;
                holder.priceLabel.requestLayout();

            } else {

                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)holder.priceLabel.getLayoutParams();
                layoutParams.leftMargin = AppUtils.getDimensionPixelSize(R.dimen.x8);
                holder.priceLabel.requestLayout();

                // For a charged book, isPay "0" shows the price with no hint. isPay "1" shows the
                // activated hint in the main colour and hides the price, button and label. Any
                // other isPay value leaves those views as the layout or the last bind set them.
                if ("1".equals(isCharge)) {
                    if ("0".equals(isPay)) {
                        holder.priceText.setText(bookInfo.getPrice());
                        holder.hintText.setVisibility(View.GONE);

                    } else if ("1".equals(isPay)) {

                        holder.hintText.setVisibility(View.VISIBLE);
                        holder.hintText.setText("已激活");
                        holder.hintText.setTextColor(AppUtils.getColor(R.color.app_main_color));

                        holder.priceText.setVisibility(View.GONE);
                        holder.payButton.setVisibility(View.GONE);
                        holder.priceLabel.setVisibility(View.GONE);

                    }

                } else {
                    // A book whose isCharge is anything but "1", null included, shows the free
                    // hint and hides the price and the button.
                    holder.hintText.setVisibility(View.VISIBLE);
                    holder.priceText.setVisibility(View.GONE);
                    holder.payButton.setVisibility(View.GONE);
                    holder.hintText.setText("免费");
                }

            }

            // The pay button reports view type -1 with the header position, which is 0.
            holder.payButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPageChanged(-1, position);
                    }
                }

            });

        }

        // init items
        if (getItemViewType(position) == 0) {
            // The header takes position 0, so position 3 reads tableItems index 2.
            SpecialItemInfo.TableBean sampleInfo = tableItems.get(position - 1);

            int isCharge = sampleInfo.getIsCharge();
            String isPay = itemInfo.getIsPay();

            // A teacher unlocks every item. Otherwise, when unpaid, an item shows the lock only
            // when its isCharge is 1 and an unlock when it is 0, and when paid every item is
            // unlocked. Other combinations set no image, so a reused holder keeps its previous
            // icon.
            if ("1".equals(itemInfo.getIsTeacher())) {
                holder.lockImage.setImageResource(R.drawable.ic_unlock);

            } else {

                if ("0".equals(isPay)) {
                    if (isCharge == 1) {
                        holder.lockImage.setImageResource(R.drawable.ic_lock_normal);
                    } else if (isCharge == 0) {
                        holder.lockImage.setImageResource(R.drawable.ic_unlock);
                    }

                } else if ("1".equals(isPay)) {
                    holder.lockImage.setImageResource(R.drawable.ic_unlock);
                }
            }

            holder.sampleTitleText.setText(sampleInfo.getTitleText());

            // Only the row at getItemCount() - 1 gets the floor background shape; every other item
            // row gets the middle shape.
            if (position == getItemCount() - 1) {
                holder.itemView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_item_sample_list_floor));
            } else {
                holder.itemView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_item_sample_list_middle));
            }

            // The download icon and the whole row report the same event: view type 0 with the
            // position captured when this row was bound.
            holder.downloadImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPageChanged(0, position);
                    }
                }

            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPageChanged(0, position);
                    }
                }

            });

        }

    }

    /**
     * Counts answer records for the book code and userCode on the io scheduler, then applies the
     * count on the main thread. A failure in the count is only printed, and the bar stays as it
     * was.
     */
    private void loadProgress(final ViewHolder holder, final SpecialBookInfo.TableBean book) {
        Observable.create(new ObservableOnSubscribe<Integer>() {

            @Override
            public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                try {
                    // A new AnswerRecordDao is built on every header bind.
                    int answerCount = new AnswerRecordDao(AppUtils.getAppContext()).countRecords(book.getBookCode(), userCode);
                    e.onNext(answerCount);
                    e.onComplete();

                } catch (Exception ex) {
                    ex.printStackTrace();
                    e.onError(ex);
                }
            }

        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<Integer>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Integer value) {
                // The bar and the text change only when the count differs from the bar's current
                // progress. ProgressBar clamps to its maximum, so a count of 15 against a maximum
                // of 12 draws a full bar while the text reads 15. A count of 0 on a bar already at
                // 0 leaves the text untouched.
                if (holder.progressBar.getProgress() != value) {
                    holder.progressBar.setProgress(value);
                    holder.progressText.setText(String.valueOf(value));
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }

        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        // getItemViewType yields only -1 and 0, so one of these two layouts is inflated. Any other
        // type would hand null to ViewHolder.
        if (viewType == -1) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sample_top, parent, false);

        } else if (viewType == 0) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_special_list, parent, false);

        }

        return new ViewHolder(itemView);
    }

    @Override
    public void onInit() {

    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every later position is an item row.
        return position == 0 ? -1 : 0;
    }

    @Override
    public int getExtraCount() {
        // Reports one row beyond the table, which is the header at position 0.
        return 1;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    /**
     * Shows the message as a CookieBar on the adapter's activity.
     */
    public void showPaidDialog(String message) {
        new CookieBar.Builder(getActivity()).setMessage(message).show();
    }

    /**
     * Replaces any previous listener. Handlers read the field at click time, so rows bound earlier
     * also use the new listener.
     */
    public void setOnClickActionListener(PageChangeListener listener) {
        this.listener = listener;
    }

}
