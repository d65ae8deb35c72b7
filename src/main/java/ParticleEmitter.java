/*
 * Simulates pooled sprite particles in three modes: twinkling stars (kind 1), a three-layer battle
 * effect that follows scrolling (kind 2), and a timed burst from an emitter point (kind 4). The
 * constructor preallocates every particle into idlePool, and particles then move between idlePool,
 * activeParticles and lanePool. update spawns, advances and recycles particles, render draws one
 * of the two drawn lists, and scroll shifts the layer offsets and spawns battle particles. Nothing
 * runs until start is called, and start's delay argument becomes the divisor that draw uses to
 * pick images; setArea supplies the span and height used for spawning and culling.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class ParticleEmitter {
	// Modes
	static final int STARS = 1;
	static final int BATTLE = 2;

	// Internal
	boolean running;
	public int lifetime;
	int kind; // 1: stars, 2: battle layers, 4: burst from the emitter

	// Particle lists
	Vector activeParticles; // Particles that are moving and drawn
	Vector lanePool; // Layer 1 particles of the battle mode
	Vector idlePool; // Particles waiting to be spawned

	// Divides a particle's frame counter to pick its image
	int frameDivisor;

	// Resources
	Image[] framesBack; // Frames for particles of kind 1
	Image[] framesMid;  // Frames for particles of kind 2
	Image[] framesFront;// Frames for particles of kind 3
	int observer; // Anchor passed to drawImage

	/**
	 * Horizontal offset of battle layer 3: scroll adds dx / 2 to it, and kind 3 particles are
	 * drawn at posX plus this value.
	 */
	int offsetY;

	/**
	 * Offset of battle layer 2, moved by about two thirds of each scroll step.
	 */
	int parallaxX;
	int midX;
	int span;
	int height;

	/**
	 * Origin given to burst particles when they spawn.
	 */
	int emitterX;
	int emitterY;
	int range;
	int scrollX;
	int elapsed;
	boolean useLanePool;	// Draw lanePool instead of activeParticles
	int drift;
	int spare;
	int speedX;

	public ParticleEmitter(int kind, int numOfParticles, int range, int midX, Image f1, Image f2, Image f3, int color,
			int speedX, int drift, int observer) {
		this.kind = kind;
		// Stars get four tints of f1, used as frames 0 to 3. Battle mode gets one image per layer.
		// Other kinds get four alpha variants of each image given, and a null image leaves its
		// array null. Draw indexes these arrays with frame / frameDivisor.
		if (kind == STARS) {
			this.framesBack = new Image[] { GameUtils.tintImage(f1, color, 90, 0), GameUtils.tintImage(f1, color, 60, 0),
					GameUtils.tintImage(f1, color, 30, 0), GameUtils.tintImage(f1, color, 0, 0), };
		} else if (this.kind == BATTLE) {
			this.framesBack = new Image[] { GameUtils.adjustAlpha(f1, color, 0, 0) };
			this.framesMid = new Image[] { GameUtils.adjustAlpha(f2, color, 0, 0) };
			this.framesFront = new Image[] { GameUtils.adjustAlpha(f3, color, 0, 0) };
		} else {
			if (f1 != null)
				this.framesBack = new Image[] { GameUtils.adjustAlpha(f1, color, 160, 0),
						GameUtils.adjustAlpha(f1, color, 60, 0), GameUtils.adjustAlpha(f1, color, 30, 0),
						GameUtils.adjustAlpha(f1, color, 0, 0), };
			if (f2 != null)
				this.framesMid = new Image[] { GameUtils.adjustAlpha(f2, color, 160, 0),
						GameUtils.adjustAlpha(f2, color, 60, 0), GameUtils.adjustAlpha(f2, color, 30, 0),
						GameUtils.adjustAlpha(f2, color, 0, 0), };
			if (f3 != null)
				this.framesFront = new Image[] { GameUtils.adjustAlpha(f3, color, 160, 0),
						GameUtils.adjustAlpha(f3, color, 60, 0), GameUtils.adjustAlpha(f3, color, 30, 0),
						GameUtils.adjustAlpha(f3, color, 0, 0) };
		}
		this.observer = observer;

		// Initialize the particles and the lists they move between
		running = false;
		this.range = range;
		this.midX = midX;
		this.speedX = speedX;
		this.drift = drift;
		activeParticles = new Vector();
		lanePool = new Vector();
		idlePool = new Vector();
		// This count caps how many particles can exist, since no particle is created after
		// construction.
		for (int i = 0; i < numOfParticles; i++) {
			Particle particle = new Particle();
			idlePool.addElement(particle);

		}
	}

	public void setArea(int scrollX, int elapsed, int width, int height) {
		this.scrollX = scrollX;
		this.elapsed = elapsed;
		this.span = width;
		this.height = height;
	}

	public void update() {
		int i;

		if (running == false) {
			return;
		}
		// Initialization and addition of particles
		if (kind == STARS) {
			// Because i-- cancels the increment and element 0 is removed, i stays 0, so every idle
			// star, recycled ones included, is respawned on each update.
			for (i = 0; i < idlePool.size(); i++) {
				Particle particle = (Particle) idlePool.firstElement();
				particle.posX = GameUtils.randomRange(0, span) - scrollX;
				particle.posY = GameUtils.randomRange(height, height + height);
				particle.velX = GameUtils.randomInt(2);
				particle.velY = GameUtils.randomInt(2);
				particle.kind = 1;
				particle.frame = 0;

				activeParticles.addElement(particle);
				idlePool.removeElementAt(0);
				i--;
			}
		}
		else if (kind == BATTLE) {
			// Only a roll of 0 spawns particles, up to two per update, while idlePool is not
			// empty.
			if (GameUtils.randomRange(0, 5) == 0) {
				for (i = 0; i < 2; i++) {
					if (idlePool.size() <= 0) {
						continue;
					}

					Particle particle = (Particle) idlePool.firstElement();
					particle.posY = GameUtils.randomRange(10, 20);

					// The roll picks the layer of the new particle
					int random2 = GameUtils.randomRange(0, 10);
					// Rolls 0 to 3 go to layer 1 in lanePool, 4 to 7 to layer 2, and 8 to 9 to
					// layer 3. Any other roll leaves the particle idle, though its velX and frame
					// are still reset.
					if (random2 < 4) {
						// Layer 1, moves with scrollX
						particle.kind = 1;
						particle.velY = 6;
						particle.posX = GameUtils.randomRange(0, span) - scrollX;
						lanePool.addElement(particle);
						idlePool.removeElementAt(0);
					}else if (random2 < 8) {
						// Layer 2, moves with parallaxX
						particle.kind = 2;
						particle.velY = 4;
						particle.posX = GameUtils.randomRange(0, span) - parallaxX;
						activeParticles.addElement(particle);
						idlePool.removeElementAt(0);
					}else if (random2 < 10) {
						// Layer 3, moves with offsetY
						particle.kind = 3;
						particle.velY = 2;
						particle.posX = GameUtils.randomRange(0, span) - offsetY;
						activeParticles.addElement(particle);
						idlePool.removeElementAt(0);
					}
					particle.velX = 0;
					particle.frame = 0;
				}
			}
		}else if (kind == 4) {
			// Drains the whole idle pool at the emitter point. Here frame serves as the remaining
			// life, and the sign of the particle's previous velX picks the direction of its new
			// one.
			for (i = 0; i < idlePool.size(); i++) {
				Particle particle = (Particle) idlePool.firstElement();
				particle.posX = emitterX;
				particle.posY = emitterY;
				particle.frame = GameUtils.randomRange(1, 4);
				particle.kind = GameUtils.randomRange(1, 4);
				particle.velY = GameUtils.randomRange(0, 4);
				if (particle.velX > 0)
					particle.velX = GameUtils.randomRange(1, range);
				else
					particle.velX = GameUtils.randomRange(range, 0);

				activeParticles.addElement(particle);
				idlePool.removeElementAt(0);
				i--;
			}
		}

		// Advance all the particles in the active list
		for (i = 0; i < activeParticles.size(); i++) {
			Particle particle = (Particle) activeParticles.elementAt(i);
			if (particle.advance() == false) {
				idlePool.addElement(particle);
				activeParticles.removeElementAt(i);
				// Stepping i back keeps the element that shifted into slot i from being skipped.
				i--;
			}
		}

		// Advance all the particles in the lane list
		for (i = 0; i < lanePool.size(); i++) {
			Particle particle = (Particle) lanePool.elementAt(i);
			if (particle.advance() == false) {
				idlePool.addElement(particle);
				lanePool.removeElementAt(i);
				i--;
			}
		}
		// Burst lifetime drops by one on each update. For example, start(3, ...) gives 2, 1, 0 and
		// then -1, and on that fourth update the burst stops and its active particles return to
		// the pool.
		if (kind == 4) {
			lifetime--;
			if (lifetime < 0) {
				running = false;
				// Return all the active particles to the idle pool
				for (i = 0; i < activeParticles.size(); i++) {
					Particle particle = (Particle) activeParticles.elementAt(i);
					idlePool.addElement(particle);
					activeParticles.removeElementAt(i);
					i--;
				}
			}
		}
	}

	public void stop() {
		running = false;
	}

	/**
	 * Drops the image arrays and empties all three lists, particles included.
	 */
	public void clear() {
		this.framesBack = null;
		this.framesMid = null;
		this.framesFront = null;
		GameUtils.clearVector(activeParticles);
		GameUtils.clearVector(lanePool);
		GameUtils.clearVector(idlePool);
	}

	public void render(Graphics g) {
		int i;
		if (running == false) {
			return;
		}
		// start clears useLanePool, so only one list is drawn at a time, and battle layer 1
		// particles show only while this flag is set.
		if (useLanePool) {
			for (i = 0; i < lanePool.size(); i++) {
				((Particle) lanePool.elementAt(i)).draw(g);
			}
		} else {
			for (i = 0; i < activeParticles.size(); i++) {
				((Particle) activeParticles.elementAt(i)).draw(g);
			}
		}
	}

	public void scroll(int dx) {
		if (running == false) {
			return;
		}

		// The layer offsets move at different rates
		if (dx < 0) {
			// Rounds two thirds of dx away from zero: dx 3 gives 7 / 3 = 2, dx -3 gives -2, and dx
			// 1 gives 1. offsetY truncates instead, so dx 1 adds nothing.
			parallaxX += ((dx * 2) - 1) / 3;
		} else {
			parallaxX += ((dx * 2) + 1) / 3;
		}
		scrollX += dx;
		offsetY += (dx / 2);

		// Only battle mode spawns particles on scroll.
		if (kind != 2) {
			return;
		}

		if (GameUtils.randomRange(0, 5) == 0) {
			int count;
			for (count = 0; count < 2; ++count) {
				if (idlePool.size() <= 0) {
					continue;
				}

				Particle particle = (Particle) idlePool.firstElement();
				particle.posY = GameUtils.randomRange(20, this.height);

				// New particles appear in the strip that has just scrolled in
				int roll = GameUtils.randomRange(0, 10);
				if (roll < 4) {
					particle.kind = 1;
					particle.velY = 6;


					// Places the particle in the strip just scrolled in, with the layer offset
					// subtracted so that it is drawn there. With span 240 and dx -8, for example,
					// the x range is 232 to 240.
					if (dx > 0) {
						particle.posX = GameUtils.randomRange(0, dx) - scrollX;

					} else {
						particle.posX = GameUtils.randomRange(span + dx, span) - scrollX;
					}
					
					lanePool.addElement(particle);
					idlePool.removeElementAt(0);

					
				} else if (roll < 8) {
					particle.kind = 2;
					particle.velY = 4;

					if (dx > 0) {
						particle.posX = GameUtils.randomRange(0, dx) - parallaxX;
					} else {
						particle.posX = GameUtils.randomRange(span + dx, span) - parallaxX;
					}

					activeParticles.addElement(particle);
					idlePool.removeElementAt(0);
				} else if (roll < 10) {
					particle.kind = 3;
					particle.velY = 2;

					if (dx > 0) {
						particle.posX = GameUtils.randomRange(0, dx) - offsetY;
					} else {
						particle.posX = GameUtils.randomRange(span + dx, span) - offsetY;
					}

					activeParticles.addElement(particle);
					idlePool.removeElementAt(0);


				}
				particle.velX = 0;
				particle.frame = 0;

			}
		}
	}

	public void moveBy(int delta_x, int delta_y) {
		emitterX += delta_x;
		emitterY += delta_y;
	}

	public void start(int life, int ran, int delay) {
		int i;
		this.frameDivisor = delay;
		this.running = true;
		this.useLanePool = false;

		// The condition holds only for kind 4.
		if (this.kind != STARS && this.kind != BATTLE && this.kind == 4) {
			this.lifetime = life;
			this.range = ran;
			i = 0;
			// The --i and ++i cancel out and element 0 is removed each pass, so the loop moves
			// every idle particle into activeParticles.
			while (i < this.idlePool.size()) {
				Particle particle = (Particle) this.idlePool.firstElement();
				particle.posX = this.emitterX;
				particle.posY = this.emitterY;
				// The frame value acts both as the particle's life in steps and as the source of
				// its image index.
				particle.frame = GameUtils.randomRange(0, 5);
				particle.kind = GameUtils.randomRange(1, 4);
				particle.velY = GameUtils.randomInt(4);
				if (ran > 0) {
					particle.velX = GameUtils.randomRange(0, this.range);
				} else {
					particle.velX = GameUtils.randomRange(this.range, 0);
				}
				this.activeParticles.addElement(particle);
				this.idlePool.removeElementAt(0);
				--i;
				++i;
			}
		}
		// Only scrollX and elapsed restart here; parallaxX and offsetY keep their values.
		this.scrollX = 0;
		this.elapsed = 0;
	}

	public void setEmitter(int x, int y) {
		emitterX = x;
		emitterY = y;
	}

	class Particle {
		int posX;
		int posY;
		int frame;
		int velX;
		int velY;
		int kind;

		public Particle() {
		}

		/**
		 * Returns false when the particle should go back to idlePool. Otherwise it applies the
		 * mode's rules and then moves by its velocity.
		 */
		public boolean advance() {
			if (ParticleEmitter.this.kind == STARS) {
				// Stars are culled 20 pixels past either side of the span, or outside y 0 to 200.
				// A random step of the frame stays within 0 to 3, the range of the four star
				// tints.
				if (posX + scrollX < -20 || posX + scrollX > span + 20 ||
						posY < 0 || posY > 200) {
					return false;
				}
				int num = GameUtils.randomRange(0, 4);
				if (num == 0) {
					frame--;
					if (frame < 0) frame++;
				} else if (num == 1) {
					frame++;
					if (frame > 3) frame--;
				} else if (num == 2) {
					velX = GameUtils.randomInt(3);
					velY = GameUtils.randomInt(3);
				}
			}
			else if (ParticleEmitter.this.kind == BATTLE) {
				// Battle particles fall at a fixed velY per layer, 6, 4 or 2, until they pass
				// height.
				if (posY > height) {
					return false;
				}
			}
			else {
				// The frame counter doubles as the remaining life
				frame--;
				if (frame < 0) {
					return false;
				}
				// In a burst, speedX and drift act as acceleration added to the velocity on every
				// step.
				velX += speedX;
				velY += drift;
			}
			posX += velX;
			posY += velY;
			return true;
		}

		public void draw(Graphics g) {
			// A burst particle whose life has run out is not drawn.
			if (frame < 0) {
				return;
			}
			// Draw the particle relative to the offset of its layer
			if (ParticleEmitter.this.kind == BATTLE) {
				// In battle mode each layer is drawn against its own offset; the other modes use
				// scrollX for all three kinds.
				if (this.kind == 3) {
					g.drawImage(framesFront[frame / frameDivisor], posX + offsetY, posY, observer);
				} else if (this.kind == 2) {
					g.drawImage(framesMid[frame / frameDivisor], posX + parallaxX, posY, observer);
				} else if (this.kind == 1) {
					g.drawImage(framesBack[frame / frameDivisor], posX + scrollX, posY, observer);
				}
			} else {
				if (this.kind == 3) {
					g.drawImage(framesFront[frame / frameDivisor], posX + scrollX, posY, observer);
				} else if (this.kind == 2) {
					g.drawImage(framesMid[frame / frameDivisor], posX + scrollX, posY, observer);
				} else if (this.kind == 1) {
					g.drawImage(framesBack[frame / frameDivisor], posX + scrollX, posY, observer);
				}
			}
		}
	}
}
