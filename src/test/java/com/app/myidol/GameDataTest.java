/*
 * Tests Util's game tables and the values it derives from stored preferences: the rank letter, the
 * growth target and how the idol table links one stage to the next. Every test clears the shared
 * statics with Host.reset and reloads the tables first. It also stores egg 1 with its egg time set
 * to the current shadow clock, so the time-based part of the rank starts at its lowest point.
 */
package com.app.myidol;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.app.myidol.db.PrefDAO;
import com.fenvilix.lib.Util;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
public class GameDataTest {

	private final Context c = Host.app();

	@Before
	public void setUp() {
		Host.reset();
		Host.tables();
		PrefDAO.setEggId(c, 1);
		PrefDAO.setEggTime(c, ShadowSystem.currentTimeMillis());
	}

	/**
	 * Each call overwrites shitsuke, manpuku and total stamina before Util.getRank runs, so one
	 * assertion never leans on the values left by another.
	 */
	private String rank(int shitsuke, int manpuku, int totalStamina) {
		PrefDAO.setShitsuke(c, shitsuke);
		PrefDAO.setManpuku(c, manpuku);
		PrefDAO.setTotalStamina(c, totalStamina);
		return Util.getRank(c);
	}

	@Test
	public void rankIsTheBestRowWhoseLimitsAreAllExceeded() {
		// Right at the egg time training is stamina * 10: S needs 91, 9 and over 150.
		assertEquals("S", rank(91, 9, 16));
		// Each of these three takes one value of the S case down by one, and every one of them
		// drops to A, so each S limit is strict; for example, stamina 15 gives training 150, which
		// is not over 150.
		assertEquals("A", rank(90, 9, 16));
		assertEquals("A", rank(91, 8, 16));
		assertEquals("A", rank(91, 9, 15));
		assertEquals("E", rank(30, 1, 2));
		assertEquals("D", rank(31, 2, 3));
	}

	@Test
	public void growthFollowsRunsOrLessons() {
		PrefDAO.setMonsterId(c, 1);
		PrefDAO.setTotalRun(c, 3);
		PrefDAO.setTotalWaza(c, 2);
		// Three runs against two lessons gives growth target 3; raising the lessons to four
		// against the same three runs gives 2.
		assertEquals(3, Util.getShinkaId(c));
		PrefDAO.setTotalWaza(c, 4);
		assertEquals(2, Util.getShinkaId(c));
	}

	@Test
	public void eachIdolGrowsWithinHerEggOneStageUp() {
		for (HashMap<String, Object> idol : Util.mMonstersInfo) {
			int stage = (Integer) idol.get(Util.M_IKUSEI);
			for (String path : new String[] {Util.M_POWER, Util.M_LIFE}) {
				int target = (Integer) idol.get(path);
				// A stage-3 idol must have 0 in both growth columns. Any other stage must point to
				// an idol of the same egg exactly one stage higher, looked up by its 1-based id at
				// list index target - 1.
				if (stage == 3) {
					assertEquals(0, target);
					continue;
				}
				HashMap<String, Object> next = Util.mMonstersInfo.get(target - 1);
				assertEquals(idol.get(Util.M_EGG), next.get(Util.M_EGG));
				assertEquals(stage + 1, next.get(Util.M_IKUSEI));
			}
		}
		// Both idol tables and the letter array must hold 21 entries each.
		assertEquals(21, Util.mMonstersInfo.size());
		assertEquals(21, Util.mMonstersInfo2.size());
		assertEquals(21, c.getResources().getStringArray(R.array.letter).length);
	}
}
