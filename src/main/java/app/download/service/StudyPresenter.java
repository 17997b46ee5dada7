/*
 * Reads and updates a user's word-study progress for a PlanRecordView. Storage work runs inside
 * EmitterActions passed to RequestHelper.subscribeActivitySimple, and results go to view
 * callbacks. The latest PlanRecord for a user and book is the shared source: loadPlanRecord shows
 * it, updateStudyStatistic merges its word id lists into the UserStatistic, and loadNotKnowWords
 * expands its not-known ids into full word rows from the SQLCipher word database. Statistics are
 * read through loadUserStatistic, so a user without one starts from empty collections, and are
 * written back with StudyFileStore.saveUserStatistic. Both word-list loaders mark collected words
 * using the user's CollectWord.
 */
package app.download.service;

import android.database.Cursor;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.word.bean.CollectWord;
import com.gardavio.eng100.word.bean.NotKnowWordInfo;
import com.gardavio.eng100.word.bean.PlanInfo;
import com.gardavio.eng100.word.bean.PlanRecord;
import com.gardavio.eng100.word.bean.UserStatistic;
import com.gardavio.eng100.word.bean.WordTest;

import app.ui.dialog.BaseActivityPresenter;
import app.util.DateUtil;
import app.util.AppUtils;
import app.common.util.rx.BaseObserver;
import app.common.util.rx.EmitterAction;
import app.common.util.rx.RequestHelper;
import app.word.constant.StudyFileStore;
import app.word.constant.WordDbConstants;
import app.word.constant.SqliteManager;
import app.word.constant.DelimitedIds;
import app.word.ui.view.PlanRecordView;

