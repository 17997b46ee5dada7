/*
 * Adapts a list of resource table entries to rows that show a title, a count text and a thumbnail.
 * getView reuses recycled row views, keeping a ViewHolder in the row's tag and the row position in
 * the image view's tag. Each thumbnail is loaded with Glide from the API base URL and applied only
 * if the image view still holds the position it was requested for.
 */
package app.resource.list;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardavio.eng100.base.utils.glide.RoundedCornersTransformation;
import com.gardavio.eng100.base.view.RoundedImageView;
import com.gardavio.eng100.teacher.R;
import com.gardavio.eng100.teacher.bean.ResourceInfo;

import app.config.ApiUrls;
import app.permission.glide.GlideApi;
import app.util.AppUtils;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.List;

public class ResourceAdapter extends BaseAdapter {

    /**
     * Backing list read by every count, item and view lookup.
     */
    private final List<ResourceInfo.TableBean> tables;

    public ResourceAdapter(List<ResourceInfo.TableBean> tables) {
        this.tables = tables;
    }

    @Override
    public int getCount() {
        return tables.size();
    }

    @Override
    public Object getItem(int position) {
        return tables.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow positions, not items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_resource, parent, false);
        }
        // getHolder creates the holder only on the first use of a view and stores it in the view's
        // tag, so recycled views skip the findViewById calls.
        ViewHolder holder = getHolder(convertView);
        ResourceInfo.TableBean info = tables.get(position);
        holder.titleView.setText(info.getSTitle());
        holder.countView.setText("256");

        final int pos = position;
        final ViewHolder finalHolder = holder;
        SimpleTarget targetIntro = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                // the view may have been recycled for another row meanwhile
                int currentPosition = (int) finalHolder.imageView.getTag();
                // Example: a view showing row 3 is reused for row 10 before row 3's image arrives;
                // the tag is then 10, so the late bitmap for row 3 is dropped.
                if (pos == currentPosition) {
                    finalHolder.imageView.setRoundedBitmap(bitmap, AppUtils.getDimensionPixelSize(com.wh.listen.talk.R.dimen.x8), 15);
                }
            }
        };
        // The tag is set before the load starts, so the callback has a position to compare
        // against; it is the image view's tag, separate from the row view's holder tag.
        holder.imageView.setTag(pos);
        GlideApi.withContext(AppUtils.getAppContext())
                .asBitmap()
                .dontTransform()
                .centerInside()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .load(ApiUrls.withBaseUrl(info.getSThumbPic()))
                .optionalTransform(new RoundedCornersTransformation(AppUtils.getDimensionPixelSize(com.wh.listen.fullmarks.R.dimen.x5), 0, RoundedCornersTransformation.CornerType.ALL))
                .into(targetIntro);

        return convertView;
    }

    private ViewHolder getHolder(View convertView) {
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        return holder;
    }

    public static class ViewHolder {
        public TextView titleView;
        public RoundedImageView imageView;
        public TextView countView;

        public ViewHolder(View view) {
            titleView = view.findViewById(com.wh.tlbfb.qv.R.id.tv_title);
            imageView = view.findViewById(R.id.image_left);
            countView = view.findViewById(R.id.tvReadCount);
        }
    }
}
