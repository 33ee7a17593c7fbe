/*
 * Tests the reader's background image for article a3, the one sample article with hasImage. The
 * image is taken from the storage folder and cached at cacheDir/articles/a3. Each test opens a3
 * from the index and lets two seconds of main-looper time pass. It then checks the cached bytes,
 * the ImageView drawable and the progress bar.
 */
package com.talletro.magazine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

/** Job 8: the background image of article a3, cached under cacheDir/articles/a3. */
public class ImageTest extends AppTest {

	private File cached() {
		return new File(app.getCacheDir(), "articles/a3");
	}

	private static byte[] png(File file, int size) throws Exception {
		// ImageIO.write does not create folders, and both paths need their articles folder.
		file.getParentFile().mkdirs();
		// The size only serves to make the bytes differ, so a 20 and a 40 pixel image tell an old
		// cache from a new download.
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", file);
		return Files.readAllBytes(file.toPath());
	}

	/** Opens a3 from the index and lets its downloads and fades finish. */
	private MainActivity readThird() throws Exception {
		MainActivity reader = reader(2);
		// The storage stub copies through main-looper posts, so looper time must pass before the
		// copy and the fades finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return reader;
	}

	@Test
	public void missingImageIsDownloadedAndShown() throws Exception {
		byte[] image = png(new File(System.getProperty("storage.dir"), "articles/a3"), 40);
		MainActivity reader = readThird();

		assertArrayEquals(image, Files.readAllBytes(cached().toPath()));
		assertTrue(((ImageView) reader.findViewById(R.id.article_bg)).getDrawable() instanceof BitmapDrawable);
		assertEquals(View.GONE, reader.findViewById(R.id.image_progress).getVisibility());
	}

	@Test
	public void freshCacheIsShownAsItIsAndAnOutdatedOneIsReplaced() throws Exception {
		byte[] old = png(cached(), 20);
		byte[] image = png(new File(System.getProperty("storage.dir"), "articles/a3"), 40);
		MainActivity reader = readThird();
		assertArrayEquals(old, Files.readAllBytes(cached().toPath()));
		assertTrue(((ImageView) reader.findViewById(R.id.article_bg)).getDrawable() instanceof BitmapDrawable);

		// 500 ms after the epoch is older than the imageUpdateTimestamp of 1000 in ARTICLES, so
		// the second open must replace the cache.
		cached().setLastModified(500);
		readThird();
		assertArrayEquals(image, Files.readAllBytes(cached().toPath()));
	}

	@Test
	public void failedDownloadHidesTheProgressBarAndLeavesTheColour() throws Exception {
		// No file was put in the storage folder, so the download fails.
		MainActivity reader = readThird();

		assertFalse(cached().exists());
		assertEquals(View.GONE, reader.findViewById(R.id.image_progress).getVisibility());
		assertEquals(Color.WHITE, ((ColorDrawable) ((ImageView) reader.findViewById(R.id.article_bg)).getDrawable()).getColor());
	}
}
