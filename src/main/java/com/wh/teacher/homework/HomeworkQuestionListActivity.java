/*
 * Lists the questions of one homework book part so a teacher can pick them, then hands the picks
 * to ConformHomeworkActivity. initViews finds the views and calls initBook, which reads the book
 * and part from the intent, resets the shared selection list in QuestionViewModel and calls
 * setupTabs to build one QuestionListFragment per level, per question type, or a single one.
 * Presenter callbacks either fill a sliding question panel, whose clicks append copies to the
 * selection list, or pass lists and groups to the fragments and the ViewModel. The selected panel
 * and the question panel share one mask layer, and two flags record which panel is open.
 */
package com.wh.teacher.homework;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.view.MaxHeightRecyclerView;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NoLinearLayoutManager;
import com.wh.eng100.teacher.hw.R;
import com.wh.teacher.homework.bean.CreateHomeworkEventBus;
import com.wh.teacher.homework.bean.HomeworkBookInfo;
import com.wh.teacher.homework.bean.HomeworkListenQuestionInfo;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DefaultItemAnimator;

import app.util.AppUtils;
import app.util.NetworkUtils;
import app.common.widget.listener.Lifecycle2;
import app.common.widget.listener.PageChangeListener;
import app.common.widget.listener.ViewClickListener;
import app.ui.dialog.DoubleButtonDialog;
import app.homework.main.QuestionListFragment;
import app.homework.adapter.HomeworkListenAdapter;
import app.homework.adapter.HomeworkPagerAdapter;
import app.homework.adapter.ListenQuestionAdapter;
import app.homework.presenter.ListenQuestionPresenter;
import app.homework.view.ListenQuestionView;
import app.homework.viewmodel.QuestionViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Each question the teacher picks lives in the QuestionViewModel selection list, which is also
 * reachable by anything else scoped to this activity. Back presses and the confirm button both
 * read that list.
 */
public class HomeworkQuestionListActivity extends BaseActivity implements ListenQuestionView {
    private String bookCode;
    private String bookType;
    private String bookCate;
    private ConstraintLayout toolbarLayout;
    private ConstraintLayout backButtonLayout;
    private TextView toolbarTitleView;
    private LinearLayout bottomControllerLayout;
    private LinearLayout leftLayout;
    private TextView sectionTitleView;
    private TextView selectedCountView;
    private RecyclerView recyclerView;
    private TabLayout tabLayout;
    private LinearLayout tabContainer;
    private String partName = "";
    private String workType = "";
    private String questionVersion = "";
    private ViewPager viewPager;
    private List<QuestionListFragment> questionFragments;
    private HomeworkListenAdapter questionAdapter;
    private NetWorkLayout netWorkLayout;
    private TwinklingRefreshLayout refreshLayout;
    private LinearLayout questionDialogLayout;
    private LinearLayout homeworkRightLayout;
    private LinearLayout maskLayer;
    private LinearLayout actionCloseLayout;
    private LinearLayout selectedPanelLayout;
    private LinearLayout selectedNumLayout;
    private TextView questionCountView;
    private MaxHeightRecyclerView selectedListView;
    private MaxHeightRecyclerView questionListView;
    private RelativeLayout bottomContainer;
    /**
     * levels and questionTypes come from the matched part in initBook and are passed to the pager
     * adapter; questionTypes is also indexed by pagerIndex when building picked titles.
     */
    private List<HomeworkBookInfo.TableBean.PartInfoBean.LevelBean> levels;
    private List<HomeworkBookInfo.TableBean.PartInfoBean.QuestionTypeBean> questionTypes;
    private HomeworkPagerAdapter pagerAdapter;
    private ListenQuestionPresenter presenter;
    private QuestionViewModel viewModel;
    /**
     * partId comes from the "partID" extra and defaults to 0 when the extra is absent; partSign
     * stays 0 when no part matches, which makes initContent request nothing.
     */
    private int partId;
    private HomeworkBookInfo.TableBean bookInfo;
    private int partSign;

