/*
 * Backs the word-review screens: collected words, notes, wrong-answer tests, strange-word reviews
 * and plan status. Each method has the same shape. A producer lambda given to
 * RequestHelper.subscribeActivitySimple reads or updates per-user records in StudyFileStore, or
 * word rows through WordDao and WordPlanDao, and emits one value. An observer forwards that value
 * to WordSettingsView if a view is still attached. Updates load a whole record, edit its list in
 * memory and save the whole record back. Methods that take a list position pass it back to the
 * view unchanged with their result.
 */
package app.download.service;

import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.word.bean.CollectWord;
import com.gardavio.eng100.word.bean.NoteRecord;
import com.gardavio.eng100.word.bean.PlanInfo;
import com.gardavio.eng100.word.bean.PlanRecord;
import com.gardavio.eng100.word.bean.StrangeWords;
import com.gardavio.eng100.word.bean.UserWordSettingsInfo;
import com.gardavio.eng100.word.bean.Word;
import com.gardavio.eng100.word.bean.WordTest;
import com.gardavio.eng100.word.bean.WrongRecord;

import app.ui.dialog.BaseActivityPresenter;
import app.util.TextFormatUtil;
import app.util.AppUtils;
import app.common.util.rx.BaseObserver;
import app.common.util.rx.RequestHelper;
import app.word.constant.StudyFileStore;
import app.word.constant.WordDbConstants;
import app.word.constant.WordDao;
import app.word.constant.DelimitedIds;
import app.word.constant.WordPlanDao;
import app.word.ui.view.WordSettingsView;

import java.util.ArrayList;
import java.util.List;

public class ReviewPresenter extends BaseActivityPresenter<WordSettingsView> {
    public ReviewPresenter(AppCompatActivity activity) {
        super(activity);
    }

    public void loadWordSettings(final String uCode) {
        // The stored settings are emitted as returned, with no null check, and this observer has
        // no error handler of its own.
        RequestHelper.subscribeActivitySimple(
            emitter -> emitter.onNext(StudyFileStore.getUserWordSettings(uCode)),
            new BaseObserver<UserWordSettingsInfo>() {
                @Override
                public void onNext(UserWordSettingsInfo info) {
                    if (ReviewPresenter.this.getView() != null) {
                        ReviewPresenter.this.getView().showWordSettings(info);
                    }
                }
            }, getActivity()
        );
    }

    public void loadCollectWords(final String userCode) {
        RequestHelper.subscribeActivitySimple(
            emitter -> {
                List<Word> search2s = new ArrayList<>();
                // Collected word ids are kept as one delimited string; parseIds splits it into
                // ids, and each id is looked up with its own query on WORD_TABLE.
                CollectWord collect = StudyFileStore.getCollectWord(userCode);
                if (collect != null) {
                    String sCollect = collect.getCollectWords();
                    List<Integer> iCollect = DelimitedIds.parseIds(sCollect);
                    for (int i = 0; i < iCollect.size(); i++) {
                        Integer id = iCollect.get(i);
                        WordDao<Word> dao2 = new WordDao<Word>();
                        List<Word> words2 = dao2.queryTable(WordDbConstants.WORD_TABLE, "id=?", new String[]{"" + id});
                        // Ids with no row are skipped, so the result can be shorter than the id
                        // list but keeps the stored order. Example: ids 4, 9, 12 with no row for 9
                        // give the words for 4 and 12.
                        if (words2 != null && words2.size() > 0) {
                            search2s.add(words2.get(0));
                        }
                    }
                }
                // With no collect record an empty list is emitted, so the view gets a non-null
                // list.
                emitter.onNext(search2s);
            }, new BaseObserver<List<Word>>() {
                @Override
                public void onNext(List<Word> words) {
                    super.onNext(words);
                    if (ReviewPresenter.this.getView() != null) {
                        ReviewPresenter.this.getView().showCollectWords(words);
                    }
                }
            }, getActivity()
        );
    }

