/*
 * Offers the durations in MINUTES as a list dialog. A pick stores the duration in AppPreferences
 * and broadcasts a start action, while the first entry, labelled Off, clears the enabled flag and
 * broadcasts an end action.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * Sleep timer setting: a chosen time is stored (timeSleep, enableSleep) and the player starts
 * counting; "Off" stops it.
 */
public class SleepTimerDialog extends DialogFragment {
	/**
	 * Index 0 is the Off entry; every other index serves as both a label and a duration in
	 * minutes.
	 */
	static final int[] MINUTES = { 0, 15, 30, 45, 60, 90, 120 };

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final AppPreferences prefs = new AppPreferences(getActivity());
		String[] labels = new String[MINUTES.length];
		labels[0] = "Off";
		for (int i = 1; i < MINUTES.length; i++) {
			labels[i] = MINUTES[i] + " minutes";
		}
		String title = prefs.isSleepEnabled()
				? "Sleep timer (" + prefs.getTimeSleep() / 60000 + " minutes left)" : "Sleep timer";
		return new AlertDialog.Builder(getActivity()).setTitle(title)
				.setItems(labels, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setTimer(prefs, MINUTES[which]);
					}
				}).setNegativeButton("Cancel", null).create();
	}

	void setTimer(AppPreferences prefs, int minutes) {
		if (minutes > 0) {
			// Minutes become milliseconds, e.g. 90 gives 5,400,000; the largest, 120, gives
			// 7,200,000, well inside int range.
			prefs.setTimeSleep(minutes * 60000);
			prefs.setSleepEnabled(true);
			getActivity().sendBroadcast(new Intent("action.floating.video.change.statusbar.timer.start"));
		} else {
			prefs.setSleepEnabled(false);
			getActivity().sendBroadcast(new Intent("action.floating.video.sleep.end"));
		}
	}
}
