/*
 * Shows sample entries in a RecyclerView, one row each with a title, a percentage rate and a
 * student count whose number is highlighted. The adapter keeps its own reference to the list given
 * to the base class and reads rows from it by position. A footer with fixed text ends the list,
 * and row taps go to the supplied listener with the holder's current adapter position.
 */
package app.study.sample.ui;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.wh.tlbfb.qv.R;

import app.ui.dialog.BaseRecyclerAdapter;
import app.common.widget.listener.ViewClickListener;
import app.util.AppUtils;

import java.util.List;

public class SampleAdapter extends BaseRecyclerAdapter<SampleInfo.TableBean, SampleAdapter.SampleViewHolder> {

    private final List<SampleInfo.TableBean> beans;
    private final ViewClickListener listener;

    public SampleAdapter(AppCompatActivity activity, List<SampleInfo.TableBean> beans, ViewClickListener listtener) {
        super(activity, beans);
        this.beans = beans;
        this.listener = listtener;
    }

    @Override
    public void onInit() {

    }

    @Override
    public int getExtraCount() {
        return 0;
    }

    @Override
    public boolean hasFooter() {
        return true;
    }

    @NonNull
    @Override
    public SampleViewHolder onCreateItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, so the RecyclerView attaches the row itself while the
        // parent's layout params still apply.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(com.gardavio.eng100.teacher.R.layout.item_study_sample, parent, false);
        return new SampleViewHolder(view);
    }

    @Override
    public String getFooterText() {
        return "没有更多";
    }

    @Override
    public void onBindItem(@NonNull final SampleViewHolder viewHolder, int i) {
        SampleInfo.TableBean bean = beans.get(i);
        viewHolder.titleView.setText(bean.getTitleText());
        // The rate is shown as received with a percent sign added; for example, "85" becomes
        // "85%".
        viewHolder.rateView.setText(bean.getRate().concat("%"));
        String content = "共 ".concat(String.valueOf(bean.getStuCount()).concat(" 个学生答题"));
        // The digit string sets where the spans end. "共 " is two chars, so the digits run from
        // index 2 to 2 plus their length. For 35 students the text is "共 35 个学生答题", and each span
        // covers indices 2 to 4, just "35".
        String showcount = String.valueOf(bean.getStuCount());
        SpannableString string = new SpannableString(content);
        // 学生人数部分变色、放大并加粗
        string.setSpan(new ForegroundColorSpan(AppUtils.getColor(R.color.item_yellow_text_color_daylight)), 2, showcount.length() + 2,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // false makes the size absolute pixels, which matches the pixel value
        // getDimensionPixelSize returns.
        string.setSpan(new AbsoluteSizeSpan(AppUtils.getDimensionPixelSize(com.wh.listen.fullmarks.R.dimen.x13), false), 2, showcount.length() + 2,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        string.setSpan(new StyleSpan(Typeface.BOLD), 2, showcount.length() + 2,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.countView.setText(string);
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // getAdapterPosition is read at click time instead of the bound i, so the
                    // position stays right if rows move after binding. It can be
                    // RecyclerView.NO_POSITION while a layout update is pending.
                    listener.onViewClick(view, viewHolder.getAdapterPosition());
                }
            }
        });
    }

    /**
     * A non-static inner class, so each holder keeps a reference to the adapter that created it.
     */
    public class SampleViewHolder extends FooterViewHolder {
        public ConstraintLayout container;
        public TextView titleView;
        public TextView rateView;
        public TextView countView;

        public SampleViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.consContainer);
            titleView = itemView.findViewById(R.id.tv_sample_title);
            rateView = itemView.findViewById(com.gardavio.eng100.teacher.R.id.tv_sample_right);
            countView = itemView.findViewById(com.gardavio.eng100.teacher.R.id.tvStuCount);
        }
    }
}
