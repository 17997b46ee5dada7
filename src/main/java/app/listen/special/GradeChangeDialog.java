/*
 * Bottom-sheet picker listing Parcelable items passed in the "DataList" argument, with the entry
 * at "Position" highlighted. Each row click moves the highlight, redraws the list and reports the
 * index through GradeSelectListener.onGradeSelected. The listener also receives every bound view
 * holder through onGradeBound, because this adapter only styles rows and never fills their text.
 * selectedPosition is shared by the dialog and its inner adapter, which reads and writes it
 * directly.
 */
package app.listen.special;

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

import com.gardavio.eng100.base.view.NoLinearLayoutManager;
import com.wh.listen.special.R;

import app.listener.OnItemClickListener;
import app.ui.dialog.AppDialogFragment;
import app.ui.dialog.BaseRecyclerAdapter;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import androidx.recyclerview.widget.DefaultItemAnimator;

public class GradeChangeDialog<T extends Parcelable> extends AppDialogFragment {
    private int pendingIndex = 0;
    private RelativeLayout rootLayout;
    private GradeSelectListener listener;
    private List<T> items = new ArrayList<>();
    private RecyclerView recyclerView;

    /**
     * Index of the highlighted row; onTaskFinished sets it from the arguments, and row clicks
     * change it.
     */
    private int selectedPosition = 0;

    @Override
    public void setupViews(Bundle arguments) {

    }

    @Override
    public void bindViews(Dialog dialog) {
        recyclerView = dialog.findViewById(R.id.listView);
        rootLayout = dialog.findViewById(R.id.rlCancel);
        rootLayout.setOnClickListener(this);
    }

    @Override
    public void doBackgroundWork() {

    }

    @Override
    public void onTaskFinished() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing list leaves the picker empty, and a missing "Position" falls back to 0,
            // highlighting the first row.
            ArrayList<T> list = bundle.getParcelableArrayList("DataList");
            if (list != null) {
                items.addAll(list);
            }
            selectedPosition = bundle.getInt("Position");
        }

        NoLinearLayoutManager layoutManager = new NoLinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        DefaultItemAnimator animator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(animator);

        BaseRecyclerAdapter adapter = new GradeAdapter(activity, items);
        // The adapter calls this after it has already updated the highlight, so the listener sees
        // the new index.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (listener != null) {
                    listener.onGradeSelected(position);
                }
            }
        });

        recyclerView.setAdapter(adapter);
    }


    @Override
    public void initPresenters() {

    }

    @Override
    public Dialog createDialog() {
        // The sheet sits full width at the bottom of the screen, and a tap outside it closes it.
        Dialog imageBrowse = new Dialog(activity, R.style.Dialog_Bottom);
        imageBrowse.getWindow().setBackgroundDrawable(new ColorDrawable());
        imageBrowse.requestWindowFeature(Window.FEATURE_NO_TITLE);
        imageBrowse.setContentView(R.layout.dialog_bottom_change);
        imageBrowse.setCanceledOnTouchOutside(true);// 设置点击Dialog外部任意区域关闭Dialog

        Window window = imageBrowse.getWindow();
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.windowAnimations = R.style.Dialog_Bottom_Animator;
        attr.gravity = Gravity.BOTTOM;
        attr.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attr);
        return imageBrowse;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Tapping the cancel area closes the picker without reporting a selection.
        if (v.getId() == R.id.rlCancel) {
            dismiss();
        }
    }

    public void setOnChangeListener(GradeSelectListener listener) {
        this.listener = listener;
    }


    /**
     * Declared as a non-static inner class so it can read and change the dialog's selectedPosition
     * and listener.
     */
    public class GradeAdapter extends BaseRecyclerAdapter<T, GradeAdapter.GradeViewHolder> {

        public GradeAdapter(AppCompatActivity context, List<T> items) {
            super(context, items);
        }

        @Override
        public void onInit() {

        }

        private void updateSelectionState(GradeViewHolder itemView, int position) {
            // Only the row at selectedPosition gets the focus background and a visible arrow;
            // every other row is reset, so recycled views keep no stale highlight.
            if (position == selectedPosition) {  // 选中项
                itemView.itemLayout.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_change_focus_bg));
                itemView.arrowView.setVisibility(View.VISIBLE);
            } else {  // 未选
                itemView.itemLayout.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_change_unfocus_bg));
                itemView.arrowView.setVisibility(View.GONE);
            }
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
        public GradeViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bottom_change_adapter, parent, false);
            return new GradeViewHolder(view);
        }

        @Override
        public void onBindItem(@NonNull GradeViewHolder holder, final int position) {
            updateSelectionState(holder, position);
            if (listener != null) {
                // Row text is left to the listener, which can call getItem on the holder to reach
                // the data.
                listener.onGradeBound(holder);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The selection is stored before notifyDataSetChanged so that rebinding moves
                    // the highlight, and only then is the click forwarded.
                    selectedPosition = position;
                    notifyDataSetChanged();
                    if (getItemClickListener() != null) {
                        getItemClickListener().onItemClick(view, position);
                    }
                }
            });
        }

        public class GradeViewHolder extends BaseRecyclerAdapter.FooterViewHolder {
            public TextView titleView;
            public RelativeLayout itemLayout;
            public ImageView arrowView;

            public GradeViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tvGradeType);
                itemLayout = itemView.findViewById(R.id.rlGradeType);
                arrowView = itemView.findViewById(R.id.imageRightBack);
            }

            public T getItem() {
                // getAdapterPosition is the holder's current place in the adapter, so the item
                // matches the row even after changes.
                return getItems() == null ? null : getItems().get(getAdapterPosition());
            }
        }
    }


    /**
     * Implemented by the caller; onGradeBound runs for every bind, and onGradeSelected runs for
     * every row click.
     */
    public interface GradeSelectListener {
        void onGradeSelected(int position);

        void onGradeBound(GradeChangeDialog.GradeAdapter.GradeViewHolder viewHolder);
    }
}
