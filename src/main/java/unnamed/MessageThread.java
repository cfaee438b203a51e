package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * BackgroundTask for callers without an activity (a service): work runs on this thread, then
 * onMessage is posted to the main looper unless the task was cancelled.
 */
public abstract class MessageThread extends BackgroundTask {
	private volatile boolean stopped = false;

	public MessageThread(Context context) {
		// No activity is passed up, and the context is not kept.
		super(null);
	}

	protected abstract void work();

	protected void onMessage() {
	}

	@Override
	protected void doWork() {
		work();
		if (!stopped) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// Checked again on the main thread, because cancel may come after the post but
					// before it runs.
					if (!stopped) {
						onMessage();
					}
				}
			});
		}
	}

	@Override
	public void cancel() {
		stopped = true;
		super.cancel();
	}
}
