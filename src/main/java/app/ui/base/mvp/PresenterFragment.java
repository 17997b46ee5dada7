package app.ui.base.mvp;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.mvp.presenter.base.AbstractPresenter;
import app.mvp.view.View2;

public abstract class PresenterFragment<P extends AbstractPresenter> extends Fragment implements View2 {

    private P presenter;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
            // Cleared so that detachView runs at most once for this presenter.
            presenter = null;
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter lives from onViewCreated to onDestroy or the next onViewCreated, not
        // onDestroyView, so it stays attached while the view is torn down.
        if (presenter != null) {
            presenter.detachView();
        }
        presenter = createPresenter();
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    public abstract P createPresenter();
}
