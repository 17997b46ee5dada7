/*
 * Shows a game's stages in pages of four, stacked in a vertical pager in reverse order, so the
 * first stages sit on the highest pager position. Once user info is ready, StagePresenter requests
 * the stages. showStages then builds one GameGalleyView per page, sets the adapter and picks the
 * starting page. Tapping a gate stores its number and submits it. showStageStatus opens the result
 * screen or the play screen, depending on that stage's status in the list. A sticky
 * RefreshStageEventBus event stores a status in stageStatus and requests the stages again, and
 * that status decides which page the rebuilt pager opens on.
 */
package com.gardavio.eng100.game;

import android.content.Intent;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.gardavio.eng100.base.bean.UserInfo;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.game.bean.GameTestBean;
import com.gardavio.eng100.game.bean.RefreshStageEventBus;
import com.gardavio.eng100.game.bean.StageInfo;

import app.answer.db.AnswerRecordDao;
import app.util.AppUtils;
import app.util.JsonUtils;
import app.util.ScreenUtils;
import androidx.viewpager.widget.PagerAdapter;
import app.game.listener.StageView;
import app.game.presenter.StagePresenter;

import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;


import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

public class GameGalleryActivity extends BaseActivity implements StageView {
    /**
     * It stays -1 when the intent carries no "Grade" extra, and it is sent with every stage
     * request and submit.
     */
    private int grade = -1;
    private VerticalViewPager viewPager;
    private LinearLayout backContainer;
    private LinearLayout rankContainer;
    private StagePresenter presenter;
    private List<StageInfo> stageList;
    private String activityCode;
    private NetWorkLayout netLayout;
    /**
     * galleyView holds only the page built last. galleyViews holds every page in adapter order.
     */
    private GameGalleyView galleyView;
    private List<GameGalleyView> galleyViews = new ArrayList<>();
    /**
     * This is the stage number from the last gate tap. showStages uses it to position the pager
     * after a refresh.
     */
    private int currentStage = 0;
    /**
     * It is set only by the refresh event: 0 goes to the first open stage, 1 to the current stage,
     * and 2 to the stage after the current one.
     */
    private int stageStatus = 0;
    /**
     * 每个界面的游戏关口数量
     */
    private int stagesPerPager = 4;
    /**
     * 关口总数据
     */
    private int stageTotal = 0;
    /**
     * 界面总数 stageTotal/stagesPerPager
     */
    private int pagerTotal = 4;
    /**
     * This is the screen height plus the navigation bar height, recomputed on every content
     * change.
     */
    private int contentTopOffset;
    private int extraOffset;

    @Override
    public void initPresenters() {
        presenter = new StagePresenter(this);
        presenter.setToken(getClass().getSimpleName());
        attachPresenter(presenter, this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_game_gallery1;
    }

    @Override
    public void onUserInfoReady() {
        // Stages are requested only here, after user info is ready, because the request needs
        // userId.
        presenter.requestStages(userId, activityCode, grade, deviceId);
    }

    @Override
    public void initViews() {
        viewPager = findViewById(R.id.nestedGameGallery);
        backContainer = findViewById(R.id.llContainerBack);
        rankContainer = findViewById(R.id.llRank);
        netLayout = findViewById(R.id.netWorkLayout);
        backContainer.setOnClickListener(this);
        // The pager stays invisible until showStages has set its current page and posts it
        // visible.
        viewPager.setVisibility(View.INVISIBLE);
        rankContainer.setOnClickListener(this);
        netLayout.setOnNetWorkClickListener(new NetWorkLayout.NetWorkClickListener() {
            @Override
            public void onNetWorkClick(View view, NetWorkLayout.NetState state) {
                // NET_NULL opens the wireless settings. NET_ERROR repeats the same stage request.
                if (state == NetWorkLayout.NetState.NET_NULL) {
                    startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                } else if (state == NetWorkLayout.NetState.NET_ERROR) {
                    presenter.requestStages(GameGalleryActivity.this.userId, activityCode, grade, deviceId);
                }
            }
        });
    }

    /**
     * Builds page i from a slice of stageList, clamped to the list end. With 10 stages and i = 2,
     * start = 8 and end = 12 is clipped to 10, so the page gets two stages. Only pages 0–3 get a
     * background color, and later pages keep the view's default.
     */
    private void addGalleyView(int i) {
        galleyView = new GameGalleyView(this);
        galleyView.setPageCount(stagesPerPager);
        galleyView.setStageCount(stagesPerPager);
        galleyView.setCurrentPager(i);
        if (i == 0) {
            galleyView.setGameBackgroundColor(AppUtils.getColor(R.color.app_main_light_color));
        } else if (i == 1) {
            galleyView.setGameBackgroundColor(AppUtils.getColor(R.color.btn_bg_color_daylight));
        } else if (i == 2) {
            galleyView.setGameBackgroundColor(AppUtils.getColor(R.color.text_color_blue));
        } else if (i == 3) {
            galleyView.setGameBackgroundColor(AppUtils.getColor(R.color.line_border_red_color));
        }
        int start = i * stagesPerPager;
        int end = start + stagesPerPager;
        if (end > stageList.size()) {
            end = stageList.size();
        }
        List<StageInfo> pageStageInfoList = new ArrayList<>();
        for (int j = start; j < end; j++) {
            pageStageInfoList.add(stageList.get(j));
        }
        galleyView.setStageInfoList(pageStageInfoList);
        galleyView.setOnClickGatePositionListener(new GameGalleyView.GatePositionListener() {
            @Override
            public void onGateClick(int subIndex, int mainIndex) {
                // mainIndex becomes currentStage, which both the submit and a later refresh use to
                // position the pager.
                currentStage = mainIndex;
                presenter.submitStage(userId, activityCode, grade, mainIndex, deviceId);
            }
        });
        galleyViews.add(galleyView);
    }

    @Override
    public void initContent() {
        Intent intent = getIntent();
        if (intent != null) {
            activityCode = intent.getStringExtra("ActivityCode");
        }
        statusBarConfig.transparentBar().statusBarDarkFont(false).flymeOSStatusBarFontColor(R.color.white).init();
        // getIntExtra falls back to -1 when the extra is absent.
        grade = getIntent().getIntExtra("Grade", -1);
        RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) backContainer.getLayoutParams();
        // The status bar is made transparent just above, so both top buttons are pushed down by
        // its height.
        topParams.topMargin = ImmersionBar.getStatusBarHeight(this);
        backContainer.requestLayout();
        topParams = (RelativeLayout.LayoutParams) rankContainer.getLayoutParams();
        topParams.topMargin = ImmersionBar.getStatusBarHeight(this);
        backContainer.requestLayout();
    }

