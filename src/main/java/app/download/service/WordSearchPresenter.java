/*
 * Loads word lists and single words for a list view through WordDao, one query per request. Each
 * method builds its query inside an emitter that it passes to
 * RequestHelper.subscribeActivitySimple together with the activity. The emitter emits the result
 * once and completes, or prints the exception and forwards it to onError. The matching
 * BaseObserver overrides only onNext and hands the data to the view, dropping it when no view is
 * attached. Search results and book lists both end in showWords, while loadWord ends in
 * showWordDetail.
 */
package app.download.service;

import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.word.bean.Word;
import com.gardavio.eng100.word.bean.WordDetail;

import app.ui.dialog.BaseActivityPresenter;
import app.util.TextFormatUtil;
import app.common.util.rx.BaseObserver;
import app.common.util.rx.RequestHelper;
import app.word.constant.WordDbConstants;
import app.word.constant.WordDao;
import app.word.ui.view.GenericListView;

import java.util.List;

/**
 * Presenter for word lists drawn from WORD_TABLE, either by prefix search or by book.
 */
public class WordSearchPresenter extends BaseActivityPresenter<GenericListView<Word, WordDetail>> {
    public WordSearchPresenter(AppCompatActivity activity) {
        super(activity);
    }

    /**
     * Alphabetic keys are matched against the word column, anything else against chinese. The
     * appended "%" makes it a prefix match, so "app" finds "apple". Results are sorted by word,
     * and a null key fails through onError.
     */
    public void searchWordsByKey(String key, String[] condition){
        RequestHelper.subscribeActivitySimple(
                emitter -> {
                    try {
                        String queryKey =TextFormatUtil.isAlphabetic(key) ? "word like ?" : "chinese like ?";
                        WordDao<Word> dao = new WordDao<>();
                        // A "%" or "_" inside key also acts as a LIKE wildcard.
                        List<Word> list = dao.queryTableFull(WordDbConstants.WORD_TABLE, null,queryKey , new String[]{key.concat("%")}, null, null, "word", null);
                        emitter.onNext(list);
                        // onComplete follows onNext only on success; when the query throws, the
                        // catch sends onError instead and neither call is reached.
                        emitter.onComplete();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // Errors are not reported to the view here; only onNext is overridden, so
                        // handling falls to BaseObserver's default onError.
                        emitter.onError(ex);
                    }
                },
                new BaseObserver<List<Word>>() {
                    @Override
                    public void onNext(List<Word> words) {
                        // The result can arrive after the view has detached; the null check then
                        // discards it instead of throwing.
                        if (getView() != null) {
                            getView().showWords(words);
                        }
                    }
                },
                getActivity()
        );
    }

    /**
     * Filtering is left entirely to WordDao.searchWords with uCode and bookType; the list it
     * returns is shown exactly like a search result.
     */
    public void loadWordsByBook(String uCode, int bookType){
        RequestHelper.subscribeActivitySimple(
                emitter -> {
                    try {
                        WordDao<Word> dao = new WordDao<>();
                        List<Word> list = dao.searchWords(uCode, bookType);
                        emitter.onNext(list);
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
                            getView().showWords(words);
                        }
                    }
                },
                getActivity()
        );
    }

    public void loadWord(int wordId) {
        RequestHelper.subscribeActivitySimple(
                emitter -> {
                    try {
                        WordDao<Word> dao = new WordDao<>();
                        // wordId is bound as text by string concatenation, so 42 becomes the
                        // argument "42" for the id=? placeholder.
                        List<Word> data = dao.queryTable(WordDbConstants.WORD_TABLE, "id=?", new String[]{wordId + ""});
                        // An unknown id completes with no onNext, so showWordDetail is never
                        // called.
                        if (data != null && data.size() > 0) {
                            // Only the first row is used if several rows share the id.
                            Word word = data.get(0);
                            emitter.onNext(word);
                        }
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
                            getView().showWordDetail(word);
                        }
                    }
                },
                getActivity()
        );
    }
}
