/*
 * Draws a weather layer with OpenGL. setType picks a kind, loads its art and fills a short array
 * of particles; each draw call then moves every particle by its speed, places again or retires
 * those that leave the area, and renders them as sprites or lines. Kind 3 is a single looping
 * animation with no particles, and kind 7 adds timed screen flashes. setSize must come before
 * setType, because the particle count and start positions read the area size; setBounds feeds the
 * flash rectangle and the spawn spread, and setOffset shifts all drawing.
 */
package com.eldato.XianMo_OL;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import com.eldato.engine.graphics.Animation2;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;
import com.eldato.engine.graphics.Animation2;

public class WeatherEffect {

	/**
	 * Set by updateAndDraw and true afterwards only when no particle still has its alive value at
	 * 1.
	 */
	public boolean active;
	/** Whether the shown effect has ended (showSceneEffect clears it). */
	public boolean finished;


	/**
	 * Reused x,y pairs for kinds 5 and 8, one pair per particle.
	 */
	float vertices[];
	private short areaWidth;
	private short areaHeight;
	private short offsetX;
	private short offsetY;
	private short boundWidth;
	private short boundHeight;
	private long lastFlashTime;
	private long nowTime;
	/**
	 * Milliseconds after lastFlashTime at which the next flash sequence starts.
	 */
	private int nextFlashDelay;

	private short particles[]; 
	// xFrame,yFrame,xOffset,yOffset,xSpeed,ySpeed, alive
	private byte particleStride = 7;

	private Animation2 cloudAnim;
	private Animation2 darkCloudAnim;
	private Image sunAnims[];
	private Animation2 sunshineAnim;
	private Image dropImage;

	/**
	 * When false, a particle that leaves the area is marked dead instead of being placed again.
	 */
	private boolean respawn = true;

	public byte type;

	private Random random = new Random();

	// constructor
	public WeatherEffect() {
		this.random.setSeed(System.currentTimeMillis());
		this.type = 0;
	}

	// private (technical) methods

	private void initParticle(int index) {
		// Gives the particle at index a new frame and speed for the current kind; callers set the
		// position. Kinds without a branch leave the slot unchanged, and the rain kinds always get
		// -9 across and 30 down.
		if (this.type == 6) {

			// A random frame of the dark cloud animation; abs keeps the remainder non-negative.
			particles[index + 0] = (short) Math.abs(this.random.nextInt() % darkCloudAnim.getFrameCount());
			particles[index + 1] = 0;
			particles[index + 4] = (short) this.randomInRange(-3, -1);
			particles[index + 5] = (short) this.randomInRange(1, 3);

		} else if (this.type == 4 || this.type == 7) {

			particles[index + 0] = (short) Math.abs(this.random.nextInt() % 2);
			particles[index + 4] = -9;
			particles[index + 5] = 30;

		} else if (this.type == 5) {

			particles[index + 0] = (short) Math.abs(this.random.nextInt() % 2);
			particles[index + 4] = (short) this.randomInRange(-10, -5);
			particles[index + 5] = 3;

		} else if (this.type == 2) {

			particles[index + 0] = (short) Math.abs(this.random.nextInt() % 2);
			particles[index + 4] = (short) this.randomInRange(-3, -1);
			particles[index + 5] = (short) this.randomInRange(1, 3);

		} else if (this.type == 8) {

			particles[index + 0] = (short) Math.abs(this.random.nextInt() % 2);
			particles[index + 4] = (short) this.randomInRange(-3, -1);
			particles[index + 5] = (short) this.randomInRange(1, 3);

		} else if (this.type == 1) {

			particles[index + 0] = 0;
			particles[index + 1] = 0;
			particles[index + 4] = -1;
			particles[index + 5] = 0;
		}
	}

