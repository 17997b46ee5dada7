/*
 * Shows listening-practice categories grouped by grade, as three tabs over a fragment pager.
 * onUserInfoReady and onNetworkConnected ask the presenter to load the full table, and the result
 * comes back through showList. showList stores every row in allTypes and one row per grade in
 * gradeTypes, then initPages filters allTypes to a single grade in typeList. The first three
 * entries of typeList feed the three tab titles and the three fragments' "ID" arguments. Picking
 * another grade in the dialog refilters typeList and calls refreshViews, and an EventBus refresh
 * of type 1 reapplies the stored tab. initViews must run before any result arrives, because both
 * rebinding methods use the views it finds.
 */
package com.wh.listen.special;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.view.LazyMixedViewPager;
import com.gardavio.eng100.base.view.LazyViewPager;
import com.gardavio.eng100.base.view.MixedScrollView;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.wh.listen.special.bean.EventBusRefresh;
import com.wh.listen.special.bean.ListenSpecialType;

import androidx.fragment.app.FragmentTransaction;

import app.util.AppUtils;
import app.listen.special.GradeChangeDialog;
import app.listen.special.ListenSpecialSampleFragment;
import listen.special.question.FragmentListPagerAdapter;
import app.listen.special.presenter.ListenSpecialTypePresenter;
import listen.special.view.ListenSpecialTypeView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ListenSpecialActivity extends BaseActivity implements ListenSpecialTypeView {

    private TextView toolbarTitle;
    private ConstraintLayout backButton;
    private ConstraintLayout toolbar;
    private LinearLayout topContainer;
    private ImageView imageIcon;
    private ImageView rightBackImage;
    private LinearLayout branoViaOneLayout;
    private TextView branoViaTitleOne;
    private LinearLayout branoViaTwoLayout;
    private TextView branoViaTitleTwo;
    private LinearLayout branoViaThreeLayout;
    private TextView branoViaTitleThree;
    private LazyMixedViewPager viewPager;
    private MixedScrollView scrollView;
    private NetWorkLayout netWorkLayout;
    private RelativeLayout specialTypeLayout;
    private TextView specialTitleView;

    /**
     * Index into gradeTypes of the grade on screen. initPages resets it to 0, and it is passed to
     * the grade dialog as "Position". onGradeSelected compares against it so that picking the
     * grade already shown does no refiltering.
     */
    private int currentPosition = 0;
    private ListenSpecialSampleFragment firstFragment;
    private ListenSpecialSampleFragment secondFragment;
    private ListenSpecialSampleFragment thirdFragment;
    private FragmentListPagerAdapter pagerAdapter;
    /**
     * Filled only once, while still empty, with the three fragment instances. The adapter is built
     * on this same list, so later loads keep those instances and only change their "ID" argument.
     */
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * Last tab given to selectTab. initPages and refreshViews both reset it to 0 through
     * selectTab(0).
     */
    private int selectedTab = 0;
    /**
     * Full table from the latest non-empty showList, kept so a grade change can refilter without
     * another load.
     */
    private List<ListenSpecialType.TableBean> allTypes = new ArrayList<>();
    /**
     * One row per grade, from presenter.distinctByGrade. These rows become the grade dialog's
     * list, and a dialog position indexes this list.
     */
    private List<ListenSpecialType.TableBean> gradeTypes = new ArrayList<>();
    /**
     * Rows of the current grade. Indices 0, 1 and 2 are read without bounds checks in initPages
     * and refreshViews, so the filtered list needs at least three rows or get throws
     * IndexOutOfBoundsException.
     */
    private List<ListenSpecialType.TableBean> typeList = new ArrayList<>();
    private ListenSpecialTypePresenter presenter;

    /**
     * Stores the tab so an EventBus refresh can reapply it. For 0 to 2 this restyles the three tab
     * buttons. The typeList entry at that index is read only when present. Any other position moves
     * the pager but changes no styling.
     */
    private void selectTab(int position) {
        selectedTab = position;
        viewPager.setCurrentItem(position, true);
        if (position == 0) {
            branoViaOneLayout.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_radius_focus_btn));
            branoViaTwoLayout.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_radius_unfocus_btn));
            branoViaThreeLayout.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_radius_unfocus_btn));
            branoViaTitleOne.setTextColor(AppUtils.getColor(R.color.white));
            branoViaTitleTwo.setTextColor(AppUtils.getColor(R.color.app_main_light_color));
            branoViaTitleThree.setTextColor(AppUtils.getColor(R.color.app_main_light_color));
            if (typeList.size() > 0) typeList.get(0).getTypeStr();
        } else if (position == 1) {
            branoViaOneLayout.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_radius_unfocus_btn));
            branoViaTwoLayout.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_radius_focus_btn));
            branoViaThreeLayout.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_radius_unfocus_btn));
            branoViaTitleOne.setTextColor(AppUtils.getColor(R.color.app_main_light_color));
            branoViaTitleTwo.setTextColor(AppUtils.getColor(R.color.white));
            branoViaTitleThree.setTextColor(AppUtils.getColor(R.color.app_main_light_color));
            if (typeList.size() > 1) typeList.get(1).getTypeStr();
        } else if (position == 2) {
            branoViaOneLayout.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_radius_unfocus_btn));
            branoViaTwoLayout.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_radius_unfocus_btn));
            branoViaThreeLayout.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_radius_focus_btn));
            branoViaTitleOne.setTextColor(AppUtils.getColor(R.color.app_main_light_color));
            branoViaTitleTwo.setTextColor(AppUtils.getColor(R.color.app_main_light_color));
            branoViaTitleThree.setTextColor(AppUtils.getColor(R.color.white));
            if (typeList.size() > 2) typeList.get(2).getTypeStr();
        }

    }

    private void initPages() {
        currentPosition = 0;
        // allTypes is non-empty here because showList returns before initPages when the data is
        // null or empty. The grade shown first is the grade of the table's first row, not
        // necessarily gradeTypes.get(0).
        ListenSpecialType.TableBean data = allTypes.get(0);
        List<ListenSpecialType.TableBean> list = presenter.filterByGrade(allTypes, data.getGrade());
        typeList.clear();
        typeList.addAll(list);
        specialTitleView.setText(typeList.get(0).getGradeStr());
        branoViaTitleOne.setText(typeList.get(0).getTypeStr());
        branoViaTitleTwo.setText(typeList.get(1).getTypeStr());
        branoViaTitleThree.setText(typeList.get(2).getTypeStr());
        selectTab(0);
        // On the first load each fragment is created with a new arguments bundle holding "ID". On
        // a later load, such as after onNetworkConnected, the existing bundle is updated in place
        // and updateCateId tells the already created fragment about its new category.
        if (null != firstFragment) {
            String categoryId = typeList.get(0).getID();
            Bundle bundle = firstFragment.getArguments();
            bundle.putString("ID", categoryId);
            firstFragment.updateCateId(categoryId);
        } else {
            firstFragment = new ListenSpecialSampleFragment();
            Bundle bundle = new Bundle();
            bundle.putString("ID", typeList.get(0).getID());
            firstFragment.setArguments(bundle);
        }
        if (null != secondFragment) {
            String categoryId = typeList.get(1).getID();
            Bundle bundle = secondFragment.getArguments();
            bundle.putString("ID", categoryId);
            secondFragment.updateCateId(categoryId);
        } else {
            secondFragment = new ListenSpecialSampleFragment();
            Bundle bundle = new Bundle();
            bundle.putString("ID", typeList.get(1).getID());
            secondFragment.setArguments(bundle);
        }
        if (null != thirdFragment) {
            String categoryId = typeList.get(2).getID();
            Bundle bundle = thirdFragment.getArguments();
            bundle.putString("ID", categoryId);
            thirdFragment.updateCateId(categoryId);
        } else {
            thirdFragment = new ListenSpecialSampleFragment();
            Bundle bundle = new Bundle();
            bundle.putString("ID", typeList.get(2).getID());
            thirdFragment.setArguments(bundle);
        }
        // Guarded so that repeated loads do not append duplicates. Without the guard the adapter's
        // list would grow to six, nine and so on with the same three fragments.
        if (fragments.size() == 0) {
            fragments.add(firstFragment);
            fragments.add(secondFragment);
            fragments.add(thirdFragment);
        }
        scrollView.setNeedScroll(true);
        viewPager.setScroll(false);
        viewPager.setOffscreenPageLimit(0);
        // Adapter and page listener are attached only once, on the first load. Later loads rely on
        // the fragment updates above instead of a new adapter. All three listener callbacks do
        // nothing.
        if (null == pagerAdapter) {
            pagerAdapter = new FragmentListPagerAdapter(fragments, getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
        }
    }

    // Rebinds the tab titles and fragment ids after the grade changed, then reloads the first page
    private void refreshViews(){
        specialTitleView.setText(typeList.get(0).getGradeStr());
        branoViaTitleOne.setText(typeList.get(0).getTypeStr());
        branoViaTitleTwo.setText(typeList.get(1).getTypeStr());
        branoViaTitleThree.setText(typeList.get(2).getTypeStr());
        selectTab(0);
        // Unlike initPages, this replaces only the "ID" argument and skips updateCateId. Only the
        // first fragment is then told to reload, so the second and third fragments just have their
        // stored argument changed. A fragment whose arguments are null is left untouched.
        if (null != firstFragment) {
            Bundle bundle = firstFragment.getArguments();
            if (null!=bundle) {
                bundle.putString("ID", typeList.get(0).getID());
                firstFragment.setArguments(bundle);
            }
        }
        if (null != secondFragment) {
            Bundle bundle = secondFragment.getArguments();
            if (null!=bundle) {
                bundle.putString("ID", typeList.get(1).getID());
                secondFragment.setArguments(bundle);
            }
        }
        if (null != thirdFragment) {
            Bundle bundle = thirdFragment.getArguments();
            if (null!=bundle) {
                bundle.putString("ID", typeList.get(2).getID());
                thirdFragment.setArguments(bundle);
            }
        }
        // The same move to page 0 that selectTab(0) above already requested, this time followed by
        // a reload of the first fragment's samples.
        viewPager.setCurrentItem(0, true);
        if (null!=firstFragment) {
            firstFragment.reloadSamples();
        }
    }

    @Override
    public void initPresenters() {
        presenter = new ListenSpecialTypePresenter(this);
        attachPresenter(presenter,this);
    }

    @Override
    public void initConfig() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_listen_special;
    }

    @Override
    public void onUserInfoReady() {
        // userId and deviceId come from the base activity. The result arrives through showList, or
        // through showListError on failure.
        presenter.loadTable(userId,deviceId);
    }

    @Override
    public void showLoading() {
        showLoading2();
    }

    @Override
    public boolean isStatusBarEnabled() {
        return true;
    }

    @Override
    public boolean isNetworkMonitorEnabled() {
        return true;
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        // The toolbar view is registered as the title bar in the status bar configuration the base
        // class prepared in super.setupStatusBar().
        statusBarConfig.titleBar(R.id.toolbar).init();
    }

    @Override
    public void initViews() {
        toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        backButton = (ConstraintLayout) findViewById(R.id.cons_toolbar_Back);
        toolbar = (ConstraintLayout) findViewById(R.id.toolbar);
        topContainer = (LinearLayout) findViewById(R.id.llTopContainer);
        imageIcon = (ImageView) findViewById(R.id.imageIcon);
        rightBackImage = (ImageView) findViewById(R.id.imageRightBack);
        branoViaOneLayout = (LinearLayout) findViewById(R.id.llBranoViaOne);
        branoViaTitleOne = (TextView) findViewById(R.id.tvBranoViaTitleOne);
        branoViaTwoLayout = (LinearLayout) findViewById(R.id.llBranoViaTwo);
        branoViaTitleTwo = (TextView) findViewById(R.id.tvBranoViaTitleTwo);
        branoViaThreeLayout = (LinearLayout) findViewById(R.id.llBranoViaThree);
        branoViaTitleThree = (TextView) findViewById(R.id.tvBranoViaTitleThree);
        viewPager = (LazyMixedViewPager) findViewById(R.id.viewPagerContainer);
        scrollView = (MixedScrollView) findViewById(R.id.scrollView);
        netWorkLayout = (NetWorkLayout) findViewById(R.id.netWorkLayout);
        specialTypeLayout = (RelativeLayout) findViewById(R.id.rlListenSpecialType);
        specialTitleView = (TextView) findViewById(R.id.tvListenSpecialTitle);
        // The activity is the single click listener for these five views, and onClick tells them
        // apart by view id.
        backButton.setOnClickListener(this);
        branoViaOneLayout.setOnClickListener(this);
        branoViaTwoLayout.setOnClickListener(this);
        branoViaThreeLayout.setOnClickListener(this);
        specialTypeLayout.setOnClickListener(this);
    }

    @Override
    public void initContent() {
        toolbarTitle.setText("\u542c\u529b\u4e13\u9879");
    }

    @Override
    public void onUserInfoLoaded() {
    }

    @Override
    public void showList(List<ListenSpecialType.TableBean> data) {
        // The normal state is set first, so an empty result then overrides it with the empty-data
        // state through showRetryView.
        if (netWorkLayout != null) {
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        }
        if (null == data || data.size() == 0) {
            showRetryView();
            return;
        }
        allTypes.clear();
        allTypes.addAll(data);
        List<ListenSpecialType.TableBean> gradeList = presenter.distinctByGrade(data);
        // If the presenter returns null, gradeTypes keeps the grades from the previous load while
        // allTypes is already replaced.
        if (null != gradeList) {
            gradeTypes.clear();
            gradeTypes.addAll(gradeList);
        }
        initPages();
    }

    @Override
    public void onNetworkConnected() {
        super.onNetworkConnected();
        // Reconnecting reruns the full load, so showList and initPages run again and update the
        // existing fragments rather than creating new ones.
        onUserInfoReady();
    }

    @Override
    public void showRetryView() {
        if (netWorkLayout != null) {
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);
        }
    }

    @Override
    public void showListError(String message) {
        // The message is shown first, then the network layout switches to its error state if it
        // exists.
        showMessage(null, message);
        if (netWorkLayout != null) {
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
        }
    }

    @Override
    public void showLoading3() {

    }

    @Override
    public void showNoNetwork() {
        if (netWorkLayout != null) {
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
        }
    }

    @Override
    public void hideLoading() {
        hideLoading2();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (id == R.id.llBranoViaOne) {
            selectTab(0);
        } else if (id == R.id.llBranoViaTwo) {
            selectTab(1);
        } else if (id == R.id.llBranoViaThree) {
            selectTab(2);
        } else if (id == R.id.rlListenSpecialType) {
            // The grade dialog is added as a fragment through a transaction committed with state
            // loss allowed, so a commit after the activity saved its state does not throw.
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

            GradeChangeDialog gradeChangeDialog = new GradeChangeDialog<>();

            Bundle bundle = new Bundle();
            // gradeTypes is created as an ArrayList and never reassigned in this class, so the
            // cast holds.
            bundle.putParcelableArrayList("DataList", (ArrayList) gradeTypes);
            bundle.putInt("Position", currentPosition);
            gradeChangeDialog.setArguments(bundle);
            gradeChangeDialog.setOnChangeListener(new GradeChangeDialog.GradeSelectListener() {
                @Override
                public void onGradeSelected(int position) {
                    // Example: the grade at index 0 is shown and the user picks index 2.
                    // currentPosition becomes 2, allTypes is filtered by the grade of
                    // gradeTypes.get(2), and refreshViews rebinds the tabs to the first three rows
                    // of that grade. Picking index 0 again skips straight to dismissing the
                    // dialog.
                    if (currentPosition != position) {
                        currentPosition = position;
                        ListenSpecialType.TableBean data = gradeTypes.get(position);
                        specialTitleView.setText(data.getGradeStr());
                        List<ListenSpecialType.TableBean> list = presenter.filterByGrade(allTypes, data.getGrade());
                        typeList.clear();
                        typeList.addAll(list);
                        refreshViews();
                    }
                    gradeChangeDialog.dismiss();
                }

                @Override
                public void onGradeBound(GradeChangeDialog.GradeAdapter.GradeViewHolder holder) {
                    // Each dialog row shows the grade string of its own TableBean. The cast holds
                    // because the dialog's list is gradeTypes.
                    ListenSpecialType.TableBean data = (ListenSpecialType.TableBean) holder.getItem();
                    String gradeName = data.getGradeStr();
                    holder.titleView.setText(gradeName);
                }
            });
            fragmentTransaction.add(gradeChangeDialog, GradeChangeDialog.class.getName());
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Delivered on the main thread. Only events of type 1 are handled: they rerun selectTab with
     * the stored tab, which moves the pager there and restyles the buttons again. Other event
     * types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusRmoveQuestionCard(EventBusRefresh eventBusRefresh){
        if (eventBusRefresh.getType() == 1){
            selectTab(selectedTab);
        }
    }
}
