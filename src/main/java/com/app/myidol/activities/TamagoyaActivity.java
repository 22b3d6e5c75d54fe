/*
 * Shows the egg shop screen: a random line of dialogue, the player's fan count used as money, and
 * one row per egg with its completion percentage, price, name, description, a picture that opens
 * JukeizuActivity, and a buy button. Buying checks the stored money and the raising status in
 * PrefDAO. After confirmation it resets the raising stats, picks a starting monster for that egg
 * and finishes. A footer of tab buttons leads to other screens, with mTouch letting only the first
 * tap navigate. The static mSubTamagoya flag links the lifecycle methods, keeping the looping egg
 * BGM alive while the sub screen is open and stopping it otherwise.
 */
package com.app.myidol.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.myidol.R;
import com.app.myidol.db.PrefDAO;
import com.app.myidol.db.Sound;
import com.fenvilix.lib.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class TamagoyaActivity extends Activity {

	/**
	 * Set to 1 just before JukeizuActivity is started. The following onPause then leaves the BGM
	 * playing, and the next onResume clears the flag instead of creating a second player. Being
	 * static, it outlives this instance.
	 */
	public static int mSubTamagoya = 0;

	/**
	 * Multiplier from Util.getScaleSize, used by the tab touch listeners to turn the 128×100
	 * button size into pixels, e.g. a scale of 1.5 gives a 192×150 hit area.
	 */
	private float mScale = 0;

	/**
	 * Goes from 0 to 1 on the first tab click and never back. Later clicks do nothing, and the
	 * touch listeners stop playing the button sound.
	 */
	private int mTouch = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tamagoya);

		//通知音以外の音量コントロールをメディア側と共有
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		Resources	res		= getResources();
		mScale 				= Util.getScaleSize(this);
		mTouch 				= 0;

		// These are static Util fields and are assigned before any sizing call in this method, so
		// the value also stays in place for any screen that runs later.
		Util.SUPPORTSIZEX   = 640;
		Util.SUPPORTSIZEY   = 960;

		Util.setImageSize(this, R.id.container  , 640, 960);
		Util.setImageSize(this, R.id.background , 640, 960);
		Util.setImageSize(this, R.id.header     , 640, 180);

		//セリフ
		String[] serif = getResources().getStringArray(R.array.tamagoya);

		TextView	comment = (TextView)this.findViewById(R.id.comment);
		Random		random	= new Random();
		// nextInt needs a positive bound, so the tamagoya string array must have at least one
		// entry.
		int			rnd		= random.nextInt(serif.length);
		String		serifText 	= serif[rnd];

		comment.setText(serifText);
		Util.setImageSize(this, comment, 445, 78);
		Util.setPosition(this, comment, 176, 88);

		//金
		TextView gold = (TextView)this.findViewById(R.id.g);
		gold.setText(String.valueOf(PrefDAO.getMoney(this)));
		Util.setImageSize(this, gold, 180, 60);
		Util.setPositionR(this, gold, 52, 19);

		//卵の種類数
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for(int i = 0; i < Util.mEggsInfo.size(); i++){
			ids.add((Integer)Util.mEggsInfo.get(i).get(Util.E_ID));
		}

		// The row count is the largest egg id, not the list size. Each row is read from mEggsInfo
		// with egg_no as the index, so ids are expected to run 1..n in list order. An empty egg
		// list makes Collections.max throw.
		for(int i = 0; i < Collections .max(ids); i++){
			final int egg_no = i;
			//卵コンテナ
			int egg_id = res.getIdentifier("e"+ (egg_no + 1), "id", getPackageName());
			View egg   = this.findViewById(egg_id);
			Util.setImageSize(this, egg, 640, 214);

			//背景
			ImageView back = (ImageView)egg.findViewById(R.id.back);
			Util.setImageSize(this, back, 640, 214);

			//コンプリバー
			ImageView comp_bar = (ImageView)egg.findViewById(R.id.comp_img);
			Util.setImageSize(this, comp_bar, 180, 70);
			Util.setPositionB(this, comp_bar, 10, 8);

			//コンプ率
			int	comp_cnt = 0;
			for(int j = 0; j < Util.mMonstersInfo.size(); j++){
				// A monster belongs to this egg when its M_EGG equals the 1-based egg number. Its
				// M_ID minus one is the key PrefDAO uses for the collected flag, where 1 means
				// collected.
				if((Integer)Util.mMonstersInfo.get(j).get(Util.M_EGG) == egg_no + 1){
					int mId = (Integer)Util.mMonstersInfo.get(j).get(Util.M_ID) - 1;
					if(PrefDAO.getAddedMonster(this, mId) == 1){
						comp_cnt++;
					}
				}
			}
			TextView comp = (TextView)egg.findViewById(R.id.comp);
			// The count is divided by a fixed 7, and the int cast truncates, e.g. 3 collected
			// gives 3/7·100 = 42.85…, shown as 42.
			int comp_percent = (int)(((float)comp_cnt / 7) * 100);
			comp.setText(String.valueOf(comp_percent));
			Util.setImageSize(this, comp, 100, 50);
			Util.setPositionB(this, comp, 24, 6);

			//卵画像
			String filename 		= "egg"+ (egg_no + 1);
			int    egg_resource_id  = res.getIdentifier(filename, "drawable", getPackageName());
			Bitmap egg_image 		= BitmapFactory.decodeResource(res, egg_resource_id);
			ImageView ei = (ImageView)egg.findViewById(R.id.egg);
			ei.setImageBitmap(egg_image);
			Util.setImageSize(this, ei, 180, 180);
			Util.setPosition(this, ei, 8, 10);
			// The 0-based egg number is stored on the view so the shared click code can read it
			// back from v.
			ei.setTag(egg_no);
			ei.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Sound.button.play();
					// The flag must be set before the new activity starts, because this activity's
					// onPause runs right after and checks it.
					mSubTamagoya = 1;
					Intent i = new Intent(TamagoyaActivity.this, JukeizuActivity.class);
					i.putExtra("no",(Integer)v.getTag());
					// comp_percent is captured per row, while the egg number is read back from the
					// view tag.
					i.putExtra("comp", comp_percent);
					startActivityForResult(i, 0);
				}
			});

			//卵の説明テキスト関連
			//eprice
			TextView eprice = (TextView)egg.findViewById(R.id.price);
			// Prices are shown in fans, the same unit as the money in the header.
			eprice.setText(((Integer) Util.mEggsInfo.get(egg_no).get(Util.E_PRICE)) + "人");
			Util.setImageSize(this, eprice, 200, 60);
			Util.setPositionR(this, eprice, 28, 23);

			//ename
			TextView ename = (TextView)egg.findViewById(R.id.name);
			ename.setText((String) Util.mEggsInfo.get(egg_no).get(Util.E_NAME));
			Util.setPosition(this, ename, 200, 12);

			//edesc
			TextView edesc = (TextView)egg.findViewById(R.id.desc);
			edesc.setText((String) Util.mEggsInfo.get(egg_no).get(Util.E_DESC));
			Util.setImageSize(this, edesc, 270, 180);
			Util.setPosition(this, edesc, 200, 78);

			//購入ボタン
			ImageView buy = (ImageView)egg.findViewById(R.id.buy);
			Util.setImageSize(this, buy, 150, 120);
			Util.setPositionR(this, buy, 12, 80);
			buy.setTag(egg_no);
			buy.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Sound.button.play();
					// The egg number is taken from the tag rather than the loop variable, and
					// price and money are read at click time, so a balance that changed after the
					// screen was built is the one checked.
					final int egg_no = (Integer)v.getTag();
					final int price	 = (Integer)Util.mEggsInfo.get(egg_no).get(Util.E_PRICE);
					final int money  = PrefDAO.getMoney(TamagoyaActivity.this);
					// The purchase is refused only when it would leave the balance below zero,
					// e.g. 100 fans against a price of 100 is allowed.
					if(money - price < 0){
						Toast.makeText(TamagoyaActivity.this, "ファン数が不足しています。", Toast.LENGTH_SHORT).show();
					}
					else if(PrefDAO.getStatus(TamagoyaActivity.this) != 0){
						AlertDialog.Builder dlog = new AlertDialog.Builder(TamagoyaActivity.this);
						dlog.setMessage("女の子を育成中です。デビューさせてから購入して下さい。");
						dlog.setPositiveButton("デビューへ移動", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Sound.sys_button.play();
								soundStop();
								Intent	intent = new Intent(TamagoyaActivity.this, ShukazyoActivity.class);
								startActivity(intent);
								finish();
							}
						});
						dlog.setNegativeButton("やめる", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Sound.sys_button.play();
							}
						});
						dlog.create();
						dlog.show();
					}
					else{
						AlertDialog.Builder dlog = new AlertDialog.Builder(TamagoyaActivity.this);
						// Confirmation is asked before anything is written, and "やめる" with a null
						// listener just closes the dialog.
						dlog.setMessage((String)Util.mEggsInfo.get(egg_no).get(Util.E_NAME) +"をファン" + price + "人で購入で宜しいでしょうか？");
						dlog.setPositiveButton("購入する", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Toast.makeText(TamagoyaActivity.this, "魔法の卵を購入しました。", Toast.LENGTH_LONG).show();
								Sound.sys_button.play();
								Sound.egg_buy.start();
								PrefDAO.setMoney(TamagoyaActivity.this, money - price);
								// Status 1 is what blocks further purchases through the check
								// above until it is reset elsewhere. The egg id is stored 1-based.
								PrefDAO.setStatus(TamagoyaActivity.this, 1);
								PrefDAO.setEggId(TamagoyaActivity.this, egg_no + 1);
								PrefDAO.setManpuku(TamagoyaActivity.this, 2);
								PrefDAO.setStamina(TamagoyaActivity.this, 10);
								PrefDAO.setTotalStamina(TamagoyaActivity.this, 0);
								PrefDAO.setTotalRun(TamagoyaActivity.this, 0);
								PrefDAO.setTotalWaza(TamagoyaActivity.this, 0);
								PrefDAO.setShitsuke(TamagoyaActivity.this, 40);
								PrefDAO.setMonsterU(TamagoyaActivity.this, 0);
								// Only the first monster of this egg that has M_IKUSEI equal to 1
								// is used, and the loop breaks after it. If none matches, no
								// monster id, life or power is written.
								for(int i = 0; i < Util.mMonstersInfo.size(); i++){
									if((Integer)Util.mMonstersInfo.get(i).get(Util.M_EGG) == egg_no + 1){
										if((Integer)Util.mMonstersInfo.get(i).get(Util.M_IKUSEI) == 1){
											Random random = new Random();
											int id 		   = (Integer)Util.mMonstersInfo.get(i).get(Util.M_ID);
											int life_min   = (Integer)Util.mMonstersInfo.get(i).get(Util.M_MIN);
											int life_wrand = (Integer)Util.mMonstersInfo.get(i).get(Util.M_RARE);
											int mWari_d	   = (Integer)Util.mMonstersInfo.get(i).get(Util.M_WARI);
											// Half the minimum (integer division), plus the M_RARE
											// value, plus 0–3 at random. E.g. min 20 and rare 5
											// give 10 + 5 + 0..3 = 15..18.
											int life = life_min/2 + life_wrand + random.nextInt(4);
											// Integer division by M_WARI, e.g. life 17 with M_WARI
											// 3 gives power 5.
											int power = life/mWari_d;
											PrefDAO.setMonsterId(TamagoyaActivity.this, id);
											PrefDAO.setLife(TamagoyaActivity.this, life);
											PrefDAO.setPower(TamagoyaActivity.this, power);
											break;
										}
									}
								}
								// The BGM is stopped here because onPause will also stop it only
								// when mSubTamagoya is 0, and finish returns to the previous
								// screen.
								soundStop();
								Util.resetMainCommonBtn();
								finish();
							}
						});
						//ダイアログでNOを押したとき
						dlog.setNegativeButton("やめる", null);
						dlog.create();
						dlog.show();
					}
				}
			});
		}

		//コントロール関連
		LinearLayout footer = (LinearLayout)this.findViewById(R.id.footer);
		Util.setImageSize(this, footer, 640, 100);

		//育成
		Button ib = (Button)this.findViewById(R.id.ikusei_button);
		Util.setImageSize(this, ib, 128, 100);
		// On press the tab shows its highlighted image. On release inside the button's scaled
		// bounds, the tamagoya tab is reset to btn_tab3; outside, this tab gets its normal image
		// back.
		ib.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						((Button)v).setBackgroundResource(R.drawable.btn_tab1_highlighted);
						break;
					case MotionEvent.ACTION_UP:
						// Bounds are compared in pixels, so the 128×100 design size is multiplied
						// by mScale. A release on the very edge (x or y equal to 0) counts as
						// outside.
						if(event.getX() > 0 && event.getX() < (128 * mScale) && event.getY() > 0 && event.getY() < (100 * mScale)){
							if(mTouch == 0){
								Sound.button.play();
							}
							Button tb = (Button)TamagoyaActivity.this.findViewById(R.id.tamagoya_button);
							tb.setBackgroundResource(R.drawable.btn_tab3);
						}
						else{
							((Button)v).setBackgroundResource(R.drawable.btn_tab1);
						}
				}
				// Returning false leaves the event unconsumed, so the click listener below still
				// fires on a release inside the button.
				return false;
			}
		});
		ib.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Only the first tab click does anything. It stops the BGM, resets the shared main
				// buttons through Util, and ends this screen.
				if(mTouch == 0){
					mTouch = 1;
					soundStop();
					Util.resetMainCommonBtn();
					finish();
				}
			}
		});

		//出荷場
		Button sb = (Button)this.findViewById(R.id.shukazyo_button);
		Util.setImageSize(this, sb, 128, 100);
		sb.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						((Button)v).setBackgroundResource(R.drawable.btn_tab2_highlighted);
						break;
					case MotionEvent.ACTION_UP:
						if(event.getX() > 0 && event.getX() < (128 * mScale) && event.getY() > 0 && event.getY() < (100 * mScale)){
							if(mTouch == 0){
								Sound.button.play();
							}
							Button tb = (Button)TamagoyaActivity.this.findViewById(R.id.tamagoya_button);
							tb.setBackgroundResource(R.drawable.btn_tab3);
						}
						else{
							((Button)v).setBackgroundResource(R.drawable.btn_tab2);
						}
				}
				return false;
			}
		});
		sb.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mTouch == 0){
					mTouch = 1;
					soundStop();
					Intent	intent = new Intent(TamagoyaActivity.this, ShukazyoActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});

		//魔法の卵
		Button tb = (Button)this.findViewById(R.id.tamagoya_button);
		Util.setImageSize(this, tb, 128, 100);

		//図鑑
		Button zb = (Button)this.findViewById(R.id.zukan_button);
		Util.setImageSize(this, zb, 128, 100);
		zb.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						((Button)v).setBackgroundResource(R.drawable.btn_tab5_highlighted);
						break;
					case MotionEvent.ACTION_UP:
						if(event.getX() > 0 && event.getX() < (128 * mScale) && event.getY() > 0 && event.getY() < (100 * mScale)){
							if(mTouch == 0){
								Sound.button.play();
							}
							Button tb = (Button)TamagoyaActivity.this.findViewById(R.id.tamagoya_button);
							tb.setBackgroundResource(R.drawable.btn_tab3);
						}
						else{
							((Button)v).setBackgroundResource(R.drawable.btn_tab5);
						}
				}
				return false;
			}
		});
		zb.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mTouch == 0){
					mTouch = 1;
					soundStop();
					Intent intent = new Intent(TamagoyaActivity.this, ZukanActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});

		//ヘルプ
		Button hb = (Button)this.findViewById(R.id.help_button);
		Util.setImageSize(this, hb, 128, 100);
		hb.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						((Button)v).setBackgroundResource(R.drawable.btn_tab6_highlighted);
						break;
					case MotionEvent.ACTION_UP:
						if(event.getX() > 0 && event.getX() < (128 * mScale) && event.getY() > 0 && event.getY() < (100 * mScale)){
							if(mTouch == 0){
								Sound.button.play();
							}
							Button tb = (Button)TamagoyaActivity.this.findViewById(R.id.tamagoya_button);
							tb.setBackgroundResource(R.drawable.btn_tab3);
						}
						else{
							((Button)v).setBackgroundResource(R.drawable.btn_tab6);
						}
				}
				return false;
			}
		});
		hb.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mTouch == 0){
					mTouch = 1;
					soundStop();
					Intent intent = new Intent(TamagoyaActivity.this, HelpActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});

		// The ad area gets the same 640-wide size that is passed to setupWebView, and release
		// later destroys this WebView.
		Util.setImageSize(this, R.id.webview, 640, 100);
		Util.setupWebView(this, R.string.ad_home, 640);
	}

	@Override
	public void onStart(){ 
		super.onStart(); 
	}

	@Override
	public void onResume(){
		super.onResume();
		// A 0 flag means the screen was entered fresh or came back from another place, so a new
		// looping player is created. A 1 flag means the return is from JukeizuActivity, where the
		// old player kept running.
		if(mSubTamagoya == 0){
			try {
				// A NullPointerException here is caught and logged, so the screen still opens
				// without music if no player can be built.
				Sound.egg_bgm = new Sound._MP(MediaPlayer.create(this, R.raw.egg_bgm));
				Sound.egg_bgm._mp.setLooping(true);
				Sound.egg_bgm.start();
			}
			catch (NullPointerException e){
				e.printStackTrace();
			}
		}
		else{
			mSubTamagoya = 0;
		}
	}

	@Override
	public void onPause(){
		super.onPause();
		// The music is left running only while JukeizuActivity is on top.
		if (mSubTamagoya == 0) soundStop();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		release();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		switch(event.getKeyCode())
		{
			case KeyEvent.KEYCODE_BACK:
				// The back key is consumed for both press and release, so this screen can be left
				// only through the tabs, the buy flow or a result from JukeizuActivity.
				return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the JukeizuActivity launch. A RESULT_OK from it closes this screen as
		// well, stopping the BGM first because mSubTamagoya was already cleared in onResume.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			soundStop();
			finish();
		}
	}

	private void release(){

		//広告
		WebView webview = (WebView)this.findViewById(R.id.webview);
		// The ad WebView is destroyed here, after super.onDestroy, together with the bitmap
		// cleanup below.
		webview.destroy();

		//背景
		ImageView background = (ImageView)this.findViewById(R.id.background);
		background.setImageBitmap(null);

		//ヘッダ
		ImageView header = (ImageView)this.findViewById(R.id.header);
		header.setImageBitmap(null);

		Resources	res		= getResources();
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for(int i = 0; i < Util.mEggsInfo.size(); i++){
			ids.add((Integer)Util.mEggsInfo.get(i).get(Util.E_ID));
		}

		// Walks the same "e1".."eN" rows as onCreate, with the same bound taken from the largest
		// egg id, and drops each row's bitmaps.
		for(int i = 0; i < Collections .max(ids); i++){
			//卵コンテナ
			int egg_id = res.getIdentifier("e"+ (i + 1), "id", getPackageName());
			View egg   = this.findViewById(egg_id);

			//背景
			ImageView back = (ImageView)egg.findViewById(R.id.back);
			back.setImageBitmap(null);

			//コンプリバー
			ImageView comp_bar = (ImageView)egg.findViewById(R.id.comp_img);
			comp_bar.setImageBitmap(null);

			//卵画像
			ImageView ei = (ImageView)egg.findViewById(R.id.egg);
			ei.setImageBitmap(null);
		}

		// After every image reference is cleared, a garbage collection is requested.
		System.gc();

	}

	private void soundStop() {
		try {
			// egg_bgm is null when no player has been made yet, and the caught
			// NullPointerException keeps this call from failing in that case.
			Sound.egg_bgm.stop();
		}
		catch (NullPointerException e1){
			e1.printStackTrace();
		}
	}
}
