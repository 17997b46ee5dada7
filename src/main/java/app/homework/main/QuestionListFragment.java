/*
 * Shows one page of listening questions and lets the user pick them into a shared selection. The
 * host sets fields such as workKind, bookCode, level or questionType, mode and pagerIndex through
 * the setters before the view is built. The page list lives in a fragment-scoped
 * QuestionViewModel. It is filled either by the presenter through showListenList after
 * onDataLoaded, or from the question groups of the activity-scoped model, and each change rebuilds
 * the adapter in setupAdapter. A tap either goes to the OnQuestionSelectListener or appends a copy
 * to the activity-scoped selected list, and markQuestionDone clears the picked state again.
 */
package app.homework.main;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.BallPulseView;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NoLinearLayoutManager;
import com.wh.eng100.teacher.hw.R;
import com.wh.teacher.homework.bean.HomeworkBookInfo;
import com.wh.teacher.homework.bean.HomeworkListenQuestionInfo;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import androidx.recyclerview.widget.DefaultItemAnimator;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import app.common.widget.listener.ViewClickListener;
import app.homework.adapter.HomeworkListenAdapter;
import app.homework.presenter.ListenQuestionPresenter;
import app.homework.view.ListenQuestionView;
import app.homework.viewmodel.QuestionViewModel;
import app.ui.dialog.AppFragment;
import app.util.AppUtils;

import java.util.List;
import java.util.Map;

public class QuestionListFragment extends AppFragment implements ListenQuestionView {

    /**
     * Stored and returned by its accessors only; nothing in this class reads it.
     */
    private int position;
    private String workKind;

    private String bookCode;
    private String bookName;
    private String bookVersion;
    /**
     * When set, it chooses the question group by its level and prefixes copied titles with its
     * name; it takes precedence over questionType.
     */
    private HomeworkBookInfo.TableBean.PartInfoBean.LevelBean level;
    /**
     * Used for the group key and the title prefix only when level is null.
     */
    private HomeworkBookInfo.TableBean.PartInfoBean.QuestionTypeBean questionType;
    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private OnQuestionSelectListener selectListener;

