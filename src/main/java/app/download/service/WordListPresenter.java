/*
 * Loads the words of one study source from the word database and passes the list to WordListView.
 * The source type selects one of four queries, all run inside a single producer lambda given to
 * RequestHelper.subscribeActivitySimple.
 */
package app.download.service;

import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.word.bean.Word;

import app.ui.dialog.BaseActivityPresenter;
import app.common.util.rx.BaseObserver;
import app.common.util.rx.RequestHelper;
import app.word.constant.WordPlanDao;
import app.word.constant.StudyFileStore;
import app.word.constant.WordDbConstants;
import app.word.constant.WordDao;
import app.word.constant.DelimitedIds;
import app.word.ui.view.WordListView;

import java.util.List;

public class WordListPresenter extends BaseActivityPresenter<WordListView> {
    public WordListPresenter(AppCompatActivity activity) {
        super(activity);
    }

    /**
     * Loads the word list for one source. For typeTwo, id is matched against BookID; for typeThree,
     * against unitid; for typeFour, it picks a letter; for typeFive, a special list. Any other
     * type emits nothing, so showWords is never called.
     */
    public void loadWords(final String userCode, final int wordType, final int id) {
        RequestHelper.subscribeActivitySimple(emitter -> {
            if (wordType == DelimitedIds.typeTwo) {
                // TEXT_WORD_TABLE rows for the book are read directly, ordered by SortNum.
                List<Word> words = new WordDao<Word>().queryTableFull(WordDbConstants.TEXT_WORD_TABLE,
                        null, "BookID=?", new String[]{String.valueOf(id)}, null, null, "SortNum", null);
                emitter.onNext(words);

            } else if (wordType == DelimitedIds.typeThree) {
                WordDao<Word> dao = new WordDao<>();
                // The left join keeps every unit row even when WORD_TABLE has no matching ID; in
                // that case the selected word columns are null.
                String sql = "select wt.wordid,w.ID,w.word,w.Chinese,w.PartOfSpeech,w.EnAudioFile," +
                        "w.EnPhoneticSymbol,w.IsPoint,w.LvFrequency,w.OutPoint,w.UsAudioFile," +
                        "w.UsPhoneticSymbol,w.LvRead,w.LvSpeak,w.LvWrite,w.Rate,w.ReplaceID,w.Version" +
                        " from " + WordDbConstants.TEXT_WORD_TABLE
                        + " as wt left join " + WordDbConstants.WORD_TABLE
                        + " as w on wt.wordid=w.ID "
                        + " where wt.unitid=? order by wt.sortnum asc";
                List<Word> words = dao.queryRaw(WordDbConstants.WORD_TABLE, sql, new String[]{String.valueOf(id)});

                emitter.onNext(words);

            } else if (wordType == DelimitedIds.typeFour) {
                // The letter list spans every book of the user's phase: forums whose ParentID is
                // the phase, their books, and the words in them that begin with the letter, sorted
                // ignoring case.
                int phaseid = StudyFileStore.getBookVersion(userCode);
                String letter = DelimitedIds.optionLetter(id);
                String sql2 = "select * from " + WordDbConstants.WORD_TABLE
                        + " where ID in (select WordID from " + WordDbConstants.TEXT_WORD_TABLE
                        + " where BookID in (select id from " + WordDbConstants.WORD_FORUM_TABLE
                        + " where ParentID=?)) and Word like '"
                        + letter.toLowerCase() + "%' order by Word COLLATE NOCASE";
                List<Word> words = new WordDao<Word>().queryRaw(WordDbConstants.WORD_TABLE,
                        sql2, new String[]{String.valueOf(phaseid)});

                emitter.onNext(words);

            } else if (wordType == DelimitedIds.typeFive) {

                // Special lists come from WordPlanDao and are emitted as returned.
                List<Word> words = WordPlanDao.getWordsBySpecial(id);
                emitter.onNext(words);
            }
        }, new BaseObserver<List<Word>>() {
            @Override
            public void onNext(List<Word> list) {
                if (WordListPresenter.this.getView() != null) {
                    WordListPresenter.this.getView().showWords(list);
                }
            }

        }, getActivity());
    }
}
