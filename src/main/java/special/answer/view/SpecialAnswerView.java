/*
 * Callbacks SpecialAnswerPresenter invokes on the main thread with a right count, annotated
 * records, or exported JSON.
 */
package special.answer.view;

import com.gardavio.eng100.ixritix.bean.SpecialRightAnswerInfo;

import java.util.List;

import app.mvp.view.View2;

public interface SpecialAnswerView extends View2 {

    public void showScore(int count,List<SpecialRightAnswerInfo> list);

    public void showExportedAnswers(String exportedAnswers);
}
