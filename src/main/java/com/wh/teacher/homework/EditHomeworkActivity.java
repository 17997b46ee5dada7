/*
 * Lets a teacher change a homework's start and end times, or end the homework, and reports the
 * outcome through ReviewView callbacks. initContent first has ARouter fill the @Autowired strings
 * from the intent. It then turns them into the shown times and into startTimeMillis and
 * endTimeMillis, and uses status to decide whether the start time stays editable. Each tap on a
 * time row rebuilds a ThreeWheelPicker whose wheels begin at a computed base moment; its listener
 * maps the picked labels back to millis through toTimeMillis and pickerBaseMillis and sets changed
 * when a value differs. Confirm checks the pair and sends it through ActionPresenter only when
 * something changed, while the end row sends the same request with its last flag true after a
 * dialog.
 */
package com.wh.teacher.homework;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.flyco.roundview.RoundTextView;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.wh.eng100.teacher.hw.R;
import com.wh.teacher.homework.bean.HomeworkEventBus;

import androidx.fragment.app.FragmentTransaction;

import app.util.TextFormatUtil;
import app.util.AppUtils;
import app.homework.main.ThreeWheelPicker;
import app.homework.view.ReviewView;
import app.homework.presenter.ActionPresenter;
import app.ui.dialog.DoubleButtonDialog;
import app.common.widget.listener.Lifecycle2;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import com.alibaba.android.arouter.launcher.ARouter;

/**
 * 编辑作业
 */

@Route(path = "/homework/edit")
public class EditHomeworkActivity extends BaseActivity implements ReviewView {
    private ConstraintLayout backButtonLayout;
    private TextView toolbarTitleView;
    private ActionPresenter presenter;
    private ThreeWheelPicker dateTimePicker;
    private RoundTextView confirmButton;
    /**
     * Kept after the prompt is shown so a later tap on the end row can see whether the prompt is
     * still added.
     */
    private DoubleButtonDialog confirmDialog;

    // 作业来源
    private TextView sourceBookView;
    private TextView sourceSampleView;

    // 起止时间
    private TextView startTimeView;
    private TextView endTimeView;
    private RelativeLayout startTimeLayout;
    private RelativeLayout endTimeLayout;

    // 创建时间
    private TextView createTimeView;
    private RelativeLayout createTimeLayout;

    // 结束作业
    private TextView endHomeworkView;

    private ImageView startTimeIcon;

    /**
     * Filled by ARouter from the intent extra of the same name; it stays null when the caller did
     * not put that extra.
     */
    @Autowired
    public String beginTimeStr;
    @Autowired
    public String endTimeStr;
    @Autowired
    public String createTime;
    @Autowired
    public String bookTitle;
    @Autowired
    public String questionTitle;
    @Autowired
    public String workID;
    @Autowired
    public String status;

    /**
     * Both are 0 until initContent parses the passed times. The confirm step compares them, and
     * showTimePicker uses a positive startTimeMillis as the base for the end-time wheels.
     */
    private long startTimeMillis = 0;
    private long endTimeMillis = 0;
    /**
     * Becomes true only in the picker listener, and only when the picked millis differ from the
     * stored value. While it is false, confirm closes the screen without a request.
     */
    private boolean changed = false;
    /**
     * The first day offered by the picker that is open, used to infer the year of a picked label.
     */
    private long pickerBaseMillis = 0;

