/*
 * Plays the crab king fight and checks its dialogue, walk, attack, damage and defeat. Each test
 * seeds the static SpriteRenderer.random so rolls repeat, arranges the board from a grid of brick
 * types, and then forces the king's state and attackClock so the wanted event comes within the
 * next frames. Frames are stepped in bounded loops that stop as soon as the awaited state appears,
 * and the asserts after each loop show whether it came in time.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

public class BossTest {

    @Test
    public void theCrabKingTalksWalksAttacksTakesDamageAndItsDefeatClearsTheLevel() throws Exception {
        Phone.start();
        SpriteRenderer.random = new Random(5);
        GameScreen game = Phone.game;
        // With the welcome skipped, the count-in leads straight to the dialogue before the fight;
        // the 22 frames carry the loading screen into the game.
        game.welcomePending = false;
        game.gameMode = 0;
        game.level = 5;
        Phone.canvas.changeState(MainCanvas.STATE_LOADING);
        Phone.frames(22);
        for (int i = 0; i < 40 && GameScreen.currentState != GameScreen.STATE_DIALOGUE; i++) {
            Phone.frames(1);
        }
        assertEquals("dialogue before the fight", GameScreen.STATE_DIALOGUE, GameScreen.currentState);
        // Four lines alternate between speakers: 美美 on even lines shows portrait 25 and the king
        // on odd lines shows portrait 9. Six frames pass on each line before FIRE moves on.
        for (int line = 0; line < 4; line++) {
            assertEquals(line, game.dialogueLine);
            Phone.frames(6);
            assertEquals("美美 and the crab king take turns", line % 2 == 0 ? 25 : 9, game.portraitId);
            Phone.press(MainCanvas.KEY_FIRE);
        }
        Phone.toPlay();
        MovingSprite boss = game.boss;
        assertEquals(20, boss.hp);

        int x = boss.posX;
        for (int i = 0; i < 60 && boss.posX == x; i++) {
            Phone.frames(1);
        }
        assertTrue("it walks", boss.posX != x);

        Phone.arrange(Phone.calm());
        boss.setState((byte) 0);
        // One tick short of attackInterval, so the next frame starts the wind-up, state 3.
        boss.attackClock = boss.attackInterval - 1;
        Phone.frames(1);
        assertEquals("it winds up to attack", 3, boss.state);
        int time = GameScreen.timeLeft;
        Phone.frames(32);
        // timeLeft counts tenths of a second, as ItemTest's 200 for twenty seconds shows, so ten
        // seconds is at least 100.
        assertTrue("the attack costs ten seconds", time - GameScreen.timeLeft >= 100);

        Phone.toPlay();
        Phone.arrange(PlayTest.threeAt(7));
        boss.setState((byte) 0);
        // The swap at x 2, y 1 down clears three type-7 bricks, the crabs, each costing one hp: 20
        // - 3 = 17.
        boss.attackClock = 1;
        Phone.moveCursorTo(2, 1);
        Phone.press(MainCanvas.KEY_FIRE, MainCanvas.KEY_DOWN);
        for (int i = 0; i < 30 && boss.hp == 20; i++) {
            Phone.frames(1);
        }
        assertEquals("three crabs hurt it by three", 17, boss.hp);

        Phone.toPlay();
        boss.hp = 2;
        Phone.arrange(PlayTest.threeAt(7));
        boss.setState((byte) 0);
        boss.attackClock = 1;
        Phone.moveCursorTo(2, 1);
        Phone.press(MainCanvas.KEY_FIRE, MainCanvas.KEY_DOWN);
        for (int i = 0; i < 120 && GameScreen.currentState != GameScreen.STATE_DIALOGUE; i++) {
            Phone.frames(1);
        }
        assertEquals(0, boss.hp);
        assertEquals("its last words", GameScreen.STATE_DIALOGUE, GameScreen.currentState);
        assertEquals(4, game.dialogueLine);
        Phone.frames(6);
        Phone.press(MainCanvas.KEY_FIRE);
        for (int i = 0; i < 60 && GameScreen.currentState != GameScreen.STATE_LEVEL_CLEAR; i++) {
            Phone.frames(1);
        }
        assertEquals("level clear", GameScreen.STATE_LEVEL_CLEAR, GameScreen.currentState);
        Phone.frames(25);
        assertEquals(6, game.level);
    }

    /** Plays story level 10 (index 9) with the tutorial done, and returns its crab king. */
    static MovingSprite kingOfLevelTen() throws InterruptedException {
        Phone.start();
        SpriteRenderer.random = new Random(5);
        Phone.game.welcomePending = false;
        return Phone.play(0, 9).boss;
    }

    /** The swap at (2, 1) down clears 1 1 1 along row 0; the fall lines up 2 2 2: a chain of one. */
    static int[][] chainOfOne() {
        int[][] types = Phone.calm();
        // types is indexed [y][x] with row 0 at the bottom. The 1 at x 2, y 1 swaps down with row
        // 0's 2, making 1 1 1 at x 0 to 2; once that clears, the 2s at x 1 and x 2 fall beside the
        // 2 at x 3.
        types[0] = new int[] {1, 1, 2, 2, 4, 5, 6, 0};
        types[1][1] = 2;
        types[1][2] = 1;
        return types;
    }

    @Test
    public void aHitDuringTheStrikeThatLeavesNoHealthDefeatsTheCrabKing() throws Exception {
        MovingSprite boss = kingOfLevelTen();
        boss.hp = 1;
        Phone.arrange(chainOfOne());
        boss.setState((byte) 0);
        boss.attackClock = 1;
        Phone.moveCursorTo(2, 1);
        Phone.press(MainCanvas.KEY_FIRE, MainCanvas.KEY_DOWN);
        // the king strikes until the chain lands
        for (int i = 0; i < 60 && boss.hp > 0; i++) {
            // Setting state 4 again on each frame keeps the king striking whatever its own update
            // chose, so the chain's hit lands during the strike.
            boss.setState((byte) 4);
            Phone.frames(1);
        }
        assertEquals(0, boss.hp);
        assertEquals("it dies", 6, boss.state);
        for (int i = 0; i < 200 && GameScreen.currentState != GameScreen.STATE_LEVEL_CLEAR; i++) {
            Phone.frames(1);
            // Once play gives way to the last words, FIRE is pressed whenever animStep reaches 6
            // so the dialogue can end.
            if (GameScreen.currentState != GameScreen.STATE_PLAY && GameScreen.currentState != GameScreen.STATE_COUNT_IN && Phone.game.animStep == 6) {
                Phone.canvas.keyPressed(MainCanvas.KEY_FIRE);
            }
        }
        assertEquals("level clear", GameScreen.STATE_LEVEL_CLEAR, GameScreen.currentState);
    }

    @Test
    public void crabsClearedOutsideTheStrikeHurtTheCrabKingByTheirNumberAlone() throws Exception {
        MovingSprite boss = kingOfLevelTen();
        // a move whose fall makes a chain, then a move that clears three crabs
        int[][][] moves = {chainOfOne(), PlayTest.threeAt(7)};
        for (int move = 0; move < moves.length; move++) {
            Phone.arrange(moves[move]);
            boss.setState((byte) 0);
            boss.attackClock = 1;
            // hp is put back to 20 before each move, so the final 17 measures only the last move:
            // three crabs, three hp.
            boss.hp = 20;
            Phone.moveCursorTo(2, 1);
            Phone.press(MainCanvas.KEY_FIRE, MainCanvas.KEY_DOWN);
            Phone.toPlay();
        }
        assertEquals(17, boss.hp);
    }

    @Test
    public void aWalkRightIsRolledAgainAfterFiveSteps() throws Exception {
        MovingSprite boss = kingOfLevelTen();
        boss.posX = 40;
        boss.setState((byte) 1);
        // every roll from here is 90: the king rests
        SpriteRenderer.random = new Random() {
            public int nextInt() {
                return 90;
            }
        };
        for (int i = 0; i < 100 && boss.state == 1; i++) {
            boss.update();
        }
        // random is static, so the seeded Random is put back before the asserts; a failing assert
        // then cannot leave the stub to other tests.
        SpriteRenderer.random = new Random(5);
        assertEquals("it rests", 0, boss.state);
        // Starting at x 40, five steps of 20 end at 140 before the roll of 90 stops the walk.
        assertEquals("five steps of 20", 140, boss.posX);
    }
}
