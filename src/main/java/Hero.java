import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Player fighter driven by a state machine; nextState runs one step per call and picks the frame
 * as a base (0 facing left, 39 facing right) plus an offset for the state.
 */
public class Hero extends Fighter
{
	int startOffset;
	int startSide;
	int attackKind; // 8, 6 or 2 by the kind of hit; also the length of the hit reaction
	int hitSide;
	int spare;
	int drawOffsetX;
	Image[] effectFrames;
	Image[] effectFramesMirror;
	Image[] hitFrames;
	Image[] hitFramesMirror;
	int iconX;
	int iconY;
	int lineStartX;
	int lineStartY;
	int lineEndX;
	int lineEndY;
	int lineDepth;
	FrameAnimation effectPlayer;
	boolean flashing;
	int flashTimer;

	public Hero(Image[] lukeImages, Image[][] lukeAnimFrames, int areaWidth, int startOffset) {
		super(lukeImages, lukeAnimFrames);
		this.areaWidth = areaWidth;
		this.startOffset = startOffset;

		Image mirrored = GameUtils.loadImage("fighteffectH");
		Image flipped = GameUtils.replaceMarkerColor(mirrored, 0, 2);

		effectFrames = GameUtils.createVariants(mirrored, 3684521);
		effectFramesMirror = GameUtils.createVariants(flipped, 3684521);
	}

	public void setup(Image[] images) {
		health = 50;
		damage = 1;
		this.flashing = false;
		this.flashTimer = 0;
		direction = dirNone;
		lastTarget = dirRight;
		state = stateFalling;
		homeX = 0;
		speedX = 4;
		speedY = 0;
		stateTimer = 0;
		startSide = dirNone;
		if (images != null) {
			// The three hit images are used in reverse order, images[2] first; effectPlayer exists
			// only when images were given, which is why paint and stateRun check it for null.
			hitFrames = new Image[] { GameUtils.adjustAlpha(images[2], 16777215,
					50, 20), GameUtils.adjustAlpha(images[1],
					16777215, 50, 20), GameUtils.adjustAlpha(images[0],
					16777215, 50, 20), };
			hitFramesMirror = new Image[] { GameUtils.adjustAlpha(GameUtils.replaceMarkerColor(images[2], 0, 2),
					16777215, 50, 20), GameUtils.adjustAlpha(GameUtils
					.replaceMarkerColor(images[1], 0, 2), 16777215, 50,
					20), GameUtils.adjustAlpha(GameUtils.replaceMarkerColor(images[0], 0, 2), 16777215,
					50, 20), };
			effectPlayer = new FrameAnimation(33);
		}
	}

