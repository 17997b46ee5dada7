/*
 * Binds resource items into a RecyclerView list. Each row shows a title, a read count and a
 * rounded thumbnail, and a tap is passed to the listener with the item's current index. The data
 * list is the one the caller hands in, so the caller's in-place changes and notify calls decide
 * what is shown. A footer with a fixed label is enabled, and no extra rows are counted.
 */
package g.s.a.e.b.resource.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.base.utils.glide.RoundedCornersTransformation;
import com.gardavio.eng100.teacher.R;
import com.gardavio.eng100.teacher.bean.ResourceInfo;

import com.bumptech.glide.load.MultiTransformation;

import app.config.ApiUrls;
import app.ui.dialog.BaseRecyclerAdapter;
import app.common.widget.listener.ViewClickListener;
import app.util.AppUtils;
import app.permission.glide.GlideApi;

import io.reactivex.annotations.Nullable;

import java.util.List;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class ResourceAdapter extends BaseRecyclerAdapter<ResourceInfo.TableBean, ResourceAdapter.ViewHolder> {

    /**
     * May be null, in which case row clicks are ignored.
     */
    private final ViewClickListener listener;

    public ResourceAdapter(AppCompatActivity activity, List<ResourceInfo.TableBean> data, ViewClickListener listener) {
        super(activity, data);
        this.listener = listener;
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
    public int getExtraCount() {
        return 0;
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_resource, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindItem(final ViewHolder holder, int position) {
        // The click reads getAdapterPosition when it fires instead of capturing position. Items
        // inserted above by notifyItemRangeInserted shift rows without rebinding them, so a
        // captured index would be stale.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onViewClick(view, holder.getAdapterPosition());
                }
            }
        });
        ResourceInfo.TableBean resourceInfo = getItems().get(position);
        holder.titleView.setText(resourceInfo.getSTitle());
        holder.readCountView.setText(resourceInfo.getReadCount());
        // The thumbnail is fetched at a fixed x55 square size, center-cropped and then given x5
        // rounded corners on all four sides. It is cached on disk in every form and faded in over
        // 300 ms.
        GlideApi.withContext(AppUtils.getAppContext())
                .asDrawable()
                .load(ApiUrls.withBaseUrl(resourceInfo.getSThumbPic()))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(AppUtils.getDimensionPixelSize(com.wh.tlbfb.qv.R.dimen.x55), AppUtils.getDimensionPixelSize(com.wh.tlbfb.qv.R.dimen.x55))
                .optionalTransform(new MultiTransformation<>(new CenterCrop(), new RoundedCornersTransformation(AppUtils.getDimensionPixelSize(com.wh.listen.fullmarks.R.dimen.x5),
                        0, RoundedCornersTransformation.CornerType.ALL)))
                .transition(DrawableTransitionOptions.withCrossFade(300))
                .into(holder.thumbView);
    }


    /**
     * Views are looked up once per inflated row and reused on each bind.
     */
    public class ViewHolder extends BaseRecyclerAdapter.FooterViewHolder {
        @Nullable
        public ImageView thumbView;
        @Nullable
        public TextView titleView;
        @Nullable
        public TextView readCountView;

        public ViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(com.wh.tlbfb.qv.R.id.tv_title);
            thumbView = (ImageView) itemView.findViewById(R.id.image_left);
            readCountView = (TextView) itemView.findViewById(R.id.tvReadCount);
        }
    }
}
