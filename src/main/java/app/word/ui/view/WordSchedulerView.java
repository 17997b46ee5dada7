/*
 * Callbacks for a study scheduler screen. They cover today's record, with new-word and wrong-word
 * position lists plus the plan and its record. They also cover a scheduler count limit, single
 * words by index or object, and user settings.
 */
package app.word.ui.view;

import com.gardavio.eng100.word.bean.PlanInfo;
import com.gardavio.eng100.word.bean.PlanRecord;
import com.gardavio.eng100.word.bean.UserWordSettingsInfo;
import com.gardavio.eng100.word.bean.Word;

import app.mvp.view.View2;

import java.util.List;

public interface WordSchedulerView extends View2 {
    void showTodayRecord(List<Integer> newWordPlanPositions, List<Integer> doWrongWordPlanPositions, PlanInfo planInfo, PlanRecord planRecord);

    void showWordLimitStatus(int schedulerCount);

    void showNotKnownWord(int wordIndex);

    void showWord(Word word);

    void showHasNotKnown(boolean enabled);

    void showMasteredWord(int recordPosition);

    void showWordSettings(UserWordSettingsInfo userWordSettingsInfo);
}
