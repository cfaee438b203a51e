package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pager adapter over a fixed list of fragments, one page each.
 */
public class FragmentListPagerAdapter extends FragmentPagerAdapter {
	private final ArrayList<BaseFragment> fragments;

	public FragmentListPagerAdapter(FragmentManager fm, ArrayList<BaseFragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	/**
	 * The page that the manager restored at this position when the screen was re-created, else the
	 * new one: a restored page is the one the pager shows, so it is the one to keep.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends BaseFragment> T restored(FragmentManager fm, int pagerId, int position, T created) {
		// This is the tag FragmentPagerAdapter gives its pages: the pager's id and the position.
		// Changing the pager id loses the restored pages.
		Fragment page = fm.findFragmentByTag("android:switcher:" + pagerId + ":" + position);
		return page != null ? (T) page : created;
	}

	@Override
	public BaseFragment getItem(int position) {
		// FragmentPagerAdapter calls this only when no fragment with the page's tag exists, so
		// restored pages don't come from this list.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
