/*
 * Shows the idol the player is raising, works out how many fans a debut earns, and carries out the
 * debut. onCreate lays out the screen and, when the saved status is at least 2, fills in the
 * stats. It also fixes the fan count in mPrice from the idol's base value times the rank
 * coefficient, raised to at least the egg price. Confirming the debut adds mPrice to the saved
 * money, resets the status, writes a history row and starts the surface's debut sequence. Once
 * showLetter is called, it slides in a letter panel, and tapping that panel opens the closing
 * dialog. The static mSubShukazyo flag keeps the background music running while the history screen
 * is open, and mTouch stops footer tabs from navigating twice.
 */
package com.app.myidol.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.myidol.R;
import com.app.myidol.db.DB;
import com.app.myidol.db.PrefDAO;
import com.app.myidol.db.Sound;
import com.app.myidol.view.MonsterSurface;
import com.app.myidol.view.ShukazyoSurface;
import com.fenvilix.lib.Util;

import java.util.Random;

public class ShukazyoActivity extends Activity {
	/**
	 * Set to 1 just before the history screen starts, so this screen's onPause leaves the music
	 * playing. The next onResume sees the 1, clears it back to 0 and skips creating a second
	 * player.
	 */
	public static int mSubShukazyo = 0;
	
	/**
	 * Created only in onCreate when the status is at least 2, so it stays null for any other
	 * status. The debut confirmation calls startShuka on it, and release drops it.
	 */
	private ShukazyoSurface mMonster = null;
	/**
	 * Device scale factor from Util; it sizes bitmaps and sets the hit area of the footer tabs.
	 */
	private float mScale = 0;
	/**
	 * Multiplied with mScale for the letter picture; with mScale 1.5 the picture is drawn at 0.9
	 * of its source size.
	 */
	private final float IDOL_SCALE = 0.6f;
	/**
	 * Fan count, fixed once in onCreate and reused by the confirm message, the money update, the
	 * history row and the closing dialog; it stays 0 when the status is below 2.
	 */
	private int mPrice = 0;
	/**
	 * 0 while no tab has navigated; the first tab click sets it to 1, so later clicks start no
	 * second activity and touch-ups play no sound.
	 */
	private int mTouch = 0;

