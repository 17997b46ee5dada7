/*
 * Base DialogFragment that builds its dialog, fills it in and runs one background job for each
 * view. onAttach keeps the host as a BaseActivity, and onCreateDialog calls createDialog and then
 * bindViews. onActivityCreated first lets PresenterDialog run initPresenters, then calls
 * setupViews and starts the job. The job runs doBackgroundWork on an RxJava io thread, then calls
 * onTaskFinished on the main thread whether it succeeded or threw, unless onDestroyView disposed
 * it first.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gardavio.eng100.base.ui.BaseActivity;

import app.ui.base.mvp.PresenterDialog;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.Observable;

public abstract class AppDialogFragment extends PresenterDialog implements View.OnClickListener {
    public BaseActivity activity;

    private io.reactivex.disposables.Disposable backgroundTask;

    public abstract void setupViews(Bundle savedInstanceState);

    public abstract void bindViews(Dialog dialog);


    public abstract void doBackgroundWork();                                                                        //在子线程中处理的事情

    public abstract void onTaskFinished();                                                                      //子线程处理完成事务后回调主线程。做UI更新回调

    /**
     * Emits a single empty string purely as a done signal; its value is never read.
     */
    private void runInBackground() {
        Observable<String> tasksObservable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<String> emitter) throws Exception {
                try {
                    doBackgroundWork();
                    emitter.onNext("");
                    emitter.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    // After disposal the error is dropped rather than sent, since RxJava would
                    // otherwise route it to its global error handler.
                    if (!emitter.isDisposed()) {
                        emitter.onError(e);
                    }
                }
            }
        });
        tasksObservable.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        // Kept so onDestroyView can cancel delivery of onTaskFinished.
                        backgroundTask = d;
                    }

                    @Override
                    public void onNext(String aVoid) {
                        onTaskFinished();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // Failures still call onTaskFinished, so subclasses finish their UI update
                        // either way and must not assume the work succeeded.
                        onTaskFinished();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    public abstract Dialog createDialog();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupViews(savedInstanceState);
        // Starts only after setupViews, so doBackgroundWork can rely on views that setupViews
        // prepared.
        runInBackground();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not a BaseActivity throws ClassCastException here.
        activity = (BaseActivity) context;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = createDialog();
        // Views are bound right after creating the dialog, before setupViews runs in
        // onActivityCreated.
        bindViews(dialog);
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Disposed before the view goes away, so onTaskFinished is not delivered to a dialog whose
        // views are gone.
        if (backgroundTask != null) {
            backgroundTask.dispose();
            backgroundTask = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onClick(View v) {

    }
}