    /**
     * Passed to selectListener in mode 2 and stamped on each item picked in other modes.
     */
    private int pagerIndex = 0;
    private QuestionViewModel viewModel;
    private HomeworkListenAdapter adapter;
    private ListenQuestionPresenter presenter;
    private NetWorkLayout netWorkLayout;
    /**
     * partName and questionVersion default to empty strings, so copies carry "" rather than null
     * when the host never sets them.
     */
    private String partName = "";
    /**
     * Like position, only kept for the accessors.
     */
    private int listType;
    /**
     * Mode 2 hands taps to selectListener with pick mode off; mode 1 also copies the first
     * sub-question code; any other value takes the plain add-to-selection path.
     */
    private int mode;
    private String questionVersion = "";
    private String workType;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_homework_questionlist;
    }


    @Override
    public void onViewInflated(View view) {
        refreshLayout = view.findViewById(R.id.refreshLayout);
        recyclerView = view.findViewById(R.id.listView);
        netWorkLayout = view.findViewById(R.id.netWorkLayout);
    }


    @Override
    public void initData(Bundle savedInstanceState) {

    }


    @Override
    public void initPresenters() {
        presenter = new ListenQuestionPresenter(activity);
        presenter.setToken(getClass().getName());
        attachPresenter(presenter, this);

    }


    private void initRefreshLayout() {
        // Pull-to-refresh, overscroll and load-more are all off, so the header and footer below
        // are only styled and the listener callbacks just defer to the base adapter.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setAutoLoadMore(false);

        ProgressLayout header = new ProgressLayout(activity);
        header.setColorSchemeColors(AppUtils.getColor(R.color.app_main_color));
        refreshLayout.setHeaderView(header);

        BallPulseView bottom = new BallPulseView(activity);
        bottom.setIndicatorColor(AppUtils.getColor(R.color.app_main_color));
        bottom.setAnimatingColor(AppUtils.getColor(R.color.app_main_color));
        bottom.setNormalColor(AppUtils.getColor(R.color.app_main_color));

        refreshLayout.setBottomView(bottom);

        recyclerView.setLayoutManager(new NoLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

        DefaultItemAnimator animator = new DefaultItemAnimator();
        // Change animations are off and all durations are zero, so a status update redraws a row
        // in place without fade or slide.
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
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
            }
        });

    }

    @Override
    public void initListeners() {
        initRefreshLayout();

        // Fragment-scoped model that holds this page's question list; its observer rebuilds the
        // adapter for each new value.
        viewModel = new ViewModelProvider(this).get(QuestionViewModel.class);

        viewModel.getQuestions().observe(this, new Observer<List<HomeworkListenQuestionInfo.TableBean>>() {
            @Override
            public void onChanged(List<HomeworkListenQuestionInfo.TableBean> questionInfoBeans) {

                setupAdapter(questionInfoBeans);

            }
        });

        // Activity-scoped model shared by every fragment that asks the activity's provider; it
        // holds the question groups and the selected questions.
        ViewModelProvider provider = new ViewModelProvider(activity);
        QuestionViewModel activityViewModel = provider.get(QuestionViewModel.class);
        // Registered with the fragment as owner, so this observer follows the fragment's lifecycle
        // rather than the activity's.
        activityViewModel.getQuestionGroups().observe(this, new Observer<Map<String, List<HomeworkListenQuestionInfo.TableBean>>>() {
            @Override
            public void onChanged(Map<String, List<HomeworkListenQuestionInfo.TableBean>> listMap) {

                List<HomeworkListenQuestionInfo.TableBean> tableBeans;
                // The key is the level's getLevel value, else the question type's getType, else
                // "0". A key missing from the map yields null, and that null becomes the page
                // list.
                if (level != null) {
                    tableBeans = listMap.get(level.getLevel());
                } else if (questionType != null) {
                    tableBeans = listMap.get(questionType.getType());
                } else {
                    tableBeans = listMap.get("0");
                }

                viewModel.getQuestions().setValue(tableBeans);

            }
        });

    }

    /**
     * Finds the first row whose QCode matches, resets its status to 0 (undoing the 1 set on a
     * pick) and redraws all rows. It needs initListeners and setupAdapter to have run, since it
     * reads the model's list and the adapter.
     */
    public void markQuestionDone(HomeworkListenQuestionInfo.TableBean questionInfoBean) {
        List<HomeworkListenQuestionInfo.TableBean> data = viewModel.getQuestions().getValue();

        for (HomeworkListenQuestionInfo.TableBean item : data) {
            if (item.getQCode().equals(questionInfoBean.getQCode())) {
                item.setStatus(0);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDataLoaded() {
        // Kinds "1" and "2" load the listen table with the inherited device info and local IP; "4"
        // and any other kind request nothing here.
        if ("1".equals(workKind) || "2".equals(workKind)) {
            presenter.requestListenTable(deviceInfo, bookCode, bookVersion, localIp);

        } else if ("4".equals(workKind)) {


        }
    }

    @Override
    public void loadDataInBackground() {

    }





    @Override
    public void showLoading() {

    }

    @Override
    public void showRetryView() {

    }

    @Override
    public void hideLoading() {

    }


    @Override
    public void showListenError(String msg) {
    }

    @Override
    public void showListenGroups(Map<String, List<HomeworkListenQuestionInfo.TableBean>> groups) {
    }

    @Override
    public void showListenItems(int index, String time, String type, List<HomeworkListenQuestionInfo.TableBean> values) {
    }

    @Override
    public void showListenList(List<HomeworkListenQuestionInfo.TableBean> values) {
        // ViewModelProvider returns the same instance for the same owner, so this reaches the
        // model observed in initListeners and triggers setupAdapter through it.
        viewModel = new ViewModelProvider(this).get(QuestionViewModel.class);
        viewModel.getQuestions().setValue(values);
    }

    private void setupAdapter(List<HomeworkListenQuestionInfo.TableBean> questions) {
        // A new adapter is made for every list value; the click listener captures this call's
        // list, so tap positions index into it.
        adapter = new HomeworkListenAdapter(activity, questions);
        adapter.setSubtitle(workKind);
        // Only mode 2 turns pick mode off; other modes keep the adapter's default.
        if (mode == 2) {
            adapter.setPickMode(false);
        }

        adapter.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View view, int position) {

                if (mode == 2) {
                    // Mode 2 hands the original row and this page's index to the host and changes
                    // nothing else.
                    HomeworkListenQuestionInfo.TableBean item = questions.get(position);

                    if (selectListener != null) {
                        selectListener.onQuestionSelected(pagerIndex, item);
                    }
                } else {

                    HomeworkListenQuestionInfo.TableBean item = questions.get(position);

                    // The selected list is the activity-scoped one; it is appended to in place and
                    // then set again so its observers run.
                    QuestionViewModel examViewModel = new ViewModelProvider(activity).get(QuestionViewModel.class);
                    List<HomeworkListenQuestionInfo.TableBean> data = examViewModel.getSelectedQuestions().getValue();

                    HomeworkListenQuestionInfo.TableBean tableBean = new HomeworkListenQuestionInfo.TableBean();

                    // The row is stamped with this page and status 1 before item.copy(tableBean)
                    // is called; markQuestionDone sets the status back to 0.
                    item.setPagerIndex(pagerIndex);
                    item.setStatus(1);
                    item.copy(tableBean);
                    // For example, level name "Unit 2" and title "Q1" give "Unit 2 Q1"; with
                    // neither a level nor a type, the title is set unchanged.
                    if (level != null) {
                        tableBean.setTitleText(level.getName().concat(" ").concat(tableBean.getTitleText()));
                    } else if (questionType != null) {
                        tableBean.setTitleText(questionType.getTypeName().concat(" ").concat(tableBean.getTitleText()));
                    } else {
                        tableBean.setTitleText(tableBean.getTitleText());
                    }

                    if (mode == 1) {
                        List<HomeworkListenQuestionInfo.TableBean.QuestionBean> qList = item.getQuestionList();

                        // In mode 1 the copy's question code becomes the first sub-question's
                        // QCode; a null or empty list leaves it untouched here.
                        if (qList != null && qList.size() > 0) {
                            tableBean.setQuestionCode(item.getQuestionList().get(0).getQCode());
                        }
                    }


                    // Book and part context come from the host's setters, not from the row.
                    tableBean.setBookName(bookName);
                    tableBean.setBookCode(bookCode);
                    tableBean.setWorkType(workType);
                    tableBean.setPartName(partName);
                    tableBean.setQuestionVersion(questionVersion);

                    // There is no duplicate check, so tapping the same row twice appends two
                    // entries.
                    data.add(tableBean);

                    examViewModel.getSelectedQuestions().setValue(data);

                    // Only the tapped row is rebound, so that it shows its new status.
                    adapter.notifyItemRangeChanged(position, 1);

                }
            }
        });

        recyclerView.setAdapter(adapter);
    }

    /**
     * Receives the page index and the tapped row in mode 2.
     */
    public interface OnQuestionSelectListener {
        void onQuestionSelected(int index, HomeworkListenQuestionInfo.TableBean questionBean);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getWorkKind() {
        return workKind;
    }

    public void setWorkKind(String workKind) {
        this.workKind = workKind;
    }

    public String getBookCode() {
        return bookCode;
    }

    public void setBookCode(String bookCode) {
        this.bookCode = bookCode;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getBookVersion() {
        return bookVersion;
    }

    public void setBookVersion(String bookVersion) {
        this.bookVersion = bookVersion;
    }

    public HomeworkBookInfo.TableBean.PartInfoBean.LevelBean getLevel() {
        return level;
    }

    public void setLevel(HomeworkBookInfo.TableBean.PartInfoBean.LevelBean level) {
        this.level = level;
    }

    public void setSelectListener(OnQuestionSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public int getPagerIndex() {
        return pagerIndex;
    }

    public void setPagerIndex(int pagerIndex) {
        this.pagerIndex = pagerIndex;
    }

    public int getListType() {
        return listType;
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    public String getPartName() {
        return partName;
    }

    public void setPartName(String partName) {
        this.partName = partName;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public HomeworkBookInfo.TableBean.PartInfoBean.QuestionTypeBean getQuestionType() {
        return questionType;
    }

    public void setQuestionType(HomeworkBookInfo.TableBean.PartInfoBean.QuestionTypeBean questionType) {
        this.questionType = questionType;
    }

    public String getQuestionVersion() {
        return questionVersion;
    }

    public void setQuestionVersion(String questionVersion) {
        this.questionVersion = questionVersion;
    }

    public String getWorkType() {
        return workType;
    }

    public void setWorkType(String workType) {
        this.workType = workType;
    }
}
