package app.word.ui.view;

import com.gardavio.eng100.word.bean.NoteRecord;
import com.gardavio.eng100.word.bean.UserWordSettingsInfo;
import com.gardavio.eng100.word.bean.Word;
import com.gardavio.eng100.word.bean.WordTest;

import app.common.widget.listener.BaseView;

import java.util.List;

/**
 * Settings screen callbacks for words, tests, the note record, the title and several toggles. Some
 * of them also take an int status alongside the result.
 */
public interface WordSettingsView extends BaseView {

    void setAutoPlay(boolean autoPlay);

    void showNoteRecord(NoteRecord noteRecord);

    void showWordCount(int wordCount);

    void showWords(List<Word> words);

    void showTitle(String title);

    void setChecked(boolean checkable, int style);

    void setSwitchEnabled(boolean autoCheckEnable);

    void setVisible(boolean infoVisible);

    /**
     * 功能描述 : 显示保存状态
     *
     * @param isSave 保存状态
     */
    void showState(boolean isSave, int status);

    /**
     * hasTest here and result in setResult are boxed Boolean, so null is a possible argument,
     * unlike the primitive flags.
     */
    void showCheckState(Boolean hasTest, int status);

    void showTests(List<WordTest> tests);

    void setResult(Boolean result, int status);

    void showSettings(UserWordSettingsInfo userWordSettingsInfo);

}
