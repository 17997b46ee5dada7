/*
 * Lets a teacher pick classes under three grade tabs and save the choice. The server's default
 * class list arrives in showClassList and is deep-copied once per grade into gradeClasses.
 * classList then shows the active grade's list and holds the same bean objects, so a status set
 * through the grid stays with that grade. Tapping an unselected cell asks the presenter to check
 * the class, and requestPending allows only one check at a time; the reply in showClassItem adds
 * the class to selectedClasses, which the tag flow shows. The finish button saves the selection,
 * and the saved reply posts sticky events and closes the screen.
 */
package com.wh.teacher.homework;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.view.NoScrollGridView;
import com.wh.eng100.teacher.hw.R;
import com.wh.teacher.homework.bean.ClassBean;
import com.wh.teacher.homework.bean.ClassBeanEvent;
import com.wh.teacher.homework.bean.HomeworkEventBus;
import com.zhy.view.flowlayout.TagFlowLayout;

import androidx.fragment.app.FragmentTransaction;

import app.common.widget.listener.Lifecycle2;
import app.homework.adapter.ClassSelectAdapter;
import app.homework.adapter.ClassTagFlowAdapter;
import app.homework.main.ClassCreateDialog;
import app.homework.presenter.ClassListPresenter;
import app.homework.view.ClassView;
import app.util.AppUtils;
import app.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the ClassView of ClassListPresenter, which reports results through the show methods
 * below; a bean status of 0 means unselected in the grid and any other value means selected.
 */
public class CreateClassActivity extends BaseActivity implements ClassView {
    private RelativeLayout selectClassLayout;
    private LinearLayout tabContainer;
    private LinearLayout classOneContainer;
    private LinearLayout classTwoContainer;
    private LinearLayout classThreeContainer;
    private LinearLayout selectedClassNumLayout;
    private ConstraintLayout backContainer;
    private TextView toolbarTitle;
    private TextView classNumView;
    private TextView classOneText;
    private TextView classTwoText;
    private TextView classThreeText;
    private Button addClassButton;
    private Button finishButton;
    private NoScrollGridView classGridView;
    /**
     * Both adapters are built in setupAdapters, so they are null until the first class list
     * arrives.
     */
    private ClassSelectAdapter classListAdapter;
    private ClassTagFlowAdapter selectedAdapter;
    private ConstraintLayout toolbarLayout;
    // 所选班级列表
    private List<ClassBean.TableBean> selectedClasses = new ArrayList<>();
    private TagFlowLayout tagFlowLayout;
    // 所选年级
    private int grade = 1;
    // 每个年级对应的列表
    private Map<Integer, List<ClassBean.TableBean>> gradeClasses = new HashMap<>();
    // 班级列表数据源
    private List<ClassBean.TableBean> classList = new ArrayList<>();

    /**
     * Created in initPresenters and used for loading, checking and saving classes.
     */
    private ClassListPresenter presenter;
    // 标记位，每次点击都要网络请求，当网络请求结束后才可以发送下一个请求
    private boolean requestPending = true;
    // 发起请求时所在的年级
    private int requestGrade = 1;


    @Override
    public int getLayoutId() {
        return R.layout.activity_create_class;
    }

    @Override
    public boolean isStatusBarEnabled() {
        return true;
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        statusBarConfig.titleBar(R.id.toolbar).init();
    }

    @Override
    public void initConfig() {

    }

    @Override
    public void initPresenters() {
        // The token is set to this class name before attaching, so this activity's requests are
        // tagged with it.
        presenter = new ClassListPresenter(activity);
        presenter.setToken(this.getClass().getName());
        attachPresenter(presenter, this);
    }

    @Override
    public void initViews() {
        backContainer = findViewById(R.id.cons_toolbar_Back);
        toolbarLayout = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbarTitle);

        tabContainer = findViewById(R.id.llTabContainer);
        classThreeContainer = findViewById(R.id.llClassThreeContainer);
        classTwoContainer = findViewById(R.id.llClassTwoContainer);
        classOneContainer = findViewById(R.id.llClassOneContainer);

        selectClassLayout = findViewById(R.id.rlSelectClass);
        selectedClassNumLayout = findViewById(R.id.llSelectedClassNum);
        tagFlowLayout = findViewById(R.id.tagFlowLayout);
        finishButton = findViewById(R.id.btnFinishCreate);
        classGridView = findViewById(R.id.classGridView);
        classNumView = findViewById(R.id.tvClassNum);
        addClassButton = findViewById(R.id.btnAddClass);
        classOneText = findViewById(R.id.tvClassOne);
        classTwoText = findViewById(R.id.tvClassTwo);
        classThreeText = findViewById(R.id.tvClassThree);

