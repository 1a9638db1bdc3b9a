/*
 * Runs one level of a tile-swapping match-three game on a 240 by 320 screen, from setup to the
 * end-of-level messages. Setup is the call sequence dispatch(1) to dispatch(19), which resets the
 * cursor, sets the clock, picks the brick-type table, builds the BrickGrid and Cursor, creates any
 * boss, and fills the goal and item tables. Each frame, updateGame steps the board, the play-phase
 * machine (select, swap, clear, refill, fall, recheck, items, outcome), the clock and the effect
 * queue. handleKeyPress turns keys into phase and state changes, and paint queues the board, HUD,
 * message panels and effects through SpriteRenderer. The screen state, clock, shake offsets and
 * effect queue are static and shared; best scores and the last story level go to a record store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * Drives one level. currentState (static) selects the screen, with 1 being play. playPhase is the
 * play phase, and phase 0 is waiting for input; phaseStep is the counter of the current phase.
 * Holds the per-mode, per-level setup tables, steps and draws the message panel, HUD hints, bonus
 * number, screen shake and cell swaps, the hint, the end-of-round effects, text marker parsing and
 * the saving of progress to the record store. The state fields and the effect queue are static, so
 * every instance shares them.
 */
public final class GameScreen {
    /**
     * Pending animations, each an int[6] of {x, y, kind, frame, mirrored, layer}. stepEffects
     * advances and removes them every frame and drawEffects draws them. Both walk the vector from
     * the end, so removing the current entry leaves the lower, not yet visited indices where they
     * were.
     */
    public static Vector effects = new Vector();
    /**
     * Pixel x of the board's first column. The same 75 appears as a literal in effect positions
     * together with a 22-pixel cell pitch, so a cell at index (i, j) is placed at (75 + 22 * i,
     * 260 - 22 * j).
     */
    final int boardX = 75;
    /**
     * 320 - 60 = 260, the y of the board's bottom row, passed to both BrickGrid and Cursor.
     */
    final int boardY = 320 - 60;
    /**
     * Remaining clock ticks, shared by every instance. updateGame lowers it by one per tick,
     * addTime moves it up or down within 0..baseTimeout, and drawPanel scales the time bar by
     * timeLeft / baseTimeout.
     */
    static int timeLeft = 0;
    /**
     * The full clock for the current mode, set by setTimeout. drawPanel divides by it, so it must
     * be non-zero before the HUD is drawn, and addTime uses it as the upper clamp.
     */
    static int baseTimeout = 0;
    /**
     * Four item counts, drawn as the four slots at the bottom of the HUD. A flying item effect of
     * kind 2 to 5 adds one to entry kind - 2 when it lands.
     */
    byte[] itemStock;
    /**
     * Goal target per brick type: entries 0 to 6 are the seven animal types, entry 7 is the extra
     * slot. setGoals fills it and copies it into goalCounts, and advanceTurn reads it again when
     * it restores counts.
     */
    byte[] goalTotals;
    /**
     * Remaining goal per type, drawn in the left HUD column. advanceTurn lowers entries 0 to 6 as
     * bricks clear, and isAllZeroButLast reports the goal as met once all of them reach 0,
     * whatever entry 7 holds.
     */
    byte[] goalCounts;
    /**
     * Rows of {type, low, high} over a 0..999 draw. selectTable picks them, and dispatch(8) hands
     * them to the BrickGrid constructor, so they must be set before the board is built.
     */
    short[][] typeRanges;
    int score = 0;
    /**
     * Points earned by the last turn. advanceTurn works them out, and animateBonus adds them to
     * score when the flying number reaches the score position.
     */
    int pendingBonus = 0;
    /**
     * Visible cells cleared by the last turn. A non-zero value makes paint animate the bonus
     * number, and animateBonus sets it back to 0 once the bonus is banked.
     */
    short clearedCount = 0;
    /**
     * Size of the block of newly placed bricks within which placeNewBrick gives out at most one
     * item brick; 0 turns item bricks off.
     */
    short itemBrickBlock = 0;
    /**
     * Current x of the flying bonus number. advanceTurn starts it at the origin of the last
     * cleared cell.
     */
    short bonusX = 0;
    /**
     * Set false by any key press in phase 0 and true at the end of every advanceTurn. A second
     * advanceTurn with no key press in between is a cascade, and only then does the chain grow.
     */
    boolean justMoved = false;
    /**
     * Current cascade length. advanceTurn adds one per cascade and resets it to 0 on a turn that
     * follows a key press.
     */
    short chainLength = 0;
    /**
     * Cascades summed over the level. resetState clears it, mode 1 level 1 is won at 10, and the
     * HUD shows it on that level.
     */
    short chainTotal = 0;
    /**
     * Pairs {first index, second index} of cells that must reach second index 0 on mode 1 level 2.
     * swapCells moves an entry along with its brick, so swaps and falls keep each target on its
     * own brick.
     */
    byte[][] dropTargets;
    /**
     * Asks phase 7 to place a fresh pair of drop targets. It is set on mode 1 level 2 and whenever
     * a target's second index has reached board.rows or more.
     */
    boolean needsRefresh = true;
    /**
     * The three types picked for mode 1 level 3, in pick order. drawPanel marks their goal rows,
     * and advanceTurn refills their counts when they fall below 0.
     */
    byte[] pendingOrder;
    /**
     * One-shot flag for the special-brick guarantee on story levels 6 and 7. setGoals sets it, and
     * phase 6 clears it after the first refill.
     */
    boolean active = true;
    /**
     * Type 7 bricks cleared while a boss is present. advanceTurn turns a non-zero value into
     * damage when the boss is in state 4, and into a switch to state 5 otherwise.
     */
    byte crabsCleared = 0;
    /**
     * Lagging boss hit points, drawn under the current hp. It starts at boss.hp, and drawPanel
     * lowers it toward boss.hp by hpLagStep per frame.
     */
    int displayHp = 0;
    byte hpLagStep = 1;
    /**
     * Step counter of the current screen state; setState sets it to 0. The countdown, message
     * panel, boss entry and fireworks each read and advance it. A value of 6 holds a message box
     * open until a key press moves it to 20.
     */
    int animStep;
    /**
     * Vertical slide offset of the count-in label and of the message portrait; setState resets it.
     */
    int scrollOffset = 0;
    /**
     * Cells from which one swap could complete a run, plus special bricks, as found by countHints.
     * Zero sends phase 0 to phase 14. The key 9 item needs it above 0, and updateHintItem sizes
     * its table from it.
     */
    short hintCount = 0;
    short visibleRows = 0;
    short[][] savedStates;
    /**
     * Bricks placed so far in the current item block. placeNewBrick wraps it to 0 at
     * itemBrickBlock.
     */
    int fillIndex = 0;
    /**
     * True while the current item block has not yet produced an item brick.
     */
    boolean freshStart = true;
    /**
     * Horizontal shake offset added to HUD and effect positions. updateWobble moves it and sets it
     * back to 0 when the shake ends.
     */
    static int offsetX = 0;
    static int offsetY = 0;
    static byte menuState = 0;
    /**
     * Frames left of the full-screen flash. startScreenFlash sets it together with the two colours
     * below, and drawScreenFlash counts it down.
     */
    byte screenFlashTimer = 0;
    byte screenFlashOddColor = 0;
    byte screenFlashEvenColor = 0;
    /**
     * Frames left of the time bar blink, set by addTime and counted down by drawTimeBarFlash.
     */
    byte flashTimer = 0;
    static final byte STATE_COUNT_IN = 0;
    static final byte STATE_PLAY = 1;
    static final byte STATE_LEVEL_CLEAR = 3;
    static final byte STATE_FIREWORKS = 4;
    static final byte STATE_TIME_UP = 5;
    static final byte STATE_LEVEL_GOAL = 6;
    static final byte STATE_HELP = 7;
    static final byte STATE_MODE_INTRO = 8;
    static final byte STATE_TIP = 9;
    static final byte STATE_HUD_HINT = 10;
    static final byte STATE_DIALOGUE = 11;
    static final byte STATE_BOSS_ENTRY = 12;
    static final byte STATE_WELCOME = 13;
    static final byte STATE_LEVEL_HELP = 14;
    /**
     * Current screen state, one of the STATE_ values. updateGame, handleKeyPress and paint all
     * switch on it, and it is static, so every instance sees the same value.
     */
    static byte currentState = 0;
    static byte screenSub = 0;
    /**
     * The state before the last setState; the final line of a boss dialogue returns to it.
     */
    static byte previousState = 0;
    /**
     * The game modes. These final byte fields have constant initializers, so they count as
     * compile-time constants and can be used as case labels.
     */
    final byte MODE_STORY = 0;
    final byte MODE_EXPLORE = 1;
    final byte MODE_CHALLENGE = 2;
    final byte MODE_EXTREME = 3;
    final byte CLS_MAGE = 4;
    final byte CLS_CAVALRY = 5;
    final byte CLS_PEGASUS = 6;
    final byte CLS_WYVERN = 7;
    final byte CLS_THIEF = 8;
    final byte CLS_PIRATE = 9;
    final byte CLS_MERC = 10;
    final byte CLS_LORD = 11;
    final byte CLS_HEALER = 12;
    final byte CLS_BOSS = 13;
    final byte CLS_BANDIT = 14;
    final byte CLS_BRAWLER = 15;
    final byte CLS_DARK = 16;
    final byte CLS_GENERAL = 17;
    final byte CLS_EMPEROR = 18;
    /**
     * Play phase while currentState is 1. Phase 0 waits for input, 1 has a brick selected, 3 and 4
     * slide a swap and its undo, 5 clears runs, 6 places refill bricks, 7 lets them fall and 8
     * checks for cascades. Phases 9 to 13 and 15 run items and special bricks, and 14, 17 and 18
     * run animateOutcome. Setup ends with setPhase(6), so play opens with a refill.
     */
    byte playPhase = 6;
    byte appMode = 0;
    static final byte STEP_IDLE = 0;
    static final byte STEP_START = 1;
    static final byte STEP_RUN = 2;
    static final byte STEP_END = 3;
    final byte NO_TILE = -1;
    final byte LAYER_BASE = 0;
    final byte LAYER_MID = 1;
    final byte LAYER_TOP = 2;
    final byte LAYER_FX = 3;
    /**
     * Current mode, 0 to 3, and level index. The HUD shows level + 1.
     */
    byte gameMode;
    byte level = 0;
    /**
     * Highest story level reached, saved as the first byte of the record.
     */
    byte lastLevel = 0;
    byte page;
    byte lineTotal;
    byte menuItem;
    /**
     * Characters per HUD text line. drawPanel recomputes it from the screen width before drawing
     * on mode 1 levels 1 and 4.
     */
    byte itemsPerLine = 7;
    byte rowsPerPage = 5;
    String[] labels;
    /**
     * The HUD chain text split into single characters; lineColors holds its colour markers.
     */
    String[] lines;
    int[][] lineColors2;
    int[][] lineColors;
    /**
     * Set false once tutorialPage has run past the last help page.
     */
    boolean helpOpen = true;
    /**
     * True until the welcome pages have been shown. While it is set, drawCountdown opens the
     * welcome screen before anything else.
     */
    boolean welcomePending = true;
    /**
     * Page index into welcomeText or mapHelp, shared by the welcome, help and HUD-hint states. On
     * the HUD hint it also chooses which HUD part is outlined.
     */
    byte tutorialPage = 0;
    /**
     * Whether each mode's introduction is still to be shown. Mode 0 starts false, and updatePanel
     * clears an entry after its intro closes.
     */
    boolean[] modeIntroPending = new boolean[]{false, true, true, true};
    /**
     * Whether tip 0 (first cascade) and tip 1 (clearing a type 7 brick with no boss present) are
     * still to be shown.
     */
    boolean[] tipPending = new boolean[]{true, true};
    /**
     * Set by advanceTurn when a type 7 brick clears with no boss present.
     */
    boolean alerted = false;
    byte tipIndex = 0;
    /**
     * Line index into the dialogue group of the current boss level; each finished line adds one.
     */
    byte dialogueLine = 0;
    int animTick = 0;
    /**
     * Created by dispatch(8) and dispatch(10). updateGame and paint use both without null checks,
     * so setup must run before the first frame.
     */
    BrickGrid board;
    Cursor cursor;
    /**
     * Set only on story levels 5, 9 and 14; much of the timer, scoring and HUD code branches on
     * whether it is null.
     */
    MovingSprite boss;
    Renderer renderer;
    MainCanvas canvas;
    final byte ACT_NONE = 0;
    final byte rowCount2 = 1;
    final byte ACT_DOWN = 2;
    final byte ACT_LEFT = 3;
    final byte ACT_RIGHT = 4;
    final byte ACT_FIRE = 5;
    final byte ACT_USE = 6;
    final byte ACT_SWAP = 7;
    final byte ACT_DROP = 8;
    final byte ACT_PICK = 9;
    final byte ACT_TURN = 10;
    final byte ACT_WAIT = 11;
    final byte ACT_REST = 12;
    final byte ACT_SKIP = 13;
    final byte ACT_CAST = 14;
    final byte ACT_ITEM = 15;
    final byte ACT_MENU = 16;
    final byte ACT_QUIT = 17;
    /**
     * Cursor cell. cursorRow is the first index into board.cells: left and right move it, bounded
     * by board.columns. cursorCol is the second index: up and down move it, bounded by board.rows.
     * Both start at 4.
     */
    byte cursorRow = 4;
    byte cursorCol = 4;
    byte anim = 0;
    byte anim2 = 0;
    /**
     * Scratch run bounds {{low x, y}, {high x, y}} from verticalRange or horizontalRange.
     * sweepColumn and sweepRow reuse it as a pair of step counters.
     */
    byte[][] range;
    /**
     * Entries {column, count of empty visible cells}, built by findMarkedColumns.
     */
    byte[][] emptyColumns;
    byte rangeCount = 0;
    /**
     * Runs found by findRanges, each {{start}, {end}}. clearRanges consumes them in phase 5.
     */
    byte[][][] matchRanges;
    RecordStore recordStore;
    /**
     * Step counter of the current play phase. setPhase sets it to 0, and the phase methods advance
     * it.
     */
    byte phaseStep = 0;
    /**
     * Page shown in the message box, and the page count. A key press on a held box advances
     * pageIndex, and the box closes when it reaches pageTotal.
     */
    byte pageIndex;
    byte pageTotal;
    byte subPhase;
    /**
     * Neighbour cell chosen for a swap by setTarget.
     */
    byte targetRow;
    byte targetCol;
    static final byte ANIM_NONE = 0, ANIM_HIT = 2;
    static int globalCounter = 0;
    static int globalLimit = 0;
    byte[] byteTable;
    int tick;
    short bonusValue;
    byte menuIndex;
    byte menuCount;
    byte hudPageTotal;
    byte maxVisibleLines;
    boolean enabled;
    byte stateFlag;
    byte stepIndex;
    byte selectedRow;
    byte selectedColumn;
    byte selectedKind;
    byte[] levelData;
    short bonusY;
    /**
     * Shake steps left, shared. startWobble sets it only when it is 0, and updateWobble counts it
     * down.
     */
    static byte shakeCount = 0;
    static final byte TYPE_COUNT = 9;
    byte lineCount;
    byte charsPerLine;
    byte linesPerPage;
    String[] textChars;
    int[][] palette;
    int portraitId;
    byte[][] layout;
    byte previousMode;
    byte[] auxCounts;
    byte state;
    byte previousStage;
    byte targetLevel;
    byte summonCount;
    static int sharedValue = 0;
    /**
     * Row of hintMoves being shown.
     */
    short hintChoice;
    /**
     * Table built by updateHintItem, one {first index, second index, direction} row per possible
     * move.
     */
    short[][] hintMoves;
    static final byte SLOT_COUNT = 4;

    /**
     * board and cursor are not created here; dispatch(8) and dispatch(10) build them during setup.
     */
    public GameScreen(MainCanvas game) {
        this.canvas = game;
        this.renderer = new Renderer();
    }

    /**
     * Records the outgoing state before switching and restarts the per-state counters. The counter
     * cleared here is GameMIDlet.frameCount, not the static timeLeft of this class.
     */
    public void setState(byte state) {
        previousState = currentState;
        currentState = state;
        // The animation counters restart so the next state's countdown, panel or fireworks begins
        // at step 0. Without this, a state would open at the last step of the previous one.
        animStep = 0;
        scrollOffset = 0;
        GameMIDlet.frameCount = 0;
    }

    /**
     * Each effect is stored as an int[6] in parameter order, so readers index by that position.
     * The queue grows until dispatch(0) empties it.
     */
    public static void addEffect(
            int x, int y, int kind,
            int frame, int mirrored, int layer) {
        effects.addElement(new int[]{x, y, kind,
            frame, mirrored, layer});
    }

    /**
     * Setup steps keyed by even numbers. updatePanel calls dispatch(1) through dispatch(19) in a
     * row, so odd numbers fall to default and the even ones run in ascending order. The order
     * matters: selectTable must fill typeRanges before dispatch(8) builds the board, and setGoals
     * sets the flags that phases 6 and 7 read.
     */
    public void dispatch(int action) {
        switch (action) {
            case 0:
                // Action 0 is outside the setup loop. It drops every queued effect and then calls
                // SpriteRenderer.clearAllImages.
                effects.removeAllElements();
                SpriteRenderer.clearAllImages();
                break;
            case 2:
                resetState();
                break;
            case 4:
                setTimeout(gameMode, level);
                break;
            case 6:
                selectTable(gameMode, level);
                break;
            case 8:
                // The board takes the board origin 75, 260, the two size arguments 8 and 8, and
                // the typeRanges chosen one step earlier.
                board = new BrickGrid(this, boardX, boardY,
                        8, 8, typeRanges);
                break;
            case 10:
                // The cursor starts at cursorRow and cursorCol, which resetState set to 4 and 4
                // earlier in the same setup run.
                this.cursor = new Cursor(this, boardX, boardY,
                        cursorRow, cursorCol);
                break;
            case 12:
                initBoss(gameMode, level);
                break;
            case 14:
                setGoals(gameMode, level);
                break;
            // The item stock is set before the score is reset, and both are keyed on the same
            // mode and level.
            case 16:
                setItemStock(gameMode, level);
                resetScore(gameMode, level);
                break;
            case 18:
                // The last step starts the count-in and queues phase 6, so play opens with the
                // refill and fall phases.
                setState(STATE_COUNT_IN);
                setPhase(6);
                break;
            default:
                break;
        }
    }

    /**
     * Resets cursor, chain and item-block state for a new level. Score, items and goals are left
     * to the later setup steps.
     */
    public void resetState() {
        cursorRow = 4;
        cursorCol = 4;
        justMoved = false;
        chainTotal = 0;
        fillIndex = 0;
        freshStart = true;
        menuState = 0;
        screenFlashTimer = 0;
    }

