/*
 * Supplies a fixed list of fragments to a ViewPager, one page per list entry in list order.
 */
package main.adapter;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class MainPagerAdapter extends FragmentPagerAdapter {
    /**
     * The list is kept as passed in, not copied, so getCount follows its current size; getItem
     * with an index outside it throws IndexOutOfBoundsException.
     */
    private final List<Fragment> fragments;

    public MainPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
