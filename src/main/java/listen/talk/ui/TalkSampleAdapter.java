/*
 * Lists sample papers and sets each row's look from its OkDownload task, found under userType
 * followed by the paper code. A finished task that passes the hash check shows the score, star
 * rating and normal click, and a long press offers deletion; a missing, unfinished or stale task
 * shows the download prompt and reports the tap through the PageChangeListener. setPart and
 * setUserType must be called before rows are bound, since bindItem reads both. Deleting a task
 * removes its files and refreshes the row.
 */
package listen.talk.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.utils.IOUtils;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.gardavio.eng100.base.ui.login.view.impl.LoginActivity;
import com.wh.listen.talk.R;
import com.wh.listen.talk.bean.BranoViaSampleBean;

import app.ui.dialog.ActionPromptDialog;
import app.ui.dialog.BaseRecyclerAdapter;
import app.common.widget.listener.Lifecycle2;
import app.common.widget.listener.PageChangeListener;
import app.util.AppUtils;
import app.util.TextFormatUtil;
import app.listen.talk.file.TalkFileUtils;

import java.util.List;

/**
 * description: 开口说样卷下载列表数据
 */
public class TalkSampleAdapter extends BaseRecyclerAdapter<BranoViaSampleBean.TableBean, TalkSampleAdapter.TalkSampleHolder> {

    /**
     * Receives download requests as onPageChanged(1, position) from rows that still need a
     * download.
     */
    private PageChangeListener clickListener;
    //父 talk训练类型
    private String part;
    //父 userType
    private String userType;

    public TalkSampleAdapter(AppCompatActivity activity, List<BranoViaSampleBean.TableBean> list) {
        super(activity, list);
    }

