/*
 * Builds lists of word resources (letters, books, units or special collections) for a
 * WordResourceListView. Each load runs on a new background thread and is delivered on the Android
 * main thread. Word counts come from the word database through WordDao. A resource is flagged as
 * performed when one of the user's plans at the given level, read from StudyFileStore, has the
 * same category and resource id. Each method ends in showWords on the view, which is skipped when
 * no view is attached. Exceptions are printed and passed to onError, which only prints them again.
 */
package app.download.service;

import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.word.bean.PlanInfo;
import com.gardavio.eng100.word.bean.WordResourceInfo;

import app.common.util.rx.BaseObserver;
import app.ui.dialog.BaseActivityPresenter;
import app.word.constant.DelimitedIds;
import app.word.constant.StudyFileStore;
import app.word.constant.WordDao;
import app.word.constant.WordDbConstants;
import app.word.constant.WordPlanDao;
import app.word.ui.view.WordResourceListView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import io.reactivex.schedulers.Schedulers;

public class WordResourceListPresenter extends BaseActivityPresenter<WordResourceListView> {

    public WordResourceListPresenter(AppCompatActivity context) {
        super(context);
    }

    /**
     * Produces exactly 26 entries, A to Z, all under parent ID 0. Each entry has the id
     * DelimitedIds.letterToIndex returns for its letter and the category typeFour.
     */
    public void loadLetterIndex(String userId, final int level) {
        Observable.create(new ObservableOnSubscribe<List<WordResourceInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<WordResourceInfo>> e) {
                try {
                    List<WordResourceInfo> words = new ArrayList<>();
                    List<PlanInfo> finishPlans = StudyFileStore.listPlanInfos(userId, level);
                    // one resource entry per letter A-Z
                    for (int i = 'A'; i <= 'Z'; ++i) {
                        String province = String.valueOf((char) i);
                        WordResourceInfo wordBean = new WordResourceInfo();
                        wordBean.setParentName("字母");
                        wordBean.setParentID(0);
                        wordBean.setName(province);
                        wordBean.setID(DelimitedIds.letterToIndex(province));
                        wordBean.setCate(DelimitedIds.typeFour);
                        // A fresh WordDao is created for each letter, so one call makes 26 of
                        // them.
                        WordDao learner = new WordDao();
                        // Counts words starting with the lowercase letter, so the entry for B
                        // counts rows whose word matches 'b%'.
                        String sql = "select count(ID) from " + WordDbConstants.WORD_TABLE + " where word like '" + province.toLowerCase() + "%'";
                        wordBean.setWordCount(learner.queryInt(sql, null));
                        // Any matching plan sets the flag, and later non-matching plans never
                        // clear it.
                        for (PlanInfo planInfo : finishPlans) {
                            if (wordBean.getCate() == planInfo.getCate() && wordBean.getID() == planInfo.getResourceID()) {
                                wordBean.setPerform(true);
                            }
                        }
                        words.add(wordBean);
                    }
                    e.onNext(words);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    e.onError(ex);
                }
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<WordResourceInfo>>() {
                               @Override
                               public void onNext(List<WordResourceInfo> wordResourceInfos) {
                                   // The finished list is dropped if no view is attached when it
                                   // arrives on the main thread.
                                   if (getView() != null) {
                                       getView().showWords(wordResourceInfos);
                                   }
                               }

                               @Override
                               public void onError(Throwable e) {
                                   // Errors are only printed, and the view receives no call.
                                   e.printStackTrace();
                               }
                           }
                );
    }

