/*
 * Serves word lookups for a list-and-detail view: a word by id, exact-name searches, a by-name
 * list minus one entry, a sample name for the user's book version, and a parsed detail record.
 * Each public method runs its query inside RequestHelper.subscribeActivitySimple with the activity
 * and passes the result to one GenericListView method only when a view is attached. Four of the
 * five public methods catch exceptions inside the emitter and forward them to onError;
 * loadWordText does not catch.
 */
package app.download.service;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.word.bean.Word;
import com.gardavio.eng100.word.bean.WordDetail;
import com.gardavio.eng100.word.bean.WordDetailJson;

import app.ui.dialog.BaseActivityPresenter;
import app.util.JsonUtils;
import app.common.util.rx.BaseObserver;
import app.common.util.rx.RequestHelper;
import app.word.constant.WordPlanDao;
import app.word.constant.StudyFileStore;
import app.word.constant.WordDbConstants;
import app.word.constant.WordDao;
import app.word.ui.view.GenericListView;

import java.util.ArrayList;
import java.util.List;

public class WordQueryPresenter extends BaseActivityPresenter<GenericListView<WordDetailJson, Word>> {
    public WordQueryPresenter(AppCompatActivity activity) {
        super(activity);
    }

    private String toSingular(String srcWord) {
        int startIndex_oes = srcWord.lastIndexOf("oes");
        if (srcWord.length() > 3 && startIndex_oes == srcWord.length() - 3) {
            return srcWord.substring(0, startIndex_oes + 1);
        }

        int startIndex_xes = srcWord.lastIndexOf("xes");
        if (srcWord.length() > 3 && startIndex_xes == srcWord.length() - 3) {
            return srcWord.substring(0, startIndex_xes + 1);
        }

        int startIndex_ches = srcWord.lastIndexOf("ches");
        if (srcWord.length() > 4 && startIndex_ches == srcWord.length() - 4) {
            return srcWord.substring(0, startIndex_ches + 2);
        }

        int startIndex_shes = srcWord.lastIndexOf("shes");
        if (srcWord.length() > 4 && startIndex_shes == srcWord.length() - 4) {
            return srcWord.substring(0, startIndex_shes + 2);
        }

        int startIndex_ies = srcWord.lastIndexOf("ies");
        if (srcWord.length() > 3 && startIndex_ies == srcWord.length() - 3) {
            return srcWord.substring(0, startIndex_ies).concat("y");
        }

        int startIndex_ves = srcWord.lastIndexOf("ves");
        if (srcWord.length() > 3 && startIndex_ves == srcWord.length() - 3) {
            return srcWord.substring(0, startIndex_ves).concat("fe");
        }

        int startIndex_s = srcWord.lastIndexOf("s");
        if (srcWord.length() > 1 && startIndex_s == srcWord.length() - 1) {
            return srcWord.substring(0, startIndex_s);
        }

        int startIndex_ed = srcWord.lastIndexOf("ed");
        if (srcWord.length() > 2 && startIndex_ed == srcWord.length() - 2) {
            return srcWord.substring(0, startIndex_ed);
        }

        return srcWord;
    }


    /**
     * Fetches brief entries matching name and drops the one whose id is wordId before showing the
     * list. The loop keeps scanning after a hit, so if the id occurs more than once only the last
     * is removed: ids [5, 7, 5] with wordId 5 leave [5, 7]. With no match the list is shown
     * unchanged.
     */
    public void removeWordFromList(int wordId, String name) {
        RequestHelper.subscribeActivitySimple(
                emitter -> {
                    try {
                        List<Word> data = WordPlanDao.getWordsBriefByName(name);
                        int removeIndex = -1;
                        for (int i = 0; i < data.size(); i++) {
                            Word word = data.get(i);
                            if (word.getId() == wordId) {
                                removeIndex = i;
                            }
                        }
                        if (removeIndex != -1) {
                            data.remove(removeIndex);
                        }
                        emitter.onNext(data);
                        emitter.onComplete();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        emitter.onError(ex);
                    }
                },
                new BaseObserver<List<Word>>() {
                    @Override
                    public void onNext(List<Word> words) {
                        if (getView() != null) {
                            getView().showWordList(words);
                        }
                    }
                },
                getActivity()
        );
    }

