/*
 * Runs the daily word-study flow for one plan and reports each step to a scheduler view.
 * prepareTodayRecord reads the plan and its last day record. It then resumes that record,
 * completes it, or creates the next day's record, using queryWordIds to pick new words and the
 * previous day's not-known words as the review list. The view receives reviewIds and wordIds as a
 * single index space, with review words first and new words after them. markNotKnown and
 * markMastered use that indexing to move a word between the "#id#"-delimited not-known and
 * mastered lists, adjust the counts, and persist the change through saveProgress. The remaining
 * methods load settings or a word, check a size limit, or test for not-known words, each on a
 * background scheduler with the result delivered on the main thread.
 */
package app.download.service;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.word.bean.PlanInfo;
import com.gardavio.eng100.word.bean.PlanRecord;
import com.gardavio.eng100.word.bean.UserWordSettingsInfo;
import com.gardavio.eng100.word.bean.Word;

import app.ui.dialog.BaseActivityPresenter;
import app.util.DateUtil;
import app.util.AppUtils;
import app.common.util.rx.BaseObserver;
import app.word.constant.StudyFileStore;
import app.word.constant.WordDbConstants;
import app.word.constant.DelimitedIds;
import app.word.constant.WordPlanDao;
import app.word.ui.view.WordSchedulerView;

