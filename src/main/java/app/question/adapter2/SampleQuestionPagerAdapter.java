/*
 * One page per sample table shows a QuestionPagerFragment that is told its table index through the
 * "position" argument. In modes 1 and 5 one more page is added at the end: a QuestionCardFragment
 * in mode 1 or a TableFragment in mode 5.
 */
package app.question.adapter2;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import com.gardavio.eng100.ixritix.bean.SampleQuestionInfo;

import app.ixritix.player.QuestionCardFragment;
import app.ixritix.player.QuestionPagerFragment;
import app.ixritix.player.TableFragment;


import java.util.ArrayList;
import java.util.List;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Same page layout as SampleQuestionStateAdapter on the FragmentPagerAdapter base: tables first, then a trailing
 * page in modes 1 and 5.
 */
public class SampleQuestionPagerAdapter extends FragmentPagerAdapter {

    /**
     * Collects every fragment getItem creates; it is cleared in the constructor and never pruned
     * here.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private final List<SampleQuestionInfo.TableBean> sampleTables;
    private String sessionKey;
    /**
     * 试题显示模式
     */
    private int mode;
    /**
     * 默认1
     */
    private String pageTag = "1";


    public SampleQuestionPagerAdapter(FragmentManager fm, List<SampleQuestionInfo.TableBean> sampleTables, String sessionKey, int mode) {
        // Behavior 1 is BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the visible page is
        // resumed.
        super(fm, 1);
        this.sampleTables = sampleTables;
        this.sessionKey = sessionKey;
        this.mode = mode;
        this.fragments.clear();
    }


    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when the FragmentManager has no fragment for the
        // page yet, so pages that already exist are reused, not rebuilt.
        Fragment fragment;
        Bundle bundle = new Bundle();
        // Positions below the table count are question pages; with 3 tables, positions 0 to 2 get
        // QuestionPagerFragment and position 3 is the trailing page.
        if (sampleTables.size() > position) {
            fragment = new QuestionPagerFragment();
            bundle.putInt("position", position);
            fragment.setArguments(bundle);
            fragments.add(fragment);
            return fragment;
        } else {
            // The trailing page exists only in modes 1 and 5, so the else branch builds a
            // TableFragment for mode 5.
            if (mode == 1) {
                fragment = new QuestionCardFragment();
                fragments.add(fragment);
                return fragment;
            } else {
                fragment = new TableFragment();
                fragments.add(fragment);
                return fragment;
            }
        }
    }

    @Override
    public int getCount() {
        // For example, 4 tables in mode 5 give 5 pages, but in mode 2 they give 4.
        if (mode == 1 || mode == 5) {
            return sampleTables.size() + 1;
        } else {
            return sampleTables.size();
        }
    }


    @Override
    public Parcelable saveState() {
        // No saved adapter state is returned to the ViewPager.
        return null;
    }

    public void setPageTag(String pageTag) {
        this.pageTag = pageTag;
    }

    /**
     * Changes the page count and the kind of trailing page; the pager sees this only after
     * notifyDataSetChanged.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }
}
