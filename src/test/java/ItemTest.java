/*
 * Checks the four stocked items, fired by keys 7, 9, * and #, and the special bricks on a mode 1
 * board. Before each test the phone starts with random seeded 3, the welcome is skipped, the board
 * is calm and one of each item is stocked. In cells[x][y], field 3 equal to 3 marks a cleared
 * brick, which cleared() counts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;

public class ItemTest {

    GameScreen game;

    @Before
    public void level() throws Exception {
        Phone.start();
        SpriteRenderer.random = new Random(3);
        Phone.game.welcomePending = false;
        game = Phone.play(1, 0);
        Phone.arrange(Phone.calm());
        // Index 0 is spent by '7', 1 by '9', 2 by '*' and 3 by '#'; item bricks add to the same
        // counts.
        game.itemStock = new byte[] {1, 1, 1, 1};
    }

    int cleared() {
        return Phone.bricks(3, 3);
    }

    /** Fires on the brick at (x, y), which starts the given phase, and waits for its sweep to end. */
    void fireAt(int x, int y, int phase) {
        Phone.moveCursorTo(x, y);
        Phone.canvas.keyPressed(MainCanvas.KEY_FIRE);
        assertEquals(phase, game.playPhase);
        for (int i = 0; i < 20 && game.playPhase == phase; i++) {
            Phone.frames(1);
        }
    }

    @Test
    public void sevenAddsTimeOnlyWhileInStock() {
        // timeLeft counts tenths: 1000 plus 200 is 1200. From baseTimeout - 10, the added 200 is
        // held to baseTimeout.
        GameScreen.timeLeft = 1000;
        Phone.canvas.keyPressed('7');
        assertEquals("twenty seconds more", 1200, GameScreen.timeLeft);
        assertEquals(0, game.itemStock[0]);
        Phone.canvas.keyPressed('7');
        assertEquals(1200, GameScreen.timeLeft);
        GameScreen.timeLeft = GameScreen.baseTimeout - 10;
        game.itemStock[0] = 1;
        Phone.canvas.keyPressed('7');
        assertEquals("never past a full clock", GameScreen.baseTimeout, GameScreen.timeLeft);
    }

    @Test
    public void nineShowsAHintOnAMovableBrick() {
        // Three bricks of type 5 are placed one move apart. countHints recounts the moves for the
        // new board before '9' spends its stock and shows phase 15 for twelve frames.
        int[][] types = Phone.calm();
        types[0][0] = 5;
        types[0][1] = 5;
        types[1][2] = 5;
        Phone.arrange(types);
        game.countHints();
        Phone.canvas.keyPressed('9');
        assertEquals(15, game.playPhase);
        assertEquals(0, game.itemStock[1]);
        Phone.frames(1);
        assertEquals("the cursor jumps to the brick to move", 2, game.cursorRow);
        assertEquals(1, game.cursorCol);
        Phone.frames(11);
        assertEquals(0, game.playPhase);
        Phone.canvas.keyPressed('9');
        assertEquals("none left", 0, game.playPhase);
    }

    @Test
    public void starBombsTheNineBricksAroundTheCursor() {
        // The bomb at (3, 3) clears x and y from 2 to 4, nine bricks, in one frame.
        Phone.moveCursorTo(3, 3);
        Phone.canvas.keyPressed('*');
        assertEquals(9, game.playPhase);
        Phone.frames(1);
        assertEquals(9, cleared());
        for (int x = 2; x <= 4; x++) {
            for (int y = 2; y <= 4; y++) {
                assertEquals(3, game.board.cells[x][y][3]);
            }
        }
        assertEquals(0, game.itemStock[2]);
    }

    @Test
    public void poundClearsAndRefillsTheWholeBoard() {
        Phone.canvas.keyPressed('#');
        assertEquals(10, game.playPhase);
        Phone.frames(30);
        assertEquals(64, cleared());
        assertEquals(0, game.itemStock[3]);
        Phone.toPlay();
        assertEquals(0, Phone.bricks(3, -1));
    }

    @Test
    public void aClearedItemBrickSendsItsItemToTheItemBar() {
        // cells[0][0][5] = 3 puts item 3 in a brick that the swap clears. Play waits in phase 16
        // while the item flies, and the stock for # goes from 1 to 2.
        Phone.arrange(PlayTest.threeAt(4));
        game.board.cells[0][0][5] = 3;
        Phone.moveCursorTo(2, 1);
        Phone.press(MainCanvas.KEY_FIRE, MainCanvas.KEY_DOWN);
        for (int i = 0; i < 60 && game.playPhase != 16; i++) {
            Phone.frames(1);
        }
        assertEquals("play waits while the item flies", 16, game.playPhase);
        Phone.toPlay();
        assertEquals(2, game.itemStock[3]);
    }

    @Test
    public void specialBricksClearATypeARowOrAColumn() {
        // types is indexed [y][x], so types[3][3] = 8 is the brick at (3, 3). Fired alone, it
        // resolves to a type below 8 and clears each brick of that type, which is field 2.
        int[][] types = Phone.calm();
        types[3][3] = 8;
        Phone.arrange(types);
        Phone.moveCursorTo(3, 3);
        Phone.press(MainCanvas.KEY_FIRE);
        assertEquals(11, game.playPhase);
        Phone.frames(4);
        int type = game.board.cells[3][3][2];
        assertTrue(type < 8);
        assertEquals("every brick of its type", Phone.bricks(2, type), cleared());
        Phone.toPlay();

        types = Phone.calm();
        // Type 9 at x 5, y 2 clears row 2 in phase 12, and type 10 at x 1, y 6 clears column 1 in
        // phase 13; each clears eight bricks.
        types[2][5] = 9;
        types[6][1] = 10;
        Phone.arrange(types);
        fireAt(5, 2, 12);
        for (int x = 0; x < 8; x++) {
            assertEquals("the row", 3, game.board.cells[x][2][3]);
        }
        assertEquals(8, cleared());
        Phone.toPlay();

        Phone.arrange(types);
        fireAt(1, 6, 13);
        for (int y = 0; y < 8; y++) {
            assertEquals("the column", 3, game.board.cells[1][y][3]);
        }
        assertEquals(8, cleared());
    }
}
