/*
 * Renders a ranking list whose first row shows the current user's own result from userData and
 * whose later rows show entries from getItems(), shifted down by one. getExtraCount adds one row
 * on top of the items, and a footer with fixed text is switched on. getContentView chooses a
 * layout per row type, caches a RankViewHolder in each row's tag through getViewHolder, and loads
 * avatars asynchronously with Glide. Each Glide callback checks the avatar view's tag so that a
 * recycled row keeps the right picture.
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
import app.ui.dialog.LoadMoreListAdapter;
import app.util.DateUtil;
import app.util.TextFormatUtil;
import app.util.AppUtils;
import app.permission.glide.GlideApi;

import java.util.List;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class RankListAdapter extends LoadMoreListAdapter<GameRank.RankDataBean> {
    /**
     * Data for the pinned top row; it is fixed at construction and read each time row 0 is bound.
     */
    private final GameRank.UserDataBean userData;
    private int selection = 0;

    public RankListAdapter(AppCompatActivity activity, List<GameRank.RankDataBean> rankDataBeans, GameRank.UserDataBean userDataBean) {
        super(activity, rankDataBeans);
        this.userData = userDataBean;
    }

    @Override
    public void onInit() {
    }

    @Override
    public int getExtraCount() {
        return 1;
    }

    @Override
    public Object getExtraItem(int position) {
        return "";
    }

    @Override
    public String getFooterText() {
        return "加油到底";
    }

    @Override
    public boolean hasFooter() {
        return true;
    }

    @Override
    public int getItemType(int position) {
        // Only position 0 is the user's own row; every other position is a ranked entry.
        if (position == 0) {
            //显示我的数据
            return 0;
        }
        return 1;
    }

    @Override
    public View getContentView(int position, View convertView, ViewGroup parent) {
        View view;
        // Both branches share RankViewHolder, so every view id the holder fills that is used here
        // must exist in both item_rank_myself and item_rank.
        if (getItemViewType(position) == 0) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rank_myself, parent, false);
            }
            final RankViewHolder holder = getViewHolder(convertView);
            // INVISIBLE rather than GONE keeps the rank column's space, so the own row lines up
            // with the ranked rows.
            holder.sortNumImage.setVisibility(View.INVISIBLE);
            holder.sortNumText.setVisibility(View.INVISIBLE);
            final String headpic = userData.getHeadPic();
            String realName = userData.getRealName();
            String schoolName = userData.getSchoolName();
            String stageMark = userData.getStageMark();
            String stageTime = userData.getStageTime();
            // Boolean.valueOf(String) yields true only for "true", ignoring case, so null or any
            // other text counts as not answered.
            Boolean isAnswered = Boolean.valueOf(userData.getIsAnswered());
            holder.nameText.setText(realName);
            String score = TextFormatUtil.formatDecimal(stageMark);
            // An unanswered user gets the "no stage" text instead of the score and time block; the
            // answered branch re-shows the block because a recycled view may have hidden it.
            if (!isAnswered) {
                holder.scoreTimeLayout.setVisibility(View.GONE);
                holder.noScrossStageText.setVisibility(View.VISIBLE);
            } else {
                holder.noScrossStageText.setVisibility(View.GONE);
                holder.scoreTimeLayout.setVisibility(View.VISIBLE);
                holder.scoreText.setText(score + "分");
                // stageTime must be a decimal long string; Long.valueOf throws
                // NumberFormatException otherwise.
                holder.answerTimeText.setText(DateUtil.formatTimeMillis(Long.valueOf(stageTime)));
            }
            holder.schoolText.setText(schoolName);
            // The tag records which image this view currently wants; the callback below applies a
            // loaded drawable only if the tag still matches, which drops late results for a row
            // that has since been rebound.
            holder.avatarImage.setTag(headpic);
            // Loads a square image of x35 pixels per side, center-cropped with no animation, and
            // caches the resized result on disk.
            GlideApi.withContext(AppUtils.getAppContext()).asDrawable().centerCrop().dontAnimate().diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .override(AppUtils.getDimensionPixelSize(R.dimen.x35), AppUtils.getDimensionPixelSize(R.dimen.x35))
                    .load(ApiUrls.withBaseUrl(headpic)).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    if (holder.avatarImage.getTag().equals(headpic))
                        holder.avatarImage.setImageDrawable(resource);
                }
            });
            // The own row uses a light tinted background; ranked rows reset to white below, so the
            // two kinds stay distinct.
            holder.containerLayout.setBackgroundColor(Color.parseColor("#f5fdff"));
            view = convertView;
        } else {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rank, parent, false);
            }
            final RankViewHolder holder = getViewHolder(convertView);
            holder.noScrossStageText.setVisibility(View.GONE);
            holder.scoreTimeLayout.setVisibility(View.VISIBLE);
            // Positions 1 to 3 show a medal image and blank the number text. From 4 on the number
            // text shows the position itself, which equals the rank because row 0 is the user's
            // own row.
            if (position <= 3) {
                holder.sortNumImage.setVisibility(View.VISIBLE);
                holder.sortNumText.setText("");
                if (position == 1) {
                    holder.sortNumImage.setImageDrawable(AppUtils.getDrawable(R.mipmap.ic_num_one));
                } else if (position == 2) {
                    holder.sortNumImage.setImageDrawable(AppUtils.getDrawable(R.mipmap.ic_num_two));
                } else if (position == 3) {
                    holder.sortNumImage.setImageDrawable(AppUtils.getDrawable(R.mipmap.ic_num_three));
                }
            } else {
                holder.sortNumImage.setVisibility(View.INVISIBLE);
                holder.sortNumText.setVisibility(View.VISIBLE);
                holder.sortNumText.setText(String.valueOf(position));
            }
            // Converts the list row to an index into getItems(); for example, row 1 reads item 0.
            int itemPosition = position - 1;
            // When position - 1 is past the item list, nothing below is bound for this row.
            if (itemPosition < getItems().size()) {
                final GameRank.RankDataBean data = getItems().get(itemPosition);
                final String stageTime = data.getStageTime();
                String stageMark = data.getStageMark();
                final String headpic = data.getHeadPic();
                // Drops a fraction that parses as zero: "20.0" becomes "20" and "20.00" becomes
                // "20", while "20.5" is kept. "20." (dot last) and ".5" (dot at index 0) are left
                // as they are. A fraction that is not a valid int makes Integer.valueOf throw.
                int dotIndex = stageMark.lastIndexOf(".");
                if (dotIndex > 0 && dotIndex != (stageMark.length() - 1)) {
                    String stageMarkValue = stageMark.substring(dotIndex + 1, stageMark.length());
                    if (Integer.valueOf(stageMarkValue) == 0) {
                        //小数点后为0的情况，如：20.0
                        stageMark = stageMark.substring(0, dotIndex);
                    }
                }
                final String score = stageMark;
                holder.scoreText.setText(score + "分");
                holder.nameText.setText(data.getRealName());
                holder.answerTimeText.setText(DateUtil.formatTimeMillis(Long.valueOf(stageTime)));
                holder.schoolText.setText(data.getSchoolName());
                holder.avatarImage.setTag(headpic);
                GlideApi.withContext(AppUtils.getAppContext()).asDrawable().centerCrop().dontAnimate().diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .override(AppUtils.getDimensionPixelSize(R.dimen.x35), AppUtils.getDimensionPixelSize(R.dimen.x35))
                        .load(ApiUrls.withBaseUrl(data.getHeadPic())).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        if (holder.avatarImage.getTag().equals(headpic))
                            holder.avatarImage.setImageDrawable(resource);
                    }
                });
                // Resets the background because this view may be reused from a row that was
                // colored differently.
                holder.containerLayout.setBackgroundColor(AppUtils.getColor(R.color.white));
            }
            view = convertView;
        }
        return view;
    }

    /**
     * Reuses the holder stored in the row view's tag and creates and stores one only on first use,
     * so findViewById runs once per inflated view.
     */
    public RankViewHolder getViewHolder(View view) {
        RankViewHolder holder = (RankViewHolder) view.getTag();
        if (holder == null) {
            holder = new RankViewHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

    public static class RankViewHolder {
        private RoundImageView avatarImage;
        private TextView nameText;
        private TextView sortNumText;
        private ImageView sortNumImage;
        private TextView scoreText;
        private TextView answerTimeText;
        private TextView schoolText;
        private View lineView;
        private ConstraintLayout containerLayout;
        private TextView noScrossStageText;
        private LinearLayout scoreTimeLayout;

        public RankViewHolder(View view) {
            avatarImage = view.findViewById(R.id.imageHeader);
            nameText = view.findViewById(R.id.tvUserName);
            sortNumText = view.findViewById(R.id.tvSortNum);
            sortNumImage = view.findViewById(R.id.imageSortNum);
            scoreText = view.findViewById(R.id.tvScore);
            answerTimeText = view.findViewById(R.id.tvAnswerTime);
            schoolText = view.findViewById(R.id.tvSchoolName);
            noScrossStageText = view.findViewById(R.id.tvNoScrossStage);
            lineView = view.findViewById(R.id.lineView);
            scoreTimeLayout = view.findViewById(R.id.llScoreTime);
            containerLayout = view.findViewById(R.id.consContainer);
        }

    }
}
