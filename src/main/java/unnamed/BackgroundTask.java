/*
 * Runs doWork on its own thread and then posts onFinished to the activity's UI thread, so
 * subclasses put blocking calls in doWork and view updates in onFinished.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

public abstract class BackgroundTask extends Thread{
	private Context activity;
	private boolean cancelled = false;
	public BackgroundTask(Activity activity) {
		this.activity = activity;
		cancelled = false;
	}

	@Override
	public void run() {
		super.run();

		if (!cancelled) {
			
			doWork();
		}

		if (!cancelled && activity != null) {
			((Activity) activity).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					onFinished();
				}
			});

		}
	}

	protected void onFinished() {
	}

	protected abstract void doWork();

	public void cancel() {
		// Cancelling before or during doWork skips onFinished.
		cancelled = true;
		interrupt();
	}
}
