/*
 * Builds the home screen as one RecyclerView whose BookListAdapter combines four lists: banners,
 * small banners, courses and books. onDataLoaded puts the user's real name in the title and calls
 * loadData, which asks HomePresenter and BookListPresenter for all four lists. Each show* callback
 * refills its own list in place and calls updateAdapter, which builds the adapter the first time
 * and afterwards only notifies it. netWorkLayout shows no-network, error, empty and normal states,
 * and a tap on it either opens wireless settings or retries. Taps on list items come back through
 * ItemClickHandler as a position code: negative codes open fixed features and positive codes open
 * a book; event-bus messages redraw the list, reload books or act on a scanned code.
 */
package app.home.book.list;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.config.ApiUrls;
import app.config.PrefKeys;
import app.answer.db.AnswerRecordDao;
import app.mvp.view.ListView2;
import app.ui.dialog.AppFragment;
import app.common.widget.listener.ViewClickListener;
import app.util.AppUtils;
import app.util.NetworkUtils;
import app.util.SharedPrefsUtils;
import app.util.ToastUtil;
import app.presenter.banner.BannerPresenter;
import listen.view.BookInfoView;
import listen.view.HomeView;
import app.home.presenter.HomePresenter;
import app.book.present.BookListPresenter;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.gardavio.eng100.base.bean.BannerInfo;
import com.gardavio.eng100.base.bean.SmallBannerInfo;
import com.gardavio.eng100.base.bean.UserInfo;
import com.gardavio.eng100.base.bean.eventbus.EventBusType;
import com.gardavio.eng100.base.ui.login.view.impl.LoginActivity;
import com.gardavio.eng100.base.ui.web.LoadWebActivity;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NoLinearLayoutManager;
import com.gardavio.eng100.game.GameGradeActivity;
import com.gardavio.eng100.game.GameRankActivity;
import com.gardavio.eng100.ixritix.bean.BookInfo;
import com.gardavio.eng100.ixritix.bean.RefreshBookEventBus;
import com.gardavio.eng100.ixritix.pro.book.BookListActivity;
import com.gardavio.eng100.ixritix.pro.sample.SampleTestActivity;
import com.gardavio.eng100.teacher.pro.mine.NewsActivity;
import com.gardavio.eng100.teacher.pro.resource.ResourceActivity;
import com.gardavio.eng100.word.pro.WordMainActivity;
import com.gardavio.eng100.word.pro.WordSplashActivity;
import com.gardavio.eng100.zxing.activity.CaptureActivity;
import com.gardavio.eng100.zxing.bean.CaptureEvent;
import com.wh.listen.fullmarks.data.CourseInfo;
import com.wh.listen.special.ListenSpecialActivity;
import com.wh.listen.talk.R;

import androidx.recyclerview.widget.DefaultItemAnimator;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.alibaba.android.arouter.launcher.ARouter;
import com.gyf.immersionbar.ImmersionBar;
import org.greenrobot.eventbus.EventBus;

/**
 * Implements three view interfaces so that this one instance receives the callbacks of all three
 * presenters attached in initPresenters.
 */
public class HomeFragment extends AppFragment implements ListView2<BookInfo.TableBean>, HomeView, BookInfoView {

    public TextView titleText;
    public RecyclerView recyclerView;
    public TwinklingRefreshLayout refreshLayout;
    public RelativeLayout toolbar;
    public NetWorkLayout netWorkLayout;

    /**
     * Request code used when CaptureActivity is started from the QR container in onClick.
     */
    private static int requestCodeCapture = 101;
    private BookListPresenter bookPresenter;
    private HomePresenter homePresenter;
    private BannerPresenter bannerPresenter;
    /**
     * The four lists below are created here and never reassigned in this class; the show* methods
     * clear and refill them, so the list objects handed to BookListAdapter when it is created
     * remain the ones being updated.
     */
    private List<BookInfo.TableBean> bookList = new ArrayList<>();
    private List<BannerInfo.TableBean> bannerList = new ArrayList<>();
    private BookListAdapter adapter;
    private LinearLayout qrContainer;
    private LinearLayout messageContainer;
    private Handler handler = new Handler();
    private List<SmallBannerInfo.TableBean> smallBannerList = new ArrayList<>();
    private List<CourseInfo> courseList = new ArrayList<>();

