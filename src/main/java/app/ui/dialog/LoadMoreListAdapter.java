/*
 * ListView adapter base that lays rows out as the items, then subclass extra rows, then a "no
 * more" footer that is on by default. getView inflates a fresh footer view and hands every other
 * position to getContentView, and getItem maps positions onto the same layout. The activity is
 * held weakly, and presenters registered with putBinding are detached by release().
 */
package app.ui.dialog;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardavio.eng100.base.R;

import app.mvp.presenter.Presenter;
import app.mvp.view.View2;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class LoadMoreListAdapter<T> extends BaseAdapter {

    private final List<T> items;

    private WeakReference<AppCompatActivity> activityRef;
    private Map<Presenter, View2> bindings;

    /**
     * Reserved view type for the footer; values from getItemType must differ from it.
     */
    private int footerType = -20;

    public LoadMoreListAdapter(AppCompatActivity activity, List<T> items) {
        activityRef = new WeakReference<>(activity);
        bindings = new LinkedHashMap<>();
        this.items = items;
        // onInit runs after items is set, so subclasses can use getItems() there.
        onInit();
    }

    public AppCompatActivity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    public abstract void onInit();

    public String getFooterText() {
        return "没有更多";
    }

    public int getExtraCount() {
        return 0;
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        // items must be non-null here; 3 items, 2 extras and the footer give a count of 6.
        if (hasFooter())
            return getExtraCount() + items.size() + 1;
        else
            return getExtraCount() + items.size();
    }

    public abstract Object getExtraItem(int index);
    @Override
    public Object getItem(int position) {
        // With 3 items, 2 extras and a footer, positions 0 to 2 are items and 5 is the footer.
        // Positions 3 and 4 go to getExtraItem with the absolute position, not an index from 0.
        if (position < items.size())
            return items.get(position);
        else if (hasFooter() && getCount() - 1 == position)
            return "last item";
        else
            return getExtraItem(position);
    }

    public int getItemType(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (hasFooter() && getCount() - 1 == position)
            return footerType;
        else
            return getItemType(position);
    }

    @Override
    public long getItemId(int id) {
        // Row ids are just the positions.
        return id;
    }

    public abstract View getContentView(int position, View convertView, ViewGroup parent);

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        int type = getItemViewType(position);
        if (type == footerType) {
            // The footer ignores the recycled view and is inflated anew on each call.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_no_more, viewGroup,
                    false);
            ((TextView) view.findViewById(R.id.tvNoMore)).setText(getFooterText());
            // A blank footer text hides both side lines, leaving an empty footer.
            if (TextUtils.isEmpty(getFooterText().trim())){
                view.findViewById(R.id.lineLeft).setVisibility(View.GONE);
                view.findViewById(R.id.lineRight).setVisibility(View.GONE);
            }
            ((ConstraintLayout) view.findViewById(R.id.consLoadMore))
                    .setPadding(0, 0, 0, getFooterPadding());
        } else {
            view = getContentView(position, view, viewGroup);
        }
        return view;
    }

    public int getFooterPadding() {
        return 0;
    }

    public boolean hasFooter() {
        return true;
    }

    public void release() {
        if (bindings != null) {
            Set<Presenter> set = bindings.keySet();
            for (Presenter p : set) {
                p.detachView();
            }
        }
        bindings = null;
        if (activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }
    }

    public void putBinding(Presenter presenter, View2 view) {
        if (bindings != null) {
            presenter.attachView(view);
            bindings.put(presenter, view);
        }
    }
}
