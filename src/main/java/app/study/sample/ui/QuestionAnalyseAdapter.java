/*
 * Lists per-question results under a header row that shows a donut chart of one overall
 * percentage. Position 0 is the header, and every later position n shows question n-1 from the
 * list, so the count is the list size plus one. Both row kinds share one holder class, and
 * onBindItem picks its branch by calling getItemViewType again. This class only switches on the
 * footer and supplies its text; how the footer is drawn is left to BaseRecyclerAdapter.
 */
package app.study.sample.ui;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.teacher.bean.SimpleAnalyseInfo;
import com.wh.tlbfb.qv.R;

import app.common.widget.listener.ViewClickListener;
import app.ui.dialog.BaseRecyclerAdapter;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class QuestionAnalyseAdapter extends BaseRecyclerAdapter<SimpleAnalyseInfo.TableBean, QuestionAnalyseAdapter.HeaderHolder> {
    /**
     * The same list passed to the base class. Question rows are read from this field using the
     * header offset.
     */
    private final List<SimpleAnalyseInfo.TableBean> items2;
    private ViewClickListener itemClickListener3;
    /**
     * The percentage shown in the header both as text and as the green slice. setupChart replaces
     * an empty value with "0", so the field can change on the first header bind.
     */
    private String chartValue;

    public QuestionAnalyseAdapter(BaseActivity mActivity, List<SimpleAnalyseInfo.TableBean> items, String chartValue, ViewClickListener listener3) {
        super(mActivity, items);
        itemClickListener3 = listener3;
        this.items2 = items;
        this.chartValue = chartValue;
    }

    @Override
    public void onInit() {

    }

    @Override
    public int getFooterBottomMargin() {
        return super.getFooterBottomMargin();
    }

    @Override
    public boolean hasFooter() {
        return true;
    }

    @Override
    public HeaderHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View layout = null;
        HeaderHolder holder = null;
        // -1 selects the header layout with the chart and 0 the question row. These values must
        // match what getItemViewType returns.
        if (viewType == -1) {
            layout = LayoutInflater.from(parent.getContext())
                    .inflate(com.gardavio.eng100.teacher.R.layout.item_sample_analyse_top, parent, false);
        } else if (viewType == 0) {
            layout = LayoutInflater.from(parent.getContext())
                    .inflate(com.gardavio.eng100.teacher.R.layout.item_sample_analyse, parent, false);
        }

        holder = new HeaderHolder(layout);
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first position is the header. For example, three questions give positions 0 to
        // 3 with types -1, 0, 0, 0.
        return position == 0 ? -1 : 0;
    }

    @Override
    public void onBindItem(@NonNull HeaderHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == -1) {
            // setupChart runs before the text is set, so an empty value is already replaced and
            // the header reads "0". The chart is rebuilt and its animations restart on every
            // header bind, for example when the header scrolls back into view.
            setupChart(holder.chart);
            holder.chartValueView.setText(chartValue);
        } else {

            // Subtracting one skips the header, so position 1 reads the first question.
            SimpleAnalyseInfo.TableBean item = items2.get(position - 1);
            String title = item.getQuestionText();
            String rightRate = item.getRightRate();
            String sortNum = item.getSortNum();
            holder.titleView.setText(title);
            // rightRate must be non-null. A value of "85" is shown as "85%".
            holder.rightView.setText(rightRate.concat("%"));
            holder.tagView.setText(sortNum);
        }
    }

    @Override
    public int getItemCount() {
        // The extra slot is for the header, so an empty list still shows the header alone.
        return items2.size() + 1;
    }

    @Override
    public String getFooterText() {
        // The footer label is a fixed Chinese string, returned the same whatever the list holds.
        return "没有更多";
    }

    public class HeaderHolder extends BaseRecyclerAdapter.FooterViewHolder {
        public PieChart chart;
        public TextView tagView;
        public TextView titleView;
        public TextView rightView;
        public TextView rightTitleView;
        public TextView chartValueView;

        /**
         * findViewById returns null for ids missing from the inflated layout. A header holder
         * therefore has only chart and chartValueView set, and a question holder only its text
         * fields.
         */
        public HeaderHolder(View itemView) {
            super(itemView);
            chart = itemView.findViewById(R.id.mPieChart);
            chartValueView = itemView.findViewById(com.gardavio.eng100.teacher.R.id.tvChartsValue);
            tagView = itemView.findViewById(com.gardavio.eng100.teacher.R.id.tvTag);
            titleView = itemView.findViewById(R.id.tv_subject_title);
            rightView = itemView.findViewById(com.gardavio.eng100.teacher.R.id.tvRight);
            rightTitleView = itemView.findViewById(com.gardavio.eng100.teacher.R.id.tvRightTitle);
        }
    }


    /**
     * Configures the donut's look and touch behavior, builds its two slices from chartValue, and
     * then starts the rotation animation.
     */
    private void setupChart(PieChart chart) {
        chart.setUsePercentValues(true);
        chart.getDescription().setEnabled(false);
        chart.setExtraOffsets(0f, 0f, 0f, 0f);

        chart.setDragDecelerationFrictionCoef(1f);

        chart.setDrawCenterText(false);

        chart.setDrawHoleEnabled(true);
        chart.setHoleColor(Color.TRANSPARENT);

        chart.getLegend().setEnabled(false);

        // The hole radius is a percent of the chart radius, so 80 leaves a thin ring around a
        // transparent center.
        chart.setHoleRadius(80f);

        chart.setDrawEntryLabels(false);

        chart.setRotationAngle(0);

        // disable rotation of the chart by touch
        chart.setRotationEnabled(false);
        chart.setHighlightPerTapEnabled(true);

        chart.animateY(1500, Easing.EasingOption.EaseInOutQuad);


        ArrayList<PieEntry> entries = new ArrayList<PieEntry>();
        if (TextUtils.isEmpty(chartValue)) {
            chartValue = "0";
        }
        // chartValue must be whole-number text. Integer.valueOf throws NumberFormatException for
        // text such as "85.5".
        int value = Integer.valueOf(chartValue);
        entries.add(new PieEntry(value, ""));
        // The second slice fills the rest of 100. For example, chartValue "65" gives slices of 65
        // and 35, drawn green and grey in that order.
        entries.add(new PieEntry(100 - value, ""));


        PieDataSet dataSet = new PieDataSet(entries, "");

        dataSet.setSliceSpace(0f);
        // The selection shift is how far a tapped slice moves outward. It is taken from the x2
        // dimension, converted from pixels to dp.
        float shift = AppUtils.pxToDp(AppUtils.getDimensionPixelSize(R.dimen.x2));
        dataSet.setSelectionShift(shift);
        ArrayList<Integer> colors = new ArrayList<Integer>();
        colors.add(ColorTemplate.rgb("#65BE9B"));
        colors.add(ColorTemplate.rgb("#E5E5E5"));
        dataSet.setColors(colors);
        dataSet.setFormLineWidth(0.5f);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        // With size 0 and the fully transparent color 0, the percent labels are not seen on the
        // slices.
        data.setValueTextSize(0);
        data.setValueTextColor(0);
        chart.setData(data);

        // undo all highlights
        chart.highlightValues(null);
        chart.invalidate();
        // Spins the chart one full turn from its current angle over 1500 ms, alongside the Y
        // animation started earlier.
        chart.spin(1500, chart.getRotationAngle(), chart.getRotationAngle() + 360, Easing.EasingOption.EaseInCubic);
    }


}
