/*
 * A dialog with two wheels, one for the hour and one for the minute, that returns both values as
 * zero-padded strings. The constructor fills the hour and minute lists. createView builds two
 * WheelViews that share styling from the base picker and start at the stored indexes, and each
 * wheel's pick listener updates its index. onConfirm looks the indexes up in the lists and passes
 * the strings to the submit listener. The setters change stored indexes: the wheels read them only
 * in createView, while onConfirm reads them directly.
 */
package app.ui.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.gardavio.eng100.base.view.picker.LineConfig;
import com.gardavio.eng100.base.view.picker.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * Picker with two wheels for choosing an hour (00-23) and a minute (00-59).
 */
public class HourMinutePickerDialog extends app.common.widget.picker.BasePickerView
{
    /**
     * These are indexes into hours and minutes. They equal the numeric values because both lists
     * start at 00, so index 7 yields "07".
     */
    private int selectedHour = 0;
    private int selectedMinute = 0;

    private List<String> hours = new ArrayList<>();
    private List<String> minutes = new ArrayList<>();

    private WheelView hourWheel;
    private WheelView minuteWheel;

    private OnSubmitListener submitListener;

    public interface OnSubmitListener
    {
        void onSubmit(String hour,String minute);
    }

    public HourMinutePickerDialog(Activity activity)
    {
        super(activity);
        // The lists are cleared before filling, so they hold exactly 24 and 60 entries.
        hours.clear();
        minutes.clear();
        for (int i = 0; i < 24; i++)
            hours.add(i < 10 ? "0"+i : String.valueOf(i));
        for (int i = 0; i < 60; i++)
            minutes.add(i < 10 ? "0"+i : String.valueOf(i));
    }

    @Override
    public @NonNull View createView()
    {
        LinearLayout layout = new LinearLayout(activityRef.get());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        layout.setWeightSum(2);

        // Both wheels share this one LayoutParams with width 0 and weight 1. With a weightSum of
        // 2, each wheel takes half the row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        this.hourWheel = new WheelView(activityRef.get());
        this.minuteWheel = new WheelView(activityRef.get());

        params.weight = 1.0f;
        hourWheel.setCanLoop(canLoop);
        hourWheel.setTextSize(textSize);
        hourWheel.setSelectedTextColor(selectedTextColor);
        hourWheel.setUnSelectedTextColor(unSelectedTextColor);
        hourWheel.setLineConfig(lineConfig);

        hourWheel.setAdapter(new  app.common.widget.picker.WheelAdapter<>( hours));
        hourWheel.setCurrentItem(selectedHour);

        hourWheel.setDividerType(LineConfig.DividerType.FILL);
        hourWheel.setLayoutParams(params);
        hourWheel.setOnItemPickListener(new  app.common.widget.picker.OnItemPickListener(){
            @Override
            public void onItemPicked(int index, Object item) {
                selectedHour = index;
            }
        });
        layout.addView(hourWheel);

        params.weight = 1.0f;
        minuteWheel.setCanLoop(canLoop);
        minuteWheel.setTextSize(textSize);
        minuteWheel.setSelectedTextColor(selectedTextColor);
        minuteWheel.setUnSelectedTextColor(unSelectedTextColor);
        minuteWheel.setLineConfig(lineConfig);

        minuteWheel.setAdapter(new  app.common.widget.picker.WheelAdapter<>( minutes));
        minuteWheel.setCurrentItem(selectedMinute);

        minuteWheel.setDividerType(LineConfig.DividerType.FILL);
        minuteWheel.setLayoutParams(params);
        minuteWheel.setOnItemPickListener(new  app.common.widget.picker.OnItemPickListener(){
            @Override
            public void onItemPicked(int index, Object item) {
                selectedMinute = index;
            }
        });
        layout.addView(minuteWheel);
        
        return layout;
    }

    @Override
    public void onConfirm()
    {
        super.onConfirm();
        if (submitListener != null) {
            // The setters expect an hour from 0 to 23 and a minute from 0 to 59. An index outside
            // that range makes the list lookup throw IndexOutOfBoundsException here.
            submitListener.onSubmit(hours.get(selectedHour),minutes.get(selectedMinute));
        }
    }

    public void setSelectedHour(int hour) {
        this.selectedHour = hour;
    }


    public void setOnSubmitHourMinuteListener(OnSubmitListener submitListener) {
        this.submitListener = submitListener;
    }

    public void setSelectedMinute(int minute) {
        this.selectedMinute = minute;
    }
}