    /**
     * With needWord true, the children are looked up under the user's book version as parent and
     * each child gets a word count. With false, the parent is "0" and the counts stay unset.
     */
    public void loadChildWords(String userId, String parentId, boolean needWord) {
        final boolean showCount = needWord;
        final String studentId = userId;
        final String forumId = parentId;
        Observable.create(new ObservableOnSubscribe<List<WordResourceInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<WordResourceInfo>> e) {
                try {
                    String parentID;
                    if (showCount) {
                        int bookType = StudyFileStore.getBookVersion(studentId);
                        parentID = String.valueOf(bookType);
                    } else {
                        parentID = "0";
                    }
                    String where = "Cate=?";
                    where += "and ParentID=?";
                    WordDao learner = new WordDao();
                    // parentId binds to Cate and the chosen parent to ParentID. Rows come back
                    // ordered by SortNum ascending.
                    List<WordResourceInfo> models = learner.queryTableFull(WordDbConstants.WORD_FORUM_TABLE, null, where, new String[]{forumId, parentID}, null, null, "SortNum asc", null);
                    if (showCount) {
                        for (WordResourceInfo wordBook : models) {
                            int cate = wordBook.getCate();
                            int resourceID = wordBook.getID();
                            // A typeTwo child is counted by BookID and a typeThree child by
                            // UnitID. For any other category, where keeps the value it already
                            // holds.
                            String selection = "WordID";
                            if (cate == DelimitedIds.typeTwo) {
                                where = "BookID=?";
                            } else if (cate == DelimitedIds.typeThree) {
                                where = "UnitID=?";
                            }
                            // Counts WordID values in TEXT_WORD_TABLE for rows matching the
                            // child's id, and stores the count on the child before the list is
                            // emitted.
                            int wordCount = learner.countRows(WordDbConstants.TEXT_WORD_TABLE, new String[]{selection}, where, new String[]{String.valueOf(resourceID)});
                            wordBook.setWordCount(wordCount);
                        }
                    }
                    e.onNext(models);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    e.onError(ex);
                }
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<WordResourceInfo>>() {
                    @Override
                    public void onNext(List<WordResourceInfo> beans) {
                        if (getView() != null) {
                            getView().showWords(beans);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Takes the list from WordPlanDao.getSpecialResourceList without adding word counts, and only
     * adds the performed flag from the user's plans at this level.
     */
    public void loadAllWords(String userId, final int level) {
        Observable.create(new ObservableOnSubscribe<List<WordResourceInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<WordResourceInfo>> e) {
                try {
                    List<WordResourceInfo> words = WordPlanDao.getSpecialResourceList();
                    List<PlanInfo> finishPlans = StudyFileStore.listPlanInfos(userId, level);
                    // The flag is set on the same objects that are emitted, so the view sees the
                    // marked list.
                    for (WordResourceInfo wordBean : words) {

                        for (PlanInfo planInfo : finishPlans) {
                            if (wordBean.getCate() == planInfo.getCate() && wordBean.getID() == planInfo.getResourceID()) {
                                wordBean.setPerform(true);
                            }
                        }
                    }
                    e.onNext(words);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    e.onError(ex);
                }
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<WordResourceInfo>>() {
                               @Override
                               public void onNext(List<WordResourceInfo> beans) {
                                   if (getView() != null) {
                                       getView().showWords(beans);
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
     * Performs the same lookup as loadChildWords with needWord true, with parentId passed as an
     * int category. It then runs the performed-flag pass the other loaders use.
     */
    public void loadWordsWithPlan(String userId, int parentId, final int level) {
        final String studentId = userId;
        final int forumId = parentId;
        Observable.create(new ObservableOnSubscribe<List<WordResourceInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<WordResourceInfo>> e) {
                try {
                    // The user's book version selects which edition's children are listed and
                    // counted.
                    int bookType = StudyFileStore.getBookVersion(studentId);
                    String parentID = String.valueOf(bookType);
                    String where = "Cate=?";
                    where += "and ParentID=?";

                    WordDao learner = new WordDao();
                    List<WordResourceInfo> beans = learner.queryTableFull(WordDbConstants.WORD_FORUM_TABLE, null, where, new String[]{String.valueOf(forumId), parentID}, null, null, "SortNum asc", null);

                    for (WordResourceInfo wordBook : beans) {
                        int cate = wordBook.getCate();
                        int resourceID = wordBook.getID();
                        String selection = "WordID";
                        if (cate == DelimitedIds.typeTwo) {
                            where = "BookID=?";
                        } else if (cate == DelimitedIds.typeThree) {
                            where = "UnitID=?";
                        }
                        int wordCount = learner.countRows(WordDbConstants.TEXT_WORD_TABLE, new String[]{selection}, where, new String[]{String.valueOf(resourceID)});
                        wordBook.setWordCount(wordCount);
                    }
                    // Plans are read after counting. The flag pass compares both category and
                    // resource id, so a book and a unit sharing an id are kept apart.
                    List<PlanInfo> finishPlans = StudyFileStore.listPlanInfos(userId, level);
                    for (WordResourceInfo wordBean : beans) {
                        for (PlanInfo planInfo : finishPlans) {
                            if (wordBean.getCate() == planInfo.getCate() && wordBean.getID() == planInfo.getResourceID()) {
                                wordBean.setPerform(true);
                            }
                        }
                    }
                    e.onNext(beans);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    e.onError(ex);
                }
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<WordResourceInfo>>() {
                               @Override
                               public void onNext(List<WordResourceInfo> beans) {
                                   if (getView() != null) {
                                       getView().showWords(beans);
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
