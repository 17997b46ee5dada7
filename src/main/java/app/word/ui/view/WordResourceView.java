package app.word.ui.view;

import com.gardavio.eng100.word.bean.PlanInfo;
import com.gardavio.eng100.word.bean.WordResourceInfo;

import app.mvp.view.View2;

import java.util.List;

/**
 * Shows resources, a progress value, a word count, errors, and plan detail or status.
 */
public interface WordResourceView extends View2 {
    void showProgress(int progress);

    void showResources(List<WordResourceInfo> resources);

    void showWordCount(int count);

    void showResourceError(String message);

    void showPlanDetail(PlanInfo plan);

    void showPlanStatus(PlanInfo plan);
}
