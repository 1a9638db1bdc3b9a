/**
 * Each column holds rows*2 cells. Indices below rows are the visible board and start empty (state
 * -1); those at or above rows start idle, stacked above the visible board.
 */
public class BrickGrid {
	/**
	 * Owner screen; supplies the renderer's frame tables, drop targets, phase changes and sound
	 * player used while drawing and updating.
	 */
	GameScreen screen;
	// cell slots: 0 x, 1 y, 2 type, 3 state, 4 previous state
	short[][][] cells;
	/**
	 * Start position (x, y) of every cell, fixed at construction; row rows of each column serves
	 * as the reference height for showing bricks.
	 */
	short[][][] origins;
	byte columns;
	byte rows;
	/**
	 * Render layer passed to every background, tile and overlay effect call.
	 */
	int layer = 1;
	byte[][] pendingCells;
	byte[][] blinkCells;
	/**
	 * Indexed by brick type from 0 to 10; each entry is the image id group handed to drawByteGroup
	 * for that type.
	 */
	final int[][][] typeImageIds = { {{1},{29}}, {{2},{29}}, {{6},{29}}, 
			{{51},{29}}, {{5},{29}}, {{4},{29}}, 
		    {{0},{29}}, {{3},{29}},
		    {{1},{2},{6},{51},{5},{4},{0},{3},{29}},
			{{29},{43}},
			{{29},{43}} };
	/**
	 * Rows of {type, low, high}; randomType returns the type of the first row whose inclusive
	 * range holds its roll.
	 */
	short[][] typeRanges;
	/**
	 * Spacing in pixels between cell centres, both across columns and up rows.
	 */
	final byte cellSize = 22;

	final byte maxTypeIndex = 7;
	/**
	 * Sets the number of slots per cell in cells.
	 */
	final byte rowLimit = 11;
	final byte idleState = 0;
	final byte selectedState = 1;
	final byte blinkState = 2;
	final byte markedState = 3;
	static final byte typeZero = 0;
	static final byte typeOne = 1;
	static final byte typeTwo = 2;
	static final byte typeThree = 3;
	static final byte typeFour = 4;
	static final byte typeFive = 5;
	static final byte typeSix = 6;
	static final byte typeSeven = 7;
	static final byte typeEight = 8;
	static final byte typeNine = 9;
	static final byte typeTen = 10;
	/**
	 * Doubles as the empty state: setBrickState(x, y, noTarget) leaves a cell with state -1, which
	 * drawing and updating skip.
	 */
	final byte noTarget = -1;
	final byte stepZero = 0;
	final byte stepOne = 1;
	final byte stepTwo = 2;
	final byte stepThree = 3;
	final byte clearingState = 4;
	final byte stepLimit = 4;
	final byte stepFive = 5;
	final byte noLink = -1;
	final byte slotZero = 0;
	final byte slotOne = 1;
	final byte slotTwo = 2;
	final byte slotThree = 3;
	final byte slotSix = 6;
	final byte slotSeven = 7;
	final byte slotEight = 8;
	final byte slotNine = 9;
	final byte slotTen = 10;

	public BrickGrid(GameScreen screen, int x, int y, int columns, int rows, short[][] typeRanges) {
		this.screen = screen;
		this.columns = (byte)columns;
		this.rows = (byte)rows;
		this.typeRanges = typeRanges;
		
		// Eleven slots per cell: besides 0 to 4, slot 5 is a target checked against -1, 6 the
		// animation frame, 7 a tick counter, 8 reset to 12, 9 the overlay effect frame and 10 the
		// last drawByteGroup argument, 3 for types 9 and 10 and 2 otherwise.
		cells = new short[this.columns][this.rows*2][rowLimit];
		origins = new short[this.columns][this.rows*2][2];

		for (int i = 0; i < cells.length; i++) {
			for (int j = 0; j < cells[i].length; j++) {
				// Columns step right and rows step up by cellSize from (x, y): with x 10 and y
				// 300, cell (2, 3) starts at (54, 234), and the hidden rows continue upward past
				// the visible board.
				origins[i][j][0] = cells[i][j][0] = (short)(x + i * cellSize);
				origins[i][j][1] = cells[i][j][1] = (short)(y - j * cellSize);
				cells[i][j][2] = randomType();
				// Hidden cells go straight to idle; their previous-state slot takes the array's
				// initial 0.
				if (j >= this.rows) {
					setBrickState(i, j, idleState);
				} else {					
					// Relies on the column-major fill order, so the two cells to the left and the
					// two below already hold types when this runs.
					avoidRepeatType(i, j);
					cells[i][j][3] = cells[i][j][4] = noTarget;
					cells[i][j][5] = noTarget;
					cells[i][j][6] = cells[i][j][7] = 0;
					cells[i][j][8] = 12;
					cells[i][j][9] = 0;
					cells[i][j][10] = 2;
					if (cells[i][j][2] == 9 || cells[i][j][2] == 10) {
						cells[i][j][10] = 3;
					}
				}
			}
		}
	}
	
