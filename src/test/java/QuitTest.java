/*
 * Opens the exit prompt from the main menu twice. The right soft key stays in the menu, and fire
 * moves on to the more-games state. There, fire again must make the host print the portal address
 * on System.out and leave GameMIDlet.instance null.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class QuitTest {

    @Test
    public void exitAsksFirstThenMoreGamesOpensThePortalAndQuits() throws Exception {
        MainCanvas canvas = Phone.toMainMenu();
        canvas.changeState(MainCanvas.STATE_EXIT);
        Phone.frames(2);
        Phone.press(MainCanvas.KEY_SOFT_RIGHT);
        assertEquals("no stays in the game", MainCanvas.STATE_MAIN_MENU, MainCanvas.gameState);
        canvas.changeState(MainCanvas.STATE_EXIT);
        Phone.press(MainCanvas.KEY_FIRE);
        assertEquals(MainCanvas.STATE_MORE_GAMES, MainCanvas.gameState);
        PrintStream out = System.out;
        ByteArrayOutputStream host = new ByteArrayOutputStream();
        System.setOut(new PrintStream(host, true));
        try {
            Phone.press(MainCanvas.KEY_FIRE);
            // The text may come after press returns, so this polls up to forty times at 50 ms
            // each.
            for (int i = 0; i < 40 && !host.toString().contains("http://games.example/"); i++) {
                Thread.sleep(50);
            }
        } finally {
            // Restored in finally, so later output is not swallowed even if the wait throws.
            System.setOut(out);
        }
        assertTrue("the phone is asked to open the portal", host.toString().contains("http://games.example/"));
        assertNull("the MIDlet is gone", GameMIDlet.instance);
    }
}
