/*
 * Runs an idol-raising screen on a SurfaceView. A Handler loop calls setView to advance every
 * counter by one step, then doDraw paints the frame, and it targets one frame every 55 ms measured
 * from mStart. The scene depends on the status stored in PrefDAO (0 drops the egg and idol
 * bitmaps, 1 shows an egg that hatches when tapped, 2 or more shows the idol) and on the static
 * mPattern. Each pattern is a small state machine of countdowns (mWait, mRunPattern, mEggPattern,
 * mToiletPattern) that setView steps once per frame. onTouchEvent tracks which of five footer
 * buttons is pressed and starts that action on release, and endAction returns everything to
 * pattern 1 and hands the stat deltas to MainActivity.
 */
package com.app.myidol.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.app.myidol.R;
import com.app.myidol.activities.MainActivity;
import com.app.myidol.db.PrefDAO;
import com.app.myidol.db.Sound;
import com.fenvilix.lib.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

public class MonsterSurface extends SurfaceView implements SurfaceHolder.Callback{
	
    /**
     * The two values of SHOW_WINDOW: surfaceCreated sets SHOW_DRAW, and the loop's catch block
     * sets SHOW_START again.
     */
    private final static int SHOW_START = 0;
	private final static int SHOW_DRAW = 1;
    
    public static int SHOW_WINDOW = SHOW_START;
    /**
     * Static, so the value is shared by every instance and outlives one surface. setView enters 2,
     * onTouchEvent enters 3 through 7, and endAction and the loop's catch block put it back to 1.
     */
    public static int mPattern = 1; //１...毎日挨拶・モンスター歩き・待機　・・・２...進化　３...ごはん　４...ランニング・ランニングミニ・ランニング結果　５...お風呂　６...修行　７...ライブ
    /**
     * Static id read by setShinkaMonster and setShinkaParameters; setShinka zeroes it so the next
     * evolution fetches a fresh value from Util.getShinkaId.
     */
    public static int mShinkaId = 0;
    private SurfaceHolder mHolder = null;
    private Runnable mRunnable  = null;
    private Handler mHandler = new Handler();
    private Canvas mCanvas = null;
    private Context mContext = null;
	private float L_MARGIN = 0;
	private float R_MARGIN = 0;
	/**
	 * Index 0–4 of the footer button under the finger, or 99 for none. doDraw highlights that
	 * index, and ACTION_UP runs the matching action and then resets it to 99.
	 */
	private int mTouch = 99;
	/**
	 * Frame number used for the absolute schedule: frame n is due at mStart + n*FRAME.
	 * surfaceCreated resets it to 1 together with mStart.
	 */
	private int mCnt = 1;
	private int mBlinkCnt = 0;
    /**
     * Device scale from Util.getScaleSize; the constructor multiplies the layout constants by it,
     * and every bitmap is resized by it.
     */
    private float mScale = 0;
    private long mStart = 0;
    private long mWaitTime = 0L;
    
    /**
     * 55 ms per frame, about 18 frames per second; every frame-count delay below converts with
     * this, e.g. 100 frames is 5.5 s.
     */
    private final long FRAME = 55L; //ms
    
    /**
     * The loop draws only while this is 0; otherwise it keeps rescheduling itself without calling
     * setView or doDraw.
     */
    private int mEnding = 0;
    private Random mRnd = new Random();
    /**
     * mLife, mPower and mShitsuke hold the deltas of the current action: startAction zeroes them,
     * runRun, runWaza, runBattle and runToilet fill them, and endAction passes them to
     * MainActivity.changeStatus.
     */
    private int mLife = 0;
    private int mPower = 0;
    private int mShitsuke = 0;
    /**
     * Makes setView call MainActivity.removeBackImg only on the first frame.
     */
    private int mBackInit = 0;
    /**
     * Frames left before the speech bubble closes. startComment sets 100, setView counts it down,
     * and a tap or a status other than 2 closes it at once.
     */
    private int mCommentWait = 0;
    /**
     * Stays 0 until the opening greeting has been chosen; hatching and evolution set it to 1 so
     * setView does not pick a second greeting.
     */
    private int mStartComment = 0;
    /**
     * Index into Util.mCommentEgg or Util.mCommentChara, chosen by setCommentNoAndFace.
     */
    public int mCommentNo = 0;
    
    /**
     * Slot 0 holds the sky chosen by hour, and slots 1 and 2 hold the backgrounds addBack loads
     * for an action. mBackNo picks the one doDraw paints first.
     */
    private Bitmap[] mBack = new Bitmap[3];
    private int mBackNo = 0;
    /**
     * Each of these holds four animation frames built by setMini; mMiniNo (0–3) picks the frame
     * doDraw shows.
     */
    private Bitmap[] mMini_run = new Bitmap[4];
    private Bitmap[] mMini_les = new Bitmap[4];
    private Bitmap[] mMini_liv = new Bitmap[4];
    private Bitmap[] mMini_tek = new Bitmap[4];
    private int mMiniNo = 0;
    /**
     * 1 while a mini character replaces the idol; it also hides the ase images in setView and
     * doDraw.
     */
    private int mShowMini = 0;
    private Paint mPaintMini = new Paint();
    /**
     * Toggles mBackNo between 1 and 2 every 7 frames so the two backgrounds alternate during the
     * run and live scenes.
     */
    private int mBackReverse = 0;
    private float MINI_X = 0;
    private float MINI_Y = 0;
    private float MINI_X_DEFAULT = 0;
    private float MINI_Y_DEFAULT = 0;
    private int mShowTeki = 0;
    /**
     * [i][0] is the normal and [i][1] the highlighted image of footer button i; both share a
     * width, which the hit tests use.
     */
    private Bitmap[][] mFooterBtn = new Bitmap[5][2];
    private Paint mIkuseiPaint = new Paint();
    private Bitmap mEgg = null;
    private Bitmap mKira = null;
    private Matrix mMatrixEgg = new Matrix();
    private Paint mPaintWhite = new Paint();
    private Paint mPaintEgg = new Paint();
    private int mWhiteAlpha = 0;
    /**
     * Egg stage: 1 bobs and waits for a tap, 2 plays a scripted rock, 3 swings with sparkles and
     * whitening, and 4 hatches and resets to 1.
     */
    private int mEggPattern = 1;
    private int mEggDegCnt = 0;
    private int mEggSwingCnt = 0;
    private int mEggWhiteCnt = 0;
    private int mEggDeg = 0;
    /**
     * Set by onTouchEvent when the egg's rectangle is tapped, and consumed by setView on the next
     * frame so the hatch starts inside the draw loop.
     */
    private int mEggTouch = 0;
    /**
     * 1 while a hatch is under way; it blocks more egg taps and tells the loop's catch block to
     * commit the hatch.
     */
    private int mEggAction = 0;
    private int mEggWait = 0;
    private int mEggReverse = 0;
    /**
     * Resting top edge of the egg, scaled once in the constructor; mEggY bobs between this value
     * and 26*mScale above it.
     */
    private float EGG_Y = 430;
    private float mEggY = 0;
    private int mShowKira = 0;
    /**
     * Sparkles for the hatch. Each map holds px, py, vx and vy, and doDraw moves px and py by vx
     * and vy every frame while mShowKira is 1.
     */
    private ArrayList<HashMap<String,Integer>> mKiraArray = new ArrayList<HashMap<String,Integer>>();
    private Bitmap mShinkaMonster = null;
    private int mShinkaMaeAto = 0; //0:進化前 1:進化後
    private int mShinkaCnt = 0;
    private int mShowWhite = 0;
    private int mShinkaPattern = 0;
    /**
     * Slots 0 and 1 are the two faces blinking alternates between, and slot 2 is the face chosen
     * for a comment. doDraw draws mMonster[mFace] outside pattern 2.
     */
    private Bitmap[] mMonster = new Bitmap[3];
    private Matrix mMatrix = new Matrix();
    private Paint mPaint = new Paint();
    private int mReverse = 0; //0:マイナスにならない 1:マイナス　mCounterで使う　レバー
    private int mCounter = 1; //mReverseで使う
    private int mFace = 0; //挨拶とかで表情切替したい時に使う
    private int mImgReverse = 1; //1:反転しない
    private int mShinkaAction = 0;
    /**
     * PX and PY are the top-left of the idol, and VX is the horizontal step per frame chosen by
     * setNextPattern.
     */
    private float PX = 0;
    private float PY = 0;
    private double VX = 0;
    /**
     * Shared countdown: each stage of patterns 1, 2, 3, 4, 6 and 7 sets it and decrements it once
     * per frame, so only one scene may use it at a time.
     */
    private int mWait = 0;
    private float mMoveX = 0;
    /**
     * A walk ends once mMoveCnt*mMoveSpeed reaches mMoveDis, so its length in frames is
     * mMoveDis/mMoveSpeed.
     */
    private int mMoveCnt = 0;
    private float mMoveSpeed = 0;
    private float mMoveDis = 0;
    private double mMoveAng = 0;
    private int BOTTOM_MARGIN = 170;
    /**
     * How far the idol's bottom edge hangs below the view's bottom edge, scaled in the
     * constructor.
     */
    private float BOTTOM_POSITION = 15;
    private int mShinka = 0;
    /**
     * Extra scale factor applied in breathAction; endAction resets it to 1.
     */
    private float mScaleM = 1;
    /**
     * Pivot size used by breathAction when mScaleType is not 0.
     */
    private float MONSTER_SIZE2 = 512;
    private final float IDOL_SCALE = 1.0f;
    private int mScaleType = 0;
    //ごはん
    private int mFoodImg = 0;
    /**
     * Completed 16-frame play cycles, capped at 2; once it is 2 and the finger is up, feeding
     * ends.
     */
    private int mPlayCnt = 0;
    private int mFoodPattern = 0;
    /**
     * While 1, doDraw shows the item and touches drag it; mTouchFood is 1 only while a finger
     * drags it.
     */
    private int mShowFood = 0;
    private int mTouchFood = 0;
    private Bitmap[] mFood = new Bitmap[2];
    private float FOOD_PX = 0;
    private float FOOD_PY = 0;
    private Paint mPaintFood = new Paint();
    private final float FOOD_SCALE = 1.0f;
    private int TOP_MARGIN_FOOD = 150;
    private int FOOD_MARGIN = 0;
    /**
     * Set to 1 when the dragging finger lifts, so later touches stop moving the item and pattern 3
     * may end.
     */
    private int mUp = 0;
    private int mFoodNo = 0;
    private float FOOD_RANGE = 120;
    /**
     * Step within a 16-frame play cycle; the item frame mFoodNo and the face change every fourth
     * step.
     */
    private int mFoodCnt = 0;
    private int mPlayComment = 0;
    //状態
    private Bitmap mJotai = null;
    private Matrix mJotaiMatrix = new Matrix();
    private Paint mPaintJotai = new Paint();
    /**
     * mShowJotai1 shows the popup animated through mJotaiMatrix, and mShowJotai2 shows it fixed
     * near the idol's top right.
     */
    private int mShowJotai1 = 0;
    private int mShowJotai2 = 0;
    /**
     * Lifetime of the popup in frames; mJotaiWait counts down from it, and jotaiWait clears
     * MainActivity.ACTION when it reaches 0.
     */
    private int JOTAI_WAIT = 40;
    private final float JOTAI_SCALE = 0.3f;
    private float JOTAI_PX = 0;
    private float JOTAI_PY = 0;
    private double JOTAI_VX = 0;
    private double JOTAI_VY = 0;
    private int mJotaiWait = 0;
    //あせ
    private Bitmap[] mAse = new Bitmap[4];
    /**
     * 1 while the idol has the MonsterU state; doDraw sets it and endAction clears it after a
     * bath.
     */
    private int mShowAse = 0;
    private Paint mPaintAse = new Paint();
    private float[] mAseX = new float[4];
    private float[] mAseY = new float[4];
    private float ASE_SPEED = 32;
    private final float U_SCALE = 0.6f;
    private int mAseCnt = 0;
    //ランニング
    private int mRunPattern = 1;
    private float RUN_SPEED = 10;
    private int RUN_MARGIN = 570;
    //トイレ
    private Bitmap[] mToilet = new Bitmap[2];
    /**
     * Bath stage: 1 sets up, 2 raises the bubbles, 3 slides the ase images out or waits, and 4
     * waits and ends.
     */
    private int mToiletPattern = 1;
    private int mShowToilet = 0;
    private int mToiletWait = 0;
    /**
     * Seven bubbles, each with a position, an image index (0 or 1), a direction (0 left, 1 right)
     * and a sway counter.
     */
    private float[] TOILET_PX = new float[7];
    private float[] TOILET_PY = new float[7];
    private int[] mToiletNo = new int[7];
    private int[] mToiletReverse = new int[7];
    private int[] mToiletMove = new int[7];
    private float TOILET_SPEED = 3;
    //修行
    private Bitmap[] mWaza = new Bitmap[2];
    private Matrix mWazaMatrix = new Matrix();
    private Matrix mWazaMatrix2 = new Matrix();
    private Paint mPaintWaza = new Paint();
    /**
     * Which mWaza image doDraw uses when mShowWaza is 1: 0 for the idol's attack and 1 for the
     * enemy's.
     */
    private int mWazaNo = 0;
    /**
     * 0 hides the attacks, 1 draws mWaza[mWazaNo] with mWazaMatrix, and 2 draws both images with
     * their own matrices.
     */
    private int mShowWaza = 0;
    /**
     * Counts completed passes of an attack, and in live stage 9 counts frames within one push.
     */
    private int mWazaCnt = 0;
    private float WAZA_PX = 0;
    private float WAZA_PY = 0;
    private float WAZA_PX2 = 0;
    private float WAZA_PY2 = 0;
    private float WAZA_SPEED = 24;
    private final float WAZA_SCALE = 0.8f;
    //バトル
    private Bitmap mVS = null;
    private Paint mPaintEnemy = new Paint();
    private Paint mPaintVS = new Paint();
    private int mEnemyReverse = 0;
    private int mEnemyReverse2 = 0;
    private int mEnemyCount = 0;
    private int win_lose = 0; //0:勝ち 1：負け
    /**
     * Frame counter for pattern 7; the backgrounds swap when it is a multiple of 7.
     */
    private int mLiveCnt = 0;
    private int mShowEnemy = 0;
    private int mShowVS = 0;
    private float ENEMY_PX = 0;
    private float ENEMY_PY = 0;
    private float VS_PX = 0;
    private float VS_PY = 0;
    /**
     * How far the player and enemy minis start outside their default spots in the live intro.
     */
    private float LIVE_MARGIN = 0;
    
