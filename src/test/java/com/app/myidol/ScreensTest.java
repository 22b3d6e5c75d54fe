/*
 * Drives the app's screens end to end under Robolectric: the egg shop, the lineage view, the debut
 * hall, the debut history, the picture book, help and the footer tabs. Each test starts from
 * cleared statics with the boot flag stored as true, then launches MainActivity through Host. It
 * clicks real views and builds each next screen from the intent the previous screen started. It
 * then checks the preferences, database rows, dialogs, toasts and pixels that each step leaves
 * behind.
 */
package com.app.myidol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.myidol.activities.HelpActivity;
import com.app.myidol.activities.JukeizuActivity;
import com.app.myidol.activities.MainActivity;
import com.app.myidol.activities.MoreActivity;
import com.app.myidol.activities.RirekiActivity;
import com.app.myidol.activities.ShukazyoActivity;
import com.app.myidol.activities.TamagoyaActivity;
import com.app.myidol.activities.ZukanActivity;
import com.app.myidol.db.DB;
import com.app.myidol.db.PrefDAO;
import com.app.myidol.services.NotifyServiceLimit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private final Context c = Host.app();

	@Before
	public void setUp() {
		Host.reset();
		PrefDAO.setBootInit(c, true);
	}

	/**
	 * The two overloads read a TextView's text by id, either from a whole screen or from one
	 * included row; the rows reuse the same child ids, so the row has to be found first.
	 */
	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** An idol in raising, with life 120 and power 40. */
	private void raising(int id) {
		Host.raising(id);
		PrefDAO.setLife(c, 120);
		PrefDAO.setPower(c, 40);
	}

	/**
	 * Host.open fails the test unless the intent started by the tab names TamagoyaActivity.
	 */
	private TamagoyaActivity shop(MainActivity home) {
		home.findViewById(R.id.tamagoya_button).performClick();
		return Host.open(home, TamagoyaActivity.class);
	}

	@Test
	public void eggShopSellsAnEggForFans() {
		PrefDAO.setAddedMonster(c, 0);
		MainActivity home = Host.home();
		TamagoyaActivity shop = shop(home);

		View e1 = shop.findViewById(R.id.e1);
		assertEquals("ひよこの卵", text(e1, R.id.name));
		assertEquals("1000人", text(e1, R.id.price));
		assertEquals("14", text(e1, R.id.comp));
		assertEquals("虹の卵", text(shop.findViewById(R.id.e3), R.id.name));
		e1.findViewById(R.id.buy).performClick();
		Host.confirm();

		assertTrue(shop.isFinishing());
		assertEquals(0, PrefDAO.getMoney(c));
		assertEquals(1, PrefDAO.getStatus(c));
		assertEquals(1, PrefDAO.getEggId(c));
		assertEquals(1, PrefDAO.getMonsterId(c));
		assertEquals(2, PrefDAO.getManpuku(c));
		assertEquals(10, PrefDAO.getStamina(c));
		assertEquals(40, PrefDAO.getShitsuke(c));
		int life = PrefDAO.getLife(c);
		assertTrue(life >= 21 && life <= 24);
		assertEquals(life / 4, PrefDAO.getPower(c));
		// Half a second of frames lets the surface draw the new egg. The pixel is taken at the
		// horizontal middle and at 480 scaled units down, and its alpha is masked off before the
		// colour is compared.
		Host.run(500);
		host.ShadowDeviceSurfaceView surface = org.robolectric.shadow.api.Shadow.extract(Host.surface(home));
		int egg = surface.getFrame().getPixel(surface.getFrame().getWidth() / 2, (int) (480 * com.fenvilix.lib.Util.getScaleSize(c)));
		assertEquals(0xFFCC80, egg & 0xFFFFFF);
	}

	@Test
	public void eggShopRefusesWithTooFewFansOrAnIdolInRaising() {
		// 999 is one short of the 1000 that the first egg costs, so the buy is refused before any
		// dialog opens: a toast, no dialog and status still 0.
		PrefDAO.setMoney(c, 999);
		TamagoyaActivity shop = shop(Host.home());
		// Clears the dialog record so that the null check below only sees what this click opens.
		ShadowAlertDialog.reset();
		shop.findViewById(R.id.e1).findViewById(R.id.buy).performClick();

		assertEquals("ファン数が不足しています。", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(0, PrefDAO.getStatus(c));

		// With enough fans but an idol already in raising, confirming leads to the debut hall
		// instead of a purchase, and the 5000 fans are left untouched.
		PrefDAO.setMoney(c, 5000);
		raising(1);
		shop.findViewById(R.id.e1).findViewById(R.id.buy).performClick();
		Host.confirm();
		Host.open(shop, ShukazyoActivity.class);
		assertEquals(5000, PrefDAO.getMoney(c));
	}

	@Test
	public void lineageShowsTheEggsSevenIdols() {
		// Marking these two idols as met makes their lineage slots show an image with empty text,
		// while the unmet slots show ？.
		PrefDAO.setAddedMonster(c, 7);
		PrefDAO.setAddedMonster(c, 9);
		TamagoyaActivity shop = shop(Host.home());
		shop.findViewById(R.id.e2).findViewById(R.id.egg).performClick();
		// The request is kept so that a result can be delivered to the shop against it further
		// down.
		android.content.Intent request = shadowOf(shop).peekNextStartedActivityForResult().intent;
		JukeizuActivity lineage = Host.open(shop, JukeizuActivity.class);
		shop.findViewById(R.id.e2).findViewById(R.id.egg).performClick();

		assertEquals("星の卵", text(lineage, R.id.egg_name));
		assertEquals("28", text(lineage, R.id.comp));
		assertEquals("", text(lineage, R.id.monster1));
		assertTrue(lineage.findViewById(R.id.monster1).getBackground() instanceof BitmapDrawable);
		assertEquals("？", text(lineage, R.id.monster2));
		assertEquals("", text(lineage, R.id.monster3));
		assertEquals("？", text(lineage, R.id.monster7));
		// Back finishes the lineage with RESULT_CANCELED, and the shop stays open.
		lineage.findViewById(R.id.back).performClick();
		assertTrue(lineage.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(lineage).getResultCode());

		lineage = Host.open(shop, JukeizuActivity.class);
		// The picture-book button also finishes the lineage, and once RESULT_OK arrives for the
		// kept request the shop finishes too.
		lineage.findViewById(R.id.zukan_button).performClick();
		assertTrue(lineage.isFinishing());
		shadowOf(shop).receiveResult(request, Activity.RESULT_OK, null);
		assertTrue(shop.isFinishing());
	}

	@Test
	public void debutSendsHerOffForFans() {
		raising(4);
		PrefDAO.setMoney(c, 100);
		MainActivity home = Host.home();
		home.findViewById(R.id.shukazyo_button).performClick();
		ShukazyoActivity hall = Host.open(home, ShukazyoActivity.class);

		assertEquals("かのん", text(hall, R.id.name));
		assertEquals("120", text(hall, R.id.life));
		assertEquals("40", text(hall, R.id.power));
		assertEquals("50%", text(hall, R.id.shitsuke));
		assertEquals("2000人", text(hall, R.id.assessment)); // rank E: 2500 * 0.8
		hall.findViewById(R.id.shuka_btn).performClick();
		Host.confirm();

		// The fans go from 100 to 2100 because the 2000 assessment is added, and status returns to
		// 0.
		assertEquals(2100, PrefDAO.getMoney(c));
		assertEquals(0, PrefDAO.getStatus(c));
		// After the debut, every alarm still set must belong to NotifyServiceLimit; the loop also
		// passes when no alarm is left.
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			assertEquals(NotifyServiceLimit.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		}
		// The debut is also written as one row of the history table, holding the idol's id, name,
		// rank and the price that was paid.
		DB db = new DB(c);
		Cursor row = db.select_shuka_monster00();
		assertEquals(1, row.getCount());
		row.moveToFirst();
		assertEquals(4, row.getInt(row.getColumnIndex("monster_id")));
		assertEquals("かのん", row.getString(row.getColumnIndex("name")));
		assertEquals("E", row.getString(row.getColumnIndex("rank")));
		assertEquals(2000, row.getInt(row.getColumnIndex("price")));
		row.close();
		db.close();
		View letter = hall.findViewById(R.id.letter_lay);
		// The letter shows up only after a delay, so the looper is stepped until it is visible.
		// The test then lets 2 s pass before clicking it, and the dialog that follows leads to the
		// shop.
		Host.waitFor(() -> letter.getVisibility() == View.VISIBLE);
		assertTrue(text(hall, R.id.letter_txt).startsWith("センターに立てたのは"));
		Host.run(2000);
		letter.performClick();
		Host.confirm();
		Host.open(hall, TamagoyaActivity.class);
	}

	@Test
	public void debutHallDrawsNoFrameOnceItsSurfaceIsTaken() {
		raising(4);
		ActivityController<MainActivity> home = Host.launch();
		home.get().findViewById(R.id.shukazyo_button).performClick();
		// The home is paused before the hall is built and stopped after it is up, as the system
		// orders the two screens, and then the hall is paused and stopped as well.
		home.pause();
		ActivityController<ShukazyoActivity> hall = Robolectric.buildActivity(ShukazyoActivity.class,
				shadowOf(home.get()).getNextStartedActivity()).setup();
		home.stop();
		Host.run(1000);
		hall.pause().stop();

		// A next time of 0 means no task is queued. Otherwise the next task must lie more than 55
		// ms ahead, so neither stopped screen still has a frame due.
		long next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
		assertTrue(next == 0 || next > SystemClock.uptimeMillis() + 55);
	}

	@Test
	public void assessmentNeverFallsBelowTheEggsPrice() {
		raising(1); // rank E: 500 * 0.8 = 400, under the egg's 1000
		MainActivity home = Host.home();
		home.findViewById(R.id.shukazyo_button).performClick();

		// The expected 1000 is the egg's price, not the computed 400.
		assertEquals("1000人", text(Host.open(home, ShukazyoActivity.class), R.id.assessment));
	}

	@Test
	public void debutHallWithoutAnIdolOffersTheShop() {
		MainActivity home = Host.home();
		home.findViewById(R.id.shukazyo_button).performClick();
		ShukazyoActivity hall = Host.open(home, ShukazyoActivity.class);

		// This test never calls raising, so the hall opens on a dialog, and confirming it starts
		// the shop.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("育てていません"));
		Host.confirm();
		Host.open(hall, TamagoyaActivity.class);
	}

	@Test
	public void historyPagesSixCardsAndShowsTheirLetters() {
		raising(2);
		DB db = new DB(c);
		// Seven debuts priced 1001 to 1007 fill two pages of six, newest first: page 1 starts with
		// idol7, and page 2 holds only idol1 with its other slots hidden.
		for (int id = 1; id <= 7; id++) {
			db.insert_shuka_monster(id, "idol" + id, "B", 10 * id, id, 50, 1000 + id);
		}
		db.close();
		MainActivity home = Host.home();
		home.findViewById(R.id.shukazyo_button).performClick();
		ShukazyoActivity hall = Host.open(home, ShukazyoActivity.class);
		hall.findViewById(R.id.rireki_btn).performClick();
		RirekiActivity history = Host.open(hall, RirekiActivity.class);
		Host.run(1000);

		assertEquals("1/2", text(history, R.id.page));
		View first = history.findViewById(R.id.l1);
		assertEquals("idol7", text(first, R.id.name));
		assertEquals("1007人", text(first, R.id.price));
		assertEquals(View.VISIBLE, history.findViewById(R.id.l6).getVisibility());
		history.findViewById(R.id.next).performClick();
		Host.run(1000);
		assertEquals("2/2", text(history, R.id.page));
		assertEquals("idol1", text(first, R.id.name));
		assertEquals(View.INVISIBLE, history.findViewById(R.id.l2).getVisibility());
		// Next on the last page wraps round to page 1, and back on page 1 wraps round to page 2.
		history.findViewById(R.id.next).performClick();
		Host.run(1000);
		assertEquals("1/2", text(history, R.id.page));
		history.findViewById(R.id.back).performClick();
		Host.run(1000);
		assertEquals("2/2", text(history, R.id.page));

		// Tapping a card opens that debut's letter in the history screen's own overlay, with its
		// text and sender.
		first.performClick();
		assertEquals(View.VISIBLE, history.findViewById(R.id.letter_lay).getVisibility());
		assertTrue(text(history, R.id.letter_txt).startsWith("いつもお世話して"));
		assertEquals("ひより より", text(history, R.id.letter_from));
	}

	@Test
	public void historyWithoutDebutsIsAToast() {
		raising(1);
		MainActivity home = Host.home();
		home.findViewById(R.id.shukazyo_button).performClick();
		ShukazyoActivity hall = Host.open(home, ShukazyoActivity.class);
		hall.findViewById(R.id.rireki_btn).performClick();

		// With no rows in the history table the button only shows a toast and starts no screen.
		assertEquals("デビュー履歴がありません。", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(hall).getNextStartedActivity());
	}

	@Test
	public void pictureBookShowsMetIdolsAndTheirDetail() {
		PrefDAO.setAddedMonster(c, 1);
		PrefDAO.setMonsterCount(c, 1);
		MainActivity home = Host.home();
		home.findViewById(R.id.zukan_button).performClick();
		ZukanActivity book = Host.open(home, ZukanActivity.class);
		Host.run(1000);

		// With one idol met the book opens on page 1 of 6: slot 1 shows ??? and slot 2 shows No.02
		// by name.
		assertEquals("1/6", text(book, R.id.page));
		assertEquals("4", text(book, R.id.comp));
		assertEquals("???", text(book.findViewById(R.id.l1), R.id.name));
		View l2 = book.findViewById(R.id.l2);
		assertEquals("No.02", text(l2, R.id.no));
		assertEquals("あかり", text(l2, R.id.name));
		book.findViewById(R.id.back).performClick();
		Host.run(1000);
		// Back on page 1 wraps round to page 6, which holds only No.21, so slot 2 is hidden.
		assertEquals("6/6", text(book, R.id.page));
		assertEquals("No.21", text(book.findViewById(R.id.l1), R.id.no));
		assertEquals(View.INVISIBLE, l2.getVisibility());
		// Next on page 6 wraps round to page 1, where tapping slot 2 opens MoreActivity with
		// No.02's detail.
		book.findViewById(R.id.next).performClick();
		Host.run(1000);
		l2.findViewById(R.id.mon_back).performClick();
		MoreActivity detail = Host.open(book, MoreActivity.class);

		assertEquals("No.02", text(detail, R.id.no));
		assertEquals("あかり", text(detail, R.id.name));
		assertTrue(text(detail, R.id.desc).startsWith("レッスンを重ねて"));
		assertEquals(2, ((LinearLayout) detail.findViewById(R.id.rare)).getChildCount());
		assertNotNull(((ImageView) detail.findViewById(R.id.attr)).getDrawable());
		assertNotNull(((ImageView) detail.findViewById(R.id.monster)).getDrawable());
	}

	@Test
	public void helpOpensFromItsTab() {
		MainActivity home = Host.home();
		home.findViewById(R.id.help_button).performClick();
		HelpActivity help = Host.open(home, HelpActivity.class);

		assertNotNull(((ImageView) help.findViewById(R.id.help)).getDrawable());
	}

	@Test
	public void eachFooterOpensTheScreenItNames() {
		raising(1);
		MainActivity home = Host.home();
		// Every screen that has the footer is built on its own, and each tab is clicked in turn.
		// The click must finish the screen and, for every tab except the raising tab, start the
		// screen the tab names. A screen's own tab is skipped, and so is the picture-book tab on
		// MoreActivity.
		Class<?>[] screens = {HelpActivity.class, TamagoyaActivity.class, ShukazyoActivity.class, ZukanActivity.class, MoreActivity.class};
		int[] tabs = {R.id.ikusei_button, R.id.shukazyo_button, R.id.tamagoya_button, R.id.zukan_button, R.id.help_button};
		Class<?>[] targets = {null, ShukazyoActivity.class, TamagoyaActivity.class, ZukanActivity.class, HelpActivity.class};
		for (Class<?> screen : screens) {
			for (int t = 0; t < tabs.length; t++) {
				if (screen == targets[t] || screen == MoreActivity.class && targets[t] == ZukanActivity.class) continue;
				@SuppressWarnings("unchecked")
				Activity a = org.robolectric.Robolectric.buildActivity((Class<Activity>) screen).setup().get();
				a.findViewById(tabs[t]).performClick();
				assertTrue(screen.getSimpleName() + " " + t, a.isFinishing());
				if (targets[t] != null) {
					assertEquals(targets[t].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
				}
			}
		}
	}
}
