/*
 * One test walks through device helpers after the xiyou activity is set up. It covers the MAC
 * address, the version name, a string digest, the screen-lock wake lock, and opening a URL through
 * a view intent.
 */
package com.dalvetec.xiyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

/** Job 8: the device helpers that the game calls. */
@RunWith(RobolectricTestRunner.class)
public class XiYouUtilsTest {

	@Test
	public void deviceHelpersAnswerTheGame() {
		xiyou activity = Robolectric.buildActivity(xiyou.class).setup().get();

		assertNotNull(XiYouUtils.getMacAddress());
		assertEquals("1.0", XiYouUtils.getVerName());
		// The expected value is a fixed 32-digit hex digest of "abc".
		assertEquals("900150983cd24fb0d6963f7d28e17f72", YiJieSingleManager.getString("abc"));

		XiYouUtils.disableScreenLock();
		PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
		assertTrue(first.isHeld());
		// The test expects the second disable call to leave the first wake lock released.
		XiYouUtils.disableScreenLock();
		assertFalse(first.isHeld());
		XiYouUtils.enableScreenLock();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		XiYouUtils.openURL("http://127.0.0.1/notice");
		// openURL is expected to reach the activity through the main looper, so the looper is
		// idled before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://127.0.0.1/notice", opened.getDataString());
	}
}
