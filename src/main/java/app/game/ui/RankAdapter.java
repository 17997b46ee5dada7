/*
 * Builds a ranking list whose first row is the current user's own result, followed by the ranked
 * entries and a footer from the base adapter. Row 0 reads the UserDataBean given to the
 * constructor and uses its own layout. Row n, for n of at least 1, shows list item n-1, with a
 * medal image for ranks 1 to 3 and the plain number above that. Scores and times arrive as strings
 * and are formatted on bind. Avatars load through Glide, and a view tag guards rank rows against
 * late results.
 */
package app.game.ui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardavio.eng100.base.view.RoundImageView;
import com.gardavio.eng100.game.R;
import com.gardavio.eng100.game.bean.GameRank;

import app.config.ApiUrls;
import app.ui.dialog.BaseRecyclerAdapter;
import app.util.AppUtils;
import app.util.DateUtil;
import app.util.TextFormatUtil;
import app.permission.glide.GlideApi;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.List;

public class RankAdapter extends BaseRecyclerAdapter<GameRank.RankDataBean, RankAdapter.RankHolder> {

    /**
     * Current user's entry, shown in row 0; it must be non-null by the time that row is bound.
     */
    private final GameRank.UserDataBean userData;
    private int defaultIndex = 0;

    public RankAdapter(AppCompatActivity activity, List<GameRank.RankDataBean> list, GameRank.UserDataBean userDataBean) {
        super(activity, list);
        userData = userDataBean;
    }

    @Override
    public void onInit() {
    }

    /**
     * Counts one row beyond the list for the user's own entry at position 0, which shifts every
     * ranked item down by one position.
     */
    @Override
    public int getExtraCount() {
        return 1;
    }

    @Override
    public boolean hasFooter() {
        return true;
    }

    /**
     * Type 0 selects the item_rank_myself layout in onCreateItemViewHolder and the own-entry
     * branch in onBindItem; every other position is type 1.
     */
    @Override
    public int getItemType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public String getFooterText() {
        return "加油到底";
    }

