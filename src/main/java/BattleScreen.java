/*
 * Runs the turn-based tactical battle between the player's generals and the enemy's generals on a
 * tile map. Each side's units are int[5] rows holding pixel x, pixel y, general index, side (0
 * player, 1 enemy) and a dead flag (0 alive, 1 dead). render() is called once per frame: it
 * advances the frame counter, draws the map and dispatches on state, while onKeyPressed changes
 * state and scroll direction from input. A player attack passes through RESULT_CHOOSE, RESULT,
 * animateAttackMove, attack, START_BATTLE, the battle animation and then DEAD_WAIT or nextPhase.
 * The battle ends in CITY_RESULT or CITY_PRE, where finishAction writes city and general ownership
 * back to the game screen and hands control back to it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Battle state is kept in public fields shared by every method; state and frame come from
 * GameScreen, and most methods decide what to do from them and then set them for the next frame.
 */
public class BattleScreen extends GameScreen {

	@Override
	public void render() {
		// The counter wraps at 100, but every state that waits (thresholds such as frame > 7, >
		// 10, > 20 or > 33) resets frame to 0 before then, so those tests count up from a known
		// start.
		this.frame = (this.frame + 1) % 100;
		
		// The battle animation paints its own background over the whole screen, so the map is not
		// drawn in those two states.
		if ((this.state != STATE_START_BATTLE) && (this.state != STATE_RESULT_ATTACK_ANIM)) {
			this.drawTerrain();
		}
		
		switch(this.state) {
			case STATE_PLAYER_MOVE:
				this.drawUnits(true);
				// Despite its name, this state is a camera pan between turns: moveAlongPath walks
				// the camera one tile per frame from one side's active unit to the other's and
				// then switches to PHASE_WAIT.
				this.moveAlongPath(this.playerTurn);
				break;
				
			case STATE_STRAT_MAP:
				this.drawUnits(false);
				this.drawCursor();
				// scrollDir stays set while a key is held and onKeyReleased sets DIR_STOP, so the
				// cursor moves one tile on every frame the key is down.
				this.scrollCamera();
				break;
				
			case STATE_PHASE_WAIT:
			// PHASE_WAIT shows the turn banner; CITY_RESULT shares the unit drawing and then
			// leaves through its own break below.
			case STATE_CITY_RESULT:
				this.drawUnits(true);
	
				String infoTitle = "";
				int infoColor = 0;

				// targetCity and cityIndex are 1-based, hence the -1 when indexing cities. A win
				// uses text 8, plus text 16 and the city name when capture is allowed; a loss uses
				// text 9, plus the city name and text 17 when supply is set.
				if (this.state == STATE_CITY_RESULT) {
					infoTitle = screen.gameData.battleTexts[8];
					if (canCapture) {
						infoTitle+= screen.gameData.battleTexts[16] + screen.gameScreen.cities[screen.gameScreen.targetCity-1].name;
					}
							
					if (!lastResult) {
						infoTitle = screen.gameData.battleTexts[9];
						if (canSupply) {
							infoTitle+= screen.gameScreen.cities[screen.gameScreen.targetCity-1].name + screen.gameData.battleTexts[17];
						}
					}
					
					screen.gameScreen.drawTextPanel(infoTitle, false);
					// Both callers of nextPhase reset frame to 0 before it selects CITY_RESULT, so
					// the panel shows for about 20 frames before finishAction leaves the battle.
					if (this.frame > 20) {
						this.finishAction();
					}
					break;
				}
				
				// The banner text and its strip colour depend on which side's turn is about to
				// start.
				if (this.playerTurn) {
					infoTitle = screen.gameData.battleTexts[10];
					infoColor = 0xaa4444bb;
				} else {
					infoTitle = screen.gameData.battleTexts[11];
					infoColor = -1715780540;
				}
				
				// Draws a 20-pixel strip across the full width, centred vertically, as the banner
				// behind the text.
				screen.drawFramedText(null, 0, screenHeight/2 - 10, screenWidth, 20, infoColor);
				
				// The text flashes dark grey on every third frame (frame % 3 == 1) and is white
				// otherwise.
				if ((this.frame % 3) == 1) {
					screen.graphics.setColor(0x444444);
				} else {
					screen.graphics.setColor(0xffffff);
				}
				
				screen.graphics.setFont(screen.smallFont);
				// Centring assumes about 12 pixels per half-length step: a 5-character title gives
				// (5/2)*12 = 24, so it starts 24 pixels left of centre.
				screen.graphics.drawString(infoTitle, screenWidth/2 - ((infoTitle.length()/2)*12), screenHeight/2 - 6, 0);
				
				// The banner lasts until frame reaches 8, after which the turn really starts.
				if (this.frame > 7) {
					this.frame = 0;
					 
					if (this.playerTurn) {
						// select first alive
						if (this.playerUnits[this.playerIndex][4] == 1) {
							for (int i = 0; i < this.playerUnits.length; i++) {
								if (this.playerUnits[i][4] == 0) {
									this.playerIndex = i;
									break;
								}
							}
						}
						
						// centerCameraOn also moves the cursor onto that unit, so the player
						// starts the turn with it selected.
						this.centerCameraOn(this.playerUnits[this.playerIndex][0], this.playerUnits[this.playerIndex][1]);
						// turnCount only advances at the start of player turns, so it counts full
						// rounds.
						this.turnCount++;
						// Points are 6 per row, dead rows included: three generals give 18 points.
						// Moving costs the tile's length value and attacking costs 5.
						this.actionPoints = 6 * this.playerUnits.length;
						this.state = STATE_STRAT_MAP;
					} else {
						// Clearing moved lets nextUnmovedEnemy hand out each living enemy exactly
						// once in this turn.
						for (int i = 0; i < this.moved.length; i++) {
							this.moved[i] = false;
						}
						
						this.actionPoints = 6 * this.enemyUnits.length;
						this.state = STATE_ENEMY_MOVE;
					}
				}
				
				break;
			case STATE_MENU:
				// The unit under the cursor is left out here and drawn by drawMenu, through
				// drawUnitInfo, when the cursor is on a unit.
				this.drawUnitsExceptCursor();
				this.drawMenu(this.getCursorUnitState());
				break;
			case STATE_MOVE_CHOOSE:
				this.drawUnitsExceptCursor();
				this.drawCursor();
				// Order matters: neighbour costs are filled before drawMoveArrows and scrollCamera
				// read them in this frame, and are zeroed after, so stale values never survive
				// into the next frame.
				this.computeNeighborTiles();
				this.drawMoveArrows();
				// drawTurnInfo can end the player's turn here when points have run out.
				this.drawTurnInfo();
				this.scrollCamera();
				
				for (int i = 0; i < this.neighborTiles.length; i++) {
					this.neighborTiles[i] = 0;
				}
							
				break;
			case STATE_ENEMY_MOVE:
				this.drawUnits(true);
				
				// Each enemy acts only after frame passes 3, so every camera pan onto an enemy is
				// visible for a few frames; enemyTurnStep resets frame even when the enemy finds
				// no target.
				if (this.frame > 3) {
					this.enemyTurnStep();
				}
				break;
			case STATE_START_BATTLE:
				// Dropping the two image references lets the battle animation start with frame at
				// 0.
				this.backgroundImage = null;
				this.titleImage = null;
				
				this.frame = 0;
				this.state = STATE_RESULT_ATTACK_ANIM;
				break;
			case STATE_RESULT_ATTACK_ANIM:
				this.drawBattleAnimation();
				break;
			case STATE_ENEMY_MOVE_ANIM:
				// The moving enemy is left out here because animateEnemyMove draws it along its
				// path; centerCameraOn keeps the cursor on that enemy, so the cursor test hides
				// its old copy.
				for(int i = 0; i < this.playerUnits.length; i++) {
					if (this.playerUnits[i][4] == 0) {
						this.drawUnitSprite(this.playerUnits[i][0] - this.cameraX, this.playerUnits[i][1] - this.cameraY, screen.gameScreen.generals[this.playerUnits[i][2]].unit.type, false, this.playerUnits[i][3]);
					}
				}
				
				for(int i = 0; i < this.enemyUnits.length; i++) {
					if (this.enemyUnits[i][4] == 0 && (this.enemyUnits[i][0] != this.cursorX || this.enemyUnits[i][1] != this.cursorY)) {
						this.drawUnitSprite(this.enemyUnits[i][0] - this.cameraX, this.enemyUnits[i][1] - this.cameraY, screen.gameScreen.generals[this.enemyUnits[i][2]].unit.type, true, this.enemyUnits[i][3]);
					}
				}
				
				this.animateEnemyMove();
				break;
			case STATE_RESULT_CHOOSE:
			case STATE_RESULT:
				this.drawUnits(false);
				
				String terrainLbl = screen.gameData.battleTexts[12];
				// battleTexts[12] holds 3 characters per terrain. Terrain 2 reads characters 6 to 8,
				// so the string needs at least 12 characters.
				screen.drawTextBox(screen.gameData.battleTexts[13] + terrainLbl.substring(this.playerTerrain*3, this.playerTerrain*3+3), 0, screenHeight - 20, screenWidth, 15);
				
				// While choosing, the player's stats go in the left panel and the target's in the
				// right panel.
				if (this.state == STATE_RESULT_CHOOSE) {
					this.drawUnitStats(this.playerUnits, this.playerIndex, false);
					this.drawUnitStats(this.enemyUnits, this.targetIndex, true);
					
					// Draws four formation slots 46 pixels apart, one per playerTerrain value 0 to
					// 3. The first three use sprite columns 0, 21 and 42 of lineup3Image; the
					// fourth reuses column 21 through drawImageRegion with the 8192 transform
					// argument.
					for (int i = 0; i < 4; i++) {
						screen.drawImage(4+i*46, 88, screen.mainMenu.lineup1Image.getWidth(), screen.mainMenu.lineup1Image.getHeight(), 0, 0, screen.mainMenu.lineup1Image);
						if (i != 3) {
							screen.drawImage(8+i*46, 94, (screen.mainMenu.lineup3Image.getWidth()/3), screen.mainMenu.lineup3Image.getHeight(), i*21, 0, screen.mainMenu.lineup3Image);
						} else {
							screen.drawImageRegion(8+i*46, 94, (screen.mainMenu.lineup3Image.getWidth()/3), screen.mainMenu.lineup3Image.getHeight(), 21, 0, screen.mainMenu.lineup3Image, 8192);
						}
					}
					
					// Overlays the highlight frame on the slot of the formation now selected with
					// the left and right keys.
					screen.drawImage(4+this.playerTerrain*46, 88, screen.mainMenu.lineup1Image.getWidth(), screen.mainMenu.lineup1Image.getHeight(), 0, 0, screen.mainMenu.lineup2Image);
				}
				
				if (this.state == STATE_RESULT) {
					// Each frame slides the fight icon one step toward the target; after four
					// calls animateAttackMove resolves the attack and switches to START_BATTLE.
					this.animateAttackMove(this.cursorX, this.cursorY, this.enemyUnits[this.targetIndex][0], this.enemyUnits[this.targetIndex][1]);
				}
				
				break;
			case STATE_DEAD_WAIT:
				// Living units are drawn except those just killed; drawBattleInfo draws the killed
				// ones blinking.
				for(int i = 0; i < this.playerUnits.length; i++) {
					if (this.playerUnits[i][4] == 0 && this.playerUnits[i][2] != this.killed[0]) {
						this.drawUnitSprite(this.playerUnits[i][0] - this.cameraX, this.playerUnits[i][1] - this.cameraY, screen.gameScreen.generals[this.playerUnits[i][2]].unit.type, false, this.playerUnits[i][3]);
					}
				}
				
				for(int i = 0; i < this.enemyUnits.length; i++) {
					if (this.enemyUnits[i][4] == 0 && this.enemyUnits[i][2] != this.killed[1]) {
						this.drawUnitSprite(this.enemyUnits[i][0] - this.cameraX, this.enemyUnits[i][1] - this.cameraY, screen.gameScreen.generals[this.enemyUnits[i][2]].unit.type, false, this.enemyUnits[i][3]);
					}
				}
				
				if (this.killed != null) {
					this.drawBattleInfo();
				}
				
				// After the blink period, the killed general's row on each side gets its dead
				// flag, found by general index, and nextPhase checks for a win or a loss.
				if (this.frame > 10) {
					this.frame = 0;
					
					if (this.killed[0] != -1) {
						for(int i = 0; i < this.playerUnits.length; i++) {
							if (this.playerUnits[i][2] == this.killed[0]) {
								this.playerUnits[i][4] = 1;
								break;
							}
						}
					}
					
					if (this.killed[1] != -1) {
						for(int i = 0; i < this.enemyUnits.length; i++) {
							if (this.enemyUnits[i][2] == this.killed[1]) {
								this.enemyUnits[i][4] = 1;
								break;
							}
						}
					}
					
					this.nextPhase();
				}
				break;
			case STATE_CITY_PRE:
				// Entered from menu option 2 with lastResult false: frames 0 to 9 show text 14,
				// then a phase-specific message until frame 20, then finishAction.
				if (this.frame < 10) {
					screen.gameScreen.drawTextPanel(screen.gameData.battleTexts[14], false);
				} else {
					if (!this.playerPhase) {
						// enemy phase
						if (this.frame < 20) {
							String text = screen.gameData.battleTexts[18];
							if (this.canSupply) {
								text+= screen.gameScreen.cities[screen.gameScreen.targetCity-1].name + screen.gameData.battleTexts[17];
							}
							screen.gameScreen.drawTextPanel(text, false);
						} else {
							this.finishAction();
						}
					} else {
						// pendingTarget is a playerUnits row index from pickTarget, or -1 when no
						// general was chosen, in which case the battle ends at once.
						if (this.pendingTarget == -1) {
							this.finishAction();
						} else {
							// player phase
							if (this.frame < 20) {
								screen.gameScreen.drawTextPanel(screen.gameScreen.generals[this.playerUnits[this.pendingTarget][2]].name + screen.gameData.battleTexts[15], false);
							} else {
								this.finishAction();
							}
						}
					}
				}
				break;
		}
	}
	
