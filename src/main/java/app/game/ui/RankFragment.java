/*
 * Shows a ranking list and acts as the GameView for a GameMessagePresenter attached in
 * initPresenters. The presenter's callbacks drive the screen: showRank builds a fresh RankAdapter
 * from the rank's list and the user's own entry, while the error and empty callbacks switch the
 * NetWorkLayout to matching states. Loading indicators are delegated to the host activity, and the
 * adapter is released when the view is destroyed.
 */
package app.game.ui;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NetWorkLayout.NetState;
import com.gardavio.eng100.base.view.NoLinearLayoutManager;
import com.gardavio.eng100.game.R;
import com.gardavio.eng100.game.bean.GameMessage;
import com.gardavio.eng100.game.bean.GameRank;

import app.ui.dialog.AppFragment;
import app.game.presenter.GameMessagePresenter;
import app.game.listener.GameView;

import java.util.ArrayList;
import java.util.List;
import androidx.recyclerview.widget.DefaultItemAnimator;

public class RankFragment extends AppFragment implements GameView {

    @Override
    public void initData(Bundle bundle) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_recyclerview_container;
    }

    @Override
    public void onViewInflated(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        netWorkLayout = view.findViewById(R.id.netWorkLayout);
    }

    @Override
    public void initPresenters() {
        attachPresenter(presenter = new GameMessagePresenter(activity), this);
    }

    /**
     * Created in initPresenters and attached with this fragment as its view.
     */
    private GameMessagePresenter presenter;
    private RecyclerView recyclerView;
    private List<GameRank.RankDataBean> rankList = new ArrayList<>();
    private RankAdapter rankAdapter;
    private String grade;
    private NetWorkLayout netWorkLayout;

    @Override
    public void initListeners() {
        // Requires arguments to be set; getArguments() returning null would throw here.
        grade = getArguments().getString("grade");
        NoLinearLayoutManager linearLayoutManager = new NoLinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        linearLayoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Fixed size tells RecyclerView that adapter content changes do not alter the
        // RecyclerView's own dimensions.
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        // Change animations are turned off so a rebound row does not cross-fade. The cast holds
        // because the animator is set just before it.
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        netWorkLayout.setOnNetWorkClickListener(new NetWorkLayout.NetWorkClickListener() {
            @Override
            public void onNetWorkClick(View layout, NetWorkLayout.NetState netState) {
                // Only the no-network state opens the wireless settings screen; taps in any other
                // state do nothing here.
                if (netState == NetState.NET_NULL) {
                    // 无网络连接
                    startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                }
            }
        });
    }

    @Override
    public void loadDataInBackground() {
    }

    @Override
    public void onDataLoaded() {
    }

    @Override
    public void showMessage(GameMessage message) {

    }

    @Override
    public void showRetryView() {
        netWorkLayout.setCurrentState(NetState.NET_DATA_EMPTY);
    }

    /**
     * Each result builds a new RankAdapter around the rank's lists and sets the network layout to
     * normal. The user entry must be non-null, since RankAdapter binds it in row 0.
     */
    @Override
    public void showRank(GameRank rank) {
        netWorkLayout.setCurrentState(NetState.NET_NORMAL);
        List<GameRank.RankDataBean> rankData = rank.getRankData();
        GameRank.UserDataBean userData = rank.getUserData();
        rankAdapter = new RankAdapter(activity, rankData, userData);
        recyclerView.setAdapter(rankAdapter);
    }

    @Override
    public void showLoading() {
        activity.showLoading2();
    }

    @Override
    public void hideLoading() {
        activity.hideLoading2();
    }

    /**
     * Any toast from the presenter switches the layout to the error state; the message text itself
     * is not displayed.
     */
    @Override
    public void showToast(String message) {
        netWorkLayout.setCurrentState(NetState.NET_ERROR);
    }

    @Override
    public void showWarning(String message) {

    }

    @Override
    public void showMessageDetail(GameMessage message) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Releases the adapter built by the last showRank; it stays null when no rank has arrived.
        if (rankAdapter != null) {
            rankAdapter.release();
        }
    }
}
