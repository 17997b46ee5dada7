/*
 * Lets a teacher choose a date range for a wrong-question homework and passes it on to the
 * confirmation screen. initContent reads the book and part from the intent, sets the range from
 * the part's begin date to today, and builds the single homework bean. The range can then be
 * changed by the one-week and two-week buttons or by the date picker, and each of these paths
 * rewrites startDate and endDate. Confirm checks the range, copies the two strings into the bean
 * and starts ConformHomeworkActivity. A sticky event of type 1 closes the screen.
 */
package com.wh.teacher.homework;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.flyco.roundview.RoundTextView;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.wh.eng100.teacher.hw.R;
import com.wh.teacher.homework.bean.CreateHomeworkEventBus;
import com.wh.teacher.homework.bean.HomeworkBookInfo;
import com.wh.teacher.homework.bean.HomeworkListenQuestionInfo;

import app.homework.main.YearMonthDayPickerDialog;
import app.util.AppUtils;
import app.util.TextFormatUtil;
import app.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 错题作业
 */
public class HomeworkWrongQuestionActivity extends BaseActivity {

    private ConstraintLayout toolbarLayout;
    private ConstraintLayout backLayout;
    private TextView toolbarTitleText;

    private RelativeLayout startTimeLayout;
    private RelativeLayout endTimeLayout;
    private TextView startTimeText;
    private TextView endTimeText;

    private RoundTextView oneWeekButton;
    private RoundTextView twoWeekButton;
    private RoundTextView confirmButton;

    /**
     * Both are set to the current time when the range is filled. setDateRangeByWeeks stores the
     * earlier boundary in endTimeMillis, so after it runs startTimeMillis holds the range end and
     * endTimeMillis holds the range start.
     */
    private long startTimeMillis = 0;
    private long endTimeMillis = 0;

    //日期控件
    private YearMonthDayPickerDialog datePicker;
    /**
     * Year, 1-based month and day from which the picker's lists begin. initContent overwrites
     * these defaults with the part's begin date, and showDatePicker subtracts 1 from the month
     * before handing it to Calendar.
     */
    private int pickerYear = 2021;
    private int pickerMonth = 3;
    private int pickerDay = 20;

    /**
     * These strings are the range that confirm sends. The picker builds zero-padded parts in
     * year-month-day form so that its text can be compared to them with equals.
     */
    private String startDate = "";
    private String endDate = "";

    private HomeworkBookInfo.TableBean bookInfo;
    private HomeworkBookInfo.TableBean.PartInfoBean partInfo;

    private HomeworkListenQuestionInfo.TableBean wrongQuestionBean;

    /**
     * Holds the one bean added in initContent. onClick reads index 0 and sends the whole list as a
     * parcelable ArrayList extra.
     */
    private List<HomeworkListenQuestionInfo.TableBean> wrongQuestionList = new ArrayList<>();