    /**
     * Sets up scaling, paints, footer images and the draw loop; the loop does not start until
     * surfaceCreated posts it.
     */
    public MonsterSurface(Context context) {
        super(context);
        mHolder = getHolder();
        mHolder.addCallback(this);
        mContext = context;
        mCnt = 1;
        // Each layout constant below is multiplied by mScale exactly once here, so later code
        // treats it as screen pixels; MINI_Y_DEFAULT and LIVE_MARGIN are set from raw values
        // instead of scaled in place.
        mScale = Util.getScaleSize(mContext);
        L_MARGIN = 5*mScale;
        R_MARGIN = 10*mScale;
        // Overrides the field's initial 1, so breathing starts at the smallest scale, 0.92.
        mCounter = 0;
        RUN_MARGIN *= mScale;
        EGG_Y *= mScale;
        mEggY = EGG_Y;
        BOTTOM_MARGIN *= mScale;
        TOP_MARGIN_FOOD *= mScale;
        FOOD_MARGIN *= mScale;
        FOOD_RANGE *= mScale;
        RUN_SPEED *= mScale;
        TOILET_SPEED *= mScale;
        WAZA_SPEED *= mScale;
        BOTTOM_POSITION *= mScale;
        MONSTER_SIZE2 *= mScale;
        MINI_Y_DEFAULT = 215*mScale;
        LIVE_MARGIN = 40*mScale;
        
        mPaint.setAntiAlias(true);      //アンチエイリアスをON
        mPaint.setFilterBitmap(true);
        mPaintAse.setAntiAlias(true);      //アンチエイリアスをON
        mPaintAse.setFilterBitmap(true);
        mPaintFood.setAntiAlias(true);      //アンチエイリアスをON
        mPaintFood.setFilterBitmap(true);
        mPaintWhite.setColor(Color.WHITE);
        mPaintEnemy.setAntiAlias(true);      //アンチエイリアスをON
        mPaintEnemy.setFilterBitmap(true);
        mPaintJotai.setAntiAlias(true);      //アンチエイリアスをON
        mPaintJotai.setFilterBitmap(true);
        // Dimmed paint for footer buttons that cannot be pressed: alpha 130 of 255.
        mIkuseiPaint.setAlpha(130);
        mPaintVS.setAntiAlias(true);      //アンチエイリアスをON
        mPaintVS.setFilterBitmap(true);
        
		// RGB_565 stores 2 bytes per pixel and has no alpha channel, so these buttons and
		// backgrounds are drawn opaque.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
    	int id;
    	// Loads btn_01 to btn_05 and their _highlighted forms by name, each resized by mScale.
    	for(int i=0; i<5; i++){
        	id = getResources().getIdentifier("btn_0"+String.valueOf(i+1), "drawable", context.getPackageName());
    		mFooterBtn[i][0] = BitmapFactory.decodeResource(getResources(), id, opt);
        	mFooterBtn[i][0] = Bitmap.createScaledBitmap(mFooterBtn[i][0], (int)(mFooterBtn[i][0].getWidth() * mScale), (int)(mFooterBtn[i][0].getHeight() * mScale), true);
        	id = getResources().getIdentifier("btn_0"+String.valueOf(i+1)+"_highlighted", "drawable", context.getPackageName());
    		mFooterBtn[i][1] = BitmapFactory.decodeResource(getResources(), id, opt);
        	mFooterBtn[i][1] = Bitmap.createScaledBitmap(mFooterBtn[i][1], (int)(mFooterBtn[i][1].getWidth() * mScale), (int)(mFooterBtn[i][1].getHeight() * mScale), true);
        }
        
    	// surfaceCreated paints mBack[mBackNo] before the first frame, so the sky must exist by
    	// then.
    	if(mBack[0] == null)setBack();
    	// Loads the comment tables for the stored idol, if one is stored, before any comment is
    	// chosen.
    	setComment();
    	
        // One frame: advance state, lock the canvas, draw and post. It then reschedules itself for
        // the next slot on the absolute timeline.
        mRunnable = new Runnable() {
            @Override
            public void run() {
            	try{
	                if(mEnding == 0){
	                	setView();
	                    mCanvas = mHolder.lockCanvas();
	                    doDraw();
	                    mHolder.unlockCanvasAndPost(mCanvas);
	                }
	                // Delay to the next slot, e.g. mCnt 3 with 150 ms elapsed gives 3*55-150 = 15
	                // ms; a late frame gives a negative value.
	                mWaitTime = FRAME*mCnt-(System.currentTimeMillis()-mStart);
	                mCnt++;
	                // A late loop posts with no delay, so frames run back to back until the
	                // schedule is caught up.
	                if(mWaitTime>0){
	                    mHandler.postDelayed(this, mWaitTime);
	                }else{
	                    mHandler.postDelayed(this, 0);
	                }
            	}catch(NullPointerException e){
            		// Posting the next frame happens inside the try block, so after this catch no
            		// further frame is scheduled. The loop stays stopped until surfaceCreated
            		// posts mRunnable again. The lines below commit and close a hatch or evolution
            		// that was under way as their normal ends do, close any running action, and
            		// return to pattern 1.
            		e.printStackTrace();	
            		MainActivity.ACTION = 0;
            		if(mEggAction == 1){
            			setBornParameters();
            			mEggAction = 0;
            			mShowKira = 0;
            			monsterInitPosition(1);
            		}
                    if(mShinkaAction == 1){
                    	setShinkaParameters();
                    	mShinka = 0;
                    	mShinkaAction = 0;
                    	mShowWhite = 0;
                    	setMonster(4,0);
                    	setMonster(1,1);
                    }
                    if(mPattern != 0 && mPattern != 1)endAction();
                    SHOW_WINDOW = SHOW_START;
                    mPattern = 1;
                    PrefDAO.setEndTime(mContext, System.currentTimeMillis());
            	}
            }
        };
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    	// Paints the background right away so the surface is not blank before the first scheduled
    	// frame.
    	mCanvas = mHolder.lockCanvas();
    	mCanvas.drawBitmap(mBack[mBackNo], 0, 0, null);
    	mHolder.unlockCanvasAndPost(mCanvas);
    	SHOW_WINDOW = SHOW_DRAW;
        // Restarts the schedule from now, so time spent while the loop was stopped is not drawn as
        // a burst of catch-up frames.
        mCnt = 1;
        mStart = System.currentTimeMillis();
        mEggY = EGG_Y;
        mShowJotai1 = 0;
        // Once the surface is gone, lockCanvas returns null and the draw throws
        // NullPointerException, which stops the loop in its catch block; this post starts it
        // again.
        mHandler.post(mRunnable);
        // Loads the egg here as well, because onTouchEvent reads mEgg's size for its hit test when
        // the status is 1.
        if(PrefDAO.getStatus(mContext) == 1)setEgg();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
		// ACTION_DOWN and ACTION_MOVE break out of this switch into the button and drag code below
		// it; ACTION_UP and every other action return from inside.
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if(PrefDAO.getStatus(mContext) == 1 && mEggAction == 0){
				// Indices 2 and 5 of a Matrix's values are its x and y translation, so the hit
				// test uses the egg's unrotated box at its current position.
				float values[] = new float[9];
				mMatrixEgg.getValues(values);
				if(event.getX() > values[2] && event.getX() < values[2] + mEgg.getWidth() && event.getY() > values[5] && event.getY() < values[5] + mEgg.getHeight()){
					mEggTouch = 1;
					return true;
				}
			}
			// A tap during an action that MainActivity.ACTION marks as running ends it early,
			// unless an evolution is under way; otherwise the tap closes an open speech bubble.
			if(MainActivity.ACTION == 1 && mShinka  == 0 && mPattern >= 2){
				endAction();
			}else{
				if(mCommentWait > 0){
					mCommentWait = 0;
					((MainActivity)mContext).hideComment();
	    			mFace = 0;
				}
			}
			// Plays the press sound for an enabled button. Buttons 1 and 2 need stamina of at
			// least 1 and button 3 at least 2, matching what runRun, runWaza and runBattle
			// subtract.
			if(PrefDAO.getStatus(mContext) == 2 && MainActivity.ACTION == 0){
				for(int i=0; i<5; i++){
	    			if((i == 1 || i == 2)&& PrefDAO.getStamina(mContext) == 0)continue;
	    			if(i == 3 && PrefDAO.getStamina(mContext) <= 1)continue;
	    			try{
			    		if(event.getX() > L_MARGIN + (mFooterBtn[i][1].getWidth()+R_MARGIN)*i && event.getX() < L_MARGIN +  mFooterBtn[i][1].getWidth() + (mFooterBtn[i][1].getWidth()+R_MARGIN)*i
			        		&& event.getY() > getHeight()-mFooterBtn[i][1].getHeight() && event.getY() < getHeight()){
			    			Sound.egg_motion.play();
			    			break;
			    		}
	    			}catch(NullPointerException e){}
	    		}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		// On release, a drag of the item ends first, then the button stored in mTouch by the last
		// down or move event is run.
		case MotionEvent.ACTION_UP:
			// Each release after a drag feeds once through runFood; once two play cycles are done,
			// the release also ends the feeding.
			if(mTouchFood == 1){
				mTouchFood = 0;
				mUp = 1;
    			runFood();
    			if(mPlayCnt == 2)endAction();
			}
			switch(mTouch){
			// Button 0 only shows the item at the bottom centre and leaves mPattern alone; pattern
			// 3 starts when the item is first dragged.
			case 0:
    			startAction();
				foodInitPosition();
				mFoodPattern = 0;
				mShowFood = 1;
				mUp = 0;
				// Loads face 1 or face 5 into slot 2 with equal odds.
				if(mRnd.nextInt(2) == 0){
					setMonster(1,2);
				}else{
					setMonster(5,2);
				}
				break;
			case 1:
	    		// The stats change at once through runRun before the animation plays; the scene in
	    		// setView only shows the result.
	    		setCommentNoAndFace(1, "run");
				startAction();
				mRunPattern = 1;
				mPattern = 4;
				addBack();
    			runRun();
				break;
			case 2:
	    		setCommentNoAndFace(1, "lesson");
				startAction();
				mRunPattern = 1;
				mPattern = 6;
				mWazaCnt = 0;
				addBack();
				runWaza();
				break;
			case 3:
				// runBattle decides win_lose before the comment is chosen, so the live_win or
				// live_lose text matches the fight that follows.
				startAction();
				mRunPattern = 1;
				mPattern = 7;
				mWazaCnt = 0;
				addBack();
    			runBattle();
    			if(win_lose == 0){
    	    		setCommentNoAndFace(1, "live_win");
    			}else{
    	    		setCommentNoAndFace(1, "live_lose");
    			}
				break;
			case 4:
	    		setCommentNoAndFace(1, "bath");
				startAction();
				mToiletPattern = 1;
				mPattern = 5;
				// The bubble images are loaded on the first bath only and then kept.
				if(mToilet[0] == null)setAwa();
				addBack();
				runToilet();
				break;
			}
			// Clears the highlight, so a release always ends the press, whether or not a button
			// was hit.
			mTouch = 99;
			return true;
		default:
			return true;
		}
		// Hit test for down and move events: a disabled button or a miss sets 99, and a hit stores
		// its index and stops, so the result is the pressed index or 99.
		if(PrefDAO.getStatus(mContext) == 2 && MainActivity.ACTION == 0){
			for(int i=0; i<5; i++){
    			if((i == 1 || i == 2)&& PrefDAO.getStamina(mContext) == 0){
    				mTouch = 99;
    				continue;
    			}
    			if(i == 3 && PrefDAO.getStamina(mContext) <= 1){
    				mTouch = 99;
    				continue;
    			}
    			try{
    	    		if(event.getX() > L_MARGIN + (mFooterBtn[i][1].getWidth()+R_MARGIN)*i && event.getX() < L_MARGIN +  mFooterBtn[i][1].getWidth() + (mFooterBtn[i][1].getWidth()+R_MARGIN)*i
    	    			&& event.getY() > getHeight()-mFooterBtn[i][1].getHeight() && event.getY() < getHeight()){
    	    			mTouch = i;
    	    			break;
    	    		}else{
    	    			mTouch = 99;
    	    		}
    			}catch(NullPointerException e){
		    		//続きでタッチイベントが感知された場合のエラー処理
				}
    		}
		}
		// Moves the item so the finger sits at 70% of its width and height, e.g. a 100x100 item
		// touched at (300,400) goes to (230,330), and never above TOP_MARGIN_FOOD.
		if(mShowFood == 1 && mUp == 0){
			FOOD_PX = event.getX()-mFood[0].getWidth()*0.7f;
			FOOD_PY = event.getY()-mFood[0].getHeight()*0.7f;
			if(FOOD_PY <= TOP_MARGIN_FOOD)FOOD_PY = TOP_MARGIN_FOOD;
			mPattern = 3;
			mTouchFood = 1;
		}
        return true;
    }

