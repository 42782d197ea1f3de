package com.eldato.XianMo_OL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Sprite;
import com.eldato.gl.StandInGL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The map actor's rules: how it walks to where it is sent, and its place under its two names. */
@RunWith(RobolectricTestRunner.class)
public class MapActorTest {

	private StandInGL10 gl;

	@Before
	public void setUp() {
		GameUtil.setContext(RuntimeEnvironment.getApplication());
		Graphics.setScreenSize(800, 480);
		gl = new StandInGL10();
		Graphics.setupView(gl, 800, 480);
	}

	@Test
	public void walksAtItsSpeedFacingItsWayAndStopsOnTheTarget() {
		ButtonGroup actor = new ButtonGroup();
		assertEquals(ButtonGroup.ACTOR, ((Sprite) actor).kind);
		actor.setPosition(100, 100);
		actor.moveTo(90, 110, 1);
		actor.draw(gl);
		// at most 4 a frame on each axis, facing left while x changes
		assertEquals(96, actor.x);
		assertEquals(104, actor.y);
		assertEquals(2, actor.getFacing());
		assertFalse(actor.hasArrived());
		actor.draw(gl);
		actor.draw(gl);
		// never past the target: 92 then 90 on x, 108 then 110 on y, and it stops there
		assertEquals(90, actor.x);
		assertEquals(110, actor.y);
		assertTrue(actor.hasArrived());
		actor.draw(gl);
		assertEquals(90, actor.x);
		// every form walks: the last number only tells on which side of what it walks up to
		actor.moveTo(300, 50, 0);
		assertTrue(actor.moving);
		actor.draw(gl);
		assertEquals(94, actor.x);
		assertEquals(106, actor.posY);
	}

	@Test
	public void thePlaceWrittenLastWinsUnderEitherName() {
		ButtonGroup actor = new ButtonGroup();
		actor.setPosition(10, 20);
		// written as posX/posY (the boss and event code): x/y follow
		actor.posX = 70;
		actor.posY = 80;
		actor.draw(gl);
		assertEquals(70, actor.x);
		assertEquals(80, actor.y);
		// written as x/y (the scene and the sprite code): posX/posY follow
		actor.x = 5;
		actor.y = 6;
		short[] box = actor.getCollisionBox(1);
		assertEquals(5, actor.posX);
		assertEquals(6, actor.posY);
		// no frames: a 50x100 box standing on its foot
		assertEquals(-20, box[0]);
		assertEquals(-94, box[1]);
	}
}
