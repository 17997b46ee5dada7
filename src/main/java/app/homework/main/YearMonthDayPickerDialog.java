/*
 * Builds a three-column wheel picker for year, month and day, each column followed by its unit
 * label. The data is nested: months holds one list per year, and days holds one list per year and
 * month, all addressed by the current indices. Picking a year resets and reloads the month and day
 * wheels, and picking a month reloads the day wheel. onConfirm reads the strings at the current
 * indices and passes them to the pick listener. setData must be called before createView, which
 * reads the first entry of each nested list.
 */
package app.homework.main;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.gardavio.eng100.base.view.picker.LineConfig;
import com.gardavio.eng100.base.view.picker.WheelView;
import com.wh.eng100.teacher.hw.R;

import app.util.AppUtils;
import app.common.widget.picker.BasePickerView;
import app.common.widget.picker.OnItemPickListener;
import app.common.widget.picker.WheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 年月日选择器
 */
public class YearMonthDayPickerDialog extends BasePickerView {

    private OnWheelListener wheelListener;
    private OnYearMonthDayPickListener pickListener;

    private WheelView yearWheel, monthWheel, dayWheel;
    /**
     * These index into years, months.get(yearIndex) and days.get(yearIndex).get(monthIndex).
     * monthIndex and dayIndex are therefore only meaningful for the current year and month.
     */
    private int yearIndex = 0, monthIndex = 0, dayIndex = 0;

    private List<String> years = new ArrayList<>();
    private List<List<String>> months = new ArrayList<>();
    private List<List<List<String>>> days = new ArrayList<>();

    /**
     * Selected-text color given to all three wheels in createView.
     */
    private int textColor = AppUtils.getColor(R.color.text_color_333);

    /**
     * 添加数据
     *
     * @param years  年份
     * @param months 月份
     * @param days   日期
     */
    public void setData(List<String> years, List<List<String>> months, List<List<List<String>>> days) {
        // The caller's lists are kept as given, and later wheel refreshes read from them. Example
        // shape: two years need months with two lists, and days with two entries that each hold
        // one day list per month of that year.
        this.years = years;
        this.months = months;
        this.days = days;
        setCycleDisable(false);
        setDividerColor(AppUtils.getColor(R.color.app_main_light_color));
        setSelectedTextColor(AppUtils.getColor(R.color.app_main_light_color));
    }

