/*
 * Lets a teacher confirm a homework assignment: it shows the questions passed in through the
 * intent, takes a class selection and a start and end time, checks them, and sends the assignment
 * through HomeworkPresenter. showHomeworkList runs once from initContent and builds both the
 * on-screen question list and the JSON-like array in homeworkBuilder, which every later request
 * reuses. The class list handed to showClassListItems drives the tag layout and the adapter, and
 * all class-code arrays are built from that adapter's selection. A submit tap checks the inputs
 * and opens a summary dialog whose onStart calls requestHomework. showReturnData then either
 * publishes at once or first lists the duplicates, and showListMessage posts sticky EventBus
 * events and closes the screen one second later.
 */
package com.wh.teacher.homework;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardavio.eng100.base.ui.BaseActivity;
import com.wh.eng100.teacher.hw.R;
import com.wh.teacher.homework.bean.ClassBeanEvent;
import com.wh.teacher.homework.bean.ClassListBean;
import com.wh.teacher.homework.bean.CreateHomeworkEventBus;
import com.wh.teacher.homework.bean.HomeworkEventBus;
import com.wh.teacher.homework.bean.HomeworkListenQuestionInfo;
import com.wh.teacher.homework.bean.HomeworkReturnData;
import com.zhy.view.flowlayout.TagFlowLayout;

import androidx.fragment.app.FragmentTransaction;

import app.ui.dialog.DoubleButtonDialog;
import app.ui.dialog.ToastDialog;
import app.common.widget.listener.Lifecycle2;
import app.util.AppUtils;
import app.util.TextFormatUtil;
import app.util.ToastUtil;
import app.homework.main.SubmitHomeworkDialog;
import app.homework.main.ThreeWheelPicker;
import app.homework.adapter.ClassSelectFlowAdapter;
import app.homework.presenter.HomeworkPresenter;
import app.homework.view.ClassListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the ClassListView for HomeworkPresenter, so class lists, results, notes and errors come
 * back through the overrides below; most of them re-enable the submit button that onClick
 * disables.
 */
public class ConformHomeworkActivity extends BaseActivity implements ClassListView {

    private ConstraintLayout backButtonLayout;
    private ImageView backImage;

    private ConstraintLayout toolbarLayout;
    private TagFlowLayout classTagLayout;
    private TextView toolbarTitle;
    private RelativeLayout startTimeLayout;
    private RelativeLayout endTimeLayout;
    private TextView startTimeView;
    private TextView endTimeView;
    private RelativeLayout bottomContainer;
    private LinearLayout selectedNumLayout;

    private TextView questionCountView;
    private LinearLayout submitButton;

    private ThreeWheelPicker dateTimePicker;

    /**
     * Kept as one list object that is cleared and refilled, so getClassNameByCode always searches
     * the latest class list.
     */
    private List<ClassListBean.TableBean> classList = new ArrayList<>();

    private ToastDialog messageDialog;

    /**
     * A value of 0 means "not picked yet": submit refuses a 0 end time, and formatTimeMillis turns
     * a 0 start time into an empty string.
     */
    private long endTimeMillis = 0;
    private long startTimeMillis = 0;

    private SubmitHomeworkDialog confirmDialog;

    private String bookCode;

    /**
     * Filled once by showHomeworkList and sent unchanged with each request; it stays empty when
     * the intent carried no homework list.
     */
    private StringBuilder homeworkBuilder = new StringBuilder();

    private String startDate, endDate;

    /**
     * Null when the intent has no "HomeworkList" extra, in which case showHomeworkList draws
     * nothing.
     */
    private List<HomeworkListenQuestionInfo.TableBean> homeworkList;

    private LinearLayout homeworkContainer;

    private HomeworkPresenter homeworkPresenter;

    private DoubleButtonDialog backDialog;

    private SubmitHomeworkDialog repeatConfirmDialog;

    private ClassSelectFlowAdapter classAdapter;

    @Override
    public boolean isStatusBarEnabled() {
        return true;
    }


