/*
 * Binds study units to RecyclerView rows whose look and tap action depend on two things: whether
 * the unit's download is finished and still matches the unit, and whether the unit has been
 * practiced. The download is found in OkDownload by the work id joined to the unit code, so
 * setWorkId must be called before rows are bound. The root directory from setRootDir is used in
 * the cache check. Rows without a usable download send page change 1 with their position to the
 * listener. Rows with a usable download go to the base item click listener and can be long-pressed
 * to delete it.
 */
package listen.special.question;

import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.utils.IOUtils;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.gardavio.eng100.base.ui.login.view.impl.LoginActivity;
import com.wh.listen.special.R;
import com.wh.listen.special.bean.ListenSpecialUnit;

import app.ui.dialog.ActionPromptDialog;
import app.ui.dialog.BaseRecyclerAdapter;
import app.common.widget.listener.Lifecycle2;
import app.common.widget.listener.PageChangeListener;
import app.util.AppUtils;
import app.util.TextFormatUtil;
import app.listen.special.cache.ListenSpecialPaths;

import java.util.List;

public class UnitAdapter extends BaseRecyclerAdapter<ListenSpecialUnit.TableBean, UnitAdapter.ViewHolder> {

    /**
     * Receives onPageChanged(1, position) from rows that still need their download.
     */
    private PageChangeListener listener;
    private String rootDir;
    private String workId;

    public UnitAdapter(AppCompatActivity activity, List<ListenSpecialUnit.TableBean> items) {
        super(activity, items);
    }

    @Override
    public void onInit() {

    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listen_special_sample, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindItem(@NonNull ViewHolder holder, final int position) {
        holder.bind(position);
    }

    @Override
    public boolean hasFooter() {
        return true;
    }

    @Override
    public String getFooterText() {
        return "没有更多";
    }

    public void setRootDir(String rootDir) {
        this.rootDir = rootDir;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
    }

    public void setOnClickActionListener(PageChangeListener listener) {
        this.listener = listener;
    }

    public class ViewHolder extends BaseRecyclerAdapter.FooterViewHolder {

        public ListenSpecialUnit.TableBean unit;
        public TextView titleText;
        public TextView scoreText;
        public RelativeLayout scoreLayout;
        public ConstraintLayout container;
        public ImageView downloadIcon;
        public TextView downloadPrompt;
        /**
         * Score text size of the inflated layout. It is restored when a practiced score is shown
         * after the smaller unpracticed label.
         */
        private float defaultScoreSize;

        public ViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tvSampleTitle);
            scoreText = (TextView) itemView.findViewById(R.id.tvScore);
            scoreLayout = (RelativeLayout) itemView.findViewById(R.id.rlScore);
            container = (ConstraintLayout) itemView.findViewById(R.id.consContainer);
            downloadIcon = (ImageView) itemView.findViewById(R.id.imageDownload);
            downloadPrompt = (TextView) itemView.findViewById(R.id.tvDownloadPrompt);
            defaultScoreSize = scoreText.getTextSize();
        }

        /**
         * The dialog's onStart removes the task and the unit's download folder, then refreshes
         * only this row. On its next bind the row finds no finished task and shows the download
         * state. onStop does nothing.
         */
        private void confirmDelete(final DownloadTask task) {
            new ActionPromptDialog(getActivity(), new Lifecycle2() {

                @Override
                public void onStart() {
                    task.remove(true);
                    // The path is built from the current work id and the unit code of the unit
                    // last bound to this holder.
                    IOUtils.delFileOrFolder(ListenSpecialPaths.buildDownloadPath(workId, unit.getUnitCode()));
                    notifyItemRangeChanged(getAdapterPosition(), 1);
                }

                @Override
                public void onStop() {

                }
            }).show();
        }

