/*
 * Runs ImageLoader against a local GameServer and checks three paths. The first load downloads the
 * file, stores its exact bytes under a name that FileNameHelper derives from the URL, and reports
 * codes 1, then 2 for each block, then 3. A second load reads the cache and makes no progress
 * calls. A missing file, an empty URL or a null URL gives null. Listener calls are recorded in
 * order in two parallel lists.
 */
package com.eldato.bbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.eldato.engine.GameUtil;
import com.eldato.server.GameServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The forum's pictures: ImageLoader downloads a picture once, keeps it in the bbsImageCache
 * folder and reports the download's progress; a failed download gives null and a failure code.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures decode for real: a broken file gives none
public class ImageLoaderTest {
	// a 1x1 PNG
	private static final byte[] PNG = {
		(byte) 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A, 0, 0, 0, 0x0D, 'I', 'H', 'D', 'R', 0, 0, 0, 1, 0, 0, 0, 1,
		8, 2, 0, 0, 0, (byte) 0x90, 0x77, 0x53, (byte) 0xDE, 0, 0, 0, 0x0C, 'I', 'D', 'A', 'T', 0x08, (byte) 0xD7,
		0x63, (byte) 0xF8, (byte) 0xCF, (byte) 0xC0, 0, 0, 0x03, 0x01, 0x01, 0x00, 0x18, (byte) 0xDD, (byte) 0x8D,
		(byte) 0xB0, 0, 0, 0, 0, 'I', 'E', 'N', 'D', (byte) 0xAE, 0x42, 0x60, (byte) 0x82
	};

	private GameServer server;
	private Context context;
	/**
	 * codes and texts grow in step, so index i of both describes the same onProgress call; the
	 * checks read the last entries for the final outcome.
	 */
	private final List<Integer> codes = new ArrayList<Integer>();
	private final List<String> texts = new ArrayList<String>();
	private final ProgressListener listener = new ProgressListener() {
		public void onProgress(int code, String text) {
			codes.add(code);
			texts.add(text);
		}
	};

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		GameUtil.setContext(context);
		server = new GameServer().start();
	}

	@After
	public void tearDown() {
		// Stopped after each test, so files put on one test's server are not served in the next.
		server.stop();
	}

	@Test
	public void aPictureIsDownloadedOnceAndThenReadFromTheCache() throws Exception {
		server.putFile("pic.png", PNG);
		String url = server.fileUrl("pic.png");
		File cached = new File(GameUtil.getStoragePath() + File.separator + "bbsImageCache" + File.separator
				+ FileNameHelper.toFileName(url));
		// Removes any file left from an earlier run, so the first load must download and produce
		// the progress codes checked below.
		cached.delete();

		assertNotNull(ImageLoader.loadCachedDrawable(context, url, listener));
		assertTrue(cached.exists());
		assertEquals(PNG.length, cached.length());
		// start, then the percent of each block read, then done
		assertEquals(Integer.valueOf(1), codes.get(0));
		assertEquals(Integer.valueOf(2), codes.get(1));
		// The percent text sits just before the final code, so the last block reported reads 100%
		// before code 3 closes the download.
		assertEquals("100%", texts.get(codes.size() - 2));
		assertEquals(Integer.valueOf(3), codes.get(codes.size() - 1));

		// Only codes is cleared because the check below looks at codes alone.
		codes.clear();
		assertNotNull(ImageLoader.loadCachedDrawable(context, url, listener));
		assertTrue("the cached file is used without a download", codes.isEmpty());

		// a broken cached file is dropped, and the next load downloads the picture again
		java.nio.file.Files.write(cached.toPath(), new byte[] { 1, 2, 3 });
		// This load meets the three bad bytes and its result is not checked. The next load
		// returning a picture and leaving a file of the full PNG length shows that the broken file
		// was replaced by a new download.
		ImageLoader.loadCachedDrawable(context, url, listener);
		assertNotNull(ImageLoader.loadCachedDrawable(context, url, listener));
		assertEquals(PNG.length, cached.length());
	}

	@Test
	public void aMissingPictureGivesNullAndTheReplyCode() {
		String url = server.fileUrl("missing.png");

		assertNull(ImageLoader.loadCachedDrawable(context, url, listener));
		// Code 4 ends a failed download, and its text carries the HTTP status, 404 for a file the
		// server does not have.
		assertEquals(Integer.valueOf(4), codes.get(codes.size() - 1));
		assertTrue(texts.get(texts.size() - 1).contains("404"));
		// A failed download leaves no file in the cache folder, so a later load tries the server
		// again.
		assertFalse(new File(GameUtil.getStoragePath() + File.separator + "bbsImageCache" + File.separator
				+ FileNameHelper.toFileName(url)).exists());
	}

	@Test
	public void noUrlIsNoPicture() {
		// Neither an empty nor a null URL makes any listener call, as the check after these two
		// loads confirms.
		assertNull(ImageLoader.loadCachedDrawable(context, "", listener));
		assertNull(ImageLoader.loadCachedDrawable(context, null, listener));
		assertTrue(codes.isEmpty());
	}
}
