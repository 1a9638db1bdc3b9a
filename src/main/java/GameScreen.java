import java.util.Vector;
import javax.microedition.rms.RecordStore;

/**
 * Holds the per-stage, per-level setup tables for the play screen. The state fields and the
 * command queue are static, so every instance shares them.
 */
public final class GameScreen {
    public static Vector commands = new Vector();
    final int panelWidth = 75;
    /**
     * 320 - 60 = 260, and this height is passed to both BrickGrid and Cursor.
     */
    final int panelHeight = 320 - 60;
    static int frameCount = 0;
    static int baseTimeout = 0;
    byte[] cellBase;
    byte[] cells;
    byte[] counts;
    short[][] fillParams;
    int comboCount = 0;
    int frameTick = 0;
    short bonusA = 0;
    short bonusB = 0;
    short cursorX = 0;
    boolean justMoved = false;
    short enemyCount = 0;
    short chainTotal = 0;
    byte[][] hintGrid;
    boolean needsRefresh = true;
    byte[] pendingOrder;
    boolean active = true;
    byte alertCount = 0;
    int displayHp = 0;
    byte compactCols = 1;
    int animStep;
    int scrollOffset = 0;
    short totalRows = 0;
    short visibleRows = 0;
    short[][] savedStates;
    int fillIndex = 0;
    short pathLen;
    boolean freshStart = true;
    static int offsetX = 0;
    static int offsetY = 0;
    static byte menuState = 0;
    byte frameDelay = 0;
    byte altFrame = 0;
    byte baseFrame = 0;
    byte flashTimer = 0;
    static final byte MODE_NONE = 0;
    static final byte MODE_PLAY = 1;
    static final byte MODE_OVER = 3;
    static final byte MODE_PAUSE = 4;
    static final byte MODE_LEVEL = 5;
    static final byte MODE_SCORE = 6;
    static final byte MODE_HELP = 7;
    static final byte MODE_OPTIONS = 8;
    static final byte MODE_LOAD = 9;
    static final byte MODE_SAVE = 10;
    static final byte MODE_EXTRA = 11;
    static final byte MODE_WIN = 12;
    static final byte MODE_LOSE = 13;
    static final byte MODE_CREDITS = 14;
    static byte currentState = 0;
    static byte screenSub = 0;
    static byte previousState = 0;
    /**
     * These final byte fields have constant initializers, so they count as compile-time constants
     * and can be used as case labels. Much of the code also uses CLS_SOLDIER as a plain zero.
     */
    final byte CLS_SOLDIER = 0;
    final byte CLS_KNIGHT = 1;
    final byte CLS_ARCHER = 2;
    final byte CLS_CLERIC = 3;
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
    byte mode = MODE_SCORE;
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
    byte stage;
    byte level = 0;
    byte lastLevel = 0;
    byte page;
    byte pageCount;
    byte menuItem;
    byte itemsPerLine = 7;
    byte direction = 5;
    String[] labels;
    String[] lines;
    int[][] lineColors2;
    int[][] lineColors;
    boolean finished2 = true;
    boolean finished = true;
    byte flag = 0;
    boolean[] flags = new boolean[]{false, true, true, true};
    boolean[] flags2 = new boolean[]{true, true};
    boolean alerted = false;
    byte lastInput = 0;
    byte choice = 0;
    int animTick = 0;
    BrickGrid board;
    Cursor cursor;
    MovingSprite dialog;
    Renderer renderer;
    GameScreen selfRef;
    MainCanvas game;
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
    byte cursorRow = 4;
    byte cursorCol = 4;
    byte anim = 0;
    byte anim2 = 0;
    byte[][] cellTypes;
    byte[][] cellFlags;
    byte rangeCount = 0;
    byte[][][] levelMap;
    RecordStore recordStore;

    public GameScreen(MainCanvas game) {
        this.game = game;
        this.selfRef = this;
        this.renderer = new Renderer();
    }

    /**
     * Records the outgoing state before switching and restarts the per-state counters. The counter
     * cleared here is GameMIDlet.frameCount, not the static frameCount of this class.
     */
    public void setState(byte state) {
        previousState = currentState;
        currentState = state;
        animStep = 0;
        scrollOffset = 0;
        GameMIDlet.frameCount = 0;
    }

    /**
     * Each command is stored as an int[6] in parameter order, so readers index by that position.
     * The queue grows until dispatch(0) empties it.
     */
    public static void addCommand(
            int sourceRow, int sourceCol, int rotation,
            int destRow, int destCol, int speed) {
        commands.addElement(new int[]{sourceRow, sourceCol, rotation,
            destRow, destCol, speed});
    }

