/*
 * Checks the game's rules by calling GameScreen methods directly on a board set by hand. Before
 * each test, challenge level 0 (mode 2) is loaded and played to idle, and the calm board is laid
 * so nothing matches. Tests cover matching, scoring, hints, goals, the clock, item keys, the boss,
 * text markers, prompts and the brick tables.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;

public class RulesTest {

    GameScreen game;

    @Before
    public void level() throws Exception {
        Phone.start();
        SpriteRenderer.random = new Random(13);
        game = Phone.play(2, 0);
        Phone.arrange(Phone.calm());
    }

    @Test
    public void runsOfThreeOrMoreMatchAlongBothAxesButSpecialBricksNever() {
        assertFalse(game.findRanges());
        int[][] types = Phone.calm();
        types[0][0] = 5;
        types[0][1] = 5;
        assertFalse("a pair is no match", game.findRanges());
        // types is [y][x]: column 6 gets 2 in rows 4 to 7, a run of four, and row 1 gets 4 at x 3
        // to 5, a run of three.
        types[5][6] = 2;
        types[6][6] = 2;
        types[7][6] = 2;
        types[4][6] = 2;
        types[1][3] = 4;
        types[1][4] = 4;
        types[1][5] = 4;
        Phone.arrange(types);
        assertTrue(game.findRanges());
        assertEquals(2, game.matchRanges.length);
        // Each range is its start and end cell as {x, y}; the row run is listed before the column
        // run.
        assertArrayEquals(new byte[][] {{3, 1}, {5, 1}}, game.matchRanges[0]);
        assertArrayEquals(new byte[][] {{6, 4}, {6, 7}}, game.matchRanges[1]);
        for (int special = 8; special <= 10; special++) {
            types = Phone.calm();
            types[2][2] = special;
            types[2][3] = special;
            types[2][4] = special;
            Phone.arrange(types);
            assertFalse("type " + special, game.findRanges());
        }
    }

    @Test
    public void aClearScoresByCountAndChainAndCountsDownTheGoal() {
        game.goalCounts = new byte[] {2, 9, 9, 9, 9, 9, 9, 0};
        game.justMoved = false;
        // Four type-0 bricks in row 0 are put in state 3 by hand, so advanceTurn clears them
        // without a swap.
        for (int x = 0; x < 4; x++) {
            game.board.cells[x][0][2] = 0;
            game.board.setBrickState(x, 0, 3);
        }
        game.advanceTurn(0);
        assertEquals(4, game.clearedCount);
        assertEquals(0, game.chainLength);
        // 30 + 80 - 60 = 50 for four bricks with no chain, and the goal of 2 minus 4 stops at 0.
        assertEquals("30 + 5*4*4 - 15*4", 50, game.pendingBonus);
        assertEquals("never below zero", 0, game.goalCounts[0]);
        for (int x = 0; x < 4; x++) {
            game.board.setBrickState(x, 0, 0);
        }
        for (int y = 0; y < 3; y++) {
            game.board.cells[7][y][2] = 1;
            game.board.setBrickState(7, y, 3);
        }
        game.advanceTurn(0);
        assertEquals("the second clear of a move is a chain", 1, game.chainLength);
        // pendingBonus is replaced, not added to: three bricks at chain 1 give 30 + 45 - 45 + 50 =
        // 80, and the type-1 goal drops from 9 to 6.
        assertEquals("30 + 45 - 45 + 50", 80, game.pendingBonus);
        assertEquals(6, game.goalCounts[1]);
        game.advanceTurn(1);
        // Cleared as by an item, the same three bricks give 3 * 10 + 50 * 2 = 130.
        assertEquals("item clears score ten a brick", 3 * 10 + 50 * 2, game.pendingBonus);
    }

    @Test
    public void hintsCountMovableBricksAndSpecialOnes() {
        assertEquals(0, game.countHints());
        int[][] types = Phone.calm();
        types[0][0] = 5;
        types[0][1] = 5;
        types[1][2] = 5;
        // Two hints: the 5 at (2, 1), which completes row 0 by moving down, and the special 9 at
        // (6, 6).
        types[6][6] = 9;
        Phone.arrange(types);
        assertEquals(2, game.countHints());
    }

    @Test
    public void eachModeChecksItsOwnGoalAndTimeRunningOutEndsAnyOfThem() {
        GameScreen.timeLeft = 100;
        game.goalCounts = new byte[] {0, 0, 1, 0, 0, 0, 0, 0};
        // checkObjectives takes mode then level; playPhase 17 is read here as a met goal and 18 as
        // time out, per the messages below.
        game.checkObjectives((byte) 2, (byte) 0);
        assertEquals(0, game.playPhase);
        game.goalCounts[2] = 0;
        game.goalCounts[7] = 3;
        game.checkObjectives((byte) 2, (byte) 0);
        // In mode 2 every goal count but index 7 must reach zero, so the 3 at index 7 does not
        // hold it back.
        assertEquals("all counts but the last", 17, game.playPhase);
        game.setPhase(0);
        game.checkObjectives((byte) 0, (byte) 3);
        assertEquals(17, game.playPhase);
        game.setPhase(0);
        game.checkObjectives((byte) 3, (byte) 0);
        assertEquals("extreme only ends by time", 0, game.playPhase);

        // Mode 1 checks one goal per level: 10 chains in total at level 1, a chain of 5 at level
        // 4, a score of 2000 at level 8, a full clock at level 7 and marked bricks at level 2.
        game.chainTotal = 9;
        game.checkObjectives((byte) 1, (byte) 1);
        assertEquals(0, game.playPhase);
        game.chainTotal = 10;
        game.checkObjectives((byte) 1, (byte) 1);
        assertEquals(17, game.playPhase);
        game.setPhase(0);
        game.chainLength = 5;
        game.checkObjectives((byte) 1, (byte) 4);
        assertEquals(17, game.playPhase);
        game.setPhase(0);
        game.score = 1999;
        game.checkObjectives((byte) 1, (byte) 8);
        assertEquals(0, game.playPhase);
        game.score = 2000;
        game.checkObjectives((byte) 1, (byte) 8);
        assertEquals(17, game.playPhase);
        game.setPhase(0);
        GameScreen.timeLeft = GameScreen.baseTimeout;
        game.checkObjectives((byte) 1, (byte) 7);
        assertEquals("a full clock", 17, game.playPhase);
        game.setPhase(0);
        // Each entry is {x, y}; setting the second one's y to 0 puts both on the bottom row.
        game.dropTargets = new byte[][] {{2, 0}, {5, 1}};
        game.checkObjectives((byte) 1, (byte) 2);
        assertEquals(0, game.playPhase);
        game.dropTargets[1][1] = 0;
        game.checkObjectives((byte) 1, (byte) 2);
        assertEquals("both marked bricks on the bottom row", 17, game.playPhase);

        game.setPhase(0);
        game.chainTotal = 10;
        GameScreen.timeLeft = 0;
        game.checkObjectives((byte) 1, (byte) 1);
        assertEquals("time out wins over a goal met at once", 18, game.playPhase);
    }

    @Test
    public void theClockWarnsOnceAtThirtyPercentStopsAtZeroAndHoldsWhenFullInTheTimeGoal() throws Exception {
        MainCanvas.soundPlayer.soundEnabled = true;
        MainCanvas.soundPlayer.musicEnabled = true;
        // This is one unit above 30% of the full clock, so the next frame reaches the mark. A new
        // player object shows the warning played, and a second frame loads none.
        GameScreen.timeLeft = GameScreen.baseTimeout * 30 / 100 + 1;
        Object before = SoundTest.player();
        Phone.frames(1);
        assertNotSame("the warning", before, SoundTest.player());
        before = SoundTest.player();
        Phone.frames(1);
        assertSame(before, SoundTest.player());

        // a selected brick (phase 1) keeps the clock running without judging the goals
        GameScreen.timeLeft = 1;
        game.setPhase(1);
        Phone.frames(3);
        // From 1, three frames leave the clock at 0, not below it.
        assertEquals(0, GameScreen.timeLeft);

        // Mode 1 level 7 is the full-clock goal: a full clock is not counted down, but once one
        // below it drops one a frame, baseTimeout - 1 - 3.
        game = Phone.play(1, 7);
        GameScreen.timeLeft = GameScreen.baseTimeout;
        game.setPhase(1);
        Phone.frames(3);
        assertEquals(GameScreen.baseTimeout, GameScreen.timeLeft);
        GameScreen.timeLeft--;
        Phone.frames(3);
        assertEquals(GameScreen.baseTimeout - 4, GameScreen.timeLeft);
    }

    @Test
    public void itemKeysDoNothingWithoutStockOrOutsideTheIdlePhase() {
        game.itemStock = new byte[] {0, 0, 0, 0};
        int time = GameScreen.timeLeft;
        Phone.canvas.keyPressed('7');
        Phone.canvas.keyPressed('9');
        Phone.canvas.keyPressed('*');
        Phone.canvas.keyPressed('#');
        assertEquals(0, game.playPhase);
        assertEquals(time, GameScreen.timeLeft);
        game.itemStock = new byte[] {0, 1, 1, 1};
        game.setPhase(7);
        Phone.canvas.keyPressed('*');
        Phone.canvas.keyPressed('#');
        Phone.canvas.keyPressed('9');
        assertArrayEquals(new byte[] {0, 1, 1, 1}, game.itemStock);
    }

    @Test
    public void aChainHurtsTheBossOnlyWhileItStrikesAndAHitRestartsItsAttackClock() {
        MovingSprite boss = new MovingSprite(game, 120, 55, 20, 180, 100);
        game.boss = boss;
        game.justMoved = true;
        game.chainLength = 2;
        game.board.setBrickState(0, 0, 3);
        // In state 4, a clear at chainLength 2 leaves hp at 17. In state 1 the next clear leaves
        // it there, moves the boss to state 5 and resets attackClock.
        boss.setState((byte) 4);
        game.advanceTurn(0);
        assertEquals("a chain of three", 17, boss.hp);
        boss.setState((byte) 1);
        boss.attackClock = 50;
        game.advanceTurn(0);
        assertEquals(17, boss.hp);
        assertEquals("hurt", 5, boss.state);
        assertEquals(0, boss.attackClock);
        game.crabsCleared = 2;
        // Each of the two cleared crabs takes one point during these updates: 17 - 2 = 15.
        for (int i = 0; i < 6; i++) {
            boss.update();
        }
        assertEquals("cleared crabs", 15, boss.hp);
        game.boss = null;
    }

    @Test
    public void markersColourTheLetterAfterThemAndAreStripped() {
        // Each & and letter colours the next character and is stripped. The text left is a b c d,
        // so the markers fall at indices 0, 2 and 3.
        assertArrayEquals(new String[] {"a", "b", "c", "d"}, game.stripMarkers("&Aab&Cc&Bd"));
        int[][] markers = game.parseMarkers("&Aab&Cc&Bd");
        assertArrayEquals(new int[] {0, 16711680}, markers[0]);
        assertArrayEquals(new int[] {2, 16770125}, markers[1]);
        assertArrayEquals(new int[] {3, 3713525}, markers[2]);
    }

    @Test
    public void confirmPromptsGoBackWhereTheyCameFrom() {
        MainCanvas canvas = Phone.canvas;
        canvas.changeState(MainCanvas.STATE_CONFIRM_STORY);
        Phone.frames(7);
        Phone.press(MainCanvas.KEY_UP, MainCanvas.KEY_FIRE);
        assertEquals(MainCanvas.STATE_CONFIRM_RESTART, MainCanvas.gameState);
        Phone.frames(7);
        Phone.press(MainCanvas.KEY_DOWN, MainCanvas.KEY_FIRE);
        assertEquals(MainCanvas.STATE_CONFIRM_STORY, MainCanvas.gameState);
        canvas.changeState(MainCanvas.STATE_MODE_SELECT);
        Phone.frames(7);
        Phone.press(MainCanvas.KEY_SOFT_RIGHT);
        assertEquals(MainCanvas.STATE_MAIN_MENU, MainCanvas.gameState);
    }

    static String types(short[][] table) {
        StringBuffer types = new StringBuffer();
        for (int i = 0; i < table.length; i++) {
            types.append(table[i][0]).append(' ');
        }
        return types.toString().trim();
    }

    @Test
    public void eachLevelDealsItsBrickTypesAndItemBricks() {
        String animals = "0 1 2 3 4 5 6";
        // Each row is mode, level, the types dealt and the expected itemBrickBlock; story level 5
        // adds type 7 and level 7 adds 7 to 10.
        Object[][] levels = {
            {0, 0, animals, 0}, {0, 1, animals, 20}, {0, 5, animals + " 7", 20}, {0, 6, animals + " 9 10", 20},
            {0, 7, animals + " 7 8 9 10", 20}, {0, 10, animals + " 7 8 9 10", 60}, {1, 0, animals + " 7 8 9 10", 20},
            {2, 0, animals + " 7 8 9 10", 20}, {3, 0, animals + " 7 8 9 10", 0}};
        for (int i = 0; i < levels.length; i++) {
            game.selectTable((Integer) levels[i][0], (Integer) levels[i][1]);
            assertEquals(levels[i][0] + "/" + levels[i][1], levels[i][2], types(game.typeRanges));
            assertEquals(levels[i][3], (int) game.itemBrickBlock);
            int draws = 0;
            for (int j = 0; j < game.typeRanges.length; j++) {
                // Columns 1 and 2 hold the first and last draw of a type; the ranges must touch
                // with no gap and end at 999.
                assertEquals("the draws 0..999 in order", draws, game.typeRanges[j][1]);
                draws = game.typeRanges[j][2] + 1;
            }
            assertEquals(1000, draws);
        }

        game.welcomePending = false;
        game = Phone.play(0, 0);
        assertEquals(64, Phone.bricks(5, -1));
        game = Phone.play(0, 1);
        assertTrue("story level 1 deals item bricks", Phone.bricks(5, -1) < 64);
    }
}
