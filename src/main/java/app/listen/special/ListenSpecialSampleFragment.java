/*
 * Shows a category's sample items in a list and opens ListenSpecialUnitActivity for the item the
 * user taps. initListeners takes the category ID from the "ID" argument and configures a refresh
 * layout with pulling and loading more turned off. onDataLoaded asks ListenSpecialSamplePresenter
 * for that category. The presenter replies through showList or showListError, or with a retry or
 * no-network state, and NetWorkLayout shows which one applies. reloadSamples and updateCateId
 * repeat the request, and updateCateId also stores the new ID back into the arguments.
 */
package app.listen.special;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NoLinearLayoutManager;
import com.wh.listen.special.ListenSpecialUnitActivity;
import com.wh.listen.special.R;
import com.wh.listen.special.bean.ListenSpecialSample;

import app.listen.special.presenter.ListenSpecialSamplePresenter;
import listen.special.question.SampleAdapter;
import app.listener.OnItemClickListener;
import app.ui.dialog.AppFragment;
import app.ui.dialog.BaseRecyclerAdapter;
import listen.special.view.ListenSpecialSampleView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import java.util.ArrayList;
import java.util.List;

import androidx.recyclerview.widget.DefaultItemAnimator;

public class ListenSpecialSampleFragment extends AppFragment implements ListenSpecialSampleView {

    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private NetWorkLayout netWorkLayout;

    /**
     * The list is filled and read by both showList and the click listener, so a tapped position
     * always refers to the list currently shown.
     */
    private List<ListenSpecialSample.TableBean> samples = new ArrayList<>();

    private String cateId;
    /**
     * Presenter
     */
    private ListenSpecialSamplePresenter presenter;

    @Override
    public void initPresenters() {
        presenter = new ListenSpecialSamplePresenter(activity);
        attachPresenter(presenter, this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_refreshlayout;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public void onViewInflated(View root) {
        recyclerView = root.findViewById(R.id.listView);
        refreshLayout = root.findViewById(R.id.refresh_layout);
        netWorkLayout = root.findViewById(R.id.netWorkLayout);
    }

    /**
     * Replaces the content and sets a new adapter on every call instead of notifying the old one.
     * Each click carries cateId, which is read when the click happens, along with the tapped
     * item's ID and name.
     */
    @Override
    public void showList(List<ListenSpecialSample.TableBean> list) {
        if (netWorkLayout != null) {
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        }

        samples.clear();
        samples.addAll(list);

        BaseRecyclerAdapter<ListenSpecialSample.TableBean, SampleAdapter.ViewHolder> adapter = new SampleAdapter(activity, samples);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ListenSpecialSample.TableBean sample = samples.get(position);
                String itemName = sample.getItemName();

                Intent intent = new Intent(activity, ListenSpecialUnitActivity.class);
                intent.putExtra("CateID", cateId);
                intent.putExtra("ItemID", sample.getItemID());
                intent.putExtra("ItemName", itemName);
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Refresh, overscroll and load-more are all turned off, and the listener below only calls the
     * base methods. Zero animation durations and no change animations make a replaced list appear
     * at once.
     */
    private void setupViews() {
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setAutoLoadMore(false);
        NoLinearLayoutManager manager = new NoLinearLayoutManager(activity);
        recyclerView.setLayoutManager(manager);

        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        itemAnimator.setChangeDuration(0);
        itemAnimator.setAddDuration(0);
        itemAnimator.setRemoveDuration(0);
        recyclerView.setItemAnimator(itemAnimator);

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
            }

            @Override
            public void onFinishLoadMore() {
                super.onFinishLoadMore();
            }
        });
    }

    @Override
    public void initListeners() {
        // There is no null check, so this fragment must be created with an arguments bundle. A
        // missing "ID" gives a null cateId, which the first load then sends.
        Bundle bundle = getArguments();
        cateId = bundle.getString("ID");

        setupViews();
    }

    @Override
    public void loadDataInBackground() {
    }

    @Override
    public void onDataLoaded() {
        // This is the first load. Its parameters are the category plus the deviceInfo and localIp
        // fields held by the base fragment.
        presenter.loadSamples(cateId, deviceInfo, localIp);
    }

    @Override
    public void showRetryView() {
        // A retry request shows the empty-data state. Errors arrive through showListError and show
        // the error state instead.
        if (netWorkLayout != null) {
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);
        }
    }

    @Override
    public void showLoading() {
        activity.showLoading2();
    }

    /**
     * The showLoading3 callback has no effect in this fragment.
     */
    @Override
    public void showLoading3() {
    }

    @Override
    public void hideLoading() {
        activity.hideLoading2();
    }

    @Override
    public void showNoNetwork() {
        if (netWorkLayout != null) {
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
        }
    }

    @Override
    public void showListError(String msg) {
        // A failed load shows the message and switches the network layout to its error state.
        showMessage(null, msg);

        if (netWorkLayout != null) {
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
        }
    }

    /**
     * The ID is reread from the arguments, so a value written by updateCateId is used. The
     * presenter check covers calls made before initPresenters has run.
     */
    public void reloadSamples() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            cateId = bundle.getString("ID");
        }

        if (presenter != null) {
            presenter.loadSamples(cateId, deviceInfo, localIp);
        }
    }

    /**
     * Writing the ID into the arguments keeps a later reloadSamples on the same category. The
     * arguments must be non-null here.
     */
    public void updateCateId(String cateId) {
        this.cateId = cateId;
        Bundle bundle = getArguments();
        bundle.putString("ID", cateId);
        if (presenter != null) {
            presenter.loadSamples(cateId, deviceInfo, localIp);
        }
    }
}