	/**
	 * Player units always use the animated frames; only the enemy side follows the animate flag.
	 */
	public void drawUnits(boolean animate) {
		for(int i = 0; i < this.playerUnits.length; i++) {
			if (this.playerUnits[i][4] == 0) {
				this.drawUnitSprite(this.playerUnits[i][0] - this.cameraX, this.playerUnits[i][1] - this.cameraY, screen.gameScreen.generals[this.playerUnits[i][2]].unit.type, true, this.playerUnits[i][3]);
			}
		}
		
		for(int i = 0; i < this.enemyUnits.length; i++) {
			if (this.enemyUnits[i][4] == 0) {
				this.drawUnitSprite(this.enemyUnits[i][0] - this.cameraX, this.enemyUnits[i][1] - this.cameraY, screen.gameScreen.generals[this.enemyUnits[i][2]].unit.type, animate, this.enemyUnits[i][3]);
			}
		}
	}
	
	/**
	 * Skips the unit standing on the cursor tile so that a caller can draw it separately, for
	 * example blinking.
	 */
	public void drawUnitsExceptCursor() {
		for(int i = 0; i < this.playerUnits.length; i++) {
			if (this.playerUnits[i][4] == 0 && (this.playerUnits[i][0] != this.cursorX || this.playerUnits[i][1] != this.cursorY)) {
				this.drawUnitSprite(this.playerUnits[i][0] - this.cameraX, this.playerUnits[i][1] - this.cameraY, screen.gameScreen.generals[this.playerUnits[i][2]].unit.type, false, this.playerUnits[i][3]);
			}
		}
		
		for(int i = 0; i < this.enemyUnits.length; i++) {
			if (this.enemyUnits[i][4] == 0 && (this.enemyUnits[i][0] != this.cursorX || this.enemyUnits[i][1] != this.cursorY)) {
				this.drawUnitSprite(this.enemyUnits[i][0] - this.cameraX, this.enemyUnits[i][1] - this.cameraY, screen.gameScreen.generals[this.enemyUnits[i][2]].unit.type, false, this.enemyUnits[i][3]);
			}
		}
	}
	
	/**
	 * Applies the outcome to the shared game state and then switches back to the game screen; it
	 * should run only once per battle, since it flips ownership and starts a screen change.
	 */
	public void finishAction() {
		// Restarts the game screen's own frame counter so that its next state begins from zero.
		screen.gameScreen.frame = 0;
		
		if (this.playerPhase) {
			// Only a player win in the player phase with capture allowed changes ownership; in
			// every other player-phase case the city stays as it is.
			if (this.lastResult) {
				if (canCapture) {
                    // player takes city
                    screen.gameScreen.cities[screen.gameScreen.targetCity-1].faction = screen.gameScreen.playerFaction;
                    for (int i = 0; i < this.playerUnits.length; i++) {
                    	if (this.playerUnits[i][4] == 0) {
                    		// Surviving player generals take their cityId from the first enemy
                    		// row's general, whether that row is alive or not.
                    		screen.gameScreen.generals[this.playerUnits[i][2]].cityId = screen.gameScreen.generals[this.enemyUnits[0][2]].cityId;
                    	}
                    }         
                }
			}
			
			screen.gameScreen.state = 1;
			
			// City generals are reloaded for cityIndex only when the turn count on the game screen
			// is not zero.
			if (screen.gameScreen.turns != 0) {
				screen.gameScreen.loadCityGenerals(screen.gameScreen.cityIndex);
			}
		} else {
            // enemy phase
            if (this.canSupply) {
            	// In the enemy phase with supply set, a player defeat gives the target city to the
            	// attacking city's faction and moves the surviving enemy generals to the cityId of
            	// the first player row's general.
            	if (!lastResult) {
            		screen.gameScreen.cities[screen.gameScreen.targetCity-1].faction = screen.gameScreen.cities[screen.gameScreen.cityIndex-1].faction;
                    for (int i = 0; i < this.enemyUnits.length; i++) {
                    	if (this.enemyUnits[i][4] == 0) {
                    		screen.gameScreen.generals[this.enemyUnits[i][2]].cityId = screen.gameScreen.generals[this.playerUnits[0][2]].cityId;
                    	}
                    } 
                }
            } else {
            	// Without supply, the target city's generals are reloaded instead, whatever the
            	// result.
            	screen.gameScreen.loadCityGenerals(screen.gameScreen.targetCity);
            }
            
            screen.gameScreen.state = 14;
        }
		
		// Hands control from this battle to the game screen through the screen manager.
		screen.screenManager.start(this, screen.gameScreen, true);
	}

	/**
	 * Every living player unit's soldiers are set back to 100. In the player phase with more than one
	 * unit, there is a 1-in-3 chance that a living unit's row is marked with faction -1 and its
	 * index returned. Otherwise it returns -1.
	 */
	public byte pickTarget() {
		int aliveCount = 0;
		for(int i = 0; i < this.playerUnits.length; i++) {
			if (this.playerUnits[i][4] == 0) {
				aliveCount++;
				screen.gameScreen.generals[this.playerUnits[i][2]].unit.soldiers = 100;
			}
		}
		
		// In the enemy phase every living player general gets faction -1 and nothing is returned
		// but -1; the second count is not used afterwards.
		if (!this.playerPhase) {
			
			for(int i = 0; i < this.playerUnits.length; i++) {
				if (this.playerUnits[i][4] == 0) {
					aliveCount++;
					screen.gameScreen.generals[this.playerUnits[i][2]].faction = -1;
				}
			}
		} else {
			// Example of the walk below: rows dead, alive, alive give aliveCount 2; with x = 0,
			// row 0 is dead so x becomes 1, row 1 is alive, and x = 1 is the first living row.
			int x = screen.randomInt(0, aliveCount - 1);
			// x counts living units; each dead row up to it moves it one row on.
			for (int i = 0; i <= x; i++) {
				if (this.playerUnits[i][4] == 1) {
					x++;
				}
			}
			// With one living unit no general is picked, whatever the roll.
			if (aliveCount > 1) {
				int killTest = screen.randomInt(0, 2);
				if (killTest == 0) {
					screen.gameScreen.generals[this.playerUnits[x][2]].faction = -1;
					return (byte)x;
				}
			}
		}
		
		return -1;
	}
	
	public void drawBattleInfo() {
		// Killed units blink by being drawn only on even frames, and the loss message goes in the
		// bottom box for the player side.
		if (this.killed[0] != -1) {
			for(int i = 0; i < this.playerUnits.length; i++) {
				if (this.playerUnits[i][4] == 0 && this.playerUnits[i][2] == this.killed[0]) {
					if ((this.frame % 2) == 0) {
						this.drawUnitSprite(this.playerUnits[i][0] - this.cameraX, this.playerUnits[i][1] - this.cameraY, screen.gameScreen.generals[this.playerUnits[i][2]].unit.type, true, this.playerUnits[i][3]);
					}
				}
			}
				
			screen.drawTextBox(screen.gameScreen.generals[this.killed[0]].name + screen.gameData.battleTexts[0], 0, screenHeight - 20, screenWidth, 15);
		}
		
		// The enemy side's loss message goes in the top box, so both messages can show at once
		// when both sides lose a general.
		if (this.killed[1] != -1) {
			for(int i = 0; i < this.enemyUnits.length; i++) {
				if (this.enemyUnits[i][4] == 0 && this.enemyUnits[i][2] == this.killed[1]) {
					if ((this.frame % 2) == 0) {
						this.drawUnitSprite(this.enemyUnits[i][0] - this.cameraX, this.enemyUnits[i][1] - this.cameraY, screen.gameScreen.generals[this.enemyUnits[i][2]].unit.type, true, this.enemyUnits[i][3]);
					}
				}
			}
			
			screen.drawTextBox(null, 0, 0, screenWidth, 15);
			
			int labelOffsetX = screenWidth - 74;
			if (screen.gameScreen.generals[this.killed[1]].name.length() > 2) {
				labelOffsetX = screenWidth - 86;
			}
			
			screen.drawTextBox(screen.gameScreen.generals[this.killed[1]].name + screen.gameData.battleTexts[0], 0, 0, screenWidth, 15);
		}
	}
	