    public void loadNotes(final String userCode) {
        RequestHelper.subscribeActivitySimple(emitter -> {
            try {
                NoteRecord notes = StudyFileStore.getNoteRecord(userCode);
                // A missing record is replaced by an empty one with an empty notes list, so
                // showNotes is not handed null.
                if (notes == null) {
                    notes = new NoteRecord();
                    notes.setNotes(new ArrayList<NoteRecord.NotesBean>());
                }
                emitter.onNext(notes);
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(e);
            } finally {
                emitter.onComplete();
            }
        }, new BaseObserver<NoteRecord>(getView()) {
            @Override
            public void onNext(NoteRecord notes) {
                if (ReviewPresenter.this.getView() != null) {
                    ReviewPresenter.this.getView().showNotes(notes);
                }
            }
        }, getActivity());
    }

    public void loadWrongTests(final String userCode) {
        RequestHelper.subscribeActivitySimple(
            emitter -> {
                try {
                    List<WordTest> wrongs = new ArrayList<>();
                    WrongRecord record = StudyFileStore.getWrongRecord(userCode);
                    // Each stored question holds only ids and the user's answer. The full test is
                    // looked up by word id and test id, and the stored answer and part id are
                    // copied onto it.
                    if (record != null && record.getQuestions() != null) {
                        for (WrongRecord.QuestionsBean bean : record.getQuestions()) {
                            int testID = bean.getTestID();
                            String userAnswer = bean.getUserAnswer();
                            int wordID = bean.getWordID();
                            String partID = bean.getID();
                            // If a lookup throws or returns null, the catch below sends onError
                            // and no partial list reaches the view.
                            WordTest wordTest = WordPlanDao.getWordTestById(wordID, testID);
                            wordTest.setUserAnswer(userAnswer);
                            wordTest.setPartID(partID);
                            wrongs.add(wordTest);
                        }
                    }
                    emitter.onNext(wrongs);
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                } finally {
                    emitter.onComplete();
                }
            }, new BaseObserver<List<WordTest>>(getView()) {
                @Override
                public void onNext(List<WordTest> wordTests) {
                    if (ReviewPresenter.this.getView() != null) {
                        ReviewPresenter.this.getView().showWrongTests(wordTests);
                    }
                }
            }, getActivity()
        );
    }

