import javax.microedition.lcdui.Graphics;

/**
 * Drives one level. currentState (static) selects the screen, with 1 being play. mode is the play
 * phase, and phase 0 is waiting for input.
 */
public final class GameScreen {
    static int timeLeft = 0;
    static int baseTimeout = 0;
    byte[] cellBase;
    /**
     * Goal counters: isAllZeroButLast on this array decides several levels.
     */
    byte[] counts;
    int comboCount;
    short bonusA;
    boolean justMoved;
    short enemyCount;
    short chainTotal;
    byte[][] hintGrid;
    boolean needsRefresh;
    boolean active;
    int animStep;
    short cellCount;
    static int offsetX = 0;
    static int offsetY = 0;
    byte frameDelay;
    byte altFrame;
    byte baseFrame;
    byte flashTimer;
    static final byte MODE_PLAY = 1;
    static byte currentState = 0;
    final byte presetMode;
    byte mode;
    byte phase;
    byte stage;
    byte level;
    byte bonusTimer;
    byte mode2;
    byte direction;
    byte subPhase;
    byte flag;
    byte choice;
    BrickGrid board;
    Cursor cursor;
    MovingSprite dialog;
    Renderer renderer;
    MainCanvas game;
    final byte anim3;
    final byte fillLimit;
    byte cursorRow;
    byte cursorCol;
    byte targetRow;
    byte targetCol;
    byte[][][] levelMap;