	public void drawBattleAnimation() {
		// animFrame drives the formation positions; it follows frame except during the hold set up
		// below.
		this.animFrame = this.frame;
		
		// The background strip is 59 pixels wide and is tiled three times across the screen.
		final int battlePlatform = 59;
		for (int i = 0; i < 3; i++) {
			screen.graphics.drawImage(screen.mainMenu.fightBkImage, i*battlePlatform, 0, 0);
		}
		
		// From frame 18 the losses are shown, multiplied by 100 to give soldier counts.
		if (this.frame > 17) {
			screen.drawTextBox(null, 0, 0, screenWidth, 15);
			// Losses are shown as damage times 100, in the same units as soldiers. The top line shows
			// the enemy side and the bottom line the player side.
			screen.graphics.drawString(screen.gameData.battleTexts[1] + (this.damageDealt[1] * 100) + screen.gameData.battleTexts[3], screenWidth/2, 1, Graphics.HCENTER | Graphics.TOP);
			screen.drawTextBox(screen.gameData.battleTexts[2] + (this.damageDealt[0] * 100) + screen.gameData.battleTexts[3], 0, screenHeight - 20, screenWidth, 15);
		}
		
		// After frame 33 the exchange ends: with no general killed play goes on through nextPhase,
		// otherwise DEAD_WAIT flags the dead rows first.
		if (this.frame > 33) {
			this.frame = 0;
			
			if (this.killed[0] == -1 && this.killed[1] == -1) {
				this.nextPhase();
			} else {
				this.state = STATE_DEAD_WAIT;
			}
			
			return;
		}
		
		final int STEP_SIZE = 10;
		
		// Frames 1 to 4 move the formations, frames 5 to 10 hold them at animFrame 5, and at frame
		// 11 frame is set back to 5 once, so the advance resumes smoothly from the held position.
		if (!this.animStarted) {
			if (this.frame > STEP_SIZE) {
				this.frame = STEP_SIZE/2;
				this.animFrame = STEP_SIZE/2;
				this.animStarted = true;
			} else {
				if (this.frame > 4) {
					this.animFrame = STEP_SIZE/2;
				}
			}
		}
		
		// animTick counts frames after frame 14 and drives the flight of the lost rows.
		if (this.frame > (STEP_SIZE + 4)) {
			this.animTick++;
		}
		
		// Rows marked as losses are thrown back from where they stood: attackers drift left and
		// defenders right by animTick/5, while y rises by 4 - tick²/50, so they climb for the
		// first 14 ticks and fall after; at tick 20 they drop 4 pixels per frame.
		for(int i = 9; i >= 0; i--) {
			// Lost rows are not drawn on frames that are multiples of 5, which makes them flicker.
			if (this.frame > (STEP_SIZE + 4) && (this.frame % 5) != 0) {
				if (this.hasAttackIcon[i]) {
					// Zero marks a position not set yet, so each lost row starts where its
					// formation column stood in that frame.
					if (this.attackIconX[i] == 0) {
						// Attacker x is animFrame²/4 plus 5 pixels per formation offset: at
						// animFrame 20 with offset 8 that is 100 + 40 = 140.
						this.attackIconX[i] = ((this.animFrame * this.animFrame)/4) + this.attackBonus[i]*5;
					}
					
					if (this.attackIconY[i] == 0) {
						this.attackIconY[i] = 50+i*10;
					}
					
					this.attackIconX[i] = this.attackIconX[i] - (this.animTick / 5);
					this.attackIconY[i] = this.attackIconY[i] - (4 - (this.animTick*this.animTick)/50);
					
					screen.drawImageRegion(this.attackIconX[i], this.attackIconY[i], 24, 24, 0, 0, screen.mainMenu.mapImage, 8192);
				}
				
				if (this.hasDefendIcon[i]) {
					if (this.defendIconX[i] == 0) {
						// Defenders advance leftward from screenWidth-20 by 5 pixels per offset
						// plus animFrame²/7.
						this.defendIconX[i] = screenWidth-20 - (this.defenseBonus[i]*5) - (((this.animFrame * this.animFrame)/7));
					}
					
					if (this.defendIconY[i] == 0) {
						this.defendIconY[i] = 50+i*10;
					}
					
					this.defendIconX[i] = this.defendIconX[i] + (this.animTick / 5);
					this.defendIconY[i] = this.defendIconY[i] - (4 - (this.animTick*this.animTick)/50);
					
					screen.drawImage(this.defendIconX[i], this.defendIconY[i], 24, 24, 24*26, 0, screen.mainMenu.mapImage);
				}
			}
		}
		
		// Every occupied row (bonus not -1) is drawn in its formation position, alternating
		// between two sprite columns every two frames; after frame 14 rows already flying off are
		// left out.
		for(int i = 0; i < 10; i++) {
			if (this.frame > (STEP_SIZE + 4)) {
				if (((this.frame/2) % 2) == 0) {
					if (!this.hasAttackIcon[i] && this.attackBonus[i] != -1) {
						// 26 - type maps types 20, 22 and 24 to player columns 6, 4 and 2, and
						// 25 - type to 5, 3 and 1. These match the player frames in
						// drawUnitSprite.
						screen.drawImageRegion(((this.animFrame * this.animFrame)/4) + this.attackBonus[i]*5, 50+i*10, 24, 24, 24*(26-screen.gameScreen.generals[this.playerGeneral].unit.type), 0, screen.mainMenu.mapImage, 8192);
					}
					
					if (!this.hasDefendIcon[i] && this.defenseBonus[i] != -1) {
						// Enemy columns are type and type+1, matching the enemy frames in
						// drawUnitSprite.
						screen.drawImage(screenWidth-20 - (this.defenseBonus[i]*5) - (((this.animFrame * this.animFrame)/7)), 50+i*10, 24, 24, 24*(screen.gameScreen.generals[this.enemyGeneral].unit.type), 0, screen.mainMenu.mapImage);
					}
				} else {
					if (!this.hasAttackIcon[i] && this.attackBonus[i] != -1) {
						screen.drawImageRegion(((this.animFrame * this.animFrame)/4) + this.attackBonus[i]*5, 50+i*10, 24, 24, 24*(25-screen.gameScreen.generals[this.playerGeneral].unit.type), 0, screen.mainMenu.mapImage, 8192);
					}
					
					if (!this.hasDefendIcon[i] && this.defenseBonus[i] != -1) {
						screen.drawImage(screenWidth-20 - (this.defenseBonus[i]*5) - (((this.animFrame * this.animFrame)/7)), 50+i*10, 24, 24, 24*(screen.gameScreen.generals[this.enemyGeneral].unit.type + 1), 0, screen.mainMenu.mapImage);
					}
				}
			} else {
				if (((this.frame/2) % 2) == 0) {
					if (this.attackBonus[i] != -1) {
						screen.drawImageRegion(((this.animFrame * this.animFrame)/4) + this.attackBonus[i]*5, 50+i*10, 24, 24, 24*(26-screen.gameScreen.generals[this.playerGeneral].unit.type), 0, screen.mainMenu.mapImage, 8192);
					}
					
					if (this.defenseBonus[i] != -1) {
						screen.drawImage(screenWidth-20 - (this.defenseBonus[i]*5) - (((this.animFrame * this.animFrame)/7)), 50+i*10, 24, 24, 24*(screen.gameScreen.generals[this.enemyGeneral].unit.type), 0, screen.mainMenu.mapImage);
					}
				} else {
					if (this.attackBonus[i] != -1) {
						screen.drawImageRegion(((this.animFrame * this.animFrame)/4) + this.attackBonus[i]*5, 50+i*10, 24, 24, 24*(25-screen.gameScreen.generals[this.playerGeneral].unit.type), 0, screen.mainMenu.mapImage, 8192);
					}
					
					if (this.defenseBonus[i] != -1) {
						screen.drawImage(screenWidth-20 - (this.defenseBonus[i]*5) - (((this.animFrame * this.animFrame)/7)), 50+i*10, 24, 24, 24*(screen.gameScreen.generals[this.enemyGeneral].unit.type + 1), 0, screen.mainMenu.mapImage);
					}
				}
			}
		}
		
	}
	
	/**
	 * Decides what follows an exchange or a finished turn: the battle result when a side has no
	 * living unit, otherwise the same side continues or the turn passes.
	 */
	public void nextPhase() {
		int playerAliveIndex = -1;
		
		for(int i = 0; i < this.playerUnits.length; i++) {
			if (this.playerUnits[i][4] == 0) {
				playerAliveIndex = i;
				break;
			}
		}
		
		// The player side is checked first, so when both sides are wiped out in the same exchange
		// the player loses.
		if (playerAliveIndex == -1) {
			// player loss
			this.lastResult = false;
			this.state = STATE_CITY_RESULT;
			return;
		}
		
		int enemyAliveIndex = -1;
		
		for(int i = 0; i < this.enemyUnits.length; i++) {
			if (this.enemyUnits[i][4] == 0) {
				enemyAliveIndex = i;
				break;
			}
		}
		
		if (enemyAliveIndex == -1) {
			// player win
			this.lastResult = true;
			this.state = STATE_CITY_RESULT;
			return;
		}
		
		if (this.playerTurn) {
			// With no points left the turn goes to the enemy through the PLAYER_MOVE camera pan,
			// with playerTurn now false.
			if (this.actionPoints <= 0) {
				this.playerTurn = false;
				this.frame = 0;
				this.state = STATE_PLAYER_MOVE;
			} else {
				if (this.playerUnits[this.playerIndex][4] == 1) {
					int next = 0;
					
					for (int i = 0; i < this.playerUnits.length; i++) {
						if (this.playerUnits[i][4] == 0) {
							next = i;
							break;
						}
					}
					
					if (next == this.playerIndex) {
						// loss
						this.lastResult = false;
						this.state = STATE_CITY_RESULT;
						return;
					}
					
					this.playerIndex = next;
				}

				// The camera and cursor go back to the active unit so the player can pick the next
				// action.
				this.centerCameraOn(this.playerUnits[this.playerIndex][0], this.playerUnits[this.playerIndex][1]);
				this.state = STATE_STRAT_MAP;
			}
		} else {
			// The enemy keeps acting while it has points; each ENEMY_MOVE step takes the next
			// unmoved enemy.
			if (this.actionPoints <= 0) {
				this.playerTurn = true;
				this.frame = 0;
				this.state = STATE_PLAYER_MOVE;
			} else {
				this.frame = 0;
				this.state = STATE_ENEMY_MOVE;
			}
		}
	}
	
	/**
	 * Fills neighborTiles with up, down, left and right: a positive tile cost for free tiles, -1
	 * where a living player unit stands and -2 where a living enemy stands. tiles is indexed
	 * [row][column] with row = y / TILE_SIZE; cursor (48, 24) reads tiles[0][2] for up.
	 */
	public void computeNeighborTiles() {
		
		// At a map edge the cursor's own tile cost is used, since there is no neighbour;
		// scrollCamera's bounds test keeps the cursor from moving off the map.
		if ((this.cursorY / TILE_SIZE) == 0) {
			this.neighborTiles[0] = this.tiles[0][this.cursorX / TILE_SIZE].length;
		} else {
			this.neighborTiles[0] = this.tiles[(this.cursorY / TILE_SIZE) - 1][this.cursorX / TILE_SIZE].length;
		}
			
		if ((this.cursorY / TILE_SIZE) == (this.tiles.length - 1)) {
			this.neighborTiles[1] = this.tiles[this.cursorY / TILE_SIZE][this.cursorX / TILE_SIZE].length;
		} else {
			this.neighborTiles[1] = this.tiles[(this.cursorY / TILE_SIZE) + 1][this.cursorX / TILE_SIZE].length;
		}
	
		if ((this.cursorX / TILE_SIZE) == 0) {
			this.neighborTiles[2] = this.tiles[this.cursorY / TILE_SIZE][0].length;
		} else {
			this.neighborTiles[2] = this.tiles[this.cursorY / TILE_SIZE][(this.cursorX / TILE_SIZE) - 1].length;
		}
		
		if ((this.cursorX / TILE_SIZE) == (this.tiles[0].length - 1)) {
			this.neighborTiles[3] = this.tiles[this.cursorY / TILE_SIZE][this.cursorX / TILE_SIZE].length;
		} else {
			this.neighborTiles[3] = this.tiles[this.cursorY / TILE_SIZE][(this.cursorX / TILE_SIZE) + 1].length;
		}
		
		for (int i = 0; i < this.playerUnits.length; i++) {
			if (this.playerUnits[i][4] == 0) {
				// The unit on the cursor tile itself is skipped so it does not block its own
				// moves.
				if (this.playerUnits[i][0] != this.cursorX || this.playerUnits[i][1] != this.cursorY) {
					if (this.playerUnits[i][1] == this.cursorY - TILE_SIZE && this.playerUnits[i][0] == this.cursorX) {
						this.neighborTiles[0] = -1;
					} else if (this.playerUnits[i][1] == this.cursorY + TILE_SIZE && this.playerUnits[i][0] == this.cursorX) {
						this.neighborTiles[1] = -1;
					} else if (this.playerUnits[i][0] == this.cursorX - TILE_SIZE && this.playerUnits[i][1] == this.cursorY) {
						this.neighborTiles[2] = -1;
					} else if (this.playerUnits[i][0] == this.cursorX + TILE_SIZE && this.playerUnits[i][1] == this.cursorY) {
						this.neighborTiles[3] = -1;
					}
				}
			}
		}
		
		for (int i = 0; i < this.enemyUnits.length; i++) {
			if (this.enemyUnits[i][4] == 0) {
				if (this.enemyUnits[i][1] == this.cursorY - TILE_SIZE && this.enemyUnits[i][0] == this.cursorX) {
					this.neighborTiles[0] = -2;
				} else if (this.enemyUnits[i][1] == this.cursorY + TILE_SIZE && this.enemyUnits[i][0] == this.cursorX) {
					this.neighborTiles[1] = -2;
				} else if (this.enemyUnits[i][0] == this.cursorX - TILE_SIZE && this.enemyUnits[i][1] == this.cursorY) {
					this.neighborTiles[2] = -2;
				} else if (this.enemyUnits[i][0] == this.cursorX + TILE_SIZE && this.enemyUnits[i][1] == this.cursorY) {
					this.neighborTiles[3] = -2;
				}
			}
		}	
	}
	