	private void setBack(){
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		// Picks the sky by hour: 21–23 uses bg_sora3, 16–20 bg_sora2, and 0–15 bg_sora1, e.g.
		// 18:00 gives bg_sora2.
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		if(hour >= 21){
			mBack[0] = BitmapFactory.decodeResource(getResources(), R.drawable.bg_sora3, opt);
		}else if(hour >= 16){
			mBack[0] = BitmapFactory.decodeResource(getResources(), R.drawable.bg_sora2, opt);
		}else{
			mBack[0] = BitmapFactory.decodeResource(getResources(), R.drawable.bg_sora1, opt);
		}
		mBack[0] = Bitmap.createScaledBitmap(mBack[0], (int)(mBack[0].getWidth() * mScale), (int)(mBack[0].getHeight() * mScale), true);
		mBackNo = 0;
	}
	
	/**
	 * mPattern must already be set, since it selects which backgrounds fill slots 1 and 2;
	 * patterns 5 and 6 load one image and 4 and 7 load two.
	 */
	private void addBack(){
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		Resources res = getResources();
        if(mPattern == 5){
        	mBack[1] = BitmapFactory.decodeResource(res, R.drawable.bg_furo, opt);
        }else if(mPattern == 4){
        	mBack[1] = BitmapFactory.decodeResource(res, R.drawable.bg_run1, opt);
        	mBack[2] = BitmapFactory.decodeResource(res, R.drawable.bg_run2, opt);
        }else if(mPattern == 6){
        	mBack[1] = BitmapFactory.decodeResource(res, R.drawable.bg_lesson, opt);
        }else if(mPattern == 7){
        	mBack[1] = BitmapFactory.decodeResource(res, R.drawable.bg_live1, opt);
        	mBack[2] = BitmapFactory.decodeResource(res, R.drawable.bg_live2, opt);
        }
		int cnt = 2;
		if(mPattern == 5 || mPattern == 6){
			cnt = 1;
		}
		for(int i=0; i<cnt; i++){
	        mBack[i+1] = Bitmap.createScaledBitmap(mBack[i+1], (int)(mBack[i+1].getWidth() * mScale), (int)(mBack[i+1].getHeight() * mScale), true);
		}
	}
	
	/**
	 * Decoded with the default config, unlike the backgrounds, so the egg keeps its transparent
	 * edges.
	 */
	private void setEgg(){
		int id = getResources().getIdentifier("egg"+PrefDAO.getEggId(mContext), "drawable", mContext.getPackageName());
		mEgg = BitmapFactory.decodeResource(this.getResources(),id);
		mEgg = Bitmap.createScaledBitmap(mEgg, (int)(mEgg.getWidth() * mScale), (int)(mEgg.getHeight() * mScale), true);
	}
	
	/**
	 * Builds 50 sparkles at the horizontal centre and y = 450*mScale, each with vx and vy from -10
	 * to 9 pixels per frame and a time from 500 to 1299.
	 */
	private void setKirakira(){
		mKira = BitmapFactory.decodeResource(this.getResources(),R.drawable.kirakira);
		mKira = Bitmap.createScaledBitmap(mKira, (int)(100 * mScale), (int)(100 * mScale), true);
		mKiraArray.clear();
		for(int i=0; i<50; i++){
			HashMap<String,Integer> h = new HashMap<String,Integer>();
			h.put("px", (getWidth()-mKira.getWidth())/2);
			h.put("py", (int)(450*mScale));
			h.put("vx", mRnd.nextInt(20)-10);
			h.put("vy", mRnd.nextInt(20)-10);
			h.put("time", mRnd.nextInt(800)+500);
			mKiraArray.add(h);
		}
	}
	
	/**
	 * Draws base image _0 and overlay _img_no onto one ARGB bitmap and stores it in slot bitmapNo.
	 * With MonsterU set, slot 0 uses overlay 3 instead.
	 */
	private void setMonster(int img_no,int bitmapNo){
		int monster_id = PrefDAO.getMonsterId(mContext);
		// M_SCALE is a percentage; e.g. 80, with mScale 1.5 and a 400-pixel-wide image, gives a
		// 480-pixel bitmap.
		float size = ((Integer)Util.mMonstersInfo.get(monster_id-1).get(Util.M_SCALE))/100f;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		int id = getResources().getIdentifier("idol"+monster_id+"_0", "drawable", mContext.getPackageName());	
		Bitmap monsterBase = BitmapFactory.decodeResource(this.getResources(), id, opt);
		monsterBase = Bitmap.createScaledBitmap(monsterBase, (int)(monsterBase.getWidth() * mScale * IDOL_SCALE * size), (int)(monsterBase.getHeight() * mScale * IDOL_SCALE * size), true);
		int suffix = img_no;
		if(PrefDAO.getMonsterU(mContext) != 0){
			if(bitmapNo == 0)suffix = 3;
		}
		id = getResources().getIdentifier("idol"+monster_id+"_"+suffix, "drawable", mContext.getPackageName());
		Bitmap monsterLayer = BitmapFactory.decodeResource(this.getResources(), id, opt);
		monsterLayer = Bitmap.createScaledBitmap(monsterLayer, (int)(monsterLayer.getWidth() * mScale * IDOL_SCALE * size), (int)(monsterLayer.getHeight() * mScale * IDOL_SCALE * size), true);
		// The composed bitmap keeps only the top 72% of the overlay's height, e.g. 720 scaled
		// pixels become 518.
		Bitmap mix = Bitmap.createBitmap(monsterLayer.getWidth(), (int)(monsterLayer.getHeight()*0.72f), Bitmap.Config.ARGB_8888);
		Canvas offScreen = new Canvas(mix);
		offScreen.drawBitmap(monsterBase, 0f, 0f, null);
		offScreen.drawBitmap(monsterLayer, 0f, 0f, null);
		mMonster[bitmapNo] = mix;
		// Every face reload also reloads the attack images for the current idol.
		setWaza();
	}
	
	/**
	 * Builds the post-evolution image from base _0 and overlay _4 of mShinkaId the same way as
	 * setMonster, but without the M_SCALE factor.
	 */
	private void setShinkaMonster(){
		mShinkaId = Util.getShinkaId(mContext);
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		int id = getResources().getIdentifier("idol"+mShinkaId+"_0", "drawable", mContext.getPackageName());	
		Bitmap monsterBase = BitmapFactory.decodeResource(this.getResources(), id, opt);
		monsterBase = Bitmap.createScaledBitmap(monsterBase, (int)(monsterBase.getWidth() * mScale * IDOL_SCALE), (int)(monsterBase.getHeight() * mScale * IDOL_SCALE), true);
		id = getResources().getIdentifier("idol"+mShinkaId+"_4", "drawable", mContext.getPackageName());
		Bitmap monsterLayer = BitmapFactory.decodeResource(this.getResources(), id, opt);
		monsterLayer = Bitmap.createScaledBitmap(monsterLayer, (int)(monsterLayer.getWidth() * mScale * IDOL_SCALE), (int)(monsterLayer.getHeight() * mScale * IDOL_SCALE), true);
		Bitmap mix = Bitmap.createBitmap(monsterLayer.getWidth(), (int)(monsterLayer.getHeight()*0.72f), Bitmap.Config.ARGB_8888);
		Canvas offScreen = new Canvas(mix);
		offScreen.drawBitmap(monsterBase, 0f, 0f, null);
		offScreen.drawBitmap(monsterLayer, 0f, 0f, null);
		mShinkaMonster = mix;
	}
	
	/**
	 * Builds the four mini frames for slot no: flg 1 swaps in id 0 for the enemy, and no 1 uses
	 * the marason_ body while the others use dance_.
	 */
	private void setMini(int no,int flg){
		int monster_id = PrefDAO.getMonsterId(mContext);
		if(flg == 1)monster_id = 0; //テキ判定
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		int id = getResources().getIdentifier("mini_"+monster_id, "drawable", mContext.getPackageName());
		Bitmap face = BitmapFactory.decodeResource(this.getResources(), id, opt);
		face = Bitmap.createScaledBitmap(face, (int)(face.getWidth() * mScale), (int)(face.getHeight() * mScale), true);
		id = getResources().getIdentifier("mini_"+monster_id+"sub", "drawable", mContext.getPackageName());
		Bitmap hair = BitmapFactory.decodeResource(this.getResources(), id, opt);
		hair = Bitmap.createScaledBitmap(hair, (int)(hair.getWidth() * mScale), (int)(hair.getHeight() * mScale), true);
		String mini = null;
		if(no == 0){
			mini = "dance_";
		}else if(no == 1){
			mini = "marason_";
		}else if(no == 2){
			mini = "dance_";
		}else if(no == 3){
			mini = "dance_";
		}
		Bitmap body = null;
		for(int i=0; i<4; i++){
			id = getResources().getIdentifier(mini+String.valueOf(i+1), "drawable", mContext.getPackageName());
			body = BitmapFactory.decodeResource(this.getResources(), id, opt);
			body = Bitmap.createScaledBitmap(body, (int)(body.getWidth() * mScale), (int)(body.getHeight() * mScale), true);
			// Each frame is a square with the body's width as its side, painted hair first, then
			// body, then face.
			Bitmap mix = Bitmap.createBitmap(body.getWidth(), body.getWidth(), Bitmap.Config.ARGB_8888);
			Canvas offScreen = new Canvas(mix);
			offScreen.drawBitmap(hair, 0f, 0f, null);
			offScreen.drawBitmap(body, 0f, 0f, null);
			offScreen.drawBitmap(face, 0f, 0f, null);
			if(no == 0){
				mMini_tek[i] = mix;
			}else if(no == 1){
				mMini_run[i] = mix;
			}else if(no == 2){
				mMini_les[i] = mix;
			}else if(no == 3){
				mMini_liv[i] = mix;
			}
		}
		// Centres the mini on a 640*mScale-wide layout, not the view width, and resets it to its
		// default spot.
		int w = (int)(640 * mScale);
	    MINI_X_DEFAULT = (w-body.getWidth())/2;
		MINI_X = MINI_X_DEFAULT;
	    MINI_Y = MINI_Y_DEFAULT;
	}
	
	private void setFood(){
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		// Chooses one of four play items at random, each with two frames play<n>_1 and play<n>_2.
		mFoodImg = mRnd.nextInt(4)+1;
		int id;
		for(int i=0; i<2; i++){
			id = getResources().getIdentifier("play"+mFoodImg+"_"+(i+1), "drawable", mContext.getPackageName());	
			mFood[i] = BitmapFactory.decodeResource(this.getResources(), id, opt);
			mFood[i] = Bitmap.createScaledBitmap(mFood[i], (int)(mFood[i].getWidth() * mScale * FOOD_SCALE), (int)(mFood[i].getHeight() * mScale * FOOD_SCALE), true);
		}
	}
	
	private void setWaza(){
		// The attack image depends on M_ATTR (1–3) and M_IKUSEI of the stored idol; the second
		// image depends on M_IKUSEI only.
		int no = (Integer)Util.mMonstersInfo.get(PrefDAO.getMonsterId(mContext)-1).get(Util.M_IKUSEI);
		int attr = (Integer)Util.mMonstersInfo.get(PrefDAO.getMonsterId(mContext)-1).get(Util.M_ATTR);
		int id;
		String type = null;
		switch(attr){
		case 1:
			type = "1_";
			break;
		case 2:
			type = "2_";
			break;
		case 3:
			type = "3_";
			break;
		}
		id = getResources().getIdentifier("attack"+type+no, "drawable", mContext.getPackageName());
		mWaza[0] = BitmapFactory.decodeResource(this.getResources(), id);
		mWaza[0] = Bitmap.createScaledBitmap(mWaza[0], (int)(mWaza[0].getWidth() * mScale * WAZA_SCALE), (int)(mWaza[0].getHeight() * mScale * WAZA_SCALE), true);
		id = getResources().getIdentifier("attack2_"+no, "drawable", mContext.getPackageName());
		mWaza[1] = BitmapFactory.decodeResource(this.getResources(), id);
		mWaza[1] = Bitmap.createScaledBitmap(mWaza[1], (int)(mWaza[1].getWidth() * mScale * WAZA_SCALE), (int)(mWaza[1].getHeight() * mScale * WAZA_SCALE), true);
	}
	
