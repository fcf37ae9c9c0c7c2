package unnamed;

import android.support.v4.app.Fragment;

/** One page of a pager: its fragment and its tab label. */
public class PagerItem {
	private String fragmentLabel;
	private Fragment mFragment;

	public String getFragmentLabel() { return fragmentLabel; }
	public void setFragmentLabel(String fragmentLabel) { this.fragmentLabel = fragmentLabel; }
	public Fragment getmFragment() { return mFragment; }
	public void setmFragment(Fragment mFragment) { this.mFragment = mFragment; }
}
