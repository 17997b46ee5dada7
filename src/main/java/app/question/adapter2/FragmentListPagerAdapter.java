/*
 * Pages a fixed list of fragments through a ViewPager with FragmentStatePagerAdapter, which
 * removes fragments that leave the window. getItemPosition makes every page count as changed, so
 * each notifyDataSetChanged rebuilds the pages from the current fragments list.
 */
package app.question.adapter2;

import android.os.Parcelable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;


import java.util.List;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class FragmentListPagerAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> fragments;

    public FragmentListPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
        // Behavior 1 is BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the page on screen reaches
        // the resumed state.
        super(fragmentManager, 1);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the stored instance, not a new one, so the list must hold a separate fragment
        // per page.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // 每次刷新都重新创建页面
        return -2;
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the adapter gives the ViewPager no saved page state, so nothing is
        // restored into pages after a state restore.
        return null;
    }
}
