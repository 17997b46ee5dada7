/*
 * Shows QuestionBean rows in a recycler list, each with the question title and a close area.
 * Tapping the close area reports onPageChanged(0, position) to the listener set through
 * setOnClickActionListener, and does nothing when none is set. Rows use the same item layout as
 * the listening question list, and no footer row is shown.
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
import com.wh.teacher.homework.bean.QuestionBean;

import app.common.widget.listener.PageChangeListener;
import app.ui.dialog.BaseRecyclerAdapter;

import java.util.List;

public class SelectedQuestionAdapter extends BaseRecyclerAdapter<QuestionBean.TableBean, SelectedQuestionAdapter.QuestionHolder> {

    private PageChangeListener clickListener;

    public SelectedQuestionAdapter(AppCompatActivity context, List<QuestionBean.TableBean> items) {
        super(context, items);
    }

    @Override
    public QuestionHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {

        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_module_question, parent, false);

        return new QuestionHolder(rootView);
    }

    @Override
    public void onBindItem(@NonNull QuestionHolder holder, final int position) {

        QuestionBean.TableBean tableBean = getItems().get(position);

        holder.titleView.setText(tableBean.getQuestionTitle());

        // The click listener is set again on each bind so it reports the position this view was
        // last bound at rather than the one from when it was created.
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
     * Finds the title and close views once when the holder is created, so binding only sets text
     * and the listener.
     */
    public class QuestionHolder extends BaseRecyclerAdapter.FooterViewHolder {
        private TextView titleView;
        private LinearLayout closeLayout;

        public QuestionHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvQuestionTitle);
            closeLayout = itemView.findViewById(R.id.llClose);
        }
    }
}
