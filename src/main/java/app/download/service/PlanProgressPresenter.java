/*
 * Loads a study plan's per-day progress off the main thread and hands it to a SchedulerListView.
 * Both public methods read plan data and day records from StudyFileStore inside an RxJava
 * Observable that subscribes on the io scheduler and delivers on the Android main thread. The
 * result reaches the view only if one is still attached. checkDayStatus reduces one day's record
 * to a 0/1 status, while loadDaySchedule builds one row per plan day with a finished flag and a
 * percentage correct rate.
 */
package app.download.service;

import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.word.bean.PlanInfo;
import com.gardavio.eng100.word.bean.PlanRecord;
import com.gardavio.eng100.word.bean.WordSchedulerInfo;

import app.common.util.rx.BaseObserver;
import app.ui.dialog.BaseActivityPresenter;
import app.word.constant.DelimitedIds;
import app.word.constant.StudyFileStore;
import app.word.ui.view.SchedulerListView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import io.reactivex.schedulers.Schedulers;

public class PlanProgressPresenter extends BaseActivityPresenter<SchedulerListView> {

    public PlanProgressPresenter(AppCompatActivity context) {
        super(context);
    }

    /**
     * Emits 1 only when the day's record exists, its word list holds no more ids than its study
     * count, the plan type equals DelimitedIds.levelTwo, and the word list holds more ids than the
     * test count. Every other case, including a missing record or another plan type, emits 0. For
     * example, 20 listed words, a study count of 20 and a test count of 15 on a levelTwo plan give
     * 1, while a test count of 20 gives 0.
     */
    public void checkDayStatus(final String userId, final String planId, final int day) {
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) {
                try {
                    int status = 0;
                    PlanInfo planInfo = StudyFileStore.getPlanInfo(userId, planId);
                    PlanRecord record = StudyFileStore.getPlanRecordAt(userId, planId, day);
                    int remainCount = planInfo.getRemainNum();
                    int planType = planInfo.getType();
                    if (record == null) {
                        status = 0;
                    } else {
                        int masterCount = DelimitedIds.countIds(record.getMasterWords());
                        int testCount = record.getTestCount();
                        int newWordCount = DelimitedIds.countIds(record.getWordList());
                        if (newWordCount > record.getStudyCount()) {
                            status = 0;
                        } else if (planType == DelimitedIds.levelTwo) {
                            if (newWordCount <= testCount) {
                                status = 0;
                            } else {
                                status = 1;
                            }
                        }
                    }
                    e.onNext(status);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    e.onError(ex);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<Integer>() {
                       @Override
                       public void onNext(Integer status) {
                           // The status is delivered only while a view is attached; otherwise it
                           // is dropped.
                           if (getView() != null) {
                               getView().showDayStatus(day, status);
                           }
                       }

                       @Override
                       public void onError(Throwable e) {
                           e.printStackTrace();
                       }
                   }
                );
    }

    /**
     * Builds dayNum rows numbered from 1. The zero-based index i is both the record index and the
     * value compared with the finish day, so a finish day of 2 marks the rows for days 1 to 3 as
     * finished.
     */
    public void loadDaySchedule(final String userId, final String planId) {
        Observable.create(new ObservableOnSubscribe<List<WordSchedulerInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<WordSchedulerInfo>> e) {
                PlanInfo planInfo = StudyFileStore.getPlanInfo(userId, planId);
                int lastDay = planInfo.getFinishDay();
                int dayNum = planInfo.getDayNum();
                List<WordSchedulerInfo> schedules = new ArrayList();
                for (int i = 0; i < dayNum; ++i) {
                    WordSchedulerInfo bean = new WordSchedulerInfo();
                    // Days after the finish day keep this empty rate and an unset finish flag.
                    bean.setCorrectRate("");
                    bean.setDay(i + 1);
                    if (i <= lastDay) {
                        bean.setCorrectRate("0");
                        PlanRecord record = StudyFileStore.getPlanRecordAt(userId, planId, i);
                        if (record != null) {
                            // Float division, then truncation after scaling: 7 correct of 9 tests
                            // gives 0.777..., shown as "77". With zero tests and zero correct the
                            // result is NaN, which the int cast turns into "0".
                            float rate = record.getTestCorrectCount() * 1.0f / record.getTestCount();
                            bean.setCorrectRate(String.valueOf((int) Math.floor(rate * 100)));
                        }
                        bean.setFinish(true);
                    }
                    schedules.add(bean);
                }
                // There is no catch here. An exception thrown in subscribe, such as from a missing
                // plan, is passed by Observable.create to onError, which only prints it.
                e.onNext(schedules);
            }

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<List<WordSchedulerInfo>>() {
                       @Override
                       public void onNext(List<WordSchedulerInfo> bean) {
                           if (getView() != null) {
                               getView().showSchedule(bean);
                           }
                       }

                       @Override
                       public void onError(Throwable e) {
                           e.printStackTrace();
                       }
                   }
                );
    }
}
