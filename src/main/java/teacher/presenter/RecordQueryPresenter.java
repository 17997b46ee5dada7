/*
 * Reads RecordInfo rows from AnswerRecordDao for a start value and question type and shows them on
 * a ListView2, with no network request. queryRecords does the read on an io thread, emits the list
 * and completes. The observer shows loading on subscribe and hides it on completion or error.
 */
package teacher.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.base.bean.RecordInfo;

import app.answer.db.AnswerRecordDao;
import app.mvp.view.ListView2;
import app.ui.dialog.BaseActivityPresenter;
import app.util.AppUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import io.reactivex.schedulers.Schedulers;

public class RecordQueryPresenter extends BaseActivityPresenter<ListView2<RecordInfo>> {
    public RecordQueryPresenter(AppCompatActivity activity) {
        super(activity);
    }


    public void queryRecords(String strKssj, int questionType) {
        // The DAO is created inside subscribe, so each query opens it on the io thread rather than
        // on the caller's thread.
        Observable.create(new ObservableOnSubscribe<List<RecordInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<RecordInfo>> emitter) throws Exception {
                try {
                    AnswerRecordDao recordDao = new AnswerRecordDao(AppUtils.getAppContext());
                    List<RecordInfo> records = new ArrayList<>();
                    // only type 1 is read from the local records; other types emit an empty list
                    if (questionType == 1) {
                        records = recordDao.listSampleRecords(strKssj);
                    }

                    // Both onNext and onComplete fire on the normal path, even for an empty list,
                    // so the view gets the list and then loading is cleared.
                    emitter.onNext(records);
                    emitter.onComplete();

                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<RecordInfo>>() {
                    // This runs on the thread that called queryRecords, before the read is
                    // scheduled, so loading appears before any data arrives.
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        if (getView() != null)
                            getView().showLoading();
                    }

                    // Unlike the network presenters, the list is passed to showList even when
                    // empty, and then the retry view is shown. With 0 rows, both calls happen.
                    @Override
                    public void onNext(List<RecordInfo> records) {
                        if (getView() != null) {
                            getView().showList(records);
                            if (records.size() == 0)
                                getView().showRetryView();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A DAO failure never reaches onComplete, so loading must be hidden here
                        // as well.
                        e.printStackTrace();
                        if (getView() != null) {
                            getView().hideLoading();
                            getView().showListError("查询失败");
                        }
                    }

                    @Override
                    public void onComplete() {
                        // The loading indicator is cleared here once the read has completed, or in onError.
                        if (getView() != null)
                            getView().hideLoading();
                    }
                });
    }
}
