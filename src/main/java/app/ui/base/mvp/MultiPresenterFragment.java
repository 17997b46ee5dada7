/*
 * Base fragment that lets subclasses attach any number of presenter and view pairs for the life of
 * its view. onViewCreated builds a fresh insertion-ordered map and calls initPresenters, where
 * subclasses are expected to call attachPresenter. onDestroyView detaches every recorded presenter
 * and drops the map, so attachPresenter only works between those two callbacks.
 */
package app.ui.base.mvp;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.LinkedHashMap;
import java.util.Map;

import app.mvp.presenter.Presenter;
import app.mvp.view.View2;

public abstract class MultiPresenterFragment extends Fragment {

    private Map<Presenter, View2> presenterMap;

    public void attachPresenter(Presenter presenter, View2 v) {
        presenter.attachView(v);
        // Keyed by presenter, so attaching the same presenter twice calls attachView twice but
        // keeps one entry, holding the later view.
        presenterMap.put(presenter, v);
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

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        presenterMap = new LinkedHashMap<>();

        initPresenters();

        super.onViewCreated(view, savedInstanceState);
    }

    public abstract boolean isBackHandled();

    public abstract void initPresenters();
}
