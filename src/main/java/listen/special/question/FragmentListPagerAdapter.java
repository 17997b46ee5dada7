/*
 * Supplies a ViewPager with fragments from a list given at construction; a null list acts as empty
 * with a count of zero.
 */
package listen.special.question;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

//获取fragment的ViewPager适配器
public class FragmentListPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;

    public FragmentListPagerAdapter(List<Fragment> fragments, FragmentManager fm) {
        super(fm);
        this.fragments = fragments;
    }

    //返回指定位置的Fragment
    @Override
    public Fragment getItem(int i) {
        if (fragments == null) {
            return null;
        }
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        if (fragments == null) {
            return 0;
        }
        return fragments.size();
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the pager gets no saved adapter state to restore later.
        return null;
    }
}
