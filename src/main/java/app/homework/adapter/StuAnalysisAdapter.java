/*
 * Fills a load-more list with per-student results, one row per student with rank, name, score and
 * correct rate, followed by a "没有更多" footer. Rows reuse their view and cache a ViewHolder in the
 * view's tag through getViewHolder, so each bind must set every field again. A tap on a row
 * reports the view and its position to the OnItemClickListener given to setOnItemClickListener.
 */
package app.homework.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.wh.eng100.teacher.hw.R;
import com.wh.teacher.homework.bean.StuAnalysisBean;

import app.listener.OnItemClickListener;
import app.ui.dialog.LoadMoreListAdapter;
import app.util.AppUtils;
import app.util.NumberFormatter;

import java.util.List;

public class StuAnalysisAdapter extends LoadMoreListAdapter<StuAnalysisBean.TableBean> {
    private OnItemClickListener itemClickListener;

    public StuAnalysisAdapter(AppCompatActivity activity, List<StuAnalysisBean.TableBean> items) {
        super(activity, items);
    }

    @Override
    public void onInit() {

    }

    @Override
    public View getContentView(int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_class_detail_analysis, parent, false);
        }

        // Runs on new and reused views alike; only the first call on a view builds the holder.
        holder = getViewHolder(view);
        StuAnalysisBean.TableBean bean = getItems().get(position);
        String name = bean.getRealName();
        // The rate is formatted up front, though only the answered branch shows it.
        String rate = NumberFormatter.formatTwoDecimals(bean.getRightRate());
        double mark = bean.getMark();
        if (mark < 0) {
            //如果分数小于0，代表该学生未答卷
            holder.getMarkView().setTextColor(AppUtils.getColor(R.color.text_color_999));
            holder.getMarkView().setText("未答题");
            // Cleared so that a reused row does not show the previous student's rate.
            holder.getRightRateView().setText("");
        } else {
            holder.getMarkView().setTextColor(AppUtils.getColor(R.color.text_color_333));
            String markStr = NumberFormatter.formatTwoDecimals(mark);
            holder.getMarkView().setText(markStr);
            holder.getRightRateView().setText(rate.concat("%"));
        }
        holder.getNameView().setText(name);
        // Rank comes from list position, so the list must already be in rank order; position 0
        // shows 1.
        holder.getRankView().setText(String.valueOf(position + 1));
        holder.getContainerView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // position is the one captured at this bind, while the listener is read at
                    // click time, so it may be set after rows exist.
                    itemClickListener.onItemClick(v, position);
                }
            }
        });

        return view;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * The holder is stored in the view's tag, so the item layout must leave that tag to this
     * adapter.
     */
    public ViewHolder getViewHolder(View view) {
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null) {
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

    public class ViewHolder {
        //名次
        private TextView rankView;
        //名称
        private TextView nameView;
        //正确率
        private TextView rightRateView;
        //分数
        private TextView markView;
        private RelativeLayout containerView;

        public ViewHolder(View v) {
            rankView = v.findViewById(R.id.tvStuRank);
            nameView = v.findViewById(R.id.tvStuName);
            rightRateView = v.findViewById(R.id.tvStuRightRage);
            markView = v.findViewById(R.id.tvStuMark);
            containerView = v.findViewById(R.id.rlItemContainer);
        }

        public TextView getRankView() {
            return rankView;
        }

        public TextView getRightRateView() {
            return rightRateView;
        }

        public TextView getNameView() {
            return nameView;
        }

        public TextView getMarkView() {
            return markView;
        }

        public RelativeLayout getContainerView() {
            return containerView;
        }
    }

    @Override
    public boolean hasFooter() {
        return true;
    }

    @Override
    public String getFooterText() {
        return "没有更多";
    }

    @Override
    public Object getExtraItem(int index) {
        return null;
    }
}