    /**
     * Emits whatever getWordById returns; RxJava 2 turns an emitted null into a
     * NullPointerException error, so a null result reaches onError rather than showWord.
     */
    public void loadWord(int wordId) {
        RequestHelper.subscribeActivitySimple(
                emitter -> {
                    try {
                        Word data = WordPlanDao.getWordById(wordId);
                        emitter.onNext(data);
                        emitter.onComplete();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        emitter.onError(ex);
                    }
                },
                new BaseObserver<Word>() {
                    @Override
                    public void onNext(Word word) {
                        if (getView() != null) {
                            getView().showWord(word);
                        }
                    }
                },
                getActivity()
        );
    }

    /**
     * Keeps only words whose trimmed text equals the trimmed query, with case counting, so "apple
     * " matches "apple" but "Apple" does not. A null or empty query result emits nothing and just
     * completes, so showSearchResults is not called; rows that exist but all differ produce an
     * empty list that is shown.
     */
    public void searchExactWords(String name) {
        RequestHelper.subscribeActivitySimple(
                emitter -> {
                    try {
                        List<Word> result = new ArrayList<>();
                        List<Word> data = WordPlanDao.getWordsByName(name);
                        if (data != null && data.size() > 0) {
                            for (Word word : data) {
                                String wordName = word.getWord();
                                // TextUtils.isEmpty skips words whose text is null or empty before
                                // trim is called on them.
                                if (!TextUtils.isEmpty(wordName) && wordName.trim().equals(name.trim())) {
                                    result.add(word);
                                }
                            }
                            emitter.onNext(result);
                        }

                        emitter.onComplete();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        emitter.onError(ex);
                    }
                },
                new BaseObserver<List<Word>>() {
                    @Override
                    public void onNext(List<Word> words) {
                        if (getView() != null) {
                            getView().showSearchResults(words);
                        }
                    }
                },
                getActivity()
        );
    }

    /**
     * Reads the user's book version from the stored settings and looks up the word's sample name
     * for that version. A failure in either lookup is not caught inside this lambda.
     */
    public void loadWordText(String uCode, int wordId) {
        RequestHelper.subscribeActivitySimple(
                emitter -> {
                    int bookVersion = StudyFileStore.getUserWordSettings(uCode).getBookVersion();
                    String data = WordPlanDao.getSampleName(wordId, bookVersion);
                    emitter.onNext(data);
                    emitter.onComplete();
                },
                new BaseObserver<String>() {
                    @Override
                    public void onNext(String sampleName) {
                        super.onNext(sampleName);
                        if (getView() != null) {
                            getView().showWordText(sampleName);
                        }
                    }
                },
                getActivity()
        );
    }

    /**
     * Takes the first detail-table row with this id and parses its detail_json text into
     * WordDetailJson. No row produces a NullPointerException error carrying the word id; the
     * onComplete that follows is then ignored, as RxJava drops events after a terminal one.
     */
    public void loadWordDetail(int wordId) {
        RequestHelper.subscribeActivitySimple(
                emitter -> {
                    try {
                        WordDao dao = new WordDao();
                        List<WordDetail> data = dao.queryTable(WordDbConstants.WORD_DETAIL_TABLE, "id=?", new String[]{wordId + ""});
                        if (data != null && data.size() > 0) {
                            String wordJson = data.get(0).getDetail_json();
                            WordDetailJson info = JsonUtils.fromJson(wordJson, WordDetailJson.class);
                            emitter.onNext(info);
                        } else {
                            emitter.onError(new NullPointerException("没有查到WordID：" + wordId + "的单词"));
                        }

                        emitter.onComplete();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        emitter.onError(ex);
                    }

                },
                new BaseObserver<WordDetailJson>() {
                    @Override
                    public void onNext(WordDetailJson wordDetailJson) {
                        if (getView() != null) {
                            getView().showWordDetail(wordDetailJson);
                        }
                    }
                },
                getActivity()
        );
    }
}
