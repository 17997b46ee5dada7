/*
 * Shows a study analysis as one scrolling list of books grouped by class, and opens a sample list
 * for a tapped book. The presenter is created in initPresenters and asked for data in
 * onUserInfoReady. Its results come back through showList or one of the error callbacks, which
 * switch the NetWorkLayout state. showList flattens the books of each class into the books field,
 * the same list object that is handed to the adapter and later read by position in the click
 * callbacks. Each tap adds a SampleListFragment to rlContainer on the back stack, and
 * onBackPressed pops those fragments before the activity itself closes.
 */
package com.gardavio.eng100.teacher.pro.mine;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NoLinearLayoutManager;
import com.gardavio.eng100.teacher.R;
import com.gardavio.eng100.teacher.bean.StudyAnalyseInfo;

import androidx.fragment.app.FragmentTransaction;

import app.common.widget.listener.PageChangeListener;
import app.common.widget.listener.ViewClickListener;
import app.study.sample.ui.StudyBookAdapter;
import teacher.presenter.StudyAnalysePresenter;
import app.mine.SampleListFragment;
import app.mvp.view.ListView2;

import java.util.ArrayList;
import java.util.List;

public class StudyAnalyseOtherActivity extends BaseActivity implements ListView2<StudyAnalyseInfo.TableBean> {
    public TextView titleView;
    public ConstraintLayout backLayout;
    public View toolbarLine;
    public RecyclerView studentList;
    public TwinklingRefreshLayout refreshLayout;
    public NetWorkLayout netWorkLayout;
    private String className;
    public ConstraintLayout toolbarLayout;

    private StudyAnalysePresenter presenter;
    /**
     * It is the list given to the adapter, so it is cleared and refilled in place rather than
     * replaced, and the click handlers index into it with the positions the adapter reports.
     */
    private List<StudyAnalyseInfo.TableBean.BooksBean> books = new ArrayList<>();

    private StudyBookAdapter adapter;

    /**
     * Holds the number of classes, not books, from the last showList call; it is passed to
     * adapter.setSelectedPosition.
     */
    private int tableCount = 0;

