/*
 * Feeds a ViewPager from a list of PagerItem objects, each supplying a ready fragment and a tab
 * title. The list is held as given, not copied, so its order and size decide the pages and must
 * not change while the adapter is in use.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/** The pages of the items: page i is item i's fragment, titled with its label. */
public class CoursePagerAdapter extends FragmentPagerAdapter {
	private final List<PagerItem> items;

	public CoursePagerAdapter(FragmentActivity activity, List<PagerItem> items) {
		super(activity.getSupportFragmentManager());
		this.items = items;
	}

	@Override
	public Fragment getItem(int position) {
		return items.get(position).getmFragment();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return items.get(position).getFragmentLabel();
	}
}