    @Override
    public void initPresenters() {
        homeworkPresenter = new HomeworkPresenter(this);
        homeworkPresenter.setToken(getClass().getName());
        attachPresenter(homeworkPresenter, this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_conform_homework;
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        statusBarConfig.titleBar(R.id.toolbar)
                .statusBarColor(R.color.app_main_light_color_one)
                .init();
    }

    @Override
    public void initViews() {
        backButtonLayout = findViewById(R.id.cons_toolbar_Back);
        backImage = findViewById(R.id.toolbarImageBack);
        toolbarLayout = findViewById(R.id.toolbar);
        classTagLayout = findViewById(R.id.gradeClassLayout);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        backImage.setImageResource(R.drawable.vector_drawable_white_back);
        startTimeLayout = findViewById(R.id.rlStartTime);
        endTimeLayout = findViewById(R.id.rlEndTime);
        startTimeView = findViewById(R.id.tvStartTime);
        endTimeView = findViewById(R.id.tvEndTime);
        bottomContainer = findViewById(R.id.rlBottomContainer);
        selectedNumLayout = findViewById(R.id.llSelectedNum);


        questionCountView = findViewById(R.id.tvQuestionCount);
        submitButton = findViewById(R.id.llHomeworkRight);
        homeworkContainer = findViewById(R.id.llHomeworkContainer);

        // All four views share onClick, which tells them apart by view id.
        backButtonLayout.setOnClickListener(this);
        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);

    }


    @Override
    public void initContent() {
        Intent intent = getIntent();
        if (intent != null) {
            homeworkList = intent.getParcelableArrayListExtra("HomeworkList");
            bookCode = intent.getStringExtra("bookCode");
            startDate = intent.getStringExtra("startDate");
            endDate = intent.getStringExtra("endDate");
        }

        toolbarLayout.setBackgroundColor(AppUtils.getColor(R.color.app_main_light_color_one));
        toolbarTitle.setTextColor(AppUtils.getColor(R.color.white));
        toolbarTitle.setText("确认布置");
        // Writes into questionCountView and homeworkContainer, so the views found in initViews
        // must already be set.
        showHomeworkList();
    }


    @Override
    public void onUserInfoReady() {
        // The class list needs userId and deviceId, which is why it is requested here and not in
        // initContent.
        homeworkPresenter.requestClassList(userId, deviceId);
    }