	public void paint(Graphics g) {
		// The drawing of a flash
		if (this.flashing) {
			// The flash runs 20 ticks and the hero is skipped on even ticks; the tick that resets
			// the timer to 0 is skipped as well.
			this.flashTimer++;
			if (this.flashTimer > 20) {
				this.flashing = false;
				this.flashTimer = 0;
			}
			if (this.flashTimer % 2 == 0) {
				return;
			}
		}

		// Draw the actual image here
		if (this.lastTarget == dirLeft) {
			// Anchor 33 is HCENTER | BOTTOM; drawOffsetX is added facing left and subtracted
			// facing right, so the offsets set in nextState are relative to facing.
			g.drawImage(this.frames[this.frame], this.x + this.drawOffsetX, this.y, 33);
		} else if (this.lastTarget == dirRight) {
			g.drawImage(this.frames[this.frame], this.x - this.drawOffsetX, this.y, 33);
		}

		// Draw the blue line and its end image
		if (this.state == stateSpecial) {
			g.setColor(0, 0, 255);
			if (this.lastTarget == dirLeft) {
				// Steps 1 and 2 only record the line start from the body position, for example x =
				// 100, y = 300 gives lineDepth 300 - 35 - 56 = 209; the line is drawn from step 3
				// on.
				if (this.stateTimer <= 2) {
					this.lineDepth = this.y - 35 - (2 * (this.x - 16) / 3);
					this.lineStartX = this.x - 16;
					this.lineStartY = this.y - 35;
				} else if (this.stateTimer == 3 || this.stateTimer == 8) {
					g.drawImage(this.frames[31], this.iconX, this.iconY, 20);
					g.drawLine(this.lineStartX, this.lineStartY, this.lineEndX, this.lineEndY);
				} else {
					g.drawImage(this.frames[32], this.iconX, this.iconY, 20);
					g.drawLine(this.lineStartX, this.lineStartY, this.lineEndX, this.lineEndY);
				}
			} else {
				if (this.stateTimer <= 2) {
					this.lineDepth = this.y - 35 + (2 * (this.x + 16) / 3);
					this.lineStartX = this.x + 16;
					this.lineStartY = this.y - 35;
				} else if (this.stateTimer == 3 || this.stateTimer == 8) {
					g.drawImage(this.frames[70], this.iconX, this.iconY, 20);
					g.drawLine(this.lineStartX, this.lineStartY, this.lineEndX, this.lineEndY);
				} else {
					g.drawImage(this.frames[71], this.iconX, this.iconY, 20);
					g.drawLine(this.lineStartX, this.lineStartY, this.lineEndX, this.lineEndY);
				}
			}
		}

		// Draw the attack effects
		this.animation.draw(g);
		if (this.effectPlayer != null) {
			this.effectPlayer.draw(g);
		}
	}

	public int[] advanceTo(int direction) {
		int distanceTo = 0;

		this.direction = direction;

		// Walking left
		if (direction == dirLeft) {
			// Moving left takes x down by speedX; within 100 pixels of 0 the step is undone
			// unless the walk started on that side and x is still at least 20.
			move(-this.speedX, 0);
			if (this.x < 100) {
				if (this.startSide != dirLeft) {
					move(this.speedX, 0);
					distanceTo = this.speedX;
				} else if (this.x < 20) {
					move(this.speedX, 0);
					distanceTo = this.speedX;
				} else {
					this.reach = this.x + this.speedX;
				}
			} else {
				this.reach = this.x + this.speedX;
			}
		} // End of "if (direction == dirLeft)"
		// Walking right
		else if (direction == dirRight) {
			move(this.speedX, 0);
			// The same rule mirrored against areaWidth, the right edge of the walking area.
			if (this.x > this.areaWidth - 100) {
				if (this.startSide != dirRight) {
					move(-this.speedX, 0);
					distanceTo = -this.speedX;
				} else if (this.x > this.areaWidth - 20) {
					move(-this.speedX, 0);
					distanceTo = -this.speedX;
				} else {
					reach = this.x - this.speedX;
				}
			} else {
				reach = this.x - this.speedX;
			}
		}

		// The first entry holds the step undone near the edge
		int[] ret = { distanceTo, 0 };
		return ret;
	}

