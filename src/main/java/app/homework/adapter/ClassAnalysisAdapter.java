/*
 * Renders one list row per class-analysis entry in a load-more list that always shows a "没有更多"
 * footer. Each row shows a rank, a name and a result text. Which result text appears depends on
 * the adapter-wide questionType and showScore flags and on whether the entry was submitted. Set
 * both flags before the list binds rows, because getContentView reads them on every bind; rows
 * already on screen keep their old text until they are bound again. A tapped row reports its
 * position to the optional item click listener.
 */
package app.homework.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.wh.eng100.teacher.hw.R;
import com.wh.teacher.homework.bean.ClassAnalysisBean;

import app.listener.OnItemClickListener;
import app.ui.dialog.LoadMoreListAdapter;
import app.util.AppUtils;
import app.util.NumberFormatter;

import java.util.List;

/**
 * 班级分析列表适配器
 */
public class ClassAnalysisAdapter extends LoadMoreListAdapter<ClassAnalysisBean.TableBean> {

    /**
     * Optional; a row tap does nothing while this is null.
     */
    private OnItemClickListener itemClickListener;
    //题目的类型
    private String questionType;
    //是否显示得分
    private boolean showScore;


    /**
     * The list passed in is handed to the base adapter, which serves it back through getItems()
     * when binding rows.
     */
    public ClassAnalysisAdapter(AppCompatActivity context, List<ClassAnalysisBean.TableBean> items) {
        super(context, items);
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

    @Override
    public int getFooterPadding() {
        // Bottom padding of the footer, read from a dimension resource.
        return AppUtils.getDimensionPixelSize(R.dimen.x70);
    }

    @Override
    public View getContentView(int position, View view, ViewGroup parent) {
        // A recycled row view is reused as is and only inflated when the list has none to offer,
        // so every field written below must be overwritten on each bind.
        View convertView = view;
        if (convertView == null)
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_class_analysis, parent, false);
        ClassAnalysisHolder holder = getHolder(convertView);
        //显示的内容
        ClassAnalysisBean.TableBean item = getItems().get(position);
        // Boolean.valueOf(String) yields true only for "true" in any letter case; null, empty or
        // any other text counts as not submitted.
        boolean summitStatus = Boolean.valueOf(item.getIsAnswered());
        String fullName = item.getRealName();
        item.getDataStatus();
        String simlarCount = item.getSimlarCount();
        String errorCount = item.getErrorCount();
        // Both the mark and the right rate are formatted to two decimals before the question type
        // picks one of them to display.
        String score = NumberFormatter.formatTwoDecimals(item.getMark());
        String State = NumberFormatter.formatTwoDecimals(item.getRightRate());
        //为空时显示0
        simlarCount = TextUtils.isEmpty(simlarCount) ? "0" : simlarCount;
        // Empty or null counts fall back to "0", so an error count of null with a similar count of
        // "5" shows as "0/5".
        errorCount = TextUtils.isEmpty(errorCount) ? "0" : errorCount;
        holder.name.setText(fullName);
        // Ranks are one-based: position 0 shows "1".
        holder.rank.setText(String.valueOf(position + 1));
        ((LinearLayout.LayoutParams) holder.rank.getLayoutParams()).weight = holder.rankWeight;
        // The rank weight is reset to the value captured from the inflated layout, because the
        // type "15" branch below sets it to 1 and a recycled view would otherwise keep that width.
        holder.rank.requestLayout();


        //如果显示得分
        if (showScore) {
            // Made visible again because the branch without scores hides this view, and recycled
            // views keep that state.
            holder.commonText.setVisibility(View.VISIBLE);
            if (!summitStatus) {
                holder.commonText.setText("未提交");
                holder.commonText.setTextColor(AppUtils.getColor(R.color.text_color_999));
                // Cleared so a recycled row does not show a previous student's result next to
                // "未提交".
                holder.markRate.setText("");
            } else {
                holder.commonText.setTextColor(AppUtils.getColor(R.color.text_color_333));
                // Shows errors over similar count, for example "2/5".
                holder.commonText.setText(errorCount.concat("/").concat(simlarCount));
                // Types 1, 2, 6 to 10, 13 and 14 show the mark and types 3, 4, 5, 11 and 12 show
                // the rate; for any other type markRate keeps whatever text the view already held.
                if ("1".equals(questionType) || "2".equals(questionType)) {
                    setScoreText(holder, score);
                } else if ("3".equals(questionType) || "4".equals(questionType) || "5".equals(questionType)) {
                    setPercentText(holder, State);
                } else if ("6".equals(questionType) || "7".equals(questionType) || "8".equals(questionType) || "9".equals(questionType)) {
                    setScoreText(holder, score);
                } else if ("10".equals(questionType)) {
                    setScoreText(holder, score);
                } else if ("11".equals(questionType) || "12".equals(questionType)) {
                    setPercentText(holder, State);
                } else if ("13".equals(questionType) || "14".equals(questionType)) {
                    setScoreText(holder, score);
                }
            }
        } else if ("15".equals(questionType)) {//类型15清空整行内容
            ((LinearLayout.LayoutParams) holder.rank.getLayoutParams()).weight = 1;
            // For type "15" without scores the row keeps its space but every text is blanked and
            // the rank weight becomes 1; the visibility of commonText is not changed here.
            holder.rank.requestLayout();
            holder.rank.setText("");
            holder.name.setText("");
            holder.markRate.setText("");
            holder.commonText.setText("");
        } else {
            // Hidden in this mode, so the result column carries either "未提交" or the result.
            holder.commonText.setVisibility(View.GONE);
            if (!summitStatus) {
                // An unsubmitted entry shows "未提交" in the lighter text color in place of a result.
                holder.markRate.setText("未提交");
                holder.markRate.setTextColor(AppUtils.getColor(R.color.text_color_999));
            } else {
                // The darker color is set here because a recycled view may still carry the lighter
                // one.
                holder.markRate.setTextColor(AppUtils.getColor(R.color.text_color_333));
                if ("1".equals(questionType) || "2".equals(questionType)) {
                    setScoreText(holder, score);
                } else if ("3".equals(questionType) || "4".equals(questionType) || "5".equals(questionType)) {
                    setPercentText(holder, State);
                } else if ("6".equals(questionType) || "7".equals(questionType) || "8".equals(questionType) || "9".equals(questionType)) {
                    setScoreText(holder, score);
                } else if ("10".equals(questionType)) {
                    setScoreText(holder, score);
                } else if ("11".equals(questionType) || "12".equals(questionType)) {
                    setPercentText(holder, State);
                } else if ("13".equals(questionType) || "14".equals(questionType)) {
                    setScoreText(holder, score);
                }
            }
        }


        // A new listener is attached on every bind and captures this bind's position, so a
        // recycled view reports its current row.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(view, position);
            }
        });

        return convertView;
    }


    /**
     * Appends "分" to a positive mark and shows "0分" for an empty, zero or negative one; "85.50"
     * becomes "85.50分" and "-1.00" becomes "0分".
     */
    private void setScoreText(ClassAnalysisHolder holder, String score) {
        if (!TextUtils.isEmpty(score)) {
            if (Float.valueOf(score) > 0) {
                holder.markRate.setText(score.concat("分"));
            } else {
                holder.markRate.setText("0分");
            }
        } else {
            holder.markRate.setText("0分");
        }

    }

    /**
     * Works like setScoreText with a "%" suffix: "66.67" becomes "66.67%" and empty, zero or
     * negative values become "0%".
     */
    private void setPercentText(ClassAnalysisHolder holder, String state) {
        if (!TextUtils.isEmpty(state)) {
            if (Float.valueOf(state) > 0) {
                holder.markRate.setText(state.concat("%"));
            } else {
                holder.markRate.setText("0%");
            }
        } else {
            holder.markRate.setText("0%");
        }
    }


    /**
     * Caches the holder in the view's tag so the findViewById lookups happen once per inflated
     * view rather than on every bind.
     */
    public ClassAnalysisHolder getHolder(View view) {
        ClassAnalysisHolder holder = (ClassAnalysisHolder) view.getTag();
        if (holder == null) {
            holder = new ClassAnalysisHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

    public String getQuestionType() {
        return questionType;
    }

    public boolean isShowScore() {
        return showScore;
    }

    /**
     * Takes effect for rows bound after the call.
     */
    public void setShowScore(boolean showScore) {
        this.showScore = showScore;
    }

    /**
     * Holds the row's views plus the rank view's original layout weight.
     */
    public static class ClassAnalysisHolder {
        private TextView rank;
        private TextView name;
        private TextView markRate;
        private TextView commonText;
        private RelativeLayout container;
        /**
         * Weight read from the freshly inflated layout at construction, before any bind changes
         * it; getContentView restores it on each bind.
         */
        private float rankWeight;

        public ClassAnalysisHolder(View view) {
            this.rank = view.findViewById(R.id.tvStuRank);
            this.rankWeight = ((LinearLayout.LayoutParams) rank.getLayoutParams()).weight;
            this.name = view.findViewById(R.id.tvStuName);
            this.markRate = view.findViewById(R.id.tvStuMarkRightRage);
            this.commonText = view.findViewById(R.id.tvStuCommon);
            this.container = view.findViewById(R.id.rlItemContainer);
        }

    }

    /**
     * Replaces any earlier listener; pass null to ignore taps.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Compared as a string against "1" to "15" in getContentView; a null or unmatched value leaves
     * the result column unset.
     */
    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }


}