    public void update() {
        this.board.update();
        switch (currentState) {
            case 1:
                this.cursor.update();
                this.cursor.row = this.cursorRow;
                this.cursor.col = this.cursorCol;
                // the timer only runs outside the item and effect phases
                if (this.mode != 9 && this.mode != 10 && this.mode != 12 && this.mode != 13 && this.mode != 14
                        && this.mode != 17 && this.mode != 18 && this.mode != 15 && this.mode != 16) {
                    // Runs once every 100 / tickRate frames; tickRate 20 gives one tick every 5
                    // frames. tickRate must stay between 1 and 100, or the divisor becomes zero.
                    if (GameMIDlet.frameCount % (100 / GameMIDlet.tickRate) == 0) {
                        // On stage 1, level 7, the clock holds while it is still full.
                        // checkObjectives treats a full clock as that level's goal.
                        if (this.stage != 1 || this.level != 7 || timeLeft != baseTimeout) {
                            timeLeft--;
                            // The warning plays once, when the clock passes 30% of the full time.
                            // With baseTimeout 200 it plays at 60.
                            if (timeLeft == 30 * baseTimeout / 100) {
                                MainCanvas.settings.playSound(17, 1);
                            }
                            // Clamped so the timeLeft == 0 check in checkObjectives still matches.
                            if (timeLeft < 0) {
                                timeLeft = 0;
                            }
                            if (this.dialog != null) {
                                this.dialog.tick++;
                            }
                        }
                        // This also runs on ticks where the decrement was skipped. So while
                        // timeLeft sits on a multiple of 50, including 0 after running out,
                        // onTimerStep fires on every tick.
                        if (timeLeft % 50 == 0) {
                            this.board.onTimerStep();
                        }
                        // tick only advances when the clock really counts down, but this test runs
                        // on every tick. interval must be non-zero.
                        if (this.dialog != null && this.dialog.hp > 0 && this.dialog.tick % this.dialog.interval == 0) {
                            this.dialog.performAction((byte) 3);
                        }
                    }
                    // Goals and the time-out are judged only in phase 0, never in the middle of a
                    // swap or cascade.
                    if (this.mode == 0) {
                        this.checkObjectives(this.stage, this.level);
                    }
                }
                switch (this.mode) {
                    case 0:
                        // An empty cellCount ends the level through phase 14.
                        if (this.cellCount == 0) {
                            this.setPhase(14);
                        }
                        break;
                    case 3:
                        // Phase 3 performs the player's swap. With a match, the cursor follows the
                        // moved brick into the clear phase. Without one, phase 4 swaps the same
                        // two cells again to undo it.
                        if (this.isSwapDone(this.cursorRow, this.cursorCol, this.targetRow, this.targetCol)) {
                            this.swapBricks(this.cursorRow, this.cursorCol, this.targetRow, this.targetCol);
                            if (this.hasMatches()) {
                                this.setPhase(5);
                                this.cursorRow = this.targetRow;
                                this.cursorCol = this.targetCol;
                                break;
                            }
                            System.out.println("\u8fd4\u56de");
                            this.setPhase(4);
                            MainCanvas.settings.playSound(9, 1);
                        }
                        break;
                    case 4:
                        // Undoing the swap can still leave a match, which then goes through the
                        // normal clear, drop and refill cycle.
                        if (this.isSwapDone(this.cursorRow, this.cursorCol, this.targetRow, this.targetCol)) {
                            this.swapBricks(this.cursorRow, this.cursorCol, this.targetRow, this.targetCol);
                            if (this.hasMatches()) {
                                this.setPhase(5);
                                break;
                            }
                            this.setPhase(0);
                        }
                        break;
                    case 5:
                        // Cascade loop: clear (5), drop (6), refill (7), then phase 8 re-checks
                        // and returns to 5 until no match remains.
                        if (this.isClearDone(this.levelMap)) {
                            this.startDrop(0);
                            this.setPhase(6);
                        }
                        break;
                    case 6:
                        if (this.isDropDone()) {
                            // On stage 0, level 6, this runs once while active is set. It makes
                            // sure at least one brick of type 9 and one of type 10 wait in the
                            // refill area, the rows from board.rows upward.
                            if (this.stage == 0 && this.level == 6 && this.active) {
                                boolean noRowBrick = true;
                                boolean noColumnBrick = true;
                                for (int col = 0; col < this.board.cells.length; col++) {
                                    for (int row = this.board.rows; row < this.board.cells[col].length; row++) {
                                        if (this.board.cells[col][row][2] == 9) {
                                            noRowBrick = false;
                                        }
                                        if (this.board.cells[col][row][2] == 10) {
                                            noColumnBrick = false;
                                        }
                                    }
                                }
                                if (noRowBrick) {
                                    // Random spots fall in rows board.rows .. 2*rows-1, so every
                                    // column must hold at least 2*rows cells.
                                    this.board.cells[SpriteRenderer.random(this.board.columns)][this.board.rows + SpriteRenderer.random(this.board.rows)][2] = 9;
                                }
                                if (noColumnBrick) {
                                    int col = SpriteRenderer.random(this.board.columns);
                                    int row = this.board.rows + SpriteRenderer.random(this.board.rows);
                                    // retry until the spot does not hold the row brick
                                    while (true) {
                                        if (this.board.cells[col][row][2] != 9) {
                                            this.board.cells[col][row][2] = 10;
                                            break;
                                        }
                                        col = SpriteRenderer.random(this.board.columns);
                                        row = this.board.rows + SpriteRenderer.random(this.board.rows);
                                    }
                                }
                                // Cleared so the guarantee is applied on only one drop.
                                this.active = false;
                            }
                            // Same guarantee for stage 0, level 7 with brick type 8.
                            if (this.stage == 0 && this.level == 7 && this.active) {
                                boolean noSpecialBrick = true;
                                for (int col = 0; col < this.board.cells.length; col++) {
                                    for (int row = this.board.rows; row < this.board.cells[col].length; row++) {
                                        if (this.board.cells[col][row][2] == 8) {
                                            noSpecialBrick = false;
                                        }
                                    }
                                }
                                if (noSpecialBrick) {
                                    this.board.cells[SpriteRenderer.random(this.board.columns)][this.board.rows + SpriteRenderer.random(this.board.rows)][2] = 8;
                                }
                                this.active = false;
                            }
                            this.setPhase(7);
                            // Sets slot 8 of every visible cell to 12 before the refill phase
                            // starts.
                            for (int col = 0; col < this.board.cells.length; col++) {
                                for (int row = 0; row < this.board.rows; row++) {
                                    this.board.cells[col][row][8] = 12;
                                }
                            }
                        }
                        break;
                    case 7:
                        if (this.isRefillDone()) {
                            if (this.hintGrid != null) {
                                for (int i = 0; i < this.hintGrid.length; i++) {
                                    // A target reaching board.rows or above has left the visible
                                    // rows, so both targets are rebuilt.
                                    if (this.hintGrid[i][1] >= this.board.rows) {
                                        this.needsRefresh = true;
                                    }
                                }
                            }
                            if (this.needsRefresh) {
                                this.hintGrid = new byte[2][2];
                                this.hintGrid[0][0] = (byte) SpriteRenderer.random(this.board.columns);
                                this.hintGrid[0][1] = 2;
                                this.hintGrid[1][0] = (byte) SpriteRenderer.random(this.board.columns);
                                this.hintGrid[1][1] = 4;
                                // The two new targets must sit in different columns. This loop
                                // only ends if board.columns is at least 2.
                                while (this.hintGrid[0][0] == this.hintGrid[1][0]) {
                                    this.hintGrid[1][0] = (byte) SpriteRenderer.random(this.board.columns);
                                }
                                this.needsRefresh = false;
                            }
                            this.setPhase(8);
                        }
                        break;
                    case 8:
                        MainCanvas.settings.playSound(13, 1);
                        if (this.hasMatches()) {
                            this.setPhase(5);
                            break;
                        }
                        this.setPhase(0);
                        this.clearChain();
                        break;
                    case 9:
                        this.updateBombItem();
                        break;
                    case 10:
                        this.updateClearItem();
                        break;
                    case 11:
                        this.updateSpecialBrick();
                        break;
                    case 12:
                        if (this.isRowEffectDone()) {
                            // Row effect: sets state 3 on index cursorCol for every first index,
                            // then drops with mode 1.
                            for (int i = 0; i < this.board.cells.length; i++) {
                                this.board.setBrickState(i, this.cursorCol, 3);
                            }
                            this.startDrop(1);
                            this.setPhase(6);
                        }
                        break;
                    case 13:
                        if (this.isColumnEffectDone()) {
                            // Column effect: sets state 3 on every second index of cursorRow.
                            for (int i = 0; i < this.board.rows; i++) {
                                this.board.setBrickState(this.cursorRow, i, 3);
                            }
                            this.startDrop(1);
                            this.setPhase(6);
                        }
                        break;
                    case 14:
                        this.finishLevel(0);
                        break;
                    case 15:
                        this.updateShuffleItem();
                        break;
                    case 16:
                        this.updateExtraPhase();
                        break;
                    case 17:
                        this.finishLevel(1);
                        break;
                    case 18:
                        this.finishLevel(2);
                        break;
                    default:
                        break;
                }
                if (this.dialog != null) {
                    this.dialog.update();
                }
                break;
            case 4:
                this.updatePause();
                break;
            case 12:
                this.updateResult();
                break;
            default:
                break;
        }
        this.updateOverlay();
        this.updateMessages();
        this.drawAnimatedFrame(offsetX, offsetY, 102);
    }

