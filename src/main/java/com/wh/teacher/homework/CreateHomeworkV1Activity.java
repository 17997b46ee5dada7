/*
 * Drives a screen for building a list of selected questions and passing it to
 * ConformHomeworkActivity. Clicks routed through onClick open or close three overlays: a grade
 * picker, a module or column picker, and the selected-question list. Each overlay sets its own
 * showing flag and shows the shared mask layer, and a tap on the mask closes whichever are open.
 * The grade and module or column pickers share selectedContainer and questionTypeListView, so
 * opening one replaces the other's adapter. Picking a grade stores it through PrefStore and asks
 * QuestionPresenter for question tabs, which come back through showQuestionTabs, while a sticky
 * CreateHomeworkEventBus event of type 1 closes the screen.
 */
package com.wh.teacher.homework;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.view.MaxHeightRecyclerView;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NoLinearLayoutManager;
import com.wh.eng100.teacher.hw.R;
import com.wh.teacher.homework.bean.CreateHomeworkEventBus;
import com.wh.teacher.homework.bean.GradeBean;
import com.wh.teacher.homework.bean.ModuleBean;
import com.wh.teacher.homework.bean.QuestionBean;
import com.wh.teacher.homework.bean.QuestionTabs;

import androidx.recyclerview.widget.DefaultItemAnimator;

import app.common.widget.listener.PageChangeListener;
import app.util.AppUtils;
import app.util.NetworkUtils;
import app.homework.adapter.GradeAdapter;
import app.homework.adapter.QuestionTabPagerAdapter;
import app.homework.adapter.ModuleAdapter;
import app.homework.adapter.ModuleListAdapter;
import app.homework.adapter.SelectedQuestionAdapter;
import app.homework.presenter.QuestionPresenter;
import app.homework.view.QuestionView;
import app.prefs.PrefStore;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * CreateHomeworkV1Activity handles homework creation
 * Displays question selection and management interface
 */
public class CreateHomeworkV1Activity extends BaseActivity implements QuestionView {

    // UI Components
    private RelativeLayout bottomContainer, gradeSelectContainer;

    // Adapters
    private QuestionTabPagerAdapter tabAdapter;
    /**
     * Built anew each time the column picker opens; like the other three adapters below, it is
     * released and cleared in onDestroy.
     */
    private ModuleAdapter columnAdapter;
    private ModuleListAdapter moduleAdapter;
    private GradeAdapter gradeAdapter;
    /**
     * Lists selectedQuestions itself, so removals made in its click callback show once
     * notifyDataSetChanged is called.
     */
    private SelectedQuestionAdapter questionAdapter;
    private NetWorkLayout netWorkLayout;
    private String cachedVersion, cachedGrade;

    // Top Bar
    private ConstraintLayout toolbarBackLayout;
    private TextView toolbarTitle;
    private LinearLayout leftContainer, selectedNumContainer;
    private TextView questionCountView;
    private LinearLayout homeworkRightContainer;

    // Bottom Bar
    private LinearLayout selectedContainer;
    private TextView selectedTypeView, selectedCountView, gradeTextView;
    private LinearLayout closeContainer;

    // Lists
    private RecyclerView questionTypeListView, listView;
    private MaxHeightRecyclerView selectedListView;
    private RelativeLayout moduleContainer, columnContainer, categoryContainer;
    private TextView listenModuleView, listenColumnView, listenCategoryView;
    private LinearLayout selectedQuestionContainer;
    // Background
    private LinearLayout maskLayer;
    // Data
    private List<QuestionTabs.TableBean> questionTabs = new ArrayList<>();
    /**
     * Shared with the selected-question adapter and handed to the confirm screen; it is created as
     * an ArrayList, which the cast in onClick relies on.
     */
    private List<QuestionBean.TableBean> selectedQuestions = new ArrayList<>();
    /**
     * Grade entries whose selected flag setGradeSelection keeps on a single item; the grade
     * adapter is built over this same list.
     */
    private List<GradeBean> gradeList = new ArrayList<>();

