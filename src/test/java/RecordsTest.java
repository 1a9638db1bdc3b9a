/*
 * Saves progress and best scores through game.saveData and checks that the store holds a single
 * record. It then zeroes the fields and reads them back with loadData, and a second save must
 * replace the record. It expects no saved data when it starts.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class RecordsTest {

    @Test
    public void progressAndBestScoresAreKeptInTheRecordStore() throws Exception {
        MainCanvas canvas = Phone.start();
        GameScreen game = canvas.game;
        assertEquals("a first run starts from nothing", 0, game.lastLevel);
        assertEquals(0, canvas.bestScores[3][0]);

        game.lastLevel = 7;
        canvas.bestScores[1][0] = 4;
        canvas.bestScores[3][4] = 1234;
        game.saveData();
        RecordStore store = RecordStore.openRecordStore("mcwy", false);
        assertEquals(1, store.getNumRecords());
        // One byte for the level and two for each of the 20 scores: 1 + 20 * 2 = 41.
        assertEquals("a byte of level and twenty scores", 41, store.getRecordSize(1));
        store.closeRecordStore();

        game.lastLevel = 0;
        canvas.bestScores[1][0] = 0;
        canvas.bestScores[3][4] = 0;
        game.loadData();
        assertEquals(7, game.lastLevel);
        assertEquals(4, canvas.bestScores[1][0]);
        assertEquals(1234, canvas.bestScores[3][4]);

        game.lastLevel = 9;
        game.saveData();
        game.lastLevel = 0;
        game.loadData();
        assertEquals("a later save overwrites the record", 9, game.lastLevel);
    }
}
