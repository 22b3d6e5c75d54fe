/*
 * Keeps the app's persistent scalar state in shared preferences, with one static getter and setter
 * per key: counters, money, stat values, totals, timestamps, flags and a per-index added-monster
 * marker. Reads go through getSettings and writes through getEditor from PrefBase, and every
 * setter commits at once, so a written value is seen by the next read anywhere. Each getter
 * supplies its own default for a missing key, which sets the starting state of a fresh install,
 * such as 1000 money or 30 shitsuke.
 */
package com.app.myidol.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvilix.lib.db.PrefBase;

public class PrefDAO extends PrefBase {
	/**
	 * The string, not the constant name, is the stored key; changing a string makes existing
	 * installs read the default again, because the old entry stays under the old name.
	 */
	private static final String BOOT_INIT = "BootInit";
	private static final String MONSTER_U = "MonsterU";
	private static final String MONSTER_COUNT = "MonsterCount";
	private static final String MONSTER_ID = "MonsterId";
	private static final String MONSTER_U_PX = "MonsterUPX";
	private static final String MONSTER_U_PY = "MonsterUPY";
	private static final String SOUND_ENABLED = "SoundEnabled";
	private static final String ASK_REVIEW = "AskReview";
	
	private static final String MONEY = "Money";
	/**
	 * These stored names differ from their constants, e.g. IKUSEI_LIFE is kept under ILife, so
	 * look up the string when inspecting saved data.
	 */
	private static final String IKUSEI_LIFE = "ILife";
	private static final String IKUSEI_POWER = "IPower";
	private static final String IKUSEI_SHITSUKE = "IShitsuke";
	private static final String IKUSEI_MANPUKU = "IManpuku";
	private static final String IKUSEI_STAMINA = "IStamina";

	private static final String TOTAL_STAMINA = "TotalStamina";
	private static final String TOTAL_RUN = "TotalRun";
	private static final String TOTAL_WAZA = "TotalWaza";
	
	private static final String MONSTER_STATUS = "MonsterStatus";
	private static final String MONSTER_SHINKA = "MonsterShinka";
	private static final String EGG_ID = "EggId";
	
	/**
	 * These six keys hold longs; reading one with getInt would throw ClassCastException, so only
	 * the long accessors below use them.
	 */
	private static final String SHINKA_TIME = "ShinkaTime";
	private static final String EGG_TIME = "EggTime";
	private static final String U_TIME_DAY = "UTimeDay";
	private static final String U_TIME_NIGHT = "UTimeNight";
	private static final String END_TIME = "EndTime";
	private static final String CHANGE_TIME = "ChangeTime";
	
	/**
	 * Only a prefix; the real keys add an index, see getAddedMonster.
	 */
	private static final String ADDED_MONSTER = "AddedMonster";
	
	private static final String BOOT_COUNT = "BootCount";

	// 起動カウント
	public static int getBootCount(Context context) {
		// Returns 0 until setBootCount first stores a value.
		return getSettings(context).getInt(BOOT_COUNT,0);
	}

