/*
 * Animates the shipping scene on a transparent surface. The idol breathes by scaling around its
 * bottom centre, and a speech bubble shows the comment for the player's rank. After startShuka,
 * the idol fades out over 100 frames while 50 sparkles fly outward, and then the activity's
 * showLetter is called. A Handler loop started in surfaceCreated and removed in surfaceDestroyed
 * drives each frame: setView builds the matrix and alpha, then doDraw paints onto the locked
 * canvas. The rank row found in the constructor selects both the face image and the bubble text.
 */
package com.app.myidol.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.app.myidol.R;
import com.app.myidol.activities.ShukazyoActivity;
import com.app.myidol.db.PrefDAO;
import com.app.myidol.db.Sound;
import com.fenvilix.lib.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class ShukazyoSurface extends SurfaceView implements SurfaceHolder.Callback {

	private SurfaceHolder mHolder = null;
	private Runnable mRunnable = null;
	private Handler mHandler = new Handler();
	private Canvas mCanvas = null;
	private Context mContext = null;

	/**
	 * mStart is set on the first frame; mWaitTime is the delay until the next one.
	 */
	private long mStart = 0,mWaitTime = 0;

	/**
	 * Target frame period in milliseconds, about 18 frames per second.
	 */
	private final long FRAME = 55;
	private int mEnding = 0,mCnt=1;	//mEnding=0 継続

	private int mRankNo=0;
	private Bitmap mMonster = null;

	private Paint mPaint = new Paint();
	/**
	 * mCounter is the breathing step from 0 to 28; mImgReverse multiplies the horizontal scale,
	 * and at 1 the image is not mirrored.
	 */
	private int mCounter=1,mImgReverse=1; //変化カウンタ
	private final float IDOL_SCALE=0.45f;//スケール
	private float mScale=0,PX=0;
	private Matrix mMatrix = new Matrix();

	private double VX = 5;

	//キラキラ
	private Bitmap mKira = null;
	/**
	 * Each sparkle is a map holding px, py, vx, vy and time.
	 */
	private ArrayList<HashMap<String, Integer>> mKiraArray = new ArrayList<HashMap<String, Integer>>();

	//出荷開始
	private int mShukaFlg = 0;
	private Random mRnd = new Random();

	//フキダシ
	private Bitmap mFukidasi = null;
	private String mTalkStr =null;
	private int mTextSize=0;
	private Paint mTextPaint = null;

	//コメント表示フラグ
	private int mCommentFlg = 1;

	//コメントの文字幅
	private float mLength=0;

	public ShukazyoSurface(Context context) {
		super(context);

		setZOrderOnTop(true);

		mHolder = getHolder();
		mHolder.setFormat(PixelFormat.TRANSLUCENT);
		mHolder.addCallback(this);

		mContext = context;

		mScale = Util.getScaleSize(mContext);
        
        //移動ピクセル　スケール処理
		VX*=mScale;

		mPaint.setAntiAlias(true);
		mPaint.setFilterBitmap(true);

		//比較するランクを算出
		int eggcid=(int)Util.mMonstersInfo.get(PrefDAO.getMonsterId(mContext)-1).get(Util.M_EGG);
		Util.setCommentEgg(mContext,eggcid);

		String rankId="rank"+Util.getRank(mContext);

		// Finds the row whose CE_ID equals "rank" plus the current rank; if no row matches, row 0
		// is used.
		mRankNo=0;
		for( int g=0; g<Util.mCommentEgg.size(); g++ ) {
			if( Util.mCommentEgg.get(g).get(Util.CE_ID).equals(rankId) ) {
				mRankNo=g;
				break;
			}

		}

		mRunnable = new Runnable() {
			@Override
			public void run() {
		        // A NullPointerException during a frame is printed and skips the repost, so the
		        // loop stops.
		        try{
					if(mStart == 0){
						mStart = System.currentTimeMillis();
					}	
		
					if( mEnding == 0){
						setView();

						mCanvas = mHolder.lockCanvas();
						mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
						doDraw();
						mHolder.unlockCanvasAndPost(mCanvas);
					}
					
					// Frame n is scheduled at mStart + n·FRAME, so drift does not build up. For
					// example, frame 3 targets 165 ms; if 170 ms have elapsed, the wait is -5 and
					// the next frame posts at once.
					mWaitTime = FRAME * mCnt - (System.currentTimeMillis() - mStart);
					mCnt++;
		
					if (mWaitTime > 0) {
						mHandler.postDelayed(this, mWaitTime);
					} else {
						mHandler.postDelayed(this, 0);
					}
			
		        }catch(NullPointerException e){
		           e.printStackTrace();  
		        }
			}
		};
		
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// This only queues the first frame, which runs after this method returns, so the bitmaps
		// prepared below are ready by then.
		mHandler.post(mRunnable);

        //アイドルセット
		setMonster();

		//キラキラは準備しておく
		setKirakira();

		//フキダシセット
		setFukidasi();

		//中央に入れる
		PX = (getWidth()-mMonster.getWidth())/2;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHandler.removeCallbacks(mRunnable);
	}

	/**
	 * Hides the bubble, mutes the background track and starts the finish sound; setView then
	 * counts the fade with mCnt1.
	 */
	public void startShuka() {
		mShukaFlg=1;
		//フキダシ消す
		mCommentFlg=0;

		//音用意
		Sound.shukazyo_bgm.setVolume(0);
		Sound.shinka_finish = new Sound._MP(MediaPlayer.create(mContext,R.raw.shinka_finish));
		Sound.shinka_finish.start();
		Sound.shinka_finish.setVolumeNormalListener2();
	}

	private void setKirakira() {

		mKira = BitmapFactory.decodeResource(getResources(), R.drawable.kirakira);
		mKira = Bitmap.createScaledBitmap(mKira, (int) (mScale * 100), (int) (mScale * 100), true);

		mKiraArray.clear();

		for( int f=0; f<50; f++ ) {
			HashMap<String, Integer> h = new HashMap<String, Integer>();
			// Every sparkle starts at the horizontal centre, 250 units down, with unscaled
			// velocities from -10 to 9 pixels per frame on each axis.
			h.put("px", (getWidth()-mKira.getWidth())/2);
			h.put("py", (int)(250*mScale));
			h.put("vx", mRnd.nextInt(20)-10);
			h.put("vy", mRnd.nextInt(20)-10);
			// Lifetime is 500 to 1299.
			h.put("time",mRnd.nextInt(800)+500);

			mKiraArray.add(h);
		}
	}


	//フキダシセット
	private void setFukidasi() {

		mFukidasi = BitmapFactory.decodeResource(getResources(), R.drawable.comment_debyu);
		mFukidasi = Bitmap.createScaledBitmap(mFukidasi, (int) (mScale * 386), (int) (mScale * 160), true);

		mTalkStr=(String)Util.mCommentEgg.get(mRankNo).get(Util.CE_COMMENT);
		mTextSize=(int)(25*mScale);
		mTextPaint = new Paint();
		mTextPaint.setTextSize(mTextSize);
		mTextPaint.setAntiAlias(true);
		mTextPaint.setColor(0xff6a3906);

		// Measured once so doDraw can centre the text within a 400-unit span.
		mLength=mTextPaint.measureText(mTalkStr);
	}

	private void setMonster() {
 
		int monster_id=PrefDAO.getMonsterId(mContext);

		final BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;

		// Drawable names are "idol" + monster id + "_" + variant. Variant 0 is the base body, and
		// the row's CE_FACE value picks the face layer drawn over it.
		int id = getResources().getIdentifier("idol"+monster_id+"_"+0, "drawable", mContext.getPackageName());
		Bitmap monsterBase = BitmapFactory.decodeResource(getResources(),id,opt);
		monsterBase = Bitmap.createScaledBitmap(monsterBase, (int)(monsterBase.getWidth()*mScale*IDOL_SCALE), (int)(monsterBase.getHeight()*mScale*IDOL_SCALE), true);

		//表情の画像セット
		int face=(int)Util.mCommentEgg.get(mRankNo).get(Util.CE_FACE);

		id = getResources().getIdentifier("idol"+monster_id+"_"+face, "drawable", mContext.getPackageName());
		Bitmap monsterLayer = BitmapFactory.decodeResource(getResources(),id,opt);
		monsterLayer = Bitmap.createScaledBitmap(monsterLayer, (int)(monsterLayer.getWidth()*mScale*IDOL_SCALE), (int)(monsterLayer.getHeight()*mScale*IDOL_SCALE), true);

		// The composite takes the face layer's size; the base is drawn first, then the face on
		// top, both at the origin.
		Bitmap screenBitmap = Bitmap.createBitmap(monsterLayer.getWidth(), monsterLayer.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas offScreen = new Canvas(screenBitmap);
		offScreen.drawBitmap(monsterBase, 0, 0, null);
		offScreen.drawBitmap(monsterLayer, 0, 0, null);

		mMonster=screenBitmap;

		System.gc();
	}

	private void setView() {
		mMatrix.reset();

		breathAction();

		//中央に配置
		mMatrix.postTranslate(PX,0);

		// Alpha is 2.55·(100 − mCnt1): mCnt1 of 0 gives 255, and 50 gives 127. At 100 the fade and
		// sparkles stop, and the context must be a ShukazyoActivity for the cast.
		if( mShukaFlg == 1 ) {
			mPaint.setAlpha((int)(2.55f*(100-mCnt1)));
			mCnt1++;
			
			if( mCnt1 == 100 ) {
				mShukaFlg=0;
				//シーンテキスト表示
				((ShukazyoActivity)mContext).showLetter();
			}
		}
	}
	
	private void doDraw() {

		// mPaint carries the fade alpha, which applies to both the idol and the sparkles.
		mCanvas.drawBitmap(mMonster,mMatrix,mPaint);

		if(mCommentFlg==1) {
			//フキダシ
			mCanvas.drawBitmap(mFukidasi,7*mScale,310*mScale,null);
			// Text x is (400·scale − width)/2. The baseline at 407 units sits inside the bubble,
			// which spans 310 to 470 units.
			mCanvas.drawText(mTalkStr, (400*mScale-mLength)/2, 407*mScale, mTextPaint);
		}
		//きらきら
		if( mShukaFlg == 1 ) {
			for(int p=0; p<mKiraArray.size(); p++) {
				int px=mKiraArray.get(p).get("px");
				int py=mKiraArray.get(p).get("py");
				int vx=mKiraArray.get(p).get("vx");
				int vy=mKiraArray.get(p).get("vy");
				int time=mKiraArray.get(p).get("time");
				mCanvas.drawBitmap(mKira,px,py,mPaint);

				// Each sparkle is replaced by a new map moved by its velocity, so it advances one
				// step per drawn frame.
				HashMap<String, Integer> h = new HashMap<String, Integer>();
				h.put("px",px+vx);
				h.put("py",py+vy);
				h.put("vx",vx);
				h.put("vy",vy);
				h.put("time",time);
				mKiraArray.set(p,h);
			}			
		}
	}

	private int mReverse = 0;

	/**
	 * mCounter runs 0→28→0, and the scale is 0.92 + mCounter/700: 0.92 at 0 and 0.96 at 28. The
	 * pivot at the bottom centre keeps the feet in place, and one full cycle is 56 frames, about
	 * 3.1 s.
	 */
	private void breathAction() {
		if( mReverse==0 && mCounter == 28 ) mReverse=1;
		else if( mReverse==1 && mCounter == 0 ) mReverse = 0;

		mMatrix.postScale((0.92f + 0.0014285714f * mCounter) * mImgReverse, 0.92f + 0.0014285714f * mCounter, mMonster.getWidth() * 0.5f, mMonster.getHeight());

		if( mReverse == 0)  mCounter++;
		else mCounter--;
	}

	//フェードアウトのカウンタ
	private int mCnt1=0;
}