	/**
	 * Moves the active enemy one path point every 3 frames, stopping one tile short of the target.
	 * With a 4-point path it stands on points 0, 1 and 2 during frames 0 to 8, and from frame 9 it
	 * plays the attack slide from point 2 toward point 3.
	 */
	public void animateEnemyMove() {
		if ((this.frame / 3) < this.path.length - 1) {
			this.enemyUnits[this.enemyIndex][0] = this.path[this.frame / 3][0];
			this.enemyUnits[this.enemyIndex][1] = this.path[this.frame / 3][1];
			// centerCameraOn also moves the cursor, which is how render hides this unit's old
			// copy.
			this.centerCameraOn(this.enemyUnits[this.enemyIndex][0], this.enemyUnits[this.enemyIndex][1]);
			this.drawUnitSprite(this.enemyUnits[this.enemyIndex][0] - this.cameraX, this.enemyUnits[this.enemyIndex][1] - this.cameraY, screen.gameScreen.generals[this.enemyUnits[this.enemyIndex][2]].unit.type, true, this.enemyUnits[this.enemyIndex][3]);
    	} else {
    		this.drawUnitSprite(this.enemyUnits[this.enemyIndex][0] - this.cameraX, this.enemyUnits[this.enemyIndex][1] - this.cameraY, screen.gameScreen.generals[this.enemyUnits[this.enemyIndex][2]].unit.type, true, this.enemyUnits[this.enemyIndex][3]);
    		this.animateAttackMove(this.path[this.path.length-2][0], this.path[this.path.length-2][1], this.path[this.path.length-1][0], this.path[this.path.length-1][1]);
        }
	}
	
	/**
	 * Returns {damage to d, damage to a}, both in slots of 100 and floored at 0. Example: attacker
	 * soldiers 300, attack 5, terrain 1 (+150), strength 80, defender intelligence 60, roll 0
	 * gives (15 + 150 + 160 - 120) / 100 = 2.
	 */
	public byte[] calcDamage(byte a, byte d) {
		byte[] r = new byte[2];
		
		byte specialMod = 0;
		
		int terrainMod = 0;
		
		int strengthMod = 0;
		int intelligenceMod = 0;
		
		int strengthMod2 = 0;
		int intelligenceMod2 = 0;
		
 
		// Type 20 against type 22, and type 22 against type 24, add the attacker's defense to its
		// attack multiplier; other pairs add nothing.
		switch(screen.gameScreen.generals[a].unit.type) {
		case 20: 
			if (screen.gameScreen.generals[d].unit.type == 22) {
				specialMod = screen.gameScreen.generals[a].unit.defense;
			}
			break;
		case 22: 
			if (screen.gameScreen.generals[d].unit.type == 24) {
				specialMod = screen.gameScreen.generals[a].unit.defense;
			}
			break;
		default: 
			break;
		}
		
		// The formation chosen by the attacking side sets the terrain bonus: playerTerrain on
		// player turns, enemyTerrain, left from the last attack() call, on enemy turns. A value
		// outside 0 to 3, such as -1, leaves terrainMod at 0.
		int c = 0;
		
		if (this.playerTurn) {
			c = this.playerTerrain;
		} else {
			c = this.enemyTerrain;
		}
		
		switch(c) {
		case 0: 
			terrainMod = 0;
			break;
		case 1: 
			terrainMod = 150;
			break;
		case 2: 
			terrainMod = 50;
			break;
		case 3: 
			terrainMod = 200;
			break;
		}
		
		// Only strength above 89 counts: 90 to 94 gives 1, 95 to 98 gives 2, and 99 gives 5 for
		// the attacker but 4 for the defender. Intelligence uses 1, 2 and 3 on both sides.
		if (screen.gameScreen.generals[a].strength == 99) {
			strengthMod = 5;
		} else if (screen.gameScreen.generals[a].strength > 94) {
			strengthMod = 2;
		} else if (screen.gameScreen.generals[a].strength > 89) {
			strengthMod = 1;
		}
		
		if (screen.gameScreen.generals[d].strength == 99) {
			strengthMod2 = 4;
		} else if (screen.gameScreen.generals[d].strength > 94) {
			strengthMod2 = 2;
		} else if (screen.gameScreen.generals[d].strength > 89) {
			strengthMod2 = 1;
		}
		
		if (screen.gameScreen.generals[a].intelligence == 99) {
			intelligenceMod = 3;
		} else if (screen.gameScreen.generals[a].intelligence > 94) {
			intelligenceMod = 2;
		} else if (screen.gameScreen.generals[a].intelligence > 89) {
			intelligenceMod = 1;
		}
		
		if (screen.gameScreen.generals[d].intelligence == 99) {
			intelligenceMod2 = 3;
		} else if (screen.gameScreen.generals[d].intelligence > 94) {
			intelligenceMod2 = 2;
		} else if (screen.gameScreen.generals[d].intelligence > 89) {
			intelligenceMod2 = 1;
		}
		
		// A unit under 300 soldiers widens both rolls: the attacker's upper bound rises from 1 to
		// 3 and the counter roll's lower bound falls from -1 to -3.
		int rangeSmallWeapon = 1;
		
		if (screen.gameScreen.generals[a].unit.soldiers < 300) {
			rangeSmallWeapon = 3;
		}
		
		r[0] = (byte)(
				( 
					( (screen.gameScreen.generals[a].unit.soldiers / 100) * (screen.gameScreen.generals[a].unit.attack + specialMod)) + 
					terrainMod + 
					((strengthMod - intelligenceMod2) * 100) + 
					screen.gameScreen.generals[a].strength * 2 - screen.gameScreen.generals[d].intelligence * 2 +
					(screen.randomInt(-1, rangeSmallWeapon) * 100)
				) / 100
			);
		
		
		if (r[0] < 0) {
			r[0] = 0;
		}
		
		// The counter uses terrainMod - 100 and no type bonus. Example: defender with 200 soldiers
		// and attack 4 (8), terrain 1 (+50), strength 70 (140), attacker intelligence 80 (-160),
		// roll 0 gives 38 / 100 = 0.
		r[1] = (byte)(
				( 
					(screen.gameScreen.generals[d].unit.soldiers / 100*screen.gameScreen.generals[d].unit.attack) + 
					(terrainMod-100) + 
					((strengthMod2- intelligenceMod) * 100) + 
					screen.gameScreen.generals[d].strength * 2 - screen.gameScreen.generals[a].intelligence * 2 +
					(screen.randomInt(-rangeSmallWeapon, 1) * 100)
				) / 100
			);
		
		if (r[1] < 0) {
			r[1] = 0;
		}
		
		return r;
	}
	
	/**
	 * Resolves one exchange. playerGeneral and enemyGeneral always hold the player-side and
	 * enemy-side general, whoever attacked. So killed[0] and damageDealt[0] always describe the
	 * player side, and index 1 the enemy side.
	 */
	public void attack(byte a, byte d) {
		byte[] damage = this.calcDamage(a, d);
		
		// Fresh arrays per exchange, so values from the previous fight cannot leak into this
		// animation or into DEAD_WAIT.
		this.damageDealt = new byte[2];
		this.killed = new byte[2];
		
		for(int i = 0; i < killed.length;i++) {
			this.killed[i] = -1;
		}
		
		byte attackerSlots = 0;
		byte defenderSlots = 0;
		
		if (this.playerTurn) {
			byte terrain = this.tiles[this.enemyUnits[this.targetIndex][1] / TILE_SIZE][this.enemyUnits[this.targetIndex][0] / TILE_SIZE].type;
			
			this.playerGeneral = a;
			this.enemyGeneral = d;
			
			// Strength is counted in slots of 100 soldiers. 300 soldiers are 3 slots, and that is
			// also how many animation columns the side gets.
			attackerSlots = (byte)(screen.gameScreen.generals[a].unit.soldiers / 100);
			defenderSlots = (byte)(screen.gameScreen.generals[d].unit.soldiers / 100);
			
			// Losses shown are capped at the side's slot count; the icon loops at the end need
			// this, because they can only mark occupied rows and would never finish asking for
			// more.
			if (damage[1] > attackerSlots) {
				this.damageDealt[0] = attackerSlots;
			} else {
				this.damageDealt[0] = damage[1];
			}
			
			if (damage[0] > defenderSlots) {
				this.damageDealt[1] = defenderSlots;
			} else {
				this.damageDealt[1] = damage[0];
			}
		} else {
			byte terrain = this.tiles[this.playerUnits[this.targetIndex][1] / TILE_SIZE][this.playerUnits[this.targetIndex][0] / TILE_SIZE].type;
			
			this.playerGeneral = d;
			this.enemyGeneral = a;
			
			this.damageDealt[0] = damage[0];
			this.damageDealt[1] = damage[1];
			
			attackerSlots = (byte)(screen.gameScreen.generals[d].unit.soldiers / 100);
			defenderSlots = (byte)(screen.gameScreen.generals[a].unit.soldiers / 100);
			
			if (damage[0] > attackerSlots) {
				this.damageDealt[0] = attackerSlots;
			} else {
				this.damageDealt[0] = damage[0];
			}
			
			if (damage[1] > defenderSlots) {
				this.damageDealt[1] = defenderSlots;
			} else {
				this.damageDealt[1] = damage[1];
			}
		}
		
		// Soldiers drop by the uncapped damage, so they can go below zero. Soldiers at or under zero
		// counts as killed and is reset to 100.
		screen.gameScreen.generals[a].unit.soldiers -= (damage[1] * 100);
		screen.gameScreen.generals[d].unit.soldiers -= (damage[0] * 100);
		
		if (screen.gameScreen.generals[this.playerGeneral].unit.soldiers <= 0) {
			screen.gameScreen.generals[this.playerGeneral].unit.soldiers = 100;
			screen.gameScreen.generals[this.playerGeneral].faction = -1;
			this.killed[0] = this.playerGeneral;
		}
		
		if (screen.gameScreen.generals[this.enemyGeneral].unit.soldiers <= 0) {
			screen.gameScreen.generals[this.enemyGeneral].unit.soldiers = 100;
			screen.gameScreen.generals[this.enemyGeneral].faction = -1;
			this.killed[1] = this.enemyGeneral;
		}
		
		// All animation state is rebuilt here, since drawBattleAnimation reads it on every frame
		// that follows.
		this.attackIconX = new int[10]; //only for animation
		this.defendIconX = new int[10]; //only for animation
		this.attackIconY = new int[10]; //only for animation
		this.defendIconY = new int[10]; //only for animation
		this.animTick = 0;
		this.attackIconCount = 0;
		this.defendIconCount = 0;
		this.frame = 0;
		this.animStarted = false;
		this.animFrame = 0;
		this.hasAttackIcon = new boolean[10];
		this.hasDefendIcon = new boolean[10];
		this.attackIconCount = 0;
		this.defendIconCount = 0;
		
		this.attackBonus = new int[10];
		this.defenseBonus = new int[10];
		
		// -1 marks an empty formation row; rows that get a value are the occupied ones.
		for (int i = 0; i < this.attackBonus.length; i++) {
			this.attackBonus[i] = -1;
			this.defenseBonus[i] = -1;
		}
		
		// Places one occupied row per player-side slot at random distinct rows out of ten, so a
		// side must have at most 10 slots (1000 soldiers) for this loop to finish. playerTerrain
		// sets the shape: 0 repeats 2, 8, 0, 6; 1 is a V (row 0 gets 8, row 4 gets 0, row 9 gets
		// 10); 2 a diagonal x*2; 3 peaks at rows 4 and 5.
		int test = 0;
		while(test != attackerSlots) {
			int x = screen.randomInt(0, 9);
			if (this.attackBonus[x] == -1) {
				switch(this.playerTerrain) {
					case 0:
						if ((x % 4) == 0) {
							this.attackBonus[x] = 2;
						} else if ((x % 4) == 1) {
							this.attackBonus[x] = 8;
						} else if ((x % 4) == 2) {
							this.attackBonus[x] = 0;
						} else if ((x % 4) == 3) {
							this.attackBonus[x] = 6;
						}
						break;
					case 1:
						if (x < 5) {
							this.attackBonus[x] = (4-x)*2;
						} else {
							this.attackBonus[x] = (x-4)*2;
						}
						break;
					case 2:
						this.attackBonus[x] = x*2;
						break;
					case 3:
						if (x < 5) {
							this.attackBonus[x] = x*2;
						} else {
							this.attackBonus[x] = (9-x)*2;
						}
						break;
				}
				
				test++;
			}
		}
		
		test = 0;
		// The enemy formation is drawn at random once per exchange, on the first row placed; with
		// zero enemy slots it stays -1, and that value also feeds the next enemy-turn calcDamage.
		this.enemyTerrain = -1;
		
		while(test != defenderSlots) {
			
			int x = screen.randomInt(0, 9);
			
			if (this.defenseBonus[x] == -1) {
				
				if (this.enemyTerrain == -1) {
					this.enemyTerrain = (byte)screen.randomInt(0, 3);
				}
				
				switch(this.enemyTerrain) {
					case 0:
						if ((x % 4) == 0) {
							this.defenseBonus[x] = 2;
						} else if ((x % 4) == 1) {
							this.defenseBonus[x] = 8;
						} else if ((x % 4) == 2) {
							this.defenseBonus[x] = 0;
						} else if ((x % 4) == 3) {
							this.defenseBonus[x] = 6;
						}
						break;
					case 1:
						if (x < 5) {
							this.defenseBonus[x] = (4-x)*2;
						} else {
							this.defenseBonus[x] = (x-4)*2;
						}
						break;
					case 2:
						this.defenseBonus[x] = x*2;
						break;
					case 3:
						if (x < 5) {
							this.defenseBonus[x] = x*2;
						} else {
							this.defenseBonus[x] = (9-x)*2;
						}
						break;
				}
				
				test++;
			}
		}
		
		test = 0;
		// Marks as many distinct occupied rows as the side lost slots; those rows fly off in the
		// animation instead of standing in formation.
		while(this.attackIconCount != this.damageDealt[0]) {
			int x = screen.randomInt(0, 9);
			if (!this.hasAttackIcon[x] && this.attackBonus[x] != -1) {
				this.hasAttackIcon[x] = true;
				this.attackIconCount++;
			}
		}

		while(this.defendIconCount != this.damageDealt[1]) {
			int x = screen.randomInt(0, 9);
			if (!this.hasDefendIcon[x] && this.defenseBonus[x] != -1) {
				this.hasDefendIcon[x] = true;
				this.defendIconCount++;
			}
		}
	}
	