	/**
	 * Rerolls only when the two cells to the left, or the two below, already share a type, and
	 * then until the type differs from the direct neighbours checked, so no line of three forms;
	 * with left types 4, 4 the new cell is rolled until it is not 4. Cells near the left or bottom
	 * edge check only the direction that fits, and corner cells none.
	 */
	public void avoidRepeatType(int x, int y) {
		if(x - 2 >= 0 && y - 2 >= 0) {
			if(cells[x - 2][y][2] == cells[x - 1][y][2] || cells[x][y - 2][2] == cells[x][y - 1][2]) {
				while (cells[x][y][2] == cells[x - 1][y][2] || cells[x][y][2] == cells[x][y - 1][2]) {
					cells[x][y][2] = randomType();
				}
			} else
				return;
		} else if(x - 2 >= 0 && y - 2 < 0) {
			if(cells[x - 2][y][2] == cells[x - 1][y][2]) {
				while (cells[x][y][2] == cells[x - 1][y][2]) {
					cells[x][y][2] = randomType();
				}
			} else
				return;
		} else if(y - 2 >= 0 && x - 2 < 0) {
			if(cells[x][y - 2][2] == cells[x][y - 1][2]) {
				while (cells[x][y][2] == cells[x][y - 1][2]) {
					cells[x][y][2] = randomType();
				}
			} else
				return;
		}
			
	}

