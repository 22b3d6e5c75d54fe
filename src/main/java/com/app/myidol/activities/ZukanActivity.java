/*
 * Shows a paged collection of the monsters in Util.mMonstersInfo, four cells per page, with a
 * completion percentage, a footer of tab buttons and a web view. onCreate sizes the views, wires
 * the page and tab listeners, then calls setValues. setValues fills the four cells for mPageNo,
 * hides them and replays a staggered scale-in animation. The page buttons set mPush to 1 and one
 * of those animations sets it back to 0, so the next page change waits for the reveal to finish.
 * mTouch lets only one tab navigation run, and release frees the web view and bitmaps when the
 * activity is destroyed.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.myidol.R;
import com.app.myidol.db.PrefDAO;
import com.app.myidol.db.Sound;
import com.fenvilix.lib.Util;

public class ZukanActivity extends Activity {

	/**
	 * Factor from Util.getScaleSize, used to turn the 128 by 100 tab size and the cell pivot into
	 * the touch and pixel values compared below.
	 */
	private float mScale = 0;
	/**
	 * 0 while the page buttons accept taps, 1 from a page change until the matching reveal
	 * animation ends.
	 */
	private int mPush = 0;

	/**
	 * Total page count, the monster count divided by four and rounded up.
	 */
	private int mPage = 0;
	private ScaleAnimation[] mScaleAnim = new ScaleAnimation[4];
	/**
	 * Current page, 1-based; setValues derives the first monster index as (mPageNo - 1) * 4.
	 */
	private int mPageNo = 1;

	/**
	 * Becomes 1 once a tab click starts leaving the screen, so later taps neither navigate nor
	 * play sounds.
	 */
	private int mTouch = 0;
	

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zukan);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		Resources res = getResources();

		mScale = Util.getScaleSize(this);

		// Integer division plus the remainder check below rounds up, e.g. 10 monsters give 2 and
		// then 3 pages, the last holding two.
		mPage = Util.mMonstersInfo.size() / 4;
		mTouch = 0;

		if (Util.mMonstersInfo.size() % 4 != 0) {
			mPage++;
		}

		// The sizes passed in the calls below all fit within this 640 by 960 frame.
		Util.SUPPORTSIZEX = 640;
		Util.SUPPORTSIZEY = 960;

		Util.setImageSize(this, R.id.container, 640, 960);
		Util.setImageSize(this, R.id.background, 640, 960);
		Util.setImageSize(this, R.id.header, 640, 86);

		TextView compText = (TextView) findViewById(R.id.comp);
		Util.setPositionR(this, compText, 50, 10);

		for (int i = 0; i < 4; i++) {
			// The four cells are found by the resource names l1 to l4, which map to slot indexes 0
			// to 3 here and in setValues.
			int id = res.getIdentifier("l" + (i + 1), "id", getPackageName());
			View cell = findViewById(id);
			Util.setImageSize(this, cell, 290, 281);

			View monBack = cell.findViewById(R.id.mon_back);
			Util.setImageSize(this, monBack, 290, 281);

			TextView no = (TextView) cell.findViewById(R.id.no);
			Util.setPosition(this, no, 0, 1);

			ImageView img = (ImageView) cell.findViewById(R.id.img);
			Util.setImageSize(this, img, 204, 204);

			TextView hatena = (TextView) cell.findViewById(R.id.hatena);

			TextView name = (TextView) cell.findViewById(R.id.name);
			Util.setImageSize(this, name, 240, 40);

			// Cells start hidden; setValues shows only those with a monster and animates them in.
			cell.setVisibility(View.INVISIBLE);
		}

		Button backButton = (Button) findViewById(R.id.back);
		Util.setImageSize(this, backButton, 150, 70);
		Util.setPositionB(this, backButton, 8, 8);

		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored while a previous page change is still animating.
				if (mPush == 0) {
					Sound.button.play();

					mPush = 1;

					mPageNo--;

					// Wraps from the first page to the last, e.g. with 3 pages, back on page 1
					// goes to page 3.
					if (mPageNo == 0) {
						mPageNo = mPage;
					}

					setValues();
				}
			}
		});

		ImageView pageBack = (ImageView) findViewById(R.id.page_back);
		Util.setImageSize(this, pageBack, 125, 72);
		Util.setPositionB(this, pageBack, 0, 7);

		TextView page = (TextView) findViewById(R.id.page);
		page.setText("1/" + mPage);
		Util.setPositionB(this, page, 0, 18);

		Button nextButton = (Button) findViewById(R.id.next);
		Util.setImageSize(this, nextButton, 150, 70);
		Util.setPositionBR(this, nextButton, 8, 8);

		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPush == 0) {
					Sound.button.play();

					mPush = 1;

					mPageNo++;

					// Wraps from the last page to the first.
					if (mPageNo == mPage + 1) {
						mPageNo = 1;
					}

					setValues();
				}
			}
		});

		LinearLayout lay = (LinearLayout) findViewById(R.id.footer);
		Util.setImageSize(this, lay, 640, 100);

		// タブ設定
		Button ikuseiButton = (Button) findViewById(R.id.ikusei_button);
		Util.setImageSize(this, ikuseiButton, 128, 100);

		ikuseiButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On release inside the bounds the tab keeps its highlighted image and the
				// collection tab gets btn_tab5; on release outside, the normal tab image comes
				// back.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					((Button) v).setBackgroundResource(R.drawable.btn_tab1_highlighted);
					break;
				case MotionEvent.ACTION_UP:
					// The bounds are the 128 by 100 button size scaled by mScale, so lifting the
					// finger outside counts as a cancelled press.
					if (event.getX() <= 0 || event.getX() >= 128 * mScale || event.getY() <= 0
							|| event.getY() >= 100 * mScale) {
						((Button) v).setBackgroundResource(R.drawable.btn_tab1);
					} else {
						if (mTouch == 0) {
							Sound.button.play();
						}
						ZukanActivity.this.findViewById(R.id.zukan_button).setBackgroundResource(R.drawable.btn_tab5);
					}
					break;
				}
				// Returning false leaves the event to the button, so the click listener below
				// still fires.
				return false;
			}
		});

		ikuseiButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The guard makes the first tab click the only one that leaves, even if the user
				// taps twice before finish takes effect.
				if (mTouch == 0) {
					mTouch = 1;
					// This tab does not start an activity; finish returns to the screen below
					// after Util resets its shared buttons.
					Util.resetMainCommonBtn();
					finish();
				}
			}
		});

		Button shukazyoButton = (Button) findViewById(R.id.shukazyo_button);
		Util.setImageSize(this, shukazyoButton, 128, 100);

		shukazyoButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					((Button) v).setBackgroundResource(R.drawable.btn_tab2_highlighted);
					break;
				case MotionEvent.ACTION_UP:
					if (event.getX() <= 0 || event.getX() >= 128 * mScale || event.getY() <= 0
							|| event.getY() >= 100 * mScale) {
						((Button) v).setBackgroundResource(R.drawable.btn_tab2);
					} else {
						if (mTouch == 0) {
							Sound.button.play();
						}
						ZukanActivity.this.findViewById(R.id.zukan_button).setBackgroundResource(R.drawable.btn_tab5);
					}
					break;
				}
				return false;
			}
		});

		shukazyoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mTouch == 0) {
					mTouch = 1;
					// The other tabs start their screen and finish this one, so it does not stay
					// on the back stack.
					Intent i = new Intent(ZukanActivity.this, ShukazyoActivity.class);
					startActivity(i);
					finish();
				}
			}
		});

		Button tamagoyaButton = (Button) findViewById(R.id.tamagoya_button);
		Util.setImageSize(this, tamagoyaButton, 128, 100);

		tamagoyaButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					((Button) v).setBackgroundResource(R.drawable.btn_tab3_highlighted);
					break;
				case MotionEvent.ACTION_UP:
					if (event.getX() <= 0 || event.getX() >= 128 * mScale || event.getY() <= 0
							|| event.getY() >= 100 * mScale) {
						((Button) v).setBackgroundResource(R.drawable.btn_tab3);
					} else {
						if (mTouch == 0) {
							Sound.button.play();
						}
						ZukanActivity.this.findViewById(R.id.zukan_button).setBackgroundResource(R.drawable.btn_tab5);
					}
					break;
				}
				return false;
			}
		});

		tamagoyaButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mTouch == 0) {
					mTouch = 1;
					Intent i = new Intent(ZukanActivity.this, TamagoyaActivity.class);
					startActivity(i);
					finish();
				}
			}
		});

		Button zukanButton = (Button) findViewById(R.id.zukan_button);
		Util.setImageSize(this, zukanButton, 128, 100);

		Button helpButton = (Button) findViewById(R.id.help_button);
		Util.setImageSize(this, helpButton, 128, 100);

		helpButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					((Button) v).setBackgroundResource(R.drawable.btn_tab6_highlighted);
					break;
				case MotionEvent.ACTION_UP:
					if (event.getX() <= 0 || event.getX() >= 128 * mScale || event.getY() <= 0
							|| event.getY() >= 100 * mScale) {
						((Button) v).setBackgroundResource(R.drawable.btn_tab6);
					} else {
						if (mTouch == 0) {
							Sound.button.play();
						}
						ZukanActivity.this.findViewById(R.id.zukan_button).setBackgroundResource(R.drawable.btn_tab5);
					}
					break;
				}
				return false;
			}
		});

		helpButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mTouch == 0) {
					mTouch = 1;
					Intent i = new Intent(ZukanActivity.this, HelpActivity.class);
					startActivity(i);
					finish();
				}
			}
		});

		// Runs after all listeners exist, so the first page is filled and animated in with page 1.
		setValues();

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
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		release();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The hardware back key is consumed and does nothing, so the footer tabs are the only way
		// off this screen.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return true;
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the detail screen started from a cell; RESULT_OK from it also closes
		// this screen.
		if (requestCode == 0) {
			if (resultCode == Activity.RESULT_OK) {
				finish();
			}
		}
	}

	/**
	 * Called from onDestroy; destroys the web view and drops the bitmaps set on the background,
	 * header and the four cell images, then asks for a garbage collection.
	 */
	private void release() {
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.destroy();

		ImageView background = (ImageView) findViewById(R.id.background);
		background.setImageBitmap(null);

		ImageView header = (ImageView) findViewById(R.id.header);
		header.setImageBitmap(null);

		Resources res = getResources();
		for (int i = 0; i < 4; i++) {
			int id = res.getIdentifier("l" + (i + 1), "id", getPackageName());
			ImageView monImage = (ImageView) findViewById(id).findViewById(R.id.img);
			monImage.setImageBitmap(null);
		}

		System.gc();
	}

	private void setValues() {
		Resources res = getResources();
		// Index of the monster in slot 0; e.g. page 3 starts at index 8.
		int monster_no = (mPageNo - 1) * 4;

		TextView page = (TextView) findViewById(R.id.page);
		page.setText(mPageNo + "/" + mPage);

		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses two bytes per pixel, half of the default ARGB_8888, for the decoded monster
		// images.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;

		for (int i = 0; i < 4; i++) {
			int cellId = res.getIdentifier("l" + (i + 1), "id", getPackageName());
			View cell = findViewById(cellId);

			// Slots past the last monster keep their old content but stay hidden, since only the
			// second loop below shows cells.
			if (monster_no < Util.mMonstersInfo.size()) {
				ImageView monBack = (ImageView) cell.findViewById(R.id.mon_back);
				// The tag carries the monster index to the click listener, which is installed anew
				// each time setValues runs.
				monBack.setTag(monster_no);

				TextView no = (TextView) cell.findViewById(R.id.no);
				// Shows the index plus one with at least two digits, e.g. index 0 gives No.01 and
				// index 11 gives No.12.
				no.setText("No." + String.format("%1$02d", monster_no + 1));

				// 1 means the monster was added; otherwise the cell shows a question mark and ???
				// instead of the image and name.
				if (PrefDAO.getAddedMonster(this, monster_no) == 1) {
					// 追加済みなのでモンスター表示

					int imageId = res.getIdentifier("mm" + (monster_no + 1), "drawable", getPackageName());
					Bitmap bitmap = BitmapFactory.decodeResource(res, imageId, opt);

					ImageView monImage = (ImageView) cell.findViewById(R.id.img);
					monImage.setImageBitmap(bitmap);
					monImage.setColorFilter(null);
					monImage.setVisibility(View.VISIBLE);
					Util.setPosition(this, monImage, 0, 34);

					View hatena = cell.findViewById(R.id.hatena);
					hatena.setVisibility(View.INVISIBLE);

					TextView name = (TextView) cell.findViewById(R.id.name);
					name.setText(Util.mMonstersInfo.get(monster_no).get(Util.M_NAME).toString());

					monBack.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								// While pressed, both the image and the cell background are
								// darkened by the semi-transparent black filter; up or cancel
								// removes it.
								monImage.setColorFilter(0x77000000);
								((ImageView) v).setColorFilter(0x77000000);
								break;
							case MotionEvent.ACTION_CANCEL:
							case MotionEvent.ACTION_UP:
								monImage.setColorFilter(null);
								((ImageView) v).setColorFilter(null);
								break;
							}
							return false;
						}
					});

					monBack.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Sound.button.play();

							// The index read from the tag gives both extras for the detail screen,
							// which is started with request code 0 for onActivityResult.
							int no = (Integer) v.getTag();
							Intent i = new Intent(ZukanActivity.this, MoreActivity.class);
							i.putExtra("no", no);
							i.putExtra("name", Util.mMonstersInfo.get(no).get(Util.M_NAME).toString());
							startActivityForResult(i, 0);
						}
					});
				} else {
					// 未追加なので？を表示

					ImageView monImage = (ImageView) cell.findViewById(R.id.img);
					monImage.setVisibility(View.INVISIBLE);

					View hatena = cell.findViewById(R.id.hatena);
					hatena.setVisibility(View.VISIBLE);

					TextView name = (TextView) cell.findViewById(R.id.name);
					name.setText("???");

					// Unknown monsters only dim the background when pressed; a click plays the
					// sound but opens nothing.
					monBack.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								((ImageView) v).setColorFilter(0x77000000);
								break;
							case MotionEvent.ACTION_CANCEL:
							case MotionEvent.ACTION_UP:
								((ImageView) v).setColorFilter(null);
								break;
							}
							return false;
						}
					});

					monBack.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Sound.button.play();
						}
					});
				}
			}

			// Every slot is hidden here so the second loop can replay the scale-in from zero for
			// the cells that have a monster.
			cell.setVisibility(View.INVISIBLE);
			monster_no++;
		}

		// 全モンスターのうち、いくつの存在を確認済みか算出して表示
		int monster_cnt = PrefDAO.getMonsterCount(this);

		// Truncated percentage of confirmed monsters, e.g. 30 monsters with 7 confirmed give 3.333
		// times 7, shown as 23.
		int percent = (int) ((100.0f / Util.mMonstersInfo.size()) * monster_cnt);
		TextView compText = (TextView) findViewById(R.id.comp);
		compText.setText(String.valueOf(percent));

		// All four animations grow a cell from nothing around the point 145 by 140 scaled, about
		// the centre of a 290 by 281 cell, over 220 ms, with start offsets 0, 120, 240 and 360 ms
		// so the cells appear in turn.
		mScaleAnim[0] = new ScaleAnimation(0, 1, 0, 1, 145 * mScale, 140 * mScale);
		mScaleAnim[0].setInterpolator(new DecelerateInterpolator());
		mScaleAnim[0].setDuration(220);
		mScaleAnim[0].setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Only the slot at index (size - 1) % 4 clears mPush, and that slot is filled on
				// every page, the last included. E.g. with 10 monsters 10 % 4 is 2, so slot 1
				// clears it, and page 3 fills slots 0 and 1.
				if (Util.mMonstersInfo.size() % 4 == 1) {
					mPush = 0;
				}
			}
		});

		mScaleAnim[1] = new ScaleAnimation(0, 1, 0, 1, 145 * mScale, 140 * mScale);
		mScaleAnim[1].setInterpolator(new DecelerateInterpolator());
		mScaleAnim[1].setDuration(220);
		mScaleAnim[1].setStartOffset(120);
		mScaleAnim[1].setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Clears mPush when the last page ends in slot 1.
				if (Util.mMonstersInfo.size() % 4 == 2) {
					mPush = 0;
				}
			}
		});

		mScaleAnim[2] = new ScaleAnimation(0, 1, 0, 1, 145 * mScale, 140 * mScale);
		mScaleAnim[2].setInterpolator(new DecelerateInterpolator());
		mScaleAnim[2].setDuration(220);
		mScaleAnim[2].setStartOffset(240);
		mScaleAnim[2].setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Clears mPush when the last page ends in slot 2.
				if (Util.mMonstersInfo.size() % 4 == 3) {
					mPush = 0;
				}
			}
		});

		mScaleAnim[3] = new ScaleAnimation(0, 1, 0, 1, 145 * mScale, 140 * mScale);
		mScaleAnim[3].setInterpolator(new DecelerateInterpolator());
		mScaleAnim[3].setDuration(220);
		mScaleAnim[3].setStartOffset(360);
		mScaleAnim[3].setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// A remainder of 0 means the last page is full, so slot 3 is the one that clears
				// mPush.
				if (Util.mMonstersInfo.size() % 4 == 0) {
					mPush = 0;
				}
			}
		});

		// The index is reset because the first loop advanced it by four.
		monster_no = (mPageNo - 1) * 4;
		for (int i = 0; i < 4; i++) {
			// Only filled slots become visible and start their animation; slots past the end of
			// the list stay hidden.
			if (monster_no < Util.mMonstersInfo.size()) {
				int id = res.getIdentifier("l" + (i + 1), "id", getPackageName());
				View cell = findViewById(id);
				cell.setVisibility(View.VISIBLE);
				cell.startAnimation(mScaleAnim[i]);
			}
			monster_no++;
		}
	}

}
