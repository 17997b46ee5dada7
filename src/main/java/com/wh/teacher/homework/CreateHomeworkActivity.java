/*
 * Lets a user pick questions for a homework assignment, grouped by grade and by question-type
 * tabs, and pass the chosen set to ConformHomeworkActivity. Once user info is ready, the stored
 * grade becomes gradeIndex and the presenter requests tabs for it. showQuestionTabs then builds or
 * refreshes the ViewPager through QuestionTabPagerAdapter. Pages report back through a
 * HomeworkListener that adds to the shared selectedQuestions list, marks already-chosen questions
 * and opens the module or column panel. Three flags track which bottom panel is open, and the mask
 * layer closes any of them. Views must be bound in initViews before onUserInfoReady writes to
 * gradeText.
 */
package com.wh.teacher.homework;

import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.view.MaxHeightRecyclerView;
import com.gardavio.eng100.base.view.NoLinearLayoutManager;
import com.wh.eng100.teacher.hw.R;
import com.wh.teacher.homework.bean.CreateHomeworkEventBus;
import com.wh.teacher.homework.bean.GradeBean;
import com.wh.teacher.homework.bean.ModuleBean;
import com.wh.teacher.homework.bean.QuestionBean;
import com.wh.teacher.homework.bean.QuestionTabs;
import com.wh.teacher.homework.bean.UpdateModuleEvent;

