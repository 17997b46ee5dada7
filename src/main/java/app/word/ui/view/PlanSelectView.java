package app.word.ui.view;

import com.gardavio.eng100.word.bean.DictionaryInfo;
import com.gardavio.eng100.word.bean.PlanInfo;

import app.mvp.view.View2;

/**
 * Callbacks for choosing a plan: plan details, dictionary info, the chosen plan, and whether the
 * dictionary can be selected.
 */
public interface PlanSelectView extends View2 {

    /**
     * 功能描述 : 显示单词计划详情
     *
     * @param planInfo 计划详情
     */
    void showPlan(PlanInfo planInfo);

    /**
     * 功能描述 : 显示单词本信息
     *
     * @param dictionaryInfo 单词本信息
     */
    void showDictionaryInfo(DictionaryInfo dictionaryInfo);

    /**
     * 功能描述 : 选择单词计划时调用
     *
     * @param planInfo 计划信息
     */
    void showTopPlan(PlanInfo planInfo);

    /**
     * 功能描述 : 设置单词本是否可选
     *
     * @param selectable 是否可选
     */
    void onDataCleared(boolean selectable);
}
