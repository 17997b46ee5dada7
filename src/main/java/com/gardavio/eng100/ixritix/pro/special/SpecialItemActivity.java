/*
 * Shows the item list of one special book, picked from the parcel the launching intent carries,
 * and handles opening items, buying the book and entering a class code. SpecialItemPresenter loads
 * the items through refreshItems, and its showItemInfo callback stores the data and builds a fresh
 * SpecialItemAdapter. Item clicks come back through the adapter's PageChangeListener. Each click
 * opens login when no user is signed in, and otherwise opens a test screen, asks PayPresenter for
 * pay info, or fires the class-code intent. A successful payment, reported by PayDialogFragment,
 * marks the data as paid, redraws the list, rewrites the cached book data and drops the stored
 * cookies for the data endpoint. NetWorkLayout shows the empty, error and no-network states, and
 * its clicks either open system settings or reload.
 */
package com.gardavio.eng100.ixritix.pro.special;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.config.ApiUrls;
import app.config.PrefKeys;
import app.mvp.view.PayView;
import app.util.JsonUtils;
import app.util.SharedPrefsUtils;
import app.common.widget.listener.PageChangeListener;
import app.common.widget.listener.ViewClickListener;
import app.practice.presenter.PayPresenter;
import app.special.list.SpecialItemAdapter;
import special.answer.presenter.SpecialItemPresenter;
import special.answer.view.SpecialItemView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lzy.okgo.OkGo;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.bean.PayInfo;
import com.gardavio.eng100.base.bean.eventbus.EventActivateCode;
import com.gardavio.eng100.base.bean.eventbus.EventBusType;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.login.view.impl.LoginActivity;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NoLinearLayoutManager;
import com.gardavio.eng100.ixritix.R;
import com.gardavio.eng100.ixritix.bean.SpecialBookInfo;
import com.gardavio.eng100.ixritix.bean.SpecialItemInfo;
import com.gardavio.eng100.ixritix.pro.sample.PayDialogFragment;


import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import java.util.List;

import okhttp3.HttpUrl;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;