	public void nextState() {
		int base = 0;

		// The base frame for the current facing
		if (this.lastTarget == dirLeft) {
			base = 0;
		} else if (this.lastTarget == dirRight) {
			base = 39;
		}

		// Step 1 runs only on entry; afterwards the timer swings between 1 and 2 and holds the
		// base frame.
		if (this.state == stateStand) {
			this.stateTimer++;
			if (this.stateTimer == 1) {
				if (this.previousState == stateRun) {
					this.frame = base + 33;
					this.drawOffsetX = 0;
				} else {
					this.frame = base;
					this.drawOffsetX = 0;
				}

			} else if (this.stateTimer == 2) {
				this.frame = base;
			}

			if (this.stateTimer == 2) {
				this.stateTimer = 1;
			}
		} // End of "if (this.state == stateStand)"
		else if (this.state == stateWalk) {
			this.stateTimer++;
			base += 25;
			if (this.stateTimer == 1) {
				this.frame = base + 0;
				this.drawOffsetX = 0;
			} else if (this.stateTimer == 2) {
				this.frame = base + 1;
				this.drawOffsetX = 0;
			} else if (this.stateTimer == 3) {
				this.frame = base + 2;
				this.drawOffsetX = 0;
			} else if (this.stateTimer == 4) {
				this.frame = base + 3;
				this.drawOffsetX = -2;
			} else if (this.stateTimer == 5) {
				this.frame = base + 4;
				this.drawOffsetX = -3;
			} else if (this.stateTimer == 6) {
				this.frame = base + 5;
				this.drawOffsetX = -3;
			} else if (this.stateTimer == 7) {
				this.frame = base + 2;
				this.drawOffsetX = 0;
			} else if (this.stateTimer == 8) {
				this.frame = base + 3;
				this.drawOffsetX = -2;
			} else if (this.stateTimer == 9) {
				this.frame = base + 4;
				this.drawOffsetX = -3;
			}
			// Resetting to 0 makes the nine-step loop restart at step 1 on the next call, with
			// steps 7 to 9 repeating frames 2 to 4.
			if (this.stateTimer == 9) {
				this.stateTimer = 0;
			}
		} // End of "if (this.state == stateWalk)"
		else if (this.state == stateRun) {
			this.stateTimer++;
			base += 13;
			if (this.stateTimer == 1) {
				this.frame = base + 0;
				this.drawOffsetX = 0;
			} else if (this.stateTimer == 3) {
				this.frame = base + 2;
				this.drawOffsetX = 0;
			} else if (this.stateTimer == 2 || this.stateTimer == 5) {

				if (this.stateTimer == 2) {
					this.frame = base + 1;
				} else {
					this.frame = base + 4;
				}

				this.drawOffsetX = 0;

				// Start the hit effect when low enough on screen
				if (this.y > 283 && this.effectPlayer != null) {
					if (this.lastTarget == dirLeft) {
						this.effectPlayer.setFrames(this.hitFrames);
						this.effectPlayer.reset(3, this.x + 10, this.y - 8);
						this.effectPlayer.anchor = (0x4 | 0x20);
					} else if (this.lastTarget == dirRight) {
						this.effectPlayer.setFrames(this.hitFramesMirror);
						this.effectPlayer.reset(3, this.x - 10, this.y - 8);
						this.effectPlayer.anchor = (0x8 | 0x20);
					}
				}
			} else if (this.stateTimer == 4) {
				this.frame = base + 3;
				this.drawOffsetX = -3;
			}
			else if (this.stateTimer == 6) {
				this.frame = base + 5;
				this.drawOffsetX = 0;
			} else if (this.stateTimer == 7) {
				this.frame = base + 3;
				this.drawOffsetX = -3;
			}
			if (this.stateTimer == 7) {
				// After the first pass the loop restarts at step 2, so step 1 runs only on entry.
				this.stateTimer = 1;
			}
		} // End of "else if (this.state == stateRun)"
		else if (this.state == stateAttackOne) {
			this.stateTimer++;
			// Step 6 ends the move, and none of the frame branches below matches it.
			if (this.stateTimer == 6) {
				this.setState(stateStand);
			}
			base += 3;
			if (this.stateTimer == 1) {
				this.frame = base;
				this.drawOffsetX = -4;
			} else if (this.stateTimer == 2) {
				this.frame = base + 2;
				this.drawOffsetX = 3;

				if (this.lastTarget == dirLeft) {
					this.animation.setFrames(this.effectFrames);
					this.animation.reset(4, this.x - 14, this.y - 46);
				} else if (this.lastTarget == dirRight) {
					this.animation.setFrames(this.effectFramesMirror);
					this.animation.reset(4, this.x + 14, this.y - 46);
				}
			} else if (this.stateTimer == 3) {
				this.frame = base + 2;
				this.drawOffsetX = 3;
			}
		} // End of "else if (this.state == stateAttackOne)"
		else if (this.state == stateAttackTwo) {
			this.stateTimer++;
			if (this.stateTimer == 5) {
				this.setState(stateStand);
			}
			base += 6;
			if (this.stateTimer == 1) {
				this.frame = base;
				this.drawOffsetX = -8;
			} else if (this.stateTimer == 2) {
				this.frame = base + 1;
				this.drawOffsetX = -10;
			} else if (this.stateTimer == 3) {
				this.frame = base + 2;
				this.drawOffsetX = 0;
			} else if (this.stateTimer == 4) {
				this.frame = base + 3;
				this.drawOffsetX = 0;
			}
		} // End of "else if (this.state == stateAttackTwo)"
		else if (this.state == stateAttackThree) {
			this.stateTimer++;
			if (this.stateTimer == 6) {
				this.setState(stateStand);
			}
			base += 10;
			if (this.stateTimer == 1) {
				this.frame = base;
				this.drawOffsetX = 2;
			} else if (this.stateTimer == 2) {
				this.frame = base + 1;
				this.drawOffsetX = -6;

				if (this.lastTarget == dirLeft) {
					this.animation.setFrames(this.sparkFrames);
					this.animation.reset(4, this.x - 24, this.y - 60);
				} else if (this.lastTarget == dirRight) {
					this.animation.setFrames(this.sparkFramesMirror);
					this.animation.reset(4, this.x + 24, this.y - 60);
				}
			}
		} // End of "else if (this.state == stateAttackThree)"
		else if (this.state == stateHeavyAttack) {
			this.stateTimer++;
			if (this.stateTimer == 6) {
				this.setState(stateStand);
			}
			base += 12;
			if (this.stateTimer == 1) {
				this.frame = base;
				this.drawOffsetX = 0;
			} else if (this.stateTimer == 2) {
				this.frame = base - 2;
				this.drawOffsetX = 0;

				if (this.lastTarget == dirLeft) {
					this.animation.setFrames(this.heavySparkFrames);
					this.animation.reset(4, this.x - 24, this.y - 50);
				} else if (this.lastTarget == dirRight) {
					this.animation.setFrames(this.heavySparkFramesMirror);
					this.animation.reset(4, this.x + 24, this.y - 50);
				}
			}
		} // End of "else if (this.state == stateHeavyAttack)"
		else if (this.state == stateHurt) { // Hit reaction, lasts attackKind steps
			this.stateTimer++;
			++base;
			if (this.attackKind == 8) {
				this.frame = base;
				if (this.stateTimer == 1) {
					--this.x;
				} else if (this.stateTimer == 2) {
					++this.x;
				} else if (this.stateTimer == 3) {
					--this.x;
				} else if (this.stateTimer == 4) {
					++this.x;
				}
			} else if (this.attackKind == 6) {
				this.frame = base + 1;
			} else {
				if (this.stateTimer == 1) {
					this.frame = base;
					this.drawOffsetX = 0;
				} else if (this.stateTimer == 2) {
					this.frame = base + 1;
					this.drawOffsetX = 0;
				}
			}
			if (this.stateTimer > attackKind) { // Return to normal state
				if (this.previousState == stateFalling || this.previousState == stateRising) {
					this.setState(stateFalling);
				} else {
					if (attackKind == 6) {
						setState(stateKnockedDown);
					} else {
						setState(stateStand);
					}
				}
			}
		} // End of "else if (this.state == stateHurt)"
		else if (this.state == stateKnockedDown) {
			// Frame base+35 on step 1, base+36 on steps 2 to 7 and base+37 on steps 8 to 11, with
			// flashing started from step 8; step 11 clears direction and returns to stateStand.
			this.stateTimer++;
			if (this.stateTimer < 2) {
				base += 35;
			} else if (this.stateTimer < 8) {
				base += 36;
			} else if (this.stateTimer < 10) {
				base += 37;
				this.flashing = true;
			} else if (this.stateTimer < 12) {
				base += 37;
			}

			this.frame = base;
			if (this.stateTimer == 11) {
				this.direction = dirNone;
				this.setState(stateStand);
			}
		}  // End of "else if (this.state == stateKnockedDown)"
		else if (this.state == stateDying) {
			// Death: step 3 lifts y by 20, then steps 4 to 37 move 2 pixels away from hitSide and
			// 1 pixel up each, 68 pixels across and 34 up in all, after which the pose holds.
			this.stateTimer++;

			if (this.stateTimer == 1) {
				base += 0;
				this.drawOffsetX = 0;
			} else if (this.stateTimer == 2) {
				base += 1;
			} else if (this.stateTimer == 3) {
				base += 34;
				this.y -= 20;
			} else if (this.stateTimer < 38) {
				base += 34;
				this.drawOffsetX = 0;

				if (this.hitSide == dirLeft) {
					this.x -= 2;
				} else {
					this.x += 2;
				}

				--this.y;
				
			}
			else if (this.stateTimer >= 38) {
				base += 34;
			}
			this.frame = base;
		} // End  of "else if (this.state == stateDying)"
		else if (this.state == stateSpecial) {
			this.stateTimer++;

			base += 19;
			if (this.stateTimer <= 2) {
				this.frame = base;
				this.drawOffsetX = 0;
			} else if (this.stateTimer == 3 || this.stateTimer == 8) {
				this.frame = base + 1;
				this.drawOffsetX = 0;
			}
			if (this.stateTimer >= 9) {
				this.setState(stateStand);
			}
		} // End "else if (this.state == stateSpecial)"
		else if (this.state == stateRising) {
			this.stateTimer++;

			base += 21;
			if (this.stateTimer == 1) {
				this.frame = base;
				this.drawOffsetX = 0;
			}
			else if (this.stateTimer > 1) {
				this.frame = base + 1;
				this.drawOffsetX = 0;
				// The rise shrinks by 10 each step: 30 at step 2, 20 at step 3 and 10 at step 4,
				// 60 pixels in all.
				this.y -= 40 - ((this.stateTimer - 1) * 10);
			}
			if (this.stateTimer == 4) {
				this.frame = base + 2;
				this.drawOffsetX = 0;
			}
			if (this.stateTimer >= 4) {
				this.setState(stateFalling);
				this.homeX = 0;
			}
		} // End "else if (this.state == stateRising)"
		else if (this.state == stateFalling) {
			this.stateTimer++;
			// homeX 0 selects the standing pose, frame base+23 and then base+24; any other homeX
			// is used directly as the frame offset.
			if (this.homeX == 0) {
				base += 23;
				if (this.stateTimer == 1) {
					this.frame = base;
					this.drawOffsetX = 0;
					this.reach = this.x;
				}
				else {
					this.frame = base + 1;
					this.drawOffsetX = 0;
					this.reach = this.x;
				}
			}
			else {
				this.reach = this.x;
				this.frame = base + this.homeX;
			}
		}
	} // End of "public void nextState()"