	private void setVS(){
		mVS = BitmapFactory.decodeResource(this.getResources(), R.drawable.vs);
		mVS = Bitmap.createScaledBitmap(mVS, (int)(mVS.getWidth() * mScale * 0.6f), (int)(mVS.getHeight() * mScale * 0.6f), true);
	}
	
	/**
	 * Loads popup image zyoutai<no> at 30% of its scaled size; endAction uses 1 and, after a lost
	 * live, 3.
	 */
	private void setJotai(int no){
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		int id = getResources().getIdentifier("zyoutai"+no, "drawable", mContext.getPackageName());	
		mJotai = BitmapFactory.decodeResource(this.getResources(), id, opt);
		mJotai = Bitmap.createScaledBitmap(mJotai, (int)(mJotai.getWidth() * mScale * JOTAI_SCALE), (int)(mJotai.getHeight() * mScale * JOTAI_SCALE), true);
	}
	
	/**
	 * Loads the four ase images at 60% size and puts them back at their start offsets.
	 */
	private void setAse(){
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		int id;
		for(int i=0; i<4; i++){
			id = getResources().getIdentifier("ase"+(i+1), "drawable", mContext.getPackageName());	
			mAse[i] = BitmapFactory.decodeResource(this.getResources(), id, opt);
			mAse[i] = Bitmap.createScaledBitmap(mAse[i], (int)(mAse[i].getWidth() * mScale * U_SCALE), (int)(mAse[i].getHeight() * mScale * U_SCALE), true);
		}
		initAsePosition();
	}
	
	private void setAwa(){
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		int id;
		for(int i=0; i<2; i++){
			id = getResources().getIdentifier("awa"+(i+1), "drawable", mContext.getPackageName());	
			mToilet[i] = BitmapFactory.decodeResource(this.getResources(), id, opt);
			mToilet[i] = Bitmap.createScaledBitmap(mToilet[i], (int)(mToilet[i].getWidth() * mScale), (int)(mToilet[i].getHeight() * mScale), true);
		}
	}
	
