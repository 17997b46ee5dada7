/*
 * Loads and pins study-plan data for a WordResourceView. Each public method puts its work in an
 * EmitterAction and passes it, with a BaseObserver and the activity, to
 * RequestHelper.subscribeActivitySimple; the observer forwards the single emitted value to a
 * matching view callback. Resource rows come from the local word database through WordDao. Plan
 * entries are read and written through StudyFileStore, and WordPlanDao builds new plans. Both pin
 * methods first look for a stored plan with the same type and resource id. If one exists, they set
 * its top flag and save it; otherwise they save a newly built plan.
 */
package app.download.service;

import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.word.bean.PlanInfo;
import com.gardavio.eng100.word.bean.WordResourceInfo;

import app.ui.dialog.BaseActivityPresenter;
import app.common.util.rx.BaseObserver;
import app.common.util.rx.EmitterAction;
import app.common.util.rx.RequestHelper;
import app.word.constant.WordPlanDao;
import app.word.constant.StudyFileStore;
import app.word.constant.WordDbConstants;
import app.word.constant.WordDao;
import app.word.constant.DelimitedIds;
import app.word.ui.view.WordResourceView;

import io.reactivex.ObservableEmitter;

import java.util.List;

public class PlanPresenter extends BaseActivityPresenter<WordResourceView> {

    public PlanPresenter(AppCompatActivity activity) {
        super(activity);
    }

