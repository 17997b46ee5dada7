/*
 * Lists the questions of one homework tab, filtered by a chosen module and column, and reports
 * question selections to an OnCreateHomeworkListener. Loading takes two steps.
 * requestModules(grade, tabId) fills moduleList through showModules. showModules resolves the
 * current module and column into request fields via updateSelection, then calls requestQuestions,
 * whose result arrives in showQuestions. moduleIndex and columnIndex hold the selection. They go
 * back to 0 whenever modules are requested again, and reloadWithIndex sets them when the host's
 * picker returns.
 */
package app.homework.main;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NoLinearLayoutManager;
import com.wh.eng100.teacher.hw.R;
import com.wh.teacher.homework.bean.ModuleBean;
import com.wh.teacher.homework.bean.QuestionBean;
import com.wh.teacher.homework.bean.QuestionTabs;
import com.wh.teacher.homework.bean.UpdateModuleEvent;

import app.common.widget.listener.PageChangeListener;
import app.homework.adapter.QuestionAdapter;
import app.homework.presenter.QuestionPresenter;
import app.homework.view.QuestionView;
import app.ui.dialog.AppFragment;
import app.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import androidx.recyclerview.widget.DefaultItemAnimator;

public class CreateHomeworkFragment extends AppFragment implements QuestionView {
    private RelativeLayout moduleLayout;
    private RelativeLayout columnLayout;
    private TextView moduleText;
    private TextView columnText;
    private RecyclerView recyclerView;
    private NetWorkLayout netWorkLayout;
    private String tabId;
    private QuestionPresenter presenter;
    private List<QuestionBean.TableBean> questionList = new ArrayList<>();
    /**
     * Starts at 1 but is replaced by the "Grade" argument or by a matching UpdateModuleEvent.
     */
    private int grade =1;
    /**
     * specialCateId, specialItemId and specialItemName are sent with requestQuestions and copied
     * onto selected questions; "0" and "" are used when the module has no columns.
     */
    private String specialCateId ="0";
    private String specialItemId ="0";
    private String specialItemName ="";
    private String workType;
    private QuestionAdapter adapter;
    private String moduleName ="";
    private String oralPart="0";
    private String bookCode;
    private OnCreateHomeworkListener listener;
    private List<ModuleBean.TableBean> moduleList = new ArrayList<>();
    /**
     * currentModule and currentColumn are set by updateSelection from moduleIndex and columnIndex,
     * or set to null when there is nothing to select.
     */
    private ModuleBean.TableBean currentModule;
    private ModuleBean.TableBean.ColumnListBean currentColumn;
    private int columnIndex =0;
    private int moduleIndex =0;
    private Boolean showColumn;
    /**
     * Read from the "TabIndex" argument; only UpdateModuleEvents carrying the same index are
     * handled.
     */
    private int tabIndex;

    @Override
    public void showQuestionWarning(String msg) {

    }

    /**
     * Only stores the grade; the next requestModules call uses it.
     */
    public void setGrade(int grade) {
        this.grade = grade;
    }

    public void setOnCreateHomeworkListener(OnCreateHomeworkListener onCreateHomeworkListener){
        this.listener = onCreateHomeworkListener;
    }

    /**
     * Both this and showQuestionError show the message and switch to the error overlay, whose tap
     * requests the modules again.
     */
    @Override
    public void showQuestionNote(String message) {
        showMessage(null,message);
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
    }

    @Override
    public void showQuestionError(String message) {
        showMessage(null, message);
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
    }