	/**
	 * Moves through the chain stateAttackOne, stateAttackTwo, stateAttackThree, stateHeavyAttack and back to stateAttackOne, each only
	 * within its timing window; stateAttackOne accepts steps 3 to 5 only, and the listed states ignore the
	 * call.
	 */
	public void checkStateChange() {
		if (this.state == stateFalling || this.state == stateRising ||
				this.state == stateHurt || this.state == stateKnockedDown || this.state == stateDying) {
			return;
		}
		if (this.state == stateAttackOne) {
			if (this.stateTimer < 3 || this.stateTimer > 5) {
				return;
			}
			this.setState(stateAttackTwo);
		}
		else if (this.state == stateAttackTwo) {
			if (this.stateTimer < 3) {
				return;
			}
			this.setState(stateAttackThree);
		}
		else if (this.state == stateAttackThree) {
			if (this.stateTimer < 4) {
				return;
			}
			this.setState(stateHeavyAttack);
		}
		else if (this.state == stateHeavyAttack) {
			if (this.stateTimer < 4) {
				return;
			}
			this.setState(stateAttackOne);
		}
		else {
			this.setState(stateAttackOne);
		}
	}

	public void takeHit(int damage, int attackType, int side, Image[] particles) {
		this.animation.setFrames(particles);
		this.animation.reset(4, this.x, this.y - 35);

		this.health -= damage;
		this.hitSide = side;
		this.direction = dirNone;

		// Health is reduced first and death needs it below zero, so a hero left at exactly 0 keeps
		// fighting.
		if (this.health < 0) { // Death
			setState(stateDying);
		}
		else {
			// A hit while in stateFalling or stateRising does not start a hit reaction; it sets home
			// and speed instead.
			if (this.state == stateFalling || this.state == stateRising) {
				setHome(38, 10);
				setSpeed(5, 0);
			} else {
				if (attackType == stateBossStrike) {
					this.attackKind = 8;
				} else if (attackType == stateBossKnockdown) {
					this.attackKind = 6;
					setSpeed(30, 0);
				} else {
					this.attackKind = 2;
				}
				setState(stateHurt);
			}
		}
	} // End takeHit

