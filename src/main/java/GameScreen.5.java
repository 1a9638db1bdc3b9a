public final class GameScreen { 

	Renderer         renderer;
	BrickGrid        board;
	Game             game;

    short   cellCount;
    short   bonus;
    int     levelIndex;
    boolean firstFrame;

    byte   state;
    byte   mode, direction, choice;
    final byte chapter;
    final byte level;

    // one run of equal bricks: {{startX, startY}, {endX, endY}}
    byte[][] cellTypes;
    // per column: {column, number of cells flagged -1}
    byte[][] cellFlags;
    byte   rangeCount;
    byte[][][] levelMap;

    byte[][] hintGrid;

    /**
     * Exchanges every field of the two cells, then moves matching hintGrid entries so each hint
     * follows its brick to its new position. Each cell must have at most 11 fields, the size of
     * temp.
     */
    public void swapCells(byte x1, byte y1, byte x2, byte y2) {
            short[] temp = new short[11];
            for (int z = 0; z < board.cells[x1][y1].length; z++) {
                    temp[z] = board.cells[x1][y1][z];
                    board.cells[x1][y1][z] = board.cells[x2][y2][z];
                    board.cells[x2][y2][z] = temp[z];
            }

            // hintGrid rows hold {x, y}. A row that matches neither cell is left unchanged.
            if (this.hintGrid != null)
                    for (int i = 0; i < this.hintGrid.length; i++) {
                            if (x1 == this.hintGrid[i][0] && y1 == this.hintGrid[i][1]) {
                                    this.hintGrid[i][0] = x2;
                                    this.hintGrid[i][1] = y2;
                            } else if (x2 == this.hintGrid[i][0] && y2 == this.hintGrid[i][1]) {
                                    this.hintGrid[i][0] = x1;
                                    this.hintGrid[i][1] = y1;
                            }
                    }
            }   
    /**
     * Walks along the first index (x) from (x, y) in both directions while field 2 matches this
     * cell's. Returns {{startX, y}, {endX, y}}, and a lone cell gives start == end.
     */
    public byte[][] verticalRange(byte x, byte y) {
        byte[][] temp = {{x, y}, {x, y}};
        // bricks of type 8, 9 and 10 never form a run
         for (byte j = 1; x - j >= 0 && board.cells[x][y][2] != 8 && board.cells[x][y][2] != 9 && board.cells[x][y][2] != 10 && board.cells[x - j][y][2] == board.cells[x][y][2]; j++) {
            temp[0][0] = (byte)(x - j);
        }
        for (byte m = 1; x + m < board.columns && board.cells[x][y][2] != 8 && board.cells[x][y][2] != 9 && board.cells[x][y][2] != 10 && board.cells[x + m][y][2] == board.cells[x][y][2]; m++) {
            temp[1][0] = (byte)(x + m);
        }
        return temp;
    }

    /**
     * Same as verticalRange, but walks along the second index (y) and gives {{x, startY}, {x,
     * endY}}.
     */
    public byte[][]  horizontalRange(byte x, byte y) {
        byte[][] temp = {{x, y}, {x, y}};

        for (byte j = 1; y - j >= 0 && board.cells[x][y][2] != 8 && board.cells[x][y][2] != 9
                && board.cells[x][y][2] != 10 && board.cells[x][y - j][2] == board.cells[x][y][2]; j++) {
            temp[0][1] = (byte)(y - j);
        }

        for (byte m = 1; y + m < board.rows && board.cells[x][y][2] != 8
                        && board.cells[x][y][2] != 9 && board.cells[x][y][2] != 10 && board.cells[x][y + m][2] == board.cells[x][y][2]; m++) {
            temp[1][1] = (byte)(y + m);
        }

        return temp;
    } 
    /**
     * Gives every run of three or more cells in inputs brick state 3 and plays the sound for its
     * type plus one. Runs of one or two cells are skipped. Always returns true and changes inputs.
     */
    public boolean clearRanges(byte[][][] inputs) { 
            for (int j = 0; j < inputs.length; j++) {
                    if (inputs[j][0][1] == inputs[j][1][1] && inputs[j][1][0] - inputs[j][0][0] >= 2) {
                            for (int i = inputs[j][0][0]; i <= inputs[j][1][0]; i++) {
                                    board.setBrickState(i, inputs[j][0][1], 3);
                            }
                            SoundPlayer sound = game.settings;
                            int t = board.cells[inputs[j][0][0]][inputs[j][0][1]][2];
                            sound.play(t + 1, 1);
                            // Zeroing the span marks the entry as handled, so neither test matches
                            // it again on a later call.
                            inputs[j][0][0] = 0;
                            inputs[j][1][0] = 0;
                    }

                    if (inputs[j][0][0] == inputs[j][1][0] && inputs[j][1][1] - inputs[j][0][1] >= 2) {
                            for (int i = inputs[j][0][1]; i <= inputs[j][1][1]; i++) {
                                    board.setBrickState(inputs[j][0][0], i, 3);
                            }
                            SoundPlayer sound = game.settings;
                            int t = board.cells[inputs[j][0][0]][inputs[j][0][1]][2];
                            sound.play(t + 1, 1);
                            inputs[j][0][1] = 0;
                            inputs[j][1][1] = 0;
                    }
            }
            return true;
    }   
    
    /**
     * A span of 2 means three cells, e.g. x from 3 to 5.
     */
    public boolean isVertical(byte[][] input) {
        return input[1][0] - input[0][0] >= 2;
    }

    public boolean isHorizontal(byte[][] input) {
        return input[1][1] - input[0][1] >= 2;
    }
    
    /**
     * Stores every run of three or more in levelMap, first all runs along x and then all runs
     * along y. A cell that is in both kinds of run appears in two entries. Returns true if at
     * least one run was found.
     */
    public boolean findRanges() {
        rangeCount = 0;
        for (int y = 0; y < board.rows; y++) {
            // The step jumps past the run just read, e.g. a run from x 2 to 4 moves x to 5. So
            // each run is read once, from its first cell. The step runs after the body, so it
            // always uses the range just computed.
            for (int x = 0; x < board.cells.length; x += cellTypes[1][0] - cellTypes[0][0] + 1) {
                cellTypes = verticalRange((byte)x, (byte)y);
                if (isVertical(cellTypes))
                    rangeCount++;
            }
        }

        for (int x = 0; x < board.cells.length; x++) {
            for (int y = 0; y < board.rows; y += cellTypes[1][1] - cellTypes[0][1] + 1) {
                cellTypes = horizontalRange((byte)x, (byte)y);
                if (isHorizontal(cellTypes))
                    rangeCount++;
            }
        }

        // Counting and filling use the same scans, so the board must not change between them or m
        // will not match rangeCount.
        levelMap = new byte[rangeCount][2][2];
        int m = 0;
        for (int y = 0; y < board.rows; y++) {
            for (int x = 0; x < board.cells.length; x += cellTypes[1][0] - cellTypes[0][0] + 1) {
                cellTypes = verticalRange((byte)x, (byte)y);
                if (isVertical(cellTypes)) {
                    // Each range call returns a new array, so the entries share no storage.
                    levelMap[m] = cellTypes;
                    m++;
                }
            }
        }

        for (int x = 0; x < board.cells.length; x++) {
            for (int y = 0; y < board.rows; y += cellTypes[1][1] - cellTypes[0][1] + 1) {
                cellTypes = horizontalRange((byte)x, (byte)y);
                if (isHorizontal(cellTypes)) {
                    levelMap[m] = cellTypes;
                    m++;
                }
            }
        }
        if (rangeCount > 0)
        	return true;
        return false;
    }   
    
    /**
     * Returns false while any cell has field 3 equal to 3 or 4. Otherwise it records each column
     * with cells flagged -1, refills those columns and returns true.
     */
    public boolean findMarkedColumns() {
        for (int x = 0; x < board.cells.length; x++) {
            for (int y = 0; y < board.rows; y++) {
                if (board.cells[x][y][3] == 3 || board.cells[x][y][3] == 4)
                    return false;
            }
        }

        // m is a byte, so more than 127 flagged columns would wrap.
        byte m = 0;
        for (int x = 0; x < board.cells.length; x++) {
            for (int y = 0; y < board.rows; y++) {
                if (board.cells[x][y][3] == -1) {
                    m++;
                    break;
                }
            }
        }

        cellFlags = new byte[m][2];

        m = 0;
        for (int x = 0; x < board.cells.length; x++) {
            for (int y = 0; y < board.rows; y++) {
                if (board.cells[x][y][3] == -1) {
                    cellFlags[m][0] = (byte) x;
                    m++;
                    break;
                }
            }
        }

        for (int j = 0; j < cellFlags.length; j++) {
            for (int y = 0; y < board.rows; y++) {
                if (board.cells[cellFlags[j][0]][y][3] == -1)
                    cellFlags[j][1]++;
            }
        }

        // refill each flagged column with new bricks above the visible rows
        for (int n = 0; n < cellFlags.length; n++) {
            for (int z = 0; z < cellFlags[n][1]; z++) {
                // board.cells must have room for rows at and past board.rows.
                placeHint(cellFlags[n][0], (byte)(board.rows + z));
            }
        }
        return true;
    }    
    
    // counts cells that can complete a run of three with one swap, plus special bricks
    public short countHints() {
    	 cellCount =0;
         for (int x = 0; x < board.cells.length; x++) {
                 for (int y = 0; y < board.rows; y++) {
                         // Each check looks for an adjacent pair, or two equal cells one apart,
                         // plus a third equal cell one move away. continue makes each cell count
                         // only once even when several patterns match. E.g. with row types A A B A
                         // at x 0 to 3, the pair at x 0 and 1 plus the A at x 3 counts x 0.
                         if (x + 1 < board.columns && board.cells[x][y][2] == board.cells[x + 1][y][2]) {
                                 if (x - 2 >= 0 && board.cells[x - 2][y][2] == board.cells[x][y][2]) {
                                	 cellCount++;
                                        continue;
                                 }
                                 if (x - 1 >= 0 && y - 1 >= 0 && board.cells[x - 1][y - 1][2] == board.cells[x][y][2]) {
                                	 cellCount++;
                                        continue;
                                 }
                                 if (x - 1 >= 0 && y+ 1 < board.rows && board.cells[x - 1][y + 1][2] == board.cells[x][y][2]) {
                                	 cellCount++;
                                        continue;
                                 }
                                 if (x + 1 + 2 < board.columns && board.cells[x + 1 + 2][y][2] == board.cells[x][y][2]) {
                                	 cellCount++;
                                        continue;
                                 }
                                 if (x + 1 + 1 < board.columns && y - 1 >= 0 && board.cells[x + 1 + 1][y - 1][2] == board.cells[x][y][2]) {
                                	 cellCount++;
                                        continue;
                                 }
                                 if (x + 1 + 1 < board.columns && y+ 1 < board.rows && board.cells[x + 1 + 1][y + 1][2] == board.cells[x][y][2]) {
                                	 cellCount++;
                                        continue;
                                 }
                         }
                         if (y + 1 < board.rows && board.cells[x][y][2] == board.cells[x][y + 1][2]) {
                                 if (y - 2 >= 0 && board.cells[x][y - 2][2] == board.cells[x][y][2]) {
                                	 cellCount++;
                                        continue;
                                 }
                                 if (x - 1 >= 0 && y - 1 >= 0 && board.cells[x - 1][y - 1][2] == board.cells[x][y][2]) {
                                	 cellCount++;
                                        continue;
                                 }
                                 if (x + 1 < board.columns && y - 1 >= 0 && board.cells[x + 1][y - 1][2] == board.cells[x][y][2]) {
                                	 cellCount++;
                                        continue;
                                 }
                                 if (y + 1 + 2 < board.rows && board.cells[x][y + 1 + 2][2] == board.cells[x][y][2]) {
                                	 cellCount++;
                                        continue;
                                 }
                                 if (x - 1 >= 0 && y + 1 + 1 < board.rows && board.cells[x - 1][y + 1 + 1][2] == board.cells[x][y][2]) {
                                	 cellCount++;
                                        continue;
                                 }
                                 if (x + 1 < board.columns && y + 1 + 1 < board.rows && board.cells[x + 1][y + 1 + 1][2] == board.cells[x][y][2]) {
                                	 cellCount++;
                                        continue;
                                 }
                         }
                         if (x + 2 < board.columns && board.cells[x][y][2] == board.cells[x + 2][y][2]) {
                                 if (y + 1 < board.rows && board.cells[x + 1][y + 1][2] == board.cells[x][y][2]) {
                                	 cellCount++;
                                        continue;
                                 }
                                 if (y - 1 >= 0 && board.cells[x + 1][y - 1][2] == board.cells[x][y][2]) {
                                	 cellCount++;
                                        continue;
                                 }
                         }
                         if (y + 2 < board.rows && board.cells[x][y][2] == board.cells[x][y + 2][2]) {
                                 if (x + 1 < board.columns && board.cells[x + 1][y + 1][2] == board.cells[x][y][2]) {
                                	 cellCount++;
                                        continue;
                                 }
                                 if (x - 1 >= 0 && board.cells[x - 1][y + 1][2] == board.cells[x][y][2]) {
                                	 cellCount++;
                                        continue;
                                 }
                         }
                         // Special types count even with no match, but only when no pattern above
                         // has already counted the cell.
                         if (board.cells[x][y][2] == 8)
                                 cellCount++;
                         else if (board.cells[x][y][2] == 9)
                                 cellCount++;
                         else if (board.cells[x][y][2] == 10)
                                 cellCount++;
                 }
         }
         
         System.out.println("helpNum : " + cellCount);
         return cellCount;
    }
    
    /**
     * Places a new random brick at (x, y) and may call rollCellValue on it. With bonus above 0,
     * placements are grouped in blocks of bonus bricks. Each brick of type 7 or below rolls with a
     * chance of 1000 / bonus per mille: bonus 5 gives 200, so 20 percent. firstFrame allows at
     * most one roll per block.
     */
    public void placeHint(byte x, byte y) {
        board.cells[x][y][2] = (short)board.randomType();
        board.avoidRepeatType(x, y);
        board.cells[x][y][5] = -1;
        // The bonus > 0 check also keeps 1000 / bonus from dividing by zero. With bonus over 1000
        // the integer chance is 0, and only the forced roll at the end of a block is left.
        if (bonus > 0) {
            if (board.cells[x][y][2] <= 7 && SpriteRenderer.randomInt(1000) < 1000 / bonus && firstFrame) {
                rollCellValue(x, y);
                firstFrame = false;
            }

            levelIndex++;
            if (levelIndex == bonus) {
                // If no roll has happened in the block, the last brick gets it, as long as its
                // type is 7 or below.
                if (firstFrame && board.cells[x][y][2] <= 7) {
                    rollCellValue(x, y);
                    firstFrame = false;
                }
                levelIndex = 0;
                firstFrame = true;
            }

        }
        board.setBrickState(x, y, 0);
    }   
    
    
    static final byte    MODE_PLAY         = 1;
}