	/**
	 * Advances every scene by one step; doDraw paints the result afterwards with the same state.
	 */
	private void setView(){
		if(mBackInit == 0){
			((MainActivity)mContext).removeBackImg();
			mBackInit = 1;
		}
		if(mBack[0] == null)setBack();
		// The bubble closes when its countdown ends or as soon as the stored status is no longer
		// 2.
		if(mCommentWait > 0){
			mCommentWait--;
			if(mCommentWait == 0 || PrefDAO.getStatus(mContext) != 2){
				((MainActivity)mContext).hideComment();
				mFace = 0;
			}
		}
		if(PrefDAO.getStatus(mContext) == 1){
			if(mEgg == null)setEgg();
			// Idle egg: each frame clears the overlays of the idol scenes, then bobs the egg up
			// 1*mScale to a 26*mScale peak and down 0.8*mScale, about 26+33 = 59 frames per cycle.
			if(mEggPattern == 1){
				mShowFood = 0;
				mShowJotai1 = 0;
				mShowJotai2 = 0;
				mShowAse = 0;
				mShowToilet = 0;
				mShowWaza = 0;
				mWhiteAlpha = 0;
				mScaleM = 1;
				mMini_run[0] = null;
				mMini_les[0] = null;
				mPaint.setAlpha(255);
				mPaintEgg.setAlpha(255);
				if(mEggReverse == 0){
					mEggY -= 1f*mScale;
					if(mEggY < EGG_Y-26*mScale){
						mEggY = EGG_Y-(26*mScale);
						mEggReverse = 1;
					}
				}else{
					mEggY += 0.8f*mScale;
					if(mEggY > EGG_Y){
						mEggY = EGG_Y;
						mEggReverse = 0;
					}
				}
				mMatrixEgg.reset();
				// Centred with the display width rather than the view's width.
				mMatrixEgg.postTranslate(((Util.getDisplayWidth(mContext)-mEgg.getWidth())/2), mEggY);
				// On a tap, the idol faces and the sparkles are loaded now, so the later hatch
				// frames only switch flags.
				if(mEggTouch == 1){
					mEggTouch = 0;
					mEggAction = 1;
					mEggWait = 15;
					mEggPattern = 2;
					setMonster(4,0);
					setMonster(1,1);
					setKirakira();
					setComment();
				}
			}else if(mEggPattern == 2){
				// Rocking script: steps 0–5 alternate 0 and 340 degrees, step 6 holds upright for
				// 31 frames, steps 7–11 alternate 0 and 20, and step 12 goes to stage 3. Each
				// other step lasts 2 frames.
				if(mEggWait == 0){
					if(mEggDegCnt == 0){
						mEggDeg = 0;
						mEggWait = 1;
					}if(mEggDegCnt == 1){
						mEggDeg = 340;
						mEggWait = 1;
						Sound.egg_motion.play();
					}if(mEggDegCnt == 2){
						mEggDeg = 0;
						mEggWait = 1;
					}if(mEggDegCnt == 3){
						mEggDeg = 340;
						mEggWait = 1;
						Sound.egg_motion.play();
					}if(mEggDegCnt == 4){
						mEggDeg = 0;
						mEggWait = 1;
					}if(mEggDegCnt == 5){
						mEggDeg = 340;
						mEggWait = 1;
						Sound.egg_motion.play();
					}if(mEggDegCnt == 6){
						mEggDeg = 0;
						mEggWait = 30;
					}if(mEggDegCnt == 7){
						mEggDeg = 20;
						mEggWait = 1;
						Sound.egg_motion.play();
					}if(mEggDegCnt == 8){
						mEggDeg = 0;
						mEggWait = 1;
					}if(mEggDegCnt == 9){
						mEggDeg = 20;
						mEggWait = 1;
						Sound.egg_motion.play();
					}if(mEggDegCnt == 10){
						mEggDeg = 0;
						mEggWait = 1;
					}if(mEggDegCnt == 11){
						mEggDeg = 20;
						mEggWait = 1;
						Sound.egg_motion.play();
					}if(mEggDegCnt == 12){
						mEggDeg = 0;
						mEggPattern = 3;
						mEggDegCnt = 0;
						mEggSwingCnt = 0;
						mEggWhiteCnt = 0;
						mReverse = 0;
						mEggWait = 30;
					}else{
						mEggDegCnt++;
					}
					mMatrixEgg.reset();
					// Rotates around the bottom centre, so the egg rocks on its base instead of
					// spinning.
					mMatrixEgg.postRotate(mEggDeg, mEgg.getWidth()/2, mEgg.getHeight());
					mMatrixEgg.postTranslate(((Util.getDisplayWidth(mContext)-mEgg.getWidth())/2), EGG_Y);
				}else{
					mEggWait--;
				}
			}else if(mEggPattern == 3){
				// The egg swings between -10 and +10 degrees every frame, and mEggSwingCnt counts
				// full swings. Sparkles start at 6 swings. From 20 swings on, the white overlay
				// rises by 17 per frame: 0, 17, ... 238 over 15 frames, then 255, which switches
				// to pattern 4.
				if(mEggWait == 0){
					switch(mEggDegCnt){
						case 0:
							mEggDeg = 350;
							break;
						case 1:
							Sound.egg_motion.play();
							mEggDeg = 10;
							break;
					}
					mMatrixEgg.reset();
					mMatrixEgg.postRotate(mEggDeg, mEgg.getWidth()/2, mEgg.getHeight());
					mMatrixEgg.postTranslate(((Util.getDisplayWidth(mContext)-mEgg.getWidth())/2), EGG_Y);
					switch(mEggDegCnt){
					case 0:
						mEggDegCnt = 1;
						break;
					case 1:
						mEggSwingCnt++;
						mEggDegCnt = 0;
						break;
					}
					if(mEggSwingCnt == 6){
						mShowKira = 1;
					}else if(mEggSwingCnt >= 20){
						mWhiteAlpha = mEggWhiteCnt*17;
						mEggWhiteCnt++;
					}
					if(mEggWhiteCnt == 15){
						mEggPattern = 4;
						mWhiteAlpha = 255;
						mPaintEgg.setAlpha(0);
						mEggWait = 20;
					}
				}else{
					mEggWait--;
				}
			}else if(mEggPattern == 4){
				// After the 20-frame white hold, the hatch is committed: the idol is centred, the
				// status becomes 2 through setBornParameters, and the born comment opens.
				if(mEggWait == 0){
					mShowKira = 0;
					Sound.ikusei_bgm.setVolume(0);
					Sound.egg_born.setVolumeNormalListener();
					Sound.egg_born.start();
					monsterInitPosition(1);
					mMatrix.reset();
					mMatrix.postTranslate(PX, PY);
					setBornParameters();
					setComment();
					setCommentNoAndFace(0, "born");
					((MainActivity)mContext).showComment(0);
					mStartComment = 1;
					((MainActivity)mContext).setLimitTimer();
					((MainActivity)mContext).setManpukuStamina();
					((MainActivity)mContext).setLifePowerShitsuke();
					mEggAction = 0;
					mEggPattern = 1;
					// 220 frames, about 12 s, of idle before the first walk.
					mWait = 220;
					mImgReverse = 1;
					Toast.makeText(mContext, "アイドルの卵から\n"+Util.mMonstersInfo.get(PrefDAO.getMonsterId(mContext)-1).get(Util.M_NAME)+"ちゃんが生まれたよ！", Toast.LENGTH_LONG).show();
				}else{
					mEggWait--;
				}
			}
		}else if(PrefDAO.getStatus(mContext) >= 2){
			// First frame for an idol that was already hatched: loads its faces and places it,
			// keeping an earlier PX and PY if both are non-zero.
			if(mMonster[0] == null){
				setMonster(4,0);
				setMonster(1,1);
				monsterInitPosition(0);
				setComment();
			}
			// Greeting chosen once per surface: start_down when fullness is below 6, otherwise
			// start_up, and none while an evolution is pending.
			if(mStartComment == 0){
				if(mShinka == 0 && PrefDAO.getMonsterShinka(mContext) == 0){
					if(PrefDAO.getManpuku(mContext) < 6){
						setCommentNoAndFace(1, "start_down");
						((MainActivity)mContext).showComment(1);
					}else{
						setCommentNoAndFace(1, "start_up");
						((MainActivity)mContext).showComment(1);
					}
				}
				mStartComment = 1;
			}
			// Enemy minis use id 0; the player's run and lesson minis use the stored id.
			if(mMini_tek[0] == null)setMini(0,1); //テキ
			if(mMini_run[0] == null)setMini(1,0); //ミニ
			if(mMini_les[0] == null)setMini(2,0); //ミニ
			// The idol's matrix is rebuilt every frame: breathAction scales it, then it is moved
			// to PX, PY after the pattern code runs.
			mMatrix.reset();
			// Idle: after mWait frames the idol walks by VX each frame until the planned distance
			// is covered, then setNextPattern plans the next walk and wait.
			if(mPattern == 1){
				if(mShinka == 0){
					breathAction(0,0);
					if(mWait == 0){
						moveAction();
						if(mMoveCnt*mMoveSpeed >= mMoveDis){
							setNextPattern();
						}
					}else{
						mWait--;
					}
				}else if(mShinka == 1){
					monsterInitPosition(1);
					mShinkaAction = 1;
					mPattern = 2;
					mWait = 90;
					mWhiteAlpha = 0;
					mShinkaCnt = 0;
					mShinkaPattern = 0;
					setShinkaMonster();
				}
			}else if(mPattern == 2){
				// Whitening: alpha = 8*count for counts 0–29, i.e. 0 to 232, then 255 held for 20
				// frames.
				if(mShinkaPattern == 0){
					if(mWait == 0){
						mShowWhite = 1;
						mWhiteAlpha = mShinkaCnt*8;
						if(mShinkaCnt == 30){
							mWhiteAlpha = 255;
							mWait = 20;
							mShinkaPattern = 1;
						}else{
							mShinkaCnt++;
						}
					}else{
						mWait--;
					}
				}else if(mShinkaPattern == 1){
					// Swap: the new idol's faces are loaded after setShinkaParameters runs, so
					// they follow whatever id PrefDAO returns by then; M_IKUSEI 2 picks grow2, any
					// other value grow4.
					if(mWait == 0){
						mShowWhite = 0;
						mWait = 110;
						mShinka = 0;
						mPattern = 1;
						mShinkaAction = 0;
						mShinkaMaeAto = 0;
						mShinkaMonster = null;
						Sound.ikusei_bgm.setVolume(0);
						Sound.shinka_finish = new Sound._MP(MediaPlayer.create(mContext, R.raw.shinka_finish));
						Sound.shinka_finish.setVolumeNormalListener();
						Sound.shinka_finish.start();
						setShinkaParameters();
						setMonster(4,0);
						setMonster(1,1);
						setComment();
						int ikusei = (Integer)Util.mMonstersInfo.get(PrefDAO.getMonsterId(mContext)-1).get(Util.M_IKUSEI);
						if(ikusei == 2)setCommentNoAndFace(0, "grow2");
						else setCommentNoAndFace(0, "grow4");
						((MainActivity)mContext).showComment(0);
						mStartComment = 1;
						MainActivity.ACTION = 0;
						Toast.makeText(mContext, "おめでとう！\n"+Util.mMonstersInfo.get(PrefDAO.getMonsterId(mContext)-1).get(Util.M_NAME)+" に進化したよ！", Toast.LENGTH_LONG).show();
					}else{
						mWait--;
					}
				}
			}else if(mPattern == 3){
				// Feeding: stage 0 resets the cycle on the first dragged frame, and stage 1 runs
				// 16-step play cycles with a 14-frame pause before each.
				breathAction(0,0);
				if(mFoodPattern == 0){
					mPaintFood.setAlpha(255);
					mFace = 0;
					mFoodCnt = 1;
					mFoodPattern = 1;
					mWait = 14;
					mFoodNo = 0;
					mPlayCnt = 0;
					mPlayComment = 0;
				}else if(mFoodPattern == 1){
					// Ends only when both play cycles are done and the finger has lifted.
					if(mPlayCnt == 2 && mUp == 1){
						endAction();
					}else{
						if(mWait == 0){
							if(mPlayComment == 0){
								switch(mFoodImg){
								case 1:
									setCommentNoAndFace(1, "play_hand");
									break;
								case 2:
									setCommentNoAndFace(1, "play_water");
									break;
								case 3:
									setCommentNoAndFace(1, "play_cat");
									break;
								case 4:
									setCommentNoAndFace(1, "play_kiss");
									break;
								}
								((MainActivity)mContext).showComment(1);
								mPlayComment = 1;
							}
			     			// On steps 4, 8, 12 and 16 the face switches to slot 2 and the item
			     			// frame toggles; the sound plays on the toggle to frame 1, i.e. steps
			     			// 4 and 12.
			     			if(mFoodCnt%4 == 0){
			     				mFace = 2;
				     			if(mFoodNo == 0){
									Util.playSound(mFoodImg);
			     					mFoodNo = 1;
			     				}else{
			     					mFoodNo = 0;
			     				}
			     			}
							// After step 16, the cycle counter rises towards its cap of 2 and the
							// next cycle waits 14 frames.
							if(mFoodCnt == 16){
			     				if(mPlayCnt < 2)mPlayCnt++;
								mWait = 16;
								mFoodCnt = 1;
								mFace = 0;
								mFoodNo = 0;
								mWait = 14;
							}else{
								mFoodCnt++;
							}
						}else{
							mWait--;
						}
					}
				}
			}else if(mPattern == 4){
				// Run: stage 1 starts a 10-frame fade, and stage 2 fades the idol by
				// 25.5*(wait-1), 229 down to 0, before the mini and run_bgm take over for 230
				// frames.
				breathAction(0,0);
				if(mRunPattern == 1){
					mWait = 10;
					mRunPattern = 2;
				}else if(mRunPattern == 2){
					if(mWait == 0){
						mPaint.setAlpha(0);
						mPaintAse.setAlpha(0);
						mPaintMini.setAlpha(0);
						monsterInitPosition(1);
						mRunPattern = 3;
						mWait = 230;
						mBackReverse = 0;
						mShowMini = 1;
						Sound.egg_born.removeVolumeNormalListener();
						Sound.ikusei_bgm.setVolume(0);
						if(Sound.run_bgm != null) Sound.run_bgm.release();
						Sound.run_bgm = new Sound._MP(MediaPlayer.create(mContext, R.raw.run_bgm));
						Sound.run_bgm.start();
					}else{
						mPaint.setAlpha((int) (25.5f*(mWait-1)));
						mPaintAse.setAlpha((int) (25.5f*(mWait-1)));
						mWait--;
					}
				}else if(mRunPattern == 3){
					if(mWait == 0){
						mRunPattern = 4;
						mWait = 10;
					}else{
						// Every 7 frames the mini advances one frame, bobs ±5*mScale and the two
						// run backgrounds swap.
						if(mWait%7 == 0){
							mMiniNo++;
							if(mMiniNo == 4)mMiniNo = 0;
							if(mMiniNo == 0 || mMiniNo == 2){
								MINI_Y += 5*mScale;
							}else{
								MINI_Y -= 5*mScale;
							}
							if(mBackReverse == 0){
								mBackNo = 1;
								mBackReverse = 1;
							}else{
								mBackNo = 2;
								mBackReverse = 0;
							}
						}
						// The mini fades in over the first 30 frames: alpha 8.5*(230-wait) goes 0
						// to 255.
						if(mWait >= 200){
				    		mPaintMini.setAlpha((int) (8.5f*(230-mWait)));
				    	}if(mWait == 200){
				    		mPaintMini.setAlpha(255);
				    	}
						mWait--;
					}
				}else if(mRunPattern == 4){
					// Stage 4 fades the mini out by 25.5*wait over 10 frames; stage 5 fades the
					// idol back by 17*(15-wait), 0 to 238, and endAction restores 255.
					if(mWait == 0){
						mShowMini = 0;
						mWait = 15;
						mRunPattern = 5;
						mBackNo = 0;
						mFace = 2;
					}else{
						mPaintMini.setAlpha((int) (25.5f*mWait));
						mWait--;
					}
				}else if(mRunPattern == 5){
					if(mWait == 0){
						endAction();
					}else{
						mPaint.setAlpha((int) (17.0f*(15.0f-mWait)));
						mPaintAse.setAlpha((int) (17.0f*(15.0f-mWait)));
						mWait--;
					}
				}
			}else if(mPattern == 5){
				breathAction(0,0);
				// Bath setup: a looping sound, and seven bubbles starting below the bottom edge,
				// 18*mScale apart; e.g. bubble 2 starts at x 450–499 times mScale.
				if(mToiletPattern == 1){
					if(Sound.toilet != null) Sound.toilet.release();
					Sound.toilet = new Sound._MP(MediaPlayer.create(mContext, R.raw.toilet));
					Sound.toilet._mp.setLooping(true);
					Sound.toilet.start();
					mFace = 0;
					mToiletWait = 15;
					mToiletPattern = 2;
					mShowToilet = 1;
					mBackNo = 1;
					for(int i=0; i<TOILET_PX.length; i++){
						TOILET_PY[i] = getHeight()+18f*mScale*i;
						if(i == 0){
							TOILET_PX[i] = (mRnd.nextInt(50)-100)*mScale;
						}else if(i == 2){
							TOILET_PX[i] = (mRnd.nextInt(50)+450)*mScale;
						}else if(i == 3){
							TOILET_PX[i] = (mRnd.nextInt(50)+200)*mScale;
						}else if(i == 4){
							TOILET_PX[i] = (mRnd.nextInt(100)+400)*mScale;
						}else if(i == 5){
							TOILET_PX[i] = (mRnd.nextInt(100)+150)*mScale;
						}else if(i == 6){
							TOILET_PX[i] = (mRnd.nextInt(100)-150)*mScale;
						}else{
							TOILET_PX[i] = (mRnd.nextInt(750)-200)*mScale;
						}
						mToiletReverse[i] = mRnd.nextInt(2);
						mToiletNo[i] = mRnd.nextInt(2);
					}
				}else if(mToiletPattern == 2){
					if(mToiletWait == 0){
						for(int i=0; i<TOILET_PX.length; i++){
							// Each bubble rises TOILET_SPEED per frame and steps 5*mScale
							// sideways, turning when its sway counter leaves 0–5.
							TOILET_PY[i] = TOILET_PY[i]-TOILET_SPEED;
							if(mToiletReverse[i] == 0){
								TOILET_PX[i] = TOILET_PX[i]-5*mScale;
								mToiletMove[i]--;
							}else{
								TOILET_PX[i] = TOILET_PX[i]+5*mScale;
								mToiletMove[i]++;
							}
							if(mToiletMove[i] < 0){
								mToiletReverse[i] = 1;
							}else if(mToiletMove[i] > 5){
								mToiletReverse[i] = 0;
							}
						}
						// The rise ends when bubble 4 passes 65% of the view's height.
						if(TOILET_PY[4] < getHeight()*0.65f){
							mToiletWait = 20;
							mToiletPattern = 3;
						}
					}else{
						mToiletWait--;
					}
				}else if(mToiletPattern == 3){
					if(mToiletWait == 0){
						// With ase shown, the four images slide apart by ASE_SPEED per frame and
						// the bath ends when all are off-screen; otherwise it ends after 10 more
						// frames.
						if(mShowAse == 1){
							mFace = 1;
							mAseX[0] -= ASE_SPEED;
							mAseX[1] += ASE_SPEED;
							mAseX[2] -= ASE_SPEED;
							mAseX[3] += ASE_SPEED;
							if(mAseX[0]+mAse[0].getWidth() < 0 && mAseX[1] > getWidth() && mAseX[2]+mAse[0].getWidth() < 0 && mAseX[3] > getWidth()){
								endAction();
							}
						}else{
							mToiletWait = 10;
							mToiletPattern = 4;
						}
					}else{
						mToiletWait--;
					}
				}else if(mToiletPattern == 4){
					if(mToiletWait == 0){
						endAction();
					}else{
						mToiletWait--;
					}
				}
			}else if(mPattern == 6){
				// Lesson: the same fade as the run. From wait 180 the attack sweeps left to right,
				// with a sound on each of three passes, then it is parked past the right edge.
				mWazaMatrix.reset();
				breathAction(0,0);
				if(mRunPattern == 1){
					mWait = 10;
					mRunPattern = 2;
					mWazaNo = 0;
					WAZA_PX = 0-mWaza[0].getWidth();
					WAZA_PY = MINI_Y;
				}else if(mRunPattern == 2){
					if(mWait == 0){
						mPaint.setAlpha(0);
						mPaintAse.setAlpha(0);
						mPaintMini.setAlpha(0);
						monsterInitPosition(1);
						mRunPattern = 3;
						mWait = 200;
						mBackReverse = 0;
						mShowMini = 1;
						mShowWaza = 1;
						mBackNo = 1;
						Sound.egg_born.removeVolumeNormalListener();
						Sound.ikusei_bgm.setVolume(0);
						if(Sound.lesson_bgm != null) Sound.lesson_bgm.release();
						Sound.lesson_bgm = new Sound._MP(MediaPlayer.create(mContext, R.raw.lesson_bgm));
						Sound.lesson_bgm.start();
					}else{
						mPaint.setAlpha((int) (25.5f*(mWait-1)));
						mPaintAse.setAlpha((int) (25.5f*(mWait-1)));
						mWait--;
					}
				}else if(mRunPattern == 3){
					if(mWait == 0){
						mRunPattern = 4;
						mWait = 10;
					}else{
						if(mWazaCnt < 3){
							if(mWait <= 180){
								if(mWait == 180)Util.getAttackSound(mContext).play();
								WAZA_PX += WAZA_SPEED;
								if(WAZA_PX > getWidth()){
									WAZA_PX = 0-mWaza[0].getWidth();
									mWazaCnt++;
									if(mWazaCnt < 3)Util.getAttackSound(mContext).play();
								}
							}
						}
						if(mWazaCnt == 3)WAZA_PX = getWidth()+1;
						// Bobbing steps -6, +3, 0, +3 times mScale every 7 frames, a net change of
						// 0 per four steps.
						if(mWait%7 == 0){
							mMiniNo++;
							if(mMiniNo == 4)mMiniNo = 0;
							if(mMiniNo == 0){
								MINI_Y -= 6*mScale;
							}else if(mMiniNo == 1){
								MINI_Y += 3*mScale;
							}else if(mMiniNo == 3){
								MINI_Y += 3*mScale;
							}
						}
						// The mini fades in over the first 30 frames, wait 200 down to 170.
						if(mWait >= 170){
				    		mPaintMini.setAlpha((int) (8.5f*(200-mWait)));
				    	}if(mWait == 170){
				    		mPaintMini.setAlpha(255);
				    	}
						mWait--;
					}
				}else if(mRunPattern == 4){
					if(mWait == 0){
						mShowMini = 0;
						mWait = 10;
						mRunPattern = 5;
						mBackNo = 0;
						mFace = 2;
					}else{
						mPaintMini.setAlpha((int) (25.5f*mWait));
						mWait--;
					}
				}else if(mRunPattern == 5){
					if(mWait == 0){
						endAction();
					}else{
						mPaint.setAlpha((int) (25.5f*(10.0f-mWait)));
						mPaintAse.setAlpha((int) (25.5f*(10.0f-mWait)));
						mWait--;
					}
				}
				mWazaMatrix.postTranslate(WAZA_PX, WAZA_PY);
			}else if(mPattern == 7){
				mWazaMatrix.reset();
				mWazaMatrix2.reset();
				breathAction(0,0);
				// The live backgrounds alternate every 7 frames during stages 3 to 9.
				if(mLiveCnt%7 == 0 && mRunPattern >= 3 && mRunPattern < 10){
					if(mBackReverse == 0){
						mBackNo = 1;
						mBackReverse = 1;
					}else{
						mBackNo = 2;
						mBackReverse = 0;
					}
				}
				mLiveCnt++;
				if(mRunPattern == 1){
					if(mVS == null)setVS();
					mEnemyReverse = 0;
					mEnemyReverse2 = 0;
					mWait = 10;
					mRunPattern = 2;
					mWazaNo = 0;
					WAZA_PX = 0-mWaza[0].getWidth();
					WAZA_PY = MINI_Y;
				}else if(mRunPattern == 2){
					// After the idol fades, the player mini starts LIVE_MARGIN off the left edge,
					// the enemy the same distance past its right spot, and the VS mark is centred
					// at 340*mScale.
					if(mWait == 0){
						mPaint.setAlpha(0);
						mPaintAse.setAlpha(0);
						mPaintMini.setAlpha(0);
						mPaintEnemy.setAlpha(0);
						mPaintVS.setAlpha(0);
						monsterInitPosition(1);
						MINI_X = 0-LIVE_MARGIN;
						MINI_Y = MINI_Y_DEFAULT;
						ENEMY_PX = getWidth()-mMini_tek[0].getWidth()+LIVE_MARGIN;
						ENEMY_PY = MINI_Y_DEFAULT;
						VS_PX = (getWidth()-mVS.getWidth())/2;
						VS_PY = 340*mScale;
						mRunPattern = 3;
						mWait = 30;
						mShowMini = 1;
						mShowVS = 1;
						mShowEnemy = 1;
						mShowWaza = 1;
						mShowTeki = 0;
						Sound.egg_born.removeVolumeNormalListener();
						Sound.ikusei_bgm.setVolume(0);
						if(Sound.battle_bgm != null) Sound.battle_bgm.release();
						Sound.battle_bgm = new Sound._MP(MediaPlayer.create(mContext, R.raw.battle_bgm));
						Sound.battle_bgm.start();
					}else{
						mPaint.setAlpha((int) (25.5f*(mWait-1)));
						mPaintAse.setAlpha((int) (25.5f*(mWait-1)));
						mWait--;
					}
				}else if(mRunPattern == 3){
					// Mini, enemy and VS fade in with alpha 8*(30-wait), up to 232, then 255.
					if(mWait == 0){
						mPaintMini.setAlpha(255);
						mPaintEnemy.setAlpha(255);
						mPaintVS.setAlpha(255);
						mRunPattern = 4;
						mWait = 50;
					}else{
						mPaintMini.setAlpha((30-mWait)*8);
						mPaintEnemy.setAlpha((30-mWait)*8);
						mPaintVS.setAlpha((30-mWait)*8);
						mWait--;
					}
				}else if(mRunPattern == 4){
					// In the last 24 frames all three slide right by diff per frame, so the mini
					// moves 24*diff = MINI_X_DEFAULT+LIVE_MARGIN to its default spot while enemy
					// and VS fade by 10*wait.
					float diff = (MINI_X_DEFAULT+LIVE_MARGIN)/24;
					if(mWait == 0){
						mRunPattern = 5;
						mWait = 120;
						mShowVS = 0;
						mShowEnemy = 0;
					}else{
						if(mWait <= 24){
							MINI_X += diff;
							ENEMY_PX += diff;
							VS_PX += diff;
							mPaintEnemy.setAlpha(mWait*10);
							mPaintVS.setAlpha(mWait*10);
						}
						mWait--;
					}
				}else if(mRunPattern == 5){
					// The idol's attack sweeps left to right twice from wait 100, then it is
					// parked at the right edge.
					if(mWait == 0){
						mRunPattern = 6;
						mWait = 10;
					}else{
						if(mWazaCnt < 2){
							if(mWait <= 100){
								if(mWait == 100){
									Util.getAttackSound(mContext).play();
								}
								WAZA_PX += WAZA_SPEED;
								if(WAZA_PX > getWidth()){
									WAZA_PX = 0-mWaza[0].getWidth();
									mWazaCnt++;
									if(mWazaCnt < 2)Util.getAttackSound(mContext).play();
								}
							}
						}
						if(mWazaCnt == 2)WAZA_PX = getWidth();
						if(mWait%7 == 0){
							mMiniNo++;
							if(mMiniNo == 4)mMiniNo = 0;
							if(mMiniNo == 0){
								MINI_Y -= 6*mScale;
							}else if(mMiniNo == 1){
								MINI_Y += 3*mScale;
							}else if(mMiniNo == 3){
								MINI_Y += 3*mScale;
							}
						}
						mWait--;
					}
				}else if(mRunPattern == 6){
					// After the mini fades over 10 frames, the enemy mini and attack image 1 take
					// over.
					if(mWait == 0){
						mWait = 130;
						mRunPattern = 7;
						mShowTeki = 1;
						WAZA_PX = getWidth();
						MINI_Y = MINI_Y_DEFAULT;
						mWazaNo = 1;
						mWazaCnt = 0;
					}else{
						mWait--;
	    				mPaintMini.setAlpha((int) (25.5f*mWait));
					}
				}else if(mRunPattern == 7){
					if(mWait == 0){
						mRunPattern = 8;
						mWait = 10;
					}else{
						// Mirrors the enemy's attack around its centre so it faces left while it
						// sweeps right to left twice; the enemy mini fades in between wait 120 and
						// 90.
						mWazaMatrix.postScale(-1.0f, 1.0f, mWaza[0].getWidth()/2, mWaza[0].getHeight()/2);
						if(mWazaCnt < 2){
							if(mWait <= 100){
								if(mWait == 100){
									Util.getAttackSound(mContext).play();
								}
								WAZA_PX -= WAZA_SPEED;
								if(WAZA_PX < 0-mWaza[0].getWidth()){
									WAZA_PX = getWidth();
									mWazaCnt++;
									if(mWazaCnt < 2)Util.getAttackSound(mContext).play();
								}
							}
						}
						if(mWazaCnt == 2)WAZA_PX = getWidth();
						if(mWait%7 == 0){
							mMiniNo++;
							if(mMiniNo == 4)mMiniNo = 0;
							if(mMiniNo == 0){
								MINI_Y -= 6*mScale;
							}else if(mMiniNo == 1){
								MINI_Y += 3*mScale;
							}else if(mMiniNo == 3){
								MINI_Y += 3*mScale;
							}
						}
						if(mWait >= 90 && mWait <= 120){
				    		mPaintMini.setAlpha((int) (8.5f*(120-mWait)));
				    	}if(mWait == 90){
				    		mPaintMini.setAlpha(255);
				    	}
						mWait--;
					}
				}else if(mRunPattern == 8){
					// After a 10-frame fade, both attacks are placed at opposite edges and drawn
					// together.
					if(mWait == 0){
						mShowWaza = 2;
						mRunPattern = 9;
						mEnemyCount = 0;
						mWazaCnt = 0;
						WAZA_PX = 0-mWaza[0].getWidth();
						WAZA_PY = MINI_Y;
						WAZA_PX2 = getWidth(); //勝ち負け関係なく右の槍は右半分から出てくる
						WAZA_PY2 = MINI_Y;
					}else{
						mWait--;
	    				mPaintMini.setAlpha((int) (25.5f*mWait));
					}
				}else if(mRunPattern == 9){
					mWazaMatrix2.postScale(-1.0f, 1.0f, mWaza[0].getWidth()/2, mWaza[0].getHeight()/2);
					// The attacks close in until they overlap by 220*mScale, 110*mScale from each
					// side.
					if(WAZA_PX+mWaza[0].getWidth()-110*mScale < WAZA_PX2+110*mScale){
						WAZA_PX += WAZA_SPEED;
						WAZA_PX2 -= WAZA_SPEED;
					}else{
						// In the clash, both shake 8*mScale vertically each frame. They push
						// forward 28 frames, back 56 and forward 28 at WAZA_SPEED/10, a net drift
						// of 0.
						if(mEnemyReverse2 == 0){
							mEnemyReverse2 = 1;
							WAZA_PY += 8*mScale;
							WAZA_PY2 += 8*mScale;
						}else{
							mEnemyReverse2 = 0;
							WAZA_PY -= 8*mScale;
							WAZA_PY2 -= 8*mScale;
						}
						// After three pushes the result is shown: mShowTeki picks the mini doDraw
						// draws next, 1 after a win and 0 after a loss.
						if(mEnemyCount == 3){
							if(win_lose == 0){
								mShowTeki = 1;
							}else{
								mShowTeki = 0;
							}
							mPaintWaza.setAlpha(0);
							mShowWaza = 1;
							mWait = 40;
							mRunPattern = 10;
						}else{
							if(mEnemyReverse == 0){
								if(mEnemyCount == 2){
									// During the last push the attacks fade: alpha (28-step)*9
									// goes 252 down to 9.
									mPaintWaza.setAlpha((28-mWazaCnt)*9);
								}
								if(mEnemyCount == 0 && mWazaCnt == 0){
									Sound.battle_col.play();
								}
								if(mWazaCnt == 28){
									mEnemyReverse = 1;
									mWazaCnt = 0;
									mEnemyCount++;
								}else{
									WAZA_PX += WAZA_SPEED/10;
									WAZA_PX2 += WAZA_SPEED/10;
									mWazaCnt++;
								}
							}else{
								if(mWazaCnt == 0){
									Sound.battle_col.play();
								}if(mWazaCnt == 28){
									Sound.battle_col.play();
								}if(mWazaCnt == 56){
									mEnemyReverse = 0;
									mWazaCnt = 0;
									mEnemyCount++;
								}else{
									WAZA_PX -= WAZA_SPEED/10;
									WAZA_PX2 -= WAZA_SPEED/10;
									mWazaCnt++;
								}
							}
						}
					}
				}else if(mRunPattern == 10){
					// The mini fades in over the last 30 of 40 frames, then the final attack
					// leaves from the left with image 0 on a win or from the right with image 1 on
					// a loss.
					if(win_lose == 0){
						if(mWait == 0){
							mPaintWaza.setAlpha(255);
							mPaintMini.setAlpha(255);
							WAZA_PX = 0-mWaza[0].getWidth();
							mWazaNo = 0;
							mRunPattern = 11;
							Util.getAttackSound(mContext).play();
						}else{
							if(mWait <= 30){
								mPaintMini.setAlpha((30-mWait)*8);
							}
							mWait--;
						}
					}else{
						if(mWait == 0){
							mPaintWaza.setAlpha(255);
							mPaintMini.setAlpha(255);
							WAZA_PX = getWidth();
							mWazaNo = 1;
							mRunPattern = 11;
							Util.getAttackSound(mContext).play();
						}else{
							if(mWait <= 30){
								mPaintMini.setAlpha((30-mWait)*8);
							}
							mWait--;
						}
					}
				}else if(mRunPattern == 11){
					if(win_lose == 0){
						mWazaMatrix.postScale(1.0f, 1.0f, mWaza[0].getWidth()/2, mWaza[0].getHeight()/2);
						// The final attack stops past 75% of the width minus its own width on a
						// win, or before 25% on a loss, and the hit sound plays.
						WAZA_PX += WAZA_SPEED;
						if(WAZA_PX > getWidth()*0.75f-mWaza[0].getWidth()){
							mShowWaza = 0;
							mRunPattern = 12;
							Util.getHitSound(mContext).play();
						}
					}else{
						mWazaMatrix.postScale(-1.0f, 1.0f, mWaza[0].getWidth()/2, mWaza[0].getHeight()/2);
						WAZA_PX -= WAZA_SPEED;
						if(WAZA_PX < getWidth()*0.25f){
							mShowWaza = 0;
							mRunPattern = 12;
							Util.getHitSound(mContext).play();
						}
					}
				}else if(mRunPattern == 12){
					// For 30 frames mini and enemy shake ±6*mScale; after frame 15 the mini's
					// alpha switches between 0 and 255 on even frames.
					if(mEnemyReverse == 0){
						mEnemyReverse = 1;
						MINI_X -= 6*mScale;
						ENEMY_PX -= 6*mScale;
					}else{
						mEnemyReverse = 0;
						MINI_X += 6*mScale;
						ENEMY_PX += 6*mScale;
					}
					mEnemyCount++;
					if(mEnemyCount == 30){
						mPaint.setAlpha(0);
						mPaintEnemy.setAlpha(0);
						mRunPattern = 13;
						mWait = 10;
						mShowMini = 0;
						mBackNo = 0;
						mFace = 2;
					}else if(mEnemyCount > 15 && mEnemyCount%2 == 0){
						if(mEnemyReverse == 0){
							mEnemyReverse = 1;
		    				mPaintMini.setAlpha(0);
						}else{
							mEnemyReverse = 0;
							mPaintMini.setAlpha(255);
						}
					}
				}else if(mRunPattern == 13){
					// The idol fades back by 25.5*(10-wait) before endAction.
					if(mWait == 0){
						endAction();
					}else{
						mPaint.setAlpha((int) (25.5f*(10.0f-mWait)));
						mPaintAse.setAlpha((int) (25.5f*(10.0f-mWait)));
						mWait--;
					}
				}
				// The attack matrices are moved last, so any mirror set above flips the image
				// about its own centre first.
				mWazaMatrix.postTranslate(WAZA_PX, WAZA_PY);
				mWazaMatrix2.postTranslate(WAZA_PX2, WAZA_PY2);
			}
			mMatrix.postTranslate(PX, PY);
			// The ase images fall 3*mScale per frame for 28 frames while alpha 9.107142*(28-count)
			// drops from 255, rest until count 48, then restart.
			if(mShowAse == 1 && mShowMini == 0){
				if(mAseCnt == 48){
					mAseCnt = 0;
					initAsePosition();
					mPaintAse.setAlpha(255);
				}else{
					if(mAseCnt < 28){
						for(int i=0; i<4; i++){
							mAseY[i] += 3*mScale;
							mPaintAse.setAlpha((int) (9.107142f*(28.0f-mAseCnt)));
						}
					}
					mAseCnt++;
				}
			}
			// The popup starts centred on the idol and three quarters down, drifts by JOTAI_VX and
			// JOTAI_VY per frame, and grows from scale 0.2 to 0.98.
			if(mJotaiWait > 0){
				JOTAI_PX = (float)(PX+(mMonster[0].getWidth()-mJotai.getWidth())/2+JOTAI_VX*(JOTAI_WAIT-mJotaiWait));
				JOTAI_PY = (float)(PY+(mMonster[0].getHeight()-mJotai.getHeight())*0.75f+JOTAI_VY*(JOTAI_WAIT-mJotaiWait));
				if(mJotaiWait > JOTAI_WAIT/4*3){
					mPaintJotai.setAlpha(255);
				}else{
					// Integer division gives 255/30 = 8, so after the first 10 opaque frames alpha
					// falls 8 per frame from 240.
					mPaintJotai.setAlpha(255/(JOTAI_WAIT/4*3)*mJotaiWait);
				}
				mJotaiMatrix.reset();
				mJotaiMatrix.postScale(0.2f+0.8f/JOTAI_WAIT*(JOTAI_WAIT-mJotaiWait), 0.2f+0.8f/JOTAI_WAIT*(JOTAI_WAIT-mJotaiWait) , mJotai.getWidth()/2, mJotai.getHeight()/2);
				mJotaiMatrix.postTranslate(JOTAI_PX, JOTAI_PY);
				jotaiWait();
			}
		}
	}
	
