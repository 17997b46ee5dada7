/*
 * Builds the year, month and day lists for the wheels from a date range, then opens the dialog on
 * the chosen date. show computes the lists and the wheel indices from the range and the selection,
 * so the range and selection setters must be called before it. createView then turns each wheel to
 * its index. Wheel turns are copied back into the selected fields, so the getters follow the user.
 */
package app.shared.core.base.widget.picker;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.gardavio.eng100.base.view.picker.WheelView;

import app.homework.main.YearMonthDayPickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Date picker over a year range, built on the year/month/day wheels of YearMonthDayPickerDialog.
 */
public class DatePicker extends YearMonthDayPickerDialog {
    /**
     * By default the range runs from 1 January 1950 to 31 December of the current year. Months and
     * days are 1-based.
     */
    private int startYear = 1950, startMonth = 1, startDay = 1;
    private int endYear = Calendar.getInstance().get(Calendar.YEAR), endMonth = 12, endDay = 31;
    /**
     * Two-digit strings such as "03", matching the wheel items, because show looks them up by
     * text.
     */
    private String selectedYear = "", selectedMonth = "", selectedDay = "";
    /**
     * Wheel indices found by show and applied by createView.
     */
    private int yearAt, monthAt, dayAt;

    public DatePicker(Activity activity) {
        super(activity);
    }

    public void setUseWeight(boolean useWeight) {
    }

    public void setTopPadding(int topPadding) {
    }

    public void setResetWhileWheel(boolean reset) {
    }

    public void setTextColor(int color) {
        setUnSelectedTextColor(color);
    }

    public void setRangeStart(int year, int month, int day) {
        startYear = year;
        startMonth = month;
        startDay = day;
    }

    public void setRangeEnd(int year, int month, int day) {
        endYear = year;
        endMonth = month;
        endDay = day;
    }

    /**
     * A date outside the range is not rejected; show then falls back to index 0 for the part it
     * cannot find.
     */
    public void setSelectedItem(int year, int month, int day) {
        selectedYear = String.valueOf(year);
        selectedMonth = format(month);
        selectedDay = format(day);
    }

    public String getSelectedYear() {
        return selectedYear;
    }

    public String getSelectedMonth() {
        return selectedMonth;
    }

    public String getSelectedDay() {
        return selectedDay;
    }

    public void setOnDatePickListener(OnDatePickListener listener) {
        setOnYearMonthDayPickListener(listener::onDatePicked);
    }

    public void setOnWheelListener(OnWheelListener listener) {
        // Each wheel change is written to the selected fields before it is passed on, so the
        // getters match the wheels.
        super.setOnWheelListener(new YearMonthDayPickerDialog.OnWheelListener() {
            @Override
            public void onYearChanged(int index, String year) {
                selectedYear = year;
                listener.onYearWheeled(index, year);
            }

            @Override
            public void onMonthChanged(int index, String month) {
                selectedMonth = month;
                listener.onMonthWheeled(index, month);
            }

            @Override
            public void onDayChanged(int index, String day) {
                selectedDay = day;
                listener.onDayWheeled(index, day);
            }
        });
    }

    @Override
    public void show() {
        List<String> years = new ArrayList<>();
        List<List<String>> months = new ArrayList<>();
        List<List<List<String>>> days = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        for (int y = startYear; y <= endYear; y++) {
            years.add(String.valueOf(y));
            List<String> yearMonths = new ArrayList<>();
            List<List<String>> yearDays = new ArrayList<>();
            // Only the first and last years are cut at the range's months. For example, a start of
            // 1950-05-10 gives months 05 to 12 for 1950, and May 1950 begins at day 10.
            int firstMonth = y == startYear ? startMonth : 1;
            int lastMonth = y == endYear ? endMonth : 12;
            for (int m = firstMonth; m <= lastMonth; m++) {
                yearMonths.add(format(m));
                // Day 1 keeps the calendar in month m. Today's day could roll a short month over
                // into the next one.
                calendar.set(y, m - 1, 1);
                int firstDay = y == startYear && m == startMonth ? startDay : 1;
                // The real month length caps the list. For example, February 2024 gives 29 days;
                // in the last month of the range, endDay caps it too.
                int lastDay = Math.min(calendar.getActualMaximum(Calendar.DAY_OF_MONTH),
                        y == endYear && m == endMonth ? endDay : 31);
                List<String> monthDays = new ArrayList<>();
                for (int d = firstDay; d <= lastDay; d++) {
                    monthDays.add(format(d));
                }
                yearDays.add(monthDays);
            }
            months.add(yearMonths);
            days.add(yearDays);
        }
        // indexOf returns -1 for a missing or empty selection, and max turns that into the first
        // item. The month is then looked up inside the chosen year, and the day inside that month.
        yearAt = Math.max(0, years.indexOf(selectedYear));
        monthAt = Math.max(0, months.get(yearAt).indexOf(selectedMonth));
        dayAt = Math.max(0, days.get(yearAt).get(monthAt).indexOf(selectedDay));
        setData(years, months, days);
        super.show();
    }

    /**
     * The wheels open on the selected item: each is turned to it in order (year, month, day), as a
     * finger would, so the dialog's indices and the wheel listener follow.
     */
    @Override
    public View createView() {
        ViewGroup view = (ViewGroup) super.createView();
        wheel(view, 0).scrollBy(yearAt);
        wheel(view, 1).scrollBy(monthAt);
        wheel(view, 2).scrollBy(dayAt);
        return view;
    }

    private static WheelView wheel(ViewGroup view, int column) {
        // Relies on the dialog view holding one group per column, each with its wheel as the first
        // child.
        return (WheelView) ((ViewGroup) view.getChildAt(column)).getChildAt(0);
    }

    private static String format(int value) {
        // Locale.US keeps ASCII digits; for example, 7 gives "07".
        return String.format(Locale.US, "%02d", value);
    }

    public interface OnDatePickListener {
        void onDatePicked(String year, String month, String day);
    }

    public interface OnWheelListener {
        void onYearWheeled(int selectedIndex, String item);

        void onMonthWheeled(int selectedIndex, String item);

        void onDayWheeled(int selectedIndex, String item);
    }
}
