package main.adapter;

import androidx.fragment.app.Fragment;

import e.m.a.j_2;
import e.m.a.n_2;

import java.util.List;

public class MainPagerAdapter extends n_2 {
    private final List<Fragment> fragments;

    public MainPagerAdapter(j_2 fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment a(int i) {
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