	/*****************
	 * コンストラクタ
	 ****************/
	public ShukazyoActivity() {

	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shukazyo);
	    
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);	
	
		Resources res = getResources();
		
		mScale = Util.getScaleSize(this);
		mTouch = 0;

		
		// Sets the shared base frame to 640 by 960 before any sizing call below; every width,
		// height and offset passed afterwards lies inside that frame.
		Util.SUPPORTSIZEX=640;
		Util.SUPPORTSIZEY=960;
		Util.setImageSize(this,R.id.container,640,960);
		
		Util.setImageSize(this,R.id.background,640,960);
		Util.setImageSize(this,R.id.header,640,180);

		//配信コメント		
		String serif[] = getResources().getStringArray(R.array.shukazyo);
		TextView comment = (TextView) this.findViewById(R.id.comment);
		
		// nextInt(length) picks an index from 0 to length-1, so each line is equally likely; an
		// empty array would make nextInt throw.
		Random r = new Random();
		int rnd = r.nextInt(serif.length);
		String serifLine = serif[rnd];
		
		comment.setText(serifLine);	
		Util.setImageSize(this,comment,445,78);
		Util.setPosition(this,comment,176,88);

		
		
		TextView moneyText = (TextView) this.findViewById(R.id.g);
		moneyText.setText(String.valueOf(PrefDAO.getMoney(this)));
		Util.setImageSize(this,moneyText,180,60);
		Util.setPositionR(this,moneyText,52,19);

		ImageView nameImg = (ImageView)findViewById(R.id.name_img);		
		Util.setImageSize(this,nameImg,360,60);	
		Util.setPosition(this,nameImg,12,184);
		
		ImageView dataImg = (ImageView)findViewById(R.id.data);		
		Util.setImageSize(this,dataImg,240,960);	
		
		// The letter panel is built here but kept hidden, since only showLetter reveals it.
		if (PrefDAO.getStatus(this) >= 2) {

			// アイドル取得
			int monsterId = PrefDAO.getMonsterId(this);
			
				// 手紙表示
				RelativeLayout lay = (RelativeLayout)findViewById(R.id.letter_lay);
				Util.setImageSize(this, lay, 600, 680);
				Util.setPosition(this, lay,0,40);
	
				// 手紙描画
				Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.letter);
				ImageView letterImg = (ImageView)findViewById(R.id.letter);
				letterImg.setImageBitmap(b);		
				Util.setImageSize(this, letterImg, 600, 680);
	
				// 手紙テキスト
				String [] letters = getResources().getStringArray(R.array.letter);
				
				// Monster ids are 1-based and the array is 0-based, so id 1 reads letters[0].
				serifLine = letters[monsterId-1];
				TextView letterTxt = (TextView) this.findViewById(R.id.letter_txt);
				letterTxt.setText(serifLine);
				Util.setImageSize(this, letterTxt, 500, 680);
				Util.setPosition(this, letterTxt, 0, 90);
				

				
				// 差出人表示
				TextView letterFrom = (TextView) this
				.findViewById(R.id.letter_from);
				letterFrom.setText((String) Util.mMonstersInfo.get(PrefDAO
						.getMonsterId(this) - 1).get(Util.M_NAME)
						+ " より");
				Util.setPositionBR(this, letterFrom, 30, 30);
				
				// 一枚絵表示
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// RGB_565 stores 2 bytes per pixel instead of 4, which halves the memory these two
				// large decodes need.
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
				
				
				// Builds the drawable name from the id, e.g. id 3 gives "idol3_0"; getIdentifier
				// returns 0 if no such drawable exists.
				int resId = getResources().getIdentifier("idol" + monsterId + "_0",
						"drawable", getPackageName());
				Bitmap monsterBase = BitmapFactory.decodeResource(getResources(),
						resId, opt);
				// Width and height are scaled by mScale times IDOL_SCALE and truncated, e.g. 500
				// px at mScale 1.5 becomes 450 px.
				monsterBase = Bitmap.createScaledBitmap(monsterBase,
						(int) (monsterBase.getWidth() * mScale * IDOL_SCALE),
						(int) (monsterBase.getHeight() * mScale * IDOL_SCALE), true);

				resId = getResources().getIdentifier("idol" + monsterId + "_4",
						"drawable", getPackageName());
				Bitmap monsterLayer = BitmapFactory.decodeResource(getResources(),
						resId, opt);
				monsterLayer = Bitmap.createScaledBitmap(monsterLayer,
						(int) (monsterLayer.getWidth() * mScale * IDOL_SCALE),
						(int) (monsterLayer.getHeight() * mScale * IDOL_SCALE), true);

				// The output takes the size of the top layer, and the base is drawn first so the
				// layer covers it, both anchored at the top-left corner.
				Bitmap combined = Bitmap.createBitmap(monsterLayer.getWidth(),
						monsterLayer.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas offScreen = new Canvas(combined);

				offScreen.drawBitmap(monsterBase, 0, 0, null);
				offScreen.drawBitmap(monsterLayer, 0, 0, null);
				
				ImageView letterImage = (ImageView) findViewById(R.id.letter_img);
				letterImage.setImageBitmap(combined);
				// An alpha of 50 out of 255 leaves the picture faint behind the letter text.
				letterImage.setAlpha(50);
				Util.setPositionB(this, letterImage, 0, 17);

				
				lay.setVisibility(View.INVISIBLE);
		}

		// Same status test as above: this block fills in the visible stats and fixes mPrice.
		if (PrefDAO.getStatus(this) >= 2) {

			//名前
			TextView nameText = (TextView) this.findViewById(R.id.name);
			nameText.setText((String) Util.mMonstersInfo.get(PrefDAO
					.getMonsterId(this) - 1).get(Util.M_NAME));
			Util.setImageSize(this,nameText,344,56);
			Util.setPosition(this,nameText,22,10);
			
			// アイドル	
			LinearLayout monsterLayout =(LinearLayout) this.findViewById(R.id.monster);
			// The animated idol view fills the monster layout, which is then sized to 400 by 473
			// in the 640 by 960 frame.
			mMonster = new ShukazyoSurface(this);
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			mMonster.setLayoutParams(layoutParams);
			monsterLayout.addView(mMonster);			
			Util.setImageSize(this,monsterLayout,400,473);
			Util.setPosition(this,monsterLayout,0,203);			
			
			//属性、レア度、レベル
			
			
			//属性
			ImageView attrImg = (ImageView)findViewById(R.id.attr);
			int attr = (Integer) Util.mMonstersInfo.get(PrefDAO
					.getMonsterId(this) - 1).get(Util.M_ATTR);
			int id = Util.getAttrImgId(this,attr);			
			Bitmap b = BitmapFactory.decodeResource(res, id);	
			// The attribute icon is forced to 86 by 86 design pixels, so at mScale 1.5 it is 129
			// px square.
			b = Bitmap.createScaledBitmap(b,(int) (86 * mScale),(int) (86 * mScale), true);
			attrImg.setImageBitmap(b);
			Util.setPosition(this, attrImg, 502, 184);

			// レア度
			LinearLayout rareLayout =(LinearLayout) this.findViewById(R.id.rare);
			int rare = (Integer) Util.mMonstersInfo.get(PrefDAO
					.getMonsterId(this) - 1).get(Util.M_RARE);
			b = BitmapFactory.decodeResource(res, R.drawable.icon_rea);	
			// Adds one star per rarity point, all sharing the one decoded bitmap; a rarity of 0
			// adds no stars.
			for (int i=0;i<rare;i++){
				ImageView img = new ImageView(this);
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				img.setLayoutParams(params);
				img.setImageBitmap(b);
				Util.setImageSize(this, img, 25, 25);
				rareLayout.addView(img);
			}
			Util.setImageSize(this, rareLayout, 240, 38);
			Util.setPosition(this, rareLayout, 0, 304);

			// ステータス	
			//ＨＰ
			TextView lifeText =(TextView) this.findViewById(R.id.life);
			lifeText.setText(String.valueOf(PrefDAO.getLife(this)));
			Util.setImageSize(this, lifeText, 180, 40);			
			Util.setPosition(this, lifeText, 0, 348);
			
			//武力
			TextView powerText =(TextView) this.findViewById(R.id.power);
			powerText.setText(String.valueOf(PrefDAO.getPower(this)));
			Util.setImageSize(this, powerText, 180, 40);			
			Util.setPosition(this, powerText, 0, 385);

			//しつけ
			TextView shitsukeText =(TextView) this.findViewById(R.id.shitsuke);
			shitsukeText.setText(PrefDAO.getShitsuke(this)+"%");
			Util.setImageSize(this, shitsukeText, 180, 40);			
			Util.setPosition(this, shitsukeText, 0, 420);

			//ランク	
			ImageView rankImg = (ImageView) findViewById(R.id.rank);
			// The rank string is lowercased into the drawable name, e.g. rank "S" loads "level_s".
			id = res.getIdentifier("level_" + Util.getRank(this).toLowerCase(), "drawable", getPackageName());
			b = BitmapFactory.decodeResource(res, id);
			rankImg.setImageBitmap(b);
			Util.setImageSize(this, rankImg, 86, 86);
			Util.setPosition(this, rankImg, 456, 502);
			//査定
			TextView assessmentText =(TextView) this.findViewById(R.id.assessment);
			
			// The monster's egg number is also 1-based, so egg 1 reads mEggsInfo[0] for its price.
			int egg = (Integer) Util.mMonstersInfo.get(PrefDAO.getMonsterId(this)-1).get(Util.M_EGG);
			int eggPrice = (Integer)Util.mEggsInfo.get(egg-1).get(Util.E_PRICE);
			int price = (Integer) Util.mMonstersInfo.get(PrefDAO
					.getMonsterId(this) - 1).get(Util.M_SHUKA);
			float keisu = 0;
			
			
			//ランクにより表示			
			String rank =  Util.getRank(this);
			// Linear search of the rank table for the current rank; if no row matches, keisu stays
			// 0 and mPrice comes out 0 before the egg floor below.
			for (int i=0;i<Util.mRankInfo.size();i++){
				if(Util.mRankInfo.get(i).get(Util.R_RANK).equals(rank)){
					keisu = ((Float)Util.mRankInfo.get(i).get(Util.R_KEISU)).floatValue();
					break;
				}
			}
			// The float product is truncated toward zero, e.g. base 1000 with coefficient 1.5
			// gives 1500, and coefficient 1.25 on 999 gives 1248.
			mPrice = (int)(price * keisu);
			
			//卵代替え分
			if (mPrice < eggPrice) {
				mPrice = eggPrice;
			}
			

			assessmentText.setText(String.valueOf(mPrice) + "人");
			Util.setImageSize(this, assessmentText, 240, 50);			
			Util.setPosition(this, assessmentText, 0, 618);


		}else if(PrefDAO.getStatus(this) == 0){
			//卵が孵化していない場合
			tamagoyaDialog();
		}
		
	
		//ボタン			
		Button shukaButton = (Button) this.findViewById(R.id.shuka_btn);
		Util.setImageSize(this,shukaButton,470,86);
		shukaButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Sound.button.play();

				// 孵化していないときはデビュー不可
				if (PrefDAO.getStatus(ShukazyoActivity.this) >= 2){ 
					// Zero-based index into mMonstersInfo; the history row below adds 1 back to
					// store the id.
					final int no = PrefDAO.getMonsterId(ShukazyoActivity.this)-1;
					// Money is read when the debut button is clicked, and the confirmation adds
					// mPrice to this captured value.
					final int money = PrefDAO.getMoney(ShukazyoActivity.this);
	
					AlertDialog.Builder builder = new AlertDialog.Builder(ShukazyoActivity.this);
					// パネルボタン処理用のオブジェクト
					builder.setMessage((String) Util.mMonstersInfo.get(no)
							.get(Util.M_NAME)
							+ "ちゃんをデビューさせると" + mPrice + "人ファンが獲得できます。デビューさせますか？"
							);
					builder.setPositiveButton("デビューさせる",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									Sound.sys_button.play();
									
									MainActivity.ACTION = 0;
									MonsterSurface.mPattern=1;
									// ユーザー情報変更
									PrefDAO.setMoney(ShukazyoActivity.this, money
											+ mPrice);

									// Status 0 makes later visits and debut-button taps go to the
									// egg shop prompt instead of the stats.
									PrefDAO.setStatus(ShukazyoActivity.this, 0);
									PrefDAO.setMonsterU(ShukazyoActivity.this ,0);	// アイドル未選択状態にセット
									PrefDAO.setMonsterShinka(ShukazyoActivity.this, 0);	

									// 履歴に追加
									DB db = new DB(ShukazyoActivity.this);
									// Stores the id, name, rank, HP, power, discipline and fan
									// count as one history row, which the history button counts
									// later.
									db.insert_shuka_monster(no + 1,
											(String) Util.mMonstersInfo.get(
													no).get(Util.M_NAME),
											Util
													.getRank(ShukazyoActivity.this),
											PrefDAO
													.getLife(ShukazyoActivity.this),
											PrefDAO
													.getPower(ShukazyoActivity.this),
											PrefDAO
													.getShitsuke(ShukazyoActivity.this),
											mPrice);
									db.close();

									Util.cancelTimerAll(ShukazyoActivity.this, 1);

									// 出荷に進む
									mMonster.startShuka();

								};
							});

					builder.setNegativeButton("やめる",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									Sound.sys_button.play();
								};
							});

					builder.create();
					builder.show();

				} else { 		

					// Covers statuses 0 and 1, where no idol can debut.
					tamagoyaDialog();
					//エッグ未解禁
				}
			}
			
		});

		//屋内公演履歴
		final Button rirekiButton = (Button) this.findViewById(R.id.rireki_btn);
		Util.setImageSize(this, rirekiButton, 170, 86);
		rirekiButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Sound.button.play();
				
				Intent i;
				DB db;
				db = new DB(ShukazyoActivity.this);
				// Only the row count matters here: zero rows shows a toast, and any other count
				// opens the history screen.
				Cursor c = db.select_shuka_monster00();
				int cnt = c.getCount();//履歴数
				
				if(cnt ==0){
					Toast toast = Toast.makeText(ShukazyoActivity.this, "デビュー履歴がありません。", Toast.LENGTH_LONG);
					toast.show();
					
				}else{
					// 履歴画面に移動
					mSubShukazyo = 1;
					i = new Intent(ShukazyoActivity.this,RirekiActivity.class);
					startActivity(i);
					
				}
				
				// The cursor and database are closed on both branches, after the count has been
				// read.
				c.close();
				db.close();
			
					
			}
		});

		//タブ	
		LinearLayout footer =(LinearLayout) this.findViewById(R.id.footer);
		Util.setImageSize(this,footer,640,100);
		
		// タブ
		Button ikuseiButton = (Button)findViewById(R.id.ikusei_button);		
		Util.setImageSize(this,ikuseiButton,128,100);
		// ACTION_DOWN swaps in the highlighted background, and ACTION_UP either accepts the touch
		// or restores the normal background, depending on where the finger lifts.
		ikuseiButton.setOnTouchListener(new View.OnTouchListener(){
			
			public boolean onTouch(View view, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:					
					((Button)view).setBackgroundResource(R.drawable.btn_tab1_highlighted);
					break;
				case MotionEvent.ACTION_UP:
					// The hit box is the tab's 128 by 100 design size times mScale, e.g. at 1.5 a
					// release must fall inside x 0–192 and y 0–150 to count as inside.
					if (event.getX() > 0 && event.getX() < (128 * mScale) && event.getY() > 0 && event.getY() < (100 * mScale)) {
						if(mTouch == 0){
							Sound.button.play();
						}						
						// ボタンレイアウトリセット
						findViewById(R.id.shukazyo_button).setBackgroundResource(R.drawable.btn_tab2);

					} else {
						((Button)view).setBackgroundResource(R.drawable.btn_tab1);
					}
					break;
				}
				// Returning false leaves the event unconsumed, so the click listener below still
				// fires after a touch-up inside the button.
				return false;
			}
			
		});	
		ikuseiButton.setOnClickListener(new View.OnClickListener(){						//育成
			public void onClick(View v) {	
				// The first click sets mTouch, so a quick double tap cannot stop the music and
				// finish twice.
				if(mTouch==0){
					mTouch = 1;
					soundStop();
					// Unlike the other tabs, this tab opens no activity and only finishes this
					// screen after resetting Util's shared buttons.
					Util.resetMainCommonBtn();
					finish();
				}				
			}
		});
		
		Button shukazyoButton = (Button)findViewById(R.id.shukazyo_button);		//出荷
		Util.setImageSize(this,shukazyoButton,128,100);
		
		Button tamagoyaButton = (Button)findViewById(R.id.tamagoya_button);		//卵屋さん
		Util.setImageSize(this,tamagoyaButton,128,100);
		tamagoyaButton.setOnTouchListener(new View.OnTouchListener(){
			
			public boolean onTouch(View view, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:					
					((Button)view).setBackgroundResource(R.drawable.btn_tab3_highlighted);
					break;
				case MotionEvent.ACTION_UP:
					if (event.getX() > 0 && event.getX() < (128 * mScale) && event.getY() > 0 && event.getY() < (100 * mScale)) {
						if(mTouch == 0){
							Sound.button.play();
						}						
						// ボタンレイアウトリセット
						findViewById(R.id.shukazyo_button).setBackgroundResource(R.drawable.btn_tab2);

					} else {
						((Button)view).setBackgroundResource(R.drawable.btn_tab3);
					}
					break;
				}
				return false;
			}
			
		});		
		tamagoyaButton.setOnClickListener(new View.OnClickListener() {	//卵屋さんに移動
			public void onClick(View v) {

				// Same single-navigation guard as the other tabs: stop the music, open the egg
				// shop, then finish so this screen leaves the stack.
				if(mTouch==0){
					mTouch = 1;
					soundStop();
					Intent i = new Intent(ShukazyoActivity.this,
							TamagoyaActivity.class);
					startActivity(i);
					finish();
				}
				
			}
		});
		
		Button zukanButton = (Button)findViewById(R.id.zukan_button);		//図鑑
		Util.setImageSize(this,zukanButton,128,100);
		zukanButton.setOnTouchListener(new View.OnTouchListener(){
			
			public boolean onTouch(View view, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:					
					((Button)view).setBackgroundResource(R.drawable.btn_tab5_highlighted);
					break;
				case MotionEvent.ACTION_UP:
					// Unlike the other tabs, a touch-up inside this tab plays no sound.
					if (event.getX() > 0 && event.getX() < (128 * mScale) && event.getY() > 0 && event.getY() < (100 * mScale)) {
						// ボタンレイアウトリセット
						findViewById(R.id.shukazyo_button).setBackgroundResource(R.drawable.btn_tab2);
						

					} else {
						((Button)view).setBackgroundResource(R.drawable.btn_tab5);
					}
					break;
				}
				return false;
		
		}
		});	
		zukanButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {	
				if(mTouch==0){
					mTouch = 1;
					soundStop();
					Intent i = new Intent(ShukazyoActivity.this,ZukanActivity.class);
					startActivity(i);
					finish();
				}
				
			}
		});
		
		Button helpButton = (Button)findViewById(R.id.help_button);			//ヘルプ
		Util.setImageSize(this,helpButton,128,100);
		helpButton.setOnTouchListener(new View.OnTouchListener(){
			
			public boolean onTouch(View view, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:					
					((Button)view).setBackgroundResource(R.drawable.btn_tab6_highlighted);
					break;
				case MotionEvent.ACTION_UP:
					if (event.getX() > 0 && event.getX() < (128 * mScale) && event.getY() > 0 && event.getY() < (100 * mScale)) {
						if(mTouch == 0){
							Sound.button.play();
						}						
						// ボタンレイアウトリセット
						findViewById(R.id.shukazyo_button).setBackgroundResource(R.drawable.btn_tab2);

					} else {
						((Button)view).setBackgroundResource(R.drawable.btn_tab6);
					}
					break;
				}
				return false;
			}
			
		});		
		helpButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {	
				if(mTouch==0){
					mTouch = 1;
					soundStop();
					Intent i = new Intent(ShukazyoActivity.this,HelpActivity.class);
					startActivity(i);	
					finish();
				}
			}
		});



		
		//広告
		Util.setImageSize(this, R.id.webview, 640, 100);
		// Sets up the WebView for the ad strip, using the ad_home string resource and a 640 width.
		Util.setupWebView(this,R.string.ad_home,640);			
	}




	/*******************
	 * アクティビティ再開
	 ******************/
	@Override
	public void onStart() {
		super.onStart();
	}

	/*******************
	 * アクティビティ復帰
	 ******************/
	@Override
	public void onResume() {
		super.onResume();
		
		// A new looping player is created on each resume unless returning from the history screen;
		// MediaPlayer.create returns null on failure, and the catch keeps the screen running
		// without music.
		if(mSubShukazyo == 0){
			try{
	    		Sound.shukazyo_bgm = new Sound._MP(MediaPlayer.create(this, R.raw.shukazyo_bgm));
	    		Sound.shukazyo_bgm._mp.setLooping(true);
	    		Sound.shukazyo_bgm.start();
	    	} catch(NullPointerException e){
	    		e.printStackTrace();
	    	}
	    }else{
	    	// Back from the history screen the music never stopped, so only the flag is cleared.
	    	mSubShukazyo = 0;
	    }	
	}

	/*********************
	 * アクティビティ中断
	 ********************/
	@Override
	public void onPause() {
		super.onPause();
		
		// Skipped while the history screen is opening, so the music carries on over it.
		if(mSubShukazyo == 0){
			try{
	    		Sound.shukazyo_bgm.stop();
	    	} catch(NullPointerException e){
	    		e.printStackTrace();
	    	}
		}
	}

	/*************
	 * アプリ終了
	 ************/
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		
		// Frees the WebView and image references once the activity is gone.
		release();
	}

	/***********************
	 * イベントディスパッチ
	 **********************/
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// 戻るボタンは無効
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/*********************
	 * 手紙をアニメ表示
	 *********************/
	public void showLetter() {
		final RelativeLayout lay = (RelativeLayout) findViewById(R.id.letter_lay);

		// Moves the panel from 0.8 of its own height above its place down to rest, over 1400 ms,
		// and fillAfter keeps it at the end position.
		TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -0.8f, Animation.RELATIVE_TO_SELF, 0.0f);
        translate.setDuration(1400);
        translate.setFillAfter(true);
        translate.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			// The click listener is attached only when the slide ends, so taps during the
			// animation do nothing.
			public void onAnimationEnd(Animation animation) {
				// 手紙クリックで出荷ダイアログへ
				lay.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						shukaDialog();
					}
				});
			}
		});

        lay.startAnimation(translate);
		// The panel was INVISIBLE since onCreate; it becomes visible at the same moment the slide
		// starts.
		lay.setVisibility(View.VISIBLE);
	}
	
	
	/***********************
	 * 出荷ダイアログ
	 ***********************/
	private void shukaDialog() {
		RelativeLayout lay = (RelativeLayout) findViewById(R.id.letter_lay);
		// The animation is cleared first because fillAfter would otherwise keep holding the
		// panel's end state.
		lay.setAnimation(null);
		lay.setVisibility(View.INVISIBLE);
		
		TextView moneyText = (TextView) this.findViewById(R.id.g);
		// Refreshes the header money, which the debut confirmation has already raised by mPrice.
		moneyText.setText(String.valueOf(PrefDAO.getMoney(this)));
				
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// パネルボタン処理用のオブジェクト
		builder.setMessage(mPrice+"人ファンが獲得できました！");
		// The positive choice stops the music and moves to the egg shop, finishing this screen;
		// the negative choice only plays a sound and stays.
		builder.setPositiveButton("卵屋さんへ移動",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Sound.sys_button.play();
						
						soundStop();
						Intent i = new Intent(ShukazyoActivity.this,
								TamagoyaActivity.class);
						startActivity(i);
						finish();
					};
				});

		builder.setNegativeButton("やめる",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Sound.sys_button.play();
					};
				});

		builder.create();
		builder.show();
	}
	

	/***********************************
	 * 出荷ダイアログ(卵屋さんに移動)
	 ***********************************/
	private void tamagoyaDialog() {
		
		// Shown from onCreate at status 0 and from the debut button at any status below 2.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("アイドルを育てていません。\n卵屋さんに移動しますか？");
		builder.setPositiveButton("卵屋さんに移動",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Sound.sys_button.play();
						
						soundStop();
						Intent i = new Intent(ShukazyoActivity.this,TamagoyaActivity.class);
						startActivity(i);	
						finish();
					};
				});

		builder.setNegativeButton("キャンセル",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Sound.sys_button.play();
					};
				});

		builder.create();
		builder.show();
	}

	/**************
	 * リソース解放
	 **************/
	private void release() {
		// WebView 解放
		WebView webView = (WebView)findViewById(R.id.webview);
	    // destroy frees the WebView's internal resources; after this call it must not be used
	    // again.
	    webView.destroy();
		
		
		//背景画像
		ImageView background = (ImageView)findViewById(R.id.background);
		// Clearing the image bitmaps drops the views' references to them so the memory can be
		// reclaimed.
		background.setImageBitmap(null);
		
		//ヘッダ画像
		ImageView header = (ImageView)findViewById(R.id.header);
		header.setImageBitmap(null);
		
		//名前板
		ImageView nameImg = (ImageView)findViewById(R.id.name_img);
		nameImg.setImageBitmap(null);
		
		//データ周り
		ImageView dataImg = (ImageView)findViewById(R.id.data);
		dataImg.setImageBitmap(null);
				
				
		
		//ランク		
		ImageView rankImg = (ImageView)findViewById(R.id.rank); 
		rankImg.setImageBitmap(null);
		

		// アニメーションクラス解放
		mMonster =null;
	    // ガベージコレクタ呼び出し
		System.gc();
	}
	
	/***********************
	* サウンドストップメソッド
	***********************/
	private void soundStop(){
		// Shukazyo_bgm is null when no player was ever created, and the catch turns that into a
		// printed stack trace instead of a crash.
		try{
			Sound.shukazyo_bgm.stop();
		} catch(NullPointerException e){
			e.printStackTrace();
		}
	}
}