        /**
         * 绑定数据 相关信息 <br>
         * 详情在方法内部
         *
         * @param position 位置索引
         */
        public void bind(final int position) {
            // Kept in a field so the long-press and delete handlers act on the unit last bound.
            unit = getItems().get(position);
            // Only "true", in any letter case, counts as practiced. Null or any other text is
            // false.
            boolean practiced = Boolean.valueOf(unit.getIsAnswered());
            titleText.setText(unit.getUnitName());
            String uCode = unit.getUnitCode();
            final String dWorkID = workId;
            // This is the same key the long press uses. Example: work id "12" and unit code "U3"
            // give "12U3". A null work id throws here.
            String taskKey = dWorkID.concat(uCode);
            DownloadTask task = OkDownload.getInstance().getTask(taskKey);
            // Only a finished task is checked against the hash. A missing or unfinished task falls
            // through to the plain layout at the end of the method.
            if (task != null && task.progress.status == Progress.FINISH) {
                String fileHash = (String) task.progress.extra3;
                // A non-empty unit hash is needed, and the task is dropped when the file is not
                // cached and the stored hash is empty, or when the stored hash is different.
                if (!TextUtils.isEmpty(unit.getFileHash()) && (!ListenSpecialPaths.isFileCached(dWorkID, unit.getUnitCode(), rootDir) &&
                        TextUtils.isEmpty(fileHash) || !TextUtils.isEmpty(fileHash) && !unit.getFileHash().equals(fileHash)) ||
                        task.progress.status == Progress.ERROR) {
                    // 若文件哈希值不符 或者 任务下载错误 则清除任务 并显示下载按钮
                    task.remove(true);

                    // Shows the download icon and prompt in place of the score, and returns early
                    // so the finished-state handlers below are not set.
                    downloadIcon.setVisibility(View.VISIBLE);
                    scoreText.setVisibility(View.GONE);
                    downloadPrompt.setVisibility(View.VISIBLE);
                    titleText.setTextColor(AppUtils.getColor(R.color.text_color_green));
                    container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onPageChanged(1, position);
                            }
                        }
                    });
                    return;
                }

                // Uses the holder's current adapter position, not the one captured at bind.
                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getItemClickListener() != null) {
                            getItemClickListener().onItemClick(container, getAdapterPosition());
                        }
                    }
                });
                container.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // 弹出删除单条数据的提示框
                        // 工作 ID 为 "0" 时先跳转到登录页
                        if ("0".equals(workId)) {
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            intent.putExtra("toPageName", getActivity().getClass().getSimpleName());
                            getActivity().startActivity(intent);
                            return true;
                        }
                        String unitCode = unit.getUnitCode();
                        String taskKey = workId.concat(unitCode);
                        DownloadTask task = OkDownload.getInstance().getTask(taskKey);
                        // Returning false leaves the long press unconsumed when there is no task,
                        // or when the task is neither finished nor failed.
                        if (task == null) {
                            return false;
                        }
                        int status = task.progress.status;
                        if (status == Progress.FINISH || status == Progress.ERROR) {
                            confirmDelete(task);
                            return true;
                        }
                        return false;
                    }
                });

                downloadIcon.setVisibility(View.GONE);
                scoreText.setVisibility(View.VISIBLE);
                downloadPrompt.setVisibility(View.GONE);

                // The text size is set in both branches because a recycled holder may keep the
                // size from the other state. An unpracticed unit gets the smaller x11 size and the
                // label; a practiced one shows the formatted rate followed by "%".
                String f = TextFormatUtil.formatDecimal(unit.getRightRate());
                if (!practiced) {
                    scoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x11));
                    scoreText.setText("未练习");
                } else {
                    scoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultScoreSize);
                    scoreText.setText(f + "%");
                }
                titleText.setTextColor(AppUtils.getColor(R.color.text_color_888));
                return;
            }
            // Without a finished task, an unpracticed unit shows the download prompt and a
            // practiced one shows its score.
            if (!practiced) {
                downloadIcon.setVisibility(View.VISIBLE);
                scoreText.setVisibility(View.GONE);
                downloadPrompt.setVisibility(View.VISIBLE);
            } else {
                downloadIcon.setVisibility(View.GONE);
                scoreText.setVisibility(View.VISIBLE);
                downloadPrompt.setVisibility(View.GONE);

                String f = TextFormatUtil.formatDecimal(unit.getRightRate());
                scoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultScoreSize);
                scoreText.setText(f + "%");
            }
            titleText.setTextColor(AppUtils.getColor(R.color.text_color_green));
            // This is the same tap action as the hash-mismatch branch: page change 1 with the
            // position captured at bind.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onPageChanged(1, position);
                    }
                }
            });
        }
    }
}
