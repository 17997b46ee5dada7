/*
 * Shows game messages as list rows. Each GameMessage.TableBean is bound to a MessageHolder that
 * displays the poster's name, school, round avatar and an expandable comment, and the base adapter
 * adds a footer with fixed text. Avatars are fetched asynchronously through Glide into a target
 * kept on the holder, so each rebind first cancels the holder's previous request before starting
 * its own.
 */
package app.game.ui;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.base.view.MoreTextView;
import com.gardavio.eng100.base.view.RoundImageView;
import com.gardavio.eng100.game.R;
import com.gardavio.eng100.game.bean.GameMessage;

import app.config.ApiUrls;
import app.ui.dialog.BaseRecyclerAdapter;
import app.util.AppUtils;
import app.permission.glide.GlideApi;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.List;

public class MessageAdapter extends BaseRecyclerAdapter<GameMessage.TableBean, MessageAdapter.MessageHolder> {


    public MessageAdapter(AppCompatActivity activity, List<GameMessage.TableBean> itemList) {
        super(activity, itemList);
    }

    @Override
    public void onInit() {
    }

    /**
     * Returning true makes the base adapter add a footer row after the messages, with the text
     * from getFooterText.
     */
    @Override
    public boolean hasFooter() {
        return true;
    }

    @Override
    public String getFooterText() {
        return "加油到底";
    }

    @Override
    public MessageHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new MessageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false));
    }

    @Override
    public void onBindItem(@NonNull final MessageHolder holder, int position) {
        final GameMessage.TableBean item = getItems().get(position);
        // The real name goes to tvUserName, the school name to tvSchoolName, and the avatar to
        // imageHeader.
        holder.userName.setText(item.getRealName());
        String schoolName = item.getSchoolName();
        holder.schoolName.setText(schoolName);
        // A recycled holder may still have a pending avatar load for the item it showed before;
        // clearing that target cancels it, so the old picture cannot land on this row after the
        // new one.
        Glide.with(AppUtils.getAppContext()).clear(holder.avatarTarget);
        // Loads the avatar center-cropped at the x35 dimension in both directions and caches the
        // resized result on disk. The target is kept so the next bind of this holder can cancel
        // it.
        holder.avatarTarget = GlideApi.withContext(AppUtils.getAppContext()).asDrawable().centerCrop().diskCacheStrategy(DiskCacheStrategy.RESOURCE).override(AppUtils.getDimensionPixelSize(R.dimen.x35), AppUtils.getDimensionPixelSize(R.dimen.x35)).load(ApiUrls.withBaseUrl(item.getHeadPic())).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                holder.headImage.setImageDrawable(drawable);
            }
        });
        // The comment is handed to MoreTextView with a limit of 100 and a click handler that does
        // nothing.
        holder.comment.setExpandableText(item.getComment(), 100, holder.comment, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    public class MessageHolder extends FooterViewHolder {

        private RoundImageView headImage;
        private TextView userName;
        private TextView schoolName;
        private MoreTextView comment;
        /**
         * Target of the avatar request most recently started for this holder; null until the first
         * bind.
         */
        private SimpleTarget<Drawable> avatarTarget;

        public MessageHolder(View itemView) {
            super(itemView);
            headImage = itemView.findViewById(R.id.imageHeader);
            userName = itemView.findViewById(R.id.tvUserName);
            schoolName = itemView.findViewById(R.id.tvSchoolName);
            comment = itemView.findViewById(R.id.tvMessageContent);
        }
    }
}