    public void checkObjectives(byte stage, byte level) {
        switch (stage) {
            case 0:
                switch (level) {
                    case 5:
                    case 9:
                    case 14:
                        // On these levels the goal is met when the dialog's state reaches -1, and
                        // it changes the screen state rather than the phase.
                        if (this.dialog != null && this.dialog.state == -1) {
                            this.setState((byte) 11);
                        }
                        break;
                    default:
                        if (this.isAllZeroButLast(this.counts)) {
                            this.setPhase(17);
                        }
                        break;
                }
                break;
            case 1:
                switch (level) {
                    case 0:
                    case 5:
                    case 6:
                    case 9:
                        if (this.isAllZeroButLast(this.counts)) {
                            this.setPhase(17);
                        }
                        break;
                    case 1:
                        // Stage 1, level 1 is won at a chain total of 10.
                        if (this.chainTotal >= 10) {
                            this.setPhase(17);
                        }
                        break;
                    case 2:
                        {
                            byte temp = 0;
                            if (this.hintGrid != null) {
                                for (int i = 0; i < this.hintGrid.length; ++i) {
                                    // Stage 1, level 2 is won only when every target sits in row 0
                                    // and its cell's slot 3 is none of 3, 4 or -1.
                                    if (this.board.cells[this.hintGrid[i][0]][this.hintGrid[i][1]][3] != 3 && this.board.cells[this.hintGrid[i][0]][this.hintGrid[i][1]][3] != 4 && this.board.cells[this.hintGrid[i][0]][this.hintGrid[i][1]][3] != -1 && this.hintGrid[i][1] == 0) {
                                        temp++;
                                    }
                                }
                                if (temp == this.hintGrid.length) {
                                    this.setPhase(17);
                                }
                            }
                            break;
                        }
                    case 3:
                        if (this.isAllZeroButLast(this.counts)) {
                            this.setPhase(17);
                        }
                        break;
                    case 4:
                        // Stage 1, level 4 is won at an enemy count of 5.
                        if (this.enemyCount >= 5) {
                            this.setPhase(17);
                        }
                        break;
                    case 7:
                        if (timeLeft == baseTimeout) {
                            this.setPhase(17);
                        }
                        break;
                    case 8:
                        // Stage 1, level 8 is won at a combo count of 2000.
                        if (this.comboCount >= 2000) {
                            this.setPhase(17);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                if (this.isAllZeroButLast(this.counts)) {
                    this.setPhase(17);
                }
                break;
            default:
                break;
        }
        // Runs after the goal checks, so on a frame where a goal is met just as time hits zero,
        // phase 18 is requested last.
        if (timeLeft == 0) {
            this.setPhase(18);
        }
    }

    /**
     * Checks every entry except the last. A one-element array gives true and an empty array gives
     * false. The counter is a byte, so it only counts correctly below 128 entries.
     */
    public boolean isAllZeroButLast(final byte[] array) {
        byte temp = 0;
        for (int i = 0; i < array.length - 1; ++i) {
            if (array[i] == 0) {
                ++temp;
            }
        }
        if (temp == array.length - 1) {
            return true;
        }
        return false;
    }

    public void handleKeyPress(final int n) {
        switch (GameScreen.currentState) {
            case 1:
                if (n == -6) {
                    this.game.changeState((byte) 9);
                    MainCanvas.settings.stop();
                }
                if (n == -7) {
                    this.game.savedState = MainCanvas.gameState;
                    this.game.changeState((byte) 11);
                    MainCanvas.settings.stop();
                }
                // Once the dialog's hp drops to 0 or below, gameplay keys are ignored. The soft
                // keys above are still handled.
                if (this.dialog != null && this.dialog.hp <= 0) {
                    return;
                }
                // justMoved is reset on any key press while idle.
                if (this.mode == 0) {
                    this.justMoved = false;
                }
                switch (n) {
                    case -5:
                    case 53:
                        switch (this.mode) {
                            case 0: {
                                // cursorRow runs 0..columns-1 and cursorCol runs 0..rows-1, so
                                // cursorRow is the first index into cells and cursorCol the
                                // second.
                                switch (this.board.cells[this.cursorRow][this.cursorCol][2]) {
                                    case 8: {
                                        this.setPhase(11);
                                        break;
                                    }
                                    case 9: {
                                        this.setPhase(12);
                                        MainCanvas.settings.playSound(11, 1);
                                        break;
                                    }
                                    case 10: {
                                        this.setPhase(13);
                                        MainCanvas.settings.playSound(11, 1);
                                        break;
                                    }
                                    default: {
                                        this.board.setBrickState(this.cursorRow, this.cursorCol, 1);
                                        this.cursor.setMenuIndex((byte) 1);
                                        this.setPhase(1);
                                        break;
                                    }
                                }
                                break;
                            }
                            case 1: {
                                this.board.setBrickState(this.cursorRow, this.cursorCol, 0);
                                this.cursor.setMenuIndex((byte) 0);
                                this.setPhase(0);
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    case -4:
                    case 54:
                        switch (this.mode) {
                            case 0: {
                                // In phase 0 the cursor wraps around the board edge. In phase 1 a
                                // move past the edge is ignored instead of picking a swap target.
                                if (++this.cursorRow > this.board.columns - 1) {
                                    this.cursorRow = 0;
                                }
                                break;
                            }
                            case 1: {
                                if (this.cursorRow < this.board.columns - 1) {
                                    this.setTarget((byte) (this.cursorRow + 1), this.cursorCol);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    case -3:
                    case 52:
                        switch (this.mode) {
                            case 0: {
                                if (--this.cursorRow < 0) {
                                    this.cursorRow = (byte) (this.board.columns - 1);
                                }
                                break;
                            }
                            case 1: {
                                if (this.cursorRow > 0) {
                                    this.setTarget((byte) (this.cursorRow - 1), this.cursorCol);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    case -2:
                    case 56:
                        switch (this.mode) {
                            case 0: {
                                if (--this.cursorCol < 0) {
                                    this.cursorCol = (byte) (this.board.rows - 1);
                                }
                                break;
                            }
                            case 1: {
                                if (this.cursorCol > 0) {
                                    this.setTarget(this.cursorRow, (byte) (this.cursorCol - 1));
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    case -1:
                    case 50:
                        switch (this.mode) {
                            case 0: {
                                if (++this.cursorCol > this.board.rows - 1) {
                                    this.cursorCol = 0;
                                }
                                break;
                            }
                            case 1: {
                                if (this.cursorCol < this.board.rows - 1) {
                                    this.setTarget(this.cursorRow, (byte) (this.cursorCol + 1));
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    case 35:
                        // cellBase holds item stocks: [0] for key 55, [1] for key 57, [2] for key
                        // 42, [3] for key 35. A stock is spent only when the item starts, and only
                        // in phase 0. Key 55 is the exception and works in any phase.
                        if (this.cellBase[3] > 0) {
                            switch (this.mode) {
                                case 0: {
                                    this.setPhase(10);
                                    MainCanvas.settings.playSound(12, 1);
                                    MainCanvas.settings.playSound(11, 1);
                                    addCommand(GameScreen.offsetX + 147, GameScreen.offsetY + 205, 13, 0, 0, 101);
                                    --this.cellBase[3];
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                        break;
                    case 42:
                        if (this.cellBase[2] > 0) {
                            switch (this.mode) {
                                case 0: {
                                    this.setPhase(9);
                                    // The effect position uses 22-pixel cells, with cursorCol
                                    // counting upward from y 260. cursorRow 2, cursorCol 3 gives
                                    // (119, 194).
                                    addCommand(75 + this.cursorRow * 22, 260 - this.cursorCol * 22, 0, 0, 0, 100);
                                    MainCanvas.settings.playSound(12, 1);
                                    MainCanvas.settings.playSound(11, 1);
                                    addCommand(GameScreen.offsetX + 147, GameScreen.offsetY + 205, 12, 0, 0, 101);
                                    --this.cellBase[2];
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                        break;
                    case 55:
                        if (this.cellBase[0] > 0) {
                            this.addScore(6, 200);
                            MainCanvas.settings.playSound(12, 1);
                            addCommand(GameScreen.offsetX + 147, GameScreen.offsetY + 205, 10, 0, 0, 101);
                            --this.cellBase[0];
                        }
                        break;
                    case 57:
                        // Also needs cellCount above zero.
                        if (this.cellBase[1] > 0 && this.cellCount > 0) {
                            switch (this.mode) {
                                case 0: {
                                    this.setPhase(15);
                                    MainCanvas.settings.playSound(12, 1);
                                    addCommand(GameScreen.offsetX + 147, GameScreen.offsetY + 205, 11, 0, 0, 101);
                                    --this.cellBase[1];
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 5:
            case 6:
            case 14:
                // Each key press counts toward mode2. Only the press that makes bonusTimer equal
                // mode2 while animStep is 6 moves on to step 20.
                if (this.animStep == 6 && ++this.bonusTimer == this.mode2) {
                    this.animStep = 20;
                }
                break;
            case 7:
            case 10:
                // Right soft key: from state 10 it returns to state 7 on the last page. In state 7
                // it jumps flag past the last page.
                if (n == -7) {
                    if (GameScreen.currentState == 10) {
                        this.setState((byte) 7);
                        this.flag = (byte) (this.game.levelMap.length - 1);
                        break;
                    }
                    if (this.animStep == 6) {
                        this.animStep = 20;
                        this.flag = (byte) this.game.levelMap.length;
                    }
                    break;
                }
                // Any other key in state 10 returns to state 7 and advances one page.
                if (GameScreen.currentState == 10) {
                    this.setState((byte) 7);
                    ++this.flag;
                    break;
                }
                if (this.animStep == 6 && ++this.bonusTimer == this.mode2) {
                    this.animStep = 20;
                    ++this.flag;
                }
                break;
            case 8:
            case 9:
                if (n == -7) {
                    this.animStep = 20;
                    break;
                }
                if (this.animStep == 6 && ++this.bonusTimer == this.mode2) {
                    this.animStep = 20;
                }
                break;
            case 11:
                if (this.animStep == 6 && ++this.bonusTimer == this.mode2) {
                    this.animStep = 20;
                    ++this.choice;
                }
                break;
            case 13:
                if (n == -7) {
                    if (this.animStep == 6) {
                        this.animStep = 20;
                        // Skipping sets flag one past the last welcome page.
                        this.flag = (byte) this.game.welcomeText.length;
                    }
                    break;
                }
                if (this.animStep == 6 && ++this.bonusTimer == this.mode2) {
                    this.animStep = 20;
                    ++this.flag;
                }
                break;
            default:
                break;
        }
    }

    public void paint(Graphics graphics) {
        // Clears the whole 240x320 screen before the board is drawn, every frame.
        graphics.setColor(14980501);
        graphics.fillRect(0, 0, 240, 320);
        this.board.draw();
        // The dialog is hidden only in states 0 and 12.
        if (this.dialog != null && GameScreen.currentState != 12 && GameScreen.currentState != 0) {
            this.dialog.draw();
        }
        switch (GameScreen.currentState) {
            case 1: {
                this.cursor.draw();
                break;
            }
            case 8: {
                this.updatePanel(25, 0, 0, 102, 4, 1);
                this.game.drawButtons("", "跳过", 0, 101);
                break;
            }
            case 7: {
                this.updatePanel(25, 0, 0, 102, 3, 1);
                this.game.drawButtons("", "跳过", 0, 101);
                break;
            }
            case 9: {
                this.updatePanel(25, 0, 0, 102, 5, 1);
                this.game.drawButtons("", "跳过", 0, 101);
                break;
            }
            case 14: {
                this.updatePanel(25, 0, 0, 102, 8, 1);
                break;
            }
            case 5: {
                this.updatePanel(25, 0, 0, 102, 1, 1);
                break;
            }
            case 6: {
                this.updatePanel(25, 0, 0, 102, 2, 1);
                break;
            }
            case 10: {
                this.drawHud(0, 0, 101, this.flag);
                this.game.drawButtons("", "跳过", 0, 101);
                break;
            }
            case 11: {
                this.updatePanel(25, 0, 0, 102, 6, 1);
                break;
            }
            case 3: {
                this.updatePanel(25, 0, 0, 102, 0, 1);
                break;
            }
            case 0: {
                this.drawCountdown(0, 0, 99);
                break;
            }
            case 13: {
                this.updatePanel(25, 0, 0, 102, 7, 1);
                this.game.drawButtons("", "跳过", 0, 101);
                break;
            }
            default:
                break;
        }
        this.drawPanel(graphics, GameScreen.offsetX, GameScreen.offsetY, 100);
        if (this.bonusA > 0) {
            this.animatePanel(GameScreen.offsetX, GameScreen.offsetY, 101);
        }
        this.updateEffects();
    }

    /**
     * n becomes the odd-frame image, n2 the even-frame image and n3 the length in frames. All
     * three are cut to bytes, so a length above 127 turns negative and nothing is shown.
     */
    public void setFrameParams(final int n, final int n2, final int n3) {
        this.frameDelay = (byte)n3;
        this.altFrame = (byte)n;
        this.baseFrame = (byte)n2;
    }

    /**
     * Draws a full-screen layer for frameDelay frames, alternating baseFrame on even frame counts
     * and altFrame on odd ones.
     */
    public void drawAnimatedFrame(final int n, final int n2, final int n3) {
        if (this.frameDelay > 0) {
            --this.frameDelay;
            SpriteRenderer.queueFilledRect((byte)1, n, n2, 240, 320, true, 20, (GameMIDlet.frameCount % 2 == 0) ? (int) this.baseFrame : (int) this.altFrame, n3);
        }
        else {
            // Also turns a negative delay back to 0.
            this.frameDelay = 0;
        }
    }

    /**
     * Draws a 17-pixel strip 84 pixels below n2 for flashTimer frames, switching between two
     * colours each frame.
     */
    public void drawFlashText(final int n, final int n2, final int n3) {
        if (this.flashTimer > 0) {
            --this.flashTimer;
            SpriteRenderer.queueFilledRect((byte)1, n, n2 + 84, 240, 17, false, 36, (GameMIDlet.frameCount % 2 == 0) ? 16711680 : 16777215, n3);
        }
        else {
            this.flashTimer = 0;
        }
    }
}