	public static void setBootCount(Context context, int value) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putInt(BOOT_COUNT,value);
		// commit writes synchronously on the calling thread and its boolean result is ignored;
		// every setter in this class follows the same pattern.
		editor.commit();
	}
	
	public static int getMonsterU(Context context) {
		return getSettings(context).getInt(MONSTER_U, 0);
	}

	public static void setMonsterU(Context context, int value) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putInt(MONSTER_U, value);
		editor.commit();
	}
	
	public static int getMonsterCount(Context context) {
		return getSettings(context).getInt(MONSTER_COUNT, 0);
	}

	public static void setMonsterCount(Context context, int value) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putInt(MONSTER_COUNT, value);
		editor.commit();
	}
	
	public static int getMonsterId(Context context) {
	     return getSettings(context).getInt(MONSTER_ID, 0);
	}

	public static void setMonsterId(Context context, int value) {
	     SharedPreferences.Editor editor = getEditor(context);
	     editor.putInt(MONSTER_ID, value);
	     editor.commit();
	}
	
	public static int getMoney(Context context) {
	     // The default of 1000 applies only while no value is stored; once setMoney has run, even
	     // a stored 0 is returned as 0.
	     return getSettings(context).getInt(MONEY, 1000);
	}

	public static void setMoney(Context context, int value) {
	     SharedPreferences.Editor editor = getEditor(context);
	     editor.putInt(MONEY, value);
	     editor.commit();
	}
	
	
	/**
	 * Life and power default to 0 and, unlike shitsuke, are stored without any bound, so negative
	 * or very large values are kept as given.
	 */
	public static int getLife(Context context) {
	     return getSettings(context).getInt(IKUSEI_LIFE, 0);
	}

	public static void setLife(Context context, int value) {
	     SharedPreferences.Editor editor = getEditor(context);
	     editor.putInt(IKUSEI_LIFE, value);
	     editor.commit();
	}
	
	public static int getPower(Context context) {
	     return getSettings(context).getInt(IKUSEI_POWER, 0);
	}

	public static void setPower(Context context, int value) {
	     SharedPreferences.Editor editor = getEditor(context);
	     editor.putInt(IKUSEI_POWER, value);
	     editor.commit();
	}
	
	public static int getShitsuke(Context context) {
	     // Defaults to 30; the read itself is not clamped, only values written through setShitsuke
	     // are.
	     return getSettings(context).getInt(IKUSEI_SHITSUKE, 30);
	}

	public static void setShitsuke(Context context, int value) {
	     SharedPreferences.Editor editor = getEditor(context);
	     // Clamps to 0..100 before storing, e.g. 120 is stored as 100 and -5 as 0; no other setter
	     // here bounds its input.
	     if(value > 100){
	    	 value = 100;
	     }
	     else if(value < 0){
	    	 value = 0;
	     }
	     editor.putInt(IKUSEI_SHITSUKE, value);
	     editor.commit();
	}
	
	/**
	 * Manpuku starts at 2 and stamina at 10, while most other int keys start at 0.
	 */
	public static int getManpuku(Context context) {
	     return getSettings(context).getInt(IKUSEI_MANPUKU, 2);
	}

	public static void setManpuku(Context context, int value) {
	     SharedPreferences.Editor editor = getEditor(context);
	     editor.putInt(IKUSEI_MANPUKU, value);
	     editor.commit();
	}
	
	public static int getStamina(Context context) {
	     return getSettings(context).getInt(IKUSEI_STAMINA, 10);
	}

	public static void setStamina(Context context, int value) {
	     SharedPreferences.Editor editor = getEditor(context);
	     editor.putInt(IKUSEI_STAMINA, value);
	     editor.commit();
	}
	
	public static int getTotalStamina(Context context) {
	     return getSettings(context).getInt(TOTAL_STAMINA, 0);
	}

	/**
	 * Replaces the stored total; adding to it takes a read, an addition by the caller and then
	 * this write.
	 */
	public static void setTotalStamina(Context context, int value) {
	     SharedPreferences.Editor editor = getEditor(context);
	     editor.putInt(TOTAL_STAMINA, value);
	     editor.commit();
	}
	
	
	public static int getTotalRun(Context context) {
	     return getSettings(context).getInt(TOTAL_RUN, 0);
	}

	public static void setTotalRun(Context context, int value) {
	     SharedPreferences.Editor editor = getEditor(context);
	     editor.putInt(TOTAL_RUN, value);
	     editor.commit();
	}
	
	public static int getTotalWaza(Context context) {
	     return getSettings(context).getInt(TOTAL_WAZA, 0);
	}

	public static void setTotalWaza(Context context, int value) {
	     SharedPreferences.Editor editor = getEditor(context);
	     editor.putInt(TOTAL_WAZA, value);
	     editor.commit();
	}
	
	
	public static long getShinkaTime(Context context) {
	     // Shinka, egg and both U timestamps default to 0, meaning no time has been stored yet.
	     return getSettings(context).getLong(SHINKA_TIME, 0);
	}

	public static void setShinkaTime(Context context, long value) {
	     SharedPreferences.Editor editor = getEditor(context);
	     editor.putLong(SHINKA_TIME, value);
	     editor.commit();
	}
	
	
	public static long getEggTime(Context context) {
	     return getSettings(context).getLong(EGG_TIME, 0);
	}

	public static void setEggTime(Context context, long value) {
	     SharedPreferences.Editor editor = getEditor(context);
	     editor.putLong(EGG_TIME, value);
	     editor.commit();
	}
	
	public static long getUTimeDay(Context context) {
	     return getSettings(context).getLong(U_TIME_DAY, 0);
	}

	public static void setUTimeDay(Context context, long value) {
	     SharedPreferences.Editor editor = getEditor(context);
	     editor.putLong(U_TIME_DAY, value);
	     editor.commit();
	}
	
	public static long getUTimeNight(Context context) {
	     return getSettings(context).getLong(U_TIME_NIGHT, 0);
	}

	public static void setUTimeNight(Context context, long value) {
	     SharedPreferences.Editor editor = getEditor(context);
	     editor.putLong(U_TIME_NIGHT, value);
	     editor.commit();
	}
	
	
	public static long getEndTime(Context context) {
	     // A missing value defaults to the current time at the moment of the read, so now minus
	     // this is about zero until setEndTime runs, and two reads of an unset key differ.
	     return getSettings(context).getLong(END_TIME,System.currentTimeMillis());
	}

	public static void setEndTime(Context context, long time) {
	     SharedPreferences.Editor editor = getEditor(context);
	     editor.putLong(END_TIME, time);
	     editor.commit();
	}
	
	public static long getChangeTime(Context context) {
	     // Same current-time default as getEndTime, with the same effect on elapsed time before
	     // the first setChangeTime.
	     return getSettings(context).getLong(CHANGE_TIME,System.currentTimeMillis());
	}

	public static void setChangeTime(Context context, long time) {
	     SharedPreferences.Editor editor = getEditor(context);
	     editor.putLong(CHANGE_TIME, time);
	     editor.commit();
	}
	
	public static int getAddedMonster(Context context,int i) {
	     // Reads a per-index flag under AddedMonster plus i, e.g. i = 3 uses the key
	     // AddedMonster3; returns 1 once set and 0 otherwise.
	     return getSettings(context).getInt(ADDED_MONSTER+i,0);
	}

	public static void setAddedMonster(Context context,int i) {
	     SharedPreferences.Editor editor = getEditor(context);
	     // Always stores 1 for index i; nothing in this class writes 0 back, so a set flag stays
	     // set.
	     editor.putInt(ADDED_MONSTER+i,1);
	     editor.commit();
	}
	
	/**
	 * Status, shinka and egg id all read 0 before their first write.
	 */
	public static int getStatus(Context context) {
	     return getSettings(context).getInt(MONSTER_STATUS,0);
	}

	public static void setStatus(Context context, int value) {
	     SharedPreferences.Editor editor = getEditor(context);
	     editor.putInt(MONSTER_STATUS, value);
	     editor.commit();
	}
	
	public static int getMonsterShinka(Context context) {
	     return getSettings(context).getInt(MONSTER_SHINKA,0);
	}

	public static void setMonsterShinka(Context context, int value) {
	     SharedPreferences.Editor editor = getEditor(context);
	     editor.putInt(MONSTER_SHINKA, value);
	     editor.commit();
	}
	
	public static int getEggId(Context context) {
	     return getSettings(context).getInt(EGG_ID,0);
	}

	public static void setEggId(Context context, int value) {
	     SharedPreferences.Editor editor = getEditor(context);
	     editor.putInt(EGG_ID, value);
	     editor.commit();
	}

	
	
	public static boolean getBootInit(Context context) {
		 // Defaults to false until setBootInit stores true.
		 return getSettings(context).getBoolean(BOOT_INIT, false);
	}

	public static void setBootInit(Context context, boolean value) {
		 SharedPreferences.Editor editor = getEditor(context);
		 editor.putBoolean(BOOT_INIT, value);
		 editor.commit();
	}

	public static boolean getSoundEnabled(Context context) {
		// Defaults to true; Sound checks this before each start, play, play_loop, resume and
		// playFade.
		return getSettings(context).getBoolean(SOUND_ENABLED, true);
	}

	public static void setSoundEnabled(Context context, boolean enabled) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putBoolean(SOUND_ENABLED, enabled);
		editor.commit();
	}
	
	public static boolean getAskReview(Context context) {
		// Defaults to true until setAskReview stores false.
		return getSettings(context).getBoolean(ASK_REVIEW, true);
	}

	public static void setAskReview(Context context, boolean enabled) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putBoolean(ASK_REVIEW, enabled);
		editor.commit();
	}
}
