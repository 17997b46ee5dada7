/*
 * Binds a list of sample entries to RecyclerView rows that each show a name and two counts, and
 * forwards row taps to the item click listener held by the base adapter. The base adapter supplies
 * the item list and a footer row, and the footer's text is chosen here.
 */
package listen.special.question;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.wh.listen.special.R;
import com.wh.listen.special.bean.ListenSpecialSample;

import app.ui.dialog.BaseRecyclerAdapter;

import java.util.List;

public class SampleAdapter extends BaseRecyclerAdapter<ListenSpecialSample.TableBean, SampleAdapter.ViewHolder> {

    public SampleAdapter(AppCompatActivity act, List<ListenSpecialSample.TableBean> items) {
        super(act, items);
    }

    @Override
    public void onInit() {

    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_special_sample, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindItem(@NonNull ViewHolder holder, final int position) {
        // The title view gets the item name, the total-count view gets the unit count, and the
        // answered view gets the answered count.
        ListenSpecialSample.TableBean bean = getItems().get(position);
        String aCount = bean.getAnsweredCount();
        String aTotal = bean.getItemName();
        String aTitle = bean.getUnitCount();
        holder.title.setText(aTotal);
        holder.answeredAllCount.setText(aTitle);
        holder.answeredCount.setText(aCount);

        // The position is captured at bind time. A tap does nothing when no item click listener is
        // set.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getItemClickListener() != null) {
                    getItemClickListener().onItemClick(view, position);
                }
            }
        });
    }

    /**
     * A footer row is added after the items, showing the text from getFooterText.
     */
    @Override
    public boolean hasFooter() {
        return true;
    }

    @Override
    public String getFooterText() {
        return "没有更多";
    }

    /**
     * Only the title, answered-count and total-count views are written.
     */
    public class ViewHolder extends BaseRecyclerAdapter.FooterViewHolder {

        private TextView title;
        private TextView answeredCount;
        private TextView answeredCountTiltLine;
        private TextView answeredAllCount;
        private ImageView icon;
        private View lineLeft;

        public ViewHolder(View itemView) {
            super(itemView);
            lineLeft = itemView.findViewById(R.id.viewLineLeft);
            title = (TextView) itemView.findViewById(R.id.tvListenTitle);
            answeredCount = (TextView) itemView.findViewById(R.id.tvAnsweredCount);
            answeredCountTiltLine = (TextView) itemView.findViewById(R.id.tvAnsweredCountTiltLine);
            answeredAllCount = (TextView) itemView.findViewById(R.id.tvAnsweredAllCount);
            icon = (ImageView) itemView.findViewById(R.id.imageIcon);
        }
    }
}
