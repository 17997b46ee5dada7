/*
 * Bottom dialog that lists the strings passed under "Items" and reports the tapped position
 * through OnItemSelectedListener before closing. createDialog builds a full-width window anchored
 * at the bottom. bindViews finds the list and the cancel text and wires their clicks.
 * onTaskFinished loads the items, caps the list height above five entries and sets the adapter.
 * The listener is read at click time, and selectedIndex is read each time a row is drawn.
 */
package app.teacher.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gardavio.eng100.teacher.R;

import app.ui.dialog.AppDialogFragment;
import app.util.AppUtils;

import java.util.ArrayList;

public class SelectItemDialog extends AppDialogFragment {

    /**
     * Starts empty and is replaced only by a non-empty "Items" list, so a missing or empty
     * argument leaves the current contents.
     */
    private ArrayList<String> items = new ArrayList<>();
    private OnItemSelectedListener listener;
    /**
     * -1 matches no position, so no row is highlighted unless setSelectedIndex is called.
     */
    private int selectedIndex = -1;
    public TextView cancelText;
    public ListView itemList;

    @Override
    public void onTaskFinished() {
        //获取参数
        Bundle bundle = this.getArguments();

        if (bundle != null) {
            ArrayList<String> data = bundle.getStringArrayList("Items");
            if (data != null && data.size() != 0) {
                items.clear();
                items.addAll(data);
            }
        }

        // With 6 or more items the list gets a fixed height from the dimension resource. Five or
        // fewer keep the layout's own height.
        if (items.size() > 5) {//超过最大长度
            ViewGroup.LayoutParams layoutParams = itemList.getLayoutParams();
            layoutParams.height = AppUtils.getDimensionPixelSize(com.wh.tlbfb.qv.R.dimen.y120);
        }

        itemList.setAdapter(new ItemAdapter());
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public Dialog createDialog() {
        //设置样式
        Dialog dialog = new Dialog(activity, com.wh.tlbfb.qv.R.style.Dialog_Bottom);
        // A default ColorDrawable is transparent, which removes the window's own background.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        // Window features must be requested before setContentView, so this call comes first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_select_item);
        dialog.setCanceledOnTouchOutside(true);//点击外部消失
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // Gravity, width and animation are set on a copy of the attributes and only apply once
        // setAttributes is called below.
        wl.windowAnimations = R.style.Dialog_Bottom_Animator;
        wl.gravity = Gravity.BOTTOM;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);
        return dialog;
    }

    @Override
    public void bindViews(Dialog dialog) {
        itemList = dialog.findViewById(R.id.selectListView);
        cancelText = dialog.findViewById(com.wh.tlbfb.qv.R.id.tvActionCancel);
        cancelText.setOnClickListener(this);

        itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reports the row position, an index into items. The dialog closes whether or not
                // a listener is set.
                if (listener != null) {
                    listener.onItemSelected(position);
                }

                if (getDialog() != null) {
                    getDialog().cancel();
                }
                dismiss();
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Only the cancel text calls onCancel, but every click routed here closes the dialog.
        if (id == com.wh.tlbfb.qv.R.id.tvActionCancel) {
            if (listener != null) {
                listener.onCancel();
            }
        }

        if (getDialog() != null) {
            getDialog().cancel();
        }
        dismiss();
    }

    @Override
    public void initPresenters() {
    }

    @Override
    public void setupViews(Bundle savedInstanceState) {//初始化视图
    }

    @Override
    public void doBackgroundWork() {
    }

    public interface OnItemSelectedListener {
        void onCancel();

        void onItemSelected(int index);
    }

    public class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id because the items carry no ids of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused. getViewHolder caches the holder in the row's tag, so
            // findViewById runs once per row view.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dialog, parent, false);
            }

            ViewHolder viewHolder = getViewHolder(convertView);

            String s = items.get(position);
            viewHolder.titleText.setText(s);

            // The color is set on every bind because a recycled row may still carry the highlight
            // from another position.
            if (selectedIndex == position) {
                viewHolder.titleText.setTextColor(AppUtils.getColor(com.gardavio.eng100.game.R.color.app_main_color));
            } else {
                viewHolder.titleText.setTextColor(AppUtils.getColor(com.wh.listen.talk.R.color.item_black_text_color_daylight));
            }
            return convertView;
        }

        private ViewHolder getViewHolder(View convertView) {
            // A missing tag means the row was just inflated, so a holder is created and stored on
            // it.
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            if (viewHolder == null) {
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
            return viewHolder;
        }

        public class ViewHolder {
            public TextView titleText;

            public ViewHolder(View convertView) {
                titleText = convertView.findViewById(R.id.tvAction);
            }

        }
    }
}