    /**
     * Only the even codes 0 to 18 do anything; any other value falls through to default and is
     * ignored.
     */
    public void dispatch(int action) {
        switch (action) {
            case 0:
                commands.removeAllElements();
                SpriteRenderer.clearAllImages();
                break;
            case 2:
                resetState();
                break;
            case 4:
                setTimeout(stage, level);
                break;
            case 6:
                selectTable(stage, level);
                break;
            case 8:
                board = new BrickGrid(selfRef, panelWidth, panelHeight,
                        8, 8, fillParams);
                break;
            // The cursor starts at cursorRow/cursorCol, so action 2 has to run first if the cursor
            // should start at 4,4 rather than wherever it was left.
            case 10:
                this.cursor = new Cursor(selfRef, panelWidth, panelHeight,
                        cursorRow, cursorCol);
                break;
            case 12:
                initDialog(stage, level);
                break;
            case 14:
                setSlots(stage, level);
                break;
            // The orientation is set before the tick counters, and both are keyed on the same
            // stage and level.
            case 16:
                setOrientation(stage, level);
                resetTick(stage, level);
                break;
            case 18:
                setState(MODE_NONE);
                setPhase(6);
                break;
            default:
                break;
        }
    }

    public void resetState() {
        cursorRow = 4;
        cursorCol = 4;
        justMoved = false;
        chainTotal = CLS_SOLDIER;
        fillIndex = CLS_SOLDIER;
        freshStart = true;
        menuState = CLS_SOLDIER;
        frameDelay = CLS_SOLDIER;
    }

