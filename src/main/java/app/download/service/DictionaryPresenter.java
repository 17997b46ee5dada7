/*
 * Loads dictionary and study-plan state for a plan-selection view and reports the results to it.
 * requestDictionary fetches dictionary info over the network, stores the pay status and book code
 * from the response, and then shows the info. clearDatabase runs the dictionary database setup in
 * a background task and reports when it is done. loadPlan chooses a plan from the stored plans, or
 * builds one, and sends it to the view method that matches the plan type. Every callback checks
 * that the view is still attached before using it.
 */
package app.download.service;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.word.bean.DictionaryInfo;
import com.gardavio.eng100.word.bean.PlanInfo;

import app.answer.db.TeacherRecordUpdater;
import app.ui.dialog.BaseActivityPresenter;
import app.util.JsonUtils;
import app.util.NetworkUtils;
import app.common.util.rx.RequestHelper;
import app.word.constant.WordPlanDao;
import app.word.constant.StudyFileStore;
import app.word.constant.WordDbConstants;
import app.word.constant.DelimitedIds;
import app.word.constant.SqliteManager;
import app.network.request2.UserInfoRequest;
import app.word.ui.view.PlanSelectView;
import app.common.util.rx.BaseObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 词书相关的P层
 */

public class DictionaryPresenter extends BaseActivityPresenter<PlanSelectView> {

    /**
     * Created once in the constructor and reused for every dictionary request this presenter
     * makes.
     */
    private final UserInfoRequest userInfoRequest;

    public DictionaryPresenter(AppCompatActivity activity) {
        super(activity);
        userInfoRequest = new UserInfoRequest();
    }

    /**
     * 网络可用时请求词书信息
     */
    public void requestDictionary(final String ucode, final String dictCode) {
        // When there is no network, no request is sent and the view gets no callback.
        if (NetworkUtils.isNetworkAvailable()) {
            fetchDictionaryInfo(ucode, dictCode);
        }
    }

    private void fetchDictionaryInfo(final String ucode, final String dictCode) {
        userInfoRequest.getDictionaryInfo(getToken(), ucode, dictCode, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                BaseInfo baseInfo = JsonUtils.fromJson(response.body(), BaseInfo.class);
                // Only the code "0000" is handled; any other response code is dropped, and nothing
                // is saved or shown.
                if ("0000".equals(baseInfo.getCode())) {
                    DictionaryInfo dictionaryInfo = JsonUtils.fromJson(baseInfo.getData(), DictionaryInfo.class);
                    String payWord = dictionaryInfo.getIsPay();
                    // This local shadows the dictCode parameter, so the book code saved below
                    // comes from the response rather than from the request.
                    String dictCode = dictionaryInfo.getBookCode();
                    //保存付费状态和词书编码
                    TeacherRecordUpdater recordUpdater = new TeacherRecordUpdater(getHostActivity(DictionaryPresenter.this));
                    recordUpdater.updatePayWord(ucode, payWord);
                    recordUpdater.updateBookCode(ucode, dictCode);
                    //显示到界面
                    if (getView() != null) {
                        getView().showDictionaryInfo(dictionaryInfo);
                    }
                }
            }
        });
    }

    /**
     * Returns the presenter's activity; the response callback above uses it to build the record
     * updater.
     */
    public static AppCompatActivity getHostActivity(DictionaryPresenter presenter) {
        return presenter.getActivity();
    }


    /**
     * 初始化词典数据库
     */
    public void clearDatabase(final Context context) {
        // The body calls initDatabase with the asset path and the file path under DB_DIR, then
        // emits true once that call returns.
        RequestHelper.subscribeActivity(e -> {
            SqliteManager.getInstance(context).initDatabase(WordDbConstants.DICT_DB_ASSET_PATH,
                    WordDbConstants.DB_DIR.concat(WordDbConstants.DICT_DB_NAME));
            e.onNext(true);
        }, new BaseObserver<Boolean>() {
            @Override
            public void onNext(Boolean result) {
                super.onNext(result);
                if (getView() != null) {
                    getView().onDataCleared(result);
                }
            }
        }, getActivity());
    }


    /**
     * 加载学习计划，没有选中的计划时生成或选取一个
     */
    public void loadPlan(final String ucode, final int planType) {
        // Scans the stored plans in order, and the first one that has type levelOne or levelTwo
        // and isTop equal to defaultLevel is emitted as the selected plan; the return ends the
        // task, so nothing is built or saved. Unselected levelOne plans are collected as fallback
        // candidates.
        RequestHelper.subscribeActivitySimple(e -> {
            int bookVersion = StudyFileStore.getBookVersion(ucode);//所用词库版本
            List<PlanInfo> storePlanList = StudyFileStore.listPlanInfos(ucode, planType);//本地存储的计划列表
            List<PlanInfo> dayPlanList = new ArrayList<>();
            if (storePlanList != null && storePlanList.size() > 0) {
                for (PlanInfo storePlanInfo : storePlanList) {
                    int isOK = storePlanInfo.getIsTop();
                    int cate = storePlanInfo.getType();
                    if (cate == DelimitedIds.levelTwo && isOK == DelimitedIds.defaultLevel) {
                        e.onNext(storePlanInfo);
                        return;
                    }
                    if (cate == DelimitedIds.levelOne && isOK == DelimitedIds.defaultLevel) {//已有计划被选中
                        e.onNext(storePlanInfo);
                        return;
                    }
                    if (cate == DelimitedIds.levelOne) {
                        dayPlanList.add(storePlanInfo);
                    }
                }
            }
            //没有选中的计划
            if (planType == DelimitedIds.levelTwo) {
                // No selected plan was found for levelTwo, so a new plan is built from the user's
                // book version, saved so the next call finds it, and emitted.
                PlanInfo newPlanInfo = WordPlanDao.buildNestedPlan(ucode, bookVersion, DelimitedIds.levelTwo);
                //生成新计划并保存
                StudyFileStore.savePlanInfo(ucode, newPlanInfo);
                e.onNext(newPlanInfo);
            } else if (planType == DelimitedIds.levelOne) {
                if (dayPlanList.size() > 0) {
                    // Uses PlanInfo's own ordering; the first plan after sorting gets isTop set to
                    // 1 and is saved, so the choice persists.
                    Collections.sort(dayPlanList);
                    PlanInfo planInfo = dayPlanList.get(0);
                    //保存选中状态
                    planInfo.setIsTop(1);
                    StudyFileStore.savePlanInfo(ucode, planInfo);
                    e.onNext(planInfo);
                } else {
                    // Completes without a value; the observer's onComplete then shows a null plan.
                    // For any planType other than levelOne or levelTwo, the task emits nothing
                    // after the scan.
                    e.onComplete();
                }
            }
        }, new BaseObserver<PlanInfo>() {
            @Override
            public void onNext(PlanInfo result) {
                if (getView() != null) {
                    // Routes the plan by the requested planType, not by the plan's own type.
                    if (planType == DelimitedIds.levelTwo) {
                        getView().showTopPlan(result);
                    } else if (planType == DelimitedIds.levelOne) {
                        getView().showPlan(result);
                    }
                }
            }

            @Override
            public void onComplete() {
                // Only levelOne reacts to completion, by showing a null plan to signal that no day
                // plan exists.
                if (getView() != null && planType == DelimitedIds.levelOne) {
                    getView().showPlan(null);
                }
            }
        }, getActivity());
    }
}
