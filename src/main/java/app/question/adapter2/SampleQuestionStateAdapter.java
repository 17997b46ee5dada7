/*
 * Supplies pages to a ViewPager2: one QuestionPagerFragment per sample table, told its index
 * through the "position" argument. In modes 1 and 5 a trailing page follows: a
 * QuestionCardFragment in mode 1 or a TableFragment in mode 5. FragmentStateAdapter asks
 * createFragment for a new instance whenever a page must be built. The adapter keeps its own list
 * of the fragments it made and drops destroyed ones before each creation. It can be hosted by an
 * activity or by a fragment.
 */
package app.question.adapter2;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.ixritix.player.QuestionCardFragment;
import app.ixritix.player.QuestionPagerFragment;
import app.ixritix.player.TableFragment;

import com.gardavio.eng100.ixritix.bean.SampleQuestionInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SampleQuestionStateAdapter extends FragmentStateAdapter {
    /**
     * Tracks fragments created by this adapter; entries whose lifecycle reached DESTROYED are
     * removed at the start of each createFragment.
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


    /**
     * Hosts the pages in the activity's FragmentManager and lifecycle.
     */
    public SampleQuestionStateAdapter(@NonNull FragmentActivity fragmentActivity, List<SampleQuestionInfo.TableBean> sampleTables, String sessionKey, int mode) {
        super(fragmentActivity);
        this.sampleTables = sampleTables;
        this.sessionKey = sessionKey;
        this.mode = mode;
        this.fragments.clear();
    }


    @Override
    public int getItemCount() {
        if (mode == 1 || mode == 5) {
            // The extra page holds the answer card or the table; 3 tables in mode 1 give 4 pages.
            return sampleTables.size() + 1;
        } else {
            return sampleTables.size();
        }
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        Fragment fragment;
        Bundle bundle = new Bundle();
        // Pruning before adding keeps the list from growing with pages that ViewPager2 has already
        // destroyed.
        pruneDestroyed();
        if (sampleTables.size() > position) {
            fragment = new QuestionPagerFragment();
            bundle.putInt("position", position);
            fragment.setArguments(bundle);
            // Every created page is appended to fragments; destroyed pages are pruned on each create.
            fragments.add(fragment);
            return fragment;
        } else {
            // Reached only in modes 1 and 5, where the count includes the trailing page, so the
            // else branch serves mode 5.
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


    /**
     * Uses the iterator's remove, since removing through the list inside the loop would throw
     * ConcurrentModificationException.
     */
    private void pruneDestroyed() {
        Iterator<Fragment> it = fragments.iterator();
        while (it.hasNext()) {
            if (it.next().getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                it.remove();
            }
        }
    }

    public void setPageTag(String pageTag) {
        this.pageTag = pageTag;
    }

    public void setMode(int mode) {
        // ViewPager2 picks up the new page count only after the adapter is notified of the change.
        this.mode = mode;
    }

    /**
     * Hosts the pages in the given fragment's child FragmentManager and lifecycle.
     */
    public SampleQuestionStateAdapter(@NonNull Fragment fragment, List<SampleQuestionInfo.TableBean> sampleTables, String sessionKey, int mode) {
        super(fragment);
        this.sampleTables = sampleTables;
        this.sessionKey = sessionKey;
        this.mode = mode;
        this.fragments.clear();
    }
}
