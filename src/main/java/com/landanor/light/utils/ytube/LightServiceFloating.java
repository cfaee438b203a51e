/*
 * Runs an overlay window holding an X target at the bottom centre of the screen, driven by four
 * app broadcasts. Show makes the target visible and unselected, move-to selects it, remove-to
 * unselects it, and hidden unselects and hides it. onCreate creates both the window and the
 * receiver, and onDestroy releases both, so they last exactly as long as the service. onBind
 * returns null, so the service can only be started, not bound.
 */
package com.landanor.light.utils.ytube;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.light.musicinfo.R;

import unnamed.AppUtils;

/** The delete target shown at the bottom of the screen while the floating player is dragged. */
public class LightServiceFloating extends Service {
	private WindowManager windowManager;
	private TextView deleteView;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int size = getResources().getDimensionPixelSize(R.dimen.delete_target_size);
		// The window is neither focusable nor touchable, so the target never takes input and
		// touches fall through to whatever lies beneath it.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size, AppUtils.overlayWindowType(),
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		// With bottom gravity, y lifts the window off the bottom edge by half its size; a
		// 100-pixel target sits 50 pixels up.
		params.y = size / 2;
		deleteView = new TextView(this);
		deleteView.setText("X");
		deleteView.setTextColor(getResources().getColor(R.color.delete_target_text));
		deleteView.setTextSize(24);
		deleteView.setGravity(Gravity.CENTER);
		deleteView.setBackgroundResource(R.drawable.selector_delete_target);
		// The target starts hidden and appears only when the show broadcast arrives.
		deleteView.setVisibility(View.GONE);
		windowManager.addView(deleteView, params);

		IntentFilter filter = new IntentFilter("intent.intentfilter.show.delete.fl");
		filter.addAction("intent.intentfilter.move.to.fl");
		filter.addAction("intent.intentfilter.remove.to.fl");
		filter.addAction("intent.intentfilter.hidden.delete.fl");
		registerReceiver(dragReceiver, filter);
	}

	private final BroadcastReceiver dragReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("intent.intentfilter.show.delete.fl".equals(action)) {
				deleteView.setSelected(false);
				deleteView.setVisibility(View.VISIBLE);
			} else if ("intent.intentfilter.move.to.fl".equals(action)) {
				deleteView.setSelected(true);
			} else if ("intent.intentfilter.remove.to.fl".equals(action)) {
				deleteView.setSelected(false);
			} else if ("intent.intentfilter.hidden.delete.fl".equals(action)) {
				deleteView.setSelected(false);
				deleteView.setVisibility(View.GONE);
			}
		}
	};

	@Override
	public void onDestroy() {
		// The receiver goes first, so no late broadcast can reach deleteView after its window has
		// been removed.
		unregisterReceiver(dragReceiver);
		windowManager.removeView(deleteView);
		super.onDestroy();
	}
}
