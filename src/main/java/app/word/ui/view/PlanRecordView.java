package app.word.ui.view;

import com.gardavio.eng100.word.bean.NotKnowWordInfo;
import com.gardavio.eng100.word.bean.PlanInfo;
import com.gardavio.eng100.word.bean.PlanRecord;

import app.mvp.view.View2;

import java.util.List;

/**
 * Shows a plan alongside its record, and separately shows a list of NotKnowWordInfo entries.
 */
public interface PlanRecordView extends View2 {

    /**
     * 功能描述 : 显示背诵状态
     *
     * @param plan       背诵计划
     * @param planRecord 计划记录
     */
    void onPlanRecordLoaded(PlanInfo plan, PlanRecord planRecord);

    /**
     * 功能描述 : 显示那些没背会的单词
     *
     * @param notKnowWordInfos 不认识的单词
     */
    void onNotKnowWordsLoaded(List<NotKnowWordInfo> notKnowWordInfos);
}
