/*
 * Robolectric tests of how MainActivity behaves at startup. On a first start it opens HelpActivity
 * and shows a dialog whose positive button starts TamagoyaActivity. With preferences seeded as a
 * game already under way, it asks for a review. It must also survive being destroyed straight
 * after creation. Each test begins from Host.reset().
 */
package com.app.myidol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.app.myidol.activities.HelpActivity;
import com.app.myidol.activities.MainActivity;
import com.app.myidol.activities.TamagoyaActivity;
import com.app.myidol.db.PrefDAO;
import com.fenvilix.lib.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		Host.reset();
	}

	@Test
	public void firstStartShowsHomeWithHelpAndOffersTheEggShop() {
		MainActivity home = Host.home();

		// getNextStartedActivity removes the intent it returns, so the help intent is used up here
		// and the later call sees only the intent from the shop button.
		Intent help = shadowOf(home).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		assertNotNull(Host.surface(home));
		AlertDialog shop = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(shop).getMessage().toString().contains("卵屋さん"));
		shop.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.run(0);
		assertEquals(TamagoyaActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", ((TextView) home.findViewById(R.id.life)).getText().toString());
	}

	@Test
	public void fromTheThirdStartItAsksForAReview() {
		// Seeds a game already set up: boot init done, status 2, egg and monster 1, boot count 2.
		// Host.home() is then the third start.
		PrefDAO.setBootInit(Host.app(), true);
		PrefDAO.setStatus(Host.app(), 2);
		PrefDAO.setEggId(Host.app(), 1);
		PrefDAO.setMonsterId(Host.app(), 1);
		PrefDAO.setBootCount(Host.app(), 2);
		MainActivity home = Host.home();

		AlertDialog review = null;
		// Other dialogs may be shown at the same time, so the review dialog is found by its
		// message. If none matches, review stays null and the click below fails the test.
		for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
			if (home.getString(R.string.review_request).equals(String.valueOf(shadowOf((AlertDialog) shown).getMessage()))) {
				review = (AlertDialog) shown;
			}
		}
		review.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Host.run(0);
		assertFalse(PrefDAO.getAskReview(Host.app()));
		// Entry 0 of the table is monster id 1, as lookups use id - 1.
		assertEquals("ひより", Util.mMonstersInfo.get(0).get(Util.M_NAME));
	}

	@Test
	public void homeClosedBeforeItsLoaderAnswersClosesCleanly() {
		Host.tables();
		// The activity is created and destroyed with no start or resume; the test passes if this
		// throws nothing.
		Robolectric.buildActivity(MainActivity.class).create().destroy();
	}
}
