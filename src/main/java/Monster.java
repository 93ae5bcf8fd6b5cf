/*
 * Each instance is one game actor whose behaviour is picked by its integer type: enemies,
 * short-lived floating labels, item and sword pickups, holes, and scripted triggers. Each frame,
 * update advances timers, fires enemy attacks and pickups, and despawns expired actors. paint then
 * draws the world sprite, and paintOverlay draws the health bar, hint icon or rising label. reset
 * sets per-type bounds and loads enemy stats from GameData, while despawn clears the per-life
 * timers. runFunction, handleCommand and updateAi take a function, command or AI program number;
 * AI program 100 cycles through idle, summon and cooldown phases.
 */
import javax.microedition.lcdui.Graphics;

public final class Monster extends Actor {

	/**
	 * Frame counter for timed despawns, pickup blinking and the label rise; reset and despawn set
	 * it back to 0.
	 */
	public int tick = 0;
	/**
	 * When set, a -2 or -3 number label also draws the critical banner above its digits.
	 */
	public boolean critical = false;
	/**
	 * Number of overlay paints the health bar stays up once healthBarTimer leaves -1.
	 */
	public short hideDelay = 100;
	/**
	 * -1 hides the health bar; any other value counts overlay paints until it passes hideDelay.
	 */
	public int healthBarTimer = -1;
	/**
	 * Column of the 14-pixel hint icon drawn by paintHint.
	 */
	public int iconFrame = 0;
	/**
	 * -1 hides the hint icon; otherwise counts overlay paints up to 600.
	 */
	public int hintTimer = -1;
	/**
	 * aiTimer value at which phase 0 of AI program 100 starts summoning; set to 50 to 99 whenever
	 * the AI returns to phase 0.
	 */
	public int attackDelay = 0;

	/**
	 * Commands are dropped while GameState.isBusy(). Commands 2, 4 and 5 do nothing; 0, 1, 3, 6, 7 and
	 * 8 start actions 0, 3, 6, 9, 12 and 15.
	 */
	public final void handleCommand(int command) {
		if (GameState.isBusy()) {
			return;
		}
		switch (command) {
		case 0:
			setAction(0, false);
			break;
		case 1:
			setAction(3, false);
			break;
		case 2:
			return;
		case 3:
			setAction(6, false);
			break;
		case 4:
			return;
		case 5:
			return;
		case 6:
			setAction(9, false);
			break;
		case 7:
			setAction(12, false);
			break;
		case 8:
			setAction(15, false);
			break;
		case 9:
			// Command 9 hands this actor to dropReward instead of starting an action.
			XMessage.dropReward(this);
			break;
		default:
		}
	}

	public final void update() {
		super.update();

		// For enemy types, the attack on the player (resolveMonsterAttack) fires once: on the first
		// frame (stateTimer 0) of step 1 of state 6.
		if (isEnemy()) {
			if (state == 6 && stateStep == 1 && stateTimer == 0) {
				XMessage.resolveMonsterAttack(this);
			}
		} else if (type == -2 || type == -3 || type == -8) {
			tick++;
			if (tick <= 5) {
				return;
			}
			despawn();
		} else if (type == -4) {
			tick++;
			if (tick <= 10) {
				return;
			}
			despawn();
		} else if (type == -10 || type == -11) {
			tick++;
			if (tick <= 150) {
				return;
			}
			despawn();
		} else if (type == -12) {
			tick++;
			if (tick <= 15) {
				return;
			}
			despawn();
		} else if (type == 29 || type == 39) {
			if (!animationDone) {
				return;
			}
			despawn();
		} else if (type == -12) {
			if (tick <= 18) {
				return;
			}
			despawn();
		} else if (type == -6 || type == -7) {
			tick++;
			if (tick > 100) {
				despawn();
			}
			if (!isTouching(GameState.player, 1)) {
				return;
			}
			boolean pickedUp = false;
			if (type == -6) {
				byte pickupResult = 0;
				if (XMessage.itemBag.add((byte) state)) {
					pickedUp = true;
				}
				// The pickup is cleared only when itemBag.add accepts the byte. Otherwise message 3
				// shows and the item stays.
				if (pickedUp) {
					pickupResult = 1;
				} else {
					pickupResult = 3;
				}
				XMessage.showToast(pickupResult, state);
			} else {
				byte pickupResult = 0;
				pickupResult = XMessage.addSword((byte) state);

				// addSword results 0 to 2 pick message state * 3 + result. For example, state 4
				// with result 1 gives 13. Any other result shows message 4 and leaves the pickup.
				if (pickupResult == 0) {
					XMessage.showToast((byte) 2, state * 3);
					pickedUp = true;
				} else if (pickupResult == 1) {
					XMessage.showToast((byte) 2, state * 3 + 1);
					pickedUp = true;
				} else if (pickupResult == 2) {
					XMessage.showToast((byte) 2, state * 3 + 2);
					pickedUp = true;
				} else {
					pickupResult = 4;
					XMessage.showToast(pickupResult, state);
				}
			}
			if (!pickedUp) {
				return;
			}
			despawn();
		}
	}

