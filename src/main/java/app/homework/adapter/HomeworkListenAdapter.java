/*
 * Lists listening questions, each row a title with either an add button or an action arrow.
 * pickMode decides which: in pick mode the add button shows, otherwise the arrow shows and the
 * whole row is tappable. The row tap and the add-button tap both reach the same ViewClickListener
 * with the row position, the listener telling them apart by the view it is given. viewMode picks
 * the row layout when holders are created, and allowEmpty controls whether a footer is requested.
 */
package app.homework.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.flyco.roundview.RoundRelativeLayout;
import com.flyco.roundview.RoundTextView;
import com.wh.eng100.teacher.hw.R;
import com.wh.teacher.homework.bean.HomeworkListenQuestionInfo;

import app.common.widget.listener.ViewClickListener;
import app.ui.dialog.BaseRecyclerAdapter;
import app.util.AppUtils;

import java.util.List;

public class HomeworkListenAdapter extends BaseRecyclerAdapter<HomeworkListenQuestionInfo.TableBean, HomeworkListenAdapter.QuestionViewHolder> {
    private String subtitle;
    private ViewClickListener clickListener;
    /**
     * True by default, so rows start with the add button shown and the row container not wired for
     * taps.
     */
    private boolean pickMode = true;
    private boolean allowEmpty = true;
    /**
     * 0 selects the standard question layout; any other value selects the dialog layout.
     */
    private int viewMode = 0;

    public HomeworkListenAdapter(AppCompatActivity context, List<HomeworkListenQuestionInfo.TableBean> datas) {
        super(context, datas);
        setFooterBgColor(R.color.windowBackground);
    }

    @Override
    public void onInit() {

    }

    @Override
    public int getFooterBottomMargin() {
        return AppUtils.getDimensionPixelSize(R.dimen.x20);
    }

    @Override
    public boolean hasFooter() {
        return allowEmpty;
    }

    @Override
    public String getFooterText() {
        return " ";
    }

    public int getViewMode() {
        return viewMode;
    }

    @Override
    public QuestionViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view;
        // The layout is chosen when a holder is created, not when it is bound, and viewType is not
        // consulted, so changing viewMode affects only holders created afterwards.
        if (viewMode == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_homework_question, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_homework_question_dialog, parent, false);
        }
        return new QuestionViewHolder(view);
    }

    @Override
    public void onBindItem(QuestionViewHolder holder, int position) {
        HomeworkListenQuestionInfo.TableBean questionInfo = getItems().get(position);
        String partName = questionInfo.getTitleText();
        int status = questionInfo.getStatus();
        holder.titleView.setText(partName);
        // Outside pick mode the whole row reports taps; in pick mode no row listener is set here.
        if (!pickMode) {
            holder.addButton.setVisibility(View.GONE);
            holder.actionImage.setVisibility(View.VISIBLE);
            holder.containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onViewClick(v, position);
                    }
                }
            });
        } else {
            holder.addButton.setVisibility(View.VISIBLE);
            holder.actionImage.setVisibility(View.GONE);
        }

        // Status 0 means the question has not been added: a green outlined "+添加" button whose tap
        // reports this position. Any other status shows a grey "已添加" and removes the button's
        // listener, so tapping it does nothing.
        if (status == 0) {
            //未添加
            holder.addButton.getDelegate().setStrokeColor(AppUtils.getColor(R.color.app_main_20cb89));
            holder.addButton.setTextColor(AppUtils.getColor(R.color.app_main_20cb89));
            holder.addButton.setText("+添加");
            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onViewClick(v, position);
                    }
                }
            });
        } else {
            //已添加
            holder.addButton.getDelegate().setStrokeColor(AppUtils.getColor(R.color.white));
            holder.addButton.setTextColor(AppUtils.getColor(R.color.text_color_999));
            holder.addButton.setText("已添加");
            holder.addButton.setOnClickListener(null);
        }
    }


    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    public void setPickMode(boolean pickMode) {
        this.pickMode = pickMode;
    }

    public void setAllowEmpty(boolean allowEmpty) {
        this.allowEmpty = allowEmpty;
    }

    /**
     * Receives both row taps and add-button taps; it is null until set, and taps before then are
     * ignored.
     */
    public void setOnClickListener(ViewClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public class QuestionViewHolder extends FooterViewHolder {
        public RoundRelativeLayout containerLayout;
        public TextView titleView;
        public RoundTextView addButton;
        public ImageView actionImage;

        public QuestionViewHolder(View itemView) {
            super(itemView);
            containerLayout = itemView.findViewById(R.id.rlContainer);
            titleView = itemView.findViewById(R.id.tvQuestionTitle);
            addButton = itemView.findViewById(R.id.tvAddQuestion);
            actionImage = itemView.findViewById(R.id.imageAction);
        }
    }
}
