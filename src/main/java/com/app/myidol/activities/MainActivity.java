/*
 * Builds the home screen, keeps its status display in step with values stored through PrefDAO, and
 * sends the user on to the other screens. onCreate sizes and places every view in a 640×960 frame
 * and starts a background thread that calls Util.setInfo. When that thread finishes, the handler
 * adds the MonsterSurface, arms timers and starts mRunnable, a one-second loop on the UI thread.
 * The loop redraws labels, counts the limit down and can start a shinka sequence. The static STOP
 * and ACTION flags are shared with other classes and gate that loop, while mTouch keeps one tab
 * press from opening two screens.
 */
package com.app.myidol.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.myidol.R;
import com.app.myidol.db.PrefDAO;
import com.app.myidol.db.Sound;
import com.app.myidol.db.Sound._MP;
import com.app.myidol.view.MonsterSurface;
import com.app.myidol.view.PaintTextView;
import com.fenvilix.lib.Util;
import com.fenvilix.lib.img.UrlImageView;

import java.util.Calendar;

public class MainActivity extends Activity {
	/**
	 * The loop reposts itself only while this is 0. Every tab click and the debut dialog's
	 * positive button set it to 1. onResume sets it back to 0 and restarts the loop, and because
	 * the field is static the state carries across instances.
	 */
	public static int STOP = 0;
	/**
	 * While nonzero, the loop skips refreshing labels and cannot start another shinka sequence.
	 * This class only ever sets it to 1, at the moment a shinka begins.
	 */
	public static int ACTION = 0;
	/**
	 * The static tab buttons are assigned in onCreate and can be reached from other classes. Each
	 * tab's release handler resets mIkusei to btn_tab1.
	 */
	public static Button mIkusei = null;
	public static Button mShukazyo = null;
	public static Button mTamagoya = null;
	public static Button mHelp = null;
	public static Button mZukan = null;
	private MonsterSurface mMonster = null;
	private ProgressDialog mPd = null;
	/**
	 * This is Util's scale factor for the device. Tab hit tests multiply the 128×100 design size
	 * by it.
	 */
	private float mScale = 0;
	/**
	 * It is created on the UI thread when the activity is built, so mRunnable always runs on the
	 * main thread.
	 */
	private Handler mHandler = new Handler();
	private Runnable mRunnable = null;
	/**
	 * This is the limit in milliseconds, computed in setLimitTimer as the egg's E_LIMIT × 60 ×
	 * 1000. For example, 90 gives 5,400,000.
	 */
	private long mLimit = 0;
	/**
	 * While this is 0, the next loop tick runs setLimitTimer and setName once and then sets it to
	 * 1. onResume clears it so those steps run again after returning.
	 */
	private int mInit = 0;
	private int mLife = 0;
	private int mPower = 0;
	private int mShitsuke = 0;
	/**
	 * Together with mStamina, this holds the values last drawn as icons. The loop redraws the icon
	 * bars only when a stored value differs from it.
	 */
	private int mManpuku = 0;
	private int mStamina = 0;
	/**
	 * This is the name last drawn. onResume clears it to "", so the loop's comparison fails and
	 * the name is redrawn on the next tick.
	 */
	private String mName = "";
	/**
	 * A value of 0 lets one tab click start an activity. The click sets it to 1, so further clicks
	 * start nothing until onResume resets it. Most tabs also play their sound only while it is 0.
	 */
	private int mTouch = 0;

