/*
 * Pages through test words first and study words after, creating a WordPerformFragment for each
 * page whose arguments carry the word id and a study type.
 */
package app.word.ui.adapter;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.word.ui.WordPerformFragment;

import java.util.List;

public class StudyPagerAdapter extends FragmentPagerAdapter {
  private final List<Integer> wordIds;
  private final List<Integer> testIds;

  public StudyPagerAdapter(FragmentManager fragmentManager,List<Integer> ids,List<Integer> testIds) {
    super(fragmentManager);
    wordIds = ids;
    this.testIds=testIds;
  }

  @Override public Fragment getItem(int position) {
    Bundle bundle = new Bundle();
    // Positions below testIds.size() are tests (type 0); later positions index wordIds after
    // subtracting the test count, e.g. with 3 tests, position 4 reads wordIds.get(1) with type 1.
    if(testIds.size()>0 && testIds.size()>position){
       bundle.putInt("wordid", testIds.get(position));
       bundle.putInt("studytype",0);
    }else{
        bundle.putInt("wordid", wordIds.get(position-testIds.size()));
        bundle.putInt("studytype",1);
    }

    Fragment wordFragment = new WordPerformFragment();
    wordFragment.setArguments(bundle);
    return wordFragment;
  }

  @Override public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
    super.destroyItem(container, position, object);
  }

  @Override public int getCount() {
    // Total pages is every test id plus every word id, e.g. 3 + 5 gives 8.
    return wordIds.size()+testIds.size();
  }

  @NonNull @Override public Object instantiateItem(@NonNull ViewGroup container, int position) {
    return super.instantiateItem(container, position);
  }
}
