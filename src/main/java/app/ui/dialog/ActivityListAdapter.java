/*
 * RecyclerView adapter base for lists tied to an activity. It holds the activity weakly and keeps
 * presenter-to-view bindings whose presenters are detached by release(). Its row count is the
 * backing list plus a subclass-defined number of extra rows, and binding is delegated to
 * onBindItem.
 */
package app.ui.dialog;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.mvp.presenter.Presenter;
import app.mvp.view.View2;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class ActivityListAdapter<HV extends ActivityListAdapter.ItemViewHolder>
        extends RecyclerView.Adapter<ActivityListAdapter.ItemViewHolder> {

    private List items;
    private WeakReference<AppCompatActivity> activityRef;

    private Map<Presenter, View2> bindings;

    public ActivityListAdapter(AppCompatActivity activity, List items) {
        activityRef = new WeakReference<>(activity);
        bindings = new LinkedHashMap<>();
        // onInit runs before items is assigned, so getItems() still returns null inside onInit.
        onInit();
        this.items = items;
    }

    public void release() {
        if (bindings != null) {
            Set<Presenter> set = bindings.keySet();
            for (Presenter p : set) {
                p.detachView();
            }
        }
        // Nulling the map after detaching makes later putBinding calls no-ops, so presenters added
        // after release are never attached.
        bindings = null;
        if (activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }
    }

    public AppCompatActivity getActivity() {
        // Returns null after release() or once the weak reference has been cleared.
        return activityRef != null ? activityRef.get() : null;
    }

    public void putBinding(Presenter presenter, View2 view) {
        if (bindings != null) {
            presenter.attachView(view);
            bindings.put(presenter, view);
        }
    }

    /* 初始化 */
    public abstract void onInit();

    @Override
    public int getItemCount() {
        // A null list still reports the extra rows: null items with 2 extras gives 2, and 5 items
        // with 2 extras gives 7.
        int extra = getExtraCount();     //额外item数量
        if (items != null)
            return items.size() + extra;
        return extra;
    }

    /* 额外Item 数量*/
    public abstract int getExtraCount();

    public List getItems() {
        return items;
    }

    public abstract void onBindItem(HV holder, int position);

    @Override
    public void onBindViewHolder(ActivityListAdapter.ItemViewHolder holder, int position) {
        // The cast is unchecked, so every holder this adapter creates must be an HV.
        onBindItem((HV) holder, position);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }
}
