/*
 * Runs one day of a word-study plan for a view: it loads or creates the day's record, marks words
 * as learned, advances plan progress, and fetches user settings and single words. loadPlanRecord
 * sends preparePlanRecord through RequestHelper and hands the view the day's word ids and the
 * PlanInfo, both filled in shared holders, along with the emitted record. markWordStudied and
 * updatePlanProgress then change those same PlanInfo and PlanRecord objects and write both back
 * through StudyFileStore. Each view callback is skipped when no view is attached.
 */
package app.download.service;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.word.bean.PlanInfo;
import com.gardavio.eng100.word.bean.PlanRecord;
import com.gardavio.eng100.word.bean.UserWordSettingsInfo;
import com.gardavio.eng100.word.bean.Word;

import app.ui.dialog.BaseActivityPresenter;
import app.util.AppUtils;
import app.util.DateUtil;
import app.common.util.rx.BaseObserver;
import app.common.util.rx.RequestHelper;
import app.word.constant.StudyFileStore;
import app.word.constant.WordDbConstants;
import app.word.constant.WordDao;
import app.word.constant.DelimitedIds;
import app.word.constant.WordPlanDao;
import app.word.ui.view.WordTestView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class StudyPlanPresenter extends BaseActivityPresenter<WordTestView> {
    public StudyPlanPresenter(AppCompatActivity context) {
        super(context);
    }

    /**
     * Works through out-parameters: planInfoWrapper[0] receives the plan and wordIds receives the
     * ids of the day's words, and one record is emitted. wordIds is cleared in both branches, so
     * it never mixes ids from an earlier call with the ones for this record.
     */
    private void preparePlanRecord(PlanInfo[] planInfoWrapper, String uCode, String planId, int dayNum, List<Integer> wordIds, ObservableEmitter<PlanRecord> emitter) {
        //计划信息
        planInfoWrapper[0] = StudyFileStore.getPlanInfo(uCode, planId);
        // A stored record is reused only for days up to finishDay+1, the current day. For any later
        // day the stored record is never looked up and a fresh one is built.
        PlanRecord record = planInfoWrapper[0].getFinishDay() + 1 >= dayNum ? StudyFileStore.getPlanRecordAt(uCode, planId, dayNum-1) : null;
        //如果没有对应日期的记录文件，新建一个
        if (record == null) {
            //今日练习的新词
            int resourceId = planInfoWrapper[0].getResourceID();
            int cate = planInfoWrapper[0].getCate();
            int everyNum = planInfoWrapper[0].getEveryNum();
            int remainNum = planInfoWrapper[0].getRemainNum();
            // Words already handed out are total minus remaining, and that count becomes the query
            // offset: wordCount 500 and remainNum 460 give offset 40, so with everyNum 20 the new
            // day gets rows 41 to 60 in query order.
            int studyStart = planInfoWrapper[0].getWordCount() - remainNum;
            wordIds.clear();
            wordIds.addAll(queryPlanWordIds(resourceId, cate, everyNum, studyStart));

            // The new record starts with zero counters and empty word lists and is saved before it
            // is emitted, so asking again for the same day, while that day is at most finishDay+1,
            // reads it back instead of drawing new words.
            record = new PlanRecord();
            record.setWordList(DelimitedIds.joinIds(wordIds));
            record.setReviewCount(0);
            record.setNotKnowWords("");
            record.setDayNum(dayNum);
            record.setStudyCount(0);
            record.setReviewWords("");
            record.setIsFinish(0);
            record.setID(AppUtils.generateUuid());
            record.setExecutionDate(DateUtil.getCurrentDateTime());
            record.setMasterWords("");
            record.setTestCount(0);
            record.setTestCorrectCount(0);
            StudyFileStore.savePlanRecord(uCode, planId, record);
            emitter.onNext(record);
        } else {
            wordIds.clear();
            // Reusing the stored word list gives the view the same words the day was created with,
            // even if remainNum has changed since.
            List<Integer> plan = DelimitedIds.parseIds(record.getWordList());
            wordIds.addAll(plan);
            emitter.onNext(record);
        }
    }

    /**
     * wordIds and the one-slot array are captured by both the emitter lambda and the observer;
     * preparePlanRecord fills them before calling onNext, so the observer reads them already set.
     * The array lets the lambda store the PlanInfo, since a captured local cannot be reassigned.
     */
    public void loadPlanRecord(String uCode, String planId, int dayNum) {
        List<Integer> wordIds = new ArrayList<>();
        PlanInfo[] planInfoWrapper = new PlanInfo[1];
        RequestHelper.subscribeActivitySimple(
                emitter -> {
                    preparePlanRecord(planInfoWrapper, uCode, planId, dayNum, wordIds, emitter);
                },
                new BaseObserver<PlanRecord>() {
                    @Override
                    public void onNext(PlanRecord planRecord) {
                        super.onNext(planRecord);
                        if (getView() != null) {
                            getView().showPlanRecord(wordIds, planInfoWrapper[0], planRecord);
                        }
                    }
                },
                getActivity()
        );
    }

    /**
     * Picks the table and filter by cate: typeTwo matches BookID and typeThree matches UnitID,
     * both in SortNum order with resourceId bound as the one argument; typeFour turns resourceId
     * into a letter and takes words starting with it, sorted ignoring case, with no bound
     * arguments. limit and offset page through the ordered rows, e.g. limit 20 offset 40 yields
     * the 41st to 60th.
     */
    public List<Integer> queryPlanWordIds(int resourceId, int cate, int limit, int offset) {
        String sql = "";
        String[] selectionArgs = null;
        if (cate == DelimitedIds.typeTwo) {
            sql = "select WordID from " + WordDbConstants.TEXT_WORD_TABLE + " where BookID=? order by SortNum limit " + limit + " offset " + offset;
            selectionArgs = new String[]{String.valueOf(resourceId)};
        } else if (cate == DelimitedIds.typeThree) {
            sql = "select WordID from " + WordDbConstants.TEXT_WORD_TABLE + " where UnitID=? order by SortNum limit " + limit + " offset " + offset;
            selectionArgs = new String[]{String.valueOf(resourceId)};
        } else if (cate == DelimitedIds.typeFour) {
            String letter = DelimitedIds.optionLetter(resourceId);
            sql = "select ID from " + WordDbConstants.WORD_TABLE + " where word like '" + letter + "%' order by Word COLLATE NOCASE limit " + limit + " offset " + offset;
        }
        return WordPlanDao.queryIntList(sql, selectionArgs);
    }

    /**
     * Runs on the io scheduler and emits the word id whether or not it was counted, so the view is
     * told even for a repeat. The check and all updates happen inside a lock on planInfo, so calls
     * sharing that object cannot both count one word or interleave their saves.
     */
    public void markWordStudied(List<Integer> wordIds, int wordIndex, PlanRecord planRecord, PlanInfo planInfo) {
        Observable.create(new ObservableOnSubscribe<Integer>() {

            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) {
                int wordId = wordIds.get(wordIndex);
                synchronized (planInfo) {
                String masterWords = planRecord.getMasterWords();
                // Ids are stored wrapped in # so the match is exact: a list "#112#" does not
                // contain "#12#", so word 12 is still counted, while "#12#" in the list skips the
                // decrement and the counters.
                if (TextUtils.isEmpty(masterWords) || (!TextUtils.isEmpty(masterWords) && !masterWords.contains("#" + wordId + "#"))) {
                    //剩余单词数减一
                    planInfo.setRemainNum(planInfo.getRemainNum() - 1);

                    //今日单词完成数加一
                    planRecord.setStudyCount(planRecord.getStudyCount() + 1);
                    if (TextUtils.isEmpty(masterWords)) {
                        planRecord.setMasterWords("#" + wordId + "#");
                    } else {
                        masterWords = DelimitedIds.appendId(masterWords, "#" + wordId + "#");
                        planRecord.setMasterWords(masterWords);
                    }

                    //保存到硬盘
                    StudyFileStore.savePlanRecord(planInfo.getUCode(), planInfo.getID(), planRecord);
                    StudyFileStore.savePlanInfo(planInfo.getUCode(), planInfo);
                }
                }

                emitter.onNext(wordId);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Integer>() {

                    @Override
                    public void onNext(Integer o) {
                        if (getView() != null) {
                            getView().showWordStudied(o);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * A day counts as finished only when the studied count and the test count both equal the
     * number of ids in its word list; 20 words with 20 studied and 19 tested leave it open. When
     * remainNum is 0, finishDay is set to the plan's dayNum and the plan is marked finished,
     * overriding the single-step increment. Both objects are saved on every call, on the caller's
     * thread.
     */
    public void updatePlanProgress(PlanInfo planInfo, PlanRecord planRecord) {
        int studied = planRecord.getStudyCount();
        int majorCount = DelimitedIds.countIds(planRecord.getWordList());
        int tested = planRecord.getTestCount();
        //该日计划所有单词都学完了
        if (studied == majorCount && tested == majorCount) {
            planInfo.setFinishDay(planInfo.getFinishDay() + 1);
            planRecord.setIsFinish(1);
        }

        //全部计划都学完了
        if(planInfo.getRemainNum()==0){
            planInfo.setFinishDay(planInfo.getDayNum());
            planInfo.setIsFinish(1);
        }

        //保存到硬盘
        StudyFileStore.savePlanRecord(planInfo.getUCode(), planInfo.getID(), planRecord);
        StudyFileStore.savePlanInfo(planInfo.getUCode(), planInfo);
    }

    /**
     * Reads the user's settings on the io scheduler and passes them to showSettings on the main
     * thread; a failure is only printed, so the view receives nothing.
     */
    public void loadSettings(String uCode) {
        Observable.create(new ObservableOnSubscribe<UserWordSettingsInfo>() {

            @Override
            public void subscribe(ObservableEmitter<UserWordSettingsInfo> emitter) {
                UserWordSettingsInfo settings = StudyFileStore.getUserWordSettings(uCode);
                emitter.onNext(settings);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<UserWordSettingsInfo>() {

                    @Override
                    public void onNext(UserWordSettingsInfo o) {
                        if (getView() != null) {
                            getView().showSettings(o);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Looks up the word-table row with this ID on the computation scheduler and emits only the
     * first match. When no row matches the stream completes without emitting, so showWord is not
     * called; exceptions are printed and sent to onError, which prints them again.
     */
    public void loadPlanWord(int wordId) {
        Observable.create(new ObservableOnSubscribe<Word>() {

            @Override
            public void subscribe(ObservableEmitter<Word> emitter) {
                try {
                    WordDao<Word> dao = new WordDao<>();
                    List<Word> data = dao.queryTable(WordDbConstants.WORD_TABLE, "ID=?", new String[]{String.valueOf(wordId)});
                    if (data != null && data.size() > 0) {
                        Word word = data.get(0);
                        emitter.onNext(word);
                    } else {
                        String msg = "没有查到，WOrdID：" + wordId;
                    }

                    emitter.onComplete();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    emitter.onError(ex);
                }
            }
        })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Word>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Word word) {
                        if (getView() != null) {
                            getView().showWord(word);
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
}