	/**
	 * True only while the player is in state 42, and then only for enemy types and type 27.
	 */
	public final boolean isFreezable() {
		if (GameState.player.state == 42) {
			if (isEnemy() || type == 27) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Seven types count as enemies: 30, 35, 36 and 41 to 44. update, reset, paintOverlay and
	 * updateAi all branch on this test.
	 */
	public final boolean isEnemy() {
		if (type == 30 || type == 35 || type == 36
				|| type == 41 || type == 42 || type == 43
				|| type == 44) {
			return true;
		}
		return false;
	}

	public final boolean isActive() {
		return alive && isEnemy();
	}

	/**
	 * An enemy in state 15 can't be targeted unless the player is in state 36; non-enemies never
	 * can.
	 */
	public final boolean isTargetable() {
		if (isEnemy()) {
			if (state == 15 && GameState.player.state != 36) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Functions 7, 8 and 10 do nothing until noActorsActive() is true, and despawn runs only
	 * once their action has started. Function 9 and values above 10 reach the default.
	 */
	public final void runFunction(byte function) {
		switch (function) {
		case 0:
			// Function 0 sets flag 32 only for template 0; other templates leave flags unchanged.
			if (templateId != 0) {
				break;
			}
			flags |= 32;
			return;
		case 1:
			// Function 1 sets flag 32 only when the player is inside the given area around this
			// actor, in state 15, and at step 2.
			if (!GameState.player.isInArea(this, 27, 20, 27, 15) || GameState.player.state != 15) {
				break;
			}
			if (GameState.player.stateStep != 2) {
				break;
			}
			flags |= 32;
			return;
		case 2:
			// Function 2 spawns a monster at this actor's position with XMessage.spawnTemplateId
			// and puts it straight into AI phase 1.
			tick++;

			Monster spawned;

			(spawned = (Monster) GameState.spawn(0, -1, 30, 0, 6, 14, XMessage.spawnTemplateId, posX, posY)).setAiPhase(1);

			return;
		case 3:
			XMessage.openSmithy();
			return;
		case 4:
			XMessage.openShop();
			return;
		case 5:
			return;
		case 6:
			XMessage.requestState((byte) 10);
			return;
		case 7:
			if (XMessage.noActorsActive()) {
				GameState.changeMap((byte) 12, (byte) 2, (byte) 12, (byte) 14, (byte) 0, (byte) 0, true, (byte) 0);
				despawn();
				return;
			}
			break;
		case 8:
			if (XMessage.noActorsActive()) {
				GameState.changeMap((byte) 65, (byte) 2, (byte) 14, (byte) 7, (byte) 2, (byte) 0, true, (byte) 0);
				// After the map change an actor is spawned at tile column 15, row 7, converted to
				// pixels by Screen.tileSize.
				GameState.spawn(-1, -1, -7, 6, 0, 0, 0, 15 * Screen.tileSize, 7 * Screen.tileSize);
				despawn();
				return;
			}
			break;
		case 10:
			if (XMessage.noActorsActive()) {
				XMessage.requestState((byte) 10);
				despawn();
				return;
			}
			break;
		default:
			System.out.println("callFunction: function is not define! ");
		}
	}

	public final void activate() {
		// Only type 0 reacts: states up to 6 face left and start action 6, higher states face
		// right and start action 12.
		if (type == 0) {
			if (state <= 6) {
				setDirection(Actor.DIR_LEFT);
				setAction(6, false);
			} else {
				setAction(12, false);
				setDirection(Actor.DIR_RIGHT);
			}
		}
	}

	public final void reset() {
		tick = 0;
		critical = false;
		// Types -10 and -11 get depth -500 and a 44 by 20 box, wide for -10 and tall for -11; type
		// 45 only takes the depth.
		if (type == -10) {
			depth = -500;
			bounds[0] = -22;
			bounds[1] = -10;
			bounds[2] = 22;
			bounds[3] = 10;
		} else if (type == -11) {
			depth = -500;
			bounds[0] = -10;
			bounds[1] = -22;
			bounds[2] = 10;
			bounds[3] = 22;
		} else if (type == 45) {
			depth = -500;
		}
		if (isEnemy() || type == 27) {
			// Stats are stored 9 per template: entry 0 is hp and entry 8 is expReward. For
			// example, templateId 2 reads indices 18 and 26. Type 27 gets five times the hp while
			// displayMode is below 3.
			hp = GameData.monsterStats[templateId * 9 + 0]
					* (type == 27 && XMessage.displayMode < 3 ? 5 : 1);
			maxHp = hp;
			expReward = GameData.monsterStats[templateId * 9 + 8];
		} else if (type == -6 || type == -7) {
			// Pickups get a box from -7 to 7 across and -6 to 7 down around their position.
			bounds[0] = -7;
			bounds[1] = -6;
			bounds[2] = 7;
			bounds[3] = 7;
		}
	}

	public final void despawn() {
		super.despawn();

		tick = 0;
		critical = false;

		// Setting healthBarTimer to -1 hides the bar at once.
		healthBarTimer = -1;
	}

	public final void paint(Graphics graphics) {
		super.paint(graphics);

		if (type == -6 || type == -7) {
			if (type == -6) {
				// During the last 20 ticks before the despawn at tick 100, the pickup is skipped
				// on even ticks so it blinks.
				if (tick > 80) {
					if ((tick & 1) == 0) {
						return;
					}
				}
				int screenX;
				int screenY;
				screenX = posX - GameState.cameraX();
				screenY = posY - GameState.cameraY();
				graphics.setClip(0, 0, Screen.width, Screen.height);
				// State 127 draws nothing. States below 30 pick sheet state / 6 and a 16-pixel
				// column state % 6; for example, state 14 gives sheet 2 at x 32. From 30 up, the
				// column in buttonIcons[5] is state - 30.
				if (state != 127) {
					if (state < 30) {
						XMessage.drawClipped(graphics,
								XMessage.ballImages[state / 6],
								screenX - 7,
								screenY - 13,
								(state % 6) * 16,
								0, 16, 16);
					} else {
						XMessage.drawClipped(graphics,
								XMessage.buttonIcons[5],
								screenX - 7,
								screenY - 13,
								(state - 30) * 16,
								0, 16, 16);
					}
				}
			} else {
				if (type == -7) {
					if (tick > 80) {
						if ((tick & 1) == 0) {
							return;
						}
					}
					int screenX;
					int screenY;
					screenX = posX - GameState.cameraX();
					screenY = posY - GameState.cameraY();
					graphics.setClip(0, 0, Screen.width, Screen.height);
					// Sword pickups draw a base image, then a 24-pixel column state * 24 of
					// buttonIcons[3] above it; for example, state 2 starts at x 48.
					graphics.drawImage(XMessage.uiImages[15],
							screenX - 7,
							screenY + 1,
							Graphics.LEFT | Graphics.TOP);

					XMessage.drawClipped(graphics,
							XMessage.buttonIcons[3],
							screenX - 15,
							screenY - 15,
							state * 24, 0, 24,
							24);
				}
			}
			graphics.setClip(0, 0, Screen.width, Screen.height);
		} else if (type == -10) {
			// Holes are drawn centred on the actor position.
			int screenX = posX - GameState.cameraX();
			int screenY = posY - GameState.cameraY();
			graphics.setClip(0, 0, Screen.width, Screen.height);
			graphics.drawImage(XMessage.holeImage,
					screenX,
					screenY,
					Graphics.VCENTER | Graphics.HCENTER);
			graphics.setClip(0, 0, Screen.width, Screen.height);
		} else if (type == -11) {
			int screenX;
			int screenY;
			screenX = posX - GameState.cameraX();
			screenY = posY - GameState.cameraY();
			graphics.setClip(0, 0, Screen.width, Screen.height);
			graphics.drawImage(XMessage.hole1Image,
					screenX,
					screenY,
					Graphics.VCENTER | Graphics.HCENTER);
		}
	}

	public final void paintOverlay(Graphics graphics) {
		super.paintOverlay(graphics);
		if (type == 0 || isEnemy()
				|| type == 27) {
			// The bar counts up once per overlay paint and clears after passing hideDelay. With
			// the default 100, a bar started at 0 shows for 101 paints, including the one that
			// clears it.
			if (healthBarTimer != -1) {
				healthBarTimer++;

				if (healthBarTimer > hideDelay) {
					healthBarTimer = -1;
				}
				paintHealthBar(graphics);
			}
			if (type == 0) {
				paintHint(graphics);
			}
		} else {
			// Type -12 only resets the clip here.
			if (type == -12) {
				int screenX;
				int screenY;

				screenX = 0;

				screenY = 0;

				graphics.setClip(0, 0, Screen.width, Screen.height);

				screenX = 0;

				screenY = 0;

				graphics.setClip(0, 0, Screen.width, Screen.height);
			} else if (type == -2 || type == -3 || type == -4
					|| type == -8) {
				int screenX = 0;
				// rise offset of the floating label, growing with the tick count
				int screenY = 18;

				// Rise offsets: ticks 1 to 5 give 21, 24, 26, 28 and 29, then 1 more pixel per
				// tick. For example, tick 7 gives 31, so the label sits 31 pixels above the actor.
				if (tick == 1) {
					screenY = 18 + 3;
				} else if (tick == 2) {
					screenY = 18 + 6;
				} else if (tick == 3) {
					screenY = 18 + 8;
				} else if (tick == 4) {
					screenY = 18 + 10;
				} else if (tick == 5) {
					screenY = 18 + 11;
				} else if (tick > 5) {
					screenY = 18 + (11 + 1 * (tick - 5));
				}

				screenX = posX - GameState.cameraX();
				screenY = posY - GameState.cameraY() - screenY;

				// -4 and -8 draw fixed 38-pixel-wide cut-outs from different rows of uiImages[11];
				// -2 and -3 draw the number in state with digit style 0 or 1.
				if (type == -4) {
					XMessage.drawClipped(graphics,
							XMessage.uiImages[11],
							screenX - 19,
							screenY - 12,
							0, 42, 38, 20);
				} else if (type == -8) {
					XMessage.drawClipped(graphics,
							XMessage.uiImages[11],
							screenX - 19,
							screenY - 12,
							0, 23, 38, 19);
				} else {
					XMessage.drawDigits(graphics, screenX, screenY, state, type == -2 ? 0 : 1);

					if (!critical) {
						return;
					}
					// The critical banner is cut from the top of uiImages[11] and drawn 38 pixels
					// above the digits' anchor.
					XMessage.drawClipped(graphics,
							XMessage.uiImages[11],
							screenX - 19,
							((screenY - 12) - 14) - 12, 0, 0, 38, 23);
				}
			}

		}
	}

	/**
	 * Draws a 16 by 2 red track 44 pixels above the actor, then a fill proportional to hp over it;
	 * for example, hp 30 of maxHp 120 gives a 4-pixel fill.
	 */
	private void paintHealthBar(Graphics graphics) {
		graphics.setClip(0, 0, Screen.width, Screen.height);

		int screenX = posX - GameState.cameraX();
		int screenY = posY - GameState.cameraY() - 44;
		graphics.setColor(16711680);
		graphics.fillRect(screenX - 8, screenY, 16, 2);

		int fillWidth = 16 * hp / maxHp;
		graphics.setColor(16187136);
		graphics.fillRect(screenX - 8, screenY, fillWidth, 2);
	}

	private void paintHint(Graphics graphics) {
		if (hintTimer != -1) {
			hintTimer++;
			if (hintTimer > 600) {
				hintTimer = -1;
			}
			int screenX = posX - GameState.cameraX();
			int screenY = posY - GameState.cameraY() - 41;
			// Near the start and end of its 600-count life the hint is skipped on even counts, so
			// it blinks.
			if (hintTimer < 5 || hintTimer > 550) {
				if ((hintTimer & 1) == 0) {
					return;
				}
			}
			XMessage.drawClipped(graphics,
					XMessage.uiImages[13],
					screenX - 7,
					screenY - 7,
					iconFrame * 14, 0, 14, 14);
		}
	}

	public final void updateAi(byte aiProgram) {
		super.updateAi(aiProgram);

		if (aiProgram == (byte) 100) {
			// dx and dy are already non-negative, so distance is the Manhattan distance to the
			// player.
			int dx = posX - GameState.player.posX;
			if (dx < 0) {
				dx = -dx;
			}
			int dy = posY - GameState.player.posY;
			if (dy < 0) {
				dy = -dy;
			}

			int distance = Math.abs(dx) + Math.abs(dy);

			switch (aiPhase) {
			// Phase 0 loops idle action 18 until aiTimer reaches attackDelay, then starts action
			// 15 and moves to phase 1.
			case 0:
				if (animationDone) {
					setAction(18, false);
				}
				if (aiTimer >= attackDelay) {

					setAction(15, false);
					setAiPhase(1);
				}
				break;
			case 1:
				if (animationDone) {
					setAction(9, false);
				}

				// Phase 1 loops action 9 and spawns a template 52 monster every 35 aiTimer steps;
				// once aiTimer passes 100 it moves to phase 2 with no target.
				if (aiTimer % 35 == 0) {
					Monster spawned;
					(spawned = (Monster) GameState
							.spawn(0, -1, 30, 0, 4, 14, 52, posX,
									posY)).setAiPhase(1);
				}

				if (aiTimer > 100) {
					setAction(6, false);
					setAiPhase(2);
					setTargetIndex(-1);
				}
				break;
			case 2:
				// Phase 2 ends on flag 256, flag 16384 or aiTimer above 100. It counts living
				// enemies in units 1 to 47, stays in phase 2 while more than 5 are alive, and
				// otherwise returns to phase 0 with a new attackDelay.
				if ((flags & 256) != 0
						|| (flags & 16384) != 0
						|| aiTimer > 100) {
					int count = 0;
					for (int idx = 1; idx < 48; idx++) {
						if (!GameState.units[idx].alive) {
							continue;
						}
						if (((Monster) GameState.units[idx])
								.isEnemy()) {
							count++;
						}
					}
					if (count > 5) {
						setAction(6, false);
						setAiPhase(2);
						setTargetIndex(-1);
					} else {
						setAction(18, false);
						setAiPhase(0);
						attackDelay = UiHelper.randomInRange(50,
								100);
					}
				}
				// Unlike the one-shot attack in update, this fires on every frame of step 1 while
				// the player is within distance 60.
				if (distance < 60 && stateStep == 1) {
					XMessage.resolveMonsterAttack(this);
				}
				break;
			}
			// aiTimer advances after the phase logic, so the checks above see the count from
			// before this frame.
			aiTimer++;
		}
	}
}