	/**
	 * Queues the board background, a checkerboard of tiles, then every visible brick with its
	 * overlay effect, and finally hint marks over drop targets.
	 */
	public void drawAll() {
		// /draw bricks base
		drawBackground(GameScreen.offsetX, GameScreen.offsetY + 320, layer);
		int startIndex = 0;
		for(int i=0; i<columns; i++) {
			// Starting each column on its own parity and alternating per row picks tile frame 0 or
			// 1 in a checkerboard; rows + 2 tile rows cover the board and two more above it.
			startIndex = i % 2;
			for(int j=0; j<rows + 2; j++) {
				startIndex %= 2;
				drawTile(startIndex, GameScreen.offsetX + 75 + i * 22, GameScreen.offsetY + 328 - 46 - j * 22, layer);
				startIndex++;
			}
		}
		
		// //draw bricks
		short brickType;
		short brickState;
		// While paused or in the game menu, bricks, effects and hints are left out and only the
		// background and tiles are queued.
		if(cells != null && MainCanvas.gameState != MainCanvas.STATE_PAUSE && MainCanvas.gameState != MainCanvas.STATE_GAME_MENU) {
			for (int i = 0; i < cells.length; i++) {
				for (int j = 0; j < cells[i].length; j++) {
					brickType = cells[i][j][2];
					brickState = cells[i][j][3];
					if(cells[i][j][3] != -1) {
						// A brick shows once its y is at least 10 pixels below the first hidden
						// row's origin: with y 300 and 8 rows that origin is 124, so bricks appear
						// from y 134, 12 pixels above the top visible row at 146.
						if (cells[i][j][1] >= origins[i][rows][1] + 10) {
							try {
								SpriteRenderer.drawByteGroup(typeImageIds[brickType],
										GameScreen.offsetX + cells[i][j][0], GameScreen.offsetY + cells[i][j][1],
										cells[i][j][6], screen.renderer.brickFrames[brickType],
										screen.renderer.brickSequences[brickType][brickState], SpriteRenderer.ANCHOR_CENTER, false, cells[i][j][10]);
			
								if (cells[i][j][5] != -1) {
									SpriteRenderer.drawByteGroup(new int[][] { { 45 } },
											GameScreen.offsetX + cells[i][j][0], GameScreen.offsetY + cells[i][j][1],
											cells[i][j][9], screen.renderer.effectFrames, screen.renderer.effectSequence, SpriteRenderer.ANCHOR_CENTER,
											false, layer);
									// The overlay frame advances on each draw and wraps at the
									// effect sequence length, so it animates at the repaint rate.
									cells[i][j][9]++;
									if (cells[i][j][9] == screen.renderer.effectSequence.length)
										cells[i][j][9] = 0;
								}
							} catch (Exception e) {
								// A failing draw only prints the cell and frame, and the loop goes
								// on with the next cell.
								System.out.println("i : " + i + " j : " + j);
								System.out.println("Brick drawRoleFrame : " + cells[i][j][6]);
							}
						}
					}
				}
			}
			if(screen.dropTargets != null) {
				for (int h = 0; h < screen.dropTargets.length; h++) {
					// Each drop target is a (column, row) pair; empty cells get no hint.
					if(cells[screen.dropTargets[h][0]][screen.dropTargets[h][1]][3] != -1) {
						SpriteRenderer.queueByteRegion(32, GameScreen.offsetX + cells[screen.dropTargets[h][0]][screen.dropTargets[h][1]][0], 
							GameScreen.offsetY + cells[screen.dropTargets[h][0]][screen.dropTargets[h][1]][1], screen.renderer.hintFrames[0], SpriteRenderer.ANCHOR_CENTER, (byte)0, 11);
					}
				}
			}
		}
	}

	/**
	 * Advances each visible, non-empty brick by one tick, using the same height test as drawAll.
	 */
	public void updateBricks() {
		int brickType;
		int brickState;
		for (int i = 0; i < cells.length; i++) {
			for (int j = 0; j < cells[i].length; j++) {
				brickType = cells[i][j][2];
				brickState = cells[i][j][3];
				if(cells[i][j][3] != -1 && cells[i][j][1] >= origins[i][rows][1] + 10) {
					// A marked brick holds still and counts ticks in slot 7; on its second tick it
					// becomes a clearing brick.
					if(cells[i][j][3] == -1 || cells[i][j][3] == 3) {
						if(cells[i][j][3] == 3) {
							cells[i][j][7]++;
							if (cells[i][j][7] == 2) {
								setBrickState(i, j, clearingState);
							}
						}
					} else {
						cells[i][j][6]++;
						// When the sequence ends, a state 4 brick is removed and emits effects if
						// it has a target. Other states loop from frame 0.
						if (cells[i][j][6] == (screen.renderer.brickSequences[brickType][brickState]).length) {
							if (cells[i][j][3] == clearingState) {
								// A clearing brick with a target spawns one effect at the brick
								// and one at a fixed screen point, using the target plus 2 and
								// plus 14, sets phase 16 and plays sound 12 once before the cell
								// goes empty.
								if (cells[i][j][5] != noTarget) {
									GameScreen.addEffect(GameScreen.offsetX + cells[i][j][0],
											GameScreen.offsetY + cells[i][j][1], cells[i][j][5] + 2, 0, 0, 101);

									this.screen.setPhase(16);
									this.screen.canvas.soundPlayer.play(12, 1);

									GameScreen.addEffect(GameScreen.offsetX + 147,
											GameScreen.offsetY + 205, cells[i][j][5] + 14, 0, 0, 101);
								}
								setBrickState(i, j, noTarget);
							} else {
								cells[i][j][6] = 0; // /reset roleframeindex
							}
						}
					}

				}
			}
		}
	}

