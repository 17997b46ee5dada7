/*
 * Lists the parts of one book passed in from the book list screen and opens the matching question
 * screen for the tapped part. initContent reads the book from the "bookInfo" intent extra, stores
 * it in a QuestionViewModel scoped to this activity, titles the toolbar with its name and builds a
 * HomeworkPartAdapter over its part list. There is no presenter and no network load: everything
 * shown comes from the intent. A part with sign 5 opens HomeworkWrongQuestionActivity, and any
 * other part opens HomeworkQuestionListActivity; a sticky homework event of type 1 closes the
 * screen.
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

import app.homework.adapter.HomeworkPartAdapter;
import app.common.widget.listener.ViewClickListener;
import app.util.AppUtils;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import app.teacher.homework.module.viewmodel.QuestionViewModel;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeworkFullmarkActivity extends BaseActivity {

    private ConstraintLayout toolbarLayout;

    private ConstraintLayout backLayout;

    private TextView titleView;

    private TwinklingRefreshLayout refreshLayout;

    private RecyclerView listView;

    private NetWorkLayout netWorkLayout;

    /**
     * Obtained with this activity as owner, so it holds the book received through the intent for
     * as long as this screen lives.
     */
    private QuestionViewModel viewModel;

    /**
     * These are copied from the received book only when it is non-null; otherwise they keep their
     * default null values.
     */
    private String bookCode;
    private String bookCate;
    private String bookType;

    @Override
    public int getLayoutId() {
        return R.layout.activity_homework_full_mark;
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

    }

    @Override
    public void onUserInfoReady() {

    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Override
    public void initConfig() {

    }

    @Override
    public void initContent() {
        Intent intent = getIntent();
        viewModel = new ViewModelProvider(activity).get(QuestionViewModel.class);

        // The extra is read as a Parcelable under the same "bookInfo" key the book list screen
        // writes, and it is handed to the view model before the null check.
        HomeworkBookInfo.TableBean bookInfo = intent.getParcelableExtra("bookInfo");
        viewModel.setBookInfo(bookInfo);
        if (bookInfo != null) {
            bookCode = bookInfo.getBookCode();
            bookCate = bookInfo.getBookCate();
            bookType = bookInfo.getBookType();
        }

        // Books arriving from the list screen already have their spaces stripped there, so for
        // them this produces the same name again.
        titleView.setText(bookInfo.getBookName().replaceAll(" ", ""));

        initRefreshAndList();

        // Declared final so the click listener indexes the same list the adapter displays:
        // position pos in the adapter is element pos here.
        final List<HomeworkBookInfo.TableBean.PartInfoBean> partInfoList = bookInfo.getPartInfo();
        HomeworkPartAdapter partAdapter = new HomeworkPartAdapter(this, partInfoList);
        partAdapter.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View view, int pos) {
                HomeworkBookInfo.TableBean.PartInfoBean partInfo = partInfoList.get(pos);

                // Both branches send the whole book plus the tapped part's partID, so the target
                // screen receives the book and knows which part to show.
                if (partInfo.getPartSign() == 5) {      //错题强化
                    Intent wrongIntent = new Intent(activity, HomeworkWrongQuestionActivity.class);
                    wrongIntent.putExtra("bookInfo", bookInfo);
                    wrongIntent.putExtra("partID", partInfo.getPartID());
                    startActivity(wrongIntent);
                } else {      //其余部分
                    Intent questionIntent = new Intent(activity, HomeworkQuestionListActivity.class);
                    questionIntent.putExtra("bookInfo", bookInfo);
                    questionIntent.putExtra("partID", partInfo.getPartID());
                    startActivity(questionIntent);
                }
            }
        });
        listView.setAdapter(partAdapter);
    }

    /**
     * Configured the same way as on the book list screen: pull gestures off, main-colour header
     * and footer, and no item animations.
     */
    private void initRefreshAndList() {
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

        DefaultItemAnimator friendAnimator = new DefaultItemAnimator();
        friendAnimator.setSupportsChangeAnimations(false);
        friendAnimator.setAddDuration(0);
        friendAnimator.setMoveDuration(0);
        friendAnimator.setRemoveDuration(0);
        listView.setItemAnimator(friendAnimator);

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
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.cons_toolbar_Back) {
            onBackPressed();
        }
    }

    /**
     * As on the book list screen, a sticky type-1 event closes this screen even if it was posted
     * before the subscriber registered, so both screens close on the same event.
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
