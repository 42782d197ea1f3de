package com.eldato.engine.graphics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import org.robolectric.RuntimeEnvironment;

import com.eldato.engine.GameUtil;
import com.eldato.gl.StandInGL10;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Drawing rules: the clip, skipping pictures off the screen, frame timing, missing art. */
@RunWith(RobolectricTestRunner.class)
public class GraphicsRulesTest {

	private StandInGL10 gl;
	private Graphics g;

	@Before
	public void setUp() {
		GameUtil.setContext(RuntimeEnvironment.getApplication());
		Graphics.setScreenSize(800, 480);
		gl = new StandInGL10();
		Graphics.setupView(gl, 800, 480);
		g = Graphics.get(gl);
	}

	@After
	public void tearDown() {
		g.clearClip(gl);
		Image.setClipping(true);
	}

	@Test
	public void clipIsCutToTheScreenAndNarrowedByClipRect() {
		g.setClip(gl, -10, 400, 100, 200);
		assertArrayEquals(new int[] { 0, 400, 90, 80 }, g.getClip());
		// setClip replaces, clipRect keeps the common part
		g.setClip(gl, 100, 100, 200, 200);
		g.clipRect(gl, 250, 50, 100, 100);
		assertArrayEquals(new int[] { 250, 100, 50, 50 }, g.getClip());
		// apart: nothing left to draw in
		g.clipRect(gl, 0, 0, 10, 10);
		assertEquals(0, g.getClip()[2] * g.getClip()[3]);
		// the progress form and its end
		g.drawProgress(gl, 10, 20, 30, 40);
		assertArrayEquals(new int[] { 10, 20, 30, 40 }, g.getClip());
		g.end(gl);
		assertNull(g.getClip());
	}

