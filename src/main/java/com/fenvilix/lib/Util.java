/*
 * Reads game data from CSV files in the app's assets into static lists of string-keyed maps, then
 * answers lookups against them using the ids and counters stored through PrefDAO. From those
 * lookups it picks battle sounds, the next monster id and a letter rank, and it derives the times
 * at which AlarmManager starts the notification and decrement services. Every table lookup reads
 * row index id - 1, so setInfo must run before any of them and the nth CSV row serves id n. Alarms
 * for the same service differ only by their intent data string, which is how cancelTimer finds
 * them again. The rest scales and places views against a 640-pixel design width, releases view
 * drawables, posts the status-bar notification and sets up a WebView.
 */
package com.fenvilix.lib;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.app.myidol.R;
import com.app.myidol.activities.MainActivity;
import com.app.myidol.db.PrefDAO;
import com.app.myidol.db.Sound;
import com.app.myidol.services.NotifyServiceChange;
import com.app.myidol.services.NotifyServiceLimit;
import com.app.myidol.services.NotifyServiceSeven;
import com.app.myidol.services.NotifyServiceShinka;
import com.app.myidol.services.NotifyServiceU;
import com.app.myidol.services.ServiceShitukeDown;
import com.app.myidol.view.MonsterSurface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util
{
	/**
	 * Each of these values becomes both the data URI and the "handle" extra of an alarm intent;
	 * because the data is part of intent matching, two alarms for the same service with different
	 * values stay separate PendingIntents.
	 */
	public static final String UNCHI_DAYTIME = "0";
	public static final String UNCHI_NIGHT = "1";
	public static final String SHINKA1 = "3";
	public static final String SHINKA2 = "4";
	public static final String LIMIT = "5";
	public static final String HUNGRY = "6";

	/**
	 * Design width and height in pixels; getImageSize and getScaleSize divide the real display
	 * width by SUPPORTSIZEX, and since the field is not final, changing it changes every scaled
	 * size.
	 */
	public static int SUPPORTSIZEX = 640;
	public static int SUPPORTSIZEY = 960;

	/**
	 * Map keys for one egg row, in the order of the ten columns of eggs.csv; E_LIMIT, E_CHANGE,
	 * E_SHINKA1 and E_SHINKA2 hold minutes that the timer methods convert to milliseconds.
	 */
	public static final String E_ID = "eId";
	public static final String E_NAME = "eName";
	public static final String E_PRICE = "ePrice";
	public static final String E_LIMIT = "eLimit";
	public static final String E_CHANGE = "eChange";
	public static final String E_SHINKA1 = "eShinka1";
	public static final String E_SHINKA2 = "eShinka2";
	public static final String E_KEISU = "eKeisu";
	public static final String E_DESC = "eDesc";
	public static final String E_STAMINA = "eStamina";

	/**
	 * Map keys for one monster row from monsters1.csv, except M_DESC, which is the only key in the
	 * rows of monsters1's companion list mMonstersInfo2.
	 */
	public static final String M_ID = "mId";
	public static final String M_EGG = "mEgg";
	public static final String M_NAME = "mName";
	public static final String M_ATTR = "mAttr";
	public static final String M_RARE = "mRare";
	public static final String M_MIN = "mMin";
	public static final String M_WARI = "mWari";
	public static final String M_IKUSEI = "mIkusei";
	public static final String M_UNCHI = "mUnchi";
	public static final String M_POWER = "mPower";
	public static final String M_LIFE = "mLife";
	public static final String M_SHUKA = "mShuka";
	public static final String M_SCALE = "mScale";
	public static final String M_DESC = "mDesc";

	/**
	 * Map keys for rank rows; getRank compares the three integer thresholds against the current
	 * values and returns R_RANK.
	 */
	public static final String R_RANK = "rRank";
	public static final String R_SHITSUKE = "rShitsuke";
	public static final String R_MANPUKU = "rManpuku";
	public static final String R_TRAINING = "rTraining";
	public static final String R_KEISU = "rKeisu";

	public static final String CC_ID = "ccId";
	public static final String CC_COMMENT = "ccComment";
	public static final String CC_FACE = "ccFace";

	public static final String CE_ID = "ceId";
	public static final String CE_COMMENT = "ceComment";
	public static final String CE_FACE = "ceFace";


	/**
	 * Each list stays null until it is loaded; setInfo fills only the lists that are still null,
	 * while the two comment lists are replaced on every call to their setters.
	 */
	public static ArrayList<HashMap<String,Object>> mEggsInfo = null;
	public static ArrayList<HashMap<String,Object>> mMonstersInfo = null;
	public static ArrayList<HashMap<String,Object>> mMonstersInfo2 = null;
	public static ArrayList<HashMap<String,Object>> mRankInfo = null;
	public static ArrayList<HashMap<String,Object>> mCommentEgg = null;
	public static ArrayList<HashMap<String,Object>> mCommentChara = null;

	public static void setInfo(Context context){
		if(mEggsInfo == null){
			mEggsInfo = new ArrayList<HashMap<String,Object>>();
			  // A failed open or read is only printed; the list has already been assigned, so it
			  // stays empty or partly filled and later setInfo calls will not retry this file.
			  try
			  {
			    InputStream is = context.getResources().getAssets().open("eggs.csv");
			    BufferedReader br = new BufferedReader(new InputStreamReader(is));
			    String line;
			    while ((line = br.readLine()) != null)
			    {
			      // Blank lines are skipped, so a trailing newline at the end of the file adds no
			      // row.
			      if(!line.equals("")){
			    	  // The greedy groups split on the last commas: a line with more than nine
			    	  // commas puts the extra fields into group 1, and a line with fewer has no
			    	  // match and is dropped. A non-numeric field makes Integer.valueOf or
			    	  // Float.valueOf throw NumberFormatException, which the IOException handler
			    	  // does not catch.
			    	  Pattern p = Pattern.compile("(.*),(.*),(.*),(.*),(.*),(.*),(.*),(.*),(.*),(.*)", Pattern.CASE_INSENSITIVE);
			    	  Matcher m = p.matcher(line);
			    	  if(m.find()){
				    	  HashMap<String,Object> hm = new HashMap<String, Object>();
				    	  hm.put(Util.E_ID, Integer.valueOf(m.group(1)));
				    	  hm.put(Util.E_NAME, m.group(2));
				    	  hm.put(Util.E_PRICE, Integer.valueOf(m.group(3)));
				    	  hm.put(Util.E_LIMIT, Integer.valueOf(m.group(4)));
				    	  hm.put(Util.E_CHANGE, Integer.valueOf(m.group(5)));
				    	  hm.put(Util.E_SHINKA1, Integer.valueOf(m.group(6)));
				    	  hm.put(Util.E_SHINKA2, Integer.valueOf(m.group(7)));
				    	  hm.put(Util.E_KEISU, Float.valueOf(m.group(8)));
				    	  hm.put(Util.E_DESC, m.group(9));
				    	  hm.put(Util.E_STAMINA, Integer.valueOf(m.group(10)));
				    	  mEggsInfo.add(hm);
			    	  }
			      }
			    }
			    br.close();
			  }
			  catch (IOException e)
			  {
			    e.printStackTrace();
			  }
		}
		// Monster rows need thirteen fields; the id, egg, attribute, rarity and the two
		// next-monster ids read by getShinkaId are all stored as Integer.
		if(mMonstersInfo == null){
			mMonstersInfo = new ArrayList<HashMap<String,Object>>();
			  try
			  {
			    InputStream is = context.getResources().getAssets().open("monsters1.csv");
			    BufferedReader br = new BufferedReader(new InputStreamReader(is));
			    String line;
			    while ((line = br.readLine()) != null)
			    {
			      if(!line.equals("")){
			    	  Pattern p = Pattern.compile("(.*),(.*),(.*),(.*),(.*),(.*),(.*),(.*),(.*),(.*),(.*),(.*),(.*)", Pattern.CASE_INSENSITIVE);
			    	  Matcher m = p.matcher(line);
			    	  if(m.find()){
				    	  HashMap<String,Object> hm = new HashMap<String, Object>();
				    	  hm.put(Util.M_ID, Integer.valueOf(m.group(1)));
				    	  hm.put(Util.M_EGG, Integer.valueOf(m.group(2)));
				    	  hm.put(Util.M_NAME, m.group(3));
				    	  hm.put(Util.M_ATTR, Integer.valueOf(m.group(4)));
				    	  hm.put(Util.M_RARE, Integer.valueOf(m.group(5)));
				    	  hm.put(Util.M_MIN, Integer.valueOf(m.group(6)));
				    	  hm.put(Util.M_WARI, Integer.valueOf(m.group(7)));
				    	  hm.put(Util.M_IKUSEI, Integer.valueOf(m.group(8)));
				    	  hm.put(Util.M_UNCHI, Integer.valueOf(m.group(9)));
				    	  hm.put(Util.M_POWER, Integer.valueOf(m.group(10)));
				    	  hm.put(Util.M_LIFE, Integer.valueOf(m.group(11)));
				    	  hm.put(Util.M_SHUKA, Integer.valueOf(m.group(12)));
				    	  hm.put(Util.M_SCALE, Integer.valueOf(m.group(13)));
				    	  mMonstersInfo.add(hm);
			    	  }
			      }
			    }
			    br.close();
			  }
			  catch (IOException e)
			  {
			    e.printStackTrace();
			  }
		}
		if(mMonstersInfo2 == null){
			mMonstersInfo2 = new ArrayList<HashMap<String,Object>>();
			  try
			  {
			    InputStream is = context.getResources().getAssets().open("monsters2.csv");
			    BufferedReader br = new BufferedReader(new InputStreamReader(is));
			    String line;
			    while ((line = br.readLine()) != null)
			    {
			      if(!line.equals("")){
			    	  // A single group matches the whole line, so commas are kept and each
			    	  // non-empty line becomes one description.
			    	  Pattern p = Pattern.compile("(.*)", Pattern.CASE_INSENSITIVE);
			    	  Matcher m = p.matcher(line);
			    	  if(m.find()){
				    	  HashMap<String,Object> hm = new HashMap<String, Object>();
				    	  hm.put(Util.M_DESC, m.group(1));
				    	  mMonstersInfo2.add(hm);
			    	  }
			      }
			    }
			    br.close();
			  }
			  catch (IOException e)
			  {
			    e.printStackTrace();
			  }
		}
		if(mRankInfo == null){
			mRankInfo = new ArrayList<HashMap<String,Object>>();
			  try
			  {
			    InputStream is = context.getResources().getAssets().open("rank.csv");
			    BufferedReader br = new BufferedReader(new InputStreamReader(is));
			    String line;
			    while ((line = br.readLine()) != null)
			    {
			      if(!line.equals("")){
			    	  Pattern p = Pattern.compile("(.*),(.*),(.*),(.*),(.*)", Pattern.CASE_INSENSITIVE);
			    	  Matcher m = p.matcher(line);
			    	  if(m.find()){
				    	  HashMap<String,Object> hm = new HashMap<String, Object>();
				    	  // The rank label stays a String, while the three thresholds become
				    	  // Integer and the last column becomes Float.
				    	  hm.put(Util.R_RANK, m.group(1));
				    	  hm.put(Util.R_SHITSUKE, Integer.valueOf(m.group(2)));
				    	  hm.put(Util.R_MANPUKU, Integer.valueOf(m.group(3)));
				    	  hm.put(Util.R_TRAINING, Integer.valueOf(m.group(4)));
				    	  hm.put(Util.R_KEISU, Float.valueOf(m.group(5)));
				    	  mRankInfo.add(hm);
			    	  }
			      }
			    }
			    br.close();
			  }
			  catch (IOException e)
			  {
			    e.printStackTrace();
			  }
		}
	}

	/**
	 * Loads egg<no>.csv into mCommentEgg, replacing the previous list even if the file fails to
	 * open. The three groups are greedy, so a comment containing commas moves its first part into
	 * the id field.
	 */
	public static void setCommentEgg(Context context,int no){
		mCommentEgg = new ArrayList<HashMap<String,Object>>();
		  try
		  {
			String csv = "egg" + no + ".csv";
		    InputStream is = context.getResources().getAssets().open(csv);
		    BufferedReader br = new BufferedReader(new InputStreamReader(is));
		    String line;
		    while ((line = br.readLine()) != null)
		    {
		      if(!line.equals("")){
		    	  Pattern p = Pattern.compile("(.*),(.*),(.*)", Pattern.CASE_INSENSITIVE);
		    	  Matcher m = p.matcher(line);
		    	  if(m.find()){
			    	  HashMap<String,Object> hm = new HashMap<String, Object>();
			    	  hm.put(Util.CE_ID, m.group(1));
			    	  hm.put(Util.CE_COMMENT, m.group(2));
			    	  hm.put(Util.CE_FACE, Integer.valueOf(m.group(3)));
			    	  mCommentEgg.add(hm);
		    	  }
		      }
		    }
		    br.close();
		  }
		  catch (IOException e)
		  {
		    e.printStackTrace();
		  }
	}

	/**
	 * Same loading as setCommentEgg but from chara<no>.csv into mCommentChara, with the CC_ keys.
	 */
	public static void setCommentChara(Context context,int no){
		mCommentChara = new ArrayList<HashMap<String,Object>>();
		  try
		  {
			  String csv = "chara" + no + ".csv";
		    InputStream is = context.getResources().getAssets().open(csv);
		    BufferedReader br = new BufferedReader(new InputStreamReader(is));
		    String line;
		    while ((line = br.readLine()) != null)
		    {
		      if(!line.equals("")){
		    	  Pattern p = Pattern.compile("(.*),(.*),(.*)", Pattern.CASE_INSENSITIVE);
		    	  Matcher m = p.matcher(line);
		    	  if(m.find()){
			    	  HashMap<String,Object> hm = new HashMap<String, Object>();
			    	  hm.put(Util.CC_ID, m.group(1));
			    	  hm.put(Util.CC_COMMENT, m.group(2));
			    	  hm.put(Util.CC_FACE, Integer.valueOf(m.group(3)));
			    	  mCommentChara.add(hm);
		    	  }
		      }
		    }
		    br.close();
		  }
		  catch (IOException e)
		  {
		    e.printStackTrace();
		  }
	}

	/**
	 * Looks up the current monster's attribute from mMonstersInfo and maps 1 to 5 onto the five
	 * battle sounds; any other value falls back to the fire sound.
	 */
	public static Sound._SP getAttackSound(Context context){
		int attr = (Integer)mMonstersInfo.get(PrefDAO.getMonsterId(context) - 1).get(Util.M_ATTR);
		Sound._SP sound;
        switch(attr)
        {
            case 1: sound = Sound.battle_fire; break;
            case 2: sound = Sound.battle_water; break;
            case 3: sound = Sound.battle_grass; break;
            case 4: sound = Sound.battle_light; break;
            case 5: sound = Sound.battle_dark; break;
            default:sound = Sound.battle_fire; break;
        }
        return sound;
	}

	/**
	 * Same attribute lookup as getAttackSound, returning the matching hit sound, again with fire
	 * as the default.
	 */
	public static Sound._SP getHitSound(Context context){
		int attr = (Integer)mMonstersInfo.get(PrefDAO.getMonsterId(context) - 1).get(Util.M_ATTR);
		Sound._SP sound;
        switch(attr)
        {
            case 1: sound = Sound.hit_fire; break;
            case 2: sound = Sound.hit_water; break;
            case 3: sound = Sound.hit_grass; break;
            case 4: sound = Sound.hit_light; break;
            case 5: sound = Sound.hit_dark; break;
            default:sound = Sound.hit_fire; break;
        }
        return sound;
	}

	/**
	 * Decodes a resource scaled down to roughly fit a w by h area while using less memory than a
	 * full decode.
	 */
	public static Bitmap getSamplingBitmap(Context context, int id, float w, float h, Bitmap.Config conf){
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// This first pass reads only the image size into opt.outWidth and outHeight, without
		// allocating pixels.
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), id, opt);
		double out_area = (double)(opt.outWidth * opt.outHeight) / (w * h);
		// The side ratio is the square root of the area ratio plus one, truncated; a 1280x1920
		// image aimed at 640x960 gives an area ratio of 4, a root of 2 and a sample size of 3. A
		// source smaller than the target still gets 1, because the root is below 1.
		int sample_size = (int) (Math.sqrt(out_area) + 1.0);
		opt.inJustDecodeBounds = false;
		opt.inSampleSize = sample_size;
		opt.inPreferredConfig = conf;
		return BitmapFactory.decodeResource(context.getResources(), id, opt);
	}

	/**
	 * Picks the next monster id from the current monster's row: M_LIFE when total runs exceed
	 * total waza, M_POWER when waza exceed runs, and a coin flip between them on a tie.
	 */
	public static int getShinkaId(Context context){
		Random rnd = new Random();
		int id = PrefDAO.getMonsterId(context);
		int run = PrefDAO.getTotalRun(context);
		int waza = PrefDAO.getTotalWaza(context);
		int shinka_id;
		if(run > waza){
			shinka_id = (Integer)mMonstersInfo.get(id - 1).get(Util.M_LIFE);
		}else if(run < waza){
			shinka_id = (Integer)mMonstersInfo.get(id - 1).get(Util.M_POWER);
		}else{
			if(rnd.nextInt(2) == 0){
				shinka_id = (Integer)mMonstersInfo.get(id - 1).get(Util.M_LIFE);
			}else{
				shinka_id = (Integer)mMonstersInfo.get(id - 1).get(Util.M_POWER);
			}
		}
		return shinka_id;
	}

	/**
	 * Computes a training score from stamina and the time since the egg was set, then returns the
	 * rank of the first mRankInfo row whose three thresholds all lie strictly below the current
	 * values, or "E" when none do.
	 */
	public static String getRank(Context context){
		int shitsuke = PrefDAO.getShitsuke(context);
		int manpuku = PrefDAO.getManpuku(context);
		int stamina = PrefDAO.getTotalStamina(context);
		long eggTime = PrefDAO.getEggTime(context);
		// E_CHANGE minutes converted to milliseconds; a value of 0 would make the division below
		// infinite and training would round down to 0.
		int change = (Integer)mEggsInfo.get(PrefDAO.getEggId(context) - 1).get(Util.E_CHANGE) * 60 * 1000;
		long now = System.currentTimeMillis();
		long diff = now - eggTime;
		// Stamina is divided by 10 plus the number of change periods elapsed, then scaled by 100;
		// for example, a stamina of 30 after two full periods gives 30 / 12 * 100 = 250.
		int training = Math.round((stamina/(10 + (float)diff/change)) * 100);

		String rank = "E";
		// The loop runs from the last row to the first and overwrites rank on each match, so the
		// lowest-index matching row wins.
		for(int i = mRankInfo.size() - 1; i >= 0; i--){
			if((Integer)mRankInfo.get(i).get(Util.R_SHITSUKE) < shitsuke
					&& (Integer)mRankInfo.get(i).get(Util.R_MANPUKU) < manpuku
					&& (Integer)mRankInfo.get(i).get(Util.R_TRAINING) < training){
				rank = (String)mRankInfo.get(i).get(Util.R_RANK);
			}
		}
		return rank;
	}

	/**
	 * Returns an icon resource for attribute 1, 2 or 3 and 0 for anything else, so callers must
	 * not pass the result to setImageResource unchecked.
	 */
	public static int getAttrImgId(Context context,int attr){
	    int id = 0;
	      if (attr == 1){
	    	  id = R.drawable.icon1;
	      }
	      else if (attr == 2){
	    	  id = R.drawable.icon2;
	      }
	      else if (attr == 3){
	    	  id = R.drawable.icon3;
	      }
	      return id;
	}

	/**
	 * Numbers 1 to 4 each play one sound; any other number plays nothing.
	 */
	public static void playSound(int no){
		if(no == 1){
			Sound.sawaru.play();
		}else if(no == 2){
			Sound.mizudeppou.play();
		}else if(no == 3){
			Sound.nekojarashi.play();
		}else if(no == 4){
			Sound.kiss.play();
		}
	}

	/**
	 * Resets the five tab buttons held in MainActivity's static fields, leaving the first tab
	 * highlighted; those fields must already be set.
	 */
	public static void resetMainCommonBtn(){
		MainActivity.mIkusei.setBackgroundResource(R.drawable.btn_tab1_highlighted);
		MainActivity.mShukazyo.setBackgroundResource(R.drawable.btn_tab2);
		MainActivity.mTamagoya.setBackgroundResource(R.drawable.btn_tab3);
		MainActivity.mZukan.setBackgroundResource(R.drawable.btn_tab5);
		MainActivity.mHelp.setBackgroundResource(R.drawable.btn_tab6);
	}

	/**
	 * Schedules the NotifyServiceU alarm for daytime (day_night 0) or night (anything else). With
	 * code_auto 0 the stored time is reused; with code_auto 1 a new time at 12 or 21 o'clock is
	 * built and saved, and new_re decides whether it may still fall today.
	 */
	public static void setUTimer(Context context,int day_night,int new_re,int code_auto){
		Calendar c = Calendar.getInstance();
		Random r = new Random();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, NotifyServiceU.class);
        if(day_night == 0){
            i.setData(Uri.parse(UNCHI_DAYTIME));
            i.putExtra("handle", UNCHI_DAYTIME);
            // The reused time keeps its stored date; if it is already past, an RTC alarm set in
            // the past is delivered right away.
            if(code_auto == 0){
            	c.setTimeInMillis(Long.valueOf(PrefDAO.getUTimeDay(context)));
            }else{
            	// Only the hour changes here, so the date is today and seconds and milliseconds
            	// come from the current time.
            	c.set(Calendar.HOUR_OF_DAY, 12);
            }
        }else{
            i.setData(Uri.parse(UNCHI_NIGHT));
            i.putExtra("handle", UNCHI_NIGHT);
            if(code_auto == 0){
            	c.setTimeInMillis(Long.valueOf(PrefDAO.getUTimeNight(context)));
            }else{
            	c.set(Calendar.HOUR_OF_DAY, 21);
            }
        }
        // The minute is drawn at random in both modes, so even a reused stored time gets a new
        // minute, and that new minute is not saved when code_auto is 0.
        c.set(Calendar.MINUTE, r.nextInt(60));

    	long nowMillis = System.currentTimeMillis();
    	long calMillis = c.getTimeInMillis();
    	if(code_auto == 1){
    		// new_re 0 moves the time to tomorrow only when today's slot has passed; for example,
    		// at 14:00 a daytime slot of 12:xx moves to tomorrow while a night slot of 21:xx stays
    		// today. Any other new_re always moves it to tomorrow.
    		if(new_re == 0){
    			if(nowMillis > calMillis){
    				c.add(Calendar.DATE, 1);
    			}
    		}else{
    			c.add(Calendar.DATE, 1);
    		}
    		if(day_night == 0){
                PrefDAO.setUTimeDay(context, c.getTimeInMillis());
    		}else{
                PrefDAO.setUTimeNight(context, c.getTimeInMillis());
    		}
    	}
        // Request code 0 is shared by every alarm here, so the data URI set above is what keeps
        // the day and night alarms from replacing each other.
        PendingIntent pi = PendingIntent.getService(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        // Cancelling first removes any alarm still pending for this same intent before the new
        // time is set.
        am.cancel(pi);
        am.set(AlarmManager.RTC, c.getTimeInMillis(), pi);
    }

	/**
	 * Schedules ServiceShitukeDown to start hour hours from now. The hour also becomes the intent
	 * data, so different hour values make separate alarms; cancelTimerAll clears only those with
	 * data "1" or "3".
	 */
	public static void setUTimerDown(Context context,int hour){
		Calendar c = Calendar.getInstance();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, ServiceShitukeDown.class);
        i.setData(Uri.parse(String.valueOf(hour)));
        c.add(Calendar.HOUR_OF_DAY, hour);

        PendingIntent pi = PendingIntent.getService(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(pi);
        am.set(AlarmManager.RTC, c.getTimeInMillis(), pi);
    }

	/**
	 * Schedules NotifyServiceShinka: shinka 0 fires E_SHINKA1 minutes after the egg time, and any
	 * other value fires E_SHINKA2 minutes after the stored shinka time.
	 */
	public static void setShinkaTimer(Context context,int shinka){
		// Both products are computed in int before being widened to long, so they hold values up
		// to 35791 minutes.
		long evoTime1 = (Integer)mEggsInfo.get(PrefDAO.getEggId(context) - 1).get(Util.E_SHINKA1) * 60 * 1000; //1分が60000ミリ秒
		long evoTime2 = (Integer)mEggsInfo.get(PrefDAO.getEggId(context) - 1).get(Util.E_SHINKA2) * 60 * 1000; //1分が60000ミリ秒

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, NotifyServiceShinka.class);
        Calendar cal = Calendar.getInstance();
        if(shinka == 0){
            intent.setData(Uri.parse(SHINKA1));
            intent.putExtra("handle", SHINKA1);
            cal.setTimeInMillis(PrefDAO.getEggTime(context) + evoTime1);
        }else{
            intent.setData(Uri.parse(SHINKA2));
            intent.putExtra("handle", SHINKA2);
            cal.setTimeInMillis(PrefDAO.getShinkaTime(context) + evoTime2);
        }
        PendingIntent pi = PendingIntent.getService(context,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(pi);
        am.set(AlarmManager.RTC, cal.getTimeInMillis(), pi);
	}

	/**
	 * Fires NotifyServiceLimit E_LIMIT minutes after the egg time; a time already past is
	 * delivered at once.
	 */
	public static void setLimitTimer(Context context){
		int limit = (Integer)mEggsInfo.get(PrefDAO.getEggId(context) - 1).get(Util.E_LIMIT) * 60 * 1000; //1分が60000ミリ秒
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent  intent = new Intent(context, NotifyServiceLimit.class);
        intent.setData(Uri.parse(LIMIT));
        intent.putExtra("handle", LIMIT);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(PrefDAO.getEggTime(context) + limit);
        PendingIntent pi = PendingIntent.getService(context,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(pi);
        am.set(AlarmManager.RTC, cal.getTimeInMillis(), pi);
	}

	/**
	 * Schedules NotifyServiceChange at the next whole multiple of E_CHANGE minutes after the egg
	 * time.
	 */
	public static void setChangeTimer(Context context){
		int change = (Integer)mEggsInfo.get(PrefDAO.getEggId(context) - 1).get(Util.E_CHANGE) * 60 * 1000; //1分が60000ミリ秒
		long egg = PrefDAO.getEggTime(context);
		long now = System.currentTimeMillis();
		long diff = now - egg;
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent  intent = new Intent(context, NotifyServiceChange.class);
        intent.setData(Uri.parse(HUNGRY));
        intent.putExtra("handle", HUNGRY);
        Calendar cal = Calendar.getInstance();
        // For example, a change of 30 minutes (1,800,000 ms) and a diff of 75 minutes (4,500,000
        // ms) leave 900,000 ms, so the alarm fires 15 minutes from now, 90 minutes after the egg
        // time. A diff that is an exact multiple schedules a full period ahead, and a change of 0
        // throws ArithmeticException.
        cal.setTimeInMillis((change - diff % change) + now);
        PendingIntent pi = PendingIntent.getService(context,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(pi);
        am.set(AlarmManager.RTC, cal.getTimeInMillis(), pi);
	}

	/**
	 * Starts NotifyServiceSeven now, unless the hour is 23 or earlier than 7, in which case it
	 * fires at 07:00:00 the next day or the same day. The milliseconds are not cleared.
	 */
	public static void setSevenTimer(Context context,String data){
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, NotifyServiceSeven.class);
        intent.setData(Uri.parse(data));
        intent.putExtra("handle", data);
        Calendar cal = Calendar.getInstance();
        if (cal.get(Calendar.HOUR_OF_DAY) == 23){
            cal.add(Calendar.DAY_OF_MONTH,1);
        	cal.set(Calendar.HOUR_OF_DAY, 7);
        	cal.set(Calendar.MINUTE, 0);
        	cal.set(Calendar.SECOND, 0);
        }else if(cal.get(Calendar.HOUR_OF_DAY) < 7){
        	cal.set(Calendar.HOUR_OF_DAY, 7);
        	cal.set(Calendar.MINUTE, 0);
        	cal.set(Calendar.SECOND, 0);
        }
        PendingIntent pi = PendingIntent.getService(context,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(pi);
        am.set(AlarmManager.RTC, cal.getTimeInMillis(), pi);
	}

	/**
	 * Builds an intent with the same class and data as the one that was scheduled; extras are not
	 * part of intent matching, so leaving out "handle" still finds the alarm.
	 */
	public static void cancelTimer(Context context,String data,Class<?> c){
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, c);
        i.setData(Uri.parse(data));
        PendingIntent pi = PendingIntent.getService(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(pi);
	}

	/**
	 * Clears the NotifyServiceU, NotifyServiceShinka, NotifyServiceChange and ServiceShitukeDown
	 * alarms; limit_shuka 1 also clears the four NotifyServiceSeven alarms keyed by LIMIT, HUNGRY,
	 * SHINKA1 and SHINKA2.
	 */
	public static void cancelTimerAll(Context context,int limit_shuka){
		Util.cancelTimer(context, Util.UNCHI_DAYTIME, NotifyServiceU.class);
        Util.cancelTimer(context, Util.UNCHI_NIGHT, NotifyServiceU.class);
        Util.cancelTimer(context, Util.SHINKA1, NotifyServiceShinka.class);
        Util.cancelTimer(context, Util.SHINKA2, NotifyServiceShinka.class);
        Util.cancelTimer(context, Util.HUNGRY, NotifyServiceChange.class);

        Util.cancelTimer(context, "1", ServiceShitukeDown.class);
        Util.cancelTimer(context, "3", ServiceShitukeDown.class);

        if(limit_shuka == 1){
        	Util.cancelTimer(context,Util.LIMIT,NotifyServiceSeven.class);
			Util.cancelTimer(context,Util.HUNGRY,NotifyServiceSeven.class);
			Util.cancelTimer(context,Util.SHINKA1,NotifyServiceSeven.class);
			Util.cancelTimer(context,Util.SHINKA2,NotifyServiceSeven.class);
        }
	}

	/**
	 * Posts a notification that reads as the monster name followed by text and opens MainActivity.
	 * It is posted only when the stored status is at least 2 and MonsterSurface.SHOW_WINDOW is 0.
	 */
	public static void showNotify(Context context,String text,String id){
		// This call can come from a service after the process was restarted, so the tables are
		// loaded on demand before the name lookup.
		if(mMonstersInfo == null){
			Util.setInfo(context);
		}
		if(PrefDAO.getStatus(context) >= 2 && MonsterSurface.SHOW_WINDOW == 0){
			String name = (String)mMonstersInfo.get(PrefDAO.getMonsterId(context) - 1).get(Util.M_NAME);
	        Intent i =new Intent(context,MainActivity.class);
	        PendingIntent pi = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

	        Notification notification = new Notification();
	        notification.flags = Notification.FLAG_AUTO_CANCEL;
	        notification.icon = R.drawable.notify;
	        notification.tickerText = name + text;
	        notification.setLatestEventInfo(context, context.getString(R.string.app_name), name + text, pi);

	        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	        // The id string must parse as an integer or this throws NumberFormatException; a
	        // second notification with the same id replaces the first.
	        notificationManager.notify(Integer.valueOf(id), notification);
		}
	}


	/**
	 * Drops the view's background drawable so the view no longer references it.
	 */
	public static void cleanView(View v)
	{
	  v.setBackgroundDrawable(null);
	}

	public static void cleanImageView(ImageView v)
	{
	  v.setImageDrawable(null);
	  Util.cleanView(v);
	}

	/**
	 * Stops loading and detaches both clients before destroy, then clears the background like any
	 * other view.
	 */
	public static void cleanWebView(WebView v)
	{
	  v.stopLoading();
	  v.setWebChromeClient(null);
	  v.setWebViewClient(null);
	  v.clearCache(true);

	  v.destroy();

	  Util.cleanView(v);
	}

	/**
	 * Cleans only the direct children; a nested ViewGroup reaches the last branch, so only its own
	 * background is cleared, not its children.
	 */
	public static void cleanViewGroup(ViewGroup v)
	{
	  int length = v.getChildCount();
	  for(int i=0; i<length; i++)
	  {
	    View child = v.getChildAt(i);
	    if(child instanceof ImageView)
	    {
	    	Util.cleanImageView((ImageView)child);
	    }
	    else if(child instanceof WebView)
	    {
	    	Util.cleanWebView((WebView)child);
	    }
	    else
	    {
	    	Util.cleanView(child);
	    }
	  }

	  Util.cleanView(v);
	}

	/**
	 * Scales a design size by the display width over SUPPORTSIZEX and truncates it; at a width of
	 * 1080 the scale is 1.6875, so 100 becomes 168. Heights use the same width ratio, which keeps
	 * the design's aspect.
	 */
	public static int getImageSize(Context context,int size) {
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		float scale = (float)(disp.getWidth()) / SUPPORTSIZEX;
		return (int)(size * scale);
	}

	public static float getScaleSize(Context context){
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		return (float)(disp.getWidth()) / SUPPORTSIZEX;
	}

	public static int getDisplayWidth(Context context) {
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		return disp.getWidth();
	}

	public static int getDisplayHeight(Context context) {
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		return disp.getHeight();
	}

	public static void setImageSize(Activity act,int resId,int width,int height) {
	    View v = act.findViewById(resId);
		Util.setImageSize(act,v,width,height);
	}

	/**
	 * Passing -1 for width or height leaves that dimension of the layout params unchanged.
	 */
	public static void setImageSize(Activity act,View v,int width,int height) {
		ViewGroup.LayoutParams params = v.getLayoutParams();
		if(width != -1)
		params.width = Util.getImageSize(act,width);
		if(height != -1)
		params.height = Util.getImageSize(act,height);
		v.setLayoutParams(params);
	}

	public static void setPosition(Activity act,int resId,int x,int y) {
	    View v = act.findViewById(resId);
		Util.setPosition(act,v,x,y);
	}

	/**
	 * The view's layout params must be RelativeLayout.LayoutParams, or the cast throws
	 * ClassCastException; x and y are design pixels scaled through getImageSize.
	 */
	public static void setPosition(Activity act,View v,int x,int y) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
		params.leftMargin = Util.getImageSize(act,x);
		params.topMargin = Util.getImageSize(act,y);
		v.setLayoutParams(params);
	}

	/**
	 * Same as setPosition but anchors to the bottom margin instead of the top.
	 */
	public static void setPositionB(Activity act,View v,int x,int y) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
		params.leftMargin = Util.getImageSize(act,x);
		params.bottomMargin = Util.getImageSize(act,y);
		v.setLayoutParams(params);
	}

	/**
	 * Same as setPosition but anchors to the right margin instead of the left.
	 */
	public static void setPositionR(Activity act,View v,int x,int y) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
		params.rightMargin = Util.getImageSize(act,x);
		params.topMargin = Util.getImageSize(act,y);
		v.setLayoutParams(params);
	}

	/**
	 * Scales and sets the right and bottom margins, for views anchored to the bottom-right corner.
	 */
	public static void setPositionBR(Activity act,View v,int x,int y) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
		params.rightMargin = Util.getImageSize(act,x);
		params.bottomMargin = Util.getImageSize(act,y);
		v.setLayoutParams(params);
	}

	public static int pixelToDp(Context context,int px) {
		// Density may be fractional, such as 1.5 or 0.75, so it stays a float. 30 px at 1.5 gives 20.
		float d = context.getResources().getDisplayMetrics().density;
		return (int)(px / d);
	}

	/**
	 * The product is truncated toward zero: 10 dp at density 1.5 gives 15, and at 0.75 gives 7.
	 */
	public static int dpToPixel(Context context,int dp) {
		float d = context.getResources().getDisplayMetrics().density;
		return (int)(dp * d);
	}

	/**
	 * Resolves a resource by name and type in this app's package; getIdentifier returns 0 when
	 * nothing matches.
	 */
	public static int getId(Context ctx,String name,String type){
	  Resources res = ctx.getResources();
	  int resId = res.getIdentifier(name, type, ctx.getPackageName());
	  return resId;
	}

	public static int getDrawableId(Context ctx,String name) {
		return getId(ctx,name,"drawable");
	}

	public static int getRawId(Context ctx,String name) {
		return getId(ctx,name,"raw");
	}

	/**
	 * Loads the URL held in the string resource stringId into the layout's webview, zoomed so that
	 * a 320-pixel page fills width design pixels.
	 */
	public static void setupWebView(final Activity activity,int stringId,int width){
		int scaledWidth = Util.getImageSize(activity, width);
		// The initial scale is a percentage; for example, a width of 320 on a 1080-pixel display
		// scales to 540, which gives 168.75 and is truncated to 168.
		double scale = scaledWidth / 320.0 * 100;
		WebView v = (WebView)activity.findViewById(R.id.webview);
		v.setInitialScale((int) scale);
		v.getSettings().setJavaScriptEnabled(true);
		v.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url){
				Uri uri = Uri.parse(url);
				// Prefer the stock browser; fall back to any handler of the link
				try {
					Intent i = new Intent(Intent.ACTION_VIEW, uri);
					i.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
					activity.startActivity(i);
				} catch (Exception e) {
					Intent i = new Intent(Intent.ACTION_VIEW, uri);
					activity.startActivity(i);
				}

				// Returning true stops the WebView from following links itself, so every clicked
				// link leaves the page and opens outside it.
				return true;
			}
		});
		v.loadUrl(activity.getString(stringId));
	}
}