    /**
     * Paints in this order: background, egg or mini and idol, overlays, footer, sparkles with
     * white, attacks, evolution white.
     */
    private void doDraw(){        
		mCanvas.drawBitmap(mBack[mBackNo], 0, 0, null);
		// Status 0 drops the egg and idol bitmaps, so setView reloads them when the status rises
		// again.
		if(PrefDAO.getStatus(mContext) == 0){
			mEgg = null;
    		mMonster = new Bitmap[3];
		}else if(PrefDAO.getStatus(mContext) == 1){
			mCanvas.drawBitmap(mEgg,mMatrixEgg,mPaintEgg);
		}else if(PrefDAO.getStatus(mContext) >= 2){
			if(mShowMini == 1){
				if(mPattern == 4){
					mCanvas.drawBitmap(mMini_run[mMiniNo], MINI_X, MINI_Y, mPaintMini); 
				}else if(mPattern == 6){
					mCanvas.drawBitmap(mMini_les[mMiniNo], MINI_X, MINI_Y, mPaintMini);
				}else if(mPattern == 7){
					if(mShowTeki == 0){
						mCanvas.drawBitmap(mMini_les[mMiniNo], MINI_X, MINI_Y, mPaintMini);
					}else{
						mCanvas.drawBitmap(mMini_tek[mMiniNo], MINI_X, MINI_Y, mPaintMini);
					}
				}
			}
			if(mPattern != 2){
				mCanvas.drawBitmap(mMonster[mFace], mMatrix, mPaint);
			}else if(mPattern == 2){
				if(mShinkaMaeAto == 0)mCanvas.drawBitmap(mMonster[0], mMatrix, mPaint);
				else mCanvas.drawBitmap(mShinkaMonster, mMatrix, mPaint);
			}
			// With MonsterU set, the faces are reloaded with overlay 3 once, on the frame mShowAse
			// turns from 0 to 1.
			if(PrefDAO.getMonsterU(mContext) != 0){
				if(mShowAse == 0){
					setMonster(3,0);
					setMonster(1,1);
				}
				if(mAse[0] == null)setAse();
				mShowAse = 1;
			}
			if(mShowAse == 1 && mShowMini == 0){
				for(int i=0; i<4; i++){
					mCanvas.drawBitmap(mAse[i], PX+mAseX[i], PY+mAseY[i], mPaintAse);
				}
			}
			if(mShowToilet == 1){
				for(int i=0; i<TOILET_PX.length; i++){
					mCanvas.drawBitmap(mToilet[mToiletNo[i]], TOILET_PX[i], TOILET_PY[i], null);
				}
			}
			if(mShowJotai1 == 1){
				mCanvas.drawBitmap(mJotai, mJotaiMatrix, mPaintJotai);
			}
			if(mShowJotai2 == 1){
				mCanvas.drawBitmap(mJotai, PX+mMonster[0].getWidth()-240*mScale, PY-mJotai.getHeight()*0.1f, null);
			}
			if(mShowFood == 1){
				mCanvas.drawBitmap(mFood[mFoodNo], FOOD_PX, FOOD_PY, mPaintFood);
			}
			if(mShowEnemy == 1){
				mCanvas.drawBitmap(mMini_tek[0], ENEMY_PX, ENEMY_PY, mPaintEnemy);
			}
			if(mShowVS == 1){
				mCanvas.drawBitmap(mVS, VS_PX, VS_PY, mPaintVS);
			}
			if(mShowWaza == 1){
				mCanvas.drawBitmap(mWaza[mWazaNo], mWazaMatrix, mPaintWaza);
			}else if(mShowWaza == 2){
				mCanvas.drawBitmap(mWaza[1], mWazaMatrix2, mPaintWaza);
				mCanvas.drawBitmap(mWaza[0], mWazaMatrix, mPaintWaza);
			}
		}
		// A button is highlighted while pressed. It is dimmed when the status is not 2, an action
		// runs, or stamina is below the limits onTouchEvent checks.
		for(int i=0; i<mFooterBtn.length; i++){
			if(i == mTouch){
				mCanvas.drawBitmap(mFooterBtn[i][1], L_MARGIN + (mFooterBtn[i][1].getWidth()+R_MARGIN)*i, getHeight()-mFooterBtn[i][1].getHeight(), null);
			}else{
				if(PrefDAO.getStatus(mContext) == 2 && MainActivity.ACTION == 0){
					if((i == 1 || i == 2)&& PrefDAO.getStamina(mContext) == 0){
						mCanvas.drawBitmap(mFooterBtn[i][0], L_MARGIN + (mFooterBtn[i][0].getWidth()+R_MARGIN)*i, getHeight()-mFooterBtn[i][0].getHeight(), mIkuseiPaint);
					}else if(i == 3 && PrefDAO.getStamina(mContext) <= 1){
						mCanvas.drawBitmap(mFooterBtn[i][0], L_MARGIN + (mFooterBtn[i][0].getWidth()+R_MARGIN)*i, getHeight()-mFooterBtn[i][0].getHeight(), mIkuseiPaint);
					}else{
						mCanvas.drawBitmap(mFooterBtn[i][0], L_MARGIN + (mFooterBtn[i][0].getWidth()+R_MARGIN)*i, getHeight()-mFooterBtn[i][0].getHeight(), null);
					}
				}else{
					mCanvas.drawBitmap(mFooterBtn[i][0], L_MARGIN + (mFooterBtn[i][0].getWidth()+R_MARGIN)*i, getHeight()-mFooterBtn[i][0].getHeight(), mIkuseiPaint);
				}
			}
		}
		// The sparkles move here, in drawing, and the white overlay of the egg's stage 3 is drawn
		// only with them.
		if(mShowKira == 1){
			for(int i=0; i<mKiraArray.size(); i++){
				int px = mKiraArray.get(i).get("px");
				int py = mKiraArray.get(i).get("py");
				int vx = mKiraArray.get(i).get("vx");
				int vy = mKiraArray.get(i).get("vy");
				int time = mKiraArray.get(i).get("time");
				mCanvas.drawBitmap(mKira, px, py, null);
				HashMap<String,Integer> h = new HashMap<String,Integer>();
				h.put("px", px+vx);
				h.put("py", py+vy);
				h.put("vx", vx);
				h.put("vy", vy);
				h.put("time", time);
				mKiraArray.set(i, h);
			}
			mPaintWhite.setAlpha(mWhiteAlpha);
			mCanvas.drawPaint(mPaintWhite);
		}
		if(mShowWaza == 1){
			mCanvas.drawBitmap(mWaza[mWazaNo], mWazaMatrix, mPaintWaza);
		}else if(mShowWaza == 2){
			mCanvas.drawBitmap(mWaza[1], mWazaMatrix2, mPaintWaza);
			mCanvas.drawBitmap(mWaza[0], mWazaMatrix, mPaintWaza);
		}
		if(mShowWhite == 1){
			mPaintWhite.setAlpha(mWhiteAlpha);
			mCanvas.drawPaint(mPaintWhite);
		}
    }
	