    /**
     * Queries WORD_FORUM_TABLE for rows whose ParentID equals parentID, sorted by SortNum
     * ascending. The id is bound as a string argument, so parentID 12 becomes selection
     * "ParentID=?" with arguments ["12"]. Exceptions reach emitter.onError; this observer
     * overrides only onNext, so the view gets no callback for a failure.
     */
    public void loadResourceList(final int parentID) {
        RequestHelper.subscribeActivitySimple(new EmitterAction<List<WordResourceInfo>>() {
            @Override
            public void emit(ObservableEmitter<List<WordResourceInfo>> emitter) {
                try {
                    WordDao<WordResourceInfo> dbHelper = new WordDao<>();
                    List<WordResourceInfo> resources = dbHelper.queryTableFull(WordDbConstants.WORD_FORUM_TABLE, null, "ParentID=?", new String[]{String.valueOf(parentID)}, null, null, "SortNum asc", null);
                    emitter.onNext(resources);
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }, new BaseObserver<List<WordResourceInfo>>() {
            @Override
            public void onNext(List<WordResourceInfo> resources) {
                if (getView() != null) {
                    getView().onResourceListLoaded(resources);
                }
            }
        }, getActivity());
    }

    /**
     * Emits whatever WordPlanDao.getParentName returns for resourceID and passes it to
     * onResourceNameLoaded.
     */
    public void loadResourceName(final int resourceID) {
        RequestHelper.subscribeActivitySimple(new EmitterAction<String>() {
            @Override
            public void emit(ObservableEmitter<String> emitter) {
                try {
                    String name = WordPlanDao.getParentName(resourceID);
                    emitter.onNext(name);
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }, new BaseObserver<String>() {
            @Override
            public void onNext(String name) {
                if (getView() != null) {
                    getView().onResourceNameLoaded(name);
                }
            }
        }, getActivity());
    }

    /**
     * The emitted value is WordPlanDao.getBookWordCount(resourceID), which is delivered to
     * onBookWordCountLoaded.
     */
    public void loadResourceIndex(final int resourceID) {
        RequestHelper.subscribeActivitySimple(new EmitterAction<Integer>() {
            @Override
            public void emit(ObservableEmitter<Integer> emitter) {
                try {
                    int bookWordCount = WordPlanDao.getBookWordCount(resourceID);
                    emitter.onNext(bookWordCount);
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }, new BaseObserver<Integer>() {
            @Override
            public void onNext(Integer index) {
                if (getView() != null) {
                    getView().onBookWordCountLoaded(index);
                }
            }
        }, getActivity());
    }

    /**
     * Walks the user's stored plans for bookID. The first plan whose ParentID equals parentID,
     * whose IsTop is 1 and whose ResourceID matches an entry in resourceList gives that entry's
     * position. For example, with resourceList ids [5, 8, 9] and a top plan for resource 8, it
     * emits 1. With no match it emits 0, so "no top plan" and "top plan is the first entry" look
     * the same to the view. resourceList is read on the worker, so the caller must not change it
     * while this runs.
     */
    public void findTopResourceIndex(final String userCode, final int bookID, final int parentID, final List<WordResourceInfo> resourceList) {
        RequestHelper.subscribeActivitySimple(new EmitterAction<Integer>() {
            @Override
            public void emit(ObservableEmitter<Integer> emitter) {
                try {
                    List<PlanInfo> planInfoList = StudyFileStore.listPlanInfos(userCode, bookID);
                    for (PlanInfo plan : planInfoList) {
                        int parentID1 = plan.getParentID();
                        int isTop = plan.getIsTop();
                        if (parentID1 == parentID && isTop == 1) {
                            for (int i = 0; i < resourceList.size(); i++) {
                                WordResourceInfo resource = resourceList.get(i);
                                int resourceID1 = plan.getResourceID();
                                if (resourceID1 == resource.getID()) {
                                    emitter.onNext(i);
                                    // Returning right after onNext keeps the fallback 0 below from
                                    // being emitted as a second value.
                                    return;
                                }
                            }
                        }
                    }
                    emitter.onNext(0);
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }, new BaseObserver<Integer>() {
            @Override
            public void onNext(Integer index) {
                super.onNext(index);
                if (getView() != null) {
                    getView().onTopResourceIndexFound(index);
                }
            }
        }, getActivity());
    }

    /**
     * 置顶当前学习单元
     */
    public void pinPlanInfo(final String userCode, final int bookID, final int type) {
        // Builds the chapter plan first, only to learn its resource id (childID). It then searches
        // the stored plans of this type for one with the same type and resource. A match has IsTop
        // set to DelimitedIds.defaultLevel, is saved and is emitted, and the freshly built plan is
        // discarded. Plans are listed with type as the second argument of listPlanInfos, where
        // findTopResourceIndex passes bookID.
        RequestHelper.subscribeActivitySimple(new EmitterAction<PlanInfo>() {
            @Override
            public void emit(ObservableEmitter<PlanInfo> emitter) {
                try {
                    PlanInfo planInfo = WordPlanDao.buildChapterPlan(userCode, bookID, type);
                    int childID = planInfo.getResourceID();
                    List<PlanInfo> planInfoList = StudyFileStore.listPlanInfos(userCode, type);
                    // A null or empty list skips the search and falls through to saving the built
                    // plan.
                    if (planInfoList != null && planInfoList.size() > 0) {
                        for (PlanInfo plan2 : planInfoList) {
                            if (type == plan2.getType() && plan2.getResourceID() == childID) {
                                plan2.setIsTop(DelimitedIds.defaultLevel);
                                StudyFileStore.savePlanInfo(userCode, plan2);
                                emitter.onNext(plan2);
                                // Returning here keeps the built plan from also being saved and
                                // emitted.
                                return;
                            }
                        }
                    }
                    // Saved as WordPlanDao built it; its IsTop is not set here, unlike a reused
                    // plan's.
                    StudyFileStore.savePlanInfo(userCode, planInfo);
                    emitter.onNext(planInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }, new BaseObserver<PlanInfo>() {
            @Override
            public void onNext(PlanInfo planInfo) {
                if (getView() != null) {
                    getView().onChapterPlanPinned(planInfo);
                }
            }
        }, getActivity());
    }

    /**
     * Works like pinPlanInfo but matches on the given resourceID. The unit plan is built by
     * WordPlanDao only when no stored plan matches, so reusing an existing plan avoids that work.
     * Both outcomes reach onUnitPlanPinned.
     */
    public void pinPlanByResource(final String userCode, final int resourceID, final int type) {
        RequestHelper.subscribeActivitySimple(new EmitterAction<PlanInfo>() {
            @Override
            public void emit(ObservableEmitter<PlanInfo> emitter) {
                try {
                    List<PlanInfo> planInfoList = StudyFileStore.listPlanInfos(userCode, type);
                    if (planInfoList != null && planInfoList.size() > 0) {
                        for (PlanInfo plan : planInfoList) {
                            if (type == plan.getType()) {
                                if (plan.getResourceID() == resourceID) {
                                    plan.setIsTop(DelimitedIds.defaultLevel);
                                    StudyFileStore.savePlanInfo(userCode, plan);
                                    emitter.onNext(plan);
                                    return;
                                }
                            }
                        }
                    }
                    //新增学习计划
                    PlanInfo planWrapInfo = WordPlanDao.buildUnitPlan(userCode, resourceID, type);
                    // A new plan is saved without its IsTop being set here, unlike the reuse
                    // branch above.
                    StudyFileStore.savePlanInfo(userCode, planWrapInfo);
                    emitter.onNext(planWrapInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }, new BaseObserver<PlanInfo>() {
            @Override
            public void onNext(PlanInfo planInfo) {
                super.onNext(planInfo);
                if (getView() != null) {
                    getView().onUnitPlanPinned(planInfo);
                }
            }
        }, getActivity());
    }


}