	/**
	 * This receives the message sent by the loading thread after Util.setInfo. It was created on
	 * the main thread, so the view work in it is allowed. mMonster stays null until this runs, so
	 * showComment and the shinka branch depend on it having finished.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			try {
				if (mPd != null) {
					mPd.dismiss();
				}
				// Get Monster Surface
				LinearLayout monster = (LinearLayout) findViewById(R.id.monster);
				mMonster = new MonsterSurface(MainActivity.this);
				LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT);
				mMonster.setLayoutParams(lp);
				monster.addView(mMonster);
				// Loop
				mHandler.post(mRunnable);
				// Set name
				setName();
				// Timers are armed only for status 2.
				if (PrefDAO.getStatus(MainActivity.this) == 2) {
					// Set Shinka timer
					if (PrefDAO.getMonsterShinka(MainActivity.this) == 0) {
						// Monster ids are 1-based, so 1 is subtracted to index mMonstersInfo. A
						// shinka timer is armed only when the shinka flag is 0: ikusei 1 arms kind
						// 0, ikusei 2 arms kind 1, and any other value arms none.
						int ikusei = (Integer) Util.mMonstersInfo.get(
								PrefDAO.getMonsterId(MainActivity.this) - 1)
								.get(Util.M_IKUSEI);
						if (ikusei == 1) {
							Util.setShinkaTimer(MainActivity.this, 0);
						} else if (ikusei == 2) {
							Util.setShinkaTimer(MainActivity.this, 1);
						}
					}
					// Set Limit timer
					Util.setLimitTimer(MainActivity.this);
					// Set Change timer
					Util.setChangeTimer(MainActivity.this);
					// Set U timers
					Util.setUTimer(MainActivity.this, 0, 0, 0);
					Util.setUTimer(MainActivity.this, 1, 0, 0);
				}
			} catch (Exception ex) {
				// Any exception is printed and the rest of the setup is skipped. A failure before
				// the post leaves the loop unstarted.
				ex.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Volume
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Preload Sound
		Sound.preloadAll(getApplicationContext());
		// No title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature must come before setContentView, because Android rejects feature
		// requests once content is set.
		setContentView(R.layout.top);
		// First time
		if (!PrefDAO.getBootInit(this)) {
			PrefDAO.setBootInit(this, true);
			Intent i = new Intent(this, HelpActivity.class);
			startActivity(i);
		}
		// Scale
		mScale = Util.getScaleSize(this);
		// Resources
		Resources res = getResources();

		// This runs on every onCreate and advances the stored boot count.
		askReview();
		
		/*
		 * BaseContainer
		 */
		Util.SUPPORTSIZEX = 640;
		// Every size and position passed to Util below is given in this 640×960 frame.
		Util.SUPPORTSIZEY = 960;
		Util.setImageSize(this, R.id.container, Util.SUPPORTSIZEX,
				Util.SUPPORTSIZEY);
		// Clear notification
		NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// This removes all notifications this app has posted whenever the home screen is created.
		nMgr.cancelAll();
		// Image
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses two bytes per pixel and has no alpha. Only the sky background is decoded
		// with these options.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap b = null;
		/*
		 * Background
		 */
		ImageView background1 = (ImageView) findViewById(R.id.background1);
		// Time
		Calendar cal = Calendar.getInstance();
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		// The hour picks the sky. Hours 21–23 use bg_sora3, 16–20 use bg_sora2 and 0–15 use
		// bg_sora1; for example, 18:30 gives hour 18 and bg_sora2.
		if (hour >= 21) {
			b = BitmapFactory.decodeResource(res, R.drawable.bg_sora3, opt);
		} else if (hour >= 16) {
			b = BitmapFactory.decodeResource(res, R.drawable.bg_sora2, opt);
		} else {
			b = BitmapFactory.decodeResource(res, R.drawable.bg_sora1, opt);
		}
		background1.setImageBitmap(b);
		Util.setImageSize(this, background1, Util.SUPPORTSIZEX, 770);
		/*
		 * Comment
		 */
		RelativeLayout comment_lay = (RelativeLayout) findViewById(R.id.comment_lay);
		Util.setImageSize(this, comment_lay, Util.SUPPORTSIZEX - 34, 172);
		Util.setPosition(this, comment_lay, 0, 550);
		ImageView comment_img = (ImageView) findViewById(R.id.comment_img);
		b = BitmapFactory.decodeResource(getResources(),
				R.drawable.comment_ikusei);
		comment_img.setImageBitmap(b);
		Util.setImageSize(this, comment_img, Util.SUPPORTSIZEX - 34, 172);
		TextView comment_str = (TextView) findViewById(R.id.comment_str);
		Util.setPosition(this, comment_str, 22, 50);
		Util.setImageSize(this, comment_str, Util.SUPPORTSIZEX - 80, 160);
		// The comment panel starts hidden, and showComment makes it visible.
		comment_lay.setVisibility(View.INVISIBLE);

