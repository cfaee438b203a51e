package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Stacks each fragment it opens over the container's current one, with back stack, so the screen
 * beneath keeps its views.
 */
public class FragmentSwitcher {
	private final FragmentManager fragmentManager;
	private final int containerId;

	public FragmentSwitcher(FragmentActivity activity, int containerId) {
		this.fragmentManager = activity.getSupportFragmentManager();
		this.containerId = containerId;
	}

	public void switchTo(Fragment fragment, boolean addToBackStack) {
		// add rather than replace: the fragment beneath keeps its views and state.
		FragmentTransaction transaction = fragmentManager.beginTransaction()
				.add(containerId, fragment);
		if (addToBackStack) {
			// Without the back stack entry, back doesn't remove the added fragment.
			transaction.addToBackStack(null);
		}
		// commit runs later, not at once, and throws if called after the activity saved its state.
		transaction.commit();
	}

	public void goBack() {
		fragmentManager.popBackStack();
	}
}