    /**
     * 展示列表
     *
     * @param classes 班级列表
     */
    @Override
    public void showClassListItems(List<ClassListBean.TableBean> classes) {
        // Copies the new classes into the existing list; the adapter below and getClassNameByCode
        // both read classList.
        classList.clear();
        classList.addAll(classes);
        classAdapter = new ClassSelectFlowAdapter(classList);
        classAdapter.setOnItemClickListener(new ClassSelectFlowAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                ClassListBean.TableBean bean = classes.get(position);
                String stuCount = bean.getStuCount();
                // A class whose student count is empty, or parses to 0 or less, cannot be
                // assigned. Its tap is undone with removeSelected and a toast names the grade and
                // class. For example, stuCount "0" deselects the tag, while "25" keeps it.
                if (!TextUtils.isEmpty(stuCount)) {
                    int count = Integer.valueOf(stuCount);
                    if (count <= 0) {
                        classAdapter.removeSelected(position);
                        ToastUtil.showToast(bean.getGradeStr().concat(bean.getClassStr())
                                .concat("暂无学生加入，无法布置作业！"));
                    }
                } else {
                    classAdapter.removeSelected(position);
                    ToastUtil.showToast(bean.getGradeStr().concat(bean.getClassStr())
                            .concat("暂无学生加入，无法布置作业！"));
                }
                // Redraws the tags so a selection undone above shows as unselected.
                classAdapter.notifyDataChanged();
            }
        });
        classTagLayout.setAdapter(classAdapter);
    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (viewId == R.id.rlStartTime) {
            // Flag 1 opens the start-time picker and flag 2 the end-time picker; the callback uses
            // the same flag to decide which field to set.
            showDateTimePicker(1);
        } else if (viewId == R.id.rlEndTime) {
            showDateTimePicker(2);
        } else if (viewId == R.id.llHomeworkRight) {
            // The button is disabled first to stop repeated taps from opening several dialogs.
            // Every early return below, and the dialog's onStop, re-enables it. Until the class list
            // has arrived there is no adapter, so nothing is selected.
            submitButton.setEnabled(false);
            ConcurrentHashMap<Integer, ClassListBean.TableBean> selectedMap = classAdapter == null ? null : classAdapter.getSelectedItems();

            if (selectedMap == null || selectedMap.size() == 0) {
                submitButton.setEnabled(true);
                showListNote("请选择班级");
                return;
            }

            // A start time is optional, but an end time is required.
            if (endTimeMillis == 0) {
                submitButton.setEnabled(true);
                showListNote("请选择截止时间!");
                return;
            }

            // Equal times are rejected too. With no start picked, startTimeMillis is 0 and any end
            // time passes this check, unless opening the end picker already set the start to that
            // moment.
            if (startTimeMillis >= endTimeMillis) {
                submitButton.setEnabled(true);
                showListNote("截止时间不能早于开始时间!");
                return;
            }

            Calendar calendar = Calendar.getInstance();
            // The deadline must also be later than the moment of the tap, for example an end time
            // picked earlier that has since passed.
            if (endTimeMillis <= calendar.getTimeInMillis()) {
                submitButton.setEnabled(true);
                showListNote("截止时间不能早于当前时间!");
                return;
            }

            ForegroundColorSpan targetColor = new ForegroundColorSpan(AppUtils.getColor(R.color.text_black_color));
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            ForegroundColorSpan color666 = new ForegroundColorSpan(AppUtils.getColor(R.color.text_color_666));

            SpannableStringBuilder spanBuilder = new SpannableStringBuilder();

            SpannableString classLabel = new SpannableString("布置班级：");
            classLabel.setSpan(boldSpan, 0, classLabel.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanBuilder.append(classLabel);

            // Marks where the class names begin, so the black colour span covers only the names
            // and not the bold label.
            int start = spanBuilder.length();

            for (Map.Entry<Integer, ClassListBean.TableBean> entry : selectedMap.entrySet()) {
                ClassListBean.TableBean bean = entry.getValue();
                String className = bean.getGradeStr().concat(bean.getClassStr());
                spanBuilder.append(className);
                spanBuilder.append("、");
            }

            // Removes the trailing "、" left after the last class. The map was checked to be
            // non-empty above, so at least one separator exists; "一班、二班、" becomes "一班、二班".
            spanBuilder.delete(spanBuilder.length() - 1, spanBuilder.length());
            spanBuilder.setSpan(targetColor, start, spanBuilder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            spanBuilder.append("\n");

            SpannableString startLabel = new SpannableString("开始时间：");
            startLabel.setSpan(new StyleSpan(Typeface.BOLD), 0, startLabel.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            spanBuilder.append(startLabel);
            // Prints an empty value when no start time was ever set.
            spanBuilder.append(formatTimeMillis(startTimeMillis));
            spanBuilder.append("\n");

            SpannableString endLabel = new SpannableString("截止时间：");
            endLabel.setSpan(new StyleSpan(Typeface.BOLD), 0, endLabel.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            spanBuilder.append(endLabel);
            // Copies the end time from its TextView, which the picker callback filled in the same
            // "MM月dd日 HH:mm" form that formatTimeMillis produces.
            spanBuilder.append(endTimeView.getText().toString());
            spanBuilder.append("\n");

            String partName;
            String lastPartName = "";

            // A "作业名称" heading is written only when the book name plus optional part name differs
            // from the previous item's. With items from A-1, A-1 and B, the dialog shows two
            // headings and three titles.
            for (HomeworkListenQuestionInfo.TableBean bean : homeworkList) {
                partName = bean.getBookName();
                String otherPartName = bean.getPartName();
                if (!TextUtils.isEmpty(otherPartName)) {
                    partName = partName.concat("-").concat(otherPartName);
                }
                if (!lastPartName.equals(partName)) {
                    SpannableString partLabel = new SpannableString("作业名称：");
                    partLabel.setSpan(new StyleSpan(Typeface.BOLD), 0, partLabel.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanBuilder.append(partLabel);
                    spanBuilder.append(partName);
                    spanBuilder.append("\n");
                    lastPartName = partName;
                }

                spanBuilder.append(bean.getTitleText());
                spanBuilder.append("\n");
            }

            // Kept in a field so showListMessage can close it once a result message arrives.
            confirmDialog = new SubmitHomeworkDialog(activity);
            confirmDialog.setSpannableContent(spanBuilder);
            confirmDialog.setTitle("确认提醒");
            confirmDialog.setLeftButtonText("取消");
            confirmDialog.setRightButtonText("确认布置");

            // onStart sends the assignment and onStop gives the submit button back; the button
            // stays disabled while the dialog is open.
            confirmDialog.setOnActionEventListener(new Lifecycle2() {
                @Override
                public void onStart() {
                    // Builds a JSON string array of the selected class codes, such as ["c1","c2"],
                    // by appending a comma after each code and then replacing the last comma with
                    // "]".
                    StringBuilder classBuilder = new StringBuilder("[");
                    for (Map.Entry<Integer, ClassListBean.TableBean> entry : selectedMap.entrySet()) {
                        ClassListBean.TableBean bean = entry.getValue();
                        classBuilder.append("\"" + bean.getClassCode() + "\",");
                    }

                    //去掉最后一个逗号
                    classBuilder.deleteCharAt(classBuilder.length() - 1);
                    classBuilder.append("]");

                    // Sends the question array built in showHomeworkList together with the class
                    // array; the times are not part of this call.
                    homeworkPresenter.requestHomework(userId, deviceId, homeworkBuilder.toString(),
                            classBuilder.toString());
                }

                @Override
                public void onStop() {
                    submitButton.setEnabled(true);
                }
            });

            confirmDialog.show();

        }
    }

    @Override
    public void onBackPressed() {
        // The system back action never closes the screen directly, because super.onBackPressed is
        // not called. The activity finishes only through the confirm dialog's onStop.
        openWindowDialog(new Lifecycle2() {
            @Override
            public void onStart() {

            }

            @Override
            public void onStop() {
                finish();
            }
        });
    }

    @Override
    public void initConfig() {

    }

    /**
     * Does one pass over homeworkList and fills two outputs: TextViews in homeworkContainer, and
     * one JSON-like object per question in homeworkBuilder. A bold-free heading TextView is added
     * only when the book name changes from the previous item, so only consecutive items are
     * grouped. Values are concatenated into the string as they are.
     */
    private void showHomeworkList() {

        if (homeworkList != null) {
            int questionCount = homeworkList.size();

            questionCountView.setText(String.valueOf(questionCount));

            TextView mTextView;
            int margin = AppUtils.getDimensionPixelSize(R.dimen.x10);
            // One LayoutParams object is shared by every added TextView, so each one gets the same
            // full width and top margin.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = margin;
            String partName;
            String lastPartName = "";
            homeworkBuilder.append("[");

            for (HomeworkListenQuestionInfo.TableBean tableBean : homeworkList) {

                homeworkBuilder.append("{");

                partName = tableBean.getBookName();
                if (!lastPartName.equals(partName)) {
                    mTextView = new TextView(activity);
                    mTextView.setTextColor(AppUtils.getColor(R.color.text_color_333));
                    mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x15));
                    mTextView.setText(partName);
                    homeworkContainer.addView(mTextView, params);
                    lastPartName = partName;
                }
                // 作业信息

                // 模块类型
                homeworkBuilder.append("\"WorkType\":");
                homeworkBuilder.append("\"" + tableBean.getWorkType() + "\",");

                // 模块名称
                homeworkBuilder.append("\"ModuleName\":");
                homeworkBuilder.append("\"" + tableBean.getBookName() + "\",");
                // 册别编号
                homeworkBuilder.append("\"BookCode\":");
                homeworkBuilder.append("\"" + tableBean.getBookCode() + "\",");
                // 专项分类id
                homeworkBuilder.append("\"SpecialCateID\":");
                // The four special-item fields are always sent as empty strings.
                homeworkBuilder.append("\"\",");
                // 专项作业id
                homeworkBuilder.append("\"SpecialItemID\":");
                homeworkBuilder.append("\"\",");
                // 专项作业名称
                homeworkBuilder.append("\"SpecialItemName\":");
                homeworkBuilder.append("\"\",");
                // 口语专项作业部分code
                homeworkBuilder.append("\"OralPart\":");
                homeworkBuilder.append("\"\",");
                // 题目code
                homeworkBuilder.append("\"QuestionCode\":");
                homeworkBuilder.append("\"" + tableBean.getQuestionCode() + "\",");
                // 试题版本
                homeworkBuilder.append("\"QuestionVersion\":");
                homeworkBuilder.append("\"" + tableBean.getQuestionVersion() + "\",");
                // 题目标题
                homeworkBuilder.append("\"QuestionTitle\":");
                homeworkBuilder.append("\"" + tableBean.getTitleText() + "\",");
                // 区间开始时间
                String rangeBeginTime = tableBean.getRangeBeginTime();
                // TextUtils.isEmpty is true for null as well, so a missing range time is written
                // as "" instead of the text null.
                if (TextUtils.isEmpty(rangeBeginTime)) {
                    rangeBeginTime = "";
                }
                homeworkBuilder.append("\"RangeBeginTime\":");
                homeworkBuilder.append("\"" + rangeBeginTime + "\",");
                // 区间结束时间
                String rangeEndTime = tableBean.getRangeEndTime();
                if (TextUtils.isEmpty(rangeEndTime)) {
                    rangeEndTime = "";
                }
                homeworkBuilder.append("\"RangeEndTime\":");
                // The last field has no trailing comma, so the "}," that follows closes the object
                // cleanly.
                homeworkBuilder.append("\"" + rangeEndTime + "\"");

                mTextView = new TextView(activity);
                mTextView.setTextColor(AppUtils.getColor(R.color.text_color_666));
                mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x13));
                mTextView.setText(tableBean.getTitleText());
                homeworkContainer.addView(mTextView, params);

                homeworkBuilder.append("},");
            }

            //去除builder里最后一个逗号
            homeworkBuilder.deleteCharAt(homeworkBuilder.length() - 1);
            homeworkBuilder.append("]");
        }
    }

    /**
     * Builds a three-level picker of date, hour and minute lists that starts at a lower bound. The
     * start picker begins at the current minute. The end picker begins 30 minutes after the picked
     * start time, or 30 minutes from now when no start time is set. Each call replaces the
     * previous picker.
     */
    private void showDateTimePicker(final int flag) {
        // Dismisses and destroys an earlier picker so that only one exists at a time.
        if (dateTimePicker != null) {
            dateTimePicker.dismiss();
            dateTimePicker.destroy();
        }
        dateTimePicker = new ThreeWheelPicker(activity);
        dateTimePicker.setCycleDisable(true);
        if (flag == 1) {
            dateTimePicker.setTitleText("开始时间");
        } else {
            dateTimePicker.setTitleText("结束时间");
        }

        dateTimePicker.setTitleTextSize(18);
        dateTimePicker.setSubmitTextSize(18);
        dateTimePicker.setCancelTextSize(18);
        dateTimePicker.setTextSize(18);
        dateTimePicker.setSubmitText("确定");
        dateTimePicker.setCancelText("取消");
        dateTimePicker.setSubmitTextColor(AppUtils.getColor(R.color.app_main_light_color_one));
        dateTimePicker.setCancelTextColor(AppUtils.getColor(R.color.app_main_light_color_one));

        List<String> dateList = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();

        if (flag == 1) {
            calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
        } else {
            // If the end time is picked before any start time, the start is fixed to now.
            // Submitting can then work without the start picker ever being opened.
            if (startTimeMillis != 0) {
                calendar.setTimeInMillis(startTimeMillis);
            } else {
                startTimeMillis = calendar.getTimeInMillis();
            }
            // Calendar is lenient by default, so a minute past 59 rolls into the next hour. A
            // start at 09:50 makes the end picker begin at 10:20.
            calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + 30);
        }

        // Hour and minute are read after the shift, so the first day's lists start at the shifted
        // time and not at the present one.
        int currentMinute = calendar.get(Calendar.MINUTE);
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);

        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");

        // Offers 365 consecutive days from the lower bound. Dates are shown only as "MM月dd日", so
        // convertPickerToMillis must work out the year itself.
        int year = 365;

        for (int j = 0; j < year; j++) {
            if (j > 0) {
                // Lenient Calendar also handles month ends, so adding one day to 31 Jan gives 1
                // Feb.
                calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1);
            }
            long milliSec = calendar.getTimeInMillis();
            String dateStr = sdf.format(new Date(Math.abs(milliSec)));
            dateList.add(dateStr);
        }
        List<List<String>> hourList = new ArrayList<>();
        List<List<List<String>>> minuteList = new ArrayList<>();

        for (int i = 0; i < dateList.size(); i++) {
            List<String> hourInnerList = new ArrayList<>();

            // Only the first day is limited to hours from currentHour onwards; later days list 00
            // to 23. Hours are padded to two digits, for example 7 becomes "07".
            if (i == 0) {
                for (int j = currentHour; j < 24; j++) {
                    if (j <= 9)
                        hourInnerList.add("0" + j);
                    else
                        hourInnerList.add(String.valueOf(j));
                }
            } else {
                for (int j = 0; j < 24; j++) {
                    if (j <= 9)
                        hourInnerList.add("0" + j);
                    else
                        hourInnerList.add(String.valueOf(j));
                }
            }

            hourList.add(hourInnerList);
        }

        for (int i = 0; i < hourList.size(); i++) {
            List<List<String>> minuteHourList = new ArrayList<>();
            List<String> hourData = hourList.get(i);
            for (int j = 0; j < hourData.size(); j++) {
                List<String> minuteDataList = new ArrayList<>();
                // Only the first hour of the first day starts at currentMinute. For a lower bound
                // of 10:20, day one lists hours 10 to 23, and hour 10 lists minutes 20 to 59.
                if (i == 0 && j == 0) {
                    for (int k = currentMinute; k < 60; k++) {
                        if (k <= 9)
                            minuteDataList.add("0" + k);
                        else
                            minuteDataList.add(String.valueOf(k));
                    }
                } else {
                    for (int k = 0; k < 60; k++) {
                        if (k <= 9)
                            minuteDataList.add("0" + k);
                        else
                            minuteDataList.add(String.valueOf(k));
                    }
                }
                minuteHourList.add(minuteDataList);
            }
            minuteList.add(minuteHourList);
        }

        // The lists are indexed in parallel: hourList[i] belongs to dateList[i], and
        // minuteList[i][j] belongs to hourList[i][j].
        dateTimePicker.setItems(dateList, hourList, minuteList);
        dateTimePicker.setOnDateHourMinutePickListener(new ThreeWheelPicker.OnTimePickListener() {
            @Override
            public void onTimePicked(String date, String hour, String minute) {
                // The picked strings are turned into epoch millis for the submit checks, while the
                // TextView shows them in the picker's own text.
                long timeMillis = convertPickerToMillis(date, hour, minute);
                if (flag == 1) {
                    startTimeMillis = timeMillis;
                    startTimeView.setText(date.concat(" ").concat(hour).concat(":").concat(minute));
                } else {
                    endTimeMillis = timeMillis;
                    endTimeView.setText(date.concat(" ").concat(hour).concat(":").concat(minute));
                }
            }
        });
        dateTimePicker.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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
     * 展示返回结果信息
     *
     * @param data 返回的数据
     */
    @Override
    public void showReturnData(HomeworkReturnData data) {
        // Gives the button back whatever the outcome, since the confirm dialog's request has come
        // back.
        submitButton.setEnabled(true);
        // Boolean.valueOf(String) is true only for "true" in any case. Null or any other text
        // counts as no duplicates, and the assignment is published straight away.
        boolean isRepeat = Boolean.valueOf(data.getHasDuplicateData());
        if (!isRepeat) {
            StringBuilder classBuilder = new StringBuilder("[");
            // Rebuilds the class-code array from the current selection, in the same form used by
            // the confirm dialog.
            ConcurrentHashMap<Integer, ClassListBean.TableBean> selectedMap = classAdapter.getSelectedItems();

            if (selectedMap != null) {
                for (Map.Entry<Integer, ClassListBean.TableBean> entry : selectedMap.entrySet()) {
                    ClassListBean.TableBean bean = entry.getValue();
                    classBuilder.append("\"" + bean.getClassCode() + "\",");
                }
                classBuilder.deleteCharAt(classBuilder.length() - 1);
                classBuilder.append("]");

                // The published dates come from TextFormatUtil, not from the "MM月dd日 HH:mm" text
                // shown on screen.
                String startDate = TextFormatUtil.formatDateTime(startTimeMillis);
                String endDate = TextFormatUtil.formatDateTime(endTimeMillis);

                homeworkPresenter.requestHomeworkResultPublic(userId, deviceId, bookCode, homeworkBuilder.toString(), classBuilder.toString(), startDate, endDate);
            }
        } else {
            // Makes one dialog entry per duplicated class: its name plus "已经布置过", then each
            // repeated question title on its own line with no trailing newline. The final entry
            // asks whether to assign again. A class code missing from classList shows an empty
            // name.
            List<HomeworkReturnData.DuplicateDataBean> duplicateData = data.getDuplicateData();
            List<String> list = new ArrayList<>();
            for (HomeworkReturnData.DuplicateDataBean bean : duplicateData) {
                String className = getClassNameByCode(bean.getClassCode());
                StringBuilder entryBuilder = new StringBuilder();
                entryBuilder.append(className.concat(" ").concat("已经布置过"));
                entryBuilder.append("\n");
                List<HomeworkReturnData.DuplicateDataBean.WorkDataBean> workData = bean.getWorkData();
                for (int i = 0; i < workData.size(); i++) {
                    HomeworkReturnData.DuplicateDataBean.WorkDataBean dataBean = workData.get(i);
                    entryBuilder.append(dataBean.getQuestionTitle());
                    if (i < workData.size() - 1) {
                        entryBuilder.append("\n");
                    }
                }
                list.add(entryBuilder.toString());
            }
            list.add("确认再次布置吗？");

            repeatConfirmDialog = new SubmitHomeworkDialog(activity);
            repeatConfirmDialog.addItems(list);

            repeatConfirmDialog.setTitle("提示");
            repeatConfirmDialog.setLeftButtonText("取消");
            repeatConfirmDialog.setRightButtonText("确认布置");
            repeatConfirmDialog.setGravity(Gravity.CENTER_HORIZONTAL);
            // Confirming sends the same publish request as the no-duplicate branch. onStop does
            // nothing, because the button was already re-enabled at the top of this method.
            repeatConfirmDialog.setOnActionEventListener(new Lifecycle2() {
                @Override
                public void onStart() {
                    StringBuilder classBuilder = new StringBuilder("[");

                    ConcurrentHashMap<Integer, ClassListBean.TableBean> selectedMap = classAdapter.getSelectedItems();

                    for (Map.Entry<Integer, ClassListBean.TableBean> entry : selectedMap.entrySet()) {
                        ClassListBean.TableBean bean = entry.getValue();
                        classBuilder.append("\"" + bean.getClassCode() + "\",");
                    }
                    classBuilder.deleteCharAt(classBuilder.length() - 1);
                    classBuilder.append("]");

                    String startDate = TextFormatUtil.formatDateTime(startTimeMillis);
                    String endDate = TextFormatUtil.formatDateTime(endTimeMillis);

                    homeworkPresenter.requestHomeworkResultPublic(userId,
                            deviceId,
                            bookCode,
                            homeworkBuilder.toString(),
                            classBuilder.toString(),
                            startDate,
                            endDate);
                }

                @Override
                public void onStop() {

                }
            });
            repeatConfirmDialog.show();
        }
    }

    @Override
    public void showRetryView() {

    }

    @Override
    public void showListWarning(String warning) {

    }

    /**
     * 显示提示信息
     *
     * @param note 提示信息
     */
    @Override
    public void showListNote(String note) {
        // The submit checks in onClick report through here as well, so each of those early returns
        // also re-enables the button.
        submitButton.setEnabled(true);
        ToastUtil.showSingleToast(note);
    }

    /**
     * 展示错误信息
     *
     * @param error 错误信息
     */
    @Override
    public void showListError(String error) {
        submitButton.setEnabled(true);
        ToastUtil.showToast(error);
    }


    /**
     * 展示数据
     *
     * @param msg  提示信息
     * @param data 数据
     */
    @Override
    public void showListMessage(String msg, String data) {
        // Closes any open picker and either confirm dialog, shows msg, and posts three sticky
        // events, the last one carrying data. Sticky posting lets subscribers that register later
        // still receive the events. The screen then closes after 1000 ms.
        submitButton.setEnabled(true);
        if (dateTimePicker != null) {
            dateTimePicker.dismiss();
            dateTimePicker.destroy();
            dateTimePicker = null;
        }
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
        if (repeatConfirmDialog != null && repeatConfirmDialog.isShowing()) {
            repeatConfirmDialog.dismiss();
            repeatConfirmDialog = null;
        }

        messageDialog = new ToastDialog(activity);
        messageDialog.setMessage(msg);
        messageDialog.show();

        ClassBeanEvent classBeanEvent = new ClassBeanEvent(3);

        EventBus.getDefault().postSticky(classBeanEvent);

        CreateHomeworkEventBus eventBus = new CreateHomeworkEventBus(1);
        EventBus.getDefault().postSticky(eventBus);

        HomeworkEventBus homeworkEventBus = new HomeworkEventBus(1);
        homeworkEventBus.setData(data);

        EventBus.getDefault().postSticky(homeworkEventBus);

        // The one-second delay keeps the message visible before the activity finishes; a dialog
        // still showing at that point is dismissed first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (messageDialog != null && messageDialog.isShowing()) {
                    messageDialog.dismiss();
                }

                finish();
            }
        }, 1000);
    }

    /**
     * Linear search over classList that returns the first matching grade plus class name, or ""
     * when no class has that code.
     */
    private String getClassNameByCode(String classCode) {

        for (ClassListBean.TableBean bean : classList) {
            if (bean.getClassCode().equals(classCode)) {
                return bean.getGradeStr().concat(bean.getClassStr());
            }
        }

        return "";
    }

    /**
     * Returns "" for 0; any other value is formatted in the device's time zone, for example as
     * "03月05日 14:30".
     */
    public static String formatTimeMillis(long timeMillis) {
        if (timeMillis == 0) {
            return "";
        }
        return new SimpleDateFormat("MM月dd日 HH:mm",
                Locale.CHINA).format(new Date(timeMillis));
    }

    /**
     * Rebuilds a full timestamp from picker text that has no year. A month-day earlier than today
     * is taken to fall in the next year: on 30 Dec, picking "01月02日" gives 2 Jan of the following
     * year. Seconds and milliseconds are not reset, so they carry over from the current time.
     */
    private long convertPickerToMillis(String date, String hour, String minute) {
        Calendar calendar = Calendar.getInstance();

        int year = calendar.get(Calendar.YEAR);
        int month = (calendar.get(Calendar.MONTH) + 1);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Turns "03月05日" into "03-05", so splitting on "-" yields the month and the day.
        String monthDay = date.replaceAll("月", "-").replaceAll("日", "");
        int m = Integer.valueOf(monthDay.split("-")[0]);
        int n = Integer.valueOf(monthDay.split("-")[1]);

        //选择的月小于当前月 或者选择的月等于当前月日小于当前日，则选择的应该是下一年的数据
        if (month > m || (month == m && day > n)) {
            year = year + 1;
        }

        String dateStr = String.valueOf(year).concat("-").concat(monthDay);

        String[] parts = dateStr.split("-");
        // Calendar months are zero-based, which is why 1 is subtracted from the parsed month.
        calendar.set(Integer.valueOf(parts[0]), Integer.valueOf(parts[1]) - 1,
                Integer.valueOf(parts[2]), Integer.valueOf(hour), Integer.valueOf(minute));

        return calendar.getTimeInMillis();
    }

    /**
     * Adds the exit-confirmation DoubleButtonDialog as a fragment with its texts passed in the
     * arguments Bundle. commitNowAllowingStateLoss runs the transaction at once, even after state
     * has been saved, and the listener is attached right after it.
     */
    private void openWindowDialog(Lifecycle2 listener) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        backDialog = new DoubleButtonDialog();
        Bundle args = new Bundle();
        args.putString("Title", "提示");
        args.putString("Content", "确定要退出吗？");
        args.putString("ActionLeft", "取消");
        args.putString("ActionRight", "确定");
        args.putString("BtnHightLight", "Right");
        backDialog.setArguments(args);
        ft.add(backDialog, "backwindowdialog");
        // fragment open transition
        ft.setTransition(4097);
        ft.commitNowAllowingStateLoss();
        backDialog.setOnActionEventListener(listener);
    }
}
