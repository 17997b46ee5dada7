/*
 * A picker of three cascading wheels, whose second and third wheels are labelled 时 and 分 (hour and
 * minute); createView builds it inside BasePickerView. The first wheel lists firstItems, the
 * second lists secondItems for the first wheel's index, and the third lists thirdItems for the
 * first and second indices. Picking on a wheel stores its index, notifies the
 * OnWheelChangeListener and rebuilds the wheels to its right from index 0. onConfirm reads the
 * three current strings and passes them to the OnTimePickListener. setItems must be called before
 * createView, since createView reads secondItems.get(0) and thirdItems.get(0).get(0) and the empty
 * defaults would throw.
 */
package app.homework.main;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.common.widget.picker.BasePickerView;
import app.common.widget.picker.OnItemPickListener;
import app.common.widget.picker.WheelAdapter;
import app.util.AppUtils;

import com.gardavio.eng100.base.view.picker.LineConfig;
import com.gardavio.eng100.base.view.picker.WheelView;
import com.wh.eng100.teacher.hw.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 三轮选择选择器
 */
public class ThreeWheelPicker extends BasePickerView {

    private List<String> firstItems = new ArrayList<>();
    /**
     * Indexed as thirdItems[first][second]; each inner list must line up with the matching
     * second-wheel entry, or get throws IndexOutOfBoundsException.
     */
    private List<List<List<String>>> thirdItems = new ArrayList<>();
    /**
     * Indexed by the first wheel's index, with one list per firstItems entry.
     */
    private List<List<String>> secondItems = new ArrayList<>();

    private OnWheelChangeListener wheelListener;
    private OnTimePickListener pickListener;
    private WheelView firstWheel;


    private WheelView secondWheel;
    private WheelView thirdWheel;


    /**
     * Current selections; createView applies them as starting positions, and a cascade resets the
     * dependent ones to 0.
     */
    private int firstIndex = 0, secondIndex = 0, thirdIndex = 0;


    private int selectedColor = AppUtils.getColor(R.color.text_color_333);


    public ThreeWheelPicker(Activity context) {
        super(context);
    }