	public void heal(int amount) {
		this.health += amount;
		if (this.health > 50) {
			this.health = 50;
		}
	}

	public void checkFinish() {
		if (state == stateHurt || state == stateKnockedDown || state == stateDying || state == stateRising || state == stateFalling) {
			return;
		}

		// An unfinished stateAttackThree move is not interrupted
		if (state == stateAttackThree) { 
			if (this.stateTimer < 4) {
				return;
			}
			setState(stateSpecial);
		}
		else {
			setState(stateSpecial);
		}
	}

	public void resetAnim() {
		if (state == stateFalling || state == stateHurt || state == stateDying || state == stateKnockedDown) {
			return;
		}

		setState(stateRising);

	}

	public void idle() {
		if (state == stateRising || state == stateFalling) {
			return;
		}
		setState(stateFalling);
		homeX = 0;
	}

	public void updateLinePositions() {
		if (this.lastTarget == dirLeft) {
			if (this.stateTimer >= 2) {
				// Facing left the line end moves up and left, for example (-45, -30) from the
				// start at step 3 and (-108, -72) at step 4; step 6 is pinned at (-60, -40), and
				// steps 2 and 7 place the icon by the body.
				int lineX = this.lineStartX - 45 * (this.stateTimer - 2) - 18 * (this.stateTimer - 3);
				int lineY = this.lineStartY - 30 * (this.stateTimer - 2) - 12 * (this.stateTimer - 3);
				if (this.stateTimer == 6) {
					lineX = this.lineStartX - 60;
					lineY = this.lineStartY - 40;
				}
				if (this.stateTimer == 2 || this.stateTimer == 7) {
					this.iconX = this.x - 34 - 9;
					this.iconY = this.y - 44 - 6;
					this.lineEndX = this.lineStartX - 9;
					this.lineEndY = this.lineStartY - 6;
				} else {
					this.iconX = lineX - 12;
					this.iconY = lineY - 11;
					this.lineEndX = lineX;
					this.lineEndY = lineY;
				}
			}
		} else if (this.stateTimer >= 2) {
			int lineX = this.lineStartX + 30 * (this.stateTimer - 2) + 9 * (this.stateTimer - 3);
			int lineY = this.lineStartY - 20 * (this.stateTimer - 2) - 6 * (this.stateTimer - 3);

			if (this.stateTimer == 6) {
				lineX = this.lineStartX + 60;
				lineY = this.lineStartY - 40;
			}

			if (this.stateTimer == 2 || this.stateTimer == 7) {
				// The image width is subtracted so the icon's right edge lands at the computed x,
				// since it is drawn with anchor 20, TOP | LEFT.
				this.iconX = this.x + 34 - this.frames[70].getWidth() + 9;
				this.iconY = this.y - 44 - 6;
				this.lineEndX = this.lineStartX + 9;
				this.lineEndY = this.lineStartY - 6;
			} else {
				this.iconX = lineX + 12 - this.frames[71].getWidth();
				this.iconY = lineY - 11;
				this.lineEndX = lineX;
				this.lineEndY = lineY;
			}
		}
	}

	public void reduceStep(int amount) {
		// Shrinks the walk step that advanceTo uses; setup sets it back to 4.
		this.speedX -= amount;
	}
}