    @Override
    public void showRetryView() {
        // A retry view means an empty result, so the empty-data state is shown, not the error
        // state.
        hideLoading2();
        netLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);
    }

    @Override
    public void initConfig() {

    }

    @Override
    public void showLoading() {
        showLoading2();
    }

    /**
     * This is left empty. The loading indicator is cleared by showStages, showToast, showRetryView
     * and showStageStatus instead.
     */
    @Override
    public void hideLoading() {

    }

    @Override
    public void showToast(String message) {
        // Errors arrive through this path. It shows the error state, and tapping that state
        // retries the request.
        hideLoading2();
        netLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
        showMessage(null, message);
    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Override
    public void showStages(List<StageInfo> staticStageList) {
        netLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        stageList = staticStageList;
        stageTotal = staticStageList.size();
        // Pages are cleared before rebuilding so that repeated refreshes do not pile up
        // duplicates.
        galleyViews.clear();
        // This is a ceiling division: 10 stages give 10/4 = 2 plus 1 for the remainder, so 3
        // pages. 8 stages give exactly 2.
        pagerTotal = stageTotal / stagesPerPager;
        if (stageTotal % stagesPerPager > 0) {
            pagerTotal += 1;
        }
        // Pages are built from last to first, so adapter position 0 holds the last stages. With 3
        // pages, position 0 is page 2 (stages 9–10) and position 2 is page 0 (stages 1–4).
        for (int i = pagerTotal - 1; i >= 0; i--) {
            addGalleyView(i);
        }
        viewPager.setOffscreenPageLimit(1);
        // A fresh adapter is set each time so the pager picks up the rebuilt page list.
        viewPager.setAdapter(new GameGalleryPagerAdapter());
        int currentPager = 0;
        /**
         * stageStatus为0时，定位到第一个status为0的关口所在页
         * stageStatus为1或2时，根据当前关口定位页面
         */
        if (stageStatus == 0) {
            // The first stage with status 0 is found, and its page is ceil(stageNum / 4), mapped
            // to pagerTotal minus that page. For stage 6 of 10, the page is 2 and the position is
            // 3 − 2 = 1, the page that holds stages 5–8. If no stage has status 0, the position
            // stays 0, the last page.
            for (int i = 0; i < staticStageList.size(); i++) {
                StageInfo stage = staticStageList.get(i);
                if (stage.getStatus() == 0) {
                    Integer currentPagerIndex = stage.getStageNum() / stagesPerPager;
                    if (stage.getStageNum() % stagesPerPager != 0) {
                        currentPagerIndex += 1;
                    }
                    currentPager = pagerTotal - currentPagerIndex;
                    break;
                }
            }
        } else if (stageStatus == 1) {
            // The same ceiling mapping is applied to the tapped stage itself.
            int remainder = currentStage % stagesPerPager;
            int index = currentStage / stagesPerPager;
            if (remainder != 0) {
                index += 1;
            }
            currentPager = pagerTotal - index;
        } else if (stageStatus == 2) {
            // After the last stage it stays on that stage's page. Otherwise it moves to the next
            // stage: currentStage 4 becomes 5, which gives page 2 and position 1.
            if (currentStage == stageTotal) {
                int remainder = currentStage % stagesPerPager;
                int index = currentStage / stagesPerPager;
                if (remainder != 0) {
                    index += 1;
                }
                currentPager = pagerTotal - index;
            } else {
                int remainder = (currentStage + 1) % stagesPerPager;
                int index = (currentStage + 1) / stagesPerPager;
                if (remainder != 0) {
                    index += 1;
                }
                currentPager = pagerTotal - index;
            }
        }
        viewPager.setCurrentItem(currentPager);

        // The pager is made visible in a posted Runnable, so it shows only after the current work,
        // including setCurrentItem, has finished.
        handler.post(new Runnable() {
            @Override
            public void run() {
                viewPager.setVisibility(View.VISIBLE);
            }
        });
        hideLoading2();
    }

    @Override
    public void showStageStatus(int currentStage, String message) {
        hideLoading2();
        // A negative stage number only shows the message.
        if (currentStage < 0) {
            showMessage(null, message);
        } else {
            boolean isLastStage = false;
            // Stage numbers are treated as 1-based here: the last stage equals the list size, and
            // the list index is stage − 1.
            if (currentStage == stageList.size()) {
                isLastStage = true;
            }
            StageInfo info = stageList.get(currentStage - 1);
            // This local shadows the field and uses the stage's own status from the list, not the
            // refresh status.
            int stageStatus = info.getStatus();
            // Statuses 1 and 2 open the result screen, 0 opens the play screen, and -1 shows the
            // message. Any other value does nothing.
            if (stageStatus == 1 || stageStatus == 2) {
                Intent iResult = new Intent(this, GameResultActivity.class);
                // The player's name and avatar come from the local record stored for userId.
                UserInfo userInfo = new AnswerRecordDao(activity).getUserInfoByCode(userId);
                iResult.putExtra("grade", grade);
                iResult.putExtra("ActivityCode", activityCode);
                iResult.putExtra("stage", currentStage);
                iResult.putExtra("status", stageStatus);
                iResult.putExtra("mark", String.valueOf(info.getMark()));
                iResult.putExtra("level", String.valueOf(info.getLevel()));
                iResult.putExtra("username", userInfo.getRealName());
                iResult.putExtra("userhead", userInfo.getHeadPic());
                iResult.putExtra("stageTime", info.getStageTime());
                iResult.putExtra("IsLastStage", isLastStage);
                iResult.putExtra("from", 1);
                String test = info.getAnswerInfo();
                // The answer list is attached only when the stage has answer JSON. The cast needs
                // the parsed list to be an ArrayList of Parcelable items.
                if (test != null) {
                    List<GameTestBean> gameTestBeanList = JsonUtils.parseJsonList(test, GameTestBean.class);
                    iResult.putParcelableArrayListExtra("gameTestBeanList", (ArrayList<? extends Parcelable>) gameTestBeanList);
                }
                startActivity(iResult);
            } else if (stageStatus == 0) {
                String log = "Status:" + currentStage;
                Intent iResult = new Intent(this, GamePlaceActivity.class);
                iResult.putExtra("grade", grade);
                iResult.putExtra("stage", currentStage);
                iResult.putExtra("IsLastStage", isLastStage);
                iResult.putExtra("ActivityCode", activityCode);
                startActivity(iResult);
            } else if (stageStatus == -1) {
                showMessage(null, message);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.llContainerBack) {
            onBackPressed();
        } else if (id == R.id.llRank) {
            // The rank screen gets only the activity code.
            Intent intent = new Intent(this, GameRankActivity.class);
            intent.putExtra("ActivityCode", activityCode);
            startActivity(intent);
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        contentTopOffset = ScreenUtils.getScreenHeight(activity) + ImmersionBar.getNavigationBarHeight(this);
    }

    /**
     * Because the event is sticky, one posted before this subscriber registered is still
     * delivered. Removing it stops it from being delivered again. The new request then reaches
     * showStages, which reads the stored stageStatus.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onRereshGameStage(RefreshStageEventBus orderInfo) {
        stageStatus = orderInfo.getStatus();
        EventBus.getDefault().removeStickyEvent(orderInfo);
        presenter.requestStages(userId, activityCode, grade, deviceId);
    }

    /**
     * Serves the prebuilt galleyViews as pages and builds none of its own.
     */
    public class GameGalleryPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The pages are built in showStages and only attached and detached here. A refresh
            // rebuilds the list before the new adapter is set, so the page given is removed.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return galleyViews.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The view itself is returned as the page key, which is why isViewFromObject compares
            // by identity.
            container.addView(galleyViews.get(position));
            return galleyViews.get(position);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
