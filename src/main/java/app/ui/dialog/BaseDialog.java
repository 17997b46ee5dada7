/*
 * Dialog base whose onCreate builds the presenter-binding map and then calls the subclass hooks in
 * a fixed order: data, listeners, content layout, views. Detaching from the window detaches every
 * bound presenter and discards the map.
 */
package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import app.mvp.presenter.Presenter;
import app.mvp.view.View2;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public abstract class BaseDialog extends androidx.appcompat.app.AppCompatDialog implements View.OnClickListener {

    private Map<Presenter, View2> bindings;

    public BaseDialog(Context context) {
        super(context);
    }

    /**
     * Bindings made before onCreate or after detachment are ignored and the presenter is not
     * attached, because the map is null then.
     */
    public void putBinding(Presenter presenter, View2 view) {
        if (bindings != null) {
            presenter.attachView(view);
            bindings.put(presenter, view);
        }
    }

    public abstract void initData();

    public abstract void initListeners();

    public abstract int getLayoutId();

    public abstract void initViews();

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindings = new LinkedHashMap<>();

        initData();
        initListeners();
        // initViews comes after setContentView so subclasses can look up views in the inflated
        // layout.
        setContentView(getLayoutId());
        initViews();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (bindings != null) {
            Set<Presenter> set = bindings.keySet();
            for (Presenter p : set) {
                p.detachView();
            }
        }
        bindings = null;
    }
}
