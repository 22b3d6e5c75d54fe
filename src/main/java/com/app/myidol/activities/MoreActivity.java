/*
 * Shows the detail screen for one monster entry, chosen by the "no" and "name" intent extras.
 * onCreate fills texts and images from Util's info tables and lays out every view in 640x960
 * design units through Util helpers. It then wires a back button and a footer of tab buttons. The
 * shared mTouch flag lets only the first navigation click act, so later clicks cannot finish the
 * screen twice. onDestroy calls release to destroy the web view and detach the bitmaps.
 */
package com.app.myidol.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.myidol.R;
import com.app.myidol.db.Sound;
import com.fenvilix.lib.Util;

public class MoreActivity extends Activity implements View.OnTouchListener{
	/**
	 * Extra factor applied on top of mScale when sizing the monster image: with mScale 1.5, a
	 * 400px-wide bitmap becomes 400 * 1.5 * 0.80 = 480px.
	 */
	private final float IDOL_SCALE = 0.80f;

	/** 縮尺 */
	private float mScale = 0;
	/**
	 * 0 until a navigation click is handled, then 1; every onClick below checks it first, and the
	 * tab touch handlers skip the button sound once it is 1.
	 */
	private int mTouch = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		Resources res = getResources();

		// Intentから表示するモンスタ情報を取得
		Intent intent = getIntent();
		// Zero-based index into Util.mMonstersInfo and mMonstersInfo2, defaulting to 0; the screen
		// shows no + 1.
		int no = intent.getIntExtra("no",0);
		String name = intent.getStringExtra("name");

		mScale = Util.getScaleSize(this);
		mTouch = 0;

		// Assigned before any setPosition or setImageSize call below, all of which pass
		// coordinates in this 640x960 space.
		Util.SUPPORTSIZEX = 640;
		Util.SUPPORTSIZEY = 960;

		Util.setImageSize(this, R.id.container,640, 960);

		View bg = findViewById(R.id.background_black);
		Util.setPosition(this, bg, 0, 86);

		// 背景
		ImageView iView = (ImageView) findViewById(R.id.background);
		Util.setPosition(this, iView, 0, 94);
		Util.setImageSize(this, iView,580, 580);

		// No.
		TextView tView = (TextView) findViewById(R.id.no);
		// Zero-pads to two digits: no 4 gives "No.05", no 11 gives "No.12"; three-digit numbers
		// stay unpadded.
		String num = String.format("%1$02d", no + 1);
		tView.setText("No." + num);
		Util.setPosition(this, tView, 50, 95);
		Util.setImageSize(this, tView, 100, 60);

		// The info map stores values as Object, so the attribute is cast to Integer before Util
		// maps it to an icon resource id.
		int attr = (Integer) Util.mMonstersInfo.get(no).get(Util.M_ATTR);
		int id = Util.getAttrImgId(this, attr);
		Bitmap bmp = BitmapFactory.decodeResource(res, id);
		iView = (ImageView) findViewById(R.id.attr);
		iView.setImageBitmap(bmp);
		Util.setPositionR(this, iView, 38, 98);
		Util.setImageSize(this, iView, 96, 96);

		// 名前
		tView = (TextView) findViewById(R.id.name);
		tView.setText(name);
		Util.setPosition(this, tView, 50, 144);

		// 説明
		tView = (TextView) findViewById(R.id.desc);
		tView.setText((String) Util.mMonstersInfo2.get(no).get(Util.M_DESC));
		Util.setPosition(this, tView, 0, 526);
		Util.setImageSize(this, tView, 500, 136);

		// モンスター
        id = res.getIdentifier("mm" + (no + 1), "drawable", getPackageName());
        bmp = BitmapFactory.decodeResource(getResources(), id);
		// Both sides scale by the same factor, which keeps the aspect ratio; the filter flag
		// smooths the result.
		bmp = Bitmap.createScaledBitmap(bmp, (int)(bmp.getWidth() * mScale * IDOL_SCALE), (int)(bmp.getHeight() * mScale * IDOL_SCALE), true);
		iView = (ImageView) findViewById(R.id.monster);
		iView.setImageBitmap(bmp);
		Util.setPosition(this, iView, 0, 180);

