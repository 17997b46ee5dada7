/*
 * Pages a fixed list of ready-made views, using each view itself as the page key so ViewPager can
 * match keys to its children by identity.
 */
package app.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
	/**
	 * Held by reference, not copied; after the list changes, the pager must be told with
	 * notifyDataSetChanged.
	 */
	private List<View> pages;

	public ViewPagerAdapter(List<View> pages) {

		this.pages = pages;
	}

	@Override
	public void destroyItem(@NonNull ViewGroup container, int position,
			@NonNull Object object) {
		container.removeView(pages.get(position));
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@NonNull
	@Override
	public Object instantiateItem(@NonNull ViewGroup container, int position) {
		container.addView(pages.get(position));
		return pages.get(position);
	}

	@Override
	public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
		return view == object;
	}

}
