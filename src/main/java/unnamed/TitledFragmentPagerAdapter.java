package unnamed;

import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

/**
 * FragmentListPagerAdapter whose pages carry the titles a tab strip shows.
 */
public class TitledFragmentPagerAdapter extends FragmentListPagerAdapter {
	private final String[] titles;

	public TitledFragmentPagerAdapter(FragmentManager fm, ArrayList<BaseFragment> fragments, String[] titles) {
		super(fm, fragments);
		// titles must have an entry for every page position, or getPageTitle throws
		// ArrayIndexOutOfBoundsException.
		this.titles = titles;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}
}
