/*
 * Shows the books a teacher can assign homework from and opens the screen that matches the tapped
 * book's category. initPresenters creates a BookPresenter bound to this view, and onUserInfoReady
 * asks it to load the books for the current user and device. The presenter answers through the
 * view callbacks: showBookList hands the list to a QuestionViewModel, whose observer (registered
 * in initContent) builds a new adapter for each list it receives. Categories "1" to "3" open
 * HomeworkQuestionListActivity and "4" opens HomeworkFullmarkActivity; a sticky homework event of
 * type 1 closes the screen.
 */
package com.wh.teacher.homework;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.BallPulseView;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NoLinearLayoutManager;
import com.wh.eng100.teacher.hw.R;
import com.wh.teacher.homework.bean.CreateHomeworkEventBus;
import com.wh.teacher.homework.bean.HomeworkBookInfo;

import app.homework.adapter.HomeworkBookAdapter;
import app.homework.presenter.BookPresenter;
import app.homework.view.HomeworkBookView;
import app.common.widget.listener.ViewClickListener;
import app.util.AppUtils;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import app.teacher.homework.module.viewmodel.QuestionViewModel;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeworkBookListActivity extends BaseActivity implements HomeworkBookView {

    private ConstraintLayout toolbarLayout;

    private ConstraintLayout backLayout;

    private TextView titleView;

    private TwinklingRefreshLayout refreshLayout;

    private RecyclerView listView;

    private NetWorkLayout netWorkLayout;

    /**
     * Holds the loaded book list; the observer set up in initContent turns each new value into a
     * fresh adapter.
     */
    private QuestionViewModel viewModel;
    private BookPresenter presenter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_homework_booklist;
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        statusBarConfig.titleBar(R.id.toolbar).init();
    }

    @Override
    public void initViews() {
        toolbarLayout = findViewById(R.id.toolbar);
        backLayout = findViewById(R.id.cons_toolbar_Back);
        titleView = findViewById(R.id.toolbarTitle);
        refreshLayout = findViewById(R.id.refreshLayout);
        listView = findViewById(R.id.listView);
        netWorkLayout = findViewById(R.id.netWorkLayout);
        backLayout.setOnClickListener(this);
    }

    @Override
    public void initPresenters() {
        // The token is this activity's fully qualified class name, here
        // com.wh.teacher.homework.HomeworkBookListActivity.
        presenter = new BookPresenter(this);
        presenter.setToken(getClass().getName());
        attachPresenter(presenter, this);
    }

    @Override
    public void initConfig() {
    }

    @Override
    public void initContent() {
        titleView.setText("布置作业");
        backLayout.setOnClickListener(this);

        initRefreshAndList();

        viewModel = new ViewModelProvider(this).get(QuestionViewModel.class);
        // Each emission builds a new adapter rather than updating the old one, so a click position
        // always indexes the same list the adapter was built from.
        viewModel.getBookList().observe(this, new Observer<List<HomeworkBookInfo.TableBean>>() {
            @Override
            public void onChanged(List<HomeworkBookInfo.TableBean> list) {
                HomeworkBookAdapter adapter = new HomeworkBookAdapter(activity, list, new ViewClickListener() {
                    @Override
                    public void onViewClick(View view, int pos) {
                        HomeworkBookInfo.TableBean bookInfo = list.get(pos);
                        String cate = bookInfo.getBookCate();
                        // Comparing the literal first means a null category matches nothing; any
                        // category other than "1" to "4" opens no screen.
                        if ("1".equals(cate) || "2".equals(cate) || "3".equals(cate)) {
                            Intent bookIntent = new Intent(activity, HomeworkQuestionListActivity.class);
                            // The spaces are stripped in the bean itself before it is put in the
                            // intent, e.g. "Book 1 A" becomes "Book1A"; the stripped name stays in
                            // the list, and stripping again on a later tap changes nothing.
                            bookInfo.setBookName(bookInfo.getBookName().replaceAll(" ", ""));
                            bookIntent.putExtra("bookInfo", bookInfo);
                            startActivity(bookIntent);
                        } else if ("4".equals(cate)) {
                            Intent fullmarkIntent = new Intent(activity, HomeworkFullmarkActivity.class);
                            bookInfo.setBookName(bookInfo.getBookName().replaceAll(" ", ""));
                            fullmarkIntent.putExtra("bookInfo", bookInfo);
                            startActivity(fullmarkIntent);
                        }
                    }
                });
                listView.setAdapter(adapter);
            }
        });
    }

    private void initRefreshAndList() {
        // Every pull gesture is switched off, so the header and footer styled below are configured
        // but not reached by dragging.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setAutoLoadMore(false);

        ProgressLayout header = new ProgressLayout(activity);
        header.setColorSchemeColors(new int[]{AppUtils.getColor(R.color.app_main_color)});
        refreshLayout.setHeaderView(header);

        BallPulseView loadView = new BallPulseView(activity);
        loadView.setIndicatorColor(AppUtils.getColor(R.color.app_main_color));
        loadView.setAnimatingColor(AppUtils.getColor(R.color.app_main_color));
        loadView.setNormalColor(AppUtils.getColor(R.color.app_main_color));
        refreshLayout.setBottomView(loadView);

        listView.setLayoutManager(new NoLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

        // With change animations off and zero durations, rows appear at once when the observer
        // swaps in a new adapter.
        DefaultItemAnimator friendAnimator = new DefaultItemAnimator();
        friendAnimator.setSupportsChangeAnimations(false);
        friendAnimator.setAddDuration(0);
        friendAnimator.setMoveDuration(0);
        friendAnimator.setRemoveDuration(0);
        listView.setItemAnimator(friendAnimator);

        // Both callbacks only defer to the adapter's defaults, so no reload is started from here.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
            }
        });
    }

    @Override
    public void onUserInfoReady() {
        // This is what starts the load; the presenter reports back through showBookList,
        // showRetryView or showBookError.
        presenter.loadBookInfo(userId, deviceId);
    }

    @Override
    public void onUserInfoLoaded() {
    }

    @Override
    public void showLoading() {
        showLoading2();
    }

    @Override
    public void hideLoading() {
        hideLoading2();
    }

    @Override
    public void showRetryView() {
        // A load with nothing to show puts the network layout into its data-empty state.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);
    }

    @Override
    public void showBookList(List<HomeworkBookInfo.TableBean> list) {
        // viewModel is created in initContent, so this relies on initContent having run before the
        // presenter delivers results; the observer then rebuilds the list.
        viewModel.setBookList(list);
    }

    @Override
    public void showBookError(String error) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.cons_toolbar_Back) {
            onBackPressed();
        }
    }

    /**
     * Sticky delivery means a type-1 event posted before this subscriber registers still reaches
     * it once registered and closes the screen; events of any other type are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventHomework(CreateHomeworkEventBus event) {
        if (event.getType() == 1) {
            finish();
        }
    }

    @Override
    public boolean isStatusBarEnabled() {
        return true;
    }
}
