/*
 * Supplies a list of fragments to a view pager, one page per list entry, in list order.
 */
package app.study.sample.ui;

import androidx.fragment.app.Fragment;

import app.ui.dialog.AppFragment;

import java.util.List;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class TabPagerAdapter extends FragmentPagerAdapter {
    private List<AppFragment> fragments;

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * Must be called before the pager asks for pages. Until then, getItem and getCount throw
     * NullPointerException on the null list.
     */
    public void setFragments(List<AppFragment> fragments) {
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
