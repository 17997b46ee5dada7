/*
 * Shows the screen for a word-book study plan. It starts from the resource and parent ids, names
 * and counts in the launching Intent, and fills the header and cover from them. When user info is
 * ready, it asks the presenter for the parent's name, its unit list and its index. The unit list
 * comes back in onResourceListLoaded, which builds the grid, asks which unit is on top and fades
 * the page in. Picking another unit, or receiving a sticky EventBusStudyPlanInfo, makes the
 * presenter pin a plan. A pinned PlanInfo then replaces the local ids, names and counts through
 * bindPlanInfo. selectedPosition, wordList and adapter are shared by these callbacks and the click
 * handlers, and leaving the screen posts a sticky UpdatePlanMain carrying type.
 */
package com.gardavio.eng100.word.pro;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.view.NoScrollGridView;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.PlanInfo;
import com.gardavio.eng100.word.bean.WordResourceInfo;
import com.gardavio.eng100.word.bean.event.EventBusStudyPlanInfo;
import com.gardavio.eng100.word.bean.event.UpdatePlanMain;

import app.util.AnimUtil;
import app.util.AppUtils;
import app.word.constant.DelimitedIds;
import app.word.ui.adapter.UnitAdapter;
import app.download.service.PlanPresenter;
import app.word.ui.view.WordResourceView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlanMainActivity extends BaseActivity implements WordResourceView {

    private NoScrollGridView unitGridView;
    private TextView unitNameText;

    private UnitAdapter adapter;
    /**
     * Index into wordList of the highlighted unit. It starts at 0, is set by taps and by
     * onTopResourceIndexFound, and is bounds-checked only before opening the word list.
     */
    private int selectedPosition = 0;
    /**
     * Owned list handed to every UnitAdapter. It is cleared and refilled in place, so the adapter
     * and the item listener always read the same instance.
     */
    private List<WordResourceInfo> wordList = new ArrayList<>();

    private ConstraintLayout container;
    private ConstraintLayout toolbarLayout;
    private View toolbarLine;
    private ConstraintLayout backLayout;
    private ImageView backImage;
    private TextView toolbarTitle;
    private String resourceName;
    private String parentName;
    private String reciteResourceName;
    private int parentId;
    private int resourceId;

    private PlanPresenter presenter;

    private ConstraintLayout planMainTopLayout;
    private ImageView bookImage;
    private TextView reciteResourceText;  // 正在背的词书名
    private TextView reciteSubResourceText;  // 词书的父级
    private TextView imageTitle;  // 词书的title
    private TextView imageSubTitle;  // 词书的副标题
    private TextView allWordCountText;
    private TextView allWordCountTitle;
    private RelativeLayout wordsListCard;
    private ImageView wordsIcon;
    private RelativeLayout studyWordsCard;
    private CardView planCardView;
    private TextView reciteLineResourceText;
    private ImageView studyWordIcon;
    private ImageView topIcon;

    private int allWordCount;  // 单词总数

    private int wordCount;  // 当前资源的单词数量

    private int cate;  // 当前资源的类型

    private int type;

    private String planId;  // 背词计划的id

    private ImageView topBannerImage;

    @Override
    public int getLayoutId() {
        return R.layout.activity_plan_main;
    }

    @Override
    public void initViews() {
        topBannerImage = findViewById(R.id.imageTopBanner);
        planMainTopLayout = findViewById(R.id.consPlanMainTop);
        bookImage = findViewById(R.id.imageBook);
        reciteResourceText = findViewById(R.id.tvReciteResource);
        reciteLineResourceText = findViewById(R.id.tvReciteLineResource);
        reciteSubResourceText = findViewById(R.id.tvReciteSubResource);
        allWordCountText = findViewById(R.id.tvAllWordCount);
        allWordCountTitle = findViewById(R.id.tvAllWordCountTitle);
        unitGridView = findViewById(R.id.unitGridView);
        unitNameText = findViewById(R.id.tvUnitName);
        imageSubTitle = findViewById(R.id.tvImageSubTitle);
        imageTitle = findViewById(R.id.tvImageTitle);

        wordsListCard = findViewById(R.id.wordsListCardView);
        wordsIcon = findViewById(R.id.imageWordsIcon);
        studyWordsCard = findViewById(R.id.studyWordsCardView);
        studyWordIcon = findViewById(R.id.imageStudyWordIcon);

        toolbarLayout = findViewById(R.id.toolbar);
        toolbarLine = findViewById(R.id.view_toolbar_line);
        backLayout = findViewById(R.id.cons_toolbar_Back);
        backImage = findViewById(R.id.toolbarImageBack);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        container = findViewById(R.id.consContainer);

        backLayout.setOnClickListener(this);
        planMainTopLayout.setOnClickListener(this);
        wordsListCard.setOnClickListener(this);
        studyWordsCard.setOnClickListener(this);

        // The content stays invisible until the unit list arrives, when AnimUtil.fadeIn in
        // onResourceListLoaded reveals it.
        container.setAlpha(0f);
    }

    @Override
    public void initPresenters() {
        presenter = new PlanPresenter(this);
        attachPresenter(presenter, this);
    }

    @Override
    public void initContent() {
        statusBarConfig.titleBar(R.id.toolbar).transparentStatusBar().init();
        toolbarLayout.setBackgroundColor(AppUtils.getColor(R.color.translate));
        toolbarTitle.setText("");
        toolbarLine.setVisibility(View.GONE);
        backImage.setImageResource(R.drawable.vector_drawable_white_back);
        backLayout.setVisibility(View.VISIBLE);

        unitGridView.setNumColumns(4);
        unitGridView.setColumnWidth(AppUtils.getDimensionPixelSize(R.dimen.x60));
        unitGridView.setVerticalSpacing(AppUtils.getDimensionPixelSize(R.dimen.y5));
        unitGridView.setHorizontalSpacing(AppUtils.getDimensionPixelSize(R.dimen.x10));

        Intent intent = getIntent();
        // Missing int extras fall back to 0 here and missing string extras to null; cate and type
        // instead default to DelimitedIds constants.
        resourceId = intent.getIntExtra("resourceid", 0);
        parentId = intent.getIntExtra("parentid", 0);
        resourceName = intent.getStringExtra("name");
        parentName = intent.getStringExtra("parentname");
        wordCount = intent.getIntExtra("wordcount", 0);

        cate = intent.getIntExtra("cate", DelimitedIds.typeTwo);
        type = intent.getIntExtra("type", DelimitedIds.levelTwo);
        planId = intent.getStringExtra("planid");

        refreshViews();
    }

    /**
     * Used both at start and after a plan is pinned. It shows parentName in two places and picks
     * the cover from parentId, so both must be set before the call.
     */
    private void refreshViews() {
        reciteSubResourceText.setText(parentName);
        imageTitle.setText(parentName);
        imageSubTitle.setText("English");
        unitNameText.setText(resourceName);

        int coverId = DelimitedIds.getCoverByIndex(parentId);
        bookImage.setImageDrawable(AppUtils.getDrawable(coverId));
    }

    @Override
    public void initConfig() {

    }

    @Override
    public void onUserInfoReady() {
        // All three loads are keyed by the parent id, not the unit's resourceId; their results
        // arrive later through the view callbacks.
        presenter.loadResourceName(parentId);  // 当前资源父ID的名称
        presenter.loadResourceList(parentId);  // 当前资源父ID对应的词表
        presenter.loadResourceIndex(parentId);
    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Override
    public void onResourceNameLoaded(String parentName) {
        this.reciteResourceName = parentName;
        reciteResourceText.setText(parentName);
    }

    @Override
    public void onResourceListLoaded(List<WordResourceInfo> wordList) {
        // The incoming list is copied rather than kept, so the field keeps its identity across
        // reloads.
        this.wordList.clear();
        this.wordList.addAll(wordList);

        // A fresh adapter is built on every load, so the highlight is only restored once
        // onTopResourceIndexFound answers the lookup below.
        adapter = new UnitAdapter(this.wordList);
        unitGridView.setAdapter(adapter);

        presenter.findTopResourceIndex(userId, DelimitedIds.levelTwo, parentId, wordList);

        unitGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("CheckResult")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the unit that is already selected does nothing. Any other unit updates
                // resourceId, resourceName and the unit label, and then asks the presenter to pin
                // a plan for that unit.
                if (selectedPosition != position) {
                    selectedPosition = position;
                    adapter.setSelectedPosition(selectedPosition);
                    WordResourceInfo resourceInfo = PlanMainActivity.this.wordList.get(position);
                    resourceId = resourceInfo.getID();
                    resourceName = resourceInfo.getName();
                    unitNameText.setText(resourceName);

                    presenter.pinPlanByResource(userId, resourceId, DelimitedIds.levelTwo);
                }
            }
        });

        AnimUtil.fadeIn(container);
    }

    @Override
    public void onBookWordCountLoaded(int allWordCount) {
        this.allWordCount = allWordCount;
        allWordCountText.setText(String.valueOf(allWordCount));
    }

    @Override
    public void onTopResourceIndexFound(int index) {
        // The index must lie within wordList whenever the list is non-empty. The size check only
        // covers the case where no list has been loaded yet, and a null adapter is skipped for the
        // same reason.
        selectedPosition = index;
        UnitAdapter unitAdapter = adapter;
        if (unitAdapter != null) {
            unitAdapter.setSelectedPosition(index);
        }
        if (wordList.size() > 0) {
            WordResourceInfo resourceInfo = wordList.get(index);
            unitNameText.setText(resourceInfo.getName());
        }
    }

    /**
     * Being sticky, the event is delivered even if it was posted before this screen subscribed.
     * Removing it keeps it from being delivered again on a later registration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void eventBusPlanInfo(EventBusStudyPlanInfo event) {
        EventBus.getDefault().removeStickyEvent(event);
        // Only stored here; the displayed total changes only through onBookWordCountLoaded.
        this.allWordCount = event.getWordCount();
        // The pin, index and name requests all use the event's resource id instead of parentId.
        presenter.pinPlanInfo(userId, event.getResourceID(), DelimitedIds.levelTwo);
        presenter.loadResourceIndex(event.getResourceID());
        presenter.loadResourceName(event.getResourceID());
    }

    @Override
    public void onChapterPlanPinned(PlanInfo planInfo) {
        bindPlanInfo(planInfo);
    }

    /**
     * Overwrites every local plan field except type from the pinned plan, then redraws the header.
     * reciteResourceText and the unit grid are not touched here.
     */
    private void bindPlanInfo(PlanInfo planInfo) {
        parentName = planInfo.getParentName();
        resourceName = planInfo.getPlanName();
        parentId = planInfo.getParentID();
        planId = planInfo.getID();
        resourceId = planInfo.getResourceID();
        wordCount = planInfo.getWordCount();
        cate = planInfo.getCate();

        refreshViews();
    }

    @Override
    public void onUnitPlanPinned(PlanInfo planInfo) {
        bindPlanInfo(planInfo);
        // After a unit plan is pinned, parentId may have changed. Reloading its list rebuilds the
        // adapter and runs the top-unit lookup again.
        presenter.loadResourceList(parentId);
    }

    @Override
    public void onBackPressed() {
        // The sticky post lets the screen behind pick up the update once it subscribes, even
        // though this activity is already finishing.
        super.onBackPressed();
        UpdatePlanMain event = new UpdatePlanMain();
        event.type = type;
        EventBus.getDefault().postSticky(event);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (id == R.id.consPlanMainTop) {
            Intent intent = new Intent(PlanMainActivity.this, WordsResActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("from", 3);
            startActivity(intent);
        } else if (id == R.id.wordsListCardView) {
            // This guard covers the case before the list loads, or after a reload that left
            // selectedPosition past the new list's end.
            if (selectedPosition < 0 || selectedPosition >= wordList.size()) {
                return;
            }
            Intent intent = new Intent(this, PlanWordListActivity.class);
            intent.putExtra("resourceid", wordList.get(selectedPosition).getID());
            intent.putExtra("type", type);
            // The word list is always opened with DelimitedIds.typeThree, not the current cate.
            intent.putExtra("cate", DelimitedIds.typeThree);
            startActivity(intent);
        } else if (id == R.id.studyWordsCardView) {
            // planId comes from the Intent or from the last pinned plan, and is passed on
            // unchanged even if it is still null.
            Intent intent = new Intent(PlanMainActivity.this, WordScheduleActivity.class);
            intent.putExtra("planid", planId);
            startActivity(intent);
        }
    }
}
