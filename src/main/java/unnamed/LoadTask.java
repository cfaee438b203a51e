package unnamed;

import android.app.Activity;

/**
 * BackgroundTask under the names load (on this thread) and onLoaded (on the activity's UI thread).
 */
public abstract class LoadTask extends BackgroundTask {
	public LoadTask(Activity activity) {
		super(activity);
	}

	protected abstract void load();

	/**
	 * Empty by default, so subclasses only have to implement load.
	 */
	protected void onLoaded() {
	}

	@Override
	protected void doWork() {
		load();
	}

	@Override
	protected void onFinished() {
		onLoaded();
	}
}
