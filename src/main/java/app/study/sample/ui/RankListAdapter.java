/*
 * Shows a ranking list in two parts. Row 0 is a header with the viewer's own answer count, rate
 * and place from rankInfo, and each later row shows one entry of rankInfo's rank list.
 * getItemViewType marks position 0 with -1, onCreateViewHolder picks the top layout for it, and
 * getExtraCount reports that one extra row, so entry i of the rank list sits at position i + 1.
 * The header avatar comes from a local file set through setHeadPath, while list avatars are
 * fetched with Glide into a per-holder target.
 */
package app.study.sample.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.base.view.RoundImageView;
import com.gardavio.eng100.teacher.R;
import com.gardavio.eng100.teacher.bean.RankInfo;

import app.config.ApiUrls;
import app.ui.dialog.ActivityListAdapter;
import app.util.AppUtils;
import app.permission.glide.GlideApi;

import java.io.File;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class RankListAdapter extends ActivityListAdapter<RankListAdapter.RankViewHolder> {
    private final RankInfo rankInfo;
    private String headPath;

    public RankListAdapter(AppCompatActivity activity, RankInfo rankInfo) {
        // Hands the rank list to the base adapter, so rankInfo must not be null here.
        super(activity, rankInfo.getRankList());
        this.rankInfo = rankInfo;
    }

    @Override
    public void onInit() {

    }

    @Override
    public void onBindItem(RankViewHolder holder, int position) {
        if (getItemViewType(position) == -1) {
            //排行榜自己的数据
            //做题数量
            String answerNum = rankInfo.getAnswerNum();
            //正确率
            String maxRate = rankInfo.getMaxRate();
            //第几名
            String sortNum = rankInfo.getSortNum();

            // With an empty or null headPath the header image keeps what it had; a path to a
            // missing file shows the default head picture instead.
            if (!TextUtils.isEmpty(headPath)) {
                File headPic = new File(headPath);
                if (headPic.exists()) {
                    holder.headerImage.setImageBitmap(BitmapFactory.decodeFile(headPath));
                } else {
                    holder.headerImage.setImageDrawable(AppUtils.getDrawable(AppUtils.getDefaultHeadRes(0)));
                }

            }


            holder.subjectCountText.setText(answerNum);
            holder.correctText.setText(maxRate);
            holder.rankText.setText(sortNum);


        } else {
            holder.bindRank();
        }
    }

    @Override
    public RankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == -1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rank_list_top, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rank_list, parent, false);
        }
        return new RankViewHolder(view);
    }

    public void setHeadPath(String headPath) {
        this.headPath = headPath;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first position gets the header type -1; every other position gets 0.
        return position == 0 ? -1 : 0;
    }

    @Override
    public int getExtraCount() {
        // One extra row for the header, matching the minus-one offset used in bindRank.
        return 1;
    }

    public class RankViewHolder extends ItemViewHolder {
        public RoundImageView headerImage;
        public LinearLayout rankListLayout;
        public TextView subjectCountText;
        public TextView correctText;
        public TextView rankText;
        public TextView rankNumText;
        public TextView nickNameText;
        public TextView rankCountText;
        /**
         * Target of the last avatar request from this holder, kept so it can be cleared on the
         * next bind.
         */
        private SimpleTarget headTarget;

        public RankViewHolder(View itemView) {
            super(itemView);
            headerImage = itemView.findViewById(R.id.imageHeader);
            rankListLayout = itemView.findViewById(R.id.llRankList);
            subjectCountText = itemView.findViewById(R.id.tvSubjectCount);
            correctText = itemView.findViewById(R.id.tvCorrect);
            rankText = itemView.findViewById(R.id.tvRank);
            rankNumText = itemView.findViewById(R.id.tvRankNum);
            nickNameText = itemView.findViewById(R.id.tvNickName);
            rankCountText = itemView.findViewById(R.id.tvRankCount);
        }

        private void bindRank() {
            // Subtracts one because position 0 is the header, so position 3 reads rank entry 2.
            RankInfo.RankListBean rankBean = rankInfo.getRankList().get(getAdapterPosition() - 1);

            // Cancels the previous request before starting a new one, so a late avatar for an
            // earlier row cannot land in this reused image view.
            if (headTarget != null) {
                Glide.with(AppUtils.getAppContext()).clear(headTarget);
            }
            SimpleTarget target = new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(final Bitmap bitmap, Transition<? super Bitmap> glideAnimation) {
                    if (bitmap != null) {
                        headerImage.setImageBitmap(bitmap);
                    }
                }
            };

            headTarget = target;
            String headPic = rankBean.getHeadPic();
            // Skips both the memory and disk caches, so every bind fetches the avatar again;
            // girl_head shows as the placeholder while loading and as the fallback when the model
            // is null, with no animation.
            GlideApi.withContext(AppUtils.getAppContext()).asBitmap().dontAnimate().skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .fallback(com.wh.tlbfb.qv.R.mipmap.girl_head)
                    .placeholder(com.wh.tlbfb.qv.R.mipmap.girl_head)
                    .load(ApiUrls.withBaseUrl(headPic))
                    .into(target);
            nickNameText.setText(rankBean.getRealName());
            String mark = rankBean.getMark();
            // Shows the mark, or the answer count when the mark is empty or null.
            if (TextUtils.isEmpty(mark)) {
                mark = rankBean.getAnswerNum();
            }
            rankCountText.setText(mark);
            // The adapter position doubles as the displayed place, so the first entry after the
            // header shows 1.
            rankNumText.setText(String.valueOf(getAdapterPosition()));
        }
    }
}