	/**
	 * Every state change goes through here so the frame index restarts at 0; updateBricks wraps
	 * only on an exact match with the sequence length, so an index left past a shorter sequence
	 * would never wrap.
	 */
	public void setBrickState(int x, int y, int type) {
		// Keeps the outgoing state in slot 4 before overwriting it.
		cells[x][y][4] = cells[x][y][3];
		cells[x][y][3] = (short)type;
		cells[x][y][6] = 0; // /reset roleframeindex;
		cells[x][y][7] = 0; // //reset timer value
		cells[x][y][8] = 12; // /reset tailframeindex;
		cells[x][y][10] = 2;
		if (cells[x][y][2] == 9
				|| cells[x][y][2] == 10) {
			cells[x][y][10] = 3;
		}
	}

	/**
	 * Sets every blinking brick back to idle, then sets up to four random idle bricks blinking.
	 */
	public void blinkRandomBricks() {
		
		for (int i = 0; i < cells.length; i++) {
			for (int j = 0; j < cells[i].length; j++) {
				if (cells[i][j][3] == blinkState)
					setBrickState(i, j, idleState);
			}
		}
		
		// Four picks are drawn, with the row roll bounded by rows rather than rows*2, so hidden
		// rows are not aimed at.
		blinkCells = new byte[4][2];
		for(int i=0; i<blinkCells.length; i++) {
			blinkCells[i][0] = (byte)SpriteRenderer.randomInt(columns);
			blinkCells[i][1] = (byte)SpriteRenderer.randomInt(rows);
		}
		for(int i=0; i<blinkCells.length; i++) {
			// Compares pick i with each earlier pick, counting down from i - 1; for pick 0 the
			// single pass with j = 0 tests only the type.
			for(int j=Math.max(i-1, 0); j>=0; j--) {
				// Rerolls while the pick is an idle cell matching an earlier pick, or holds type
				// 8, 9 or 10. It never ends if every cell holds one of those types.
				while ((cells[blinkCells[i][0]][blinkCells[i][1]][3] == idleState && 
					   (j != i && blinkCells[i][0] == blinkCells[j][0] && blinkCells[i][1] == blinkCells[j][1])) ||
					    cells[blinkCells[i][0]][blinkCells[i][1]][2] == 8 || cells[blinkCells[i][0]][blinkCells[i][1]][2] == 9 ||
					    cells[blinkCells[i][0]][blinkCells[i][1]][2] == 10) {
					System.out.println("type : " + cells[blinkCells[i][0]][blinkCells[i][1]][2]);
					blinkCells[i][0] = (byte)SpriteRenderer.randomInt(columns);
					blinkCells[i][1] = (byte)SpriteRenderer.randomInt(rows);
				}
			}
		}
		// Only picks that are still idle start blinking, so empty, selected or marked cells stay
		// as they are, and a repeated pick is set once.
		for(int i=0; i<blinkCells.length; i++) {
			if (cells[blinkCells[i][0]][blinkCells[i][1]][3] == idleState) {
				setBrickState(blinkCells[i][0], blinkCells[i][1], blinkState);
			}
		}
	}

	/**
	 * Rolls once and walks the ranges in order; with a row {3, 0, 99}, a roll of 50 gives type 3,
	 * and a roll that no row covers gives type 0.
	 */
	public byte randomType() {
		int result = SpriteRenderer.randomInt(1000);
		for (int i = 0; i < typeRanges.length; i++) {
			if (typeRanges[i][1] <= result && result <= typeRanges[i][2])
				return (byte)typeRanges[i][0];
		}
		return (byte)0;
	}

	public void drawBackground(int x, int y, int layer) {
		SpriteRenderer.queueImage(38, x, y, SpriteRenderer.ANCHOR_BOTTOM_LEFT, (byte)0, layer);
	}
	
	public void drawTile(int index, int x, int y, int layer) {
		// The tile image holds 22-pixel frames side by side, so index 0 or 1 selects source x 0 or
		// 22.
		SpriteRenderer.queueSubImage(48, x, y, 22 * index, 0, 22, 22, SpriteRenderer.ANCHOR_CENTER, (byte)0, layer);
	}
}
