/*
 * Opens the class detail page for a signed-in teacher on the test backend, switches to its
 * homework tab and checks that the left pie chart was laid out with a nonzero width and height.
 */
package com.wh.teacher.homework;

import android.content.Intent;

import com.gardavio.eng100.teacher.TestBackend;
import com.github.mikephil.charting.charts.PieChart;
import com.wh.eng100.teacher.hw.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

/** The class detail page: its pie charts, shown on its 作业情况 tab, take a size to draw in. */
@RunWith(RobolectricTestRunner.class)
public class ClassDetailActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        TestBackend.start();
    }

    @Test
    public void pieChartsHaveASizeToDrawIn() throws Exception {
        TestBackend.signIn("T0001");
        // The extras describe one class; every value is a string, including Status "1" and
        // IsExsitHomeWork "true".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassDetailActivity.class)
                .putExtra("ID", "1").putExtra("ClassCode", "520131").putExtra("ClassStr", "1班").putExtra("GradeStr", "高一")
                .putExtra("SchoolName", "实验中学").putExtra("Status", "1").putExtra("IsExsitHomeWork", "true");
        // visible() attaches the activity's window so its views are measured and laid out; without
        // it a chart's height would stay 0.
        ClassDetailActivity detail = Robolectric.buildActivity(ClassDetailActivity.class, intent).setup().visible().get();
        detail.findViewById(R.id.llHomeworkContainer).performClick();
        PieChart left = detail.findViewById(R.id.mPieChartLeft);
        // Polls until the chart has a height or the 5000 limit passes; if it never gets one, the
        // assert below fails.
        TestBackend.waitFor(() -> left.getHeight() > 0, 5000);
        assertTrue(left.getWidth() > 0 && left.getHeight() > 0);
    }
}
