/*
 * Robolectric tests of the raising screen, driven through MonsterSurface with Host's presses,
 * touches and waits. Every test starts from a seeded stage-1 idol. It acts on her, waits until the
 * static MainActivity.ACTION is back at 0, then checks PrefDAO values and the home views. The
 * tests cover hatching, feeding, the run, lesson, live and bath actions, growth, the debut limit,
 * leaving mid-animation and reloading sounds. Progress is read from static fields
 * (MainActivity.ACTION, MonsterSurface.mPattern and SHOW_WINDOW), so each wait polls them until
 * they change.
 */
package com.app.myidol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import com.app.myidol.activities.MainActivity;
import com.app.myidol.activities.ShukazyoActivity;
import com.app.myidol.db.PrefDAO;
import com.app.myidol.db.Sound;
import com.app.myidol.view.MonsterSurface;
import com.fenvilix.lib.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SurfaceTest {

	private final Context c = Host.app();

	@Before
	public void setUp() {
		Host.reset();
		PrefDAO.setBootInit(c, true);
		// These stats are the baseline that the assertions count from. For example, stamina 10
		// becomes 9 after one run and 8 after a live.
		Host.raising(1);
		PrefDAO.setManpuku(c, 6);
		PrefDAO.setStamina(c, 10);
		PrefDAO.setLife(c, 30);
		PrefDAO.setPower(c, 10);
	}

	private static String text(MainActivity home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	/** Plays action i on the home surface and waits until she is free again. */
	private MainActivity play(int button) {
		MainActivity home = Host.home();
		Host.press(Host.surface(home), button);
		// ACTION must already be 1 straight after the press, so the press starts the action at
		// once rather than later.
		assertEquals(1, MainActivity.ACTION);
		Host.waitFor(() -> MainActivity.ACTION == 0);
		return home;
	}

	private void touchEgg(MonsterSurface surface) {
		// x is the centre of the surface; y is 470 times the scale from Util.getScaleSize, so the
		// tap lands on the same spot of the scaled layout at any screen size.
		Host.touch(surface, surface.getWidth() / 2f, 470 * Util.getScaleSize(c));
	}

	@Test
	public void touchingTheEggHatchesHer() {
		PrefDAO.setStatus(c, 1);
		MainActivity home = Host.home();
		touchEgg(Host.surface(home));
		// Status was set to 1 before launch; the touch must bring it to 2.
		Host.waitFor(() -> PrefDAO.getStatus(c) == 2);

		assertTrue(PrefDAO.getEggTime(c) > 0);
		assertEquals(1, PrefDAO.getAddedMonster(c, 0));
		assertEquals(1, PrefDAO.getMonsterCount(c));
		// Hatching must leave five alarms scheduled with the AlarmManager.
		assertEquals(5, shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
		assertEquals(View.VISIBLE, home.findViewById(R.id.comment_lay).getVisibility());
		assertEquals("はじめまして！これからよろしくね！", text(home, R.id.comment_str));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("ひより"));
	}

	/** Leaves the home screen as a tab does, lets the loop see the surface gone, and comes back. */
	private static void leaveAndReturn(ActivityController<MainActivity> home) {
		// Pressing the tab button before pause and stop mirrors leaving by a tab. The stubbed
		// surface is destroyed on stop and created again on start.
		home.get().findViewById(R.id.zukan_button).performClick();
		home.pause().stop();
		Host.run(200);
		home.restart().resume();
		Host.waitFor(() -> MonsterSurface.SHOW_WINDOW == 1);
	}

	@Test
	public void aHatchLeftHalfwayIsDoneAndTheNextEggHatches() {
		PrefDAO.setStatus(c, 1);
		ActivityController<MainActivity> home = Host.launch();
		touchEgg(Host.surface(home.get()));
		// One second in, the hatch has begun but not finished, so leaving interrupts it.
		Host.run(1000);
		leaveAndReturn(home);
		assertEquals(2, PrefDAO.getStatus(c));

		PrefDAO.setStatus(c, 1); // as buying the next egg does
		Host.run(500); // a frame places the egg before it is touched
		touchEgg(Host.surface(home.get()));
		Host.waitFor(() -> PrefDAO.getStatus(c) == 2);
	}

	/** Presses food, drags the toy from where it lies up onto her and lets go. */
	private static void feed(MonsterSurface surface) {
		Host.press(surface, 0);
		// A drag down the centre line, from 80% to 60% of the surface height.
		Host.touch(surface, surface.getWidth() / 2f, surface.getHeight() * 0.8f, surface.getWidth() / 2f, surface.getHeight() * 0.6f);
		Host.waitFor(() -> MainActivity.ACTION == 0);
	}

	@Test
	public void foodDraggedOntoHerFillsHer() {
		MainActivity home = Host.home();
		feed(Host.surface(home));

		// Feeding adds 2 here: 6 becomes 8.
		assertEquals(8, PrefDAO.getManpuku(c));
		assertEquals(View.VISIBLE, home.findViewById(R.id.comment_lay).getVisibility());
	}

	@Test
	public void foodFillsHerToTenAtMost() {
		PrefDAO.setManpuku(c, 9);
		MonsterSurface surface = Host.surface(Host.home());
		feed(surface);
		// 9 + 2 is capped at 10, and a second feed at 10 leaves it at 10.
		assertEquals(10, PrefDAO.getManpuku(c));
		feed(surface);
		assertEquals(10, PrefDAO.getManpuku(c));
	}

	@Test
	public void runRaisesLifeAndShitsukeForOneStamina() {
		MainActivity home = play(1);

		int life = PrefDAO.getLife(c);
		// Life goes from 30 up by between 10 and 18. Shitsuke may end at either of two values, so
		// both are accepted.
		assertTrue(life >= 40 && life <= 48);
		int shitsuke = PrefDAO.getShitsuke(c);
		assertTrue(shitsuke == 51 || shitsuke == 52);
		assertEquals(9, PrefDAO.getStamina(c));
		assertEquals(1, PrefDAO.getTotalRun(c));
		assertEquals(String.valueOf(life), text(home, R.id.life));
		// The countdown reads 70 or 71 hours with two-digit minutes and seconds.
		assertTrue(text(home, R.id.limit).matches("7[01]:\\d\\d:\\d\\d"));
	}

	@Test
	public void lessonRaisesPowerAndShitsukeForOneStamina() {
		MainActivity home = play(2);

		int power = PrefDAO.getPower(c);
		// Power goes from 10 up by between 1 and 3.
		assertTrue(power >= 11 && power <= 13);
		assertEquals(9, PrefDAO.getStamina(c));
		assertEquals(1, PrefDAO.getTotalWaza(c));
		assertEquals(String.valueOf(power), text(home, R.id.power));
	}

	@Test
	public void aTapEndsAnActionEarly() {
		MonsterSurface surface = Host.surface(Host.home());
		Host.press(surface, 2);
		Host.run(1000);
		// A tap one second into the lesson ends it. The pattern is back at 1, and the lesson still
		// counts once.
		Host.touch(surface, surface.getWidth() / 2f, surface.getHeight() / 2f);

		assertEquals(1, MonsterSurface.mPattern);
		assertEquals(1, PrefDAO.getTotalWaza(c));
	}

	@Test
	public void liveAlwaysWinsAtOddsOfAHundred() {
		PrefDAO.setManpuku(c, 30); // odds 40 + 50 + 10 + 5 = 105
		PrefDAO.setShitsuke(c, 100);
		play(3);

		// A live costs 2 stamina: 10 becomes 8.
		assertEquals(8, PrefDAO.getStamina(c));
		assertTrue(PrefDAO.getLife(c) >= 50);
		assertTrue(PrefDAO.getShitsuke(c) == 100);
	}

	@Test
	public void liveAlwaysLosesAtOddsOfZero() {
		PrefDAO.setManpuku(c, -20); // odds 40 - 50 - 10 + 5 = -15
		PrefDAO.setShitsuke(c, 40);
		play(3);

		assertEquals(8, PrefDAO.getStamina(c));
		// A lost live leaves life at 30 and takes shitsuke from 40 down to between 30 and 33.
		assertEquals(30, PrefDAO.getLife(c));
		int shitsuke = PrefDAO.getShitsuke(c);
		assertTrue(shitsuke >= 30 && shitsuke <= 33);
	}

	@Test
	public void bathClearsSweat() {
		PrefDAO.setMonsterU(c, 1);
		play(4);

		assertEquals(0, PrefDAO.getMonsterU(c));
		assertEquals(55, PrefDAO.getShitsuke(c));
	}

	@Test
	public void buttonsWithoutStaminaDoNothing() {
		PrefDAO.setStamina(c, 1);
		MainActivity home = Host.home();
		MonsterSurface surface = Host.surface(home);

		// A live costs 2 stamina, so with 1 left the press starts nothing. Then with 0, run and
		// lesson, which cost 1 each, start nothing either, and life and power stay at 30 and 10.
		Host.press(surface, 3);
		assertEquals(0, MainActivity.ACTION);
		PrefDAO.setStamina(c, 0);
		Host.press(surface, 1);
		Host.press(surface, 2);
		assertEquals(0, MainActivity.ACTION);
		assertEquals(30, PrefDAO.getLife(c));
		assertEquals(10, PrefDAO.getPower(c));
	}

	@Test
	public void growthFlagGrowsHerIntoTheChosenIdol() {
		PrefDAO.setTotalRun(c, 3);
		PrefDAO.setMonsterShinka(c, 1);
		MainActivity home = Host.home();
		// Waits for the growth flag to clear and for the action to end; either alone could pass
		// too early.
		Host.waitFor(() -> PrefDAO.getMonsterShinka(c) == 0 && MainActivity.ACTION == 0);

		assertEquals(3, PrefDAO.getMonsterId(c));
		// life_add = 80 + ((10 / 2 + 50 / 2) * 1.0 + 2 * 10) / 2 = 105, power + 105 / 3
		assertEquals(135, PrefDAO.getLife(c));
		assertEquals(45, PrefDAO.getPower(c));
		// Index 2 is monster id 3, the same id - 1 rule as the name lookup below.
		assertEquals(1, PrefDAO.getAddedMonster(c, 2));
		assertEquals(1, PrefDAO.getMonsterCount(c));
		assertEquals("なつみ", Util.mMonstersInfo.get(PrefDAO.getMonsterId(c) - 1).get(Util.M_NAME));

		MediaPlayer jingle = Sound.shinka_finish._mp;
		// The stubbed player makes every clip an hour long, so the jingle is ended by seeking to
		// its duration rather than by waiting. Once it ends, the raising music must be back at
		// full volume.
		jingle.seekTo(jingle.getDuration());
		Host.run(100);
		assertEquals(1f, shadowOf(Sound.ikusei_bgm._mp).getLeftVolume(), 0);
	}

	@Test
	public void aGrowthLeftHalfwayIsDoneOnceAtTheLastStage() {
		Host.raising(3);
		PrefDAO.setTotalRun(c, 3);
		PrefDAO.setMonsterShinka(c, 1);
		ActivityController<MainActivity> home = Host.launch();
		// Leaves only once the surface shows pattern 2, so the growth is cut off partway through.
		Host.waitFor(() -> MonsterSurface.mPattern == 2);
		leaveAndReturn(home);
		Host.run(10000);

		// After ten seconds she is id 7 with the flag cleared and the pattern back at 1, so the
		// interrupted growth ran once and no further stage followed.
		assertEquals(7, PrefDAO.getMonsterId(c));
		assertEquals(0, PrefDAO.getMonsterShinka(c));
		assertEquals(1, MonsterSurface.mPattern);
	}

	@Test
	public void pastTheDebutLimitTheCountdownStopsAndOffersTheHall() {
		PrefDAO.setStatus(c, 3);
		MainActivity home = Host.home();
		Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		// With status 3 the countdown shows zero, and the dialog's positive button opens
		// ShukazyoActivity.
		assertEquals("00:00:00", text(home, R.id.limit));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.run(0);
		assertEquals(ShukazyoActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void soundsLoadedAgainAfterAFailureReleaseTheOldOnes() {
		ActivityController<MainActivity> first = Host.launch();
		Host.press(Host.surface(first.get()), 1);
		Host.waitFor(() -> MainActivity.ACTION == 0);
		first.pause().stop().destroy();
		ActivityController<MainActivity> home = Host.launch();
		// The player is taken before pause, because reloading puts new players in Sound. The old
		// one must then reach END, the state a released player is in.
		MediaPlayer born = Sound.egg_born._mp;
		home.pause(); // stopping the first home's released run music fails and loads the sounds again

		assertEquals(ShadowMediaPlayer.State.END, shadowOf(born).getState());
	}
}
