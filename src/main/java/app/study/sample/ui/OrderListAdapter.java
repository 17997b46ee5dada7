/*
 * Lists orders in a RecyclerView, one card per entry of the given list, each showing a cover, a
 * title, a price, a status and an action button. onBindViewHolder delegates to the holder's
 * bindOrder, which reads the order at the position and fills the views. The button forwards taps
 * to the ViewClickListener with the row's current adapter position. Each holder remembers its
 * card's original top margin so the extra spacing given to the first row can be undone when that
 * holder is reused further down.
 */
package app.study.sample.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.base.utils.glide.RoundedCornersTransformation;
import com.gardavio.eng100.base.view.RoundedImageView;
import com.gardavio.eng100.teacher.R;
import com.gardavio.eng100.teacher.bean.OrderInfo;
import com.gardavio.eng100.teacher.pro.mine.OrderActivity;

import app.config.ApiUrls;
import app.common.widget.listener.ViewClickListener;
import app.util.AppUtils;
import app.permission.glide.GlideApi;

import java.util.List;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

/**
 * 订单列表adapter
 */

public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.OrderViewHolder> {
    private final OrderActivity activity;
    private final List<OrderInfo.TableBean> orders;
    private final ViewClickListener listener;

    public OrderListAdapter(OrderActivity activity, List<OrderInfo.TableBean> orders, ViewClickListener listener) {
        this.activity = activity;
        this.orders = orders;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(OrderViewHolder holder, int position) {
        holder.bindOrder(position);
    }

    @Override
    public int getItemCount() {
        // Row count equals the list size; there are no header rows.
        return orders.size();
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order, parent, false);
        return new OrderViewHolder(view);
    }

    public class OrderViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView bookImage;
        public TextView titleView;
        public CardView cardView;
        public TextView priceTitleView;
        public TextView priceView;
        public TextView statusView;
        public Button actionButton;
        /**
         * Top margin taken from the inflated layout, captured once at construction before
         * bindOrder can change it.
         */
        private final int defaultTopMargin;

        public OrderViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(com.wh.tlbfb.qv.R.id.itemCardView);
            bookImage = itemView.findViewById(com.wh.tlbfb.qv.R.id.item_img_book);
            titleView = itemView.findViewById(com.wh.tlbfb.qv.R.id.item_book_title);
            priceTitleView = itemView.findViewById(R.id.tvPriceTitle);
            priceView = itemView.findViewById(com.wh.tlbfb.qv.R.id.tvPrice);
            statusView = itemView.findViewById(R.id.tvOrderStatus);
            actionButton = itemView.findViewById(R.id.btnOrderAction);
            defaultTopMargin = ((ViewGroup.MarginLayoutParams) cardView.getLayoutParams()).topMargin;
        }

        public void bindOrder(int position) {
            OrderInfo.TableBean order = orders.get(position);

            String picture = order.getPicture();

            // Rounds only the left corners, with the x8 dimension as radius and no margin.
            RoundedCornersTransformation transformation = new RoundedCornersTransformation(AppUtils.getDimensionPixelSize(com.wh.listen.talk.R.dimen.x8), 0, RoundedCornersTransformation.CornerType.LEFT);

            // Starts a cover load on every bind, with no check for an empty path: base URL plus
            // picture, cross-faded over 300 ms, left-rounded and center-cropped at the x75 by x91
            // size.
            GlideApi
                    .withContext(AppUtils.getAppContext())
                    .asDrawable()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transition(DrawableTransitionOptions.withCrossFade(300))
                    .transform(transformation)
                    .centerCrop()
                    .override(AppUtils.getDimensionPixelSize(com.wh.tlbfb.qv.R.dimen.x75), AppUtils.getDimensionPixelSize(com.wh.tlbfb.qv.R.dimen.x91))
                    .load(ApiUrls.withBaseUrl(picture))
                    .into(bookImage);

            titleView.setText(order.getBookName());
            // Prefixes the yuan sign, so an OPrice of "12.00" shows as ￥12.00.
            priceView.setText("￥".concat(order.getOPrice()));

            String statusText = order.getOState();

            // Status codes map to a label and the button: "0" shows unpaid with a visible pay
            // button, while "1" (paid) and "-1" (expired) both hide the button.
            if("0".equals(statusText)){

                statusView.setText("未支付");
                actionButton.setText("支付");
                actionButton.setVisibility(View.VISIBLE);

            } else if("1".equals(statusText)){

                statusView.setText("已支付");
                actionButton.setVisibility(View.GONE);
            } else if("-1".equals(statusText)){

                statusView.setText("已过期");
                actionButton.setVisibility(View.GONE);
            }

            // The first row gets the y8 top margin and every other row gets defaultTopMargin back;
            // both branches are needed because holders are recycled, so a holder that once showed
            // row 0 would otherwise keep its larger margin.
            if(position==0){
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) cardView.getLayoutParams();
                params.topMargin = AppUtils.getDimensionPixelSize(com.wh.tlbfb.qv.R.dimen.y8);
                cardView.requestLayout();
            } else {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
                params.topMargin = defaultTopMargin;
                cardView.requestLayout();
            }
            // Reads getAdapterPosition when tapped, so the reported index tracks the row's current
            // place; nothing is sent while listener is null.
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onViewClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }
}
