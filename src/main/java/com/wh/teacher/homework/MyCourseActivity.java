/*
 * Shows a teacher's courses as a list of books, each paired with the teacher's classes, and opens
 * the sample list for a chosen book and class. Loading runs as a chain: onUserInfoReady asks the
 * presenter for classes, showHomeworkClasses stores them in the QuestionViewModel, the class-list
 * observer then requests teacher books, and showTeacherBooks stores those so the book-list
 * observer builds the adapter. The view model is the state shared between the presenter callbacks
 * and the adapter, so the class list has to be set before the book list for the adapter to receive
 * it. Offline, the NetWorkLayout shows its NET_NULL state, and its click handler either retries or
 * opens wireless settings.
 */
package com.wh.teacher.homework;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.BallPulseView;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NoLinearLayoutManager;
import com.wh.eng100.teacher.hw.R;
import com.wh.teacher.homework.bean.ClassListBean;
import com.wh.teacher.homework.bean.HomeworkBean;
import com.wh.teacher.homework.bean.TeacherBookBean;

import app.util.AppUtils;
import app.util.NetworkUtils;
import app.homework.adapter.TeacherBookAdapter;
import app.homework.presenter.HomeworkListPresenter;
import app.homework.view.HomeworkView;
import app.homework.viewmodel.QuestionViewModel;

import java.util.List;

/**
 * Registered with ARouter under this path, so other modules can open it by route rather than by
 * class.
 */
@Route(path = "/homework/mycourse")
public class MyCourseActivity extends BaseActivity implements HomeworkView {

    private TextView titleView;
    private ConstraintLayout backLayout;
    private ConstraintLayout toolbarLayout;
    private NetWorkLayout netWorkLayout;
    private RecyclerView courseRecycler;
    private TwinklingRefreshLayout refreshLayout;

