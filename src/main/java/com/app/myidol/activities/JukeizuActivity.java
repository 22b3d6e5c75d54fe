/*
 * Shows the family tree of one egg: its name, a count passed in the intent, and seven monster
 * slots that show a monster's image once it is unlocked. The "no" extra selects rows in the shared
 * Util.mEggsInfo and Util.mMonstersInfo tables, and PrefDAO decides for each monster whether it is
 * unlocked. A back image and a footer of tab buttons leave the screen, guarded by mTouch so that
 * only the first click acts, and the device back key is swallowed. onPause stops the egg BGM
 * unless the back image set mKeepBgm, and onDestroy frees the ad WebView and the images.
 */
package com.app.myidol.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.myidol.R;
import com.app.myidol.db.PrefDAO;
import com.app.myidol.db.Sound;
import com.fenvilix.lib.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class JukeizuActivity extends Activity implements View.OnTouchListener {

	private float mScale = 0;
	/**
	 * Indices into Util.mMonstersInfo of the monsters hatched from this egg, in ascending order;
	 * slot i of the tree shows monsterNos.get(i).
	 */
	private ArrayList<Integer> monsterNos = new ArrayList<Integer>();
	/**
	 * Monster images are drawn at 36% of their bitmap size.
	 */
	private final float IDOL_SCALE = 0.36f;
	private int mTouch = 0;
	private int mKeepBgm = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jukeizu);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		mScale = Util.getScaleSize(this);
		Resources res = getResources();
		Intent intent = getIntent();
		// Zero-based egg index. Missing extras default to 0 for both no and comp, so a bare intent
		// shows the first egg with a count of 0.
		int no = intent.getIntExtra("no", 0);
		int comp = intent.getIntExtra("comp", 0);

		// Reset on every creation so the click guards start open.
		mTouch = 0;

		Util.SUPPORTSIZEX = 640;
		Util.SUPPORTSIZEY = 960;

		Util.setImageSize(this, R.id.container, 640, 960);

		ImageView background = (ImageView) findViewById(R.id.background);

		Util.setImageSize(this, background, 580, 580);

		Util.setPosition(this, background, 0, 80);

		TextView eggName = (TextView) findViewById(R.id.egg_name);

		// Row no of the egg table; its E_NAME value is cast to String.
		eggName.setText((String) Util.mEggsInfo.get(no).get(Util.E_NAME));

		Util.setPosition(this, eggName, 42, 82);
		Util.setImageSize(this, eggName, 210, 80);

		TextView compText = (TextView) findViewById(R.id.comp);

		compText.setText(String.valueOf(comp));
		Util.setPositionR(this, compText, 110, 109);

		// この卵から生まれるモンスターを取得
		int i, eggNo;
		// Monster egg numbers are one-based while no is zero-based, hence the +1: for no 2, the
		// loop collects monsters whose M_EGG is 3.
		for (i = 0; i < Util.mMonstersInfo.size(); i++) {
			eggNo = (Integer) Util.mMonstersInfo.get(i).get(Util.M_EGG);
			if (eggNo == (no + 1)) {
				monsterNos.add(i);
			}
		}

		// Ascending numeric order of the monster indices; the subtraction cannot overflow for
		// non-negative list indices.
		Collections.sort(monsterNos, new Comparator<Integer>() {
			public int compare(Integer obj1, Integer obj2) {
				return obj1 - obj2;
			}
		});

		int text_id;
		TextView monsterView;

		Bitmap bitmap = null;

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;

		int drawableId;

		// Seven fixed slots: the loop reads monsterNos.get(0) through get(6), so the egg needs at
		// least seven monsters in Util.mMonstersInfo, otherwise get throws
		// IndexOutOfBoundsException.
		for (i = 0; i < 7; i++) {

			// View ids monster1 to monster7 and drawables mm<index+1> are looked up by name at run
			// time, so renaming those resources is not caught at compile time.
			text_id = res.getIdentifier("monster" + (i + 1), "id", getPackageName());
			monsterView = (TextView) findViewById(text_id);
			// 解放済み
			if (PrefDAO.getAddedMonster(this, monsterNos.get(i)) == 1) {
				drawableId = res.getIdentifier("mm" + (monsterNos.get(i) + 1), "drawable", getPackageName());
				bitmap = BitmapFactory.decodeResource(getResources(), drawableId, opt);
				// The view is sized in design units (bitmap × 0.36), and the bitmap itself is
				// scaled by mScale × 0.36 so it matches the view in pixels. For example, a 400×500
				// image gives a 144×180 design box, and at mScale 1.5 a 216×270 px bitmap.
				Util.setImageSize(this, monsterView, (int) (bitmap.getWidth() * IDOL_SCALE),
						(int) (bitmap.getHeight() * IDOL_SCALE));
				bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * mScale * IDOL_SCALE),
						(int) (bitmap.getHeight() * mScale * IDOL_SCALE), true);
				monsterView.setBackgroundDrawable(new BitmapDrawable(bitmap));
				// Clearing the text leaves only the image visible.
				monsterView.setText(null);
			}
			// Hard-coded design positions for every slot, locked or not: slot 0 at the top, slots
			// 1 and 2 in the middle row at y 290, and slots 3 to 6 along the bottom row at y 490.
			if (i == 0) {
				Util.setPosition(this, monsterView, 0, 132);
			} else if (i == 1) {
				Util.setPosition(this, monsterView, 128, 290);
			} else if (i == 2) {
				Util.setPosition(this, monsterView, 410, 290);
			} else if (i == 3) {
				Util.setPosition(this, monsterView, 58, 490);
			} else if (i == 4) {
				Util.setPosition(this, monsterView,200,490);
			} else if (i == 5) {
				Util.setPosition(this, monsterView, 340, 490);
			} else if (i == 6) {
				Util.setPosition(this, monsterView, 488, 490);
			}
			
		}

		ImageView backButton = (ImageView) findViewById(R.id.back);

		Util.setImageSize(this, backButton, 300, 70);
		Util.setPosition(this, backButton, 0, 680);

		// The activity itself is the touch listener; it dims the back image while it is pressed
		// and returns false, so the click below still fires.
		backButton.setOnTouchListener(this);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (mTouch == 0) {
					mTouch = 1;
					// mKeepBgm = 1 tells onPause to keep the egg BGM playing when leaving through
					// this back button. The tab buttons leave it at 0, so the music stops.
					mKeepBgm = 1;

					Sound.button.play();

					// No setResult call here, so the caller gets the default RESULT_CANCELED,
					// while the tab buttons send RESULT_OK.
					finish();
				}
			}
		});

		LinearLayout lay = (LinearLayout) findViewById(R.id.footer);
		Util.setImageSize(this, lay, 640, 100);

		Button ikuseiButton = (Button) findViewById(R.id.ikusei_button);

		Util.setImageSize(this, ikuseiButton, 128, 100);

		// Uses the same 128×100·mScale release test in every tab. A release inside resets the
		// tamagoya tab to its plain btn_tab3 image, and a release outside restores this button's
		// own plain image.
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
						findViewById(R.id.tamagoya_button).setBackgroundResource(R.drawable.btn_tab3);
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

		ikuseiButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (mTouch == 0) {
					mTouch = 1;
					Util.resetMainCommonBtn();
					// RESULT_OK is set before finish, so a caller that started this screen for a
					// result can tell a tab exit from the back image.
					JukeizuActivity.this.setResult(RESULT_OK);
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
						findViewById(R.id.tamagoya_button).setBackgroundResource(R.drawable.btn_tab3);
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

		shukazyoButton.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("rawtypes")
			@Override
			public void onClick(View view) {
				if (mTouch == 0) {
					mTouch = 1;
					Intent i = new Intent(JukeizuActivity.this, ShukazyoActivity.class);
					startActivity(i);
					JukeizuActivity.this.setResult(RESULT_OK);
					finish();
				}
			}
		});

		// The tamagoya tab is only sized; it gets no listeners on this screen.
		Button tamagoyaButton = (Button) findViewById(R.id.tamagoya_button);

		Util.setImageSize(this, tamagoyaButton, 128, 100);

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
						findViewById(R.id.tamagoya_button).setBackgroundResource(R.drawable.btn_tab3);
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
					Intent i = new Intent(JukeizuActivity.this, ZukanActivity.class);
					startActivity(i);
					JukeizuActivity.this.setResult(RESULT_OK);
					finish();
				}
			}
		});

		Button helpButton = (Button) findViewById(R.id.help_button);

		Util.setImageSize(this, helpButton, 128, 100);

		helpButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// ボタン押下
					((Button) view).setBackgroundResource(R.drawable.btn_tab6_highlighted);

					break;
				case MotionEvent.ACTION_UP:
					// ボタンから離したとき
					if (event.getX() > 0 && event.getX() < 128 * mScale && event.getY() > 0
							&& event.getY() < 100 * mScale) {
						if (mTouch == 0) {
							Sound.button.play();
						}

						// 複数押しの対応
						findViewById(R.id.tamagoya_button).setBackgroundResource(R.drawable.btn_tab3);
					} else {
						((Button) view).setBackgroundResource(R.drawable.btn_tab6);
					}
					break;
				default:
					break;
				}
				return false;
			}
		});

		helpButton.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("rawtypes")
			@Override
			public void onClick(View view) {
				if (mTouch == 0) {
					mTouch = 1;
					Intent i = new Intent(JukeizuActivity.this, HelpActivity.class);
					startActivity(i);
					JukeizuActivity.this.setResult(RESULT_OK);
					finish();
				}
			}
		});

		// Ad banner of 640×100 design units, loaded with the ad_home string resource.
		Util.setImageSize(this, R.id.webview, 640, 100);
		Util.setupWebView(this, R.string.ad_home, 640);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();

		if (mKeepBgm == 0) {
			// Stopped only when mKeepBgm is 0; see the back button.
			Sound.egg_bgm.stop();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		release();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		// Consumes both the down and the up events of the device back key, so back navigation goes
		// only through the back image or a tab.
		if (e.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// 端末の戻るボタンの処理
			return true;
		} else {
			return super.dispatchKeyEvent(e);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			((ImageView) v).setColorFilter(0x77000000);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			((ImageView) v).setColorFilter(null);
			break;
		}
		return false;
	}

	/**
	 * Called from onDestroy. It destroys the ad WebView and detaches the background image and the
	 * seven slot backgrounds set in onCreate, then requests a GC.
	 */
	private void release() {
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.destroy();

		ImageView img = (ImageView) findViewById(R.id.background);
		img.setImageBitmap(null);
		Resources res = getResources();

		for (int i = 0; i < 7; i++) {
			int text_id = res.getIdentifier("monster" + (i + 1), "id", getPackageName());
			TextView monsterView = (TextView) findViewById(text_id);
				monsterView.setBackgroundDrawable(null);
		}

		System.gc();
	}
}
