/*
 * Fills a load-more list with per-question analysis rows: the question order number and correct
 * rate, plus either the decoded question text or the error count, depending on mode.
 * getContentView inflates one of two layouts by whether mode is empty. It caches the row's views
 * in a SampleHolder stored as the view tag, then fills only the views that belong to that layout.
 * A footer with fixed text is always shown, and getExtraItem supplies no extra item.
 */
package app.homework.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.wh.eng100.teacher.hw.R;
import com.wh.teacher.homework.bean.SampleAnalysisBean;

import app.ui.dialog.LoadMoreListAdapter;
import app.util.TextFormatUtil;

import java.util.List;

public class SampleAnalysisAdapter extends LoadMoreListAdapter<SampleAnalysisBean.TableBean> {

    /**
     * A null or empty value selects the question-text layout; any other value selects the layout
     * with sort number, rate and error count. The layout is picked only when a fresh view is
     * inflated, so the mode must be set before rows are first created.
     */
    private String mode;

    public SampleAnalysisAdapter(AppCompatActivity context, List<SampleAnalysisBean.TableBean> items) {
        super(context, items);
    }

    @Override
    public View getContentView(int position, View convertView, ViewGroup parent) {

        View rootView = convertView;

        if (convertView == null) {
            if (TextUtils.isEmpty(mode)) {
                rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sample_analysis, parent, false);
            } else {
                rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_homeowork_sample_analysisi, parent, false);
            }
        }

        SampleHolder holder = getHolder(rootView);
        SampleAnalysisBean.TableBean tableBean = getItems().get(position);
        String questionText = tableBean.getQuestionText();
        String rightPercent = tableBean.getRightRate();
        String questionSortNum = tableBean.getSortNum();
        String wrongCount = tableBean.getErrorCount();

        // Missing error counts and rates are shown as "0" rather than blank; for a statistics row
        // the rate then reads "0%".
        if (TextUtils.isEmpty(wrongCount)) {
            wrongCount = "0";
        }
        if (TextUtils.isEmpty(rightPercent)) {
            rightPercent = "0";
        }
        // The question text arrives URL encoded and is decoded for display; it is used only by the
        // empty-mode layout.
        String sampleTitle = TextFormatUtil.urlDecode(questionText);

        if (!TextUtils.isEmpty(mode)) {
            holder.sortNumView.setText(questionSortNum);
            // Statistics rows get a percent sign, so a rate of "85" is shown as "85%"; other rows
            // show the value exactly as given.
            if (tableBean.isStatistics()) {
                holder.rightRateView.setText(rightPercent.concat("%"));
            } else {
                holder.rightRateView.setText(rightPercent);
            }

            holder.errorCountView.setText(wrongCount);
        } else {
            holder.subjectTitleView.setText(sampleTitle);

            if (tableBean.isStatistics()) {
                holder.rightView.setText(rightPercent.concat("%"));
            } else {
                holder.rightView.setText(rightPercent);
            }
            holder.tagView.setText(questionSortNum);
        }
        return rootView;
    }

    public SampleHolder getHolder(View itemView) {

        // For a reused view the tag already holds the SampleHolder from an earlier call, so the
        // findViewById lookups run only once per inflated view.
        SampleHolder holder = (SampleHolder) itemView.getTag();

        if (holder == null) {
            holder = new SampleHolder(itemView);
            itemView.setTag(holder);
        }
        return holder;
    }

    @Override
    public void onInit() {

    }

    @Override
    public String getFooterText() {
        return "没有更多";
    }

    @Override
    public Object getExtraItem(int position) {
        return null;
    }

    @Override
    public boolean hasFooter() {
        return true;
    }

    /**
     * Holds the views of both layouts. findViewById returns null for ids absent from the inflated
     * layout, so each mode branch touches only the fields its own layout fills.
     */
    public class SampleHolder {
        private TextView tagView;
        private TextView subjectTitleView;
        private LinearLayout rightContainer;
        private TextView rightView;
        private TextView rightTitleView;

        private TextView sortNumView;
        private TextView rightRateView;
        private TextView errorCountView;
        private LinearLayout sortContainer;

        public SampleHolder(View rootView) {

            tagView = rootView.findViewById(R.id.tvTag);
            subjectTitleView = rootView.findViewById(R.id.tv_subject_title);
            rightContainer = rootView.findViewById(R.id.llRightContainer);
            rightView = rootView.findViewById(R.id.tvRight);
            rightTitleView = rootView.findViewById(R.id.tvRightTitle);
            sortNumView = rootView.findViewById(R.id.tvQuestionSortNum);
            rightRateView = rootView.findViewById(R.id.tvQuestionRightRage);
            errorCountView = rootView.findViewById(R.id.tvQuestionErrorCount);
            sortContainer = rootView.findViewById(R.id.llQuestionSort);
        }
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }
}
