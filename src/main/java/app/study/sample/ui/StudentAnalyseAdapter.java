/*
 * Lists students with an avatar, a name and a score derived from each student's mark, and reports
 * row taps with the row's current position. Binding reads the student at the position, writes the
 * name and the scaled score, and loads the avatar through Glide. The list is held by reference, so
 * the owner must notify the adapter after changing it.
 */
package app.study.sample.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.base.view.RoundImageView;
import com.gardavio.eng100.teacher.bean.StudentAnalyseInfo;

import app.common.widget.listener.ViewClickListener;
import app.config.ApiUrls;
import app.permission.glide.GlideApi;
import app.util.AppUtils;
import app.util.TextFormatUtil;

import java.util.List;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class StudentAnalyseAdapter extends RecyclerView.Adapter<StudentAnalyseAdapter.StudentAnalyseHolder> {
    private final List<StudentAnalyseInfo.DataBean> students;
    /**
     * May be null, in which case row taps are ignored.
     */
    private ViewClickListener itemClickListener;

    public StudentAnalyseAdapter(List<StudentAnalyseInfo.DataBean> students, ViewClickListener listener) {
        itemClickListener = listener;
        this.students = students;
    }

    @NonNull
    @Override
    public StudentAnalyseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext())
                .inflate(com.gardavio.eng100.teacher.R.layout.item_study_analyse, parent, false);
        return new StudentAnalyseHolder(layout);
    }

    @Override
    public int getItemCount() {
        return students.size();
    }

    @Override
    public void onBindViewHolder(@NonNull StudentAnalyseHolder holder, int position) {
        StudentAnalyseInfo.DataBean item = students.get(position);
        String headUrl = item.getHeadPic();
        int rightCount = item.getMark();
        String name = item.getRealName();
        holder.nameView.setText(name);
        // The integer mark is multiplied by 0.3, and the resulting double is turned into text
        // before TextFormatUtil formats it. For example, a mark of 5 becomes "1.5" before
        // formatting.
        holder.rightView.setText(TextFormatUtil.formatDecimal(String.valueOf(rightCount * 0.3)));

        headUrl = ApiUrls.withBaseUrl(headUrl);
        // The avatar is fetched fresh on every bind, with no memory or disk cache, no animation
        // and no transform. boy_head shows while loading, and also in place of the image when the
        // address passed to load is null.
        GlideApi.withContext(AppUtils.getAppContext())
                .asDrawable()
                .dontAnimate()
                .dontTransform()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .load(headUrl)
                .fallback(com.wh.tlbfb.qv.R.mipmap.boy_head)
                .placeholder(com.wh.tlbfb.qv.R.mipmap.boy_head)
                .into(holder.headerImage);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The position is read when the tap happens rather than at bind time, so it
                    // stays correct after rows move.
                    itemClickListener.onViewClick(v, holder.getAdapterPosition());
                }
            }
        });
    }


    public class StudentAnalyseHolder extends RecyclerView.ViewHolder {
        public RoundImageView headerImage;
        public TextView nameView;
        public TextView rightView;

        public StudentAnalyseHolder(View itemView) {
            super(itemView);
            headerImage = itemView.findViewById(com.gardavio.eng100.teacher.R.id.imageStuHeader);
            nameView = itemView.findViewById(com.gardavio.eng100.teacher.R.id.tvStuName);
            rightView = itemView.findViewById(com.gardavio.eng100.teacher.R.id.tvRight);
        }
    }
}