public class SpecialItemActivity extends BaseActivity implements SpecialItemView,
        PayView {
    /**
     * Stays "0" until initContent reads the book code from the intent's SpecialBookInfo parcel,
     * and is sent with every item and pay request.
     */
    private String bookCode = "0";//试卷id
    /**
     * Starts as an empty instance and is replaced by each response in showItemInfo, so click
     * handlers read whatever data the list was last built from.
     */
    private SpecialItemInfo itemInfo = new SpecialItemInfo();//试卷数据
    private String bookTitle = "";//试卷名称
    private SpecialItemPresenter itemPresenter;//主控制器
    private SpecialItemAdapter itemAdapter;//适配器
    private PayPresenter payPresenter;//支付接口
    public ConstraintLayout toolbar;//顶部栏
    public ConstraintLayout consToolbarRight;//顶部栏右侧按钮
    public ConstraintLayout consToolbarBack;//顶部栏返回按钮
    public TextView toolbarTitle;//标题
    public RecyclerView recyclerView;//列表
    private PayDialogFragment payDialog;//支付框
    public TwinklingRefreshLayout refreshLayout;//刷新框架
    public NetWorkLayout netWorkLayout;//异常视图
    /**
     * Set when a pay-info request starts and cleared in showPayInfo, showPayFailure,
     * showOrderError and showOrderResult, so repeated taps send at most one request until one of
     * those callbacks runs.
     */
    private boolean isRequestingPay = false;//是否正在请求支付
    /**
     * The parcel received in initContent, which supplies the title and book code and is also
     * handed to every adapter built in initAdapter.
     */
    private SpecialBookInfo.TableBean bookInfo;

    @Override
    public int getLayoutId() {
        return R.layout.layout_toolbar_refreshlayout;
    }

    @Override
    public void initConfig() {

    }

    @Override
    public void initContent() {
        // Reads the book parcel before initToolbar runs, because the toolbar title is set from the
        // bookTitle taken from it.
        Intent intent = getIntent();
        if (intent != null) {
            bookInfo = intent.getParcelableExtra("SpecialBookInfo");
            bookTitle = bookInfo.getBookName();
            bookCode = bookInfo.getBookCode();
        }
        initToolbar();
        // Only the no-network state opens the system wireless settings. The error state retries
        // the same load as onUserInfoReady, and any other state ignores the click.
        netWorkLayout.setOnNetWorkClickListener(new NetWorkLayout.NetWorkClickListener() {
            @Override
            public void onNetWorkClick(View view, NetWorkLayout.NetState state) {
                if (state == NetWorkLayout.NetState.NET_NULL) {
                    startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                }else if(state == NetWorkLayout.NetState.NET_ERROR){
                    onUserInfoReady();
                }
            }
        });
        initRefreshLayout();
    }

    @Override
    public void initViews() {
        toolbar = findViewById(R.id.toolbar);
        consToolbarRight = findViewById(R.id.cons_toolbar_Right);
        consToolbarBack = findViewById(R.id.cons_toolbar_Back);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        recyclerView = findViewById(R.id.listView);
        refreshLayout = findViewById(R.id.refresh_layout);
        netWorkLayout = findViewById(R.id.netWorkLayout);
        consToolbarBack.setOnClickListener(this);
        consToolbarRight.setOnClickListener(this);
    }

    @Override
    public void initPresenters() {
        itemPresenter = new SpecialItemPresenter(activity);//创建主控制器
        itemPresenter.setToken(this.getClass().getName());
        attachPresenter(itemPresenter, this);//绑定控制器
        payPresenter = new PayPresenter(activity);//创建支付接口
        payPresenter.setToken(this.getClass().getName());
        attachPresenter(payPresenter, this);//绑定控制器
    }

    private void initToolbar() {
        toolbar.setVisibility(View.VISIBLE);
        // The status bar setup is skipped when statusBarConfig is null, and the title bar still
        // becomes visible.
        if (statusBarConfig != null) statusBarConfig.titleBar(R.id.toolbar).init();
        toolbarTitle.setText(bookTitle);
        consToolbarBack.setVisibility(View.VISIBLE);
    }

    @Override
    public void showRetryView() {
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);//设置成空页面
    }

    @Override
    public void showMessage(String msg) {
        // Shows the message through the base overload first, then switches the page to the error
        // view, whose click retries the load.
        showMessage(null, msg);
        if (netWorkLayout != null) netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);//设置成错误页面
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
    public void showNoNetwork() {
        if (netWorkLayout != null) netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);//设置成空网络页面
    }

    @Override
    public void dismissLoading() {

    }


    @Override
    public void onUserInfoReady() {
        // The single reload entry point, also used by the network retry click and the
        // activation-code event, always reusing the current userId, bookCode and deviceId.
        itemPresenter.refreshItems(userId, bookCode, deviceId);//读取卷子内容
    }

    @Override
    public void onUserInfoLoaded() {

    }


    @Override
    public void showItemInfo(SpecialItemInfo response) {
        // Leaves the empty, error or no-network view before the new data is shown.
        if (netWorkLayout != null) netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);//设置成正常页面
        itemInfo = response;
        initAdapter();
    }

    private void initRefreshLayout() {
        // Pull refresh, overscroll and load-more are all turned off here. The listener below still
        // reloads items if a refresh starts.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScroll(false);//禁用越界回弹
        refreshLayout.setEnableLoadmore(false);//禁用加载更多
        refreshLayout.setAutoLoadMore(false);//取消自动加载更多
        recyclerView.setLayoutManager(new NoLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        // Change animations are off and every duration is zero, so notifyDataSetChanged after a
        // payment redraws rows at once.
        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setSupportsChangeAnimations(false);
        animator.setChangeDuration(0L);
        animator.setAddDuration(0L);
        animator.setRemoveDuration(0L);
        recyclerView.setItemAnimator(animator);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
            }

            @Override
            public void onFinishRefresh() {
                super.onFinishRefresh();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Reloads with the same arguments as onUserInfoReady, and the result arrives
                // through showItemInfo, which ends the refresh.
                itemPresenter.refreshItems(userId, bookCode, deviceId);
            }

            @Override
            public void onFinishLoadMore() {
                super.onFinishLoadMore();
            }
        });
    }

    private void initAdapter() {
        // Ends any running refresh indicator, because each response lands here.
        if (refreshLayout != null) refreshLayout.finishRefreshing();
        // A new adapter is built for every response instead of feeding new data to the old one, so
        // the user code and click listener must be set again each time.
        itemAdapter = new SpecialItemAdapter(this, bookInfo, itemInfo);
        itemAdapter.setUserCode(userId);//设置用户码
        // The type chooses the action: 0 opens an item, -1 requests pay info and -2 opens the
        // class-code screen. Any other type does nothing once the user is signed in.
        itemAdapter.setOnClickActionListener(new PageChangeListener() {
            @Override
            public void onPageChanged(int type, int index) {
                // userId still equal to secondaryValue means nobody is signed in. Login is opened
                // with this page's simple name as "toPageName", and no item action runs.
                if (secondaryValue.equals(userId)) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("toPageName", activity.getClass().getSimpleName());
                    startActivity(intent);
                } else {
                    if (type == 0) {
                        // The index is one-based against the table, so index 1 opens the first
                        // entry. An index of 0 would have no matching entry.
                        SpecialItemInfo.TableBean item = itemInfo.getTable().get(index - 1);
                        String value = item.getQType();
                        // The item's QType chooses the test screen: "1", "2" and "3" each open a
                        // different activity, and any other value opens nothing. All three get the
                        // item and the book title.
                        if ("1".equals(value)) {
                            Intent intent = new Intent(activity, SpecialTestActivity.class);
                            intent.putExtra("QuestionBean", item);
                            intent.putExtra("BookTitle", bookTitle);
                            startActivity(intent);
                        } else if ("2".equals(value)) {
                            Intent intent = new Intent(activity, GrammarTestActivity.class);
                            intent.putExtra("QuestionBean", item);
                            intent.putExtra("BookTitle", bookTitle);
                            startActivity(intent);
                        } else if ("3".equals(value)) {
                            Intent intent = new Intent(activity, ModifyTestActivity.class);
                            intent.putExtra("QuestionBean", item);
                            intent.putExtra("BookTitle", bookTitle);
                            startActivity(intent);
                        }
                    } else if (type == -1) {//  判断是否是试读的点击事件
                        // Ignores the tap while a pay request is still waiting for one of the pay
                        // callbacks.
                        if (!isRequestingPay) {
                            isRequestingPay = true;//防止多次点击
                            payPresenter.requestPayInfo(userId, bookCode, deviceId);
                        }
                    } else if (type == -2) {
                        // An implicit intent, resolved by its action and both categories, that
                        // carries from=1 and the current book code.
                        Intent intent = new Intent();
                        intent.addCategory("eng100");
                        intent.addCategory("gardavio");
                        intent.setAction("com.gardavio.eng100.intent.action.app.classcode");
                        intent.putExtra("from", 1);
                        intent.putExtra("BookCode", bookCode);
                        startActivity(intent);
                    }
                }
            }
        });
        recyclerView.setAdapter(itemAdapter);
    }

    @Override
    public void showPayInfo(PayInfo payInfo) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(4097);
        payDialog = new PayDialogFragment(); // 支付框
        Bundle bundle = new Bundle();
        bundle.putString("BookCode", bookCode);
        bundle.putString("BookTitle", bookTitle);
        bundle.putParcelable("PayInfo", payInfo);
        bundle.putString("UCode", userId);
        bundle.putString("DeviceToken", deviceId);
        payDialog.setArguments(bundle);
        transaction.add(payDialog, "payDialog");
        // The commit runs at once, so the dialog is added before its pay listener is attached
        // below. Allowing state loss lets it run even after the activity state has been saved.
        transaction.commitNowAllowingStateLoss();

        // 添加支付完成回调
        payDialog.setOnPayListener(new PayDialogFragment.PayCallback() {
            @Override
            public void onPaySuccess() {
                // Marks the in-memory data as paid and redraws with the same adapter, without
                // reloading from the server.
                if (itemInfo != null) itemInfo.setIsPay("1");
                if (itemAdapter != null) itemAdapter.notifyDataSetChanged();
                if (payDialog != null) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.remove(payDialog);
                    transaction.commitAllowingStateLoss();
                }
                // 按 BaseInfo 重新写入试卷数据缓存
                String cache = itemPresenter.cacheKey(bookCode);
                String data = SharedPrefsUtils.getStringPreference(PrefKeys.ENG100_CACHE_DIR, cache);
                if(!TextUtils.isEmpty(data)) {
                    BaseInfo info = JsonUtils.fromJson(data, BaseInfo.class);
                    data = JsonUtils.toJson(info);
                    SharedPrefsUtils.putStringPreference(PrefKeys.ENG100_CACHE_DIR, cache, data);
                }
                // 清除该接口的 Cookie
                String url = ApiUrls.withBaseUrl("/QuestionPaper/GetData/");
                HttpUrl httpUrl = HttpUrl.parse(url);
                OkGo.getInstance().getCookieJar().getCookieStore().removeCookie(httpUrl);
            }

            @Override
            public void onPayFailed() {

            }
        });

        // Clears the guard once the dialog has been shown, so a later tap can request pay info
        // again.
        isRequestingPay = false;
    }

    @Override
    public void showPayFailure(String message) {
        isRequestingPay = false;
        showMessage(null, message);
    }

    @Override
    public void showOrderError(String message) {
        isRequestingPay = false;
        showMessage(null, message);
    }

    /**
     * Only clears the pay guard. The data and message are not used.
     */
    @Override
    public void showOrderResult(String data, String message) {
        isRequestingPay = false;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The right toolbar button is also routed here but has no action, so only the back button does
     * anything.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cons_toolbar_Back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // A registered statusCallback gets the first chance. The default back behaviour runs
        // only when none is set or it declines.
        if (statusCallback == null || !statusCallback.isBackHandled()) {
            // Without back-stack entries the activity finishes through the default back handling.
            // Otherwise only the top fragment entry is popped.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                super.onBackPressed();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases the adapter and removes the pay dialog if it is still attached, before the base
        // teardown runs.
        if (itemAdapter != null) {
            itemAdapter.release();
            itemAdapter = null;
        }
        if (payDialog != null && payDialog.isAdded()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(payDialog);
            transaction.commitAllowingStateLoss();
        }
        super.onDestroy();
    }


    /**
     * Sticky, so a login event posted before this activity subscribed is still delivered. Only
     * that event reloads the items after the base handling runs.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    @Override
    public void onEventAllMain(EventBusType message) {
        super.onEventAllMain(message);
        if (message == EventBusType.LGOIN) {
            itemPresenter.refreshItems(userId, bookCode, deviceId);
        }
    }

    /**
     * Any activation-code event reloads the item list with the current user and book.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventActivateCode(EventActivateCode message) {
        onUserInfoReady();
    }

    /**
     * Item项目的对应事件
     */
    public class TableItemClickListener implements ViewClickListener {
        private TableItemClickListener() {
        }

        @Override
        public void onViewClick(View view, int position) {
            if (secondaryValue.equals(userId)) {
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.putExtra("toPageName", activity.getClass().getSimpleName());
                startActivity(intent);
            } else {
                if (position > 0) {
                    List<SpecialItemInfo.TableBean> tableBeanList = itemInfo.getTable();
                    SpecialItemInfo.TableBean tableBean = tableBeanList.get(position - 1);
                    Intent intent = new Intent(activity, SpecialTestActivity.class);
                    intent.putExtra("QuestionList", tableBean);//把当前的Item试题项目与界面题目号传到下一个
                    intent.putExtra("QuestionIndex", position - 1);
                    intent.putExtra("BookTitle", bookTitle);
                    intent.putExtra("BookType", tableBean.getQType());
                    startActivity(intent);
                } else if (position == -1) {//  判断是否是试读的点击事件
                    if (!isRequestingPay) {
                        isRequestingPay = true;//防止多次点击
                        payPresenter.requestPayInfo(userId, bookCode, deviceId);
                    }
                } else if (position == -2) {
                    Intent intent = new Intent();
                    intent.addCategory("eng100");
                    intent.addCategory("gardavio");
                    intent.setAction("com.gardavio.eng100.intent.action.app.classcode");
                    intent.putExtra("from", 1);
                    intent.putExtra("BookCode", bookCode);
                    startActivity(intent);
                }
            }
        }
    }
}