import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class StudyPresenter extends BaseActivityPresenter<PlanRecordView> {

    public StudyPresenter(AppCompatActivity activity) {
        super(activity);
    }

    /**
     * A one-element array lets the worker pass the PlanInfo to onNext, since captured locals must
     * be final. It is filled before emitter.onNext runs, so the view receives the plan and the
     * last record together in one callback.
     */
    public void loadPlanRecord(final String userCode, final String bookCode) {
        final PlanInfo[] planInfos = new PlanInfo[]{null};
        RequestHelper.subscribeActivitySimple(new EmitterAction<PlanRecord>() {
            @Override
            public void emit(ObservableEmitter<PlanRecord> emitter) {
                try {
                    planInfos[0] = StudyFileStore.getPlanInfo(userCode, bookCode);
                    PlanRecord recordInfo = StudyFileStore.getLastPlanRecord(userCode, bookCode);
                    emitter.onNext(recordInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }, new BaseObserver<PlanRecord>() {
            @Override
            public void onNext(PlanRecord recordInfo) {
                if (getView() != null) {
                    getView().onPlanRecordLoaded(planInfos[0], recordInfo);
                }
            }
        }, getActivity());
    }

    /**
     * @param wordType 合并到哪些统计词集合：DelimitedIds.levelTwo 或 DelimitedIds.levelOne
     */
    public void updateStudyStatistic(final String userCode, final String bookCode, final int wordType) {
        // levelTwo merges the last record's word list into the study collection. levelOne merges
        // the word list into the recite collection, master words into the master collection and
        // not-known words into the not-known collection. Any other wordType changes only
        // ModifyDate before saving. The observer's onNext is empty, so the view is not told when
        // this finishes.
        RequestHelper.subscribeActivitySimple(new EmitterAction<Boolean>() {
            @Override
            public void emit(ObservableEmitter<Boolean> emitter) {
                PlanRecord recordInfo = StudyFileStore.getLastPlanRecord(userCode, bookCode);
                UserStatistic statisticInfo = loadUserStatistic(userCode);
                if (wordType == DelimitedIds.levelTwo) {
                    String studyWords = statisticInfo.getStudyWordIdCollection();
                    // mergeIds takes the stored id string and the record's ids, and its result
                    // replaces the stored collection.
                    String totalRecite = DelimitedIds.mergeIds(studyWords, recordInfo.getWordList());
                    statisticInfo.setStudyWordIdCollection(totalRecite);
                }
                else if (wordType == DelimitedIds.levelOne) {
                    String totalStudy = statisticInfo.getReciteWordIDCollection();
                    String totalStudyReg = DelimitedIds.mergeIds(totalStudy, recordInfo.getWordList());
                    statisticInfo.setReciteWordIDCollection(totalStudyReg);

                    String masterWords = statisticInfo.getMasterWordIdCollecton();
                    String totalMaster = DelimitedIds.mergeIds(masterWords, recordInfo.getMasterWords());
                    statisticInfo.setMasterWordIdCollecton(totalMaster);

                    String notKnowWords = statisticInfo.getNotKnowWordIDCollection();
                    String notKnowWordsReg = DelimitedIds.mergeIds(notKnowWords, recordInfo.getNotKnowWords());
                    statisticInfo.setNotKnowWordIDCollection(notKnowWordsReg);
                }
                // ModifyDate is refreshed in every branch, including an unmatched wordType, so the
                // statistic is saved even when no collection changed.
                statisticInfo.setModifyDate(DateUtil.getCurrentDateTime());
                StudyFileStore.saveUserStatistic(userCode, statisticInfo);
                emitter.onNext(true);
            }
        }, new BaseObserver<Boolean>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(Boolean aBoolean) {

            }
        }, getActivity());
    }

    /**
     * Adds score to the stored study score. The int is widened to double, so a stored 12.5 plus 3
     * gives 15.5. A user without a statistic yet gets a new one (loadUserStatistic).
     */
    public void addStudyScore(final String userCode, final int score) {
        // Emits an empty string to an observer with no overrides, so no view callback follows a
        // score update.
        RequestHelper.subscribeActivitySimple(new EmitterAction<String>() {
            @Override
            public void emit(ObservableEmitter<String> emitter) {
                try {
                    UserStatistic statisticInfo = loadUserStatistic(userCode);
                    double currentScore = statisticInfo.getStudyScore();
                    double totalScore = currentScore + score;
                    statisticInfo.setStudyScore(totalScore);
                    StudyFileStore.saveUserStatistic(userCode, statisticInfo);
                    emitter.onNext("");
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }, new BaseObserver<String>() {

        }, getActivity());
    }

    /**
     * Parses the last record's not-known ids and looks up each one in WORD_TABLE, one query per
     * id. Results follow the order of the parsed ids. A word is marked collected when the collect
     * string contains "#id#". For example, with collects "#3#17#", id 17 matches "#17#" but id 7
     * does not, because the delimiters stop "7" from matching inside "17".
     */
    public void loadNotKnowWords(final String userCode, final String bookCode) {
        RequestHelper.subscribeActivitySimple(new EmitterAction<List<NotKnowWordInfo>>() {
            @Override
            public void emit(ObservableEmitter<List<NotKnowWordInfo>> emitter) {
                try {
                    CollectWord collectWords = StudyFileStore.getCollectWord(userCode);
                    // Stays empty when the user has no CollectWord, so every word is marked
                    // uncollected.
                    String collects = "";
                    if (collectWords != null) {
                        collects = collectWords.getCollectWords();
                    }
                    List<NotKnowWordInfo> knowWordInfoList = new ArrayList<>();
                    PlanRecord planRecord = StudyFileStore.getLastPlanRecord(userCode, bookCode);
                    if (planRecord != null) {
                        String collection = planRecord.getNotKnowWords();
                        if (!TextUtils.isEmpty(collection)) {
                            List<Integer> word_IDs = DelimitedIds.parseIds(collection);
                            // One database handle serves the whole loop and is closed after the
                            // last row.
                            SQLiteDatabase db = SqliteManager.getInstance(AppUtils.getAppContext()).openDatabase();
                            for (int i : word_IDs) {
                                String sql = "select Word,PartOfSpeech,Chinese,EnPhoneticSymbol,UsPhoneticSymbol from " + WordDbConstants.WORD_TABLE + " where id=?";
                                Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(i)});
                                cursor.moveToFirst();
                                String word = cursor.getString(cursor.getColumnIndex("Word"));
                                String part_of_speech = cursor.getString(cursor.getColumnIndex("PartOfSpeech"));
                                String chinese = cursor.getString(cursor.getColumnIndex("Chinese"));
                                String en_phonetic_symbol = cursor.getString(cursor.getColumnIndex("EnPhoneticSymbol"));
                                String us_phonetic_symbol = cursor.getString(cursor.getColumnIndex("UsPhoneticSymbol"));
                                // Each cursor is closed right after its five columns are read,
                                // before the next id is queried.
                                cursor.close();
                                NotKnowWordInfo notKnownWord = new NotKnowWordInfo();
                                notKnownWord.setID(i);
                                notKnownWord.setWord(word);
                                notKnownWord.setPart_Of_Speech(part_of_speech);
                                notKnownWord.setChinese(chinese);
                                notKnownWord.setEn_Phonetic_Symbol(en_phonetic_symbol);
                                notKnownWord.setUsa_Phonetic_Symbol(us_phonetic_symbol);

                                // 收藏
                                if (!TextUtils.isEmpty(collects) && collects.contains("#" + i + "#")) {
                                    notKnownWord.setCollect(true);
                                } else {
                                    notKnownWord.setCollect(false);
                                }
                                knowWordInfoList.add(notKnownWord);
                            }
                            db.close();
                        }
                    }
                    // Emitted even when there is no record or its not-known list is empty, so the
                    // view still gets onNotKnowWordsLoaded, with an empty list.
                    emitter.onNext(knowWordInfoList);
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }, new BaseObserver<List<NotKnowWordInfo>>() {
            @Override
            public void onNext(List<NotKnowWordInfo> list) {
                if (getView() != null) {
                    getView().onNotKnowWordsLoaded(list);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        }, getActivity());
    }

    /**
     * 加载测试中答错的单词
     */
    public void loadWrongWords(final String userCode, final List<WordTest> resultList) {
        // Builds the list from the test results alone, without the database. Only entries with
        // isCorrect false are kept, in their original order. Unlike loadNotKnowWords, collected
        // status is checked against the parsed id list rather than by searching the raw string.
        RequestHelper.subscribeActivitySimple(new EmitterAction<List<NotKnowWordInfo>>() {
            @Override
            public void emit(ObservableEmitter<List<NotKnowWordInfo>> emitter) {
                CollectWord collectWords = StudyFileStore.getCollectWord(userCode);
                String collectRecords = "";
                if (collectWords != null) {
                    collectRecords = collectWords.getCollectWords();
                }
                List<Integer> totalIndexes = DelimitedIds.parseIds(collectRecords);
                List<NotKnowWordInfo> resultList2 = new ArrayList<>();
                for (WordTest info : resultList) {
                    int id = info.getWordID();
                    if (!info.isCorrect()) {
                        NotKnowWordInfo notKnownWord = new NotKnowWordInfo();
                        notKnownWord.setID(info.getWordID());
                        notKnownWord.setChinese(info.getChinese());
                        notKnownWord.setWord(info.getWord());
                        notKnownWord.setPart_Of_Speech(info.getPart_Of_Speech());
                        notKnownWord.setEn_Phonetic_Symbol(info.getEn_Phonetic_Symbol());
                        notKnownWord.setUsa_Phonetic_Symbol(info.getUsa_Phonetic_Symbol());
                        // Only sets collect to true; a word that is not collected keeps
                        // NotKnowWordInfo's default value.
                        if (totalIndexes.size() > 0 && totalIndexes.contains(id)) {
                            notKnownWord.setCollect(true);
                        }
                        resultList2.add(notKnownWord);
                    }
                }
                emitter.onNext(resultList2);
            }
        }, new BaseObserver<List<NotKnowWordInfo>>() {
            @Override
            public void onNext(List<NotKnowWordInfo> notKnownWords) {
                if (getView() != null) {
                    getView().onNotKnowWordsLoaded(notKnownWords);
                }
            }
        }, getActivity());
    }

    /**
     * The user's stored statistic, or a new one whose four word id collections are empty strings.
     */
    private static UserStatistic loadUserStatistic(String userCode) {
        UserStatistic statisticInfo = StudyFileStore.getUserStatistic(userCode);
        if (statisticInfo == null) {
            statisticInfo = new UserStatistic();
            statisticInfo.setUCode(userCode);
            // Empty strings rather than null mean that updateStudyStatistic passes strings to
            // mergeIds on a user's first update.
            statisticInfo.setNotKnowWordIDCollection("");
            statisticInfo.setMasterWordIdCollecton("");
            statisticInfo.setStudyWordIdCollection("");
            statisticInfo.setReciteWordIDCollection("");
        }
        return statisticInfo;
    }
}