	/**
	 * Start offsets of the four ase images, relative to PX and PY.
	 */
	private void initAsePosition(){
		mAseX[0] = 140*mScale;
		mAseX[1] = 450*mScale;
		mAseX[2] = 150*mScale;
		mAseX[3] = 420*mScale;
		mAseY[0] = 340*mScale;
		mAseY[1] = 380*mScale;
		mAseY[2] = 590*mScale;
		mAseY[3] = 570*mScale;
	}
	
	/**
	 * Plans the next walk: only the horizontal part VX moves the idol, the speed is 0.5, 1 or 1.5
	 * times mScale, and the next pause lasts 200–499 frames.
	 */
	private void setNextPattern(){
		mMoveX = mRnd.nextInt(mMonster[0].getWidth()-getWidth());
		double rad = Math.atan2(0-PY, mMoveX-PX);
        mMoveAng = rad*180/Math.PI;
        // The distance is measured to y = 0, so it includes PY and the walk lasts
        // mMoveDis/mMoveSpeed frames.
        mMoveDis = (float)getDistance((int)PX,(int)PY,(int)mMoveX,0);
        mMoveSpeed = (mRnd.nextInt(3)+1)/2f*mScale;
    	VX = Math.cos(mMoveAng*Math.PI/180.0)*mMoveSpeed;
        mMoveCnt = 0;
        mWait = mRnd.nextInt(300)+200;
	}
	
	/**
	 * Aims the popup at 5*mScale per frame towards a point above the idol's top right edge.
	 */
	private void setJotaiMove(){
		float moveX = PX+mMonster[0].getWidth()-mJotai.getWidth()/2;
    	float moveY = PY-mJotai.getHeight();
		JOTAI_PX = PX+(mMonster[0].getWidth()-mJotai.getWidth())/2;
		JOTAI_PY = PY+(mMonster[0].getHeight()-mJotai.getHeight())/2;
    	double rad = Math.atan2(moveY-JOTAI_PY, moveX-JOTAI_PX);
    	double ang = rad*180/Math.PI;
    	float speed = 5*mScale;
    	JOTAI_VX = Math.cos(ang*Math.PI/180.0)*speed;
    	JOTAI_VY = Math.sin(ang*Math.PI/180.0)*speed;
    	mPaintJotai.setAlpha(255);
	}
	
	private double getDistance(int px,int py,int gx,int gy){
		int dx = px - gx;
		int dy = py - gy;
		return Math.sqrt(dx*dx+dy*dy);
	}
	
	/**
	 * born 1 centres the idol on the bottom edge; otherwise a random x is chosen only when PX or
	 * PY is 0. Both cases plan a new walk.
	 */
	private void monsterInitPosition(int born){
		if(born == 1){
			PX = (getWidth()-mMonster[0].getWidth())/2;
    		PY = getHeight()+BOTTOM_POSITION-mMonster[0].getHeight();
		}else{
			if(PX == 0 || PY == 0){
				PX = mRnd.nextInt(mMonster[0].getWidth()-getWidth());
				PY = getHeight()+BOTTOM_POSITION-mMonster[0].getHeight();
			}
		}
		setNextPattern();
	}
	
	/**
	 * Each feeding loads a new random item at alpha 200, centred and 60*mScale above the bottom.
	 */
	private void foodInitPosition(){
		setFood();
		mPaintFood.setAlpha(200);
		FOOD_PX = (getWidth()-mFood[0].getWidth())/2;
		FOOD_PY = getHeight()-mFood[0].getHeight()-60*mScale;
	}
	
	/**
	 * Commits a hatch: status 2, new times and timers, and the idol counted in the collection only
	 * the first time its id is added.
	 */
	private void setBornParameters(){
		mEggPattern = 1;
		PrefDAO.setStatus(mContext, 2);
		PrefDAO.setEggTime(mContext, System.currentTimeMillis());
		PrefDAO.setChangeTime(mContext, System.currentTimeMillis());
		if(PrefDAO.getAddedMonster(mContext, PrefDAO.getMonsterId(mContext)-1) == 0){
			PrefDAO.setAddedMonster(mContext, PrefDAO.getMonsterId(mContext)-1);
			PrefDAO.setMonsterCount(mContext, PrefDAO.getMonsterCount(mContext)+1);
		}
		Util.setUTimer(mContext,0,0,1);
		Util.setUTimer(mContext,1,0,1);
		Util.setChangeTimer(mContext);
		Util.setShinkaTimer(mContext,0);
		Util.setLimitTimer(mContext);
	}
	
