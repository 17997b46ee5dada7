/*
 * Builds one ResourceFragment per forum and titles each page with the forum's text. The forum code
 * travels in the "ForumCode" argument, which must match the key that ResourceFragment reads.
 */
package g.s.a.e.b.resource.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.gardavio.eng100.teacher.bean.ForumInfo;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

import g.s.a.e.b.resource.ResourceFragment;

public class ResourcePagerAdapter extends FragmentPagerAdapter {

    private final List<ForumInfo.TableBean> forums;

    public ResourcePagerAdapter(FragmentManager fm, List<ForumInfo.TableBean> forums) {
        super(fm);
        this.forums = forums;
    }

    @Override
    public Fragment getItem(int position) {
        // Creates a new fragment on each call. FragmentPagerAdapter calls this only when it has no
        // fragment stored for that position.
        ForumInfo.TableBean forumInfo = forums.get(position);
        Fragment fragment = new ResourceFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ForumCode", forumInfo.getFCode());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return forums.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return forums.get(position).getFText();
    }
}
