/*
 * Lists coupons as cards, each showing the coupon's value, its end date reformatted, and an order
 * button. The coupon list is held by reference, so its owner changes it and then notifies the
 * adapter. Presses on the order button go to the ViewClickListener with the holder's current
 * adapter position.
 */
package app.study.sample.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.common.widget.listener.ViewClickListener;
import app.util.AppUtils;
import app.util.TextFormatUtil;

import com.gardavio.eng100.teacher.R;
import com.gardavio.eng100.teacher.bean.CouponInfo;

import java.util.List;

public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.CouponHolder> {

    /**
     * Held by reference, not copied; getItemCount reads its size on every call.
     */
    private final List<CouponInfo.TableBean> coupons;
    private final ViewClickListener itemListener;

    public CouponAdapter(List<CouponInfo.TableBean> coupons, ViewClickListener listener) {

        this.itemListener = listener;
        this.coupons = coupons;
    }

    @NonNull
    @Override
    public CouponHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_coupon, parent, false);
        return new CouponHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return coupons.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CouponHolder holder, int position) {
        // Only the last card gets a bottom margin
        if(position == getItemCount() - 1){
            // Both branches set the margin because holders are recycled, and a card that was once
            // last would otherwise keep its margin. For example, with 4 coupons, position 3 gets
            // the y5 dimension and positions 0 to 2 get 0.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.cardView.getLayoutParams();
            params.bottomMargin = AppUtils.getDimensionPixelSize(com.wh.tlbfb.qv.R.dimen.y5);
            // requestLayout makes the changed margin take effect.
            holder.cardView.requestLayout();
        } else {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.cardView.getLayoutParams();
            params.bottomMargin = 0;
            holder.cardView.requestLayout();
        }

        // The click listener is replaced on each bind. It reads getAdapterPosition when clicked
        // rather than using the bound position, so it stays correct after rows move; it is
        // RecyclerView.NO_POSITION (-1) while the holder is detached.
        holder.orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener, presses are ignored.
                if (itemListener != null) itemListener.onViewClick(v, holder.getAdapterPosition());
            }
        });

        CouponInfo.TableBean data = coupons.get(position);

        String couponValue = data.getCouponValue();
        String endDate = data.getEndDate();
        // The end date is reformatted with the pattern "y-MM-dd" before being shown.
        String formatDate = TextFormatUtil.formatDateString(endDate, "y-MM-dd");

        holder.couponValueView.setText(couponValue);
        holder.couponDateView.setText(formatDate);
    }

    /**
     * The holder is an inner, non-static class, so each holder keeps a reference to its adapter.
     */
    public class CouponHolder extends RecyclerView.ViewHolder {

        public CardView cardView;
        public TextView couponValueView;
        public TextView couponDateView;
        public Button orderButton;

        public CouponHolder(@NonNull View itemView) {
            super(itemView);
            // Two of these ids come from the com.wh.tlbfb.qv resources and two from the teacher
            // resources.
            cardView = itemView.findViewById(com.wh.tlbfb.qv.R.id.itemCardView);
            couponValueView = itemView.findViewById(com.wh.tlbfb.qv.R.id.tvCouponMoney);
            couponDateView = itemView.findViewById(R.id.tvCouponDate);
            orderButton = itemView.findViewById(R.id.btnOrderAction);
        }
    }
}