	/**
	 * Returns the first living enemy row not yet used this turn and marks it used at once, or -1
	 * when none is left.
	 */
	public int nextUnmovedEnemy() {
		int next = -1;
		
		for (int i = 0; i < this.enemyUnits.length; i++) {
			if (this.enemyUnits[i][4] == 0 && !this.moved[i]) {
				next = i;
				this.moved[i] = true;
				break;
			}
		}
		
		return next;
	}
	
	public void enemyTurnStep() {
		byte target = -1;
		
		int w;
		int next = this.nextUnmovedEnemy();
		
		// All enemies have acted, so the turn goes back to the player through the camera pan.
		if (next == -1) {
			this.frame = 0;
			this.playerTurn = true;
			this.state = STATE_PLAYER_MOVE;
			
			return;
		}
		
		this.enemyIndex = next;
		
		this.centerCameraOn(this.enemyUnits[this.enemyIndex][0], this.enemyUnits[this.enemyIndex][1]);
		
		// chooseEnemyTarget returns a general index, so it is matched back to a living playerUnits
		// row to get targetIndex.
		target = this.chooseEnemyTarget();
		if (target != -1) {
			for (w = 0; w < this.playerUnits.length; w++) {
				if (this.playerUnits[w][4] == 0) {
					if (this.playerUnits[w][2] == target) {
						this.targetIndex = (byte)w;
						break;
					}
				}
			}
			
			this.frame = 0;
			// chooseEnemyTarget may have built this.path for another candidate last, so the path
			// is rebuilt for the chosen target before the move animation reads it.
			this.canReachTarget(target);
			// The path holds the start and the target tile, so the unit walks path.length - 2
			// tiles: a 5-point path costs 3 points, and the attack later costs 5 more.
			this.actionPoints = this.actionPoints - this.path.length + 2;
			this.state = STATE_ENEMY_MOVE_ANIM;
		} else {
			// No target: this enemy is already marked moved, so after the wait in render the next
			// enemy acts.
			this.frame = 0;
		}
	}
	
