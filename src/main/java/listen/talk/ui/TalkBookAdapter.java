/*
 * Shows one card per practice part, with title, cover image, answered and total counts, a progress
 * bar and a hint line taken from a string array. The constructor fixes one array index per list
 * position through MathUtils.randomUniqueInts, and onBindItem reads it by position, so a row shows
 * the same hint across rebinds. Taps go to the base adapter's item click listener with the
 * position current at tap time, and a footer with fixed text is requested.
 */
package listen.talk.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.wh.listen.talk.R;
import com.wh.listen.talk.bean.BranoViaBean;

import app.ui.dialog.BaseRecyclerAdapter;
import app.util.AppUtils;
import app.util.MathUtils;
import app.permission.glide.GlideApi;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

/**
 * description: 开口说列表数据
 */
public class TalkBookAdapter extends BaseRecyclerAdapter<BranoViaBean.TableBean, TalkBookAdapter.TalkBookHolder> {

    private final String[] incentives;
    private final List<Integer> indices;

    public TalkBookAdapter(AppCompatActivity activity, List<BranoViaBean.TableBean> list) {
        super(activity, list);
        incentives = AppUtils.getStringArray(R.array.sample_incentive);
        // Computed once from the size of the list given here; position must stay below that size,
        // since onBindItem reads indices.get(position) and this list is not recomputed.
        indices = MathUtils.randomUniqueInts(0, incentives.length - 1, list.size());
    }

    @Override
    public TalkBookHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listen_talk, parent, false);
        return new TalkBookHolder(itemView);
    }

    @Override
    public void onBindItem(@NonNull TalkBookHolder holder, int position) {
        BranoViaBean.TableBean item = getItems().get(position);
        final String testTitle = item.getPartName();
        final String testCount = item.getSubjectCount();
        final String doneCount = item.getAnsweredCount();
        final String bookImageUri = item.getPicPath();

        holder.progressText.setText(doneCount);
        holder.scheduleText.setText(testCount);
        holder.titleView.setText(testTitle);
        final String incentive = incentives[indices.get(position)];
        holder.hintView.setText(incentive);
        // The image is centre-cropped to the x64 by x90 dimension sizes, cached on disk in all
        // forms and cross-faded in over 300 ms.
        GlideApi.withContext(AppUtils.getAppContext()).asDrawable().diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().transition(DrawableTransitionOptions.withCrossFade(300))
                .override(AppUtils.getDimensionPixelSize(R.dimen.x64), AppUtils.getDimensionPixelSize(R.dimen.x90))
                .load(bookImageUri).into(holder.bookImage);

        // Both counts must be numeric strings; e.g. subject count "10" and answered "4" give a bar
        // at 4 of 10, while the text views show the raw strings.
        holder.progressBar.setMax(Integer.valueOf(testCount));
        holder.progressBar.setProgress(Integer.valueOf(doneCount));

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getItemClickListener() != null) {
                    // getAdapterPosition is read at tap time, so the reported position follows the
                    // holder even if rows shift after binding.
                    getItemClickListener().onItemClick(holder.itemView, holder.getAdapterPosition());
                }
            }
        });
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

    public class TalkBookHolder extends BaseRecyclerAdapter.FooterViewHolder {

        public ImageView bookImage;
        public TextView titleView;
        public ProgressBar progressBar;
        public TextView hintView;
        public TextView progressText;
        public TextView scheduleText;
        public ConstraintLayout container;

        public TalkBookHolder(View itemView) {
            super(itemView);

            bookImage = itemView.findViewById(R.id.item_img_book);
            titleView = itemView.findViewById(R.id.item_book_title);
            progressBar = itemView.findViewById(R.id.book_progress);
            hintView = itemView.findViewById(R.id.item_book_hint);
            progressText = itemView.findViewById(R.id.tv_book_progress);
            scheduleText = itemView.findViewById(R.id.tv_book_schedule);
            container = itemView.findViewById(R.id.consContainer);
        }
    }
}
