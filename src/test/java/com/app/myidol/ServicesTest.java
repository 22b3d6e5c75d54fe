/*
 * Tests the timed services and the alarms that start them. A test sets alarms through Util, finds
 * each one in the shadow AlarmManager by service class and data string, and fires it by starting
 * that service with the alarm's saved Intent. It then checks the preferences, the remaining alarms
 * and the posted notifications. setUp loads the tables, stores the shadow clock in now, and leaves
 * idol 1 just hatched with shitsuke 50, manpuku 4 and stamina 9.
 */
package com.app.myidol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.app.myidol.activities.MainActivity;
import com.app.myidol.db.PrefDAO;
import com.app.myidol.receivers.BootReceiver;
import com.app.myidol.services.NotifyServiceChange;
import com.app.myidol.services.NotifyServiceLimit;
import com.app.myidol.services.NotifyServiceSeven;
import com.app.myidol.services.NotifyServiceShinka;
import com.app.myidol.services.NotifyServiceU;
import com.app.myidol.services.ServiceShitukeDown;
import com.fenvilix.lib.Util;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	private static final long MINUTE = 60 * 1000;

	private final Context c = Host.app();
	private final AlarmManager alarms = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
	private final NotificationManager notices = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
	private long now;

	@Before
	public void setUp() {
		Host.reset();
		Host.tables();
		now = ShadowSystem.currentTimeMillis();
		Host.raising(1);
		PrefDAO.setManpuku(c, 4);
		PrefDAO.setStamina(c, 9);
	}

	/** The alarm that is set for the service with this data. */
	private ScheduledAlarm alarm(Class<?> service, String data) {
		for (ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
			Intent i = shadowOf(a.operation).getSavedIntent();
			if (i.getComponent().getClassName().equals(service.getName()) && i.getDataString().equals(data)) return a;
		}
		return null;
	}

	/** Starts the service that the alarm names with the alarm's own Intent, as it fires. */
	@SuppressWarnings("unchecked")
	private void fire(ScheduledAlarm alarm) throws Exception {
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		Class<Service> service = (Class<Service>) Class.forName(intent.getComponent().getClassName());
		// Creating the service and sending it one start command, with startId 1, runs its onStart
		// as the system would when the alarm fires.
		Robolectric.buildService(service, intent).create().startCommand(0, 1);
	}

	private List<Notification> posted() {
		return shadowOf(notices).getAllNotifications();
	}

	/** Outside 23:00-6:59 a notice is posted; inside, a 7:00 alarm is set instead. */
	private void assertNoticeOrSeven(String data) {
		// Which of the two happens depends on the hour at which the test runs, so exactly one of
		// them must hold.
		boolean posted = posted().size() == 1;
		boolean seven = alarm(NotifyServiceSeven.class, data) != null;
		assertTrue(posted != seven);
	}

	@Test
	public void sweatDropsShitsukeWhileItLastsAtStatusTwo() throws Exception {
		// At status 2 with the sweat flag set, a firing takes 5 from shitsuke, 50 to 45. The same
		// alarm leaves 45 as it is once the flag is cleared, or at status 3.
		Util.setUTimerDown(c, 1);
		ScheduledAlarm down = alarm(ServiceShitukeDown.class, "1");
		PrefDAO.setMonsterU(c, 1);
		fire(down);
		assertEquals(45, PrefDAO.getShitsuke(c));

		PrefDAO.setMonsterU(c, 0);
		fire(down);
		assertEquals(45, PrefDAO.getShitsuke(c));

		PrefDAO.setMonsterU(c, 1);
		PrefDAO.setStatus(c, 3);
		fire(down);
		assertEquals(45, PrefDAO.getShitsuke(c));
	}

	@Test
	public void sweatAlarmStartsTheSweatAndItsShitsukeAlarms() throws Exception {
		Util.setUTimer(c, 0, 0, 1);
		fire(alarm(NotifyServiceU.class, "0"));

		assertEquals(1, PrefDAO.getMonsterU(c));
		assertEquals(1, posted().size());
		assertTrue(posted().get(0).tickerText.toString().startsWith("ひより"));
		// Counted with Calendar, which keeps the real clock.
		long wall = System.currentTimeMillis();
		// The 5 s tolerance covers the time that passes between the service setting these alarms
		// and this line reading the clock.
		assertEquals(wall + 60 * MINUTE, alarm(ServiceShitukeDown.class, "1").triggerAtTime, 5000);
		assertEquals(wall + 180 * MINUTE, alarm(ServiceShitukeDown.class, "3").triggerAtTime, 5000);
		assertTrue(alarm(NotifyServiceU.class, "0").triggerAtTime > now);
	}

	@Test
	public void hungerTickLowersManpukuAndShitsukeAndRestoresStamina() throws Exception {
		Util.setChangeTimer(c);
		// A tick from manpuku 4 drops it to 3, takes 1 from shitsuke (50 to 49), raises stamina
		// from 9 to 10 and stores now as the change time. From 5 it drops to 4 and leaves shitsuke
		// and stamina unchanged, with no notice.
		fire(alarm(NotifyServiceChange.class, "6"));
		assertEquals(3, PrefDAO.getManpuku(c));
		assertEquals(49, PrefDAO.getShitsuke(c));
		assertEquals(10, PrefDAO.getStamina(c));
		assertEquals(now, PrefDAO.getChangeTime(c));

		PrefDAO.setManpuku(c, 5);
		fire(alarm(NotifyServiceChange.class, "6"));
		assertEquals(4, PrefDAO.getManpuku(c));
		assertEquals(49, PrefDAO.getShitsuke(c));
		assertEquals(10, PrefDAO.getStamina(c));
		assertEquals(0, posted().size());

		// From 1 the tick reaches 0 and a notice is either posted or deferred; the next tick keeps
		// manpuku at 0.
		PrefDAO.setManpuku(c, 1);
		fire(alarm(NotifyServiceChange.class, "6"));
		assertEquals(0, PrefDAO.getManpuku(c));
		assertNoticeOrSeven("6");
		fire(alarm(NotifyServiceChange.class, "6"));
		assertEquals(0, PrefDAO.getManpuku(c));
	}

	@Test
	public void growthAlarmSetsTheFlagWhenHerStageIsDue() throws Exception {
		Util.setShinkaTimer(c, 0);
		ScheduledAlarm first = alarm(NotifyServiceShinka.class, "3");
		// The first growth alarm is set 1440 minutes, one day, after now, and firing it sets the
		// growth flag.
		assertEquals(now + 1440 * MINUTE, first.triggerAtTime);
		fire(first);
		assertEquals(1, PrefDAO.getMonsterShinka(c));
		assertNoticeOrSeven("3");

		PrefDAO.setMonsterShinka(c, 0);
		PrefDAO.setMonsterId(c, 2);
		PrefDAO.setShinkaTime(c, now);
		// For idol 2 the second alarm, fired at total stamina 19, leaves the flag at 0, and so
		// does firing the first alarm again. At total stamina 20 the second alarm sets the flag.
		Util.setShinkaTimer(c, 1);
		ScheduledAlarm second = alarm(NotifyServiceShinka.class, "4");
		assertEquals(now + 1440 * MINUTE, second.triggerAtTime);
		PrefDAO.setTotalStamina(c, 19);
		fire(second);
		assertEquals(0, PrefDAO.getMonsterShinka(c));
		fire(first);
		assertEquals(0, PrefDAO.getMonsterShinka(c));
		PrefDAO.setTotalStamina(c, 20);
		fire(second);
		assertEquals(1, PrefDAO.getMonsterShinka(c));
	}

	@Test
	public void limitAlarmEndsTheRaising() throws Exception {
		Util.setLimitTimer(c);
		Util.setChangeTimer(c);
		PrefDAO.setMonsterShinka(c, 1);
		ScheduledAlarm limit = alarm(NotifyServiceLimit.class, "5");
		// 4320 minutes is three days after now. Firing the limit alarm sets status 3, clears the
		// growth flag and removes the change alarm.
		assertEquals(now + 4320 * MINUTE, limit.triggerAtTime);
		fire(limit);

		assertEquals(3, PrefDAO.getStatus(c));
		assertEquals(0, PrefDAO.getMonsterShinka(c));
		assertEquals(null, alarm(NotifyServiceChange.class, "6"));
		assertNoticeOrSeven("5");
	}

	@Test
	public void sevenAlarmPostsTheDeferredNotice() throws Exception {
		// Firing the deferred alarm posts exactly one notice, the one that belongs to its data
		// string.
		Util.setSevenTimer(c, "6");
		fire(alarm(NotifyServiceSeven.class, "6"));

		assertEquals(1, posted().size());
		assertTrue(posted().get(0).tickerText.toString().endsWith("寂しがってるよ"));
	}

	@Test
	public void noticeOpensTheAppAndIsHeldWhileTheHomeShowsOrNoIdolIsRaised() throws Exception {
		// The notice's ticker is the given text with the idol's name in front of it, and tapping
		// it opens MainActivity. Nothing is posted at status 1, nor at status 2 while SHOW_WINDOW
		// is 1.
		Util.showNotify(c, "ちゃんが成長するよ！", "3");
		Notification notice = posted().get(0);
		assertEquals("ひよりちゃんが成長するよ！", notice.tickerText.toString());
		PendingIntent open = notice.contentIntent;
		assertEquals(MainActivity.class.getName(), shadowOf(open).getSavedIntent().getComponent().getClassName());

		notices.cancelAll();
		PrefDAO.setStatus(c, 1);
		Util.showNotify(c, "ちゃんが成長するよ！", "3");
		PrefDAO.setStatus(c, 2);
		com.app.myidol.view.MonsterSurface.SHOW_WINDOW = 1;
		Util.showNotify(c, "ちゃんが成長するよ！", "3");
		assertEquals(0, posted().size());
	}

	@Test
	public void changeAlarmFallsOnTheNextWholePeriodFromTheEggTime() {
		// With the egg 90 minutes old the change alarm is 30 minutes away. At 120 minutes old it
		// is 60 minutes away, so ticks fall on whole hours counted from the egg time, and a tick
		// that would fall exactly on now moves a full hour on.
		PrefDAO.setEggTime(c, now - 90 * MINUTE);
		Util.setChangeTimer(c);
		assertEquals(now + 30 * MINUTE, alarm(NotifyServiceChange.class, "6").triggerAtTime);

		PrefDAO.setEggTime(c, now - 120 * MINUTE);
		Util.setChangeTimer(c);
		assertEquals(now + 60 * MINUTE, alarm(NotifyServiceChange.class, "6").triggerAtTime);
	}

	@Test
	public void rebootSetsTheAlarmsAgainAndReplaysMissedTicks() {
		// 200 minutes since the last change holds three whole hours, so the boot replays three
		// ticks: manpuku goes from 6 to 3, shitsuke ends at 49 and stamina at 10.
		PrefDAO.setChangeTime(c, now - 200 * MINUTE);
		PrefDAO.setManpuku(c, 6);
		new BootReceiver().onReceive(c, new Intent(Intent.ACTION_BOOT_COMPLETED));

		assertEquals(3, PrefDAO.getManpuku(c));
		assertEquals(49, PrefDAO.getShitsuke(c));
		assertEquals(10, PrefDAO.getStamina(c));
		for (String data : new String[] {"0", "1"}) {
			assertTrue(alarm(NotifyServiceU.class, data) != null);
		}
		assertTrue(alarm(NotifyServiceChange.class, "6") != null);
		assertTrue(alarm(NotifyServiceLimit.class, "5") != null);
		assertTrue(alarm(NotifyServiceShinka.class, "3") != null);

		// A second boot changes nothing, so ticks that were already replayed are not counted
		// again.
		new BootReceiver().onReceive(c, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(3, PrefDAO.getManpuku(c));
		assertEquals(49, PrefDAO.getShitsuke(c));
	}

	@Test
	public void noticePostsWhileTheHomeScreenIsStopped() throws Exception {
		// The home is launched and then paused and stopped before the sweat alarm fires, and the
		// notice is still posted.
		Host.launch().pause().stop();
		Host.run(200);
		Util.setUTimer(c, 0, 0, 1);
		fire(alarm(NotifyServiceU.class, "0"));

		assertEquals(1, posted().size());
	}
}