	@Test
	public void picturesWhollyOffTheScreenAreSkippedWhileClippingIsOn() {
		Image img = new Image(Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888));
		img.draw(gl, 10, 10, Graphics.TOP | Graphics.LEFT);
		assertEquals(1, gl.drawCalls);
		assertEquals(1, gl.textureCount());
		// anchored by its right edge at x 0: all of it is left of the screen
		img.draw(gl, 0, 10, Graphics.TOP | Graphics.RIGHT);
		assertEquals(1, gl.drawCalls);
		// one pixel still on the screen
		img.draw(gl, 1, 10, Graphics.TOP | Graphics.RIGHT);
		assertEquals(2, gl.drawCalls);
		Image.setClipping(false);
		img.draw(gl, 0, 10, Graphics.TOP | Graphics.RIGHT);
		assertEquals(3, gl.drawCalls);
		// the same texture serves every draw
		assertEquals(1, gl.textureCount());
	}

	@Test
	public void aRegionIsScaledAcrossAndDownByItsLastTwoNumbers() {
		Image img = new Image(Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888));
		int topLeft = Graphics.TOP | Graphics.LEFT;
		// 16 wide at x -20 lies left of the screen; twice as wide it reaches x 12
		img.drawRegion(gl, 0, 0, 16, 8, Graphics.TRANS_NONE, -20, 10, topLeft, 255, 1.0, 1.0);
		assertEquals(0, gl.drawCalls);
		img.drawRegion(gl, 0, 0, 16, 8, Graphics.TRANS_NONE, -20, 10, topLeft, 255, 2.0, 1.0);
		assertEquals(1, gl.drawCalls);
		// 8 high at y -10 lies above it; three times as high it reaches y 14
		img.drawRegion(gl, 0, 0, 16, 8, Graphics.TRANS_NONE, 10, -10, topLeft, 255, 2.0, 1.0);
		assertEquals(1, gl.drawCalls);
		img.drawRegion(gl, 0, 0, 16, 8, Graphics.TRANS_NONE, 10, -10, topLeft, 255, 1.0, 3.0);
		assertEquals(2, gl.drawCalls);
	}

	@Test
	public void releasedPicturesFreeTheirTexturesOnTheNextFrame() {
		Image img = ImageLoader.bind(new Image(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)), 77);
		img.draw(gl, 0, 0, 20);
		assertEquals(1, gl.textureCount());
		ImageLoader.releaseGroup(77);
		Graphics.get(gl);
		assertEquals(0, gl.textureCount());
		// a picture that two groups loaded stays for the other when one is released
		Image shared = ImageLoader.load("", 78);
		ImageLoader.load("", 79);
		ImageLoader.releaseGroup(78);
		Graphics.get(gl);
		assertNotNull(shared.bitmap);
	}

	@Test
	public void missingArtLoadsAsNull() {
		assertNull(ImageLoader.load("/ui/no_such_picture.png", 3));
		Animation2 anim = new Animation2();
		anim.load("/sys/no_such.av", "pics", 3);
		assertNotNull(anim.frameData);
		assertNull(anim.frameData.getImageFiles());
		assertEquals(0, anim.getFrameCount());
		anim.nextFrame(true);
		anim.draw(gl);
		assertEquals(0, anim.getFrame());
	}

	private Animation2 loadTestAnimation() {
		String av = "pics:missing.png\n"
				+ "frames:\n0\t0\t0\t0\t10\t20\t-5\t-20\n1\t0\t10\t0\t10\t30\t-5\t-30\n2\t0\t20\t0\t10\t20\t-5\t-20\nend\n"
				+ "actions:\n0\t0,1,2\t2\n1\t2,1\nend\n"
				+ "markers:\n1\t3\t-4\t-28\t8\t28\nend\n";
		GameUtil.writeFile(av.getBytes(), "/test/engine_anim.av");
		Animation2 anim = new Animation2();
		anim.load("/test/engine_anim.av", "pics", 5);
		return anim;
	}

	@Test
	public void framesShowForTheirTicksThenStopOrStartOver() {
		Animation2 anim = loadTestAnimation();
		assertEquals(3, anim.getFrameCount());
		assertEquals(2, anim.getFrameCount(1));
		// each frame of action 0 shows for two ticks
		anim.nextFrame(true);
		assertEquals(0, anim.getFrame());
		anim.nextFrame(true);
		assertEquals(1, anim.getFrame());
		anim.nextFrame(true);
		anim.nextFrame(true);
		assertEquals(2, anim.getFrame());
		anim.nextFrame(true);
		anim.nextFrame(true);
		assertEquals("looping starts over", 0, anim.getFrame());
		// played once, it stays on the last frame
		anim.setPlayMode(1);
		anim.setFrame(2);
		anim.nextFrame(true);
		anim.nextFrame(true);
		assertEquals(2, anim.getFrame());
		// without repeat, too
		anim.setPlayMode(0);
		anim.setFrame(2);
		anim.nextFrame(false);
		anim.nextFrame(false);
		assertEquals(2, anim.getFrame());
		// stopped, it doesn't move
		anim.setFrame(0);
		anim.setStopped(true);
		anim.nextFrame(true);
		anim.nextFrame(true);
		assertEquals(0, anim.getFrame());
	}

	@Test
	public void frameBoxesAndMarkersComeFromTheFile() {
		Animation2 anim = loadTestAnimation();
		assertArrayEquals(new short[] { -5, -20, 10, 20 }, anim.getFrameRect(0, 0));
		// action 1 starts with frame 2, then shows frame 1
		assertArrayEquals(new short[] { -5, -30, 10, 30 }, anim.getFrameRect(1, 1));
		anim.setPosition(100, 200);
		assertArrayEquals(new short[] { 93, 168, 14, 34 }, anim.getBounds(1, 1, 2));
		assertNull(anim.getMarker(3));
		anim.setFrame(1);
		assertArrayEquals(new short[] { -4, -28, 8, 28 }, anim.getMarker(3));
	}
}
