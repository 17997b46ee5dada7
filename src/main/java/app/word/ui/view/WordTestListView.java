/*
 * Callbacks for a word test list: one test, a test count, test type ids, a word, user settings,
 * and the results of saving answers and day records.
 */
package app.word.ui.view;

import com.gardavio.eng100.word.bean.UserWordSettingsInfo;
import com.gardavio.eng100.word.bean.Word;
import com.gardavio.eng100.word.bean.WordTest;

import app.mvp.view.View2;

import java.util.List;

public interface WordTestListView extends View2 {
    void onDayRecordSaved();

    void onAnswerSaved(boolean enable);

    void showWordTest(WordTest wordTest);

    void showTestCount(int testCount);

    void showWordIds(List<Integer> testTypeIds);

    void showUserWordSettings(UserWordSettingsInfo userWordSettingsInfo);

    void showWord(Word word);
}