    @Override
    public void initPresenters() {
        presenter = new ActionPresenter(activity);
        attachPresenter(presenter, this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_homework;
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
    public void initViews() {
        toolbarTitleView = findViewById(R.id.toolbarTitle);
        backButtonLayout = findViewById(R.id.cons_toolbar_Back);
        confirmButton = findViewById(R.id.rtActionConfirm);
        sourceBookView = findViewById(R.id.tvHomeworkSourceBook);
        sourceSampleView = findViewById(R.id.tvHomeworkSourceSample);

        startTimeLayout = findViewById(R.id.rlStartTime);
        endTimeLayout = findViewById(R.id.rlEndTime);
        startTimeView = findViewById(R.id.tvStartTime);
        endTimeView = findViewById(R.id.tvEndTime);

        createTimeView = findViewById(R.id.tvCreateTime);
        createTimeLayout = findViewById(R.id.rlCreateTime);

        endHomeworkView = findViewById(R.id.tvEndHomework);
        startTimeIcon = findViewById(R.id.imageStartTime);

        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        backButtonLayout.setOnClickListener(this);
        createTimeLayout.setOnClickListener(this);
        endHomeworkView.setOnClickListener(this);
    }

    @Override
    public void initContent() {
        // Must run before any @Autowired field below is read, or they are all still null.
        ARouter.getInstance().inject(this);

        toolbarTitleView.setText("编辑");

        // 设置创建时间
        createTime = TextFormatUtil.formatDateString(createTime, "yyyy-MM-dd HH:mm");

        if (!TextUtils.isEmpty(beginTimeStr)) {
            String startTimeStr = TextFormatUtil.formatDateString(beginTimeStr, "yyyy-MM-dd HH:mm");
            startTimeView.setText(startTimeStr);
            startTimeMillis = TextFormatUtil.parseDateToMillis(beginTimeStr);
        } else {
            // 没有起始时间时，取创建时间为起始时间
            startTimeMillis = TextFormatUtil.parseDateToMillis(createTime);
            startTimeView.setText(createTime);
        }

        String endTime = TextFormatUtil.formatDateString(endTimeStr, "yyyy-MM-dd HH:mm");
        // Unlike the start time, there is no fallback, so endTimeMillis is whatever the parser
        // returns for the raw extra, even when it is empty.
        endTimeMillis = TextFormatUtil.parseDateToMillis(endTimeStr);
        endTimeView.setText(endTime);
        createTimeView.setText(createTime);

        // 作业来源
        sourceBookView.setText(bookTitle);
        sourceSampleView.setText(questionTitle);

        // 不同的状态，编辑状态有所不同
        if ("0".equals(status)) {
            startTimeIcon.setVisibility(View.VISIBLE);
            startTimeLayout.setEnabled(true);
            endTimeLayout.setEnabled(true);
        } else if ("1".equals(status)) {
            startTimeIcon.setVisibility(View.INVISIBLE);
            startTimeLayout.setEnabled(false);
        } else if ("2".equals(status)) {
            startTimeIcon.setVisibility(View.INVISIBLE);
            startTimeLayout.setEnabled(false);
        }
    }

    @Override
    public void showReviewMessage(String errMsg) {
        // Blocks further confirm taps while the message shows.
        confirmButton.setEnabled(false);
        showMessage(null, errMsg);
        // After one second a sticky HomeworkEventBus(1) is posted and the screen closes. Because
        // the event is sticky, a subscriber that registers later still receives it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().postSticky(new HomeworkEventBus(1));
                finish();
            }
        }, 1000);
    }

    /**
     * Builds a DoubleButtonDialog from a Bundle of title, content, left/right button texts and
     * which button is highlighted.
     */
    private void showEndConfirmDialog(String content, final Lifecycle2 listener) {
        FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
        confirmDialog = new DoubleButtonDialog();
        Bundle bundle = new Bundle();
        bundle.putString("Title", "提示");
        bundle.putString("Content", content);
        bundle.putString("ActionLeft", "取消");
        bundle.putString("ActionRight", "确定");
        bundle.putString("BtnHightLight", "Right");
        confirmDialog.setArguments(bundle);
        fragTransaction.add(confirmDialog, "backwindowdialog");
        fragTransaction.setTransition(4097);
        // The commit runs right away, so the dialog is already added when the next tap checks
        // isAdded. The listener is attached only after the commit.
        fragTransaction.commitNowAllowingStateLoss();
        confirmDialog.setOnActionEventListener(listener);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (id == R.id.rlStartTime) {
            showTimePicker(1);
        } else if (id == R.id.rlEndTime) {
            showTimePicker(2);
        } else if (id == R.id.rtActionConfirm) {
            // Disabled at once so a double tap cannot send two requests. Each early return below
            // either re-enables it or closes the screen. After a request it stays disabled until
            // showReviewError re-enables it or showReviewMessage closes the screen.
            confirmButton.setEnabled(false);
            // Equal times are rejected too. For example, start and end both at 10:00 give end <=
            // start.
            if (endTimeMillis <= startTimeMillis) {
                confirmButton.setEnabled(true);
                showMessage(null, "结束时间不能早于开始时间！");
                return;
            }
            if (!changed) {
                showMessage(null, "作业已更新");
                finish();
                return;
            }
            // Overwrites the passed strings with the edited values, so a later end-homework
            // request in the same screen sends these new times.
            beginTimeStr = TextFormatUtil.formatDateTime(startTimeMillis);
            endTimeStr = TextFormatUtil.formatDateTime(endTimeMillis);
            presenter.requestAction(userId, deviceId, workID, beginTimeStr, endTimeStr, false);
        } else if (id == R.id.tvEndHomework) {
            // An open prompt is not opened again by repeated taps.
            if (confirmDialog != null && confirmDialog.isAdded()) {
                return;
            }
            // Only onStop does work: it sends the end request. onStart is empty.
            Lifecycle2 listener = new Lifecycle2() {
                @Override
                public void onStart() {

                }

                @Override
                public void onStop() {
                    // Disabled while the request runs; showReviewError enables it again.
                    endHomeworkView.setEnabled(false);
                    // Sends the same request as confirm but with the last argument true. The times
                    // are the current beginTimeStr and endTimeStr, which are the passed ones
                    // unless confirm replaced them earlier.
                    presenter.requestAction(userId, deviceId, workID, beginTimeStr, endTimeStr, true);
                }
            };

            showEndConfirmDialog("结束作业后，学生将不能答题，确定要结束吗？", listener);
        }
    }

    /**
     * type 1 builds the start-time picker and any other value builds the end-time picker.
     */
    private void showTimePicker(final int type) {
        // The previous picker is dismissed and released before a new one replaces it, so only one
        // picker is alive at a time.
        if (null != dateTimePicker) {
            dateTimePicker.dismiss();
            dateTimePicker.release();
        }
        dateTimePicker = new ThreeWheelPicker(activity);
        if (type == 1) {
            dateTimePicker.setTitleText("开始时间");
        } else {
            dateTimePicker.setTitleText("结束时间");
        }

        dateTimePicker.setTitleTextSize(18);
        dateTimePicker.setCancelTextSize(18);
        dateTimePicker.setSubmitTextSize(18);
        dateTimePicker.setTextSize(18);
        dateTimePicker.setSubmitTextColor(AppUtils.getColor(R.color.app_main_light_color_one));
        dateTimePicker.setCancelTextColor(AppUtils.getColor(R.color.app_main_light_color_one));
        // 设置数据 对于年月小于目前时间的我们不应该显示
        List<String> date = new ArrayList<>();
        // 查询当前时间属性
        Calendar calendar = Calendar.getInstance();
        long currentTime = calendar.getTimeInMillis();
        // Calendar is lenient here, so a minute past 59 rolls into the next hour. For example,
        // 10:45 plus 30 is set as minute 75 and becomes 11:15.
        if (type == 1) {
            // 开始时间，默认从当前时间开始后半个小时
            calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + 30);
        } else {
            // With no start time yet, the end picker counts from now instead.
            if (startTimeMillis > 0) {
                calendar.setTimeInMillis(startTimeMillis);
            }
            // 结束时间，默认从开始时间的半个小时之后
            calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + 30);
            // 结束时间不早于当前时间
            calendar.setTimeInMillis(Math.max(calendar.getTimeInMillis(), currentTime));
        }

        // The base moment is both the first selectable time and the year reference toTimeMillis
        // uses to decode a picked label. It must be saved before the day loop below moves calendar
        // forward.
        pickerBaseMillis = calendar.getTimeInMillis();
        final int currentMinute = calendar.get(Calendar.MINUTE);
        final int currentHour = calendar.get(Calendar.HOUR_OF_DAY);

        // 往后的时间为一年
        SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
        // Builds 365 day labels starting on the base day. Each later day adds one to DAY_OF_MONTH,
        // which lenient Calendar rolls across month and year ends, for example from 31 to the 1st
        // of the next month.
        for (int k = 0; k < 365; k++) {
            if (k > 0)
                calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1);
            long timeMill = calendar.getTimeInMillis();
            date.add(format.format(new Date(Math.abs(timeMill))));
        }

        // 设置小时及分钟
        List<List<String>> hours = new ArrayList<>();
        List<List<List<String>>> minutes = new ArrayList<>();
        // The hours list runs parallel to date, so hours[i] holds the hour labels offered for
        // date[i], each padded to two digits.
        for (int i = 0; i < date.size(); i++) {
            // 第一天的小时从当前小时起始
            List<String> hour = new ArrayList<>();
            if (i == 0) {
                for (int n = currentHour; n < 24; n++) {
                    if (n <= 9) {
                        hour.add("0" + n);
                    } else {
                        hour.add(String.valueOf(n));
                    }
                }
            } else {
                for (int n = 0; n < 24; n++) {
                    if (n <= 9) {
                        hour.add("0" + n);
                    } else {
                        hour.add(String.valueOf(n));
                    }
                }
            }
            hours.add(hour);
        }

        // 第一天和第一小时的分钟从当前分钟起始
        for (int i = 0; i < hours.size(); i ++) {
            List<List<String>> minute = new ArrayList<>();
            List<String> hour = hours.get(i);
            for (int j = 0; j < hour.size(); j ++) {
                List<String> m = new ArrayList<>();
                if (i == 0 && j == 0) {
                    for (int k = currentMinute ; k < 60 ; k ++) {
                        if (k <= 9){
                            m.add("0" + k);
                        } else {
                            m.add(String.valueOf(k));
                        }
                    }
                } else {
                    for (int k = 0 ; k < 60 ; k ++) {
                        if (k <= 9){
                            m.add("0" + k);
                        } else {
                            m.add(String.valueOf(k));
                        }
                    }
                }
                minute.add(m);
            }
            minutes.add(minute);
        }

        dateTimePicker.setItems(date, hours, minutes);

        dateTimePicker.setOnDateHourMinutePickListener(new ThreeWheelPicker.OnTimePickListener() {
            @Override
            public void onTimePicked(String monthDay, String hour, String minutes) {
                // The labels go back through toTimeMillis, which uses pickerBaseMillis of this
                // picker to choose the year.
                long timeMillis = toTimeMillis(monthDay, hour, minutes);
                String timeStr = TextFormatUtil.formatDate(timeMillis, "yyyy-MM-dd HH:mm");
                if (type == 1) {
                    // A pick equal to the stored value does not set changed. changed is never
                    // reset to false, so picking a value and then picking the original back still
                    // counts as a change.
                    if (startTimeMillis != timeMillis) {
                        changed = true;
                    }
                    startTimeMillis = timeMillis;
                    startTimeView.setText(timeStr);
                } else {
                    if (endTimeMillis != timeMillis) {
                        changed = true;
                    }
                    endTimeMillis = timeMillis;
                    endTimeView.setText(timeStr);
                }
            }
        });

        dateTimePicker.show();
    }

    /**
     * Turns a "MM月dd日" label plus hour and minute strings into millis. A month/day earlier than
     * the picker's first day is taken as the year after that day's year: with a first day of
     * Dec 20, picking "01月05日" gives January 5 of the following year. Seconds and milliseconds
     * are kept from the current time.
     */
    private long toTimeMillis(String md, String h, String m) {
        Calendar calendar = Calendar.getInstance();
        Calendar base = Calendar.getInstance();
        base.setTimeInMillis(pickerBaseMillis);
        int year = base.get(Calendar.YEAR);
        int month = base.get(Calendar.MONTH) + 1;
        int day = base.get(Calendar.DAY_OF_MONTH);

        // "01月05日" becomes "01-05", so split("-") gives the month and day strings.
        md = md.replaceAll("月", "-").replaceAll("日", "");

        // Integer.valueOf accepts the leading zero, so "01" parses as 1.
        int inputTimeMonth = Integer.valueOf(md.split("-")[0]);
        int inputTimeDay = Integer.valueOf(md.split("-")[1]);

        // 起始日期的月大于输入时间的月，或者起始日期的月=输入时间的月，并且起始日期的日大于输入时间的日，则年份应该为起始日期的年+1
        if (month > inputTimeMonth || (month == inputTimeMonth && day > inputTimeDay)) {
            year += 1;
        }

        // 变为yyyy-MM-dd
        md = String.valueOf(year) + "-" + md;
        String[] str = md.split("-");

        calendar.set(Calendar.YEAR, Integer.valueOf(str[0]));
        calendar.set(Calendar.MONTH, Integer.valueOf(str[1]) - 1); // 月份0-11对应1-12月
        calendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(str[2]));
        // HOUR_OF_DAY takes 0 to 23, the same range as the picker's hour labels.
        calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(h));
        calendar.set(Calendar.MINUTE, Integer.valueOf(m));
        return calendar.getTimeInMillis();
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

    /**
     * Re-enables both buttons that the confirm and end paths disable before a request, so the user
     * can try again.
     */
    @Override
    public void showReviewError(String errMsg) {
        confirmButton.setEnabled(true);
        endHomeworkView.setEnabled(true);
        showMessage(null, errMsg);
    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Override
    public void onUserInfoReady() {

    }

    @Override
    public boolean isStatusBarEnabled() {
        return true;
    }
}