    @NonNull
    @Override
    public View createView() {
        LinearLayout layout = new LinearLayout(activityRef.get());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        // A weight sum of 2 with weight 1 each gives the first wheel and the hour-minute group
        // half the width apiece.
        layout.setWeightSum(2f);

        LinearLayout.LayoutParams leftStyle = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        leftStyle.gravity = Gravity.END;
        leftStyle.weight = 1f;

        // The second and third wheels get a fixed x35 width instead of a weight.
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(AppUtils.getDimensionPixelSize(R.dimen.x35), ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.gravity = Gravity.END;

        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(AppUtils.getDimensionPixelSize(R.dimen.x35), ViewGroup.LayoutParams.WRAP_CONTENT);
        params3.gravity = Gravity.END;

        LinearLayout layoutT = new LinearLayout(activityRef.get());
        LinearLayout.LayoutParams layoutTP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutTP.gravity = Gravity.CENTER;
        layoutTP.bottomMargin = AppUtils.getDimensionPixelSize(R.dimen.x1);

        firstWheel = new WheelView(activityRef.get());
        secondWheel = new WheelView(activityRef.get());
        thirdWheel = new WheelView(activityRef.get());

        // canLoop, textSize, unSelectedTextColor and lineConfig are base-class settings, so they
        // must be set before createView runs to reach the wheels.
        firstWheel.setCanLoop(canLoop);
        firstWheel.setTextSize(textSize);
        firstWheel.setSelectedTextColor(selectedColor);
        firstWheel.setUnSelectedTextColor(unSelectedTextColor);
        firstWheel.setLineConfig(lineConfig);
        firstWheel.setAdapter(new WheelAdapter<>(firstItems));
        firstWheel.setCurrentItem(firstIndex);
        firstWheel.setDividerType(LineConfig.DividerType.FILL);

        firstWheel.setLayoutParams(leftStyle);


        firstWheel.setOnItemPickListener(new OnItemPickListener() {
            @Override
            public void onItemPicked(int index, Object item) {

                firstIndex = index;
                if (wheelListener != null) {
                    wheelListener.onFirstChanged(index, (String) item);
                }

                // Order matters: updateSecondWheel resets secondIndex to 0 before updateThirdWheel
                // reads it. Picking first index 2 shows secondItems[2] at 0 and thirdItems[2][0]
                // at 0.
                updateSecondWheel();
                updateThirdWheel();

            }
        });

        layout.addView(firstWheel, leftStyle);


        secondWheel.setCanLoop(canLoop);
        secondWheel.setTextSize(textSize);
        secondWheel.setSelectedTextColor(selectedColor);
        secondWheel.setUnSelectedTextColor(unSelectedTextColor);
        secondWheel.setLineConfig(lineConfig);
        secondWheel.setAdapter(new WheelAdapter<>(secondItems.get(0)));
        secondWheel.setCurrentItem(secondIndex);
        secondWheel.setDividerType(LineConfig.DividerType.FILL);

        params2.leftMargin = AppUtils.getDimensionPixelSize(R.dimen.x10);
        secondWheel.setLayoutParams(params2);

        secondWheel.setOnItemPickListener(new OnItemPickListener() {
            @Override
            public void onItemPicked(int index, Object item) {
                secondIndex = index;
                if (wheelListener != null) {
                    wheelListener.onSecondChanged(index, (String) item);
                }


                // Only the third wheel depends on the second, so the first wheel is left alone.
                updateThirdWheel();

            }
        });

        TextView text = new TextView(activityRef.get());
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        text.setTextColor(AppUtils.getColor(R.color.text_color_333));
        text.setText("时");

        layoutT.addView(secondWheel);
        layoutT.addView(text, layoutTP);


        // The wider x30 margin leaves room after the 时 label that comes before the third wheel.
        params3.leftMargin = AppUtils.getDimensionPixelSize(R.dimen.x30);
        thirdWheel.setCanLoop(canLoop);
        thirdWheel.setTextSize(textSize);
        thirdWheel.setSelectedTextColor(selectedColor);
        thirdWheel.setUnSelectedTextColor(unSelectedTextColor);
        thirdWheel.setLineConfig(lineConfig);
        thirdWheel.setAdapter(new WheelAdapter<>(thirdItems.get(0).get(0)));
        thirdWheel.setCurrentItem(thirdIndex);
        thirdWheel.setDividerType(LineConfig.DividerType.FILL);

        thirdWheel.setLayoutParams(params3);

        thirdWheel.setOnItemPickListener(new OnItemPickListener() {
            @Override
            public void onItemPicked(int index, Object item) {
                thirdIndex = index;
                if (wheelListener != null) {
                    wheelListener.onThirdChanged(index, (String) item);
                }


            }
        });

        TextView text2 = new TextView(activityRef.get());
        text2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        text2.setTextColor(AppUtils.getColor(R.color.text_color_333));
        text2.setText("分");

        layoutT.addView(thirdWheel);
        layoutT.addView(text2, layoutTP);

        // leftStyle is shared with the first wheel, which gives this group the other half of the
        // row.
        layout.addView(layoutT, leftStyle);

        return layout;
    }

    private void updateSecondWheel() {
        // The null checks make the cascade a no-op before createView has built the wheels.
        if (secondWheel != null) {
            secondIndex = 0;
            secondWheel.setAdapter(new WheelAdapter<>(secondItems.get(firstIndex)));
            secondWheel.setCurrentItem(secondIndex);
        }
    }

    /**
     * Reads both firstIndex and secondIndex, so callers must update those first.
     */
    private void updateThirdWheel() {
        if (thirdWheel != null) {
            thirdIndex = 0;
            thirdWheel.setAdapter(new WheelAdapter<>(thirdItems.get(firstIndex).get(secondIndex)));
            thirdWheel.setCurrentItem(thirdIndex);
        }
    }

    @Override
    public void onConfirm() {
        super.onConfirm();
        if (pickListener != null) {

            // For example, indices 1, 0 and 3 report firstItems[1], secondItems[1][0] and
            // thirdItems[1][0][3]; without a listener, only the base confirm runs.
            String t1 = firstItems.get(firstIndex);
            String t2 = secondItems.get(firstIndex).get(secondIndex);

            String t3 = thirdItems.get(firstIndex).get(secondIndex).get(thirdIndex);
            pickListener.onTimePicked(t1, t2, t3);
        }
    }

    public void setOnDateHourMinutePickListener(OnTimePickListener listener) {
        this.pickListener = listener;
    }

    public void setOnWheelListener(OnWheelChangeListener wheelListener) {
        this.wheelListener = wheelListener;
    }

    /**
     * Stores the given lists themselves and leaves the indices and any built wheels untouched, so
     * calling it after createView does not refresh the display. It also shows the cancel and
     * submit buttons in the light main colour.
     */
    public void setItems(List<String> firstItems, List<List<String>> secondItems, List<List<List<String>>> thirdItems) {
        this.firstItems = firstItems;
        this.secondItems = secondItems;
        this.thirdItems = thirdItems;

        setCancelVisible(true);
        setSubmitVisible(true);
        setCancelTextColor(AppUtils.getColor(R.color.app_main_light_color));
        setSubmitTextColor(AppUtils.getColor(R.color.app_main_light_color));
    }

    /**
     * Called once per confirm with the three strings current at that moment.
     */
    public interface OnTimePickListener {
        void onTimePicked(String time1, String time2, String time3);
    }

    /**
     * Each method fires from its wheel's pick listener before the dependent wheels are rebuilt.
     */
    public interface OnWheelChangeListener {
        void onFirstChanged(int index, String item);

        void onSecondChanged(int index, String item);

        void onThirdChanged(int index, String item);
    }
}
