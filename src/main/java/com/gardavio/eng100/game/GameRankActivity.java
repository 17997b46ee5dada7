/*
 * Drives a leaderboard screen: a looping banner of message entries sits above a ranking list with
 * three tabs. It creates two presenters of the same type: rankPresenter loads the banner messages
 * through requestMessages, and messagePresenter loads the ranking through requestRank. Results
 * come back through the GameView callbacks showMessage and showRank. currentTab holds "1" to "3"
 * and goes into every rank request. Each tab choice restyles both the inline tab row and a pinned
 * copy that appears while the inline row is scrolled up under the toolbar. NetWorkLayout shows the
 * error state and offers a retry or the wireless settings.
 */
package com.gardavio.eng100.game;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.view.LazyMixedViewPager;
import com.gardavio.eng100.base.view.MixedScrollView;
import com.gardavio.eng100.base.view.MoreTextView;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NoListView;
import com.gardavio.eng100.base.view.RoundImageView;
import com.gardavio.eng100.game.bean.GameMessage;
import com.gardavio.eng100.game.bean.GameRank;

import app.config.ApiUrls;
import app.util.AppUtils;
import app.permission.glide.GlideApi;
import app.game.ui.RankListAdapter;
import app.game.listener.GameView;
import app.game.presenter.GameMessagePresenter;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.gyf.immersionbar.ImmersionBar;

import java.util.List;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;

/**
 * Acts as its own click and touch listener for the toolbar, the tabs, the floating button and the
 * more-messages row, and as the GameView that both presenters report to.
 */
public class GameRankActivity extends BaseActivity implements GameView, View.OnTouchListener {

    private ConstraintLayout toolbarBack;
    private TextView toolbarTitle;
    private MixedScrollView scrollView;
    private ConvenientBanner bannerView;
    private LinearLayout moreMessageLayout;
    /**
     * tabLayout is the tab row inside the scrolling content; tabVisibleLayout is its copy, which
     * the scroll listener shows only once tabLayout nears the top; containerLayout stays hidden
     * until the first messages arrive.
     */
    private RelativeLayout tabLayout, tabVisibleLayout, containerLayout;
    /**
     * Each inline tab has a "Visible" twin in the pinned row, and every selection branch restyles
     * all six so the two rows always match.
     */
    private TextView tabOne, tabTwo, tabThree, tabVisibleOne, tabVisibleTwo, tabVisibleThree;
    private View lineOneIndicator, lineTwoIndicator, lineThreeIndicator;
    private View lineOneVisibleIndicator, lineTwoVisibleIndicator, lineThreeVisibleIndicator;
    private LinearLayout tabContainerOne, tabContainerTwo;
    private LazyMixedViewPager viewPager;
    private FloatingActionButton messageFab;
    /**
     * Read from the launching intent's "ActivityCode" extra and sent unchanged with every request
     * and to every activity started from here; it is null if the extra is absent.
     */
    private String activityCode;
    /**
     * Cached once in initContent so the scroll listener does not look it up on every scroll event.
     */
    private int statusBarHeight;
    /**
     * Calls requestRank only, for the tab in currentTab.
     */
    private GameMessagePresenter messagePresenter;
    /**
     * Calls requestMessages only, at startup and on the NET_ERROR retry.
     */
    private GameMessagePresenter rankPresenter;
    /**
     * The entry list from the latest showMessage call, handed to the banner as its pages.
     */
    private List<GameMessage.TableBean> tableBeans;
    private NetWorkLayout netWorkLayout;
    private NoListView listView;
    /**
     * Starts at "1" to match the tab-one highlight that initContent applies; the tab handlers
     * overwrite it before each requestRank call.
     */
    private String currentTab = "1";

    @Override
    public void initConfig() {

    }

