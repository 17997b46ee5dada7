/*
 * Gives a ViewPager one StudyWordPerformFragment per word id, passing the id under the wordid
 * argument; the page count is the size of the id list.
 */
package app.word.ui.adapter;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.word.ui.StudyWordPerformFragment;

import java.util.List;

public class WordFragmentPagerAdapter extends FragmentPagerAdapter {
  private final List<Integer> wordIds;

  public WordFragmentPagerAdapter(FragmentManager fragmentManager, List<Integer> ids) {
    // With this behaviour only the page on screen is resumed; neighbouring pages that the pager
    // keeps are held at the started state.
    super(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    wordIds = ids;
  }

  @Override public Fragment getItem(int position) {
    Bundle bundle = new Bundle();
    // A fresh fragment is built here only when the fragment manager has no page for this position
    // yet.
    bundle.putInt("wordid", wordIds.get(position));
    Fragment wordFragment = new StudyWordPerformFragment();
    wordFragment.setArguments(bundle);
    return wordFragment;
  }

  @Override public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
    super.destroyItem(container, position, object);
  }

  @Override public int getCount() {
    return wordIds.size();
  }

  @NonNull @Override public Object instantiateItem(@NonNull ViewGroup container, int position) {
    return super.instantiateItem(container, position);
  }
}
