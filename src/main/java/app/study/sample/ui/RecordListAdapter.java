/*
 * Lists records one row each, showing a question title, a book title, an optional rate and a
 * formatted date, and reports row taps to the ViewClickListener. onBindViewHolder fills each
 * holder straight from records, while the holder only caches its views.
 */
package app.study.sample.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.base.bean.RecordInfo;
import com.gardavio.eng100.teacher.R;

import app.common.widget.listener.ViewClickListener;
import app.util.TextFormatUtil;

import java.util.List;

public class RecordListAdapter extends RecyclerView.Adapter<RecordListAdapter.RecordViewHolder> {
    private final List<RecordInfo> records;
    private final ViewClickListener listener;

    public RecordListAdapter(List<RecordInfo> records, ViewClickListener listener) {
        this.records = records;
        this.listener = listener;
    }

    @Override
    public RecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_record, parent, false);
        return new RecordViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecordViewHolder holder, int position) {
        RecordInfo recordInfo = records.get(position);
        holder.questionTitle.setText(recordInfo.getQTitle());
        holder.bookTitleText.setText(recordInfo.getBookTitle());
        String rightP = recordInfo.getRightP();
        // An empty or null rightP hides all three rate views. Otherwise all three are shown, but
        // only pText gets the value, while rightText and rightPText are only made visible. Both
        // branches are needed because holders are recycled.
        if (TextUtils.isEmpty(rightP)) {
            holder.pText.setVisibility(View.GONE);
            holder.rightText.setVisibility(View.GONE);
            holder.rightPText.setVisibility(View.GONE);
        } else {
            holder.pText.setVisibility(View.VISIBLE);
            holder.rightText.setVisibility(View.VISIBLE);
            holder.rightPText.setVisibility(View.VISIBLE);
            holder.pText.setText(rightP);

        }
        holder.dateText.setText(TextFormatUtil.formatChineseDate(recordInfo.getDate()));
        // The listener reports the position captured at bind time rather than getAdapterPosition,
        // and a new listener replaces the old one on every bind; nothing is sent while listener is
        // null.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onViewClick(v, position);
                }
            }
        });
    }

    public class RecordViewHolder extends RecyclerView.ViewHolder {
        public TextView bookTitleText;
        public TextView dateText;
        public TextView questionTitle;
        public TextView rightPText;
        public TextView rightText;
        public TextView pText;

        public RecordViewHolder(View itemView) {
            super(itemView);
            questionTitle = itemView.findViewById(R.id.tvQTitle);
            rightPText = itemView.findViewById(R.id.tvRightP);
            bookTitleText = itemView.findViewById(com.wh.tlbfb.qv.R.id.tvBookTitle);
            dateText = itemView.findViewById(R.id.tvDate);
            rightText = itemView.findViewById(R.id.tvRight);
            pText = itemView.findViewById(R.id.tvP);
        }
    }
}
