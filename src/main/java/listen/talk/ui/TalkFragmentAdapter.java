/*
 * Pages through a fixed list of fragments supplied by the caller, with the page count equal to the
 * list size.
 */
package listen.talk.ui;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class TalkFragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    private String tag;

    public TalkFragmentAdapter(FragmentManager fm, String tag, List<Fragment> fragments) {
        super(fm);
        this.tag = tag;
        this.fragments = fragments;
    }

    private int fragmentCount() {
        return fragments.size();
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public Fragment getItem(int position) {
        // Position maps straight to the list index; no fragment is created here.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragmentCount();
    }
}
