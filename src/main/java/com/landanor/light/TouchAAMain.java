/*
 * Startup screen that fetches remote settings before opening the web view screen. onCreate resets
 * the search count, shows a non-cancellable loading dialog and starts a thread that downloads JSON
 * from AdUrls.adUrl plus the package name and copies the keys it knows into AppPreferences. The
 * thread then posts message 1 to a main-thread Handler, which dismisses the dialog, starts
 * FloatMainActivityWebview with the app version and finishes this activity.
 */
package com.landanor.light;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.light.musicinfo.R;

import org.json.JSONObject;

import unnamed.AdUrls;
import unnamed.AppPreferences;
import unnamed.HttpUtils;
import unnamed.VideoRepository;

public class TouchAAMain extends Activity {
	/**
	 * Written by the worker thread and read in openWebview after message 1; stays empty if the
	 * config lacks versionApp or cannot be fetched.
	 */
	private String appVersion = "";
	private AppPreferences settings;


	private VideoRepository localStore;
	ProgressDialog progressDialog;

	/**
	 * Constructed during field initialization on the main thread, so handleMessage runs there and
	 * may touch the dialog and start activities.
	 */
	final Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			Bundle b = msg.getData();
			int i =b.getInt("message1");
			// Only status 1 is acted on; any other value leaves the dialog showing.
			if (i==1) {

					dismissLoadingDialog();

				openWebview();


			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.touch_main_activity);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		settings=new AppPreferences(getApplicationContext());
		settings.setSearchCount(0);
		 localStore=new VideoRepository(getApplicationContext());


		loadRemoteConfig();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void loadRemoteConfig(){
		showLoadingDialog();

		Thread th= new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// An empty or null answer skips parsing, so every stored setting keeps its
					// previous value.
					String configJson=	HttpUtils.fetch( AdUrls.adUrl+getPackageName(),null);
					if (!TextUtils.isEmpty(configJson)) {
						JSONObject json = new JSONObject(configJson);



						// Each key has its own try, so a missing or wrongly typed key leaves only
						// that setting unchanged; for example a string in admobEnable fails getInt
						// while the later keys are still copied.
						try {
							appVersion=json.getString("versionApp");
						} catch (Exception e) {
						}
						try {
							settings.setAdmobEnable(json.getInt("admobEnable"));
						} catch (Exception e) {
						}
						try {
							settings.setYoutubeApiKey(json.getString("youtube_api_key"));
						} catch (Exception e) {
						}

						try {
							settings.setHd(json.getInt("isHD"));
						} catch (Exception e) {
						}
						try {
							settings.setFloatEn(json.getInt("isParserOnlineGD"));
						} catch (Exception e) {
						}

						try {
							settings.setBanShow(json.getInt("small"));
						} catch (Exception e) {
						}

						try {
							settings.setFbBan(json.getString("tag1"));
						} catch (Exception e) {
						}
						try {
							settings.setFbInt(json.getString("tag2"));
						} catch (Exception e) {
						}
						try {
							settings.setSearchShowAds(json.getInt("developer"));
						} catch (Exception e) {
						}
						try {
							settings.setClickedTabShowAds(json.getInt("tag3"));
						} catch (Exception e) {
						}


					}
				} catch (Exception e) {
					e.printStackTrace();
				}


				// Sent after the outer try, so the dialog closes and the next screen opens even
				// when the fetch or parse failed.
				sendStatus(1);

			}
		});

		th.start();


	}


	/**
	 * Wraps the status in a Bundle under the key that handleMessage reads.
	 */
	public void sendStatus(int i){
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putInt("message1", i);

		msg.setData(b);
		messageHandler.sendMessage(msg);
	}


	private void showLoadingDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading...");
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	private void dismissLoadingDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}




	private void openWebview(){

		Intent intent = new Intent(getApplicationContext(),
				FloatMainActivityWebview.class);
		intent.putExtra("strVersionApp", appVersion);

		startActivity(intent);

		finish();
	}








}
