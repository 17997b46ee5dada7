/*
 * Presents a user's study plans. Each public method gives RequestHelper two things: a producer
 * lambda that reads or writes plans through StudyFileStore or WordPlanDao, and an observer that
 * forwards the emitted result to the attached PlanListView. Every observer checks getView() first,
 * so a result that arrives with no view attached is dropped. Plans are shared only through
 * StudyFileStore, so switchTopPlan, setPlanTop, savePlan and deletePlan change what a later
 * loadPlans call lists. The write methods turn errors into a false result for the view in their
 * own onError handlers, while the read methods leave errors to BaseObserver.
 */
package app.download.service;

import android.annotation.SuppressLint;

import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.word.bean.PlanInfo;

import app.ui.dialog.BaseActivityPresenter;
import app.util.DateUtil;
import app.common.util.rx.BaseObserver;
import app.common.util.rx.RequestHelper;
import app.word.constant.StudyFileStore;
import app.word.constant.DelimitedIds;
import app.word.constant.WordPlanDao;
import app.word.ui.view.PlanListView;

import java.util.Collections;
import java.util.List;

public class PlanListPresenter extends BaseActivityPresenter<PlanListView> {

    public PlanListPresenter(AppCompatActivity activity) {
        super(activity);
    }

    public void loadPlans(final String uCode, final int wordType) {
        RequestHelper.subscribeActivity(
            emitter -> {
                List<PlanInfo> planInfos = StudyFileStore.listPlanInfos(uCode, wordType);
                // The list is sorted in place by PlanInfo's own compareTo before it is emitted, so
                // the view receives plans already ordered; a null list from listPlanInfos would
                // make Collections.sort throw.
                Collections.sort(planInfos);
                emitter.onNext(planInfos);
            }, new BaseObserver<List<PlanInfo>>() {
                @Override
                public void onNext(List<PlanInfo> planInfos) {
                    super.onNext(planInfos);
                    if (PlanListPresenter.this.getView() != null) {
                        PlanListPresenter.this.getView().showPlans(planInfos);
                    }
                }
            }, getActivity()
        );
    }

    @SuppressLint("CheckResult")
    public void loadPlanDetail(final String uCode, final int type, final int resId, final int everyWordCount) {
        RequestHelper.subscribeActivity(
            emitter -> {
                PlanInfo planInfo = null;
                // The builder is chosen by type; for any type other than typeTwo, typeFour or
                // typeFive, planInfo stays null and null is emitted.
                if (type == DelimitedIds.typeTwo) {
                    // Book and special plans are built straight from resId and the per-day word
                    // count.
                    planInfo = WordPlanDao.buildBookPlan(uCode, resId, everyWordCount);
                } else if (type == DelimitedIds.typeFour) {
                    String letter = DelimitedIds.optionLetter(resId);
                    // The letter plan is keyed by the letter taken from resId plus the user's
                    // phase from getBookVersion, so resId itself is not passed to
                    // buildLetterPlan.
                    int phaseid = StudyFileStore.getBookVersion(uCode);
                    planInfo = WordPlanDao.buildLetterPlan(uCode, letter, phaseid, everyWordCount);
                } else if (type == DelimitedIds.typeFive) {
                    planInfo = WordPlanDao.buildSpecialPlan(uCode, resId, everyWordCount);
                }
                emitter.onNext(planInfo);
            }, new BaseObserver<PlanInfo>() {
                @Override
                public void onNext(PlanInfo planInfo) {
                    super.onNext(planInfo);
                    if (PlanListPresenter.this.getView() != null) {
                        PlanListPresenter.this.getView().showPlanDetail(planInfo);
                    }
                }
            }, getActivity()
        );
    }

