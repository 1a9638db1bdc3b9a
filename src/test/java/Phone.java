import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Test helper: starts GameMIDlet in MicroEmulator's headless host, the way the phone starts it,
 * then shows a blank canvas in its place, so that frames are painted by the test alone, one paint
 * per frame as GameMIDlet.run repaints.
 */
final class Phone {

    static MainCanvas canvas;
    static GameScreen game;
    static Graphics graphics;

    static synchronized MainCanvas start() throws InterruptedException {
        if (canvas == null) {
            Headless.main(new String[] {"--appclassloader", "system", "GameMIDlet"});
            for (int i = 0; i < 100 && (GameMIDlet.display == null || GameMIDlet.display.getCurrent() != MainCanvas.instance); i++) {
                Thread.sleep(50);
            }
            canvas = MainCanvas.instance;
            game = canvas.game;
            graphics = Image.createImage(240, 320).getGraphics();
            Blank blank = new Blank();
            GameMIDlet.display.setCurrent(blank);
            // the host queues MainCanvas.hideNotify before it calls blank.showNotify, and runs
            // its queue in order: blank.hidden is set once that hideNotify has run
            for (int i = 0; i < 100 && !blank.shown; i++) {
                Thread.sleep(50);
            }
            GameMIDlet.display.callSerially(blank);
            for (int i = 0; i < 100 && !blank.hidden; i++) {
                Thread.sleep(50);
            }
        }
        return canvas;
    }

    static void frames(int count) {
        for (int i = 0; i < count; i++) {
            GameMIDlet.frameCount++;
            canvas.paint(graphics);
        }
    }

    static void press(int... keys) {
        for (int i = 0; i < keys.length; i++) {
            canvas.keyPressed(keys[i]);
            frames(3);
        }
    }

    /** Answers the splash and the sound prompt with no and waits for the main menu. */
    static MainCanvas toMainMenu() throws InterruptedException {
        start();
        press(MainCanvas.KEY_SOFT_RIGHT);
        for (int i = 0; i < 100 && MainCanvas.gameState != MainCanvas.STATE_SOUND_PROMPT; i++) {
            frames(1);
        }
        press(MainCanvas.KEY_SOFT_RIGHT);
        frames(6);
        press(MainCanvas.KEY_FIRE);
        frames(7);
        return canvas;
    }

    /** Loads a level the way the loading screen does, then closes every message until play. */
    static GameScreen play(int gameMode, int level) {
        game.gameMode = (byte) gameMode;
        game.level = (byte) level;
        canvas.changeState(MainCanvas.STATE_LOADING);
        frames(22);
        return toPlay();
    }

    /** Closes every message and waits until the board is idle. */
    static GameScreen toPlay() {
        for (int i = 0; i < 2000 && !(GameScreen.currentState == GameScreen.STATE_PLAY && game.playPhase == 0); i++) {
            frames(1);
            if (GameScreen.currentState == GameScreen.STATE_HUD_HINT || GameScreen.currentState != GameScreen.STATE_PLAY && GameScreen.currentState != GameScreen.STATE_COUNT_IN && game.animStep == 6) {
                canvas.keyPressed(MainCanvas.KEY_FIRE);
            }
        }
        return game;
    }

    /**
     * Lays types[y] along row y, row 0 at the bottom, and counts the board as movable until its
     * next count, so that it is not refilled at once.
     */
    static void arrange(int[][] types) {
        game.hintCount = 1;
        for (int y = 0; y < types.length; y++) {
            for (int x = 0; x < types[y].length; x++) {
                game.board.cells[x][y][2] = (short) types[y][x];
                game.board.cells[x][y][5] = -1;
            }
        }
    }

    /** A board with no pair anywhere: neighbours differ along both axes. */
    static int[][] calm() {
        int[][] types = new int[8][8];
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                types[y][x] = (x + 3 * y) % 7;
            }
        }
        return types;
    }

    /** How many of the 64 visible cells hold value in the given cell slot (2 type, 3 state, 5 item). */
    static int bricks(int slot, int value) {
        int count = 0;
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                count += game.board.cells[x][y][slot] == value ? 1 : 0;
            }
        }
        return count;
    }

    static void moveCursorTo(int x, int y) {
        while (game.cursorRow != x) {
            press(game.cursorRow < x ? MainCanvas.KEY_RIGHT : MainCanvas.KEY_LEFT);
        }
        while (game.cursorCol != y) {
            press(game.cursorCol < y ? MainCanvas.KEY_UP : MainCanvas.KEY_DOWN);
        }
    }

    /** Shown in the game's place. */
    static final class Blank extends Canvas implements Runnable {
        volatile boolean shown, hidden;

        protected void showNotify() {
            shown = true;
        }

        public void run() {
            hidden = true;
        }

        protected void paint(Graphics g) {
        }
    }
}
