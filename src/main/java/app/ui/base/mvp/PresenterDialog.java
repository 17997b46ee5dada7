/*
 * DialogFragment base that tracks presenter and view pairs, opening the window in
 * onActivityCreated. There a new ordered map is made and initPresenters runs before the superclass
 * callback, so subclasses can call attachPresenter. onDestroyView detaches every recorded
 * presenter and nulls the map, and attachPresenter outside that window throws a
 * NullPointerException after attachView has already run.
 */
package app.ui.base.mvp;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

import app.mvp.presenter.Presenter;
import app.mvp.view.View2;

public abstract class PresenterDialog extends androidx.fragment.app.DialogFragment {

    private Map<Presenter, View2> presenterMap;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        presenterMap = new LinkedHashMap<>();
        initPresenters();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenterMap != null) {
            for (Presenter presenter : presenterMap.keySet()) {
                presenter.detachView();
            }
        }
        presenterMap = null;
    }

    public void attachPresenter(Presenter presenter, View2 v) {
        presenter.attachView(v);
        presenterMap.put(presenter, v);
    }

    public abstract void initPresenters();
}
