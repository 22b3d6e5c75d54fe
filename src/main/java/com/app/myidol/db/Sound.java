/*
 * Holds the app's audio in static fields: longer tracks as _MP wrappers around MediaPlayer and
 * short effects as _SP wrappers around sound ids in one shared SoundPool. preloadAll must run
 * first; it stores the context, builds the pool, loads every effect and creates three of the
 * players. Calls that start audio check the sound setting in PrefDAO, and most calls that fail log
 * the error and rebuild through preloadAll with the stored context. releaseAll frees the players
 * and the pool and nulls most fields, after which preloadAll is needed again.
 */
package com.app.myidol.db;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.app.myidol.R;

public class Sound {

	public static _MP egg_bgm, egg_born, shinka_finish,egg_buy, shukazyo_bgm,ikusei_bgm,run_bgm,lesson_bgm,battle_bgm,shukazyo_move,toilet;
	public static _SP egg_motion,shinka_flash,button,ikusei_btn,heart,sys_button,skill_up,battle_win,battle_lose,battle_fire,battle_water,battle_grass,battle_dark,battle_light,food,battle_col;
	public static _SP hit_fire,hit_water,hit_grass,hit_dark,hit_light,kiss,sawaru ,nekojarashi,mizudeppou;
	/**
	 * Set only by preloadAll; the wrappers read the sound setting with it and skip the rebuild
	 * after an error while it is null.
	 */
	private static Context sContext = null;
	/**
	 * Replaced on each preloadAll, so an _SP reference kept from before a reload holds an id from
	 * the old pool.
	 */
	public static SoundPool SP = null;
	
	public static final class _MP {
		public MediaPlayer _mp = null;
		public _MP(MediaPlayer mp) {
			_mp = mp;
		}
		public void start() {
			// Only start is gated by the sound setting; stop, reset, pause and seekTo run
			// regardless, so a track started before sound was disabled can still be stopped.
			if (PrefDAO.getSoundEnabled(sContext)) {
				try{
					_mp.start();
				}catch(Exception e){
					e.printStackTrace();
					if(sContext!=null){
						// The rebuild recreates only the pool, its effects and egg_born,
						// shinka_finish and egg_buy; this wrapper keeps its own player and the
						// failed start is not retried.
						preloadAll(sContext);
					}
				}
			}
		}
		
		public void stop() {
				try{
					_mp.stop();
				}catch(Exception e){
					e.printStackTrace();
					if(sContext!=null){
						preloadAll(sContext);
					}
				}
			
		}
		public void reset() {
				try{
					_mp.reset();
				}catch(Exception e){
					e.printStackTrace();
					if(sContext!=null){
						preloadAll(sContext);
					}
				}
			
		}
		public void pause() {
				try{
					_mp.pause();
				}catch(Exception e){
					e.printStackTrace();
					if(sContext!=null){
						preloadAll(sContext);
					}
				}
			
		}
		public void seekTo(int msec) {
				try{
					_mp.seekTo(msec);
				}catch(Exception e){
					e.printStackTrace();
					if(sContext!=null){
						preloadAll(sContext);
					}
				}
			
		}
		
