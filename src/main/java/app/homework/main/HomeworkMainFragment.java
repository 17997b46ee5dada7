/*
 * Drives a teacher's homework screen: it loads the teacher's classes, then pages of homework
 * filtered by class and status, and lets the teacher share, preview, edit or delete each homework
 * or open per-class analysis. Loading always runs as a chain: onDataLoaded asks the presenter for
 * classes, showHomeworkClasses then requests the first homework page, and showHomeworkList fills
 * homeworkData and creates or refreshes the adapter. The class filter, status filter and the
 * sortId paging cursor are shared fields; every filter change resets sortId to "0" and reloads
 * from the first page, while load-more passes the last item's sortID. Empty results switch a
 * prompt panel whose create button acts on promptState, and a sticky event bus message reloads the
 * screen and can open a share prompt.
 */
package app.homework.main;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.BallPulseView;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.gardavio.eng100.base.view.LazyViewPager;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NoLinearLayoutManager;
import com.wh.eng100.teacher.hw.R;
import com.wh.teacher.homework.AttachViewPopup;
import com.wh.teacher.homework.ClassAnalysisActivity;
import com.wh.teacher.homework.CreateClassActivity;
import com.wh.teacher.homework.HomeworkBookListActivity;
import com.wh.teacher.homework.HomeworkDownloadActivity;
import com.wh.teacher.homework.SampleListActivity;
import com.wh.teacher.homework.bean.ClassListBean;
import com.wh.teacher.homework.bean.HomeworkBean;
import com.wh.teacher.homework.bean.HomeworkEventBus;
import com.wh.teacher.homework.bean.StatusBean;
import com.wh.teacher.homework.bean.TeacherBookBean;

import androidx.fragment.app.FragmentTransaction;

import app.ui.dialog.AppFragment;
import app.ui.dialog.DoubleButtonDialog;
import app.common.widget.listener.ItemClickListener;
import app.common.widget.listener.Lifecycle2;
import app.util.TextFormatUtil;
import app.util.JsonUtils;
import app.util.NetworkUtils;
import app.util.AppUtils;
import app.util.ToastUtil;
import app.base.share.listener.ShareListenerAdapter;
import app.homework.adapter.ClassFilterAdapter;
import app.homework.adapter.ClassStatusAdapter;
import app.homework.adapter.HomeworkListAdapter;
import app.homework.presenter.HomeworkListPresenter;
import app.homework.view.HomeworkView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lxj.xpopup.interfaces.OnSelectListener;
import androidx.recyclerview.widget.DefaultItemAnimator;
import com.gyf.immersionbar.ImmersionBar;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lxj.xpopup.XPopup;
import org.greenrobot.eventbus.EventBus;

public class HomeworkMainFragment extends AppFragment implements HomeworkView {

    // List data.
    private List<ClassListBean.TableBean> classList = new ArrayList<>();
    /**
     * Built in initListeners in the order all, not started, in progress, ended, so a row position
     * in the status spinner maps straight to an entry here.
     */
    private List<StatusBean> statusList = new ArrayList<>();
    /**
     * Current homework rows; cleared on a first-page load and appended to on load-more, and
     * indexed by the adapter callbacks and the delete path.
     */
    private List<HomeworkBean.TableBean> homeworkData = new ArrayList<>();
    /**
     * Books from showTeacherBooks; the adapter reads them, and an empty list together with empty
     * homeworkData shows the no-homework prompt.
     */
    private List<TeacherBookBean.TableBean> teacherBooks = new ArrayList<>();

    // View references.
    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView homeworkList;
    private LazyViewPager viewPager;
    private RelativeLayout tabBar;
    private LinearLayout classTabLayout;
    private LinearLayout statusTabLayout;
    private ImageView classArrow;
    private ImageView statusArrow;
    private TextView classTabText;
    private TextView statusTabText;
    private LinearLayout promptLayout;
    private RelativeLayout listContainer;
    private TextView promptText;
    private LinearLayout createHomeworkButton;
    private TextView createClassText;
    private LinearLayout spinnerLayout;
    private LinearLayout maskLayer;
    private ListView spinnerList;

    // State flags.
    private int promptState = 0;
    /**
     * Status sent with each homework request: -1 for all, otherwise 0, 1 or 2 as set from
     * statusList.
     */
    private int statusFilter = -1;
    /**
     * Class code sent with each homework request; the class spinner sets this same starting value
     * back when its first row is picked.
     */
    private String classCodeFilter = "000000";
    /**
     * Paging cursor: "0" requests a fresh first page, otherwise it holds the sortID of the last
     * loaded homework.
     */
    private String sortId = "0";
    /**
     * Tracks whether the class spinner is open, so a second tap on the class tab closes it.
     */
    private boolean classExpanded = false;
    /**
     * Same toggle flag for the status spinner.
     */
    private boolean statusExpanded = false;

