/*
 * Checks main menu navigation and the screens its seven entries open, among them help, settings,
 * about and ranking. Before each test the phone is started, brought to the main menu if still
 * ahead of it, put back on STATE_MAIN_MENU and given seven frames. The tests read the static
 * MainCanvas.menuIndex, which also serves as the tab index inside help and ranking, along with the
 * paging fields on canvas.game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {

    MainCanvas canvas;

    @Before
    public void mainMenu() throws Exception {
        canvas = Phone.start();
        if (MainCanvas.gameState < 0) {
            Phone.toMainMenu();
        }
        canvas.changeState(MainCanvas.STATE_MAIN_MENU);
        Phone.frames(7);
    }

    /** Walks the cursor to entry and opens it with the given key. */
    void open(int entry, int key) {
        // RIGHT steps the index on and wraps it, so any entry from 0 to 6 is reached.
        while (MainCanvas.menuIndex != entry) {
            Phone.press(MainCanvas.KEY_RIGHT);
        }
        Phone.press(key);
    }

    @Test
    public void mainMenuMovesOverSevenEntriesAndOpensEach() throws Exception {
        Phone.press(MainCanvas.KEY_LEFT);
        assertEquals("left from the first entry wraps to the last", 6, MainCanvas.menuIndex);
        // The entries sit in rows of three, so UP subtracts three (6, 3, 0) and DOWN twice goes 0,
        // 3, 6.
        Phone.press(MainCanvas.KEY_UP);
        assertEquals(3, MainCanvas.menuIndex);
        Phone.press(MainCanvas.KEY_UP);
        assertEquals(0, MainCanvas.menuIndex);
        Phone.press(MainCanvas.KEY_DOWN, MainCanvas.KEY_DOWN);
        assertEquals("row 1 leads down to the lone entry", 6, MainCanvas.menuIndex);
        // Key '6' steps on from the last entry and wraps to 0.
        Phone.press('6');
        assertEquals(0, MainCanvas.menuIndex);
        Phone.press(MainCanvas.KEY_RIGHT);
        assertTrue("the entry's tip scrolls in at the top", Screen.shown().contains(canvas.tipTexts[1]));

        byte[] opens = {MainCanvas.STATE_MODE_SELECT, MainCanvas.STATE_HELP, MainCanvas.STATE_SETTINGS,
            MainCanvas.STATE_ABOUT, MainCanvas.STATE_RANKING, MainCanvas.STATE_MORE_GAMES, MainCanvas.STATE_EXIT};
        for (int entry = 0; entry < 7; entry++) {
            mainMenu();
            // Even entries are opened with FIRE and odd ones with SOFT_LEFT, so both keys are
            // shown to open an entry.
            open(entry, entry % 2 == 0 ? MainCanvas.KEY_FIRE : MainCanvas.KEY_SOFT_LEFT);
            assertEquals(opens[entry], MainCanvas.gameState);
        }
    }

    @Test
    public void helpHasFiveTabsPagedWithUpAndDown() {
        open(1, MainCanvas.KEY_FIRE);
        Phone.frames(7);
        int[] pages = new int[5];
        for (int tab = 0; tab < 5; tab++) {
            assertEquals(tab, MainCanvas.menuIndex);
            // Twenty DOWN presses pass any tab's last page, where paging stops; UP then steps back
            // one page, to index pageTotal - 2.
            for (int i = 0; i < 20; i++) {
                Phone.press(MainCanvas.KEY_DOWN);
            }
            pages[tab] = canvas.game.pageIndex + 1;
            assertEquals("down stops on the last page", canvas.game.pageTotal, pages[tab]);
            Phone.press(MainCanvas.KEY_UP);
            assertEquals(pages[tab] - 2, canvas.game.pageIndex);
            Phone.press(MainCanvas.KEY_RIGHT);
            assertEquals("a new tab opens on page 0", 0, canvas.game.pageIndex);
        }
        assertEquals("right after the last tab wraps to the first", 0, MainCanvas.menuIndex);
        // five rows a page: 16 control lines, 14 item lines, 40 brick lines, 42 rule lines
        assertEquals(4, pages[1]);
        assertEquals(3, pages[2]);
        assertEquals(8, pages[3]);
        assertEquals(9, pages[4]);
        assertTrue(pages[0] > 1);
        Phone.press(MainCanvas.KEY_SOFT_RIGHT);
        assertEquals(MainCanvas.STATE_MAIN_MENU, MainCanvas.gameState);
    }

    @Test
    public void settingsSwitchSoundAndMusicAndSoundFromTheMainMenuStartsMenuMusic() throws Exception {
        // Both settings start off, so the first FIRE turns sound on. That also loads the menu
        // music, so SoundTest.player() returns a new object.
        MainCanvas.soundPlayer.soundEnabled = false;
        MainCanvas.soundPlayer.musicEnabled = false;
        open(2, MainCanvas.KEY_FIRE);
        Phone.frames(7);
        Object before = SoundTest.player();
        Phone.press(MainCanvas.KEY_FIRE);
        assertTrue(MainCanvas.soundPlayer.soundEnabled);
        assertTrue("the menu music is loaded", SoundTest.player() != before);
        // RIGHT moves to music; FIRE toggles it on and then off, and LEFT with FIRE turns sound
        // back off.
        Phone.press(MainCanvas.KEY_RIGHT, MainCanvas.KEY_FIRE);
        assertTrue(MainCanvas.soundPlayer.musicEnabled);
        Phone.press(MainCanvas.KEY_FIRE);
        assertFalse(MainCanvas.soundPlayer.musicEnabled);
        Phone.press(MainCanvas.KEY_LEFT, MainCanvas.KEY_FIRE);
        assertFalse(MainCanvas.soundPlayer.soundEnabled);
        Phone.press(MainCanvas.KEY_SOFT_RIGHT);
        assertEquals(MainCanvas.STATE_MAIN_MENU, MainCanvas.gameState);
    }

    @Test
    public void aboutPagesTheCredits() {
        open(3, MainCanvas.KEY_FIRE);
        Phone.frames(7);
        assertEquals("ten credit lines at six a page", 2, canvas.game.pageTotal);
        // Paging stops at both ends: DOWN past page 1 and UP past page 0 leave the index where it
        // is.
        Phone.press(MainCanvas.KEY_DOWN);
        assertEquals(1, canvas.game.pageIndex);
        Phone.press(MainCanvas.KEY_DOWN);
        assertEquals(1, canvas.game.pageIndex);
        Phone.press(MainCanvas.KEY_UP, MainCanvas.KEY_UP);
        assertEquals(0, canvas.game.pageIndex);
        Phone.press(MainCanvas.KEY_SOFT_RIGHT);
        assertEquals(MainCanvas.STATE_MAIN_MENU, MainCanvas.gameState);
    }

    @Test
    public void rankingShowsThreeTabsOfTheFiveBestResults() {
        // Scores in bestScores[3] show under tab 2, one per line, highest first.
        canvas.bestScores[3] = new short[] {900, 700, 500, 300, 100};
        open(4, MainCanvas.KEY_FIRE);
        Phone.frames(7);
        for (int tab = 0; tab < 3; tab++) {
            assertEquals(tab, MainCanvas.menuIndex);
            // RIGHT wraps from tab 2 to 0, and LEFT wraps from 0 to 2.
            Phone.press(MainCanvas.KEY_RIGHT);
        }
        assertEquals(0, MainCanvas.menuIndex);
        Phone.press(MainCanvas.KEY_LEFT);
        assertEquals(2, MainCanvas.menuIndex);
        String shown = Screen.shown();
        assertTrue(shown, shown.contains("900\n700\n500\n300\n100\n"));
        Phone.press(MainCanvas.KEY_SOFT_RIGHT);
        assertEquals(MainCanvas.STATE_MAIN_MENU, MainCanvas.gameState);
    }
}
