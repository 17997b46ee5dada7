/*
 * Callbacks for a word resource screen: the resource list, a book's word count, a resource name, a
 * found index, and plans pinned per chapter or per unit.
 */
package app.word.ui.view;

import com.gardavio.eng100.word.bean.PlanInfo;
import com.gardavio.eng100.word.bean.WordResourceInfo;

import app.mvp.view.View2;

import java.util.List;

public interface WordResourceView extends View2 {
    void onTopResourceIndexFound(int progress);

    void onResourceListLoaded(List<WordResourceInfo> resources);

    void onBookWordCountLoaded(int count);

    void onResourceNameLoaded(String message);

    void onChapterPlanPinned(PlanInfo plan);

    void onUnitPlanPinned(PlanInfo plan);
}