	/**
	 * Advances all particles one step, then draws them between two translations by the offset that
	 * cancel out, so later drawing is not shifted.
	 */
	private void updateAndDraw(GL10 gl) {
		this.active = true;

		int len = particles.length;

		for (int i = 0; i < len; i += particleStride) {
			particles[i + 2] += particles[i + 4];
			particles[i + 3] += particles[i + 5];

			// A particle counts as gone once x + 80 drops below zero or y passes areaHeight.
			if (particles[i + 2] + 80 < 0 || particles[i + 3] > areaHeight) {
				// left the area
				if (this.respawn) {
					initParticle(i);
					// With areaWidth 800, a sideways-only particle comes back at x 800 to 879, and
					// a diagonal one anywhere from 0 up to 800 plus its computeRange spread.
					if (particles[i + 4] == 0) {
						// no horizontal speed
						particles[i + 2] = (short) Math.abs(areaWidth);
					} else if (particles[i + 5] == 0) {
						// horizontal movement only: respawn right of the area
						particles[i + 2] = (short) (areaWidth + Math
								.abs(this.random.nextInt()
										% computeRange(i)));
					} else {
						// diagonal movement
						particles[i + 2] = (short) Math
								.abs(this.random.nextInt()
										% (areaWidth + computeRange(i)));
					}
					
					// Inside the area width a particle restarts at the top edge; beyond it, it
					// starts at a random height and drifts in from the right.
					if (particles[i + 2] <= areaWidth) {
						particles[i + 3] = (short) 0;
					} else {
						particles[i + 3] = (short) Math.abs(this.random
								.nextInt() % areaHeight);
					}
				} else {
					particles[i + 6] = 0;
				}
			}
			
			if (particles[i + 6] == 1) {
				this.active = false;
			}
		}

		gl.glTranslatef(-offsetX, -offsetY, 0);

		if (this.type == 5
				|| this.type == 8) {
			// draw from a vertex array

			int color;

			if (vertices == null || vertices.length != particles.length / 3) {
				// Allocated on the first line-mode draw and reused while the particle count stays the same.
				vertices = new float[particles.length / 3];
			}

			// Particle i fills vertex pair i*2 and i*2+1 from its x and y at slots i*7+2 and
			// i*7+3.
			len = particles.length / particleStride;
			for (int i = 0; i < len; i++) {

				vertices[i * 2] = particles[i * particleStride + 2];
				vertices[i * 2 + 1] = particles[i * particleStride + 3];

			}

			if (this.type == 5) {
				color = 0xffae9d0a;
			} else {
				color = 0xffffffff;

			}

			Graphics.getInstance(gl).drawLines(gl, vertices, color, 2);

		} else {
			len = particles.length;

			for (int i = 0; i < len; i += particleStride) {

				if (this.type == 6) {
					darkCloudAnim.drawFrame(gl, particles[i], particles[i + 1],
							particles[i + 2], particles[i + 3], false);
				} else if (this.type == 4
						|| this.type == 7) {
					// 画雨丝
					if (particles[i] == 0) {
						// Each raindrop is a line from its position to 40 left and 100 down; frame
						// 0 draws it in half-transparent white and frame 1 in half-transparent
						// grey.
						Graphics.getInstance(gl).drawLine(gl, particles[i + 2], particles[i + 3], 
								particles[i + 2] - 40, particles[i + 3] + 100, 0x7fffffff);
					} else if (particles[i] == 1) {
						Graphics.getInstance(gl).drawLine(gl, particles[i + 2], particles[i + 3], 
								particles[i + 2] - 40, particles[i + 3] + 100, 0x7fb8b8b8 );
					}

				} else if (this.type == 2) {
					sunAnims[particles[i]].draw(gl, particles[i + 2], 
							particles[i + 3], 
							3);
				} else if (this.type == 1) {
					// 画云层
					cloudAnim.drawFrame(gl, particles[i], particles[i + 1], particles[i + 2],
							particles[i + 3], false);
				}
			}
		}

		gl.glTranslatef(offsetX, offsetY, 0);
	}

	/**
	 * Returns the horizontal spread used when placing particles: 0 with no sideways speed, 80 for
	 * sideways-only movement, otherwise the sideways distance covered while falling boundHeight.
	 * For example, boundHeight 480, ySpeed 2 and xSpeed -3 give 480 / 2 * -3 = -720, so 720.
	 */
	private int computeRange(int i) {
		if (particles[i + 4] == 0) {

			return 0;

		} else if (particles[i + 5] == 0) {

			return 80;

		} else {

			return Math.abs((int) boundHeight / particles[i + 5] * particles[i + 4]);

		}
	}

	/**
	 * Fills the whole bounds in three windows, 0–100, 200–300 and 400–500 ms after nextFlashDelay
	 * has passed since lastFlashTime, then restarts the timer with a 10–20 s delay. While
	 * lastFlashTime is still 0, the first call lands in the last branch, so the timer starts from
	 * that call.
	 */
	private void flashLightning(GL10 gl) {

		this.nowTime = System.currentTimeMillis();

		if (this.nowTime - this.lastFlashTime > this.nextFlashDelay

				&& this.nowTime - this.lastFlashTime < this.nextFlashDelay + 100) {

			//画闪电

			Graphics.getInstance(gl).fillRect(gl, 0, 0, boundWidth,boundHeight, 0xefffffff, true);

		} else if (this.nowTime - this.lastFlashTime >= this.nextFlashDelay + 200

				&& this.nowTime - this.lastFlashTime < this.nextFlashDelay + 300) {

			Graphics.getInstance(gl).fillRect(gl, 0, 0, boundWidth,boundHeight, 0xefffffff, true);

		} else if (this.nowTime - this.lastFlashTime >= this.nextFlashDelay + 400

				&& this.nowTime - this.lastFlashTime < this.nextFlashDelay + 500) {

			Graphics.getInstance(gl).fillRect(gl, 0, 0, boundWidth,boundHeight, 0xefffffff, true);

		} else if (this.nowTime - this.lastFlashTime >= this.nextFlashDelay + 500) {

			this.lastFlashTime = this.nowTime;
			this.nextFlashDelay = this.randomInRange(10000, 20000);

		}
	}

	/**
	 * Inclusive range: 1 to 3 takes a remainder of 0–2 and adds 1.
	 */
	private int randomInRange(int min, int max) {
		return Math.abs(this.random.nextInt()) % (max - min + 1) + min;
	}