		/*
		 * Header
		 */
		ImageView header = (ImageView) findViewById(R.id.header);
		Util.setImageSize(this, header, Util.SUPPORTSIZEX, 190);
		// Limit
		TextView limit = (TextView) findViewById(R.id.limit);
		Util.setImageSize(this, limit, 180, 40);
		Util.setPosition(this, limit, 182, 56);
		// Life TextView
		TextView life = (TextView) findViewById(R.id.life);
		Util.setImageSize(this, life, 150, 30);
		Util.setPosition(this, life, 116, 94);
		TextView life_change = (TextView) findViewById(R.id.life_change);
		Util.setImageSize(this, life_change, 100, 30);
		Util.setPosition(this, life_change, 116, 96);
		// The change labels stay hidden until changeStatus shows and fades them.
		life_change.setVisibility(View.INVISIBLE);
		// Power
		TextView power = (TextView) findViewById(R.id.power);
		Util.setImageSize(this, power, 150, 30);
		Util.setPosition(this, power, 116, 118);
		TextView power_change = (TextView) findViewById(R.id.power_change);
		Util.setImageSize(this, power_change, 100, 30);
		Util.setPosition(this, power_change, 116, 121);
		power_change.setVisibility(View.INVISIBLE);
		// Shitsuke
		TextView shitsuke = (TextView) findViewById(R.id.shitsuke);
		Util.setImageSize(this, shitsuke, 150, 30);
		Util.setPosition(this, shitsuke, 116, 143);
		TextView shitsuke_change = (TextView) findViewById(R.id.shitsuke_change);
		Util.setImageSize(this, shitsuke_change, 100, 30);
		Util.setPosition(this, shitsuke_change, 116, 146);
		shitsuke_change.setVisibility(View.INVISIBLE);
		// Manpuku
		LinearLayout manpuku = (LinearLayout) findViewById(R.id.manpuku);
		Util.setPosition(this, manpuku, 404, 94);
		// Sutamina
		LinearLayout sutamina = (LinearLayout) findViewById(R.id.sutamina);
		Util.setPosition(this, sutamina, 404, 132);
		// The first fill happens here. mManpuku and mStamina are seeded from storage so the loop
		// does not redraw the icons on its first tick.
		setLifePowerShitsuke();
		mManpuku = PrefDAO.getManpuku(this);
		mStamina = PrefDAO.getStamina(this);
		setManpukuStamina();

