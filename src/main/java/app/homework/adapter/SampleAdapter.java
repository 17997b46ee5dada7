/*
 * Binds sample entries to rows of a recycler list that ends in a "没有更多" footer row. Each row shows
 * the sample title, its rate with a percent sign and a student-count sentence whose number is
 * coloured, resized and bolded. A tap on the row reports the view and its current adapter position
 * to the ViewClickListener.
 */
package app.homework.adapter;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardavio.eng100.ixritix.bean.SampleInfo;
import com.wh.eng100.teacher.hw.R;

import app.common.widget.listener.ViewClickListener;
import app.ui.dialog.BaseRecyclerAdapter;
import app.util.AppUtils;

import java.util.List;

public class SampleAdapter extends BaseRecyclerAdapter<SampleInfo.TableBean, SampleAdapter.ViewHolder> {
    /**
     * This is the same list given to the base adapter; onBindItem reads entries from it by
     * position.
     */
    private final List<SampleInfo.TableBean> sampleList;
    private final ViewClickListener clickListener;

    public SampleAdapter(AppCompatActivity activity, List<SampleInfo.TableBean> sampleList,
                         ViewClickListener clickListener) {
        super(activity, sampleList);
        this.sampleList = sampleList;
        this.clickListener = clickListener;
    }

    @Override
    public void onInit() {
    }

    @NonNull
    @Override
    public ViewHolder onCreateItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_study_sample, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindItem(@NonNull ViewHolder holder, int position) {
        SampleInfo.TableBean sampleBean = sampleList.get(position);
        holder.titleView.setText(sampleBean.getTitleText());
        holder.rateView.setText(sampleBean.getRate().concat("%"));
        String countstr = sampleBean.getStuCount() + "";
        // The number starts at index 2, after "共" and the space, so each span runs from 2 to 2
        // plus its length; for a count of 35 the string is "共 35 个学生答题" and the spans cover
        // indices 2 to 4, the text "35".
        String s = "共 " + countstr + " 个学生答题";
        SpannableString spannableString = new SpannableString(s);
        spannableString.setSpan(new ForegroundColorSpan
                (AppUtils.getColor(R.color.item_yellow_text_color_daylight)), 2, 2 + countstr.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // With dip set to false, the size from R.dimen.x13 is taken as pixels.
        spannableString.setSpan(new AbsoluteSizeSpan(AppUtils.getDimensionPixelSize(R.dimen.x13), false),
                2, 2 + countstr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD),
                2, 2 + countstr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.countView.setText(spannableString);
        holder.containerLayout.setOnClickListener(v -> {
            if (clickListener != null) {
                // getAdapterPosition is read at click time, so the reported index follows the row
                // if items moved after binding; RecyclerView returns NO_POSITION (-1) while the
                // row is being removed.
                clickListener.onViewClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public boolean hasFooter() {
        return true;
    }

    @Override
    public String getFooterText() {
        return "没有更多";
    }

    public class ViewHolder extends FooterViewHolder {
        public TextView titleView;
        public TextView rateView;
        public TextView countView;
        public ConstraintLayout containerLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            containerLayout = itemView.findViewById(R.id.consContainer);
            titleView = itemView.findViewById(R.id.tv_sample_title);
            rateView = itemView.findViewById(R.id.tv_sample_right);
            countView = itemView.findViewById(R.id.tvStuCount);
        }
    }

    /**
     * Returns 0, so no extra items are added to the count.
     */
    @Override
    public int getExtraCount() {
        return 0;
    }
}