    @Override
    public void initPresenters() {
        // Each presenter gets this fragment's class name as its token and this fragment as its
        // view, so every presenter answers through the callbacks further down.
        bookPresenter = new BookListPresenter(activity);
        bookPresenter.setToken(getClass().getName());
        attachPresenter(bookPresenter, this);

        homePresenter = new HomePresenter(activity);
        homePresenter.setToken(getClass().getName());
        attachPresenter(homePresenter, this);

        bannerPresenter = new BannerPresenter(activity);
        bannerPresenter.setToken(getClass().getName());
        attachPresenter(bannerPresenter, this);
    }

    @Override
    public int getLayoutId() {
        return com.gardavio.eng100.teacher.R.layout.fragment_new_home;
    }

    @Override
    public boolean isNetworkMonitorEnabled() {
        return true;
    }

    @Override
    public void loadDataInBackground() {

    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    private void initRefreshLayout() {
        // Turns off pull-to-refresh, overscroll and load-more, so in this class the layout is
        // mostly closed again by finishRefreshing in updateAdapter.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setAutoLoadMore(false);

        recyclerView.setLayoutManager(new NoLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        // Zero-length animations with change animations turned off keep the frequent
        // notifyDataSetChanged calls from fading or flashing rows.
        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setSupportsChangeAnimations(false);
        animator.setChangeDuration(0);
        animator.setAddDuration(0);
        animator.setRemoveDuration(0);
        recyclerView.setItemAnimator(animator);

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            /**
             * 刷新数据
             */
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A refresh reloads all four data sets through loadData.
                loadData();
            }

            /**
             * 加载更多数据
             */
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                final TwinklingRefreshLayout layout = refreshLayout;
                // Load-more has nothing to fetch, so the indicator is closed after 2000 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        layout.finishLoadmore();
                    }
                }, 2000);
            }

            @Override
            public void onFinishLoadMore() {
                super.onFinishLoadMore();
            }

            @Override
            public void onFinishRefresh() {
                super.onFinishRefresh();
            }
        });
    }

    @Override
    public void initListeners() {
        // initStatusBar uses toolbar, and initRefreshLayout uses refreshLayout and recyclerView,
        // all looked up in onViewInflated, so that lookup has to run before this method.
        initStatusBar();
        netWorkLayout.setOnNetWorkClickListener(new NetWorkLayout.NetWorkClickListener() {
            @Override
            public void onNetWorkClick(View view, NetWorkLayout.NetState state) {
                // NET_NULL is set by showNoNetwork and NET_ERROR by showListError, so the same layout
                // either opens wireless settings or retries.
                if (state == NetWorkLayout.NetState.NET_NULL) {
                    startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                } else if (state == NetWorkLayout.NetState.NET_ERROR) {
                    // A retry reloads banners, small banners and books, but unlike loadData it
                    // does not request courses, so courseList keeps whatever it already holds.
                    homePresenter.loadBanner(localIp, "1");
                    homePresenter.loadSmallBanner(localIp);
                    bookPresenter.loadBookData(deviceInfo, localIp, "2");
                }
            }
        });
        initRefreshLayout();
    }

    @Override
    public void onViewInflated(View view) {
        titleText = view.findViewById(com.gardavio.eng100.teacher.R.id.toolbarTitle);
        recyclerView = view.findViewById(com.gardavio.eng100.teacher.R.id.refreshListView);
        refreshLayout = view.findViewById(com.wh.tlbfb.qv.R.id.refreshLayout);
        toolbar = view.findViewById(com.gardavio.eng100.teacher.R.id.toolbar);
        netWorkLayout = view.findViewById(com.wh.tlbfb.qv.R.id.netWorkLayout);
        qrContainer = view.findViewById(com.gardavio.eng100.teacher.R.id.llQRContainer);
        messageContainer = view.findViewById(com.gardavio.eng100.teacher.R.id.llMessageContainer);
        // Both containers send taps to this fragment's onClick; the QR entry starts out hidden.
        qrContainer.setOnClickListener(this);
        messageContainer.setOnClickListener(this);
        qrContainer.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventRefresh(EventBusType type) {
        // Only DOWNLOAD_HOME is handled; adapter is null before the first data arrives and after
        // onDestroyView, so it is checked first.
        if (type == EventBusType.DOWNLOAD_HOME) {
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN) public void refreshBookEventBus(RefreshBookEventBus refreshBookEventBus) {
        // Type 1 reloads only the book list and leaves banners and courses as they are.
        if(refreshBookEventBus.getType()==1) {
            bookPresenter.loadBookData(deviceInfo, localIp, "2");

        }
    }

    @Override
    public void onDataLoaded() {
        // Looks up the stored user by deviceInfo to show the real name in the toolbar title, then
        // starts all four loads.
        UserInfo userInfo = new AnswerRecordDao(AppUtils.getAppContext()).getUserInfoByCode(deviceInfo);
        titleText.setText(userInfo.getRealName());
        loadData();
    }

    @Override
    public void onNetworkConnected() {
        super.onNetworkConnected();
        // A reconnect reloads only while no books have been shown, so a screen that already has
        // its list is not fetched again.
        if (bookList == null || bookList.size() == 0) {
            onDataLoaded();
        }
    }

    @Override
    public void showError(String message) {
        // showError goes through the host activity's showMessage, while showMessage below shows a
        // toast; they are separate paths.
        activity.showMessage(null, message);
    }

    @Override
    public void showMessage(String message) {
        ToastUtil.showToast(message);
    }

    @Override
    public void showLoading() {
        activity.showLoading2();
    }

    @Override
    public void hideLoading() {
        activity.hideLoading2();
    }

    @Override
    public void showNoData() {
        if (netWorkLayout != null)
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);
    }

    @Override
    public void showListError(String msg) {
        // NET_ERROR is the state that makes a tap on netWorkLayout retry the loads, as set up in
        // initListeners.
        if (netWorkLayout != null)
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
        showMessage(null, msg);
    }

    @Override
    public void showRetryView() {

    }

    @Override
    public void showBookInfo(BookInfo.TableBean bookItem) {

    }

    /**
     * 加载首页数据
     **/
    private void loadData() {
        // Four separate requests; each answers through its own show* callback, and each of those
        // calls updateAdapter, so one load can rebind the list up to four times.
        homePresenter.loadBanner(localIp, "1");
        homePresenter.loadSmallBanner(localIp);
        homePresenter.loadCourses(localIp, "4");
        bookPresenter.loadBookData(deviceInfo, localIp, "2");
    }

    @Override
    public void showList(List<BookInfo.TableBean> bookInfoList) {
        // A successful book load clears any empty, error or no-network state on netWorkLayout.
        if (netWorkLayout != null)
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        // Cleared and refilled in place instead of reassigned; unlike showSmallBanners and
        // showCourses there is no null check, so the presenter must pass a non-null list.
        bookList.clear();
        bookList.addAll(bookInfoList);
        updateAdapter();

    }

    @Override
    public void showNoNetwork() {
        if (netWorkLayout != null)
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
    }

    @Override
    public void hideLoading5() {

    }

    @Override
    public void showLoading3() {

    }

    @Override
    public void showBanners(List<BannerInfo.TableBean> bannerInfoList) {
        // No null check here either, so bannerInfoList must not be null.
        bannerList.clear();
        bannerList.addAll(bannerInfoList);
        updateAdapter();
    }

    @Override
    public void showSmallBanners(List<SmallBannerInfo.TableBean> bannerInfoList) {
        // A null list from the presenter is ignored, and the small banners already shown stay on
        // screen.
        if (smallBannerList != null && bannerInfoList != null) {
            smallBannerList.clear();
            smallBannerList.addAll(bannerInfoList);
            updateAdapter();
        }
    }

    @Override
    public void showCourses(List<CourseInfo> courses) {
        // A null list is ignored, and the existing courses stay shown and usable by the course
        // shortcuts in ItemClickHandler.
        if (courseList != null && courses != null) {
            courseList.clear();
            courseList.addAll(courses);
            updateAdapter();
        }
    }

    @Override
    public void showActivity(String url) {

    }

    private void updateAdapter() {
        // Later calls reapply deviceInfo and localIp to the adapter before a full rebind, since
        // both are read fresh on every call.
        if (adapter != null) {
            adapter.setMode(deviceInfo);
            adapter.setUserId(localIp);
            adapter.notifyDataSetChanged();
        } else {
            // Runs on the first data callback, and again after onDestroyView has set adapter to
            // null, attaching a new adapter to the current recyclerView.
            adapter = new BookListAdapter(activity, bannerList,smallBannerList,courseList, bookList, new ItemClickHandler());
            adapter.setMode(deviceInfo);
            adapter.setUserId(localIp);
            recyclerView.setAdapter(adapter);
        }
        // Closes any refresh indicator that an onRefresh-triggered loadData left open; it is
        // called after every list update.
        refreshLayout.finishRefreshing();
    }

    private void initStatusBar() {
        // The bar is kept in the inherited immersionBar field; titleBar(toolbar) fits the toolbar
        // below the status bar, and dark status bar text is requested.
        immersionBar = ImmersionBar.with(this);

        immersionBar.titleBar(toolbar)
                .statusBarDarkFont(true)
                .flymeOSStatusBarFontColor(R.color.statusBarFontColor);
        // The navigation bar colour is set only on API 26 and above.
        if (Build.VERSION.SDK_INT >= 26) {
            immersionBar.navigationBarColor(R.color.navigationBarColor);
        }
        immersionBar.init();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case com.gardavio.eng100.teacher.R.id.llQRContainer:
                // A deviceInfo of "0" opens LoginActivity, with this activity's simple name as
                // toPageName, instead of the scanner; the message entry below does the same check.
                if ("0".equals(deviceInfo)) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("toPageName", activity.getClass().getSimpleName());
                    activity.startActivity(intent);
                } else {
                    Intent intent = new Intent(activity, CaptureActivity.class);
                    // Started for a result under requestCodeCapture.
                    startActivityForResult(intent, requestCodeCapture);
                }
                break;
            case com.gardavio.eng100.teacher.R.id.llMessageContainer:

                if ("0".equals(deviceInfo)) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("toPageName", activity.getClass().getSimpleName());
                    activity.startActivity(intent);
                } else {
                    Intent intent = new Intent(activity, NewsActivity.class);
                    startActivity(intent);
                }

                break;
        }
    }

    private void openGameGrade() {
        Intent intent = new Intent(activity, GameGradeActivity.class);
        startActivity(intent);
    }

    private void openGameRank() {
        Intent intent = new Intent(activity, GameRankActivity.class);
        startActivity(intent);
    }

    private void launchMiniProgram() {
        // Checks the network first and then whether WeChat is installed; if either check fails it
        // shows a toast and returns before any request is sent.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtil.showToast("请检查网络！");
            return;
        }
        String appId = "YOUR_WECHAT_APP_ID"; // 填应用AppId
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);
        if (!api.isWXAppInstalled()) {
            ToastUtil.showToast("您没有安装微信客户端！");
            return;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
        req.path = "pages/words/list?appid=YOUR_MINI_PROGRAM_APP_ID";                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页

        req.miniprogramType = 0;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }

    @Override
    public void onEventAllMain(EventBusType event) {
        super.onEventAllMain(event);
        // After the redraw the sticky DOWNLOAD_REFRESH event is removed, so EventBus does not
        // deliver it again to subscribers that register later.
        if (event.equals(EventBusType.DOWNLOAD_REFRESH)) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            EventBus.getDefault().removeStickyEvent(event);
        }
        else if(event.equals(EventBusType.LGOIN)){
            // Copies the current deviceInfo into the adapter's mode before the redraw.
            if (adapter != null) {
                adapter.setMode(deviceInfo);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onEventZing(CaptureEvent event) {
        // Type 1 carries a scan result and type 2 reports a failure; other types and an empty
        // result do nothing.
        if (event.type == 1) {
            final String result = event.result;
            if (!TextUtils.isEmpty(result)) {
                // Checked in order: a book-download URL opens SampleTestActivity on page 6 with
                // the raw result; any other absolute URL starting with the base URL opens the
                // in-app web page; other absolute URLs go to an outside browser; anything else is
                // shown as text.
                if (ApiUrls.isDownloadBookUrl(result)) {
                    Intent intent = new Intent(activity, SampleTestActivity.class);
                    intent.putExtra("Page", 6);
                    intent.putExtra("Position", 0);
                    intent.putExtra("QRResult", result);
                    startActivity(intent);
                } else if (ApiUrls.isAbsoluteUrl(result)) {
                    if (ApiUrls.startsWithBaseUrl(result)) {
                        Intent intent = new Intent(activity, LoadWebActivity.class);
                        intent.putExtra("url", result);
                        intent.putExtra("title", "网页信息");
                        startActivity(intent);
                    } else {
                        try {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(result);
                            intent.setDataAndType(content_url, "text/html");
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            // The VIEW intent starts only if resolveActivity finds a handler, so
                            // with no matching app nothing happens; errors while parsing or
                            // starting are caught and printed.
                            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    showMessage(null, "扫码结果：" + result);
                }
            }
        } else if (event.type == 2) {
            showMessage(null, "扫码失败");
        }
    }

    @Override
    public void onDestroyView() {
        if (handler != null) {
            handler.removeCallbacks(null);
        }
        // The adapter is released and dropped so that a recreated view gets a fresh one from
        // updateAdapter.
        if (adapter != null) {
            adapter.release();
        }
        adapter = null;
        super.onDestroyView();
    }

    /**
     * Passed to BookListAdapter; every tap arrives as a position code, with negative values for
     * fixed entries and positive values for book rows.
     */
    public class ItemClickHandler implements ViewClickListener {

        @Override
        public void onViewClick(View view, int position) {

            switch (position) {
                // The course codes -11, -10 and -9 read courseList entries 2, 1 and 0 and pass the
                // same four fields to the /fullmarks/into route; courseList needs at least that
                // many entries, or get throws IndexOutOfBoundsException.
                case -11:
                    CourseInfo CourseInfo = courseList.get(2);

                    ARouter.getInstance().build("/fullmarks/into")
                            .withString("bookCode", CourseInfo .getBookCode())
                            .withString("bookName",CourseInfo.getBookName())
                            .withString("bookUrl", CourseInfo.getBookUrl())
                            .withString("isPay", CourseInfo.isPay())
                            .navigation();
                    break;
                case -10:

                           CourseInfo  CourseInfo1 = courseList.get(1);

                    ARouter.getInstance().build("/fullmarks/into")
                            .withString("bookCode", CourseInfo1.getBookCode())
                            .withString("bookName",CourseInfo1.getBookName())
                            .withString("bookUrl", CourseInfo1.getBookUrl())
                            .withString("isPay", CourseInfo1.isPay())

                            .navigation();
                    break;
                case -9:

                    CourseInfo CourseInfo2 = courseList.get(0);

                    ARouter.getInstance().build("/fullmarks/into")
                            .withString("bookCode", CourseInfo2.getBookCode())
                            .withString("bookName",CourseInfo2.getBookName())
                            .withString("bookUrl", CourseInfo2.getBookUrl())
                            .withString("isPay", CourseInfo2.isPay())
                            .navigation();
                    break;
                case -8:
                    launchMiniProgram();
                    break;
                case -7:
                    ARouter.getInstance().build("/listen/listenexamroombook").navigation();
                    break;
                case -6:
                    // Needs a deviceInfo other than "0"; then the WORD_DATA_SYNC preference, false
                    // by default, chooses WordSplashActivity with a fade, otherwise
                    // WordMainActivity opens directly.
                    if ("0".equals(deviceInfo)) {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.putExtra("toPageName", activity.getClass().getSimpleName());
                        activity.startActivity(intent);
                    } else {
                        if(SharedPrefsUtils.getBooleanPreference(PrefKeys.ENG100_CACHE_DIR, PrefKeys.WORD_DATA_SYNC, false)){
                            startActivity(new Intent(activity, WordSplashActivity.class));
                            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }else {
                            activity.startPage(WordMainActivity.class,true);
                        }
                    }
                    break;
                case -5:
                    activity.startPage(ResourceActivity.class, true);
                    break;
                case -4:
                    ARouter.getInstance().build("/listenspeak/booklist").navigation();
                    break;
                case -3://专项练习
                    activity.startPage(ListenSpecialActivity.class, true);
                    break;
                case -2:
                    // Opens SampleTestActivity on page 1 without a book; this intent variable is
                    // reused by the default case.
                    Intent intent = new Intent(activity, SampleTestActivity.class);
                    intent.putExtra("Page", 1);
                    startActivity(intent);
                    break;
                case -1:
                    activity.startPage(BookListActivity.class, true);
                    break;
                default:
                    // Book rows are offset by one: position 1 opens bookList.get(0) and position 3
                    // opens bookList.get(2), and the raw position is passed on as Position with
                    // Page 5.
                    BookInfo.TableBean bookInfo = bookList.get(position - 1);
                    // The cases of a switch share one scope, so this assigns the intent declared
                    // under case -2 instead of declaring a new one.
                    intent = new Intent(activity, SampleTestActivity.class);
                    intent.putExtra("BookInfo", bookInfo);
                    intent.putExtra("BookCode", bookInfo.getBookCode());
                    intent.putExtra("BookTitle", bookInfo.getBookName());
                    intent.putExtra("Page", 5);
                    intent.putExtra("Position", position);
                    startActivity(intent);
                    break;
            }
        }
    }

}
