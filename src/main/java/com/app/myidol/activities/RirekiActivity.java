/*
 * Shows the rows returned by the shipped-monster query as a paged grid of six cards, with a letter
 * overlay that opens when a card is tapped. onCreate counts the rows to get the page total, scales
 * and places every view, wires the buttons, then calls setValues. setValues fills each card slot
 * from the cursor for the current page and starts a staggered pop-in animation. Two flags gate the
 * page buttons: mPush is set while a page change is animating and mTouch while the letter is open.
 * onPause stops the BGM unless mKeepBgm is set, and onDestroy frees the web view and bitmaps.
 */
package com.app.myidol.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.myidol.R;
import com.app.myidol.db.DB;
import com.app.myidol.db.Sound;
import com.fenvilix.lib.Util;

public class RirekiActivity extends Activity{

	/**
	 * Screen scale factor from Util.getScaleSize. It converts design pixels to real pixels for the
	 * animation pivots and the letter portrait.
	 */
	private float mScale = 0;

	/**
	 * 1 from a page-button press until the card animation chosen in setValues clears it; page
	 * presses are ignored while it is 1.
	 */
	private int mPush = 0;

	/**
	 * Total page count, which is the row count divided by six and rounded up.
	 */
	private int mPage = 0;

	/**
	 * One pop-in animation per card slot. setValues rebuilds all six on every call.
	 */
	private ScaleAnimation[] mScaleAnim = new ScaleAnimation[6];

	/**
	 * Current page, 1-based. It wraps between 1 and mPage.
	 */
	private int mPageNo = 1;

	/** 1 when leaving via the back button; the BGM keeps playing in that case */
	private int mKeepBgm = 0;

	/**
	 * Extra shrink applied on top of mScale to the letter's character portrait.
	 */
	private final float IDOL_SCALE = 0.6f;

	/**
	 * 1 while the letter overlay is showing. It blocks page changes until the overlay is tapped
	 * closed.
	 */
	private int mTouch = 0;

