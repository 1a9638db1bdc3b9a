/*
 * Runs the game's full-screen canvas as a state machine over the byte gameState. paint picks a
 * draw routine for the current state, keyPressed interprets keys for that state, and changeState
 * switches screens while resetting the shared counters menuIndex, animFrame and tickCounter, the
 * soft-key timers and GameMIDlet.frameCount. Most draw routines queue text, images and rectangles
 * into SpriteRenderer with a layer number, and paint ends by sorting that queue by layer and
 * rendering it. A soft-key press only arms a short countdown, and the screen's draw routine
 * carries out the action on a later paint.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Much of the screen state is static (gameState, previousState, menuIndex, animFrame, tickCounter,
 * storyText), so every screen routine reads and writes the same counters. Per-instance fields such
 * as softKeyTimers and the scroll offsets belong to the one canvas stored in instance.
 */
public final class MainCanvas extends Canvas {

    /**
     * This is the only font the shown code selects. paint sets it on the Graphics before any
     * drawing, and charWidth and fontHeight are measured with it, so line wrapping and row spacing
     * follow its metrics.
     */
    protected static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    protected static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    protected static final Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);

    /**
     * Width in pixels of one wide sample character in smallFont. Text layout divides by it to get
     * characters per line: with a 12-pixel glyph the help story tab fits 164 / 12 = 13 characters
     * and the story screen fits 220 / 12 = 18. The ranking columns are also shifted by one or two
     * of these widths.
     */
    public static int charWidth = smallFont.stringWidth("\u85cf");

    /**
     * Row pitch for the exit lists and the confirm prompts. The prompt puts its question one
     * height above the mid-line and the two answer rows one and two heights below it.
     */
    public static int fontHeight = smallFont.getHeight();

    /**
     * Screen size matching the literals used throughout the drawing code: 240 and 320 for
     * full-width or full-height shapes and anchors, and 120 and 160 for the centre point.
     */
    public static final int screenWidth = 240;

    public static final int screenHeight = 320;

    /**
     * Navigation and soft-key codes as delivered to keyPressed. They are negative, so they differ
     * from every digit and symbol code below. Menus treat KEY_SOFT_LEFT, KEY_FIRE and KEY_5 as
     * confirm and KEY_SOFT_RIGHT as back.
     */
    public static final int KEY_UP = -1;

    public static final int KEY_DOWN = -2;

    public static final int KEY_LEFT = -3;

    public static final int KEY_RIGHT = -4;

    public static final int KEY_SOFT_LEFT = -6;

    public static final int KEY_SOFT_RIGHT = -7;

    public static final int KEY_FIRE = -5;

    /**
     * Digit keys use the character code of the digit, so KEY_0 is 0x30 ('0') and KEY_9 is 0x39,
     * the same values as Canvas.KEY_NUM0 through KEY_NUM9. Menus pair KEY_2 and KEY_8 with up and
     * down, and KEY_4 and KEY_6 with left and right.
     */
    public static final byte KEY_0 = 0x30;

    public static final byte KEY_1 = 0x31;

    public static final byte KEY_2 = 0x32;

    public static final byte KEY_3 = 0x33;

    public static final byte KEY_4 = 0x34;

    public static final byte KEY_5 = 0x35;

    public static final byte KEY_6 = 0x36;

    public static final byte KEY_7 = 0x37;

    public static final byte KEY_8 = 0x38;

    public static final byte KEY_9 = 0x39;

    /**
     * '*' and '#' character codes, equal to Canvas.KEY_STAR and Canvas.KEY_POUND.
     */
    public static final byte KEY_STAR = 0x2A;

    public static final byte KEY_POUND = 0x23;

    /**
     * Negative states form the start-up sequence (splash, logos, sound prompt, opening).
     * showNotify and hideNotify return early while gameState is below zero, so start-up is never
     * turned into STATE_INTERRUPTED. The logo order comes from keyPressed, not from the numeric
     * values: LOGO_1, then LOGO_2, then LOGO_3, then the sound prompt, then the opening screen.
     */
    protected static final byte STATE_LOGO_1 = -4;

    protected static final byte STATE_LOGO_3 = -3;

    protected static final byte STATE_LOGO_2 = -2;

    protected static final byte STATE_SOUND_PROMPT = -1;

    protected static final byte STATE_OPENING = -5;

    /**
     * States from 0 up are the menu, loading and game screens. Each has a case in paint, and all
     * but the loading pair have a case in keyPressed.
     */
    protected static final byte STATE_MAIN_MENU = 0;

    protected static final byte STATE_RANKING = 1;

    protected static final byte STATE_HELP = 2;

    protected static final byte STATE_ABOUT = 3;

    protected static final byte STATE_SETTINGS = 4;

    protected static final byte STATE_EXIT = 5;

    /**
     * STATE_LOADING and STATE_UNLOADING share drawLoadingScreen, which tells them apart by
     * gameState. Neither accepts keys; each leaves on its own after 21 paints.
     */
    protected static final byte STATE_LOADING = 6;

    protected static final byte STATE_MODE_SELECT = 7;

    protected static final byte STATE_GAME = 8;

    protected static final byte STATE_GAME_MENU = 9;

    /**
     * The four prompt states (CONTINUE, CONFIRM_MENU, CONFIRM_STORY, CONFIRM_RESTART) all draw
     * through drawConfirmPrompt with types 0 to 3 in that order. Their answers are handled
     * directly in keyPressed.
     */
    protected static final byte STATE_CONTINUE = 10;

    /**
     * STATE_PAUSE and STATE_INTERRUPTED share one paint case and leave only through the right soft
     * key. Both restore gameState directly rather than through changeState.
     */
    protected static final byte STATE_PAUSE = 11;

    protected static final byte STATE_STORY_START = 12;

    protected static final byte STATE_STORY_END = 13;

    protected static final byte STATE_UNLOADING = 14;

    protected static final byte STATE_CONFIRM_MENU = 15;

    protected static final byte STATE_CONFIRM_STORY = 16;

    protected static final byte STATE_CONFIRM_RESTART = 17;

    protected static final byte STATE_INTERRUPTED = 18;

    protected static final byte STATE_MORE_GAMES = 19;

    /**
     * Start value of both gameState and previousState. paint hands this state to splash.draw, and
     * keyPressed reacts only while splash.askSound is set.
     */
    protected static final byte STATE_SPLASH = -6;

    /**
     * Current screen. changeState is the usual way to set it. Entering STATE_INTERRUPTED and
     * resuming from STATE_PAUSE or STATE_INTERRUPTED assign it directly, which leaves menuIndex,
     * animFrame and previousState untouched.
     */
    static byte gameState = STATE_SPLASH;

    /**
     * The state that was current at the last changeState. Back soft keys and 'no' answers return
     * to it, settings uses it to decide whether to start music, and the unloading screen uses it
     * to pick the next screen. Returning also goes through changeState, so it remembers only one
     * step: leaving settings for the main menu makes settings the previous state.
     */
    static byte previousState = STATE_SPLASH;

    /**
     * Reset to 0 by every changeState and reused per screen. It is the selected entry on menus and
     * prompts (0 is the top or 'yes' row), the help tab (0 to 4) and the ranking tab (0 to 2). On
     * the logo, opening and loading screens it is a paint counter that drives their timing.
     */
    static int menuIndex = 0;

    /**
     * Slide-in step for the panel screens, counted up from 0 and pinned at 6. Content and soft-key
     * countdowns run only once incrementing it passes 6, and keyPressed ignores input on several
     * screens while it is below 6. The loading screen instead uses it as a frame index that wraps
     * at the length of loadingAnimSequence.
     */
    static int animFrame = 0;

    /**
     * On the main menu it is a 40-paint cycle that re-arms the icon bounce. On the loading screen
     * it is a frame index that wraps at the length of loadingBarSequence. changeState zeroes it.
     */
    static int tickCounter = 0;

    /**
     * Source offsets for the two pieces of the looping background drawn by scrollBackground. Both
     * grow by the same speed and reset at the image width, so they stay equal to each other.
     */
    int scrollX = 0;

    int scrollY = 0;

    /**
     * Countdowns for the left (index 0) and right (index 1) soft keys. keyPressed sets one to 2,
     * and the screen's draw routine decrements it on each paint after the slide-in and runs the
     * action when it reaches 0, so the action fires on the second such paint. While a timer is
     * above 0, drawSoftKeys shows that button pressed. changeState clears both so a pending press
     * cannot act on the next screen.
     */
    byte[] softKeyTimers = {0, 0};

    /**
     * Story text with markers removed, as returned by game.stripMarkers. Its length is the
     * character count that the help story tab and the story screen divide into lines. changeState
     * fills it for STATE_HELP and drawStory fills it on each paint, before either reads
     * storyText.length.
     */
    static String[] storyText;

    /**
     * Marker data parsed by game.parseMarkers from the same source string as storyText. Both calls
     * to game.drawLines in this class pass it together with storyText, so the two must always come
     * from the same text.
     */
    static int[][] storyLines;

    /**
     * The one shared player. soundEnabled and musicEnabled are the settings switches. play(0, -1)
     * starts track 0 from the sound prompt, settings, the unloading screen and interrupt resume;
     * close, stop and resume are used when entering the game, on interruptions and when leaving.
     */
    static SoundPlayer soundPlayer = new SoundPlayer();

    /**
     * Static handle to the canvas created by the constructor.
     */
    static MainCanvas instance;

    /**
     * Runs the board in STATE_GAME and also owns the paging fields (pageIndex, pageTotal,
     * rowsPerPage, itemsPerLine, lineTotal) and the drawing helpers (drawFrame, drawLines,
     * drawWrappedText) used by the menu screens here. Those paging fields are shared by every list
     * screen and carry over between them.
     */
    GameScreen game;

    SplashScreen splash;

    /**
     * Lines listed by drawOptionList in STATE_EXIT. With one entry, pageTotal is 1 for any
     * rowsPerPage above 0.
     */
    static final String[] exitOptions = {"确认退出"};

    /**
     * Lines listed by drawExitPrompt in STATE_MORE_GAMES. The three entries use the same
     * centred-list layout as exitOptions.
     */
    static final String[] creditsOptions = {"更多精彩游戏", "尽在游戏频道", "wap.portal.example"};

    /**
     * Top-five table per mode: the first index is the mode (0 to 3), the second is the rank (0 to
     * 4). The ranking screen reads rows 1, 2 and 3 for its tabs 0, 1 and 2. Rows 1 and 2 show a
     * zero as '-', and row 3 prints the number itself. Row 0 is not read in this class.
     */
    short[][] bestScores = new short[4][5];

    /**
     * Paged by drawCreditsScreen with rowsPerPage 6, which changeState sets for STATE_ABOUT. The
     * 10 entries give (10 - 1) / 6 + 1 = 2 pages, the second holding the last four.
     */
    static final String[] creditsLines = {"内容提供：", "示例游戏工作室", "代理发行：", "示例发行商", "客服联系人:", "张三", "电话:", "4000000000", "email: ", "support@mail.example"};

    /**
     * Help tab 1, shown five rows per page. The 16 entries give (16 - 1) / 5 + 1 = 4 pages, the
     * last one holding a single entry.
     */
    final String[] controlHelp = {
            "导航键-上/数字键-2", "向上移动",
            "导航键-左/数字键-4", "向左移动",
            "导航键-右/数字键-6", "向右移动",
            "导航键-下/数字键-8", "向下移动",
            "导航键-中/数字键-5", "选中/取消砖块",
            "数字键-7 使用牧草", "数字键-9 使用帮助",
            "*键 使用西瓜炸弹", "#键 使用神兽之力",
            "左软键 中途菜单", "右软键 游戏暂停"
    };

    /**
     * Help tab 2. The 14 entries give 3 pages of 5. drawHelpScreen places an item icon beside
     * entries 0 and 3 on page 0, entry 7 on page 1 and entry 11 on page 2, so those headings must
     * stay at those indices. The text is indented 22 pixels to clear the icon.
     */
    final String[] itemHelp = {
            "牧草：", "可增加游戏时间20", "秒", "帮助牌：", "可提示玩家哪里可", "以", "消除砖块",
            "西瓜炸弹：", "可消除当前3*3的", "九宫格内的全部砖", "块", "神兽之力：", "可让所有方块重新", "排列"};

    /**
     * Help tab 3. The 40 entries give (40 - 1) / 5 + 1 = 8 pages, one for each case 0 to 7 of the
     * block-icon switch in drawHelpScreen. Each icon sits on the row of a block's heading entry
     * (row = index mod 5, 20 pixels per row), so inserting or removing an entry moves the text
     * away from its icon.
     */
    final String[] blockHelp = {"\u7f9e\u7f9e\u725b\uff1a", "\u5904\u4e8e\u5206\u5a29\u671f\u7684\u6bcd\u725b\uff0c",
            "\u5e38\u5e38\u88ab\u6dd8\u6c14\u7684\u563b\u54c8", "\u7334\u6b3a\u8d1f\u3002", "\u563b\u54c8\u7334\uff1a",
            "\u6700\u4f1a\u7ed9\u5927\u5bb6\u4f19\u6dfb\u4e71", "\u7684\u5bb6\u4f19\uff0c\u4e0d\u8fc7\u5728\u5173",
            "\u952e\u65f6\u523b\u5374\u5f02\u5e38\u7684\u52c7", "\u6562\u3002", "\u53ef\u7231\u9f20\uff1a",
            "\u8d85\u53ef\u7231\u7684\u5c0f\u5bb6\u4f19\uff0c", "\u8a00\u8bed\u8bd9\u8c10\u7684\u5979\u5e38\u80fd",
            "\u7ed9\u4f19\u4f34\u4eec\u5e26\u6765\u6b22\u4e50\u3002", "\u843d\u9b44\u9e21\uff1a",
            "\u4e11\u5230\u6389\u6e23\u7684\u9ed1\u8272\u4e4c",
            "\u9aa8\u9e21\uff0c\u4e00\u8138\u843d\u9b44\u6837\uff0c",
            "\u88ab\u51a0\u4ee5\u4e3a\u60b2\u5267\u7684\u4ee3", "\u540d\u8bcd\u3002", "\u7a98\u7a98\u718a\uff1a",
            "\u61d2\u61d2\u7684\u718a\u732b\uff0c\u6bcf\u5929", "\u61d2\u6d0b\u6d0b\u7684\u8eba\u5728\u8349\u5730",
            "\u4e0a\u662f\u4ed6\u6700\u5927\u7231\u597d\u3002", "\u61a8\u539a\u732b\uff1a",
            "\u5176\u5b9e\u662f\u8001\u864e\uff0c\u4f46\u9aa8", "\u5b50\u91cc\u900f\u9732\u51fa\u7684\u50bb\u6837",
            "\u5f88\u96be\u8ba9\u4eba\u548c\u767e\u517d\u4e4b", "\u738b\u8054\u7cfb\u5728\u4e00\u8d77\u3002",
            "\u795e\u517d\u7f8a\uff1a", "\u4f20\u8bf4\u4e2d\u7684\u4e0a\u53e4\u795e\u517d\uff0c",
            "\u4f3c\u7f8a\u975e\u7f8a\uff0c\u4f3c\u9a7c\u975e", "\u9a7c\u7684\u5947\u5999\u751f\u7269\u2026\u2026",
            "\u7280\u5229\u87f9\uff1a", "\u90aa\u6076\u7684\u6cb3\u87f9\uff0c\u662f\u6cb3",
            "\u87f9\u738b\u7684\u5fe0\u5b9e\u5974\u4ec6\u3002", "\u6a2a\u5411\u7206\u7834\uff1a",
            "\u53ef\u6d88\u9664\u5f53\u524d\u6a2a\u6392\u5185", "\u7684\u6240\u6709\u7816\u5757",
            "\u7eb5\u5411\u7206\u7834\uff1a", "\u53ef\u6d88\u9664\u5f53\u524d\u7eb5\u6392\u5185",
            "\u7684\u6240\u6709\u7816\u5757"};

    /**
     * Help tab 4, plain text paged five rows at a time with no icons. Its page count follows its
     * length through the same ceiling division as the other tabs.
     */
    final String[] ruleHelp = {"\u4ea4\u6362\uff1a\u73a9\u5bb6\u9009\u4e2d\u76f8\u90bb",
            "\uff08\u6a2a\u3001\u7ad6\uff09\u7684\u4e24\u4e2a\u7816",
            "\u5757\uff0c\u5219\u8fd9\u4e24\u4e2a\u5934\u50cf\u7684",
            "\u4f4d\u7f6e\u53d1\u751f\u4e92\u6362\uff0c\u5982\u679c",
            "\u4e92\u6362\u6210\u529f\u5219\u6d88\u53bb\u5934\u50cf\uff0c",
            "\u5426\u5219\u53d6\u6d88\u4f4d\u7f6e\u4ea4\u6362\u3002",
            "\u6d88\u9664\uff1a\u73a9\u5bb6\u9009\u62e9\u4e24\u4e2a",
            "\u7816\u5757\u8fdb\u884c\u4f4d\u7f6e\u4e92\u6362\uff0c",
            "\u4e92\u6362\u540e\u5982\u679c\u6a2a\u6392\u6216\u7ad6",
            "\u6392\u67093\u4e2a\u4ee5\u4e0a\u76f8\u540c\u7684",
            "\u5934\u50cf\uff0c\u5219\u6d88\u53bb\u8fd9\u51e0\u4e2a",
            "\u76f8\u540c\u7684\u5934\u50cf\uff0c\u5982\u679c\u4e92",
            "\u6362\u540e\u6ca1\u6709\u53ef\u4ee5\u6d88\u53bb\u7684",
            "\u7816\u5757\uff0c\u5219\u9009\u4e2d\u7684\u4e24\u4e2a",
            "\u7816\u5757\u6362\u56de\u539f\u6765\u7684\u4f4d\u7f6e\u3002",
            "\u6d88\u53bb\u540e\u7684\u7a7a\u683c\u7531\u4e0a\u9762",
            "\u7684\u7816\u5757\u6389\u4e0b\u6765\u8865\u9f50\u3002",
            "\u6bcf\u6b21\u6d88\u53bb\u7816\u5757\u73a9\u5bb6\u90fd",
            "\u80fd\u5f97\u5230\u4e00\u5b9a\u7684\u5206\u6570\u3002",
            "\u8fde\u9501\uff1a\u73a9\u5bb6\u6d88\u53bb\u7816\u5757",
            "\u540e\uff0c\u4e0a\u9762\u7684\u7816\u5757\u6389\u4e0b",
            "\u6765\u8865\u5145\u7a7a\u683c\u3002\u5982\u679c\u8fd9",
            "\u65f6\u6e38\u620f\u6c60\u4e2d\u6709\u8fde\u7eed\u6446",
            "\u653e\uff08\u6a2a\u3001\u7ad6\uff09\u76843\u4e2a", "\u6216 3\u4e2a\u4ee5\u4e0a\u76f8\u540c\u7684\u7816",
            "\u5757\uff0c\u5219\u53ef\u4ee5\u6d88\u53bb\u8fd9\u4e9b",
            "\u7816\u5757\uff0c\u8fd9\u5c31\u662f\u4e00\u6b21\u8fde",
            "\u9501\u3002\u7a7a\u683c\u88ab\u65b0\u7684\u7816\u5757",
            "\u586b\u5145\uff0c\u53c8\u53ef\u4ee5\u8fdb\u884c\u4e0b",
            "\u4e00\u6b21\u8fde\u9501\u3002\u6bcf\u6b21\u8fde\u9501",
            "\u90fd\u4f1a\u6709\u989d\u5916\u52a0\u5206\u54e6\uff01",
            "\u91cd\u6392\uff1a\u73a9\u5bb6\u5df2\u7ecf\u4e0d\u80fd",
            "\u6d88\u53bb\u4efb\u4f55\u5934\u50cf\u65f6\uff0c\u5c06",
            "\u6e05\u7a7a\u6e38\u620f\u6c60\uff0c\u7528\u65b0\u7684", "\u7816\u5757\u8fdb\u884c\u586b\u5145\u3002",
            "\u8fc7\u5173\u4e0e\u5931\u8d25\uff1a\u6839\u636e\u5173",
            "\u5361\u7684\u4e0d\u540c\u80dc\u5229\u6761\u4ef6\u4e5f",
            "\u5c06\u4e0d\u540c\uff0c\u901a\u5e38\u90fd\u662f\u6ee1",
            "\u8db3\u4e00\u4e9b\u5173\u5361\u9700\u6c42\u5219\u53ef",
            "\u8fc7\u5173\uff0c\u901a\u5e38\u6e38\u620f\u65f6\u95f4",
            "\u5230\u6e38\u620f\u5219\u544a\u5931\u8d25\u3002"};

    boolean ai;

    /**
     * Set once showNotify or hideNotify has moved play into STATE_INTERRUPTED. While it stays set,
     * a further notification does not overwrite savedState. The right soft key in STATE_PAUSE or
     * STATE_INTERRUPTED clears it.
     */
    boolean paused = false;

    /**
     * State to return to when STATE_INTERRUPTED is left with the right soft key. paint also checks
     * it in STATE_PAUSE to decide whether to draw the board under the pause box.
     */
    byte savedState;

    /**
     * Steps left in the bounce of the selected main-menu icon. Each step moves the icon by -1 or
     * +2 pixels depending on whether the count is even or odd, so from 4 the offsets run -1, +2,
     * -1, +2 and then rest at 0. It is re-armed to 4 by selection changes, by changeState and
     * every 40 main-menu paints.
     */
    byte blinkTimer = 4;

    /**
     * Vertical offset in pixels for the main-menu icon being drawn. It is recomputed for each
     * cell, so only the selected icon moves.
     */
    byte spriteOffset = 0;

    /**
     * Text tables filled in the constructor rather than at declaration. Many of their strings put
     * a marker of '&' plus a letter from A to D in front of single characters. The story text
     * drawn in this class goes through game.stripMarkers and game.parseMarkers before drawing.
     */
    String[][] dialogueLines;

    /**
     * 15 entries, the same count as modeHelp, where several entries are empty strings.
     */
    String[] storyIntro;

    String[] modeHelp;

    String[] challengeGoals;

    String[] mapHelp;

    String[] welcomeText;

    String[] modeDescriptions;

    String[] comboHelp;

    /**
     * One tip per main-menu grid position 0 to 6. drawMainMenu indexes it with menuIndex, so it
     * needs at least seven entries while the grid has seven cells.
     */
    String[] tipTexts;

    /**
     * One tip per mode-select entry 0 to 3, indexed with menuIndex in drawModeSelect.
     */
    String[] modeTips;

    public MainCanvas() {
        storyIntro = new String[]{"&A\u8fc7&A\u5173&A\u9700&A\u6c42\uff1a\u5c06&B\u7f9e&B\u7f9e&B\u725b\uff0c&B\u563b&B\u54c8&B\u7334\uff0c&B\u53ef&B\u7231&B\u9f20\u7816\u5757\u90fd\u6d88\u9664&C3\u4e2a\u4ee5\u4e0a\u3002",
                "&A\u8fc7&A\u5173&A\u9700&A\u6c42\uff1a\u5c06&B\u7f9e&B\u7f9e&B\u725b\uff0c&B\u563b&B\u54c8&B\u7334\uff0c&B\u53ef&B\u7231&B\u9f20\uff0c&B\u843d&B\u9b44&B\u9e21\u7816\u5757\u90fd\u6d88\u9664&C3\u4e2a\u4ee5\u4e0a\u3002",
                "&A\u8fc7&A\u5173&A\u9700&A\u6c42\uff1a\u5c06&B\u7f9e&B\u7f9e&B\u725b\uff0c&B\u563b&B\u54c8&B\u7334\uff0c&B\u53ef&B\u7231&B\u9f20\uff0c&B\u843d&B\u9b44&B\u9e21\uff0c&B\u7a98&B\u7a98&B\u718a\u7816\u5757\u90fd\u6d88\u9664&C4\u4e2a\u4ee5\u4e0a\u3002",
                "&A\u8fc7&A\u5173&A\u9700&A\u6c42\uff1a\u5c06&B\u7f9e&B\u7f9e&B\u725b\uff0c&B\u563b&B\u54c8&B\u7334\uff0c&B\u53ef&B\u7231&B\u9f20\uff0c&B\u843d&B\u9b44&B\u9e21\uff0c&B\u7a98&B\u7a98&B\u718a\uff0c&B\u61a8&B\u539a&B\u732b\u7816\u5757\u90fd\u6d88\u9664&C4\u4e2a\u4ee5\u4e0a\u3002",
                "&A\u8fc7&A\u5173&A\u9700&A\u6c42\uff1a\u5c06&B\u6bcf&B\u79cd\u52a8\u7269\u5404\u6d88\u9664&C5\u4e2a\u4ee5\u4e0a\u3002",
                "&A\u8fc7&A\u5173&A\u9700&A\u6c42\uff1a\u51fb\u8d25&A\u6cb3&A\u87f9&A\u738b\u3002",
                "&A\u8fc7&A\u5173&A\u9700&A\u6c42\uff1a\u5c06&B\u6bcf&B\u79cd\u52a8\u7269\u5404\u6d88\u9664&C6\u4e2a\u4ee5\u4e0a\u3002",
                "&A\u8fc7&A\u5173&A\u9700&A\u6c42\uff1a\u5c06&B\u6bcf&B\u79cd\u52a8\u7269\u5404\u6d88\u9664&C7\u4e2a\u4ee5\u4e0a\u3002",
                "&A\u8fc7&A\u5173&A\u9700&A\u6c42\uff1a\u5c06&B\u6bcf&B\u79cd\u52a8\u7269\u5404\u6d88\u9664&C8\u4e2a\u4ee5\u4e0a\u3002",
                "&A\u8fc7&A\u5173&A\u9700&A\u6c42\uff1a\u51fb\u8d25&A\u6cb3&A\u87f9&A\u738b\u3002",
                "&A\u8fc7&A\u5173&A\u9700&A\u6c42\uff1a\u5c06&B\u6bcf&B\u79cd\u52a8\u7269\u5404\u6d88\u9664&C9\u4e2a\u4ee5\u4e0a\u3002",
                "&A\u8fc7&A\u5173&A\u9700&A\u6c42\uff1a\u5c06&B\u6bcf&B\u79cd\u52a8\u7269\u5404\u6d88\u9664&C1&C0\u4e2a\u4ee5\u4e0a\u3002",
                "&A\u8fc7&A\u5173&A\u9700&A\u6c42\uff1a\u5c06&B\u6bcf&B\u79cd\u52a8\u7269\u5404\u6d88\u9664&C1&C1\u4e2a\u4ee5\u4e0a\u3002",
                "&A\u8fc7&A\u5173&A\u9700&A\u6c42\uff1a\u5c06&B\u6bcf&B\u79cd\u52a8\u7269\u5404\u6d88\u9664&C1&C2\u4e2a\u4ee5\u4e0a\u3002",
                "&A\u8fc7&A\u5173&A\u9700&A\u6c42\uff1a\u51fb\u8d25&A\u6cb3&A\u87f9&A\u738b\u3002"};

        modeHelp = new String[]{"",
                "\u8bf4\u660e\uff1a\u63a5\u4e0b\u6765\u5f00\u59cb\u5c06\u4f1a\u51fa\u73b0&A\u9053&A\u5177&A\u7816&A\u5757\uff0c\u4f60\u53ef\u901a\u8fc7\u9053\u5177\u7816\u5757\u968f\u673a\u83b7\u5f97\u9053\u5177&D\u897f&D\u74dc&D\u70b8&D\u5f39\uff0c&D\u897f&D\u74dc&D\u70b8&D\u5f39\u53ef&A\u6d88&A\u9664\u5f53\u524d\u9009\u62e9\u6846\u6240\u5728\u7684&C3*&C3\u7684\u4e5d\u5bab\u683c\u5185\u7684\u5168\u90e8\u7816\u5757\uff0c&D\u897f&D\u74dc&D\u70b8&D\u5f39\u53ef\u901a\u8fc7&C*\u53f7\u952e\u4f7f\u7528\uff0c\u8be5\u9053\u5177\u5f53\u524d\u5177\u4f53\u6570\u91cf\u53ef\u89c2\u770b\u5c4f\u5e55\u5e95\u7aef\u7684\u9053\u5177\u680f\u3002",
                "\u8bf4\u660e\uff1a\u63a5\u4e0b\u6765\u4f60\u5c06\u53ef\u901a\u8fc7\u9053\u5177\u7816\u5757\u968f\u673a\u83b7\u5f97\u9053\u5177&D\u7267&D\u8349\uff0c&D\u7267&D\u8349\u53ef&A\u589e&A\u52a0\u6e38\u620f\u65f6\u95f4&C2&C0\u79d2\uff0c\u5728\u65f6\u95f4\u4ec5\u5b58\u4e0d\u591a\u7684\u65f6\u5019\u4e00\u5b9a\u8981\u8bb0\u5f97\u4f7f\u7528\u624b\u4e2d\u7684&D\u7267&D\u8349\u54e6\uff01&D\u7267&D\u8349\u53ef\u901a\u8fc7&C7\u53f7\u952e\u4f7f\u7528\uff0c\u8be5\u9053\u5177\u5f53\u524d\u5177\u4f53\u6570\u91cf\u53ef\u89c2\u770b\u5c4f\u5e55\u5e95\u7aef\u7684\u9053\u5177\u680f\u3002",
                "\u8bf4\u660e\uff1a\u63a5\u4e0b\u6765\u4f60\u5c06\u53ef\u901a\u8fc7\u9053\u5177\u7816\u5757\u968f\u673a\u83b7\u5f97\u9053\u5177&D\u5e2e&D\u52a9&D\u724c\uff0c&D\u5e2e&D\u52a9&D\u724c\u53ef&A\u63d0&A\u793a\u73a9\u5bb6\u54ea\u91cc\u53ef\u4ee5\u6d88\u9664\u65b9\u5757\uff0c\u5728\u7ede\u5c3d\u8111\u6c41\u627e\u4e0d\u5230\u54ea\u91cc\u53ef\u6d88\u65f6\u53bb\u4f7f\u7528\u4e00\u4e2a&D\u5e2e&D\u52a9&D\u724c\u662f\u60a8\u6700\u597d\u7684\u9009\u62e9\uff01&D\u5e2e&D\u52a9&D\u724c\u53ef\u901a\u8fc7&C9\u53f7\u952e\u4f7f\u7528\uff0c\u8be5\u9053\u5177\u5f53\u524d\u5177\u4f53\u6570\u91cf\u53ef\u89c2\u770b\u5c4f\u5e55\u5e95\u7aef\u7684\u9053\u5177\u680f\u3002",
                "\u8bf4\u660e\uff1a\u63a5\u4e0b\u6765\u4f60\u5c06\u53ef\u901a\u8fc7\u9053\u5177\u7816\u5757\u968f\u673a\u83b7\u5f97\u9053\u5177&D\u795e&D\u517d&D\u4e4b&D\u529b\uff0c&D\u795e&D\u517d&D\u4e4b&D\u529b\u53ef\u8ba9\u6240\u6709\u7816\u5757&A\u91cd&A\u65b0&A\u6392&A\u5217\uff0c\u91cd\u65b0\u6392\u5217\u7684\u540c\u65f6\u53ef\u80fd\u8fd8\u5c06\u6709\u4e00\u4e9b\u60ca\u559c\u7b49\u5f85\u7740\u73a9\u5bb6\uff01&D\u795e&D\u517d&D\u4e4b&D\u529b\u53ef\u901a\u8fc7&C#\u53f7\u952e\u4f7f\u7528\uff0c\u8be5\u9053\u5177\u5f53\u524d\u5177\u4f53\u6570\u91cf\u53ef\u89c2\u770b\u5c4f\u5e55\u5e95\u7aef\u7684\u9053\u5177\u680f\u3002",
                "\u8bf4\u660e\uff1a\u63a5\u4e0b\u6765\u5c06\u4f1a\u51fa\u73b0\u65b0\u7684\u52a8\u7269\u7816\u5757&B\u7280&B\u5229&B\u87f9\uff0c\u5728BOSS\u5173\u4e2d\u4f60\u9700\u8981\u901a\u8fc7&A\u6d88&A\u9664&B\u7280&B\u5229&B\u87f9\u7816\u5757\u53bb&A\u51cf&A\u5c11BOSS\u7684&A\u4f53&A\u529b\uff0c\u76f4\u81f3BOSS\u7684&A\u8840&A\u6761\u4e3a&A\u7a7a\u624d\u53ef\u8fc7\u5173\u3002\u6cb3\u87f9\u738b\u4f1a\u9636\u6bb5\u6027\u7684\u653b\u51fb\u73a9\u5bb6\uff0c\u51fb\u4e2d\u4f1a\u5927\u5927\u51cf\u5c11\u6e38\u620f\u7684\u65f6\u95f4\uff0c\u6240\u4ee5&A\u5c3d&A\u5feb&A\u6d88&A\u9664&B\u7280&B\u5229&B\u87f9\u7816\u5757\u6253\u8d25\u6cb3\u87f9\u738b\u624d\u662f&A\u5236&A\u80dc\u7684\u5173\u952e\u54e6\uff01\u51fa\u73b0&A\u8fde&A\u9501\u4e5f\u53ef\u5bf9BOSS\u9020\u6210&A\u4f24&A\u5bb3\uff0c\u8fde\u9501\u6570\u8d8a&A\u9ad8\u4f24\u5bb3\u8d8a&A\u5927\u54df\uff01\u8fde\u9501\u4f24\u5bb3=\u5f53\u524d\u8fde\u9501\u6b21\u6570",
                "\u8bf4\u660e\uff1a\u63a5\u4e0b\u6765\u5f00\u59cb\u5c06\u4f1a\u51fa\u73b0&B\u6a2a&B\u7eb5&B\u7206&B\u7834\u7816\u5757\uff0c&B\u6a2a&B\u7eb5&B\u7206&B\u7834\u7816\u5757\u53ef\u4f7f\u5f53\u524d&A\u6a2a&A\u5217\u6216&A\u7eb5&A\u5217\u6240\u6709\u7684\u7816\u5757\u5168\u90e8\u6d88\u9664\u3002",
                "\u8bf4\u660e\uff1a\u63a5\u4e0b\u6765\u5f00\u59cb\u5c06\u4f1a\u51fa\u73b0&B\u7280&B\u5229&B\u87f9\u7816\u5757\u548c&B\u968f&B\u673a\u7816\u5757\uff0c\u666e\u901a\u5173\u5361\u4e2d\u7684&B\u7280&B\u5229&B\u87f9\u7816\u5757\u4e0eBOSS\u5173\u7684\u4f5c\u7528\u5c06\u6709\u4e0d\u540c\uff0c\u5728&A\u666e&A\u901a&A\u5173&A\u5361\u4e2d&A\u6d88&A\u9664&B\u7280&B\u5229&B\u87f9\u7816\u5757\u5c06\u4f1a&A\u51cf&A\u5c11\u4e00\u5b9a\u7684&A\u65f6&A\u95f4\uff0c\u56fa&A\u907f&A\u514d\u53bb&A\u6d88&A\u9664&B\u7280&B\u5229&B\u87f9\u7816\u5757\u4e5f\u662f\u73a9\u5bb6\u9700\u8981\u6ce8\u610f\u7684\u3002\u800c&B\u968f&B\u673a\u7816\u5757\u5219\u53ef\u4ee5\u5c06\u968f\u673a\u5230\u7684\u5730\u56fe\u4e0a\u6240\u6709&A\u76f8&A\u540c\u7816\u5757\u5168\u90e8\u6d88\u9664\u3002",
                "",
                "\u8bf4\u660e\uff1aBOSS\u7684\u80fd\u529b\u5f97\u5230\u4e86\u5f3a\u5316\uff0c&A\u653b&A\u51fb&A\u9891&A\u7387\u548c&A\u8840&A\u91cf\u5f97\u5230\u4e86&A\u5927&A\u5e45&A\u5ea6&A\u63d0&A\u5347\u3002",
                "\u8bf4\u660e\uff1a\u63a5\u4e0b\u6765&A\u9053&A\u5177\u7684\u51fa\u73b0\u91cf\u5c06\u4f1a&A\u9510&A\u51cf\u3002",
                "", "", "",
                "\u8bf4\u660e\uff1aBOSS\u7684\u80fd\u529b\u518d\u6b21\u5f97\u5230\u5f3a\u5316\uff0c&A\u653b&A\u51fb&A\u9891&A\u7387\u548c&A\u8840&A\u91cf\u5f97\u5230\u4e86&A\u7a76&A\u6781&A\u63d0&A\u5347\u3002"};

        challengeGoals = new String[]{"&A\u8fc7&A\u5173&A\u9700&A\u6c42\uff1a\u5c06&B\u6307&B\u5b9a&B1&B\u79cd\u52a8\u7269\u6d88\u9664&C2&C0\u4e2a\u4ee5\u4e0a\u3002",
                "&A\u8fc7&A\u5173&A\u9700&A\u6c42\uff1a&B\u8fde&B\u9501&B\u603b&B\u6570&C1&C0\u6b21\u4ee5\u4e0a\u3002",
                "&A\u8fc7&A\u5173&A\u9700&A\u6c42\uff1a\u5c06&B\u6307&B\u5b9a&B2&B\u4e2a\u7816\u5757&A\u6389&A\u843d\u5728&A\u6700&A\u4e0b&A\u6392\u5373\u53ef\uff0c&A\u4e0d&A\u53ef&A\u6d88&A\u9664\u8fd9\u4e9b\u7816\u5757\uff0c\u5426\u5219\u4f4d\u7f6e\u5c06\u4f1a&A\u5237&A\u65b0&A\u91cd&A\u7f6e\u3002",
                "&A\u8fc7&A\u5173&A\u9700&A\u6c42\uff1a\u5c06&B\u6bcf&B\u79cd\u52a8\u7269\u5404\u6d88\u9664&C3\u4e2a\uff0c&A\u4e0d&A\u53ef&A\u8d85&A\u8fc7&C3\u4e2a\uff0c\u5426\u5219\u9700\u6c42\u5c06\u4f1a&A\u5237&A\u65b0&A\u91cd&A\u7f6e\u3002",
                "&A\u8fc7&A\u5173&A\u9700&A\u6c42\uff1a&B\u5355&B\u6b21&B\u8fde&B\u9501&B\u6700&B\u5927&B\u6570&C5\u6b21\u4ee5\u4e0a\u3002",
                "&A\u8fc7&A\u5173&A\u9700&A\u6c42\uff1a\u5c06&B\u6307&B\u5b9a&B1&B\u79cd\u52a8\u7269\u6d88\u9664&C5&C0\u4e2a\u4ee5\u4e0a\u3002",
                "&A\u8fc7&A\u5173&A\u9700&A\u6c42\uff1a\u5c06&B\u6bcf&B\u79cd\u52a8\u7269\u5404\u6d88\u9664&C3\u4e2a\u4ee5\u4e0a\uff0c&A\u4e0d&A\u80fd&A\u51fa&A\u73b0&A\u8fde&A\u9501\uff0c\u5426\u5219\u5173\u5361\u5c06\u4f1a&A\u5237&A\u65b0&A\u91cd&A\u7f6e\u3002",
                "&A\u8fc7&A\u5173&A\u9700&A\u6c42\uff1a\u5c06&B\u65f6&B\u95f4&B\u69fd\u53d8\u4e3a&B\u6ee1\u72b6\u6001\uff0c\u8fd9\u91cc\u6bcf&A\u6d88&A\u9664\u4e00\u4e2a\u52a8\u7269\u7816\u5757\u65f6\u95f4\u90fd\u4f1a&A\u589e&A\u52a0&C1\u79d2\u3002",
                "&A\u8fc7&A\u5173&A\u9700&A\u6c42\uff1a\u5728\u89c4\u5b9a\u65f6\u95f4\u5185&A\u79ef&A\u6512&C2&C0&C0&C0\u70b9\u4ee5\u4e0a\u7684&B\u79ef&B\u5206\u3002",
                "&A\u8fc7&A\u5173&A\u9700&A\u6c42\uff1a\u5c06&B\u6307&B\u5b9a&B3&B\u79cd\u52a8\u7269\u6d88\u9664&C2&C0\u4e2a\u4ee5\u4e0a\uff0c&A\u6d88&A\u9664&A\u5176&A\u4ed6&A\u79cd&A\u7c7b&A\u5219&A\u4f1a&A\u51cf&A\u5c11&A\u6e38&A\u620f&A\u65f6&A\u95f4\uff0c\u6bcf&A\u6d88&A\u9664\u4e00\u4e2a\u5176\u4ed6\u79cd\u7c7b\u7816\u5757\u65f6\u95f4&A\u51cf&A\u5c11&C1\u79d2\u3002"};

        mapHelp = new String[]{"&A1\u4f4d\u4e8e\u5c4f\u5e55\u7684\u5de6\u7aef\u662f\u5173\u5361&A\u9700&A\u6c42&A\u680f\uff0c\u52a8\u7269\u7816\u5757&A\u5934&A\u50cf\u65c1\u7684&A\u6570&A\u5b57\u4ee3\u8868\u5f53\u524d\u5173\u5361&A\u9700&A\u8981&A\u6d88&A\u9664\u7684&A\u8be5&A\u7c7b\u7816\u5757&A\u5269&A\u4f59&A\u6570&A\u91cf\u3002",
                "",
                "&A2\u4f4d\u4e8e\u5c4f\u5e55\u7684\u4e0b\u7aef\u662f\u5173\u5361&A\u9053&A\u5177&A\u680f\uff0c\u6e38\u620f\u4e2d\u4e00\u5171\u6709&D\u897f&D\u74dc&D\u70b8&D\u5f39\uff0c&D\u7267&D\u8349\uff0c&D\u5e2e&D\u52a9&D\u724c\uff0c&D\u795e&D\u517d&D\u4e4b&D\u529b\u56db\u79cd&A\u9053&A\u5177\u3002",
                "",
                "&A3\u4f4d\u4e8e\u5c4f\u5e55\u7684\u4e2d\u95f4\u6700\u5927\u5757\u533a\u57df\u4e3a&A\u6e38&A\u620f&A\u6c60\uff0c\u5728\u8fd9\u91cc\u73a9\u5bb6\u53ef\u8fdb\u884c\u52a8\u7269\u7816\u5757&A\u79fb&A\u52a8\uff0c&A\u9009&A\u62e9\uff0c&A\u6d88&A\u9664\u7b49\u64cd\u4f5c\u3002",
                "",
                "&A4\u4f4d\u4e8e&A\u6e38&A\u620f&A\u6c60\u7684\u4e0a\u65b9\u7684\u662f&A\u65f6&A\u95f4&A\u680f\uff0c\u6e38\u620f\u4e2d&A\u65f6&A\u95f4\u4f1a\u6162\u6162\u7684&A\u6d41&A\u901d\uff0c\u6d41\u901d\u5b8c\u6e38\u620f\u5219\u544a&A\u7ed3&A\u675f\u3002",
                "",
                "&A5\u4f4d\u4e8e\u6700\u9876\u7aef\u7684\u5206\u522b\u4e3a&A\u5173&A\u5361&A\u680f\u4e0e&A\u79ef&A\u5206&A\u680f\uff0c\u5173\u5361\u680f\u8868\u793a\u5f53\u524d\u6240\u5728\u7684&A\u5173&A\u5361\uff0c\u79ef\u5206\u680f\u8868\u793a\u5f53\u524d\u5df2\u79ef\u7d2f\u7684&A\u79ef&A\u5206\u3002",
                "",
                "\u597d\u4e86\u6e38\u620f\u7684\u57fa\u672c\u4ecb\u7ecd\u7684\u5dee\u4e0d\u591a\u4e86\uff0c\u5982\u679c\u8fd8\u6709\u4ec0\u4e48\u4e0d\u4e86\u89e3\u7684\uff0c\u53ef\u4ee5\u968f\u65f6\u6765&A\u4e3b&A\u83dc&A\u5355\u4e0b\u7684&A\u6e38&A\u620f&A\u5e2e&A\u52a9\u9009\u9879\u627e\u6211\u54e6\uff01"};

        welcomeText = new String[]{"\u5927\u5bb6\u597d\uff01\u6211\u662f\u7f8e\u7f8e\u7267\u573a\u7684\u7f8e\u7f8e\uff0c\u521d\u6b21\u89c1\u9762\u8bf7\u591a\u5173\u7167\uff01\u4e0b\u9762\u8ba9\u6211\u6765\u7ed9\u5927\u5bb6\u7b80\u5355\u7684\u4ecb\u7ecd\u4e00\u4e0b\u6e38\u620f\u7684\u73a9\u6cd5\u5427\uff01"};

        modeDescriptions = new String[]{"",
                "\u6211\u662f\u7f8e\u7f8e\uff0c\u4e0b\u9762\u8ba9\u6211\u6765\u7ed9\u5927\u5bb6\u7b80\u5355\u7684\u4ecb\u7ecd\u4e00\u4e0b\u63a2\u7d22\u6a21\u5f0f\u7684\u73a9\u6cd5\u5427\uff01\u63a2\u7d22\u6a21\u5f0f\u6709\u522b\u4e8e\u5176\u4ed6\u7684\u6e38\u620f\u6a21\u5f0f\uff0c\u6e38\u620f\u4e2d\u5c06\u7531\u6570\u4e2a\u8da3\u5473\u73a9\u6cd5\u7684\u5c0f\u4efb\u52a1\u7ec4\u6210\uff0c\u6311\u6218\u73a9\u5bb6\u7684\u8111\u529b\u548c\u53ca\u65f6\u5e94\u53d8\u80fd\u529b\u3002\u800c\u6700\u7ec8\u7684\u901a\u8fc7\u5173\u6570\u5219\u4f1a\u88ab\u8bb0\u5f55\u5728&A\u4e3b&A\u83dc&A\u5355\u4e0b\u7684&A\u6700&A\u9ad8&A\u5206\u9009\u9879\u4e2d\u3002\u90a3\u4e48\u662f\u5426\u5df2\u7ecf\u51c6\u5907\u597d\u4e86\u5462\uff1f\u8ba9\u6211\u4eec\u8111\u529b\u5168\u5f00\u8fdb\u5165\u6e38\u620f\u5427\uff01",
                "\u6211\u662f\u7f8e\u7f8e\uff0c\u4e0b\u9762\u8ba9\u6211\u6765\u7ed9\u5927\u5bb6\u7b80\u5355\u7684\u4ecb\u7ecd\u4e00\u4e0b\u6311\u6218\u6a21\u5f0f\u7684\u73a9\u6cd5\u5427\uff01\u5728\u6311\u6218\u6a21\u5f0f\u4e2d\u73a9\u5bb6\u9700\u8981\u5728\u89c4\u5b9a\u7684\u65f6\u95f4\u5185\u6311\u6218\u66f4\u591a\u7684\u5173\u5361\uff0c\u6311\u6218\u73a9\u5bb6\u7684\u8010\u529b\u548c\u96c6\u4e2d\u529b\u3002\u6e38\u620f\u4e2d\u6bcf\u5173\u7684\u9700\u6c42\u5404\u4e0d\u76f8\u540c\uff0c\u4e14\u5173\u5361\u96be\u5ea6\u662f\u9010\u6b21\u4e0a\u5347\u7684\u3002\u800c\u6700\u7ec8\u7684\u901a\u8fc7\u5173\u5361\u6570\u91cf\u5219\u4f1a\u88ab\u8bb0\u5f55\u5728&A\u4e3b&A\u83dc&A\u5355\u4e0b\u7684&A\u6700&A\u9ad8&A\u5206\u9009\u9879\u4e2d\u3002\u90a3\u4e48\u662f\u5426\u5df2\u7ecf\u51c6\u5907\u597d\u4e86\u5462\uff1f\u8ba9\u6211\u4eec\u5f00\u59cb\u65e0\u9650\u7684\u6311\u6218\u5427\uff01",
                "\u6211\u662f\u7f8e\u7f8e\uff0c\u4e0b\u9762\u8ba9\u6211\u6765\u7ed9\u5927\u5bb6\u7b80\u5355\u7684\u4ecb\u7ecd\u4e00\u4e0b\u6781\u9650\u6a21\u5f0f\u7684\u73a9\u6cd5\u5427\uff01\u5728\u6781\u9650\u6a21\u5f0f\u4e2d\u9700\u8981\u73a9\u5bb6\u5728\u89c4\u5b9a\u7684\u65f6\u95f4\u5185\u901a\u8fc7\u6d88\u9664\u7816\u5757\u6311\u6218\u66f4\u9ad8\u7684\u79ef\u5206\uff0c\u6311\u6218\u73a9\u5bb6\u7684\u6d1e\u5bdf\u529b\u548c\u53cd\u5e94\u80fd\u529b\u3002\u5173\u5361\u521d\u59cb\u65f6\u5c06\u4f1a\u8d60\u9001\u73a9\u5bb6\u4e00\u4e9b\u9053\u5177\uff0c\u800c\u5728\u6e38\u620f\u4e2d\u5219\u5c06\u65e0\u6cd5\u83b7\u5f97\u65b0\u7684\u9053\u5177\uff0c\u800c\u6700\u7ec8\u7684\u79ef\u5206\u5219\u4f1a\u88ab\u8bb0\u5f55\u5728&A\u4e3b&A\u83dc&A\u5355\u4e0b\u7684&A\u6700&A\u9ad8&A\u5206\u9009\u9879\u4e2d\u3002\u90a3\u4e48\u662f\u5426\u5df2\u7ecf\u51c6\u5907\u597d\u4e86\u5462\uff1f\u8ba9\u6211\u4eec\u5f00\u59cb\u6e38\u620f\u5427\uff01"};

        comboHelp = new String[]{"&A\u8fde&A\u9501\uff1a\u73a9\u5bb6\u6d88\u53bb\u7816\u5757\u540e\uff0c\u4e0a\u9762\u7684\u7816\u5757\u6389\u4e0b\u6765\u8865\u5145\u7a7a\u683c\u3002\u5982\u679c\u8fd9\u65f6\u6e38\u620f\u6c60\u4e2d\u6709\u8fde\u7eed\u6446\u653e\uff08\u6a2a\u3001\u7ad6\uff09\u7684&C3\u4e2a\u6216&C3\u4e2a\u4ee5\u4e0a\u76f8\u540c\u7684\u7816\u5757\uff0c\u5219\u53ef\u4ee5\u6d88\u53bb\u8fd9\u4e9b\u7816\u5757\uff0c\u8fd9\u5c31\u662f\u4e00\u6b21&A\u8fde&A\u9501\u3002\u7a7a\u683c\u88ab\u65b0\u7684\u7816\u5757\u586b\u5145\uff0c\u53c8\u53ef\u4ee5\u8fdb\u884c\u4e0b\u4e00\u6b21&A\u8fde&A\u9501\u3002\u6bcf\u6b21\u8fde\u9501\u90fd\u4f1a\u6709&A\u989d&A\u5916&A\u52a0&A\u5206\u54e6\uff01",
                "\u666e\u901a\u5173\u5361\u4e2d\u7684&B\u7280&B\u5229&B\u87f9\u7816\u5757\u4e0eBOSS\u5173\u7684\u4f5c\u7528\u5c06\u6709\u4e0d\u540c\uff0c\u5728&A\u666e&A\u901a&A\u5173&A\u5361\u4e2d&A\u6d88&A\u9664&B\u7280&B\u5229&B\u87f9\u7816\u5757\u5c06\u4f1a&A\u51cf&A\u5c11\u4e00\u5b9a\u7684&A\u65f6&A\u95f4\uff0c\u56fa&A\u907f&A\u514d\u53bb&A\u6d88&A\u9664&B\u7280&B\u5229&B\u87f9\u7816\u5757\u4e5f\u662f\u73a9\u5bb6\u9700\u8981\u6ce8\u610f\u7684\u3002"};

        dialogueLines = new String[][]{{"\u7f8e\u7f8e\uff1a\u4f60\u662f\u8c01\uff1f\u4e3a\u4ec0\u4e48\u6765\u6211\u7684\u7267\u573a\u6363\u4e71\uff1f",
                "\u6cb3\u87f9\u738b\uff1a\u543c\u2026\u2026\u4f60\u5c31\u662f\u7267\u573a\u7684\u4e3b\u4eba\u7f8e\u7f8e\u5417\uff1f\u54fc\u54fc\u2026\u2026\u7834\u574f\u4f60\u7684\u7267\u573a\u53ea\u662f\u6211\u7edf\u6cbb\u5730\u7403\u7684\u7b2c\u4e00\u6b65\uff0c\u4e0d\u5982\u5f52\u987a\u4e8e\u6211\u4e3a\u6211\u6cb3\u87f9\u738b\u6548\u529b\u5427\uff01",
                "\u7f8e\u7f8e\uff1a\u7f8e\u7f8e\u7267\u573a\u7684\u6240\u6709\u5c0f\u4f19\u4f34\u90fd\u4e0d\u4f1a\u5c48\u670d\u4e8e\u4f60\u7684\uff0c\u4f60\u4e0d\u8981\u767d\u65e5\u505a\u68a6\u4e86\uff01",
                "\u6cb3\u87f9\u738b\uff1a\u4e00\u7fa4\u4e0d\u8bc6\u62ac\u4e3e\u7684\u5c0f\u5bb6\u4f19\uff0c\u5c31\u8ba9\u4f60\u4eec\u89c1\u8bc6\u4e00\u4e0b\u5730\u72f1\u822c\u7684\u6050\u6016\u5427\uff0c\u560e\u560e\u560e\u560e\u2026\u2026",
                "\u6cb3\u87f9\u738b\uff1a\u53ef\u6076\uff0c\u5927\u7237\u4eca\u5929\u5c31\u5148\u9976\u4f60\u4eec\u4e0d\u6b7b\u5427\uff01"},
                {"\u6cb3\u87f9\u738b\uff1a\u543c\u2026\u2026\u5351\u5fae\u7684\u751f\u7269\u4eec\u6211\u4eec\u53c8\u89c1\u9762\u4e86\uff01",
                "\u7f8e\u7f8e\uff1a\u4f60\u8fd9\u4e2a\u574f\u4e1c\u897f\u771f\u662f\u4e0d\u4f9d\u4e0d\u9976\u5462\u3002",
                "\u6cb3\u87f9\u738b\uff1a\u5567\u5567\u2026\u2026\u5f85\u5927\u7237\u7684\u5927\u94b3\u5b50\u5728\u4f60\u8138\u4e0a\u5212\u8fc7\u65f6\uff0c\u6211\u770b\u4f60\u662f\u5426\u8fd8\u8fd9\u4e48\u5634\u786c\u3002",
                "\u7f8e\u7f8e\uff1a\u54fc\uff0c\u574f\u8783\u87f9\u4ec0\u4e48\u7684\u6700\u8ba8\u538c\u4e86\u2026\u2026",
                "\u6cb3\u87f9\u738b\uff1a\u6211\u662f\u6cb3\u87f9\u738b\u4e0d\u662f\u8783\u87f9\uff0c\u53ef\u6076\uff0c\u5c0f\u7684\u4eec\u8ddf\u6211\u4e0a\u3002",
                "\u6cb3\u87f9\u738b\uff1a\u4e0d\u629b\u5f03\uff0c\u4e0d\u653e\u5f03\u2026\u2026\u6211\u4e00\u5b9a\u8fd8\u4f1a\u56de\u6765\u7684\uff01"},
                {"\u7f8e\u7f8e\uff1a\u597d\u90aa\u6076\u7684\u529b\u91cf\uff0c\u4e3a\u4ec0\u4e48\u611f\u89c9\u8fd9\u6b21\u7684\u6cb3\u87f9\u738b\u548c\u4ee5\u5f80\u90fd\u4e0d\u540c\u4e86\uff01",
                "\u6cb3\u87f9\u738b\uff1a\u54fc\u54fc\u2026\u2026\u7f8e\u7f8e\u4f60\u611f\u89c9\u5230\u4e86\u5417\uff1f\u56e0\u4e3a\u4eba\u4eec\u7684\u618e\u6068\u4e0e\u8d2a\u5a6a\u4f7f\u6211\u5f97\u5230\u4e86\u8fd9\u7a76\u6781\u822c\u7684\u529b\u91cf\uff0c\u54c8\u54c8\uff0c\u6211\u771f\u5e94\u8be5\u611f\u8c22\u4f60\u4eec\uff01",
                "\u7f8e\u7f8e\uff1a\u80e1\u8bf4\uff01\u574f\u8783\u87f9\u4f60\u8be5\u6536\u624b\u4e86\uff0c\u4f60\u8fd9\u6837\u662f\u6ca1\u6709\u7ec8\u70b9\u7684\u3002",
                "\u6cb3\u87f9\u738b\uff1a\u7ec8\u70b9\uff1f\u5475\u5475\uff0c\u6211\u53ea\u4e0d\u8fc7\u662f\u618e\u6068\u4e0e\u8d2a\u5a6a\u7684\u4ea7\u7269\u7f62\u4e86\uff0c\u8fd9\u4e9b\u90fd\u662f\u4f60\u4eec\u81ea\u5df1\u6240\u9020\u6210\u7684\uff0c\u4f60\u4eec\u4e5f\u5c06\u56e0\u4e3a\u8fd9\u4e9b\u800c\u81ea\u6211\u706d\u4ea1\u3002",
                "\u7f8e\u7f8e\uff1a\u624d\u4e0d\u4f1a\u5462\uff0c\u4f19\u4f34\u4eec\u90fd\u662f\u56e2\u7ed3\u53cb\u7231\u7684\uff0c\u7f8e\u7f8e\u7267\u573a\u5982\u6b64\uff0c\u5927\u5bb6\u4e5f\u90fd\u5982\u6b64\uff0c\u624d\u4e0d\u50cf\u4f60\u8bf4\u7684\u90a3\u6837\u3002",
                "\u6cb3\u87f9\u738b\uff1a\u662f\u5417\uff1f\u90a3\u5c31\u51fb\u8d25\u6211\uff0c\u8bc1\u660e\u7ed9\u6211\u770b\u5427\uff01\u543c\u2026\u2026",
                "\u6cb3\u87f9\u738b\uff1a\u6211\u600e\u4e48\u4f1a\u2026\u2026\u62e5\u6709\u8fd9\u5b8c\u7f8e\u529b\u91cf\u7684\u6211\u600e\u4e48\u4f1a\u2026\u2026\u4e0d\u8fc7\u53ea\u8981\u54ea\u91cc\u8fd8\u8574\u542b\u7740\u618e\u6068\u4e0e\u8d2a\u5a6a\uff0c\u6211\u5c31\u8fd8\u4f1a\u518d\u6b21\u5f97\u5230\u91cd\u751f\u2026\u2026\u54fc\u54c8\u54c8\u2026\u2026"}};

        tipTexts = new String[]{"\u6e29\u99a8\u63d0\u793a\uff1a\u7267\u573a\u4e4b\u65c5 \u5f00\u59cb\u6e38\u620f\u4e4b\u65c5\uff0c\u7545\u73a9\u56db\u5927\u8da3\u5473\u6a21\u5f0f\u3002",
                "\u6e29\u99a8\u63d0\u793a\uff1a\u6e38\u620f\u5e2e\u52a9 \u6e38\u620f\u7684\u64cd\u4f5c\u4ecb\u7ecd\uff0c\u9053\u5177\u8bf4\u660e\u4ee5\u53ca\u90e8\u5206\u540d\u8bcd\u89e3\u91ca\u3002",
                "\u6e29\u99a8\u63d0\u793a\uff1a\u6e38\u620f\u8bbe\u7f6e \u63a7\u5236\u97f3\u4e50\uff0c\u97f3\u6548\u7684\u5f00\u5173\u3002",
                "\u6e29\u99a8\u63d0\u793a\uff1a\u6e38\u620f\u5173\u4e8e CP\u548cSP\u7684\u76f8\u5173\u4fe1\u606f\u3002",
                "\u6e29\u99a8\u63d0\u793a\uff1a\u6700\u9ad8\u5206 \u8bb0\u5f55\u73a9\u5bb6\u6bcf\u4e2a\u6a21\u5f0f\u6392\u540d\u524d5\u7684\u6700\u597d\u6210\u7ee9\u3002",
                "\u6e29\u99a8\u63d0\u793a\uff1a\u66f4\u591a\u7cbe\u5f69\u6e38\u620f\u5c3d\u5728\u5176\u4e2d\u3002",
                "\u6e29\u99a8\u63d0\u793a\uff1a\u6e38\u620f\u9000\u51fa \u9000\u51fa\u6e38\u620f\u3002"};

        modeTips = new String[]{"\u6e29\u99a8\u63d0\u793a\uff1a\u6545\u4e8b\u6a21\u5f0f \u9700\u8981\u548c\u7267\u573a\u7684\u4f19\u4f34\u4eec\u4e00\u540c\u62b5\u5fa1\u5916\u654c\u3002",
                "\u6e29\u99a8\u63d0\u793a\uff1a\u63a2\u7d22\u6a21\u5f0f \u7531\u591a\u79cd\u4e94\u82b1\u516b\u95e8\u7684\u8da3\u5473\u4efb\u52a1\u7ec4\u6210\u3002",
                "\u6e29\u99a8\u63d0\u793a\uff1a\u6311\u6218\u6a21\u5f0f \u9700\u8981\u5728\u89c4\u5b9a\u65f6\u95f4\u5185\u6311\u6218\u66f4\u591a\u7684\u5173\u5361\u3002",
                "\u6e29\u99a8\u63d0\u793a\uff1a\u6781\u9650\u6a21\u5f0f \u9700\u8981\u5728\u89c4\u5b9a\u65f6\u95f4\u5185\u6311\u6218\u66f4\u9ad8\u7684\u79ef\u5206\u3002"};

        // Full-screen mode lets the fixed 240×320 layout, including the soft-key graphics at the
        // bottom corners, use the whole display.
        setFullScreenMode(true);
        // The instance must be stored before the loaders below run, because each of them is handed
        // MainCanvas.instance rather than this.
        MainCanvas.instance = this;
        SpriteRenderer.loadGroupTable(MainCanvas.instance);
        SpriteRenderer.loadImageData(MainCanvas.instance);
        // GameScreen receives the same canvas, and its loadData runs once here, before the splash
        // screen is initialised.
        this.game = new GameScreen(MainCanvas.instance);
        this.game.loadData();
        this.splash = new SplashScreen();
        this.splash.init();
    }

    /**
     * Shows one logo per state for 20 paints on white, centred with Graphics.HCENTER |
     * Graphics.VCENTER (1 | 2). menuIndex counts the paints. The 21st call draws nothing and
     * instead feeds keyPressed the code 100, which every logo state accepts like any key, so a
     * logo advances on its own or earlier on a real key press. changeState then zeroes menuIndex,
     * so the next logo gets its own 20 paints.
     */
    private void drawIntro(final Graphics graphics, final int mode) {
        Image image = null;

        switch (mode) {
            case STATE_LOGO_1:
                image = SpriteRenderer.loadImage("logo1");
                break;
            case STATE_LOGO_2:
                image = SpriteRenderer.loadImage("logo2");
                break;
            case STATE_LOGO_3:
                image = SpriteRenderer.loadImage("logo3");
                break;
        }

        if (++MainCanvas.menuIndex <= 20) {
            this.fillScreen(graphics, 0xffffff);
            graphics.drawImage(image, 120, 160, 1 | 2);
        } else {
            this.keyPressed(100);
        }

    }

    /**
     * Exit confirmation: a title image at top centre (HCENTER | TOP), the option list centred on
     * the mid-line, and text labels at the bottom corners. The list is paged with game.pageIndex
     * and game.rowsPerPage, which changeState does not set for this state, so they keep whatever
     * the previous screen left.
     */
    private void drawOptionList(Graphics graphics, int x, int y, int layer) {
        graphics.drawImage(SpriteRenderer.loadImage("f_quit"), 120, 0, 1 | 16);
        // Page count by ceiling division, (n - 1) / rows + 1. For the one-entry list this is 1;
        // for 10 entries and 6 rows it is 9 / 6 + 1 = 2.
        this.game.pageTotal = (byte) ((exitOptions.length - 1) / this.game.rowsPerPage + 1);
        if (this.game.pageIndex >= this.game.pageTotal || this.game.pageIndex < 0) {
            this.game.pageIndex = (byte) ((this.game.pageIndex + this.game.pageTotal) % this.game.pageTotal);
        }

        int start = this.game.pageIndex * this.game.rowsPerPage;
        for (int i = 0; i < this.game.rowsPerPage && start + i < exitOptions.length; ++i) {
            // Rows are centred on y + 160, with the first one (rows - 1) * fontHeight / 2 above
            // the mid-line. With 5 rows and a 16-pixel font that is 32 pixels up: rows at 128,
            // 144, 160, 176 and 192.
            SpriteRenderer.queueText(SpriteRenderer.TEXT, exitOptions[start + i], x + 120, y + 160 - (this.game.rowsPerPage - 1) * fontHeight / 2 + i * fontHeight, SpriteRenderer.ANCHOR_BOTTOM_CENTER, 0xffffff, layer);
        }

        // These are only text labels. keyPressed maps the left soft key, fire and 5 to
        // STATE_MORE_GAMES, and the right soft key straight back to the main menu.
        this.drawButtons("是", "否", 0xffffff, layer);
    }

    /**
     * Last screen before quitting (STATE_MORE_GAMES), laid out like drawOptionList but with
     * creditsOptions. In keyPressed the right soft key closes the sound player and quits. The left
     * soft key, fire or 5 calls GameMIDlet.instance.openUrl and then quits.
     */
    private void drawExitPrompt(Graphics graphics, int x, int y, int layer) {
        graphics.drawImage(SpriteRenderer.loadImage("f_quit"), 120, 0, 1 | 16);
        this.game.pageTotal = (byte) ((creditsOptions.length - 1) / this.game.rowsPerPage + 1);
        if (this.game.pageIndex >= this.game.pageTotal || this.game.pageIndex < 0) {
            this.game.pageIndex = (byte) ((this.game.pageIndex + this.game.pageTotal) % this.game.pageTotal);
        }

        int start = this.game.pageIndex * this.game.rowsPerPage;
        for (int i = 0; i < this.game.rowsPerPage && start + i < creditsOptions.length; ++i) {
            SpriteRenderer.queueText(SpriteRenderer.TEXT, creditsOptions[start + i], x + 120, y + 160 - (this.game.rowsPerPage - 1) * fontHeight / 2 + i * fontHeight, SpriteRenderer.ANCHOR_BOTTOM_CENTER, 0xffffff, layer);
        }

        this.drawButtons("确认", "退出", 0xffffff, layer);
    }

    /**
     * Ranking panel with three tabs, chosen by menuIndex 0 to 2 through left and right. Like the
     * other panel screens, it draws the scrolling background and slides image 19 up. Titles, the
     * rank column and the five scores appear only after the slide-in has finished.
     */
    private void drawRankingScreen(Graphics graphics, int x, int y, int layer) {
        this.scrollBackground(38, x, y + 320, layer, 2);
        // The panel rises by one sixth of its height per paint. With a 300-pixel image it is drawn
        // at y 320, 270 and so on, down to 20 when animFrame is 6, where it stays.
        SpriteRenderer.queueImage(19, x + 120, y + 320 - SpriteRenderer.getGroupImage(19).getHeight() / 6 * MainCanvas.animFrame, SpriteRenderer.ANCHOR_TOP_LEFT, (byte) 0, layer);
        // Everything below waits until this increment takes animFrame past 6, on the seventh paint
        // after changeState. The value is then pinned at 6, so the panel stays in place on every
        // later paint.
        if (++MainCanvas.animFrame > 6) {
            MainCanvas.animFrame = 6;
            SpriteRenderer.queueShortRegion(20, x + 120, y + 41, this.game.renderer.titleFrames[1], SpriteRenderer.ANCHOR_BOTTOM_CENTER, (byte) 0, layer + 1);
            // The rank column is centred at x + 120 - 72 plus one character width, and the score
            // column at x + 120 + 72 minus two character widths. Both step 20 pixels per row from
            // y + 101.
            SpriteRenderer.queueText(SpriteRenderer.TEXT, "名次", x + 120 - (67 + 5) + MainCanvas.charWidth, y + 81, SpriteRenderer.ANCHOR_BOTTOM_CENTER, 0xff8400, layer + 1);
            for (int rank = 0; rank < 5; ++rank) {
                SpriteRenderer.queueText(SpriteRenderer.TEXT, "" + (rank + 1), x + 120 - (67 + 5) + MainCanvas.charWidth, y + 101 + rank * 20, SpriteRenderer.ANCHOR_BOTTOM_CENTER, 0xff8400, layer + 1);
            }

            // Each tab reads one row of bestScores: tab 0 reads row 1, tab 1 row 2 and tab 2 row
            // 3. The first two show a zero entry as '-'; the third prints the zero.
            switch (MainCanvas.menuIndex) {
                case 0:
                    SpriteRenderer.queueText(SpriteRenderer.TEXT, "探索模式", x + 120, y + 61, SpriteRenderer.ANCHOR_BOTTOM_CENTER, 0xff8400, layer + 1);
                    SpriteRenderer.queueText(SpriteRenderer.TEXT, "最高关卡", x + 120 + (67 + 5) - MainCanvas.charWidth * 2, y + 81, SpriteRenderer.ANCHOR_BOTTOM_CENTER, 0xff8400, layer + 1);
                    for (int rank2 = 0; rank2 < 5; ++rank2) {
                        SpriteRenderer.queueText(SpriteRenderer.TEXT, (this.bestScores[1][rank2] == 0) ? "-" : ("" + this.bestScores[1][rank2]), x + 120 + (67 + 5) - MainCanvas.charWidth * 2, y + 101 + rank2 * 20, SpriteRenderer.ANCHOR_BOTTOM_CENTER, 0xff8400, layer + 1);
                    }
                    break;
                case 1:
                    SpriteRenderer.queueText(SpriteRenderer.TEXT, "挑战模式", x + 120, y + 61, SpriteRenderer.ANCHOR_BOTTOM_CENTER, 0xff8400, layer + 1);
                    SpriteRenderer.queueText(SpriteRenderer.TEXT, "最高关卡", x + 120 + (67 + 5) - MainCanvas.charWidth * 2, y + 81, SpriteRenderer.ANCHOR_BOTTOM_CENTER, 0xff8400, layer + 1);
                    for (int rank2 = 0; rank2 < 5; ++rank2) {
                        SpriteRenderer.queueText(SpriteRenderer.TEXT, (this.bestScores[2][rank2] == 0) ? "-" : ("" + this.bestScores[2][rank2]), x + 120 + (67 + 5) - MainCanvas.charWidth * 2, y + 101 + rank2 * 20, SpriteRenderer.ANCHOR_BOTTOM_CENTER, 0xff8400, layer + 1);
                    }
                    break;
                case 2:
                    SpriteRenderer.queueText(SpriteRenderer.TEXT, "极限模式", x + 120, y + 61, SpriteRenderer.ANCHOR_BOTTOM_CENTER, 0xff8400, layer + 1);
                    SpriteRenderer.queueText(SpriteRenderer.TEXT, "最高分", x + 120 + (67 + 5) - MainCanvas.charWidth * 2, y + 81, SpriteRenderer.ANCHOR_BOTTOM_CENTER, 0xff8400, layer + 1);
                    for (int rank2 = 0; rank2 < 5; ++rank2) {
                        SpriteRenderer.queueText(SpriteRenderer.TEXT, "" + this.bestScores[3][rank2], x + 120 + (67 + 5) - MainCanvas.charWidth * 2, y + 101 + rank2 * 20, SpriteRenderer.ANCHOR_BOTTOM_CENTER, 0xff8400, layer + 1);
                    }
                    break;
                default:
                    break;
            }

            this.game.drawFrame(x + 120, y + 320 - 120, SpriteRenderer.ANCHOR_BOTTOM_CENTER, layer, this.game.rowsPerPage, 0, true);
            // Flashing left and right arrows: the source row alternates between 0 and 35 with the
            // parity of GameMIDlet.frameCount, so the arrow image changes every frame count. Their
            // different transform bytes (4 and 0) make the two arrows differ.
            SpriteRenderer.queueSubImage(24, x + 120 - 80, y + 160 - 60, 0, ((GameMIDlet.frameCount % 2 == 0) ? 0 : 35), 35, 35, SpriteRenderer.ANCHOR_VCENTER_RIGHT, (byte) 4, layer + 1);
            SpriteRenderer.queueSubImage(24, x + 120 + 80, y + 160 - 60, 0, ((GameMIDlet.frameCount % 2 == 0) ? 0 : 35), 35, 35, SpriteRenderer.ANCHOR_VCENTER_LEFT, (byte) 0, layer + 1);
            // Back is the only soft key here. Its countdown runs only inside this block, and
            // keyPressed has no animFrame guard for this state, so a back press during the
            // slide-in is carried out after the panel arrives. It then returns to previousState.
            this.drawSoftKeys("", "返回", layer + 2);
            if (this.softKeyTimers[1] > 0) {
                --this.softKeyTimers[1];
                if (this.softKeyTimers[1] == 0) {
                    this.changeState(MainCanvas.previousState);
                }
            }
        }

    }

    /**
     * About panel. It pages creditsLines six rows at a time and shows a flashing down arrow while
     * a later page exists. Up and down in keyPressed move between pages without wrapping, and back
     * returns to previousState after the countdown.
     */
    private void drawCreditsScreen(Graphics graphics, int x, int y, int layer) {
        this.scrollBackground(38, x, y + 320, layer, 2);
        SpriteRenderer.queueImage(19, x + 120, y + 320 - SpriteRenderer.getGroupImage(19).getHeight() / 6 * MainCanvas.animFrame, SpriteRenderer.ANCHOR_TOP_LEFT, (byte) 0, layer);
        if (++MainCanvas.animFrame > 6) {
            MainCanvas.animFrame = 6;
            SpriteRenderer.queueShortRegion(20, x + 120, y + 41, this.game.renderer.titleFrames[4], SpriteRenderer.ANCHOR_BOTTOM_CENTER, (byte) 0, layer + 1);
            this.game.pageTotal = (byte) ((creditsLines.length - 1) / this.game.rowsPerPage + 1);
            if (this.game.pageIndex >= this.game.pageTotal || this.game.pageIndex < 0) {
                this.game.pageIndex = (byte) ((this.game.pageIndex + this.game.pageTotal) % this.game.pageTotal);
            }

            int start = this.game.pageIndex * this.game.rowsPerPage;
            for (int i = 0; i < this.game.rowsPerPage && start + i < creditsLines.length; ++i) {
                // Rows are bottom-anchored from y + 161 - (rows - 1) * 20 in 20-pixel steps. With
                // 6 rows they run 61, 81, ..., 161, so a full page's sixth row sits 19 pixels
                // above the frame bottom at y + 180.
                SpriteRenderer.queueText(SpriteRenderer.TEXT, creditsLines[start + i], x + 120 - 82, y + 320 - 140 - 19 - (this.game.rowsPerPage - 1) * 20 + i * 20, SpriteRenderer.ANCHOR_BOTTOM_LEFT, 0xffffff, layer + 1);
            }

            this.game.drawFrame(x + 120, y + 320 - 140, SpriteRenderer.ANCHOR_BOTTOM_CENTER, layer, this.game.rowsPerPage, 0, true);
            // The arrow shows only while pageIndex is below pageTotal - 1. With 2 pages it appears
            // on page 0 and not on page 1.
            if (this.game.pageIndex < this.game.pageTotal - 1) {
                SpriteRenderer.queueSubImage(24, x + 120, y + 320 - 150, 0, ((GameMIDlet.frameCount % 2 == 0) ? 0 : 35), 35, 35, SpriteRenderer.ANCHOR_TOP_CENTER, (byte) 3, layer + 1);
            }

            this.drawSoftKeys("", "返回", layer + 2);
            if (this.softKeyTimers[1] > 0) {
                --this.softKeyTimers[1];
                if (this.softKeyTimers[1] == 0) {
                    this.changeState(MainCanvas.previousState);
                }
            }
        }

    }

    /**
     * Help shows five tabs selected by menuIndex 0..4. Each tab is paged by game.pageIndex, with
     * game.rowsPerPage rows per page (5, set by changeState).
     */
    private void drawHelpScreen(Graphics graphics, int x, int y, int layer) {
        this.scrollBackground(38, x, y + 320, layer, 2);
        SpriteRenderer.queueImage(19, x + 120, y + 320 - SpriteRenderer.getGroupImage(19).getHeight() / 6 * MainCanvas.animFrame, SpriteRenderer.ANCHOR_TOP_LEFT, (byte) 0, layer);
        if (++MainCanvas.animFrame > 6) {
            MainCanvas.animFrame = 6;
            SpriteRenderer.queueShortRegion(20, x + 120, y + 41, this.game.renderer.titleFrames[3], SpriteRenderer.ANCHOR_BOTTOM_CENTER, (byte) 0, layer + 1);
            switch (MainCanvas.menuIndex) {
                case 0:
                    // Story tab: characters per line are 164 / charWidth, and lines and pages come
                    // from ceiling division. With charWidth 12 and 150 characters: 13 per line,
                    // 150 / 13 = 11 remainder 7, so 12 lines, and 12 lines at 5 rows give 3 pages.
                    // Unlike the other tabs, this one does not wrap pageIndex and relies on
                    // keyPressed clamping it.
                    this.game.itemsPerLine = (byte) (164 / MainCanvas.charWidth);
                    this.game.lineTotal = (byte) (MainCanvas.storyText.length / this.game.itemsPerLine + ((MainCanvas.storyText.length % this.game.itemsPerLine == 0) ? 0 : 1));
                    this.game.pageTotal = (byte) (this.game.lineTotal / this.game.rowsPerPage + ((this.game.lineTotal % this.game.rowsPerPage == 0) ? 0 : 1));
                    SpriteRenderer.queueText(SpriteRenderer.TEXT, "故事介绍", x + 120, y + 61, SpriteRenderer.ANCHOR_BOTTOM_CENTER, 0xff8400, layer + 1);
                    // drawLines gets the whole layout: text, marker data, characters per line,
                    // line count, rows, pages and the page to show. It starts from the same left
                    // edge and top row as the plain-text tabs.
                    this.game.drawLines(MainCanvas.storyText, MainCanvas.storyLines, this.game.itemsPerLine, this.game.lineTotal, this.game.rowsPerPage, this.game.pageTotal, this.game.pageIndex, x + 120 - (63 + 19), y + 320 - 140 - 19 - (this.game.rowsPerPage - 1) * 20, SpriteRenderer.ANCHOR_BOTTOM_LEFT, 0xffffff, layer + 1, 0);
                    break;
                case 1:
                    SpriteRenderer.queueText(SpriteRenderer.TEXT, "操作介绍", x + 120, y + 61, SpriteRenderer.ANCHOR_BOTTOM_CENTER, 0xff8400, layer + 1);
                    this.game.pageTotal = (byte) ((this.controlHelp.length - 1) / this.game.rowsPerPage + 1);
                    // Brings a page index that went one step past either end back into range: -1
                    // becomes pageTotal-1, and pageTotal becomes 0.
                    if (this.game.pageIndex >= this.game.pageTotal || this.game.pageIndex < 0) {
                        this.game.pageIndex = (byte) ((this.game.pageIndex + this.game.pageTotal) % this.game.pageTotal);
                    }

                    int start2 = this.game.pageIndex * this.game.rowsPerPage;
                    for (int i2 = 0; i2 < this.game.rowsPerPage && start2 + i2 < this.controlHelp.length; ++i2) {
                        SpriteRenderer.queueText(SpriteRenderer.TEXT, this.controlHelp[start2 + i2], x + 120 - (63 + 19), y + 320 - 140 - 19 - (this.game.rowsPerPage - 1) * 20 + i2 * 20, SpriteRenderer.ANCHOR_BOTTOM_LEFT, 0xffffff, layer + 1);
                    }
                    break;
                case 2:
                    SpriteRenderer.queueText(SpriteRenderer.TEXT, "道具介绍", x + 120, y + 61, SpriteRenderer.ANCHOR_BOTTOM_CENTER, 0xff8400, layer + 1);
                    // Item icons go on the row where an itemHelp heading falls on each page: rows
                    // 0 and 3 on page 0 (offsets 0 and 60), row 2 on page 1 (40) and row 1 on page
                    // 2 (20).
                    switch (this.game.pageIndex) {
                        case 0:
                            SpriteRenderer.queueByteRegion(8, x + 120 - (63 + 19), y + 320 - 140 - 19 - (this.game.rowsPerPage - 1) * 20, this.game.renderer.itemFrames[0], SpriteRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, layer + 1);
                            SpriteRenderer.queueByteRegion(8, x + 120 - (63 + 19), y + 320 - 140 - 19 - (this.game.rowsPerPage - 1) * 20 + 60, this.game.renderer.itemFrames[1], SpriteRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, layer + 1);
                            break;
                        case 1:
                            SpriteRenderer.queueByteRegion(8, x + 120 - (63 + 19), y + 320 - 140 - 19 - (this.game.rowsPerPage - 1) * 20 + 40, this.game.renderer.itemFrames[2], SpriteRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, layer + 1);
                            break;
                        case 2:
                            SpriteRenderer.queueByteRegion(8, x + 120 - (63 + 19), y + 320 - 140 - 19 - (this.game.rowsPerPage - 1) * 20 + 20, this.game.renderer.itemFrames[3], SpriteRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, layer + 1);
                            break;
                        default:
                            break;
                    }

                    this.game.pageTotal = (byte) ((this.itemHelp.length - 1) / this.game.rowsPerPage + 1);
                    if (this.game.pageIndex >= this.game.pageTotal || this.game.pageIndex < 0) {
                        this.game.pageIndex = (byte) ((this.game.pageIndex + this.game.pageTotal) % this.game.pageTotal);
                    }

                    int start3 = this.game.pageIndex * this.game.rowsPerPage;
                    for (int i3 = 0; i3 < this.game.rowsPerPage && start3 + i3 < this.itemHelp.length; ++i3) {
                        SpriteRenderer.queueText(SpriteRenderer.TEXT, this.itemHelp[start3 + i3], x + 120 - (63 + 19) + 22, y + 320 - 140 - 19 - (this.game.rowsPerPage - 1) * 20 + i3 * 20, SpriteRenderer.ANCHOR_BOTTOM_LEFT, 0xffffff, layer + 1);
                    }
                    break;
                case 3:
                    SpriteRenderer.queueText(SpriteRenderer.TEXT, "砖块介绍", x + 120, y + 61, SpriteRenderer.ANCHOR_BOTTOM_CENTER, 0xff8400, layer + 1);
                    // Block icons follow the same rule for blockHelp: each case puts a 22×22 icon
                    // on the row of that page's heading entry. For example, page 6 gets two icons,
                    // at rows 1 and 4, for entries 31 and 34; the 14×15 image 43 marks the two
                    // blast entries on pages 6 and 7.
                    switch (this.game.pageIndex) {
                        case 0:
                            SpriteRenderer.queueSubImage(1, x + 120 - (63 + 19), y + 320 - 140 - 19 - (this.game.rowsPerPage - 1) * 20, 0, 0, 22, 22, SpriteRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, layer + 1);
                            SpriteRenderer.queueSubImage(2, x + 120 - (63 + 19), y + 320 - 140 - 19 - (this.game.rowsPerPage - 1) * 20 + 80, 0, 0, 22, 22, SpriteRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, layer + 1);
                            break;
                        case 1:
                            SpriteRenderer.queueSubImage(6, x + 120 - (63 + 19), y + 320 - 140 - 19 - (this.game.rowsPerPage - 1) * 20 + 80, 0, 0, 22, 22, SpriteRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, layer + 1);
                            break;
                        case 2:
                            SpriteRenderer.queueSubImage(51, x + 120 - (63 + 19), y + 320 - 140 - 19 - (this.game.rowsPerPage - 1) * 20 + 60, 0, 0, 22, 22, SpriteRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, layer + 1);
                            break;
                        case 3:
                            SpriteRenderer.queueSubImage(5, x + 120 - (63 + 19), y + 320 - 140 - 19 - (this.game.rowsPerPage - 1) * 20 + 60, 0, 0, 22, 22, SpriteRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, layer + 1);
                            break;
                        case 4:
                            SpriteRenderer.queueSubImage(4, x + 120 - (63 + 19), y + 320 - 140 - 19 - (this.game.rowsPerPage - 1) * 20 + 40, 0, 0, 22, 22, SpriteRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, layer + 1);
                            break;
                        case 5:
                            SpriteRenderer.queueSubImage(0, x + 120 - (63 + 19), y + 320 - 140 - 19 - (this.game.rowsPerPage - 1) * 20 + 40, 0, 0, 22, 22, SpriteRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, layer + 1);
                            break;
                        case 6:
                            SpriteRenderer.queueSubImage(3, x + 120 - (63 + 19), y + 320 - 140 - 19 - (this.game.rowsPerPage - 1) * 20 + 20, 0, 0, 22, 22, SpriteRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, layer + 1);
                            SpriteRenderer.queueSubImage(43, x + 120 - (63 + 19), y + 320 - 140 - 19 - (this.game.rowsPerPage - 1) * 20 + 80, 0, 0, 14, 15, SpriteRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, layer + 1);
                            break;
                        case 7:
                            SpriteRenderer.queueSubImage(43, x + 120 - (63 + 19), y + 320 - 140 - 19 - (this.game.rowsPerPage - 1) * 20 + 40, 0, 0, 14, 15, SpriteRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, layer + 1);
                            break;
                        default:
                            break;
                    }

                    this.game.pageTotal = (byte) ((this.blockHelp.length - 1) / this.game.rowsPerPage + 1);
                    if (this.game.pageIndex >= this.game.pageTotal || this.game.pageIndex < 0) {
                        this.game.pageIndex = (byte) ((this.game.pageIndex + this.game.pageTotal) % this.game.pageTotal);
                    }

                    int start4 = this.game.pageIndex * this.game.rowsPerPage;
                    for (int i4 = 0; i4 < this.game.rowsPerPage && start4 + i4 < this.blockHelp.length; ++i4) {
                        SpriteRenderer.queueText(SpriteRenderer.TEXT, this.blockHelp[start4 + i4], x + 120 - (63 + 19) + 22, y + 320 - 140 - 19 - (this.game.rowsPerPage - 1) * 20 + i4 * 20, SpriteRenderer.ANCHOR_BOTTOM_LEFT, 0xffffff, layer + 1);
                    }
                    break;
                case 4:
                    SpriteRenderer.queueText(SpriteRenderer.TEXT, "规则介绍", x + 120, y + 61, SpriteRenderer.ANCHOR_BOTTOM_CENTER, 0xff8400, layer + 1);
                    this.game.pageTotal = (byte) ((this.ruleHelp.length - 1) / this.game.rowsPerPage + 1);
                    if (this.game.pageIndex >= this.game.pageTotal || this.game.pageIndex < 0) {
                        this.game.pageIndex = (byte) ((this.game.pageIndex + this.game.pageTotal) % this.game.pageTotal);
                    }

                    int start5 = this.game.pageIndex * this.game.rowsPerPage;
                    for (int i5 = 0; i5 < this.game.rowsPerPage && start5 + i5 < this.ruleHelp.length; ++i5) {
                        SpriteRenderer.queueText(SpriteRenderer.TEXT, this.ruleHelp[start5 + i5], x + 120 - (63 + 19), y + 320 - 140 - 19 - (this.game.rowsPerPage - 1) * 20 + i5 * 20, SpriteRenderer.ANCHOR_BOTTOM_LEFT, 0xffffff, layer + 1);
                    }
                    break;
                default:
                    break;
            }

            this.game.drawFrame(x + 120, y + 320 - 140, SpriteRenderer.ANCHOR_BOTTOM_CENTER, layer, 6, 0, true);
            SpriteRenderer.queueSubImage(24, x + 120 - 80, y + 160 - 60, 0, ((GameMIDlet.frameCount % 2 == 0) ? 0 : 35), 35, 35, SpriteRenderer.ANCHOR_VCENTER_RIGHT, (byte) 4, layer + 1);
            SpriteRenderer.queueSubImage(24, x + 120 + 80, y + 160 - 60, 0, ((GameMIDlet.frameCount % 2 == 0) ? 0 : 35), 35, 35, SpriteRenderer.ANCHOR_VCENTER_LEFT, (byte) 0, layer + 1);
            if (this.game.pageIndex < this.game.pageTotal - 1) {
                SpriteRenderer.queueSubImage(24, x + 120, y + 320 - 150, 0, ((GameMIDlet.frameCount % 2 == 0) ? 0 : 35), 35, 35, SpriteRenderer.ANCHOR_TOP_CENTER, (byte) 3, layer + 1);
            }

            this.drawSoftKeys("", "返回", layer + 2);
            if (this.softKeyTimers[0] > 0) {
                --this.softKeyTimers[0];
                if (this.softKeyTimers[0] == 0) {
                }
            }
            // Back returns to previousState, which is whichever menu opened help: the main menu or
            // the in-game menu.
            if (this.softKeyTimers[1] > 0) {
                --this.softKeyTimers[1];
                if (this.softKeyTimers[1] == 0) {
                    this.changeState(MainCanvas.previousState);
                }
            }
        }

    }

    /**
     * Two toggles side by side, picked with left and right. Entry 0 (left) flips
     * soundPlayer.soundEnabled and entry 1 (right) flips musicEnabled. Each toggle shows
     * settingFrames[0] when on and settingFrames[1] when off, and its label switches to the
     * highlighted frame ([2] or [4]) while selected.
     */
    private void drawSettingsScreen(Graphics graphics, int x, int y, int layer) {
        this.scrollBackground(38, x, y + 320, layer, 2);
        SpriteRenderer.queueImage(19, x + 120, y + 320 - SpriteRenderer.getGroupImage(19).getHeight() / 6 * MainCanvas.animFrame, SpriteRenderer.ANCHOR_TOP_LEFT, (byte) 0, layer);
        if (++MainCanvas.animFrame > 6) {
            MainCanvas.animFrame = 6;
            SpriteRenderer.queueShortRegion(20, x + 120, y + 41, this.game.renderer.titleFrames[2], SpriteRenderer.ANCHOR_BOTTOM_CENTER, (byte) 0, layer + 1);
            SpriteRenderer.queueByteRegion(23, x + 120 - 32, y + 130, (MainCanvas.soundPlayer.soundEnabled ? this.game.renderer.settingFrames[0] : this.game.renderer.settingFrames[1]), SpriteRenderer.ANCHOR_BOTTOM_CENTER, (byte) 0, layer + 1);
            SpriteRenderer.queueByteRegion(23, x + 120 + 32, y + 130, (MainCanvas.soundPlayer.musicEnabled ? this.game.renderer.settingFrames[0] : this.game.renderer.settingFrames[1]), SpriteRenderer.ANCHOR_BOTTOM_CENTER, (byte) 0, layer + 1);
            SpriteRenderer.queueByteRegion(23, x + 120 - 32, y + 135, ((MainCanvas.menuIndex == 0) ? this.game.renderer.settingFrames[2] : this.game.renderer.settingFrames[3]), SpriteRenderer.ANCHOR_BOTTOM_CENTER, (byte) 0, layer + 1);
            SpriteRenderer.queueByteRegion(23, x + 120 + 32, y + 135, ((MainCanvas.menuIndex == 1) ? this.game.renderer.settingFrames[4] : this.game.renderer.settingFrames[5]), SpriteRenderer.ANCHOR_BOTTOM_CENTER, (byte) 0, layer + 1);
            this.game.drawFrame(x + 120, y + 320 - 100, SpriteRenderer.ANCHOR_BOTTOM_CENTER, layer, 8, 0, true);
            this.drawSoftKeys("确定", "返回", layer + 2);
            if (this.softKeyTimers[0] > 0) {
                --this.softKeyTimers[0];
                if (this.softKeyTimers[0] == 0) {
                    switch (MainCanvas.menuIndex) {
                        case 0: {
                            MainCanvas.soundPlayer.soundEnabled = !MainCanvas.soundPlayer.soundEnabled;
                            // Turning sound on starts track 0 only when the settings screen was
                            // opened from the main menu. When it was opened from the in-game menu,
                            // no menu music starts.
                            if (MainCanvas.soundPlayer.soundEnabled) {
                                if (MainCanvas.previousState == STATE_MAIN_MENU) {
                                    MainCanvas.soundPlayer.play(0, -1);
                                }
                                break;
                            }
                            // Turning sound off closes the player outright instead of pausing it.
                            MainCanvas.soundPlayer.close();
                            break;
                        }
                        case 1: {
                            // Only the music flag changes here; nothing is started or stopped.
                            MainCanvas.soundPlayer.musicEnabled = !MainCanvas.soundPlayer.musicEnabled;
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
            // Back goes to previousState, so settings returns to whichever menu opened it, with
            // menuIndex reset by changeState.
            if (this.softKeyTimers[1] > 0) {
                --this.softKeyTimers[1];
                if (this.softKeyTimers[1] == 0) {
                    this.changeState(MainCanvas.previousState);
                }
            }
        }

    }

    /**
     * Mode selection with four entries; menuIndex becomes game.gameMode. Entry 0 goes through the
     * story confirmation, and entries 1..3 load directly.
     */
    public void drawModeSelect(Graphics graphics, int x, int y, int layer) {
        this.scrollBackground(38, x, y + 320, layer, 2);
        SpriteRenderer.queueImage(19, x + 120, y + 320 - SpriteRenderer.getGroupImage(19).getHeight() / 6 * MainCanvas.animFrame, SpriteRenderer.ANCHOR_TOP_LEFT, (byte) 0, layer);
        // A black band grows down from the top by 3 pixels per step, with a 1-pixel white line
        // under it. It is drawn before the increment, so it reaches 18 pixels at step 6.
        SpriteRenderer.queueFilledRect(SpriteRenderer.SHAPE_RECT, x, y, 240, 3 * MainCanvas.animFrame, true, SpriteRenderer.ANCHOR_TOP_LEFT, 0, layer);
        SpriteRenderer.queueFilledRect(SpriteRenderer.SHAPE_RECT, x, y + 3 * MainCanvas.animFrame, 240, 1, true, SpriteRenderer.ANCHOR_TOP_LEFT, 0xffffff, layer);
        if (++MainCanvas.animFrame > 6) {
            MainCanvas.animFrame = 6;
            SpriteRenderer.queueShortRegion(20, x + 120, y + 61, this.game.renderer.titleFrames[0], SpriteRenderer.ANCHOR_BOTTOM_CENTER, (byte) 0, layer + 1);
            for (int i = 0; i < 4; ++i) {
                SpriteRenderer.queueShortRegion(42, x + 120, y + 100 + i * 30, this.game.renderer.menuItemFrames[i], SpriteRenderer.ANCHOR_BOTTOM_CENTER, (byte) 0, layer + 1);
            }

            // A cursor arrow to the left of the selected row and a 1-pixel underline beneath it,
            // both placed 30 pixels per entry from y + 100.
            SpriteRenderer.queueSubImage(21, x + 120 - 40, y + 100 + MainCanvas.menuIndex * 30 - 3, 0, 0, 14, 11, SpriteRenderer.ANCHOR_BOTTOM_RIGHT, (byte) 0, layer + 1);
            SpriteRenderer.queueSubImage(21, x + 120, y + 100 + MainCanvas.menuIndex * 30 + 3, 11, 18, 92, 1, SpriteRenderer.ANCHOR_BOTTOM_CENTER, (byte) 0, layer + 1);
            this.game.drawFrame(x + 120, y + 320 - 100, SpriteRenderer.ANCHOR_BOTTOM_CENTER, layer, 7, 0, true);
            this.drawSoftKeys("确定", "返回", layer + 2);
            if (this.softKeyTimers[0] > 0) {
                --this.softKeyTimers[0];
                if (this.softKeyTimers[0] == 0) {
                    switch (MainCanvas.menuIndex) {
                        case 0: {
                            this.game.gameMode = (byte) MainCanvas.menuIndex;
                            this.changeState(STATE_CONFIRM_STORY);
                            break;
                        }
                        case 1:
                        case 2:
                        case 3: {
                            this.game.gameMode = (byte) MainCanvas.menuIndex;
                            this.changeState(STATE_LOADING);
                            break;
                        }
                        default:
                            break;
                    }

                    // level is zeroed for every choice after the state change. Loading only calls
                    // game.dispatch on later paints, so a new game starts from level 0 unless
                    // STATE_CONFIRM_STORY replaces it with game.lastLevel.
                    this.game.level = 0;
                }
            }
            if (this.softKeyTimers[1] > 0) {
                --this.softKeyTimers[1];
                if (this.softKeyTimers[1] == 0) {
                    this.changeState(STATE_MAIN_MENU);
                }
            }
            // scrolling tip text across the top of the screen
            int scrollX = x + 240 - GameMIDlet.frameCount * 6;
            this.game.drawWrappedText(this.modeTips[MainCanvas.menuIndex], scrollX, y, 0xfa6009, SpriteRenderer.ANCHOR_TOP_LEFT, layer, this.modeTips[MainCanvas.menuIndex].length());
            // The text is assumed to take about 18 pixels per character. A 30-character tip is
            // fully off the left edge once scrollX < -540, which happens at frameCount 131 (240 -
            // 131 * 6 = -546). frameCount is then reset, and the tip re-enters from the right
            // edge. The local scrollX hides the background field of the same name.
            if (scrollX < x - this.modeTips[MainCanvas.menuIndex].length() * 18) {
                GameMIDlet.frameCount = 0;
            }
        }
    }

    /**
     * Draws a horizontally looping strip along the bottom edge from two pieces of the same image:
     * the part from scrollX to the image's right edge at the screen's left, and the first scrollY
     * pixels at the screen's right. Both offsets advance by speed on each call and wrap at the
     * image width. With a 240-pixel-wide image the pieces meet exactly, and at speed 2 the loop
     * repeats every 120 calls.
     */
    private void scrollBackground(final int imageId, int x, int y, int layer, int speed) {
        this.scrollX += speed;
        SpriteRenderer.queueSubImage(imageId, x, y, this.scrollX, 0, SpriteRenderer.getGroupImage(imageId).getWidth() - this.scrollX, SpriteRenderer.getGroupImage(imageId).getHeight(), SpriteRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, layer);
        // The wrap is checked after queuing. The call that reaches the full width queues a
        // zero-width left piece and a full-width right piece, and both offsets then restart at 0.
        if (this.scrollX >= SpriteRenderer.getGroupImage(imageId).getWidth()) {
            this.scrollX = 0;
        }
        this.scrollY += speed;
        SpriteRenderer.queueSubImage(imageId, x + 240, y, 0, 0, this.scrollY, SpriteRenderer.getGroupImage(imageId).getHeight(), SpriteRenderer.ANCHOR_BOTTOM_RIGHT, (byte) 0, layer);
        if (this.scrollY >= SpriteRenderer.getGroupImage(imageId).getWidth()) {
            this.scrollY = 0;
        }
    }

    private void drawSprite(int spriteId, int x, int y, int layer) {
        SpriteRenderer.queueImage(spriteId, x, y, SpriteRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, layer);
    }

    /**
     * Soft-key buttons come from image 50. The face is a 45×45 cell taken from source x 45 while
     * that key's countdown runs and from 0 otherwise, with a fixed label cell on top (the left at
     * 0,46 and the right at 40,46). Only whether a label string is empty changes what is drawn, so
     * '确定' and '返回' produce the same graphics.
     */
    public void drawSoftKeys(final String left, final String right, final int layer) {
        if (!left.equals("")) {
            SpriteRenderer.queueSubImage(50, 0, 320, (this.softKeyTimers[0] > 0) ? 45 : 0, 0, 45, 45, SpriteRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, layer);
            SpriteRenderer.queueSubImage(50, 22, 320, 0, 46, 36, 16, SpriteRenderer.ANCHOR_BOTTOM_CENTER, (byte) 0, layer);
        }
        // The one text exception: a right label of '退出游戏' is drawn as orange text instead of the
        // button image.
        if (right.equals("退出游戏")) {
            SpriteRenderer.queueText(SpriteRenderer.TEXT, right, 235, 320, SpriteRenderer.ANCHOR_BOTTOM_RIGHT, 0xfa6009, layer);
        } else if (!right.equals("")) {
            SpriteRenderer.queueSubImage(50, 240, 320, (this.softKeyTimers[1] > 0) ? 45 : 0, 0, 45, 45, SpriteRenderer.ANCHOR_BOTTOM_RIGHT, (byte) 0, layer);
            SpriteRenderer.queueSubImage(50, 240 - 22, 320, 40, 46, 36, 16, SpriteRenderer.ANCHOR_BOTTOM_CENTER, (byte) 0, layer);
        }
    }

    /**
     * Text-only labels at the bottom corners in the given colour; an empty string draws nothing on
     * that side.
     */
    public void drawButtons(final String left, final String right, final int color, final int layer) {
        if (!left.equals("")) {
            SpriteRenderer.queueText(SpriteRenderer.TEXT, left, 5, 320, SpriteRenderer.ANCHOR_BOTTOM_LEFT, color, layer);
        }

        // A right label of '跳过' is replaced by a fixed image cell from image 50 instead of text.
        if (right.equals("跳过")) {
            SpriteRenderer.queueSubImage(50, 240, 320, 0, 62, 37, 18, SpriteRenderer.ANCHOR_BOTTOM_RIGHT, (byte) 0, layer);
        } else if (!right.equals("")) {
            SpriteRenderer.queueText(SpriteRenderer.TEXT, right, 235, 320, SpriteRenderer.ANCHOR_BOTTOM_RIGHT, color, layer);
        }
    }

    /**
     * Story crawl for STATE_STORY_START and STATE_STORY_END. The text starts at the bottom edge
     * and is drawn at layer, under two black bars at layer + 1 (the top 100 pixels and the bottom
     * 20), so it shows only in the band between them. Text and layout are rebuilt on every paint.
     */
    public void drawStory(Graphics graphics, int x, int y, int layer) {
        fillScreen(graphics, 0);
        SpriteRenderer.queueFilledRect(SpriteRenderer.SHAPE_RECT, x, y, 240, 100, true, SpriteRenderer.ANCHOR_TOP_LEFT, 0, layer + 1);
        SpriteRenderer.queueFilledRect(SpriteRenderer.SHAPE_RECT, x, y + 300, 240, 20, true, SpriteRenderer.ANCHOR_TOP_LEFT, 0, layer + 1);
        // changeState zeroes menuIndex, and the key handling of the story states never changes it,
        // so case 0 runs on every paint.
        switch (MainCanvas.menuIndex) {
            case 0:
                switch (MainCanvas.gameState) {
                    case STATE_STORY_START:
                        MainCanvas.storyText = this.game.stripMarkers("\u5f88\u4e45\u5f88\u4e45\u4ee5\u524d\u5728\u9065\u8fdc\u7684\u4e1c\u65b9\u6709\u7740\u4e00\u4e2a\u540d\u4e3a\u7f8e\u7f8e\u7267\u573a\u7684\u5730\u65b9\u2026\u2026\u8fd9\u5929\u98ce\u548c\u65e5\u4e3d\uff0c\u7f8e\u7f8e\u6b63\u5728\u7267\u573a\u91cc\u4e0e\u5c0f\u4f19\u4f34\u4eec\u5b09\u620f\u7740\uff0c\u53ef\u5e78\u798f\u7684\u753b\u9762\u603b\u662f\u90a3\u4e48\u77ed\u6682\u2026\u2026\u987f\u65f6\u95f4\u5929\u7a7a\u88ab\u4e4c\u4e91\u6240\u7b3c\u7f69\uff0c\u5de8\u5927\u7684\u9668\u77f3\u4e5f\u4ece\u5929\u800c\u964d\u3002\u7267\u573a\u77ac\u606f\u95f4\u88ab\u9ed1\u6697\u6240\u7b3c\u7f69\uff0c\u6b64\u65f6\u8fdc\u5904\u9690\u9690\u7ea6\u7ea6\u6709\u751f\u7269\u6c14\u52bf\u6c79\u6c79\u7684\u5411\u7267\u573a\u800c\u6765\uff0c\u4ed6\u4eec\u7a76\u7adf\u4e3a\u4f55\u76ee\u7684\uff0c\u800c\u7f8e\u7f8e\u548c\u5c0f\u4f19\u4f34\u4eec\u53c8\u5c06\u5982\u4f55\u9762\u5bf9\u8fd9\u80a1\u90aa\u6076\u52bf\u529b\uff0c\u6211\u4eec\u7684\u6545\u4e8b\u4e5f\u5c06\u4ece\u8fd9\u91cc\u5f00\u59cb\u2026\u2026");
                        MainCanvas.storyLines = this.game.parseMarkers("\u5f88\u4e45\u5f88\u4e45\u4ee5\u524d\u5728\u9065\u8fdc\u7684\u4e1c\u65b9\u6709\u7740\u4e00\u4e2a\u540d\u4e3a\u7f8e\u7f8e\u7267\u573a\u7684\u5730\u65b9\u2026\u2026\u8fd9\u5929\u98ce\u548c\u65e5\u4e3d\uff0c\u7f8e\u7f8e\u6b63\u5728\u7267\u573a\u91cc\u4e0e\u5c0f\u4f19\u4f34\u4eec\u5b09\u620f\u7740\uff0c\u53ef\u5e78\u798f\u7684\u753b\u9762\u603b\u662f\u90a3\u4e48\u77ed\u6682\u2026\u2026\u987f\u65f6\u95f4\u5929\u7a7a\u88ab\u4e4c\u4e91\u6240\u7b3c\u7f69\uff0c\u5de8\u5927\u7684\u9668\u77f3\u4e5f\u4ece\u5929\u800c\u964d\u3002\u7267\u573a\u77ac\u606f\u95f4\u88ab\u9ed1\u6697\u6240\u7b3c\u7f69\uff0c\u6b64\u65f6\u8fdc\u5904\u9690\u9690\u7ea6\u7ea6\u6709\u751f\u7269\u6c14\u52bf\u6c79\u6c79\u7684\u5411\u7267\u573a\u800c\u6765\uff0c\u4ed6\u4eec\u7a76\u7adf\u4e3a\u4f55\u76ee\u7684\uff0c\u800c\u7f8e\u7f8e\u548c\u5c0f\u4f19\u4f34\u4eec\u53c8\u5c06\u5982\u4f55\u9762\u5bf9\u8fd9\u80a1\u90aa\u6076\u52bf\u529b\uff0c\u6211\u4eec\u7684\u6545\u4e8b\u4e5f\u5c06\u4ece\u8fd9\u91cc\u5f00\u59cb\u2026\u2026");
                        break;
                    case STATE_STORY_END:
                        MainCanvas.storyText = this.game.stripMarkers("\u968f\u7740\u6cb3\u87f9\u738b\u7684\u5012\u4e0b\uff0c\u7b3c\u7f69\u5728\u7f8e\u7f8e\u7267\u573a\u7684\u4e4c\u4e91\u4e5f\u6e10\u6e10\u7684\u6563\u53bb\u4e86\u3002\u7f8e\u7f8e\u548c\u5c0f\u4f19\u4f34\u4eec\u7ec8\u4e8e\u901a\u8fc7\u4e86\u81ea\u5df1\u7684\u52aa\u529b\u51fb\u8d25\u8fd9\u80a1\u90aa\u6076\u52bf\u529b\u3002\u751f\u673a\u76ce\u7136\u7684\u4e00\u5e55\u7ec8\u4e8e\u518d\u4e00\u6b21\u5c55\u73b0\u5728\u7f8e\u7f8e\u7267\u573a\u4e4b\u4e2d\u3002\u4e0d\u8fc7\u6cb3\u87f9\u738b\u6700\u540e\u8bf4\u7684\u90a3\u53e5\uff1a\u201c\u53ea\u8981\u54ea\u91cc\u8fd8\u8574\u542b\u7740\u618e\u6068\u4e0e\u8d2a\u5a6a\uff0c\u6211\u5c31\u8fd8\u4f1a\u518d\u6b21\u5f97\u5230\u91cd\u751f\u201d\u662f\u5426\u5728\u6697\u793a\u7740\u6211\u4eec\u4ec0\u4e48\u5462\u2026\u2026");
                        MainCanvas.storyLines = this.game.parseMarkers("\u968f\u7740\u6cb3\u87f9\u738b\u7684\u5012\u4e0b\uff0c\u7b3c\u7f69\u5728\u7f8e\u7f8e\u7267\u573a\u7684\u4e4c\u4e91\u4e5f\u6e10\u6e10\u7684\u6563\u53bb\u4e86\u3002\u7f8e\u7f8e\u548c\u5c0f\u4f19\u4f34\u4eec\u7ec8\u4e8e\u901a\u8fc7\u4e86\u81ea\u5df1\u7684\u52aa\u529b\u51fb\u8d25\u8fd9\u80a1\u90aa\u6076\u52bf\u529b\u3002\u751f\u673a\u76ce\u7136\u7684\u4e00\u5e55\u7ec8\u4e8e\u518d\u4e00\u6b21\u5c55\u73b0\u5728\u7f8e\u7f8e\u7267\u573a\u4e4b\u4e2d\u3002\u4e0d\u8fc7\u6cb3\u87f9\u738b\u6700\u540e\u8bf4\u7684\u90a3\u53e5\uff1a\u201c\u53ea\u8981\u54ea\u91cc\u8fd8\u8574\u542b\u7740\u618e\u6068\u4e0e\u8d2a\u5a6a\uff0c\u6211\u5c31\u8fd8\u4f1a\u518d\u6b21\u5f97\u5230\u91cd\u751f\u201d\u662f\u5426\u5728\u6697\u793a\u7740\u6211\u4eec\u4ec0\u4e48\u5462\u2026\u2026");
                        break;
                    default:
                        break;
                }
                // Characters per 220-px line; with charWidth 12 that is 18. lineTotal is the
                // resulting number of lines, rounded up: 150 entries give 9 lines.
                this.game.itemsPerLine = (byte) (220 / MainCanvas.charWidth);
                this.game.lineTotal = (byte) (MainCanvas.storyText.length / this.game.itemsPerLine + ((MainCanvas.storyText.length % this.game.itemsPerLine == 0) ? 0 : 1));
                // Making the rows per page equal to the line count puts the whole text on one
                // page, which is why pageTotal is 1 and page 0 is the only page.
                this.game.rowsPerPage = this.game.lineTotal;
                this.game.pageTotal = 1;
                // rowsPerPage keeps this line count after the story ends. Help, about and ranking
                // set their own value in changeState, but the exit screens reuse whatever is left.
                this.game.pageIndex = 0;
                break;
            default:
                break;
        }
        this.game.drawLines(MainCanvas.storyText, MainCanvas.storyLines, this.game.itemsPerLine, this.game.lineTotal, this.game.rowsPerPage, this.game.pageTotal, this.game.pageIndex, x + 10, y + 320, SpriteRenderer.ANCHOR_TOP_LEFT, 0xfa6009, layer, -2);
        // the text scrolls up; once it has left the screen the story is skipped
        if (y + 320 + this.game.lineTotal * 20 - 2 * GameMIDlet.frameCount < 100) {
            this.keyPressed(KEY_SOFT_RIGHT);
        }

        // This is only a label; the skip itself is the right soft key handled in keyPressed.
        SpriteRenderer.queueText(SpriteRenderer.TEXT, "跳过", x + 240, y + 320, SpriteRenderer.ANCHOR_BOTTOM_RIGHT, 0xff8400, layer + 1);
    }

    /**
     * Yes/no prompt over the panel background. type picks the question: 0 continue, 1 return to
     * the main menu, 2 continue the saved story, 3 restart over the save. menuIndex 0 is yes and 1
     * is no, and the cursor moves one font height per index. The answer is read in keyPressed, not
     * here.
     */
    public void drawConfirmPrompt(Graphics graphics, int x, int y, int layer, int type) {
        this.scrollBackground(38, x, y + 320, layer, 2);
        SpriteRenderer.queueImage(19, x + 120, y + 320 - SpriteRenderer.getGroupImage(19).getHeight() / 6 * MainCanvas.animFrame, SpriteRenderer.ANCHOR_TOP_LEFT, (byte) 0, layer);
        // Size passed to drawFrame. The two-line question of type 3 raises it from 4 to 5.
        int frameSize = 4;
        if (++MainCanvas.animFrame > 6) {
            MainCanvas.animFrame = 6;
            switch (type) {
                case 0:
                    SpriteRenderer.queueText(SpriteRenderer.TEXT, "是否继续挑战？", x + 120, y + 160 - fontHeight, SpriteRenderer.ANCHOR_BOTTOM_CENTER, 0xfa6009, layer + 1);
                    break;
                case 1:
                    SpriteRenderer.queueText(SpriteRenderer.TEXT, "是否返回主菜单？", x + 120, y + 160 - fontHeight, SpriteRenderer.ANCHOR_BOTTOM_CENTER, 0xfa6009, layer + 1);
                    break;
                case 2:
                    SpriteRenderer.queueText(SpriteRenderer.TEXT, "继续挑战吗？", x + 120, y + 160 - fontHeight, SpriteRenderer.ANCHOR_BOTTOM_CENTER, 0xfa6009, layer + 1);
                    break;
                case 3:
                    SpriteRenderer.queueText(SpriteRenderer.TEXT, "重新挑战将覆盖原存档", x + 120, y + 160 - fontHeight * 2, SpriteRenderer.ANCHOR_BOTTOM_CENTER, 0xfa6009, layer + 1);
                    SpriteRenderer.queueText(SpriteRenderer.TEXT, "确定重新挑战吗？", x + 120, y + 160 - fontHeight, SpriteRenderer.ANCHOR_BOTTOM_CENTER, 0xfa6009, layer + 1);
                    frameSize = 5;
                    break;
                default:
                    break;
            }
            SpriteRenderer.queueText(SpriteRenderer.TEXT, "是", x + 120, y + 160 + fontHeight, SpriteRenderer.ANCHOR_BOTTOM_CENTER, 0xfa6009, layer + 1);
            SpriteRenderer.queueText(SpriteRenderer.TEXT, "否", x + 120, y + 160 + fontHeight * 2, SpriteRenderer.ANCHOR_BOTTOM_CENTER, 0xfa6009, layer + 1);
            SpriteRenderer.queueSubImage(21, x + 120 - 15, y + 160 + fontHeight + MainCanvas.menuIndex * fontHeight - 3, 0, 0, 14, 11, SpriteRenderer.ANCHOR_BOTTOM_RIGHT, (byte) 0, layer + 1);
            this.game.drawFrame(x + 120, y + 320 - 100, SpriteRenderer.ANCHOR_BOTTOM_CENTER, layer, frameSize, 0, true);
        }
    }

    /**
     * Canvas paint callback. Routines that draw straight to the Graphics (fillScreen, drawImage,
     * splash.draw, game.paint) run during the switch, and queued entries are rendered afterwards
     * by flushSprites. Queued sprites therefore land on top of anything drawn directly in the same
     * paint.
     */
    protected void paint(final Graphics graphics) {
        graphics.setFont(MainCanvas.smallFont);
        switch (MainCanvas.gameState) {
            case STATE_SPLASH: {
                this.splash.draw(graphics);
                break;
            }
            case STATE_OPENING: {
                this.drawOpeningSplash(graphics, 0, 0, 10);
                break;
            }
            case STATE_LOGO_1: {
                this.drawIntro(graphics, STATE_LOGO_1);
                break;
            }
            case STATE_LOGO_3: {
                this.drawIntro(graphics, STATE_LOGO_3);
                break;
            }
            case STATE_LOGO_2: {
                this.drawIntro(graphics, STATE_LOGO_2);
                break;
            }
            case STATE_SOUND_PROMPT: {
                this.drawSoundPrompt(graphics, 0, 0, 10);
                break;
            }
            case STATE_MAIN_MENU: {
                this.drawMainMenu(graphics, 0, 0, 10);
                break;
            }
            case STATE_RANKING: {
                this.drawRankingScreen(graphics, 0, 0, 10);
                break;
            }
            case STATE_HELP: {
                this.drawHelpScreen(graphics, 0, 0, 10);
                break;
            }
            case STATE_ABOUT: {
                this.drawCreditsScreen(graphics, 0, 0, 10);
                break;
            }
            case STATE_SETTINGS: {
                this.drawSettingsScreen(graphics, 0, 0, 10);
                break;
            }
            case STATE_EXIT: {
                this.drawOptionList(graphics, 0, 0, 10);
                break;
            }
            case STATE_LOADING:
            case STATE_UNLOADING: {
                this.drawLoadingScreen(graphics, 0, 0, 10);
                break;
            }
            case STATE_MODE_SELECT: {
                this.drawModeSelect(graphics, 0, 0, 10);
                break;
            }
            // Play advances inside paint: one updateGame step, then the board is drawn. Game speed
            // therefore follows the repaint rate.
            case STATE_GAME: {
                this.game.updateGame();
                this.game.paint(graphics);
                break;
            }
            // The board is painted but not updated, so play stays frozen behind the in-game menu
            // queued at layer 102.
            case STATE_GAME_MENU: {
                this.game.paint(graphics);
                this.drawGameMenu(graphics, 0, 0, 102);
                break;
            }
            case STATE_CONTINUE: {
                this.drawConfirmPrompt(graphics, 0, 0, 10, 0);
                break;
            }
            case STATE_PAUSE:
            case STATE_INTERRUPTED: {
                // Only STATE_PAUSE with savedState equal to STATE_GAME draws the board under the
                // box. Every other case gets a full-screen fill at layer 100. The box, its label
                // and the resume cell use layer 103, so they sort above both.
                if (MainCanvas.gameState == STATE_PAUSE && this.savedState == STATE_GAME) {
                    this.game.paint(graphics);
                } else {
                    SpriteRenderer.queueFilledRect(SpriteRenderer.SHAPE_RECT, 0, 0, 240, 320, true, SpriteRenderer.ANCHOR_TOP_LEFT, 0xe49595, 100);
                }
                this.game.drawFrame(120, 179, SpriteRenderer.ANCHOR_BOTTOM_CENTER, 103, 1, 0, false);
                SpriteRenderer.queueText(SpriteRenderer.TEXT, "暂停", 120, 160, SpriteRenderer.ANCHOR_BOTTOM_CENTER, 0xffffff, 103);
                SpriteRenderer.queueSubImage(50, 240, 320, 39, 62, 35, 18, SpriteRenderer.ANCHOR_BOTTOM_RIGHT, (byte) 0, 103);
                break;
            }
            case STATE_STORY_START:
            case STATE_STORY_END: {
                this.drawStory(graphics, 0, 0, 10);
                break;
            }
            case STATE_CONFIRM_MENU: {
                this.drawConfirmPrompt(graphics, 0, 0, 10, 1);
                break;
            }
            case STATE_CONFIRM_STORY: {
                this.drawConfirmPrompt(graphics, 0, 0, 10, 2);
                break;
            }
            case STATE_CONFIRM_RESTART: {
                this.drawConfirmPrompt(graphics, 0, 0, 10, 3);
                break;
            }
            case STATE_MORE_GAMES: {
                this.drawExitPrompt(graphics, 0, 0, 10);
                break;
            }
            default: {
                break;
            }
        }
        // Rendering happens once, after the state's routine has queued everything for this paint.
        this.flushSprites(graphics);
    }

    /**
     * Renders the queue in layer order, then empties it by zeroing queuedCount. Each paint
     * therefore starts from an empty queue, and nothing queued earlier is drawn twice.
     */
    private void flushSprites(Graphics graphics) {
        this.sortSprites();
        for (int i = 0; i < SpriteRenderer.queuedCount; ++i) {
            SpriteRenderer.renderEntry(graphics, SpriteRenderer.queuedSlots[i]);
        }
        SpriteRenderer.queuedCount = 0;
    }

    // insertion sort of the queued draw entries by their layer
    private void sortSprites() {
        int first = 0;
        for (int i = 1; i < SpriteRenderer.queuedCount; ++i) {
            // Comparisons are strict, so entries on the same layer keep their queue order (a
            // stable sort), and a later-queued entry draws over an earlier one. Only slot numbers
            // move; SpriteRenderer.layer is looked up by slot.
            if (SpriteRenderer.layer[SpriteRenderer.queuedSlots[i]] < SpriteRenderer.layer[SpriteRenderer.queuedSlots[i - 1]]) {
                final int key = SpriteRenderer.queuedSlots[i];
                int j = i - 1;
                // The first shift needs no test because slot i is already known to sort before
                // slot i - 1. Example with layers [10, 11, 10]: at i = 2 the 10 shifts past the
                // 11, stops before the first 10, and the result is [10, 10, 11] with the two 10s
                // in their original order.
                do {
                    SpriteRenderer.queuedSlots[j + 1] = SpriteRenderer.queuedSlots[j];
                } while (--j >= 0 && SpriteRenderer.layer[key] < SpriteRenderer.layer[SpriteRenderer.queuedSlots[j]]);
                SpriteRenderer.queuedSlots[j + 1] = key;
            }
        }
    }

    private void drawEmpty(Graphics graphics, int x, int y) {
    }

    /**
     * Key handling per state. On the menu screens most keys only change menuIndex or pageIndex or
     * arm a soft-key countdown, and the matching draw routine performs the state change. The
     * prompts, exit screens, story screens, pause and interrupt act at once. Several states return
     * early while animFrame is below 6, so nothing can be chosen before the panel arrives.
     */
    public void keyPressed(final int keyCode) {
        switch (MainCanvas.gameState) {
            case STATE_SPLASH: {
                // Only the splash screen's sound question reacts to keys. The right soft key turns
                // sound and music off, the confirm keys turn both on, and either answer clears
                // askSound. Unlike STATE_SOUND_PROMPT, no music is started here.
                if (this.splash.askSound) {
                    switch (keyCode) {
                        case KEY_SOFT_RIGHT: {
                            MainCanvas.soundPlayer.soundEnabled = false;
                            MainCanvas.soundPlayer.musicEnabled = false;
                            this.splash.askSound = false;
                            break;
                        }
                        case KEY_SOFT_LEFT:
                        case KEY_FIRE:
                        case KEY_5: {
                            MainCanvas.soundPlayer.soundEnabled = true;
                            MainCanvas.soundPlayer.musicEnabled = true;
                            this.splash.askSound = false;
                            break;
                        }
                        default:
                            break;
                    }
                }
                break;
            }
            case STATE_OPENING: {
                // Keys are ignored until the opening screen has been painted more than five times,
                // which is when drawOpeningSplash starts blinking its prompt image. Leaving calls
                // SpriteRenderer.clearAllImages before the switch to the main menu.
                if (MainCanvas.menuIndex > 5) {
                    SpriteRenderer.clearAllImages();
                    this.changeState(STATE_MAIN_MENU);
                }
                break;
            }
            // Any key moves on, including the code 100 that drawIntro sends after 20 paints.
            // LOGO_1 leads to LOGO_2, LOGO_2 to LOGO_3, and LOGO_3 to the sound prompt.
            case STATE_LOGO_1: {
                this.changeState(STATE_LOGO_2);
                break;
            }
            case STATE_LOGO_3: {
                this.changeState(STATE_SOUND_PROMPT);
                break;
            }
            case STATE_LOGO_2: {
                this.changeState(STATE_LOGO_3);
                break;
            }
            // Both answers go to the opening screen. The confirm keys also start track 0 at once;
            // the right soft key leaves both sound flags off.
            case STATE_SOUND_PROMPT: {
                switch (keyCode) {
                    case KEY_SOFT_RIGHT: {
                        MainCanvas.soundPlayer.soundEnabled = false;
                        MainCanvas.soundPlayer.musicEnabled = false;
                        this.changeState(STATE_OPENING);
                        break;
                    }
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                    case KEY_5: {
                        MainCanvas.soundPlayer.soundEnabled = true;
                        MainCanvas.soundPlayer.musicEnabled = true;
                        MainCanvas.soundPlayer.play(0, -1);
                        this.changeState(STATE_OPENING);
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case STATE_MAIN_MENU: {
                // Input waits for the slide-in. Soft keys only arm countdowns, which drawMainMenu
                // acts on.
                if (MainCanvas.animFrame < 6) {
                    return;
                }
                // The seven entries form a 3-column grid: positions 0 to 2 on row 0, 3 to 5 on row
                // 1 and 6 alone on row 2. Left and right step through 0 to 6 with wrap-around.
                // Every move restarts the tip scroll (frameCount 0) and the icon bounce
                // (blinkTimer 4).
                switch (keyCode) {
                    case KEY_SOFT_RIGHT: {
                        this.softKeyTimers[1] = 2;
                        break;
                    }
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                    case KEY_5: {
                        this.softKeyTimers[0] = 2;
                        break;
                    }
                    case KEY_RIGHT:
                    case KEY_6: {
                        if (++MainCanvas.menuIndex > 6) {
                            MainCanvas.menuIndex = 0;
                        }
                        GameMIDlet.frameCount = 0;
                        this.blinkTimer = 4;
                        break;
                    }
                    case KEY_LEFT:
                    case KEY_4: {
                        if (--MainCanvas.menuIndex < 0) {
                            MainCanvas.menuIndex = 6;
                        }
                        GameMIDlet.frameCount = 0;
                        this.blinkTimer = 4;
                        break;
                    }
                    case KEY_DOWN:
                    case KEY_8: {
                        // Down adds a row and lands on 6 from any cell past 5: 0 → 3, 3 → 6, 4 → 7
                        // → 6. From 6 it does nothing.
                        if (MainCanvas.menuIndex < 6) {
                            MainCanvas.menuIndex += 3;
                            if (MainCanvas.menuIndex > 5) {
                                MainCanvas.menuIndex = 6;
                            }
                            GameMIDlet.frameCount = 0;
                            this.blinkTimer = 4;
                        }
                        break;
                    }
                    case KEY_UP:
                    case KEY_2: {
                        // The test holds for every index from 0 to 6, so up always moves: 6 → 3, 3
                        // → 0, and 0, 1 or 2 go below zero and land on 6.
                        if (MainCanvas.menuIndex >= 0) {
                            MainCanvas.menuIndex -= 3;
                            if (MainCanvas.menuIndex < 0) {
                                MainCanvas.menuIndex = 6;
                            }
                            GameMIDlet.frameCount = 0;
                            this.blinkTimer = 4;
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case STATE_RANKING: {
                switch (keyCode) {
                    case KEY_SOFT_RIGHT: {
                        this.softKeyTimers[1] = 2;
                        break;
                    }
                    case KEY_RIGHT:
                    case KEY_6: {
                        // Tabs wrap over 0 to 2, and each switch returns to page 0.
                        if (++MainCanvas.menuIndex > 2) {
                            MainCanvas.menuIndex = 0;
                            this.game.pageTotal = (byte) (this.game.lineTotal / this.game.rowsPerPage + ((this.game.lineTotal % this.game.rowsPerPage == 0) ? 0 : 1));
                        }
                        this.game.pageIndex = 0;
                        break;
                    }
                    case KEY_LEFT:
                    case KEY_4: {
                        if (--MainCanvas.menuIndex < 0) {
                            MainCanvas.menuIndex = 2;
                        }
                        if (MainCanvas.menuIndex == 0) {
                            this.game.pageTotal = (byte) (this.game.lineTotal / this.game.rowsPerPage + ((this.game.lineTotal % this.game.rowsPerPage == 0) ? 0 : 1));
                        }
                        this.game.pageIndex = 0;
                        break;
                    }
                    case KEY_DOWN:
                    case KEY_8: {
                        // Down stops at the last page and up stops at the first; neither wraps.
                        // pageTotal is the value computed by the last paint.
                        if (++this.game.pageIndex > this.game.pageTotal - 1) {
                            this.game.pageIndex = (byte) (this.game.pageTotal - 1);
                        }
                        break;
                    }
                    case KEY_UP:
                    case KEY_2: {
                        if (--this.game.pageIndex < 0) {
                            this.game.pageIndex = 0;
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case STATE_HELP: {
                switch (keyCode) {
                    case KEY_SOFT_RIGHT: {
                        this.softKeyTimers[1] = 2;
                        break;
                    }
                    case KEY_RIGHT:
                    case KEY_6: {
                        // Tabs wrap over 0 to 4, and pageIndex returns to 0 so each tab opens at
                        // its first page. The pageTotal set here for tab 0 comes from lineTotal
                        // and rowsPerPage as left by the last paint.
                        if (++MainCanvas.menuIndex > 4) {
                            MainCanvas.menuIndex = 0;
                            this.game.pageTotal = (byte) (this.game.lineTotal / this.game.rowsPerPage + ((this.game.lineTotal % this.game.rowsPerPage == 0) ? 0 : 1));
                        }
                        this.game.pageIndex = 0;
                        break;
                    }
                    case KEY_LEFT:
                    case KEY_4: {
                        if (--MainCanvas.menuIndex < 0) {
                            MainCanvas.menuIndex = 4;
                        }
                        if (MainCanvas.menuIndex == 0) {
                            this.game.pageTotal = (byte) (this.game.lineTotal / this.game.rowsPerPage + ((this.game.lineTotal % this.game.rowsPerPage == 0) ? 0 : 1));
                        }
                        this.game.pageIndex = 0;
                        break;
                    }
                    case KEY_DOWN:
                    case KEY_8: {
                        if (++this.game.pageIndex > this.game.pageTotal - 1) {
                            this.game.pageIndex = (byte) (this.game.pageTotal - 1);
                        }
                        break;
                    }
                    case KEY_UP:
                    case KEY_2: {
                        if (--this.game.pageIndex < 0) {
                            this.game.pageIndex = 0;
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case STATE_ABOUT: {
                switch (keyCode) {
                    case KEY_SOFT_RIGHT: {
                        this.softKeyTimers[1] = 2;
                        break;
                    }
                    case KEY_DOWN:
                    case KEY_8: {
                        if (++this.game.pageIndex > this.game.pageTotal - 1) {
                            this.game.pageIndex = (byte) (this.game.pageTotal - 1);
                        }
                        break;
                    }
                    case KEY_UP:
                    case KEY_2: {
                        if (--this.game.pageIndex < 0) {
                            this.game.pageIndex = 0;
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case STATE_SETTINGS: {
                if (MainCanvas.animFrame < 6) {
                    return;
                }
                switch (keyCode) {
                    case KEY_SOFT_RIGHT: {
                        this.softKeyTimers[1] = 2;
                        break;
                    }
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                    case KEY_5: {
                        this.softKeyTimers[0] = 2;
                        break;
                    }
                    case KEY_RIGHT:
                    case KEY_6: {
                        // Left and right swap between the two toggles, wrapping over 0 and 1.
                        if (++MainCanvas.menuIndex > 1) {
                            MainCanvas.menuIndex = 0;
                        }
                        break;
                    }
                    case KEY_LEFT:
                    case KEY_4: {
                        if (--MainCanvas.menuIndex < 0) {
                            MainCanvas.menuIndex = 1;
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            // No animFrame guard, since this screen has no slide-in. The right soft key goes back
            // to the main menu at once, without the countdown.
            case STATE_EXIT: {
                switch (keyCode) {
                    case KEY_SOFT_RIGHT: {
                        this.changeState(STATE_MAIN_MENU);
                        break;
                    }
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                    case KEY_5: {
                        this.changeState(STATE_MORE_GAMES);
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case STATE_MODE_SELECT: {
                // Up and down wrap over the four modes and restart the tip scroll for the newly
                // selected mode.
                if (MainCanvas.animFrame < 6) {
                    return;
                }
                switch (keyCode) {
                    case KEY_SOFT_RIGHT: {
                        this.softKeyTimers[1] = 2;
                        break;
                    }
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                    case KEY_5: {
                        this.softKeyTimers[0] = 2;
                        break;
                    }
                    case KEY_DOWN:
                    case KEY_8: {
                        if (++MainCanvas.menuIndex > 3) {
                            MainCanvas.menuIndex = 0;
                        }
                        GameMIDlet.frameCount = 0;
                        break;
                    }
                    case KEY_UP:
                    case KEY_2: {
                        if (--MainCanvas.menuIndex < 0) {
                            MainCanvas.menuIndex = 3;
                        }
                        GameMIDlet.frameCount = 0;
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case STATE_GAME: {
                // While playing, every key goes to GameScreen.
                this.game.handleKeyPress(keyCode);
                break;
            }
            case STATE_GAME_MENU: {
                if (MainCanvas.animFrame < 6) {
                    return;
                }
                // Four entries wrapping over 0 to 3. Confirm and back are deferred through the
                // countdown, as on the other menus.
                switch (keyCode) {
                    case KEY_SOFT_RIGHT: {
                        this.softKeyTimers[1] = 2;
                        break;
                    }
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                    case KEY_5: {
                        this.softKeyTimers[0] = 2;
                        break;
                    }
                    case KEY_DOWN:
                    case KEY_8: {
                        if (++MainCanvas.menuIndex > 3) {
                            MainCanvas.menuIndex = 0;
                        }
                        break;
                    }
                    case KEY_UP:
                    case KEY_2: {
                        if (--MainCanvas.menuIndex < 0) {
                            MainCanvas.menuIndex = 3;
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case STATE_CONTINUE: {
                if (MainCanvas.animFrame < 6) {
                    return;
                }
                switch (keyCode) {
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                    case KEY_5: {
                        // Yes starts loading a new run with score 0. level is reset for every mode
                        // except gameMode 0, which keeps its level. No returns to mode selection.
                        switch (MainCanvas.menuIndex) {
                            case 0: {
                                this.changeState(STATE_LOADING);
                                if (this.game.gameMode != 0) {
                                    this.game.level = 0;
                                }
                                this.game.score = 0;
                                break;
                            }
                            case 1: {
                                this.changeState(STATE_MODE_SELECT);
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    case KEY_DOWN:
                    case KEY_8: {
                        if (++MainCanvas.menuIndex > 1) {
                            MainCanvas.menuIndex = 0;
                        }
                        break;
                    }
                    case KEY_UP:
                    case KEY_2: {
                        if (--MainCanvas.menuIndex < 0) {
                            MainCanvas.menuIndex = 1;
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case STATE_PAUSE: {
                switch (keyCode) {
                    // Resumes play by assigning gameState directly instead of calling changeState,
                    // so counters and previousState stay as they were, and resumes the sound
                    // player.
                    case KEY_SOFT_RIGHT: {
                        MainCanvas.gameState = STATE_GAME;
                        this.paused = false;
                        MainCanvas.soundPlayer.resume();
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case STATE_STORY_START: {
                switch (keyCode) {
                    case KEY_SOFT_RIGHT: {
                        // The right soft key, which drawStory also sends when the crawl ends,
                        // moves on to STATE_LOADING.
                        this.changeState(STATE_LOADING);
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case STATE_STORY_END: {
                switch (keyCode) {
                    case KEY_SOFT_RIGHT: {
                        // After the ending the game unloads. drawLoadingScreen then sees
                        // STATE_STORY_END in previousState and opens mode selection.
                        this.changeState(STATE_UNLOADING);
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case STATE_CONFIRM_MENU: {
                switch (keyCode) {
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                    case KEY_5: {
                        // Yes unloads the game, after which drawLoadingScreen opens the main menu.
                        // No returns to previousState, the in-game menu that asked.
                        switch (MainCanvas.menuIndex) {
                            case 0: {
                                this.changeState(STATE_UNLOADING);
                                break;
                            }
                            case 1: {
                                this.changeState(MainCanvas.previousState);
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    case KEY_DOWN:
                    case KEY_8: {
                        if (++MainCanvas.menuIndex > 1) {
                            MainCanvas.menuIndex = 0;
                        }
                        break;
                    }
                    case KEY_UP:
                    case KEY_2: {
                        if (--MainCanvas.menuIndex < 0) {
                            MainCanvas.menuIndex = 1;
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case STATE_CONFIRM_STORY: {
                switch (keyCode) {
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                    case KEY_5: {
                        switch (MainCanvas.menuIndex) {
                            case 0: {
                                // Yes continues from game.lastLevel. A saved level other than 0
                                // loads directly and clears welcomePending; level 0 starts with
                                // the opening story. No asks for a restart over the save.
                                this.game.level = this.game.lastLevel;
                                if (this.game.level != 0) {
                                    this.game.welcomePending = false;
                                }
                                this.changeState(this.game.level != 0 ? STATE_LOADING : STATE_STORY_START);
                                break;
                            }
                            case 1: {
                                this.changeState(STATE_CONFIRM_RESTART);
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    case KEY_DOWN:
                    case KEY_8: {
                        if (++MainCanvas.menuIndex > 1) {
                            MainCanvas.menuIndex = 0;
                        }
                        break;
                    }
                    case KEY_UP:
                    case KEY_2: {
                        if (--MainCanvas.menuIndex < 0) {
                            MainCanvas.menuIndex = 1;
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case STATE_CONFIRM_RESTART: {
                switch (keyCode) {
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                    case KEY_5: {
                        switch (MainCanvas.menuIndex) {
                            case 0: {
                                // Yes replays the opening story with game.level still at the 0 set
                                // by mode selection. No goes back to previousState, the
                                // STATE_CONFIRM_STORY prompt.
                                this.changeState(STATE_STORY_START);
                                break;
                            }
                            case 1: {
                                this.changeState(MainCanvas.previousState);
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    case KEY_DOWN:
                    case KEY_8: {
                        if (++MainCanvas.menuIndex > 1) {
                            MainCanvas.menuIndex = 0;
                        }
                        break;
                    }
                    case KEY_UP:
                    case KEY_2: {
                        if (--MainCanvas.menuIndex < 0) {
                            MainCanvas.menuIndex = 1;
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case STATE_INTERRUPTED: {
                switch (keyCode) {
                    case KEY_SOFT_RIGHT: {
                        // Restores the saved state directly, without changeState. Returning to any
                        // state except STATE_GAME restarts track 0; a return to play makes no
                        // sound call here.
                        MainCanvas.gameState = this.savedState;
                        this.paused = false;
                        if (MainCanvas.gameState != STATE_GAME) {
                            MainCanvas.soundPlayer.play(0, -1);
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case STATE_MORE_GAMES: {
                switch (keyCode) {
                    case KEY_SOFT_RIGHT: {
                        // The right soft key quits. Confirm opens GameMIDlet's URL first and then
                        // quits.
                        MainCanvas.soundPlayer.close();
                        GameMIDlet.quit();
                        break;
                    }
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                    case KEY_5: {
                        GameMIDlet.instance.openUrl();
                        GameMIDlet.quit();
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }
    }

    public void keyReleased(final int keyCode) {
    }

    /**
     * Canvas callback for the canvas becoming visible. Its body is identical to hideNotify, so
     * both showing and hiding the canvas land in STATE_INTERRUPTED, which only the right soft key
     * leaves. Start-up states (below 0) are left alone.
     */
    public void showNotify() {
        if (MainCanvas.gameState < 0) {
            return;
        }
        MainCanvas.soundPlayer.stop();
        // savedState is captured only on the first notification. Without this check, a second one
        // while paused would save STATE_INTERRUPTED itself, and the resume key would only ever
        // return to the interrupted screen.
        if (!this.paused) {
            this.savedState = MainCanvas.gameState;
        }
        this.paused = true;
        MainCanvas.gameState = STATE_INTERRUPTED;
    }

    /**
     * Canvas callback for the canvas being hidden. It stops sound, remembers the state once and
     * shows the interrupted screen, exactly as showNotify does.
     */
    public void hideNotify() {
        if (MainCanvas.gameState < 0) {
            return;
        }
        MainCanvas.soundPlayer.stop();
        if (!this.paused) {
            this.savedState = MainCanvas.gameState;
        }
        this.paused = true;
        MainCanvas.gameState = STATE_INTERRUPTED;
    }

    /**
     * Fills the whole 240×320 area directly, so the fill sits under everything queued in the same
     * paint.
     */
    public void fillScreen(final Graphics graphics, final int color) {
        graphics.setColor(color);
        graphics.fillRect(0, 0, 240, 320);
    }

    /**
     * Every screen switch goes through here except the pause and interrupt resumes. It records the
     * old state and resets every per-screen counter, so the new screen replays its slide-in from
     * step 0 with no pending soft-key action and a fresh tip or story scroll. It then sets paging
     * defaults for the list screens.
     */
    public void changeState(final byte newState) {
        MainCanvas.previousState = MainCanvas.gameState;
        MainCanvas.gameState = newState;
        MainCanvas.menuIndex = 0;
        MainCanvas.animFrame = 0;
        MainCanvas.tickCounter = 0;
        this.blinkTimer = 4;
        this.softKeyTimers[0] = 0;
        this.softKeyTimers[1] = 0;
        GameMIDlet.frameCount = 0;
        switch (MainCanvas.gameState) {
            case STATE_RANKING: {
                // rowsPerPage is the number of visible rows per page on the list screens: 7 here, 5
                // for help and 6 for about. The paging code divides by it, so it must be nonzero
                // whenever such a screen is entered.
                this.game.rowsPerPage = 7;
                break;
            }
            case STATE_HELP: {
                // The help screen's story tab reads storyText and storyLines on its first paint,
                // so both are built here from the same source string.
                MainCanvas.storyText = this.game.stripMarkers("\u5f88\u4e45\u5f88\u4e45\u4ee5\u524d\u5728\u9065\u8fdc\u7684\u4e1c\u65b9\u6709\u7740\u4e00\u4e2a\u540d\u4e3a\u7f8e\u7f8e\u7267\u573a\u7684\u5730\u65b9\u2026\u2026\u8fd9\u5929\u98ce\u548c\u65e5\u4e3d\uff0c\u7f8e\u7f8e\u6b63\u5728\u7267\u573a\u91cc\u4e0e\u5c0f\u4f19\u4f34\u4eec\u5b09\u620f\u7740\uff0c\u53ef\u5e78\u798f\u7684\u753b\u9762\u603b\u662f\u90a3\u4e48\u77ed\u6682\u2026\u2026\u987f\u65f6\u95f4\u5929\u7a7a\u88ab\u4e4c\u4e91\u6240\u7b3c\u7f69\uff0c\u5de8\u5927\u7684\u9668\u77f3\u4e5f\u4ece\u5929\u800c\u964d\u3002\u7267\u573a\u77ac\u606f\u95f4\u88ab\u9ed1\u6697\u6240\u7b3c\u7f69\uff0c\u6b64\u65f6\u8fdc\u5904\u9690\u9690\u7ea6\u7ea6\u6709\u751f\u7269\u6c14\u52bf\u6c79\u6c79\u7684\u5411\u7267\u573a\u800c\u6765\uff0c\u4ed6\u4eec\u7a76\u7adf\u4e3a\u4f55\u76ee\u7684\uff0c\u800c\u7f8e\u7f8e\u548c\u5c0f\u4f19\u4f34\u4eec\u53c8\u5c06\u5982\u4f55\u9762\u5bf9\u8fd9\u80a1\u90aa\u6076\u52bf\u529b\uff0c\u6211\u4eec\u7684\u6545\u4e8b\u4e5f\u5c06\u4ece\u8fd9\u91cc\u5f00\u59cb\u2026\u2026");
                MainCanvas.storyLines = this.game.parseMarkers("\u5f88\u4e45\u5f88\u4e45\u4ee5\u524d\u5728\u9065\u8fdc\u7684\u4e1c\u65b9\u6709\u7740\u4e00\u4e2a\u540d\u4e3a\u7f8e\u7f8e\u7267\u573a\u7684\u5730\u65b9\u2026\u2026\u8fd9\u5929\u98ce\u548c\u65e5\u4e3d\uff0c\u7f8e\u7f8e\u6b63\u5728\u7267\u573a\u91cc\u4e0e\u5c0f\u4f19\u4f34\u4eec\u5b09\u620f\u7740\uff0c\u53ef\u5e78\u798f\u7684\u753b\u9762\u603b\u662f\u90a3\u4e48\u77ed\u6682\u2026\u2026\u987f\u65f6\u95f4\u5929\u7a7a\u88ab\u4e4c\u4e91\u6240\u7b3c\u7f69\uff0c\u5de8\u5927\u7684\u9668\u77f3\u4e5f\u4ece\u5929\u800c\u964d\u3002\u7267\u573a\u77ac\u606f\u95f4\u88ab\u9ed1\u6697\u6240\u7b3c\u7f69\uff0c\u6b64\u65f6\u8fdc\u5904\u9690\u9690\u7ea6\u7ea6\u6709\u751f\u7269\u6c14\u52bf\u6c79\u6c79\u7684\u5411\u7267\u573a\u800c\u6765\uff0c\u4ed6\u4eec\u7a76\u7adf\u4e3a\u4f55\u76ee\u7684\uff0c\u800c\u7f8e\u7f8e\u548c\u5c0f\u4f19\u4f34\u4eec\u53c8\u5c06\u5982\u4f55\u9762\u5bf9\u8fd9\u80a1\u90aa\u6076\u52bf\u529b\uff0c\u6211\u4eec\u7684\u6545\u4e8b\u4e5f\u5c06\u4ece\u8fd9\u91cc\u5f00\u59cb\u2026\u2026");
                this.game.pageIndex = 0;
                this.game.rowsPerPage = 5;
                break;
            }
            case STATE_ABOUT: {
                this.game.pageIndex = 0;
                this.game.rowsPerPage = 6;
                break;
            }
            default:
                break;
        }
    }

    /**
     * '是' sits over the left soft key and '否' over the right, matching keyPressed for this state.
     * The hint line alternates red and white with the parity of GameMIDlet.frameCount.
     */
    public void drawSoundPrompt(final Graphics graphics, final int x, final int y, final int layer) {
        this.fillScreen(graphics, 0);
        SpriteRenderer.queueText(SpriteRenderer.TEXT, "开启声音？", x + 120, y + 160 + 5, SpriteRenderer.ANCHOR_TOP_CENTER, 0xffffff, layer);
        SpriteRenderer.queueText(SpriteRenderer.TEXT, "关闭音乐可提高游戏速度。", x + 120, y + 160 + 65, SpriteRenderer.ANCHOR_BOTTOM_CENTER, (GameMIDlet.frameCount % 2 == 0) ? 0xff0000 : 0xffffff, layer);
        SpriteRenderer.queueText(SpriteRenderer.TEXT, "是", x + 5, y + 320, SpriteRenderer.ANCHOR_BOTTOM_LEFT, 0xffffff, layer);
        SpriteRenderer.queueText(SpriteRenderer.TEXT, "否", x + 240 - 5, y + 320, SpriteRenderer.ANCHOR_BOTTOM_RIGHT, 0xffffff, layer);
    }

    /**
     * The opening picture is drawn directly at top centre on each paint. menuIndex counts paints,
     * and from the sixth on, image 11 is queued on even counts only, so it blinks. keyPressed
     * starts accepting keys at the same point.
     */
    public void drawOpeningSplash(final Graphics graphics, final int x, final int y, final int layer) {
        graphics.drawImage(SpriteRenderer.loadImage("open"), 120, 0, 1 | 16);
        if (++MainCanvas.menuIndex > 5) {
            if (MainCanvas.menuIndex % 2 == 0) {
                SpriteRenderer.queueImage(11, x + 120, y + 320 - 10, SpriteRenderer.ANCHOR_BOTTOM_CENTER, (byte) 0, layer);
            }
        }
    }

    /**
     * Both states run for 21 paints counted in menuIndex. Loading shows a gray screen with two
     * looping animations and calls game.dispatch once per paint, then enters STATE_GAME with the
     * sound player closed. Unloading shows the background, a label and a red progress bar, then
     * calls game.dispatch(0) once, restarts track 0 and moves to a screen chosen from
     * previousState.
     */
    private void drawLoadingScreen(final Graphics graphics, final int x, final int y, final int layer) {
        if (MainCanvas.gameState == STATE_LOADING) {
            SpriteRenderer.queueFilledRect(SpriteRenderer.SHAPE_RECT, x, y, 240, 320, true, SpriteRenderer.ANCHOR_TOP_LEFT, 0x858585, layer);
            SpriteRenderer.drawByteGroup(new int[][]{{14}}, x + 120 - 78, y + 320 - 55, MainCanvas.animFrame, this.game.renderer.loadingAnimFrames, this.game.renderer.loadingAnimSequence, SpriteRenderer.ANCHOR_CENTER, false, layer);
            if (++MainCanvas.animFrame == this.game.renderer.loadingAnimSequence.length) {
                MainCanvas.animFrame = 0;
            }
            SpriteRenderer.drawByteGroup(new int[][]{{17}}, x + 120, y + 320 - 5, MainCanvas.tickCounter, this.game.renderer.loadingBarFrames, this.game.renderer.loadingBarSequence, SpriteRenderer.ANCHOR_CENTER, false, layer);
            if (++MainCanvas.tickCounter == this.game.renderer.loadingBarSequence.length) {
                MainCanvas.tickCounter = 0;
            }
            // One call per paint with step numbers 0 to 20, in order.
            this.game.dispatch(MainCanvas.menuIndex);
        } else {
            this.scrollBackground(38, x, y + 320, layer, 2);
            SpriteRenderer.queueText(SpriteRenderer.TEXT, "释放资源...", 120, 310, SpriteRenderer.ANCHOR_BOTTOM_CENTER, 0xffffff, 10);
            // Bar width is menuIndex * 240 / 20: 0 on the first paint, 120 at step 10 and the full
            // 240 at step 20.
            SpriteRenderer.queueFilledRect(SpriteRenderer.SHAPE_RECT, 0, 315, MainCanvas.menuIndex * 240 / 20, 2, true, SpriteRenderer.ANCHOR_BOTTOM_LEFT, 0xff0000, 10);
        }
        // The increment comes after the drawing. On the 21st paint, step 20 has just been handled
        // before the counter reaches 21 and the state changes.
        if (++MainCanvas.menuIndex >= 21) {
            switch (MainCanvas.gameState) {
                case STATE_LOADING: {
                    this.changeState(STATE_GAME);
                    // close runs after changeState, so the sound player is closed as play begins.
                    MainCanvas.soundPlayer.close();
                    break;
                }
                case STATE_UNLOADING: {
                    this.game.dispatch(0);
                    // previousState is the screen that asked for unloading. Play (STATE_GAME)
                    // leads to the continue prompt, the story ending to mode selection, and the
                    // in-game confirm or anything else to the main menu.
                    switch (MainCanvas.previousState) {
                        case STATE_GAME: {
                            this.changeState(STATE_CONTINUE);
                            break;
                        }
                        case STATE_STORY_END: {
                            this.changeState(STATE_MODE_SELECT);
                            break;
                        }
                        case STATE_CONFIRM_MENU: {
                            this.changeState(STATE_MAIN_MENU);
                            break;
                        }
                        default: {
                            this.changeState(STATE_MAIN_MENU);
                            break;
                        }
                    }
                    MainCanvas.soundPlayer.play(0, -1);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Seven-cell icon grid with a scrolling tip along the top. The selected icon bounces when the
     * selection changes and again every 40 paints. Confirm opens the matching screen after the
     * soft-key countdown.
     */
    public void drawMainMenu(Graphics graphics, int x, int y, int layer) {
        this.scrollBackground(38, x, y + 320, layer, 2);
        SpriteRenderer.queueImage(19, x + 120, y + 320 - SpriteRenderer.getGroupImage(19).getHeight() / 6 * MainCanvas.animFrame, SpriteRenderer.ANCHOR_TOP_LEFT, (byte) 0, layer);
        SpriteRenderer.queueFilledRect(SpriteRenderer.SHAPE_RECT, x, y, 240, 3 * MainCanvas.animFrame, true, SpriteRenderer.ANCHOR_TOP_LEFT, 0, layer);
        SpriteRenderer.queueFilledRect(SpriteRenderer.SHAPE_RECT, x, y + 3 * MainCanvas.animFrame, 240, 1, true, SpriteRenderer.ANCHOR_TOP_LEFT, 0xffffff, layer);
        if (++MainCanvas.animFrame > 6) {
            MainCanvas.animFrame = 6;
            // maps grid position to the menu icon index
            int[] iconOrder = {0, 1, 2, 4, 5, 6, 3};
            // Cells are 75 pixels apart horizontally, starting at x + 45, and 65 pixels apart
            // vertically, starting at y + 110 for the icon and y + 122 for its caption.
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 3; col++) {
                    // Row 2 has only column 0, so the cells are 0 to 6.
                    if (row != 2 || col <= 0) {
                        if (MainCanvas.menuIndex == row * 3 + col && this.blinkTimer > 0) {
                            if (this.blinkTimer % 2 == 0) {
                                this.spriteOffset = -1;
                            } else {
                                this.spriteOffset = 2;
                            }
                            this.blinkTimer--;
                        } else {
                            this.spriteOffset = 0;
                        }
                        // Each cell draws two frames from mainMenuFrames. The icon frame adds 7
                        // when selected, so the array holds a normal set and a highlighted set of
                        // seven, and the caption sits at the icon index plus 14. Example: with
                        // menuIndex 6, cell 6 maps to icon 3 and draws frames 10 and 17.
                        SpriteRenderer.queueShortRegion(12, x + 120 - 75 + 75 * col, y + 110 + row * 65 + this.spriteOffset,
                                this.game.renderer.mainMenuFrames[iconOrder[row * 3 + col] + (MainCanvas.menuIndex == row * 3 + col ? 7 : 0)], SpriteRenderer.ANCHOR_BOTTOM_CENTER, (byte) 0, layer);
                        SpriteRenderer.queueShortRegion(12, x + 120 - 75 + 75 * col, y + 122 + row * 65, this.game.renderer.mainMenuFrames[iconOrder[row * 3 + col] + 14], SpriteRenderer.ANCHOR_BOTTOM_CENTER,
                                (byte) 0, layer);
                    }
                }
            }
            this.drawSoftKeys("确定", "", layer + 2);
            if (this.softKeyTimers[0] > 0) {
                --this.softKeyTimers[0];
                if (this.softKeyTimers[0] == 0) {
                    // The grid position, not the icon index, picks the target: 0 mode select, 1
                    // help, 2 settings, 3 about, 4 ranking, 5 more games, 6 exit.
                    switch (MainCanvas.menuIndex) {
                        case 0:
                            this.changeState(STATE_MODE_SELECT);
                            break;
                        case 1:
                            this.changeState(STATE_HELP);
                            break;
                        case 2:
                            this.changeState(STATE_SETTINGS);
                            break;
                        case 3:
                            this.changeState(STATE_ABOUT);
                            break;
                        case 4:
                            this.changeState(STATE_RANKING);
                            break;
                        case 5:
                            this.changeState(STATE_MORE_GAMES);
                            break;
                        case 6:
                            this.changeState(STATE_EXIT);
                            break;
                        default:
                            break;
                    }
                }
            }
            if (this.softKeyTimers[1] > 0) {
                --this.softKeyTimers[1];
                if (this.softKeyTimers[1] == 0) {
                }
            }
            int scrollX = x + 240 - GameMIDlet.frameCount * 6;
            this.game.drawWrappedText(this.tipTexts[MainCanvas.menuIndex], scrollX, y, 0xfa6009, SpriteRenderer.ANCHOR_TOP_LEFT, layer, this.tipTexts[MainCanvas.menuIndex].length());
            // Same wrap test as the mode-select tip, but the scroll restarts from frameCount 1.
            if (scrollX < x - this.tipTexts[MainCanvas.menuIndex].length() * 18) {
                GameMIDlet.frameCount = 1;
            }
        }
        // Runs on every paint, including the slide-in ones. Whenever tickCounter is a multiple of
        // 40, the bounce is re-armed and the count restarts, so the selected icon bounces every 40
        // paints.
        if (MainCanvas.tickCounter % 40 == 0) {
            this.blinkTimer = 4;
            MainCanvas.tickCounter = 0;
        }
        ++MainCanvas.tickCounter;
    }

    /**
     * In-game menu over the frozen board, with four entries drawn from menuItemFrames 4, 6, 7 and
     * 8 and picked with up and down. Confirm resumes play (also resuming the sound player), opens
     * settings or help, or asks whether to return to the main menu. Back returns to STATE_GAME
     * after its countdown.
     */
    public void drawGameMenu(Graphics graphics, int x, int y, int layer) {
        // The panel image slides up in six steps, as on the other panel screens, but with a
        // different anchor and transform.
        SpriteRenderer.queueImage(19, x + 120, y + 320 - SpriteRenderer.getGroupImage(19).getHeight() / 6 * MainCanvas.animFrame, SpriteRenderer.ANCHOR_TOP_RIGHT, (byte) 4, layer);
        if (++MainCanvas.animFrame > 6) {
            MainCanvas.animFrame = 6;
            byte[] menuItems = {4, 6, 7, 8};
            // Entries sit 25 pixels apart from y + 90, and the cursor and underline below use the
            // same pitch.
            for (int i = 0; i < 4; i++) {
                SpriteRenderer.queueShortRegion(42, x + 120, y + 90 + i * 25, this.game.renderer.menuItemFrames[menuItems[i]], SpriteRenderer.ANCHOR_BOTTOM_CENTER, (byte) 0, layer + 1);
            }
            SpriteRenderer.queueSubImage(21, x + 120 - 35, y + 90 + MainCanvas.menuIndex * 25 - 3, 0, 0, 14, 11, SpriteRenderer.ANCHOR_BOTTOM_RIGHT, (byte) 0, layer + 1);
            SpriteRenderer.queueSubImage(21, x + 120, y + 90 + MainCanvas.menuIndex * 25 + 3, 11, 18, 92, 1, SpriteRenderer.ANCHOR_BOTTOM_CENTER, (byte) 0, layer + 1);
            this.game.drawFrame(x + 120, y + 320 - 120, SpriteRenderer.ANCHOR_BOTTOM_CENTER, layer, 6, 1, true);
            this.drawSoftKeys("确定", "返回", layer + 2);
            if (this.softKeyTimers[0] > 0) {
                --this.softKeyTimers[0];
                if (this.softKeyTimers[0] == 0) {
                    switch (MainCanvas.menuIndex) {
                        case 0:
                            this.changeState(STATE_GAME);
                            MainCanvas.soundPlayer.resume();
                            break;
                        case 1:
                            this.changeState(STATE_SETTINGS);
                            break;
                        case 2:
                            this.changeState(STATE_HELP);
                            break;
                        case 3:
                            this.changeState(STATE_CONFIRM_MENU);
                            break;
                        default:
                            break;
                    }
                }
            }
            if (this.softKeyTimers[1] > 0) {
                --this.softKeyTimers[1];
                if (this.softKeyTimers[1] == 0) {
                    this.changeState(STATE_GAME);
                }
            }
        }
    }
}
