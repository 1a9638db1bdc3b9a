/*
 * Plays a loaded level through key presses and painted frames, using the Phone helper. Each test
 * starts from story level 0 (mode 0) played to an idle board, with the renderer's random source
 * seeded and the welcome message off. Tests lay out the board with Phone.arrange, move the cursor
 * and step frames until a field changes. Each wait has a frame bound, so a stalled game ends in a
 * failed assertion rather than a hang.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;

public class PlayTest {

    GameScreen game;

    @Before
    public void level() throws Exception {
        Phone.start();
        SpriteRenderer.random = new Random(7);
        Phone.game.welcomePending = false;
        game = Phone.play(0, 0);
    }

    @Test
    public void cursorWrapsSelectsAndASwapOfThreeClearsFallsAndRefills() {
        assertEquals(8, MainCanvas.gameState);
        int time = GameScreen.timeLeft;
        Phone.press(MainCanvas.KEY_RIGHT, MainCanvas.KEY_RIGHT, MainCanvas.KEY_RIGHT, MainCanvas.KEY_RIGHT);
        assertEquals("right wraps past the edge", 0, game.cursorRow);
        Phone.press(MainCanvas.KEY_DOWN, MainCanvas.KEY_DOWN, MainCanvas.KEY_DOWN, MainCanvas.KEY_DOWN, MainCanvas.KEY_DOWN);
        assertEquals(7, game.cursorCol);
        Phone.press(MainCanvas.KEY_UP);
        assertEquals(0, game.cursorCol);
        assertTrue("the clock runs down", GameScreen.timeLeft < time);

        int[][] types = Phone.calm();
        // types is indexed [y][x]: row 0 reads 2 2 5 2, and row 1 has 5 at x 1 and 2. Swapping (2,
        // 0) right gives 2 2 2 5 in row 0. Once those three clear, the two 5s of row 1 fall beside
        // the 5 now at x 3 and make the chain checked below.
        types[0][0] = 2; types[0][1] = 2; types[0][2] = 5; types[0][3] = 2;
        types[1][1] = 5; types[1][2] = 5;
        Phone.arrange(types);
        Phone.moveCursorTo(2, 0);
        Phone.press(MainCanvas.KEY_FIRE);
        assertEquals("fire selects", 1, game.playPhase);
        assertEquals(1, game.board.cells[2][0][3]);
        // Sent without painting, so the loop below sees the swap from its first frame.
        canvasKey(MainCanvas.KEY_RIGHT);
        for (int i = 0; i < 40 && game.clearedCount == 0; i++) {
            Phone.frames(1);
        }
        assertEquals("three cleared", 3, game.clearedCount);
        // Three bricks with no chain give 30 + 5*3*3 - 15*3 = 30, by the formula RulesTest checks.
        assertEquals(30, game.pendingBonus);
        assertEquals(0, game.chainLength);
        assertArrayEquals("the goal counts down", new byte[] {3, 3, 0, 0, 0, 0, 0, 0}, game.goalCounts);
        for (int i = 0; i < 60 && game.chainLength == 0; i++) {
            Phone.frames(1);
        }
        assertEquals("the fall makes a chain", 1, game.chainLength);
        // A chain of one gives 30 + 45 - 45 + 50 = 80; pendingBonus holds this clear's value, not
        // a running sum.
        assertEquals(80, game.pendingBonus);
        Phone.toPlay();
        // toPlay runs until the board is idle, by which time both bonuses are in the score: 30 +
        // 80 = 110.
        assertEquals(110, game.score);
        assertEquals("refilled", 0, Phone.bricks(3, -1));
    }

    /**
     * Unlike Phone.press, which paints three frames after each key, this sends the key alone, so
     * the caller controls every frame that follows.
     */
    void canvasKey(int key) {
        Phone.canvas.keyPressed(key);
    }

    /** Three of type in row 0 once the brick at (2, 1) swaps down; the rest has no pair. */
    static int[][] threeAt(int type) {
        int[][] types = Phone.calm();
        types[0][0] = type;
        types[0][1] = type;
        types[1][2] = type;
        // (2, 0) must not already hold the type: its calm value is (2 + 0) % 7 = 2, so threeAt(2)
        // puts 1 there instead.
        types[0][2] = type == 1 ? 2 : 1;
        return types;
    }

    void swapDownAt(int x, int y) {
        Phone.moveCursorTo(x, y);
        Phone.press(MainCanvas.KEY_FIRE, MainCanvas.KEY_DOWN);
    }

    @Test
    public void aSwapThatMatchesNothingSwapsBack() {
        int[][] types = Phone.calm();
        Phone.arrange(types);
        Phone.moveCursorTo(3, 3);
        Phone.press(MainCanvas.KEY_FIRE);
        canvasKey(MainCanvas.KEY_RIGHT);
        StringBuffer modes = new StringBuffer();
        for (int i = 0; i < 8; i++) {
            Phone.frames(1);
            modes.append(game.playPhase);
        }
        // One digit a frame: phase 3 for two frames while the bricks swap, 4 for three while they
        // swap back, then 0, the idle phase.
        assertEquals("the swap runs there and back", "33444000", modes.toString());
        // cells is indexed [x][y] and types [y][x], so types[3][4] is the brick at x 4, y 3.
        assertEquals(types[3][3], game.board.cells[3][3][2]);
        assertEquals(types[3][4], game.board.cells[4][3][2]);
        assertEquals(game.board.origins[4][3][0], game.board.cells[4][3][0]);
        assertEquals(0, game.score);
    }

    @Test
    public void aMetGoalClearsTheLevelSavesTheProgressAndStartsTheNext() {
        game.goalCounts = new byte[] {0, 0, 3, 0, 0, 0, 0, 0};
        Phone.arrange(threeAt(2));
        swapDownAt(2, 1);
        for (int i = 0; i < 100 && GameScreen.currentState != GameScreen.STATE_LEVEL_CLEAR; i++) {
            Phone.frames(1);
        }
        assertEquals("level clear message", GameScreen.STATE_LEVEL_CLEAR, GameScreen.currentState);
        Phone.frames(6);
        assertTrue(Screen.shown().contains("恭\n喜"));
        Phone.frames(20);
        assertEquals(1, game.level);
        assertEquals(GameScreen.STATE_COUNT_IN, GameScreen.currentState);
        game.lastLevel = 0;
        game.loadData();
        assertEquals("story progress saved", 1, game.lastLevel);
        assertArrayEquals("level 1 goals", new byte[] {3, 3, 3, 3, 0, 0, 0, 0}, game.goalCounts);
    }

    @Test
    public void timeOutShowsTimeUpAndTheContinuePromptAndRanksTheResult() {
        game = Phone.play(2, 4);
        GameScreen.timeLeft = 1;
        for (int i = 0; i < 60 && GameScreen.currentState != GameScreen.STATE_TIME_UP; i++) {
            Phone.frames(1);
        }
        assertEquals("time-up message", GameScreen.STATE_TIME_UP, GameScreen.currentState);
        Phone.frames(8);
        Phone.press(MainCanvas.KEY_FIRE);
        Phone.frames(25);
        assertEquals(MainCanvas.STATE_CONTINUE, MainCanvas.gameState);
        // Level index 4 is ranked as 5.
        assertEquals("challenge ranks the level reached", 5, Phone.canvas.bestScores[2][0]);
        Phone.canvas.bestScores[2][0] = 0;
        game.loadData();
        assertEquals("and saves it", 5, Phone.canvas.bestScores[2][0]);
        Phone.frames(7);
        Phone.press(MainCanvas.KEY_FIRE);
        assertEquals("retry", MainCanvas.STATE_LOADING, MainCanvas.gameState);
        assertEquals(0, game.level);
        Phone.frames(22);
        GameScreen.timeLeft = 0;
        Phone.frames(60);
        Phone.press(MainCanvas.KEY_FIRE);
        Phone.frames(30);
        Phone.press(MainCanvas.KEY_DOWN, MainCanvas.KEY_FIRE);
        assertEquals("or back to mode select", MainCanvas.STATE_MODE_SELECT, MainCanvas.gameState);
    }
}
