/*
 * Generic bottom-anchored list dialog that shows items through a caller-supplied ItemBindAdapter
 * and reports the tapped item to an ItemClickListener. Builder collects the adapter, items and
 * listener, and build copies them into a new dialog; the same setters can also be called on the
 * dialog directly. Click positions index into the items list, so that list must be set and must
 * line up with the adapter's rows. When a listener is set, a tap delivers the item and then
 * dismisses the dialog.
 */
package app.word.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gardavio.eng100.word.R;

import app.ui.dialog.AppPresenterActivity;
import app.mvp.presenter.base.AbstractPresenter;
import app.word.ui.adapter.ItemBindAdapter;

import java.util.List;

public class BottomWordListDialog<T> extends AppPresenterActivity {
    private ListView listView;
    private List<T> items;
    private ItemClickListener<T> itemClickListener;
    private ItemBindAdapter<T>  adapter;

    public void setAdapter(ItemBindAdapter<T> adapter) {
        this.adapter = adapter;
    }

    public BottomWordListDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_word_bottom;
    }

    public void setOnItemClickListener(ItemClickListener<T> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void initViews() {
        // Stretches the window to full width, sizes its height to the list, and anchors it to the
        // bottom edge with the slide animation style.
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.Dialog_Bottom_Animator);
        listView = (ListView) this.findViewById(R.id.wordListView);
        // The adapter is required. Without one this method throws instead of showing an empty
        // list.
        if (adapter != null) {
            listView.setAdapter(adapter);
        }else{
            throw new NullPointerException("adapter 不能为null");
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener a tap neither reports an item nor dismisses the dialog. The
                // position is looked up in items, not in the adapter, so a null or shorter items
                // list throws here.
                if (itemClickListener != null) {
                    itemClickListener.onItemSelected(items.get(position));
                    dismiss();
                }
            }
        });
    }

    @Override
    public void initParams() {
        // Clears the default window background so that only the layout's own background shows.
        this.getWindow().setBackgroundDrawable(new ColorDrawable());
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    @Override
    public AbstractPresenter createPresenter() {
        // No presenter is created because the dialog only binds data it is given.
        return null;
    }

    public interface ItemClickListener<T> {
        void onItemSelected(T t);
    }

    public static class Builder<T> {
        private Context context;
        private List<T> items;
        private ItemClickListener<T> itemClickListener;
        private ItemBindAdapter<T> adapter;



        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Returns a raw-typed dialog. Any of the three values left unset is passed on as null, and
         * a missing adapter only fails later, when initViews runs.
         */
        public BottomWordListDialog build() {
            BottomWordListDialog dialog = new BottomWordListDialog(context);
            dialog.setAdapter(adapter);
            dialog.setOnItemClickListener(itemClickListener);
            dialog.setItems(items);
            return dialog;
        }

        public Builder<T> setAdapter(ItemBindAdapter<T> adapter){
            this.adapter = adapter;
            return this;
        }

        public Builder<T> setItems(List<T> items) {
            this.items = items;
            return this;
        }

        public Builder<T> setOnItemClickListener(ItemClickListener<T> itemClickListener) {
            this.itemClickListener = itemClickListener;
            return this;
        }

    }

}