    /**
     * The sprite is cleared first, so only mode 0, levels 5, 9 and 14 end up with a boss
     * sprite. Every other combination leaves it null. displayHp takes its starting value from the
     * new sprite.
     */
    public void initBoss(int gameMode, int level) {
        boss = null;
        switch (gameMode) {
            case MODE_STORY:
                switch (level) {
                    case 5:
                        // Each boss level starts its dialogue at the first line, with no type 7
                        // clears counted. The three bosses differ only in the third and fourth
                        // constructor arguments: 20 and 180, 30 and 150, then 40 and 120.
                        dialogueLine = 0;
                        crabsCleared = 0;
                        boss = new MovingSprite(
                                this, 120, 55, 20, 180, 100);
                        displayHp = boss.hp;
                        return;
                    case 9:
                        dialogueLine = 0;
                        crabsCleared = 0;
                        boss = new MovingSprite(
                                this, 120, 55, 30, 150, 100);
                        displayHp = boss.hp;
                        return;
                    case 14:
                        dialogueLine = 0;
                        crabsCleared = 0;
                        boss = new MovingSprite(
                                this, 120, 55, 40, 120, 100);
                        displayHp = boss.hp;
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    /**
     * score is cleared on level 0 of any mode and on every level of mode 1. pendingBonus is
     * always cleared.
     */
    public void resetScore(int gameMode, int level) {
        if (level == 0) {
            score = 0;
        }
        pendingBonus = 0;
        switch (gameMode) {
            case MODE_EXPLORE:
                score = 0;
                break;
            default:
                break;
        }
    }

    /**
     * timeLeft is set to baseTimeout or a fraction of it. Mode 0 level 2 gives 2000 / 2 = 1000,
     * and mode 1 level 7 gives 2000 / 3 = 666 by integer division. Modes 2 and 3 set timeLeft
     * only on level 0, so other levels keep the previous value. Modes above 3 change neither
     * field.
     */
    public void setTimeout(int gameMode, int level) {
        switch (gameMode) {
            case MODE_STORY:
                // At 2000 ticks and frameDelay 100, one tick passes each frame, so a full clock
                // lasts 2000 frames.
                baseTimeout = 2000;
                switch (level) {
                    case 2:
                        timeLeft = baseTimeout / 2;
                        break;
                    default:
                        timeLeft = baseTimeout;
                        break;
                }
                break;
            case MODE_EXPLORE:
                baseTimeout = 2000;
                switch (level) {
                    case 7:
                        timeLeft = baseTimeout / 3;
                        break;
                    default:
                        timeLeft = baseTimeout;
                        break;
                }
                break;
            case MODE_CHALLENGE:
                baseTimeout = 3000;
                switch (level) {
                    case 0:
                        timeLeft = baseTimeout;
                        break;
                    default:
                        break;
                }
                break;
            case MODE_EXTREME:
                baseTimeout = 2000;
                switch (level) {
                    case 0:
                        timeLeft = baseTimeout;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * typeRanges rows are {type, low, high} over the draws 0..999 of BrickGrid.randomType: the
     * seven animals, the crab 7 on the boss's first level and from story level 7 on, the row and
     * column bricks 9 and 10 from level 6 and the random brick 8 from level 7. clearOneType
     * never rerolls into the last row, so a special brick stands last. itemBrickBlock is
     * placeNewBrick's block of new bricks that carries one item brick; 0 gives none.
     */
    public void selectTable(int gameMode, int level) {
        // Each table covers 0 to 999 with no gap or overlap. In animals each type gets about 143
        // draws, so a draw of 500 falls in {3, 429, 571} and gives type 3.
        short[][] animals = {{0, 0, 142}, {1, 143, 285}, {2, 286, 428}, {3, 429, 571},
            {4, 572, 714}, {5, 715, 857}, {6, 858, 999}};
        // The crab table gives type 7 the top 100 draws, 10 percent, and shares the rest among the
        // animals.
        short[][] crab = {{0, 0, 127}, {1, 128, 255}, {2, 256, 383}, {3, 384, 511},
            {4, 512, 639}, {5, 640, 767}, {6, 768, 899}, {7, 900, 999}};
        // Types 9 and 10 each get 20 draws here, 2 percent each.
        short[][] rowColumn = {{0, 0, 136}, {1, 137, 273}, {2, 274, 410}, {3, 411, 547},
            {4, 548, 684}, {5, 685, 821}, {6, 822, 959}, {9, 960, 979}, {10, 980, 999}};
        // With allTypes, type 7 gets 100 draws and types 8, 9 and 10 get 20 each.
        short[][] allTypes = {{0, 0, 119}, {1, 120, 239}, {2, 240, 359}, {3, 360, 479},
            {4, 480, 599}, {5, 600, 719}, {6, 720, 839}, {7, 840, 939}, {8, 940, 959},
            {9, 960, 979}, {10, 980, 999}};
        // Defaults for every mode and level not named below: all eleven types and one item brick
        // per block of 20. Story levels 7 to 9 and modes 1 and 2 keep both defaults.
        typeRanges = allTypes;
        itemBrickBlock = 20;
        switch (gameMode) {
            case MODE_STORY:
                switch (level) {
                    case 0:
                        typeRanges = animals;
                        itemBrickBlock = 0;
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        typeRanges = animals;
                        break;
                    case 5:
                        typeRanges = crab;
                        break;
                    case 6:
                        typeRanges = rowColumn;
                        break;
                    default:
                        // item bricks turn rare from level 10 on
                        if (level >= 10) {
                            itemBrickBlock = 60;
                        }
                        break;
                }
                break;
            // extreme mode deals no item bricks
            case MODE_EXTREME:
                itemBrickBlock = 0;
                break;
            default:
                break;
        }
    }

    /**
     * goalTotals and goalCounts are reset to eight zeros before the switch. The random fills below
     * depend on that, because a slot counts as empty only when it equals 0.
     */
    public void setGoals(int gameMode, int level) {
        goalCounts = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};
        goalTotals = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};
        // The optional extras are cleared here. Only mode 1 levels 2 and 3 set them again.
        dropTargets = null;
        needsRefresh = false;
        pendingOrder = null;
        active = true;
        switch (gameMode) {
            case MODE_STORY:
                switch (level) {
                    case 0:
                        // Story levels list a target per animal type. Only the boss levels 5, 9
                        // and 14 leave all seven at 0, and checkObjectives checks the boss instead
                        // of the counts on those levels.
                        goalTotals = new byte[]{3, 3, 3, 0, 0, 0, 0, 0};
                        break;
                    case 1:
                        goalTotals = new byte[]{3, 3, 3, 3, 0, 0, 0, 0};
                        break;
                    case 2:
                        goalTotals = new byte[]{4, 4, 4, 4, 4, 0, 0, 0};
                        break;
                    case 3:
                        goalTotals = new byte[]{4, 4, 4, 4, 4, 4, 0, 0};
                        break;
                    case 4:
                        goalTotals = new byte[]{5, 5, 5, 5, 5, 5, 5, 0};
                        break;
                    case 5:
                        goalTotals = new byte[]{0, 0, 0, 0, 0, 0, 0, 1};
                        break;
                    case 6:
                        goalTotals = new byte[]{6, 6, 6, 6, 6, 6, 6, 0};
                        break;
                    case 7:
                        goalTotals = new byte[]{7, 7, 7, 7, 7, 7, 7, 1};
                        break;
                    case 8:
                        goalTotals = new byte[]{8, 8, 8, 8, 8, 8, 8, 1};
                        break;
                    case 9:
                        goalTotals = new byte[]{0, 0, 0, 0, 0, 0, 0, 1};
                        break;
                    case 10:
                        goalTotals = new byte[]{9, 9, 9, 9, 9, 9, 9, 1};
                        break;
                    case 11:
                        goalTotals = new byte[]{10, 10, 10, 10, 10, 10, 10, 1};
                        break;
                    case 12:
                        goalTotals = new byte[]{11, 11, 11, 11, 11, 11, 11, 1};
                        break;
                    case 13:
                        goalTotals = new byte[]{12, 12, 12, 12, 12, 12, 12, 1};
                        break;
                    case 14:
                        goalTotals = new byte[]{0, 0, 0, 0, 0, 0, 0, 1};
                        break;
                    default:
                        break;
                }
                break;
            case MODE_EXPLORE:
                switch (level) {
                    case 0:
                        // One random type gets the target; randomInt(7) yields one of the seven
                        // animal slots, 0 to 6.
                        goalTotals[(byte) SpriteRenderer.randomInt(7)] = 20;
                        goalTotals[7] = 1;
                        break;
                    case 2:
                        // Mode 1 level 2 has no animal targets; needsRefresh makes phase 7 create
                        // the first pair of drop targets.
                        needsRefresh = true;
                        goalTotals[7] = 1;
                        break;
                    case 3: {
                        pendingOrder = new byte[3];
                        byte rand3 = (byte) SpriteRenderer.randomInt(7);
                        byte index3 = 0;
                        byte i = 3;
                        // remember the order in which distinct empty slots were picked
                        while (i > 0) {
                            if (goalTotals[rand3] == 0) {
                                goalTotals[rand3] = 3;
                                pendingOrder[index3++] = rand3;
                                i--;
                            } else {
                                rand3 = (byte) SpriteRenderer.randomInt(7);
                            }
                        }

                        // The picks above only fill pendingOrder. goalTotals is then replaced, so
                        // every animal type needs 3, and the three picked types are the ones
                        // advanceTurn refills.
                        goalTotals = new byte[]{3, 3, 3, 3, 3, 3, 3, 0};
                        break;
                    }
                    case 5:
                        // Mode 1 level 5 asks for 50 of one random type.
                        goalTotals[(byte) SpriteRenderer.randomInt(7)] = 50;
                        goalTotals[7] = 1;
                        break;
                    case 6:
                        // Mode 1 level 6 asks for 3 of each animal type. advanceTurn sets the
                        // counts back to these totals on every cascade.
                        goalTotals = new byte[]{3, 3, 3, 3, 3, 3, 3, 0};
                        break;
                    case 9: {
                        // Three distinct types need 20 each. The loop redraws until it hits a slot
                        // still at 0, and it always finds one because at most three of the seven
                        // slots are filled.
                        byte rand2 = (byte) SpriteRenderer.randomInt(7);
                        byte i = 3;
                        while (i > 0) {
                            if (goalTotals[rand2] == 0) {
                                goalTotals[rand2] = 20;
                                i--;
                            } else {
                                rand2 = (byte) SpriteRenderer.randomInt(7);
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            case MODE_CHALLENGE:
                // fill the given number of distinct empty slots with one value
                switch (level) {
                    // Levels come in groups of three that share a number of types and a target:
                    // 0-2 one type at 10, 3-5 two at 10, 6-8 three at 10, 9-11 two at 15, 12-14
                    // three at 15, 15-17 four at 15, 18-20 three at 20, 21-23 four at 20, 24-26
                    // five at 20. Levels 27, 28 and 29 then ask for every type at 25, 30 and 35.
                    case 0:
                    case 1:
                    case 2:
                        goalTotals[(byte) SpriteRenderer.randomInt(7)] = 10;
                        break;
                    case 3:
                    case 4:
                    case 5: {
                        byte rand1 = (byte) SpriteRenderer.randomInt(7);
                        byte i = 2;
                        while (i > 0) {
                            if (goalTotals[rand1] == 0) {
                                goalTotals[rand1] = 10;
                                i--;
                            } else {
                                rand1 = (byte) SpriteRenderer.randomInt(7);
                            }
                        }
                        break;
                    }
                    case 6:
                    case 7:
                    case 8: {
                        byte rand = (byte) SpriteRenderer.randomInt(7);
                        byte i = 3;
                        while (i > 0) {
                            if (goalTotals[rand] == 0) {
                                goalTotals[rand] = 10;
                                i--;
                            } else {
                                rand = (byte) SpriteRenderer.randomInt(7);
                            }
                        }
                        break;
                    }
                    case 9:
                    case 10:
                    case 11: {
                        byte rand2 = (byte) SpriteRenderer.randomInt(7);
                        byte i = 2;
                        while (i > 0) {
                            if (goalTotals[rand2] == 0) {
                                goalTotals[rand2] = 15;
                                i--;
                            } else {
                                rand2 = (byte) SpriteRenderer.randomInt(7);
                            }
                        }
                        break;
                    }
                    case 12:
                    case 13:
                    case 14: {
                        byte rand = (byte) SpriteRenderer.randomInt(7);
                        byte i = 3;
                        while (i > 0) {
                            if (goalTotals[rand] == 0) {
                                goalTotals[rand] = 15;
                                i--;
                            } else {
                                rand = (byte) SpriteRenderer.randomInt(7);
                            }
                        }
                        break;
                    }
                    case 15:
                    case 16:
                    case 17: {
                        byte rand2 = (byte) SpriteRenderer.randomInt(7);
                        byte i = 4;
                        while (i > 0) {
                            if (goalTotals[rand2] == 0) {
                                goalTotals[rand2] = 15;
                                i--;
                            } else {
                                rand2 = (byte) SpriteRenderer.randomInt(7);
                            }
                        }
                        break;
                    }
                    case 18:
                    case 19:
                    case 20: {
                        byte rand = (byte) SpriteRenderer.randomInt(7);
                        byte i = 3;
                        while (i > 0) {
                            if (goalTotals[rand] == 0) {
                                goalTotals[rand] = 20;
                                i--;
                            } else {
                                rand = (byte) SpriteRenderer.randomInt(7);
                            }
                        }
                        break;
                    }
                    case 21:
                    case 22:
                    case 23: {
                        byte rand2 = (byte) SpriteRenderer.randomInt(7);
                        byte i = 4;
                        while (i > 0) {
                            if (goalTotals[rand2] == 0) {
                                goalTotals[rand2] = 20;
                                i--;
                            } else {
                                rand2 = (byte) SpriteRenderer.randomInt(7);
                            }
                        }
                        break;
                    }
                    case 24:
                    case 25:
                    case 26: {
                        byte rand = (byte) SpriteRenderer.randomInt(7);
                        byte i = 5;
                        while (i > 0) {
                            if (goalTotals[rand] == 0) {
                                goalTotals[rand] = 20;
                                i--;
                            } else {
                                rand = (byte) SpriteRenderer.randomInt(7);
                            }
                        }
                        break;
                    }
                    case 27:
                        goalTotals = new byte[]{25, 25, 25, 25, 25, 25, 25, 0};
                        break;
                    case 28:
                        goalTotals = new byte[]{30, 30, 30, 30, 30, 30, 30, 0};
                        break;
                    case 29:
                        goalTotals = new byte[]{35, 35, 35, 35, 35, 35, 35, 0};
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // The copy is element by element, so goalCounts keeps its own array and later writes to
        // goalTotals do not reach it. Every layout above has eight entries, which matches
        // goalCounts. A longer layout would overflow goalCounts.
        for (int i = 0; i < goalTotals.length; i++) {
            goalCounts[i] = goalTotals[i];
        }
    }

    /**
     * On level 0 every mode starts from four zeros. On other levels, modes 2 and 3 and those
     * above 3 keep whatever itemStock already held.
     */
    public void setItemStock(int gameMode, int level) {
        if (level == 0) {
            itemStock = new byte[]{0, 0, 0, 0};
        }
        switch (gameMode) {
            // Mode 0 always builds a fresh array, then levels 1 to 4 each change one entry. For
            // example, level 4 gives {0, 0, 0, 2}.
            case MODE_STORY:
                itemStock = new byte[]{0, 0, 0, 0};
                switch (level) {
                    case 1:
                        itemStock[2] = 3;
                        break;
                    case 2:
                        itemStock[0] = 3;
                        break;
                    case 3:
                        itemStock[1] = 3;
                        break;
                    case 4:
                        itemStock[3] = 2;
                        break;
                    default:
                        itemStock = new byte[]{0, 0, 0, 0};
                        break;
                }
                break;
            case MODE_EXPLORE:
                itemStock = new byte[]{0, 0, 0, 0};
                break;
            case MODE_EXTREME:
                switch (level) {
                    case 0:
                        // Mode 3 starts with {0, 3, 3, 1} on level 0 and keeps whatever is left on
                        // later levels.
                        itemStock[1] = 3;
                        itemStock[2] = 3;
                        itemStock[3] = 1;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs once per frame: bricks first, then the work of the current state, then effects, shake
     * and screen flash, which run in every state.
     */
    public void updateGame() {
        this.board.updateBricks();
        switch (currentState) {
            case STATE_PLAY:
                // Each frame the cursor sprite advances its own animation and takes cursorRow as
                // its column and cursorCol as its row, so it follows the current cell.
                this.cursor.advanceCursor();
                this.cursor.column = this.cursorRow;
                this.cursor.row = this.cursorCol;
                // the timer only runs outside the item and effect phases
                if (this.playPhase != 9 && this.playPhase != 10 && this.playPhase != 12 && this.playPhase != 13 && this.playPhase != 14
                        && this.playPhase != 17 && this.playPhase != 18 && this.playPhase != 15 && this.playPhase != 16) {
                    // Runs once every 100 / frameDelay frames; frameDelay 100 gives one tick every
                    // frame. frameDelay must stay between 1 and 100, or the divisor becomes zero.
                    if (GameMIDlet.frameCount % (100 / GameMIDlet.frameDelay) == 0) {
                        // On mode 1, level 7, the clock holds while it is still full.
                        // checkObjectives treats a full clock as that level's goal.
                        if (this.gameMode != 1 || this.level != 7 || timeLeft != baseTimeout) {
                            timeLeft--;
                            // The warning sound plays when the clock hits exactly 30 percent; for
                            // baseTimeout 2000 that is tick 600.
                            if (timeLeft == 30 * baseTimeout / 100) {
                                MainCanvas.soundPlayer.play(17, 1);
                            }
                            if (timeLeft < 0) {
                                timeLeft = 0;
                            }
                            // The boss's attack clock advances only on ticks where the level clock
                            // really counts down.
                            if (this.boss != null) {
                                this.boss.attackClock++;
                            }
                        }
                        // This also runs on ticks where the decrement was skipped. So while
                        // timeLeft sits on a multiple of 50, including 0 after running out,
                        // blinkRandomBricks fires on every tick.
                        if (timeLeft % 50 == 0) {
                            this.board.blinkRandomBricks();
                        }
                        // attackClock only advances when the clock really counts down, but this test
                        // runs on every tick. attackInterval must be non-zero.
                        if (this.boss != null && this.boss.hp > 0 && this.boss.attackClock % this.boss.attackInterval == 0) {
                            this.boss.setState((byte) 3);
                        }
                    }
                    // Goals are checked only while waiting for input, so a win or time-up never
                    // cuts into a swap, clear or fall.
                    if (this.playPhase == 0) {
                        this.checkObjectives(this.gameMode, this.level);
                    }
                }
                switch (this.playPhase) {
                    case 0:
                        // An empty hintCount ends the level through phase 14.
                        if (this.hintCount == 0) {
                            this.setPhase(14);
                        }
                        break;
                    case 3:
                        // Phase 3 slides the pair. Once moveTowards reports both in place, the
                        // cells are swapped in the grid and checked for runs, and a run keeps the
                        // swap and moves the cursor onto the moved brick.
                        if (this.moveTowards(this.cursorRow, this.cursorCol, this.targetRow, this.targetCol)) {
                            this.swapCells(this.cursorRow, this.cursorCol, this.targetRow, this.targetCol);
                            if (this.findRanges()) {
                                this.setPhase(5);
                                this.cursorRow = this.targetRow;
                                this.cursorCol = this.targetCol;
                                break;
                            }
                            System.out.println("\u8fd4\u56de");
                            // With no run, phase 4 slides the pair back the same way and swaps
                            // them again.
                            this.setPhase(4);
                            MainCanvas.soundPlayer.play(9, 1);
                        }
                        break;
                    case 4:
                        if (this.moveTowards(this.cursorRow, this.cursorCol, this.targetRow, this.targetCol)) {
                            this.swapCells(this.cursorRow, this.cursorCol, this.targetRow, this.targetCol);
                            if (this.findRanges()) {
                                this.setPhase(5);
                                break;
                            }
                            // If the undo leaves no run, play waits for input again.
                            this.setPhase(0);
                        }
                        break;
                    case 5:
                        // clearRanges always returns true, so phase 5 lasts one frame. It marks
                        // the runs, scores them with advanceTurn(0) and moves on to the refill.
                        if (this.clearRanges(this.matchRanges)) {
                            this.advanceTurn(0);
                            this.setPhase(6);
                        }
                        break;
                    case 6:
                        // findMarkedColumns returns false while any visible cell is still in state
                        // 3 or 4, so phase 6 waits for the clear animation before placing refill
                        // bricks.
                        if (this.findMarkedColumns()) {
                            // On mode 0, level 6, this runs once while active is set. It makes
                            // sure at least one brick of type 9 and one of type 10 wait in the
                            // refill area, the rows from board.rows upward.
                            if (this.gameMode == 0 && this.level == 6 && this.active) {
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
                                    this.board.cells[SpriteRenderer.randomInt(this.board.columns)][this.board.rows + SpriteRenderer.randomInt(this.board.rows)][2] = 9;
                                }
                                if (noColumnBrick) {
                                    int col = SpriteRenderer.randomInt(this.board.columns);
                                    int row = this.board.rows + SpriteRenderer.randomInt(this.board.rows);
                                    // retry until the spot does not hold the row brick
                                    while (true) {
                                        if (this.board.cells[col][row][2] != 9) {
                                            this.board.cells[col][row][2] = 10;
                                            break;
                                        }
                                        col = SpriteRenderer.randomInt(this.board.columns);
                                        row = this.board.rows + SpriteRenderer.randomInt(this.board.rows);
                                    }
                                }
                                this.active = false;
                            }
                            // Same guarantee for mode 0, level 7 with brick type 8.
                            if (this.gameMode == 0 && this.level == 7 && this.active) {
                                boolean noSpecialBrick = true;
                                for (int col = 0; col < this.board.cells.length; col++) {
                                    for (int row = this.board.rows; row < this.board.cells[col].length; row++) {
                                        if (this.board.cells[col][row][2] == 8) {
                                            noSpecialBrick = false;
                                        }
                                    }
                                }
                                if (noSpecialBrick) {
                                    this.board.cells[SpriteRenderer.randomInt(this.board.columns)][this.board.rows + SpriteRenderer.randomInt(this.board.rows)][2] = 8;
                                }
                                this.active = false;
                            }
                            this.setPhase(7);
                            // Field 8 of every visible cell is set to 12, the first step isSettled
                            // adds to a falling cell's y.
                            for (int col = 0; col < this.board.cells.length; col++) {
                                for (int row = 0; row < this.board.rows; row++) {
                                    this.board.cells[col][row][8] = 12;
                                }
                            }
                        }
                        break;
                    case 7:
                        // Once every brick rests, any drop target whose second index is board.rows
                        // or more asks for a new pair. New targets go to two different random
                        // columns at second index 2 and 4; the column loop needs board.columns of
                        // at least 2 to end.
                        if (this.isSettled()) {
                            if (this.dropTargets != null) {
                                for (int i = 0; i < this.dropTargets.length; i++) {
                                    if (this.dropTargets[i][1] >= this.board.rows) {
                                        this.needsRefresh = true;
                                    }
                                }
                            }
                            if (this.needsRefresh) {
                                this.dropTargets = new byte[2][2];
                                this.dropTargets[0][0] = (byte) SpriteRenderer.randomInt(this.board.columns);
                                this.dropTargets[0][1] = 2;
                                this.dropTargets[1][0] = (byte) SpriteRenderer.randomInt(this.board.columns);
                                this.dropTargets[1][1] = 4;
                                while (this.dropTargets[0][0] == this.dropTargets[1][0]) {
                                    this.dropTargets[1][0] = (byte) SpriteRenderer.randomInt(this.board.columns);
                                }
                                this.needsRefresh = false;
                            }
                            this.setPhase(8);
                        }
                        break;
                    case 8:
                        MainCanvas.soundPlayer.play(13, 1);
                        // Phase 8 rechecks the settled board. Any run is a cascade: phase 5 runs
                        // again with no key press in between, so advanceTurn extends the chain.
                        // With no run, hints are recounted for phase 0.
                        if (this.findRanges()) {
                            this.setPhase(5);
                            break;
                        }
                        this.setPhase(0);
                        this.countHints();
                        break;
                    case 9:
                        // Phases 9 to 13 each run their item or special brick to completion, then
                        // hand over to phase 6 for the refill.
                        this.markNeighbors();
                        break;
                    case 10:
                        this.updateRefillItem();
                        break;
                    case 11:
                        this.clearOneType();
                        break;
                    case 12:
                        // After the sweep, every cell whose second index is cursorCol is marked
                        // cleared, the same line the effects ran along in sweepColumn.
                        if (this.sweepColumn()) {
                            for (int i = 0; i < this.board.cells.length; i++) {
                                this.board.setBrickState(i, this.cursorCol, 3);
                            }
                            this.advanceTurn(1);
                            this.setPhase(6);
                        }
                        break;
                    case 13:
                        // sweepRow's line is every visible cell whose first index is cursorRow.
                        if (this.sweepRow()) {
                            for (int i = 0; i < this.board.rows; i++) {
                                this.board.setBrickState(this.cursorRow, i, 3);
                            }
                            this.advanceTurn(1);
                            this.setPhase(6);
                        }
                        break;
                    case 14:
                        // Phase 14 (no possible move) drops the whole board and refills it; 17
                        // ends in a level clear and 18 in time up.
                        this.animateOutcome(0);
                        break;
                    case 15:
                        this.updateHintItem();
                        break;
                    case 16:
                        this.waitForItem();
                        break;
                    case 17:
                        this.animateOutcome(1);
                        break;
                    case 18:
                        this.animateOutcome(2);
                        break;
                    default:
                        break;
                }
                if (this.boss != null) {
                    this.boss.update();
                }
                break;
            case STATE_FIREWORKS:
                this.updateFireworks();
                break;
            case STATE_BOSS_ENTRY:
                this.updateBossEntry();
                break;
            default:
                break;
        }
        this.stepEffects();
        this.updateWobble();
        this.drawScreenFlash(offsetX, offsetY, 102);
    }

    /**
     * Called only from phase 0. The time check at the end runs after the goal checks, so if the
     * goal is met on the frame the clock hits 0, phase 18 replaces phase 17 and the level ends as
     * time up.
     */
    public void checkObjectives(byte gameMode, byte level) {
        switch (gameMode) {
            case 0:
                switch (level) {
                    case 5:
                    case 9:
                    case 14:
                        // On these levels the goal is met when the boss's state reaches -1, and
                        // it changes the screen state rather than the phase.
                        if (this.boss != null && this.boss.state == -1) {
                            this.setState(STATE_DIALOGUE);
                        }
                        break;
                    default:
                        if (this.isAllZeroButLast(this.goalCounts)) {
                            // Phase 17 plays the end animation, then opens the level-clear
                            // message.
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
                        if (this.isAllZeroButLast(this.goalCounts)) {
                            this.setPhase(17);
                        }
                        break;
                    case 1:
                        // Mode 1, level 1 is won at a chain total of 10.
                        if (this.chainTotal >= 10) {
                            this.setPhase(17);
                        }
                        break;
                    case 2:
                        {
                            byte temp = 0;
                            if (this.dropTargets != null) {
                                for (int i = 0; i < this.dropTargets.length; ++i) {
                                    // Mode 1, level 2 is won only when every target sits in row 0
                                    // and its cell's slot 3 is none of 3, 4 or -1.
                                    if (this.board.cells[this.dropTargets[i][0]][this.dropTargets[i][1]][3] != 3 && this.board.cells[this.dropTargets[i][0]][this.dropTargets[i][1]][3] != 4 && this.board.cells[this.dropTargets[i][0]][this.dropTargets[i][1]][3] != -1 && this.dropTargets[i][1] == 0) {
                                        temp++;
                                    }
                                }
                                // Every target must qualify at once: with two targets, temp must
                                // reach 2.
                                if (temp == this.dropTargets.length) {
                                    this.setPhase(17);
                                }
                            }
                            break;
                        }
                    case 3:
                        if (this.isAllZeroButLast(this.goalCounts)) {
                            this.setPhase(17);
                        }
                        break;
                    case 4:
                        // Mode 1, level 4 is won at a chain length of 5.
                        if (this.chainLength >= 5) {
                            this.setPhase(17);
                        }
                        break;
                    case 7:
                        // Mode 1 level 7 is won while the clock is full; advanceTurn adds 10 ticks
                        // per cleared cell on that level.
                        if (timeLeft == baseTimeout) {
                            this.setPhase(17);
                        }
                        break;
                    case 8:
                        // Mode 1, level 8 is won at a score of 2000.
                        if (this.score >= 2000) {
                            this.setPhase(17);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                if (this.isAllZeroButLast(this.goalCounts)) {
                    this.setPhase(17);
                }
                break;
            default:
                break;
        }
        if (timeLeft == 0) {
            this.setPhase(18);
        }
    }

    /**
     * Counts the zeros in every entry but the last and compares the count with length - 1. {0, 0,
     * 0, 0, 0, 0, 0, 1} gives 7 of 7, so true. A one-entry array is always true, and an empty one
     * false.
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

    /**
     * Key handling per screen state. In play, soft keys leave for the menu or pause, fire selects
     * or triggers a brick, arrows move or choose a swap, and 7, 9, star and pound use items.
     * Message states use any key to page and the right soft key to skip.
     */
    public void handleKeyPress(final int keyCode) {
        switch (GameScreen.currentState) {
            case STATE_PLAY:
                if (keyCode == MainCanvas.KEY_SOFT_LEFT) {
                    this.canvas.changeState(MainCanvas.STATE_GAME_MENU);
                    MainCanvas.soundPlayer.stop();
                }
                if (keyCode == MainCanvas.KEY_SOFT_RIGHT) {
                    // The pause screen keeps the canvas state so play can resume where it left
                    // off.
                    this.canvas.savedState = MainCanvas.gameState;
                    this.canvas.changeState(MainCanvas.STATE_PAUSE);
                    MainCanvas.soundPlayer.stop();
                }
                // Once the boss's hp drops to 0 or below, gameplay keys are ignored. The soft
                // keys above are still handled.
                if (this.boss != null && this.boss.hp <= 0) {
                    return;
                }
                // Clearing justMoved on input makes the next advanceTurn a fresh move, so the
                // chain grows only through cascades that follow with no key press.
                if (this.playPhase == 0) {
                    this.justMoved = false;
                }
                switch (keyCode) {
                    case MainCanvas.KEY_FIRE:
                    case MainCanvas.KEY_5:
                        switch (this.playPhase) {
                            case 0: {
                                // In phase 0, fire acts on the brick under the cursor: type 8
                                // clears one type, 9 and 10 start a line sweep, and any other type
                                // is selected with phase 1.
                                switch (this.board.cells[this.cursorRow][this.cursorCol][2]) {
                                    case 8: {
                                        this.setPhase(11);
                                        break;
                                    }
                                    case 9: {
                                        this.setPhase(12);
                                        // Sound 11 is shared by both line sweeps and the star and
                                        // pound items.
                                        MainCanvas.soundPlayer.play(11, 1);
                                        break;
                                    }
                                    case 10: {
                                        this.setPhase(13);
                                        MainCanvas.soundPlayer.play(11, 1);
                                        break;
                                    }
                                    default: {
                                        // State 1 shows the brick as selected and the cursor
                                        // switches to its selection sequence; fire in phase 1 sets
                                        // both back to 0.
                                        this.board.setBrickState(this.cursorRow, this.cursorCol, 1);
                                        this.cursor.setSequence((byte) 1);
                                        this.setPhase(1);
                                        break;
                                    }
                                }
                                break;
                            }
                            case 1: {
                                this.board.setBrickState(this.cursorRow, this.cursorCol, 0);
                                this.cursor.setSequence((byte) 0);
                                this.setPhase(0);
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    case MainCanvas.KEY_RIGHT:
                    case MainCanvas.KEY_6:
                        switch (this.playPhase) {
                            case 0: {
                                // Moving in phase 0 wraps: on an 8-wide board, right from 7 goes
                                // to 0 and left from 0 goes to 7.
                                if (++this.cursorRow > this.board.columns - 1) {
                                    this.cursorRow = 0;
                                }
                                break;
                            }
                            case 1: {
                                // In phase 1 the arrow picks the swap neighbour instead, and a
                                // direction off the board is ignored rather than wrapped.
                                if (this.cursorRow < this.board.columns - 1) {
                                    this.setTarget((byte) (this.cursorRow + 1), this.cursorCol);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    case MainCanvas.KEY_LEFT:
                    case MainCanvas.KEY_4:
                        switch (this.playPhase) {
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
                    case MainCanvas.KEY_DOWN:
                    case MainCanvas.KEY_8:
                        switch (this.playPhase) {
                            case 0: {
                                // Down lowers cursorCol and up raises it, because a cell is drawn
                                // at y = 260 - 22 * cursorCol, so a larger second index sits
                                // higher on screen.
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
                    case MainCanvas.KEY_UP:
                    case MainCanvas.KEY_2:
                        switch (this.playPhase) {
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
                    case MainCanvas.KEY_POUND:
                        // itemStock holds item stocks: [0] for KEY_7, [1] for KEY_9, [2] for
                        // KEY_STAR, [3] for KEY_POUND. A stock is spent only when the item starts,
                        // and only in phase 0. KEY_7 is the exception and works in any phase.
                        if (this.itemStock[3] > 0) {
                            switch (this.playPhase) {
                                case 0: {
                                    // Phase 10 runs updateRefillItem. The effects at (147, 205),
                                    // kinds 10 to 13, mark which item was used.
                                    this.setPhase(10);
                                    MainCanvas.soundPlayer.play(12, 1);
                                    MainCanvas.soundPlayer.play(11, 1);
                                    addEffect(GameScreen.offsetX + 147, GameScreen.offsetY + 205, 13, 0, 0, 101);
                                    // The stock is spent only inside the phase 0 branch, so a
                                    // press in any other phase keeps it.
                                    --this.itemStock[3];
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                        break;
                    case MainCanvas.KEY_STAR:
                        if (this.itemStock[2] > 0) {
                            switch (this.playPhase) {
                                case 0: {
                                    // Phase 9 runs markNeighbors. The kind 0 burst goes on the
                                    // cursor cell at (75 + 22 * cursorRow, 260 - 22 * cursorCol),
                                    // which is (163, 172) for cell (4, 4).
                                    this.setPhase(9);
                                    addEffect(75 + this.cursorRow * 22, 260 - this.cursorCol * 22, 0, 0, 0, 100);
                                    MainCanvas.soundPlayer.play(12, 1);
                                    MainCanvas.soundPlayer.play(11, 1);
                                    addEffect(GameScreen.offsetX + 147, GameScreen.offsetY + 205, 12, 0, 0, 101);
                                    --this.itemStock[2];
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                        break;
                    case MainCanvas.KEY_7:
                        if (this.itemStock[0] > 0) {
                            // Key 7 adds 200 ticks and blinks the time bar for 6 frames. addTime
                            // caps the clock at baseTimeout, so a nearly full clock gains less.
                            this.addTime(6, 200);
                            MainCanvas.soundPlayer.play(12, 1);
                            addEffect(GameScreen.offsetX + 147, GameScreen.offsetY + 205, 10, 0, 0, 101);
                            --this.itemStock[0];
                        }
                        break;
                    case MainCanvas.KEY_9:
                        // Also needs hintCount above zero.
                        if (this.itemStock[1] > 0 && this.hintCount > 0) {
                            switch (this.playPhase) {
                                case 0: {
                                    // Phase 15 runs updateHintItem, which sizes its table from
                                    // hintCount; the check above keeps that table non-empty.
                                    this.setPhase(15);
                                    MainCanvas.soundPlayer.play(12, 1);
                                    addEffect(GameScreen.offsetX + 147, GameScreen.offsetY + 205, 11, 0, 0, 101);
                                    --this.itemStock[1];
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
            case STATE_TIME_UP:
            case STATE_LEVEL_GOAL:
            case STATE_LEVEL_HELP:
                // Each key press counts toward pageTotal. Only the press that makes pageIndex equal
                // pageTotal while animStep is 6 moves on to step 20.
                if (this.animStep == 6 && ++this.pageIndex == this.pageTotal) {
                    this.animStep = 20;
                }
                break;
            case STATE_HELP:
            case STATE_HUD_HINT:
                // Right soft key: from state 10 it returns to state 7 on the last page. In state 7
                // it jumps tutorialPage past the last page.
                if (keyCode == MainCanvas.KEY_SOFT_RIGHT) {
                    if (GameScreen.currentState == STATE_HUD_HINT) {
                        this.setState(STATE_HELP);
                        this.tutorialPage = (byte) (this.canvas.mapHelp.length - 1);
                        break;
                    }
                    if (this.animStep == 6) {
                        this.animStep = 20;
                        this.tutorialPage = (byte) this.canvas.mapHelp.length;
                    }
                    break;
                }
                if (GameScreen.currentState == STATE_HUD_HINT) {
                    this.setState(STATE_HELP);
                    // Any other key on the HUD hint returns to the help text for the next page.
                    ++this.tutorialPage;
                    break;
                }
                if (this.animStep == 6 && ++this.pageIndex == this.pageTotal) {
                    this.animStep = 20;
                    ++this.tutorialPage;
                }
                break;
            case STATE_MODE_INTRO:
            case STATE_TIP:
                if (keyCode == MainCanvas.KEY_SOFT_RIGHT) {
                    this.animStep = 20;
                    break;
                }
                if (this.animStep == 6 && ++this.pageIndex == this.pageTotal) {
                    this.animStep = 20;
                }
                break;
            case STATE_DIALOGUE:
                if (this.animStep == 6 && ++this.pageIndex == this.pageTotal) {
                    this.animStep = 20;
                    // Finishing a dialogue line moves to the next one; updatePanel decides at step
                    // 23 whether the dialogue goes on.
                    ++this.dialogueLine;
                }
                break;
            case STATE_WELCOME:
                if (keyCode == MainCanvas.KEY_SOFT_RIGHT) {
                    if (this.animStep == 6) {
                        this.animStep = 20;
                        // Skipping sets tutorialPage one past the last welcome page.
                        this.tutorialPage = (byte) this.canvas.welcomeText.length;
                    }
                    break;
                }
                if (this.animStep == 6 && ++this.pageIndex == this.pageTotal) {
                    this.animStep = 20;
                    ++this.tutorialPage;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Queues one frame in layers: background and board first, then the boss, the overlay of the
     * current state, the HUD panel, any flying bonus and the effects.
     */
    public void paint(Graphics graphics) {
        graphics.setColor(14980501);
        graphics.fillRect(0, 0, 240, 320);
        this.board.drawAll();
        // The boss is hidden only in states 0 and 12.
        if (this.boss != null && GameScreen.currentState != STATE_BOSS_ENTRY && GameScreen.currentState != STATE_COUNT_IN) {
            this.boss.draw();
        }
        switch (GameScreen.currentState) {
            case STATE_PLAY: {
                this.cursor.draw();
                break;
            }
            case STATE_MODE_INTRO: {
                // Every message state uses portrait 25 at the left edge on layer 102. The fifth
                // argument picks the text: 4 mode intro, 3 help, 5 tip, 8 level help, 1 time up, 2
                // level goal, 6 dialogue, 0 level clear and 7 welcome.
                this.updatePanel(25, 0, 0, 102, 4, 1);
                this.canvas.drawButtons("", "跳过", 0, 101);
                break;
            }
            case STATE_HELP: {
                this.updatePanel(25, 0, 0, 102, 3, 1);
                this.canvas.drawButtons("", "跳过", 0, 101);
                break;
            }
            case STATE_TIP: {
                this.updatePanel(25, 0, 0, 102, 5, 1);
                this.canvas.drawButtons("", "跳过", 0, 101);
                break;
            }
            case STATE_LEVEL_HELP: {
                this.updatePanel(25, 0, 0, 102, 8, 1);
                break;
            }
            case STATE_TIME_UP: {
                this.updatePanel(25, 0, 0, 102, 1, 1);
                break;
            }
            case STATE_LEVEL_GOAL: {
                this.updatePanel(25, 0, 0, 102, 2, 1);
                break;
            }
            case STATE_HUD_HINT: {
                // The HUD hint outlines the part chosen by tutorialPage instead of opening a
                // panel.
                this.drawHudHighlight(0, 0, 101, this.tutorialPage);
                this.canvas.drawButtons("", "跳过", 0, 101);
                break;
            }
            case STATE_DIALOGUE: {
                this.updatePanel(25, 0, 0, 102, 6, 1);
                break;
            }
            case STATE_LEVEL_CLEAR: {
                this.updatePanel(25, 0, 0, 102, 0, 1);
                break;
            }
            case STATE_COUNT_IN: {
                // The count-in slides the level label into place, then chooses the next state.
                this.drawCountdown(0, 0, 99);
                break;
            }
            case STATE_WELCOME: {
                this.updatePanel(25, 0, 0, 102, 7, 1);
                this.canvas.drawButtons("", "跳过", 0, 101);
                break;
            }
            default:
                break;
        }
        this.drawPanel(graphics, GameScreen.offsetX, GameScreen.offsetY, 100);
        // The bonus flies only while clearedCount is non-zero; animateBonus clears it when the
        // bonus lands.
        if (this.clearedCount > 0) {
            this.animateBonus(GameScreen.offsetX, GameScreen.offsetY, 101);
        }
        this.drawEffects();
    }

    /**
     * A new call replaces any flash in progress; drawScreenFlash counts its frames down.
     */
    public void startScreenFlash(final int oddColor, final int evenColor, final int frames) {
        this.screenFlashTimer = (byte)frames;
        this.screenFlashOddColor = (byte)oddColor;
        this.screenFlashEvenColor = (byte)evenColor;
    }

    /**
     * Draws a full-screen layer for screenFlashTimer frames, alternating screenFlashEvenColor on
     * even frame counts and screenFlashOddColor on odd ones.
     */
    public void drawScreenFlash(final int x, final int y, final int layer) {
        if (this.screenFlashTimer > 0) {
            --this.screenFlashTimer;
            SpriteRenderer.queueFilledRect(SpriteRenderer.SHAPE_RECT, x, y, 240, 320, true, SpriteRenderer.ANCHOR_TOP_LEFT, (GameMIDlet.frameCount % 2 == 0) ? this.screenFlashEvenColor : this.screenFlashOddColor, layer);
        }
        else {
            this.screenFlashTimer = 0;
        }
    }

    /**
     * Blinks an outline over the time bar for flashTimer frames, switching colour on every frame;
     * addTime starts it.
     */
    public void drawTimeBarFlash(final int x, final int y, final int layer) {
        if (this.flashTimer > 0) {
            --this.flashTimer;
            SpriteRenderer.queueFilledRect(SpriteRenderer.SHAPE_RECT, x, y + 84, 240, 17, false, SpriteRenderer.ANCHOR_BOTTOM_LEFT, (GameMIDlet.frameCount % 2 == 0) ? 16711680 : 16777215, layer);
        }
        else {
            this.flashTimer = 0;
        }
    }

	/**
	 * Queues the HUD: level label and number at the top left, score at the top right, the time
	 * bar, the goal column, the item slots, the side arrows, the boss bar and, on mode 1 levels 1
	 * and 4, the chain text.
	 */
	private void drawPanel(Graphics g, int x, int y, int layer) {
		SpriteRenderer.queueByteRegion(32, x + 8, y + 20, renderer.labelSprites[1], SpriteRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, layer);
		SpriteRenderer.queueByteRegion(32, x + 8, y + 20, renderer.labelSprites[0], SpriteRenderer.ANCHOR_BOTTOM_CENTER, (byte) 0, layer);
		SpriteRenderer.queueByteRegion(32, x + 38, y + 17, renderer.labelSprites[2], SpriteRenderer.ANCHOR_BOTTOM_RIGHT, (byte) 0, layer);
		// Level numbers show from 1, so level 0 reads 1. With this anchor drawNumber treats x as
		// the right edge, so the digits end at x + 62.
		drawNumber(33, level + 1, x + 62, y + 17, 11, SpriteRenderer.getGroupImage(33)
				.getHeight(), SpriteRenderer.ANCHOR_BOTTOM_RIGHT, layer);
		SpriteRenderer.queueByteRegion(32, x + 65, y + 17, renderer.labelSprites[3], SpriteRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, layer);

		SpriteRenderer.queueByteRegion(32, x + 240 - 5, y + 20, renderer.labelSprites[1], SpriteRenderer.ANCHOR_BOTTOM_RIGHT, (byte) 0, layer);
		// The second label sits one label width in from the right-edge label.
		SpriteRenderer.queueByteRegion(32, x + 240 - 5 - renderer.labelSprites[1][2], y + 20,
				renderer.labelSprites[0], SpriteRenderer.ANCHOR_BOTTOM_CENTER, (byte) 0, layer);
		// Score digits are right-aligned 10 px from the right edge.
		drawNumber(33, score, x + 240 - 10, y + 17, 11, SpriteRenderer.getGroupImage(
				33).getHeight(), SpriteRenderer.ANCHOR_BOTTOM_RIGHT, layer);

		// time bar: full width at rest, colour and blinking depend on the remaining share
		SpriteRenderer.queueShortRegion(39, x, y + 84, renderer.barSprites[0], SpriteRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0,
				layer);
		// The bar is 194 * timeLeft / baseTimeout pixels wide, so 1000 of 2000 ticks gives 97.
		// Above 70 percent it uses source row 39 and above 30 percent row 28. Below that it uses
		// row 17 and blinks on every fourth, third, then second frame as the share falls past 20
		// and 10 percent. At 0 it is not drawn.
		if(timeLeft > 70 * baseTimeout / 100)
			SpriteRenderer.queueSubImage(39, x + 44, y + 82, 0, 39, 194 * timeLeft / baseTimeout, 11,
					SpriteRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, layer);
		else if(timeLeft > 30 * baseTimeout / 100)
			SpriteRenderer.queueSubImage(39, x + 44, y + 82, 0, 28, 194 * timeLeft / baseTimeout, 11,
					SpriteRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, layer);
		else if(timeLeft > 20 * baseTimeout / 100) {
			if(GameMIDlet.frameCount % 4 == 0)
				SpriteRenderer.queueSubImage(39, x + 44, y + 82, 0, 17,
					194 * timeLeft / baseTimeout, 11, SpriteRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, layer);
		} else if(timeLeft > 10 * baseTimeout / 100) {
			if(GameMIDlet.frameCount % 3 == 0)
				SpriteRenderer.queueSubImage(39, x + 44, y + 82, 0, 17,
					194 * timeLeft / baseTimeout, 11, SpriteRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, layer);
		} else {
			if(timeLeft > 0 && GameMIDlet.frameCount % 2 == 0)
				SpriteRenderer.queueSubImage(39, x + 44, y + 82, 0, 17,
					194 * timeLeft / baseTimeout, 11, SpriteRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, layer);
		}

		// The blink started by addTime is drawn over the bar.
		drawTimeBarFlash(x, y, layer);

		// Image 49 is the backdrop of the goal column; drawHudHighlight section 1 outlines the
		// same area.
		SpriteRenderer.queueImage(49, x, y + 320 - 42, SpriteRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, layer);

		byte order[] = { 9, 14, 15, 10, 11, 12, 16, 13 };
		for(int i = 0; i < goalCounts.length; i++) {
			// An empty count uses the sprite goalCounts.length further on and digit group 34. order
			// holds eight entries, so goalCounts has at most eight, and the last row gets no
			// number.
			SpriteRenderer.queueByteRegion(8, x + 12, y + 103 + i * 23, renderer.cellSprites[goalCounts[i] == 0 ? order[i] + goalCounts.length : order[i]], SpriteRenderer.ANCHOR_CENTER, (byte) 0,
					layer);
			if(i < goalCounts.length - 1) {
				drawNumber(goalCounts[i] == 0 ? 34 : 35, goalCounts[i],
						x + 48, y + 108 + i * 23, 7, SpriteRenderer.getGroupImage(35)
								.getHeight(), SpriteRenderer.ANCHOR_BOTTOM_RIGHT, layer);
				// On mode 1 level 3, each type in pendingOrder gets a small marker left of its
				// count, on that type's row.
				if(gameMode == 1 && level == 3) {
					for(int k = 0; k < pendingOrder.length; k++) {
						SpriteRenderer.queueSubImage(21, x + 48 - 10, y + 108 + pendingOrder[k] * 23, 0, 0, 14, 11, SpriteRenderer.ANCHOR_BOTTOM_RIGHT, (byte) 0,
								layer);
					}
				}
			}
		}

		SpriteRenderer.queueShortRegion(40, x + 120, y + 320, renderer.markerSprites[0], SpriteRenderer.ANCHOR_BOTTOM_CENTER,
				(byte) 0, layer);
		// Each slot shows sprite i while stocked and sprite i + 5 when empty, with its count
		// below.
		for(int i = 0; i < 4; i++) {
			SpriteRenderer.queueByteRegion(8, x + renderer.slotPositions[i][0], y + renderer.slotPositions[i][1],
					renderer.cellSprites[itemStock[i] > 0 ? i : i + 5], SpriteRenderer.ANCHOR_CENTER, (byte) 0, layer);
			drawNumber(31, itemStock[i], x + renderer.slotPositions[i][0], y + 320 - 6, 6, SpriteRenderer
					.getGroupImage(31).getHeight(), SpriteRenderer.ANCHOR_BOTTOM_RIGHT, layer);
		}
		// 左右箭头
		if(MainCanvas.gameState == MainCanvas.STATE_GAME && currentState != STATE_LEVEL_GOAL && currentState != STATE_HELP && currentState != STATE_HUD_HINT
				&& currentState != STATE_MODE_INTRO && currentState != STATE_TIP && currentState != STATE_WELCOME
				&& currentState != STATE_DIALOGUE && currentState != STATE_LEVEL_HELP) {
			// The side arrows show only in game state and outside every message and hint state.
			SpriteRenderer.queueShortRegion(40, x + 23, y + 320 - 15, renderer.markerSprites[2], SpriteRenderer.ANCHOR_BOTTOM_CENTER,
					(byte) 0, layer);
			SpriteRenderer.queueShortRegion(40, x + 240 - 23, y + 320 - 15,
					renderer.markerSprites[4], SpriteRenderer.ANCHOR_BOTTOM_CENTER, (byte) 0, layer);
		}
		// hp
		if(boss != null) {
			// The lagging bar only moves down, by hpLagStep per frame, and snaps to hp
			// when closer than one step. It is drawn under the current hp bar so the lost part
			// shows. maxHp must be non-zero.
			if(displayHp > boss.hp) {
				if(Math.abs(displayHp - boss.hp) >= hpLagStep)
					displayHp -= hpLagStep;
				else
					displayHp = boss.hp;
			}
			// The frame is drawn first, then the lagging bar, then current hp over it. Widths
			// scale by 221 / maxHp, so maxHp 100 with hp 50 gives 110 px.
			SpriteRenderer.queueSubImage(36, x + 120, y + 67, 0, 0, 229, 12, SpriteRenderer.ANCHOR_BOTTOM_CENTER, (byte) 0, layer);
			SpriteRenderer.queueSubImage(36, x + 9, y + 67, 4, 20, (217 + 4) * displayHp / boss.maxHp,
					8, SpriteRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, layer);
			SpriteRenderer.queueSubImage(36, x + 9, y + 67, 4, 12,
					(217 + 4) * boss.hp / boss.maxHp, 8, SpriteRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, layer);
		}
		if(currentState == STATE_PLAY) {
			switch(gameMode) {
			case 1: {
				switch(level) {
				case 1: {
					// Mode 1 level 1 shows the running chain total, and level 4 the longest chain.
					// The text is rebuilt every frame, so it always shows the current value.
					String str[] = stripMarkers("连锁总数：" + chainTotal);
					int color[][] = parseMarkers("连锁总数：" + chainTotal);
					lines = str;
					lineColors = color;
					// This first lineTotal uses the previous itemsPerLine; the block below
					// recomputes it after itemsPerLine is set.
					lineTotal = (byte) (lines.length / itemsPerLine + (lines.length % itemsPerLine == 0 ? 0
							: 1));
				}
					break;
				case 4: {
					String str[] = stripMarkers("最大连锁数：" + chainLength);
					int color[][] = parseMarkers("最大连锁数：" + chainLength);
					lines = str;
					lineColors = color;
				}
					break;
				}
				if(level == 1 || level == 4) {
					// Characters per line come from the 240-pixel width, so charWidth 12 gives 20.
					// hudPageTotal is the number of 5-line pages.
					itemsPerLine = (byte) (240 / MainCanvas.charWidth);
					lineTotal = (byte) (lines.length / itemsPerLine + (lines.length % itemsPerLine == 0 ? 0
							: 1));
					maxVisibleLines = 5;
					hudPageTotal = (byte) (lineTotal / maxVisibleLines + (lineTotal % maxVisibleLines == 0 ? 0
							: 1));
					// pageIndex 0 and frameStep 0, so only the first five lines show and the text
					// does not scroll.
					drawLines(lines, lineColors, itemsPerLine, lineTotal, maxVisibleLines, hudPageTotal, (byte) 0, x, y + 22,
										 SpriteRenderer.ANCHOR_TOP_LEFT, 0xFFFFFF, layer, 0);
				}
			}
				break;
			}
		}
	}
	
	
	/**
	 * Draws each queued effect at its current frame. The kind picks frame and offset tables from
	 * renderer and one image group, and the effect is mirrored when data[4] is 1.
	 */
	public void drawEffects() {
		for(int i = effects.size() - 1; i >= 0; i--) {
			int data[] = (int[]) effects.elementAt(i);
			int imageIds[][] = null;
			short frames[][] = null;
			short offsets[][] = null;
			switch(data[2]) {
				case 0:
					frames = renderer.frames0;
					offsets = renderer.offsets0;
					imageIds = new int[][] { { 18 } };
					break;
				case 1:
					frames = renderer.frames1;
					offsets = renderer.offsets1;
					imageIds = new int[][] { { 28 } };
					break;
				case 2:
					frames = renderer.frames2;
					offsets = renderer.offsets2;
					imageIds = new int[][] { { 8 } };
					break;
				case 3:
					frames = renderer.frames3;
					offsets = renderer.offsets3;
					imageIds = new int[][] { { 8 } };
					break;
				case 4:
					frames = renderer.frames4;
					offsets = renderer.offsets4;
					imageIds = new int[][] { { 8 } };
					break;
				case 5:
					frames = renderer.frames5;
					offsets = renderer.offsets5;
					imageIds = new int[][] { { 8 } };
					break;
				case 6:
					frames = renderer.frames6;
					offsets = renderer.offsets6;
					imageIds = new int[][] { { 30 } };
					break;
				case 7:
					frames = renderer.frames7;
					offsets = renderer.offsets7;
					imageIds = new int[][] { { 41 } };
					break;
				case 8:
					frames = renderer.frames8;
					offsets = renderer.offsets8;
					imageIds = new int[][] { { 15 } };
					break;
				case 9:
					frames = renderer.frames9;
					offsets = renderer.offsets9;
					imageIds = new int[][] { { 46 } };
					// Kind 9 also draws chainLength above the effect. It rises 10 px per frame for
					// frames 0 to 5, then holds 50 px up, so frame 3 draws 30 px above data[1].
					int y = data[1];
					if(data[3] < 6)
						y = data[1] - data[3] * 10;
					else
						y -= 50;
					// The number shows chainLength as it is now, not its value when the effect was
					// queued.
					drawNumber(47, chainLength, data[0] + 20, y, 15, SpriteRenderer.getGroupImage(
							47).getHeight(), SpriteRenderer.ANCHOR_BOTTOM_RIGHT, data[5]);
					break;
				case 10:
					frames = renderer.frames10;
					offsets = renderer.offsets10;
					imageIds = new int[][] { { 44 } };
					break;
				case 11:
					frames = renderer.frames11;
					offsets = renderer.offsets11;
					imageIds = new int[][] { { 44 } };
					break;
				case 12:
					frames = renderer.frames12;
					offsets = renderer.offsets12;
					imageIds = new int[][] { { 44 } };
					break;
				case 13:
					frames = renderer.frames13;
					offsets = renderer.offsets13;
					imageIds = new int[][] { { 44 } };
					break;
				case 14:
					frames = renderer.frames14;
					offsets = renderer.offsets14;
					imageIds = new int[][] { { 44 } };
					break;
				case 15:
					frames = renderer.frames15;
					offsets = renderer.offsets15;
					imageIds = new int[][] { { 44 } };
					break;
				case 16:
					frames = renderer.frames16;
					offsets = renderer.offsets16;
					imageIds = new int[][] { { 44 } };
					break;
				case 17:
					frames = renderer.frames17;
					offsets = renderer.offsets17;
					imageIds = new int[][] { { 44 } };
					break;
			}
			SpriteRenderer.drawShortGroup(imageIds, data[0], data[1], data[3], frames, offsets, SpriteRenderer.ANCHOR_CENTER, data[4] == 1, data[5]);
		}
	}
	
	/**
	 * Advances every effect one frame and removes finished ones. A kind 0 burst starts a 4-step
	 * shake on its first frame, and kind 6 a 3-frame screen flash.
	 */
	public void stepEffects() {
		for(int i = effects.size() - 1; i >= 0; i--) {
			int data[] = (int[]) effects.elementAt(i);
			short frames[][] = null, offsets[][] = null;
			switch(data[2]) {
				case 0:
					frames = renderer.frames0;
					offsets = renderer.offsets0;
					if(data[3] == 0)
						startWobble(4);
					break;
				case 1:
					frames = renderer.frames1;
					offsets = renderer.offsets1;
					break;
				case 2:
					frames = renderer.frames2;
					offsets = renderer.offsets2;
					break;
				case 3:
					frames = renderer.frames3;
					offsets = renderer.offsets3;
					break;
				case 4:
					frames = renderer.frames4;
					offsets = renderer.offsets4;
					break;
				case 5:
					frames = renderer.frames5;
					offsets = renderer.offsets5;
					break;
				case 6:
					frames = renderer.frames6;
					offsets = renderer.offsets6;
					if(data[3] == 0)
						startScreenFlash(0, 0xEBE4E1, 3);
					break;
				case 7:
					frames = renderer.frames7;
					offsets = renderer.offsets7;
					break;
				case 8:
					frames = renderer.frames8;
					offsets = renderer.offsets8;
					break;
				case 9:
					frames = renderer.frames9;
					offsets = renderer.offsets9;
					break;
				case 10:
					frames = renderer.frames10;
					offsets = renderer.offsets10;
					break;
				case 11:
					frames = renderer.frames11;
					offsets = renderer.offsets11;
					break;
				case 12:
					frames = renderer.frames12;
					offsets = renderer.offsets12;
					break;
				case 13:
					frames = renderer.frames13;
					offsets = renderer.offsets13;
					break;
				case 14:
					frames = renderer.frames14;
					offsets = renderer.offsets14;
					break;
				case 15:
					frames = renderer.frames15;
					offsets = renderer.offsets15;
					break;
				case 16:
					frames = renderer.frames16;
					offsets = renderer.offsets16;
					break;
				case 17:
					frames = renderer.frames17;
					offsets = renderer.offsets17;
					break;
			}
			// An effect ends when its frame count reaches the length of its offset table.
			data[3]++;
			if(data[3] == offsets.length) {
				switch(data[2]) {
					case 2:
					case 3:
					case 4:
					case 5:
						// fly towards the matching slot, 20 pixels per step
						if(Math.abs(data[0] - renderer.slotPositions[data[2] - 2][0]) > 20) {
							if(data[0] < renderer.slotPositions[data[2] - 2][0])
								data[0] = data[0] + 20;
							else
								data[0] = data[0] - 20;
						} else
							data[0] = renderer.slotPositions[data[2] - 2][0];

						if(Math.abs(data[1] - renderer.slotPositions[data[2] - 2][1]) > 20) {
							if(data[1] < renderer.slotPositions[data[2] - 2][1])
								data[1] = data[1] + 20;
							else
								data[1] = data[1] - 20;
						} else
							data[1] = renderer.slotPositions[data[2] - 2][1];

						// On arrival the item is banked in itemStock[kind - 2] and play returns to
						// phase 6. Until then the frame is set back to the last one, so each step
						// of the flight repeats that frame.
						if(data[0] == renderer.slotPositions[data[2] - 2][0]
								&& data[1] == renderer.slotPositions[data[2] - 2][1]) {
							effects.removeElementAt(i);
							itemStock[data[2] - 2]++;
							setPhase(6);
						} else {
							data[3] = offsets.length - 1;
						}
						break;
					case 6:
						effects.removeElementAt(i);
						// Kind 6 ends by taking boss.attackCost ticks off the clock and shaking
						// the screen for 6 steps. It reads boss, so it must be queued only while a
						// boss exists.
						addTime(9, -boss.attackCost);
						startWobble(6);
						break;
					default:
						// Every other kind disappears after its last frame.
						effects.removeElementAt(i);
						break;
				}
			}
		}
	}
	
	
	
	/**
	 * Splits the number into digits, least significant first; the do-while makes 0 draw one digit.
	 * nums has ten entries, enough for any non-negative int.
	 */
	public static void drawNumber(int spriteId, int number, int x, int y, int charW, int charH, int anchor, int layer) {
		int nums[] = new int[10];
		int size = 0;
		do {
			nums[size] = number % 10;
			number /= 10;
			size++;
		} while(number > 0);
		// With ANCHOR_BOTTOM_LEFT the digits run left to right from x, most significant first. Any
		// other anchor draws leftwards from x starting with the last digit, so x is the right edge.
		// Each digit is cut from a strip at digit*charW: 305 at charW 11 takes source x 33, 0 and
		// 55.
		for(int j = 0; j < size; j++) {
			int c = anchor == SpriteRenderer.ANCHOR_BOTTOM_LEFT ? j * charW : -j * charW;
			SpriteRenderer.queueSubImage(spriteId, x + c, y, nums[anchor == SpriteRenderer.ANCHOR_BOTTOM_LEFT ? size - 1 - j : j] * charW, 0, charW,
					charH, anchor, (byte) 0, layer);
		}
	}



	/**
	 * Draws the level label and number at y 99 + scrollOffset and moves the offset by step. Three
	 * steps of +25 bring it to 75, and a bounce of +6, -10, +6, -4, +2, -6 settles it at 69. Steps
	 * 9 to 13 then add 125 to move it off, ending at 194.
	 */
	public void drawCountdown(int x, int y, int layer) {
		SpriteRenderer.queueByteRegion(32, x + 126, y + 99 + scrollOffset, renderer.labelSprites[2], SpriteRenderer.ANCHOR_BOTTOM_RIGHT,
				(byte) 0, layer);
		drawNumber(33, level + 1, x + 150, y + 99 + scrollOffset, 11, SpriteRenderer.getGroupImage(
				33).getHeight(), SpriteRenderer.ANCHOR_BOTTOM_RIGHT, layer);
		SpriteRenderer.queueByteRegion(32, x + 153, y + 99 + scrollOffset, renderer.labelSprites[3], SpriteRenderer.ANCHOR_BOTTOM_LEFT,
				(byte) 0, layer);

		switch(animStep) {
		case 0:
		case 1:
		case 2:
			scrollOffset += 25;
			break;
		case 3:
			scrollOffset += 6;
			break;

		case 4:
			scrollOffset -= 10;
			break;
		case 5:
			scrollOffset += 6;
			break;
		case 6:
			scrollOffset -= 4;
			// The count-in sound plays once, on step 6.
			MainCanvas.soundPlayer.play(10, 1);
			break;
		case 7:
			scrollOffset += 2;
			break;
		case 8:
			scrollOffset -= 6;
			break;
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
			scrollOffset += 25;
			break;
		default:
			break;
		}
		animStep++;
		// Fires once, at step 14; later calls only keep counting. welcomePending wins, then
		// modeIntroPending[gameMode], and modes outside 0..3 change no state.
		if(animStep == 14) {
			if(welcomePending) {
				setState(STATE_WELCOME);
				return;
			} else {
				switch(gameMode) {
				case 0:
					// Story boss levels go to the boss entry and other story levels to the goal
					// text; modes 2 and 3 go straight to play.
					if(modeIntroPending[gameMode])
						setState(STATE_MODE_INTRO);
					else {
						switch(level) {
						case 5:
						case 9:
						case 14:
							setState(STATE_BOSS_ENTRY);
							break;
						default:
							setState(STATE_LEVEL_GOAL);
							break;
						}
					}
					break;
				case 1:
					if(modeIntroPending[gameMode])
						setState(STATE_MODE_INTRO);
					else
						setState(STATE_LEVEL_GOAL);
					break;
				case 2:
					if(modeIntroPending[gameMode])
						setState(STATE_MODE_INTRO);
					else
						setState(STATE_PLAY);
					break;
				case 3:
					if(modeIntroPending[gameMode])
						setState(STATE_MODE_INTRO);
					else
						setState(STATE_PLAY);
					break;
				}
			}
		}
	}

    /**
     * Steps a portrait-and-text message. Step 0 loads the text for taskType, steps 0 to 5 slide
     * the portrait in, 6 to 19 show the box, 20 to 22 slide it out, and at 23 the next state is
     * chosen from taskType and gameMode.
     */
    public void updatePanel(int poseId, int worldX, int worldY_orig, int layerId, int taskType, int panelStyleId)
    {
        // Text, markers and page are loaded only on step 0. Later steps reuse them, so changing
        // taskType, tutorialPage or tipIndex mid-message has no effect until animStep is 0 again.
        if (this.animStep == 0)
        {
            this.portraitId = poseId;
            switch (taskType)
            {
                case 0:
                    this.textChars = stripMarkers("恭喜过关！！！");
                    this.palette = parseMarkers("恭喜过关！！！");
                    break;
                case 1:
                    switch (this.gameMode)
                    {
                        case 0:
                            this.textChars = stripMarkers("时间到！");
                            this.palette = parseMarkers("时间到！");
                            break;
                        case 1:
                        case 2:
                            // On time up, modes 1 and 2 enter the reached level number into the
                            // best list, and mode 3 enters the score.
                            this.textChars = stripMarkers("时间到！最高关卡：第" + (this.level + 1) + "关");
                            this.palette = parseMarkers("时间到！最高关卡：第" + (this.level + 1) + "关");
                            // insert into the descending list of best results
                            for (int i = 0; i < this.canvas.bestScores[this.gameMode].length; i++)
                            {
                                // Inserts into a list kept highest first. With {9, 7, 5, 3, 1} and
                                // level + 1 = 6, the first smaller entry is 5 at index 2, and
                                // entries from there shift down one place, dropping the 1: {9, 7,
                                // 6, 5, 3}. An equal value does not get in ahead of the entry it
                                // ties.
                                if ((this.level + 1) > this.canvas.bestScores[this.gameMode][i])
                                {
                                    for (int j = this.canvas.bestScores[this.gameMode].length - 1; j > i; j--)
                                    {
                                        if ((j - 1) < 0) continue;
                                        this.canvas.bestScores[this.gameMode][j] = this.canvas.bestScores[this.gameMode][j - 1];
                                    }
                                    this.canvas.bestScores[this.gameMode][i] = (short) (this.level + 1);
                                    break;
                                }
                            }
                            // Saved at once, since this runs only on step 0 of the time-up
                            // message.
                            this.saveData();
                            break;
                        case 3:
                            this.textChars = stripMarkers("时间到！最高得分：" + this.score + "分");
                            this.palette = parseMarkers("时间到！最高得分：" + this.score + "分");
                            for (int i = 0; i < this.canvas.bestScores[this.gameMode].length; i++)
                            {
                                if (this.score > this.canvas.bestScores[this.gameMode][i])
                                {
                                    for (int j = this.canvas.bestScores[this.gameMode].length - 1; j > i; j--)
                                    {
                                        if ((j - 1) < 0) continue;
                                        this.canvas.bestScores[this.gameMode][j] = this.canvas.bestScores[this.gameMode][j - 1];
                                    }
                                    this.canvas.bestScores[this.gameMode][i] = (short) this.score;
                                    break;
                                }
                            }
                            this.saveData();
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    switch (this.gameMode)
                    {
                        case 0:
                            // Goal text comes from storyIntro in mode 0 and challengeGoals in mode
                            // 1, indexed by level, so each array needs an entry for every level of
                            // its mode.
                            this.textChars = stripMarkers(this.canvas.storyIntro[this.level]);
                            this.palette = parseMarkers(this.canvas.storyIntro[this.level]);
                            break;
                        case 1:
                            this.textChars = stripMarkers(this.canvas.challengeGoals[this.level]);
                            this.palette = parseMarkers(this.canvas.challengeGoals[this.level]);
                            break;
                        default:
                            break;
                    }
                    break;
                case 3:
                    // Help and welcome pages are picked by tutorialPage, intros by gameMode, tips
                    // by tipIndex and level help by level.
                    this.textChars = stripMarkers(this.canvas.mapHelp[this.tutorialPage]);
                    this.palette = parseMarkers(this.canvas.mapHelp[this.tutorialPage]);
                    break;
                case 4:
                    this.textChars = stripMarkers(this.canvas.modeDescriptions[this.gameMode]);
                    this.palette = parseMarkers(this.canvas.modeDescriptions[this.gameMode]);
                    break;
                case 5:
                    this.textChars = stripMarkers(this.canvas.comboHelp[this.tipIndex]);
                    this.palette = parseMarkers(this.canvas.comboHelp[this.tipIndex]);
                    break;
                case 6:
                    switch (this.level)
                    {
                        case 5:
                            // Portrait 9 replaces the caller's pose for any line whose
                            // renderer.dialogueSpeakers entry is non-zero.
                            this.portraitId = this.renderer.dialogueSpeakers[0][this.dialogueLine] == 0 ? poseId : 9;
                            this.textChars = stripMarkers(this.canvas.dialogueLines[0][this.dialogueLine]);
                            this.palette = parseMarkers(this.canvas.dialogueLines[0][this.dialogueLine]);
                            break;
                        case 9:
                            this.portraitId = this.renderer.dialogueSpeakers[1][this.dialogueLine] == 0 ? poseId : 9;
                            this.textChars = stripMarkers(this.canvas.dialogueLines[1][this.dialogueLine]);
                            this.palette = parseMarkers(this.canvas.dialogueLines[1][this.dialogueLine]);
                            break;
                        case 14:
                            this.portraitId = this.renderer.dialogueSpeakers[2][this.dialogueLine] == 0 ? poseId : 9;
                            this.textChars = stripMarkers(this.canvas.dialogueLines[2][this.dialogueLine]);
                            this.palette = parseMarkers(this.canvas.dialogueLines[2][this.dialogueLine]);
                            break;
                        default:
                            break;
                    }
                    break;
                case 7:
                    this.textChars = stripMarkers(this.canvas.welcomeText[this.tutorialPage]);
                    this.palette = parseMarkers(this.canvas.welcomeText[this.tutorialPage]);
                    break;
                case 8:
                    this.textChars = stripMarkers(this.canvas.modeHelp[this.level]);
                    this.palette = parseMarkers(this.canvas.modeHelp[this.level]);
                    break;
                default:
                    break;
            }
            // Every new message starts on its first page.
            this.pageIndex = 0;
        }
        // the message box shows pages of four lines
        this.charsPerLine = (byte) (164 / MainCanvas.charWidth);
        this.lineCount = (byte) (this.textChars.length / this.charsPerLine + ((this.textChars.length % this.charsPerLine == 0) ? 0 : 1));
        this.linesPerPage = 4;
        this.pageTotal = (byte) (this.lineCount / this.linesPerPage + (this.lineCount % this.linesPerPage == 0 ? 0 : 1));
        // The portrait slides by its own height: six steps of height / 6 up, then three steps of
        // height / 3 back down. A 120-pixel portrait moves up 120 and back 120.
        final int height = SpriteRenderer.getGroupImage(this.portraitId).getHeight();
        SpriteRenderer.queueImage(this.portraitId, worldX, worldY_orig + 320 + this.scrollOffset, SpriteRenderer.ANCHOR_TOP_LEFT, (byte) 0, layerId);
        if (this.animStep >= 6 && this.animStep < 20)
        {
            // The box grows to the number of lines on the current page: 10 lines on page index 2
            // gives min(10 - 8, 4) = 2 rows.
            this.drawFrame(worldX + 240 - 88, worldY_orig + 320 - 100, SpriteRenderer.ANCHOR_BOTTOM_CENTER, layerId, Math.min(this.lineCount - this.pageIndex * this.linesPerPage, this.linesPerPage), panelStyleId, true);
            // Text starts so the last line sits 119 px above the bottom. For 2 lines the first
            // line is at y 320 - 20 - 119 = 181 and the second at 201.
            this.drawLines(this.textChars, this.palette, this.charsPerLine, this.lineCount, this.linesPerPage, this.pageTotal, this.pageIndex, worldX + 240 - 170, worldY_orig + 320 - (Math.min(this.lineCount - this.pageIndex * this.linesPerPage, this.linesPerPage) - 1) * 20 - 100 - 19, SpriteRenderer.ANCHOR_BOTTOM_LEFT, 16777215, layerId + 1, 0);
        }
        // the portrait slides in during the first steps and out during the last ones
        switch (this.animStep)
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                this.scrollOffset -= height / 6;
                break;
            case 20:
            case 21:
            case 22:
                this.scrollOffset += height / 3;
                break;
            default:
                break;
        }
        // except for the level-clear message, the box stays open at step 6
        switch (taskType)
        {
            case 0:
                // The level-clear message does not stop at step 6; it runs to 23 with no key press
                // and then moves to the next level.
                if (++this.animStep == 23)
                {
                    // level is raised before the setup steps, so they configure the next level.
                    ++this.level;
                    switch (this.gameMode)
                    {
                        case 0:
                            // Story mode has 15 levels, 0 to 14, and passing the last one starts
                            // the fireworks. Otherwise the reached level is saved and the next
                            // level is set up by dispatch(1) to dispatch(19).
                            if (this.level == 15)
                            {
                                this.setState(STATE_FIREWORKS);
                                break;
                            }
                            this.lastLevel = this.level;
                            this.saveData();
                            for (int i = 1; i < 20; ++i)
                            {
                                this.dispatch(i);
                            }
                            break;
                        case 1:
                            // Mode 1 ends after 10 levels and mode 2 after 30; neither saves here.
                            if (this.level == 10)
                            {
                                this.setState(STATE_FIREWORKS);
                                break;
                            }
                            for (int i = 1; i < 20; ++i)
                            {
                                this.dispatch(i);
                            }
                            break;
                        case 2:
                            if (this.level == 30)
                            {
                                this.setState(STATE_FIREWORKS);
                                break;
                            }
                            for (int i = 1; i < 20; ++i)
                            {
                                this.dispatch(i);
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 1:
                // Other messages stop at step 6 and wait there until handleKeyPress moves animStep
                // to 20 on the last page.
                if (this.animStep != 6)
                {
                    ++this.animStep;
                }
                if (this.animStep == 23)
                {
                    // Time up leaves the level through the canvas unloading state.
                    this.canvas.changeState(MainCanvas.STATE_UNLOADING);
                }
                break;
            case 2:
                if (this.animStep != 6)
                {
                    ++this.animStep;
                }
                if (this.animStep == 23)
                {
                    // After the goal text, story levels 1 to 7, 9, 10 and 14 show their level help
                    // before play, so previousState ends up as play.
                    this.setState(STATE_PLAY);
                    switch (this.gameMode)
                    {
                        case 0:
                            switch (this.level)
                            {
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 9:
                                case 10:
                                case 14:
                                    this.setState(STATE_LEVEL_HELP);
                                    return;
                                default:
                                    return;
                            }
                        default:
                            break;
                    }
                }
                break;
            case 3:
                if (this.animStep != 6)
                {
                    ++this.animStep;
                }
                if (this.animStep == 23)
                {
                    switch (this.gameMode)
                    {
                        case 0:
                            // When tutorialPage equals mapHelp.length, the help run is over. A
                            // pending mode intro takes priority (state 8). Before that point,
                            // every close goes to state 10.
                            if (this.tutorialPage == this.canvas.mapHelp.length)
                            {
                                this.helpOpen = false;
                                if (this.modeIntroPending[0])
                                {
                                    this.setState(STATE_MODE_INTRO);
                                    break;
                                }
                                switch (this.level)
                                {
                                    case 5:
                                    case 9:
                                    case 14:
                                        this.setState(STATE_BOSS_ENTRY);
                                        return;
                                    default:
                                        this.setState(STATE_LEVEL_GOAL);
                                        return;
                                }
                            }
                            this.setState(STATE_HUD_HINT);
                            break;
                        case 1:
                            if (this.tutorialPage == this.canvas.mapHelp.length)
                            {
                                this.helpOpen = false;
                                if (this.modeIntroPending[1])
                                {
                                    this.setState(STATE_MODE_INTRO);
                                    break;
                                }
                                this.setState(STATE_LEVEL_GOAL);
                                break;
                            }
                            this.setState(STATE_HUD_HINT);
                            break;
                        case 2:
                            if (this.tutorialPage == this.canvas.mapHelp.length)
                            {
                                this.helpOpen = false;
                                if (this.modeIntroPending[2])
                                {
                                    this.setState(STATE_MODE_INTRO);
                                    break;
                                }
                                this.setState(STATE_PLAY);
                                break;
                            }
                            this.setState(STATE_HUD_HINT);
                            break;
                        case 3:
                            if (this.tutorialPage == this.canvas.mapHelp.length)
                            {
                                this.helpOpen = false;
                                if (this.modeIntroPending[3])
                                {
                                    this.setState(STATE_MODE_INTRO);
                                    break;
                                }
                                this.setState(STATE_PLAY);
                                break;
                            }
                            this.setState(STATE_HUD_HINT);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 4:
                if (this.animStep != 6)
                {
                    ++this.animStep;
                }
                if (this.animStep == 23)
                {
                    switch (this.gameMode)
                    {
                        case 0:
                            switch (this.level)
                            {
                                case 5:
                                case 9:
                                case 14:
                                    this.setState(STATE_BOSS_ENTRY);
                                    break;
                                default:
                                    this.setState(STATE_LEVEL_GOAL);
                                    break;
                            }
                            break;
                        case 1:
                            this.setState(STATE_LEVEL_GOAL);
                            break;
                        case 2:
                            this.setState(STATE_PLAY);
                            break;
                        case 3:
                            this.setState(STATE_PLAY);
                            break;
                        default:
                            break;
                    }
                    // Clearing the flag keeps later count-ins from opening this mode's intro
                    // again.
                    this.modeIntroPending[this.gameMode] = false;
                }
                break;
            case 5:
                if (this.animStep != 6)
                {
                    ++this.animStep;
                }
                if (this.animStep == 23)
                {
                    this.setState(STATE_PLAY);
                    // Clearing the flag keeps this tip from opening again.
                    this.tipPending[this.tipIndex] = false;
                }
                break;
            case 6:
                if (this.animStep != 6)
                {
                    ++this.animStep;
                }
                if (this.animStep == 23)
                {
                    // The last two lines of each group end the dialogue. The next-to-last goes to
                    // state 6; the last restores previousState and sets phase 17; any other line
                    // goes to state 11. Map 5 ends at lines 4 and 5, map 9 at 5 and 6, map 14 at 6
                    // and 7.
                    switch (this.level)
                    {
                        case 5:
                            if (this.dialogueLine == 4)
                            {
                                this.setState(STATE_LEVEL_GOAL);
                                break;
                            }
                            if (this.dialogueLine == 5)
                            {
                                this.setState(previousState);
                                this.setPhase(17);
                                break;
                            }
                            this.setState(STATE_DIALOGUE);
                            break;
                        case 9:
                            if (this.dialogueLine == 5)
                            {
                                this.setState(STATE_LEVEL_GOAL);
                                break;
                            }
                            if (this.dialogueLine == 6)
                            {
                                this.setState(previousState);
                                this.setPhase(17);
                                break;
                            }
                            this.setState(STATE_DIALOGUE);
                            break;
                        case 14:
                            if (this.dialogueLine == 6)
                            {
                                this.setState(STATE_LEVEL_GOAL);
                                break;
                            }
                            if (this.dialogueLine == 7)
                            {
                                this.setState(previousState);
                                this.setPhase(17);
                                break;
                            }
                            this.setState(STATE_DIALOGUE);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 7:
                if (this.animStep != 6)
                {
                    ++this.animStep;
                }
                // Nothing happens at step 23 until tutorialPage has reached the end of welcomeText;
                // it is then reset to 0.
                if (this.animStep == 23 && this.tutorialPage == this.canvas.welcomeText.length)
                {
                    this.welcomePending = false;
                    this.tutorialPage = 0;
                    this.setState(STATE_HELP);
                }
                break;
            case 8:
                if (this.animStep != 6)
                {
                    ++this.animStep;
                }
                if (this.animStep == 23)
                {
                    this.setState(STATE_PLAY);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the frame upward from y. A top piece sits above rows pieces spaced
     * textFrameSprites[4][3] apart, and a fixed piece sits 9 px above y. If showBottom is set, a
     * bottom piece is drawn at y: textFrameSprites[0] for style 1, otherwise textFrameSprites[1].
     */
    public void drawFrame(final int x, final int y, final int anchor, final int layer, final int rows, final int style, final boolean showBottom)
    {
        SpriteRenderer.queueShortRegion(37, x, y - 19 - rows * this.renderer.textFrameSprites[4][3], this.renderer.textFrameSprites[3], anchor, (byte) 0, layer);
        for (int i = 0; i < rows; ++i)
        {
            SpriteRenderer.queueShortRegion(37, x, y - 19 - i * this.renderer.textFrameSprites[4][3], this.renderer.textFrameSprites[4], anchor, (byte) 0, layer);
        }
        SpriteRenderer.queueShortRegion(37, x, y - 9, this.renderer.textFrameSprites[2], anchor, (byte) 0, layer);
        if (showBottom)
        {
            SpriteRenderer.queueShortRegion(37, x, y, this.renderer.textFrameSprites[(style == 1) ? 0 : 1], anchor, (byte) 0, layer);
        }
    }

    /**
     * Draws the hint arrow with a two-frame bob of 3 px. Directions -1 and 1 share a frame and bob
     * up, 0 bobs down, 2 bobs right and 3 bobs left. Any other value draws frame 0 at (x, y)
     * without moving.
     */
    public void drawHintArrow(final int x, final int y, final int layer, final int direction)
    {
        int anchor = 3;
        int frame = 0;
        int drawX = x;
        int drawY = y;
        // the arrow bobs by three pixels every other frame
        switch (direction)
        {
            case -1:
                anchor = 33;
                frame = 3;
                drawY = y + ((GameMIDlet.frameCount % 2 == 0) ? -3 : 0);
                break;
            case 0:
                anchor = 17;
                frame = 1;
                drawY = y + ((GameMIDlet.frameCount % 2 == 0) ? 3 : 0);
                break;
            case 1:
                anchor = 33;
                frame = 3;
                drawY = y + ((GameMIDlet.frameCount % 2 == 0) ? -3 : 0);
                break;
            case 2:
                anchor = 6;
                frame = 4;
                drawX = x + ((GameMIDlet.frameCount % 2 == 0) ? 3 : 0);
                break;
            case 3:
                anchor = 10;
                frame = 0;
                drawX = x + ((GameMIDlet.frameCount % 2 == 0) ? -3 : 0);
                break;
            default:
                break;
        }
        SpriteRenderer.queueImage(13, drawX, drawY, anchor, (byte) frame, layer);
    }

    /**
     * Moves 20 px per call on each axis and snaps once within 20. Example: bonusX 100 reaches 220
     * after six calls, then snaps to 230 on the seventh. pendingBonus is added on each call made
     * at the target; clearedCount 0 records that it was added.
     */
    public void animateBonus(final int x, final int y, final int layer)
    {
        // move the bonus number toward (230, 17); once there it is added to the score
        if (Math.abs(this.bonusX - 230) > 20)
        {
            if (this.bonusX < 230)
            {
                this.bonusX += 20;
            }
            else
            {
                this.bonusX -= 20;
            }
        }
        else
        {
            this.bonusX = 230;
        }
        if (Math.abs(this.bonusY - 17) > 20)
        {
            if (this.bonusY < 17)
            {
                this.bonusY += 20;
            }
            else
            {
                this.bonusY -= 20;
            }
        }
        else
        {
            this.bonusY = 17;
        }
        if (this.bonusX == 230 && this.bonusY == 17)
        {
            this.score += this.pendingBonus;
            this.clearedCount = 0;
        }
        // The number is drawn at the moved position, with (x, y) adding the shake offset.
        drawNumber(33, this.pendingBonus, x + this.bonusX, y + this.bonusY, 11, SpriteRenderer.getGroupImage(33).getHeight(), SpriteRenderer.ANCHOR_BOTTOM_RIGHT, layer);
    }

    public void drawLines(final String[] chars, final int[][] colors, final byte perLine, final byte lines, final byte perPage, final byte pages, final byte pageIndex, final int x, final int y, final int anchor, final int color, final int layer, final int frameStep)
    {
        for (int i = pageIndex * perPage; i < Math.min(lines, (pageIndex + 1) * perPage); ++i)
        {
            for (int j = i * perLine; j < Math.min(chars.length, (i + 1) * perLine); ++j)
            {
                // a marker entry {charIndex, color} overrides the default color
                int charColor = color;
                // A marker colours only the single character at its index; if two markers name the
                // same index, the later one wins.
                for (int k = 0; k < colors.length; ++k)
                {
                    if (colors[k][0] == j)
                    {
                        charColor = colors[k][1];
                    }
                }
                SpriteRenderer.queueText(SpriteRenderer.TEXT, chars[j], x + (j - i * perLine) * MainCanvas.charWidth, y + (i - pageIndex * perPage) * 20 + GameMIDlet.frameCount * frameStep, anchor, charColor, layer);
            }
        }
    }

    /**
     * Splits s into pieces of lineLength characters, one line each at fontHeight spacing. The
     * do-while queues one empty line for an empty string. lineLength must be positive, or start
     * never advances on non-empty text.
     */
    public void drawWrappedText(final String s, final int x, final int y, final int color, final int anchor, final int layer, final int lineLength)
    {
        int start = 0;
        int line = 0;
        final int length = s.length();
        do
        {
            final int end = Math.min(start + lineLength, length);
            final String substring = s.substring(start, end);
            SpriteRenderer.queueText(SpriteRenderer.TEXT, substring, x, y + line * MainCanvas.fontHeight, anchor, color, layer);
            start = end;
            ++line;
        } while (start < length);
    }

    /**
     * Draws s centred on x in a box one character wider than the text. For 3 characters at
     * charWidth 12, left is x - 18 - 6 = x - 24 and the width is 48, so the box spans x - 24 to x
     * + 24. The filled rectangle goes first, then its outline, then the text.
     */
    public void drawLabel(final String s, final int x, final int y, final int layer)
    {
        final byte length = (byte) s.length();
        final short left = (short) (x - MainCanvas.charWidth * length / 2 - MainCanvas.charWidth / 2);
        SpriteRenderer.queueFilledRect(SpriteRenderer.SHAPE_RECT, left, y + 3, MainCanvas.charWidth * length + MainCanvas.charWidth, MainCanvas.fontHeight + 6, true, SpriteRenderer.ANCHOR_BOTTOM_LEFT, 0, layer);
        SpriteRenderer.queueFilledRect(SpriteRenderer.SHAPE_RECT, left, y + 3, MainCanvas.charWidth * length + MainCanvas.charWidth, MainCanvas.fontHeight + 6, false, SpriteRenderer.ANCHOR_BOTTOM_LEFT, 16777215, layer);
        SpriteRenderer.queueText(SpriteRenderer.TEXT, s, x, y, SpriteRenderer.ANCHOR_BOTTOM_CENTER, 14692231, layer);
    }

    /**
     * Only odd sections draw anything, so even tutorialPage values on the HUD hint show no
     * outline. Each outline covers the area drawPanel uses for that part: 1 the goal column, 3 the
     * item bar, 5 the board, 7 the time bar, 9 the level and score row.
     */
    public void drawHudHighlight(final int x, final int y, final int layer, final int section)
    {
        // blinking outline around the HUD part being explained
        switch (section)
        {
            case 1:
            {
                SpriteRenderer.queueFilledRect(SpriteRenderer.SHAPE_RECT, x, y + 320 - 42, SpriteRenderer.getGroupImage(49).getWidth(), SpriteRenderer.getGroupImage(49).getHeight(), false, SpriteRenderer.ANCHOR_BOTTOM_LEFT, (GameMIDlet.frameCount % 2 == 0) ? 16711680 : 16777215, layer);
                this.drawLabel("需求栏", x + 30, y + 320 - 42 - SpriteRenderer.getGroupImage(49).getHeight() / 2, layer);
                break;
            }
            case 3:
            {
                SpriteRenderer.queueFilledRect(SpriteRenderer.SHAPE_RECT, x + 36, y + 320, 176, 42, false, SpriteRenderer.ANCHOR_BOTTOM_LEFT, (GameMIDlet.frameCount % 2 == 0) ? 16711680 : 16777215, layer);
                this.drawLabel("道具栏", x + 36 + 84, y + 320 - 21, layer);
                break;
            }
            case 5:
                SpriteRenderer.queueFilledRect(SpriteRenderer.SHAPE_RECT, x + 55, y + 320 - 42, 184, 194, false, SpriteRenderer.ANCHOR_BOTTOM_LEFT, (GameMIDlet.frameCount % 2 == 0) ? 16711680 : 16777215, layer);
                this.drawLabel("游戏池", x + 55 + 92, y + 320 - 42 - 97, layer);
                break;
            case 7:
                SpriteRenderer.queueFilledRect(SpriteRenderer.SHAPE_RECT, x, y + 84, 240, 17, false, SpriteRenderer.ANCHOR_BOTTOM_LEFT, (GameMIDlet.frameCount % 2 == 0) ? 16711680 : 16777215, layer);
                this.drawLabel("时间栏", x + 120, y + 84, layer);
                break;
            case 9:
                SpriteRenderer.queueFilledRect(SpriteRenderer.SHAPE_RECT, 0, y + 20, 240, 20, false, SpriteRenderer.ANCHOR_BOTTOM_LEFT, (GameMIDlet.frameCount % 2 == 0) ? 16711680 : 16777215, layer);
                this.drawLabel("关卡栏与积分栏", x + 120, y + 25, layer);
                break;
            default:
                break;
        }
    }

    public void updateBossEntry()
    {
        // Case 0 falls through, so step 0 also counts. startScreenFlash runs once, and the eleventh
        // call moves to state 11.
        switch (this.animStep)
        {
            case 0:
                this.startScreenFlash(0, 15459553, 10);
            default:
                if (++this.animStep == 11)
                {
                    this.setState(STATE_DIALOGUE);
                    return;
                }
                break;
        }
    }

    /**
     * A shake already running is neither replaced nor extended.
     */
    public void startWobble(final int count)
    {
        if (shakeCount == 0)
        {
            shakeCount = (byte) count;
        }
    }

    /**
     * Alternates +5 and -5 per frame: a count of 4 moves offsetX to 5, 0, 5, 0, then the else
     * branch pins it to 0.
     */
    public void updateWobble()
    {
        if (shakeCount > 0)
        {
            if (shakeCount % 2 == 0)
            {
                offsetX = (short) (offsetX + 5);
            }
            else
            {
                offsetX = (short) (offsetX - 5);
            }
            --shakeCount;
        }
        else
        {
            offsetX = 0;
        }
    }

    /**
     * This changes the shared static clock timeLeft and flashTimer, not the score. amount may be
     * negative; the result is clamped to 0..baseTimeout, so with baseTimeout 0 the clock stays 0.
     */
    public void addTime(final int flashFrames, final int amount)
    {
        this.flashTimer = (byte) flashFrames;
        timeLeft += amount;
        if (timeLeft > baseTimeout)
        {
            timeLeft = baseTimeout;
        }
        if (timeLeft < 0)
        {
            timeLeft = 0;
        }
    }

    /**
     * Sets playPhase; every change restarts the phase counter phaseStep at 0.
     */
    public void setPhase(final int newPhase)
    {
        this.playPhase = (byte) newPhase;
        this.phaseStep = 0;
    }

    /**
     * The brick reset uses cursorRow and cursorCol, the current cursor cell, not the new row and
     * column.
     */
    public void setTarget(final byte targetRow, final byte targetCol)
    {
        this.targetRow = targetRow;
        this.targetCol = targetCol;
        // Phase 3 starts the slide on the next updateGame frame.
        this.setPhase(3);
        this.board.setBrickState(this.cursorRow, this.cursorCol, 0);
        this.cursor.setSequence((byte) 0);
    }

    // Moves two neighbouring cells half a cell toward each other's place; true once no step is left.
    public boolean moveTowards(final byte fromX, final byte fromY, final byte toX, final byte toY)
    {
        // Each call moves both cells 11 px, half a 22-px cell, so a swap takes two moving calls
        // and returns true on the third. A y of 172 heading for a target origin of 194 goes to
        // 183, then 194, then stops.
        if (fromX == toX && fromY > toY && this.board.cells[fromX][fromY][1] < this.board.origins[toX][toY][1])
        {
            this.board.cells[fromX][fromY][1] += 22 / 2;
            this.board.cells[toX][toY][1] -= 22 / 2;
            return false;
        }
        if (fromX == toX && fromY < toY && this.board.cells[fromX][fromY][1] > this.board.origins[toX][toY][1])
        {
            this.board.cells[fromX][fromY][1] -= 22 / 2;
            this.board.cells[toX][toY][1] += 22 / 2;
            return false;
        }
        if (fromX > toX && fromY == toY && this.board.cells[fromX][fromY][0] > this.board.origins[toX][toY][0])
        {
            this.board.cells[fromX][fromY][0] -= 22 / 2;
            this.board.cells[toX][toY][0] += 22 / 2;
            return false;
        }
        if (fromX < toX && fromY == toY && this.board.cells[fromX][fromY][0] < this.board.origins[toX][toY][0])
        {
            this.board.cells[fromX][fromY][0] += 22 / 2;
            this.board.cells[toX][toY][0] -= 22 / 2;
            return false;
        }
        return true;
    }

    /**
     * Exchanges every field of the two cells, then moves matching dropTargets entries so each hint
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

            // dropTargets rows hold {x, y}. A row that matches neither cell is left unchanged.
            if (this.dropTargets != null)
                    for (int i = 0; i < this.dropTargets.length; i++) {
                            if (x1 == this.dropTargets[i][0] && y1 == this.dropTargets[i][1]) {
                                    this.dropTargets[i][0] = x2;
                                    this.dropTargets[i][1] = y2;
                            } else if (x2 == this.dropTargets[i][0] && y2 == this.dropTargets[i][1]) {
                                    this.dropTargets[i][0] = x1;
                                    this.dropTargets[i][1] = y1;
                            }
                    }
            }   
    /**
     * Extends along the first index and returns the run through (x, y) as {{low x, y}, {high x,
     * y}}. With the same type at x 2, 3 and 4, a call at x 3 gives {{2, y}, {4, y}}. Special types
     * 8, 9 and 10 return the single cell.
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
     * Same as verticalRange along the second index, bounded by board.rows, returning {{x, low y},
     * {x, high y}}.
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
     * Marks every cell of each run for clearing and plays a sound keyed on the brick type plus
     * one. A run along x has equal second indices and a span of at least 2; a run along y has
     * equal first indices. Zeroing the handled coordinates leaves a zero span on that axis.
     */
    public boolean clearRanges(byte[][][] inputs) { 
            for (int j = 0; j < inputs.length; j++) {
                    if (inputs[j][0][1] == inputs[j][1][1] && inputs[j][1][0] - inputs[j][0][0] >= 2) {
                            for (int i = inputs[j][0][0]; i <= inputs[j][1][0]; i++) {
                                    board.setBrickState(i, inputs[j][0][1], 3);
                            }
                            MainCanvas.soundPlayer.play(board.cells[inputs[j][0][0]][inputs[j][0][1]][2] + 1, 1);
                            inputs[j][0][0] = 0;
                            inputs[j][1][0] = 0;
                    }

                    if (inputs[j][0][0] == inputs[j][1][0] && inputs[j][1][1] - inputs[j][0][1] >= 2) {
                            for (int i = inputs[j][0][1]; i <= inputs[j][1][1]; i++) {
                                    board.setBrickState(inputs[j][0][0], i, 3);
                            }
                            MainCanvas.soundPlayer.play(board.cells[inputs[j][0][0]][inputs[j][0][1]][2] + 1, 1);
                            inputs[j][0][1] = 0;
                            inputs[j][1][1] = 0;
                    }
            }
            return true;
    }   
    
    /**
     * A span of 2 or more means three or more cells.
     */
    public boolean isVertical(byte[][] input) {
        return input[1][0] - input[0][0] >= 2;
    }

    public boolean isHorizontal(byte[][] input) {
        return input[1][1] - input[0][1] >= 2;
    }
    
    /**
     * Stores every run of three or more in matchRanges, first all runs along x and then all runs
     * along y. A cell that is in both kinds of run appears in two entries. Returns true if at
     * least one run was found.
     */
    public boolean findRanges() {
        // The scan runs twice, first to count and then to fill an array of exactly that size. Both
        // passes visit cells in the same order, so m ends equal to rangeCount.
        rangeCount = 0;
        for (int y = 0; y < board.rows; y++) {
            // After each call x jumps past the whole run just examined, so a run of four at x 0 to
            // 3 is recorded once, from x 0, and the scan resumes at x 4.
            for (int x = 0; x < board.cells.length; x += range[1][0] - range[0][0] + 1) {
                range = verticalRange((byte)x, (byte)y);
                if (isVertical(range))
                    rangeCount++;
            }
        }

        for (int x = 0; x < board.cells.length; x++) {
            for (int y = 0; y < board.rows; y += range[1][1] - range[0][1] + 1) {
                range = horizontalRange((byte)x, (byte)y);
                if (isHorizontal(range))
                    rangeCount++;
            }
        }

        matchRanges = new byte[rangeCount][2][2];
        int m = 0;
        for (int y = 0; y < board.rows; y++) {
            for (int x = 0; x < board.cells.length; x += range[1][0] - range[0][0] + 1) {
                range = verticalRange((byte)x, (byte)y);
                if (isVertical(range)) {
                    matchRanges[m] = range;
                    m++;
                }
            }
        }

        for (int x = 0; x < board.cells.length; x++) {
            for (int y = 0; y < board.rows; y += range[1][1] - range[0][1] + 1) {
                range = horizontalRange((byte)x, (byte)y);
                if (isHorizontal(range)) {
                    matchRanges[m] = range;
                    m++;
                }
            }
        }
        if (rangeCount > 0)
        	return true;
        return false;
    }   
    
    /**
     * Waits while clears are animating. It then lists each column holding empty (state -1) visible
     * cells with their count, and places that many new bricks above the visible rows. A column
     * with two empty cells gets new bricks at second index board.rows and board.rows + 1, and
     * isSettled lets them fall.
     */
    public boolean findMarkedColumns() {
        for (int x = 0; x < board.cells.length; x++) {
            for (int y = 0; y < board.rows; y++) {
                if (board.cells[x][y][3] == 3 || board.cells[x][y][3] == 4)
                    return false;
            }
        }

        byte m = 0;
        for (int x = 0; x < board.cells.length; x++) {
            for (int y = 0; y < board.rows; y++) {
                if (board.cells[x][y][3] == -1) {
                    m++;
                    break;
                }
            }
        }

        emptyColumns = new byte[m][2];

        m = 0;
        for (int x = 0; x < board.cells.length; x++) {
            for (int y = 0; y < board.rows; y++) {
                if (board.cells[x][y][3] == -1) {
                    emptyColumns[m][0] = (byte) x;
                    m++;
                    break;
                }
            }
        }

        for (int j = 0; j < emptyColumns.length; j++) {
            for (int y = 0; y < board.rows; y++) {
                if (board.cells[emptyColumns[j][0]][y][3] == -1)
                    emptyColumns[j][1]++;
            }
        }

        // refill each flagged column with new bricks above the visible rows
        for (int n = 0; n < emptyColumns.length; n++) {
            for (int z = 0; z < emptyColumns[n][1]; z++) {
                placeNewBrick(emptyColumns[n][0], (byte)(board.rows + z));
            }
        }
        // Returns true once placement is done, even when no column was empty.
        return true;
    }    
    
    // counts cells that can complete a run of three with one swap, plus special bricks
    public short countHints() {
    	 // Each cell counts at most once: the first matching pattern adds one and continue moves
    	 // to the next cell. The four blocks test a pair along x with a third brick one swap away,
    	 // the same along y, and the gap shapes x and x + 2 or y and y + 2 with the middle brick
    	 // beside the gap.
    	 hintCount =0;
         for (int x = 0; x < board.cells.length; x++) {
                 for (int y = 0; y < board.rows; y++) {
                         if (x + 1 < board.columns && board.cells[x][y][2] == board.cells[x + 1][y][2]) {
                                 if (x - 2 >= 0 && board.cells[x - 2][y][2] == board.cells[x][y][2]) {
                                	 hintCount++;
                                        continue;
                                 }
                                 if (x - 1 >= 0 && y - 1 >= 0 && board.cells[x - 1][y - 1][2] == board.cells[x][y][2]) {
                                	 hintCount++;
                                        continue;
                                 }
                                 if (x - 1 >= 0 && y+ 1 < board.rows && board.cells[x - 1][y + 1][2] == board.cells[x][y][2]) {
                                	 hintCount++;
                                        continue;
                                 }
                                 if (x + 1 + 2 < board.columns && board.cells[x + 1 + 2][y][2] == board.cells[x][y][2]) {
                                	 hintCount++;
                                        continue;
                                 }
                                 if (x + 1 + 1 < board.columns && y - 1 >= 0 && board.cells[x + 1 + 1][y - 1][2] == board.cells[x][y][2]) {
                                	 hintCount++;
                                        continue;
                                 }
                                 if (x + 1 + 1 < board.columns && y+ 1 < board.rows && board.cells[x + 1 + 1][y + 1][2] == board.cells[x][y][2]) {
                                	 hintCount++;
                                        continue;
                                 }
                         }
                         if (y + 1 < board.rows && board.cells[x][y][2] == board.cells[x][y + 1][2]) {
                                 if (y - 2 >= 0 && board.cells[x][y - 2][2] == board.cells[x][y][2]) {
                                	 hintCount++;
                                        continue;
                                 }
                                 if (x - 1 >= 0 && y - 1 >= 0 && board.cells[x - 1][y - 1][2] == board.cells[x][y][2]) {
                                	 hintCount++;
                                        continue;
                                 }
                                 if (x + 1 < board.columns && y - 1 >= 0 && board.cells[x + 1][y - 1][2] == board.cells[x][y][2]) {
                                	 hintCount++;
                                        continue;
                                 }
                                 if (y + 1 + 2 < board.rows && board.cells[x][y + 1 + 2][2] == board.cells[x][y][2]) {
                                	 hintCount++;
                                        continue;
                                 }
                                 if (x - 1 >= 0 && y + 1 + 1 < board.rows && board.cells[x - 1][y + 1 + 1][2] == board.cells[x][y][2]) {
                                	 hintCount++;
                                        continue;
                                 }
                                 if (x + 1 < board.columns && y + 1 + 1 < board.rows && board.cells[x + 1][y + 1 + 1][2] == board.cells[x][y][2]) {
                                	 hintCount++;
                                        continue;
                                 }
                         }
                         if (x + 2 < board.columns && board.cells[x][y][2] == board.cells[x + 2][y][2]) {
                                 if (y + 1 < board.rows && board.cells[x + 1][y + 1][2] == board.cells[x][y][2]) {
                                	 hintCount++;
                                        continue;
                                 }
                                 if (y - 1 >= 0 && board.cells[x + 1][y - 1][2] == board.cells[x][y][2]) {
                                	 hintCount++;
                                        continue;
                                 }
                         }
                         if (y + 2 < board.rows && board.cells[x][y][2] == board.cells[x][y + 2][2]) {
                                 if (x + 1 < board.columns && board.cells[x + 1][y + 1][2] == board.cells[x][y][2]) {
                                	 hintCount++;
                                        continue;
                                 }
                                 if (x - 1 >= 0 && board.cells[x - 1][y + 1][2] == board.cells[x][y][2]) {
                                	 hintCount++;
                                        continue;
                                 }
                         }
                         // Special bricks count as moves of their own, so a board holding one
                         // keeps hintCount above 0.
                         if (board.cells[x][y][2] == 8)
                                 hintCount++;
                         else if (board.cells[x][y][2] == 9)
                                 hintCount++;
                         else if (board.cells[x][y][2] == 10)
                                 hintCount++;
                 }
         }
         
         System.out.println("helpNum : " + hintCount);
         return hintCount;
    }
    
    /**
     * Places a new random brick at (x, y) and may call rollItem on it. With itemBrickBlock above 0,
     * placements are grouped in blocks of itemBrickBlock bricks. Each brick of type 7 or below
     * rolls with a chance of 1000 / itemBrickBlock per mille: 5 gives 200, so 20 percent.
     * freshStart allows at most one roll per block.
     */
    public void placeNewBrick(byte x, byte y) {
        board.cells[x][y][2] = (short)board.randomType();
        board.avoidRepeatType(x, y);
        // Field 5 at -1 leaves the new brick without an item unless rollItem sets it.
        board.cells[x][y][5] = -1;
        // The itemBrickBlock > 0 check also keeps 1000 / itemBrickBlock from dividing by zero. Over
        // 1000 the integer chance is 0, and only the forced roll at the end of a block is left.
        if (itemBrickBlock > 0) {
            // With the default block of 20 the chance is 1000 / 20 = 50 per mille, 5 percent; with
            // 60 it is 16 per mille.
            if (board.cells[x][y][2] <= 7 && SpriteRenderer.randomInt(1000) < 1000 / itemBrickBlock && freshStart) {
                rollItem(x, y);
                freshStart = false;
            }

            fillIndex++;
            if (fillIndex == itemBrickBlock) {
                // If the block ends without an item and its last brick is an ordinary type, that
                // brick gets one, so a block ends with no item only when its last brick is a
                // special type.
                if (freshStart && board.cells[x][y][2] <= 7) {
                    rollItem(x, y);
                    freshStart = false;
                }
                fillIndex = 0;
                freshStart = true;
            }

        }
        board.setBrickState(x, y, 0);
    }

  /**
   * Field 5 gets a random value first; only mode 0, levels 1 to 3, narrow it to a fixed set, so
   * every other mode and level keeps the random roll.
   */
  public void rollItem(int row, int col) {
    this.board.cells[row][col][5] = (short) SpriteRenderer.randomInt(4);
    switch (gameMode) {
      case 0:
        switch (level) {
          case 1:
            // Story level 1 always gives item 2, level 2 gives 0 or 2, and level 3 one of 0, 1 and
            // 2.
            this.board.cells[row][col][5] = 2;
            return;
          case 2: {
            byte[] values = {0, 2};
            this.board.cells[row][col][5] = (short) values[SpriteRenderer.randomInt(2)];
            return;
          }
          case 3: {
            byte[] values2 = {0, 1, 2};
            this.board.cells[row][col][5] = (short) values2[SpriteRenderer.randomInt(3)];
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
    // colAbsIdx holds the lowest empty slot of the current gap in this column. It is set at col 0
    // when that cell is empty, or at the first empty cell above a filled one.
    byte colAbsIdx = -1;
    for (int row = 0; row < this.board.cells.length; row++) {
      for (int col = 0; col < this.board.cells[row].length; col++) {
        if ((col == 0 || (col - 1 >= 0 && this.board.cells[row][col - 1][3] != -1)) && this.board.cells[row][col][3] == -1) {
          colAbsIdx = (byte) col;
        }
        // A filled cell resting on an empty one starts the fall. While its next step still leaves
        // it above the gap's y, it and every cell above it move by their field 8 step, which grows
        // by 4 each frame: 12, 16, 20 and so on.
        if (col - 1 >= 0 && this.board.cells[row][col][3] != -1 && this.board.cells[row][col - 1][3] == -1) {
          if (this.board.cells[row][col][1] + this.board.cells[row][col][8] < this.board.cells[row][colAbsIdx][1]) {
            for (int j = col; j < this.board.cells[row].length; j++) {
              this.board.cells[row][j][1] = (short) (this.board.cells[row][j][1] + this.board.cells[row][j][8]);
              this.board.cells[row][j][8] += 4;
            }
          } else {
            // Once the step would reach the gap, the cells from the gap upward are swapped down so
            // the filled cells take the empty slots, and every y from the gap up snaps to its
            // origin. swapCells also carries drop targets along with their bricks.
            byte h = 0;
            for (int i2 = colAbsIdx; i2 < this.board.cells[row].length; i2++) {
              if (i2 + 1 < this.board.cells[row].length && col + h < this.board.cells[row].length) {
                swapCells((byte) row, (byte) i2, (byte) row, (byte) (col + h));
                h++;
              }
            }
            for (int i3 = colAbsIdx; i3 < this.board.cells[row].length; i3++) {
              this.board.cells[row][i3][1] = this.board.origins[row][i3][1];
            }
          }
        }
      }
    }
    // The board counts as settled only when every cell, refill area included, sits at its origin's
    // y.
    for (int row2 = 0; row2 < this.board.cells.length; row2++) {
      for (int col2 = 0; col2 < this.board.cells[row2].length; col2++) {
        if (this.board.cells[row2][col2][1] != this.board.origins[row2][col2][1]) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Settles the results of one clear. It counts cleared visible cells, updates goals, the clock
   * and boss damage, grows the chain on a cascade, and sets the bonus: mode 0 scores runs, mode 1
   * scores item and special-brick clears.
   */
  public void advanceTurn(int mode) {
    // One slot per pendingOrder entry for mode 1 level 3; -1 means that type needs no refill.
    byte[] countsKeepers = {-1, -1, -1};
    this.clearedCount = 0;
    this.alerted = false;
    for (int row = 0; row < this.board.cells.length; row++) {
      for (int col = 0; col < this.board.rows; col++) {
        // States 3, 4 and -1 count as cleared this turn. clearedCount is the number of cleared
        // cells, and the cursor ends on the last one found.
        if (this.board.cells[row][col][3] == 3 || this.board.cells[row][col][3] == 4 || this.board.cells[row][col][3] == -1) {
          this.clearedCount++;
          this.bonusX = this.board.origins[row][col][0];
          this.bonusY = this.board.origins[row][col][1];
          // Type 7 only builds crabsCleared while a boss exists. Without one, it costs 20 points
          // instead and raises the alert.
          if (this.boss != null && this.board.cells[row][col][2] == 7) {
            this.crabsCleared++;
          }
          if (this.boss == null && this.board.cells[row][col][2] == 7) {
            addTime(6, -20);
            this.alerted = true;
          }
          // Mode 1 level 7 gives back 10 ticks per cleared cell.
          if (this.gameMode == 1 && this.level == 7) {
            addTime(6, 10);
          }
          if (this.board.cells[row][col][2] < 7) {
            if (this.gameMode == 1 && this.level == 9 && this.goalTotals[this.board.cells[row][col][2]] == 0) {
              addTime(6, -10);
            }
            // Only types 0 to 6 have counts here. Clearing a type with nothing left takes its
            // count to -1, which the next step fixes.
            this.goalCounts[this.board.cells[row][col][2]]--;
            // Counts never stay negative. The exception is mode 1 level 3: there, a type listed
            // in pendingOrder is restored from its total in cells.
            if (this.goalCounts[this.board.cells[row][col][2]] < 0) {
              if (this.gameMode != 1 || this.level != 3) {
                this.goalCounts[this.board.cells[row][col][2]] = 0;
              } else {
                // Example with pendingOrder {2, 5, 6}: a type 5 brick cleared at count 0 makes the
                // count -1 and records 5 in slot 1, and the loop after the scan resets
                // goalCounts[5] to its total, 3. A type outside pendingOrder is simply set to 0.
                for (int i2 = 0; i2 < this.pendingOrder.length; i2++) {
                  if (this.board.cells[row][col][2] == this.pendingOrder[i2]) {
                    countsKeepers[i2] = this.pendingOrder[i2];
                  } else {
                    this.goalCounts[this.board.cells[row][col][2]] = 0;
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
        this.goalCounts[countsKeepers[i3]] = this.goalTotals[countsKeepers[i3]];
      }
    }
    // If both tips fire in one turn, the cascade tip below runs later, and its tipIndex 0 is the
    // value kept.
    if (this.alerted && this.tipPending[1]) {
      setState(STATE_TIP);
      this.tipIndex = 1;
    }
    // During the strike (state 4) damage equals the current chain length. A boss in any other
    // state only switches to state 5 and restarts its extra frames.
    if (this.crabsCleared > 0 && this.boss != null && this.boss.hp > 0) {
      if (this.boss.state == 4) {
        this.boss.hp -= this.chainLength;
        this.crabsCleared = 0;
        if (this.boss.hp <= 0) {
          this.boss.hp = 0;
          this.boss.setState((byte) 6);
        }
      } else {
        this.boss.setState((byte) 5);
        this.boss.attackClock = 0;
      }
    }
    // justMoved still being true means no key was pressed since the last turn, so this clear is a
    // cascade; effect kind 9 shows the chain length.
    if (this.justMoved) {
      this.chainLength++;
      addEffect(offsetX + 147, offsetY + 205, 9, 0, 0, 101);
      this.chainTotal++;
      // Sound 15 plays for the first two links and 16 from the third on.
      if (this.chainLength < 3) {
        MainCanvas.soundPlayer.play(15, 1);
      } else {
        MainCanvas.soundPlayer.play(16, 1);
      }
      // A cascade also damages a boss in state 4 by the new chain length, after any damage from
      // the cleared type 7 bricks above.
      if (this.boss != null && this.boss.hp > 0) {
        if (this.boss.state == 4) {
          this.boss.hp -= this.chainLength;
          if (this.boss.hp <= 0) {
            this.boss.hp = 0;
            this.boss.setState((byte) 6);
          }
        } else {
          this.boss.setState((byte) 5);
          this.boss.attackClock = 0;
        }
      }
      if (this.tipPending[0]) {
        setState(STATE_TIP);
        this.tipIndex = 0;
      }
      // On mode 1 level 6 every cascade refills all goal counts, so a cascade undoes the progress
      // made so far.
      if (this.gameMode == 1 && this.level == 6) {
        for (int i4 = 0; i4 < this.goalTotals.length; i4++) {
          this.goalCounts[i4] = this.goalTotals[i4];
        }
      }
    } else {
      this.chainLength = 0;
    }
    switch (mode) {
      case 0:
        // Match scoring is 30 + 5n² - 15n + 50c for n cleared cells and chain c: 3 cells give 30,
        // 4 give 50, 5 give 80, and a chain of 1 adds 50.
        this.pendingBonus = 30 + 5 * this.clearedCount * this.clearedCount - 15 * this.clearedCount + 50 * this.chainLength;
        break;
      case 1:
        // Item and special clears score 10 per cell plus the same chain bonus: 9 cells with no
        // chain give 90.
        this.pendingBonus = this.clearedCount * 10 + 50 * this.chainLength;
        break;
      default:
        break;
    }
    // Marks that a turn has run. Unless a key press clears it first, the next turn counts as a
    // cascade.
    this.justMoved = true;
  }

  /**
   * Each loop runs once, because phaseStep drops to 0 after one step. Only the eight directly
   * adjacent cells inside the board are marked.
   */
  public void markNeighbors() {
    // The cursor cell and up to eight neighbours, fewer at the edges, are marked cleared; a corner
    // cell marks itself and three neighbours.
    this.board.setBrickState(this.cursorRow, this.cursorCol, 3);
    this.phaseStep = 1;
    while (this.cursorRow - this.phaseStep >= 0 && this.phaseStep > 0) {
      this.board.setBrickState(this.cursorRow - this.phaseStep, this.cursorCol, 3);
      this.phaseStep--;
    }
    this.phaseStep = 1;
    while (this.cursorRow + this.phaseStep < this.board.cells.length && this.phaseStep > 0) {
      this.board.setBrickState(this.cursorRow + this.phaseStep, this.cursorCol, 3);
      this.phaseStep--;
    }
    this.phaseStep = 1;
    while (this.cursorCol - this.phaseStep >= 0 && this.phaseStep > 0) {
      this.board.setBrickState(this.cursorRow, this.cursorCol - this.phaseStep, 3);
      this.phaseStep--;
    }
    this.phaseStep = 1;
    while (this.cursorCol + this.phaseStep < this.board.rows && this.phaseStep > 0) {
      this.board.setBrickState(this.cursorRow, this.cursorCol + this.phaseStep, 3);
      this.phaseStep--;
    }
    this.phaseStep = 1;
    while (this.cursorRow - this.phaseStep >= 0 && this.cursorCol - this.phaseStep >= 0 && this.phaseStep > 0) {
      this.board.setBrickState(this.cursorRow - this.phaseStep, this.cursorCol - this.phaseStep, 3);
      this.phaseStep--;
    }
    this.phaseStep = 1;
    while (this.cursorRow + this.phaseStep < this.board.cells.length && this.cursorCol - this.phaseStep >= 0 && this.phaseStep > 0) {
      this.board.setBrickState(this.cursorRow + this.phaseStep, this.cursorCol - this.phaseStep, 3);
      this.phaseStep--;
    }
    this.phaseStep = 1;
    while (this.cursorRow - this.phaseStep >= 0 && this.cursorCol + this.phaseStep < this.board.rows && this.phaseStep > 0) {
      this.board.setBrickState(this.cursorRow - this.phaseStep, this.cursorCol + this.phaseStep, 3);
      this.phaseStep--;
    }
    this.phaseStep = 1;
    while (this.cursorRow + this.phaseStep < this.board.cells.length && this.cursorCol + this.phaseStep < this.board.rows && this.phaseStep > 0) {
      this.board.setBrickState(this.cursorRow + this.phaseStep, this.cursorCol + this.phaseStep, 3);
      this.phaseStep--;
    }
    advanceTurn(1);
    setPhase(6);
  }

  /**
   * Here phaseStep is a frame counter. Phases 0 to 11 draw effects at fixed spots, and phases 12 to
   * 23 draw random bursts in four screen areas.
   */
  public void updateRefillItem() {
    switch (this.phaseStep) {
      case 0:
        addEffect(offsetX + 145, offsetY + 180, 1, 0, 0, 101);
        break;
      case 2:
        addEffect(offsetX + 185, offsetY + 140, 1, 0, 0, 101);
        break;
      case 3:
        addEffect(offsetX + 145, offsetY + 180, 0, 0, 0, 101);
        break;
      case 4:
        addEffect(offsetX + 105, offsetY + 160, 1, 0, 0, 101);
        break;
      case 5:
        addEffect(offsetX + 185, offsetY + 140, 0, 0, 0, 101);
        break;
      case 6:
        addEffect(offsetX + 85, offsetY + 240, 1, 0, 0, 101);
        break;
      case 7:
        addEffect(offsetX + 105, offsetY + 160, 0, 0, 0, 101);
        break;
      case 8:
        addEffect(offsetX + 185, offsetY + 240, 1, 0, 0, 101);
        break;
      case 9:
        addEffect(offsetX + 85, offsetY + 240, 0, 0, 0, 101);
        break;
      case 11:
        addEffect(offsetX + 185, offsetY + 240, 0, 0, 0, 101);
        break;
      case 12:
      case 16:
      case 20:
        addEffect(offsetX + 65 + SpriteRenderer.randomInt(80), offsetY + 260 - 110 - SpriteRenderer.randomInt(80), 0, 0, 0, 101);
        break;
      case 13:
      case 17:
      case 21:
        addEffect(offsetX + 65 + SpriteRenderer.randomInt(80), offsetY + 260 - SpriteRenderer.randomInt(80), 0, 0, 0, 101);
        break;
      case 14:
      case 18:
      case 22:
        addEffect(offsetX + 65 + 110 + SpriteRenderer.randomInt(80), offsetY + 260 - SpriteRenderer.randomInt(80), 0, 0, 0, 101);
        break;
      case 15:
      case 19:
      case 23:
        addEffect(offsetX + 65 + 110 + SpriteRenderer.randomInt(80), offsetY + 260 - 100 - SpriteRenderer.randomInt(80), 0, 0, 0, 101);
        break;
    }
    this.phaseStep++;
    // Frame 30 marks every visible cell for clearing and hands over to phase 6; frames 1, 10 and
    // 24 to 29 only wait.
    if (this.phaseStep == 30) {
      for (int i = 0; i < this.board.cells.length; i++) {
        for (int j = 0; j < this.board.rows; j++) {
          this.board.setBrickState(i, j, 3);
        }
      }
      setPhase(6);
    }
  }

  /**
   * Clears every visible brick of one type. On frame 0 the special brick under the cursor is
   * rerolled from board.typeRanges without its last row until it is ordinary, since the remaining
   * rows may still hold types 8 or 9. Frame 6 clears the resulting type, scores with
   * advanceTurn(1) and moves to the refill.
   */
  public void clearOneType() {
    switch (this.phaseStep) {
      case 0:
        while (this.board.cells[this.cursorRow][this.cursorCol][2] == 8 || this.board.cells[this.cursorRow][this.cursorCol][2] == 9 || this.board.cells[this.cursorRow][this.cursorCol][2] == 10) {
          this.board.cells[this.cursorRow][this.cursorCol][2] = this.board.typeRanges[SpriteRenderer.randomInt(this.board.typeRanges.length - 1)][0];
          this.board.setBrickState(this.cursorRow, this.cursorCol, 0);
        }
        break;
    }
    this.phaseStep++;
    if (this.phaseStep == 6) {
      for (int i = 0; i < this.board.cells.length; i++) {
        for (int j = 0; j < this.board.rows; j++) {
          // The cursor cell now holds an ordinary type, and every visible brick of that type, the
          // cursor's own included, is marked.
          if (this.board.cells[i][j][2] == this.board.cells[this.cursorRow][this.cursorCol][2]) {
            this.board.setBrickState(i, j, 3);
          }
        }
      }
      MainCanvas.soundPlayer.play(this.board.cells[this.cursorRow][this.cursorCol][2] + 1, 1);
      advanceTurn(1);
      setPhase(6);
    }
  }

  /**
   * Adds one burst outward on each side per call until both sides have passed the edge. With 8
   * columns and cursorRow 3, the left side covers 3 down to 0 and the right side 3 up to 7. The
   * counts reach 9 on the fifth call, which returns true.
   */
  public boolean sweepColumn() {
    if (this.phaseStep == 0) {
      // range is reused as two step counters. Index 0 walks toward smaller rows and index 1
      // toward larger ones.
      this.range = new byte[][]{new byte[]{0, 0}};
      this.phaseStep++;
    }
    if (this.cursorRow - this.range[0][0] >= 0) {
      addEffect(75 + (this.cursorRow - this.range[0][0]) * 22, 260 - this.cursorCol * 22, 0, 0, 0, 101);
      this.range[0][0]++;
    }
    if (this.cursorRow + this.range[0][1] < this.board.columns) {
      addEffect(75 + (this.cursorRow + this.range[0][1]) * 22, 260 - this.cursorCol * 22, 0, 0, 0, 101);
      this.range[0][1]++;
    }
    // Both sides together visit columns + 1 cells because the cursor's own column is counted from
    // each side, so reaching that sum marks the end.
    if (this.range[0][0] + this.range[0][1] < this.board.columns + 1) {
      return false;
    }
    return true;
  }

  /**
   * Same as sweepColumn along the second index, bounded by board.rows.
   */
  public boolean sweepRow() {
    if (this.phaseStep == 0) {
      this.range = new byte[][]{new byte[]{0, 0}};
      this.phaseStep++;
    }
    if (this.cursorCol - this.range[0][0] >= 0) {
      addEffect(75 + this.cursorRow * 22, 260 - (this.cursorCol - this.range[0][0]) * 22, 0, 0, 0, 101);
      this.range[0][0]++;
    }
    if (this.cursorCol + this.range[0][1] < this.board.rows) {
      int i = this.cursorCol + this.range[0][1];
      addEffect(75 + this.cursorRow * 22, 260 - i * 22, 0, 0, 0, 101);
      this.range[0][1]++;
    }
    if (this.range[0][0] + this.range[0][1] < this.board.rows + 1) {
      return false;
    }
    return true;
  }

  /**
   * Shared end animation for phases 14, 17 and 18. Frame 0 adds a centre effect in the no-move
   * case, and frames 11 to 16 slide every visible brick down. Frame 17 empties the board and puts
   * bricks back at their origins, and frame 18 picks what follows.
   */
  public void animateOutcome(int outcome) {
    switch (this.phaseStep) {
      case 0:
        if (outcome == 0) {
          addEffect(120, 160, 7, 0, 0, 101);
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
            // Each step moves (320 - (260 - 22 * rows)) / 6 px. With 8 rows that is (320 - 84) / 6
            // = 39, so six steps move the bricks 234 px, from the board top at 84 to near the
            // screen bottom.
            this.board.cells[i][j][1] = (short) (this.board.cells[i][j][1] + (320 - (260 - 22 * this.board.rows)) / 6);
          }
        }
        break;
      case 17:
        for (int i2 = 0; i2 < this.board.cells.length; i2++) {
          for (int j2 = 0; j2 < this.board.rows; j2++) {
            this.board.setBrickState(i2, j2, -1);
            this.board.cells[i2][j2][1] = this.board.origins[i2][j2][1];
          }
        }
        break;
    }
    this.phaseStep++;
    // Frame 18 ends the animation, and each outcome leaves the phase or state from here.
    if (this.phaseStep == 18) {
      switch (outcome) {
        case 0:
          // The no-move case refills the whole emptied board through phase 6.
          setPhase(6);
          return;
        case 1:
          // The level-clear message runs updatePanel task 0, which moves on to the next level.
          setState(STATE_LEVEL_CLEAR);
          MainCanvas.soundPlayer.play(14, 1);
          return;
        case 2:
          setState(STATE_TIME_UP);
          switch (this.gameMode) {
            case 1:
              // Modes 1 and 2 compare the next level number, and mode 3 compares score,
              // against entry 4 of that mode's best scores.
              if (this.level + 1 > this.canvas.bestScores[1][4]) {
                // A result that beats the fifth entry of the mode's best list gets a kind 8 effect
                // at the board centre, (163, 172).
                addEffect(75 + 4 * 22, 260 - 4 * 22, 8, 0, 0, 100);
              }
              return;
            case 2:
              if (this.level + 1 > this.canvas.bestScores[2][4]) {
                addEffect(75 + 4 * 22, 260 - 4 * 22, 8, 0, 0, 100);
              }
              return;
            case 3:
              if (this.score > this.canvas.bestScores[3][4]) {
                addEffect(75 + 4 * 22, 260 - 4 * 22, 8, 0, 0, 100);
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

    public void updateHintItem() {
        switch (phaseStep) {
            case 0:
                // Collect every cell where a single move would complete a line of three,
                // together with the direction of that move; special cells are marked with -1.
                hintMoves = new short[hintCount][3];
                // Each entry holds the cell to move and the direction it moves: 0 means y+1, 1
                // means y-1, 2 means x-1 and 3 means x+1. hintCount must be at least the number of
                // entries found, or the writes run past the table.
                int idx = 0;
                // These tests repeat countHints in the same order with the same continue, so on an
                // unchanged board idx ends equal to hintCount.
                for (int x = 0; x < board.cells.length; x++) {
                    for (int y = 0; y < board.rows; y++) {
                        if (x + 1 < board.columns &&
                            board.cells[x][y][2] == board.cells[x + 1][y][2] &&
                            x - 2 >= 0 && board.cells[x - 2][y][2] == board.cells[x][y][2]) {
                            hintMoves[idx][0] = (short) (x - 2);
                            hintMoves[idx][1] = (short) y;
                            hintMoves[idx][2] = 3;
                            idx++;
                            continue;
                        }

                        if (x + 1 < board.columns &&
                            board.cells[x][y][2] == board.cells[x + 1][y][2] &&
                            x - 1 >= 0 && y - 1 >= 0 && board.cells[x - 1][y - 1][2] == board.cells[x][y][2]) {
                            hintMoves[idx][0] = (short) (x - 1);
                            hintMoves[idx][1] = (short) (y - 1);
                            hintMoves[idx][2] = 0;
                            idx++;
                            continue;
                        }

                        if (x + 1 < board.columns &&
                            board.cells[x][y][2] == board.cells[x + 1][y][2] &&
                            x - 1 >= 0 && y + 1 < board.rows && board.cells[x - 1][y + 1][2] == board.cells[x][y][2]) {
                            hintMoves[idx][0] = (short) (x - 1);
                            hintMoves[idx][1] = (short) (y + 1);
                            hintMoves[idx][2] = 1;
                            idx++;
                            continue;
                        }

                        if (x + 1 < board.columns &&
                            board.cells[x][y][2] == board.cells[x + 1][y][2] &&
                            x + 1 + 2 < board.columns && board.cells[x + 1 + 2][y][2] == board.cells[x][y][2]) {
                            hintMoves[idx][0] = (short) (x + 1 + 2);
                            hintMoves[idx][1] = (short) y;
                            hintMoves[idx][2] = 2;
                            idx++;
                            continue;
                        }

                        if (x + 1 < board.columns &&
                            board.cells[x][y][2] == board.cells[x + 1][y][2] &&
                            x + 1 + 1 < board.columns && y - 1 >= 0 && board.cells[x + 1 + 1][y - 1][2] == board.cells[x][y][2]) {
                            hintMoves[idx][0] = (short) (x + 1 + 1);
                            hintMoves[idx][1] = (short) (y - 1);
                            hintMoves[idx][2] = 0;
                            idx++;
                            continue;
                        }

                        if (x + 1 < board.columns &&
                            board.cells[x][y][2] == board.cells[x + 1][y][2] &&
                            x + 1 + 1 < board.columns && y + 1 < board.rows && board.cells[x + 1 + 1][y + 1][2] == board.cells[x][y][2]) {
                            hintMoves[idx][0] = (short) (x + 1 + 1);
                            hintMoves[idx][1] = (short) (y + 1);
                            hintMoves[idx][2] = 1;
                            idx++;
                            continue;
                        }

                        if (y + 1 < board.rows &&
                            board.cells[x][y][2] == board.cells[x][y + 1][2] &&
                            y - 2 >= 0 && board.cells[x][y - 2][2] == board.cells[x][y][2]) {
                            hintMoves[idx][0] = (short) x;
                            hintMoves[idx][1] = (short) (y - 2);
                            hintMoves[idx][2] = 0;
                            idx++;
                            continue;
                        }

                        if (y + 1 < board.rows &&
                            board.cells[x][y][2] == board.cells[x][y + 1][2] &&
                            x - 1 >= 0 && y - 1 >= 0 && board.cells[x - 1][y - 1][2] == board.cells[x][y][2]) {
                            hintMoves[idx][0] = (short) (x - 1);
                            hintMoves[idx][1] = (short) (y - 1);
                            hintMoves[idx][2] = 3;
                            idx++;
                            continue;
                        }

                        if (y + 1 < board.rows &&
                            board.cells[x][y][2] == board.cells[x][y + 1][2] &&
                            x + 1 < board.columns && y - 1 >= 0 && board.cells[x + 1][y - 1][2] == board.cells[x][y][2]) {
                            hintMoves[idx][0] = (short) (x + 1);
                            hintMoves[idx][1] = (short) (y - 1);
                            hintMoves[idx][2] = 2;
                            idx++;
                            continue;
                        }

                        if (y + 1 < board.rows &&
                            board.cells[x][y][2] == board.cells[x][y + 1][2] &&
                            y + 1 + 2 < board.rows && board.cells[x][y + 1 + 2][2] == board.cells[x][y][2]) {
                            hintMoves[idx][0] = (short) x;
                            hintMoves[idx][1] = (short) (y + 1 + 2);
                            hintMoves[idx][2] = 1;
                            idx++;
                            continue;
                        }

                        if (y + 1 < board.rows &&
                            board.cells[x][y][2] == board.cells[x][y + 1][2] &&
                            x - 1 >= 0 && y + 1 + 1 < board.rows && board.cells[x - 1][y + 1 + 1][2] == board.cells[x][y][2]) {
                            hintMoves[idx][0] = (short) (x - 1);
                            hintMoves[idx][1] = (short) (y + 1 + 1);
                            hintMoves[idx][2] = 3;
                            idx++;
                            continue;
                        }

                        if (y + 1 < board.rows &&
                            board.cells[x][y][2] == board.cells[x][y + 1][2] &&
                            x + 1 < board.columns && y + 1 + 1 < board.rows && board.cells[x + 1][y + 1 + 1][2] == board.cells[x][y][2]) {
                            hintMoves[idx][0] = (short) (x + 1);
                            hintMoves[idx][1] = (short) (y + 1 + 1);
                            hintMoves[idx][2] = 2;
                            idx++;
                            continue;
                        }

                        if (x + 2 < board.columns &&
                            board.cells[x][y][2] == board.cells[x + 2][y][2] &&
                            y + 1 < board.rows && board.cells[x + 1][y + 1][2] == board.cells[x][y][2]) {
                            hintMoves[idx][0] = (short) (x + 1);
                            hintMoves[idx][1] = (short) (y + 1);
                            hintMoves[idx][2] = 1;
                            idx++;
                            continue;
                        }

                        if (x + 2 < board.columns &&
                            board.cells[x][y][2] == board.cells[x + 2][y][2] &&
                            y - 1 >= 0 && board.cells[x + 1][y - 1][2] == board.cells[x][y][2]) {
                            hintMoves[idx][0] = (short) (x + 1);
                            hintMoves[idx][1] = (short) (y - 1);
                            hintMoves[idx][2] = 0;
                            idx++;
                            continue;
                        }

                        if (y + 2 < board.rows &&
                            board.cells[x][y][2] == board.cells[x][y + 2][2] &&
                            x + 1 < board.columns && board.cells[x + 1][y + 1][2] == board.cells[x][y][2]) {
                            hintMoves[idx][0] = (short) (x + 1);
                            hintMoves[idx][1] = (short) (y + 1);
                            hintMoves[idx][2] = 2;
                            idx++;
                            continue;
                        }

                        if (y + 2 < board.rows &&
                            board.cells[x][y][2] == board.cells[x][y + 2][2] &&
                            x - 1 >= 0 && board.cells[x - 1][y + 1][2] == board.cells[x][y][2]) {
                            hintMoves[idx][0] = (short) (x - 1);
                            hintMoves[idx][1] = (short) (y + 1);
                            hintMoves[idx][2] = 3;
                            idx++;
                            continue;
                        }

                        if (board.cells[x][y][2] == 8 || board.cells[x][y][2] == 9 || board.cells[x][y][2] == 10) {
                            hintMoves[idx][0] = (short) x;
                            hintMoves[idx][1] = (short) y;
                            hintMoves[idx][2] = -1;
                            idx++;
                        }
                    }
                }

                // Example: a pair of one type at (3, 5) and (4, 5) with the same type at (1, 5)
                // gives {1, 5, 3}, since moving (1, 5) one step along x makes the run 2 to 4. The
                // random pick moves the cursor onto the cell to move.
                hintChoice = (short) SpriteRenderer.randomInt(idx);
                cursorRow = (byte) hintMoves[hintChoice][0];
                cursorCol = (byte) hintMoves[hintChoice][1];
                break;
            case 1: // fall through
            case 2: // fall through
            case 3: // fall through
            case 4: // fall through
            case 5: // fall through
            case 6: // fall through
            case 7: // fall through
            case 8: // fall through
            case 9: // fall through
            case 10:
                // Frames 1 to 10 draw the arrow on the chosen cell's origin, pointing along the
                // stored direction; frame 11 returns to phase 0.
                drawHintArrow(
                    offsetX + board.origins[hintMoves[hintChoice][0]][hintMoves[hintChoice][1]][0],
                    offsetY + board.origins[hintMoves[hintChoice][0]][hintMoves[hintChoice][1]][1],
                    101, hintMoves[hintChoice][2]);
                break;
        }
        phaseStep++;
        // Only the exact value 11 switches playPhase, and phaseStep is not reset here.
        if (phaseStep == 11) {
            setPhase(0);
        }
    }

    public void waitForItem() {
    }

    /**
     * Queues a burst every six frames, cycling bottom-left, top-right, bottom-right and top-left,
     * for three rounds from frame 5 to frame 71.
     */
    public void updateFireworks() {
        switch (animStep) {
            case 5:
            case 29:
            case 53:
                addEffect(offsetX + SpriteRenderer.randomInt(120), offsetY + 320 - SpriteRenderer.randomInt(160), 0, 0, 0, 101);
                break;
            case 11:
            case 35:
            case 59:
                addEffect(offsetX + 120 + SpriteRenderer.randomInt(120), offsetY + 160 - SpriteRenderer.randomInt(160), 0, 0, 0, 101);
                break;
            case 17:
            case 41:
            case 65:
                addEffect(offsetX + 120 + SpriteRenderer.randomInt(120), offsetY + 320 - SpriteRenderer.randomInt(160), 0, 0, 0, 101);
                break;
            case 23:
            case 47:
            case 71:
                addEffect(offsetX + SpriteRenderer.randomInt(120), offsetY + 160 - SpriteRenderer.randomInt(160), 0, 0, 0, 101);
                break;
        }
        animStep++;
        // This fires once, when the counter reaches exactly 80. Modes other than 0, 1 and 2
        // change no state.
        if (animStep == 80) {
            switch (gameMode) {
                case 0:
                    canvas.changeState(MainCanvas.STATE_STORY_END);
                    break;
                case 1: // fall through
                case 2:
                    canvas.changeState(MainCanvas.STATE_UNLOADING);
                    break;
            }
        }
    }

    // Splits the text into single characters, dropping each '&' and the character after it.
    public String[] stripMarkers(String t) {
        StringBuffer s = new StringBuffer();
        int length = t.length();
        for (int i = 0; i < length; i++) {
            char c = t.charAt(i);
            if (c == '&') {
                i++;
            } else {
                s.append(c);
            }
        }

        // Each output entry is one character as a String, so drawLines can place the characters
        // one per cell.
        String[] cubicles = new String[s.length()];
        for (int i = 0; i < s.length(); i++) {
            cubicles[i] = s.charAt(i) + "";
        }
        return cubicles;
    }

    // Returns, for each '&' marker, its position in the stripped text and the value of the code after it.
    public int[][] parseMarkers(String t) {
        StringBuffer s = new StringBuffer();
        int length = t.length();
        byte numMarkers = 0;
        for (int i = 0; i < length; i++) {
            if (t.charAt(i) == '&') {
                numMarkers++;
                i++;
            }
        }

        int[][] markers = new int[numMarkers][2];
        // j counts the markers found so far, so the slots fill in text order.
        int j = 0;
        for (int i = 0; i < length; i++) {
            if (t.charAt(i) == '&') {
                // The stripped index is the raw index minus two per earlier marker: in a&Xb&Yc the
                // markers at 1 and 4 map to 1 and 2, the positions of b and c in abc. Every marker
                // must be followed by a character, or charAt(i + 1) throws.
                markers[j][0] = i - 2 * j;
                markers[j][1] = SpriteRenderer.colorForLetter(t.charAt(i + 1));
                j++;
            }
        }
        return markers;
    }

    /**
     * Writes record 1 as lastLevel followed by every best score as a short, row by row; loadData
     * reads the same layout back.
     */
    public void saveData() {
        openStore();

        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(b);

            o.writeByte(lastLevel);

            for (int i = 0; i < canvas.bestScores.length; i++) {
                for (int j = 0; j < canvas.bestScores[i].length; j++) {
                    o.writeShort(canvas.bestScores[i][j]);
                }
            }

            byte[] data = b.toByteArray();
            try {
                // setRecord fails while record 1 does not exist yet. addRecord then creates it,
                // and the first record added to a record store gets ID 1.
                recordStore.setRecord(1, data, 0, data.length);
            } catch (Exception e) {
                recordStore.addRecord(data, 0, data.length);
            }
            b.close();
            o.close();
            // The store is closed on success and, in the catch below, after any failure; the error
            // is only printed, so a failed save leaves the game running.
            recordStore.closeRecordStore();
        } catch (Exception e) {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e2) {
            }
            e.printStackTrace();
        }
    }

    /**
     * An empty store leaves lastLevel and bestScores unchanged. Otherwise the values are read in
     * saveData's order, so bestScores must have the shape it had when the record was written; a
     * shorter record throws partway and keeps what was already read.
     */
    public void loadData() {
        openStore();
        try {
            if(recordStore.getNumRecords() < 1) {
                recordStore.closeRecordStore();
                return;
            }
            ByteArrayInputStream b = new ByteArrayInputStream(recordStore.getRecord(1));
            DataInputStream i = new DataInputStream(b);

            lastLevel = i.readByte();
            for (int j = 0; j < canvas.bestScores.length; j++) {
                for (int k = 0; k < canvas.bestScores[j].length; k++) {
                    canvas.bestScores[j][k] = i.readShort();
                }
            }
            b.close();
            i.close();

            recordStore.closeRecordStore();
        } catch (Exception e) {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e2) {
            }
            e.printStackTrace();
        }
    }

    private void openStore() {
        try {
            // Opens the store, creating it when absent. On failure recordStore keeps its previous
            // value, and the callers' catch blocks handle any error that follows.
            recordStore = RecordStore.openRecordStore("mcwy", true);
        } catch (Exception e) {
        }
    }
}
