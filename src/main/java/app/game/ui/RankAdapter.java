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

/**
 * Position 0 is the current user's own row, built from userData. Positions 1 and up show
 * getItems() shifted down by one, and a footer comes last.
 */
public class RankAdapter extends BaseRecyclerAdapter<GameRank.RankDataBean, RankAdapter.RankHolder> {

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
     * This extra row is the user's own entry at position 0, which has no element in the item list.
     */
    @Override
    public int getExtraCount() {
        return 1;
    }

    @Override
    public boolean hasFooter() {
        return true;
    }

    @Override
    public int getItemType(int position) {
        // Only position 0 gets type 0, which inflates item_rank_myself. onBindItem shows userData
        // only for type 0, so the two must stay in step.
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
            // INVISIBLE rather than GONE keeps the rank column's space, so the name stays aligned
            // with the ranked rows.
            RankHolder.getSortNumImage(holder).setVisibility(View.INVISIBLE);
            RankHolder.getSortNum(holder).setVisibility(View.INVISIBLE);
            String headPic = userData.getHeadPic();
            String realName = userData.getRealName();
            String schoolName = userData.getSchoolName();
            String stageMark = userData.getStageMark();
            String stageTime = userData.getStageTime();
            RankHolder.getUserName(holder).setText(realName);
            // Only the user's mark goes through formatDecimal. Ranked rows trim a zero fraction by
            // hand further down.
            String mark = TextFormatUtil.formatDecimal(stageMark);
            // A stageTime of "0" shows noCrossStage in place of score and time. Any other value is
            // parsed with Long.valueOf, so a null or non-numeric value throws
            // NumberFormatException.
            if ("0".equals(stageTime)) {
                RankHolder.getScoreTime(holder).setVisibility(View.GONE);
                RankHolder.getNoCrossStage(holder).setVisibility(View.VISIBLE);
            } else {
                RankHolder.getNoCrossStage(holder).setVisibility(View.GONE);
                RankHolder.getScoreTime(holder).setVisibility(View.VISIBLE);
                RankHolder.getScore(holder).setText(mark + "分");
                RankHolder.getAnswerTime(holder).setText(DateUtil.formatTimeMillis(Long.valueOf(stageTime)));
            }
            RankHolder.getSchoolName(holder).setText(schoolName);
            GlideApi.withContext(AppUtils.getAppContext()).asDrawable().centerCrop().diskCacheStrategy(DiskCacheStrategy.RESOURCE).override(AppUtils.getDimensionPixelSize(R.dimen.x35), AppUtils.getDimensionPixelSize(R.dimen.x35)).load(ApiUrls.withBaseUrl(headPic)).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                    RankHolder.getHeadImage(holder).setImageDrawable(drawable);
                }
            });

            // The user's row gets a light background. Ranked rows set white explicitly, so the
            // colour never depends on what a holder showed before.
            RankHolder.getContainer(holder).setBackgroundColor(Color.parseColor("#f5fdff"));
        } else {
            // Both visibilities are set on every bind, because a holder can be rebound at a
            // different position.
            RankHolder.getNoCrossStage(holder).setVisibility(View.GONE);
            RankHolder.getScoreTime(holder).setVisibility(View.VISIBLE);
            // Ranks 1 to 3 show an image, and their number text is cleared.
            if (position <= 3) {
                RankHolder.getSortNumImage(holder).setVisibility(View.VISIBLE);
                RankHolder.getSortNum(holder).setText("");
                if (position == 1) {
                    RankHolder.getSortNumImage(holder).setImageDrawable(AppUtils.getDrawable(R.mipmap.ic_num_one));
                } else if (position == 2) {
                    RankHolder.getSortNumImage(holder).setImageDrawable(AppUtils.getDrawable(R.mipmap.ic_num_two));
                } else if (position == 3) {
                    RankHolder.getSortNumImage(holder).setImageDrawable(AppUtils.getDrawable(R.mipmap.ic_num_three));
                }
            } else {
                RankHolder.getSortNumImage(holder).setVisibility(View.INVISIBLE);
                RankHolder.getSortNum(holder).setVisibility(View.VISIBLE);
                // The position equals the rank because the user's own row takes position 0, e.g.
                // position 4 shows "4".
                RankHolder.getSortNum(holder).setText(String.valueOf(position));
            }
            // the first row is the user's own entry
            int index = position - 1;
            // Positions past the end of the list are skipped, and the row keeps the texts of its
            // previous bind.
            if (index < getItems().size()) {
                final GameRank.RankDataBean item = getItems().get(index);
                String stageTime = item.getStageTime();
                String stageMark = item.getStageMark();
                // A zero fraction is dropped: "95.0" and "95.00" become "95", while "95.5" and
                // "95.50" stay. A leading "." or a trailing "." leaves the mark unchanged.
                // Non-digit fraction characters, or a fraction beyond int range, throw
                // NumberFormatException.
                int with = stageMark.lastIndexOf(".");
                if (with > 0 && with != stageMark.length() - 1) {
                    Integer lastNumber = Integer.valueOf(stageMark.substring(with + 1, stageMark.length()));
                    if (lastNumber == 0) {
                        stageMark = stageMark.substring(0, with);
                    }
                }
                RankHolder.getScore(holder).setText(stageMark + "分");
                RankHolder.getUserName(holder).setText(item.getRealName());
                // stageTime is parsed with Long.valueOf, so a null or non-numeric value throws
                // here.
                RankHolder.getAnswerTime(holder).setText(DateUtil.formatTimeMillis(Long.valueOf(stageTime)));
                RankHolder.getSchoolName(holder).setText(item.getSchoolName());
                final Object headUrl = ApiUrls.withBaseUrl(item.getHeadPic());
                RankHolder.getHeadImage(holder).setTag(R.id.imageHeader, headUrl);
                GlideApi.withContext(AppUtils.getAppContext()).asDrawable().centerCrop().diskCacheStrategy(DiskCacheStrategy.RESOURCE).override(AppUtils.getDimensionPixelSize(R.dimen.x35), AppUtils.getDimensionPixelSize(R.dimen.x35)).load(headUrl).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                        if (RankHolder.getHeadImage(holder).getTag(R.id.imageHeader) != headUrl) {
                            return;
                        }
                        RankHolder.getHeadImage(holder).setImageDrawable(drawable);
                    }
                });
                RankHolder.getContainer(holder).setBackgroundColor(AppUtils.getColor(R.color.white));
            }
        }
    }

    /**
     * Serves both item_rank_myself and item_rank. Both rows set the same views, so both layouts
     * need these ids.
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

        public static ImageView getSortNumImage(RankHolder holder) {
            return holder.sortNumImage;
        }

        public static TextView getSortNum(RankHolder holder) {
            return holder.sortNum;
        }

        public static TextView getUserName(RankHolder holder) {
            return holder.userName;
        }

        public static LinearLayout getScoreTime(RankHolder holder) {
            return holder.scoreTime;
        }

        public static TextView getNoCrossStage(RankHolder holder) {
            return holder.noCrossStage;
        }

        public static TextView getScore(RankHolder holder) {
            return holder.score;
        }

        public static TextView getAnswerTime(RankHolder holder) {
            return holder.answerTime;
        }

        public static TextView getSchoolName(RankHolder holder) {
            return holder.schoolName;
        }

        public static RoundImageView getHeadImage(RankHolder holder) {
            return holder.headImage;
        }

        public static ConstraintLayout getContainer(RankHolder holder) {
            return holder.container;
        }
    }
}
