/*
 * Shows a student's answer records, one row each with a title, book name, mark and formatted
 * answer date, and passes row taps to the listener. Binding reads the record at the row's
 * position, fills the four text views, and sets a tap handler that reports that position.
 */
package app.study.sample.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.teacher.R;
import com.gardavio.eng100.teacher.bean.StuRecordInfo;

import app.common.widget.listener.ViewClickListener;
import app.util.TextFormatUtil;

import java.util.List;

public class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.RecordHolder> {
    private final List<StuRecordInfo.TableBean> records;
    private final ViewClickListener itemClickListener;

    public RecordAdapter(List<StuRecordInfo.TableBean> items, ViewClickListener listener) {
        this.records = items;
        this.itemClickListener = listener;
    }

    @Override
    public RecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_record, parent, false);
        return new RecordHolder(layout);
    }

    @Override
    public void onBindViewHolder(RecordHolder holder, int position) {

        StuRecordInfo.TableBean item = records.get(position);
        String title = item.getTitleText();
        holder.titleView.setText(title);
        String bookTitle = item.getBookname();
        // A null or empty book name writes "", so a recycled row does not keep the previous
        // record's book.
        if (!TextUtils.isEmpty(bookTitle)) {
            holder.bookView.setText(bookTitle);
        } else {
            holder.bookView.setText("");
        }
        String right = item.getMark();
        holder.markView.setText(right);

        String date = item.getAnswerDate();
        // The raw answer date is reformatted by TextFormatUtil before display. The input format it
        // accepts is defined there.
        String dateFMT = TextFormatUtil.formatChineseDate(date);
        holder.dateView.setText(dateFMT);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // This is the position captured at bind time. It stays accurate only while the
                    // list does not change without the row being rebound.
                    itemClickListener.onViewClick(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Delegates to RecyclerView, whose default returns 0 for every position, so all rows share
        // one layout.
        return super.getItemViewType(position);
    }

    public class RecordHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView markView;
        public TextView bookView;
        public TextView dateView;

        public RecordHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvQTitle);
            markView = itemView.findViewById(R.id.tvP);
            bookView = itemView.findViewById(com.wh.tlbfb.qv.R.id.tvBookTitle);
            dateView = itemView.findViewById(R.id.tvDate);
        }
    }
}