	private void setShinkaParameters(){
		if(mShinkaId == 0)mShinkaId = Util.getShinkaId(mContext);
		((MainActivity)mContext).setShinka();
		PrefDAO.setMonsterShinka(mContext, 0);
	}
	
	/**
	 * Requests an evolution; setView starts it on the next idle frame of pattern 1.
	 */
	public void setShinka(){
		mShinka = 1;
		mShinkaId = 0;
	}
	
	/**
	 * アイドル歩き
	 */
	private void moveAction(){
		PX = (float)(PX+VX);
		mMoveCnt++;
	}
	
	/**
	 * 画像の大きさの変化
	 */
	private void breathAction(int face,float position){
		// mCounter rises 0 to 26 and falls back, a 52-frame cycle of about 2.9 s.
		if(mReverse == 0 && mCounter == 26){
			mReverse = 1;
		}else if(mReverse == 1 && mCounter == 0){
			mReverse = 0;
		}
		float scale = 0;
		if(position == 0){
			scale = 0.5f;
		}
		if(mScaleType == 0){
			// Type 0 scales 0.92 to 0.95 (0.0011538462*26 = 0.03) around the horizontal centre,
			// 200*mScale above the bottom; mImgReverse can mirror the x scale.
			mMatrix.postScale(((0.92f+0.0011538462f*mCounter)*mScaleM)*mImgReverse, (0.92f+0.0011538462f*mCounter)*mScaleM, mMonster[0].getWidth()*scale, mMonster[0].getHeight()-(200*mScale));
		}else{
			mMatrix.postScale(((0.92f+0.0024f*mCounter)*mScaleM)*mImgReverse, (0.92f+0.0024f*mCounter)*mScaleM, MONSTER_SIZE2*scale, MONSTER_SIZE2-(80*mScale));
		}
		if(mReverse == 0){
			mCounter++;
		}else{
			mCounter--;
		}
    	// Blinking runs only when idle with no ase and no bubble: face 1 on steps 1–3 and 7–9 of
    	// each 60, a double blink about every 3.3 s.
    	if(face == 0 && mPattern == 1 && mShowAse == 0 && mCommentWait == 0){
    		mBlinkCnt++;
    		if(mBlinkCnt <= 3){
    			mFace = 1;
    		}else if(mBlinkCnt <= 6){
    			mFace = 0;
    		}else if(mBlinkCnt <= 9){
    			mFace = 1;
    		}else if(mBlinkCnt < 60){
    			mFace = 0;
    		}else if(mBlinkCnt == 60){
    			mFace = 0;
    			mBlinkCnt = 0;
    		}
    	}
	}
	
	/**
	 * Marks an action as running, which greys the footer buttons and blocks new presses until
	 * jotaiWait or endAction clears it.
	 */
	private void startAction(){
		MainActivity.ACTION = 1;
		mLife = 0;
		mPower = 0;
		mShitsuke = 0;
	}
	
	/**
	 * Shared close for every action: restores paints and backgrounds, plays the closing sound,
	 * starts the result popup, returns to idle after 60 frames, and reports the deltas.
	 */
	private void endAction(){
		mScaleM = 1;
		mShowJotai2 = 0;
		mFace = 0;
		mBackNo = 0;
		mShowVS = 0;
		mShowEnemy = 0;
		MINI_Y = MINI_Y_DEFAULT;
		mPaint.setAlpha(255);
		mPaintAse.setAlpha(255);
		mPaintWaza.setAlpha(255);
		// Feeding and bath leave the idol where it is; every other action recentres it.
		if(mPattern != 3 && mPattern != 5)monsterInitPosition(1);
		if(mPattern == 5){
			// A bath that cleared the ase state restores the normal faces and shows the popup; a
			// plain bath ends at once and frees the buttons.
			if(mShowAse == 1){
				Sound.heart.play();
				mShowAse = 0;
				setMonster(4,0);
				setMonster(1,1);
				setJotai(1);
				setJotaiMove();
				mShowJotai1 = 1;
				mJotaiWait = JOTAI_WAIT;
				mAse[0] = null;
				mAse[1] = null;
			}else{
				mShowJotai1 = 0;
				mShowJotai2 = 0;
				MainActivity.ACTION = 0;
			}
			try{
				Sound.toilet.stop();
			}catch(Exception e){
			}
		}else if(mPattern == 7){
			if(win_lose == 0){
				Sound.battle_win.play();
				setJotai(1);
				setJotaiMove();
				mShowJotai1 = 1;
				mJotaiWait = JOTAI_WAIT;
			}else{
				Sound.battle_lose.play();
				setJotai(3);
				setJotaiMove();
				mShowJotai1 = 1;
				mJotaiWait = JOTAI_WAIT;
			}
			try{
				Sound.battle_bgm.stop();
			}catch(Exception e){
			}
			Sound.ikusei_bgm.setVolume(1);
		}else{
			if(mPattern == 4){
				try{
					Sound.run_bgm.stop();
				}catch(Exception e){
				}
				Sound.skill_up.play();
				Sound.ikusei_bgm.setVolume(1);
			}else if(mPattern == 6){
				try{
					Sound.lesson_bgm.stop();
				}catch(Exception e){
				}
				Sound.skill_up.play();
				Sound.ikusei_bgm.setVolume(1);
			}else{
				Sound.heart.play();
			}
			setJotai(1);
			setJotaiMove();
			mShowJotai1 = 1;
			mJotaiWait = JOTAI_WAIT;
		}
		if(mPattern != 3)((MainActivity)mContext).showComment(1);
		mPattern = 1;
		mWait = 60;
		setNextPattern();
		mShowFood = 0;
		mShowToilet = 0;
		mShowWaza = 0;
		win_lose = 0;
		mShowMini = 0;
		((MainActivity)mContext).setManpukuStamina();
		((MainActivity)mContext).setLifePowerShitsuke();
		((MainActivity)mContext).changeStatus(R.id.life_change, mLife);
        ((MainActivity)mContext).changeStatus(R.id.power_change, mPower);
        ((MainActivity)mContext).changeStatus(R.id.shitsuke_change, mShitsuke);
	}
	
	/**
	 * Adds 2 fullness below 9 and 1 at 9, e.g. 8 becomes 10 and 9 becomes 10; at 10 or more
	 * nothing changes.
	 */
	private void runFood(){
		int manpuku = PrefDAO.getManpuku(mContext);
		if(manpuku < 9){
			PrefDAO.setManpuku(mContext, manpuku+2);
		}else if(manpuku == 9){
			PrefDAO.setManpuku(mContext, manpuku+1);
		}
	}
	
	/**
	 * Costs 1 stamina; adds 10–18 life and 1–2 shitsuke and counts the run.
	 */
	private void runRun(){
		mLife = mRnd.nextInt(9)+10;
		mShitsuke = mRnd.nextInt(2)+1;
		PrefDAO.setStamina(mContext, PrefDAO.getStamina(mContext)-1);
		PrefDAO.setLife(mContext, PrefDAO.getLife(mContext)+mLife);
		PrefDAO.setShitsuke(mContext, PrefDAO.getShitsuke(mContext)+mShitsuke);
		PrefDAO.setTotalRun(mContext, PrefDAO.getTotalRun(mContext)+1);
		PrefDAO.setTotalStamina(mContext, PrefDAO.getTotalStamina(mContext)+1);
	}
	
	/**
	 * Costs 1 stamina; adds 1–3 power and 1–2 shitsuke and counts the lesson.
	 */
	private void runWaza(){
		mPower = mRnd.nextInt(3)+1;
		mShitsuke = mRnd.nextInt(2)+1;
		PrefDAO.setStamina(mContext, PrefDAO.getStamina(mContext)-1);
		PrefDAO.setPower(mContext, PrefDAO.getPower(mContext)+mPower);
		PrefDAO.setShitsuke(mContext, PrefDAO.getShitsuke(mContext)+mShitsuke);
		PrefDAO.setTotalWaza(mContext, PrefDAO.getTotalWaza(mContext)+1);
		PrefDAO.setTotalStamina(mContext, PrefDAO.getTotalStamina(mContext)+1);
	}
	
	private void runBattle(){
		PrefDAO.setStamina(mContext, PrefDAO.getStamina(mContext)-2);
		PrefDAO.setTotalStamina(mContext, PrefDAO.getTotalStamina(mContext)+2);
		int manpuku = PrefDAO.getManpuku(mContext);
		int shituke = PrefDAO.getShitsuke(mContext);
		int shinka = (Integer)Util.mMonstersInfo.get(PrefDAO.getMonsterId(mContext)-1).get(Util.M_IKUSEI);
		// Win chance in percent, e.g. fullness 5, shitsuke 70 and M_IKUSEI 1 give 40+0+0+5 = 45,
		// so rolls 1–45 of 100 win.
		int percentage = 40+(manpuku-5)*2+(shituke-70)/3+shinka*5;
		int rnd = mRnd.nextInt(100)+1;
		if(rnd <= percentage){
			win_lose = 0;
			// A win adds 20–35 life, 3–5 power and 2–4 shitsuke; a loss takes 7–10 shitsuke.
			mLife = mRnd.nextInt(16)+20;
			mPower = mRnd.nextInt(3)+3;
			mShitsuke = mRnd.nextInt(3)+2;
			PrefDAO.setLife(mContext, PrefDAO.getLife(mContext)+mLife);
			PrefDAO.setPower(mContext, PrefDAO.getPower(mContext)+mPower);
			PrefDAO.setShitsuke(mContext, PrefDAO.getShitsuke(mContext)+mShitsuke);
		}else{
			win_lose = 1;
			mShitsuke = (mRnd.nextInt(4)+7)*-1;
			PrefDAO.setShitsuke(mContext, PrefDAO.getShitsuke(mContext)+mShitsuke);
		}
	}
	
	/**
	 * Only acts with MonsterU set: adds 5 shitsuke, clears the flag and loads face 5 into slot 2.
	 */
	private void runToilet(){
		if(PrefDAO.getMonsterU(mContext) != 0){
			mShitsuke = 5;
			PrefDAO.setShitsuke(mContext, PrefDAO.getShitsuke(mContext)+mShitsuke);
			PrefDAO.setMonsterU(mContext, 0);
			setMonster(5,1);
		}
	}
	
	/**
	 * Counts the popup down and frees the buttons when it reaches 0, ending the action.
	 */
	private void jotaiWait(){
		if(mJotaiWait > 0){
			mJotaiWait--;
		}if(mJotaiWait == 0){
			mShowJotai1 = 0;
			MainActivity.ACTION = 0;
		}
	}
	
	/**
	 * Loads the egg comments for the idol's M_EGG and its character comments; needs a stored id
	 * above 0.
	 */
	private void setComment(){
		if(PrefDAO.getMonsterId(mContext) > 0){
			int eggNo = (Integer)Util.mMonstersInfo.get(PrefDAO.getMonsterId(mContext)-1).get(Util.M_EGG);
			Util.setCommentEgg(mContext, eggNo);
			Util.setCommentChara(mContext, PrefDAO.getMonsterId(mContext));
		}
	}
	
	/**
	 * Picks the entry with this id: for grow ids, or half the time otherwise, the first match;
	 * else the second match, or the only one. Its face goes into slot 2.
	 */
	public void setCommentNoAndFace(int flg,String id){
		if(flg == 0){
			int rnd = 0;
			if(!id.startsWith("grow"))rnd = mRnd.nextInt(2);
			for(int i=0; i<Util.mCommentEgg.size(); i++){
				if(Util.mCommentEgg.get(i).get(Util.CE_ID).equals(id)){
					mCommentNo = i;
					if(rnd == 0)break;
					rnd = 0;
				}
			}
			setMonster((Integer)Util.mCommentEgg.get(mCommentNo).get(Util.CE_FACE),2);
		}else{
			int rnd = mRnd.nextInt(2);
			for(int i=0; i<Util.mCommentChara.size(); i++){
				if(Util.mCommentChara.get(i).get(Util.CC_ID).equals(id)){
					mCommentNo = i;
					if(rnd == 0)break;
					rnd = 0;
				}
			}
			setMonster((Integer)Util.mCommentChara.get(mCommentNo).get(Util.CC_FACE),2);
		}
	}
	
	/**
	 * Opens the bubble for 100 frames, about 5.5 s, and shows face slot 2 unless feeding is
	 * running.
	 */
	public void startComment(){
		if(mPattern != 3)mFace = 2;
		mCommentWait = 100;
	}
	
	/**
	 * Drops the bitmap references so the arrays no longer hold them, then requests a garbage
	 * collection.
	 */
	public void releaseBitmap(){
		mEgg = null;
		mKira = null;
		mShinkaMonster = null;
		mJotai = null;
		mToilet = null;
		Arrays.fill(mBack, null);
		Arrays.fill(mMonster, null);
		Arrays.fill(mFooterBtn, null);
		Arrays.fill(mFood, null);
		Arrays.fill(mWaza, null);
		Arrays.fill(mAse, null);
		System.gc();
	}
}
