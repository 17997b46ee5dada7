/*
 * Runs the word-test workflow against the study file store: loading settings, tests, words and
 * word IDs, and recording answers, wrong answers and day and plan progress. Every public method
 * except updatePlanProgress and queryWordIds wraps its work in an Observable. That Observable
 * emits at most once on an io or computation scheduler and delivers on the Android main thread,
 * where the view is called only if still attached. The presenter keeps no fields; shared state
 * lives in the user's stored PlanInfo, latest PlanRecord, WrongRecord and AnswerRecord, which the
 * changing methods read, modify and save back. submitAnswer sets the day's counters before handing
 * the record to updatePlanProgress, which persists it. Errors raised inside the work reach onError
 * and are only printed.
 */
package app.download.service;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.word.bean.AnswerRecord;
import com.gardavio.eng100.word.bean.PlanInfo;
import com.gardavio.eng100.word.bean.PlanRecord;
import com.gardavio.eng100.word.bean.UserWordSettingsInfo;
import com.gardavio.eng100.word.bean.Word;
import com.gardavio.eng100.word.bean.WordTest;
import com.gardavio.eng100.word.bean.WrongRecord;

import app.ui.dialog.BaseActivityPresenter;
import app.util.AppUtils;
import app.util.DateUtil;
import app.common.util.rx.BaseObserver;
import app.word.constant.DelimitedIds;
import app.word.constant.StudyFileStore;
import app.word.constant.WordDao;
import app.word.constant.WordDbConstants;
import app.word.constant.WordPlanDao;
import app.word.ui.view.WordTestListView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class WordTestPresenter extends BaseActivityPresenter<WordTestListView> {

    public WordTestPresenter(AppCompatActivity activity) {
        super(activity);
    }

    /**
     * Settings are read on the io scheduler. RxJava 2 turns a null passed to onNext into an error,
     * so if no settings come back, the stack trace is printed instead of calling the view.
     */
    public void loadSettings(String uCode) {
        Observable.create(new ObservableOnSubscribe<UserWordSettingsInfo>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<UserWordSettingsInfo> emitter) throws Exception {
                UserWordSettingsInfo userWordSettingsInfo = StudyFileStore.getUserWordSettings(uCode);
                emitter.onNext(userWordSettingsInfo);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<UserWordSettingsInfo>() {
            @Override
            public void onNext(UserWordSettingsInfo o) {
                if (getView() != null) {
                    getView().showUserWordSettings(o);
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * The test for one word ID is read on the io scheduler and handed to showWordTest on the main
     * thread.
     */
    public void loadTest(final int wordId) {
        Observable.create(new ObservableOnSubscribe<WordTest>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<WordTest> emitter) throws Exception {
                WordTest wordTestByWord = WordPlanDao.getWordTestByWord(wordId);
                emitter.onNext(wordTestByWord);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<WordTest>() {
            @Override
            public void onNext(WordTest wordTest) {
                if (getView() != null) {
                    getView().showWordTest(wordTest);
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }
        });

    }

    /**
     * Runs synchronously on the caller's thread; submitAnswer calls it from its io work after
     * updating the day's counters.
     */
    public void updatePlanProgress(PlanInfo planInfo, PlanRecord dayRecord) {
        int wordCount = dayRecord.getStudyCount();//已学单词数
        int allWordCount = DelimitedIds.countIds(dayRecord.getWordList());//总单词数
        int testCount = dayRecord.getTestCount();//测试次数
        // The day counts as complete only when every word is studied and the test count reaches
        // this expected total.
        int allTestCount;
        if (planInfo.getType() == DelimitedIds.levelTwo) {
            allTestCount = DelimitedIds.countIds(dayRecord.getWordList());
        } else {
            // For types other than levelTwo, the total is not-known words plus correct answers;
            // e.g. 3 not-known words and 2 correct answers expect 5 tests.
            allTestCount = DelimitedIds.countIds(dayRecord.getNotKnowWords())
                    + dayRecord.getTestCorrectCount();//不会单词的测试次数
        }
        // The plan info is saved only inside this branch, while the day record is saved on every
        // call.
        if (wordCount == allWordCount && testCount == allTestCount) {
            //计划完成天数
            int finishDay = planInfo.getFinishDay();
            // The finished-day count rises by at most one and never past this record's day number:
            // finishDay 2 on day 3 becomes 3, while finishDay 3 on day 3 stays.
            if (finishDay < dayRecord.getDayNum()) {
                planInfo.setFinishDay(finishDay + 1);
            }
            //修改当前日记录状态为完成
            dayRecord.setIsFinish(1);
            //判断主计划是否完成
            if (planInfo.getRemainNum() == 0) {
                // With no words remaining, the plan jumps to its full day count as well as being
                // marked finished.
                planInfo.setFinishDay(planInfo.getDayNum());
                planInfo.setIsFinish(1);
            }
            //更新主计划
            StudyFileStore.savePlanInfo(planInfo.getUCode(), planInfo);
        }
        //更新当前日计划
        StudyFileStore.savePlanRecord(planInfo.getUCode(), planInfo.getID(), dayRecord);
    }

    /**
     * Closes a day in one pass: marks the latest record finished and, if dayNum is beyond the
     * plan's finishDay, advances the plan by one day's worth of words.
     */
    public void saveDayRecord(final String uCode,
                              final String planId, final String notKnowWords, final String allWordId, final int dayNum) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> emitter) throws Exception {
                PlanInfo planInfo = StudyFileStore.getPlanInfo(uCode, planId);
                PlanRecord dayRecord = StudyFileStore.getLastPlanRecord(uCode, planId);

                int dayNum1 = planInfo.getDayNum();
                int finishDay = planInfo.getFinishDay();
                int everyRemand = planInfo.getEveryNum();
                String allWordIds = dayRecord.getWordList();
                int correctWordCount = dayRecord.getTestCorrectCount();
                int testWordCount = dayRecord.getTestCount();
                int allWordCount = DelimitedIds.countIds(allWordIds);
                // Saving again for a day already counted leaves finishDay and remainNum unchanged,
                // so one day is never subtracted twice.
                if (dayNum > finishDay) {
                    planInfo.setFinishDay(dayNum);
                    int remainNum = planInfo.getRemainNum();
                    // remainNum drops by everyRemand and is clamped at zero. 50 remaining at 20 a
                    // day leaves 30, while 15 remaining leaves 0 and marks the plan finished.
                    if (everyRemand > remainNum) {
                        planInfo.setRemainNum(0);
                    } else {
                        remainNum = remainNum - everyRemand;
                        planInfo.setRemainNum(remainNum);
                    }
                    if (planInfo.getRemainNum() <= 0) {
                        planInfo.setIsFinish(1);
                    }
                }

                dayRecord.setIsFinish(1);
                dayRecord.setNotKnowWords(notKnowWords);
                // testCorrectCount becomes the number of IDs in allWordId, while testCount and
                // studyCount both take the size of the record's own word list.
                dayRecord.setTestCorrectCount(DelimitedIds.countIds(allWordId));
                dayRecord.setTestCount(allWordCount);
                dayRecord.setDayNum(dayNum);
                dayRecord.setStudyCount(allWordCount);
                //保存
                StudyFileStore.savePlanRecord(uCode, planId, dayRecord);
                StudyFileStore.savePlanInfo(uCode, planInfo);
                emitter.onNext(true);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                if (getView() != null) {
                    getView().onDayRecordSaved();
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Answers are compared ignoring case; only a mismatch touches the store, and true is emitted
     * either way.
     */
    public void recordWrongAnswer(final String uCode, final WordTest test) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> emitter) throws Exception {
                boolean bln = true;
                String answer = test.getAnswer();
                // A null answer or user answer throws here, and RxJava routes that to onError
                // instead of onNext.
                if (!answer.toLowerCase().equals(test.getUserAnswer().toLowerCase())) {
                    WrongRecord.QuestionsBean wrongQuestion = new WrongRecord.QuestionsBean();
                    wrongQuestion.setID(AppUtils.generateUuid());
                    wrongQuestion.setTestID(test.getID());
                    wrongQuestion.setWordID(test.getWordID());
                    wrongQuestion.setUserAnswer(test.getUserAnswer());

                    WrongRecord wrongRecord = StudyFileStore.getWrongRecord(uCode);
                    // A missing record, or one without a question list, is replaced by a new
                    // record holding just this question, with both dates set to now.
                    if (wrongRecord == null || wrongRecord.getQuestions() == null) {
                        wrongRecord = new WrongRecord();
                        List<WrongRecord.QuestionsBean> wrongQuestions = new ArrayList<WrongRecord.QuestionsBean>();
                        wrongQuestions.add(wrongQuestion);
                        wrongRecord.setUCode(uCode);
                        wrongRecord.setQuestions(wrongQuestions);
                        wrongRecord.setCreateDate(DateUtil.getCurrentDateTime());
                        wrongRecord.setModifyDate(DateUtil.getCurrentDateTime());
                    } else {
                        wrongRecord.setModifyDate(DateUtil.getCurrentDateTime());
                        wrongRecord.getQuestions().add(wrongQuestion);
                    }
                    StudyFileStore.saveWrongRecord(uCode, wrongRecord);

                }
                emitter.onNext(bln);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                if (getView() != null) {
                    getView().onAnswerSaved(aBoolean);
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }
        });
    }


    /**
     * Mode 1 removes the wrong entry whose ID equals test.getPartID(), but only on an exact,
     * case-sensitive answer match. Mode 2 appends a new entry when the test is not correct,
     * starting the record on the first one. Any other mode saves nothing. Always emits
     * true.
     */
    public void updateWrongRecord(final String uCode, final WordTest test, final int mode) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> emitter) throws Exception {
                boolean bln = true;
                if (mode == 1) {
                    //存在wrong
                    bln = true;
                    // Mode 1 expects a stored record with a question list; without one this
                    // throws, and the view receives no onAnswerSaved.
                    WrongRecord wrongRecord = StudyFileStore.getWrongRecord(uCode);
                    List<WrongRecord.QuestionsBean> questionsBeanList = wrongRecord.getQuestions();
                    for (WrongRecord.QuestionsBean wrongQuestionsBean : questionsBeanList) {
                        if (wrongQuestionsBean.getID().equals(test.getPartID())) {
                            if (test.getUserAnswer().equals(test.getAnswer())) {
                                // The removal inside the for-each is followed at once by break, so
                                // the iterator is never advanced after the list changes and no
                                // ConcurrentModificationException arises.
                                questionsBeanList.remove(wrongQuestionsBean);
                            }
                            break;
                        }
                    }
                    StudyFileStore.saveWrongRecord(uCode, wrongRecord);
                } else if (mode == 2) {
                    // Mode 2 decides from test.isCorrect() rather than by comparing answer strings
                    // as the other answer methods do.
                    if (!test.isCorrect()) {
                        WrongRecord wrongRecord = StudyFileStore.getWrongRecord(uCode);
                        if (wrongRecord == null || wrongRecord.getQuestions() == null) {
                            wrongRecord = new WrongRecord();
                            wrongRecord.setUCode(uCode);
                            wrongRecord.setQuestions(new ArrayList<WrongRecord.QuestionsBean>());
                            wrongRecord.setCreateDate(DateUtil.getCurrentDateTime());
                            wrongRecord.setModifyDate(DateUtil.getCurrentDateTime());
                        }
                        List<WrongRecord.QuestionsBean> questionsBeanList = wrongRecord.getQuestions();
                        WrongRecord.QuestionsBean questionsBean = new WrongRecord.QuestionsBean();
                        questionsBean.setID(AppUtils.generateUuid());
                        questionsBean.setTestID(test.getID());
                        questionsBean.setUserAnswer(test.getUserAnswer());
                        questionsBean.setWordID(test.getWordID());
                        questionsBeanList.add(questionsBean);
                        StudyFileStore.saveWrongRecord(uCode, wrongRecord);
                    }
                }
                emitter.onNext(bln);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                if (getView() != null) {
                    getView().onAnswerSaved(aBoolean);
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Grades one answer and updates every stored record it affects: the day record's word lists
     * and counters, the wrong record for a wrong answer, and the answer record for every answer.
     */
    public void submitAnswer(final String uCode, final String planId, final WordTest test) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> emitter) throws Exception {
                boolean bln = true;
                PlanInfo planInfo = StudyFileStore.getPlanInfo(uCode, planId);
                PlanRecord dayRecord = StudyFileStore.getLastPlanRecord(uCode, planId);
                int planType = planInfo.getType();
                String answer = test.getAnswer();
                // The comparison ignores case, so "Apple" and "apple" count as a correct answer.
                if (!answer.toLowerCase().equals(test.getUserAnswer().toLowerCase())) {//答错
                    //答错的才生成记录
                    if (planType == DelimitedIds.levelTwo) {
                        String notKnow = dayRecord.getNotKnowWords();
                        // For levelTwo plans a wrongly answered word is appended to the day's
                        // not-known list, wrapped in '#' marks.
                        String preKnow = DelimitedIds.appendId(notKnow,"#" + test.getWordID() + "#");
                        dayRecord.setNotKnowWords(preKnow);
                    }
                    WrongRecord.QuestionsBean wrongQuestion = new WrongRecord.QuestionsBean();
                    wrongQuestion.setID(AppUtils.generateUuid());
                    wrongQuestion.setTestID(test.getID());
                    wrongQuestion.setWordID(test.getWordID());
                    wrongQuestion.setUserAnswer(test.getUserAnswer());
                    WrongRecord wrongRecord = StudyFileStore.getWrongRecord(uCode);
                    // Only a null record is replaced here; an existing record is expected to carry
                    // a question list.
                    if (wrongRecord != null) {
                        wrongRecord.setModifyDate(DateUtil.getCurrentDateTime());
                        wrongRecord.getQuestions().add(wrongQuestion);
                    } else {
                        wrongRecord = new WrongRecord();
                        List<WrongRecord.QuestionsBean> wrongQuestions = new ArrayList<WrongRecord.QuestionsBean>();
                        wrongQuestions.add(wrongQuestion);
                        wrongRecord.setQuestions(wrongQuestions);
                        wrongRecord.setUCode(uCode);
                        wrongRecord.setCreateDate(DateUtil.getCurrentDateTime());
                        wrongRecord.setModifyDate(DateUtil.getCurrentDateTime());
                    }
                    StudyFileStore.saveWrongRecord(uCode, wrongRecord);
                } else {
                    // For errorWordType plans a correct answer moves the word from the not-known
                    // list to the master list, but only if the not-known list still contains it.
                    if (planType == DelimitedIds.errorWordType) {
                        String notKnow = dayRecord.getNotKnowWords();
                        String preKnow = dayRecord.getMasterWords();
                        if (DelimitedIds.containsId(notKnow, test.getWordID())) {
                            String preKnowUpd = DelimitedIds.removeId(notKnow, test.getWordID());
                            String notKnowUpd = DelimitedIds.appendId(preKnow, "#" + test.getWordID() + "#");
                            dayRecord.setNotKnowWords(preKnowUpd);
                            dayRecord.setMasterWords(notKnowUpd);

                        }
                    }
                    // The correct count rises for every correct answer of any plan type, even when
                    // no word was moved.
                    int correctCount = dayRecord.getTestCorrectCount();
                    dayRecord.setTestCorrectCount(correctCount + 1);
                }
                // Every answer, right or wrong, adds one to the test count.
                int count1 = dayRecord.getTestCount();
                int count = count1 + 1;
                //应测数
                int allTest = 0;
                // The expected total for errorWordType is the not-known count plus the correct
                // answers, which moved their words out, so it does not shrink as words move out.
                // It is the full word list for levelTwo and stays 0 for any other type, which
                // never reaches the finished state here.
                // Example: 4 not-known words, 2 wrong tests taken, and a correct answer gives
                // count 3 and allTest 3 + 1 = 4, so the day is not yet finished.
                if (planType == DelimitedIds.errorWordType) {
                    allTest = DelimitedIds.countIds(dayRecord.getNotKnowWords())
                            + dayRecord.getTestCorrectCount();
                } else if (planType == DelimitedIds.levelTwo) {
                    allTest = DelimitedIds.countIds(dayRecord.getWordList());
                }
                if (count == allTest) {
                    dayRecord.setIsFinish(DelimitedIds.finishedState);
                }
                dayRecord.setTestCount(count);

                // The counters are set first because updatePlanProgress is what saves the day
                // record, and it may also complete the day and advance the plan.
                updatePlanProgress(planInfo, dayRecord);
                // Every answer is logged; on first use a new answer record is made with a fresh ID
                // and both dates set to now.
                AnswerRecord answerRecord = StudyFileStore.getAnswerRecord(uCode);
                if (answerRecord == null) {
                    answerRecord = new AnswerRecord();
                    answerRecord.setCreateDate(DateUtil.getCurrentDateTime());
                    answerRecord.setModifyDate(DateUtil.getCurrentDateTime());
                    answerRecord.setID(AppUtils.generateUuid());
                    answerRecord.setUCode(uCode);
                }
                AnswerRecord.QuestionsBean answerQuestionsBean = new AnswerRecord.QuestionsBean();
                answerQuestionsBean.setID(AppUtils.generateUuid());
                answerQuestionsBean.setPlanID(planId);
                answerQuestionsBean.setTestID(test.getID());
                answerQuestionsBean.setUserAnswer(test.getUserAnswer());
                List<AnswerRecord.QuestionsBean> questionsBeanList = answerRecord.getQuestions();
                // A stored answer record may lack a question list, so one is created and attached
                // before the add.
                if(questionsBeanList == null){
                    questionsBeanList = new ArrayList<AnswerRecord.QuestionsBean>();
                    answerRecord.setQuestions(questionsBeanList);
                }
                questionsBeanList.add(answerQuestionsBean);
                StudyFileStore.saveAnswerRecord(uCode, answerRecord);
                emitter.onNext(bln);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                if (getView() != null) {
                    getView().onAnswerSaved(aBoolean);
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Looks up the word row with this ID on the computation scheduler and shows the first match.
     */
    public void loadWord(final int wordId) {
        Observable.create(new ObservableOnSubscribe<Word>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Word> emitter) throws Exception {
                try {
                    WordDao<Word> date = new WordDao<>();
                    List<Word> wordList = date.queryTable(WordDbConstants.WORD_TABLE, "ID=?", new String[]{String.valueOf(wordId)});
                    if (wordList != null && wordList.size() > 0) {
                        emitter.onNext(wordList.get(0));
                    } else {
                        // When no row matches, nothing is emitted and the stream only completes,
                        // so the view is not called.
                        String message = "没有查到，WOrdID：" + wordId;
                    }
                    emitter.onComplete();
                } catch (Exception e) {
                    // Query failures are caught here and forwarded to onError, where they are
                    // printed.
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Word>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull Word o) {
                if (getView() != null) {
                    getView().showWord(o);
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * The day number is lowered by one before the query, so day 3 reads the record at position 2
     * for levelTwo plans.
     */
    public void loadWordIds(final String uCode, final String planId, final int planDayNum) {
        Observable.create(new ObservableOnSubscribe<List<Integer>>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<List<Integer>> emitter) throws Exception {
                List<Integer> wordIds = queryWordIds(uCode, planId, planDayNum - 1);
                emitter.onNext(wordIds);
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<Integer>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<Integer> integers) {
                if (getView() != null) {
                    getView().showWordIds(integers);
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
     * Reports how many tests of the current round are done, and for levelTwo plans starts a new
     * round once all are taken.
     */
    public void checkTestCount(final String uCode, final String planId) {
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Integer> emitter) throws Exception {
                PlanInfo planInfo = StudyFileStore.getPlanInfo(uCode, planId);
                PlanRecord record = StudyFileStore.getLastPlanRecord(uCode, planId);

                int testCount = record.getTestCount();
                int totalCount = 0;
                if (planInfo.getType() == DelimitedIds.levelTwo) {
                    totalCount = DelimitedIds.countIds(record.getWordList());
                    // The levelTwo round is over: with 10 words and 10 tests taken, the counters
                    // and not-known list are cleared, the record is saved and 0 is emitted.
                    if (totalCount <= testCount) {
                        record.setTestCount(0);
                        record.setTestCorrectCount(0);
                        record.setNotKnowWords("");
                        StudyFileStore.savePlanRecord(uCode, planId, record);
                        emitter.onNext(0);
                        return;
                    }
                } else if (planInfo.getType() == DelimitedIds.errorWordType) {
                    // For errorWordType the total is the not-known count; other types keep a total
                    // of 0 and emit nothing.
                    totalCount = DelimitedIds.countIds(record.getNotKnowWords());
                }
                // A count is emitted only while tests remain; with 3 not-known words and 3 tests
                // taken nothing is emitted, so showTestCount is not called.
                if (totalCount > testCount) {
                    emitter.onNext(testCount);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<Integer>() {
            @Override
            public void onNext(Integer o) {
                if (getView() != null) {
                    getView().showTestCount(o);
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Synchronous lookup; loadWordIds calls it on the computation scheduler.
     */
    public List<Integer> queryWordIds(String uCode, String planId, int planDayNum) {
        List<Integer> wordIdList = null;
        PlanInfo planInfo = StudyFileStore.getPlanInfo(uCode, planId);
        int planType = planInfo.getType();
        if (planType == DelimitedIds.levelTwo) {
            PlanRecord planRecord = StudyFileStore.getPlanRecordAt(uCode, planId, planDayNum);
            // levelTwo plans take the word list of the day record at planDayNum, parsed by
            // parseShuffledIds with the true flag.
            wordIdList = DelimitedIds.parseShuffledIds(planRecord.getWordList(), true);
        } else {
            // For errorWordType the IDs come from the latest record's not-known list; any other
            // type passes null to parseIds.
            String notKnowWords = null;
            if (planType == DelimitedIds.errorWordType) {
                PlanRecord planRecord = StudyFileStore.getLastPlanRecord(uCode, planId);
                notKnowWords = planRecord.getNotKnowWords();
            }
            wordIdList = DelimitedIds.parseIds(notKnowWords);
        }
        return wordIdList;
    }

}
