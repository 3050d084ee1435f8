/*
 * Checks ImageUtil's picture steps on PNGs written to a temporary folder. zoomBmp shrinks a
 * picture to fit within the bounds, keeping its aspect, and leaves smaller ones alone. compressBmp
 * with saveBmp writes a JPEG, and a file that is no picture gives null.
 */
package com.velberia.ksgkefu.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

/** Job 11's picture step: LiveChatActivity scales to 480x800, compresses at 80 and saves. */
@RunWith(RobolectricTestRunner.class)
public class ImageUtilTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * Writes a blank PNG of the given size, named by its size so each call gets its own file, and
	 * returns the path.
	 */
	private String png(int width, int height) throws IOException {
		File file = dir.newFile(width + "x" + height + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	@Test
	public void picturesShrinkToTheBoundsKeepingTheirAspectAndAreSavedAsJpeg() throws IOException {
		// For 1200x600 in 480x800 the width limits: factor 0.4 gives 480x240. For 600x1600 the
		// height limits: factor 0.5 gives 300x800. 100x50 already fits, so it stays 100 wide.
		Bitmap wide = ImageUtil.zoomBmp(png(1200, 600), 480, 800);
		assertEquals(480, wide.getWidth());
		assertEquals(240, wide.getHeight());
		Bitmap tall = ImageUtil.zoomBmp(png(600, 1600), 480, 800);
		assertEquals(300, tall.getWidth());
		assertEquals(800, tall.getHeight());
		Bitmap small = ImageUtil.zoomBmp(png(100, 50), 480, 800);
		assertEquals(100, small.getWidth());

		String saved = new File(dir.getRoot(), "sent.jpg").getPath();
		assertTrue(ImageUtil.saveBmp(ImageUtil.compressBmp(wide, 80), saved));
		BitmapFactory.Options size = new BitmapFactory.Options();
		// Decoding only the bounds reads the saved size without loading pixels; the width of 480
		// survives compression and saving.
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(saved, size);
		assertEquals(480, size.outWidth);
		byte[] head = new byte[2];
		try (FileInputStream in = new FileInputStream(saved)) {
			in.read(head);
		}
		assertEquals("JPEG marker", 0xFFD8, ((head[0] & 0xFF) << 8) | (head[1] & 0xFF));
	}

	@Test
	public void aFileThatIsNoPictureGivesNull() throws IOException {
		File text = dir.newFile("note.jpg");
		try (FileWriter out = new FileWriter(text)) {
			out.write("no picture here");
		}
		// Robolectric's default bitmap stand-in decodes anything unless told not to.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// The finally restores the default so later tests can still decode their generated
		// bitmaps.
		try {
			assertNull(ImageUtil.zoomBmp(text.getPath(), 480, 800));
		} finally {
			ShadowBitmapFactory.setAllowInvalidImageData(true);
		}
	}
}
