/*
 * Shows one forum's resources in a refreshable list and opens a viewing activity when a row is
 * tapped. The forum code comes from the fragment arguments, the presenter fetches pages, and its
 * results come back through the ResourceView callbacks, which update the shared list, the adapter
 * and the NetWorkLayout state. Refresh and load-more send the sort number of the first or last
 * held item as a cursor, so the list contents decide what is asked for next. A first load happens
 * when the fragment starts loading while visible, or when onDataLoaded finds the list empty.
 */
package g.s.a.e.b.resource;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.BallPulseView;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NoLinearLayoutManager;
import com.gardavio.eng100.game.R;
import com.gardavio.eng100.teacher.bean.ResourceInfo;
import com.gardavio.eng100.teacher.pro.resource.LoadResourceActivity;
import com.gardavio.eng100.teacher.pro.resource.PlayerResourceActivity;

import androidx.recyclerview.widget.DefaultItemAnimator;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import app.ui.dialog.BaseFragment;
import app.common.widget.listener.ViewClickListener;
import app.util.AppUtils;
import app.util.NetworkUtils;
import g.s.a.e.b.resource.adapter.ResourceAdapter;
import app.ui.presenter.ResourcePresenter;

import java.util.ArrayList;
import java.util.List;

public class ResourceFragment extends BaseFragment implements ResourceView<ResourceInfo.TableBean> {

    /**
     * The adapter is built over this same list object, and the fragment changes it in place and
     * then notifies the adapter. It starts empty, so a size of 0 means nothing has been loaded
     * yet, and that triggers a full type-0 load.
     */
    private List<ResourceInfo.TableBean> resources = new ArrayList<>();
    /**
     * Set from the "ForumCode" argument that ResourcePagerAdapter puts in. It stays null when no
     * arguments were given, and it is passed as-is to every presenter call.
     */
    private String forumCode;
    /**
     * Created in initPresenters with the class name as its token, and every load in this fragment
     * goes through it.
     */
    private ResourcePresenter presenter;

    private ResourceAdapter adapter;

    public TwinklingRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public NetWorkLayout netWorkLayout;

    @Override
    public int getLayoutId() {
        return com.gardavio.eng100.teacher.R.layout.fragment_resource_child;
    }