    @Override
    @NonNull
    public View createView() {
        // The columns share the row equally, with weightSum 3 and weight 1 each, starting from a
        // width of x40. The row is padded x50 on the left and x20 on the right.
        LinearLayout parentLayout = new LinearLayout(activityRef.get());
        parentLayout.setOrientation(LinearLayout.HORIZONTAL);
        parentLayout.setGravity(Gravity.CENTER);
        parentLayout.setWeightSum(3);
        parentLayout.setPadding(AppUtils.getDimensionPixelSize(R.dimen.x50), 0, AppUtils.getDimensionPixelSize(R.dimen.x20), 0);

        LinearLayout yearLayout = new LinearLayout(activityRef.get());
        yearLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout monthLayout = new LinearLayout(activityRef.get());
        monthLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout dayLayout = new LinearLayout(activityRef.get());
        dayLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(AppUtils.getDimensionPixelSize(R.dimen.x40), LinearLayout.LayoutParams.WRAP_CONTENT);
        parentParams.gravity = Gravity.END;
        parentParams.weight = 1;

        LinearLayout.LayoutParams monthLayoutParams = new LinearLayout.LayoutParams(AppUtils.getDimensionPixelSize(R.dimen.x40), LinearLayout.LayoutParams.WRAP_CONTENT);
        monthLayoutParams.gravity = Gravity.END;
        monthLayoutParams.weight = 1;

        LinearLayout.LayoutParams dayLayoutParams = new LinearLayout.LayoutParams(AppUtils.getDimensionPixelSize(R.dimen.x40), LinearLayout.LayoutParams.WRAP_CONTENT);
        dayLayoutParams.gravity = Gravity.END;
        dayLayoutParams.weight = 1;

        // One params object is shared by the three unit labels, centering each with x5 of space
        // after its wheel.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        params.leftMargin = AppUtils.getDimensionPixelSize(R.dimen.x5);

        yearWheel = new WheelView(activityRef.get());
        monthWheel = new WheelView(activityRef.get());
        dayWheel = new WheelView(activityRef.get());

        // Looping, text size, unselected color and line style come from the base class's fields.
        yearWheel.setCanLoop(canLoop);
        yearWheel.setTextSize(textSize);
        yearWheel.setSelectedTextColor(textColor);
        yearWheel.setUnSelectedTextColor(unSelectedTextColor);
        yearWheel.setLineConfig(lineConfig);
        yearWheel.setAdapter(new WheelAdapter<>(years));
        yearWheel.setCurrentItem(yearIndex);
        yearWheel.setDividerType(LineConfig.DividerType.FILL);
        // The month wheel must refresh before the day wheel. refreshMonthWheel resets monthIndex
        // to 0, and refreshDayWheel then reads days for the new year at that month. In the other
        // order, an old month index such as 11 could be out of range for a new year with only 6
        // months.
        yearWheel.setOnItemPickListener(new OnItemPickListener() {
            @Override
            public void onItemPicked(int index, Object item) {
                yearIndex = index;
                if (wheelListener != null)
                    wheelListener.onYearChanged(index, (String) item);
                refreshMonthWheel();
                refreshDayWheel();
            }
        });

        TextView yearUnit = new TextView(activityRef.get());
        yearUnit.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        yearUnit.setTextColor(AppUtils.getColor(R.color.text_color_333));
        yearUnit.setText("年");

        yearLayout.addView(yearWheel);
        yearLayout.addView(yearUnit, params);

        monthWheel.setCanLoop(canLoop);
        monthWheel.setTextSize(textSize);
        monthWheel.setSelectedTextColor(textColor);
        monthWheel.setUnSelectedTextColor(unSelectedTextColor);
        monthWheel.setLineConfig(lineConfig);
        // Months and days are first loaded for year 0 and month 0. setData must supply at least
        // one month list and one day list, or these get calls throw IndexOutOfBoundsException.
        monthWheel.setAdapter(new WheelAdapter<>(months.get(0)));
        monthWheel.setCurrentItem(monthIndex);
        monthWheel.setDividerType(LineConfig.DividerType.FILL);

        // Set before the addView below, which is when the margin takes effect; the day column gets
        // x30 the same way.
        monthLayoutParams.leftMargin = AppUtils.getDimensionPixelSize(R.dimen.x10);

        monthWheel.setOnItemPickListener(new OnItemPickListener() {
            @Override
            public void onItemPicked(int index, Object item) {
                monthIndex = index;
                if (wheelListener != null)
                    wheelListener.onMonthChanged(index, (String) item);
                // A month pick reloads only the days, keeping the current year.
                refreshDayWheel();
            }
        });

        TextView monthUnit = new TextView(activityRef.get());
        monthUnit.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        monthUnit.setTextColor(AppUtils.getColor(R.color.text_color_333));
        monthUnit.setText("月");

        monthLayout.addView(monthWheel);
        monthLayout.addView(monthUnit, params);

        dayLayoutParams.leftMargin = AppUtils.getDimensionPixelSize(R.dimen.x30);

        dayWheel.setCanLoop(canLoop);
        dayWheel.setTextSize(textSize);
        dayWheel.setSelectedTextColor(textColor);
        dayWheel.setUnSelectedTextColor(unSelectedTextColor);
        dayWheel.setLineConfig(lineConfig);
        dayWheel.setAdapter(new WheelAdapter<>(days.get(0).get(0)));
        dayWheel.setCurrentItem(dayIndex);
        dayWheel.setDividerType(LineConfig.DividerType.FILL);

        dayWheel.setOnItemPickListener(new OnItemPickListener() {
            @Override
            public void onItemPicked(int index, Object item) {
                dayIndex = index;
                if (wheelListener != null)
                    wheelListener.onDayChanged(index, (String) item);
            }
        });

        TextView dayUnit = new TextView(activityRef.get());
        dayUnit.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        dayUnit.setTextColor(AppUtils.getColor(R.color.text_color_333));
        dayUnit.setText("日");

        dayLayout.addView(dayWheel);
        dayLayout.addView(dayUnit, params);

        parentLayout.addView(yearLayout, parentParams);
        parentLayout.addView(monthLayout, monthLayoutParams);
        parentLayout.addView(dayLayout, dayLayoutParams);

        return parentLayout;
    }

    @Override
    public void onConfirm() {
        // Looks up each string at the current indices. Example: yearIndex 1, monthIndex 2 and
        // dayIndex 4 give years[1], months[1][2] and days[1][2][4].
        super.onConfirm();
        if (pickListener != null) {
            String year, month, day;
            year = years.get(yearIndex);
            month = months.get(yearIndex).get(monthIndex);
            day = days.get(yearIndex).get(monthIndex).get(dayIndex);
            pickListener.onYearMonthDayPicked(year, month, day);
        }
    }

    /**
     * Skipped if the wheel is not built yet. The index resets to 0 because the old one may not
     * exist in the new year's month list.
     */
    private void refreshMonthWheel() {
        if (monthWheel != null) {
            monthIndex = 0;
            monthWheel.setAdapter(new WheelAdapter<>(months.get(yearIndex)));
            monthWheel.setCurrentItem(monthIndex);
        }
    }

    /**
     * Loads the day list for the current year and month and selects its first day.
     */
    private void refreshDayWheel() {
        if (dayWheel != null) {
            dayIndex = 0;
            dayWheel.setAdapter(new WheelAdapter<>(days.get(yearIndex).get(monthIndex)));
            dayWheel.setCurrentItem(dayIndex);
        }
    }

    public void setOnWheelListener(OnWheelListener wheelListener) {
        this.wheelListener = wheelListener;
    }

    /**
     * 动态更新变化
     */
    public interface OnWheelListener {
        /**
         * Each method gets the picked index and its text, called after the matching index field is
         * updated.
         */
        void onYearChanged(int index, String year);

        void onMonthChanged(int index, String month);

        void onDayChanged(int index, String day);
    }

    public void setOnYearMonthDayPickListener(OnYearMonthDayPickListener pickListener) {
        this.pickListener = pickListener;
    }

    /**
     * Receives the final year, month and day strings from onConfirm.
     */
    public interface OnYearMonthDayPickListener {
        void onYearMonthDayPicked(String year, String month, String day);
    }

    public YearMonthDayPickerDialog(Activity activity) {
        super(activity);
    }
}