    private int partId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_wrong_question;
    }

    @Override
    public void initPresenters() {

    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        statusBarConfig.titleBar(R.id.toolbar).init();
    }

    @Override
    public void initViews() {
        toolbarLayout = findViewById(R.id.toolbar);
        backLayout = findViewById(R.id.cons_toolbar_Back);
        toolbarTitleText = findViewById(R.id.toolbarTitle);

        //通过周数选定时间区间
        oneWeekButton = (RoundTextView) findViewById(R.id.tvActionDateOneWeek);
        twoWeekButton = findViewById(R.id.tvActionDateTwoWeek);

        //开始和结束时间
        startTimeLayout = (RelativeLayout) findViewById(R.id.rlStartTime);
        endTimeLayout = findViewById(R.id.rlEndTime);
        startTimeText = findViewById(R.id.tvStartTime);
        endTimeText = findViewById(R.id.tvEndTime);

        confirmButton = findViewById(R.id.tvActionConform);

        backLayout.setOnClickListener(this);
        oneWeekButton.setOnClickListener(this);
        twoWeekButton.setOnClickListener(this);
        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void initContent() {
        toolbarTitleText.setText("错题作业");

        //获取参数
        Intent intent = getIntent();
        if (intent != null) {
            bookInfo = intent.getParcelableExtra("bookInfo");
            partId = intent.getIntExtra("partID", 0);
            List<HomeworkBookInfo.TableBean.PartInfoBean> partInfoList = bookInfo.getPartInfo();
            if (partInfoList != null && partInfoList.size() > 0) {
                for (HomeworkBookInfo.TableBean.PartInfoBean info : partInfoList) {
                    if (info.getPartID() == partId) {
                        partInfo = info;
                        break;
                    }
                }
            }
        }

        //根据当前章节信息获取开始时间
        String beginDateString = partInfo.getBeginDate();
        String[] beginDateArray = beginDateString.split("-");
        pickerYear = Integer.parseInt(beginDateArray[0]);
        pickerMonth = Integer.parseInt(beginDateArray[1]);
        pickerDay = Integer.parseInt(beginDateArray[2]);

        startDate = beginDateString;
        startTimeText.setText(beginDateString);

        // The default range ends today, formatted by formatDate.
        startTimeMillis = System.currentTimeMillis();
        endDate = formatDate(startTimeMillis);
        endTimeText.setText(endDate);

        //错题作业
        wrongQuestionBean = new HomeworkListenQuestionInfo.TableBean();
        wrongQuestionBean.setTitleText("错题作业");
        wrongQuestionBean.setBookCode(bookInfo.getBookCode());
        wrongQuestionBean.setBookName(bookInfo.getBookName());
        wrongQuestionBean.setQuestionTitle("错题作业");
        wrongQuestionBean.setQuestionCode("");
        wrongQuestionBean.setQuestionVersion("" + partInfo.getQuestionVersion());
        wrongQuestionBean.setWorkType(partInfo.getWorkType());
        wrongQuestionBean.setRangeBeginTime(startDate);
        wrongQuestionBean.setRangeEndTime(endDate);

        wrongQuestionList.add(wrongQuestionBean);
    }

    /* 格式化日期 */
    public static String formatDate(long time) {
        if (time == 0) {
            return "";
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            return sdf.format(new Date(time));
        }
    }

    /* 选定时间范围 */
    private void setDateRangeByWeeks(int weeks) {
        // The current time becomes the end of the range.
        startTimeMillis = System.currentTimeMillis();

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(startTimeMillis);

        int currentYear = c.get(Calendar.YEAR);
        int currentMonth = c.get(Calendar.MONTH);
        int currentDay = c.get(Calendar.DAY_OF_MONTH);
        // Moves the time to midnight so that the earlier boundary falls on a day start; this call
        // leaves the millisecond field unchanged.
        c.set(currentYear, currentMonth, currentDay, 0, 0, 0);

        int day = c.get(Calendar.DAY_OF_MONTH);
        // Calendar is lenient by default, so a zero or negative day rolls back into the previous
        // month. Example: on day 3 with weeks 1 the field becomes -4, and if the previous month
        // has 30 days this lands on its 26th.
        c.set(Calendar.DAY_OF_MONTH, day - 7 * weeks);
        endTimeMillis = c.getTimeInMillis();
        // The earlier instant is formatted as the start date and the current time as the end date.
        // The highlight of the week buttons is handled in onClick.
        startDate = formatDate(endTimeMillis);
        endDate = formatDate(startTimeMillis);

        startTimeText.setText(startDate);
        endTimeText.setText(endDate);

    }

    /* 日期选择器 pickerType 1 - startTime,  2 - endTime*/
    private void showDatePicker(int pickerType) {
        // Any open picker is dismissed and released, so a new picker replaces the old one instead
        // of stacking over it.
        if (datePicker != null) {
            datePicker.dismiss();
            datePicker.release();
        }
        datePicker = new YearMonthDayPickerDialog(activity);
        datePicker.setCancelable(false);
        if (pickerType == 1) {
            datePicker.setTitleText("开始时间");
        } else {
            datePicker.setTitleText("结束时间");
        }
        datePicker.setTitleTextSize(19);
        datePicker.setSubmitTextSize(19);
        datePicker.setCancelTextSize(19);
        datePicker.setTextSize(19);
        datePicker.setSubmitTextColor(AppUtils.getColor(R.color.app_main_light_color_one));
        datePicker.setSubmitText("确定");
        datePicker.setCancelTextColor(AppUtils.getColor(R.color.app_main_light_color_one));
        datePicker.setCancelText("取消");

        // Today's date with a 1-based month; the loops below stop when the walking calendar
        // reaches it.
        Calendar c = Calendar.getInstance();
        int currentYear = c.get(Calendar.YEAR);
        int currentMonth = c.get(Calendar.MONTH) + 1;
        int currentDay = c.get(Calendar.DAY_OF_MONTH);

        List<String> yearList = new ArrayList<>();
        List<List<String>> monthList = new ArrayList<>();
        List<List<List<String>>> dayList = new ArrayList<>();

        boolean isFinishYear = false;
        boolean isFinishMonth = false;
        boolean isFinishDay = false;

        // The walk starts from the part's begin date for both the start and the end picker, and
        // moves one day at a time up to today. It fills parallel lists: yearList[i],
        // monthList[i][j] and dayList[i][j][k].
        c.set(pickerYear, pickerMonth - 1, pickerDay, 0, 0, 0);
        while (!isFinishYear) {
            int year = c.get(Calendar.YEAR);
            // Reaching the current year marks this as the last year entry, but the month loop
            // still runs on until today.
            if (year >= currentYear) {
                isFinishYear = true;
            }

            if (c.get(Calendar.YEAR) == currentYear &&
                    c.get(Calendar.MONTH) + 1 == currentMonth &&
                    c.get(Calendar.DAY_OF_MONTH) == currentDay) {
                isFinishYear = true;
            }
            yearList.add(year + "");

            List<List<String>> monthDayList = new ArrayList<>();
            List<String> monthPickerList = new ArrayList<>();
            isFinishMonth = false;
            while (!isFinishMonth) {
                int month = c.get(Calendar.MONTH) + 1;
                // getActualMaximum(MONTH) is 11, so month 12 is the last month of the year.
                if (c.getActualMaximum(Calendar.MONTH) + 1 == month) {
                    isFinishMonth = true;
                }
                if (c.get(Calendar.YEAR) == currentYear &&
                        c.get(Calendar.MONTH) + 1 == currentMonth &&
                        c.get(Calendar.DAY_OF_MONTH) == currentDay) {
                    isFinishMonth = true;
                }
                if (month <= 9) {
                    monthPickerList.add("0" + month);
                } else {
                    monthPickerList.add(month + "");
                }


                List<String> dayPickerList = new ArrayList<>();
                isFinishDay = false;
                boolean finalDay = false;
                // Each pass adds the current day and then steps one day forward. After a month's
                // last day the lenient increment lands on day 1 of the next month, so the next
                // month pass starts there; after the last day of December it lands in the next
                // year. Example: starting on the 28th of a 30-day month adds 28, 29 and 30, and
                // leaves the calendar on the 1st of the next month.
                while (!isFinishDay) {
                    int day = c.get(Calendar.DAY_OF_MONTH);
                    if (c.getActualMaximum(Calendar.DAY_OF_MONTH) == day) {
                        isFinishDay = true;
                    }
                    if (c.get(Calendar.YEAR) == currentYear &&
                            c.get(Calendar.MONTH) + 1 == currentMonth &&
                            c.get(Calendar.DAY_OF_MONTH) == currentDay) {
                        isFinishDay = true;
                        // Setting finalDay stops the step forward, so the calendar stays on today;
                        // the month and year checks below rely on this to end their loops.
                        finalDay = true;
                    }

                    // Zero-padding makes the picked text match the yyyy-MM-dd strings used
                    // elsewhere.
                    if (day <= 9) {
                        dayPickerList.add("0" + day);
                    } else {
                        dayPickerList.add(day + "");
                    }

                    if (!finalDay) {
                        c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) + 1);
                    }
                }//天循环结束


                monthDayList.add(dayPickerList);
                if (finalDay && c.get(Calendar.YEAR) == currentYear &&
                        c.get(Calendar.MONTH) + 1 == currentMonth &&
                        c.get(Calendar.DAY_OF_MONTH) == currentDay) {
                    isFinishMonth = true;
                }


            }//月循环结束
            monthList.add(monthPickerList);
            dayList.add(monthDayList);

            if (year == currentYear && c.get(Calendar.YEAR) == currentYear &&
                    c.get(Calendar.MONTH) + 1 == currentMonth &&
                    c.get(Calendar.DAY_OF_MONTH) == currentDay) {
                isFinishYear = true;
            }

        }//年循环结束

        // Hands the three nested lists built above to the dialog.
        datePicker.setData(yearList, monthList, dayList);
        datePicker.setOnYearMonthDayPickListener(new YearMonthDayPickerDialog.OnYearMonthDayPickListener() {
            @Override
            public void onYearMonthDayPicked(String year, String month, String day) {
                // Start picker: the chosen date must be strictly before the current end date. A
                // date equal to or later than the end is rejected with a toast, and nothing
                // changes.
                if (pickerType == 1) {
                    String timeText = year + "-" + month + "-" + day;
                    //比较开始时间是否晚于结束时间
                    long start = TextFormatUtil.parseDateToMillis(timeText);
                    long end = TextFormatUtil.parseDateToMillis(endDate);
                    if (end <= start) {
                        //开始时间不能晚于结束时间
                        ToastUtil.showToast("开始时间不能晚于结束时间！");
                        return;
                    }

                    //判断是否和当前开始时间不同
                    if (!timeText.equals(startDate)) {
                        //清除近一周和近两周的选中状态
                        oneWeekButton.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.white));
                        oneWeekButton.setTextColor(AppUtils.getColor(R.color.text_color_333));
                        twoWeekButton.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.white));
                        twoWeekButton.setTextColor(AppUtils.getColor(R.color.text_color_333));
                    }

                    //设置开始时间
                    startDate = timeText;
                    startTimeText.setText(startDate);
                } else {
                    // End picker: mirrors the start branch and requires the chosen date to be
                    // strictly after the current start date.
                    String timeText = year + "-" + month + "-" + day;
                    //比较开始时间是否晚于结束时间
                    long start = TextFormatUtil.parseDateToMillis(startDate);
                    long end = TextFormatUtil.parseDateToMillis(timeText);
                    if (end <= start) {
                        //结束时间不能早于开始时间
                        ToastUtil.showToast("结束时间不能早于开始时间！");
                        return;
                    }

                    //判断是否和当前结束时间不同
                    if (!timeText.equals(endDate)) {
                        //清除近一周和近两周的选中状态
                        oneWeekButton.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.white));
                        oneWeekButton.setTextColor(AppUtils.getColor(R.color.text_color_333));
                        twoWeekButton.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.white));
                        twoWeekButton.setTextColor(AppUtils.getColor(R.color.text_color_333));
                    }

                    //设置结束时间
                    endDate = timeText;
                    endTimeText.setText(endDate);
                }
            }
        });

        datePicker.show();
    }

    @Override
    public void onUserInfoReady() {

    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Override
    public boolean isStatusBarEnabled() {
        return true;
    }

    @Override
    public void initConfig() {

    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; the id chain then routes back, the week
        // shortcuts, both date rows and confirm.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (id == R.id.tvActionDateOneWeek) {
            //近一周
            oneWeekButton.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.app_main_20cb89));
            oneWeekButton.setTextColor(AppUtils.getColor(R.color.white));
            twoWeekButton.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.white));
            twoWeekButton.setTextColor(AppUtils.getColor(R.color.text_color_333));
            setDateRangeByWeeks(1);
        } else if (id == R.id.tvActionDateTwoWeek) {
            //近两周
            twoWeekButton.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.app_main_20cb89));
            twoWeekButton.setTextColor(AppUtils.getColor(R.color.white));
            oneWeekButton.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.white));
            oneWeekButton.setTextColor(AppUtils.getColor(R.color.text_color_333));
            setDateRangeByWeeks(2);
        } else if (id == R.id.rlStartTime) {
            showDatePicker(1);
        } else if (id == R.id.rlEndTime) {
            showDatePicker(2);
        } else if (id == R.id.tvActionConform) {
            //比较开始时间是否晚于结束时间
            long start = TextFormatUtil.parseDateToMillis(startDate);
            long end = TextFormatUtil.parseDateToMillis(endDate);
            if (end <= start) {
                //结束时间不能早于开始时间
                ToastUtil.showToast("结束时间不能早于开始时间！");
                return;
            }

            // The range is kept only in the two strings up to this point and is copied into the
            // single bean just before sending.
            HomeworkListenQuestionInfo.TableBean bookBean = wrongQuestionList.get(0);
            bookBean.setRangeBeginTime(startDate);
            bookBean.setRangeEndTime(endDate);


            //去作业确认页面
            Intent intent = new Intent(this, ConformHomeworkActivity.class);
            intent.putExtra("bookCode", bookInfo.getBookCode());
            // The cast holds because the field is created as an ArrayList.
            intent.putParcelableArrayListExtra("HomeworkList", (ArrayList<? extends Parcelable>) wrongQuestionList);
            startActivity(intent);
        }
    }

    /**
     * The subscription is sticky, so an event posted before this screen subscribes is still
     * delivered. Type 1 closes the screen, and other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventHomework(CreateHomeworkEventBus event) {
        if (event.getType() == 1) {
            finish();
        }
    }

}
