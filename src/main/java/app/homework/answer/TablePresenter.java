/*
 * Works out flat question positions over a list of TableBean pages for a QuestionListView. Each
 * operation runs in an Observable on the io scheduler and hands its result to the view on the main
 * thread. All three skip the same entries through isSectionCopy, so a flat question index means
 * the same thing in each. They map a position to a table index, gather every question into one
 * list, and count the questions with no selected answer.
 */
package app.homework.answer;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.ixritix.bean.SampleQuestionInfo;

import app.ixritix.view.QuestionListView;
import app.ui.dialog.BaseActivityPresenter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import io.reactivex.schedulers.Schedulers;

public class TablePresenter extends BaseActivityPresenter<QuestionListView> {

    public TablePresenter(AppCompatActivity appCompatActivity) {
        super(appCompatActivity);
    }

    /**
     * QuestionRealModelActivity shows each section's opening as a page of its own: a copy of the
     * section's first table put before it, at 0 and 6.
     */
    private static boolean isSectionCopy(List<SampleQuestionInfo.TableBean> tables, int i) {
        // A copy is recognised by object identity, not equals: the entry at 0 or 6 must be the
        // very same object as the one after it. An entry whose content is merely equal is counted
        // normally, and the last entry in the list is never treated as a copy.
        return (i == 0 || i == 6) && i + 1 < tables.size() && tables.get(i) == tables.get(i + 1);
    }

    /**
     * Walks the non-copy tables, adding up question counts, and emits the first table index whose
     * running total exceeds position. Example: table 0 is a copy of table 1, table 1 has 3
     * questions and table 2 has 4; position 4 skips 0, reaches a total of 3 at 1 and 7 at 2, so 2
     * is emitted. The index refers to the original list, copies included.
     */
    public void findSectionIndex(List<SampleQuestionInfo.TableBean> tables, int position) {
        Observable<Integer> sectionIndex = Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) {
                try {
                    int count = 0;
                    for (int i = 0; i < tables.size(); i++) {
                        // The section openings' copies (see isSectionCopy) are left out. All three
                        // methods here apply the same rule, so a flat question position means the
                        // same thing in each; change them together.
                        if (isSectionCopy(tables, i)) {
                            continue;
                        }
                        SampleQuestionInfo.TableBean tableBean = tables.get(i);
                        count += tableBean.getQuestionList().size();
                        if (position < count) {
                            emitter.onNext(i);
                            // A position at or beyond the total number of questions emits nothing,
                            // so setPosition is not called.
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        });

        sectionIndex.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Integer>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Integer integer) {
                if (getView() != null) {
                    getView().setPosition(integer);
                }
            }

            // Errors are only printed; the view receives no call.
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Joins the question lists of the non-copy tables in order, so index k in the emitted list is
     * the same flat position that findSectionIndex takes. The list holds the tables' own question
     * objects, so changes made through it are visible in the tables.
     */
    public void loadAllQuestions(List<SampleQuestionInfo.TableBean> tables) {
        Observable<List<SampleQuestionInfo.TableBean.QuestionListBean>> allQuestionObservable = Observable.create(new ObservableOnSubscribe<List<SampleQuestionInfo.TableBean.QuestionListBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<SampleQuestionInfo.TableBean.QuestionListBean>> emitter) {
                try {
                    List<SampleQuestionInfo.TableBean.QuestionListBean> sampleQuestionInfos = new ArrayList<>();
                    for (int i = 0; i < tables.size(); i++) {
                        if (isSectionCopy(tables, i)) {
                            continue;
                        }
                        SampleQuestionInfo.TableBean tableBean = tables.get(i);
                        sampleQuestionInfos.addAll(tableBean.getQuestionList());
                    }
                    emitter.onNext(sampleQuestionInfos);
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        });
        allQuestionObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<SampleQuestionInfo.TableBean.QuestionListBean>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<SampleQuestionInfo.TableBean.QuestionListBean> sampleQuestionInfos) {
                if (getView() != null) {
                    getView().showQuestionList(sampleQuestionInfos);
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Counts the questions whose selector answer is null or empty across the non-copy tables, so a
     * copied opening table is not counted twice, and passes the count to setCurrentIndex.
     */
    public void countUnanswered(List<SampleQuestionInfo.TableBean> tables) {
        Observable<Integer> listenQuestionObservable = Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) {
                try {
                    int nCount = 0;
                    SampleQuestionInfo.TableBean tableListenBean;
                    for (int i = 0; i < tables.size(); i++) {
                        if (isSectionCopy(tables, i)) {
                            continue;
                        }
                        tableListenBean = tables.get(i);
                        List<SampleQuestionInfo.TableBean.QuestionListBean> questionList = tableListenBean.getQuestionList();
                        for (SampleQuestionInfo.TableBean.QuestionListBean questionListBean : questionList) {
                            if (TextUtils.isEmpty(questionListBean.getSelectorAnswer())) {
                                nCount++;
                            }
                        }
                    }
                    emitter.onNext(nCount);
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        });

        listenQuestionObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Integer>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Integer listenQuestionBeans) {
                if (getView() != null) {
                    getView().setCurrentIndex(listenQuestionBeans);
                }
            }

            // As in the other two operations, an error is only printed, and setCurrentIndex is not
            // called.
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
