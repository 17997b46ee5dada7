package app.study.sample.ui;

import androidx.fragment.app.Fragment;

import app.ui.dialog.AppFragment;

import java.util.List;

/**
 * Pager backed by a fragment list. The list starts null, so setFragments must run before the pager
 * queries count or items.
 */
public class TabPagerAdapter extends e.m.a.n_2 {
    private List<AppFragment> fragments;

    public TabPagerAdapter(e.m.a.j_2 fm) {
        super(fm);
    }

    @Override
    public Fragment a(int position) {
        // The position indexes the list directly and must be below getCount().
        return fragments.get(position);
    }

    public void setFragments(List<AppFragment> fragments) {
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
