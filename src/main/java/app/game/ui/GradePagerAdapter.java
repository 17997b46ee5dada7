/*
 * Supplies a three-page pager in which each page is a new RankFragment whose arguments carry a
 * "grade" string of "1", "2" or "3", picked by page index, and every page title is empty.
 */
package app.game.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class GradePagerAdapter extends FragmentPagerAdapter {

    public GradePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        RankFragment fragment = new RankFragment();
        Bundle data = new Bundle();
        if (position == 0) {
            data.putString("grade", "1");
        } else if (position == 1) {
            data.putString("grade", "2");
        } else {
            data.putString("grade", "3");
        }
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

    @Override
    public int getCount() {
        return 3;
    }
}
