/*
 * Dialog base class on top of PresenterActivity that sets its own content view. onCreate first
 * lets the superclass create and attach the presenter, then calls initParams, sets the layout from
 * getLayoutId and calls initViews. The type parameter is not passed to PresenterActivity, which is
 * used raw.
 */
package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import app.mvp.presenter.Presenter;
import app.ui.base.mvp.PresenterActivity;

public abstract class AppPresenterActivity<P extends Presenter> extends PresenterActivity implements View.OnClickListener {

    public AppPresenterActivity(Context themeResId) {
        super(themeResId);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Parameters are read before the layout is set, and initViews runs after setContentView so
        // layout views can be found.
        initParams();
        setContentView(getLayoutId());
        initViews();
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }


    public abstract int getLayoutId();

    public abstract void initViews();

    public abstract void initParams();

    @Override
    public void onClick(View v) {

    }
}
