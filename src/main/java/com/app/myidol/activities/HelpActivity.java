/*
 * Shows a help image scaled to the device, plays the looping ikusei BGM, and wires a footer of tab
 * buttons that lead to other screens. Sizes are given in a 640×960 design space and converted
 * through Util, using the scale factor kept in mScale. Each tab's touch listener only swaps
 * background images, while its click listener does the navigation. The shared mTouch flag lets the
 * first click act and makes later clicks and button sounds do nothing. The BGM follows onResume
 * and onPause, and onDestroy calls release to free the ad WebView, the image and the backgrounds.
 */
package com.app.myidol.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.myidol.R;
import com.app.myidol.db.Sound;
import com.fenvilix.lib.Util;

public class HelpActivity extends Activity {

	/**
	 * Device pixels per design unit, taken from Util.getScaleSize; the touch handlers multiply the
	 * 128×100 button box by it.
	 */
	private float mScale = 0;
	/**
	 * 0 until the first tab click, then 1 for the rest of this activity's life; it gates both
	 * navigation and the button sound, so a burst of taps launches only one screen.
	 */
	private int mTouch = 0;
	private Bitmap mBitmap = null;
	private ImageView mImg = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.help);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// 育成音楽再生
		Sound.ikusei_bgm = new Sound._MP(MediaPlayer.create(this, R.raw.ikusei_bgm));
		// The BGM object is replaced on every onCreate and set to loop; onPause pauses it and
		// onResume plays it again.
		Sound.ikusei_bgm._mp.setLooping(true);
		Sound.ikusei_bgm.start();

		// The design canvas is 640×960, written into Util's static fields; the Util size calls
		// below take their arguments in these units.
		Util.SUPPORTSIZEX = 640;
		Util.SUPPORTSIZEY = 960;

		Util.setImageSize(this, R.id.container, 640, 960);

		Resources res = getResources();

		mScale = Util.getScaleSize(this);
		mImg = (ImageView) findViewById(R.id.help);

		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores two bytes per pixel and no alpha, half the memory of ARGB_8888, for the
		// help bitmap.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		mBitmap = BitmapFactory.decodeResource(res, R.drawable.help, opt);
		// Scales the decoded bitmap to device pixels; for example, with mScale 0.75 a
		// 640-pixel-wide bitmap becomes 480 wide, and the int cast truncates any fraction.
		mBitmap = Bitmap.createScaledBitmap(mBitmap, (int) (mBitmap.getWidth() * mScale),
				(int) (mBitmap.getHeight() * mScale), true);
		mImg.setImageBitmap(mBitmap);
		// Only the field is cleared; the ImageView still holds the scaled bitmap, which release
		// detaches later.
		mBitmap = null;
		System.gc();

		LinearLayout lay = (LinearLayout) findViewById(R.id.footer);
		Util.setImageSize(this, lay, 640, 100);

		Button ikuseiButton = (Button) findViewById(R.id.ikusei_button);

		Util.setImageSize(this, ikuseiButton, 128, 100);

		// On release, the pointer counts as inside only if 0 < x < 128·mScale and 0 < y <
		// 100·mScale in view coordinates. At mScale 1.5 that box is 192×150 px, so a release at
		// x=200 restores the plain btn_tab1 image. The same test is used by every tab below, and
		// returning false lets the click listener still run.
		ikuseiButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// ボタン押下
					((Button) view).setBackgroundResource(R.drawable.btn_tab1_highlighted);

					break;
				case MotionEvent.ACTION_UP:
					// ボタンから離したとき
					if (event.getX() > 0 && event.getX() < 128 * mScale && event.getY() > 0
							&& event.getY() < 100 * mScale) {
						if (mTouch == 0) {
							Sound.button.play();
						}

						// 複数押しの対応
						findViewById(R.id.help_button).setBackgroundResource(R.drawable.btn_tab6);
					} else {
						((Button) view).setBackgroundResource(R.drawable.btn_tab1);
					}
					break;
				default:
					break;
				}
				return false;
			}
		});

		// Goes back instead of starting an activity: Util.resetMainCommonBtn runs first, then
		// finish closes this screen.
		ikuseiButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (mTouch == 0) {
					mTouch = 1;
					Util.resetMainCommonBtn();
					finish();
				}
			}
		});

		Button shukazyoButton = (Button) findViewById(R.id.shukazyo_button);

		Util.setImageSize(this, shukazyoButton, 128, 100);

		shukazyoButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// ボタン押下
					((Button) view).setBackgroundResource(R.drawable.btn_tab2_highlighted);

					break;
				case MotionEvent.ACTION_UP:
					// ボタンから離したとき
					if (event.getX() > 0 && event.getX() < 128 * mScale && event.getY() > 0
							&& event.getY() < 100 * mScale) {
						if (mTouch == 0) {
							Sound.button.play();
						}

						// 複数押しの対応
						findViewById(R.id.help_button).setBackgroundResource(R.drawable.btn_tab6);
					} else {
						((Button) view).setBackgroundResource(R.drawable.btn_tab2);
					}
					break;
				default:
					break;
				}
				return false;
			}
		});

		// The other tabs start their target activity and then finish, so this help screen does not
		// stay on the back stack.
		shukazyoButton.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("rawtypes")
			@Override
			public void onClick(View view) {
				if (mTouch == 0) {
					mTouch = 1;
					Intent i = new Intent(HelpActivity.this, ShukazyoActivity.class);
					startActivity(i);
					finish();
				}
			}
		});

		Button tamagoyaButton = (Button) findViewById(R.id.tamagoya_button);

		Util.setImageSize(this, tamagoyaButton, 128, 100);

		tamagoyaButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// ボタン押下
					((Button) view).setBackgroundResource(R.drawable.btn_tab3_highlighted);

					break;
				case MotionEvent.ACTION_UP:
					// ボタンから離したとき
					if (event.getX() > 0 && event.getX() < 128 * mScale && event.getY() > 0
							&& event.getY() < 100 * mScale) {
						if (mTouch == 0) {
							Sound.button.play();
						}

						// 複数押しの対応
						findViewById(R.id.help_button).setBackgroundResource(R.drawable.btn_tab6);
					} else {
						((Button) view).setBackgroundResource(R.drawable.btn_tab3);
					}
					break;
				default:
					break;
				}
				return false;
			}
		});

		tamagoyaButton.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("rawtypes")
			@Override
			public void onClick(View view) {
				if (mTouch == 0) {
					mTouch = 1;
					Intent i = new Intent(HelpActivity.this, TamagoyaActivity.class);
					startActivity(i);
					finish();
				}
			}
		});

		Button zukanButton = (Button) findViewById(R.id.zukan_button);

		Util.setImageSize(this, zukanButton, 128, 100);

		zukanButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// ボタン押下
					((Button) view).setBackgroundResource(R.drawable.btn_tab5_highlighted);

					break;
				case MotionEvent.ACTION_UP:
					// ボタンから離したとき
					if (event.getX() > 0 && event.getX() < 128 * mScale && event.getY() > 0
							&& event.getY() < 100 * mScale) {
						if (mTouch == 0) {
							Sound.button.play();
						}

						// 複数押しの対応
						findViewById(R.id.help_button).setBackgroundResource(R.drawable.btn_tab6);
					} else {
						((Button) view).setBackgroundResource(R.drawable.btn_tab5);
					}
					break;
				default:
					break;
				}
				return false;
			}
		});

		zukanButton.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("rawtypes")
			@Override
			public void onClick(View view) {
				if (mTouch == 0) {
					mTouch = 1;
					Intent i = new Intent(HelpActivity.this, ZukanActivity.class);
					startActivity(i);
					finish();
				}
			}
		});

		// The help tab is only sized; it gets no touch or click listener on this screen.
		Button helpButton = (Button) findViewById(R.id.help_button);

		Util.setImageSize(this, helpButton, 128, 100);

		Util.setImageSize(this, R.id.webview, 640, 100);
		// Ad banner, 640×100 design units, set up by Util.setupWebView with the ad_home string
		// resource.
		Util.setupWebView(this, R.string.ad_home, 640);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Restarts the shared Sound.ikusei_bgm after every pause, including the first resume after
		// onCreate.
		Sound.ikusei_bgm.start();
	}

	@Override
	public void onPause() {
		super.onPause();

		Sound.ikusei_bgm.pause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		release();
	}

	/**
	 * Runs from onDestroy: it destroys the ad WebView, detaches the help bitmap and drops the
	 * first two tab backgrounds, then requests a GC.
	 */
	private void release() {

		WebView webView = (WebView) findViewById(R.id.webview);
		webView.destroy();

		mImg.setImageBitmap(null);

		Button ikuseiButton = (Button) findViewById(R.id.ikusei_button);
		ikuseiButton.setBackgroundDrawable(null);
		Button shukazyoButton = (Button) findViewById(R.id.shukazyo_button);
		shukazyoButton.setBackgroundDrawable(null);

		System.gc();
	}
}