	/**
	 * Compares exact pixel coordinates against living units of both sides.
	 */
	public boolean isOccupied(int x, int y) {
		for (int w = 0; w < this.playerUnits.length; w++) {
			if (this.playerUnits[w][4] == 0) {
				if (this.playerUnits[w][0] == x && this.playerUnits[w][1] == y) {
					return true;
				}
			}
		}
		
		for (int w = 0; w < this.enemyUnits.length; w++) {
			if (this.enemyUnits[w][4] == 0) {
				if (this.enemyUnits[w][0] == x && this.enemyUnits[w][1] == y) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Builds an L-shaped path into this.path, horizontal first then vertical, and returns false if
	 * a tile between the start and the target is occupied. The target tile itself is not checked,
	 * since a unit stands there.
	 */
	public boolean canReachTarget(int target) {
		int targetIndex = 0;
		int turn = 0;
		
		for (int i = 0; i < this.playerUnits.length; i++) {
			if (this.playerUnits[i][4] == 0) {
				if (this.playerUnits[i][2] == target) {
					targetIndex = i;
					break;
				}
			}
		}
		
		// Length is the Manhattan distance in tiles plus one. Enemy (240, 96) to target (192, 48)
		// gives 2 + 2 + 1 = 5 points: (240,96), (216,96), (192,96), (192,72), (192,48).
		this.path = new int[(Math.abs(this.enemyUnits[enemyIndex][0] - this.playerUnits[targetIndex][0]) + Math.abs(this.enemyUnits[enemyIndex][1] - this.playerUnits[targetIndex][1]))/TILE_SIZE+1][2];
		
		this.path[0][0] = this.enemyUnits[enemyIndex][0];
        this.path[0][1] = this.enemyUnits[enemyIndex][1];
        
        for(int i = 1; i < this.path.length; i++) {
        	// turn counts horizontal steps taken; once the column matches the target, i - turn
        	// gives the number of vertical steps.
        	if (Math.abs(this.path[i-1][0] - this.playerUnits[targetIndex][0])/TILE_SIZE != 0) {
        		turn++;
        		
            	this.path[i][1] = this.enemyUnits[enemyIndex][1];
            	
            	if (this.enemyUnits[enemyIndex][0] > this.playerUnits[targetIndex][0]) {
            		this.path[i][0] = this.enemyUnits[enemyIndex][0] - i*TILE_SIZE;
            	} else {
            		this.path[i][0] = this.enemyUnits[enemyIndex][0] + i*TILE_SIZE;
            	}
            } else {
            	this.path[i][0] = this.path[turn][0];
            	
            	if (this.enemyUnits[enemyIndex][1] > this.playerUnits[targetIndex][1]) {
            		this.path[i][1] = this.enemyUnits[enemyIndex][1] - (i-turn)*TILE_SIZE;
            	} else if (this.enemyUnits[enemyIndex][1] < this.playerUnits[targetIndex][1]) {
            		this.path[i][1] = this.enemyUnits[enemyIndex][1] + (i-turn)*TILE_SIZE;
            	} else if (this.enemyUnits[enemyIndex][1] == this.playerUnits[targetIndex][1]) {
            		this.path[i][1] = this.enemyUnits[enemyIndex][1];
            	}
            }
        	
        	// The last point is the target's own tile, so it is excluded from the occupancy test.
        	if (i < this.path.length -1 && this.isOccupied(this.path[i][0], this.path[i][1])) {
        		return false;
        	}
        }
        
        return true;	
	}
	
	/**
	 * Builds the same L-shaped path as canReachTarget from (a, b) to (a2, b2), without occupancy
	 * checks, and returns it as a new array instead of storing it.
	 */
	public int[][] findPath(int a, int b, int a2, int b2) {
		int[][] path = null;	
		int turn = 0;
		int targetIndex = 0;
		
		path = new int[(Math.abs(a - a2) + Math.abs(b - b2))/TILE_SIZE+1][2];	
		path[0][0] = a;
        path[0][1] = b;
        
        for(int i = 1; i < path.length; i++) {
        	if (Math.abs(path[i-1][0] - a2)/TILE_SIZE != 0) {
        		turn++;
        		
            	path[i][1] = b;
            	
            	if (a > a2) {
            		path[i][0] = a - i*TILE_SIZE;
            	} else {
            		path[i][0] = a + i*TILE_SIZE;
            	}
            } else {
            	path[i][0] = path[turn][0];
            	
            	if (b > b2) {
            		path[i][1] = b - (i-turn)*TILE_SIZE;
            	} else if (b < b2) {
            		path[i][1] = b + (i-turn)*TILE_SIZE;
            	} else if (b == b2) {
            		path[i][1] = b;
            	}
            }
        }
        
        return path;
	}
	
	/**
	 * Picks a reachable living player general for the active enemy, or returns -1. The candidate
	 * array holds five entries.
	 */
	public byte chooseEnemyTarget() {
		byte[] targets = new byte[]{-1, -1, -1, -1, -1};
		int index = 0;
		int aliveCount = 0;
		
		for (int i = 0; i < this.enemyUnits.length; i++) {
			if (this.enemyUnits[i][4] == 0) {
				aliveCount++;
			}
		}
		
		// Reach is the points per living enemy plus a roll: 18 points and 3 living enemies give 6
		// plus -4 to 4. enemyTurnStep has found a living enemy, so aliveCount is at least 1 here.
		int range = (this.actionPoints / aliveCount) + screen.randomInt(-4, 4);
		
		for (int a = 0; a < this.playerUnits.length; a++) {
			if (this.playerUnits[a][4] == 0) {
				// Distance is the Manhattan distance in tiles, and it must be strictly less than
				// the range.
				if ((Math.abs(this.enemyUnits[this.enemyIndex][0] - this.playerUnits[a][0]) / TILE_SIZE + (Math.abs(this.enemyUnits[this.enemyIndex][1] - this.playerUnits[a][1]) / TILE_SIZE)) < range) {
					// Each call overwrites this.path, which is why enemyTurnStep builds it again
					// for the chosen target.
					if (this.canReachTarget(this.playerUnits[a][2])) {
						targets[index] = (byte)this.playerUnits[a][2];
						index++;
					}
				}
			}
		}
		
		// With two or more candidates, only the first two are compared, and the one with the lower
		// soldiers wins. A tie returns the second.
		if (index > 1) {
			for (int i = 0; i < targets.length; i++) {
				if (targets[i] != -1) {
					if (screen.gameScreen.generals[targets[i]].unit.soldiers < screen.gameScreen.generals[targets[i+1]].unit.soldiers) {
						return targets[i];
					} else {
						return targets[i+1];
					}
				}
			}
			
			return -1;
		} else {
			return targets[0];
		}
	}
	
	/**
	 * Ends the player's turn as a side effect when points are gone, even though it is called from
	 * drawing code; otherwise it shows the turn number and remaining points.
	 */
	public void drawTurnInfo() {
		if (this.actionPoints <= 0) {
			this.playerTurn = false;
			this.frame = 0;
			this.state = STATE_PLAYER_MOVE;
		} else {
			screen.drawTextBox(screen.gameData.battleTexts[4] + this.turnCount + screen.gameData.battleTexts[5] + this.actionPoints, 0, screenHeight - 20, screenWidth, 15);
		}
	}
	
	public void drawMoveArrows() {
		// A move arrow appears only for a free tile whose cost the remaining points cover; a fight
		// icon appears for an enemy tile when more than 4 points remain, matching the 5-point
		// attack cost.
		if (this.neighborTiles[0] > 0 && this.actionPoints >= this.neighborTiles[0]) {
			screen.drawImage(this.cursorX - this.cameraX, (this.cursorY - TILE_SIZE) - this.cameraY, 24, 24, 0, 0, screen.mainMenu.moveImage);
		} else if (this.neighborTiles[0] == -2 && this.actionPoints > 4) {
			screen.drawImage(this.cursorX - this.cameraX, (this.cursorY - TILE_SIZE) - this.cameraY, 24, 24, 0, 0, screen.mainMenu.fightImage);
		}
		
		if (this.neighborTiles[1] > 0 && this.actionPoints >= this.neighborTiles[1]) {
			screen.drawImage(this.cursorX - this.cameraX, (this.cursorY + TILE_SIZE) - this.cameraY, 24, 24, 0, 0, screen.mainMenu.moveImage);
		} else if (this.neighborTiles[1] == -2 && this.actionPoints > 4) {
			screen.drawImage(this.cursorX - this.cameraX, (this.cursorY + TILE_SIZE) - this.cameraY, 24, 24, 0, 0, screen.mainMenu.fightImage);
		}
		
		if (this.neighborTiles[2] > 0 && this.actionPoints >= this.neighborTiles[2]) {
			screen.drawImage((this.cursorX - TILE_SIZE) - this.cameraX, this.cursorY - this.cameraY, 24, 24, 0, 0, screen.mainMenu.moveImage);
		} else if (this.neighborTiles[2] == -2 && this.actionPoints > 4) {
			screen.drawImage((this.cursorX - TILE_SIZE) - this.cameraX, this.cursorY - this.cameraY, 24, 24, 0, 0, screen.mainMenu.fightImage);
		}
		
		if (this.neighborTiles[3] > 0 && this.actionPoints >= this.neighborTiles[3]) {
			screen.drawImage((this.cursorX + TILE_SIZE) - this.cameraX, this.cursorY - this.cameraY, 24, 24, 0, 0, screen.mainMenu.moveImage);
		} else if (this.neighborTiles[3] == -2 && this.actionPoints > 4) {
			screen.drawImage((this.cursorX + TILE_SIZE) - this.cameraX, this.cursorY - this.cameraY, 24, 24, 0, 0, screen.mainMenu.fightImage);
		}
	}
	
	

	/**
	 * cursorState comes from getCursorUnitState: 0 for an empty tile shows the command menu, 1 for
	 * a player unit shows its move arrows and stats, and 2 for an enemy shows the enemy's stats.
	 */
	public void drawMenu(int cursorState) {
		
		switch(cursorState) {
			case 0:
				// Panel height grows by 15 pixels per menu item, while items and the selection
				// arrow are laid out 20 pixels apart.
				screen.drawShadowText(null, screenWidth/2, -10, 68, 14+(screen.gameData.menuItems.length*15), 16, 4);
				screen.drawImage(screenWidth/2-2, 4+this.menuIndex*20, screen.mainMenu.arrow3Image.getWidth(), screen.mainMenu.arrow3Image.getHeight(), 0, 0, screen.mainMenu.arrow3Image);
				screen.drawTextBox(screen.gameData.battleTexts[4] + this.turnCount + screen.gameData.battleTexts[5] + this.actionPoints, 0, screenHeight - 20, screenWidth, 15);
				
				for(int i = 0; i < screen.gameData.menuItems.length; i++) {
				
					screen.graphics.drawString(screen.gameData.menuItems[i], screenWidth/2, 3+i*20-1, 0);
				}
	
				break;
			case 1:
				this.computeNeighborTiles();
				this.drawMoveArrows();
				
				// Zeroed after use, as in MOVE_CHOOSE, so the costs are always recomputed before
				// being read.
				for (int i = 0; i < this.neighborTiles.length; i++) {
					this.neighborTiles[i] = 0;
				}
				
				this.drawUnitInfo(this.playerUnits, this.playerIndex);
				break;
			case 2: {
				int index = 0;
				
				// Falls back to row 0 when no living enemy stands on the cursor.
				for (int i = 0; i < this.enemyUnits.length; i++) {
					if (this.enemyUnits[i][4] == 0 && this.enemyUnits[i][0] == this.cursorX && this.enemyUnits[i][1] == cursorY) {
						index = i;
						break;
					}
				}	
				
				this.drawUnitInfo(this.enemyUnits, index);
				break;
			}
		}
	}
	
	public void drawUnitInfo(int[][] units, int index) { 
		this.drawUnitSprite(units[index][0] - this.cameraX, units[index][1] - this.cameraY, screen.gameScreen.generals[units[index][2]].unit.type, true, units[index][3]);
		screen.drawTextBox(screen.gameData.battleTexts[4] + this.turnCount + screen.gameData.battleTexts[5] + this.actionPoints, 0, screenHeight - 20, screenWidth, 15);
		this.drawUnitStats(units, index, true);
	}
	
	/**
	 * A true player flag puts the panel in the right half of the screen, false puts it at the left
	 * edge.
	 */
	public void drawUnitStats(int[][] units, int index, boolean player) {
		int bX = screenWidth/2;
		int tX = screenWidth/2;
		
		if (!player) {
			bX = -10;
			tX = 7;
		}
		
		screen.drawShadowText(null, bX, -10, 68, 74, 16, 4);
		screen.graphics.drawString(screen.gameScreen.generals[units[index][2]].name, tX, 2, 0);
		screen.graphics.drawString(screen.gameData.battleTexts[6] + screen.gameScreen.generals[units[index][2]].strength, tX, 22, 0);
		screen.graphics.drawString(screen.gameData.battleTexts[7] + screen.gameScreen.generals[units[index][2]].intelligence, tX, 42, 0);
		screen.graphics.drawString(screen.gameScreen.generals[units[index][2]].unit.soldiers + screen.gameData.battleTexts[3], tX, 62, 0);
	}
	
	/**
	 * Draws only the tile rows and columns inside the camera window; drawX and drawY start at the
	 * negative offset of the first tile, so cameraX 30 gives startX 1 and drawX -6.
	 */
	public void drawTerrain() {
		int startX = (this.cameraX / TILE_SIZE);
		int endX = (this.cameraRight / TILE_SIZE);
		int startY = (this.cameraY / TILE_SIZE);
		int endY = (this.cameraBottom / TILE_SIZE);
		
		int drawX = startX*TILE_SIZE - this.cameraX;
		int drawY = startY*TILE_SIZE - this.cameraY;
		
		for(int i = startY; i < endY; i++) {
			int dx = drawX;
			for(int j = startX; j < endX; j++) {
				// The tile's type selects its 24-pixel column in the map sprite sheet.
				screen.drawImage(dx, drawY, 24, 24, 24*tiles[i][j].type, 0, screen.mainMenu.mapImage);
				dx += TILE_SIZE;
			}
			
			drawY+= TILE_SIZE;
		}
	}
	
	/**
	 * The path is rebuilt every frame and frame indexes it, so the camera moves one tile per
	 * frame; player true pans from the active enemy to the active player unit, false the other
	 * way.
	 */
	public void moveAlongPath(boolean player) {
		int[][] path = null;
		
		if (!player) {
			path = this.findPath(this.playerUnits[this.playerIndex][0], this.playerUnits[this.playerIndex][1], this.enemyUnits[this.enemyIndex][0], this.enemyUnits[this.enemyIndex][1]);
		} else {
			path = this.findPath(this.enemyUnits[this.enemyIndex][0], this.enemyUnits[this.enemyIndex][1], this.playerUnits[this.playerIndex][0], this.playerUnits[this.playerIndex][1]);
		}
		
		// Once frame passes the last point the pan ends and the turn banner starts with frame
		// reset.
		if (this.frame < path.length) {
			this.centerCameraOn(path[this.frame][0], path[this.frame][1]);
		} else {
			this.frame = 0;
			this.state = STATE_PHASE_WAIT;
		}
	}
	
	/**
	 * direction is the side value from the unit row: 0 draws player frames from columns 1 to 6
	 * through drawImageRegion with the 8192 transform argument, and 1 draws enemy frames from
	 * columns 20 to 25. Only types 20, 22 and 24 draw anything.
	 */
	public void drawUnitSprite(int x, int y, byte type, boolean move, int direction) {
		switch(direction) {
			case 0:
				// player
				switch(type) {
					case 20: 
						if (move) {
							// Moving units alternate between two frames, two frames each (frame %
							// 4 in 1 and 2, then in 0 and 3).
							if (this.frame % 4 == 1 || this.frame % 4 == 2) {
								screen.drawImageRegion(x, y, 24, 24, 24*6, 0, screen.mainMenu.mapImage, 8192);
							} else {
								screen.drawImageRegion(x, y, 24, 24, 24*5, 0, screen.mainMenu.mapImage, 8192);
							}
						} else {
							screen.drawImageRegion(x, y, 24, 24, 24*6, 0, screen.mainMenu.mapImage, 8192);
						}
						break;
					case 22: 
						if (move) {
							if (this.frame % 4 == 1 || this.frame % 4 == 2) {
								screen.drawImageRegion(x, y, 24, 24, 24*4, 0, screen.mainMenu.mapImage, 8192);
							} else {
								screen.drawImageRegion(x, y, 24, 24, 24*3, 0, screen.mainMenu.mapImage, 8192);
							}
						} else {
							screen.drawImageRegion(x, y, 24, 24, 24*4, 0, screen.mainMenu.mapImage, 8192);
						}
						break;
					case 24: 
						if (move) {
							if (this.frame % 4 == 1 || this.frame % 4 == 2) {
								screen.drawImageRegion(x, y, 24, 24, 24, 0, screen.mainMenu.mapImage, 8192);
							} else {
								screen.drawImageRegion(x, y, 24, 24, 24*2, 0, screen.mainMenu.mapImage, 8192);
							}
						} else {
							screen.drawImageRegion(x, y, 24, 24, 24, 0, screen.mainMenu.mapImage, 8192);
						}
						break;
				}
				break;
			case 1:
				// computer
				switch(type) {
					case 20: 
						if (move) {
							if (this.frame % 4 == 1 || this.frame % 4 == 2) {
								screen.drawImage(x, y, 24, 24, 24*20, 0, screen.mainMenu.mapImage);
							} else {
								screen.drawImage(x, y, 24, 24, 24*21, 0, screen.mainMenu.mapImage);
							}
						} else {
							screen.drawImage(x, y, 24, 24, 24*20, 0, screen.mainMenu.mapImage);
						}
						break;
					case 22: 
						if (move) {
							if (this.frame % 4 == 1 || this.frame % 4 == 2) {
								screen.drawImage(x, y, 24, 24, 24*22, 0, screen.mainMenu.mapImage);
							} else {
								screen.drawImage(x, y, 24, 24, 24*23, 0, screen.mainMenu.mapImage);
							}
						} else {
							screen.drawImage(x, y, 24, 24, 24*22, 0, screen.mainMenu.mapImage);
						}
						break;
					case 24: 
						if (move) {
							if (this.frame % 4 == 1 || this.frame % 4 == 2) {
								screen.drawImage(x, y, 24, 24, 24*25, 0, screen.mainMenu.mapImage);
							} else {
								screen.drawImage(x, y, 24, 24, 24*24, 0, screen.mainMenu.mapImage);
							}
						} else {
							screen.drawImage(x, y, 24, 24, 24*25, 0, screen.mainMenu.mapImage);
						}
						break;
				}
				break;
		}
	}
	
	
	
	/**
	 * In MOVE_CHOOSE the selected unit blinks, hidden when frame % 5 is 0, in place of the cursor
	 * box; elsewhere the cursor box alternates between two columns every 3 frames.
	 */
	public void drawCursor() {
		this.cursorCol = (short)(this.cursorX / TILE_SIZE);
		this.cursorRow = (short)(this.cursorY / TILE_SIZE);
		 
		if (this.state == STATE_MOVE_CHOOSE) {
			for (int i = 0; i < this.playerUnits.length; i++) {
				if (this.playerUnits[i][4] == 0) {
					if (this.playerUnits[i][0] == this.cursorX && this.playerUnits[i][1] == this.cursorY) {
						if (this.frame % 5 != 0) {
							this.drawUnitSprite(this.playerUnits[i][0] - this.cameraX, this.playerUnits[i][1] - this.cameraY, screen.gameScreen.generals[this.playerUnits[i][2]].unit.type, true, this.playerUnits[i][3]);
						}
						
						return;
					}
				}
			}
		} else {
			screen.drawImage(this.cursorX - this.cameraX, this.cursorY - this.cameraY, 24, 24, ((this.frame/3) % 2)*24, 0, screen.mainMenu.selectImage);
		}
	}
	
	/**
	 * Moves the cursor one tile in scrollDir, and in MOVE_CHOOSE the selected unit with it, then
	 * scrolls the camera when the cursor nears the edge of the 192 by 216 view. scrollStep must
	 * stay equal to TILE_SIZE, since computeNeighborTiles tests neighbours one TILE_SIZE away.
	 */
	public void scrollCamera() {
		switch(this.scrollDir) {
			case DIR_UP:
				if (this.cursorY > 0) {
					// playerIndex was set by getCursorUnitState when the menu found the unit under
					// the cursor, so the unit row moved is the one being steered.
					if (this.state == STATE_MOVE_CHOOSE) {
						//neighbor[0]
						if (this.neighborTiles[0] > 0 && this.actionPoints >= this.neighborTiles[0]) {
							// A free, affordable tile spends its cost and moves the unit, and the
							// cursor follows below.
							this.actionPoints-= this.neighborTiles[0];
							this.playerUnits[this.playerIndex][1] = this.cursorY - scrollStep;
						} else {
							// An enemy tile with at least 5 points selects that enemy row as the
							// target and opens formation choice; a blocked or unaffordable tile
							// just breaks, leaving cursor and camera unchanged.
							if (this.neighborTiles[0] == -2 && this.actionPoints >= 5) {
								for (int i = 0; i < this.enemyUnits.length; i++) {
									if (this.enemyUnits[i][4] == 0) {
										if (this.enemyUnits[i][0] == this.cursorX && this.enemyUnits[i][1] == this.cursorY - scrollStep) {
											this.targetIndex = (byte)i;
											break;
										}
									}
								}	
								
								this.state = STATE_RESULT_CHOOSE;
							}
							break;
						}
					}
					
					this.cursorY-= scrollStep;
				}
				
				// Scrolls up once the cursor is within one tile of the upper half, clamped at 0.
				if (this.cursorY - this.cameraY < (screenHeight/2 - TILE_SIZE)) {
					this.cameraY-= scrollStep;
					if (this.cameraY < 0) {
						this.cameraY = 0;
					}
					
					this.cameraBottom = (short)(this.cameraY + 216);
				}
				break;
			case DIR_DOWN:
				if (this.cursorY < this.mapHeight - (TILE_SIZE)) {
					if (this.state == STATE_MOVE_CHOOSE) {
						//neighbor[1]
						if (this.neighborTiles[1] > 0 && this.actionPoints >= this.neighborTiles[1]) {
							this.actionPoints-= this.neighborTiles[1];
							this.playerUnits[this.playerIndex][1] = this.cursorY + scrollStep;
						} else {
							if (this.neighborTiles[1] == -2 && this.actionPoints >= 5) {
								for (int i = 0; i < this.enemyUnits.length; i++) {
									if (this.enemyUnits[i][4] == 0) {
										if (this.enemyUnits[i][0] == this.cursorX && this.enemyUnits[i][1] == this.cursorY + scrollStep) {
											this.targetIndex = (byte)i;
											break;
										}
									}
								}	
								
								this.state = STATE_RESULT_CHOOSE;
							}
							break;
						}
					}
					
					this.cursorY+= scrollStep; 
				}
	
				if (this.cursorY - this.cameraY > (screenHeight / 2)) {
					this.cameraY+= scrollStep;
					// Past the lower limit the camera is set to mapHeight - 208, that is 216 minus
					// edgeMarginY 8.
					if (this.cameraY > mapHeight - 216) {
						this.cameraY = (short)(mapHeight - (216 - edgeMarginY));
					}
					
					this.cameraBottom = (short)(this.cameraY + 216);
				}
				break;
			case DIR_LEFT:
				if (this.cursorX > 0) {
					if (this.state == STATE_MOVE_CHOOSE) {
						//neighbor[2]
						if (this.neighborTiles[2] > 0 && this.actionPoints >= this.neighborTiles[2]) {
							this.actionPoints-= this.neighborTiles[2];
							this.playerUnits[this.playerIndex][0] = this.cursorX - scrollStep;
						} else {
							if (this.neighborTiles[2] == -2 && this.actionPoints >= 5) {
								for (int i = 0; i < this.enemyUnits.length; i++) {
									if (this.enemyUnits[i][4] == 0) {
										if (this.enemyUnits[i][0] == this.cursorX - scrollStep && this.enemyUnits[i][1] == this.cursorY) {
											this.targetIndex = (byte)i;
											break;
										}
									}
								}	
								
								this.state = STATE_RESULT_CHOOSE;
							}
							break;
						}
					}
					this.cursorX-= scrollStep;
				}
				
				if (this.cursorX - this.cameraX < (screenWidth/2 - TILE_SIZE)) {
					this.cameraX-= scrollStep;
					if (this.cameraX < 0) {
						this.cameraX = 0;
					}
					
					this.cameraRight = this.cameraX + 192;
				}
	
				break;
			case DIR_RIGHT:
				if (this.cursorX < this.mapWidth - (TILE_SIZE)) {
					if (this.state == STATE_MOVE_CHOOSE) {
						//neighbor[3]
						if (this.neighborTiles[3] > 0 && this.actionPoints >= this.neighborTiles[3]) {
							this.actionPoints-= this.neighborTiles[3];
							this.playerUnits[this.playerIndex][0] = this.cursorX + scrollStep;
						} else {
							if (this.neighborTiles[3] == -2 && this.actionPoints >= 5) {
								for (int i = 0; i < this.enemyUnits.length; i++) {
									if (this.enemyUnits[i][4] == 0) {
										if (this.enemyUnits[i][0] == this.cursorX + scrollStep && this.enemyUnits[i][1] == this.cursorY) {
											this.targetIndex = (byte)i;
											break;
										}
									}
								}	
								
								this.state = STATE_RESULT_CHOOSE;
							}
							break;
						}
					}
					
					this.cursorX+= scrollStep; 
				}
				
				if (this.cursorX - this.cameraX > (screenWidth / 2)) {
					this.cameraX+= scrollStep;
					if (this.cameraX > mapWidth - 192) {
						// Past the right limit the camera is set to mapWidth - 176, that is 192
						// minus edgeMarginX 16.
						this.cameraX = (short)(mapWidth - (192 - edgeMarginX));
					}
					
					this.cameraRight = this.cameraX + 192;
				}
				break;
		}
	}
	
	/**
	 * Returns 0 for an empty tile, or the unit's side plus 1 (1 player, 2 enemy); a player unit
	 * under the cursor also becomes playerIndex. Called every frame in STATE_MENU and again on key
	 * presses.
	 */
	public int getCursorUnitState() {
		int state = 0;
		int i;
		for (i = 0; i < this.playerUnits.length; i++) {
			if (this.playerUnits[i][4] == 0) {
				if (this.playerUnits[i][0] == this.cursorX && this.playerUnits[i][1] == this.cursorY) {
					state = this.playerUnits[i][3] + 1;
					this.playerIndex = i;
					break;
				}
			}
		}
		
		for (i = 0; i < this.enemyUnits.length; i++) {
			if (this.enemyUnits[i][4] == 0) {
				if (this.enemyUnits[i][0] == this.cursorX && this.enemyUnits[i][1] == this.cursorY) {
					state = this.enemyUnits[i][3] + 1;
					
					break;
				}
			}
		}
		
		return state;
	}
	
	/**
	 * Moves the cursor to the point and places the camera 72 pixels (three tiles) up and left of
	 * it, clamped to the map: x = 48 gives cameraX -24, clamped to 0.
	 */
	public void centerCameraOn(int x, int y) {
		this.cursorX = (short)x;
		this.cursorY = (short)y;
		
		this.cameraX = (short)(this.cursorX - 72);
		this.cameraY = (short)(this.cursorY - 72);
		
		if (this.cameraX < 0) {
			this.cameraX = 0;
		} else if (this.cameraX > (mapWidth - 192)) {
			this.cameraX = (short)(mapWidth - (192 - edgeMarginX));
		}
		
		if (this.cameraY < 0) {
			this.cameraY = 0;
		} else if (this.cameraY > (mapHeight - 216)) {
			this.cameraY = (short)(mapHeight - (216 - edgeMarginY));
		}
		
		this.cameraRight = this.cameraX + 192;
		this.cameraBottom = (short)(this.cameraY + 216);
	}
	
	/**
	 * Slides the fight icon from (a, b) toward (a2, b2) by 5 pixels per call, checking vertical
	 * difference first: moving up it is drawn at -5, -10, -15 and -20. The fourth call resolves
	 * the attack.
	 */
	public void animateAttackMove(int a, int b, int a2, int b2) {
		int dir = 0;
		int dx = 0;
		int dy = 0;
	
		this.stepCounter++;
		
		if (b2 < b) {
			dir = 0;
		} else if (b2 > b) {
			dir = 1;
		} else if (a2 < a) {
			dir = 2;
		} else if (a2 > a) {
			dir = 3;
		} 
		
		switch(dir) {
			case 0:
				dy = -this.stepCounter*5;
				break;
			case 1:
				dy = this.stepCounter*5;
				break;
			case 2:
				dx = -this.stepCounter*5;
				break;
			case 3:
				dx = this.stepCounter*5;
				break;
		}
		
		screen.drawImage(a - this.cameraX + dx, b - this.cameraY + dy, screen.mainMenu.fightImage.getWidth(), screen.mainMenu.fightImage.getHeight(), 0, 0, screen.mainMenu.fightImage);
		if (this.stepCounter > 3) {
			this.stepCounter = 0;
			this.path = null;
			this.frame = 0;
			// The 5-point attack cost is paid here, when the blow lands, not when the target is
			// chosen.
			this.actionPoints-= 5;
			
			// Player turns attack with the active player unit against targetIndex in enemyUnits;
			// enemy turns use the active enemy against targetIndex in playerUnits.
			if (this.playerTurn) {
				this.attack((byte)this.playerUnits[this.playerIndex][2], (byte)this.enemyUnits[this.targetIndex][2]);
			} else {
				this.attack((byte)this.enemyUnits[this.enemyIndex][2], (byte)this.playerUnits[this.targetIndex][2]);//enemy attack
			}
			
			this.state = STATE_START_BATTLE;
		}
	}
	
	/** Init Game Screen **/
	
	@Override
	public void load() {
		// The battle map is chosen by the target city, and map size is converted from tiles to
		// pixels.
		this.mapBuilder = new MapLoader(screen.gameScreen.targetCity);
		this.tiles = this.mapBuilder.load();
		this.mapBuilder.close();
		
		this.mapWidth = (short)(this.mapBuilder.getWidth() * TILE_SIZE);
		this.mapHeight = (short)(this.mapBuilder.getHeight() * TILE_SIZE);	
		
		// Starts with a camera pan and 0 points; the pan ends in PHASE_WAIT, which gives the
		// player 6 points per row.
		this.state = STATE_PLAYER_MOVE;
		this.scrollDir = DIR_STOP;
		
		this.playerTurn = true;
		this.actionPoints = 0;
		
		this.playerGenerals = screen.gameScreen.getCurrentList();
		this.enemyGenerals = screen.gameScreen.prepareAndGetList();
		
		this.playerUnits = null;
		this.enemyUnits = null;
		this.playerUnits = new int[this.playerGenerals.length][5];
		this.enemyUnits = new int[this.enemyGenerals.length][5];
		this.moved = new boolean[this.enemyGenerals.length];

		// Player units start at column 1 in rows startY to startY+2; later ones step diagonally,
		// so row 3 goes to column 2, row startY+1, and row 4 to column 3, row startY+2.
		int startY = screen.randomInt(1, 11);
		
		for (int i = 0; i < this.playerGenerals.length; i++) {
			if (i < 3) {
				this.playerUnits[i] = new int[]{TILE_SIZE, (startY + i)*TILE_SIZE, this.playerGenerals[i], 0, 0};
			} else {
				this.playerUnits[i] = new int[]{(1 + (i-2)) * TILE_SIZE, (startY + (i - 2))*TILE_SIZE, this.playerGenerals[i], 0, 0};
			}
		}
		
		// Enemy units mirror this at column width-2, stacked upward from startY, with later ones
		// stepping diagonally left and up.
		startY = screen.randomInt(4, 13);
		
		for (int i = 0; i < this.enemyGenerals.length; i++) {
			if (i < 3) {
				this.enemyUnits[i] = new int[]{(this.mapBuilder.getWidth() - 2) * TILE_SIZE, (startY - i)*TILE_SIZE, this.enemyGenerals[i], 1, 0};
			} else {
				this.enemyUnits[i] = new int[]{(this.mapBuilder.getWidth() - 2 - (i - 2)) * TILE_SIZE, (startY - (i - 2))*TILE_SIZE, this.enemyGenerals[i], 1, 0};
			}
		}
		
		this.mapBuilder = null;
		this.turnCount = 0;
		this.frame = 0;
		this.stepCounter = 0;
		this.neighborTiles = new int[4];
		
		this.playerIndex = 0;
		this.enemyIndex = 0;
	}
	
	@Override
	public void unload() {
		if (this.screen != null) {
			this.screen.clearImageCache();
		}
		
		this.tiles = null;
	}
	
	/** KEY INPUT **/
	
	@Override
	public void onKeyPressed(int keyCode) {
		switch(this.state) {
			case STATE_MENU:
				switch(this.getCursorUnitState()) {
					case 0:
						switch(keyCode) {
							// In the command menu, keys 50 and 56 (keypad 2 and 8) with their
							// paired codes move the selection with wrap-around; option 0 returns
							// to the map, 1 ends the turn through the camera pan, 2 picks a
							// general and ends the battle through CITY_PRE, and 3 exits.
							case -22:
								this.state = STATE_STRAT_MAP;
								break;
							case -21:
							case 53:
							case -20:
								switch(this.menuIndex) {
									case 0:
										this.state = STATE_STRAT_MAP;
										break;
									case 1:
										this.frame = 0;
										this.playerTurn = false;
										this.state = STATE_PLAYER_MOVE;
							
										break;
									case 2:
										this.pendingTarget = this.pickTarget();
										this.lastResult = false;
										this.frame = 0;
										this.state = STATE_CITY_PRE;
										break;
									case 3:
										screen.exit();
										break;
								}
								break;
							case 50:
							case -1:
								if (this.menuIndex == 0) {
									this.menuIndex = (screen.gameData.menuItems.length-1);
								} else {
									this.menuIndex--;
								}
								break;
							case 56:
							case -6:
								if (this.menuIndex == (screen.gameData.menuItems.length-1)) {
									this.menuIndex = 0;
								} else {
									this.menuIndex++;
								}
								
								break;
						}
						break;
					case 1:
						// Any key on a player unit enters move mode at once; a direction key also
						// starts moving that frame, and -22 cancels back to the map.
						this.state = STATE_MOVE_CHOOSE;
						switch(keyCode) {
						case -22:
							this.state = STATE_STRAT_MAP;
							break;
						case 50:
						case -1:
							this.scrollDir = DIR_UP;
							break;
						case 56:
						case -6:
							this.scrollDir = DIR_DOWN;
							break;
						case 52:
						case -2:
							this.scrollDir = DIR_LEFT;
							break;
						case 54:
						case -5:
							this.scrollDir = DIR_RIGHT;
							break;
						}
						break;
					case 2:
						// enemy state, go back to strat map
						switch(keyCode) {
							case 53:
							case -21:
							case -20:
							case -22:
								this.state = STATE_STRAT_MAP;
								break;
						}
						break;
				}
				break;
			case STATE_STRAT_MAP:
			case STATE_MOVE_CHOOSE:
				switch(keyCode) {
					case -22:
						if (this.state == STATE_MOVE_CHOOSE) {
							this.state = STATE_STRAT_MAP;
						}
						break;
					case 53:
					case -21:
					case -20:
						if (this.state == STATE_STRAT_MAP) {
							this.menuPage = 0;
							this.menuIndex = 0;
							this.state = STATE_MENU;
						} else if (this.state == STATE_MOVE_CHOOSE) {
							this.state = STATE_STRAT_MAP;
						}
						break;
						
					case 50:
					case -1:
						this.scrollDir = DIR_UP;
						break;
						
					case 56:
					case -6:
						this.scrollDir = DIR_DOWN;
						break;
						
					case 52:
					case -2:
						this.scrollDir = DIR_LEFT;
						break;
						
					case 54:
					case -5:
						this.scrollDir = DIR_RIGHT;
						break;
						
				}
				
				break;
			case STATE_RESULT_CHOOSE:
				switch(keyCode) {
					case 53:
					case -21:
					case -20: 
						this.state = STATE_RESULT;
						break;
					// Left and right cycle playerTerrain through 0 to 3 with wrap-around, which
					// selects both the attack formation and the terrain bonus.
					case 52:
					case -2:
						if (this.playerTerrain == 0) {
							this.playerTerrain = 3;
						} else {
							this.playerTerrain--;
						}
						
						break;
					case 54:
					case -5:
						if (this.playerTerrain == 3) {
							this.playerTerrain = 0;
						} else {
							this.playerTerrain++;
						}
						
						break;
					case -22:
						this.state = STATE_MOVE_CHOOSE;
						break;
				}

				break;
			
		}
	}
	
	@Override
	public void onKeyReleased(int keyCode) {
		// Any release stops movement, so only one direction is ever active.
		this.scrollDir = DIR_STOP;
	}
	
	public FieldType[][] tiles;
	
	/**
	 * Each row is {x pixels, y pixels, general index, side 0 player or 1 enemy, dead flag 0 or 1}.
	 */
	public int[][] playerUnits;
	public int[][] enemyUnits;
	
	public byte[] playerGenerals;
	public byte[] enemyGenerals;
	
	/**
	 * General indices of the two fighters in the current exchange, always the player side first,
	 * whoever attacked.
	 */
	public byte playerGeneral;
	public byte enemyGeneral;
	public boolean[] moved;
	/**
	 * Losses per side in slots of 100 soldiers, index 0 player side, capped at that side's slot
	 * count.
	 */
	public byte[] damageDealt;
	/**
	 * General index killed on each side in the last exchange, or -1.
	 */
	public byte[] killed;
	
	public int playerIndex;
	public int enemyIndex;
	
	/**
	 * Up, down, left, right: positive tile cost, -1 for a friendly unit, -2 for an enemy unit.
	 */
	public int[] neighborTiles;
	/**
	 * Row of the unit being attacked, in enemyUnits on player turns and in playerUnits on enemy
	 * turns.
	 */
	public byte targetIndex;
	
	public int[][] path;
	public int stepCounter;
	
	public MapLoader mapBuilder;
	
	/**
	 * Formation chosen in RESULT_CHOOSE (0 to 3); it also sets the terrain bonus in calcDamage on
	 * player turns.
	 */
	public byte playerTerrain;
	public byte enemyTerrain;
	
	public int cameraX;
	/**
	 * Right and bottom edges of the view, kept at cameraX + 192 and cameraY + 216.
	 */
	public int cameraRight;
	public int cameraY;
	public int cameraBottom;
	
	public short mapWidth;
	public short mapHeight;
	
	public byte scrollDir;
	
	public boolean playerTurn;
	public int menuPage;
	public int menuIndex;
	public int turnCount;
	public int actionPoints;
	
	public short cursorX;
	public short cursorY;
	public GameCanvas screen;
	
	public short cursorCol;
	public short cursorRow;
	
	private final static int STATE_PLAYER_MOVE = 0; 
	private final static int STATE_STRAT_MAP = 1;
	private final static int STATE_PHASE_WAIT = 2;
	private final static int STATE_MENU = 3;
	private final static int STATE_MOVE_CHOOSE = 4;
	private final static int STATE_ENEMY_MOVE = 5;
	
	private final static int STATE_RESULT_CHOOSE = 9;
	private final static int STATE_RESULT = 10;//attack target
	private final static int STATE_ENEMY_MOVE_ANIM = 8;//move towards target
	private final static int STATE_RESULT_ATTACK_ANIM = 7;
	private final static int STATE_CITY_RESULT = 12;
	private final static int STATE_CITY_PRE = 13;
	private final static int STATE_DEAD_WAIT = 11;
	private final static int STATE_START_BATTLE = 6;
	
	private final static int TILE_SIZE = 24;
	private final static int DIR_UP = 0;
	private final static int DIR_DOWN = 1;
	private final static int DIR_LEFT = 2;
	private final static int DIR_RIGHT = 3;
	private final static int DIR_STOP = 4;
	
	public static short edgeMarginX = 16;
	public static short edgeMarginY = 8;
	
	public static short scrollStep = 24;
	
	/**
	 * Horizontal offset per formation row in 5-pixel steps, -1 for an empty row.
	 */
	public int[] attackBonus;
	public int[] defenseBonus;
	
	public boolean animStarted;
	
	public Image backgroundImage;
	public Image titleImage;
	
	/**
	 * True when the player side won the last battle result, false for a loss or a call to end from
	 * the menu.
	 */
	public boolean lastResult;
	public boolean canCapture;
	public boolean canSupply;
	public boolean playerPhase;
	public int animFrame;
	
	/**
	 * Marks formation rows shown as lost and thrown back in the animation.
	 */
	public boolean[] hasAttackIcon;
	public boolean[] hasDefendIcon;
	
	public int attackIconCount;
	public int defendIconCount;
	
	public int animTick;
	
	public byte pendingTarget;
	
	public int[] attackIconX;
	public int[] defendIconX;
	
	public int[] attackIconY;
	public int[] defendIconY;
	
	/**
	 * The three flags decide what finishAction writes back; positions and units are set later by
	 * load().
	 */
	public BattleScreen(GameCanvas screen, boolean canCapture, boolean canSupply, boolean playerPhase) {
		this.screen = screen;
		this.cursorX = TILE_SIZE*2;
		this.cursorY = TILE_SIZE*1;
		this.cursorCol = 0;
		this.cursorRow = 0;
		
		this.cameraRight = this.cameraX + 192;
		this.cameraBottom = 216;
		
		this.canCapture = canCapture;
		this.canSupply = canSupply;
		this.playerPhase = playerPhase;
	}
}