    public void deleteWrongRecord(final String userCode, final int wordId, final int position) {
        RequestHelper.subscribeActivitySimple(
            emitter -> {
                try {
                    // wordId is removed through StudyFileStore.removeCollectWord. position is not
                    // used here and is passed back to onCollectRemoved with the result.
                    StudyFileStore.removeCollectWord(userCode, wordId);
                    emitter.onNext(Boolean.TRUE);
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }, new BaseObserver<Boolean>() {
                @Override
                public void onNext(Boolean success) {
                    if (ReviewPresenter.this.getView() != null) {
                        ReviewPresenter.this.getView().onCollectRemoved(success, position);
                    }
                }
            }, getActivity()
        );
    }

    public void deleteNoteBook(final String userCode, final String noteBookId, final int position) {
        RequestHelper.subscribeActivitySimple(emitter -> {
            try {
                // noteBookId is passed to removeWrongQuestion. The result is TRUE unless that call
                // throws.
                StudyFileStore.removeWrongQuestion(userCode, noteBookId);
                emitter.onNext(Boolean.TRUE);
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(e);
            }
        }, new BaseObserver<Boolean>() {
            @Override
            public void onNext(Boolean success) {
                if (ReviewPresenter.this.getView() != null) {
                    ReviewPresenter.this.getView().onWrongDeleted(success, position);
                }
            }
        }, getActivity());
    }

    public void getPlanStatus(final String userCode, final String noteBookId) {
        RequestHelper.subscribeActivitySimple(emitter -> {
            try {
                PlanInfo planInfo = StudyFileStore.getPlanInfo(userCode, noteBookId);
                // Status comes from the plan's remaining count and type plus its most recent
                // record, and is emitted as 0, 1 or 2 for the view to act on.
                PlanRecord record = StudyFileStore.getLastPlanRecord(userCode, noteBookId);
                // A missing plan makes getRemainNum throw; the catch turns that into onError, so
                // showPlanStatus is not called.
                int remainNum = planInfo.getRemainNum();
                int bookType = planInfo.getType();
                if (record != null) {
                    // These counts come from delimited id strings: the ids not known, and the ids
                    // in the record's word list. They are compared with the record's study and
                    // test counters.
                    int knowWordsCount = DelimitedIds.countIds(record.getNotKnowWords());
                    int curTestCount = record.getTestCount();
                    int curMaxCount = DelimitedIds.countIds(record.getWordList());
                    int curCount = record.getStudyCount();
                    // Example: a word list of 20 ids with studyCount 15 gives 0. With studyCount
                    // 20, a levelOne plan with 5 not-known ids and testCount 3 gives 1; with
                    // testCount 5 it falls through to the remainNum check. In the next condition
                    // && binds tighter than ||, so it reads as (levelOne and not-known > tests) or
                    // (levelTwo and list size > tests).
                    if (curMaxCount > curCount) {
                        emitter.onNext(0); // 需要继续学习
                    } else if (bookType == DelimitedIds.levelOne && knowWordsCount > curTestCount
                            || bookType == DelimitedIds.levelTwo && curMaxCount > curTestCount) { // 需要继续测试
                        emitter.onNext(1);
                    } else if (remainNum == 0) { // 学习完成
                        emitter.onNext(2);
                    } else {
                        emitter.onNext(0); // 需要继续学习
                    }
                } else {
                    emitter.onNext(0); // 需要继续学习
                }
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(e);
            }
        }, new BaseObserver<Integer>() {
            @Override
            public void onNext(Integer status) {
                if (ReviewPresenter.this.getView() != null) {
                    ReviewPresenter.this.getView().showPlanStatus(status);
                }
            }
        }, getActivity());
    }

    public void loadNoteContent(final String userCode, final int wordId) {
        RequestHelper.subscribeActivitySimple(emitter -> {
            try {
                NoteRecord records = StudyFileStore.getNoteRecord(userCode);
                if (records != null) {
                    List<NoteRecord.NotesBean> notes = records.getNotes();
                    if (notes != null && notes.size() > 0) {
                        for (NoteRecord.NotesBean record : notes) {
                            // Only the first note for wordId is used. The return leaves the
                            // lambda, so the empty-string emit below is skipped.
                            if (record.getWordId() == wordId) {
                                emitter.onNext(record.getContent());
                                return;
                            }
                        }
                    }
                }
                // An empty string, not null, tells the view the word has no note.
                emitter.onNext("");
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(e);
            }
        }, new BaseObserver<String>() {
            @Override
            public void onNext(String content) {
                if (ReviewPresenter.this.getView() != null) {
                    ReviewPresenter.this.getView().showNoteContent(content);
                }
            }
        }, getActivity());
    }

    public void dropStrangeWord(final String userCode, final int wordId) {
        RequestHelper.subscribeActivitySimple(emitter -> {
            // Adds wordId to the collected words. TRUE is the only value emitted, and failure
            // reaches the view only as onStrangeDropped(false) from onError.
            StudyFileStore.addCollectWord(userCode, wordId);
            emitter.onNext(Boolean.TRUE);
        }, new BaseObserver<Boolean>() {
            @Override
            public void onNext(Boolean success) {
                if (ReviewPresenter.this.getView() != null && success) {
                    ReviewPresenter.this.getView().onStrangeDropped(true);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
                if (ReviewPresenter.this.getView() != null) {
                    ReviewPresenter.this.getView().onStrangeDropped(false);
                }
            }
        }, getActivity());
    }

    public void checkCollected(final String userCode, final int wordId) {
        RequestHelper.subscribeActivitySimple(
            emitter -> {
                try {
                    CollectWord collectWord = StudyFileStore.getCollectWord(userCode);
                    if (collectWord != null) {
                        String remarks = collectWord.getCollectWords();
                        // containsId tests wordId against the delimited id string; with no collect
                        // record the word counts as not collected.
                        boolean isContain = DelimitedIds.containsId(remarks, wordId);
                        emitter.onNext(isContain);
                    } else {
                        emitter.onNext(Boolean.FALSE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }, new BaseObserver<Boolean>() {
                @Override
                public void onNext(Boolean isCollected) {
                    if (ReviewPresenter.this.getView() != null) {
                        ReviewPresenter.this.getView().showCollectCheck(isCollected);
                    }
                }
            }, getActivity()
        );
    }

    public void addReview(final int wordId, final String userCode) {
        RequestHelper.subscribeActivitySimple(
            emitter -> {
                try {
                    // The word row supplies every field of the new review entry. When no row
                    // exists nothing is saved, yet TRUE is still emitted.
                    List<Word> words = new WordDao<Word>().queryTable(WordDbConstants.WORD_TABLE, "id=?", new String[]{"" + wordId});
                    if (words != null && words.size() > 0) {
                        Word word = words.get(0);
                        StrangeWords.ReviewsBean reviewsBean = new StrangeWords.ReviewsBean();
                        reviewsBean.setChinese(word.getChinese());
                        reviewsBean.setEn_Audio(word.getEn_Audio_File());
                        reviewsBean.setEn_Phonetic_Symbol(word.getEn_Phonetic_Symbol());
                        reviewsBean.setUsa_Audio(word.getUsa_Audio_File());
                        reviewsBean.setUsa_Phonetic_Symbol(word.getUsa_Phonetic_Symbol());
                        reviewsBean.setPart_Of_Speech(word.getPart_Of_Speech());
                        reviewsBean.setWord(word.getWord());
                        reviewsBean.setWordID(word.getId());
                        StrangeWords strangeWords = StudyFileStore.getStrangeWords(userCode);
                        if (strangeWords != null) {
                            // A null reviews list would throw in the loop below and be reported
                            // through onError.
                            List<StrangeWords.ReviewsBean> notesBeans = strangeWords.getReviews();
                            boolean isExist = false;
                            // An existing review for the word is moved to the front as it is. The
                            // freshly built reviewsBean is then unused, so that entry's stored
                            // fields are not refreshed from the word row.
                            for (StrangeWords.ReviewsBean notesBean : notesBeans) {
                                if (notesBean.getWordID() == wordId) {
                                    isExist = true;
                                    notesBeans.remove(notesBean);
                                    notesBeans.add(0, notesBean);
                                    // the list was modified, so iteration must stop here
                                    break;
                                }
                            }
                            if (!isExist) {
                                notesBeans.add(0, reviewsBean);
                            }
                            StudyFileStore.saveStrangeWords(userCode, strangeWords);
                        } else {
                            // For a user's first review, a new record is created with this entry
                            // as its only review and an empty remembers list.
                            StrangeWords notesBean1 = new StrangeWords();
                            notesBean1.setModifyDate(TextFormatUtil.nowDateTime());
                            notesBean1.setUCode(userCode);
                            List<StrangeWords.ReviewsBean> list = new ArrayList<>();
                            list.add(reviewsBean);
                            List<StrangeWords.RemembersBean> remembersBeans = new ArrayList<>();
                            notesBean1.setReviews(list);
                            notesBean1.setRemembers(remembersBeans);
                            StudyFileStore.saveStrangeWords(userCode, notesBean1);
                        }
                    }
                    emitter.onNext(Boolean.TRUE);
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }, new BaseObserver<Boolean>() {
                @Override
                public void onNext(Boolean aBoolean) {
                    if (ReviewPresenter.this.getView() != null && aBoolean) {
                        ReviewPresenter.this.getView().onNoteSaved(true);
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    throwable.printStackTrace();
                    if (ReviewPresenter.this.getView() != null) {
                        ReviewPresenter.this.getView().onNoteSaved(false);
                    }
                }
            }, getActivity()
        );
    }

    public void addNote(final int wordId, final String content, final String userCode) {
        RequestHelper.subscribeActivitySimple(
            emitter -> {
                try {
                    // When the word row is missing, nothing is saved but TRUE is still emitted
                    // below.
                    List<Word> words = new WordDao<Word>().queryTable(WordDbConstants.WORD_TABLE, "id=?", new String[]{"" + wordId});
                    if (words != null && words.size() > 0) {
                        Word word = words.get(0);
                        NoteRecord.NotesBean notesBean = new NoteRecord.NotesBean();
                        notesBean.setId(AppUtils.generateUuid());
                        notesBean.setWordId(wordId);
                        notesBean.setWord(word.getWord());
                        notesBean.setPart(word.getPart_Of_Speech());
                        notesBean.setParaphrase(word.getChinese());
                        notesBean.setContent(content);
                        NoteRecord notes = StudyFileStore.getNoteRecord(userCode);
                        if (notes != null && notes.getNotes() != null) {
                            boolean isExist = false;
                            int index = -1;
                            List<NoteRecord.NotesBean> notesBeans = notes.getNotes();
                            // Every note for wordId gets the new content, and index ends at the
                            // last match. Example: notes for words 1, 5, 9 with wordId 5 update
                            // the second note, index becomes 1, and that note is moved to the
                            // front, giving 5, 1, 9.
                            for (int i = 0; i < notesBeans.size(); i++) {
                                NoteRecord.NotesBean notesBean1 = notesBeans.get(i);
                                if (notesBean1.getWordId() == wordId) {
                                    isExist = true;
                                    notesBean1.setContent(content);
                                    index = i;
                                }
                            }
                            if (!isExist) {
                                // A new note goes to the front, and an edited note is moved there,
                                // so the most recently written notes lead the list.
                                notesBeans.add(0, notesBean);
                            } else if (index != -1) {
                                notesBeans.add(0, notesBeans.remove(index));
                            }
                            StudyFileStore.saveNoteRecord(userCode, notes);
                        } else {
                            // With no record, or a record whose notes list is null, a fresh record
                            // with its own generated id is saved holding only this note.
                            NoteRecord notes2 = new NoteRecord();
                            notes2.setID(AppUtils.generateUuid());
                            notes2.setModifyDate(TextFormatUtil.nowDateTime());
                            notes2.setUCode(userCode);
                            List<NoteRecord.NotesBean> list = new ArrayList<>();
                            list.add(notesBean);
                            notes2.setNotes(list);
                            StudyFileStore.saveNoteRecord(userCode, notes2);
                        }
                    }
                    emitter.onNext(Boolean.TRUE);
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }, new BaseObserver<Boolean>() {
                @Override
                public void onNext(Boolean aBoolean) {
                    if (ReviewPresenter.this.getView() != null && aBoolean) {
                        ReviewPresenter.this.getView().onNoteSaved(true);
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    throwable.printStackTrace();
                    if (ReviewPresenter.this.getView() != null) {
                        ReviewPresenter.this.getView().onNoteSaved(false);
                    }
                }
            }, getActivity()
        );
    }

    public void removeCollectWord(final String userCode, final int wordId, final int position) {
        RequestHelper.subscribeActivitySimple(emitter -> {
            try {
                // Works on the stored search-word list: the first entry with wordId is removed and
                // the list saved, and FALSE means no entry matched. A null list from
                // getSearchWords throws and goes to onError.
                List<Word> words = StudyFileStore.getSearchWords(userCode);
                int remove = -1;
                for (int i = 0; i < words.size(); i++) {
                    Word word = words.get(i);
                    if (word.getId() == wordId) {
                        remove = i;
                        break;
                    }
                }
                if (remove != -1) {
                    words.remove(remove);
                    StudyFileStore.saveSearchWords(userCode, words);
                    emitter.onNext(Boolean.TRUE);
                } else {
                    emitter.onNext(Boolean.FALSE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(e);
            }
        }, new BaseObserver<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                if (ReviewPresenter.this.getView() != null) {
                    ReviewPresenter.this.getView().onWordRemovedFromList(aBoolean, position);
                }
            }
        }, getActivity());
    }

    public void deleteNote(final String userCode, final String noteId, final int position) {
        RequestHelper.subscribeActivitySimple(emitter -> {
            try {
                NoteRecord notes = StudyFileStore.getNoteRecord(userCode);
                if (notes != null) {
                    List<NoteRecord.NotesBean> notesBeans = notes.getNotes();
                    if (notesBeans != null && notesBeans.size() > 0) {
                        for (NoteRecord.NotesBean notesBean : notesBeans) {
                            // Notes are matched by their own id, not by word id. The removal
                            // inside the for-each is followed at once by return, so iteration
                            // never continues over the changed list.
                            if (notesBean.getId().equals(noteId)) {
                                notesBeans.remove(notesBean);
                                StudyFileStore.saveNoteRecord(userCode, notes);
                                emitter.onNext(Boolean.TRUE);
                                return;
                            }
                        }
                    }
                }
                // FALSE covers a missing record, an empty notes list and no matching id.
                emitter.onNext(Boolean.FALSE);
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(e);
            } finally {
                emitter.onComplete();
            }
        }, new BaseObserver<Boolean>(getView()) {
            @Override
            public void onNext(Boolean success) {
                if (ReviewPresenter.this.getView() != null) {
                    ReviewPresenter.this.getView().onNoteDeleted(success, position);
                }
            }
        }, getActivity());
    }
}