    @Override
    public void initViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(com.gardavio.eng100.teacher.R.id.list_view);
        refreshLayout = (TwinklingRefreshLayout) rootView.findViewById(com.wh.tlbfb.qv.R.id.refresh_layout);
        netWorkLayout = (NetWorkLayout) rootView.findViewById(com.wh.tlbfb.qv.R.id.netWorkLayout);
    }

    @Override
    public void initListeners(View rootView) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            forumCode = bundle.getString("ForumCode");
        }
        // Hidden until the first type-0 result reaches showResources, which makes it visible
        // again; until then only the NetWorkLayout states are seen.
        refreshLayout.setVisibility(View.GONE);
        setupViews();
    }

    @Override
    public void initPresenters() {
        presenter = new ResourcePresenter(activity);
        presenter.setToken(getClass().getName());
        attachPresenter(presenter, this);
    }

    @Override
    public boolean needsImmersionBar() {
        return false;
    }

    @Override
    public void loadDataFromServer() {
    }

    @Override
    public void showLoading() {
        // Loading is shown by the host activity rather than inside this fragment.
        activity.showLoading2();
    }

    @Override
    public void hideLoading() {
        activity.hideLoading2();
    }

    @Override
    public boolean hasLoadingView() {
        return true;
    }

    /**
     * Type 0 switches to the error page. Types 1 and 2 call the same layout methods as the
     * matching branches of showResources. Any other type shows the message without a prefix.
     */
    @Override
    public void showLoadError(int type, String msg) {
        String error = msg;
        if (type == 0) {
            error = "获取资源数据：" + msg;
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
        } else if (type == 1) {
            refreshLayout.finishRefreshing();
            error = "下拉刷新：" + msg;
        } else if (type == 2) {
            refreshLayout.finishLoadmore();
            error = "上拉加载：" + msg;
        }
        // The toast is shown for every type, including type 0, where the error page is also
        // switched on.
        showToast(null, error);
    }

    @Override
    public void showNoNetwork(int type) {
        // The type is ignored, so every no-network case shows the same NET_NULL page. Its tap
        // handler in setupViews either opens the wireless settings or retries.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
    }

    // type: 0 first load, 1 pull-to-refresh, 2 load more
    @Override
    public void showResources(int type, List<ResourceInfo.TableBean> resourcesList) {
        // Any successful result first puts the page back from an error or empty state to the list.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        if (type == 0) {
            refreshLayout.setVisibility(View.VISIBLE);
            refreshLayout.finishRefreshing();
            // A first load replaces everything, so a repeated type 0 never duplicates items.
            resources.clear();
            resources.addAll(resourcesList);
            adapter.notifyDataSetChanged();
        } else if (type == 1) {
            refreshLayout.finishRefreshing();
            // Refreshed items go in front of the old ones. With 10 held and 3 new, the new ones
            // take positions 0 to 2 and the old first item moves to 3.
            resources.addAll(0, resourcesList);
            adapter.notifyItemRangeInserted(0, resourcesList.size());
        } else if (type == 2) {
            refreshLayout.finishLoadmore();
            resources.addAll(resourcesList);
            // The range starts at the old size. With 10 held and 5 appended, the size becomes 15
            // and the range starts at 15 - 5 = 10 for 5 items.
            adapter.notifyItemRangeInserted(resources.size() - resourcesList.size(), resourcesList.size());
        }
    }

    @Override
    public void showEmpty(int type) {

    }

    @Override
    public void showRetryView() {
        // The retry view is shown as the NetWorkLayout's empty-data state.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);
    }

    @Override
    public void onDataLoaded() {
        // With nothing held, a full first load is requested; otherwise presenter.cacheResources is
        // called instead of loading again.
        if (resources != null && resources.size() == 0) {
            presenter.loadResources(0, forumCode, "", deviceId);
        } else {
            presenter.cacheResources(1, 0, forumCode, "");
        }
    }

    @Override
    public void onLoadingStart() {
        super.onLoadingStart();
        // Only a fragment visible to the user loads on start, and only while it holds nothing, so
        // switching back to a filled page does not fetch again.
        if (visibleToUser) {
            if (resources != null && resources.size() == 0) {
                presenter.loadResources(0, forumCode, "", deviceId);
            }
        }
    }

    @Override
    public boolean isBackHandled() {
        return false;
    }

    @Override
    public void onDestroyView() {
        if (adapter != null) {
            // The adapter is null if setupViews never ran. It is released before the base class
            // tears the view down.
            adapter.release();
        }
        super.onDestroyView();
    }

    @Override
    public void parseArguments(Bundle arguments) {
    }

    /**
     * Builds the adapter over the shared list and wires the three loads the user can start:
     * pull-to-refresh, load-more at the bottom, and taps on the NetWorkLayout page.
     */
    private void setupViews() {
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableOverScroll(true);
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setAutoLoadMore(true);
        recyclerView.setLayoutManager(new NoLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        // The cast on the next line holds because the animator is set here. Turning off change
        // animations stops changed rows from cross-fading.
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        adapter = new ResourceAdapter(activity, resources, new ViewClickListener() {
            @Override
            public void onViewClick(View view, int position) {
                ResourceInfo.TableBean resourceInfo = resources.get(position);
                String cate = resourceInfo.getSCate();
                // Category "2" opens the player with the whole list and the tapped index. "1" and
                // every other value open LoadResourceActivity with the same five extras.
                if ("1".equals(cate)) {
                    Intent i = new Intent(activity, LoadResourceActivity.class);
                    i.putExtra("url", resourceInfo.getSAudio());
                    i.putExtra("title", resourceInfo.getSTitle());
                    i.putExtra("forum", resourceInfo.getFTitle());
                    i.putExtra("imageUrl", resourceInfo.getSThumbPic());
                    i.putExtra("shareUrl", resourceInfo.getShareUrl());
                    startActivity(i);
                } else if ("2".equals(cate)) {
                    Intent intent = new Intent(activity, PlayerResourceActivity.class);
                    // The cast works because the field holds the ArrayList it was created with and
                    // is never reassigned in this class.
                    intent.putParcelableArrayListExtra("ResourceInfoList", (ArrayList<? extends Parcelable>) resources);
                    intent.putExtra("Position", position);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(activity, LoadResourceActivity.class);
                    intent.putExtra("url", resourceInfo.getSAudio());
                    intent.putExtra("title", resourceInfo.getSTitle());
                    intent.putExtra("forum", resourceInfo.getFTitle());
                    intent.putExtra("imageUrl", resourceInfo.getSThumbPic());
                    intent.putExtra("shareUrl", resourceInfo.getShareUrl());
                    startActivity(intent);
                }
            }
        });
        recyclerView.setAdapter(adapter);

        ProgressLayout headerView = new ProgressLayout(activity);
        headerView.setColorSchemeColors(AppUtils.getColor(R.color.app_main_color));
        refreshLayout.setHeaderView(headerView);
        BallPulseView footerView = new BallPulseView(activity);
        footerView.setIndicatorColor(AppUtils.getColor(R.color.app_main_color));
        footerView.setAnimatingColor(AppUtils.getColor(com.wh.tlbfb.qv.R.color.register_green_one_text_color_daylight));
        footerView.setNormalColor(AppUtils.getColor(R.color.app_main_color));
        refreshLayout.setBottomView(footerView);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Load-more needs the last item's sort number as its cursor, so with an empty list
                // nothing is requested.
                if (resources != null && resources.size() > 0) {
                    ResourceInfo.TableBean resourceInfo = resources.get(resources.size() - 1);
                    presenter.loadResources(2, forumCode, resourceInfo.getSortNum(), deviceId);
                }
            }

            @Override
            public void onFinishRefresh() {
                super.onFinishRefresh();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Refresh sends the first item's sort number as a type-1 cursor. An empty list
                // falls back to a full type-0 load with an empty cursor.
                if (resources != null && resources.size() > 0) {
                    ResourceInfo.TableBean resourceInfo = resources.get(0);
                    presenter.loadResources(1, forumCode, resourceInfo.getSortNum(), deviceId);
                } else {
                    presenter.loadResources(0, forumCode, "", deviceId);
                }
            }

            @Override
            public void onFinishLoadMore() {
                super.onFinishLoadMore();
            }
        });

        netWorkLayout.setOnNetWorkClickListener(new NetWorkLayout.NetWorkClickListener() {
            @Override
            public void onNetWorkClick(View view, NetWorkLayout.NetState currentState) {
                // NET_ERROR retries directly. NET_NULL opens the wireless settings while there is
                // still no network and retries once there is. Taps in any other state do nothing.
                if (currentState == NetWorkLayout.NetState.NET_ERROR) {
                    presenter.loadResources(0, forumCode, "", deviceId);
                } else if (currentState == NetWorkLayout.NetState.NET_NULL) {
                    if (!NetworkUtils.isNetworkAvailable()) {
                        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    } else {
                        presenter.loadResources(0, forumCode, "", deviceId);
                    }
                }
            }
        });
    }
}