    private String[] splitCodes(String codes) {
        if (codes.substring(codes.length() - 1).contains(",")) {
            codes = codes.substring(0, codes.length() - 1);
            return codes.split(",");
        } else {
            return codes.split(",");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_other_student;
    }

    @Override
    public void initConfig() {

    }

    @Override
    public void initPresenters() {
        presenter = new StudyAnalysePresenter(activity);
        // The token is set before attaching so the presenter is tied to this screen's class name;
        // attaching with this activity as the view makes results arrive in showList and the other
        // show callbacks.
        presenter.setToken(getClass().getName());
        attachPresenter(presenter, this);
    }

    @Override
    public void onUserInfoReady() {
        // Loading waits for user info because the request needs userId and deviceId; the
        // error-state tap set up in initRefreshAndList repeats this same call.
        presenter.loadStudyAnalyse(userId, deviceId);
    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        // Relies on toolbarLayout having been found in initViews, since before that the field is
        // null.
        statusBarConfig.titleBar(toolbarLayout).init();
    }

    @Override
    public void initViews() {
        titleView = findViewById(R.id.toolbarTitle);
        backLayout = findViewById(R.id.cons_toolbar_Back);
        toolbarLayout = findViewById(R.id.toolbar);
        toolbarLine = findViewById(R.id.view_toolbar_line);
        netWorkLayout = findViewById(R.id.netWorkLayout);

        refreshLayout = findViewById(R.id.refresh_layout);
        studentList = findViewById(R.id.stuListView);
        // The back area goes through onClick to onBackPressed, so an open sample fragment is
        // popped before the activity closes.
        backLayout.setOnClickListener(this);
    }

    @Override
    public void initContent() {
        backLayout.setVisibility(View.VISIBLE);
        titleView.setText("学情分析");
        toolbarLine.setVisibility(View.VISIBLE);

        initRefreshAndList();
    }

    @Override
    public void showLoading() {
        showLoading2();
    }

    @Override
    public void showLoading3() {
    }

    @Override
    public void hideLoading() {
        hideLoading2();
    }

    @Override
    public void showList(List<StudyAnalyseInfo.TableBean> list) {
        if (netWorkLayout != null) {
            // Clears any earlier error or empty state before the new rows are shown.
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        }
        books.clear();
        tableCount = list.size();
        StudyAnalyseInfo.TableBean.BooksBean book;
        // Flatten the books of every class into one list; the first book of each class is marked
        for (StudyAnalyseInfo.TableBean table : list) {
            String classCode = table.getClassCode();
            String className = table.getClassStr();
            List<StudyAnalyseInfo.TableBean.BooksBean> booksList = table.getBooks();
            // For example, class A with books [b1, b2] and class B with [b3] give books = [b1, b2,
            // b3] with first flags true, false, true. Each book carries its own class code and
            // name for the click handlers, and a class with no books adds no rows.
            for (int i = 0; i < booksList.size(); i++) {
                book = booksList.get(i);
                book.setClassCode(classCode);
                book.setClassStr(className);
                if (i == 0) {
                    book.setFirst(true);
                } else {
                    book.setFirst(false);
                }
                this.books.add(book);
            }
        }
        // The adapter is built only on the first load; later loads just refresh it, because it
        // already holds the books object that was refilled above.
        if (adapter != null) {
            adapter.setSelectedPosition(tableCount);
            adapter.notifyDataSetChanged();
        } else {
            adapter = new StudyBookAdapter(this.books, new ViewClickListener() {
                @Override
                public void onViewClick(View view, int position) {
                    // position indexes the flattened books list; the class code and name were
                    // copied onto each book in the loop above, so they need no lookup here.
                    StudyAnalyseInfo.TableBean.BooksBean book = StudyAnalyseOtherActivity.this.books.get(position);

                    final String BookCode = book.getBookCode();
                    final String className = book.getClassStr();
                    final String classCode = book.getClassCode();
                    final String bookName = book.getBookName();
                    // A plain tap opens the sample list without an AnswerType argument, unlike the
                    // two page actions below.
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    SampleListFragment sampleListFragment = new SampleListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("BookCode", BookCode);
                    bundle.putString("BookName", bookName);
                    bundle.putString("ClassName", className);
                    bundle.putString("ClassCode", classCode);
                    sampleListFragment.setArguments(bundle);
                    // add rather than replace keeps this screen's list underneath, and
                    // addToBackStack lets onBackPressed pop the fragment again.
                    ft.add(R.id.rlContainer, sampleListFragment, "sampleListFragment");
                    ft.addToBackStack(null);
                    ft.commit();
                }
            });
            adapter.setOnClickActionListener(new PageChangeListener() {
                @Override
                public void onPageChanged(int position, int pageCurrent) {
                    // position picks the answer type: 1 and 2 open the sample list with AnswerType
                    // "1" or "2", and any other value does nothing. Here pageCurrent, not
                    // position, is the book index.
                    if (position == 1) {
                        StudyAnalyseInfo.TableBean.BooksBean book = StudyAnalyseOtherActivity.this.books.get(pageCurrent);
                        final String BookCode = book.getBookCode();
                        final String className = book.getClassStr();
                        final String classCode = book.getClassCode();
                        final String bookName = book.getBookName();
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        SampleListFragment sampleListFragment = new SampleListFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("BookCode", BookCode);
                        bundle.putString("BookName", bookName);
                        bundle.putString("ClassName", className);
                        bundle.putString("ClassCode", classCode);
                        bundle.putString("AnswerType", "1");
                        sampleListFragment.setArguments(bundle);
                        ft.add(R.id.rlContainer, sampleListFragment, "sampleListFragment");
                        ft.addToBackStack(null);
                        ft.commit();
                    } else if (position == 2) {
                        StudyAnalyseInfo.TableBean.BooksBean book = StudyAnalyseOtherActivity.this.books.get(pageCurrent);

                        final String BookCode = book.getBookCode();
                        final String className = book.getClassStr();
                        final String classCode = book.getClassCode();
                        final String bookName = book.getBookName();
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        SampleListFragment sampleListFragment = new SampleListFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("BookCode", BookCode);
                        bundle.putString("BookName", bookName);
                        bundle.putString("ClassName", className);
                        bundle.putString("ClassCode", classCode);
                        bundle.putString("AnswerType", "2");
                        sampleListFragment.setArguments(bundle);
                        ft.add(R.id.rlContainer, sampleListFragment, "sampleListFragment");
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                }
            });
            adapter.setSelectedPosition(tableCount);
            studentList.setAdapter(adapter);
        }
    }


    @Override
    public void showListError(String msg) {
        // In this state a tap on the network layout reloads the data, through the listener in
        // initRefreshAndList.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
    }


    @Override
    public void showRetryView() {
        // The click listener below has no action for NET_DATA_EMPTY, so this state offers no
        // reload.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);
    }


    @Override
    public void showNoNetwork() {
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
    }

    public void initRefreshAndList() {
        // With refresh and load-more both off, the only loads are the one in onUserInfoReady and
        // the NET_ERROR tap below.
        refreshLayout.setEnableKeepIView(false);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setEnableRefresh(false);
        studentList.setLayoutManager(new NoLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        netWorkLayout.setOnNetWorkClickListener(new NetWorkLayout.NetWorkClickListener() {
            @Override
            public void onNetWorkClick(View v, NetWorkLayout.NetState state) {
                if (state == NetWorkLayout.NetState.NET_NULL) {
                    // With no network, the tap opens the system wireless settings instead of
                    // retrying.
                    Intent wifiSetting = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    startActivity(wifiSetting);
                } else if (state == NetWorkLayout.NetState.NET_ERROR) {
                    presenter.loadStudyAnalyse(userId, deviceId);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // If statusCallback handles back, nothing else happens. Otherwise each press pops one
        // sample fragment, and only an empty back stack lets the activity close; with two
        // fragments open it takes three presses to leave.
        if (statusCallback == null
                || !statusCallback.isBackHandled()) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                super.onBackPressed();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.cons_toolbar_Back:
                onBackPressed();
                break;
        }
    }
}
