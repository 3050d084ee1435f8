/*
 * Checks DebugLog's tag-file switch and its debug event. With external storage mounted, the test
 * expects the tag file in the storage root to turn info logging on at refreshFlags. Log lines and
 * stack traces then go into that file. reportDebug is expected to send an event whose args join
 * only the non-null values with commas.
 */
package com.dataeye.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.dataeye.DCEvent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** Job 9: DebugLog's tag-file switch, its file output and its debug event. */
@RunWith(RobolectricTestRunner.class)
public class DebugLogTest {

	@Test
	public void theTagFileSwitchesLoggingToItself() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File tag = new File(Environment.getExternalStorageDirectory(), "AbcDEfghijklmnopqrsTuvwxYz.tag");
		// Removes any leftover file so the first refresh sees none.
		tag.delete();
		DebugLog.infoEnabled = false;

		DebugLog.refreshFlags();
		DebugLog.log("T", "before");
		assertFalse(tag.exists());
		assertFalse(DebugLog.infoEnabled);

		tag.createNewFile();
		DebugLog.refreshFlags();
		assertTrue(DebugLog.infoEnabled);
		DebugLog.log("T", "hello");
		DebugLog.logThrowable("broken", new IllegalStateException("boom"));
		String written = new String(Files.readAllBytes(tag.toPath()), StandardCharsets.UTF_8);
		assertTrue(written.contains("    T    hello\n"));
		assertTrue(written.contains("DCLOG    broken\nStackTrace:java.lang.IllegalStateException: boom"));

		tag.delete();
		// After the file is deleted and flags refreshed, infoEnabled stays true, and log does not
		// recreate the file.
		DebugLog.refreshFlags();
		DebugLog.log("T", "after");
		assertFalse(tag.exists());
		assertTrue(DebugLog.infoEnabled);
	}

	@Test
	public void reportDebugSendsAnEventWithTheNonNullArguments() {
		// The null is dropped, so "a", null, 3 gives "a,3".
		DebugLog.reportDebug("Clz", "run", "timeout", "a", null, 3);
		assertEquals("_DESelf_Debug", DCEvent.lastEventId);
		assertEquals("Clz", DCEvent.lastEventMap.get("clz"));
		assertEquals("timeout", DCEvent.lastEventMap.get("failReason"));
		assertEquals("a,3", DCEvent.lastEventMap.get("args"));
	}
}
