/*
 * Shows listening questions in a recycler list, one row per TableBean with its title text and a
 * close area. Tapping the close area reports that row as onPageChanged(0, position) to the
 * listener registered through setOnClickActionListener. With no listener set, the tap does
 * nothing. No footer row is shown, and onInit does no setup.
 */
package app.homework.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.wh.eng100.teacher.hw.R;
import com.wh.teacher.homework.bean.HomeworkListenQuestionInfo;

import app.common.widget.listener.PageChangeListener;
import app.ui.dialog.BaseRecyclerAdapter;

import java.util.List;

public class ListenQuestionAdapter extends BaseRecyclerAdapter<HomeworkListenQuestionInfo.TableBean, ListenQuestionAdapter.ListenQuestionHolder> {

    private PageChangeListener clickListener;

    public ListenQuestionAdapter(AppCompatActivity context, List<HomeworkListenQuestionInfo.TableBean> items) {
        super(context, items);
    }

    @Override
    public ListenQuestionHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {

        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_module_question, parent, false);

        return new ListenQuestionHolder(rootView);
    }

    @Override
    public void onBindItem(@NonNull ListenQuestionHolder holder, final int position) {

        HomeworkListenQuestionInfo.TableBean tableBean = getItems().get(position);

        holder.titleView.setText(tableBean.getTitleText());

        // A new click listener is set on each bind so that it carries the position this view was
        // last bound at; that bound position is what gets reported.
        holder.closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (clickListener != null) {
                    clickListener.onPageChanged(0, position);
                }
            }
        });
    }

    @Override
    public boolean hasFooter() {
        return false;
    }

    @Override
    public String getFooterText() {
        return null;
    }

    @Override
    public void onInit() {

    }

    public void setOnClickActionListener(PageChangeListener listener) {
        clickListener = listener;
    }

    /**
     * Looks up the title view and the close area once per created row, so each bind only sets text
     * and the listener.
     */
    public class ListenQuestionHolder extends BaseRecyclerAdapter.FooterViewHolder {
        private TextView titleView;
        private LinearLayout closeLayout;

        public ListenQuestionHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvQuestionTitle);
            closeLayout = itemView.findViewById(R.id.llClose);
        }
    }
}
