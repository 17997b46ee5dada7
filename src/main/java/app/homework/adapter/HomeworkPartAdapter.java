/*
 * Lists the parts of a homework book by name, inflating the question row layout with its add
 * button hidden and its arrow shown. Each whole row is tappable and reports its position to the
 * ViewClickListener set through setOnClickListener. Taps before a listener is set are ignored. A
 * footer is always requested, with a single space as its text, a x20 bottom margin and the window
 * background color.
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
import com.wh.teacher.homework.bean.HomeworkBookInfo;

import app.common.widget.listener.ViewClickListener;
import app.ui.dialog.BaseRecyclerAdapter;
import app.util.AppUtils;

import java.util.List;

public class HomeworkPartAdapter extends BaseRecyclerAdapter<HomeworkBookInfo.TableBean.PartInfoBean, HomeworkPartAdapter.PartViewHolder> {
    private ViewClickListener clickListener;

    public HomeworkPartAdapter(AppCompatActivity context, List<HomeworkBookInfo.TableBean.PartInfoBean> datas) {
        super(context, datas);
        setFooterBgColor(R.color.windowBackground);
    }

    @Override
    public int getFooterBottomMargin() {
        return AppUtils.getDimensionPixelSize(R.dimen.x20);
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
        return " ";
    }

    @Override
    public PartViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_homework_question, parent, false);
        return new PartViewHolder(view);
    }

    @Override
    public void onBindItem(PartViewHolder holder, int position) {
        HomeworkBookInfo.TableBean.PartInfoBean partInfoBean = getItems().get(position);
        String partName = partInfoBean.getPartName();
        holder.titleView.setText(partName);
        // The add button from the question layout has no use for parts, so only the arrow is
        // shown.
        holder.actionImage.setVisibility(View.VISIBLE);
        holder.addButton.setVisibility(View.GONE);

        // The listener is replaced on each bind so a recycled row reports the position it
        // currently shows; it is read at tap time, so a listener set after binding still receives
        // taps.
        holder.containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onViewClick(v, position);
                }
            }
        });
    }


    public class PartViewHolder extends FooterViewHolder {
        public RoundRelativeLayout containerLayout;
        public TextView titleView;
        public RoundTextView addButton;
        public ImageView actionImage;

        public PartViewHolder(View itemView) {
            super(itemView);
            containerLayout = itemView.findViewById(R.id.rlContainer);
            titleView = itemView.findViewById(R.id.tvQuestionTitle);
            addButton = itemView.findViewById(R.id.tvAddQuestion);
            actionImage = itemView.findViewById(R.id.imageAction);
        }

    }

    public void setOnClickListener(ViewClickListener clickListener) {
        this.clickListener = clickListener;
    }

}
