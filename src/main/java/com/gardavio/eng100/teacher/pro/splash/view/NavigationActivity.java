/*
 * Shows a three-page swipeable intro with a row of three dot indicators and a skip control that
 * leads to the login screen. onCreate inflates the three page layouts, hands them to
 * ViewPagerAdapter, and on every scroll callback calls setDotIndicator to fill the current page's
 * dot. The dot fields are assigned in onCreate and read by setDotIndicator, so the indicator only
 * works once onCreate has run. Tapping the jump layout opens LoginActivity with MainActivity's
 * class name under "toPageName" and closes this screen.
 */
package com.gardavio.eng100.teacher.pro.splash.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.gardavio.eng100.base.ui.login.view.impl.LoginActivity;
import com.gardavio.eng100.teacher.R;
import com.gardavio.eng100.teacher.pro.main.view.MainActivity;

import com.gyf.immersionbar.ImmersionBar;
import app.util.AppUtils;

import app.ui.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class NavigationActivity extends AppCompatActivity {
    /**
     * Indicator dots, looked up in onCreate and repainted by setDotIndicator.
     */
    private View firstDot, secondDot, thirdDot;
    private ImmersionBar immersionBar;

    /**
     * Full-screen bar; the navigation bar colour is only applied on API 26 (Android 8.0) and
     * above, then init() applies the whole configuration.
     */
    private void initImmersionBar() {
        immersionBar = ImmersionBar.with(this).fullScreen(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            immersionBar.navigationBarColor(R.color.navigationBarColor);
        }
        immersionBar.init();
    }

    /**
     * Position 0 fills the first dot and 1 the second; any other value, including 2, fills the
     * third, so exactly one dot is filled for every input.
     */
    private void setDotIndicator(int position) {
        if (position == 0) {
            firstDot.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_white_dot_fill));
            secondDot.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_white_dot_hollow));
            thirdDot.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_white_dot_hollow));
        } else if (position == 1) {
            firstDot.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_white_dot_hollow));
            secondDot.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_white_dot_fill));
            thirdDot.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_white_dot_hollow));
        } else {
            firstDot.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_white_dot_hollow));
            secondDot.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_white_dot_hollow));
            thirdDot.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_white_dot_fill));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        initImmersionBar();

        ViewPager viewPager = findViewById(R.id.navigationPager);
        firstDot = findViewById(R.id.dot1);
        secondDot = findViewById(R.id.dot2);
        thirdDot = findViewById(R.id.dot3);
        LinearLayout jumpLayout = findViewById(R.id.jump);

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with a null parent because the adapter adds each page to the pager itself.
        ConstraintLayout firstPage = (ConstraintLayout) inflater.inflate(R.layout.layout_navigation_01, null);
        ConstraintLayout secondPage = (ConstraintLayout) inflater.inflate(R.layout.layout_navigation_02, null);
        ConstraintLayout thirdPage = (ConstraintLayout) inflater.inflate(R.layout.layout_navigation_03, null);
        jumpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NavigationActivity.this, LoginActivity.class);
                // The login screen receives MainActivity's class name under "toPageName", the same
                // extra SplashActivity sends.
                intent.putExtra("toPageName", MainActivity.class.getName());
                startActivity(intent);
                // Finishing removes the intro from the back stack, so Back from login does not
                // return here.
                finish();
            }
        });

        List<View> views = new ArrayList<>();
        views.add(firstPage);
        views.add(secondPage);
        views.add(thirdPage);
        ViewPagerAdapter adapter = new ViewPagerAdapter(views);
        viewPager.setAdapter(adapter);
        // A limit equal to the page count (3) keeps all three pages attached, so none is destroyed
        // and re-inflated while swiping.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        viewPager.setCurrentItem(0, false);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                // ViewPager reports the leftmost visible page here, so dragging forward from page
                // 0 keeps dot one filled until page 1 settles, while dragging back from page 1
                // switches to dot one at once.
                setDotIndicator(position);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
