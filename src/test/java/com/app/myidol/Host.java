package com.app.myidol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.app.myidol.activities.MainActivity;
import com.app.myidol.db.PrefDAO;
import com.app.myidol.view.MonsterSurface;
import com.fenvilix.lib.Util;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystem;

/** Test helper: starts the app as the launcher does and drives its loops in the host. */
public final class Host {

	private Host() {}

	/** Clears the statics that live across tests in one sandbox. */
	public static void reset() {
		Util.mEggsInfo = null;
		Util.mMonstersInfo = null;
		Util.mMonstersInfo2 = null;
		Util.mRankInfo = null;
		MainActivity.ACTION = 0;
		MainActivity.STOP = 0;
		MonsterSurface.SHOW_WINDOW = 0;
		MonsterSurface.mPattern = 1;
		MonsterSurface.mShinkaId = 0;
	}

	public static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The state a hatched idol leaves: egg 1, the given idol, hatched now, shitsuke 50, status 2. */
	public static void raising(int id) {
		PrefDAO.setEggId(app(), 1);
		PrefDAO.setMonsterId(app(), id);
		PrefDAO.setEggTime(app(), ShadowSystem.currentTimeMillis());
		PrefDAO.setShitsuke(app(), 50);
		PrefDAO.setStatus(app(), 2);
	}

	/** Loads the game tables as the app does on start. */
	public static void tables() {
		Util.setInfo(app());
	}

	/** Launches MainActivity and waits until its surface draws. */
	public static MainActivity home() {
		return launch().get();
	}

	/** As home, keeping the controller that moves the screen through its lifecycle. */
	public static ActivityController<MainActivity> launch() {
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> surface(home.get()) != null && MonsterSurface.SHOW_WINDOW == 1);
		return home;
	}

	/** Opens the screen that the activity started last, as the system does, and checks which. */
	public static <T extends Activity> T open(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Clicks the positive button of the dialog on top. */
	public static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		run(0);
	}

	public static MonsterSurface surface(Activity home) {
		LinearLayout monster = home.findViewById(R.id.monster);
		return monster.getChildCount() == 0 ? null : (MonsterSurface) monster.getChildAt(0);
	}

	/** Runs the main looper (and so the frame loops) for the given time of the host's clock. */
	public static void run(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Runs the main looper a frame at a time until the condition holds, for at most 60 s of the
	 * host's clock; the first 300 frames also give background threads 10 ms each to post.
	 */
	public static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 1100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (i < 300) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
			run(55);
		}
		fail("condition not met");
	}

	/** Touches the view with a finger: down at the first point, up at the last, moving between. */
	public static void touch(android.view.View view, float... xy) {
		long t = SystemClock.uptimeMillis();
		int last = xy.length - 2;
		for (int i = 0; i <= last; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, xy[i], xy[i + 1], 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + last + 1, MotionEvent.ACTION_UP, xy[last], xy[last + 1], 0));
	}

	/** Touches button i (0 food .. 4 bath) where the surface draws it, along its bottom edge. */
	public static void press(MonsterSurface surface, int i) {
		float scale = Util.getScaleSize(surface.getContext());
		int width = (int) (117 * scale);
		int height = (int) (100 * scale);
		touch(surface, 5 * scale + (width + 10 * scale) * i + width / 2f, surface.getHeight() - height / 2f);
	}
}
