/*
 * Shows a full-width bottom sheet that lists Parcelable items, with one of them highlighted as
 * selected. createDialog builds the window, and bindViews finds the list and the cancel row.
 * onTaskFinished reads the "DataList", "Position" and "Title" arguments and attaches a
 * SelectAdapter. Tapping a row moves the highlight, redraws the list and reports the index through
 * OnSelectListener.onSelected; the sheet stays open until the cancel row or an outside touch
 * closes it. The adapter paints only the selection state, so row text comes from the listener's
 * onItemBound.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.base.R;
import com.gardavio.eng100.base.view.NoLinearLayoutManager;

import app.listener.OnItemClickListener;
import app.util.AppUtils;
import androidx.recyclerview.widget.DefaultItemAnimator;

import java.util.ArrayList;
import java.util.List;

public class SelectListDialog<T extends Parcelable> extends AppDialogFragment {

    private int initialIndex = 0;
    private RecyclerView recyclerView;
    /**
     * Filled from the arguments in onTaskFinished and handed to the adapter, which reads its rows
     * from it.
     */
    private List<T> items = new ArrayList<>();
    private String title;
    private OnSelectListener listener;
    private RelativeLayout cancelView;
    /**
     * Index of the highlighted row. The adapter's click handler writes it, and bindSelection
     * compares each row against it.
     */
    private int position = 0;

    @Override
    public void initPresenters() {

    }

    @Override
    public void setupViews(Bundle savedInstanceState) {

    }

    @Override
    public void bindViews(Dialog dialog) {
        recyclerView = dialog.findViewById(R.id.listView);
        cancelView = dialog.findViewById(R.id.rlCancel);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void onTaskFinished() {
        // Expects bindViews to have set recyclerView already. A missing "Position" key reads as 0,
        // so the first row starts highlighted; a missing "DataList" leaves the list empty.
        Bundle bundle = getArguments();
        if (bundle != null) {
            ArrayList<T> list = bundle.getParcelableArrayList("DataList");
            if (list != null) {
                items.addAll(list);
            }
            position = bundle.getInt("Position");
            title = bundle.getString("Title");
        }
        NoLinearLayoutManager layoutManager = new NoLinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(animator);
        BaseRecyclerAdapter adapter = new SelectAdapter(activity, items);
        // Bridges the adapter's generic item click to OnSelectListener.onSelected with the same
        // index.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (listener != null) {
                    listener.onSelected(position);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void doBackgroundWork() {

    }

    @Override
    public Dialog createDialog() {
        Dialog dialog = new Dialog(activity, R.style.Dialog_Bottom);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_bottom_change);
        // Touching outside cancels the sheet; besides the cancel row, this is the only way to
        // close it after a selection.
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        // 设置弹出dialog进入和消失的动画
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.windowAnimations = R.style.Dialog_Bottom_Animator;
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the cancel row closes the sheet; picking a row does not.
        if (v.getId() == R.id.rlCancel) {
            this.dismiss();
        }
    }

    public void setOnChangeListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public interface OnSelectListener {

        /**
         * Called on every bind with the holder, after the selection state is drawn, so the
         * listener sets the row text and any other content.
         */
        void onItemBound(SelectListDialog.SelectAdapter.ItemViewHolder viewHolder);

        void onSelected(int position);
    }

    public class SelectAdapter extends BaseRecyclerAdapter<T, SelectAdapter.ItemViewHolder> {



        @Override
        public void onInit() {

        }

        @Override
        public boolean hasFooter() {
            return false;
        }

        @Override
        public String getFooterText() {
            return "没有更多";
        }

        @Override
        public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_bottom_change_adapter, parent, false);
            return new ItemViewHolder(itemView);
        }

        @Override
        public void onBindItem(@NonNull ItemViewHolder holder, int position) {
            // Selection must be painted on every bind, because recycled holders keep the look of
            // the row they showed before.
            bindSelection(holder, position);

            if (listener != null) {
                listener.onItemBound(holder);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: with row 2 highlighted, tapping row 4 stores 4.
                    // notifyDataSetChanged rebinds every row, so row 2 loses the focus background
                    // and row 4 gains it. Then onItemClick(v, 4) reaches onSelected(4).
                    SelectListDialog.this.position = position;
                    SelectAdapter.this.notifyDataSetChanged();
                    if (getItemClickListener() != null) {
                        getItemClickListener().onItemClick(v, position);
                    }

                }
            });
        }

        private void bindSelection(ItemViewHolder holder, int position) {
            // The chosen row gets the focus background and a visible check icon. Every other row
            // gets the unfocus background, and GONE removes its icon from the layout.
            if (position == SelectListDialog.this.position) {
                holder.background.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_change_focus_bg));
                holder.checkIcon.setVisibility(View.VISIBLE);

            } else {
                holder.background.setBackgroundDrawable
                        (AppUtils.getDrawable(R.drawable.shape_change_unfocus_bg));
                holder.checkIcon.setVisibility(View.GONE);
            }
        }

        public SelectAdapter(AppCompatActivity activity, List<T> items) {
            super(activity, items);
        }

        public class ItemViewHolder extends BaseRecyclerAdapter.FooterViewHolder {

            public TextView titleView;
            public RelativeLayout background;
            public ImageView checkIcon;

            public ItemViewHolder(View itemView) {
                super(itemView);

                this.titleView = itemView.findViewById(R.id.tvGradeType);
                this.background = itemView.findViewById(R.id.rlGradeType);
                this.checkIcon = itemView.findViewById(R.id.imageRightBack);
            }

            /**
             * Looks up the holder's item by its current adapter position, returning null when the
             * adapter has no item list.
             */
            public Parcelable getItem() {
                if (getItems() == null) {
                    return null;
                }
                return getItems().get(getAdapterPosition());
            }

        }
    }

}