import io.reactivex.ObservableEmitter;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class PlanStudyPresenter extends BaseActivityPresenter<WordSchedulerView> {

    public PlanStudyPresenter(AppCompatActivity activity) {
        super(activity);
    }

    /**
     * 加载今日的学习记录
     */
    public void prepareTodayRecord(final String ucode, final String planId) {
        // These lists and the one-element holder are filled on the computation thread and read in
        // onNext on the main thread; the holder lets the anonymous subscriber assign the plan.
        final List<Integer> reviewIds = new ArrayList<>();
        final List<Integer> wordIds = new ArrayList<>();
        final PlanInfo[] planInfo = new PlanInfo[1];
        Observable.create(new ObservableOnSubscribe<PlanRecord>() {
            @Override
            public void subscribe(ObservableEmitter<PlanRecord> emitter) {
                // Both branches dereference the plan, so a missing plan surfaces through onError,
                // which only prints the stack trace.
                planInfo[0] = StudyFileStore.getPlanInfo(ucode, planId);//计划信息
                PlanRecord todayRecord = StudyFileStore.getLastPlanRecord(ucode, planId);
                if (todayRecord == null) {//需要生成新的计划
                    int resourceID = planInfo[0].getResourceID();
                    int type = planInfo[0].getCate();
                    int everyNum = planInfo[0].getEveryNum();
                    int remainNum = planInfo[0].getRemainNum();
                    // Words already consumed from the source: for example, wordCount 100 and
                    // remainNum 80 give offset 20, so the query skips the first 20 words and takes
                    // the next everyNum.
                    int offset = planInfo[0].getWordCount() - remainNum;
                    wordIds.addAll(queryWordIds(resourceID, type, everyNum, offset));

                    // A first-day record starts with an empty review list, dayNum 1 and all counts
                    // at zero.
                    PlanRecord planRecord = new PlanRecord();
                    planRecord.setWordList(DelimitedIds.joinIds(wordIds));//新单词ID列表
                    planRecord.setReviewCount(0);//已复习掉的单词数
                    planRecord.setNotKnowWords("");//不会的单词
                    planRecord.setDayNum(1);
                    planRecord.setStudyCount(0);//已学习的单词数
                    planRecord.setReviewWords("");//复习的单词
                    planRecord.setIsFinish(0);//是否完成
                    planRecord.setTestCount(0);//已测试的词数
                    planRecord.setID(AppUtils.generateUuid());
                    planRecord.setExecutionDate(DateUtil.getCurrentDateTime());
                    planRecord.setMasterWords("");//会的单词
                    // Saved before emitting, so a later call finds this record as the last one and
                    // does not generate it again.
                    StudyFileStore.savePlanRecord(ucode, planId, planRecord);
                    emitter.onNext(planRecord);
                } else {//在原来的计划基础上动态生成
                    int resourceID = planInfo[0].getResourceID();
                    int type = planInfo[0].getCate();
                    int everyNum = planInfo[0].getEveryNum();
                    int remainNum = planInfo[0].getRemainNum();
                    int offset = planInfo[0].getWordCount() - remainNum;
                    String reviewWords = todayRecord.getReviewWords();
                    String wordList = todayRecord.getWordList();

                    int reviewCount = todayRecord.getReviewCount();
                    int studyCount = todayRecord.getStudyCount();
                    // Counts the ids held in each delimited string; these are the totals that
                    // reviewCount and studyCount are compared against.
                    int requiredReviewNum = DelimitedIds.countIds(reviewWords);
                    int requiredStudyNum = DelimitedIds.countIds(wordList);
                    //是否还有未完成的复习/学习
                    boolean finished = requiredReviewNum > reviewCount ||
                            requiredReviewNum + requiredStudyNum > studyCount;
                    // The flag is true when work remains. For example, 3 review ids with
                    // reviewCount 3 and 10 new ids with studyCount 12 give 3 + 10 = 13 > 12, so
                    // the flag is true.
                    if (finished) {
                        // The day is unfinished and either not marked or still has review left, so
                        // the existing record is resumed with its own review and new word lists.
                        if (todayRecord.getIsFinish() != 1 || requiredReviewNum > reviewCount) {//当前计划未标记为完成
                            // Reloads both lists from the stored strings, so the view gets the
                            // same words as before; the record is emitted as is and is not saved
                            // again.
                            reviewIds.clear();
                            reviewIds.addAll(DelimitedIds.parseIds(reviewWords));
                            wordIds.clear();
                            wordIds.addAll(DelimitedIds.parseIds(wordList));
                            emitter.onNext(todayRecord);
                            return;
                        } else {//已标记完成：补全会的单词并更新学习数
                            // The record is marked finished but is still short on study count. The
                            // ids that diffIds derives from wordList, masterWords and notKnowWords
                            // are appended to masterWords, studyCount is set to the new-word
                            // count, and the record is saved before the next-day check below.
                            String notKnowWords = todayRecord.getNotKnowWords();
                            String masterWords = todayRecord.getMasterWords();
                            todayRecord.setMasterWords(DelimitedIds.appendId(masterWords, DelimitedIds.diffIds(wordList, masterWords, notKnowWords)));
                            todayRecord.setStudyCount(requiredStudyNum);
                            StudyFileStore.savePlanRecord(ucode, planId, todayRecord);
                        }
                    }
                    // Read again because the branch above may have just changed studyCount.
                    int currentStudyCount = todayRecord.getStudyCount();
                    // A new day starts only when review is exactly complete and the study count
                    // covers the new words. If reviewCount is above the review id count, nothing
                    // is emitted and the view gets no call.
                    if (requiredReviewNum == reviewCount && requiredStudyNum <= currentStudyCount) {
                        //生成下一天的学习计划
                        wordIds.addAll(queryWordIds(resourceID, type, everyNum, offset));
                        String notKnowWords = todayRecord.getNotKnowWords();
                        // The previous day's not-known words become the new day's review list,
                        // both in reviewIds and in the saved reviewWords string.
                        reviewIds.addAll(DelimitedIds.parseIds(notKnowWords));
                        PlanRecord planRecord = new PlanRecord();
                        planRecord.setWordList(DelimitedIds.joinIds(wordIds));//新单词ID列表
                        planRecord.setReviewWords(todayRecord.getNotKnowWords());//需复习的单词
                        planRecord.setReviewCount(0);
                        planRecord.setNotKnowWords("");//不认识的单词
                        // dayNum counts generated records, so each new day is one more than the
                        // record it follows.
                        planRecord.setDayNum(todayRecord.getDayNum() + 1);//天数
                        planRecord.setStudyCount(0);//已学完的单词数
                        planRecord.setIsFinish(0);//是否完成
                        planRecord.setID(AppUtils.generateUuid());
                        planRecord.setMasterWords("");//会的单词
                        planRecord.setExecutionDate(DateUtil.getCurrentDateTime());
                        StudyFileStore.savePlanRecord(ucode, planId, planRecord);
                        emitter.onNext(planRecord);
                    }
                }
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<PlanRecord>() {
                    @Override
                    public void onError(Throwable e) {
                        // Errors are only printed, and the view is not notified.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(PlanRecord result) {
                        if (getView() != null) {
                            getView().showTodayRecord(wordIds, reviewIds, planInfo[0], result);
                        }
                    }
                });
    }

    /**
     * 查询单词ID
     */
    public List<Integer> queryWordIds(int resourceId, int type, int everyNum, int offset) {
        // Builds the query for the plan's source type. limit and offset are concatenated as
        // integers, and the resource id is bound as a parameter, except for the first-letter case.
        // For any other type, the empty sql and null arguments are passed on unchanged.
        String sql = "";
        String[] selectionArgs = null;
        if (type == DelimitedIds.typeTwo) {//按词书
            sql = "select WordID from " + WordDbConstants.TEXT_WORD_TABLE +
                    " where BookID=? order by SortNum limit " + everyNum + " offset " + offset;
            selectionArgs = new String[]{String.valueOf(resourceId)};
        } else if (type == DelimitedIds.typeThree) {//按单元
            sql = "select WordID from " + WordDbConstants.TEXT_WORD_TABLE +
                    " where UnitID=? order by SortNum limit " + everyNum + " offset " + offset;
            selectionArgs = new String[]{String.valueOf(resourceId)};
        } else if (type == DelimitedIds.typeFour) {//按首字母
            // For the first-letter source, the letter from optionLetter becomes a LIKE prefix, and
            // the words are ordered case-insensitively instead of by SortNum.
            String oneWord = DelimitedIds.optionLetter(resourceId);
            sql = "select ID from " + WordDbConstants.WORD_TABLE +
                    " where word like '" + oneWord + "%' order by Word COLLATE NOCASE" +
                    " limit " + everyNum + " offset " + offset;
        } else if (type == DelimitedIds.typeFive) {//按专项
            sql = "select WordID from " + WordDbConstants.SPECIAL_WORD_TABLE +
                    " where SpecialID=? order by SortNum limit " + everyNum + " offset " + offset;
            selectionArgs = new String[]{String.valueOf(resourceId)};
        }
        return WordPlanDao.queryIntList(sql, selectionArgs);
    }


    /**
     * 标记单词不认识
     */
    public void markNotKnown(final List<Integer> reviewIds, final List<Integer> wordIds,
                             final int index, final int type, final PlanRecord planRecord, final PlanInfo planInfo) {
        // type 0 means index points into reviewIds. type 1 means index counts across review and
        // new words together, so the review size is subtracted: with 3 review ids, index 5 selects
        // wordIds.get(2). Any other type leaves wordId at 0.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) {
                int wordId = 0;
                if (type == 0) {
                    wordId = reviewIds.get(index);
                } else if (type == 1) {
                    wordId = wordIds.get(index - reviewIds.size());
                }
                String notKnowWords = planRecord.getNotKnowWords();
                String masterWords = planRecord.getMasterWords();
                if (!TextUtils.isEmpty(masterWords)) {
                    // The "#id#" delimiters make contains match whole ids only, so "#4#" does not
                    // match inside "#42#". A word moved from mastered has its earlier count undone
                    // here, and the step below counts it again.
                    if (masterWords.contains("#" + wordId + "#")) {//从掌握列表删除
                        planRecord.setMasterWords(DelimitedIds.removeId(masterWords, wordId));
                        if (type == 0) {
                            planRecord.setReviewCount(planRecord.getReviewCount() - 1);
                        } else if (type == 1) {
                            planInfo.setRemainNum(planInfo.getRemainNum() + 1);
                            planRecord.setStudyCount(planRecord.getStudyCount() - 1);
                        }
                    }
                }
                // A word already in the not-known list is not counted twice. For a mastered new
                // word with studyCount 5 and remainNum 80, the removal gives 4 and 81, and this
                // step restores 5 and 80, so switching lists leaves the counts unchanged.
                if (!notKnowWords.contains("#" + wordId + "#")) {//添加到不会列表
                    if (type == 0) {
                        planRecord.setReviewCount(planRecord.getReviewCount() + 1);
                    } else if (type == 1) {
                        planInfo.setRemainNum(planInfo.getRemainNum() - 1);
                        planRecord.setStudyCount(planRecord.getStudyCount() + 1);
                    }

                    // An empty list gets the first "#id#" entry directly; otherwise appendId adds
                    // the entry.
                    if (TextUtils.isEmpty(notKnowWords)) {
                        planRecord.setNotKnowWords("#" + wordId + "#");
                    } else {
                        planRecord.setNotKnowWords(DelimitedIds.appendId(notKnowWords, "#" + wordId + "#"));
                    }
                }
                //保存最新数据
                saveProgress(planInfo, planRecord, type);
                // Emitted only after saveProgress has persisted the change.
                emitter.onNext(wordId);
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Integer>() {

                    @Override
                    public void onNext(Integer integer) {
                        if (getView() != null) {
                            getView().showNotKnownWord(integer);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (getView() != null) {
                            // On failure the view receives 0 instead of a word id.
                            getView().showNotKnownWord(0);
                        }
                    }
                });
    }


    /**
     * 标记单词为已掌握
     */
    public void markMastered(final List<Integer> reviewIds, final List<Integer> wordIds,
                             final int index, final int type, final PlanRecord planRecord, final PlanInfo planInfo) {
        // Mirror of markNotKnown with the two lists swapped, using the same index convention, but
        // it runs on the io scheduler.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) {
                int wordId = 0;
                if (type == 0) {
                    wordId = reviewIds.get(index);
                } else if (type == 1) {
                    wordId = wordIds.get(index - reviewIds.size());
                }
                String notKnowWords = planRecord.getNotKnowWords();
                String masterWords = planRecord.getMasterWords();
                if (!TextUtils.isEmpty(notKnowWords)) {
                    if (notKnowWords.contains("#" + wordId + "#")) {//从不会列表删除
                        planRecord.setNotKnowWords(DelimitedIds.removeId(notKnowWords, wordId));
                        if (type == 0) {
                            planRecord.setReviewCount(planRecord.getReviewCount() - 1);
                        } else if (type == 1) {
                            planInfo.setRemainNum(planInfo.getRemainNum() + 1);
                            planRecord.setStudyCount(planRecord.getStudyCount() - 1);
                        }
                    }
                }
                // True when the word is not yet in the mastered list, whether that list is empty
                // or not, so a word already mastered is not counted twice.
                if (TextUtils.isEmpty(masterWords) || (!TextUtils.isEmpty(masterWords) && !masterWords.contains("#" + wordId + "#"))) {
                    if (type == 0) {
                        planRecord.setReviewCount(planRecord.getReviewCount() + 1);
                    } else if (type == 1) {
                        planInfo.setRemainNum(planInfo.getRemainNum() - 1);
                        planRecord.setStudyCount(planRecord.getStudyCount() + 1);
                    }

                    if (TextUtils.isEmpty(masterWords)) {
                        planRecord.setMasterWords("#" + wordId + "#");
                    } else {
                        planRecord.setMasterWords(DelimitedIds.appendId(masterWords, "#" + wordId + "#"));
                    }
                }
                //保存最新数据
                saveProgress(planInfo, planRecord, type);
                emitter.onNext(wordId);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Integer>() {

                    @Override
                    public void onNext(Integer integer) {
                        if (getView() != null) {
                            getView().showMasteredWord(integer);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Unlike markNotKnown, a failure here is only printed and the view gets no
                        // call.
                        e.printStackTrace();
                    }
                });
    }


    /**
     * type 0 (review) saves only the record. type 1 (new word) also checks whether the day or the
     * whole plan is finished and saves both the record and the plan. Any other type saves nothing.
     */
    public void saveProgress(PlanInfo planInfo, PlanRecord planRecord, int type) {
        if (type == 0) {
            StudyFileStore.savePlanRecord(planInfo.getUCode(), planInfo.getID(), planRecord);
        } else if (type == 1) {
            int studyCount = planRecord.getStudyCount();
            int masterCount = DelimitedIds.countIds(planRecord.getMasterWords());
            int needCount = DelimitedIds.countIds(planRecord.getWordList());
            // The day is complete when the study count or the mastered count reaches the number of
            // new words and the day is not yet marked; studyCount is then clamped to that number.
            if (planRecord.getIsFinish() != 1 && (studyCount == needCount || masterCount == needCount)) {//完成当日任务
                planRecord.setStudyCount(needCount);//学习数调整为本日生成单词数
                planInfo.setFinishDay(planInfo.getFinishDay() + 1);
                planRecord.setIsFinish(1);//标记当前任务完成
            }
            // When no words remain, finishDay is set to the plan's dayNum, overriding the per-day
            // count.
            if (planInfo.getRemainNum() == 0) {//完成整本学习后
                planInfo.setFinishDay(planInfo.getDayNum());
            }
            StudyFileStore.savePlanRecord(planInfo.getUCode(), planInfo.getID(), planRecord);
            StudyFileStore.savePlanInfo(planInfo.getUCode(), planInfo);
        }
    }


    /**
     * 加载单词显示设置
     */
    public void loadSettings(final String ucode) {
        // Reads the settings on the io scheduler; in RxJava 2, emitting a null value goes to
        // onError as a NullPointerException, so a missing settings object only prints the stack
        // trace.
        Observable.create(new ObservableOnSubscribe<UserWordSettingsInfo>() {
            @Override
            public void subscribe(ObservableEmitter<UserWordSettingsInfo> emitter) {
                UserWordSettingsInfo userSettings = StudyFileStore.getUserWordSettings(ucode);
                emitter.onNext(userSettings);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<UserWordSettingsInfo>() {
                    @Override
                    public void onNext(UserWordSettingsInfo result) {
                        if (getView() != null) {
                            getView().showWordSettings(result);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }


    /**
     * 读取单词的详细信息
     */
    public void loadWord(final int wordId) {
        // Uses a new thread for each call and a plain Observer; the Disposable is ignored, so the
        // subscription is not held for disposal.
        Observable.create(new ObservableOnSubscribe<Word>() {
            @Override
            public void subscribe(ObservableEmitter<Word> e) {
                try {
                    // A failed lookup is caught and routed to onError, and a null word likewise
                    // ends in onError, so showWord is called only with a loaded word.
                    Word word = WordPlanDao.getWordById(wordId);
                    e.onNext(word);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    e.onError(ex);
                }
            }
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Word>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Word result) {
                        if (getView() != null) {
                            getView().showWord(result);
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
     * 判断超过单次要求
     */
    public void checkWordLimit(final int reviewCount, final int newCount, final int maxCount) {
        Observable.create(new ObservableOnSubscribe<Integer>() {

            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) {
                // Emits 0 when the review words alone exceed maxCount, and 1 when review plus new
                // words exceed it. With maxCount 20: review 25 gives 0, review 15 plus 10 new
                // gives 1, and review 10 plus 5 new emits nothing, so the view gets no call.
                if (reviewCount > 0 && reviewCount > maxCount) {
                    emitter.onNext(0);
                } else if (newCount > 0 && (reviewCount + newCount) > maxCount) {
                    emitter.onNext(1);
                }
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Integer>() {
                    @Override
                    public void onNext(Integer result) {
                        if (getView() != null) {
                            getView().showWordLimitStatus(result);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                });

    }

    /**
     * 是否有不认识的单词
     */
    public void hasNotKnownWords(final String ucode, final String planId) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                PlanRecord lastPlanRecord = StudyFileStore.getLastPlanRecord(ucode, planId);
                // A plan with no record yet counts as zero not-known words, so the view receives
                // false.
                int unkownCount = lastPlanRecord == null ? 0 : DelimitedIds.countIds(lastPlanRecord.getNotKnowWords());
                if (unkownCount > 0) {
                    emitter.onNext(true);
                } else {
                    emitter.onNext(false);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean result) {
                        if (getView() != null) {
                            getView().showHasNotKnown(result);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }
}