		public void release() {
				try{
					_mp.release();
				}catch(Exception e){
					e.printStackTrace();
				}
				// After release, later calls on this wrapper reach a null player; the exception is
				// caught, and start, stop, reset, pause and seekTo then run preloadAll.
				_mp = null;
		}
		public void setVolume(float vol) {
			try{
				_mp.setVolume(vol, vol);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		public void removeVolumeNormalListener() {
			try{
				_mp.setOnCompletionListener(null);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		public void setVolumeNormalListener() {
			try{
				// Whichever player this is attached to, its completion sets ikusei_bgm, not this
				// player, back to full volume.
				_mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						ikusei_bgm.setVolume(1f);
					}
				});
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		public void setVolumeNormalListener2() {
			try{
				// Same as setVolumeNormalListener, but restores shukazyo_bgm.
				_mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						shukazyo_bgm.setVolume(1f);
					}
				});
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		public MediaPlayer getMP() {
			return _mp;
		}
	}
	
	public static final class _SP {
		private int mSoundId = 0;
		public _SP(int soundId) {
			mSoundId = soundId;
		}
		/**
		 * Returns the stream id that stop, pause and playFade need later; 0 means sound is off,
		 * the call failed, or SoundPool could not play. Unlike play_loop, an error here does not
		 * trigger a rebuild.
		 */
		public int play() {
			if (PrefDAO.getSoundEnabled(sContext)) {
				try{
					return SP.play(mSoundId, 1, 1, 1, 0, 1f);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			return 0;
		}
		public int play_loop() {
			if (PrefDAO.getSoundEnabled(sContext)) {
				try{
					// A loop count of -1 repeats until the stream is paused or stopped, so keep
					// the returned stream id.
					return SP.play(mSoundId, 1, 1, 1, -1, 1f);
				}catch(Exception e){
					e.printStackTrace();
					if(sContext!=null){
						preloadAll(sContext);
					}
				}
			}
			return 0;
		}
		public int stop(int res, int mStreamId) {
				try{
					// Pauses instead of stopping, so resume(res) can continue the stream.
					// mStreamId is not read. It runs whatever the sound setting, so a stream started
					// before sound was disabled stops too.
					SP.pause(res);
				}catch(Exception e){
					e.printStackTrace();
					if(sContext!=null){
						preloadAll(sContext);
					}
				}
			return 0;
		}
		public int resume(int res) {
			if (PrefDAO.getSoundEnabled(sContext)) {
				try{
					SP.resume(res);
				}catch(Exception e){
					e.printStackTrace();
					if(sContext!=null){
						preloadAll(sContext);
					}
				}
			}
			return 0;
		}
		/**
		 * Fades out in five 50 ms steps with volumes 0.8, 0.6, 0.4, 0.2 and 0.0, then pauses. This
		 * blocks the calling thread for about 250 ms.
		 */
		public int playFade(int mStreamId) {
			// With sound off nothing is faded or paused, so a stream already playing keeps
			// playing.
			if (PrefDAO.getSoundEnabled(sContext)) {
					// i is a float so (10 - 2 * i) / 10 divides in floating point; with an int,
					// each step would be integer division, e.g. 8 / 10 = 0, muting at once.
					float i = 1;
					try{
						while (i <= 5) {

							SP.setVolume(mStreamId, (10 - 2 * i) / 10, (10 - 2 * i) / 10);


							Thread.sleep(50);//50msの間をあける



							i = i + 1;//音量をさげる処理




						}

						SP.pause(mStreamId);
					}catch(Exception e){
						e.printStackTrace();
						if(sContext!=null){
							preloadAll(sContext);
						}
					}
				}


			return 0;
		}
		/**
		 * res is a stream id from play or play_loop, not a sound id; pausing ignores the sound
		 * setting.
		 */
		public void pause(int res) {
				try{
					SP.pause(res);
				}catch(Exception e){
					e.printStackTrace();
					if(sContext!=null){
						preloadAll(sContext);
					}
				}
		}

	}

	public static void preloadAll(Context context) {
				sContext = context;
				// A reload after an error first releases the pool and the players that it replaces.
				if(SP != null) SP.release();
				if(egg_born != null) egg_born.release();
				if(shinka_finish != null) shinka_finish.release();
				if(egg_buy != null) egg_buy.release();
				// Up to 20 streams play at once on the music stream; all plays here use priority
				// 1, so past that limit SoundPool stops one of the running streams.
				SP = new SoundPool(20, AudioManager.STREAM_MUSIC, 1);
				egg_born =  new _MP(MediaPlayer.create(sContext, R.raw.egg_born));
				shinka_finish =  new _MP(MediaPlayer.create(sContext, R.raw.shinka_finish));
				egg_buy =  new _MP(MediaPlayer.create(sContext, R.raw.egg_buy));		
				// load returns the sound id at once while decoding continues in the background, so
				// playing right after preloadAll may give no sound.
				button = new _SP(SP.load(sContext, R.raw.button, 1));
				sys_button = new _SP(SP.load(sContext, R.raw.system, 1));
				
				ikusei_btn = new _SP(SP.load(sContext, R.raw.ikusei_btn, 1));
				egg_motion = new _SP(SP.load(sContext, R.raw.egg_motion, 1));
				shinka_flash = new _SP(SP.load(sContext, R.raw.shinka_flash, 1));
				heart = new _SP(SP.load(sContext, R.raw.heart, 1));
				skill_up = new _SP(SP.load(sContext, R.raw.skill_up, 1));
				battle_win = new _SP(SP.load(sContext, R.raw.battle_win, 1));
				battle_lose = new _SP(SP.load(sContext, R.raw.battle_lose, 1));
				battle_fire = new _SP(SP.load(sContext, R.raw.battle_fire, 1));
				battle_water = new _SP(SP.load(sContext, R.raw.battle_water, 1));
				battle_grass = new _SP(SP.load(sContext, R.raw.battle_grass, 1));
				battle_dark = new _SP(SP.load(sContext, R.raw.battle_dark, 1));
				battle_light = new _SP(SP.load(sContext, R.raw.battle_light, 1));


				food = new _SP(SP.load(sContext, R.raw.food, 1));
				battle_col = new _SP(SP.load(sContext, R.raw.battle_col, 1));
				hit_fire = new _SP(SP.load(sContext, R.raw.hit_fire, 1));
				hit_water = new _SP(SP.load(sContext, R.raw.hit_water, 1));
				hit_grass = new _SP(SP.load(sContext, R.raw.hit_grass, 1));
				hit_dark = new _SP(SP.load(sContext, R.raw.hit_dark, 1));
				hit_light = new _SP(SP.load(sContext, R.raw.hit_light, 1));
				kiss = new _SP(SP.load(sContext, R.raw.kiss, 1));
				sawaru = new _SP(SP.load(sContext, R.raw.sawaru, 1));
				nekojarashi = new _SP(SP.load(sContext, R.raw.nekojarashi, 1));
				mizudeppou = new _SP(SP.load(sContext, R.raw.mizudeppou, 1));
				
	}

	/**
	 * Each release sits in its own try so a null or failing field does not stop the rest;
	 * afterwards calling a nulled field throws until preloadAll runs again.
	 */
	public static void releaseAll() {
		try{
			ikusei_bgm.release();
		}catch(Exception e){}
		try{
			run_bgm.release();
		}catch(Exception e){}
		try{
			lesson_bgm.release();
		}catch(Exception e){}
		try{
			battle_bgm.release();
		}catch(Exception e){}
		try{
			egg_born.release();
		}catch(Exception e){}
		try{
			shinka_finish.release();
		}catch(Exception e){}
		try{
			shukazyo_bgm.release();
		}catch(Exception e){}
		try{
			egg_bgm.release();
		}catch(Exception e){}
		try{
			egg_buy.release();
		}catch(Exception e){}
		try{
			toilet.release();
		}catch(Exception e){}
		try{
			SP.release();
		}catch(Exception e){}
		ikusei_bgm = null;
		egg_born = null;
		shinka_finish = null;
		battle_bgm = null;
		shukazyo_bgm = null;
		egg_bgm = null;
		egg_motion = null;
		toilet = null;
		button = null;
		sys_button = null;
		ikusei_btn = null;
		egg_motion = null;
		shinka_flash = null;
		heart = null;
		skill_up = null;
		battle_win = null;
		battle_lose = null;
		battle_fire = null;
		battle_water = null;
		battle_grass = null;
		battle_dark = null;
		battle_light = null;
		food = null;
		battle_col = null;
		hit_fire = null;
		hit_water = null;
		hit_grass = null;
		hit_dark = null;
		hit_light = null;
		kiss = null;
		sawaru = null;
		nekojarashi = null;
		mizudeppou = null;
	}
}