	/**
	 * Builds the screen once. The page total must be known before setValues runs, because
	 * setValues writes "page/total".
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.rireki);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		Resources res = getResources();

		mScale = Util.getScaleSize(this);

		DB db = new DB(this);

		Cursor c = db.select_shuka_monster00();

		int cnt = c.getCount();

		// Rounds up to whole pages: 14 rows gives 14/6 = 2, and the remainder 2 adds a third page.
		mPage = cnt / 6;

		if(cnt % 6 != 0)
			mPage ++;

		c.close();

		db.close();

		// Set before any of the Util sizing calls below, whose numbers all fit a 640 by 960 frame.
		Util.SUPPORTSIZEX = 640;
		Util.SUPPORTSIZEY = 960;

		Util.setImageSize(this, R.id.container , 640, 960);
		Util.setImageSize(this, R.id.background, 640, 960);
		Util.setImageSize(this, R.id.header    , 640, 86);

		Button img = (Button) findViewById(R.id.modoru);
		Util.setImageSize(this, img, 152, 72);
		Util.setPosition(this, img, 12, 8);

		// The on-screen return button is the only exit that sets mKeepBgm, so onPause leaves the
		// BGM running for that exit.
		img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Sound.button.play();
				mKeepBgm = 1;
				finish();
			}
		});

		/*-- 手紙を表示 --*/
		RelativeLayout lay = (RelativeLayout) findViewById(R.id.letter_lay);
		Util.setImageSize(this, lay, 600, 680);
		Util.setPosition   (this, lay,  0, 40);

		Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.letter);
		ImageView v = (ImageView)findViewById(R.id.letter);
		v.setImageBitmap(b);
		Util.setImageSize(this, v, 600, 680);

		TextView t = (TextView) findViewById(R.id.letter_txt);
		Util.setImageSize(this, t, 500, 680);
		Util.setPosition( this, t, 0, 90);

		TextView letterFrom = (TextView) findViewById(R.id.letter_from);
		Util.setPositionBR(this, letterFrom, 30, 30);

		v = (ImageView) findViewById(R.id.letter_img);

		Util.setPositionB(this, v,  0, 17);

		// The letter stays hidden until a card click slides it in.
		lay.setVisibility(View.INVISIBLE);


		int id;

		// Sizes the six card views l1..l6 and every child inside them, then hides them; setValues
		// decides which ones become visible.
		for(int i = 0; i < 6; i++){

			id = res.getIdentifier("l" + (i + 1), "id", getPackageName());
			View card = findViewById(id);
			Util.setImageSize(this, card, 210, 350);

			View view = card.findViewById(R.id.mon_back);
			Util.setImageSize(this, view, 210, 350);

			TextView txt = ((TextView)card.findViewById(R.id.name));
			Util.setPosition(this, txt, 0, 3);
			Util.setImageSize(this, txt, 180, 40);

			ImageView cardImg = ((ImageView)card.findViewById(R.id.img));
			Util.setImageSize(this, cardImg, 150, 150);
			Util.setPosition(this,  cardImg, 0, 68);

			cardImg = ((ImageView)card.findViewById(R.id.rank));
			Util.setImageSize(this, cardImg, 82, 82);
			Util.setPositionR(this, cardImg, 7, 140);

			txt = ((TextView)card.findViewById(R.id.life));
			Util.setPositionR(this, txt, 22, 222);

			txt = ((TextView)card.findViewById(R.id.power));
			Util.setPositionR(this, txt, 22, 247);

			txt = ((TextView)card.findViewById(R.id.shitsuke));
			Util.setPositionR(this, txt, 22, 272);

			txt = ((TextView)card.findViewById(R.id.price));
			Util.setPositionB(this, txt, 0, 15);

			card.setVisibility(View.INVISIBLE);
		}

		Button pageButton = (Button)findViewById(R.id.back);
		Util.setImageSize(this, pageButton, 150, 70);
		Util.setPositionB(this, pageButton, 8, 3);

		pageButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Ignored while a page animation runs or the letter is open. Setting mPush first
				// blocks repeat taps until the animation clears it.
				if(mPush == 0 && mTouch == 0){
					Sound.button.play();
					mPush = 1;
					mPageNo --;
					// Going back from page 1 wraps to the last page.
					if(mPageNo == 0)
						mPageNo = mPage;
					setValues();
				}
			}
		});

		ImageView pageBack = (ImageView)findViewById(R.id.page_back);
		Util.setImageSize(this, pageBack, 125, 72);
		Util.setPositionB(this, pageBack,   0, 1);

		t = (TextView)findViewById(R.id.page);
		// Placeholder until setValues writes the real page number. With no rows it reads "1/0".
		t.setText("1/" + mPage);
		Util.setPositionB(this, t,   0, 13);

		pageButton = (Button)findViewById(R.id.next);
		Util.setImageSize(this, pageButton, 150, 70);
		Util.setPositionBR(this, pageButton, 8, 3);

		pageButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(mPush == 0 && mTouch == 0){
					Sound.button.play();
					mPush = 1;
					mPageNo ++;
					// Going forward from the last page wraps to page 1.
					if(mPageNo == mPage + 1)
						mPageNo = 1;
					setValues();
				}
			}
		});

		// First fill of page 1. This also starts the pop-in animations.
		setValues();

		Util.setImageSize(this, R.id.webview, 640, 100);
		Util.setupWebView(this, R.string.ad_home, 640);

	}

	@Override
	public void onStart(){
		super.onStart();
	}

	@Override
	public void onPause(){

		super.onPause();
		if(mKeepBgm == 0)
			Sound.shukazyo_bgm.stop();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		release();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
        	return true;
        }
        return super.dispatchKeyEvent(event);
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * Destroys the ad web view and drops the background and header bitmaps before requesting a
	 * garbage collection.
	 */
	private void release(){
		WebView w = (WebView) findViewById(R.id.webview);
		w.destroy();

		ImageView img = (ImageView) findViewById(R.id.background);
		img.setImageBitmap(null);
		img = (ImageView) findViewById(R.id.header);
		img.setImageBitmap(null);

		Resources res = getResources();

		int id;

		for(int i = 0; i < 6; i ++){
			id = res.getIdentifier("l" + (i + 1), "id", getPackageName());
			img = (ImageView)findViewById(id).findViewById(R.id.img);
		}

		System.gc();
	}

	// 値のセット
	private void setValues() {

		final Resources res = getResources();

		// Index of the first row on this page. Page 3 starts at row 12.
		int collection_no = (mPageNo - 1) * 6;

		TextView t = (TextView)findViewById(R.id.page);

		t.setText(mPageNo + "/" + mPage);

		DB db = new DB(this);

		Cursor c = db.select_shuka_monster00();

		final int cnt = c.getCount();

		// Positions the cursor at that row. The loop then steps it once per slot, but it only
		// reads columns while collection_no < cnt, so stepping past the end is never read.
		c.moveToPosition(collection_no);

		int id;
		int i;

		for(i = 0; i < 6; i ++){

			id = res.getIdentifier("l" + (i + 1), "id", getPackageName());

			final View v = findViewById(id);

			// Only slots that have a row get filled and a click listener. Empty slots keep
			// whatever they held before, but they stay hidden.
			if(collection_no < cnt){

				final int monster_id = c.getInt(c.getColumnIndex("monster_id"));
				String name 		 = c.getString(c.getColumnIndex("name"));
				String rank 		 = c.getString(c.getColumnIndex("rank"));
				int life 			 = c.getInt(c.getColumnIndex("life"));
				int power 			 = c.getInt(c.getColumnIndex("power"));
				int shitsuke 		 = c.getInt(c.getColumnIndex("shitsuke"));
				int price 			 = c.getInt(c.getColumnIndex("price"));

				/*-- 名前 --*/
				TextView txt;

				txt = ((TextView)v.findViewById(R.id.name));
				txt.setText(name);

				/*-- イメージ --*/
				id = res.getIdentifier("mm" + monster_id, "drawable", getPackageName());

				Bitmap b = BitmapFactory.decodeResource(res, id);
				ImageView img = ((ImageView)v.findViewById(R.id.img));
				img.setImageBitmap(b);
				img.setColorFilter(null);

				/*-- ランク --*/
				id = res.getIdentifier("level_" + rank.toLowerCase(), "drawable", getPackageName());

				b = BitmapFactory.decodeResource(res, id);
				ImageView rankImg = ((ImageView)v.findViewById(R.id.rank));
				rankImg.setImageBitmap(b);
				rankImg.setColorFilter(null);

				txt = ((TextView)v.findViewById(R.id.life));
				txt.setText(String.valueOf(life));

				txt = ((TextView)v.findViewById(R.id.power));
				txt.setText(String.valueOf(power));

				txt = ((TextView)v.findViewById(R.id.shitsuke));
				txt.setText(String.valueOf(shitsuke) + "%");

				txt = ((TextView)v.findViewById(R.id.price));
				txt.setText(String.valueOf(price) + "人");

				// The tag carries the monster id to the click handler, which reads it back from
				// the clicked view.
				v.setTag(monster_id);

				/*-- 手紙 --*/
				v.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {

						int monster_id = (Integer) v.getTag();

						final RelativeLayout lay = (RelativeLayout) findViewById(R.id.letter_lay);

						String [] txt = res.getStringArray(R.array.letter);

						// The letter text array and Util.mMonstersInfo are both indexed by
						// monster_id - 1, so ids are assumed to start at 1.
						String str = txt[monster_id -1];

						TextView t = (TextView) findViewById(R.id.letter_txt);
						t.setText(str);

						t = (TextView) findViewById(R.id.letter_from);
						// The sender is the monster whose card was tapped.
						t.setText((String)Util.mMonstersInfo.get(monster_id -1).get(Util.M_NAME) + " より");

						/*-- キャラクター --*/
						BitmapFactory.Options opt = new BitmapFactory.Options();
						opt.inPreferredConfig = Bitmap.Config.RGB_565;

						int id;

						id = getResources().getIdentifier( "idol" + monster_id + "_0", "drawable", getPackageName());
						// The portrait is two drawables, idolN_0 as the base and idolN_4 as the
						// layer. Both are scaled by mScale * IDOL_SCALE and then drawn base first
						// onto one ARGB canvas sized to the layer.
						Bitmap monsterBase = BitmapFactory.decodeResource(getResources(), id, opt);
						monsterBase = Bitmap.createScaledBitmap(monsterBase, (int)(monsterBase.getWidth() * mScale * IDOL_SCALE), (int)(monsterBase.getHeight() * mScale * IDOL_SCALE), true);

						id = getResources().getIdentifier( "idol" + monster_id + "_4", "drawable", getPackageName());
						Bitmap monsterLayer = BitmapFactory.decodeResource(getResources(), id, opt);
						monsterLayer = Bitmap.createScaledBitmap(monsterLayer, (int)(monsterLayer.getWidth() * mScale * IDOL_SCALE), (int)(monsterLayer.getHeight() * mScale * IDOL_SCALE), true);

						Bitmap c = Bitmap.createBitmap(monsterLayer.getWidth(), monsterLayer.getHeight(), Bitmap.Config.ARGB_8888);

	                    Canvas offScreen = new Canvas(c);

	                    offScreen.drawBitmap(monsterBase,  0,  0, null);
	                    offScreen.drawBitmap(monsterLayer, 0,  0, null);

	                	ImageView img = (ImageView)findViewById(R.id.letter_img);
	                	img.setImageBitmap(c);
	                	// Draws the portrait faintly behind the letter text.
	                	img.setAlpha(50);

						// Slides the letter down from 80% of its own height above its place to its
						// resting position over 1.4 s. fillAfter keeps it at the end position.
						TranslateAnimation translate = new TranslateAnimation(
								Animation.RELATIVE_TO_SELF,
								0,
								Animation.RELATIVE_TO_SELF,
								0,

								Animation.RELATIVE_TO_SELF,
								-0.8f,
								Animation.RELATIVE_TO_SELF,
								0);

						translate.setDuration(1400);
						translate.setFillAfter(true);

						translate.setAnimationListener(new AnimationListener(){

							public void onAnimationEnd(Animation animation) {

								// The close listener is attached only after the slide ends, so a
								// tap during the slide cannot dismiss it. Closing clears mTouch
								// and re-enables the page buttons.
								lay.setOnClickListener(new OnClickListener(){
									@Override
									public void onClick(View v) {
										mTouch = 0;
										v.setAnimation(null);
										v.setVisibility(View.INVISIBLE);
									}});
							}
							public void onAnimationRepeat(Animation animation) {	}

							public void onAnimationStart(Animation animation) {	}});

						lay.startAnimation(translate);
						lay.setVisibility(View.VISIBLE);

						// Blocks the page buttons while the letter is open.
						mTouch = 1;
					}});
			}

			// Every slot is hidden here, even filled ones. The loop after the animations shows
			// only the filled slots, so pages with fewer rows leave the rest hidden.
			v.setVisibility(View.INVISIBLE);

			collection_no ++;
			c.moveToNext();
		}

		c.close();
		db.close();

		/*-- アニメーション --*/
		mScaleAnim[0] = new ScaleAnimation(0, 1, 0, 1,145*mScale, 140*mScale);
		mScaleAnim[0].setInterpolator(new DecelerateInterpolator());
		mScaleAnim[0].setDuration(220);

		// mPush is cleared only by the animation of slot cnt % 6, or slot 6 when that is 0, which
		// is the last card on the final page. For 14 rows, 14 % 6 = 2, so the second card's end
		// clears it on every page.
		mScaleAnim[0].setAnimationListener(new AnimationListener(){
			public void onAnimationEnd(Animation animation) {
				if(cnt % 6 == 1)
					mPush = 0;
			}
			public void onAnimationRepeat(Animation animation) {	}
			public void onAnimationStart(Animation animation) {	}});

		mScaleAnim[1] = new ScaleAnimation(0, 1, 0, 1,145*mScale, 140*mScale);
		mScaleAnim[1].setInterpolator(new DecelerateInterpolator());
		mScaleAnim[1].setDuration(220);
		// Each slot starts 100 ms after the previous one, so the cards pop in one by one. The
		// pivot is a fixed point at 145,140 design pixels times mScale.
		mScaleAnim[1].setStartOffset(100);

		mScaleAnim[1].setAnimationListener(new AnimationListener(){
			public void onAnimationEnd(Animation animation) {
				if(cnt % 6 == 2){
					mPush = 0;
				}
			}
			public void onAnimationRepeat(Animation animation) {	}
			public void onAnimationStart(Animation animation) {	}});

		mScaleAnim[2] = new ScaleAnimation(0, 1, 0, 1,145*mScale, 140*mScale);
		mScaleAnim[2].setInterpolator(new DecelerateInterpolator());
		mScaleAnim[2].setDuration(220);
		mScaleAnim[2].setStartOffset(200);

		mScaleAnim[2].setAnimationListener(new AnimationListener(){
			public void onAnimationEnd(Animation animation) {
				if(cnt % 6 == 3)
					mPush = 0;
			}
			public void onAnimationRepeat(Animation animation) {	}
			public void onAnimationStart(Animation animation) {	}});

		mScaleAnim[3] = new ScaleAnimation(0, 1, 0, 1,145*mScale, 140*mScale);
		mScaleAnim[3].setInterpolator(new DecelerateInterpolator());
		mScaleAnim[3].setDuration(220);
		mScaleAnim[3].setStartOffset(300);

		mScaleAnim[3].setAnimationListener(new AnimationListener(){
			public void onAnimationEnd(Animation animation) {
				if(cnt % 6 == 4){
					mPush = 0;
				}
			}
			public void onAnimationRepeat(Animation animation) {	}
			public void onAnimationStart(Animation animation) {	}});

		mScaleAnim[4] = new ScaleAnimation(0, 1, 0, 1,145*mScale, 140*mScale);
		mScaleAnim[4].setInterpolator(new DecelerateInterpolator());
		mScaleAnim[4].setDuration(220);
		mScaleAnim[4].setStartOffset(400);

		mScaleAnim[4].setAnimationListener(new AnimationListener(){
			public void onAnimationEnd(Animation animation) {
				if(cnt % 6 == 5){
					mPush = 0;
				}
			}
			public void onAnimationRepeat(Animation animation) {	}
			public void onAnimationStart(Animation animation) {	}});

		mScaleAnim[5] = new ScaleAnimation(0, 1, 0, 1,145*mScale, 140*mScale);
		mScaleAnim[5].setInterpolator(new DecelerateInterpolator());
		mScaleAnim[5].setDuration(220);
		mScaleAnim[5].setStartOffset(500);

		mScaleAnim[5].setAnimationListener(new AnimationListener(){
			public void onAnimationEnd(Animation animation) {
				if(cnt % 6 == 0)
					mPush = 0;
			}
			public void onAnimationRepeat(Animation animation) {	}
			public void onAnimationStart(Animation animation) {	}});

		collection_no = (mPageNo - 1) * 6;

		// Shows and animates only the slots that have a row. On page 3 of 14 rows only slots 1 and
		// 2 appear.
		for(i = 0; i < 6; i ++){

			if(collection_no < cnt){
				id = res.getIdentifier("l" + (i + 1), "id", getPackageName());

				View v = findViewById(id);
				v.setVisibility(View.VISIBLE);
				v.startAnimation(mScaleAnim[i]);
			}

			collection_no ++;
		}
	}
}