    @Override
    public RankHolder onCreateItemViewHolder(ViewGroup parent, int i) {
        if (i == 0) {
            return new RankHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rank_myself, parent, false));
        } else {
            return new RankHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rank, parent, false));
        }
    }

    @Override
    public void onBindItem(@NonNull final RankHolder holder, int position) {
        final int itemViewType = getItemViewType(position);
        if (itemViewType == 0) {
            // INVISIBLE keeps the space of the rank image and number while hiding them.
            holder.sortNumImage.setVisibility(View.INVISIBLE);
            holder.sortNum.setVisibility(View.INVISIBLE);
            String headPic = userData.getHeadPic();
            String realName = userData.getRealName();
            String schoolName = userData.getSchoolName();
            String stageMark = userData.getStageMark();
            String stageTime = userData.getStageTime();
            holder.userName.setText(realName);
            String mark = TextFormatUtil.formatDecimal(stageMark);
            // A stage time of "0" marks a stage not passed: the score and time block is hidden and
            // the no-pass label is shown instead. Any other value must parse as a long for
            // DateUtil.formatTimeMillis, otherwise Long.valueOf throws; a null time also reaches
            // Long.valueOf and throws.
            if ("0".equals(stageTime)) {
                holder.scoreTime.setVisibility(View.GONE);
                holder.noCrossStage.setVisibility(View.VISIBLE);
            } else {
                holder.noCrossStage.setVisibility(View.GONE);
                holder.scoreTime.setVisibility(View.VISIBLE);
                holder.score.setText(mark + "分");
                holder.answerTime.setText(DateUtil.formatTimeMillis(Long.valueOf(stageTime)));
            }
            holder.schoolName.setText(schoolName);
            GlideApi.withContext(AppUtils.getAppContext()).asDrawable().centerCrop().diskCacheStrategy(DiskCacheStrategy.RESOURCE).override(AppUtils.getDimensionPixelSize(R.dimen.x35), AppUtils.getDimensionPixelSize(R.dimen.x35)).load(ApiUrls.withBaseUrl(headPic)).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                    holder.headImage.setImageDrawable(drawable);
                }
            });

            // Row 0 gets a fixed tinted background, while rank rows are set to white at the end of
            // their branch.
            holder.container.setBackgroundColor(Color.parseColor("#f5fdff"));
        } else {
            // Rank rows always show the score and time block and hide the no-pass label.
            holder.noCrossStage.setVisibility(View.GONE);
            holder.scoreTime.setVisibility(View.VISIBLE);
            // Positions 1 to 3 use medal images and clear the number text; for example, position 2
            // shows ic_num_two.
            if (position <= 3) {
                holder.sortNumImage.setVisibility(View.VISIBLE);
                holder.sortNum.setText("");
                if (position == 1) {
                    holder.sortNumImage.setImageDrawable(AppUtils.getDrawable(R.mipmap.ic_num_one));
                } else if (position == 2) {
                    holder.sortNumImage.setImageDrawable(AppUtils.getDrawable(R.mipmap.ic_num_two));
                } else if (position == 3) {
                    holder.sortNumImage.setImageDrawable(AppUtils.getDrawable(R.mipmap.ic_num_three));
                }
            } else {
                // Because row 0 is the user's entry, position equals rank from here on: position 4
                // shows "4" and binds list index 3.
                holder.sortNumImage.setVisibility(View.INVISIBLE);
                holder.sortNum.setVisibility(View.VISIBLE);
                holder.sortNum.setText(String.valueOf(position));
            }
            // the first row is the user's own entry
            int index = position - 1;
            // Guards the list read; a position whose index falls outside the list leaves the row's
            // texts and avatar as they were.
            if (index < getItems().size()) {
                final GameRank.RankDataBean item = getItems().get(index);
                String stageTime = item.getStageTime();
                String stageMark = item.getStageMark();
                // Drops an all-zero fraction from the score. In "95.0" the dot is at 2 and the
                // fraction "0" parses to 0, giving "95", while "95.5" is kept. A dot at the start
                // or end, as in ".5" or "95.", skips the check. A fraction that is not a decimal
                // integer, or is too long for an int, makes Integer.valueOf throw.
                int with = stageMark.lastIndexOf(".");
                if (with > 0 && with != stageMark.length() - 1) {
                    Integer lastNumber = Integer.valueOf(stageMark.substring(with + 1, stageMark.length()));
                    if (lastNumber == 0) {
                        stageMark = stageMark.substring(0, with);
                    }
                }
                holder.score.setText(stageMark + "分");
                holder.userName.setText(item.getRealName());
                holder.answerTime.setText(DateUtil.formatTimeMillis(Long.valueOf(stageTime)));
                holder.schoolName.setText(item.getSchoolName());
                // The URL object is stored as a tag on the avatar view before loading, so a
                // recycled holder carries the URL of its latest bind.
                final Object headUrl = ApiUrls.withBaseUrl(item.getHeadPic());
                holder.headImage.setTag(R.id.imageHeader, headUrl);
                GlideApi.withContext(AppUtils.getAppContext()).asDrawable().centerCrop().diskCacheStrategy(DiskCacheStrategy.RESOURCE).override(AppUtils.getDimensionPixelSize(R.dimen.x35), AppUtils.getDimensionPixelSize(R.dimen.x35)).load(headUrl).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                        // Compares with the tag by reference. If the holder was rebound to another
                        // item before this load finished, the tag holds a different object and the
                        // stale drawable is dropped.
                        if (holder.headImage.getTag(R.id.imageHeader) != headUrl) {
                            return;
                        }
                        holder.headImage.setImageDrawable(drawable);
                    }
                });
                holder.container.setBackgroundColor(AppUtils.getColor(R.color.white));
            }
        }
    }

    /**
     * Holder shared by both layouts; every view is looked up by id, whichever layout was inflated.
     */
    public class RankHolder extends FooterViewHolder {

        private ImageView sortNumImage;
        private TextView sortNum;
        private RoundImageView headImage;
        private TextView userName;
        private LinearLayout scoreTime;
        private TextView noCrossStage;
        private TextView score;
        private TextView answerTime;
        private TextView schoolName;
        private final View lineView;
        private ConstraintLayout container;

        public RankHolder(View itemView) {
            super(itemView);
            headImage = itemView.findViewById(R.id.imageHeader);
            userName = itemView.findViewById(R.id.tvUserName);
            sortNum = itemView.findViewById(R.id.tvSortNum);
            sortNumImage = itemView.findViewById(R.id.imageSortNum);
            score = itemView.findViewById(R.id.tvScore);
            answerTime = itemView.findViewById(R.id.tvAnswerTime);
            schoolName = itemView.findViewById(R.id.tvSchoolName);
            noCrossStage = itemView.findViewById(R.id.tvNoScrossStage);
            lineView = itemView.findViewById(R.id.lineView);
            scoreTime = itemView.findViewById(R.id.llScoreTime);
            container = itemView.findViewById(R.id.consContainer);
        }
    }
}
