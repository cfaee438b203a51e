/*
 * Shows an account list and a settings list in one screen. Account rows open account video,
 * playlist or subscription screens inside R.id.rootAccountFragment, or broadcast sign-in and
 * sign-out requests. Settings rows open the player-size dialog or the sleep timer. A receiver
 * registered in initViews refreshes the account list after login, logout or list-data broadcasts,
 * and onDestroy removes it. handleBack lets the host decide whether to leave, after giving the
 * visible child screen the first chance to handle Back.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.light.musicinfo.R;

@SuppressLint("NewApi")
public class AccountSettingsFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	/**
	 * Source of the connected flag checked on every account row and of the stored player size
	 * index.
	 */
	private AppPreferences settingsPrefs;

	private ListView accountList;
	private ListView settingList;
	private AccountDrawerAdapter accountAdapter;
	private SettingsDrawerAdapter settingAdapter;
	private FragmentSwitcher fragmentSwitcher;

	/**
	 * The three child screens are kept so handleBack can tell which one is visible; each is
	 * replaced by a new instance on every click.
	 */
	private AccountVideosFragment currentFragment;
	private PlaylistVideosFragment myPlaylistsFragment;
	private PlaylistFragment subscriptionsFragment;

	@Override
	protected void initViews(View rootView) {
		fragmentSwitcher = new FragmentSwitcher(getActivity(),
				R.id.rootAccountFragment);

		settingsPrefs = new AppPreferences(context);

		accountList = (ListView) rootView.findViewById(R.id.listviewAccount);
		accountList.setOnItemClickListener(this);
		accountAdapter = new AccountDrawerAdapter(context);
		accountList.setAdapter(accountAdapter);

		settingList = (ListView) rootView.findViewById(R.id.listviewSetting);
		settingList.setOnItemClickListener(this);
		settingAdapter = new SettingsDrawerAdapter(context);
		settingList.setAdapter(settingAdapter);
		// Both lists are resized once their adapters are attached; the account list is resized
		// again in refreshList after each data change.
		AppUtils.fixListViewHeight(settingList);
		refreshList();
		// Registered only after accountAdapter exists, because every broadcast this receiver
		// handles calls refreshList.
		registerReceivers();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.account2_fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// Both lists share this listener, so the clicked list is told apart by its view id.
		switch (adapterView.getId()) {
		case R.id.listviewSetting:
			// Only rows 0 and 1 of the settings list have an action; other positions do nothing.
			switch (position) {

			case 0:
				showPlayerSizeDialog();
				break;

			case 1:
				new SleepTimerDialog().show(getFragmentManager(), "datetimes");
				break;
			}
			break;
		case R.id.listviewAccount:
			// The row's text is passed to loadPlaylist, so the visible label chooses which account
			// list is loaded.
			final String action = accountAdapter.getItem(position).toString();
			switch (position) {

			// Positions 0 to 2 open the same screen with a different action. Positions 3 and 4
			// open My Playlists and Subscriptions, and position 5 signs out. Every action asks for sign-in
			// when the user is not connected.
			case 0:
				if (settingsPrefs.isConnected()) {
					currentFragment = new AccountVideosFragment();
					fragmentSwitcher.switchTo(currentFragment, true);
					// loadPlaylist is called on the same instance just handed to switchTo.
					currentFragment.loadPlaylist(action, 0);
				} else {
					context.sendBroadcast(new Intent("action.music.ytfor.signin.account"));
				}
				break;

			case 1:
				if (settingsPrefs.isConnected()) {
					currentFragment = new AccountVideosFragment();
					fragmentSwitcher.switchTo(currentFragment, true);
					currentFragment.loadPlaylist(action, 0);
				} else {
					context.sendBroadcast(new Intent("action.music.ytfor.signin.account"));
				}
				break;

			case 2:
				if (settingsPrefs.isConnected()) {
					currentFragment = new AccountVideosFragment();
					fragmentSwitcher.switchTo(currentFragment, true);
					currentFragment.loadPlaylist(action, 0);
				} else {
					context.sendBroadcast(new Intent("action.music.ytfor.signin.account"));
				}
				break;

			case 3:
				if (settingsPrefs.isConnected()) {
					myPlaylistsFragment = new PlaylistVideosFragment();
					fragmentSwitcher.switchTo(myPlaylistsFragment, true);
				} else {
					context.sendBroadcast(new Intent("action.music.ytfor.signin.account"));
				}
				break;
			case 4:
				if (settingsPrefs.isConnected()) {
					subscriptionsFragment = new PlaylistFragment();
					fragmentSwitcher.switchTo(subscriptionsFragment, true);
				} else {
					context.sendBroadcast(new Intent(
							"action.music.ytfor.signin.account"));
				}
				break;
			case 5:
				if (settingsPrefs.isConnected()) {
					context.sendBroadcast(new Intent("action.music.ytfor.signout.account"));
				} else {
					context.sendBroadcast(new Intent(
							"action.music.ytfor.signin.account"));
				}
				break;

			}
			break;
		}

	}

	private void showPlayerSizeDialog() {
		// The array index is the stored size value, so 0 is Small and 3 is Large; getFloatingSize
		// preselects that row.
		final String[] size = { "Small", "Normal", "Medium", "Large" };
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Player Size");
		builder.setSingleChoiceItems(size, settingsPrefs.getFloatingSize(),
				new DialogInterface.OnClickListener() {

					// A tap only moves the check mark; nothing is saved until Ok.
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// nothing
					}
				});
		builder.setNegativeButton("Cancel", null);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A single-choice list keeps one row checked, so this is the user's last pick, or
				// the preselected size if untouched.
				ListView listView = ((AlertDialog) dialog).getListView();
				int checkedItem = listView.getCheckedItemPosition();

				settingsPrefs.setFloatingSize(checkedItem);
				// The player learns of the new size only through this broadcast.
				context.sendBroadcast(new Intent(
						"intent.intentfilter.INTENT_PLAYER_SIZE_CHANGED"));
			}
		});
		AlertDialog dialog = builder.create();
		// The window type has to be set before show(), since it can't change once the window is
		// added.
		dialog.getWindow().setType(AppUtils.overlayWindowType());
		dialog.show();
	}

	private void registerReceivers() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.fixbug.set.data.list.manager");
		filter.addAction("action.music.ytfor.logout.account.success");
		filter.addAction("action.music.ytfor.login.success");
		context.registerReceiver(receiver, filter);
	}

	protected void refreshList() {
		accountAdapter.notifyDataSetChanged();
		AppUtils.fixListViewHeight(accountList);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("action.fixbug.set.data.list.manager".equals(action)) {

				refreshList();
			} else if ("action.music.ytfor.logout.account.success"
					.equals(action)) {
				refreshList();
			} else if ("action.music.ytfor.login.success".equals(action)) {
				refreshList();
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws IllegalArgumentException for a receiver that isn't registered,
		// for example when initViews never ran.
		try {
			context.unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static AccountSettingsFragment newInstance() {
		return new AccountSettingsFragment();
	}

	/**
	 * Returns true only when no child screen is visible, meaning the caller may leave; otherwise
	 * it returns false and Back is consumed here or by the child.
	 */
	public boolean handleBack() {
		boolean isQuit = false;
		boolean goBack = true;
		if (currentFragment != null && currentFragment.isVisible()
				|| myPlaylistsFragment != null && myPlaylistsFragment.isVisible()
				|| subscriptionsFragment != null && subscriptionsFragment.isVisible()) {
			// Because && binds tighter than ||, goBack is false only when a visible playlist or
			// subscriptions screen consumed Back itself. For example, with Subscriptions showing a
			// channel, PlaylistFragment.handleBack pops the channel and returns false, so this
			// screen stays; with no channel open it returns true and fragmentSwitcher pops
			// Subscriptions.
			goBack = !(myPlaylistsFragment != null && myPlaylistsFragment.isVisible()
					&& !myPlaylistsFragment.handleBack()
					|| subscriptionsFragment != null && subscriptionsFragment.isVisible()
					&& !subscriptionsFragment.handleBack());

			if (goBack) {
				fragmentSwitcher.goBack();
			}
		} else {
			isQuit = true;
		}
		return isQuit;
	}
}