        finishButton.setOnClickListener(this);
        backContainer.setOnClickListener(this);
        addClassButton.setOnClickListener(this);
        classOneContainer.setOnClickListener(this);
        classTwoContainer.setOnClickListener(this);
        classThreeContainer.setOnClickListener(this);

    }

    @Override
    public void initContent() {
        toolbarTitle.setText("班级管理");
        classGridView.setNumColumns(4);
        classGridView.setColumnWidth(AppUtils.getDimensionPixelSize(R.dimen.x60));
        classGridView.setVerticalSpacing(AppUtils.getDimensionPixelSize(R.dimen.x8));
        classGridView.setHorizontalSpacing(AppUtils.getDimensionPixelSize(R.dimen.x8));

    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Override
    public void onUserInfoReady() {
        // Loading starts only once user info is ready, because the request needs userId and
        // deviceId.
        presenter.loadDefaultClass(userId, deviceId);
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
    public void showRetryView() {

    }

    @Override
    public void showError(String param) {
        ToastUtil.showToast(param);

    }

    @Override
    public void showClassItem(ClassBean.TableBean classBean) {
        // Any reply to a check re-enables clicks, here and in showClassTip; a check that never
        // answers keeps further checks blocked.
        requestPending = true;// 恢复请求标记位
        // requestGrade is used instead of grade because the user may switch tabs while the check
        // runs: a click in grade 1, then a switch to grade 3 before the reply, still stamps grade
        // 1 on the class.
        classBean.setGrade(requestGrade);
        selectedClasses.add(classBean);
        classBean.setStatus(1);

        classListAdapter.notifyDataSetChanged();
        selectedAdapter.notifyDataChanged();
        // The counter always shows the selection size across all grades, not only the visible one.
        classNumView.setText(String.valueOf(selectedClasses.size()));
    }

    @Override
    public void showClassTip(String msg) {
        requestPending = true;// 恢复请求标记位
        ToastUtil.showToast(msg);
    }

    @Override
    public void showClassList(List<ClassBean.TableBean> data) {

        // Each grade gets its own copy, so marking a class in grade 1 does not mark the same cell
        // in grades 2 and 3.
        List<ClassBean.TableBean> oneGrade = deepCopy(data);
        List<ClassBean.TableBean> twoGrade = deepCopy(data);
        List<ClassBean.TableBean> threeGrade = deepCopy(data);

        // 初始化全部列表数据（每个年级的默认数据源相同）
        gradeClasses.put(1, oneGrade);
        gradeClasses.put(2, twoGrade);
        gradeClasses.put(3, threeGrade);
        // selectGrade runs before setupAdapters here, which is why selectGrade checks the grid
        // adapter for null.
        selectGrade(1);

        setupAdapters();

    }

    @Override
    public void showClassName(String className) {
        ToastUtil.showToast(className);
    }

    @Override
    public void showClassId(String classId) {
        ToastUtil.showToast(classId);
        // Sticky posts are kept by EventBus, so screens that register after this one closes still
        // receive them.
        EventBus.getDefault().postSticky(new ClassBeanEvent(3));
        EventBus.getDefault().postSticky(new ClassBeanEvent(1));
        EventBus.getDefault().postSticky(new HomeworkEventBus(1));
        // The screen closes only after the save reply, never on the finish click itself.
        onBackPressed();
    }

    /**
     * Copies the list by serializing it to bytes and reading it back, so all elements must be
     * Serializable. On any IO or class-lookup failure it prints the trace and returns null;
     * selectGrade then leaves that grade's grid empty.
     */
    public static <T> List<T> deepCopy(List<T> src) {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out = new ObjectOutputStream(byteOut);
            out.writeObject(src);
            ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
            ObjectInputStream in = new ObjectInputStream(byteIn);
            //noinspection unchecked
            return (List<T>) in.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    // 获取班级在列表中的索引，如果没有找到返回负值。
    private int indexOfClass(List<ClassBean.TableBean> list, ClassBean.TableBean bean) {
        // A match needs the same name plus either the same grade, or an entry with grade 0 while
        // the active tab equals the bean's grade. With tab 2 active, an entry of grade 0 named A
        // matches a bean of grade 2 named A, but not a bean of grade 3 named A.
        for (int i = 0; i < list.size(); i++) {
            ClassBean.TableBean listBean = list.get(i);
            String listClassName = listBean.getClassStr();
            int classGrade = listBean.getGrade();
            if (classGrade == bean.getGrade() ||
                    classGrade == 0 && grade == bean.getGrade()) {
                if (listClassName.equals(bean.getClassStr())) {
                    return i;
                }
            }
        }
        // Returns the first match only, so duplicates later in the list are never found.
        return -1;
    }

    private void setupAdapters() {
        classListAdapter = new ClassSelectAdapter(classList);
        classGridView.setAdapter(classListAdapter);
        classGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from classList, so the bean changed here is the one stored in the
                // active grade's list.
                ClassBean.TableBean bean = classList.get(position);
                // 当Status状态为0时。请求服务器
                if (bean.getStatus() == 0) {
                    // The grade is stamped before the pending check, so even a blocked click
                    // leaves the bean tagged with the current tab.
                    bean.setGrade(grade);
                    // 判断标记位，如果标记位为false，说明正在请求网络
                    if (!requestPending) {
                        return;
                    }
                    // 设置标记位，点击后开始新的网络请求
                    requestPending = false;
                    requestGrade = grade;
                    presenter.checkClass(userId, bean, deviceId);
                } else {
                    // Deselection finds the entry by name and grade, because selectedClasses can
                    // hold beans that are not the grid's objects, such as those added by the
                    // create dialog.
                    int index = indexOfClass(selectedClasses, bean);
                    if (index >= 0) {
                        selectedClasses.remove(index);
                    }

                    bean.setStatus(0);
                    classListAdapter.notifyDataSetChanged();
                    selectedAdapter.notifyDataChanged();
                    classNumView.setText(String.valueOf(selectedClasses.size()));
                }
            }
        });


        selectedAdapter = new ClassTagFlowAdapter(selectedClasses);
        selectedAdapter.setOnDeleteClickListener(new ClassTagFlowAdapter.OnDeleteClickListener() {
            @Override
            public void onDelete(int index) {
                // Tag deletion removes by position, then clears the matching grid entries in every
                // grade, since the tag may belong to a grade that is not shown.
                ClassBean.TableBean bean = selectedClasses.remove(index);
                deselectClass(bean);

                selectedAdapter.notifyDataChanged();
                classNumView.setText(String.valueOf(selectedClasses.size()));
            }
        });
        tagFlowLayout.setAdapter(selectedAdapter);
    }

    private void deselectClass(ClassBean.TableBean bean) {
        List<ClassBean.TableBean> oneGrade = gradeClasses.get(1);
        List<ClassBean.TableBean> twoGrade = gradeClasses.get(2);
        List<ClassBean.TableBean> threeGrade = gradeClasses.get(3);

        // 分别检查每年级中是否含删除的班级，如果含有则设置其状态为0。
        int index, first, second, third = -1;
        // Checked first because classList shares objects with the active grade's list, so this
        // also clears that grade's entry.
        index = indexOfClass(classList, bean);
        if (index >= 0) {
            classList.get(index).setStatus(0);
            classListAdapter.notifyDataSetChanged();
        }

        // Grade 2 is searched only when grade 1 has no match; grade 3 is searched unless grade 2
        // matched, since a hit in grade 1 forces second to -1.
        first = indexOfClass(oneGrade, bean);
        if (first < 0) {
            second = indexOfClass(twoGrade, bean);
        } else {
            oneGrade.get(first).setStatus(0);
            classListAdapter.notifyDataSetChanged();
            second = -1;
        }
        if (second < 0) {
            third = indexOfClass(threeGrade, bean);
        } else {
            twoGrade.get(second).setStatus(0);
            classListAdapter.notifyDataSetChanged();
        }
        if (third >= 0) {
            threeGrade.get(third).setStatus(0);
            classListAdapter.notifyDataSetChanged();
        }
        // The caller removes the bean from selectedClasses before this runs, so only the grid and
        // tag views need refreshing.
        selectedAdapter.notifyDataChanged();
    }

    /**
     * Switches tabs by refilling classList from gradeClasses; the selection is kept across tabs.
     * Values other than 1 to 3 leave the list empty and the tab styles unchanged.
     */
    private void selectGrade(int i) {
        this.grade = i;
        // classList is cleared and refilled rather than replaced, because the grid adapter holds
        // this same list object.
        classList.clear();
        // 设置班级列表中的数据源
        List<ClassBean.TableBean> gradeList = gradeClasses.get(i);
        if (gradeList != null) {
            classList.addAll(gradeList);
        }
        // 刷新已选择班级数量
        classNumView.setText(String.valueOf(selectedClasses.size()));

        if (classListAdapter != null) {
            classListAdapter.notifyDataSetChanged();
        }
        // The chosen tab gets the filled background and white text, and the other two get the grey
        // border and grey text.
        if (i == 1) {
            classOneContainer.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_btn_corner_bg));
            classOneText.setTextColor(AppUtils.getColor(R.color.white));
            classTwoContainer.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_circle_corner_border_grey_bg_white));
            classTwoText.setTextColor(AppUtils.getColor(R.color.text_color_666));
            classThreeContainer.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_circle_corner_border_grey_bg_white));
            classThreeText.setTextColor(AppUtils.getColor(R.color.text_color_666));
        } else if (i == 2) {
            classOneContainer.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_circle_corner_border_grey_bg_white));
            classOneText.setTextColor(AppUtils.getColor(R.color.text_color_666));
            classTwoContainer.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_btn_corner_bg));
            classTwoText.setTextColor(AppUtils.getColor(R.color.white));
            classThreeContainer.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_circle_corner_border_grey_bg_white));
            classThreeText.setTextColor(AppUtils.getColor(R.color.text_color_666));
        } else if (i == 3) {
            classOneContainer.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_circle_corner_border_grey_bg_white));
            classOneText.setTextColor(AppUtils.getColor(R.color.text_color_666));
            classTwoContainer.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_circle_corner_border_grey_bg_white));
            classTwoText.setTextColor(AppUtils.getColor(R.color.text_color_666));
            classThreeContainer.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_btn_corner_bg));
            classThreeText.setTextColor(AppUtils.getColor(R.color.white));
        }
    }

    private void showAddClassDialog() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(4097);
        ClassCreateDialog classCreateDialog = new ClassCreateDialog();
        Bundle bundle = new Bundle();
        bundle.putString("UserCode", userId);
        bundle.putString("DeviceToken", deviceId);
        // The dialog receives the active tab's grade so the new class is created for that grade.
        bundle.putInt("Grade", grade);
        classCreateDialog.setArguments(bundle);
        transaction.add(classCreateDialog, "AddNewClassDialogFragment");
        // The fragment is added at once, then the listeners are attached to the instance just
        // committed.
        transaction.commitNowAllowingStateLoss();
        classCreateDialog.setOnCreateNewClassStatusListener(new ClassCreateDialog.CreateListener() {
            @Override
            public void onSuccess(String className) {
                // A new bean is selected with the current grade, and if the grid already has a
                // class of that name, its cell is marked selected too.
                ClassBean.TableBean bean = new ClassBean.TableBean();
                bean.setStatus(1);
                bean.setClassStr(className);
                bean.setGrade(grade);
                int index;
                index = indexOfClass(classList, bean);
                if (index >= 0) {
                    ClassBean.TableBean listBean = classList.get(index);
                    listBean.setStatus(1);
                    listBean.setGrade(grade);
                    classListAdapter.notifyDataSetChanged();
                }
                // The new bean, not the grid entry, goes into selectedClasses, so later removal
                // relies on indexOfClass matching by name and grade.
                selectedClasses.add(bean);
                selectedAdapter.notifyDataChanged();
                classNumView.setText(String.valueOf(selectedClasses.size()));
            }

            @Override
            public void onFailure(String errorMsg) {
            }

            @Override
            public boolean isNameUnique(ClassBean.TableBean bean) {
                int index;
                index = indexOfClass(selectedClasses, bean);

                // A name counts as unique when no selected class has the same name under
                // indexOfClass's grade rule, even if the grid already lists it.
                return index < 0;
            }
        });
        classCreateDialog.setOnActionEventListener(new Lifecycle2() {
            @Override
            public void onStart() {

            }

            @Override
            public void onStop() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then the view id picks the action here.
        super.onClick(v);

        int id = v.getId();
        if (id == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (id == R.id.btnAddClass) {
            showAddClassDialog();
        } else if (id == R.id.btnFinishCreate) {
            // Saving needs at least one selected class; an empty selection only shows a toast
            // through showClassName.
            if (selectedClasses.size() > 0) {
                presenter.saveClassTable(selectedClasses, userId, deviceId);
            } else {
                showClassName("请选择班级！");
            }
        } else if (id == R.id.llClassThreeContainer) {
            selectGrade(3);
        } else if (id == R.id.llClassTwoContainer) {
            selectGrade(2);
        } else if (id == R.id.llClassOneContainer) {
            selectGrade(1);
        }

    }
}
