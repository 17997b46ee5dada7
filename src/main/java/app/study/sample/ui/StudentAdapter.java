/*
 * Lists students as tappable cells that show an avatar and a name. The adapter inflates a cell and
 * leaves all binding to the holder's bindData. That method reads the student at the given
 * position, loads the avatar through Glide, and reports taps on the cell container with the
 * holder's current position.
 */
package app.study.sample.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.base.view.RoundImageView;
import com.gardavio.eng100.teacher.bean.StudentInfo;

import app.common.widget.listener.ViewClickListener;
import app.config.ApiUrls;
import app.permission.glide.GlideApi;
import app.util.AppUtils;

import java.util.List;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.DrawableImageViewTarget;

public class StudentAdapter extends RecyclerView.Adapter<StudentAdapter.StudentHolder> {
    private final List<StudentInfo.TableBean> students;
    private final ViewClickListener itemClickListener;

    public StudentAdapter(List<StudentInfo.TableBean> students, ViewClickListener listener) {
        this.students = students;
        this.itemClickListener = listener;
    }

    @Override
    public StudentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext())
                .inflate(com.gardavio.eng100.teacher.R.layout.item_stu_table, parent, false);
        return new StudentHolder(layout);
    }

    @Override
    public void onBindViewHolder(StudentHolder holder, int position) {
        holder.bindData(position);
    }

    @Override
    public int getItemCount() {
        return students.size();
    }

    public class StudentHolder extends RecyclerView.ViewHolder {
        public RelativeLayout container;
        public RoundImageView headerImage;
        public TextView nameView;

        public StudentHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(com.wh.listen.talk.R.id.rlContainer);
            headerImage = itemView.findViewById(com.gardavio.eng100.teacher.R.id.imageStuHeader);
            nameView = itemView.findViewById(com.gardavio.eng100.teacher.R.id.tvStuName);
        }

        /**
         * Runs on every bind. The tap handler is replaced each time, so it always belongs to this
         * holder.
         */
        private void bindData(int position) {
            StudentInfo.TableBean item = students.get(position);
            String headerUrl = item.getHeadPic();
            String name = item.getRealName();
            // A null or empty name shows a fixed fallback label, which also clears any name left
            // from a recycled cell.
            if (!TextUtils.isEmpty(name)) {
                nameView.setText(name);
            } else {
                nameView.setText("未知姓名");
            }

            // Expands the stored avatar path into a full address before loading.
            headerUrl = ApiUrls.withBaseUrl(headerUrl);
            // The view target puts the loaded drawable on this holder's avatar view and replaces any
            // earlier request made for the same view.
            DrawableImageViewTarget target = new DrawableImageViewTarget(headerImage);

            // Skipping both the memory and disk caches means every bind fetches the avatar again.
            // The same default head image shows while loading and when loading fails, and no
            // animation or transform is applied.
            GlideApi.withContext(AppUtils.getAppContext())
                    .asDrawable()
                    .dontAnimate()
                    .dontTransform()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .load(headerUrl)
                    .placeholder(com.wh.tlbfb.qv.R.mipmap.girl_head)
                    .error(com.wh.tlbfb.qv.R.mipmap.girl_head)
                    .into(target);

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // The position is read when the tap happens, so it follows moved rows. It
                        // is NO_POSITION (-1) while the cell is being removed.
                        itemClickListener.onViewClick(v, getAdapterPosition());
                    }
                }
            });
        }

    }
}