    /**
     * Holds the class list and the book list as observable values; the activity writes them from
     * presenter callbacks and reacts to them through the observers set up in initContent.
     */
    private QuestionViewModel viewModel;
    private HomeworkListPresenter presenter;

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        // Marks the toolbar as the title bar, so the status bar configuration from the base class
        // lays it out under the status bar.
        statusBarConfig.titleBar(R.id.toolbar).init();
    }

    @Override
    public boolean isStatusBarEnabled() {
        return true;
    }

    private void initRefreshLayout() {
        // Pulling is switched off in both directions, so the list loads only through the presenter
        // chain; the header and footer below are still given the app colour.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setAutoLoadMore(false);

        @ColorInt int mainColor = AppUtils.getColor(R.color.app_main_color);
        ProgressLayout headerView = new ProgressLayout(activity);
        headerView.setColorSchemeColors(mainColor);
        refreshLayout.setHeaderView(headerView);

        BallPulseView bottomView = new BallPulseView(activity);
        bottomView.setIndicatorColor(mainColor);
        bottomView.setAnimatingColor(mainColor);
        bottomView.setNormalColor(mainColor);
        refreshLayout.setBottomView(bottomView);

        // Zero durations and no change animations make the whole-list swap in setupBookAdapter
        // appear at once.
        courseRecycler.setLayoutManager(new NoLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setSupportsChangeAnimations(false);
        animator.setChangeDuration(0);
        animator.setAddDuration(0);
        animator.setRemoveDuration(0);
        courseRecycler.setItemAnimator(animator);

        // Both callbacks only defer to the adapter's defaults, since refresh and load-more are
        // disabled above.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout tkRefreshLayout) {
                super.onLoadMore(tkRefreshLayout);
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout tkRefreshLayout) {
                super.onRefresh(tkRefreshLayout);
            }
        });
    }

    @Override
    public void initPresenters() {
        presenter = new HomeworkListPresenter(this);
        presenter.setToken(getClass().getName());
        attachPresenter(presenter, this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_course;
    }

    @Override
    public void onUserInfoReady() {
        // Checked before each load so that an offline screen shows the NET_NULL state instead of
        // sending a request; the NetWorkLayout click handler calls this method again to retry.
        if (NetworkUtils.isNetworkAvailable()) {
            presenter.loadClassList(userId, deviceId);
        } else {
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
        }
    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Override
    public void initViews() {
        toolbarLayout = findViewById(R.id.toolbar);
        backLayout = findViewById(R.id.cons_toolbar_Back);
        titleView = findViewById(R.id.toolbarTitle);
        refreshLayout = findViewById(R.id.refreshLayout);
        courseRecycler = findViewById(R.id.listView);
        netWorkLayout = findViewById(R.id.netWorkLayout);

        // The activity is the click listener; onClick routes the back area to onBackPressed.
        backLayout.setOnClickListener(this);
    }

    @Override
    public void initConfig() {

    }

    @Override
    public void initContent() {
        titleView.setText("我的课程");
        // In NET_NULL while still offline, the user is sent to wireless settings; once online, or
        // from NET_ERROR, the load chain restarts through onUserInfoReady.
        netWorkLayout.setOnNetWorkClickListener(new NetWorkLayout.NetWorkClickListener() {
            @Override
            public void onNetWorkClick(View v, NetWorkLayout.NetState state) {
                if (state == NetWorkLayout.NetState.NET_NULL) {
                    if (!NetworkUtils.isNetworkAvailable()) {
                        MyCourseActivity.this.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    } else {
                        onUserInfoReady();
                    }
                } else if (state == NetWorkLayout.NetState.NET_ERROR) {
                    onUserInfoReady();
                }
            }
        });
        initRefreshLayout();

        // Scoped to this activity, so the stored lists last as long as it does, including across
        // configuration changes.
        viewModel = new ViewModelProvider(this).get(QuestionViewModel.class);
        // Every new class list triggers a book request, even an empty one; the list passed in is
        // not used here because setupBookAdapter reads it back from the view model.
        viewModel.getClassList().observe(this, new Observer<List<ClassListBean.TableBean>>() {
            @Override
            public void onChanged(List<ClassListBean.TableBean> tableBeans) {
                presenter.loadTeacherBooks(userId, deviceId);
            }
        });
        // Each book list rebuilds the adapter from scratch with the class list that is current at
        // that moment.
        viewModel.getBookList().observe(this, new Observer<List<TeacherBookBean.TableBean>>() {
            @Override
            public void onChanged(List<TeacherBookBean.TableBean> tableBeans) {
                setupBookAdapter(tableBeans);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cons_toolbar_Back) {
            onBackPressed();
        }
    }

    @Override
    public void showLoading() {
        super.showLoading2();
    }

    @Override
    public void hideLoading() {
        super.hideLoading2();
    }

    @Override
    public void showRetryView() {

    }

    @Override
    public void showHomeworkMessage(String message) {

    }

    @Override
    public void showHomeworkError(String message) {

    }

    @Override
    public void showHomeworkPosition(int position) {

    }

    @Override
    public void showHomeworkList(int requestType, List<HomeworkBean.TableBean> homeworkList) {

    }

    @Override
    public void showHomeworkNote(String message) {

    }

    @Override
    public void showHomeworkClasses(List<ClassListBean.TableBean> classList) {
        // setValue must run on the main thread; it notifies the class-list observer registered in
        // initContent, which continues the chain.
        viewModel.getClassList().setValue(classList);
    }

    @Override
    public void showHomeworkTip(String message) {

    }

    @Override
    public void showTeacherBooks(List<TeacherBookBean.TableBean> books) {
        // Handing the books to the view model lets its observer build the adapter, rather than
        // building it here.
        viewModel.getBookList().setValue(books);
    }

    private void setupBookAdapter(List<TeacherBookBean.TableBean> bookList) {
        // Read at build time and captured by the click listener, so a later class update reaches
        // clicks only after the book list is set again.
        List<ClassListBean.TableBean> classList = viewModel.getClassList().getValue();
        TeacherBookAdapter adapter = new TeacherBookAdapter(activity, bookList);
        adapter.setClassList(classList);
        adapter.setOnActionItemClickListener(new TeacherBookAdapter.ActionItemClickListener() {
            @Override
            public void onItemAction(int actionType, int bookPosition, int position) {
                // 课程列表被点击了， 跳转相应的界面
                TeacherBookBean.TableBean bookBean = bookList.get(bookPosition);
                // The adapter reports two indexes: bookPosition into the book list and position
                // into the class list captured above.
                ClassListBean.TableBean classBean = classList.get(position);
                Intent intent = new Intent(activity, SampleListActivity.class);
                // Grade and class strings are joined with no separator, e.g. grade "G3" and class
                // "C2" give "G3C2", which SampleListActivity uses in its title.
                intent.putExtra("GradeClassStr", classBean.getGradeStr().concat(classBean.getClassStr()));
                intent.putExtra("StuCount", classBean.getStuCount());
                intent.putExtra("BookName", bookBean.getBookName());
                intent.putExtra("BookCode", bookBean.getBookCode());
                intent.putExtra("ClassCode", classBean.getClassCode());
                intent.putExtra("ClassStr", classBean.getClassStr());
                intent.putExtra("GradeStr", classBean.getGradeStr());
                intent.putExtra("ShareInfo", classBean.getShareInfo());
                intent.putExtra("SchoolStr", classBean.getSchoolName());
                // Passed as a string because SampleListActivity reads it with getStringExtra and
                // forwards it to its sample request.
                intent.putExtra("AnswerType", "2");
                MyCourseActivity.this.startActivity(intent);
            }
        });
        // Replaces any earlier adapter on each book-list change.
        courseRecycler.setAdapter(adapter);
    }
}
