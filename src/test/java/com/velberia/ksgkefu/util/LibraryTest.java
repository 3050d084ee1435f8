/*
 * Exercises the SDK's utility classes under Robolectric, each test on its own. It covers app
 * identity and the saved user config in ClientUtil, toasts and dip conversion, and typed storage
 * in KVDao. It also covers the MD5 helper, CalendarUtil date differences, URL and parameter
 * helpers, and network type detection. The last tests cover the loading dialog, ImageButtonEx icon
 * drawing and the ActivityManager stack.
 */
package com.velberia.ksgkefu.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View.MeasureSpec;

import com.velberia.ksgkefu.KsgKefuApplication;
import com.velberia.ksgkefu.dao.KVDao;
import com.velberia.ksgkefu.model.UserConfig;
import com.velberia.ksgkefu.widget.ImageButtonEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Job 14: the support SDK's library calls, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void libraryCallsServeTheSdk() {
		// The application Robolectric creates is the SDK's own application class, and its app id
		// and key match what the other tests sign with.
		assertSame(context, KsgKefuApplication.getInstance());
		assertEquals("10001", ClientUtil.getAppId(context));
		assertEquals("ksgkefu-test-key", ClientUtil.getAppKey(context));

		UserConfig user = new UserConfig();
		user.account = "lib-account";
		ClientUtil.saveUserConfig(context, user);
		assertEquals("lib-account", ClientUtil.getUserConfig(context).account);

		DialogUtil.showToast(context, "hi");
		assertEquals("hi", ShadowToast.getTextOfLatestToast());
		// At the test density, 20 dip converts to exactly twice 10 dip.
		assertEquals(2 * MobileUtil.dip2px(context, 10), MobileUtil.dip2px(context, 20));
	}

	@Test
	public void kvDaoRoundTripsEachTypeAndASerializableUserConfig() {
		// Each value comes back through the class passed to get, and a UserConfig round-trips with
		// its fields. After a null is saved under a key, get returns the supplied default, just as
		// for a key never saved.
		KVDao dao = new KVDao(context, "lib-test");
		dao.save("s", "text");
		dao.save("i", 7);
		dao.save("b", true);
		dao.save("l", 9L);
		dao.save("f", 1.5f);
		UserConfig user = new UserConfig();
		user.account = "acc";
		user.act_type = 3;
		dao.save("u", user);

		assertEquals("text", dao.get("s", String.class, null));
		assertEquals(Integer.valueOf(7), dao.get("i", Integer.class, 0));
		assertEquals(Boolean.TRUE, dao.get("b", Boolean.class, false));
		assertEquals(Long.valueOf(9), dao.get("l", Long.class, 0L));
		assertEquals(Float.valueOf(1.5f), dao.get("f", Float.class, 0f));
		UserConfig read = dao.get("u", UserConfig.class, null);
		assertEquals("acc", read.account);
		assertEquals(3, read.act_type);

		dao.save("s", null);
		assertEquals("default", dao.get("s", String.class, "default"));
		assertNull(dao.get("missing", UserConfig.class, null));
	}

	@Test
	public void md5GivesThirtyTwoOrTheMiddleSixteenCharacters() {
		// The 16-character form is characters 8 to 23 of the 32-character hex digest.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", EncryptUtil.md5("abc", false));
		assertEquals("3cd24fb0d6963f7d", EncryptUtil.md5("abc", true));
	}

	@Test
	public void dateDiffCountsAcrossAYearEndAndTheNextMondayIsWithinAWeek() {
		// 23:00 on Dec 31 to 01:30 on Jan 1 is 150 minutes, yet year, month and day each count 1,
		// so those units count boundaries crossed. With the arguments swapped, the hour count is
		// still a positive 2 for 2.5 hours.
		Calendar start = Calendar.getInstance();
		start.set(2016, Calendar.DECEMBER, 31, 23, 0, 0);
		Calendar end = Calendar.getInstance();
		end.set(2017, Calendar.JANUARY, 1, 1, 30, 0);
		long s = start.getTimeInMillis();
		long e = end.getTimeInMillis();
		assertEquals(1, CalendarUtil.dateDiff(CalendarUtil.DATEDIFF_YEAR, s, e));
		assertEquals(1, CalendarUtil.dateDiff(CalendarUtil.DATEDIFF_MONTH, s, e));
		assertEquals(1, CalendarUtil.dateDiff(CalendarUtil.DATEDIFF_DAY, s, e));
		assertEquals(2, CalendarUtil.dateDiff(CalendarUtil.DATEDIFF_HOUR, e, s));
		assertEquals(150, CalendarUtil.dateDiff(CalendarUtil.DATEDIFF_MINUTE, s, e));
		// Calendar.set keeps the 23:00 time; from Dec 31, 2015 the day count is 367, since 2016
		// has 366 days, plus one.
		start.set(2015, Calendar.DECEMBER, 31);
		assertEquals(367, CalendarUtil.dateDiff(CalendarUtil.DATEDIFF_DAY, start.getTimeInMillis(), e));

		// The result must be a Monday between one and seven days ahead, so a call made on a Monday
		// gives the following week's.
		Calendar monday = Calendar.getInstance();
		monday.setTime(CalendarUtil.getNextMonday());
		assertEquals(Calendar.MONDAY, monday.get(Calendar.DAY_OF_WEEK));
		long days = CalendarUtil.dateDiff(CalendarUtil.DATEDIFF_DAY, System.currentTimeMillis(), monday.getTimeInMillis());
		assertTrue(days >= 1 && days <= 7);
	}

	@Test
	public void combineUrlKeepsEverySegment() {
		// The segments are joined with single slashes in the order given.
		assertEquals("http://host/api/v1/chat", Utility.combineUrl("http://host/api", "v1", "chat"));
	}

	@Test
	public void aMobileNetworkWithoutExtraInfoIsNet() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected mobile network with subtype 0 is classified as NET.
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(MobileUtil.NetworkType.NET, MobileUtil.getNetworkType(context));
	}

	@Test
	public void loadingShowsOnTheActivityThatAsksForIt() {
		// The first activity's dialog is started, ended and then its activity destroyed; the next
		// startLoading must build a new dialog whose base context is the second activity, and show
		// it.
		ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
		DialogUtil.startLoading(first.get(), "loading");
		DialogUtil.endLoading();
		shadowOf(Looper.getMainLooper()).idle();
		first.pause().stop().destroy();
		Activity second = Robolectric.buildActivity(Activity.class).setup().get();
		DialogUtil.startLoading(second, "loading");
		Dialog shown = ShadowDialog.getLatestDialog();
		assertSame(second, ((ContextWrapper) shown.getContext()).getBaseContext());
		assertTrue(shown.isShowing());
	}

	@Test
	public void aRightIconIsDrawnAfterTheText() {
		// The Canvas subclass records where the text ends and where the bitmap goes; the icon must
		// start 10, the compound padding, after the text, within 0.01.
		ImageButtonEx button = new ImageButtonEx(context, Robolectric.buildAttributeSet().build());
		BitmapDrawable icon = new BitmapDrawable(context.getResources(), Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
		icon.setBounds(0, 0, 16, 16);
		button.setCompoundDrawables(null, null, icon, null);
		button.setCompoundDrawablePadding(10);
		button.setText("Back");
		button.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(50, MeasureSpec.EXACTLY));
		float[] textEnd = new float[1], iconX = new float[1];
		button.draw(new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				textEnd[0] = x + paint.measureText(text);
			}

			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
				iconX[0] = left;
			}
		});
		assertEquals(textEnd[0] + 10, iconX[0], 0.01f);
	}

	@Test
	public void requestParamSortOrdersByValue() {
		// Sorting is by value, not name: alpha, mid and zeta put the names in the order b, c, a.
		List<NameValuePair> params = new ArrayList<NameValuePair>(Arrays.<NameValuePair>asList(
				new BasicNameValuePair("a", "zeta"), new BasicNameValuePair("b", "alpha"), new BasicNameValuePair("c", "mid")));
		Utility.requestParamSort(params);
		assertEquals("b", params.get(0).getName());
		assertEquals("c", params.get(1).getName());
		assertEquals("a", params.get(2).getName());
	}

	@Test
	public void activityManagerPopsInOrder() {
		ActivityManager manager = ActivityManager.getInstance();
		// Clearing first drops activities left in the singleton by earlier tests.
		manager.popAll();
		Activity a = Robolectric.buildActivity(Activity.class).create().get();
		Activity b = Robolectric.buildActivity(Activity.class).create().get();
		Activity c = Robolectric.buildActivity(Activity.class).create().get();
		manager.pushActivity(a);
		manager.pushActivity(b);
		manager.pushActivity(c);
		assertSame(c, manager.getTopActivity());
		assertSame(a, manager.getBottomActivity());
		// The upper activity of b is the one pushed before it, a; the bottom one has none, so the
		// call gives null.
		assertSame(a, manager.getUpperActivity(b));
		assertNull(manager.getUpperActivity(a));

		// Every activity but b is finished and removed; popAll then finishes b and empties the
		// stack.
		manager.popOthers(b);
		assertEquals(Arrays.asList(b), manager.getAll());
		assertTrue(a.isFinishing() && c.isFinishing());
		assertFalse(b.isFinishing());
		manager.popAll();
		assertTrue(b.isFinishing());
		assertEquals(0, manager.getCount());
	}
}
