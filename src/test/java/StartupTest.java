/*
 * Follows the game from launch: the splash waits for the sound answer, and fire turns sound on and
 * lets three logos run to the sound prompt. The right soft key there turns sound off and opens the
 * opening scene, which fire leaves for the main menu. The second test gives the splash answer the
 * other way.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Names run in alphabetical order, so the first test sees the splash that Phone.start leaves,
 * since the host is started only once; the second test resets the splash itself.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartupTest {

    @Test
    public void startsThroughSplashLogosSoundPromptAndOpeningToTheMainMenu() throws Exception {
        MainCanvas canvas = Phone.start();
        assertSame(canvas, GameMIDlet.instance.gameView);
        assertEquals(MainCanvas.STATE_SPLASH, MainCanvas.gameState);
        assertTrue(canvas.splash.askSound);
        Phone.frames(5);
        assertEquals("the splash waits for an answer", MainCanvas.STATE_SPLASH, MainCanvas.gameState);

        canvas.keyPressed(MainCanvas.KEY_FIRE);
        assertTrue(MainCanvas.soundPlayer.soundEnabled && MainCanvas.soundPlayer.musicEnabled);
        List<Byte> states = new ArrayList<Byte>();
        int logoFrames = 0;
        for (int i = 0; i < 100 && MainCanvas.gameState != MainCanvas.STATE_SOUND_PROMPT; i++) {
            Phone.frames(1);
            // States -2 to -4 are the logo states counted here.
            if (MainCanvas.gameState < -1 && MainCanvas.gameState > -5) {
                logoFrames++;
            }
            // A state is recorded only when it differs from the last one, so the list holds each
            // change in order.
            if (states.isEmpty() || states.get(states.size() - 1) != MainCanvas.gameState) {
                states.add(MainCanvas.gameState);
            }
        }
        assertEquals(Arrays.asList(MainCanvas.STATE_LOGO_1, MainCanvas.STATE_LOGO_2, MainCanvas.STATE_LOGO_3,
                MainCanvas.STATE_SOUND_PROMPT), states);
        assertTrue("about two seconds a logo", logoFrames >= 60 && logoFrames <= 66);

        Phone.press(MainCanvas.KEY_SOFT_RIGHT);
        assertEquals(MainCanvas.STATE_OPENING, MainCanvas.gameState);
        assertFalse(MainCanvas.soundPlayer.soundEnabled || MainCanvas.soundPlayer.musicEnabled);
        Phone.frames(5);
        Phone.press(MainCanvas.KEY_FIRE);
        assertEquals(MainCanvas.STATE_MAIN_MENU, MainCanvas.gameState);
    }

    @Test
    public void theSplashRightSoftKeyTurnsBothSoundFlagsOff() throws Exception {
        MainCanvas canvas = Phone.start();
        canvas.splash.init();
        MainCanvas.gameState = MainCanvas.STATE_SPLASH;
        canvas.keyPressed(MainCanvas.KEY_SOFT_RIGHT);
        assertFalse(MainCanvas.soundPlayer.soundEnabled || MainCanvas.soundPlayer.musicEnabled);
        Phone.frames(1);
        assertEquals(MainCanvas.STATE_LOGO_1, MainCanvas.gameState);
    }
}