	// public methods
	public void setType(int type) {
		// Drops every particle array and animation before loading the new kind; the image used by
		// the rain kinds is not cleared. population is the area per particle, and kinds 0 and 3
		// leave it at 0, so they get no particles.
		int population = 0;

		particles = null;
		cloudAnim = null;
		sunAnims = null;
		sunshineAnim = null;
		darkCloudAnim = null;

		this.type = (byte) type;
		if (type == 1) {
			cloudAnim = new Animation2();
			cloudAnim.load("/weather/yun01.av");
			cloudAnim.setMode(14);
			population = 40000;

		} else if (type == 2) {

			String[] props = {"/weather/guangqiu1.png","/weather/guangqiu2.png"};
			sunAnims = new Image[props.length];
			
			for (int i = 0; sunAnims != null && i < sunAnims.length; i++) {
				sunAnims[i] = ImageLoader.loadImage(props[i],14);
			}
			
			population = 14400;

		} else if (type == 3) {
			sunshineAnim = new Animation2();
			sunshineAnim.load("/weather/sunshine01.av", "pics",14);
			sunshineAnim.setPosition(0, 0);
			
		} else if (type == 4) {
			dropImage = ImageLoader.loadImage("/weather/drop.png",14);
			population = 10000;
			
		} else if (type == 7) {
			
			this.nextFlashDelay = this.randomInRange(1000, 3000);
			
			dropImage = ImageLoader.loadImage("/weather/drop.png",14);
			population = 10000;

		} else if (type == 5 || type == 8) {

			population = 400;

		} else if (type == 6) {
			
			darkCloudAnim = new Animation2();
			darkCloudAnim.load("/weather/kuye.av");
			darkCloudAnim.setMode(14);
			population = 14400;

		}
		
		// generate particles
		if (population > 0) {
			// The particle count is the area divided by population, truncated: 800 × 480 with
			// population 40000 gives 9 particles, or 63 shorts.
			particles = new short[areaWidth * areaHeight / population
					* particleStride];
			int len = particles.length;
			for (int i = 0; i < len; i += particleStride) {
				initParticle(i);
				// Start positions spread over the whole area plus the sideways spread, so the
				// screen begins already filled; every particle starts alive.
				particles[i + 2] = (short) Math.abs(this.random.nextInt()
						% (areaWidth + computeRange(i)));
				particles[i + 3] = (short) Math.abs(this.random.nextInt()
						% areaHeight);
				particles[i + 6] = 1;

			}
		}

	}

	public void setSize(int width, int height) {
		this.areaWidth = (short) width;
		this.areaHeight = (short) height;
	}

	/**
	 * Kind 0 draws nothing and kind 3 plays the sunshine animation one frame per call; every other
	 * kind runs the particle step, and kind 7 also draws its flash over it.
	 */
	public void draw(GL10 gl) {

		if (type != 0) {
			if (this.type == 3) {
				
				if(sunshineAnim!=null){
					sunshineAnim.draw(gl);
					sunshineAnim.nextFrame(true);
				}
			} else {
				updateAndDraw(gl);

				if (this.type == 7) {
					flashLightning(gl);
				}
			}

		}
	}

	/**
	 * Scatters w × h / 10000 drop images at random points inside the rectangle, edges included,
	 * e.g. 200 × 100 gives 2. It runs only for the rain kinds, whose setType loaded dropImage.
	 */
	public void drawDrops(GL10 gl, int x, int y, int w, int h) {

		if (this.type == 4 || this.type == 7) {
			
			int drops = (int) (w*h/10000);
			
			for (int i = 0; i < drops; i++) {
				int dropX = randomInRange(x, x+w);
				int dropY = randomInRange(y, y+h);
				dropImage.drawRegion(gl, 0, 0, dropImage.getWidth(), dropImage
						.getHeight(), 0, dropX, dropY,
						3, 150, 1, 1);
			}
		}
	}

	public void setRespawn(boolean respawn) {
		this.respawn = respawn;
	}
	

	/**
	 * The bounds size the flash rectangle and give the height that computeRange uses, separate
	 * from the area set by setSize.
	 */
	public void setBounds(int w, int h) {
		this.boundWidth = (short) w;
		this.boundHeight = (short) h;
	}

	public void setOffset(int x, int y) {
		this.offsetX = (short) x;
		this.offsetY = (short) y;
	}

	/** The scene's names for the same settings (CityScene's weather and scene effect). */
	public void setPosition(int x, int y) {
		setOffset(x, y);
	}

	public void setViewSize(int w, int h) {
		setBounds(w, h);
	}

	public void setScreenSize(int width, int height) {
		setSize(width, height);
	}

	public void setOrigin(int x, int y) {
		setOffset(x, y);
	}

	public void setLevel(int type) {
		setType(type);
	}

	public void setTarget(int w, int h) {
		setBounds(w, h);
	}

	public void setActive(boolean active) {
		this.active = active;
	}

}
