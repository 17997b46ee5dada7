/*
 * Builds one WordTestFragment per page of a test, each with the test type and the page position in
 * its arguments. testType picks the data source for both getItem and getCount, so setTestType, and
 * setTests for type 1, must be called before the pager asks for pages.
 */
package app.word.ui.adapter;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.gardavio.eng100.word.bean.WordTest;

import app.word.ui.WordTestFragment;

import java.util.List;

public class TestPagerAdapter extends FragmentPagerAdapter {
  private List<Integer> wordIds;

  /**
   * 测试类型：0 和 2 按单词id，1 按测试数据
   */
  private int testType = 0;

  /**
   * Stays unset until setTests is called; it is read only when testType is 1.
   */
  private List<WordTest> tests;

  public TestPagerAdapter(FragmentManager fragmentManager,List<Integer> ids) {
    super(fragmentManager);
    wordIds = ids;
  }

  @Override public Fragment getItem(int position) {
    Bundle bundle = new Bundle();
    // Type 1 hands the whole WordTest to the page, types 0 and 2 pass only the word id, and any
    // other type passes neither.
    switch (testType) {
      case 1:
        bundle.putParcelable("test",tests.get(position));
        break;
      case 0:
      case 2:
        bundle.putInt("wordid", wordIds.get(position));
        break;
    }
    bundle.putInt("testtype", testType);
    bundle.putInt("position", position);
    Fragment wordFragment = new WordTestFragment();
    wordFragment.setArguments(bundle);
    return wordFragment;
  }

  public void setTestType(int testType) {
    this.testType = testType;
  }

  public void setTests(List<WordTest> tests) {
    this.tests = tests;
  }

  @Override public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
    super.destroyItem(container, position, object);
  }

  @Override public int getCount() {
    switch (testType) {
      case 1:
        return tests.size();
      case 0:
      case 2:
        return wordIds.size();
    }
    // Any type other than 0, 1 or 2 gives no pages.
    return 0;
  }

  @NonNull @Override public Object instantiateItem(@NonNull ViewGroup container, int position) {
    return super.instantiateItem(container, position);
  }
}
