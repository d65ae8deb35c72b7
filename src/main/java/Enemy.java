/*
 * Runs one enemy as a per-tick state machine driven from three sides. setup reads the hero's
 * position and the level's solid blocks, picks a new state through findTarget and random rolls,
 * and moves the enemy by walking, falling onto a block or homing in as an orb. update advances
 * stateTimer for the current state, picks the frame index as an offset from the facing's base, and
 * changes state when the timer reaches that state's limit. render draws the chosen frame.
 * takeDamage, onKilled and startCharge change the state from outside; startCharge leaves homeX,
 * homeY and attack for the stateRising and stateFalling branches to read.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Enemy extends Fighter {

	/**
	 * Images drawn only in stateOrb, indexed by the frame values 0 to 2 that update's stateOrb
	 * branch cycles through.
	 */
	Image[] alternateImages;
	/**
	 * Also set in setup when the orb comes within 2 px of trackX, and in update once the orb has
	 * run more than 50 ticks.
	 */
	boolean finished;	//set once the death sequence is over
	int phaseCounter;
	int attackRange;
	/**
	 * Set at tick 5 of stateStunAttack and at tick 10 of kind 13's stateBossKnockdown. setup
	 * clears it after stunTimer reaches 10 for kind 11 or 30 for kind 13. While it is set, kind 13
	 * cannot pick stateBossKnockdown.
	 */
	boolean stunned;
	/**
	 * Counts setup calls while stunned is set, and scales the spark drift in render for kind 11.
	 */
	int stunTimer;
	/**
	 * The lastTarget captured when the stun starts; render moves kind 11's spark along this side
	 * even if the enemy turns.
	 */
	int savedDirection;
	/**
	 * The images prepareFrames replaced, in the same order as the rows of currentFrameParts.
	 */
	Image[] savedImages;
	int[][] currentFrameParts;
	/**
	 * One int[][] parts array per frame index, read by drawParts and prepareFrames for both
	 * facings.
	 */
	Vector frameTable;
	/**
	 * Base frame added for a right-facing enemy in update.
	 */
	int frameCount;
	int reserved = 0;
	int maxHealth;
	/**
	 * Upper bound for the idle attack roll in setup; both constructors set it to 4.
	 */
	int randomRange;
	
	/**
	 * Part-based enemy: frameCount is the frameTable size, and that size is also the offset of the
	 * right-facing frames.
	 */
	public Enemy(Image[] i, Image[][] fr, int k, int areaWidth, Vector ft) {
		// The part-based constructor starts in stateWalk, not falling, so walking begins without a
		// landing.
		super(i, fr);
		frameTable = ft;
		frameCount = frameTable.size();
		kind = k;
		direction = GameConstants.dirLeft;
		lastTarget = GameConstants.dirLeft;
		this.areaWidth = areaWidth;
		speedX = 4;
		speedY = 0;
		state = GameConstants.stateWalk;
		armor = 0;
		randomRange = 4;
		// Kinds outside 11 to 14 keep whatever health and ranges the superclass left, and kind 14
		// sets no damage here.
		if (kind == 12) {
			health = 200;
			maxHealth = 200;
			damage = 2;
			range = 200;
			minRange = 50;
			attackRange = 65;
		} else if (kind == 11) {
			health = 40;
			maxHealth = 40;
			damage = 2;
			range = 200;
			minRange = 50;
			attackRange = 45;
		} else if (kind == 13) {
			health = 20;
			maxHealth = 20;
			damage = 2;
			range = 200;
			minRange = 50;
			attackRange = 60;
		} else if (kind == 14) {
			health = 500;
			maxHealth = 500;
			attackRange = 60;
			minRange = 100;
			range = 200;
		}
	}
	
	/**
	 * Single-image enemy: the images hold the left-facing frames in the first half and the
	 * right-facing ones in the second, so 30 images give a right offset of 15.
	 */
	public Enemy(Image[] i, Image[] i2, Image[][] fr, int k, int areaWidth) {
		super(i, fr);
		frameCount = i.length / 2;
		alternateImages = i2;
		kind = k;
		direction = GameConstants.dirLeft;
		lastTarget = GameConstants.dirLeft;
		this.areaWidth = areaWidth;
		speedX = 4;
		speedY = 0;
		// Single-image enemies start in stateFalling, so setup drops them onto a solid block and
		// sets velocity before any walk bounds check reads it.
		state = GameConstants.stateFalling;
		armor = 0;
		randomRange = 4;
		if (kind == 1) {
			health = 5;
			damage = 2;
			range = 180;
			minRange = 40;
			attackRange = 50;
		} else if (kind == 2) {
			phaseCounter = 0;
			health = 2;
			range = 200;
			minRange = 50;
			attackRange = 40;
			setHome(6, 0);
		} else if (kind == 3) {
			health = 4;
			damage = 1;
			range = 200;
			minRange = 40;
			attackRange = 50;
		} else if (kind == 4) {
			health = 8;
			damage = 1;
			range = 200;
			minRange = 40;
			attackRange = 50;
		} else if (kind == 5) {
			health = 3;
			damage = 1;
			range = 80;
			minRange = 40;
			attackRange = 40;
		} else if (kind == 9) {
			health = 2;
			damage = 2;
			range = 100;
			minRange = 4;
			attackRange = 40;
			// Kind 9 skips the fall and starts standing. render moves its spark animation to 23 px
			// above y on every call, so the 0,0 reset position is only a starting point.
			state = GameConstants.stateStand;
			animation.setFrames(sparkFrames);
			animation.reset(3, 0, 0);
		} else if (kind == 5) {
			health = 50;
			damage = 2;
		} else {
			health = 4;
		}
	}
	
	/**
	 * Advances one tick. Each branch increments stateTimer, then sets frame as f plus an offset. f
	 * is recomputed on every call, so offsets added inside a branch never build up across ticks.
	 */
	public void update() {
		// f is the base of the facing's frame set: 0 when facing left, frameCount when facing
		// right; each frame below is an offset from it.
		int f = 0;
		if (lastTarget == GameConstants.dirLeft) {
			f = 0;
		} else if (lastTarget == GameConstants.dirRight) {
			f = frameCount;
		} int last = 0;
		if (state == GameConstants.stateStand) {
			stateTimer++;
			if (kind == 1 || kind == 3 || kind == 5) {
				frame = f + 2;
			} else if (kind == 9) {
				// The four phases move y by -3, +3, +3, -3, a net change of 0, so kind 9 bobs
				// around a fixed height every four ticks.
				int phase = stateTimer % 4;
				if (phase == 0) {
					y -= 3;
				} else if (phase == 1) {
					y += 3;
				} else if (phase == 2) {
					y += 3;
				} else if (phase == 3) {
					y -= 3;
				} frame = f;
			} else if (kind == 2 || kind > 10) {
				frame = f;
			} else if (kind == 4) {
				frame = f + 7;
			}
		} else if (state == GameConstants.stateWalk) {
			stateTimer++;
			// Kinds 1 and 11 walk through an 8-tick cycle: tick 1 gives f, ticks 2-3 f+1, tick 4
			// f+2, tick 5 f+3, ticks 6-7 f+4 and tick 8 f+2. Facing right with frameCount 15,
			// these are frames 21 to 25.
			int max = 8;
			if (kind == 1 || kind == 11) {
				f += 6;
				if (stateTimer == 1) {
					frame = f;
				} else if (stateTimer <= 3) {
					frame = f + 1;
				} else if (stateTimer == 4) {
					frame = f + 2;
				} else if (stateTimer == 5) {
					frame = f + 3;
				} else if (stateTimer <= 7) {
					frame = f + 4;
				} else if (stateTimer == 8) {
					frame = f + 2;
				}
			} else if (kind == 3 || kind == 4 || kind == 5) {
				f += 7;
				max = 4;
				// One frame per tick, ticks 1 to 4 giving base+7 to base+10, then the cycle
				// restarts because max is 4.
				frame = f + stateTimer - 1;
			} else if (kind == 9) {
				frame = f;
			} else if (kind == 12) {
				f+=1;
				if (stateTimer <= 2) {
					frame = f + 1;
				} else if (stateTimer <= 4) {
					frame = f + 2;
				} else if (stateTimer <= 6) {
					frame = f + 3;
				} else if (stateTimer <= 8) {
					frame = f + 4;
				}
			} else if (kind == 13) {
				// With max 1 the timer is reset on every tick, so kind 13 holds base+7 while
				// walking.
				max = 1;
				frame = f + 7;
			}
			// The reset to 0 makes the next call tick 1 again, so walking loops until setup picks
			// another state.
			if (stateTimer == max) {
				stateTimer = 0;
			}
		} else if (state == GameConstants.stateDodge) {
			stateTimer++;
			if (kind == 12) {
				last = 16;
				f += 5;
				// f is base+5, so every 8 ticks the frames step back from base+4 to base+1, two
				// ticks each; last 16 plays two cycles.
				if (stateTimer % 8 < 2) {
					frame = f - 1;
				} else if (stateTimer % 8 < 4) {
					frame = f - 2;
				} else if (stateTimer % 8 < 6) {
					frame = f - 3;
				} else if (stateTimer % 8 < 8) {
					frame = f - 4;
				}
			} else if (kind == 5) {
				last = 5;
				if (stateTimer == 1) {
					frame = f + 5;
				} else if (stateTimer < 4) {
					frame = f + 6;
					y -= 5;
				} else if (stateTimer == 4) {
					frame = f;
					y += 5;
				} else if (stateTimer == 5) {
					frame = f;
					y += 5;
					setSpeed(4, 0);
				}
			} else if (kind == 13) {
				last = 6;
				// A plain index, not offset by f. drawParts chooses the mirrored images from
				// lastTarget, so one index serves both facings.
				frame = 8;
			}
			// Kind 13 leaves a dodge in stateBossKnockdown unless stunned. Every other case resets
			// the timer and rolls between standing and stateSpecial.
			if (stateTimer == last) {
				if (kind == 13 && !stunned) {
					setState(GameConstants.stateBossKnockdown);
				} else {
					stateTimer = 0;
					if (GameUtils.randomRange(0, 2) == 0) {
						setState(GameConstants.stateStand);
					} else {
						setState(GameConstants.stateSpecial);
					}
				}
			}
		} else if (state == GameConstants.stateAttackOne) {
			stateTimer++;
			int max = 8;
			// Kind 1's first attack: base+3 for ticks 1-3, then base+4 at tick 4 with a heavy
			// spark 14 px out on the facing side and 46 px above y. It ends at the default max of
			// 8.
			if (kind == 1) {
				f += 3;
				if (stateTimer < 4 && stateTimer > 0) {
					frame = f;
				} else if (stateTimer == 4) {
					frame = f + 1;
					if (lastTarget == GameConstants.dirLeft) {
						animation.setFrames(heavySparkFrames);
						animation.reset(4, x-14, y-46);
					} else if (lastTarget == GameConstants.dirRight) {
						animation.setFrames(heavySparkFramesMirror);
						animation.reset(4, x+14, y-46);
					}
				}
			} else if (kind == 2) {
				// Kind 2 sets no frame in this state. It only places a spark at tick 1 and then
				// stands at the default max of 8.
				if (stateTimer == 1) {
					if (lastTarget == GameConstants.dirLeft) {
						animation.setFrames(sparkFrames);
						animation.reset(4, x-26, y-38);
					} else if (lastTarget == GameConstants.dirRight) {
						animation.setFrames(sparkFramesMirror);
						animation.reset(4, x+26, y-38);
					}
				}
			} else if (kind == 3) {
				max = 3;
				f += 3;
				// Kind 3 shows base+2 at ticks 1 and 3 and base+3 with the spark at tick 2, then
				// ends at tick 3.
				if (stateTimer == 1) {
					frame = f-1;
				} else if (stateTimer == 2) {
					frame = f;
					if (lastTarget == GameConstants.dirLeft) {
						animation.setFrames(sparkFrames);
						animation.reset(4, x-20, y-42);
					} else if (lastTarget == GameConstants.dirRight) {
						animation.setFrames(sparkFramesMirror);
						animation.reset(4, x+20, y-42);
					}
				} else {
					frame = f-1;
				}
			} else if (kind == 4) {
				// Kind 4 keeps f at base: tick 1 gives base+3, tick 2 base+4 with the spark, and
				// ticks 3 to 5 give base+5. At tick 6 the frame is left unchanged and the attack
				// ends.
				max = 6;
				if (stateTimer == 1) {
					frame = f + 3;
				} else if (stateTimer == 2) {
					frame = f + 4;
					if (lastTarget == GameConstants.dirLeft) {
						animation.setFrames(sparkFrames);
						animation.reset(4, x-10, y-40);
					} else if (lastTarget == GameConstants.dirRight) {
						animation.setFrames(sparkFramesMirror);
						animation.reset(4, x+10, y-40);
					}
				} else if (stateTimer < 6) {
					frame = f + 5;
				}
			} else if (kind == 5) {
				max = 5;
				f += 3;
				// Kind 5: base+3 for ticks 1-2, base+4 at tick 3 and base+5 with the spark at tick
				// 4; it ends at tick 5.
				if (stateTimer < 3) {
					frame = f;
				} else if (stateTimer < 4) {
					frame = f + 1;
				} else if (stateTimer == 4) {
					frame = f + 2;
					if (lastTarget == GameConstants.dirLeft) {
						animation.setFrames(sparkFrames);
						animation.reset(4, x-9, y-42);
					} else if (lastTarget == GameConstants.dirRight) {
						animation.setFrames(sparkFramesMirror);
						animation.reset(4, x+9, y-42);
					}
				}
			}
			if (stateTimer == max) {
				setState(GameConstants.stateStand);
				// Kinds 3 and 4 chain into stateAttackTwo half the time instead of standing.
				if ((kind == 3 || kind == 4) && GameUtils.randomRange(0, 2) == 0) {
					setState(GameConstants.stateAttackTwo);
				}
			}
		} else if (state == GameConstants.stateAttackTwo) {
			stateTimer++;
			if (kind == 1) {
				// Kind 1 shows base+4 for ticks 1-3 and base+5 at tick 4, with a spark 56 px above
				// y. If it stays in this state past tick 6, it stands at tick 8.
				last = 8;
				f += 4;
				if (stateTimer < 4) {
					frame = f;
				} else if (stateTimer == 4) {
					frame = f + 1;
					if (lastTarget == GameConstants.dirLeft) {
						animation.setFrames(sparkFrames);
						animation.reset(4, x-10, y-56);
					} else if (lastTarget == GameConstants.dirRight) {
						animation.setFrames(sparkFramesMirror);
						animation.reset(4, x+10, y-56);
					}
				} else if (stateTimer == 6) {
					// At tick 6 kind 1 returns to stateAttackOne half the time, before last (8) is reached.
					if (GameUtils.randomRange(0, 2) == 0) {
						setState(GameConstants.stateAttackOne);
					}
				}
			} else if (kind == 3) {
				last = 3;
				f += 4;
				// Ticks 1 to 3 give base+4, base+5 and base+6; the spark comes at tick 2 and the
				// enemy stands at tick 3.
				frame = f + stateTimer - 1;
				if (stateTimer == 2) {
					if (lastTarget == GameConstants.dirLeft) {
						animation.setFrames(sparkFrames);
						animation.reset(4, x-20, y-40);
					} else if (lastTarget == GameConstants.dirRight) {
						animation.setFrames(sparkFramesMirror);
						animation.reset(4, x+20, y-40);
					}
				}
			} else if (kind == 4) {
				last = 5;
				f += 5;
				// Tick 1 gives base+5 and tick 2 gives base+6 with a heavy spark 50 px above y.
				// Ticks 3 to 5 keep base+6 until it stands at tick 5.
				if (stateTimer == 1) {
					frame = f;
				} if (stateTimer == 2) {
					frame = f + 1;
					if (lastTarget == GameConstants.dirLeft) {
						animation.setFrames(heavySparkFrames);
						animation.reset(4, x-10, y-50);
					} else if (lastTarget == GameConstants.dirRight) {
						animation.setFrames(heavySparkFramesMirror);
						animation.reset(4, x+10, y-50);
					}
				}
			} else if (kind == 5) {
				// Kind 5 has no stateAttackTwo animation and is sent to stateAttackOne at once.
				setState(GameConstants.stateAttackOne);
			}
			if (stateTimer == last) {
				setState(GameConstants.stateStand);
			}
		} else if (state == GameConstants.stateBossStrike) {
			stateTimer++;
			if (kind == 12) {
				// Kind 12 holds base+5 for ticks 1-2 and base+7 with a spark at tick 3. After tick
				// 6 it goes into stateBossKnockdown rather than standing.
				last = 6;
				f += 5;
				if (stateTimer <= 2) {
					frame = f;
				} else if (stateTimer == 3) {
					frame = f + 2;
					if (lastTarget == GameConstants.dirLeft) {
						animation.setFrames(sparkFrames);
						animation.reset(4, x-14, y-46);
					} else if (lastTarget == GameConstants.dirRight) {
						animation.setFrames(sparkFramesMirror);
						animation.reset(4, x+14, y-46);
					}
				}
			} else if (kind == 11) {
				// Kind 11 shows base+2 and base+3 at ticks 1-2, base+4 with the spark at tick 3
				// and base+5 at tick 4, then holds until tick 10.
				last = 10;
				f += 2;
				if (stateTimer < 3) {
					frame = f + stateTimer - 1;
				} else if (stateTimer == 3) {
					frame = f + 2;
					if (lastTarget == GameConstants.dirLeft) {
						animation.setFrames(sparkFrames);
						animation.reset(4, x-20, y-42);
					} else if (lastTarget == GameConstants.dirRight) {
						animation.setFrames(sparkFramesMirror);
						animation.reset(4, x+20, y-42);
					}
				} else if (stateTimer == 4) {
					frame = f + 3;
				}
			} else if (kind == 13) {
				last = 6;
				f += 9;
				if (stateTimer <= 2) {
					frame = f;
				} else if (stateTimer == 3) {
					frame = f + 1;
					if (lastTarget == GameConstants.dirLeft) {
						animation.setFrames(sparkFrames);
						animation.reset(4, x-10, y-42);
					} else if (lastTarget == GameConstants.dirRight) {
						animation.setFrames(sparkFramesMirror);
						animation.reset(4, x+10, y-42);
					}
				} else {
					// With f at base+9, ticks 4, 5 and 6 give base+11, base+12 and base+13.
					frame = f + stateTimer - 2;
				}
			}
			if (stateTimer == last) {
				if (kind == 12) {
					setState(GameConstants.stateBossKnockdown);
				} else if (kind == 13 && (GameUtils.randomRange(0, 4) == 0)) {
					setState(GameConstants.stateSpecial);
				} else {
					setState(GameConstants.stateStand);
				}
			}
		} else if (state == GameConstants.stateBossKnockdown) {
			stateTimer++;
			if (kind == 12) {
				// Kind 12 moves x one pixel toward its facing at tick 1 and holds base+6 for 4
				// ticks.
				last = 4;
				if (stateTimer == 1) {
					if (lastTarget == GameConstants.dirLeft) {
						x--;
					} else {
						x++;
					}
				} frame = f + 6;
			} else if (kind == 13) {
				last = 18;
				f++;
				if (stateTimer < 4) {
					frame = f - 1;
					// The jump rises by 30, 20 and 10 px at ticks 1-3, 60 px in all. Ticks 13-15
					// fall by 10, 20 and 30 px, so kind 13 lands back at its starting height.
					// Ticks 4-9 step through base+1 to base+6 in between.
					y -= 40 - stateTimer*10;
				}
				else if (stateTimer <= 9) {
					frame = f + stateTimer - 4;
				} else if (stateTimer == 10) {
					frame = f;
					stunned = true;
					savedDirection = lastTarget;
				} else if (stateTimer >= 13 && stateTimer < 16) {
					frame = f - 1;
					y += (stateTimer-12)*10;
				}
			}
			if (stateTimer == last) {
				setState(GameConstants.stateStand);
			}
		} else if (state == GameConstants.stateHurt || state == GameConstants.stateHurtAlternate) {
			stateTimer++;
			// The one-pixel shift at tick 1 is undone at tick 2, so a flinch shakes x with no net
			// change. It lasts 3 ticks, or 2 for kind 13.
			int max = 3;
			if (stateTimer == 1) {
				if (lastTarget == GameConstants.dirLeft) {
					x++;
				} else {
					x--;
				}
			} else if (stateTimer == 2) {
				if (lastTarget == GameConstants.dirLeft) {
					x--;
				} else {
					x++;
				}
			}
			// Kinds 1, 3 and 4 use the base frame for stateHurt and base+1 for stateHurtAlternate.
			if (kind == 1 || kind == 3 || kind == 4) {
				if (state == GameConstants.stateHurt) {
					f += 0;
				} else {
					f++;
				}
			} else if (kind == 2 || kind == 5) {
				f++;
			} else if (kind == 13) {
				max = 2;
			} else if (kind == 14) {
				// Kind 14 shows base at ticks 1 and 3 and base+1 at tick 2, because f is rebuilt
				// on every call.
				if (stateTimer == 1) {
					f += 0;
				} else if (stateTimer == 2) {
					f++;
				}
			}
			frame = f;
			if (stateTimer == max) {
				// A flinch taken in the air goes back to falling, so setup can still land the
				// enemy on a block.
				if (previousState == GameConstants.stateFalling || previousState == GameConstants.stateRising) {
					setState(GameConstants.stateFalling);
				} else {
					setState(GameConstants.stateStand);
				}
			}
		} else if (state == GameConstants.stateRising) { // airborne: rises by a shrinking step each tick
			stateTimer++;
			if (kind == 1 || kind == 3 || kind == 11 || kind == 4 || kind == 5) {
				// homeX from startCharge is the frame offset and homeY the horizontal step per
				// tick. With startCharge(1, -6, 20) and facing left, x -= -6 moves the enemy 6 px
				// right each tick, away from its facing.
				f += homeX;
			} else if (kind == 2) {
				f += 2;
			}
			if (lastTarget == GameConstants.dirLeft) {
				x-=homeY;
			} else {
				x+=homeY;
			}
			// The rise shrinks by 10 per tick: attack 20 rises 20, 10, 0 and goes negative at tick
			// 4. attack 30 rises 30, 20, 10, 0 and goes negative at tick 5.
			int temp = attack - (stateTimer - 1) * 10;
			if (temp < 0) {
				// Launches whose homeX is below 2, such as the startCharge(1, ...) calls in
				// takeDamage, call setHome(0, -6). Other kinds pick their own values.
				if (homeX < 2) {
					setHome(0, -6);
				} else if (kind == 1 || kind == 4) {
					setHome(6, 4);
				} else if (kind == 2) {
					setHome(2, 4);
				} else if (kind == 3) {
					setHome(6, 4);
				} else if (kind == 5) {
					setHome(0, 4);
				}
			} else {
				y -= temp;
			}
			frame = f;
		} else if (state == GameConstants.stateFalling) {
			stateTimer++;
			if (kind == 1 || kind == 3 || kind == 4) {
				f += homeX;
			} else if (kind == 2) {
				f += 2;
			}
			if (stateTimer == 1) {
				// reach keeps x from before this tick's horizontal step, so setup can test the
				// path from (reach, y) to (x, y + fall) against the blocks.
				reach = x;
				frame = f;
			} else {
				reach = x;
			}
			if (lastTarget == GameConstants.dirLeft) {
				x-=homeY;
			} else {
				x+=homeY;
			}
		} else if (state == GameConstants.stateDying) {
			stateTimer++;
			int max;
			// Kinds below 10 die over 8 ticks and the rest over 18. render blinks the body after
			// tick 2 by skipping even ticks.
			if (kind < 10) {
				max = 8;
			} else {
				max = 18;
			}
			if (kind == 1 || kind == 3 || kind == 4) {
				if (stateTimer < 2) {
					f += 13;
				} else {
					f += 14;
				}
			} else if (kind == 2) {
				if (stateTimer < 2) {
					f += 2;
				} else {
					f += 3;
				}
			} else if (kind == 11) {
				f += 20;
			} else if (kind == 5) {
				f += 11;
			} else if (kind == 13) {
				f += 19;
				// Kind 13 drifts 2 px away from its facing and 1 px up each tick, 36 px and 18 px
				// over the 18 ticks.
				if (lastTarget == GameConstants.dirLeft) {
					x += 2;
				} else {
					x -= 2;
				}
				y -= 1;
			} else if (kind == 14) {
			
			}
			frame = f;
			if (stateTimer == max) {
				// Kinds above 10 end with finished set. Kind 10 and below turn into an orb
				// instead.
				if (kind > 10) {
					finished = true;
					setState(GameConstants.stateStand);
				} else {
					y -= 31;
					// The switch to stateOrb raises y by 31 and sets frame 2, which render then takes
					// from alternateImages.
					setState(GameConstants.stateOrb);
					frame = 2;
				}
			}
		} else if (state == GameConstants.stateOrb) {
			stateTimer++;
			// An 8-tick cycle shows frames 0, 1, 2, 0, 1, 2, 0 and keeps the previous frame when
			// the remainder is 0. y moves up 4 at steps 1-2 and down 4 at steps 5-6, so the orb
			// bobs with no net change.
			if (stateTimer % 8 == 1) {
				frame = 0;
				y -= 4;
			} else if (stateTimer % 8 == 2) {
				frame = 1;
				y -= 4;
			} else if (stateTimer % 8 == 3) {
				frame = 2;
			} else if (stateTimer % 8 == 4) {
				frame = 0;
			} else if (stateTimer % 8 == 5) {
				frame = 1;
				y += 4;
			} else if (stateTimer % 8 == 6) {
				frame = 2;
				y += 4;
			} else if (stateTimer % 8 == 7) {
				frame = 0;
			}
			if (stateTimer > 50) {
				finished = true;
			}
		} else if (state == GameConstants.stateKnockedDown) {
			stateTimer++;
			// Kind 5 holds the base frame for 4 ticks. Others show base+13 at tick 1, base+14 for
			// ticks 2-7, base+11 for 8-9 and base+12 at 10-11, then stand at tick 11.
			int max = 11;
			if (kind == 5) {
				f += 0;
				max = 4;
			} else {
				if (stateTimer < 2) {
					f += 13;
				} else if (stateTimer < 8) {
					f += 14;
				} else if (stateTimer < 10) {
					f += 11;
				} else if (stateTimer < 12) {
					f += 12;
				}
			}
			frame = f;
			if (stateTimer == max) {
				setState(GameConstants.stateStand);
			}
		} else if (state == GameConstants.stateSpecial) {
			stateTimer++;
			if (kind == 12) {
				f += 8;
				last = 18;
				// For ticks 1-9 kind 12 cycles through base+8, base+9 and base+10 with base every
				// fourth tick, then holds base until the state ends.
				if (stateTimer < 10) {
					if (stateTimer % 4 == 1) {
						frame = f;
					} else if (stateTimer % 4 == 2) {
						frame = f + 1;
					} else if (stateTimer % 4 == 3) {
						frame = f + 2;
					} else if (stateTimer % 4 == 0) {
						frame = f - 8;
					}
				} else {
					frame = f - 8;
				}
			} else if (kind == 9) {
				last = 8;
			} else if (kind == 5) {
				last = 8;
				if (stateTimer < 4) {
					frame = f;
				} else if (stateTimer == 4) {
					frame = f + 3;
					y -= 5;
				} else if (stateTimer < 7) {
					frame = f + 4;
				} else if (stateTimer == 7) {
					frame = f + 5;
					y += 5;
				}
			} else if (kind == 4) {
				last = 2;
				frame = f + 2;
			} else if (kind == 13) {
				last = 6;
				// An absolute index like the dodge frame: tick 1 gives 14, tick 2 gives 15, ticks
				// 3-4 give 16, tick 5 gives 17 and tick 6 gives 18.
				f = 14;
				if (stateTimer < 3) {
					frame = f + stateTimer - 1;
				} else if (stateTimer <= 4) {
					frame = f + 2;
				} else {
					frame = f + stateTimer - 2;
				}
			}
			// The test is "greater than", so stateSpecial lasts last+1 ticks; kind 4 with last 2
			// leaves at tick 3.
			if (stateTimer > last) {
				if (kind == 13) {
					// Kind 13 turns around by negating both facing values before it strikes.
					lastTarget = -lastTarget;
					direction = -direction;
					setState(GameConstants.stateBossStrike);
				} else if (kind == 4 && (previousState == GameConstants.stateRising || previousState == GameConstants.stateFalling)) {
					setHome(2, -4);
				} else {
					setState(GameConstants.stateStand);
				}
			}
		} else if (state == GameConstants.stateStunAttack) {
			stateTimer++;
			int max = 9;
			// Frames run from base+11 at tick 1 to base+19 at tick 9, when the enemy stands again.
			f += 11;
			frame = f + stateTimer - 1;
			if (stateTimer == 5) {
				stunned = true;
				savedDirection = lastTarget;
				if (lastTarget == GameConstants.dirLeft) {
					animation.setFrames(heavySparkFrames);
					animation.reset(1, x, y - 35);
				} else if (lastTarget == GameConstants.dirRight) {
					animation.setFrames(heavySparkFramesMirror);
					animation.reset(1, x, y - 35);
				}
			}
			if (stateTimer == max) {
				setState(GameConstants.stateStand);
			}
		}
	}
	
	/**
	 * Per-call AI and movement. yLevel is added to every block x and to the velocity bounds. Each
	 * solidBlocks row gives a left x, a right x and the value for the landing height. moveState
	 * chooses the charge strength when a tile is hit.
	 */
	public void setup(Hero hero, TileMap map, int moveState, int yLevel, int[][] solidBlocks) {
		if (state == GameConstants.stateStand || state == GameConstants.stateWalk || state == GameConstants.stateDodge) {
			// armor serves as a decision counter. The post-increment reaches the test value 4 on
			// the fifth call from 0, and the reset below repeats this, so a new target decision is
			// made every fifth call while standing, walking or dodging.
			if (armor++ >= 4) {
				int dir = findTarget(hero.x, hero.y);
				// findTarget returns GameConstants.dirNone, -2 or a direction; each has its own branch
				// below.
				if (dir == GameConstants.dirNone) {
					direction = lastTarget;
					// Kind 2 takes no action in this case, and kind 14 only turns to face left.
					if (kind == 1 || kind == 3 || kind == 9 || kind == 11 || kind == 4) {
						if (GameUtils.randomRange(0, randomRange) == 0) {
							if (kind == 9) {
								setState(GameConstants.stateSpecial);
							} else if (kind == 11) {
								setState(GameConstants.stateBossStrike);
							} else if (GameUtils.randomRange(2, 4) == 2) {
								setState(GameConstants.stateAttackOne);
							} else {
								setState(GameConstants.stateAttackTwo);
							}
						} else {
							setState(GameConstants.stateStand);
						}
					} else if (kind == 2) {
					
					} else if (kind == 12) {
						// Kind 12 does not start this attack while the hero is in stateKnockedDown or
						// stateHurt.
						if (GameUtils.randomRange(0, 2) == 0 && (hero.state != GameConstants.stateKnockedDown && hero.state != GameConstants.stateHurt)) {
							setState(GameConstants.stateBossStrike);
						} else {
							setState(GameConstants.stateDodge);
							direction = -lastTarget;
						}
					} else if (kind == 5) {
						int r = GameUtils.randomRange(0, 4);
						if (r == 0) {
							setState(GameConstants.stateAttackOne);
						} else if (r == 1) {
							setSpeed(10, 0);
							setState(GameConstants.stateDodge);
							direction = -lastTarget;
						} else {
							setState(GameConstants.stateStand);
						}
					} else if (kind == 13) {
						int r = GameUtils.randomRange(0, 4);
						if (r == 0) {
							setState(GameConstants.stateBossStrike);
						} else if (r == 1) {
							setState(GameConstants.stateDodge);
							direction = -lastTarget;
						} else {
							setState(GameConstants.stateStand);
						}
					} else if (kind == 14) {
						lastTarget = GameConstants.dirLeft;
					}
				} else if (dir == -2) {
					if (kind == 11 || kind == 5) {
						setState(GameConstants.stateWalk);
						// The new facing is chosen by which half of the span 0 to areaWidth x lies
						// in.
						if (x > (areaWidth/2)) {
							direction = GameConstants.dirLeft;
							lastTarget = GameConstants.dirLeft;
						} else {
							direction = GameConstants.dirRight;
							lastTarget = GameConstants.dirRight;
						}
					} else {
						setState(GameConstants.stateStand);
					}
				} else if (kind == 1 || kind == 3 || kind == 12 || kind == 9 || kind == 4) {
					// A dodging enemy takes the opposite of dir, so it keeps backing away;
					// otherwise it turns to dir and walks.
					if (state == GameConstants.stateDodge) {
						direction = -dir;
					} else {
						direction = dir;
						setState(GameConstants.stateWalk);
					}
				} else if (kind == 2) {
					direction = dir;
					setState(GameConstants.stateStand);
				} else if (kind == 11) {
					direction = dir;
					if (GameUtils.randomRange(0, 8) == 0 && hero.y != 115) {
						setState(GameConstants.stateStunAttack);
					} else {
						setState(GameConstants.stateWalk);
					}
				} else if (kind == 5) {
					int randomAction = GameUtils.randomRange(0, 4);
					if (randomAction == 0) {
						setSpeed(10, 0);
						setState(GameConstants.stateDodge);
						direction = -lastTarget;
					} else if (randomAction == 1) {
						direction = dir;
						setState(GameConstants.stateStand);
					} else {
						direction = dir;
						setState(GameConstants.stateWalk);
					}
				} else if (kind == 13) {
					if (state == GameConstants.stateDodge) {
						direction = -dir;
					} else {
						int randomAction = GameUtils.randomRange(0, 4);
						if (randomAction == 0 && !stunned) {
						    setState(GameConstants.stateBossKnockdown);
						} else if (randomAction == 1) {
                            setState(GameConstants.stateSpecial);
 						} else {
							direction = dir;
							setState(GameConstants.stateWalk);
						}
					}
				}
				armor = 0;
			}
			// reach again records x before the move so later checks know where this step began.
			if (state == GameConstants.stateWalk || state == GameConstants.stateDodge) {
				reach = x;
				turn(direction);
				if (kind != 9) {
					// The bounds are the block the enemy last landed on, shifted by yLevel;
					// leaving that span calls setHome.
					if (x > velocity[1] + yLevel || x < velocity[0] + yLevel) {
						if (kind == 3) {
							setHome(8, 0);
						} else {
							setHome(6, 0);
						}
					}
					// A null map skips the tile check. A tile hit launches the enemy with attack
					// 20 when moveState is 4 and 15 when it is 2; any other moveState does
					// nothing.
					if (map != null && hitTile(map)) {
						if (moveState == 4) {
							startCharge(7, 6, 20);
						} else if (moveState == 2) {
							startCharge(7, 6, 15);
						}
					} 
				}
			}
		} else if (state == GameConstants.stateFalling) { // falling until a block is hit
			if (stateTimer > 0) {
				// The fall step grows with the timer, 10 px at tick 1 and 20 at tick 2, and
				// nothing moves until update has advanced stateTimer past 0.
				int newPosY = y + stateTimer*10;
				int[] action = {reach, y, x, newPosY};
				boolean moved = false;
				for (int i = 0; i < solidBlocks.length; i++) {
					int leftX = (solidBlocks[i][0] + yLevel);
					int rightX = (solidBlocks[i][1] + yLevel);
					// Only blocks that reach into the span from -100 to areaWidth + 100 (after the
					// yLevel scroll offset) are tested.
					if ((leftX <= -100 && rightX > -100) || (leftX > -100 && leftX < areaWidth + 100)) {
						// The landing line is solidBlocks[i][2] + 103; a block with value 50 gives
						// 153.
						int[] temp = GameUtils.intersectHorizontal(action, leftX, rightX, solidBlocks[i][2] - 24 + 78 + 49);
						// The first block in array order that the path crosses wins, because the
						// loop breaks on it.
						if (temp != null) {
							setPosition(temp[0], temp[1]);
							// A knock-down landing sends a dead enemy into stateDying and a live
							// one into its get-up state, except kind 11, which stands at once.
							if (homeX < 2) {
								if (health <= 0) {
									setState(GameConstants.stateDying);
								} else if (kind == 11) {
									setState(GameConstants.stateStand);
								} else {
									setState(GameConstants.stateKnockedDown);
								}
							} else {
								setState(GameConstants.stateStand);
							}
							// The landed block becomes velocity, whose first two values bound
							// walking in the stateWalk check.
							velocity = solidBlocks[i];
							moved = true;
							break;
						}
					}
				}
				// If no block is crossed, the enemy takes the full fall step.
				if (!moved) {
					y = newPosY;
				}
			}
		} else if ((kind == 12 || kind == 11) && state == GameConstants.stateHurtAlternate) {
			// Kinds 11 and 12 turn a stateHurtAlternate flinch straight into stateBossStrike here.
			setState(GameConstants.stateBossStrike);
		} else if (state == GameConstants.stateOrb) {
			int dir = findTarget(hero.x, hero.y);
			if (dir == GameConstants.dirNone) {
				// The orb closes half the gap on each call, rounding toward zero. From x 100
				// toward trackX 140 it goes 120, 130, 135, 137 and 138, where it is within 2 and
				// finished is set.
				x+= (trackX - x)/2;
				y+= (trackY - y - 20)/2;
				if (x - trackX >= -2 && x - trackX <= 2) {
					finished = true;
				}
			}
		} else if (state == GameConstants.stateSpecial) {
			if (kind == 5) {
				// moveState 4 cancels kind 5's special. Otherwise it waits until tick 4 and then
				// leaps 40 px per call along its facing, with reach keeping the previous x.
				if (moveState == 4) {
					setState(GameConstants.stateStand);
				} else if (stateTimer < 4) {
					
				} else {
					reach = x;
					if (lastTarget == GameConstants.dirLeft) {
						x -= 40;
					} else {
						x += 40;
					}
				}
			} else if (kind == 4) {
				if (lastTarget == GameConstants.dirLeft) {
					x++;
				} else {
					x--;
				}
			} else if (kind == 13) {
				// Kind 13 slides 10 px per call for ticks up to 2, then at tick 4 jumps to 40 px
				// from hero.x on the side it faces. The turn-around when update ends stateSpecial
				// then points it back toward the hero.
				if (stateTimer <= 2) {
					if (lastTarget == GameConstants.dirLeft) {
						x -= 10;
					} else {
						x += 10;
					}
				} else if (stateTimer == 4) {
					if (lastTarget == GameConstants.dirLeft) {
						x = hero.x - 40;
					} else {
						x = hero.x + 40;
					}
				}
			}
		}
		// The stun lasts 10 setup calls for kind 11 and 30 for kind 13.
		if (stunned) {
			stunTimer++;
			if (kind == 11 && stunTimer >= 10) {
				stunned = false;
				stunTimer = 0;
			} else if (kind == 13 && stunTimer >= 30) {
				stunned = false;
				stunTimer = 0;
			}
		}
	}
	
	/**
	 * Draws the orb centred from alternateImages and any other state bottom-centred at x, y, then
	 * the animation on top. While dying, the body is drawn on ticks 1 and 2 and then only on odd
	 * ticks, so it blinks.
	 */
	public void render(Graphics g) {
		if (state == GameConstants.stateOrb) {
			g.drawImage(alternateImages[frame], x, y, Graphics.VCENTER | Graphics.HCENTER);
		} else {
			if (state != GameConstants.stateDying || stateTimer <= 2 || stateTimer % 2 != 0) {
				if (kind > 10) {
					drawParts(g, frame, lastTarget);
					// Each render call moves kind 11's stunned spark by stunTimer*5 px along
					// savedDirection, so the drift grows: 5, then 10, then 15 px for stunTimer 1
					// to 3.
					if (stunned && kind == 11) {
						animation.left = 1;
						if (savedDirection == GameConstants.dirLeft) {
							animation.x -= (stunTimer*5);
						} else {
							animation.x += (stunTimer*5);
						}
					}
				} else if (lastTarget == GameConstants.dirLeft) {
					// Kind 9's spark follows it at 23 px above y and is mirrored with its facing.
					if (kind == 9) {
						animation.setFrames(sparkFrames);
						animation.x = x;
						animation.y = y - 23;
					}
					g.drawImage(frames[frame], x, y, Graphics.BOTTOM | Graphics.HCENTER);
				} else if (lastTarget == GameConstants.dirRight) {
					if (kind == 9) {
						animation.setFrames(sparkFramesMirror);
						animation.x = x;
						animation.y = y - 23;
					}
					g.drawImage(frames[frame], x, y, Graphics.BOTTOM | Graphics.HCENTER);
				}
			}
		} if (kind == 9 && (state != GameConstants.stateOrb)) {
			animation.draw(g);
			// When kind 9's animation.left reaches 0, it is set back to 3, the count its
			// constructor reset it with.
			if (animation.left == 0) {
				animation.left = 3;
			}
		} else {
			animation.draw(g);
		}
	}
	
	/**
	 * The hit effect's frames are always swapped in, but its position and count restart only when
	 * animation.left is 0 or below. For example, kind 3 with health 4 taking two hits of 2 reaches
	 * 0, is launched with startCharge(1, -6, 20), and enters stateDying when setup lands it,
	 * because homeX is 1.
	 */
	public void takeDamage(int damage, int attackState, Image[] hitEffect) {
		if (hitEffect != null) {
			animation.setFrames(hitEffect);
			if (animation.left <= 0) {
				animation.reset(4, x, y - 35);
			}
		}
		health -= damage;
		if (health <= 0) {
			// Kinds 13 and up go straight to the death state; the rest are launched by startCharge
			// and enter stateDying when they land with health at or below 0.
			if (kind >= 13) {
				setState(GameConstants.stateDying);
			} else {
				startCharge(1, -6, 20);
			}
		} else {
			// Kinds 10 and up other than 11, and any hit that is neither stateHeavyAttack nor stateSpecial,
			// cause a flinch; otherwise the enemy is knocked up, or kind 9 flinches.
			if ((kind >= 10 && kind != 11) || (!(attackState == GameConstants.stateHeavyAttack || attackState == GameConstants.stateSpecial))) {
				// Kind 13 takes no flinch during its stateBossKnockdown jump.
				if (kind != 13 || state != GameConstants.stateBossKnockdown) {
					// Kind 14 does not restart a flinch that is already running.
					if (kind == 14) {
						if (state != GameConstants.stateHurt) {
							setState(GameConstants.stateHurt);
						}
					} else if (GameUtils.randomRange(0, 2) == 0) {
						setState(GameConstants.stateHurtAlternate);
					} else {
						setState(GameConstants.stateHurt);
					}
				}
			} else {
				if (kind == 9) {
					setState(GameConstants.stateHurt);
				} else {
					// For example, a heavy hit for 2 on kind 1 with health 5 leaves 3 and launches
					// it with attack 30; it lands in stateKnockedDown because homeX is 1.
					startCharge(1, -6, 30);
				}
			}
		}
	}
	
	/**
	 * Only kind 4 changes state here; for other kinds this call only shows the hit effect.
	 */
	public void onKilled(Image[] hitEffect) {
		if (hitEffect != null) {
			animation.setFrames(hitEffect);
			if (animation.left <= 0) {
				animation.reset(4, x, y - 35);
			}
		}
		if (kind == 4) {
			setState(GameConstants.stateSpecial);
		}
	}
	
	/**
	 * Launches the enemy: homeX, homeY and attack set the frame offset, the horizontal step and
	 * the first rise step for stateRising.
	 */
	public void startCharge(int x, int y, int a) {
		homeX = x;
		homeY = y;
		attack = a;
		setState(GameConstants.stateRising);
	}
	
	public void drawParts(Graphics g, int f, int dir) {
		int cycleStart;
		// Frame numbers at or past the table size are brought back by one subtraction of the size,
		// so a right-facing frame (base frameCount) reads the same parts entry as its left-facing
		// twin; a frame at twice the size or more would index past the table.
		if (f + 1 > frameTable.size()) {
			cycleStart = f - (frameTable.size());
		} else {
			cycleStart = f;
		}
		// Each part row holds a 1-based image number, an x offset and a y offset; the right-facing
		// branch mirrors the x offset and reads the image from the second half of frames.
		int[][] parts = (int[][])(frameTable.elementAt(cycleStart));
			if (lastTarget == GameConstants.dirLeft) {
				for (int i = 0; i < parts.length; i++) {
					g.drawImage(frames[parts[i][0]-1], x + parts[i][1], y + parts[i][2], Graphics.BOTTOM | Graphics.HCENTER);
				}
			} else if (lastTarget == GameConstants.dirRight) {
				for (int i = 0; i < parts.length; i++) {
					// With 40 frames, the right half starts at 20, so part image number 3 draws
					// frames[22], and an x offset of 5 is drawn at x - 5.
					g.drawImage(frames[parts[i][0]-1 + frames.length/2], x - parts[i][1], y + parts[i][2], Graphics.BOTTOM | Graphics.HCENTER);
				}
			}
	}
	
	/**
	 * Replaces the images of the current frame with GameUtils.replaceBackground results and keeps
	 * the images it replaced in savedImages. currentFrameParts records which images they were.
	 */
	public void prepareFrames() {
		if (kind < 10) {
			savedImages = new Image[1];
			savedImages[0] = frames[frame];
			// For single-image kinds the one row holds the 0-based frame index itself, not the
			// 1-based image number that part rows hold.
			currentFrameParts = new int[][] { {frame} };
			frames[frame] = GameUtils.replaceBackground(frames[frame], -1124073472);
			if (kind == 9) {
				// A mode of -1 still passes the animation.left <= 0 check in takeDamage and onKilled,
				// so a hit effect can spawn.
				animation.left = -1;
			}
		} else {
			int cycleStart;
			// Folds right-facing frame numbers back into the table the same way drawParts does.
			if (frame + 1 > frameTable.size()) {
				cycleStart = frame - (frameTable.size());
			} else {
				cycleStart = frame;
			}
			currentFrameParts = (int[][])(frameTable.elementAt(cycleStart));
			savedImages = new Image[currentFrameParts.length];
			// As in drawParts, lastTarget chooses whether the left half or the right half of
			// frames is replaced.
			if (lastTarget == GameConstants.dirLeft) {
				for (int i = 0; i < currentFrameParts.length; i++) {
					savedImages[i] = frames[currentFrameParts[i][0]-1];
					frames[currentFrameParts[i][0]-1] = GameUtils.replaceBackground(frames[currentFrameParts[i][0]-1], -1124073472);
				}
			} else if (lastTarget == GameConstants.dirRight) {
				for (int i = 0; i < currentFrameParts.length; i++) {
					savedImages[i] = frames[currentFrameParts[i][0]-1 + frames.length/2];
					frames[currentFrameParts[i][0]-1 + frames.length/2] = GameUtils.replaceBackground(frames[currentFrameParts[i][0]-1 + frames.length/2], -1124073472);
				}
			}
		}
	}
}