    // State
    private int gradeIndex = 1;
    private boolean isDataLoaded = false;
    /**
     * Each showing flag is set by its show method and cleared by its hide method; onClick reads
     * them to choose between opening and closing.
     */
    private boolean moduleSelectorShowing = false;
    private boolean selectedQuestionsShowing = false;
    private QuestionPresenter presenter;
    private boolean gradeSelectorShowing = false;

    /**
     * Initializes presenter instances
     */
    @Override
    public void initPresenters() {
        // The token is set before attachPresenter, so it is already in place for every request the
        // presenter later makes.
        presenter = new QuestionPresenter(this);
        presenter.setToken(getClass().getName());
        attachPresenter(presenter, this);
    }

    /**
     * Returns layout resource ID
     *
     * @return the resource ID for the homework creation layout
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_create_homework_v1;
    }

    @Override
    public void showQuestionNote(String warning) {
        showMessage(null, warning);
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        // Runs after the base setup, so the title bar binding to R.id.toolbar is added to the
        // inherited status bar configuration.
        statusBarConfig.titleBar(R.id.toolbar).init();
    }

    @Override
    public void showQuestionError(String error) {
        showMessage(null, error);
    }

    /**
     * Initializes all view components
     */
    @Override
    public void initViews() {
        // Toolbar components
        toolbarBackLayout = (ConstraintLayout) findViewById(R.id.cons_toolbar_Back);
        toolbarTitle = findViewById(R.id.toolbarTitle);

        // Top bar containers
        leftContainer = (LinearLayout) findViewById(R.id.llLeft);
        selectedNumContainer = findViewById(R.id.llSelectedNum);
        questionCountView = findViewById(R.id.tvQuestionCount);
        homeworkRightContainer = findViewById(R.id.llHomeworkRight);

        // Bottom bar
        selectedCountView = (TextView) findViewById(R.id.tvSelectedCount);
        selectedContainer = findViewById(R.id.llSelectedContainer);
        selectedTypeView = findViewById(R.id.tvSelectedType);
        gradeTextView = findViewById(R.id.tvGradeText);
        closeContainer = findViewById(R.id.llClose);

        // Recycler views
        questionTypeListView = (RecyclerView) findViewById(R.id.questionTypeListView);
        selectedListView = findViewById(R.id.selectedListView);
        selectedQuestionContainer = findViewById(R.id.llSelectedQuestion);

        // Mask layer
        maskLayer = (LinearLayout) findViewById(R.id.llMaskLayer);

        // Module selection
        bottomContainer = (RelativeLayout) findViewById(R.id.rlBottomContainer);
        moduleContainer = findViewById(R.id.rlMoudle);
        columnContainer = findViewById(R.id.rlColumn);
        categoryContainer = findViewById(R.id.rlCategory);
        listenCategoryView = findViewById(R.id.tvListenCategory);
        listView = findViewById(R.id.listView);
        listenModuleView = findViewById(R.id.tvListenMoudle);
        listenColumnView = findViewById(R.id.tvListenColumn);

        // Network layout
        netWorkLayout = (NetWorkLayout) findViewById(R.id.netWorkLayout);

        // Set click listeners
        moduleContainer.setOnClickListener(this);
        // Each of these views sends its clicks to this activity's onClick, which branches on the
        // view id.
        columnContainer.setOnClickListener(this);
        toolbarBackLayout.setOnClickListener(this);
        selectedNumContainer.setOnClickListener(this);
        maskLayer.setOnClickListener(this);
        homeworkRightContainer.setOnClickListener(this);
        closeContainer.setOnClickListener(this);
    }

    /**
     * Initializes content displayed in views
     */
    @Override
    public void initContent() {
        toolbarTitle.setText("布置作业");
    }

    /**
     * Shows loading indicator
     */
    @Override
    public void showLoading() {
        showLoading2();
    }

    @Override
    public void showRetryView() {

    }

    /**
     * Hides loading indicator
     */
    @Override
    public void hideLoading() {
        hideLoading2();
    }

    @Override
    public void onUserInfoReady() {

    }

    @Override
    public void onUserInfoLoaded() {

    }

    public boolean isRegisterEventBus() {
        return true;
    }

    /**
     * Shows warning message
     */
    @Override
    public void showQuestionWarning(String warning) {
        showMessage(null, warning);
    }

