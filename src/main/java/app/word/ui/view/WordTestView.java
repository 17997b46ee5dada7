/*
 * Callbacks for a test screen: the plan record with file positions, a studied count, the current
 * word, and the user's settings.
 */
package app.word.ui.view;

import com.gardavio.eng100.word.bean.PlanInfo;
import com.gardavio.eng100.word.bean.PlanRecord;
import com.gardavio.eng100.word.bean.UserWordSettingsInfo;
import com.gardavio.eng100.word.bean.Word;

import app.mvp.view.View2;

import java.util.List;

public interface WordTestView extends View2 {
    void showPlanRecord(List<Integer> filePositions, PlanInfo planInfo, PlanRecord planRecord);

    void showWordStudied(int testCount);

    void showWord(Word word);

    void showSettings(UserWordSettingsInfo userWordSettingsInfo);
}