		/*
		 * Footer
		 */
		LinearLayout footer = (LinearLayout) findViewById(R.id.footer);
		Util.setImageSize(this, footer, Util.SUPPORTSIZEX, 100);
		// Button
		// Ikusei
		mIkusei = (Button) findViewById(R.id.ikusei_button);
		Util.setImageSize(this, mIkusei, 128, 100);
		// Shukazyo
		mShukazyo = (Button) findViewById(R.id.shukazyo_button);
		Util.setImageSize(this, mShukazyo, 128, 100);
		mShukazyo.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(final View arg0, final MotionEvent arg1) {
				switch (arg1.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mShukazyo.setBackgroundResource(R.drawable.btn_tab2_highlighted);
					break;
				case MotionEvent.ACTION_UP:
					// A release counts as a press only when 0 < x < 128 × mScale and 0 < y < 100 ×
					// mScale; with mScale 1.5 that box is 192×150. Inside the box, Ikusei is reset
					// to its normal image. Outside it, this tab gets its own normal image back.
					if (arg1.getX() > 0 && arg1.getX() < 128 * mScale
							&& arg1.getY() > 0 && arg1.getY() < 100 * mScale) {
						if (mTouch == 0) {
							Sound.button.play();
						}
						mIkusei.setBackgroundResource(R.drawable.btn_tab1);
					} else {
						mShukazyo.setBackgroundResource(R.drawable.btn_tab2);
					}
					break;
				default:
					break;
				}
				// Returning false leaves the event unconsumed, so the OnClickListener below still
				// receives the click.
				return false;
			}
		});
		mShukazyo.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				if (mTouch == 0) {
					mTouch = 1;
					Intent i = new Intent(MainActivity.this,
							ShukazyoActivity.class);
					startActivity(i);
				}
				// STOP is set even when mTouch blocked the launch, so the loop halts either way.
				STOP = 1;
			}
		});
		// Tamagoya
		mTamagoya = (Button) findViewById(R.id.tamagoya_button);
		Util.setImageSize(this, mTamagoya, 128, 100);
		mTamagoya.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(final View arg0, final MotionEvent arg1) {
				switch (arg1.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mTamagoya.setBackgroundResource(R.drawable.btn_tab3_highlighted);
					break;
				case MotionEvent.ACTION_UP:
					if (arg1.getX() > 0 && arg1.getX() < 128 * mScale
							&& arg1.getY() > 0 && arg1.getY() < 100 * mScale) {
						if (mTouch == 0) {
							Sound.button.play();
						}
						mIkusei.setBackgroundResource(R.drawable.btn_tab1);
					} else {
						mTamagoya.setBackgroundResource(R.drawable.btn_tab3);
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
		mTamagoya.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				if (mTouch == 0) {
					mTouch = 1;
					Intent i = new Intent(MainActivity.this,
							TamagoyaActivity.class);
					startActivity(i);
				}
				STOP = 1;
			}
		});
		// Zukan(Shukazyo2)
		mZukan = (Button) findViewById(R.id.zukan_button);
		Util.setImageSize(this, mZukan, 128, 100);
		mZukan.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(final View arg0, final MotionEvent arg1) {
				switch (arg1.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mZukan.setBackgroundResource(R.drawable.btn_tab5_highlighted);
					break;
				case MotionEvent.ACTION_UP:
					if (arg1.getX() > 0 && arg1.getX() < 128 * mScale
							&& arg1.getY() > 0 && arg1.getY() < 100 * mScale) {
						// Unlike the other tabs, this one plays its sound without checking mTouch.
						Sound.button.play();
						mIkusei.setBackgroundResource(R.drawable.btn_tab1);
					} else {
						mZukan.setBackgroundResource(R.drawable.btn_tab5);
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
		mZukan.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				if (mTouch == 0) {
					mTouch = 1;
					Intent i = new Intent(MainActivity.this,
							ZukanActivity.class);
					startActivity(i);
				}
				STOP = 1;
			}
		});
		// Help
		mHelp = (Button) findViewById(R.id.help_button);
		Util.setImageSize(this, mHelp, 128, 100);
		mHelp.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(final View arg0, final MotionEvent arg1) {
				switch (arg1.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mHelp.setBackgroundResource(R.drawable.btn_tab6_highlighted);
					break;
				case MotionEvent.ACTION_UP:
					if (arg1.getX() > 0 && arg1.getX() < 128 * mScale
							&& arg1.getY() > 0 && arg1.getY() < 100 * mScale) {
						if (mTouch == 0) {
							Sound.button.play();
						}
						mIkusei.setBackgroundResource(R.drawable.btn_tab1);
					} else {
						mHelp.setBackgroundResource(R.drawable.btn_tab6);
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
		mHelp.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				if (mTouch == 0) {
					mTouch = 1;
					Intent i = new Intent(MainActivity.this, HelpActivity.class);
					startActivity(i);
				}
				STOP = 1;
			}
		});
		// WebView
		Util.setImageSize(this, R.id.webview, Util.SUPPORTSIZEX, 100);
		// The web view is sized 640×100 and loaded from the ad_home string resource.
		Util.setupWebView(this, R.string.ad_home, Util.SUPPORTSIZEX);
		// Ad Icon
		LinearLayout ad_layout = (LinearLayout) findViewById(R.id.ad_layout);
		Util.setPositionR(this, ad_layout, 6, 5);
			String ad_icon_base_img = res.getString(R.string.ad_icon_img_base);
			String ad_icon_base_url = res.getString(R.string.ad_icon_url_base);
			// There are three ad icons, each found by the id name "ad_icon_" plus its index. For i
			// = 2 the image is the image base + "2.png" and the link is the URL base + "2.html".
			for (int i = 1; i <= 3; i++) {
				// Both strings are final locals created per iteration, so each click listener
				// opens its own icon's URL.
				final String ad_icon_img = ad_icon_base_img + String.valueOf(i)
						+ ".png";
				final String ad_icon_url = ad_icon_base_url + String.valueOf(i)
						+ ".html";
	
				int id = Util.getId(MainActivity.this, "ad_icon_"
						+ String.valueOf(i), "id");
				Util.setImageSize(this, id, 82, 82);
				UrlImageView ad_icon = (UrlImageView) findViewById(id);
				ad_icon.setImageUrl(ad_icon_img);
				ad_icon.setOnClickListener(new View.OnClickListener() {
					public void onClick(final View v) {
						Uri uri = Uri.parse(ad_icon_url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				});
			}
		/*
		 * Condition
		 */
		// Load info
		if (Util.mEggsInfo == null || Util.mMonstersInfo == null
				|| Util.mRankInfo == null) {
			// The spinner appears only when one of the three info lists is null. The handler
			// dismisses it only if it exists.
			mPd = new ProgressDialog(this);
			mPd.setMessage("Now Loading...");
			mPd.setIndeterminate(false);
			mPd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mPd.show();
		}
		// Util.setInfo runs off the UI thread on every create. The empty message hands control
		// back to the handler on the main thread, and the handler ignores its what value of 0.
		new Thread(new Runnable() {
			public void run() {
				Util.setInfo(MainActivity.this);
				handler.sendEmptyMessage(0);
			}
		}).start();
		// Common Loop
		// Handler
		mRunnable = new Runnable() {
			public void run() {
				// When STOP is nonzero the loop neither works nor reposts, so it ends. onResume
				// starts it again.
				if (STOP == 0) {
					// Init
					if (mInit == 0) {
						mInit = 1;
						setLimitTimer();
						setName();
					}
					// Labels, shinka checks and the countdown apply only at status 2 or above.
					if (PrefDAO.getStatus(MainActivity.this) >= 2) {
						// Never during action
						if (ACTION == 0) {
							// The name is redrawn only when the stored monster's M_NAME differs
							// from the cached mName.
							if (!mName.equals(Util.mMonstersInfo
									.get(PrefDAO.getMonsterId(MainActivity.this) - 1)
									.get(Util.M_NAME).toString())) {
								setName();
							}
							if (mLife != PrefDAO.getLife(MainActivity.this)
									|| mPower != PrefDAO
											.getPower(MainActivity.this)
									|| mShitsuke != PrefDAO
											.getShitsuke(MainActivity.this)) {
								setLifePowerShitsuke();
							}
							if (mManpuku != PrefDAO
									.getManpuku(MainActivity.this)
									|| mStamina != PrefDAO
											.getStamina(MainActivity.this)) {
								mManpuku = PrefDAO.getManpuku(MainActivity.this);
								mStamina = PrefDAO.getStamina(MainActivity.this);
								setManpukuStamina();
							}
						}
						// Set lack of time every 1000ms
						long now = System.currentTimeMillis();
						// This is the time passed since the stored egg time, and the countdown
						// subtracts it from mLimit.
						long elapsed = now - PrefDAO.getEggTime(MainActivity.this);

						// Shinka starts only when the shinka flag is 1, no action is running, the
						// status is 2 and MonsterSurface.SHOW_WINDOW is 1. ACTION is set first so
						// later ticks skip this branch. The BGM is muted, the face is "grow1" for
						// ikusei 1 and "grow3" otherwise, and egg comment 0 is shown.
						if (PrefDAO.getMonsterShinka(MainActivity.this) == 1
								&& ACTION == 0 && PrefDAO.getStatus(MainActivity.this) == 2
								&& MonsterSurface.SHOW_WINDOW ==1) {
							ACTION = 1;
							Sound.ikusei_bgm.setVolume(0);
							int ikusei = ((Integer) Util.mMonstersInfo.get(
									PrefDAO.getMonsterId(MainActivity.this) - 1)
									.get(Util.M_IKUSEI)).intValue();
							if (ikusei == 1) {
								mMonster.setCommentNoAndFace(0, "grow1");
							} else {
								mMonster.setCommentNoAndFace(0, "grow3");
							} 
							showComment(0);
							mMonster.setShinka();
						}
						
						if (PrefDAO.getStatus(MainActivity.this) == 2) {
							// The remaining milliseconds are split into hours, minutes and
							// seconds. For example, 5,430,000 gives hour 1, min (1,830,000 / 1000
							// / 60) % 60 = 30 and sec 5430 % 60 = 30, shown as "01:30:30".
							long limit = mLimit - elapsed;
							long sec = (limit % 216000000) / 1000 % 60;
							long min = (limit % 3600000) / 1000 / 60 % 60;
							long hour = limit / 3600000;
							TextView limit_view = (TextView) findViewById(R.id.limit);
							limit_view.setText(String.format("%1$02d", hour)
									+ ":" + String.format("%1$02d", min) + ":"
									+ String.format("%1$02d", sec));
						}
					}
					// Repeat
					mHandler.postDelayed(this, 1000);		
				}
			}
		};
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Before edit, clear
		mName = "";
		mTouch = 0;
		// For any status other than 2, the name and limit text are blanked.
		if (PrefDAO.getStatus(this) != 2) {
			PaintTextView name = (PaintTextView) findViewById(R.id.name);
			name.setText("");
			name.invalidate();
			((TextView) findViewById(R.id.limit)).setText("");
		}
		// Common Loop
		if (STOP == 1) {
			STOP = 0;
			mHandler.post(mRunnable);
			mInit = 0;
		}
		setManpukuStamina();
		setLifePowerShitsuke();
		// Sub
		ShukazyoActivity.mSubShukazyo = 0;
		TamagoyaActivity.mSubTamagoya = 0;
		// Sound
		try {
			// A new looping player is created on each resume and stopped in onPause.
			// MediaPlayer.create returns null when it fails, and that shows up here as a caught
			// NullPointerException.
			Sound.ikusei_bgm = new _MP(MediaPlayer.create(this,
					R.raw.ikusei_bgm));
			Sound.ikusei_bgm._mp.setLooping(true);
			Sound.ikusei_bgm.start();
		} catch (NullPointerException ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Sound
		try {
			// Each stop is guarded on its own, so a null player does not keep the others from
			// stopping.
			Sound.ikusei_bgm.stop();
		} catch (NullPointerException e) {
		}
		try {
			Sound.run_bgm.stop();
		} catch (NullPointerException e) {
		}
		try {
			Sound.lesson_bgm.stop();
		} catch (NullPointerException e) {
		}
		try {
			Sound.battle_bgm.stop();
		} catch (NullPointerException e) {
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// All sounds and the surface's bitmaps are released. The surface is checked because it
		// exists only if the handler ran.
		Sound.releaseAll();
		if (mMonster != null) {
			mMonster.releaseBitmap();
		}
	}

	@Override
	public boolean dispatchKeyEvent(final KeyEvent e) {
		// Returning true consumes every back-key event, so the back key never closes this screen.
		if (e.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.dispatchKeyEvent(e);
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
	}

	/**
	 * This drops the sky bitmap from the background view.
	 */
	public void removeBackImg() {
		ImageView background = (ImageView) findViewById(R.id.background1);
		background.setImageBitmap(null);
	}

	/**
	 * This caches the current monster's name for the loop's comparison and redraws the name view,
	 * but only at status 2 or above.
	 */
	public void setName() {
		if (PrefDAO.getStatus(MainActivity.this) >= 2) {
			mName = Util.mMonstersInfo.get(PrefDAO.getMonsterId(this) - 1)
					.get(Util.M_NAME).toString();
			PaintTextView name = (PaintTextView) findViewById(R.id.name);
			name.setName();
			name.invalidate();
			Util.setPosition(this, name, 22, 13);
		}
	}

	/**
	 * Each bar has five icons worth 2 points each: an icon is full when (i+1)×2 ≤ value, half when
	 * value = (i+1)×2−1, and empty otherwise. For value 7, icons 1–3 are full, icon 4 is half and
	 * icon 5 is empty. Below status 2 every icon is empty, and each view is sized to its bitmap.
	 */
	public void setManpukuStamina() {
		Resources res = getResources();
		// Set space
		for (int i = 0; i < 5; i++) {
			// All ten images are cleared first. Their ids are found by name, manpuku1–5 and
			// sutamina1–5.
			int id = res.getIdentifier("manpuku" + (i + 1), "id",
					getPackageName());
			ImageView img = (ImageView) findViewById(id);
			img.setImageBitmap(null);
		}
		for (int i = 0; i < 5; i++) {
			int id = res.getIdentifier("sutamina" + (i + 1), "id",
					getPackageName());
			ImageView img = (ImageView) findViewById(id);
			img.setImageBitmap(null);
		}
		if (PrefDAO.getStatus(MainActivity.this) >= 2) {
			// Manpuku
			for (int i = 0; i < 5; i++) {
				Bitmap b = null;
				if ((i + 1) * 2 <= PrefDAO.getManpuku(MainActivity.this)) {
					b = BitmapFactory.decodeResource(res,
							R.drawable.icon_manpuku);
				} else if ((i + 1) * 2 - 1 == PrefDAO
						.getManpuku(MainActivity.this)) {
					b = BitmapFactory.decodeResource(res,
							R.drawable.icon_manpuku2);
				} else {
					b = BitmapFactory.decodeResource(res,
							R.drawable.icon_manpuku3);
				}
				int id = res.getIdentifier("manpuku" + (i + 1), "id",
						getPackageName());
				ImageView img = (ImageView) findViewById(id);
				img.setImageBitmap(b);
				Util.setImageSize(this, img, b.getWidth(), b.getHeight());
			}
			// Sutamina
			for (int i = 0; i < 5; i++) {
				Bitmap b = null;
				if ((i + 1) * 2 <= PrefDAO.getStamina(MainActivity.this)) {
					b = BitmapFactory.decodeResource(res,
							R.drawable.icon_sutamina);
				} else if ((i + 1) * 2 - 1 == PrefDAO
						.getStamina(MainActivity.this)) {
					b = BitmapFactory.decodeResource(res,
							R.drawable.icon_sutamina2);
				} else {
					b = BitmapFactory.decodeResource(res,
							R.drawable.icon_sutamina3);
				}
				int id = res.getIdentifier("sutamina" + (i + 1), "id",
						getPackageName());
				ImageView img = (ImageView) findViewById(id);
				img.setImageBitmap(b);
				Util.setImageSize(this, img, b.getWidth(), b.getHeight());
			}
		} else {
			// Manpuku
			for (int i = 0; i < 5; i++) {
				Bitmap b = BitmapFactory
						.decodeResource(res, R.drawable.icon_manpuku3);
				int id = res.getIdentifier("manpuku" + (i + 1), "id",
						getPackageName());
				ImageView img = (ImageView) findViewById(id);
				img.setImageBitmap(b);
				Util.setImageSize(this, img, b.getWidth(), b.getHeight());
			}
			// Sutamina
			for (int i = 0; i < 5; i++) {
				Bitmap b = BitmapFactory
						.decodeResource(res, R.drawable.icon_sutamina3);
				int id = res.getIdentifier("sutamina" + (i + 1), "id",
						getPackageName());
				ImageView img = (ImageView) findViewById(id);
				img.setImageBitmap(b);
				Util.setImageSize(this, img, b.getWidth(), b.getHeight());
			}
		}

	}

	/**
	 * The labels are blanked first so they stay empty below status 2, and shitsuke gets a "%"
	 * suffix.
	 */
	public void setLifePowerShitsuke() {
		(((TextView) findViewById(R.id.life))).setText("");
		(((TextView) findViewById(R.id.power))).setText("");
		(((TextView) findViewById(R.id.shitsuke))).setText("");
		if (PrefDAO.getStatus(MainActivity.this) >= 2) {
			TextView life = (TextView) findViewById(R.id.life);
			life.setText(String.valueOf(PrefDAO.getLife(this)));
			TextView power = (TextView) findViewById(R.id.power);
			power.setText(String.valueOf(PrefDAO.getPower(this)));
			TextView shitsuke = (TextView) findViewById(R.id.shitsuke);
			shitsuke.setText(String.valueOf(PrefDAO.getShitsuke(this)) + "%");
		}

	}

	/**
	 * The status decides the dialog and color. Status 0 offers to open TamagoyaActivity. Status 2
	 * makes the limit white. Status 3 shows "00:00:00" in red and offers ShukazyoActivity, whose
	 * button also sets STOP. Every nonzero status, including 1, then recomputes mLimit.
	 */
	public void setLimitTimer() {
		if (PrefDAO.getStatus(this) == 0) {
			try {
				PaintTextView name = (PaintTextView) findViewById(R.id.name);
				name.setText("");
				name.invalidate();
				// AlertDialog
				AlertDialog.Builder adb = new AlertDialog.Builder(this);
				String msg = "アイドルの育成には、アイドルが生まれる魔法の卵が必要です。\n"
						+ "卵屋さんに移動しますか？";
				adb.setMessage(msg);
				adb.setPositiveButton("卵屋さんに移動",
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int which) {
								Sound.sys_button.play();
								Intent i = new Intent(MainActivity.this,
										TamagoyaActivity.class);
								startActivity(i);
							}
						});
				adb.setNegativeButton("キャンセル",
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int which) {
								Sound.sys_button.play();
							}
						});
				adb.create();
				adb.show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if (PrefDAO.getStatus(this) == 2) {
			((TextView) (findViewById(R.id.limit)))
					.setTextColor(Color.WHITE);
		} else if (PrefDAO.getStatus(this) == 3) {
			// Time to 00:00:00
			TextView limit_view = (TextView) findViewById(R.id.limit);
			limit_view.setText("00:00:00");
			limit_view.setTextColor(Color.RED);
			// Set no ikusei
			PrefDAO.setMonsterShinka(this, 0);
			// AlertDialog
			try {
				AlertDialog.Builder adb = new AlertDialog.Builder(this);
				String msg = "女の子のデビューリミットになりました。\nデビューさせますか？";
				adb.setMessage(msg);
				adb.setPositiveButton("デビューへ移動",
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface arg0,
									final int arg1) {
								Sound.sys_button.play();
								Intent i = new Intent(MainActivity.this,
										ShukazyoActivity.class);
								startActivity(i);
								MainActivity.STOP = 1;
							}
						});
				adb.setNegativeButton("やめる",
						new DialogInterface.OnClickListener() {
							public void onClick(
									final DialogInterface arg0, final int arg1) {
								Sound.sys_button.play();
							}
						});
				adb.create();
				adb.show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		if (PrefDAO.getStatus(this) != 0) {
			// E_LIMIT is treated as minutes and multiplied in int arithmetic before being stored
			// as long. For example, 1440 gives 86,400,000 ms.
			mLimit = ((Integer) Util.mEggsInfo.get(
					PrefDAO.getEggId(MainActivity.this) - 1).get(Util.E_LIMIT))
					.intValue() *
					60 *
					1000;
		}
	}

	/**
	 * This applies the stat gains for evolving into MonsterSurface.mShinkaId. With min 50, stamina
	 * 6, shitsuke 40, keisu 1.5 and rare 2, the sum (3 + 20) × 1.5 + 20 = 54.5 halves to 27.25,
	 * and adding 50 gives life_add 77. With wari 4, power gains 77 / 4 = 19.
	 */
	public void setShinka() {
		// Evolution target
		int after_id = MonsterSurface.mShinkaId;
		// Old
		int life_old = PrefDAO.getLife(this);
		int power_old = PrefDAO.getPower(this);
		int shitsuke_old = PrefDAO.getShitsuke(this);
		int manpuku = PrefDAO.getManpuku(this);
		int stamina = PrefDAO.getStamina(this);
		// Add
		int min = (Integer) Util.mMonstersInfo.get(after_id - 1).get(Util.M_MIN);
		float keisu = (Float) Util.mEggsInfo.get(
				PrefDAO.getEggId(this) - 1).get(Util.E_KEISU);
		int rare = (Integer) Util.mMonstersInfo.get(after_id - 1).get(Util.M_RARE);
		int wari = (Integer) Util.mMonstersInfo.get(after_id - 1).get(Util.M_WARI);
		// The halves use integer division before keisu is applied, and the final cast truncates
		// toward zero.
		int life_add = (int) (min + ((stamina / 2 + shitsuke_old / 2) * keisu + rare * 10) / 2);
		// Status
		PrefDAO.setLife(this, life_old + life_add);
		// M_WARI must be nonzero, or this division throws ArithmeticException.
		PrefDAO.setPower(this, life_add / wari + power_old);
		PrefDAO.setShitsuke(this, shitsuke_old + manpuku);
		// The run and waza totals restart at 0 for the new monster, and the current id becomes
		// after_id.
		PrefDAO.setTotalRun(this, 0);
		PrefDAO.setTotalWaza(this, 0);
		PrefDAO.setMonsterId(this, after_id);
		// The collection count rises only the first time a monster id is marked as added.
		if (PrefDAO.getAddedMonster(this, after_id - 1) == 0) {
			PrefDAO.setAddedMonster(this, after_id - 1);
			PrefDAO.setMonsterCount(this, PrefDAO.getMonsterCount(this) + 1);
		}
		// The three floating labels show the gains just applied. The shitsuke gain equals the
		// manpuku value read before the update.
		changeStatus(R.id.life_change, life_add);
		changeStatus(R.id.power_change, life_add / wari);
		changeStatus(R.id.shitsuke_change, manpuku);
		// Second stage: restart the shinka timer
		if (((Integer) Util.mMonstersInfo.get(after_id - 1).get(Util.M_IKUSEI))
				.intValue() == 2) {
			PrefDAO.setShinkaTime(MainActivity.this,
					System.currentTimeMillis());
			Util.setShinkaTimer(MainActivity.this, 1);
		}

	}

	public void changeStatus(final int id, final int value) {
		// The label fades from opaque to invisible over 2500 ms after a 500 ms delay. Fill-after
		// keeps it invisible once the fade ends.
		AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
		alpha.setDuration(2500);		alpha.setStartOffset(500);
		alpha.setFillAfter(true);
		TextView status = (TextView) findViewById(id);
		String str = null;
		if (id == R.id.shitsuke_change) {
			str = String.valueOf(value) + "%";
		} else {
			str = String.valueOf(value);
		}
		// A zero value leaves the label untouched. Positive values show "+" in yellow, and
		// negative values show in red with the minus sign from String.valueOf.
		if (value > 0) {
			status.setText("+" + str);
			status.setTextColor(Color.YELLOW);
			status.setVisibility(View.VISIBLE);
			status.startAnimation(alpha);
		} else if (value < 0) {
			status.setText(str);
			status.setTextColor(Color.RED);
			status.setVisibility(View.VISIBLE);
			status.startAnimation(alpha);
		}
	}

	/**
	 * flg 0 reads the egg comment list and any other value reads the chara list, both indexed by
	 * mMonster.mCommentNo. mMonster must already exist, which holds only after the handler has
	 * run.
	 */
	public void showComment(final int flg) {
		RelativeLayout comment_lay = (RelativeLayout) findViewById(R.id.comment_lay);
		comment_lay.setVisibility(View.VISIBLE);
		String comment = "";
		if (flg == 0) {
			comment = (String) Util.mCommentEgg.get(mMonster.mCommentNo).get(
					Util.CE_COMMENT);
		} else {
			comment = (String) Util.mCommentChara.get(mMonster.mCommentNo)
					.get(Util.CC_COMMENT);
		}
		mMonster.startComment();
		TextView comment_str = (TextView) findViewById(R.id.comment_str);
		comment_str.setText(comment);
	}

	public void hideComment() {
		RelativeLayout comment_lay = (RelativeLayout) findViewById(R.id.comment_lay);
		comment_lay.setVisibility(View.INVISIBLE);
	}

	/**
	 * The stored boot count rises on every call. The dialog appears from the third call on while
	 * the flag is still true. The "later" button keeps the flag, so the dialog appears again at
	 * the next launch. The other two buttons clear the flag, and the positive one also opens the
	 * store link resource.
	 */
	private void askReview() {
		int bootCount = PrefDAO.getBootCount(this);
		boolean askReview = PrefDAO.getAskReview(this);
		bootCount++;
		if (bootCount >= 3 && askReview) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.review_request));
			builder.setNegativeButton("後で", null);
			builder.setNeutralButton("以後表示しない",
					new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog,
						final int id) {
					PrefDAO.setAskReview(MainActivity.this, false);
				}
			});
			builder.setPositiveButton("協力",
					new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog,
						final int id) {
					PrefDAO.setAskReview(MainActivity.this, false);
					Uri uri = Uri.parse(MainActivity.this
							.getString(R.string.google_play_link));
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			});
			final AlertDialog alert = builder.create();
			alert.show();
		}
		PrefDAO.setBootCount(this, bootCount);
	}
}