    /**
     * These flags mirror the visibility of the two panels; onBackPressed and onClick rely on them,
     * so any code that shows or hides a panel must also update its flag.
     */
    private boolean selectedPanelShown = false;
    private boolean questionPanelShown = false;
    /**
     * The selected panel becomes INVISIBLE rather than GONE, so it keeps its layout space; the
     * shared mask is hidden too, which also drops the mask for the question panel if it is open.
     */
    private void closeSelectedPanel() {
        selectedPanelShown = false;
        maskLayer.setVisibility(View.GONE);
        selectedPanelLayout.setVisibility(View.INVISIBLE);
    }
    /**
     * Restores the transparent bottom bar that showQuestionPanel swapped for the daylight
     * background.
     */
    private void closeQuestionPanel() {
        questionDialogLayout.setVisibility(View.GONE);
        maskLayer.setVisibility(View.GONE);
        questionPanelShown = false;
        bottomControllerLayout.setBackgroundColor(AppUtils.getColor(R.color.translate));
    }

    @Override
    public void initPresenters() {
        // The token is this class's name; attachPresenter ties the presenter to this view so its
        // callbacks land in the show and hide methods below.
        presenter = new ListenQuestionPresenter(this);
        presenter.setToken(getClass().getName());
        attachPresenter(presenter, this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_homework_questionlist;
    }

    @Override
    public void initContent() {
        // Only category "4" books are fetched here; while bookCate is still null the check fails
        // and nothing is requested.
        if (!("4".equals(bookCate)))
            return;
        // Parts with sign 1 or 2 load grouped questions, which come back through showListenGroups;
        // signs 3 and 4 load a flat list from page 0 with empty special ID and title and no prior
        // selections. Any other sign, including the default 0, requests nothing.
        if (partSign == 1 || partSign == 2)
            presenter.requestQuestionGroups(userId, partId, partSign, bookCode,
                    questionTypes, levels, deviceId);
        else if (partSign == 3 || partSign == 4)
            presenter.requestQuestions(0, userId, partId, partSign, "",
                    "", bookCode, questionTypes, levels, deviceId, null);
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        statusBarConfig.titleBar(R.id.toolbar).init();
    }

    @Override
    public void initViews() {
        toolbarLayout = findViewById(R.id.toolbar);
        backButtonLayout = findViewById(R.id.cons_toolbar_Back);
        toolbarTitleView = findViewById(R.id.toolbarTitle);
        tabContainer = findViewById(R.id.llTab);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.tabPager);
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.listView);
        netWorkLayout = findViewById(R.id.netWorkLayout);
        questionDialogLayout = findViewById(R.id.llDialogQuestion);
        bottomContainer = findViewById(R.id.rlBottomContainer);
        questionCountView = findViewById(R.id.tvQuestionCount);
        homeworkRightLayout = findViewById(R.id.llHomeworkRight);
        selectedPanelLayout = findViewById(R.id.llSelectedQuestion);
        selectedCountView = findViewById(R.id.tvSelectedCount);
        sectionTitleView = findViewById(R.id.tvSectionTitle);
        selectedNumLayout = findViewById(R.id.llSelectedNum);
        questionListView = findViewById(R.id.questionListView);
        selectedListView = findViewById(R.id.selectedListView);
        maskLayer = findViewById(R.id.llMaskLayer);
        actionCloseLayout = findViewById(R.id.llActionClose);
        bottomControllerLayout = findViewById(R.id.llBottomController);
        leftLayout = findViewById(R.id.llLeft);
        // All six clickable areas route to onClick, which tells them apart by view id.
        backButtonLayout.setOnClickListener(this);
        selectedNumLayout.setOnClickListener(this);
        leftLayout.setOnClickListener(this);
        maskLayer.setOnClickListener(this);
        actionCloseLayout.setOnClickListener(this);
        homeworkRightLayout.setOnClickListener(this);
        // initBook must run after the views are found because it writes the toolbar title and
        // hides or shows the tab bar and the bottom container.
        initBook();
    }

    @Override
    public void initConfig() {
    }

    /** Reads the book from the intent into the views; runs from initViews, once the layout is set. */
    private void initBook() {
        Intent intent = getIntent();
        // The loop keeps only the first part whose ID equals partId. If the list is non-empty but
        // has no match, partName stays "" and the toolbar title is empty.
        bookInfo = intent.getParcelableExtra("bookInfo");
        partId = intent.getIntExtra("partID", 0);
        if (bookInfo != null) {
            bookCode = bookInfo.getBookCode();
            bookCate = bookInfo.getBookCate();
            bookType = bookInfo.getBookType();
            List<HomeworkBookInfo.TableBean.PartInfoBean> partInfo = bookInfo.getPartInfo();
            // With no part list at all, the title falls back to the book name with every space
            // removed, for example "Book One" becomes "BookOne".
            if (partInfo != null && partInfo.size() > 0) {
                for (HomeworkBookInfo.TableBean.PartInfoBean partInfoBean : partInfo) {
                    if (partInfoBean.getPartID() != partId)
                        continue;
                    partSign = partInfoBean.getPartSign();
                    levels = partInfoBean.getLevel();
                    partName = partInfoBean.getPartName();
                    workType = partInfoBean.getWorkType();
                    questionTypes = partInfoBean.getQuestionType();
                    questionVersion = partInfoBean.getQuestionVersion();
                    break;
                }
                toolbarTitleView.setText(partName);
            } else
                toolbarTitleView.setText(bookInfo.getBookName().replaceAll(" ", ""));
        }
        backButtonLayout.setOnClickListener(this);
        viewModel = new ViewModelProvider(activity).get(QuestionViewModel.class);
        // Replacing the value with a fresh empty list first means the observer below never sees
        // null, and a reused ViewModel does not carry picks into this screen.
        viewModel.getSelectedQuestions().setValue(new ArrayList<>());
        // Observing with the activity as owner means the callback runs while the activity is at
        // least started, including once with the empty list, which hides the bottom bar at first.
        viewModel.getSelectedQuestions().observe(activity, new Observer<List<HomeworkListenQuestionInfo.TableBean>>() {
            @Override
            public void onChanged(List<HomeworkListenQuestionInfo.TableBean> data) {
                // Both counters show the same size: one on the bottom bar and one in the selected
                // panel header. An empty list hides the whole bottom bar.
                if (data.size() > 0) {
                    bottomContainer.setVisibility(View.VISIBLE);
                    questionCountView.setText(String.valueOf(data.size()));
                    selectedCountView.setText(String.valueOf(data.size()));
                } else
                    bottomContainer.setVisibility(View.GONE);
            }
        });
        setupTabs();
    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Override
    public void onUserInfoReady() {

    }

    @Override
    public void showListenList(List<HomeworkListenQuestionInfo.TableBean> data) {
        // Flat list results are forwarded only for part sign 1, and every fragment receives the
        // same list.
        if (partSign == 1)
            for (QuestionListFragment questionFragment : questionFragments)
                questionFragment.showListenList(data);
    }

    @Override
    public void onBackPressed() {
        // An open panel takes priority: the press closes both panels and stays on this screen.
        if (selectedPanelShown || questionPanelShown) {
            closeQuestionPanel();
            closeSelectedPanel();
            return;
        }
        QuestionViewModel viewModel = new ViewModelProvider(activity)
                .get(QuestionViewModel.class);
        List<HomeworkListenQuestionInfo.TableBean> data = viewModel.getSelectedQuestions().getValue();
        // With no picks the activity exits at once; otherwise a confirmation dialog is shown, and
        // its onStop callback calls the superclass back handler directly, which skips the panel
        // and selection checks above.
        if (data == null || data.size() == 0)
            super.onBackPressed();
        else
            openWindowDialog(new Lifecycle2() {
                @Override
                public void onStop() {
                    HomeworkQuestionListActivity.super.onBackPressed();
                }

                @Override
                public void onStart() {

                }
            });
    }

    @Override
    public boolean isStatusBarEnabled() {
        return true;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The toolbar back button goes through onBackPressed so it gets the same panel and
        // confirmation handling as the system back key.
        if (v.getId() == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (v.getId() == R.id.llSelectedNum || v.getId() == R.id.llLeft) {
            // Opening the selected panel first closes the question panel because both use the same
            // mask layer; a second tap on the same area closes it again.
            if (selectedPanelShown)
                closeSelectedPanel();
            else {
                closeQuestionPanel();
                showSelectedPanel();
            }
        } else if (v.getId() == R.id.llMaskLayer) {
            closeSelectedPanel();
            closeQuestionPanel();
        } else if (v.getId() == R.id.llActionClose) {
            closeQuestionPanel();
        } else if (v.getId() == R.id.llHomeworkRight) {
            // The selection list is cast to ArrayList for the Parcelable extra; this works because
            // initBook stored an ArrayList and later code only mutates or re-sets that same list.
            if (NetworkUtils.isNetworkAvailable()) {
                Intent intent = new Intent(activity, ConformHomeworkActivity.class);
                intent.putExtra("bookCode", bookCode);
                intent.putParcelableArrayListExtra("HomeworkList",
                        (ArrayList<? extends Parcelable>) viewModel.getSelectedQuestions().getValue());
                startActivity(intent);
            } else
                showMessage(null, "请检查网络！");
        }
    }

    //EventBus事件监听
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventHomework(CreateHomeworkEventBus data) {
        // Because the subscription is sticky, an event already posted before this activity
        // registers is still delivered; type 1 closes the screen, and other types are ignored.
        if (data.getType() == 1)
            finish();
    }

    private void setupTabs() {
        // The fragment list is rebuilt from scratch and its order decides the pager pages, so
        // fragment i pairs with tab i.
        questionFragments = new ArrayList<>();
        // Categories "1" and "2" get one untabbed fragment. This branch reads bookInfo directly,
        // so it needs the "bookInfo" extra to be present.
        if ("1".equals(bookCate) || "2".equals(bookCate)) {
            tabContainer.setVisibility(View.GONE);
            QuestionListFragment questionListFragment = new QuestionListFragment();
            questionListFragment.setWorkKind(bookCate);
            questionListFragment.setBookCode(bookCode);
            questionListFragment.setBookVersion(bookType);
            questionListFragment.setBookName(bookInfo.getBookName());
            questionListFragment.setWorkType(bookInfo.getWorkType());
            questionListFragment.setQuestionVersion(bookInfo.getQuestionVersion());
            questionListFragment.setPagerIndex(0);
            questionFragments.add(questionListFragment);
        } else if ("4".equals(bookCate)) {
            List<HomeworkBookInfo.TableBean.PartInfoBean> partInfo = bookInfo.getPartInfo();
            HomeworkBookInfo.TableBean.PartInfoBean infoBean = null;
            if (partInfo != null && partInfo.size() > 0)
                for (HomeworkBookInfo.TableBean.PartInfoBean partInfoBean : partInfo) {
                    if (partInfoBean.getPartID() == partId) {
                        infoBean = partInfoBean;
                        break;
                    }
                }
            // no fragments when the part is not found in the book
            if (infoBean != null) {
                List<HomeworkBookInfo.TableBean.PartInfoBean.LevelBean> level = infoBean.getLevel();
                List<HomeworkBookInfo.TableBean.PartInfoBean.QuestionTypeBean> questionType = infoBean.getQuestionType();
                // This local partSign and position come from the matched part. The select
                // listeners below capture these values, not the field.
                int partSign = infoBean.getPartSign();
                int position = infoBean.getAnswerType();
                // One tab and fragment per level, numbered from 0. Level fragments get no select
                // listener, so picking inside them does not reach the presenter from here.
                if (level != null && level.size() > 0) {
                    tabContainer.setVisibility(View.VISIBLE);
                    int pagerIndex = 0;
                    for (HomeworkBookInfo.TableBean.PartInfoBean.LevelBean levelBean : level) {
                        TabLayout.Tab tab = tabLayout.newTab();
                        tab.setText(levelBean.getName());
                        tabLayout.addTab(tab);
                        QuestionListFragment fragment = new QuestionListFragment();
                        fragment.setWorkKind(bookCate);
                        fragment.setBookCode(bookCode);
                        fragment.setBookVersion(bookType);
                        fragment.setListType(partId);
                        fragment.setPartName(partName);
                        fragment.setBookName(bookInfo.getBookName());
                        HomeworkBookInfo.TableBean.PartInfoBean finalInfoBean = infoBean;
                        fragment.setWorkType(finalInfoBean.getWorkType());
                        fragment.setMode(partSign);
                        fragment.setPosition(position);
                        fragment.setQuestionVersion(finalInfoBean.getQuestionVersion());
                        fragment.setLevel(levelBean);
                        fragment.setPagerIndex(pagerIndex);
                        questionFragments.add(fragment);
                        pagerIndex++;
                    }
                }
                // One tab and fragment per question type, also numbered from 0 within this loop.
                // That pagerIndex later indexes questionTypes when titles are built, so a type
                // page's index must match its position in questionTypes.
                if (questionType != null && questionType.size() > 0) {
                    tabContainer.setVisibility(View.VISIBLE);
                    int pagerIndex = 0;
                    for (HomeworkBookInfo.TableBean.PartInfoBean.QuestionTypeBean bean : questionType) {
                        TabLayout.Tab tab = tabLayout.newTab();
                        tab.setText(bean.getTypeName());
                        tabLayout.addTab(tab);
                        QuestionListFragment fragment = new QuestionListFragment();
                        fragment.setWorkKind(bookCate);
                        fragment.setBookCode(bookCode);
                        fragment.setBookVersion(bookType);
                        fragment.setListType(partId);
                        fragment.setPartName(partName);
                        fragment.setBookName(bookInfo.getBookName());
                        HomeworkBookInfo.TableBean.PartInfoBean finalInfoBean = infoBean;
                        fragment.setWorkType(finalInfoBean.getWorkType());
                        fragment.setMode(partSign);
                        fragment.setPosition(position);
                        fragment.setQuestionType(bean);
                        fragment.setQuestionVersion(finalInfoBean.getQuestionVersion());
                        fragment.setPagerIndex(pagerIndex);
                        fragment.setSelectListener(new QuestionListFragment.OnQuestionSelectListener() {
                            @Override
                            public void onQuestionSelected(int pagerIndex, HomeworkListenQuestionInfo.TableBean tableBean) {
                                // The current picks are sent with the request so the presenter can
                                // take already chosen questions into account; the question panel
                                // is closed first so it can be reopened with the new items.
                                List<HomeworkListenQuestionInfo.TableBean> datas = viewModel.getSelectedQuestions().getValue();

                                closeQuestionPanel();
                                presenter
                                        .requestQuestions(pagerIndex, userId, partId,
                                                partSign, tableBean.getSpecialID(),
                                                tableBean.getSpecialTitle(), bookCode, null, null,
                                                deviceId, datas);
                            }
                        });
                        questionFragments.add(fragment);
                        pagerIndex++;
                    }
                }
                // With neither levels nor question types, one fragment with page index 0 is shown
                // and the tab bar is hidden, but it keeps the same select behaviour as the
                // question type pages.
                if ((level == null || level.size() == 0) && (questionType == null || questionType.size() == 0)) {
                    tabContainer.setVisibility(View.GONE);
                    QuestionListFragment fragment = new QuestionListFragment();
                    fragment.setWorkKind(bookCate);
                    fragment.setBookCode(bookCode);
                    fragment.setBookVersion(bookType);
                    fragment.setListType(partId);
                    fragment.setPartName(partName);
                    fragment.setBookName(bookInfo.getBookName());
                    HomeworkBookInfo.TableBean.PartInfoBean finalInfoBean = infoBean;
                    fragment.setWorkType(finalInfoBean.getWorkType());
                    fragment.setQuestionVersion(finalInfoBean.getQuestionVersion());
                    fragment.setMode(partSign);
                    fragment.setPosition(position);
                    fragment.setPagerIndex(0);
                    fragment.setSelectListener(new QuestionListFragment.OnQuestionSelectListener() {
                        @Override
                        public void onQuestionSelected(int pagerIndex, HomeworkListenQuestionInfo.TableBean tableBean) {
                            List<HomeworkListenQuestionInfo.TableBean> datas = viewModel.getSelectedQuestions().getValue();
                            closeQuestionPanel();
                            presenter
                                    .requestQuestions(pagerIndex, userId, partId,
                                            partSign, tableBean.getSpecialID(),
                                            tableBean.getSpecialTitle(), bookCode, null, null,
                                            deviceId, datas);
                        }
                    });
                    questionFragments.add(fragment);
                }
            }
        }
        // The adapter gets the field lists from initBook, which describe the same part as the
        // local lists used above.
        pagerAdapter = new HomeworkPagerAdapter(questionFragments, levels, questionTypes, getSupportFragmentManager());
        // A limit of 1 keeps the pages next to the current one alive, so their state survives
        // swipes between adjacent tabs.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void openWindowDialog(Lifecycle2 callback) {
        // The dialog texts are passed as arguments keyed by the names DoubleButtonDialog reads.
        // The tag "backwindowdialog" identifies it in the fragment manager.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        DoubleButtonDialog dialog = new DoubleButtonDialog();
        Bundle bundle = new Bundle();
        bundle.putString("Title", "提示");
        bundle.putString("Content", "确定要退出吗？选择数据将不会保存的哟！");
        bundle.putString("ActionLeft", "取消");
        bundle.putString("ActionRight", "确定");
        bundle.putString("BtnHightLight", "Right");
        dialog.setArguments(bundle);
        transaction.add(dialog, "backwindowdialog");
        transaction.setTransition(4097);
        // commitAllowingStateLoss lets the dialog be added even after state has been saved instead
        // of throwing. The commit is only scheduled, so the listener set on the next line is in
        // place before the dialog runs.
        transaction.commitAllowingStateLoss();
        // The dialog uses this Lifecycle2 callback to report its buttons; onBackPressed passes one
        // whose onStop leaves the screen.
        dialog.setOnActionEventListener(callback);
    }

    @Override
    public void showListenError(String msg) {

    }

    private void showSelectedPanel() {
        selectedPanelShown = true;
        maskLayer.setVisibility(View.VISIBLE);
        selectedPanelLayout.setVisibility(View.VISIBLE);
        // The adapter works on the same list object that the ViewModel holds, so removing a row
        // here also removes it from the shared selection.
        List<HomeworkListenQuestionInfo.TableBean> data = viewModel.getSelectedQuestions().getValue();
        // The layout manager, animator and adapter are recreated on every opening, so the list
        // always reflects the current picks.
        selectedListView.setLayoutManager(new NoLinearLayoutManager(activity, NoLinearLayoutManager.VERTICAL, false));
        selectedListView.setItemAnimator(new DefaultItemAnimator());
        ListenQuestionAdapter adapter = new ListenQuestionAdapter(activity, data);
        adapter.setOnClickActionListener(new PageChangeListener() {
            @Override
            public void onPageChanged(int action, int position) {
                if (NetworkUtils.isNetworkAvailable()) {
                    // Removing needs a network connection. The list is changed in place without
                    // setValue, so the observer does not fire, and both counters and the bottom
                    // bar are updated by hand. For example, removing the last of 1 pick sets both
                    // counts to 0, hides the bar and closes the panel.
                    HomeworkListenQuestionInfo.TableBean tableBean = data.remove(position);
                    adapter.notifyDataSetChanged();
                    selectedCountView.setText(String.valueOf(data.size()));
                    questionCountView.setText(String.valueOf(data.size()));
                    if (data.size() == 0) {
                        bottomContainer.setVisibility(View.GONE);
                        closeSelectedPanel();
                    }
                    // The removed question is handed to the pager adapter so the pages can reflect
                    // that it is no longer picked.
                    if (pagerAdapter != null)
                        pagerAdapter.dispatchQuestion(tableBean);
                } else
                    showMessage(null, "请检查网络！");
            }
        });
        selectedListView.setAdapter(adapter);
    }

    private void showQuestionPanel(int pagerIndex, String partTitle, List<HomeworkListenQuestionInfo.TableBean> data) {
        questionDialogLayout.setVisibility(View.VISIBLE);
        maskLayer.setVisibility(View.VISIBLE);
        questionPanelShown = true;
        // The bottom bar takes the window background colour while the panel is open;
        // closeQuestionPanel turns it transparent again.
        bottomControllerLayout.setBackgroundColor(
                AppUtils.getColor(R.color.windowBackground_daylight));
        questionListView.setLayoutManager(new NoLinearLayoutManager(activity, NoLinearLayoutManager.VERTICAL, false));
        questionListView.setItemAnimator(new DefaultItemAnimator());
        // A fresh adapter is built over the presenter's list in pick mode; the settings for view
        // mode, subtitle and empty handling are passed straight to it.
        questionAdapter = new HomeworkListenAdapter(activity, data);
        questionAdapter.setViewMode(1);
        questionAdapter.setSubtitle(bookCate);
        questionAdapter.setPickMode(true);
        questionAdapter.setAllowEmpty(false);
        questionAdapter.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View view, int position) {
                // A new bean, not the source row, goes into the selections. The row is only marked
                // with status 1 so its item can redraw as picked.
                HomeworkListenQuestionInfo.TableBean sourceRow = data.get(position);
                QuestionViewModel viewModel = new ViewModelProvider(activity)
                        .get(QuestionViewModel.class);
                List<HomeworkListenQuestionInfo.TableBean> selections = viewModel.getSelectedQuestions().getValue();

                HomeworkListenQuestionInfo.TableBean tableBean = new HomeworkListenQuestionInfo.TableBean();
                sourceRow.setStatus(1);
                tableBean.setPagerIndex(pagerIndex);
                // After copy is called, the book and part fields from this screen are written onto
                // the new bean, so the selection carries where it came from whatever the row held.
                sourceRow.copy(tableBean);
                //回填部分相关的信息
                tableBean.setBookName(bookInfo.getBookName());
                tableBean.setBookCode(bookCode);
                tableBean.setWorkType(workType);
                tableBean.setPartName(partName);
                tableBean.setQuestionCode(sourceRow.getQCode());
                tableBean.setQuestionVersion(questionVersion);

                // The title becomes "type name, space, section title, '>', question title". For
                // example "Dialogue", "Unit 1" and "Q3" give "Dialogue Unit 1>Q3". pagerIndex
                // indexes questionTypes; when no type exists there, the type name and space are left out.
                String value = partTitle.concat(">").concat(sourceRow.getTitleText());
                // The type name is added only when pagerIndex is a valid index into questionTypes;
                // otherwise the title is just the section title and question title.
                if (questionTypes != null && pagerIndex < questionTypes.size())
                    value = questionTypes.get(pagerIndex).getTypeName().concat(" ").concat(value);
                tableBean.setTitleText(value);
                selections.add(tableBean);

                // Setting the same list again still notifies the observer, which shows the bottom
                // bar and updates both counters.
                viewModel.getSelectedQuestions().setValue(selections);
                // Only the clicked row is redrawn, so its picked state shows without rebuilding
                // the list.
                questionAdapter.notifyItemRangeChanged(position, 1);
            }
        });
        questionListView.setAdapter(questionAdapter);
    }

    @Override
    public void showLoading() {
        showLoading2();
    }

    @Override
    public void showRetryView() {

    }

    @Override
    public void showListenItems(int pagerIndex, String partTitle, String name, List<HomeworkListenQuestionInfo.TableBean> tableBeans) {
        // The name is shown as the panel heading and also used as the section title in picked
        // question titles; the partTitle argument is not used.
        sectionTitleView.setText(name);
        showQuestionPanel(pagerIndex, name, tableBeans);
    }

    @Override
    public void showListenGroups(Map<String, List<HomeworkListenQuestionInfo.TableBean>> data) {
        // The grouped result is stored in the shared ViewModel, where the fragments scoped to this
        // activity can read it, rather than being pushed to each fragment as showListenList does.
        viewModel.getQuestionGroups().setValue(data);
    }

    @Override
    public void hideLoading() {
        hideLoading2();
    }
}
