/*
 * Callbacks for word settings and word lists: notes, collected words, wrong tests, plan status and
 * user settings. They also report the results of saving or deleting notes, wrong entries,
 * collected words and list words.
 */
package app.word.ui.view;

import com.gardavio.eng100.word.bean.NoteRecord;
import com.gardavio.eng100.word.bean.UserWordSettingsInfo;
import com.gardavio.eng100.word.bean.Word;
import com.gardavio.eng100.word.bean.WordTest;

import app.common.widget.listener.BaseView;

import java.util.List;

public interface WordSettingsView extends BaseView {

    void onStrangeDropped(boolean autoPlay);

    void showNotes(NoteRecord noteRecord);

    void showPlanStatus(int wordCount);

    void showCollectWords(List<Word> words);

    void showNoteContent(String title);

    void onNoteDeleted(boolean checkable, int style);

    void showCollectCheck(boolean autoCheckEnable);

    void onNoteSaved(boolean infoVisible);

    /**
     * 功能描述 : 显示保存状态
     *
     * @param isSave 保存状态
     */
    void onWrongDeleted(boolean isSave, int status);

    /**
     * hasTest is a boxed Boolean, as is result in onCollectRemoved, so unlike the primitive flags
     * elsewhere in this interface it can arrive as null.
     */
    void onWordRemovedFromList(Boolean hasTest, int status);

    void showWrongTests(List<WordTest> tests);

    void onCollectRemoved(Boolean result, int status);

    void showWordSettings(UserWordSettingsInfo userWordSettingsInfo);

}
