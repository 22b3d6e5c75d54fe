package com.app.myidol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.app.myidol.activities.HelpActivity;
import com.app.myidol.activities.MainActivity;
import com.app.myidol.activities.TamagoyaActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		Host.reset();
	}

	@Test
	public void firstStartShowsHomeWithHelpAndOffersTheEggShop() {
		MainActivity home = Host.home();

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
}