		// レアリティ
		LinearLayout rare = (LinearLayout)findViewById(R.id.rare);
		// One star per rarity point, all sharing the single decoded bitmap; a count of 0 adds no
		// stars.
		int cnt = (Integer) Util.mMonstersInfo.get(no).get(Util.M_RARE);
		bmp = BitmapFactory.decodeResource(res, R.drawable.icon_rea);
		for (int i = 0; i < cnt; i++) {
			ImageView iStar = new ImageView(this);
			ViewGroup.LayoutParams rParam = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			iStar.setLayoutParams(rParam);
			iStar.setImageBitmap(bmp);
			Util.setImageSize(this, iStar, 30, 30);
			rare.addView(iStar);
		}

		// Positioned after the loop so the placement applies to the layout with all its stars
		// added.
		Util.setPosition(this, rare, 230, 112);


		// 戻る
		ImageView btn = (ImageView) findViewById(R.id.back);
		Util.setImageSize(this, btn, 300, 70);
		Util.setPosition(this, btn, 0, 682);
		// The activity's own onTouch tints the image while it is pressed and returns false, so
		// this click listener still fires.
		btn.setOnTouchListener(this);
	    btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mTouch == 0) {
					mTouch = 1;

					Sound.button.play();
					finish();
				}
			}
	    });

		LinearLayout lay = (LinearLayout) findViewById(R.id.footer);
		Util.setImageSize(this, lay, 640, 100);

		Button ikuseiButton = (Button) findViewById(R.id.ikusei_button);
		Util.setImageSize(this, ikuseiButton, 128, 100);

		ikuseiButton.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
		        // Pressing shows the highlighted tab art; the release branch decides between the
		        // tap-in and tap-out looks.
		        if (event.getAction() == MotionEvent.ACTION_DOWN) {
		            Button btn = (Button)v;
		            btn.setBackgroundResource(R.drawable.btn_tab1_highlighted);
		        } else if (event.getAction() == MotionEvent.ACTION_UP) {
		        	float x = event.getX();
		        	float y = event.getY();
		        	// Hit test in real pixels: the 128x100 design size times mScale, so with
		        	// mScale 1.5 the release must land inside 192x150. Outside, the normal art is
		        	// restored. Inside, zukan_button gets btn_tab5 and this button keeps its
		        	// highlight.
		        	if (0 < x && x < (128 * mScale) && 0 < y && y < (100 * mScale)) {
		        		if (mTouch == 0)
		        			Sound.button.play();
						View view = findViewById(R.id.zukan_button);
						view.setBackgroundResource(R.drawable.btn_tab5);
					} else {
			            Button btn = (Button)v;
			            btn.setBackgroundResource(R.drawable.btn_tab1);
					}
		        }
		        // Returning false leaves the event unconsumed, so the click listener below still
		        // runs.
		        return false;
			}
		});

		ikuseiButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mTouch == 0) {
					mTouch = 1;
					// Unlike the other tabs, this one starts no activity; it resets Util's shared
					// buttons and returns RESULT_OK to the caller.
					Util.resetMainCommonBtn();
					setResult(RESULT_OK);
					finish();
				}
			}

		});

		Button shukazyoButton = (Button) findViewById(R.id.shukazyo_button);
		Util.setImageSize(this, shukazyoButton, 128, 100);

		shukazyoButton.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
		        if (event.getAction() == MotionEvent.ACTION_DOWN) {
		            Button btn = (Button)v;
		            btn.setBackgroundResource(R.drawable.btn_tab2_highlighted);
		        } else if (event.getAction() == MotionEvent.ACTION_UP) {
		        	float x = event.getX();
		        	float y = event.getY();
		        	if (0 < x && x < (128 * mScale) && 0 < y && y < (100 * mScale)) {
		        		if (mTouch == 0)
		        			Sound.button.play();
						View view = findViewById(R.id.zukan_button);
						view.setBackgroundResource(R.drawable.btn_tab5);

					} else {
			            Button btn = (Button)v;
			            btn.setBackgroundResource(R.drawable.btn_tab2);
					}
		        }
		        return false;
			}
		});

		shukazyoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mTouch == 0) {
					mTouch = 1;
					// The next screen starts before finish, so this screen leaves the back stack
					// while the new one opens.
					Intent i = new Intent(MoreActivity.this, ShukazyoActivity.class);
					startActivity(i);
					setResult(RESULT_OK);
					finish();
				}
			}

		});

		Button tamagoyaButton = (Button) findViewById(R.id.tamagoya_button);
		Util.setImageSize(this, tamagoyaButton, 128, 100);

		tamagoyaButton.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
		        if (event.getAction() == MotionEvent.ACTION_DOWN) {
		            Button btn = (Button)v;
		            btn.setBackgroundResource(R.drawable.btn_tab3_highlighted);
		        } else if (event.getAction() == MotionEvent.ACTION_UP) {
		        	float x = event.getX();
		        	float y = event.getY();
		        	if (0 < x && x < (128 * mScale) && 0 < y && y < (100 * mScale)) {
		        		if (mTouch == 0)
		        			Sound.button.play();
						View view = findViewById(R.id.zukan_button);
						view.setBackgroundResource(R.drawable.btn_tab5);
					} else {
			            Button btn = (Button)v;
			            btn.setBackgroundResource(R.drawable.btn_tab3);
					}
		        }
		        return false;
			}
		});

		tamagoyaButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mTouch == 0) {
					mTouch = 1;
					Intent i = new Intent(MoreActivity.this, TamagoyaActivity.class);
					startActivity(i);
					setResult(RESULT_OK);
					finish();
				}
			}

		});

		// Sized but given no listeners; the other tabs' release handlers set its background.
		Button zukanButton = (Button) findViewById(R.id.zukan_button);
		Util.setImageSize(this, zukanButton, 128, 100);

		Button helpButton = (Button) findViewById(R.id.help_button);
		Util.setImageSize(this, helpButton, 128, 100);

		helpButton.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
		        if (event.getAction() == MotionEvent.ACTION_DOWN) {
		            Button btn = (Button)v;
		            btn.setBackgroundResource(R.drawable.btn_tab6_highlighted);
		        } else if (event.getAction() == MotionEvent.ACTION_UP) {
		        	float x = event.getX();
		        	float y = event.getY();
		        	if (0 < x && x < (128 * mScale) && 0 < y && y < (100 * mScale)) {
		        		if (mTouch == 0)
		        			Sound.button.play();
						View view = findViewById(R.id.zukan_button);
						view.setBackgroundResource(R.drawable.btn_tab5);
					} else {
			            Button btn = (Button)v;
			            btn.setBackgroundResource(R.drawable.btn_tab6);
					}
		        }
		        return false;
			}
		});

		helpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mTouch == 0) {
					mTouch = 1;
					Intent i = new Intent(MoreActivity.this, HelpActivity.class);
					startActivity(i);
					setResult(RESULT_OK);
					finish();
				}
			}

		});

		Util.setImageSize(this, R.id.webview, 640, 100);
		// Loads the web view sized just above with the ad_home string at the 640 design width.
		Util.setupWebView(this, R.string.ad_home, 640);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy; the views found by id are still reachable at this point.
		release();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Both the down and up events of the back key are consumed, so only the on-screen back
		// button or a tab can leave this screen.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.dispatchKeyEvent(event) ;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
        switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			((ImageView)view).setColorFilter(0x77000000);
			break;
		case MotionEvent.ACTION_UP:
		// CANCEL is handled too, so the tint is cleared when the gesture is taken away instead of
		// released.
		case MotionEvent.ACTION_CANCEL:
			((ImageView)view).setColorFilter(null);
			break;
        }
		return false;
	}

	private void release() {
		// Destroying the web view here stops its content from loading after the screen is gone.
		WebView w = (WebView)findViewById(R.id.webview);
		w.destroy();

		ImageView iView = (ImageView) findViewById(R.id.background);
		// Clearing the image views drops their references to the decoded bitmaps.
		iView.setImageBitmap(null);

		iView = (ImageView) findViewById(R.id.attr);
		iView.setImageBitmap(null);

		iView = (ImageView) findViewById(R.id.monster);
		iView.setImageBitmap(null);

        System.gc();
    }
}