    /**
     * Called when module data is loaded
     */
    @Override
    public void showModules(List<ModuleBean.TableBean> modules) {

    }

    /**
     * Handles click events
     */
    @Override
    public void onClick(View v) {
        // The base handler runs first; then the view id picks one branch, and ids not listed here
        // are ignored.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (id == R.id.llClose) {
            // Close module selector
            hideModuleSelector();
        } else if (id == R.id.llSelectedNum) {
            // Show selected questions
            if (!selectedQuestionsShowing) {
                // Opening is blocked without a network connection and shows a warning instead,
                // while closing never checks the network.
                if (!NetworkUtils.isNetworkAvailable()) {
                    showMessage(null, "请检查网络！");
                    return;
                }
                showSelectedQuestions();
            } else {
                hideSelectedQuestions();
            }
        } else if (id == R.id.rlGradeSelect) {
            // Show grade selector
            if (!gradeSelectorShowing) {
                if (!NetworkUtils.isNetworkAvailable()) {
                    showMessage(null, "请检查网络！");
                    return;
                }
                showGradeSelector();
            } else {
                hideGradeSelector();
            }
        } else if (id == R.id.llMaskLayer) {
            // Hide all selectors
            if (gradeSelectorShowing) {
                hideGradeSelector();
            }
            if (selectedQuestionsShowing) {
                hideSelectedQuestions();
            }
            if (moduleSelectorShowing) {
                hideModuleSelector();
            }
        } else if (id == R.id.llHomeworkRight) {
            // Confirm homework
            if (NetworkUtils.isNetworkAvailable()) {
                // The current selection goes to the confirm screen as a parcelable list under the
                // HomeworkList key.
                Intent confirmIntent = new Intent(activity, ConformHomeworkActivity.class);
                confirmIntent.putParcelableArrayListExtra("HomeworkList", (ArrayList<? extends Parcelable>) selectedQuestions);
                startActivity(confirmIntent);
            } else {
                showMessage(null, "请检查网络！");
            }
        }
    }

    /**
     * Releases resources when activity is destroyed
     */
    @Override
    public void onDestroy() {
        // Each adapter is released and its field nulled before the base onDestroy runs; the null
        // checks cover pickers that were never opened.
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

    /**
     * Configuration setup
     */
    @Override
    public void initConfig() {
    }

    /**
     * Handles homework event bus messages
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventHomework(CreateHomeworkEventBus event) {
        // The sticky event is removed first so it is not delivered again to a later subscriber;
        // only type 1 finishes this screen, and other types are just consumed.
        EventBus.getDefault().removeStickyEvent(event);
        if (event.getType() == 1) {
            finish();
        }
    }

    /**
     * Resume lifecycle callback
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void showQuestions(List<QuestionBean.TableBean> questions) {

    }

    @Override
    public void showQuestionTabs(List<QuestionTabs.TableBean> tabs) {
        // Clears before adding, so the list holds only the tabs from the latest response.
        questionTabs.clear();
        questionTabs.addAll(tabs);
    }

    // ========== Selector Methods ==========

    private void hideGradeSelector() {
        // Hides the mask and makes the shared panel INVISIBLE rather than GONE, so the panel keeps
        // its layout space.
        gradeSelectorShowing = false;
        maskLayer.setVisibility(View.GONE);
        selectedContainer.setVisibility(View.INVISIBLE);
    }

    private void showGradeSelector() {
        gradeSelectorShowing = true;
        // The bottom padding and minimum height depend on whether the bottom bar is showing; the
        // bottom bar goes GONE once the selection is emptied, which switches this to the smaller
        // values.
        if (bottomContainer.getVisibility() == View.VISIBLE) {
            selectedContainer.setPadding(0, 0, 0, AppUtils.getDimensionPixelSize(R.dimen.x60));
            selectedContainer.setMinimumHeight(AppUtils.getDimensionPixelSize(R.dimen.x240));
        } else {
            selectedContainer.setPadding(0, 0, 0, AppUtils.getDimensionPixelSize(R.dimen.x10));
            selectedContainer.setMinimumHeight(AppUtils.getDimensionPixelSize(R.dimen.x180));
        }
        maskLayer.setVisibility(View.VISIBLE);
        selectedContainer.setVisibility(View.VISIBLE);
        selectedTypeView.setText("选择年级");
        // A fresh layout manager, animator and adapter are installed on every open, replacing
        // whatever the module or column picker last set on this shared list.
        questionTypeListView.setLayoutManager(new NoLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        questionTypeListView.setItemAnimator(new DefaultItemAnimator());
        gradeAdapter = new GradeAdapter(activity, gradeList);
        gradeAdapter.setOnClickActionListener(new PageChangeListener() {

            @Override
            public void onPageChanged(int leftIndex, int rightIndex) {
                if (!NetworkUtils.isNetworkAvailable()) {
                    showMessage(null, "请检查网络！");
                    return;
                }
                // Example: tapping the third row gives rightIndex 2, so gradeIndex becomes 3 and
                // gradeList.get(2) supplies the label.
                gradeIndex = rightIndex + 1;
                String currentGrade = gradeList.get(rightIndex).getGrade();
                // The chosen grade name is saved under the userId key before the tabs request goes
                // out.
                PrefStore.putValue(userId, currentGrade);
                gradeTextView.setText(currentGrade);
                setGradeSelection(rightIndex);
                hideGradeSelector();

                // Sent last, after the flags are updated and the picker is hidden; the result
                // returns through showQuestionTabs.
                presenter.requestQuestionTabs(gradeIndex, userId, deviceId);
            }
        });
        questionTypeListView.setAdapter(gradeAdapter);
    }


    /**
     * Opens the shared panel as a module picker when type is 0, or as a column picker for the
     * module at moduleIndex when type is 1. Any other type shows the panel with its previous
     * header and adapter. tag, moduleIndex and columnIndex hold the current choice, fixed when the
     * picker opens.
     */
    private void showTypeSelector(final String tag, final List<ModuleBean.TableBean> tableList, final int moduleIndex, final int columnIndex, final int type) {
        moduleSelectorShowing = true;
        // Only the padding depends on the bottom bar here; unlike the grade picker, the minimum
        // height is left as last set.
        if (bottomContainer.getVisibility() == View.VISIBLE) {
            selectedContainer.setPadding(0, 0, 0, AppUtils.getDimensionPixelSize(R.dimen.x60));
        } else {
            selectedContainer.setPadding(0, 0, 0, AppUtils.getDimensionPixelSize(R.dimen.x10));
        }
        maskLayer.setVisibility(View.VISIBLE);
        selectedContainer.setVisibility(View.VISIBLE);
        questionTypeListView.setLayoutManager(new NoLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        questionTypeListView.setItemAnimator(new DefaultItemAnimator());


        if (type == 0) {
            selectedTypeView.setText("选择模块");
            moduleAdapter = new ModuleListAdapter(activity, tableList);
            moduleAdapter.setOnClickActionListener(new PageChangeListener() {
                @Override
                public void onPageChanged(int leftIndex, int rightIndex) {
                    if (!NetworkUtils.isNetworkAvailable()) {
                        showMessage(null, "请检查网络！");
                        return;
                    }
                    // Tapping the module already chosen skips the update, and nothing is updated
                    // while tabAdapter is null. A different module resets the column to 0 in
                    // tabAdapter. The picker closes in every case that passes the network check.
                    if (tabAdapter != null && moduleIndex != rightIndex) {
                        // Update module selection
                        tabAdapter.updateProgress(tag, rightIndex, 0);
                        updateSelection(tableList, rightIndex, columnIndex, type);
                    }

                    if (moduleSelectorShowing) {
                        hideModuleSelector();
                    }
                }
            });
            questionTypeListView.setAdapter(moduleAdapter);
        } else if (type == 1) {
            // Column selection
            selectedTypeView.setText("选择栏目");
            // Columns come from the module at moduleIndex, so that index must lie within tableList
            // or get throws.
            List<ModuleBean.TableBean.ColumnListBean> columnList = tableList.get(moduleIndex).getColumnList();
            columnAdapter = new ModuleAdapter(activity, columnList);
            columnAdapter.setOnClickActionListener(new PageChangeListener() {
                @Override
                public void onPageChanged(int leftIndex, int rightIndex) {
                    if (!NetworkUtils.isNetworkAvailable()) {
                        showMessage(null, "请检查网络！");
                        return;
                    }
                    // Same rule as for modules: only a different column updates tabAdapter and the
                    // selected flags, and moduleIndex stays as it was.
                    if (tabAdapter != null && columnIndex != rightIndex) {
                        tabAdapter.updateProgress(tag, moduleIndex, rightIndex);
                        updateSelection(tableList, moduleIndex, rightIndex, type);
                    }
                    if (moduleSelectorShowing) {
                        hideModuleSelector();
                    }
                }
            });
            questionTypeListView.setAdapter(columnAdapter);
        }
    }

    private void hideModuleSelector() {
        moduleSelectorShowing = false;
        maskLayer.setVisibility(View.GONE);
        selectedContainer.setVisibility(View.INVISIBLE);
    }

    // ========== Selected Questions Methods ==========

    private void hideSelectedQuestions() {
        selectedQuestionsShowing = false;
        maskLayer.setVisibility(View.GONE);
        selectedQuestionContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Leaves exactly one grade flagged when selectedIndex is in range; an out-of-range index
     * clears every flag.
     */
    private void setGradeSelection(int selectedIndex) {
        for (int i = 0; i < gradeList.size(); i++) {
            GradeBean grade = gradeList.get(i);
            if (selectedIndex == i) {
                grade.setSelected(true);
            } else {
                grade.setSelected(false);
            }
        }
    }

    /**
     * For type 0, flags only the module at moduleIndex; for any other type, flags only columnIndex
     * among that module's columns. Example: with four columns and columnIndex 2, columns 0, 1 and
     * 3 become false and column 2 true.
     */
    private void updateSelection(List<ModuleBean.TableBean> tableList, int moduleIndex, int columnIndex, int type) {
        if (type == 0) {
            for (int i = 0; i < tableList.size(); i++) {
                ModuleBean.TableBean module = tableList.get(i);
                if (i == moduleIndex) {
                    module.setSelected(true);
                } else {
                    module.setSelected(false);
                }
            }
        } else {
            List<ModuleBean.TableBean.ColumnListBean> columnList = tableList.get(moduleIndex).getColumnList();
            for (int i = 0; i < columnList.size(); i++) {
                ModuleBean.TableBean.ColumnListBean column = columnList.get(i);
                if (i == columnIndex) {
                    column.setSelected(true);
                } else {
                    column.setSelected(false);
                }
            }
        }
    }

    private void showSelectedQuestions() {
        selectedQuestionsShowing = true;
        maskLayer.setVisibility(View.VISIBLE);
        selectedQuestionContainer.setVisibility(View.VISIBLE);
        selectedListView.setLayoutManager(new NoLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        selectedListView.setItemAnimator(new DefaultItemAnimator());
        // Built over the live selectedQuestions list, so removals below also change the list the
        // confirm screen later receives.
        questionAdapter = new SelectedQuestionAdapter(activity, this.selectedQuestions);
        questionAdapter.setOnClickActionListener(new PageChangeListener() {
            @Override
            public void onPageChanged(int leftIndex, int rightIndex) {
                if (!NetworkUtils.isNetworkAvailable()) {
                    showMessage(null, "请检查网络！");
                    return;
                }
                // The removed bean is kept so tabAdapter can refresh it after the counts are
                // updated.
                QuestionBean.TableBean question = selectedQuestions.remove(rightIndex);
                questionAdapter.notifyDataSetChanged();
                // Both count labels show the new size; removing one of three questions sets them
                // to 2.
                selectedCountView.setText(String.valueOf(selectedQuestions.size()));
                questionCountView.setText(String.valueOf(selectedQuestions.size()));
                // Removing the last question hides the bottom bar and closes this overlay, which
                // also hides the mask.
                if (selectedQuestions.size() == 0) {
                    bottomContainer.setVisibility(View.GONE);
                    hideSelectedQuestions();
                }
                if (tabAdapter != null) {
                    tabAdapter.refreshQuestion(question);
                }
            }
        });

        selectedListView.setAdapter(questionAdapter);
    }
}
