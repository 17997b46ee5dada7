/*
 * ViewPager2 adapter that creates a StudyWordPerformFragment for each word id and passes the id
 * under the wordid argument. The item count is the size of the id list, read each time it is
 * requested.
 */
package app.word.ui.adapter;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.word.ui.StudyWordPerformFragment;

import java.util.List;

public class WordPagerAdapter extends FragmentStateAdapter {

  private final List<Integer> wordIds;

  public WordPagerAdapter(@NonNull FragmentActivity fragmentActivity, List<Integer> ids) {
    super(fragmentActivity);
    wordIds = ids;
  }

  @NonNull @Override public Fragment createFragment(int position) {
    Bundle bundle = new Bundle();
    // A new bundle and fragment are built on each call.
    bundle.putInt("wordid", wordIds.get(position));
    Fragment wordFragment = new StudyWordPerformFragment();
    wordFragment.setArguments(bundle);
    return wordFragment;
  }

  @Override public int getItemCount() {
    return wordIds.size();
  }
}
