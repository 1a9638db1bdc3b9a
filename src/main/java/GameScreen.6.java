public final class GameScreen {
  byte[] auxCounts;
  byte[] cells;
  byte[] counts;
  int comboCount;
  int frameTick;
  short bonusA;
  short cursorX;
  short cursorY;
  boolean justMoved;
  short enemyCount;
  short chainTotal;
  byte[] pendingOrder;
  byte alertCount;
  static int offsetX = 0;
  static int offsetY = 0;
  byte phase;
  final byte modeId;
  byte stage;
  byte level;
  byte state;
  byte previousStage;
  byte targetLevel;
  boolean[] flags2;
  boolean alerted;
  byte lastInput;
  byte summonCount;
  BrickGrid board;
  MovingSprite dialog;
  Renderer renderer;
  MainCanvas game;
  final byte rowCount;
  final byte colCount;
  byte cursorRow;
  byte cursorCol;
  byte[][] cellTypes;

  /**
   * Field 5 gets a random value first; only stage 0, levels 1 to 3, narrow it to a fixed set, so
   * every other stage and level keeps the random roll.
   */
  public void rollCellValue(int row, int col) {
    this.board.cells[row][col][5] = (short) Utils.randomInt(4);
    switch (stage) {
      case 0:
        switch (level) {
          // Level 1 always gets 2, level 2 picks from {0, 2} and level 3 from {0, 1, 2}.
          case 1:
            this.board.cells[row][col][5] = 2;
            return;
          case 2: {
            byte[] values = {0, 2};
            this.board.cells[row][col][5] = (short) values[Utils.randomInt(2)];
            return;
          }
          case 3: {
            byte[] values2 = {0, 1, 2};
            this.board.cells[row][col][5] = (short) values2[Utils.randomInt(3)];
            return;
          }
          default:
            return;
        }
      default:
        return;
    }
  }

  // Moves cells down into the empty slots of each column; true once every cell is back at its resting position.
  public boolean isSettled() {
    byte colAbsIdx = -1;
    for (int row = 0; row < this.board.cells.length; row++) {
      for (int col = 0; col < this.board.cells[row].length; col++) {
        // Remembers the first empty slot that follows a filled cell, or column 0 if that slot is
        // empty. This is where the run above it has to land.
        if ((col == 0 || (col - 1 >= 0 && this.board.cells[row][col - 1][3] != -1)) && this.board.cells[row][col][3] == -1) {
          colAbsIdx = (byte) col;
        }
        if (col - 1 >= 0 && this.board.cells[row][col][3] != -1 && this.board.cells[row][col - 1][3] == -1) {
          // While the falling run has not reached the gap's position, every cell from here on
          // moves by its speed, and the speed grows by 4 per frame. That gives an accelerating
          // fall.
          if (this.board.cells[row][col][1] + this.board.cells[row][col][8] < this.board.cells[row][colAbsIdx][1]) {
            for (int j = col; j < this.board.cells[row].length; j++) {
              this.board.cells[row][j][1] = (short) (this.board.cells[row][j][1] + this.board.cells[row][j][8]);
              this.board.cells[row][j][8] += 4;
            }
          } else {
            // Once the run would pass the gap, the cells are swapped down into it and their
            // positions snap to the origins, so no cell overshoots.
            byte h = 0;
            for (int i2 = colAbsIdx; i2 < this.board.cells[row].length; i2++) {
              if (i2 + 1 < this.board.cells[row].length && col + h < this.board.cells[row].length) {
                swapCells((byte) row, (byte) i2, (byte) row, (byte) (col + h));
                h = (byte) (h + 1);
              }
            }
            for (int i3 = colAbsIdx; i3 < this.board.cells[row].length; i3++) {
              this.board.cells[row][i3][1] = this.board.origins[row][i3][1];
            }
          }
        }
      }
    }
    for (int row2 = 0; row2 < this.board.cells.length; row2++) {
      for (int col2 = 0; col2 < this.board.cells[row2].length; col2++) {
        if (this.board.cells[row2][col2][1] != this.board.origins[row2][col2][1]) {
          return false;
        }
      }
    }
    return true;
  }

  public void advanceTurn(int mode) {
    // Holds up to three types whose count must be refilled rather than clamped. pendingOrder must
    // therefore have at most three entries.
    byte[] countsKeepers = {-1, -1, -1};
    this.bonusA = 0;
    this.alerted = false;
    for (int row = 0; row < this.board.cells.length; row++) {
      for (int col = 0; col < this.board.rows; col++) {
        // States 3, 4 and -1 count as cleared this turn. bonusA is the number of cleared cells,
        // and the cursor ends on the last one found.
        if (this.board.cells[row][col][3] == 3 || this.board.cells[row][col][3] == 4 || this.board.cells[row][col][3] == -1) {
          this.bonusA++;
          this.cursorX = this.board.origins[row][col][0];
          this.cursorY = this.board.origins[row][col][1];
          // Type 7 only builds alertCount while a dialog exists. Without one, it costs 20 points
          // instead and raises the alert.
          if (this.dialog != null && this.board.cells[row][col][2] == 7) {
            this.alertCount = (byte) (this.alertCount + 1);
          }
          if (this.dialog == null && this.board.cells[row][col][2] == 7) {
            addScore(6, -20);
            this.alerted = true;
          }
          if (this.stage == 1 && this.level == 7) {
            addScore(6, 10);
          }
          if (this.board.cells[row][col][2] < 7) {
            if (this.stage == 1 && this.level == 9 && this.cells[this.board.cells[row][col][2]] == 0) {
              addScore(6, -10);
            }
            byte[] bArr = this.counts;
            int i = this.board.cells[row][col][2];
            bArr[i] = (byte) (bArr[i] - 1);
            // Counts never stay negative. The exception is stage 1 level 3: there, a type listed
            // in pendingOrder is restored from its total in cells.
            if (this.counts[this.board.cells[row][col][2]] < 0) {
              if (this.stage != 1 || this.level != 3) {
                this.counts[this.board.cells[row][col][2]] = 0;
              } else {
                for (int i2 = 0; i2 < this.pendingOrder.length; i2++) {
                  if (this.board.cells[row][col][2] == this.pendingOrder[i2]) {
                    countsKeepers[i2] = this.pendingOrder[i2];
                  } else {
                    this.counts[this.board.cells[row][col][2]] = 0;
                  }
                }
              }
            }
          }
        }
      }
    }
    for (int i3 = 0; i3 < countsKeepers.length; i3++) {
      if (countsKeepers[i3] != -1) {
        this.counts[countsKeepers[i3]] = this.cells[countsKeepers[i3]];
      }
    }
    if (this.alerted && this.flags2[1]) {
      setState((byte) 9);
      this.lastInput = 1;
    }
    // Damage equals the current chain length. A dialog that is not in state 4 only switches to
    // state 5 and restarts its extra frames.
    if (this.alertCount > 0 && this.dialog != null && this.dialog.hp > 0) {
      this.dialog.hp -= this.enemyCount;
      if (this.dialog.state == 4) {
        this.alertCount = 0;
        if (this.dialog.hp < 0) {
          this.dialog.hp = 0;
          this.dialog.setState((byte) 6);
        }
      } else {
        this.dialog.setState((byte) 5);
        this.dialog.extraFrames = 0;
      }
    }
    // justMoved is set true at the end, so the next call extends the chain unless something clears
    // the flag in between.
    if (this.justMoved) {
      this.enemyCount = (short) (this.enemyCount + 1);
      addCommand(offsetX + 147, offsetY + 205, 9, 0, 0, 101);
      this.chainTotal = (short) (this.chainTotal + 1);
      // The first two links of a chain play sound 15, and longer chains play sound 16.
      if (this.enemyCount < 3) {
        MainCanvas.settings.play(15, 1);
      } else {
        MainCanvas.settings.play(16, 1);
      }
      if (this.dialog != null && this.dialog.hp > 0) {
        if (this.dialog.state == 4) {
          this.dialog.hp -= this.enemyCount;
          if (this.dialog.hp < 0) {
            this.dialog.hp = 0;
            this.dialog.setState((byte) 6);
          }
        } else {
          this.dialog.setState((byte) 5);
          this.dialog.extraFrames = 0;
        }
      }
      if (this.flags2[0]) {
        setState((byte) 9);
        this.lastInput = 0;
      }
      if (this.stage == 1 && this.level == 6) {
        for (int i4 = 0; i4 < this.cells.length; i4++) {
          this.counts[i4] = this.cells[i4];
        }
      }
    } else {
      this.enemyCount = 0;
    }
    switch (mode) {
      case 0:
        // Example with 3 cleared cells and a chain of 1: mode 0 gives 30+45-45+50 = 80, and mode 1
        // gives 30+50 = 80.
        this.frameTick = 30 + 5 * this.bonusA * this.bonusA - 15 * this.bonusA + 50 * this.enemyCount;
        break;
      case 1:
        this.frameTick = this.bonusA * 10 + 50 * this.enemyCount;
        break;
      default:
        break;
    }
    this.justMoved = true;
  }

  /**
   * Each loop runs once, because phase drops to 0 after one step. Only the eight directly adjacent
   * cells inside the board are marked.
   */
  public void markNeighbors() {
    this.board.setBrickState(this.cursorRow, this.cursorCol, 3);
    this.phase = 1;
    while (this.cursorRow - this.phase >= 0 && this.phase > 0) {
      this.board.setBrickState(this.cursorRow - this.phase, this.cursorCol, 3);
      this.phase = (byte) (this.phase - 1);
    }
    this.phase = 1;
    while (this.cursorRow + this.phase < this.board.cells.length && this.phase > 0) {
      this.board.setBrickState(this.cursorRow + this.phase, this.cursorCol, 3);
      this.phase = (byte) (this.phase - 1);
    }
    this.phase = 1;
    while (this.cursorCol - this.phase >= 0 && this.phase > 0) {
      this.board.setBrickState(this.cursorRow, this.cursorCol - this.phase, 3);
      this.phase = (byte) (this.phase - 1);
    }
    this.phase = 1;
    while (this.cursorCol + this.phase < this.board.rows && this.phase > 0) {
      this.board.setBrickState(this.cursorRow, this.cursorCol + this.phase, 3);
      this.phase = (byte) (this.phase - 1);
    }
    this.phase = 1;
    while (this.cursorRow - this.phase >= 0 && this.cursorCol - this.phase >= 0 && this.phase > 0) {
      this.board.setBrickState(this.cursorRow - this.phase, this.cursorCol - this.phase, 3);
      this.phase = (byte) (this.phase - 1);
    }
    this.phase = 1;
    while (this.cursorRow + this.phase < this.board.cells.length && this.cursorCol - this.phase >= 0 && this.phase > 0) {
      this.board.setBrickState(this.cursorRow + this.phase, this.cursorCol - this.phase, 3);
      this.phase = (byte) (this.phase - 1);
    }
    this.phase = 1;
    while (this.cursorRow - this.phase >= 0 && this.cursorCol + this.phase < this.board.rows && this.phase > 0) {
      this.board.setBrickState(this.cursorRow - this.phase, this.cursorCol + this.phase, 3);
      this.phase = (byte) (this.phase - 1);
    }
    this.phase = 1;
    while (this.cursorRow + this.phase < this.board.cells.length && this.cursorCol + this.phase < this.board.rows && this.phase > 0) {
      this.board.setBrickState(this.cursorRow + this.phase, this.cursorCol + this.phase, 3);
      this.phase = (byte) (this.phase - 1);
    }
    advanceTurn(1);
    setPhase(6);
  }

  /**
   * Here phase is a frame counter. Phases 0 to 11 draw effects at fixed spots, and phases 12 to 23
   * draw random bursts in four screen areas.
   */
  public void drawStep() {
    switch (this.phase) {
      case 0:
        addCommand(offsetX + 145, offsetY + 180, 1, 0, 0, 101);
        break;
      case 2:
        addCommand(offsetX + 185, offsetY + 140, 1, 0, 0, 101);
        break;
      case 3:
        addCommand(offsetX + 145, offsetY + 180, 0, 0, 0, 101);
        break;
      case 4:
        addCommand(offsetX + 105, offsetY + 160, 1, 0, 0, 101);
        break;
      case 5:
        addCommand(offsetX + 185, offsetY + 140, 0, 0, 0, 101);
        break;
      case 6:
        addCommand(offsetX + 85, offsetY + 240, 1, 0, 0, 101);
        break;
      case 7:
        addCommand(offsetX + 105, offsetY + 160, 0, 0, 0, 101);
        break;
      case 8:
        addCommand(offsetX + 185, offsetY + 240, 1, 0, 0, 101);
        break;
      case 9:
        addCommand(offsetX + 85, offsetY + 240, 0, 0, 0, 101);
        break;
      case 11:
        addCommand(offsetX + 185, offsetY + 240, 0, 0, 0, 101);
        break;
      case 12:
      case 16:
      case 20:
        addCommand(offsetX + 65 + Utils.randomInt(80), offsetY + 260 - 110 - Utils.randomInt(80), 0, 0, 0, 101);
        break;
      case 13:
      case 17:
      case 21:
        addCommand(offsetX + 65 + Utils.randomInt(80), offsetY + 260 - Utils.randomInt(80), 0, 0, 0, 101);
        break;
      case 14:
      case 18:
      case 22:
        addCommand(offsetX + 65 + 110 + Utils.randomInt(80), offsetY + 260 - Utils.randomInt(80), 0, 0, 0, 101);
        break;
      case 15:
      case 19:
      case 23:
        addCommand(offsetX + 65 + 110 + Utils.randomInt(80), offsetY + 260 - 100 - Utils.randomInt(80), 0, 0, 0, 101);
        break;
    }
    this.phase = (byte) (this.phase + 1);
    // On frame 30 every cell is marked cleared and play returns to phase 6.
    if (this.phase == 30) {
      for (int i = 0; i < this.board.cells.length; i++) {
        for (int j = 0; j < this.board.rows; j++) {
          this.board.setBrickState(i, j, 3);
        }
      }
      setPhase(6);
    }
  }

  public void finishSelection() {
    switch (this.phase) {
      case 0:
        // Types 8, 9 and 10 at the cursor are rerolled from typeRanges, skipping its last entry,
        // until a different type comes up. The clear below then matches a base type.
        while (this.board.cells[this.cursorRow][this.cursorCol][2] == 8 || this.board.cells[this.cursorRow][this.cursorCol][2] == 9 || this.board.cells[this.cursorRow][this.cursorCol][2] == 10) {
          this.board.cells[this.cursorRow][this.cursorCol][2] = this.board.typeRanges[Utils.randomInt(this.board.typeRanges.length - 1)][0];
          this.board.setBrickState(this.cursorRow, this.cursorCol, 0);
        }
        break;
    }
    this.phase = (byte) (this.phase + 1);
    if (this.phase == 6) {
      for (int i = 0; i < this.board.cells.length; i++) {
        for (int j = 0; j < this.board.rows; j++) {
          if (this.board.cells[i][j][2] == this.board.cells[this.cursorRow][this.cursorCol][2]) {
            this.board.setBrickState(i, j, 3);
          }
        }
      }
      // The sound id is the cleared type plus one.
      MainCanvas.settings.play(this.board.cells[this.cursorRow][this.cursorCol][2] + 1, 1);
      advanceTurn(1);
      setPhase(6);
    }
  }

  public boolean sweepColumn() {
    if (this.phase == 0) {
      // cellTypes is reused as two step counters. Index 0 walks toward smaller rows and index 1
      // toward larger ones.
      this.cellTypes = new byte[][]{new byte[]{0, 0}};
      this.phase = (byte) (this.phase + 1);
    }
    if (this.cursorRow - this.cellTypes[0][0] >= 0) {
      addCommand(75 + (this.cursorRow - this.cellTypes[0][0]) * 22, 260 - this.cursorCol * 22, 0, 0, 0, 101);
      this.cellTypes[0][0] = (byte) (this.cellTypes[0][0] + 1);
    }
    if (this.cursorRow + this.cellTypes[0][1] < this.board.columns) {
      addCommand(75 + (this.cursorRow + this.cellTypes[0][1]) * 22, 260 - this.cursorCol * 22, 0, 0, 0, 101);
      this.cellTypes[0][1] = (byte) (this.cellTypes[0][1] + 1);
    }
    // The cursor cell is counted by both sides, so the sweep ends at columns + 1 steps. With 8
    // columns and cursorRow 2, that is 3 + 6 = 9.
    if (this.cellTypes[0][0] + this.cellTypes[0][1] < this.board.columns + 1) {
      return false;
    }
    return true;
  }

  public boolean sweepRow() {
    if (this.phase == 0) {
      this.cellTypes = new byte[][]{new byte[]{0, 0}};
      this.phase = (byte) (this.phase + 1);
    }
    if (this.cursorCol - this.cellTypes[0][0] >= 0) {
      addCommand(75 + this.cursorRow * 22, 260 - (this.cursorCol - this.cellTypes[0][0]) * 22, 0, 0, 0, 101);
      this.cellTypes[0][0] = (byte) (this.cellTypes[0][0] + 1);
    }
    if (this.cursorCol + this.cellTypes[0][1] < this.board.rows) {
      int i = this.cursorCol + this.cellTypes[0][1];
      addCommand(75 + this.cursorRow * 22, 260 - i * 22, 0, 0, 0, 101);
      this.cellTypes[0][1] = (byte) (this.cellTypes[0][1] + 1);
    }
    // Same rule along the other axis: the sweep ends at rows + 1 steps.
    if (this.cellTypes[0][0] + this.cellTypes[0][1] < this.board.rows + 1) {
      return false;
    }
    return true;
  }

  public void animateOutcome(int outcome) {
    switch (this.phase) {
      case 0:
        if (outcome == 0) {
          addCommand(120, 160, 7, 0, 0, 101);
        }
        break;
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
        for (int i = 0; i < this.board.cells.length; i++) {
          for (int j = 0; j < this.board.rows; j++) {
            // Over six frames the board slides down by (320 - (260 - 22*rows)) / 6 per frame. With
            // 8 rows that is 236 / 6 = 39 pixels per frame.
            this.board.cells[i][j][1] = (short) (this.board.cells[i][j][1] + (320 - (260 - 22 * this.board.rows)) / 6);
          }
        }
        break;
      case 17:
        for (int i2 = 0; i2 < this.board.cells.length; i2++) {
          for (int j2 = 0; j2 < this.board.rows; j2++) {
            // Cells are emptied and their positions reset, so the next board starts at the
            // origins.
            this.board.setBrickState(i2, j2, -1);
            this.board.cells[i2][j2][1] = this.board.origins[i2][j2][1];
          }
        }
        break;
    }
    this.phase = (byte) (this.phase + 1);
    if (this.phase == 18) {
      switch (outcome) {
        case 0:
          setPhase(6);
          return;
        case 1:
          setState((byte) 3);
          MainCanvas.settings.play(14, 1);
          return;
        case 2:
          setState((byte) 5);
          switch (this.stage) {
            case 1:
              // Stages 1 and 2 compare the next level number, and stage 3 compares comboCount,
              // against entry 4 of that stage's best scores.
              if (this.level + 1 > this.game.bestScores[1][4]) {
                addCommand(75 + 4 * 22, 260 - 4 * 22, 8, 0, 0, 100);
              }
              return;
            case 2:
              if (this.level + 1 > this.game.bestScores[2][4]) {
                addCommand(75 + 4 * 22, 260 - 4 * 22, 8, 0, 0, 100);
              }
              return;
            case 3:
              if (this.comboCount > this.game.bestScores[3][4]) {
                addCommand(75 + 4 * 22, 260 - 4 * 22, 8, 0, 0, 100);
              }
              return;
            default:
              return;
          }
        default:
          return;
      }
    }
  }
}