    /**
     * Created lazily by initHomeworkAdapter on the first data that is not all empty, and released
     * and nulled in onDestroyView.
     */
    private HomeworkListAdapter homeworkAdapter;
    /**
     * Presenter that serves class, homework and delete requests and reports back through the
     * HomeworkView methods below.
     */
    private HomeworkListPresenter presenter;

    /**
     * Holds the most recent delete confirmation dialog opened by openWindowDialog.
     */
    private DoubleButtonDialog backDialog;
    private NetWorkLayout netLayout;
    private ConstraintLayout toolbar;
    private ConstraintLayout backButton;
    private TextView titleText;
    private ConstraintLayout createClassContainer;
    private ImageView logoImage;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_homework_main;
    }

    @Override
    public void initPresenters() {
        // The presenter is tagged with this fragment's class name and attached with this fragment
        // as its view, so its results arrive in the show methods.
        presenter = new HomeworkListPresenter(activity);
        presenter.setToken(getClass().getName());
        attachPresenter(presenter, this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public boolean isNetworkMonitorEnabled() {
        // Returns true so the fragment takes part in network monitoring; onNetworkConnected below
        // reloads data when it is called.
        return true;
    }

    @Override
    public void loadDataInBackground() {
    }

    @Override
    public void showLoading() {
        // Loading indicators are delegated to the hosting activity.
        activity.showLoading2();
    }

    @Override
    public void hideLoading() {
        activity.hideLoading2();
    }

    @Override
    public void showRetryView() {
    }

    @Override
    public void onViewInflated(View contentView) {
        toolbar = contentView.findViewById(R.id.toolbar);
        backButton = contentView.findViewById(R.id.cons_toolbar_Back);
        titleText = contentView.findViewById(R.id.toolbarTitle);
        createClassContainer = contentView.findViewById(R.id.consBtnContainer);
        tabBar = contentView.findViewById(R.id.rlTab);
        classTabText = contentView.findViewById(R.id.tvTabClass);
        statusTabText = contentView.findViewById(R.id.tvTabStatus);
        classArrow = contentView.findViewById(R.id.imageTabClass);
        statusArrow = contentView.findViewById(R.id.imageTabStatus);
        classTabLayout = contentView.findViewById(R.id.llTabClass);
        statusTabLayout = contentView.findViewById(R.id.llTabStatus);
        refreshLayout = contentView.findViewById(R.id.refreshLayout);
        homeworkList = contentView.findViewById(R.id.listView);
        createClassText = contentView.findViewById(R.id.tvCreateClass);
        logoImage = contentView.findViewById(R.id.imageLogo);
        promptLayout = contentView.findViewById(R.id.llPromptContainer);
        maskLayer = contentView.findViewById(R.id.llMaskLayer);
        spinnerLayout = contentView.findViewById(R.id.llSpinner);
        spinnerList = contentView.findViewById(R.id.listSpinner);
        listContainer = contentView.findViewById(R.id.rlListView);
        createHomeworkButton = contentView.findViewById(R.id.btnCreateHomework);
        promptText = contentView.findViewById(R.id.tvPrompt);
        netLayout = contentView.findViewById(R.id.netWorkLayout);

        // The back button is hidden here, and every clickable view is routed to onClick, which
        // switches on the view id.
        backButton.setVisibility(View.GONE);
        createClassContainer.setOnClickListener(this);
        classTabLayout.setOnClickListener(this);
        statusTabLayout.setOnClickListener(this);
        createHomeworkButton.setOnClickListener(this);
        maskLayer.setOnClickListener(this);
    }

    @Override
    public void initListeners() {
        // Sets the title, status bar and refresh layout, then fills statusList and wires the
        // network retry view.
        titleText.setText("作业管理");
        initStatusBar();
        initRefreshLayout();

        StatusBean all = new StatusBean();
        all.setStatus(-1);
        all.setStatusName("全部状态");
        StatusBean notStarted = new StatusBean();
        notStarted.setStatus(0);
        notStarted.setStatusName("未开始");
        StatusBean inProgress = new StatusBean();
        inProgress.setStatus(1);
        inProgress.setStatusName("进行中");
        StatusBean ended = new StatusBean();
        ended.setStatus(2);
        ended.setStatusName("已结束");
        statusList.add(all);
        statusList.add(notStarted);
        statusList.add(inProgress);
        statusList.add(ended);

        netLayout.setOnNetWorkClickListener(new NetWorkLayout.NetWorkClickListener() {
            @Override
            public void onNetWorkClick(View v, NetWorkLayout.NetState currentStatus) {
                // With no connection the tap opens the system wireless settings; once the network
                // is back, or after a request error, the tap simply restarts the load chain.
                if (currentStatus == NetWorkLayout.NetState.NET_NULL) {
                    if (!NetworkUtils.isNetworkAvailable()) {
                        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    } else {
                        onDataLoaded();
                    }
                } else if (currentStatus == NetWorkLayout.NetState.NET_ERROR) {
                    onDataLoaded();
                }
            }
        });
    }

    @Override
    public void onNetworkConnected() {
        super.onNetworkConnected();
        // Reconnecting restarts the full load from the class list.
        onDataLoaded();
    }

    @Override
    public void onDataLoaded() {
        if (NetworkUtils.isNetworkAvailable()) {
            // Only the class list is requested here; the homework page follows from
            // showHomeworkClasses once classes arrive.
            presenter.loadClassList(deviceInfo, localIp);
        } else {
            // Offline, no request is made and the network layout shows its no-network state
            // instead.
            netLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
        }
    }

    private void initStatusBar() {
        immersionBar = ImmersionBar.with(this);
        // The title bar is passed so its padding accounts for the status bar; the navigation bar
        // colour is only applied on Android O and later.
        immersionBar.titleBar(toolbar)
                .statusBarColor(R.color.statusBarTranslateColor)
                .statusBarDarkFont(true)
                .flymeOSStatusBarFontColor(R.color.statusBarFontColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            immersionBar.navigationBarColor(R.color.navigationBarColor);
        }
        immersionBar.init();
    }

    private void showHomeworkPrompt(String message) {
        // Opens the prompt dialog as a child fragment; its onStart callback shares the homework
        // described by the message, and onStop does nothing.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        HomeworkPromptDialog dialog = new HomeworkPromptDialog();
        transaction.add(dialog, "homeworkPromptDialog");
        transaction.setTransition(4097);
        transaction.commitAllowingStateLoss();
        dialog.setOnActionEventListener(new Lifecycle2() {
            @Override
            public void onStart() {
                // The message is treated as URL-encoded share JSON, the same form as a homework's
                // share info.
                shareFromJson(message);
            }

            @Override
            public void onStop() {
            }
        });
    }

    private void initHomeworkAdapter() {
        // No homework and no teacher book: show the prompt with promptState 1, so the create button
        // leads to the book list.
        if (homeworkData.size() == 0 && teacherBooks.size() == 0) {
            promptLayout.setVisibility(View.VISIBLE);
            createClassContainer.setVisibility(View.VISIBLE);
            createClassText.setText("布置作业");
            promptState = 1;
            promptText.setText(AppUtils.getString(R.string.NotHaveClassPrompt));
            listContainer.setVisibility(View.GONE);
            createHomeworkButton.setVisibility(View.GONE);
        } else {
            promptLayout.setVisibility(View.GONE);
            listContainer.setVisibility(View.VISIBLE);
            if (homeworkData.size() == 0) {
                createHomeworkButton.setVisibility(View.VISIBLE);
            }

            // The adapter keeps the same list objects as this fragment, so later changes to these
            // lists need only notifyDataSetChanged.
            homeworkAdapter = new HomeworkListAdapter(activity, homeworkData);
            homeworkAdapter.setBookList(teacherBooks);
            homeworkAdapter.setClassList(classList);
            homeworkAdapter.setOnClickActionListener(new ItemClickListener() {
                @Override
                public void onItemClick(View view, int clickType, int position) {
                    // Click type 1 on a row opens its action menu anchored at the clicked view;
                    // other click types are ignored here.
                    if (clickType == 1) {
                        final HomeworkBean.TableBean homework = homeworkData.get(position);
                        showItemMenu(position, view, homework);
                    }
                }
            });
            homeworkAdapter.setOnActionItemClickListener(new HomeworkListAdapter.OnActionItemClickListener() {
                @Override
                public void onActionClick(int type, int groupPos, int childPos) {
                    // Type 1 is a book row: groupPos indexes teacherBooks and childPos indexes
                    // classList, and the sample list opens for that class and book.
                    if (type == 1) {
                        TeacherBookBean.TableBean book = teacherBooks.get(groupPos);
                        ClassListBean.TableBean classItem = classList.get(childPos);
                        Intent intent = new Intent(activity, SampleListActivity.class);
                        // The grade and class names are joined with no separator, so grade "Grade
                        // 3" and class "Class 2" give "Grade 3Class 2".
                        String classString = classItem.getGradeStr().concat(classItem.getClassStr());
                        intent.putExtra("GradeClassStr", classString);
                        intent.putExtra("StuCount", classItem.getStuCount());
                        intent.putExtra("BookName", book.getBookName());
                        intent.putExtra("BookCode", book.getBookCode());
                        intent.putExtra("ClassCode", classItem.getClassCode());
                        intent.putExtra("ClassStr", classItem.getClassStr());
                        intent.putExtra("GradeStr", classItem.getGradeStr());
                        intent.putExtra("ShareInfo", classItem.getShareInfo());
                        intent.putExtra("SchoolStr", classItem.getSchoolName());
                        intent.putExtra("AnswerType", "2");
                        startActivity(intent);
                    } else {
                        HomeworkBean.TableBean homework = homeworkData.get(groupPos);
                        HomeworkBean.TableBean.ClassListBean classItem = homework.getClassList().get(childPos);
                        Intent intent = new Intent(activity, ClassAnalysisActivity.class);
                        // Per-class figures come from the class entry, while full mark, ids,
                        // status and titles come from the homework itself.
                        intent.putExtra("GradeClassStr", classItem.getClassStr());
                        intent.putExtra("StuCount", classItem.getStuCount());
                        intent.putExtra("AnsweredCount", classItem.getAnsweredCount());
                        intent.putExtra("AverMark", classItem.getAverMark());
                        intent.putExtra("FullMark", homework.getFullMark());
                        intent.putExtra("ClassCode", classItem.getClassCode());
                        intent.putExtra("WorkID", homework.getWorkID());
                        intent.putExtra("Status", homework.getStatus());
                        intent.putExtra("QuestionCode", homework.getQuestionCode());
                        intent.putExtra("WorkType", homework.getWorkType());
                        intent.putExtra("QuestionTitle", homework.getQuestionTitle());
                        intent.putExtra("BookCode", homework.getBookCode());
                        startActivity(intent);
                    }
                }
            });
            homeworkList.setAdapter(homeworkAdapter);
        }
    }

    /**
     * Both filters share one spinner list and mask; opening this one replaces the spinner adapter
     * with the class rows and marks the current selection.
     */
    private void showClassFilter() {
        spinnerLayout.setVisibility(View.VISIBLE);
        maskLayer.setVisibility(View.VISIBLE);
        ClassFilterAdapter adapter = new ClassFilterAdapter(classList);
        adapter.setSelectedCode(classCodeFilter);
        spinnerList.setAdapter(adapter);
        spinnerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is the all-classes row, so the rows are offset by one from classList:
                // picking row 3 selects classList.get(2).
                if (position == 0) {
                    classCodeFilter = "000000";
                    classTabText.setText("全部班级");
                } else {
                    ClassListBean.TableBean selectedClass = classList.get(position - 1);
                    classCodeFilter = selectedClass.getClassCode();
                    String gradeStr = selectedClass.getGradeStr();
                    String classStr = selectedClass.getClassStr();
                    classTabText.setText(gradeStr.concat(classStr));
                }
                // Closing the spinner resets both arrows, because only one spinner is shown at a
                // time.
                spinnerLayout.setVisibility(View.GONE);
                maskLayer.setVisibility(View.GONE);
                classArrow.setImageResource(R.drawable.ic_arrow_down);
                statusArrow.setImageResource(R.drawable.ic_arrow_down);
                classExpanded = false;
                // Changing the filter restarts paging: the cursor goes back to "0", load-more is
                // re-enabled in case an earlier empty page turned it off, and page 0 is requested.
                sortId = "0";
                if (refreshLayout != null) {
                    refreshLayout.setEnableLoadmore(true);
                    refreshLayout.setAutoLoadMore(true);
                }
                if (homeworkAdapter != null) {
                    homeworkAdapter.setEmptyText("没有更多");
                    homeworkAdapter.setMoreEnabled(false);
                }
                presenter.loadHomework(0, deviceInfo, localIp, statusFilter, classCodeFilter, sortId);
            }
        });
    }

    /**
     * Same flow as showClassFilter, but with statusList and no header offset, so the picked row is
     * used directly.
     */
    private void showStatusFilter() {
        spinnerLayout.setVisibility(View.VISIBLE);
        maskLayer.setVisibility(View.VISIBLE);
        ClassStatusAdapter adapter = new ClassStatusAdapter(statusList);
        adapter.setSelectedStatus(statusFilter);
        spinnerList.setAdapter(adapter);
        spinnerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StatusBean selectedStatus = statusList.get(position);
                // The chosen status value is kept for every later homework request, including
                // load-more.
                statusFilter = selectedStatus.getStatus();
                String statusName = selectedStatus.getStatusName();
                statusTabText.setText(statusName);
                spinnerLayout.setVisibility(View.GONE);
                maskLayer.setVisibility(View.GONE);
                classArrow.setImageResource(R.drawable.ic_arrow_down);
                statusArrow.setImageResource(R.drawable.ic_arrow_down);
                statusExpanded = false;
                sortId = "0";
                if (refreshLayout != null) {
                    refreshLayout.setEnableLoadmore(true);
                    refreshLayout.setAutoLoadMore(true);
                }
                if (homeworkAdapter != null) {
                    homeworkAdapter.setEmptyText("没有更多");
                    homeworkAdapter.setMoreEnabled(false);
                }
                presenter.loadHomework(0, deviceInfo, localIp, statusFilter, classCodeFilter, sortId);
            }
        });
    }

    /**
     * Pull-down reloads the whole chain from the class list; scrolling to the bottom loads the
     * next page through onLoadMore.
     */
    private void initRefreshLayout() {
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setAutoLoadMore(true);
        ProgressLayout headerView = new ProgressLayout(activity);
        headerView.setColorSchemeColors(AppUtils.getColor(R.color.app_main_color));
        refreshLayout.setHeaderView(headerView);
        BallPulseView footerView = new BallPulseView(activity);
        footerView.setIndicatorColor(AppUtils.getColor(R.color.app_main_color));
        footerView.setAnimatingColor(AppUtils.getColor(R.color.app_main_color));
        footerView.setNormalColor(AppUtils.getColor(R.color.app_main_color));
        refreshLayout.setBottomView(footerView);
        homeworkList.setLayoutManager(new NoLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        // All item animations are switched off so the whole-list refreshes from
        // notifyDataSetChanged redraw without animating rows.
        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setSupportsChangeAnimations(false);
        animator.setChangeDuration(0L);
        animator.setAddDuration(0L);
        animator.setRemoveDuration(0L);
        homeworkList.setItemAnimator(animator);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout layout) {
                super.onRefresh(layout);
                onDataLoaded();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout layout) {
                super.onLoadMore(layout);
                // With nothing loaded there is no cursor, so load-more falls back to a fresh first
                // page with sortId "0".
                if (homeworkData.size() == 0) {
                    sortId = "0";
                    if (layout != null) {
                        layout.setEnableLoadmore(true);
                        layout.setAutoLoadMore(true);
                    }
                    if (homeworkAdapter != null) {
                        homeworkAdapter.setEmptyText("没有更多");
                        homeworkAdapter.setMoreEnabled(false);
                    }
                    presenter.loadHomework(0, deviceInfo, localIp, statusFilter, classCodeFilter, sortId);
                } else {
                    // Otherwise the last item's sortID is the cursor and type 1 asks for an
                    // appended page: with a last item whose sortID is "57", the call is
                    // loadHomework(1, ..., "57").
                    HomeworkBean.TableBean lastItem = homeworkData.get(homeworkData.size() - 1);
                    sortId = lastItem.getSortID();
                    presenter.loadHomework(1, deviceInfo, localIp, statusFilter, classCodeFilter, sortId);
                }
            }
        });
    }

    private void showItemMenu(int index, View anchor, HomeworkBean.TableBean homework) {
        // The menu depends on the homework status and type and starts from all four actions.
        String status = homework.getStatus();
        String workType = homework.getWorkType();
        String[] actions = {"分享", "预览", "编辑", "删除"};
        // Status "0" keeps all four actions, "1" drops delete, "2" keeps only preview and delete,
        // and any other status keeps the default four.
        if ("0".equals(status)) {
            actions = new String[]{"分享", "预览", "编辑", "删除"};
        } else if ("1".equals(status)) {
            actions = new String[]{"分享", "预览", "编辑"};
        } else if ("2".equals(status)) {
            actions = new String[]{"预览", "删除"};
        }
        // Work type "15" overrides the status choice: a homework with status "2" and type "15"
        // still shows only share and edit.
        if ("15".equals(workType)) {
            actions = new String[]{"分享", "编辑"};
        }

        XPopup.Builder builder = new XPopup.Builder(activity)
                .autoDismiss(true)
                .dismissOnBackPressed(true)
                .dismissOnTouchOutside(true)
                .hasShadowBg(true)
                .atView(anchor)
                .offsetY(AppUtils.getDimensionPixelSize(R.dimen.x20));
        // The shadow colour is set on XPopup itself rather than on this builder.
        XPopup.setShadowBgColor(AppUtils.getColor(R.color.translate_color_55555555));
        AttachViewPopup attachPopup = (AttachViewPopup) builder.asCustom(new AttachViewPopup(activity));
        attachPopup.setStringData(actions, null);
        attachPopup.setOnSelectListener(new OnSelectListener() {
            @Override
            public void onSelect(int itemPos, String action) {
                // Actions are matched by their label text, so these strings must equal the ones in
                // the actions arrays above.
                if ("分享".equals(action)) {
                    String shareInfo = homework.getShareInfo();
                    shareFromJson(shareInfo);
                } else if ("预览".equals(action)) {
                    openDownloadPage(homework);
                } else if ("编辑".equals(action)) {
                    openEditPage(homework);
                } else {
                    if ("删除".equals(action)) {
                        // The list index is passed along so the row can be removed once the
                        // presenter confirms the delete.
                        requestDeleteHomework(index, homework);
                    }
                }
            }
        });
        attachPopup.show();
    }

    private void shareFromJson(String json) {
        // The stored share info is URL-encoded JSON; it is decoded and parsed into ShareInfo
        // before building the share card.
        json = TextFormatUtil.urlDecode(json);
        HomeworkBean.ShareInfo shareInfo = JsonUtils.fromJson(json, HomeworkBean.ShareInfo.class);
        shareHomework(shareInfo);
    }

    private void shareHomework(HomeworkBean.ShareInfo shareInfo) {
        // The share board lists QQ, Qzone and three WeChat targets; only share errors are handled,
        // with a toast.
        SHARE_MEDIA[] platforms = new SHARE_MEDIA[]{SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE};
        ShareAction action = new ShareAction(activity).setDisplayList(platforms).setCallback(new ShareListenerAdapter() {
            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                super.onError(platform, t);
                ToastUtil.showToast("分享失败");
            }
        });
        String pageUrl = shareInfo.getPageUrl();
        String shareImageUrl = shareInfo.getShareImage();
        // The card is a web link with title, text and a thumbnail loaded from the share image URL,
        // shown on a board with rounded square items.
        UMImage image = new UMImage(activity, shareImageUrl);
        UMWeb web = new UMWeb(pageUrl, shareInfo.getShareTitle(), shareInfo.getShareContent(), image);
        action.withMedia(web);
        ShareBoardConfig config = new ShareBoardConfig();
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_ROUNDED_SQUARE);
        action.open(config);
    }

    private void openDownloadPage(HomeworkBean.TableBean homework) {
        Intent intent = new Intent(activity, HomeworkDownloadActivity.class);
        intent.putExtra("WorkID", homework.getWorkID());
        intent.putExtra("WorkType", homework.getWorkType());
        // Action type 1 is passed to the download screen for a preview, which opens with a fade.
        intent.putExtra("ActionType", 1);
        startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void openEditPage(HomeworkBean.TableBean homework) {
        // The edit title is the module name, with the special item appended after a dash when
        // present: module "Unit 1" and item "Listening" give "Unit 1-Listening".
        String specialItem = homework.getSpecialItemName();
        String moduleName = homework.getModuleName();
        String bookTitle = moduleName;
        if (!TextUtils.isEmpty(specialItem)) {
            bookTitle = moduleName.concat("-".concat(specialItem));
        }
        // The edit screen is reached by router path and receives the homework's titles, times, id
        // and status as string extras.
        ARouter.getInstance().build("/homework/edit").withString("bookTitle", bookTitle).withString("questionTitle", homework.getQuestionTitle()).withString("beginTimeStr", homework.getBeginTime()).withString("endTimeStr", homework.getEndTime()).withString("createTime", homework.getCreateTime()).withString("workID", homework.getWorkID()).withString("status", homework.getStatus()).navigation();
    }

    private void requestDeleteHomework(final int index, final HomeworkBean.TableBean homework) {
        // The delete request is sent from the dialog listener's onStop callback; onStart does
        // nothing.
        openWindowDialog(new Lifecycle2() {
            @Override
            public void onStop() {
                presenter.removeHomework(index, homework.getWorkID(), deviceInfo, localIp);
            }

            @Override
            public void onStart() {
            }
        });
    }

    // Asks the user to confirm deleting a homework.
    private void openWindowDialog(Lifecycle2 listener) {
        // The dialog is added with commitNow, so it is in the fragment manager before the listener
        // is attached on the next lines.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        backDialog = new DoubleButtonDialog();
        Bundle bundle = new Bundle();
        bundle.putString("Title", "提示");
        bundle.putString("Content", "确定要删除作业吗？");
        bundle.putString("ActionLeft", "取消");
        bundle.putString("ActionRight", "确定");
        bundle.putString("BtnHightLight", "Right");
        backDialog.setArguments(bundle);
        transaction.add(backDialog, "backwindowdialog");
        transaction.setTransition(4097);
        transaction.commitNowAllowingStateLoss();
        backDialog.setOnActionEventListener(listener);
    }

    @Override
    public void showTeacherBooks(List<TeacherBookBean.TableBean> books) {
        // A books response counts as a successful load, so the network layout returns to normal.
        netLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        teacherBooks.clear();
        teacherBooks.addAll(books);
        // This repeats the empty check of initHomeworkAdapter: with no homework and no books the
        // prompt leads to the book list and refreshing stops.
        if (homeworkData.size() == 0 && teacherBooks.size() == 0) {
            promptLayout.setVisibility(View.VISIBLE);
            createClassText.setText("布置作业");
            promptState = 1;
            promptText.setText(AppUtils.getString(R.string.NotHaveClassPrompt));
            listContainer.setVisibility(View.GONE);
            createHomeworkButton.setVisibility(View.GONE);
            if (refreshLayout != null) {
                refreshLayout.finishRefreshing();
            }
        } else {
            // With data present, an existing adapter gets the new book and class lists; without
            // one, the adapter is created now.
            if (homeworkAdapter != null) {
                homeworkAdapter.setBookList(teacherBooks);
                homeworkAdapter.setClassList(classList);
                homeworkAdapter.notifyDataSetChanged();
            } else {
                initHomeworkAdapter();
            }
        }
    }

    @Override
    public void showHomeworkMessage(String message) {
        // A message from the presenter is treated as a failed load: the error state is shown and
        // refreshing stops.
        netLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
        if (refreshLayout != null) {
            refreshLayout.finishRefreshing();
        }
        ToastUtil.showToast(message);
    }

    @Override
    public void showHomeworkClasses(List<ClassListBean.TableBean> classes) {
        // The class list is replaced on every response, so later filter rows and student counts
        // use the newest classes.
        classList.clear();
        classList.addAll(classes);
        // With at least one class the tab bar appears and a fresh first homework page is requested
        // with the current filters.
        if (classList.size() > 0) {
            tabBar.setVisibility(View.VISIBLE);
            promptLayout.setVisibility(View.GONE);
            sortId = "0";
            if (refreshLayout != null) {
                refreshLayout.setEnableLoadmore(true);
                refreshLayout.setAutoLoadMore(true);
            }
            if (homeworkAdapter != null) {
                homeworkAdapter.setEmptyText("没有更多");
                homeworkAdapter.setMoreEnabled(false);
            }
            presenter.loadHomework(0, deviceInfo, localIp, statusFilter, classCodeFilter, sortId);
        } else {
            // With no classes, promptState 0 makes the prompt button open the create-class screen,
            // and no homework request is sent.
            promptState = 0;
            tabBar.setVisibility(View.GONE);
            promptText.setText(AppUtils.getString(R.string.DontCreateClassPrompt));
            promptLayout.setVisibility(View.VISIBLE);
            createClassContainer.setVisibility(View.VISIBLE);
            createClassText.setText("创建班级");
            if (refreshLayout != null) {
                refreshLayout.finishRefreshing();
            }
        }
    }

    @Override
    public void showHomeworkList(int type, List<HomeworkBean.TableBean> data) {
        netLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        // Type 0 is a first page and replaces the list; type 1 from load-more appends to it.
        if (type == 0) {
            homeworkData.clear();
        }
        if (refreshLayout != null) {
            refreshLayout.finishRefreshing();
        }

        homeworkData.addAll(data);
        promptLayout.setVisibility(View.GONE);
        if (type == 0) {
            // An empty first page shows the no-homework prompt and hides the list; a later
            // appended page never changes the prompt.
            if (homeworkData.size() == 0) {
                promptLayout.setVisibility(View.VISIBLE);
                createClassContainer.setVisibility(View.VISIBLE);
                homeworkList.setVisibility(View.GONE);
                promptText.setText(AppUtils.getString(R.string.NotHaveClassPrompt));
            } else {
                promptLayout.setVisibility(View.GONE);
                createClassContainer.setVisibility(View.VISIBLE);
                homeworkList.setVisibility(View.VISIBLE);
            }
        }
        if (refreshLayout != null) {
            refreshLayout.finishLoadmore();
            refreshLayout.finishRefreshing();
        }

        // An empty page means nothing more to fetch, so load-more is switched off until a filter
        // change or first-page load turns it back on.
        if (data.size() == 0) {
            if (refreshLayout != null) {
                refreshLayout.setEnableLoadmore(false);
                refreshLayout.setAutoLoadMore(false);
            }
            if (homeworkAdapter != null) {
                homeworkAdapter.setEmptyText("没有更多");
                homeworkAdapter.setMoreEnabled(true);
            }
        }

        // Student counts are filled in on each homework's class entries by matching class codes
        // against classList, so a class missing from classList keeps the count it came with.
        for (HomeworkBean.TableBean homework : data) {
            List<HomeworkBean.TableBean.ClassListBean> subList = homework.getClassList();
            for (HomeworkBean.TableBean.ClassListBean subItem : subList) {
                String classCode = subItem.getClassCode();
                for (ClassListBean.TableBean classItem : classList) {
                    if (classCode.equals(classItem.getClassCode())) {
                        subItem.setStuCount(classItem.getStuCount());
                    }
                }
            }
        }

        // After any successful list load the create-homework button is shown and enabled.
        createHomeworkButton.setVisibility(View.VISIBLE);
        createHomeworkButton.setEnabled(true);
        if (homeworkAdapter != null) {
            homeworkAdapter.notifyDataSetChanged();
        } else {
            initHomeworkAdapter();
        }

        // After a first page the list scrolls back to the top; the scroll is posted so it runs
        // after the adapter update has been laid out.
        if (type == 0) {
            homeworkList.post(new Runnable() {
                @Override
                public void run() {
                    homeworkList.smoothScrollToPosition(0);
                }
            });
        }
    }

    @Override
    public void showHomeworkPosition(int position) {
        if (homeworkAdapter != null) {
            // The position is the list index passed to removeHomework from the menu; nothing is
            // removed if the adapter has been released.
            homeworkData.remove(position);
            homeworkAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showHomeworkNote(String message) {
        showMessage(null, message);
    }

    @Override
    public void showHomeworkTip(String message) {
        ToastUtil.showToast(message);
        // The error state only replaces the screen when no homework is loaded, so an existing list
        // stays visible after a failed load-more.
        if (homeworkData.size() == 0) {
            netLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
        }
        if (refreshLayout != null) {
            refreshLayout.finishLoadmore();
            refreshLayout.finishRefreshing();
        }
    }

    @Override
    public void showHomeworkError(String message) {
        ToastUtil.showToast(message);
        if (refreshLayout != null) {
            refreshLayout.finishRefreshing();
        }
        // Likewise the error state is only shown when no books have been loaded.
        if (teacherBooks.size() == 0) {
            netLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        // The prompt button acts on promptState: 0 opens class creation, 1 opens the book list;
        // both require a network connection.
        if (id == R.id.consBtnContainer) {
            if (promptState == 0) {
                if (NetworkUtils.isNetworkAvailable()) {
                    startActivity(new Intent(activity, CreateClassActivity.class));
                } else {
                    showMessage(null, "请检查网络！");
                }
            } else if (promptState == 1) {
                if (NetworkUtils.isNetworkAvailable()) {
                    startActivity(new Intent(activity, HomeworkBookListActivity.class));
                    activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                } else {
                    showMessage(null, "请检查网络！");
                }
            }
        } else if (id == R.id.llTabStatus) {
            // Opening the status spinner clears the class flag, since the shared spinner now shows
            // status rows and the next class tab tap must reopen it.
            classExpanded = false;
            if (!statusExpanded) {
                statusExpanded = true;
                showStatusFilter();
                statusArrow.setImageResource(R.drawable.ic_arrow_up);
            } else {
                statusExpanded = false;
                spinnerLayout.setVisibility(View.GONE);
                maskLayer.setVisibility(View.GONE);
                statusArrow.setImageResource(R.drawable.ic_arrow_down);
            }
        } else if (id == R.id.llTabClass) {
            // The mirror case: opening the class spinner clears the status flag.
            statusExpanded = false;
            if (!classExpanded) {
                classExpanded = true;
                showClassFilter();
                classArrow.setImageResource(R.drawable.ic_arrow_up);
            } else {
                classExpanded = false;
                spinnerLayout.setVisibility(View.GONE);
                maskLayer.setVisibility(View.GONE);
                classArrow.setImageResource(R.drawable.ic_arrow_down);
            }
        } else if (id == R.id.llMaskLayer) {
            // Tapping the mask closes whichever spinner is open and resets both flags and arrows.
            classExpanded = false;
            statusExpanded = false;
            classArrow.setImageResource(R.drawable.ic_arrow_down);
            statusArrow.setImageResource(R.drawable.ic_arrow_down);
            spinnerLayout.setVisibility(View.GONE);
            maskLayer.setVisibility(View.GONE);
        } else if (id == R.id.btnCreateHomework) {
            if (NetworkUtils.isNetworkAvailable()) {
                startActivity(new Intent(activity, HomeworkBookListActivity.class));
                activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            } else {
                showMessage(null, "请检查网络！");
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The adapter is released and nulled before the view goes away, so the next view builds a
        // new one through initHomeworkAdapter.
        if (homeworkAdapter != null) {
            homeworkAdapter.release();
            homeworkAdapter = null;
        }
        super.onDestroyView();
    }

    /**
     * Sticky events delivered on the main thread; the event is removed at once so it is handled
     * only one time.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventHomework(HomeworkEventBus bean) {
        EventBus.getDefault().removeStickyEvent(bean);
        // Type 1 reloads the screen, and a non-empty data string is treated as share JSON for the
        // prompt dialog.
        if (bean.getType() == 1) {
            onDataLoaded();
            String message = bean.getData();
            if (!TextUtils.isEmpty(message)) {
                showHomeworkPrompt(message);
            }
        }
    }
}