    @Override
    public void showQuestionTabs(List<QuestionTabs.TableBean> tableBeans) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_create_home_work;
    }

    @Override
    public void onViewInflated(View root) {
        moduleLayout = root.findViewById(R.id.rlMoudle);
        columnLayout = root.findViewById(R.id.rlColumn);
        recyclerView = root.findViewById(R.id.listView);
        moduleText = root.findViewById(R.id.tvListenMoudle);
        columnText = root.findViewById(R.id.tvListenColumn);
        netWorkLayout = root.findViewById(R.id.netWorkLayout);

        moduleLayout.setOnClickListener(this);
        columnLayout.setOnClickListener(this);

        // Every retry path requests the modules for the current grade and tabId and resets the
        // selection to the first module and column. Offline in the no-network state, a tap opens
        // the wireless settings instead.
        netWorkLayout.setOnNetWorkClickListener(new NetWorkLayout.NetWorkClickListener() {
            @Override
            public void onNetWorkClick(View view, NetWorkLayout.NetState netState) {
                if (netState ==NetWorkLayout.NetState.NET_NULL){
                    if (!NetworkUtils.isNetworkAvailable()){
                        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }else {
                        if (presenter !=null){
                            presenter.requestModules(grade,tabId,deviceInfo,localIp);
                            columnIndex =0;
                            moduleIndex =0;
                        }
                    }
                }else if (netState ==NetWorkLayout.NetState.NET_ERROR){
                    if (presenter !=null){
                        presenter.requestModules(grade,tabId,deviceInfo,localIp);
                        columnIndex =0;
                        moduleIndex =0;
                    }
                }
            }
        });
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
    public void loadDataInBackground() {


    }

    @Override
    public void initPresenters() {
        presenter = new QuestionPresenter(activity);
        presenter.setToken(this.getClass().getName());
        attachPresenter(presenter, this);
    }

    @Override
    public void initData(Bundle savedState) {

    }

    /**
     * Reads tabId, grade and tabIndex from the arguments. Bundle.getInt returns 0 for a missing
     * key, so grade becomes 0 if a bundle exists without "Grade". updateSelection then runs on the
     * still-empty moduleList, which hides moduleLayout and sets the "0" defaults.
     */
    @Override
    public void initListeners() {
        Bundle bundle = getArguments();
        if (bundle!=null){
            tabId = bundle.getString("TabID");
            grade = bundle.getInt("Grade");
            tabIndex = bundle.getInt("TabIndex");
        }
        updateSelection();

    }

    /**
     * Unlike setTabId, this does not reset moduleIndex or columnIndex.
     */
    @Override
    public void onDataLoaded() {
        if (presenter!=null){
            presenter.requestModules(grade,tabId,deviceInfo,localIp);
        }

    }


    @Override
    public void showRetryView() {

    }



    /**
     * Example: with three modules, the overlay is cleared and updateSelection resolves the fields
     * for moduleIndex. selectDefaults flags the first module and each module's first column, the
     * old questions are cleared, and questions are requested. An empty list hides both selectors
     * and shows NET_DATA_EMPTY.
     */
    @Override
    public void showModules(List<ModuleBean.TableBean> page_list) {
        moduleList.clear();
        moduleList.addAll(page_list);
        if (moduleList.size()>0){
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
            // Must run before requestQuestions, because it fills workType, bookCode,
            // specialCateId, specialItemId and oralPart for that call.
            updateSelection();
            selectDefaults(moduleList);
            questionList.clear();
            if (adapter!=null){
                adapter.notifyDataSetChanged();
            }
            presenter.requestQuestions(workType,bookCode,specialCateId,specialItemId,oralPart,deviceInfo,localIp);
        }else {
            moduleLayout.setVisibility(View.GONE);
            columnLayout.setVisibility(View.GONE);
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);
        }
    }

    /**
     * Every call builds a new layout manager, animator and adapter. The listener receives the new
     * list before the RecyclerView shows it.
     */
    @Override
    public void showQuestions(List<QuestionBean.TableBean> page_list) {
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        questionList.clear();
        questionList.addAll(page_list);
        if (listener!=null){
            listener.onQuestionsReady(tabId,workType,questionList);
        }
        recyclerView.setLayoutManager(new NoLinearLayoutManager(activity,
                LinearLayoutManager.VERTICAL, false));
        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setSupportsChangeAnimations(false);
        animator.setChangeDuration(0);
        animator.setAddDuration(0);
        animator.setRemoveDuration(0);
        recyclerView.setItemAnimator(animator);
        adapter = new QuestionAdapter(activity, questionList);
        adapter.setOnClickActionListener(new PageChangeListener() {
            @Override
            public void onPageChanged(int action, int position) {
                // A tap toggles the question's selected flag. When a listener exists, it stamps
                // the question with the current tab, module and column fields first, which lets
                // deselectQuestion later match it by tab.
                QuestionBean.TableBean questionBean = questionList.get(position);
                if (questionBean.isSelected()){
                    questionBean.setSelected(false);
                }else {
                    questionBean.setSelected(true);
                }

                if (listener!=null){
                    questionBean.setTabID(tabId);
                    questionBean.setWorkType(workType);
                    questionBean.setModuleName(moduleName);
                    questionBean.setOralPart(oralPart);
                    questionBean.setBookCode(bookCode);
                    questionBean.setSpecialCateID(specialCateId);
                    questionBean.setSpecialItemID(specialItemId);
                    questionBean.setSpecialItemName(specialItemName);
                    listener.onQuestionSelected(questionBean);
                }
                adapter.notifyDataSetChanged();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Resets the selection to the first module and column, then requests the modules for the new
     * tab.
     */
    public void setTabId(String tabId) {
        this.tabId = tabId;
        columnIndex =0;
        moduleIndex =0;
        onDataLoaded();
    }

    /**
     * Sticky, so the latest event is also delivered on registration. Events for another tabIndex
     * are ignored; a matching one replaces grade and tabId and requests the modules again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void updateModuleEvent(UpdateModuleEvent updateModuleEvent) {
        int eventTabIndex = updateModuleEvent.getTabIndex();
        if (tabIndex==eventTabIndex){
            grade = updateModuleEvent.getGrade();
            tabId = updateModuleEvent.getTabID();
            if (presenter!=null){
                presenter.requestModules(grade,tabId,deviceInfo,localIp);
                columnIndex =0;
                moduleIndex =0;
            }
        }
    }

    /**根据当前模块和栏目下标更新显示和请求参数*/
    private void updateSelection() {
        // If moduleIndex is out of range or there are no modules, the else branch sets workType,
        // oralPart and bookCode to "0". specialCateId and specialItemId keep their previous values
        // in that case.
        if (moduleList!=null&&moduleList.size()>0&&moduleIndex<moduleList.size()){
            moduleLayout.setVisibility(View.VISIBLE);
            currentModule = moduleList.get(moduleIndex);
            workType = currentModule.getWorkType();
            specialCateId = currentModule.getSpecialCateID();
            oralPart = currentModule.getOralPart();
            bookCode = currentModule.getBookCode();
            showColumn = currentModule.getShowCloumn();
            moduleName = currentModule.getModuleName();
            moduleText.setText(moduleName);
            if (currentModule.getColumnList()!=null&&currentModule.getColumnList().size()>0){
                // columnIndex must be a valid index into this module's column list; unlike
                // moduleIndex it is not range-checked here.
                currentColumn = currentModule.getColumnList().get(columnIndex);
                specialItemId =currentColumn.getItemID();
                specialItemName =currentColumn.getItemName();
                columnLayout.setVisibility(View.VISIBLE);
                columnText.setText(specialItemName);
            }else {
                columnLayout.setVisibility(View.GONE);
                currentColumn =null;
                specialItemId ="0";
                specialItemName ="";
            }
        }else {
            moduleLayout.setVisibility(View.GONE);
            currentModule =null;
            currentColumn =null;
            workType ="0";
            oralPart ="0";
            bookCode ="0";
            moduleName ="";
            specialItemName ="";
        }
    }
    /**
     * Flags the first module and the first column of every module, regardless of moduleIndex and
     * columnIndex.
     */
    private void selectDefaults(List<ModuleBean.TableBean> list) {
        if (list.size() > 0) list.get(0).setSelected(true);
        for (ModuleBean.TableBean m : list) {
            List<ModuleBean.TableBean.ColumnListBean> cols = m.getColumnList();
            if (cols != null && cols.size() > 0) cols.get(0).setSelected(true);
        }
    }
    @Override
    public void onClick(View v) {
        // The last argument to openPicker is 0 for the module selector and 1 for the column
        // selector. The full moduleList and the current indexes are passed along.
        super.onClick(v);
        switch (v.getId()){
            case R.id.rlMoudle:
                if (listener!=null){
                    listener.openPicker(tabId,moduleList,moduleIndex,columnIndex,0);
                }
                break;
            case R.id.rlColumn:
                if (listener!=null){
                    listener.openPicker(tabId,moduleList,moduleIndex,columnIndex,1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // The adapter is released before the base fragment is destroyed.
        if (adapter!=null) {
            adapter.release();
        }
        super.onDestroy();
    }

    /**
     * Does nothing unless the bean's tab equals this fragment's tabId. Otherwise every loaded
     * question with the same question code is unselected. Example: a bean stamped with this tab
     * and code X clears X here; a bean from another tab leaves this list unchanged.
     */
    public void deselectQuestion(QuestionBean.TableBean bean) {
        String current_tab = tabId;
        String tab = bean.getTabID();
        if (!current_tab.equals(tab)) return;

        String code = bean.getQuestionCode();
        for (QuestionBean.TableBean q : questionList) {
            if (code.equals(q.getQuestionCode())) {
                q.setSelected(false);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores the picked indexes, resolves the new request fields, empties the shown list and
     * requests questions for the new selection.
     */
    public void reloadWithIndex(int moduleIndex, int columnIndex) {
        this.moduleIndex = moduleIndex;
        this.columnIndex = columnIndex;

        updateSelection();

        questionList.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        presenter.requestQuestions(workType, bookCode, specialCateId, specialItemId, oralPart, deviceInfo, localIp);
    }

    /**
     * openPicker receives type 0 or 1 from onClick. onQuestionSelected fires after each toggle,
     * with the question already stamped. onQuestionsReady fires on every showQuestions call.
     */
    public interface OnCreateHomeworkListener{
        void openPicker(String tabID, List<ModuleBean.TableBean>list, int selectModule, int selectColumn,int type);
        void onQuestionSelected(QuestionBean.TableBean questionBean);
        void onQuestionsReady(String tabID,String workType, List<QuestionBean.TableBean> list);
    }
}