    public void loadPlan(final String uCode, final String planId) {
        // Reads one stored plan by id and reuses showPlanDetail, so the view handles a stored plan
        // and a plan freshly built by loadPlanDetail the same way.
        RequestHelper.subscribeActivity(
            emitter -> emitter.onNext(StudyFileStore.getPlanInfo(uCode, planId)),
            new BaseObserver<PlanInfo>() {
                @Override
                public void onNext(PlanInfo planInfo) {
                    super.onNext(planInfo);
                    if (PlanListPresenter.this.getView() != null) {
                        PlanListPresenter.this.getView().showPlanDetail(planInfo);
                    }
                }
            }, getActivity()
        );
    }

    public void switchTopPlan(final String userCode, final String planId, final int type) {
        RequestHelper.subscribeActivity(
            emitter -> {
                // type both filters which plans are loaded and is compared with levelTwo below
                // when a finished plan is restarted.
                List<PlanInfo> bookinfos = StudyFileStore.listPlanInfos(userCode, type);
                for (int i = 0; i < bookinfos.size(); i++) {
                    PlanInfo info = bookinfos.get(i);
                    // The current top plan (isTop equal to defaultLevel) is demoted to lastIndex
                    // and marked finished with minCount when it has no words left. This runs
                    // before the id check in the same iteration, so the chosen plan can be demoted
                    // and then promoted again in one pass.
                    if (info.getIsTop() == DelimitedIds.defaultLevel) {
                        info.setIsTop(DelimitedIds.lastIndex);
                        if (info.getRemainNum() <= 0) {
                            info.setIsFinish(DelimitedIds.minCount);
                        }
                        StudyFileStore.updatePlanInfo(userCode, info);
                    }
                    // Example: the target plan is top with remainNum 0. The block above demotes it
                    // and sets isFinish to minCount. This block then makes it top again and,
                    // because it now counts as finished, restarts it: finishDay 0, remainNum back
                    // to wordCount, isFinish firstIndex, and its records deleted.
                    if (planId.equals(info.getID())) {
                        info.setIsTop(DelimitedIds.defaultLevel);
                        info.setModifyDate(DateUtil.getCurrentDateTime());
                        if (info.getIsFinish() == DelimitedIds.minCount) {
                            info.setFinishDay(0);
                            info.setRemainNum(info.getWordCount());
                            info.setIsFinish(DelimitedIds.firstIndex);
                            info.setModifyDate(DateUtil.getCurrentDateTime());
                            // Only levelTwo plans also get their daily count reset to maxLength on
                            // restart.
                            if (type == DelimitedIds.levelTwo) {
                                info.setEveryNum(DelimitedIds.maxLength);
                            }
                            StudyFileStore.deletePlanRecords(userCode, planId);
                        }
                        StudyFileStore.updatePlanInfo(userCode, info);
                    }
                }
                // TRUE is emitted after the whole loop, even when no plan matched planId.
                emitter.onNext(Boolean.TRUE);
            }, new BaseObserver<Boolean>() {
                @Override
                public void onNext(Boolean aBoolean) {
                    if (PlanListPresenter.this.getView() != null) {
                        PlanListPresenter.this.getView().onTopUpdated(aBoolean);
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    throwable.printStackTrace();
                    if (PlanListPresenter.this.getView() != null) {
                        PlanListPresenter.this.getView().onTopUpdated(false);
                    }
                }
            }, getActivity()
        );
    }

    public void setPlanTop(final String userCode, final String planId, final int type, final int isTop) {
        RequestHelper.subscribeActivity(
            emitter -> {
                List<PlanInfo> bookinfos = StudyFileStore.listPlanInfos(userCode, type);
                for (PlanInfo info : bookinfos) {
                    // Only the plan with the matching id is touched; other plans keep their isTop
                    // values, unlike in switchTopPlan.
                    if (!planId.equals(info.getID())) {
                        continue;
                    }
                    info.setIsTop(isTop);
                    info.setModifyDate(DateUtil.getCurrentDateTime());
                    // A finished plan is restarted the same way as in switchTopPlan, but without
                    // the levelTwo everyNum reset.
                    if (info.getIsFinish() == DelimitedIds.minCount) {
                        info.setFinishDay(0);
                        info.setRemainNum(info.getWordCount());
                        info.setIsFinish(DelimitedIds.firstIndex);
                        info.setModifyDate(DateUtil.getCurrentDateTime());
                        StudyFileStore.deletePlanRecords(userCode, planId);
                    }
                    StudyFileStore.updatePlanInfo(userCode, info);
                    // The emit sits inside the match, so if no plan has planId nothing is emitted
                    // and onTopUpdated is not called.
                    emitter.onNext(Boolean.TRUE);
                    break;
                }
            }, new BaseObserver<Boolean>() {
                @Override
                public void onNext(Boolean aBoolean) {
                    super.onNext(aBoolean);
                    if (PlanListPresenter.this.getView() != null) {
                        PlanListPresenter.this.getView().onTopUpdated(aBoolean);
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    throwable.printStackTrace();
                    if (PlanListPresenter.this.getView() != null) {
                        PlanListPresenter.this.getView().onTopUpdated(false);
                    }
                }
            }, getActivity()
        );
    }

    @SuppressLint("CheckResult")
    public void savePlan(final String userCode, final int type, final PlanInfo planInfo) {
        RequestHelper.subscribeActivity(
            emitter -> {
                // 移除资源ID和类型都相同的已有计划
                List<PlanInfo> planInfos = StudyFileStore.listPlanInfos(userCode, 0);
                // Type 0 is passed to listPlanInfos, while the match below compares each stored
                // plan's own type with the type argument. Only the first plan with equal resource
                // id and type is removed, and the shortened list is written back before the new
                // plan is saved.
                if (planInfos != null && planInfos.size() > 0) {
                    int resId = planInfo.getResourceID();
                    int index = -1;
                    for (int i = 0; i < planInfos.size(); i++) {
                        PlanInfo info = planInfos.get(i);
                        int oResId = info.getResourceID();
                        int oType = info.getType();
                        if (resId == oResId && type == oType) {
                            index = i;
                            break;
                        }
                    }
                    if (index != -1) {
                        planInfos.remove(index);
                        StudyFileStore.savePlanInfoList(userCode, planInfos);
                    }
                }
                // planInfo is saved whether or not an earlier plan was removed.
                StudyFileStore.savePlanInfo(userCode, planInfo);
                emitter.onNext(Boolean.TRUE);
            }, new BaseObserver<Boolean>() {
                @Override
                public void onNext(Boolean aBoolean) {
                    super.onNext(aBoolean);
                    // Only a TRUE result produces a callback here; a FALSE result would reach the
                    // view through no path.
                    if (PlanListPresenter.this.getView() != null && aBoolean) {
                        PlanListPresenter.this.getView().onPlanSaved(true);
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    throwable.printStackTrace();
                    if (PlanListPresenter.this.getView() != null) {
                        PlanListPresenter.this.getView().onPlanSaved(false);
                    }
                }
            }, getActivity()
        );
    }

    public void deletePlan(final String userCode, final String planId) {
        // The Boolean from removePlanInfo goes straight to onPlanDeleted, and an exception becomes
        // onPlanDeleted(false) in onError.
        RequestHelper.subscribeActivity(
            emitter -> emitter.onNext(StudyFileStore.removePlanInfo(userCode, planId)),
            new BaseObserver<Boolean>() {
                @Override
                public void onNext(Boolean aBoolean) {
                    super.onNext(aBoolean);
                    if (PlanListPresenter.this.getView() != null) {
                        PlanListPresenter.this.getView().onPlanDeleted(aBoolean);
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    throwable.printStackTrace();
                    if (PlanListPresenter.this.getView() != null) {
                        PlanListPresenter.this.getView().onPlanDeleted(false);
                    }
                }
            }, getActivity()
        );
    }
}