    /**
     * The sprite is cleared first, so only stage 0, levels 5, 9 and 14 end up with a dialog
     * sprite. Every other combination leaves it null. displayHp takes its starting value from the
     * new sprite.
     */
    public void initDialog(int stage, int level) {
        dialog = null;
        switch (stage) {
            case CLS_SOLDIER:
                switch (level) {
                    case 5:
                        choice = CLS_SOLDIER;
                        alertCount = CLS_SOLDIER;
                        dialog = new MovingSprite(
                                selfRef, 120, 55, 20, 180, 100);
                        displayHp = dialog.hp;
                        return;
                    case 9:
                        choice = CLS_SOLDIER;
                        alertCount = CLS_SOLDIER;
                        dialog = new MovingSprite(
                                selfRef, 120, 55, 30, 150, 100);
                        displayHp = dialog.hp;
                        return;
                    case 14:
                        choice = CLS_SOLDIER;
                        alertCount = CLS_SOLDIER;
                        dialog = new MovingSprite(
                                selfRef, 120, 55, 40, 120, 100);
                        displayHp = dialog.hp;
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    /**
     * comboCount is cleared on level 0 of any stage and on every level of stage 1. frameTick is
     * always cleared.
     */
    public void resetTick(int stage, int level) {
        if (level == 0) {
            comboCount = 0;
        }
        frameTick = 0;
        switch (stage) {
            case CLS_KNIGHT:
                comboCount = 0;
                break;
            default:
                break;
        }
    }

    /**
     * frameCount is set to baseTimeout or a fraction of it. Stage 0 level 2 gives 2000 / 2 = 1000,
     * and stage 1 level 7 gives 2000 / 3 = 666 by integer division. Stages 2 and 3 set frameCount
     * only on level 0, so other levels keep the previous value. Stages above 3 change neither
     * field.
     */
    public void setTimeout(int stage, int level) {
        switch (stage) {
            case CLS_SOLDIER:
                baseTimeout = 2000;
                switch (level) {
                    case 2:
                        frameCount = baseTimeout / 2;
                        break;
                    default:
                        frameCount = baseTimeout;
                        break;
                }
                break;
            case CLS_KNIGHT:
                baseTimeout = 2000;
                switch (level) {
                    case 7:
                        frameCount = baseTimeout / 3;
                        break;
                    default:
                        frameCount = baseTimeout;
                        break;
                }
                break;
            case CLS_ARCHER:
                baseTimeout = 3000;
                switch (level) {
                    case 0:
                        frameCount = baseTimeout;
                        break;
                    default:
                        break;
                }
                break;
            case CLS_CLERIC:
                baseTimeout = 2000;
                switch (level) {
                    case 0:
                        frameCount = baseTimeout;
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
     * cells and counts are reset to eight zeros before the switch. The random fills below depend
     * on that, because a slot counts as empty only when it equals CLS_SOLDIER (0).
     */
    public void setSlots(int stage, int level) {
        counts = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};
        cells = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};
        // The optional extras are cleared here. Only stage 1 levels 2 and 3 set them again.
        hintGrid = null;
        needsRefresh = false;
        pendingOrder = null;
        active = true;
        switch (stage) {
            case CLS_SOLDIER:
                switch (level) {
                    case 0:
                        cells = new byte[]{3, 3, 3, CLS_SOLDIER,
                            CLS_SOLDIER, CLS_SOLDIER, CLS_SOLDIER, CLS_SOLDIER};
                        break;
                    case 1:
                        cells = new byte[]{3, 3, 3, 3, CLS_SOLDIER,
                            CLS_SOLDIER, CLS_SOLDIER, CLS_SOLDIER};
                        break;
                    case 2:
                        cells = new byte[]{4, 4, 4, 4, 4,
                            CLS_SOLDIER, CLS_SOLDIER, CLS_SOLDIER};
                        break;
                    case 3:
                        cells = new byte[]{4, 4, 4, 4, 4, 4,
                            CLS_SOLDIER, CLS_SOLDIER};
                        break;
                    case 4:
                        cells = new byte[]{5, 5, 5, 5, 5, 5, 5, CLS_SOLDIER};
                        break;
                    case 5:
                        cells = new byte[]{CLS_SOLDIER, CLS_SOLDIER, CLS_SOLDIER, CLS_SOLDIER,
                            CLS_SOLDIER, CLS_SOLDIER, CLS_SOLDIER, 1};
                        break;
                    case 6:
                        cells = new byte[]{6, 6, 6, 6, 6, 6, 6, CLS_SOLDIER};
                        break;
                    case 7:
                        cells = new byte[]{7, 7, 7, 7, 7, 7, 7, 1};
                        break;
                    case 8:
                        cells = new byte[]{8, 8, 8, 8, 8, 8, 8, 1};
                        break;
                    case 9:
                        cells = new byte[]{CLS_SOLDIER, CLS_SOLDIER, CLS_SOLDIER, CLS_SOLDIER,
                            CLS_SOLDIER, CLS_SOLDIER, CLS_SOLDIER, 1};
                        break;
                    case 10:
                        cells = new byte[]{9, 9, 9, 9, 9, 9, 9, 1};
                        break;
                    case 11:
                        cells = new byte[]{10, 10, 10, 10, 10, 10, 10, 1};
                        break;
                    case 12:
                        cells = new byte[]{11, 11, 11, 11, 11, 11, 11, 1};
                        break;
                    case 13:
                        cells = new byte[]{12, 12, 12, 12, 12, 12, 12, 1};
                        break;
                    case 14:
                        cells = new byte[]{CLS_SOLDIER, CLS_SOLDIER, CLS_SOLDIER, CLS_SOLDIER,
                            CLS_SOLDIER, CLS_SOLDIER, CLS_SOLDIER, 1};
                        break;
                    default:
                        break;
                }
                break;
            case CLS_KNIGHT:
                switch (level) {
                    case 0:
                        // A single pick needs no emptiness check because every slot is still zero
                        // at this point. Slot 7 is then set explicitly.
                        cells[(byte) SpriteRenderer.randomInt(7)] = 20;
                        cells[7] = 1;
                        break;
                    case 2:
                        needsRefresh = true;
                        cells[7] = 1;
                        break;
                    // The loop needs at least three zero slots among the indices randomInt(7) can
                    // return, or it never ends. That holds here because the array starts all zero.
                    case 3: {
                        pendingOrder = new byte[3];
                        byte rand3 = (byte) SpriteRenderer.randomInt(7);
                        byte index3 = 0;
                        byte i = 3;
                        // remember the order in which distinct empty slots were picked
                        while (i > 0) {
                            if (cells[rand3] == CLS_SOLDIER) {
                                cells[rand3] = 3;
                                pendingOrder[index3++] = rand3;
                                i--;
                            } else {
                                rand3 = (byte) SpriteRenderer.randomInt(7);
                            }
                        }

                        // The picked indices survive only in pendingOrder, because this line
                        // replaces cells with a fixed layout of seven 3s and a trailing zero.
                        cells = new byte[]{3, 3, 3, 3, 3, 3, 3, CLS_SOLDIER};
                        break;
                    }
                    case 5:
                        cells[(byte) SpriteRenderer.randomInt(7)] = 50;
                        cells[7] = 1;
                        break;
                    case 6:
                        cells = new byte[]{3, 3, 3, 3, 3, 3, 3, CLS_SOLDIER};
                        break;
                    // Three distinct empty slots get 20. Slot 7 is left at zero on this level.
                    case 9: {
                        byte rand2 = (byte) SpriteRenderer.randomInt(7);
                        byte i = 3;
                        while (i > 0) {
                            if (cells[rand2] == CLS_SOLDIER) {
                                cells[rand2] = 20;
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
            case CLS_ARCHER:
                // fill the given number of distinct empty slots with one value
                switch (level) {
                    // A single write is enough here since every slot is still empty.
                    case 0:
                    case 1:
                    case 2:
                        cells[(byte) SpriteRenderer.randomInt(7)] = 10;
                        break;
                    // Levels go in groups of three, and each group sets a slot count and a value.
                    // Levels 3-5 get 2 slots of 10, 6-8 get 3 of 10, 9-11 get 2 of 15, 12-14 get 3
                    // of 15, 15-17 get 4 of 15, 18-20 get 3 of 20, 21-23 get 4 of 20, and 24-26
                    // get 5 of 20. Each loop ends only once that many zero slots have been found.
                    case 3:
                    case 4:
                    case 5: {
                        byte rand1 = (byte) SpriteRenderer.randomInt(7);
                        byte i = 2;
                        while (i > 0) {
                            if (cells[rand1] == CLS_SOLDIER) {
                                cells[rand1] = 10;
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
                            if (cells[rand] == CLS_SOLDIER) {
                                cells[rand] = 10;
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
                            if (cells[rand2] == CLS_SOLDIER) {
                                cells[rand2] = 15;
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
                            if (cells[rand] == CLS_SOLDIER) {
                                cells[rand] = 15;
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
                            if (cells[rand2] == CLS_SOLDIER) {
                                cells[rand2] = 15;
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
                            if (cells[rand] == CLS_SOLDIER) {
                                cells[rand] = 20;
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
                            if (cells[rand2] == CLS_SOLDIER) {
                                cells[rand2] = 20;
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
                            if (cells[rand] == CLS_SOLDIER) {
                                cells[rand] = 20;
                                i--;
                            } else {
                                rand = (byte) SpriteRenderer.randomInt(7);
                            }
                        }
                        break;
                    }
                    // From level 27 on, the random fills give way to fixed layouts, with the value
                    // rising by 5 per level.
                    case 27:
                        cells = new byte[]{25, 25, 25, 25, 25, 25, 25, CLS_SOLDIER};
                        break;
                    case 28:
                        cells = new byte[]{30, 30, 30, 30, 30, 30, 30, CLS_SOLDIER};
                        break;
                    case 29:
                        cells = new byte[]{35, 35, 35, 35, 35, 35, 35, CLS_SOLDIER};
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // The copy is element by element, so counts keeps its own array and later writes to cells
        // do not reach it. Every layout above has eight entries, which matches counts. A longer
        // layout would overflow counts.
        for (int i = 0; i < cells.length; i++) {
            counts[i] = cells[i];
        }
    }

    /**
     * On level 0 every stage starts from four zeros. On other levels, stages 2 and 3 and those
     * above 3 keep whatever cellBase already held.
     */
    public void setOrientation(int stage, int level) {
        if (level == CLS_SOLDIER) {
            cellBase = new byte[]{CLS_SOLDIER, CLS_SOLDIER, CLS_SOLDIER, CLS_SOLDIER};
        }
        switch (stage) {
            // Stage 0 always builds a fresh array, then levels 1 to 4 each change one entry. For
            // example, level 4 gives {0, 0, 0, 2}.
            case CLS_SOLDIER:
                cellBase = new byte[]{CLS_SOLDIER, CLS_SOLDIER, CLS_SOLDIER, CLS_SOLDIER};
                switch (level) {
                    case 1:
                        cellBase[2] = 3;
                        break;
                    case 2:
                        cellBase[0] = 3;
                        break;
                    case 3:
                        cellBase[1] = 3;
                        break;
                    case 4:
                        cellBase[3] = 2;
                        break;
                    default:
                        cellBase = new byte[]{CLS_SOLDIER,
                            CLS_SOLDIER, CLS_SOLDIER, CLS_SOLDIER};
                        break;
                }
                break;
            case CLS_KNIGHT:
                cellBase = new byte[]{CLS_SOLDIER, CLS_SOLDIER, CLS_SOLDIER, CLS_SOLDIER};
                break;
            // The entries are written into the existing array. On level 0 that is the zero array
            // created above, so the result is {0, 3, 3, 1}.
            case CLS_CLERIC:
                switch (level) {
                    case CLS_SOLDIER:
                        cellBase[1] = 3;
                        cellBase[2] = 3;
                        cellBase[3] = 1;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }
}
