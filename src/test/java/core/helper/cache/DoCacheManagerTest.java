/*
 * Tests DoCacheManager's bitmap cache after a DoMainActivity start has set up the runtime, then
 * tests DiskLruCache on its own in a temporary folder. The first test moves one image between
 * memory and disk, and checks that getCacheSize follows additions, a removal and clearAll. It also
 * checks that repeated disk reads do not leave files open. The second test writes entries through
 * an Editor and reads them through a Snapshot, reopens the cache from its journal, and checks
 * eviction by size and the app-version check.
 */
package core.helper.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import core.DoMainActivity;
import core.helper.cache.libcore.io.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The image cache through DoCacheManager, with the runtime set up by the start, and its disk cache.
 */
@RunWith(RobolectricTestRunner.class)
public class DoCacheManagerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void bitmapsInMemoryAndOnDisk() {
		Robolectric.buildActivity(DoMainActivity.class).setup();
		DoCacheManager cache = DoCacheManager.getInstance();
		// clearAll comes first so that the size checks count only this test's entries.
		cache.clearAll();
		assertEquals(0, cache.getCacheSize());
		Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);

		cache.addBitmapToMemoryCache("http://a/1.png", bitmap, true);
		assertTrue(cache.getCacheSize() > 0);
		// With the last argument true, the bitmap is also written to disk as the file named
		// hashKeyForLru(key) plus .0, which is value index 0 of the DiskLruCache entry.
		assertTrue(new File(cache.getCachePath(), cache.hashKeyForLru("http://a/1.png") + ".0").isFile());
		assertEquals(bitmap, cache.getBitmapFromMemoryCache("http://a/1.png", false));
		cache.clearMemoryCache();
		assertNull(cache.getBitmapFromMemoryCache("http://a/1.png", false));
		// true allows falling back to the disk file; the bitmap comes back decoded at its original
		// 30 by 20 size.
		Bitmap fromDisk = cache.getBitmapFromMemoryCache("http://a/1.png", true);
		assertEquals(30, fromDisk.getWidth());
		assertEquals(20, fromDisk.getHeight());

		int oneSize = cache.getCacheSize();
		cache.addBitmapToMemoryCache("http://a/2.png", Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888), true);
		int twoSize = cache.getCacheSize();
		assertTrue(twoSize > oneSize);

		cache.remove("http://a/1.png");
		assertNull(cache.getBitmapFromMemoryCache("http://a/1.png", true));
		// After image 1 is removed, the size is exactly the amount that adding image 2 added.
		assertEquals(twoSize - oneSize, cache.getCacheSize());

		cache.clearAll();
		assertEquals(0, cache.getCacheSize());
		assertNull(cache.getBitmapFromMemoryCache("http://a/2.png", true));
		cache.addBitmapToMemoryCache("http://a/3.png", bitmap, true);
		cache.clearMemoryCache();
		assertNotNull(cache.getBitmapFromMemoryCache("http://a/3.png", true));

		// Counts this process's open file descriptors through /proc. Twenty disk reads must add
		// fewer than 10, so each read has to close what it opens.
		int openFiles = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 20; i++) {
			cache.clearMemoryCache();
			cache.getBitmapFromMemoryCache("http://a/3.png", true);
		}
		assertTrue(new File("/proc/self/fd").list().length < openFiles + 10);
	}

	/**
	 * Writes value as value 0 of key and commits it, which makes the entry readable and counts its
	 * bytes in size().
	 */
	private static void put(DiskLruCache cache, String key, String value) throws IOException {
		DiskLruCache.Editor editor = cache.edit(key);
		OutputStream out = editor.newOutputStream(0);
		out.write(value.getBytes("UTF-8"));
		out.close();
		editor.commit();
	}

	private static String read(DiskLruCache cache, String key) throws IOException {
		DiskLruCache.Snapshot snapshot = cache.get(key);
		if (snapshot == null)
			return null;
		InputStream in = snapshot.getInputStream(0);
		// Reads at most 64 bytes in a single call, which is enough for the four-byte values used
		// here.
		byte[] bytes = new byte[64];
		int n = in.read(bytes);
		in.close();
		return new String(bytes, 0, n, "UTF-8");
	}

	@Test
	public void diskCacheSurvivesReopenAndTrimsItsLeastRecentlyUsed() throws Exception {
		File dir = folder.newFolder();
		// Opens with app version 1, one value per entry and a maximum of 10 bytes.
		DiskLruCache cache = DiskLruCache.open(dir, 1, 1, 10);
		put(cache, "a", "1234");
		put(cache, "b", "5678");
		cache.flush();
		// Reopening reads back the journal that flush wrote, so a and b survive.
		cache = DiskLruCache.open(dir, 1, 1, 10);
		assertEquals("1234", read(cache, "a"));
		// a and b hold 4 bytes each, so adding c makes 12, above the limit of 10. Reading a made
		// it more recent than b, so trimming drops b and leaves 8. The loop waits in case trimming
		// runs on another thread.
		put(cache, "c", "9012");
		for (int i = 0; i < 500 && cache.size() > 10; i++)
			Thread.sleep(10);
		assertEquals(8, cache.size());
		assertNull(cache.get("b"));
		assertEquals("1234", read(cache, "a"));
		assertEquals("9012", read(cache, "c"));
		// Opening with app version 2 finds no entry written under version 1, so a is gone.
		assertNull(DiskLruCache.open(dir, 2, 1, 10).get("a"));
	}
}