import app.common.widget.listener.PageChangeListener;
import app.util.AppUtils;
import app.util.NetworkUtils;
import app.homework.adapter.ModuleAdapter;
import app.homework.adapter.GradeAdapter;
import app.homework.adapter.ModuleListAdapter;
import app.homework.adapter.SelectedQuestionAdapter;
import app.homework.adapter.QuestionTabPagerAdapter;
import app.homework.presenter.QuestionPresenter;
import app.homework.view.QuestionView;
import app.prefs.PrefStore;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CreateHomeworkActivity extends BaseActivity implements QuestionView {
    private QuestionPresenter presenter;

    //年级
    private TextView gradeText;
    private RelativeLayout gradeSelectLayout;
    /**
     * Filled by initGrades in a fixed order, so list position p always maps to gradeIndex p + 1
     * (position 0 → 1, 2 → 3), the same mapping showGradePanel applies.
     */
    private List<GradeBean> grades = new ArrayList<>();
    private int gradeIndex = 1; // 默认为高一

    private QuestionTabPagerAdapter tabAdapter;
    private ConstraintLayout backLayout;
    private TextView titleText;

    private LinearLayout tabsLayout;
    private TabLayout tabLayout;
    /**
     * Same list instance handed to QuestionTabPagerAdapter; showQuestionTabs clears and refills it
     * rather than replacing it.
     */
    private List<QuestionTabs.TableBean> tabs = new ArrayList<>();
    private ViewPager viewPager;
    private LinearLayout leftLayout;
    private LinearLayout selectedNumLayout;
    private TextView questionCountText;
    private LinearLayout homeworkRightLayout;

    //底部选中dialog
    private TextView selectedCountText;
    private LinearLayout selectedContainer;
    private TextView selectedTypeText;
    private LinearLayout closeLayout;
    private RecyclerView questionTypeList;
    private MaxHeightRecyclerView selectedList;
    private LinearLayout selectedQuestionLayout;
    private LinearLayout maskLayer;
    /**
     * Questions chosen across all tabs; both counters, the bottom bar, the selected-question panel
     * and the extra sent to ConformHomeworkActivity all read this one list.
     */
    private List<QuestionBean.TableBean> selectedQuestions = new ArrayList<>();
    private ModuleAdapter columnAdapter;
    private ModuleListAdapter moduleAdapter;
    private GradeAdapter gradeAdapter;
    private SelectedQuestionAdapter questionAdapter;
    /**
     * Shown once the first question is selected and hidden when the list empties; the panels read
     * its visibility to set their bottom padding.
     */
    private RelativeLayout bottomContainer;

    private boolean delayedRefresh = false;// 控制是否要延迟刷新 viewpager
    private boolean moduleSelecting = false; // 模块是否选择中
    private boolean questionSelecting = false; // 题目是否选择中
    private boolean gradeSelecting = false; // 年级是否选择中

    @Override
    public void onUserInfoReady() {
        // Grades must exist before the first request; initGrades sets gradeIndex from the stored grade.
        initGrades();
        presenter.requestQuestionTabs(gradeIndex, userId, deviceId);
    }

    /**
     * Appends the three grade entries and selects the one matching the grade stored under userId.
     * With nothing stored, the first entry is selected and gradeIndex stays 1. A stored value
     * matching none of the three selects nothing, leaves gradeIndex at 1 and leaves gradeText as
     * it was.
     */
    private void initGrades() {
        String id = PrefStore.getValue(userId);
        GradeBean bean = new GradeBean();
        bean.setGrade("高一");
        // The first grade is also the fallback when nothing is stored, which is why only this
        // branch also checks for an empty value.
        if (bean.getGrade().equals(id) || TextUtils.isEmpty(id)) {
            bean.setSelected(true);
            if (!TextUtils.isEmpty(id)) {
                gradeText.setText(id);
            } else {
                gradeText.setText(bean.getGrade());
            }
        }
        grades.add(bean);
        bean = new GradeBean();
        bean.setGrade("高二");
        if (bean.getGrade().equals(id)) {
            bean.setSelected(true);
            gradeIndex = 2;
            gradeText.setText(id);
        }
        grades.add(bean);
        bean = new GradeBean();
        bean.setGrade("高三");
        if (bean.getGrade().equals(id)) {
            bean.setSelected(true);
            gradeIndex = 3;
            gradeText.setText(id);
        }
        grades.add(bean);
    }

    @Override
    public void initViews() {
        backLayout = findViewById(R.id.cons_toolbar_Back);
        titleText = findViewById(R.id.toolbarTitle);

        gradeSelectLayout = findViewById(R.id.rlGradeSelect);
        tabsLayout = findViewById(R.id.llTabs);
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewpager);
        leftLayout = findViewById(R.id.llLeft);
        selectedNumLayout = findViewById(R.id.llSelectedNum);
        questionCountText = findViewById(R.id.tvQuestionCount);
        homeworkRightLayout = findViewById(R.id.llHomeworkRight);

        selectedCountText = findViewById(R.id.tvSelectedCount);
        selectedContainer = findViewById(R.id.llSelectedContainer);
        selectedTypeText = findViewById(R.id.tvSelectedType);
        closeLayout = findViewById(R.id.llClose);
        questionTypeList = findViewById(R.id.questionTypeListView);
        selectedList = findViewById(R.id.selectedListView);
        selectedQuestionLayout = findViewById(R.id.llSelectedQuestion);
        maskLayer = findViewById(R.id.llMaskLayer);
        gradeText = findViewById(R.id.tvGradeText);
        bottomContainer = findViewById(R.id.rlBottomContainer);

        backLayout.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
        selectedNumLayout.setOnClickListener(this);
        gradeSelectLayout.setOnClickListener(this);
        maskLayer.setOnClickListener(this);
        homeworkRightLayout.setOnClickListener(this);
    }

    @Override
    public void initContent() {
        titleText.setText("布置作业");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initConfig() {

    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        statusBarConfig.titleBar(R.id.toolbar).init();
    }

    @Override
    public void onClick(View v) {
        // Each toggle opens its panel only when the network is available but closes it without
        // that check, so a panel can always be dismissed offline.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (id == R.id.llClose) {
            hideModulePanel();
        } else if (id == R.id.llSelectedNum) {
            if (!questionSelecting) {
                if (NetworkUtils.isNetworkAvailable()) {
                    showQuestionPanel();
                } else {
                    showMessage(null, "请检查网络！");
                }
            } else {
                hideQuestionPanel();
            }
        } else if (id == R.id.rlGradeSelect) {
            if (!gradeSelecting) {
                if (NetworkUtils.isNetworkAvailable()) {
                    showGradePanel();
                } else {
                    showMessage(null, "请检查网络！");
                }
            } else {
                hideGradePanel();
            }
        } else if (id == R.id.llMaskLayer) {
            if (gradeSelecting) {
                hideGradePanel();
            }
            if (questionSelecting) {
                hideQuestionPanel();
            }
            if (moduleSelecting) {
                hideModulePanel();
            }
        } else if (id == R.id.llHomeworkRight) {
            if (NetworkUtils.isNetworkAvailable()) {
                Intent intent = new Intent(activity, ConformHomeworkActivity.class);
                // The cast holds because selectedQuestions is created as an ArrayList and never
                // reassigned; the confirm screen receives the current selection under the key
                // "HomeworkList".
                intent.putParcelableArrayListExtra("HomeworkList", (ArrayList<? extends Parcelable>) selectedQuestions);
                startActivity(intent);
            } else {
                showMessage(null, "请检查网络！");
            }
        }
    }

    // 显示 模块 panel
    private void showModulePanel(String TabID, List<ModuleBean.TableBean> modules, int beanIndex, int columnIndex, int index) {
        moduleSelecting = true;
        // The bottom bar overlaps the panel, so the larger padding keeps the last rows visible
        // above it.
        if (bottomContainer.getVisibility() == View.VISIBLE) {
            selectedContainer.setPadding(0, 0, 0, AppUtils.getDimensionPixelSize(R.dimen.x60));
        } else {
            selectedContainer.setPadding(0, 0, 0, AppUtils.getDimensionPixelSize(R.dimen.x10));
        }
        maskLayer.setVisibility(View.VISIBLE);
        selectedContainer.setVisibility(View.VISIBLE);

        // The module, column and grade panels share questionTypeList, so each opening installs a
        // fresh layout manager and adapter for its own content.
        questionTypeList.setLayoutManager(new NoLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        questionTypeList.setItemAnimator(new DefaultItemAnimator());
        if (index == 0) {
            selectedTypeText.setText("选择模块");

            moduleAdapter = new ModuleListAdapter(activity, modules);
            questionTypeList.setAdapter(moduleAdapter);
            moduleAdapter.setOnClickActionListener(new PageChangeListener() {
                @Override
                public void onPageChanged(int position, int state) {
                    if (NetworkUtils.isNetworkAvailable()) {
                        if (tabAdapter != null) {
                            if (beanIndex != state) { // 点击同一个 不会有加载过程
                                tabAdapter.updateProgress(TabID, state, 0);
                                selectModule(modules, state, columnIndex, index);
                            }
                        }
                        if (moduleSelecting) {
                            hideModulePanel();
                        }
                    } else {
                        showMessage(null, "请检查网络！");
                    }
                }
            });
        } else if (index == 1) {
            selectedTypeText.setText("选择栏目");

            // Only the current module's columns are listed, so the new column is saved with the
            // same beanIndex.
            List<ModuleBean.TableBean.ColumnListBean> columnList = modules.get(beanIndex).getColumnList();
            columnAdapter = new ModuleAdapter(activity, columnList);
            questionTypeList.setAdapter(columnAdapter);
            columnAdapter.setOnClickActionListener(new PageChangeListener() {
                @Override
                public void onPageChanged(int position, int state) {
                    if (NetworkUtils.isNetworkAvailable()) {
                        if (tabAdapter != null) {
                            if (columnIndex != state) {
                                tabAdapter.updateProgress(TabID, beanIndex, state);
                                selectModule(modules, beanIndex, state, index);
                            }
                        }
                        if (moduleSelecting) {
                            hideModulePanel();
                        }
                    } else {
                        showMessage(null, "请检查网络！");
                    }
                }
            });
        }
    }

    // 选择年级 dialog
    private void showGradePanel() {
        gradeSelecting = true;
        if (bottomContainer.getVisibility() == View.VISIBLE) {
            selectedContainer.setPadding(0, 0, 0, AppUtils.getDimensionPixelSize(R.dimen.x60));
            selectedContainer.setMinimumHeight(AppUtils.getDimensionPixelSize(R.dimen.x240));
        } else {
            selectedContainer.setPadding(0, 0, 0, AppUtils.getDimensionPixelSize(R.dimen.x10));
            selectedContainer.setMinimumHeight(AppUtils.getDimensionPixelSize(R.dimen.x180));
        }
        maskLayer.setVisibility(View.VISIBLE);
        selectedContainer.setVisibility(View.VISIBLE);
        selectedTypeText.setText("选择年级");

        questionTypeList.setLayoutManager(new NoLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        questionTypeList.setItemAnimator(new DefaultItemAnimator());
        gradeAdapter = new GradeAdapter(activity, grades);
        questionTypeList.setAdapter(gradeAdapter);
        gradeAdapter.setOnClickActionListener(new PageChangeListener() {
            @Override
            public void onPageChanged(int position, int state) {
                if (NetworkUtils.isNetworkAvailable()) {
                    gradeIndex = state + 1;
                    String grade = grades.get(state).getGrade();
                    PrefStore.putValue(userId, grade);
                    gradeText.setText(grade);
                    selectGrade(state); // 年级
                    hideGradePanel();

                    presenter.requestQuestionTabs(gradeIndex, userId, deviceId);
                } else {
                    showMessage(null, "请检查网络！");
                }
            }
        });
    }

    // 显示 题目 panel
    private void showQuestionPanel() {
        questionSelecting = true;
        maskLayer.setVisibility(View.VISIBLE);
        selectedQuestionLayout.setVisibility(View.VISIBLE);

        selectedList.setLayoutManager(new NoLinearLayoutManager(activity, RecyclerView.VERTICAL, false));

        selectedList.setItemAnimator(new DefaultItemAnimator());
        // Built on the shared list itself, so removing an item from selectedQuestions and
        // notifying is enough to redraw it.
        questionAdapter = new SelectedQuestionAdapter(activity, selectedQuestions);
        selectedList.setAdapter(questionAdapter);
        questionAdapter.setOnClickActionListener(new PageChangeListener() {
            @Override
            public void onPageChanged(int position, int state) {
                // state is the position of the tapped row; the item at that position is removed
                // from the shared selection.
                if (NetworkUtils.isNetworkAvailable()) {
                    QuestionBean.TableBean bean = selectedQuestions.remove(state);
                    questionAdapter.notifyDataSetChanged();

                    selectedCountText.setText(String.valueOf(selectedQuestions.size()));
                    questionCountText.setText(String.valueOf(selectedQuestions.size()));

                    // Once the last question is removed, the bottom bar and this panel are hidden
                    // together, because the bar's counter would read zero.
                    if (selectedQuestions.size() == 0) {
                        bottomContainer.setVisibility(View.GONE);
                        hideQuestionPanel();
                    }
                    // The removed bean is handed to the pager adapter through refreshQuestion so
                    // it can update the page that shows it.
                    if (tabAdapter != null) {
                        tabAdapter.refreshQuestion(bean);
                    }
                } else {
                    showMessage(null, "请检查网络！");
                }
            }
        });
    }

    /**
     * Leaves exactly one grade selected when index is within 0..2; an index outside that range
     * clears every mark.
     */
    private void selectGrade(int index) {
        for (int i = 0; i < grades.size(); i++) {
            GradeBean bean = grades.get(i);
            if (index == i) {
                bean.setSelected(true);
            } else {
                bean.setSelected(false);
            }
        }
    }

    /**
     * For index 0 the mark moves between modules; otherwise it moves between the columns of module
     * beanIndex, and module selection is left unchanged.
     */
    private void selectModule(List<ModuleBean.TableBean> list, int beanIndex, int columnIndex, int index) {
        if (index == 0) {
            for (int i = 0; i < list.size(); i++) {
                ModuleBean.TableBean bean = list.get(i);
                if (i == beanIndex) {
                    bean.setSelected(true);
                } else {
                    bean.setSelected(false);
                }
            }
        } else {
            List<ModuleBean.TableBean.ColumnListBean> columnList = list.get(beanIndex).getColumnList();
            for (int i = 0; i < columnList.size(); i++) {
                ModuleBean.TableBean.ColumnListBean bean = columnList.get(i);
                if (i == columnIndex) {
                    bean.setSelected(true);
                } else {
                    bean.setSelected(false);
                }
            }
        }
    }

    /**
     * Hides the container with INVISIBLE rather than GONE, the same as hideModulePanel, because
     * both share the container.
     */
    private void hideGradePanel() {
        gradeSelecting = false;
        maskLayer.setVisibility(View.GONE);
        selectedContainer.setVisibility(View.INVISIBLE);
    }

    // 隐藏模块 panel
    private void hideModulePanel() {
        moduleSelecting = false;
        maskLayer.setVisibility(View.GONE);
        selectedContainer.setVisibility(View.INVISIBLE);
    }

    private void hideQuestionPanel() {
        questionSelecting = false;
        maskLayer.setVisibility(View.GONE);
        selectedQuestionLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean isStatusBarEnabled() {
        return true;
    }

    /**
     * Sticky delivery means an event posted before this screen subscribes still arrives. Removing
     * it right away keeps it from being delivered again later, and type 1 closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventHomework(CreateHomeworkEventBus event) {
        EventBus.getDefault().removeStickyEvent(event);
        if (event.getType() == 1) {
            finish();
        }
    }

    /**
     * Called each time the presenter delivers tabs. The first call creates the adapter, while
     * later calls such as a grade change reuse it and its pages. The tab bar is shown only when
     * there is more than one tab and is not hidden again here.
     */
    private void setupTabs() {
        if (tabs.size() > 1) {
            tabsLayout.setVisibility(View.VISIBLE);
        }
        // The first call adds the tabs; later calls rename tabs already present by position and
        // add any that are missing.
        if (tabAdapter == null) {
            for (int i = 0; i < tabs.size(); i++) {
                tabLayout.addTab(tabLayout.newTab().setText(tabs.get(i).getTypeName()), i);
            }
        } else {
            for (int i = 0; i < tabs.size(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) {
                    tab.setText(tabs.get(i).getTypeName());
                } else {
                    tabLayout.addTab(tabLayout.newTab().setText(tabs.get(i).getTypeName()), i);
                }
            }
            tabLayout.invalidate(); // 重新绘制
        }
        // Keeps every tab's page in memory, so selection marks and module state on other tabs
        // survive swiping.
        viewPager.setOffscreenPageLimit(tabs.size());
        tabLayout.setupWithViewPager(viewPager);


        if (tabAdapter == null) {
            tabAdapter = new QuestionTabPagerAdapter(getSupportFragmentManager(), tabs);
            tabAdapter.setTabs(tabs);
            tabAdapter.setGrade(gradeIndex);
            viewPager.setAdapter(tabAdapter);
        } else {
            // Existing pages are told their tab position, the new grade and the tab ID through
            // UpdateModuleEvent before the adapter gets the new tabs and grade.
            for (int i = 0; i < tabs.size(); i++) {
                String id = tabs.get(i).getID();
                EventBus.getDefault().post(new UpdateModuleEvent(i, gradeIndex, id));
            }
            tabAdapter.setTabs(tabs);
            tabAdapter.setGrade(gradeIndex);
        }

        // Reset on every call; the single adapter keeps whichever listener was set last, and all
        // callbacks work on this activity's shared state.
        tabAdapter.setOnCreateHomeworkListener(new QuestionTabPagerAdapter.HomeworkListener() {
            @Override
            public void onQuestionsReady(String id, String type, List<QuestionBean.TableBean> beans) {
                // Every incoming bean gets its tab ID. It is marked selected when an already
                // chosen question has the same work type and question code, so a reloaded page
                // shows earlier picks as checked.
                for (QuestionBean.TableBean bean : beans) {
                    String questionCode = bean.getQuestionCode();
                    bean.setTabID(id);
                    for (QuestionBean.TableBean b : selectedQuestions) {
                        String questionCode1 = b.getQuestionCode();
                        if (type.equals(b.getWorkType()) && questionCode.equals(questionCode1)) {
                            bean.setSelected(true);
                        }
                    }
                }
            }

            @Override
            public void onModulesReady(String id, List<ModuleBean.TableBean> beans, int beanIndex, int index, int i) {
                if (!moduleSelecting) {
                    showModulePanel(id, beans, beanIndex, index, i);
                } else {
                    hideModulePanel();
                }
            }

            @Override
            public void onQuestionSelected(QuestionBean.TableBean bean) {
                // Appended without a duplicate check; the bottom bar appears on the first
                // selection.
                selectedQuestions.add(bean);
                selectedCountText.setText(String.valueOf(selectedQuestions.size()));
                questionCountText.setText(String.valueOf(selectedQuestions.size()));
                if (bottomContainer.getVisibility() == View.GONE) {
                    bottomContainer.setVisibility(View.VISIBLE);
                }
            }
        });

        // When set, the adapter refreshes its tabs 2000 ms later on the activity's handler.
        if (delayedRefresh) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tabAdapter.updateTabs();
                }
            }, 2000);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_create_homework;
    }

    @Override
    public void initPresenters() {
        presenter = new QuestionPresenter(this);
        // The class name serves as the presenter's token.
        presenter.setToken(this.getClass().getName());
        attachPresenter(presenter, this);
    }

    @Override
    public void showLoading() {
        showLoading2();
    }

    @Override
    public void showRetryView() {

    }

    @Override
    public void hideLoading() {
        hideLoading2();
    }

    @Override
    public void showQuestionWarning(String warning) {
        showMessage(null, warning);
    }

    @Override
    public void showQuestionError(String error) {
        showMessage(null, error);
    }

    @Override
    public void showQuestionNote(String note) {
        showMessage(null, note);
    }

    @Override
    public void showQuestions(List<QuestionBean.TableBean> questions) {

    }

    @Override
    public void showQuestionTabs(List<QuestionTabs.TableBean> tabs) {
        // Refilled in place because the pager adapter holds this same list.
        this.tabs.clear();
        this.tabs.addAll(tabs);
        setupTabs();
    }

    @Override
    public void showModules(List<ModuleBean.TableBean> modules) {

    }

    @Override
    public void onDestroy() {
        // Each panel adapter exists only once its panel has been opened, so each one is released
        // only if it was created, before the base class is torn down.
        if (columnAdapter != null) {
            columnAdapter.release();
            columnAdapter = null;
        }
        if (moduleAdapter != null) {
            moduleAdapter.release();
            moduleAdapter = null;
        }
        if (gradeAdapter != null) {
            gradeAdapter.release();
            gradeAdapter = null;
        }
        if (questionAdapter != null) {
            questionAdapter.release();
            questionAdapter = null;
        }
        super.onDestroy();
    }
}
