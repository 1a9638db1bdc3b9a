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
        Phone.game.finished = false;
        game = Phone.play(0, 0);
    }

    @Test
    public void cursorWrapsSelectsAndASwapOfThreeClearsFallsAndRefills() {
        assertEquals(8, MainCanvas.gameState);
        int time = GameScreen.timeLeft;
        Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
        assertEquals("right wraps past the edge", 0, game.cursorRow);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
        assertEquals(7, game.cursorCol);
        Phone.press(Phone.UP);
        assertEquals(0, game.cursorCol);
        assertTrue("the clock runs down", GameScreen.timeLeft < time);

        int[][] types = Phone.calm();
        types[0][0] = 2; types[0][1] = 2; types[0][2] = 5; types[0][3] = 2;
        types[1][1] = 5; types[1][2] = 5;
        Phone.arrange(types);
        Phone.moveCursorTo(2, 0);
        Phone.press(Phone.FIRE);
        assertEquals("fire selects", 1, game.mode);
        assertEquals(1, game.board.cells[2][0][3]);
        canvasKey(Phone.RIGHT);
        for (int i = 0; i < 40 && game.bonusA == 0; i++) {
            Phone.frames(1);
        }
        assertEquals("three cleared", 3, game.bonusA);
        assertEquals(30, game.frameTick);
        assertEquals(0, game.enemyCount);
        assertArrayEquals("the goal counts down", new byte[] {3, 3, 0, 0, 0, 0, 0, 0}, game.counts);
        for (int i = 0; i < 60 && game.enemyCount == 0; i++) {
            Phone.frames(1);
        }
        assertEquals("the fall makes a chain", 1, game.enemyCount);
        assertEquals(80, game.frameTick);
        Phone.toPlay();
        assertEquals(110, game.comboCount);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                assertTrue("refilled", game.board.cells[x][y][3] >= 0);
            }
        }
    }

    void canvasKey(int key) {
        Phone.canvas.keyPressed(key);
    }
}
