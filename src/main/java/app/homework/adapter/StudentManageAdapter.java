/*
 * Shows a numbered list of students, each row with a position number, name, round head picture and
 * remove button, followed by a "没有更多" footer row. Head pictures load through Glide into a per-row
 * SimpleTarget kept on the ViewHolder, and each bind clears that row's earlier request before
 * starting a new one. Taps on remove go to the PageChangeListener from setOnClickActionListener,
 * while taps on the row go to the base adapter's item click listener.
 */
package app.homework.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.base.view.RoundImageView;
import com.wh.eng100.teacher.hw.R;
import com.wh.teacher.homework.bean.StudentManageBean;

import app.common.widget.listener.PageChangeListener;
import app.config.ApiUrls;
import app.permission.glide.GlideApi;
import app.ui.dialog.BaseRecyclerAdapter;
import app.util.AppUtils;

import java.util.List;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class StudentManageAdapter extends BaseRecyclerAdapter<StudentManageBean.TableBean, StudentManageAdapter.ViewHolder> {
    /**
     * Receives remove-button taps; it is set through setOnClickActionListener and read at click
     * time.
     */
    private PageChangeListener clickListener;

    public StudentManageAdapter(AppCompatActivity activity, List<StudentManageBean.TableBean> items) {
        super(activity, items);
    }

    @Override
    public void onInit() {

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
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_student_manage, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindItem(@NonNull final ViewHolder holder, final int position) {
        StudentManageBean.TableBean item = getItems().get(position);
        holder.getNumberView().setText(String.valueOf(position + 1));
        holder.getNameView().setText(item.getRealName());

        // A recycled row may still have a load running for its earlier student; clearing that
        // target cancels it, so a late image cannot land on the wrong row.
        if (holder.headTarget != null) {
            Glide.with(AppUtils.getAppContext()).clear(holder.headTarget);
        }
        // Loads the picture path passed through ApiUrls.withBaseUrl, centre-cropped and sized to
        // x45 by x45 pixels, and caches the resized result on disk rather than the full source.
        holder.headTarget = GlideApi.withContext(AppUtils.getAppContext())
                .asDrawable()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .override(AppUtils.getDimensionPixelSize(R.dimen.x45),
                        AppUtils.getDimensionPixelSize(R.dimen.x45))
                .load(ApiUrls.withBaseUrl(item.getHeadPic()))
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        // The drawable is set by hand because the target is not bound to the image
                        // view; until it arrives, the view keeps whatever drawable it already
                        // showed.
                        if (holder.getHeadImageView() != null) {
                            holder.getHeadImageView().setImageDrawable(resource);
                        }
                    }
                });

        holder.getRemoveView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // The first argument is always 0 here; the second is the position captured
                    // when the row was bound, not read at click time.
                    clickListener.onPageChanged(0, position);
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getItemClickListener() != null) {
                    getItemClickListener().onItemClick(v, position);
                }
            }
        });
    }

    public void setOnClickActionListener(PageChangeListener listener) {
        this.clickListener = listener;
    }


    public class ViewHolder extends FooterViewHolder {
        private TextView numberView;
        private RoundImageView headImageView;
        private TextView nameView;
        private TextView removeView;
        /**
         * The row's current Glide target, kept so the next bind of this row can clear it.
         */
        private SimpleTarget<Drawable> headTarget;

        public ViewHolder(View itemView) {
            super(itemView);

            numberView = itemView.findViewById(R.id.tvStudentNum);
            headImageView = itemView.findViewById(R.id.imageStudentHead);
            nameView = itemView.findViewById(R.id.tvStudentName);
            removeView = itemView.findViewById(R.id.tvRemove);
        }

        public TextView getNumberView() {
            return numberView;
        }

        public TextView getNameView() {
            return nameView;
        }

        public TextView getRemoveView() {
            return removeView;
        }

        public RoundImageView getHeadImageView() {
            return headImageView;
        }
    }
}