    @Override
    public TalkSampleHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listen_talk_sample, parent, false);
        return new TalkSampleHolder(itemView);
    }

    @Override
    public void onBindItem(@NonNull final TalkSampleHolder holder, final int position) {
        holder.bindItem(position);
    }

    /**
     * Read in bindItem: "4" shrinks the title text and is passed to TalkFileUtils.isFileFresh.
     */
    public void setPart(String part) {
        this.part = part;
    }

    /**
     * Must be set before binding; it prefixes every task key, and "0" sends a long press to
     * LoginActivity instead of the delete prompt.
     */
    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setOnClickActionListener(PageChangeListener clickListener) {
        this.clickListener = clickListener;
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

    public class TalkSampleHolder extends BaseRecyclerAdapter.FooterViewHolder {

        /**
         * Reassigned on every bind, so listeners and confirmDelete read the item this holder shows
         * at the time they run.
         */
        public BranoViaSampleBean.TableBean bean;
        public ConstraintLayout container;
        public TextView titleView;
        public TextView scoreView;
        public LinearLayout starContainer;
        public RelativeLayout scoreLayout;
        public ImageView downloadIcon;
        public SimpleRatingBar ratingBar;
        public TextView downloadPrompt;

        public TalkSampleHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tvSampleTitle);
            scoreView = itemView.findViewById(R.id.tvScore);
            scoreLayout = itemView.findViewById(R.id.rlScore);
            container = itemView.findViewById(R.id.consContainer);
            downloadIcon = itemView.findViewById(R.id.imageDownload);
            ratingBar = itemView.findViewById(R.id.rattingView);
            downloadPrompt = itemView.findViewById(R.id.tvDownloadPrompt);
            starContainer = itemView.findViewById(R.id.llContainerFiveStar);
        }

        private void confirmDelete(DownloadTask task) {
            // Shows a confirmation dialog whose onStart callback does the deletion:
            // task.remove(true) drops the task along with its downloaded file, the paper folder
            // from TalkFileUtils.getFilePath is deleted, and the row is refreshed so bindItem
            // recomputes its state.
            new ActionPromptDialog(getActivity(), new Lifecycle2() {
                @Override
                public void onStart() {
                    task.remove(true);
                    IOUtils.delFileOrFolder(TalkFileUtils.getFilePath(bean.getQPart(), bean.getQCode()));
                    // Uses the holder's current adapter position, so the right row refreshes even
                    // if rows moved after binding.
                    notifyItemRangeChanged(getAdapterPosition(), 1);
                }

                @Override
                public void onStop() {

                }
            }).show();
        }

        public void bindItem(final int position) {
            bean = getItems().get(position);

            // Part "4" sets the title to the x10 pixel size for every row.
            if ("4".equals(part)) {
                //特殊标题字体大小
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        AppUtils.getDimensionPixelSize(R.dimen.x10));
            }
            titleView.setText(bean.getQTitle());
            // Same key form as QuestionPaperDownloadApi.downloadPaper (ucode, then paper code), so
            // the task is found only when userType equals the ucode used for the download; a null
            // userType throws here.
            String taskKey = userType.concat(bean.getQCode());
            DownloadTask task = OkDownload.getInstance().getTask(taskKey);
            if (task != null && task.progress.status == Progress.FINISH) {
                // extra3 is read as a string and compared with bean.getQHash() below; an empty
                // server hash skips that check and the row is shown as downloaded.
                final String localFile = (String) task.progress.extra3;
                if (!TextUtils.isEmpty(bean.getQHash())) {
                    // A finished download is dropped and the row is offered for download again
                    // when the local files are not fresh and extra3 is empty, or when extra3
                    // differs from the server hash.
                    if (!TalkFileUtils.isFileFresh(part, bean.getQCode())
                            && TextUtils.isEmpty(localFile)
                            || (!TextUtils.isEmpty(localFile) && !bean.getQHash().equals(localFile))
                            || task.progress.status == Progress.ERROR) {
                        // The task and its file are removed, the row is drawn in the download
                        // state, and the early return skips the score setup, the long-press
                        // listener and the rating touch blocker.
                        task.remove(true);
                        downloadIcon.setVisibility(View.VISIBLE);
                        scoreView.setVisibility(View.GONE);
                        ratingBar.setVisibility(View.GONE);
                        // INVISIBLE rather than GONE keeps the star area's space in the layout.
                        starContainer.setVisibility(View.INVISIBLE);
                        downloadPrompt.setVisibility(View.VISIBLE);
                        titleView.setTextColor(AppUtils.getColor(R.color.text_color_green));
                        container.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (clickListener != null) {
                                    clickListener.onPageChanged(1, position);
                                }
                            }
                        });

                        return;
                    }
                }

                ratingBar.setVisibility(View.VISIBLE);
                downloadIcon.setVisibility(View.GONE);
                scoreView.setVisibility(View.VISIBLE);
                starContainer.setVisibility(View.VISIBLE);
                downloadPrompt.setVisibility(View.GONE);
                bean.getFullMark();
                String userMark = bean.getUserMark();
                String userSLevel = bean.getUserSLevel();
                // Boolean.valueOf yields true only for "true" in any letter case, so null or any
                // other text shows the row as not practised.
                boolean isAnswered = Boolean.valueOf(bean.getIsAnswered());
                final String score = TextFormatUtil.formatDecimal(userMark);

                if (!isAnswered) {
                    scoreView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            AppUtils.getDimensionPixelSize(R.dimen.x11));
                    scoreView.setText("未练习");
                    ratingBar.setRating(0);
                } else {
                    // Score digits and the trailing unit character are styled separately: for
                    // score "85" the text "85分" gets x13 bold on indices 0 to 2 and x11 on index 2
                    // to 3.
                    SpannableString textSpan = new SpannableString(score + "分");
                    textSpan.setSpan(new AbsoluteSizeSpan(
                            AppUtils.getDimensionPixelSize(R.dimen.x13)),
                            0, score.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textSpan.setSpan(new StyleSpan(Typeface.BOLD),
                            0, score.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textSpan.setSpan(new AbsoluteSizeSpan(
                            AppUtils.getDimensionPixelSize(R.dimen.x11)),
                            score.length(), textSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    scoreView.setText(textSpan);
                    // userSLevel must be a numeric string, or Integer.valueOf throws
                    // NumberFormatException; a value such as "3" sets a rating of 3.
                    int rating = Integer.valueOf(userSLevel);
                    ratingBar.setRating(rating);
                }
                titleView.setTextColor(AppUtils.getColor(R.color.text_color_888));
                // Taps on a downloaded paper go to the base item click listener rather than the
                // download listener.
                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getItemClickListener() != null) {
                            getItemClickListener().onItemClick(container, getAdapterPosition());
                        }
                    }
                });
                container.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // User type "0" opens LoginActivity with the current activity's simple
                        // class name as toPageName, and the press is consumed.
                        if ("0".equals(userType)) {
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            intent.putExtra("toPageName", getActivity().getClass().getSimpleName());
                            getActivity().startActivity(intent);

                            return true;
                        }
                        String questionPaperCode = bean.getQCode();
                        String taskKey = userType.concat(questionPaperCode);
                        // Looked up again at press time rather than reusing the task from binding,
                        // so a task removed since then gives false.
                        DownloadTask task = OkDownload.getInstance().getTask(taskKey);
                        if (task == null) {
                            return false;
                        }
                        // Only finished or failed downloads can be deleted. Returning true marks
                        // the long press consumed, and the other paths below leave it unconsumed.
                        if (task.progress.status == Progress.FINISH || task.progress.status == Progress.ERROR) {
                            confirmDelete(task);
                            return true;
                        }

                        return false;
                    }
                });
            } else {
                // No task, or a task that has not finished, gets the download prompt; unlike the
                // stale case, any existing task is left in place.
                downloadIcon.setVisibility(View.VISIBLE);
                scoreView.setVisibility(View.GONE);
                ratingBar.setVisibility(View.GONE);
                starContainer.setVisibility(View.INVISIBLE);
                downloadPrompt.setVisibility(View.VISIBLE);
                titleView.setTextColor(AppUtils.getColor(R.color.text_color_green));
                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onPageChanged(1, position);
                        }
                    }
                });
            }

            // Returning true consumes every touch on the rating bar, so it only displays the level
            // and the user cannot change it.
            ratingBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
    }
}