    /**
     * Both presenters get the same token, the simple class name, and both are attached to this
     * activity as their view.
     */
    @Override
    public void initPresenters() {
        rankPresenter = new GameMessagePresenter(this);
        rankPresenter.setToken(getClass().getSimpleName());
        attachPresenter(rankPresenter, this);
        messagePresenter = new GameMessagePresenter(this);
        messagePresenter.setToken(getClass().getSimpleName());
        attachPresenter(messagePresenter, this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_game_rank;
    }

    @Override
    public void initViews() {
        toolbarBack = findViewById(R.id.cons_toolbar_Back);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        scrollView = findViewById(R.id.nestedGameRank);
        bannerView = findViewById(R.id.banner);
        moreMessageLayout = findViewById(R.id.llMoreMessage);
        tabLayout = findViewById(R.id.rlTab);
        tabVisibleLayout = findViewById(R.id.rlTabVisible);
        messageFab = findViewById(R.id.fbMessage);
        lineOneIndicator = findViewById(R.id.lineOneIndicator);
        lineTwoIndicator = findViewById(R.id.lineTwoIndicator);
        lineThreeIndicator = findViewById(R.id.lineThreeIndicator);
        lineOneVisibleIndicator = findViewById(R.id.lineOneVisibleIndicator);
        lineTwoVisibleIndicator = findViewById(R.id.lineTwoVisibleIndicator);
        lineThreeVisibleIndicator = findViewById(R.id.lineThreeVisibleIndicator);
        tabOne = findViewById(R.id.tvTabOne);
        tabTwo = findViewById(R.id.tvTabTwo);
        tabThree = findViewById(R.id.tvTabThree);
        tabVisibleOne = findViewById(R.id.tvTabVisibleOne);
        tabVisibleTwo = findViewById(R.id.tvTabVisibleTwo);
        tabVisibleThree = findViewById(R.id.tvTabVisibleThree);
        containerLayout = findViewById(R.id.rlContainer);
        netWorkLayout = findViewById(R.id.netWorkLayout);
        listView = findViewById(R.id.listView);
        // Only the back area, tab one and tab two get click listeners. Tab three and the pinned
        // tab three are selected only through onTouch.
        toolbarBack.setOnClickListener(this);
        // onTouch reacts on ACTION_DOWN and returns false, so the view still receives the gesture.
        // On tabs one and two the click listener then fires too and repeats the same selection.
        tabOne.setOnTouchListener(this);
        tabTwo.setOnTouchListener(this);
        tabThree.setOnTouchListener(this);
        tabVisibleOne.setOnTouchListener(this);
        tabVisibleTwo.setOnTouchListener(this);
        tabVisibleThree.setOnTouchListener(this);
        moreMessageLayout.setOnTouchListener(this);
        messageFab.setOnTouchListener(this);
        tabOne.setTextColor(AppUtils.getColor(R.color.text_black_color));
        tabTwo.setTextColor(AppUtils.getColor(R.color.text_color_999));
        // INVISIBLE rather than GONE keeps the container's space in the layout until showMessage
        // reveals it.
        containerLayout.setVisibility(View.INVISIBLE);
        tabOne.setOnClickListener(this);
        tabTwo.setOnClickListener(this);
        tabVisibleOne.setOnClickListener(this);
        tabVisibleTwo.setOnClickListener(this);
    }

    @Override
    public void initContent() {
        Intent intent = getIntent();
        if (intent != null) {
            // If the intent or the extra is missing, activityCode stays null and is still passed
            // to the presenters.
            activityCode = intent.getStringExtra("ActivityCode");
        }
        statusBarConfig.titleBar(R.id.toolbar).init();
        statusBarHeight = ImmersionBar.getStatusBarHeight(GameRankActivity.this);
        toolbarTitle.setText("排行榜");
        scrollView.setNeedScroll(true);
        // The pinned tab row is toggled from the inline row's on-screen position, not from
        // scrollY. For example, with a status bar of 72 px and dpToPx(40) returning 120, the limit
        // is 192. An inline row whose top is at y=150 shows the pinned copy, and one at y=300
        // hides it.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // getLocationOnScreen writes x into index 0 and y into index 1; only y is
                // compared.
                int[] location = new int[2];
                tabLayout.getLocationOnScreen(location);
                if (location[1] <= statusBarHeight + AppUtils.dpToPx(40)) {
                    tabVisibleLayout.setVisibility(View.VISIBLE);
                } else {
                    tabVisibleLayout.setVisibility(View.GONE);
                }
            }
        });
        // NET_NULL opens the system wireless settings. NET_ERROR retries only the message request,
        // not the rank request. Any other state does nothing.
        netWorkLayout.setOnNetWorkClickListener(new NetWorkLayout.NetWorkClickListener() {
            @Override
            public void onNetWorkClick(View v, NetWorkLayout.NetState currentState) {
                if (currentState == NetWorkLayout.NetState.NET_NULL) {
                    startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                } else if (currentState == NetWorkLayout.NetState.NET_ERROR) {
                    rankPresenter.requestMessages(userId, activityCode, deviceId);
                }
            }
        });
        // Applies the tab-one selection to both rows at startup. No rank request is made here; the
        // first one comes from onUserInfoReady.
        lineOneIndicator.setVisibility(View.VISIBLE);
        lineTwoIndicator.setVisibility(View.GONE);
        lineThreeIndicator.setVisibility(View.GONE);
        lineOneVisibleIndicator.setVisibility(View.VISIBLE);
        lineTwoVisibleIndicator.setVisibility(View.GONE);
        lineThreeVisibleIndicator.setVisibility(View.GONE);
        tabOne.setTextColor(AppUtils.getColor(R.color.text_black_color));
        tabTwo.setTextColor(AppUtils.getColor(R.color.text_color_999));
        tabThree.setTextColor(AppUtils.getColor(R.color.text_color_999));
        tabVisibleOne.setTextColor(AppUtils.getColor(R.color.text_black_color));
        tabVisibleTwo.setTextColor(AppUtils.getColor(R.color.text_color_999));
        tabVisibleThree.setTextColor(AppUtils.getColor(R.color.text_color_999));
    }

    @Override
    public void onUserInfoLoaded() {

    }

    /**
     * Makes the first data requests. Both use the inherited userId and deviceId, and the rank
     * request uses the current tab, "1" unless a tab was chosen earlier.
     */
    @Override
    public void onUserInfoReady() {
        rankPresenter.requestMessages(userId, activityCode, deviceId);
        messagePresenter.requestRank(userId, activityCode, currentTab, deviceId);
    }

    @Override
    public void showLoading() {
        showLoading2();
    }

    @Override
    public void hideLoading() {
        hideLoading2();
    }

    /**
     * Puts the network layout into its error state, so tapping it re-sends the message request.
     */
    @Override
    public void showRetryView() {
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
    }

    /**
     * Reveals the content container and clears any error state before filling the banner with the
     * returned table.
     */
    @Override
    public void showMessage(GameMessage message) {
        containerLayout.setVisibility(View.VISIBLE);
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        tableBeans = message.getTable();
        // Each banner page is a TableItemHolder inflated from layout_container_message. The banner
        // loops and turns a page every 3000 ms, i.e. every 3 seconds.
        bannerView.setPages(new CBViewHolderCreator() {
            @Override
            public int getLayoutId() {
                return R.layout.layout_container_message;
            }

            @Override
            public TableItemHolder createHolder(View itemView) {
                return new TableItemHolder(itemView);
            }
        }, tableBeans)
                .setCanLoop(true)
                .startTurning(3000L);
    }

    @Override
    public void showMessageDetail(GameMessage message) {

    }

    /**
     * Builds a new adapter for each response, so a tab switch replaces the whole list. The ranking
     * entries and the user's own data are passed to the adapter separately.
     */
    @Override
    public void showRank(GameRank rank) {
        RankListAdapter adapter = new RankListAdapter(activity, rank.getRankData(), rank.getUserData());
        listView.setAdapter(adapter);
    }

    /**
     * Besides showing the text, this switches the network layout to NET_ERROR, so any toast from a
     * presenter also offers the message retry. showWarning shows only the text.
     */
    @Override
    public void showToast(String msg) {
        // Uses the inherited two-argument showMessage, not the GameView showMessage(GameMessage)
        // above.
        showMessage(null, msg);
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
    }

    @Override
    public void showWarning(String msg) {
        showMessage(null, msg);
    }

    /**
     * The base class handles the click first. The tab branches mirror onTouch and store currentTab
     * before requestRank, because the request reads that field.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.cons_toolbar_Back) {
            // The back area behaves like the system back action.
            onBackPressed();
        } else if (id == R.id.tvTabOne || id == R.id.tvTabVisibleOne) {
            currentTab = "1";
            lineOneIndicator.setVisibility(View.VISIBLE);
            lineTwoIndicator.setVisibility(View.GONE);
            lineThreeIndicator.setVisibility(View.GONE);
            lineOneVisibleIndicator.setVisibility(View.VISIBLE);
            lineTwoVisibleIndicator.setVisibility(View.GONE);
            lineThreeVisibleIndicator.setVisibility(View.GONE);
            tabOne.setTextColor(AppUtils.getColor(R.color.text_black_color));
            tabTwo.setTextColor(AppUtils.getColor(R.color.text_color_999));
            tabThree.setTextColor(AppUtils.getColor(R.color.text_color_999));
            tabVisibleOne.setTextColor(AppUtils.getColor(R.color.text_black_color));
            tabVisibleTwo.setTextColor(AppUtils.getColor(R.color.text_color_999));
            tabVisibleThree.setTextColor(AppUtils.getColor(R.color.text_color_999));
            messagePresenter.requestRank(userId, activityCode, currentTab, deviceId);
        } else if (id == R.id.tvTabTwo || id == R.id.tvTabVisibleTwo) {
            currentTab = "2";
            lineOneIndicator.setVisibility(View.GONE);
            lineTwoIndicator.setVisibility(View.VISIBLE);
            lineThreeIndicator.setVisibility(View.GONE);
            lineOneVisibleIndicator.setVisibility(View.GONE);
            lineTwoVisibleIndicator.setVisibility(View.VISIBLE);
            lineThreeVisibleIndicator.setVisibility(View.GONE);
            tabOne.setTextColor(AppUtils.getColor(R.color.text_color_999));
            tabTwo.setTextColor(AppUtils.getColor(R.color.text_black_color));
            tabThree.setTextColor(AppUtils.getColor(R.color.text_color_999));
            tabVisibleOne.setTextColor(AppUtils.getColor(R.color.text_color_999));
            tabVisibleTwo.setTextColor(AppUtils.getColor(R.color.text_black_color));
            tabVisibleThree.setTextColor(AppUtils.getColor(R.color.text_color_999));
            messagePresenter.requestRank(userId, activityCode, currentTab, deviceId);
        } else if (id == R.id.tvTabThree || id == R.id.tvTabVisibleThree) {
            currentTab = "3";
            lineOneIndicator.setVisibility(View.GONE);
            lineTwoIndicator.setVisibility(View.GONE);
            lineThreeIndicator.setVisibility(View.VISIBLE);
            lineOneVisibleIndicator.setVisibility(View.GONE);
            lineTwoVisibleIndicator.setVisibility(View.GONE);
            lineThreeVisibleIndicator.setVisibility(View.VISIBLE);
            tabOne.setTextColor(AppUtils.getColor(R.color.text_color_999));
            tabTwo.setTextColor(AppUtils.getColor(R.color.text_color_999));
            tabThree.setTextColor(AppUtils.getColor(R.color.text_black_color));
            tabVisibleOne.setTextColor(AppUtils.getColor(R.color.text_color_999));
            tabVisibleTwo.setTextColor(AppUtils.getColor(R.color.text_color_999));
            tabVisibleThree.setTextColor(AppUtils.getColor(R.color.text_black_color));
            messagePresenter.requestRank(userId, activityCode, currentTab, deviceId);
        }
    }

    /**
     * Acts only on ACTION_DOWN, so a tab is selected and its ranking requested as soon as the
     * finger lands, before any click fires. The same branches cover both tab rows.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            if (id == R.id.tvTabOne || id == R.id.tvTabVisibleOne) {
                currentTab = "1";
                lineOneIndicator.setVisibility(View.VISIBLE);
                lineTwoIndicator.setVisibility(View.GONE);
                lineThreeIndicator.setVisibility(View.GONE);
                lineOneVisibleIndicator.setVisibility(View.VISIBLE);
                lineTwoVisibleIndicator.setVisibility(View.GONE);
                lineThreeVisibleIndicator.setVisibility(View.GONE);
                tabOne.setTextColor(AppUtils.getColor(R.color.text_black_color));
                tabTwo.setTextColor(AppUtils.getColor(R.color.text_color_999));
                tabThree.setTextColor(AppUtils.getColor(R.color.text_color_999));
                tabVisibleOne.setTextColor(AppUtils.getColor(R.color.text_black_color));
                tabVisibleTwo.setTextColor(AppUtils.getColor(R.color.text_color_999));
                tabVisibleThree.setTextColor(AppUtils.getColor(R.color.text_color_999));
                messagePresenter.requestRank(userId, activityCode, currentTab, deviceId);
            } else if (id == R.id.tvTabTwo || id == R.id.tvTabVisibleTwo) {
                currentTab = "2";
                lineOneIndicator.setVisibility(View.GONE);
                lineTwoIndicator.setVisibility(View.VISIBLE);
                lineThreeIndicator.setVisibility(View.GONE);
                lineOneVisibleIndicator.setVisibility(View.GONE);
                lineTwoVisibleIndicator.setVisibility(View.VISIBLE);
                lineThreeVisibleIndicator.setVisibility(View.GONE);
                tabOne.setTextColor(AppUtils.getColor(R.color.text_color_999));
                tabTwo.setTextColor(AppUtils.getColor(R.color.text_black_color));
                tabThree.setTextColor(AppUtils.getColor(R.color.text_color_999));
                tabVisibleOne.setTextColor(AppUtils.getColor(R.color.text_color_999));
                tabVisibleTwo.setTextColor(AppUtils.getColor(R.color.text_black_color));
                tabVisibleThree.setTextColor(AppUtils.getColor(R.color.text_color_999));
                messagePresenter.requestRank(userId, activityCode, currentTab, deviceId);
            } else if (id == R.id.tvTabThree || id == R.id.tvTabVisibleThree) {
                currentTab = "3";
                lineOneIndicator.setVisibility(View.GONE);
                lineTwoIndicator.setVisibility(View.GONE);
                lineThreeIndicator.setVisibility(View.VISIBLE);
                lineOneVisibleIndicator.setVisibility(View.GONE);
                lineTwoVisibleIndicator.setVisibility(View.GONE);
                lineThreeVisibleIndicator.setVisibility(View.VISIBLE);
                tabOne.setTextColor(AppUtils.getColor(R.color.text_color_999));
                tabTwo.setTextColor(AppUtils.getColor(R.color.text_color_999));
                tabThree.setTextColor(AppUtils.getColor(R.color.text_black_color));
                tabVisibleOne.setTextColor(AppUtils.getColor(R.color.text_color_999));
                tabVisibleTwo.setTextColor(AppUtils.getColor(R.color.text_color_999));
                tabVisibleThree.setTextColor(AppUtils.getColor(R.color.text_black_color));
                messagePresenter.requestRank(userId, activityCode, currentTab, deviceId);
            } else if (id == R.id.fbMessage) {
                Intent intent = new Intent(GameRankActivity.this, EditMessageActivity.class);
                intent.putExtra("ActivityCode", activityCode);
                startActivity(intent);
            } else if (id == R.id.llMoreMessage) {
                Intent intent = new Intent(GameRankActivity.this, MessageActivity.class);
                intent.putExtra("ActivityCode", activityCode);
                startActivity(intent);
            }
        }
        // Returning false leaves the event unconsumed, so the views' own pressed state and click
        // handling still run.
        return false;
    }

    /**
     * Banner page holder for one message entry. It is an inner class because the banner creator in
     * showMessage builds one per page from this activity.
     */
    public class TableItemHolder extends Holder<GameMessage.TableBean> {
        private RoundImageView headerImage;
        private TextView userNameView;
        private TextView schoolNameView;
        private MoreTextView contentView;

        public TableItemHolder(View itemView) {
            super(itemView);
        }

        /**
         * Binds the four child views of the page layout into fields so updateUI can reuse them.
         */
        @Override
        public void initView(View itemView) {
            headerImage = (RoundImageView) itemView.findViewById(R.id.imageHeader);
            userNameView = itemView.findViewById(R.id.tvUserName);
            schoolNameView = itemView.findViewById(R.id.tvSchoolName);
            contentView = itemView.findViewById(R.id.tvMessageContent);
        }

        /**
         * The content view is set to at most two lines with an end ellipsis before its text is
         * set, so a long comment is cut off instead of growing the page.
         */
        @Override
        public void updateUI(GameMessage.TableBean data) {
            contentView.setEllipsize(TextUtils.TruncateAt.END);
            contentView.setMaxLines(2);
            // Loads the avatar from getHeadPic, resolved through ApiUrls.withBaseUrl. The image is
            // center-cropped and sized to a square of the x35 dimension on each side, and the
            // transformed resource is cached on disk.
            GlideApi.withContext(AppUtils.getAppContext())
                    .asDrawable()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .override(AppUtils.getDimensionPixelSize(R.dimen.x35),
                            AppUtils.getDimensionPixelSize(R.dimen.x35))
                    .load(ApiUrls.withBaseUrl(data.getHeadPic()))
                    .into(new SimpleTarget<Drawable>() {

                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            // The callback always writes to this holder's headerImage.
                            headerImage.setImageDrawable(resource);
                        }
                    });
            // Name, school and comment are set straight from the bean.
            userNameView.setText(data.getRealName());
            String schoolName = data.getSchoolName();
            schoolNameView.setText(schoolName);
            contentView.setText(data.getComment());
        }
    }
}
