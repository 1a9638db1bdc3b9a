/*
 * Steps the canvas through menu and game flow: choosing and confirming a mode, the first-run
 * welcome and help tour, the in-game menu, pause and interruption, the refill of a board with no
 * move, and the ending. Before each test the phone starts with random seeded 11 and is brought to
 * the main menu if it has not reached it yet. Tests read the static MainCanvas.gameState and
 * GameScreen.currentState, press keys through Phone, and step frames in bounded loops.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;

public class FlowTest {

    MainCanvas canvas;
    GameScreen game;

    @Before
    public void menu() throws Exception {
        canvas = Phone.start();
        game = Phone.game;
        SpriteRenderer.random = new Random(11);
        // A gameState below zero means the canvas is still ahead of the menus, so only then is the
        // walk to the main menu made.
        if (MainCanvas.gameState < 0) {
            Phone.toMainMenu();
        }
    }

    void modeSelect() {
        canvas.changeState(MainCanvas.STATE_MODE_SELECT);
        // Seven frames pass after each menu opens before its keys are pressed, here and throughout
        // these tests.
        Phone.frames(7);
    }

    @Test
    public void modeSelectStartsEachModeAndTheStoryContinuesOrRestarts() {
        modeSelect();
        // With level 3 saved, FIRE on story asks whether to continue or restart, and FIRE on the
        // first choice loads level 3 with a count-in.
        game.lastLevel = 3;
        Phone.press(MainCanvas.KEY_FIRE);
        assertEquals(MainCanvas.STATE_CONFIRM_STORY, MainCanvas.gameState);
        Phone.frames(7);
        Phone.press(MainCanvas.KEY_FIRE);
        assertEquals("continue from the saved level", MainCanvas.STATE_LOADING, MainCanvas.gameState);
        Phone.frames(22);
        assertEquals(MainCanvas.STATE_GAME, MainCanvas.gameState);
        assertEquals(3, game.level);
        assertEquals("count-in", GameScreen.STATE_COUNT_IN, GameScreen.currentState);

        modeSelect();
        Phone.press(MainCanvas.KEY_FIRE);
        Phone.frames(7);
        // DOWN picks restart, which warns that the save will be overwritten. Confirming plays the
        // opening story, and SOFT_RIGHT skips it to load level 0.
        Phone.press(MainCanvas.KEY_DOWN, MainCanvas.KEY_FIRE);
        assertEquals(MainCanvas.STATE_CONFIRM_RESTART, MainCanvas.gameState);
        Phone.frames(7);
        assertTrue(Screen.shown().contains("重新挑战将覆盖原存档"));
        Phone.press(MainCanvas.KEY_FIRE);
        assertEquals("the opening story", MainCanvas.STATE_STORY_START, MainCanvas.gameState);
        assertTrue(MainCanvas.storyText.length > 20);
        Phone.press(MainCanvas.KEY_SOFT_RIGHT);
        assertEquals(MainCanvas.STATE_LOADING, MainCanvas.gameState);
        Phone.frames(22);
        assertEquals(0, game.level);

        // Modes 1 to 3 lie that many DOWN presses below story, and they load level 0 with no
        // confirmation.
        for (int mode = 1; mode < 4; mode++) {
            modeSelect();
            for (int i = 0; i < mode; i++) {
                Phone.press(MainCanvas.KEY_DOWN);
            }
            Phone.press(MainCanvas.KEY_FIRE);
            assertEquals(MainCanvas.STATE_LOADING, MainCanvas.gameState);
            Phone.frames(22);
            assertEquals(mode, game.gameMode);
            assertEquals(0, game.level);
            assertEquals(MainCanvas.STATE_GAME, MainCanvas.gameState);
        }
    }

    @Test
    public void aFirstStoryRunWelcomesAndWalksThroughTheHelpAndTheHud() {
        game.welcomePending = true;
        game.gameMode = 0;
        game.level = 0;
        canvas.changeState(MainCanvas.STATE_LOADING);
        Phone.frames(22);
        StringBuffer states = new StringBuffer();
        // Each new currentState is recorded as the letter 'A' + state, with repeats collapsed.
        // FIRE is pressed on the HUD hint and whenever animStep reaches 6, which moves each step
        // along.
        for (int i = 0; i < 1500 && GameScreen.currentState != GameScreen.STATE_PLAY; i++) {
            Phone.frames(1);
            if (states.length() == 0 || states.charAt(states.length() - 1) != (char) ('A' + GameScreen.currentState)) {
                states.append((char) ('A' + GameScreen.currentState));
            }
            if (GameScreen.currentState == GameScreen.STATE_HUD_HINT || game.animStep == 6) {
                Phone.press(MainCanvas.KEY_FIRE);
            }
        }
        // count-in, welcome, five help pages each followed by its HUD highlight, last page, goal
        assertEquals("ANHKHKHKHKHKHG", states.toString());
        assertTrue(!game.welcomePending && !game.helpOpen);

        // Explore mode, 1, shows its intro after the count-in on its first run, and
        // modeIntroPending[1] is cleared once the intro has been seen.
        game.gameMode = 1;
        canvas.changeState(MainCanvas.STATE_LOADING);
        Phone.frames(22);
        for (int i = 0; i < 40 && GameScreen.currentState == GameScreen.STATE_COUNT_IN; i++) {
            Phone.frames(1);
        }
        assertEquals("explore describes itself on its first run", GameScreen.STATE_MODE_INTRO, GameScreen.currentState);
        Phone.toPlay();
        assertTrue(!game.modeIntroPending[1]);
    }

    @Test
    public void theInGameMenuResumesOpensSettingsAndHelpAndAsksBeforeLeaving() {
        game = Phone.play(2, 0);
        Phone.press(MainCanvas.KEY_SOFT_LEFT);
        assertEquals(MainCanvas.STATE_GAME_MENU, MainCanvas.gameState);
        int time = GameScreen.timeLeft;
        Phone.frames(7);
        // DOWN and FIRE open settings from the game menu, and SOFT_RIGHT goes back to it; DOWN
        // twice and then FIRE opens help.
        Phone.press(MainCanvas.KEY_DOWN, MainCanvas.KEY_FIRE);
        assertEquals(MainCanvas.STATE_SETTINGS, MainCanvas.gameState);
        Phone.frames(7);
        Phone.press(MainCanvas.KEY_SOFT_RIGHT);
        assertEquals(MainCanvas.STATE_GAME_MENU, MainCanvas.gameState);
        Phone.frames(7);
        Phone.press(MainCanvas.KEY_DOWN, MainCanvas.KEY_DOWN, MainCanvas.KEY_FIRE);
        assertEquals(MainCanvas.STATE_HELP, MainCanvas.gameState);
        Phone.frames(7);
        Phone.press(MainCanvas.KEY_SOFT_RIGHT);
        Phone.frames(7);
        // UP and FIRE reach the leave entry, which asks for confirmation before leaving; DOWN
        // selects no.
        Phone.press(MainCanvas.KEY_UP, MainCanvas.KEY_FIRE);
        assertEquals(MainCanvas.STATE_CONFIRM_MENU, MainCanvas.gameState);
        Phone.frames(7);
        Phone.press(MainCanvas.KEY_DOWN, MainCanvas.KEY_FIRE);
        assertEquals("no goes back to the menu", MainCanvas.STATE_GAME_MENU, MainCanvas.gameState);
        Phone.frames(7);
        assertEquals("the clock stands while the menu is open", time, GameScreen.timeLeft);
        Phone.press(MainCanvas.KEY_FIRE);
        assertEquals("resume", MainCanvas.STATE_GAME, MainCanvas.gameState);

        Phone.press(MainCanvas.KEY_SOFT_LEFT);
        Phone.frames(7);
        // Confirming yes leaves the game, and 21 frames bring up the main menu.
        Phone.press(MainCanvas.KEY_UP, MainCanvas.KEY_FIRE);
        Phone.frames(7);
        Phone.press(MainCanvas.KEY_FIRE);
        Phone.frames(21);
        assertEquals(MainCanvas.STATE_MAIN_MENU, MainCanvas.gameState);
    }

    @Test
    public void pauseAndInterruptionFreezeTheGameUntilResumed() {
        game = Phone.play(2, 0);
        // SOFT_RIGHT toggles pause both ways. FIRE does not resume, and the clock holds across ten
        // frames.
        Phone.press(MainCanvas.KEY_SOFT_RIGHT);
        assertEquals(MainCanvas.STATE_PAUSE, MainCanvas.gameState);
        int time = GameScreen.timeLeft;
        Phone.frames(10);
        assertEquals(time, GameScreen.timeLeft);
        assertTrue(Screen.shown().contains("暂停"));
        Phone.press(MainCanvas.KEY_FIRE);
        assertEquals(MainCanvas.STATE_PAUSE, MainCanvas.gameState);
        Phone.press(MainCanvas.KEY_SOFT_RIGHT);
        assertEquals(MainCanvas.STATE_GAME, MainCanvas.gameState);

        // hideNotify freezes the game. showNotify does not resume it, and the clock stays frozen
        // until SOFT_RIGHT, after which timeLeft falls again.
        canvas.hideNotify();
        assertEquals(MainCanvas.STATE_INTERRUPTED, MainCanvas.gameState);
        canvas.showNotify();
        time = GameScreen.timeLeft;
        Phone.frames(10);
        assertEquals(time, GameScreen.timeLeft);
        Phone.press(MainCanvas.KEY_SOFT_RIGHT);
        assertEquals(MainCanvas.STATE_GAME, MainCanvas.gameState);
        assertTrue(GameScreen.timeLeft < time);
    }

    @Test
    public void aBoardWithNoMoveIsClearedAndRefilled() {
        game = Phone.play(2, 0);
        // A calm board with hintCount 0 enters phase 14 on the next frame. Eighteen frames later
        // all 64 cells are counted by Phone.bricks(3, -1), and the refill leaves none.
        Phone.arrange(Phone.calm());
        game.hintCount = 0;
        Phone.frames(1);
        assertEquals(14, game.playPhase);
        Phone.frames(18);
        assertEquals("emptied", 64, Phone.bricks(3, -1));
        Phone.toPlay();
        assertTrue("the new board has moves", game.hintCount > 0);
        assertEquals(0, Phone.bricks(3, -1));
    }

    @Test
    public void clearingTheLastStoryLevelShowsFireworksAndTheClosingStory() {
        game.welcomePending = false;
        game = Phone.play(0, 13);
        // Setting level 14 with phase 17 leads into the fireworks instead of another level. The
        // peak effects count shows that some were drawn before the closing story.
        game.level = 14;
        game.setPhase(17);
        for (int i = 0; i < 60 && GameScreen.currentState != GameScreen.STATE_FIREWORKS; i++) {
            Phone.frames(1);
        }
        assertEquals("all levels done", GameScreen.STATE_FIREWORKS, GameScreen.currentState);
        int fireworks = 0;
        for (int i = 0; i < 90 && MainCanvas.gameState == MainCanvas.STATE_GAME; i++) {
            Phone.frames(1);
            fireworks = Math.max(fireworks, GameScreen.effects.size());
        }
        assertTrue(fireworks > 0);
        assertEquals(MainCanvas.STATE_STORY_END, MainCanvas.gameState);
        Phone.frames(2);
        assertTrue(MainCanvas.storyText.length > 20);
        // SOFT_RIGHT skips the closing story, and 21 frames later mode select is shown.
        Phone.press(MainCanvas.KEY_SOFT_RIGHT);
        Phone.frames(21);
        assertEquals(MainCanvas.STATE_MODE_SELECT, MainCanvas.gameState);
    }
}
