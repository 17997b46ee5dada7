/*
 * Lists modules in a recycler view. Each row shows the module name in the main light colour when
 * its bean is selected, and in the normal text colour otherwise. Tapping anywhere on a row reports
 * onPageChanged(0, position) to the listener set with setOnClickActionListener. The selected flag
 * lives in the beans, so a caller moves the highlight by changing the beans and rebinding.
 */
package app.homework.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.wh.eng100.teacher.hw.R;
import com.wh.teacher.homework.bean.ModuleBean;

import app.common.widget.listener.PageChangeListener;
import app.ui.dialog.BaseRecyclerAdapter;
import app.util.AppUtils;

import java.util.List;

public class ModuleListAdapter extends BaseRecyclerAdapter<ModuleBean.TableBean, ModuleListAdapter.ModuleHolder> {


    private PageChangeListener clickListener;

    public ModuleListAdapter(AppCompatActivity context, List<ModuleBean.TableBean> items) {
        super(context, items);
    }

    @Override
    public ModuleHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {

        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_module, parent, false);

        return new ModuleHolder(rootView);
    }

    @Override
    public void onBindItem(@NonNull ModuleHolder holder, int position) {

        ModuleBean.TableBean item = getItems().get(position);

        holder.titleView.setText(item.getModuleName());

        // Both branches set a colour because rows are reused; setting only the selected colour
        // would let a recycled row keep the highlight from an earlier module.
        if (item.isSelected()) {
            holder.titleView.setTextColor(AppUtils.getColor(R.color.app_main_light_color));
        } else {
            holder.titleView.setTextColor(AppUtils.getColor(R.color.text_color_333));
        }

        // The listener is replaced on every bind so it reports the position this view was bound
        // at. A tap with no listener registered is ignored.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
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

    public class ModuleHolder extends BaseRecyclerAdapter.FooterViewHolder {
        private TextView titleView;

        public ModuleHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvModuleTitle);
        }
    }
}
