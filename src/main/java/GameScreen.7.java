import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.rms.RecordStore;

/**
 * Drives a hint animation, an end-of-round effect sequence, text marker parsing, and saving of
 * progress to the record store.
 */
public final class GameScreen {

    static int sharedValue = 0;
    int animStep;
    short cellCount;
    short colCount;
    short[][] cellValues;
    static int offsetX = 0;
    static int offsetY = 0;
    static final byte SLOT_COUNT = 4;
    byte phase;
    byte stage;
    byte lastLevel;
    byte direction;
    byte flag;
    byte choice;
    Board board;
    Renderer renderer;
    Game game;
    final byte variant;
    byte cursorRow;
    byte cursorCol;
    RecordStore recordStore;

    public void update() {
        switch (phase) {
            case 0:
                // Collect every cell where a single move would complete a line of three,
                // together with the direction of that move; special cells are marked with -1.
                cellValues = new short[cellCount][3];
                // Each entry holds the cell to move and the direction it moves: 0 means y+1, 1
                // means y-1, 2 means x-1 and 3 means x+1. cellCount must be at least the number of
                // entries found, or the writes run past the table.
                int idx = 0;
                for (int x = 0; x < board.cells.length; x++) {
                    for (int y = 0; y < board.rows; y++) {
                        // The first matching pattern wins and continue skips the rest, so a cell
                        // adds at most one entry. A special cell is listed only when no pattern
                        // matched. Example: equal values at (4,2) and (5,2) with a match at (2,2)
                        // store (2,2) with direction 3, which moves it to (3,2).
                        if (x + 1 < board.columns &&
                            board.cells[x][y][2] == board.cells[x + 1][y][2] &&
                            x - 2 >= 0 && board.cells[x - 2][y][2] == board.cells[x][y][2]) {
                            cellValues[idx][0] = (short) (x - 2);
                            cellValues[idx][1] = (short) y;
                            cellValues[idx][2] = 3;
                            idx++;
                            continue;
                        }

                        if (x + 1 < board.columns &&
                            board.cells[x][y][2] == board.cells[x + 1][y][2] &&
                            x - 1 >= 0 && y - 1 >= 0 && board.cells[x - 1][y - 1][2] == board.cells[x][y][2]) {
                            cellValues[idx][0] = (short) (x - 1);
                            cellValues[idx][1] = (short) (y - 1);
                            cellValues[idx][2] = 0;
                            idx++;
                            continue;
                        }

                        if (x + 1 < board.columns &&
                            board.cells[x][y][2] == board.cells[x + 1][y][2] &&
                            x - 1 >= 0 && y + 1 < board.rows && board.cells[x - 1][y + 1][2] == board.cells[x][y][2]) {
                            cellValues[idx][0] = (short) (x - 1);
                            cellValues[idx][1] = (short) (y + 1);
                            cellValues[idx][2] = 1;
                            idx++;
                            continue;
                        }

                        if (x + 1 < board.columns &&
                            board.cells[x][y][2] == board.cells[x + 1][y][2] &&
                            x + 1 + 2 < board.columns && board.cells[x + 1 + 2][y][2] == board.cells[x][y][2]) {
                            cellValues[idx][0] = (short) (x + 1 + 2);
                            cellValues[idx][1] = (short) y;
                            cellValues[idx][2] = 2;
                            idx++;
                            continue;
                        }

                        if (x + 1 < board.columns &&
                            board.cells[x][y][2] == board.cells[x + 1][y][2] &&
                            x + 1 + 1 < board.columns && y - 1 >= 0 && board.cells[x + 1 + 1][y - 1][2] == board.cells[x][y][2]) {
                            cellValues[idx][0] = (short) (x + 1 + 1);
                            cellValues[idx][1] = (short) (y - 1);
                            cellValues[idx][2] = 0;
                            idx++;
                            continue;
                        }

                        if (x + 1 < board.columns &&
                            board.cells[x][y][2] == board.cells[x + 1][y][2] &&
                            x + 1 + 1 < board.columns && y + 1 < board.rows && board.cells[x + 1 + 1][y + 1][2] == board.cells[x][y][2]) {
                            cellValues[idx][0] = (short) (x + 1 + 1);
                            cellValues[idx][1] = (short) (y + 1);
                            cellValues[idx][2] = 1;
                            idx++;
                            continue;
                        }

                        // From here the pair is vertical, (x,y) and (x,y+1), and the same shapes
                        // are checked turned by a quarter.
                        if (y + 1 < board.rows &&
                            board.cells[x][y][2] == board.cells[x][y + 1][2] &&
                            y - 2 >= 0 && board.cells[x][y - 2][2] == board.cells[x][y][2]) {
                            cellValues[idx][0] = (short) x;
                            cellValues[idx][1] = (short) (y - 2);
                            cellValues[idx][2] = 0;
                            idx++;
                            continue;
                        }

                        if (y + 1 < board.rows &&
                            board.cells[x][y][2] == board.cells[x][y + 1][2] &&
                            x - 1 >= 0 && y - 1 >= 0 && board.cells[x - 1][y - 1][2] == board.cells[x][y][2]) {
                            cellValues[idx][0] = (short) (x - 1);
                            cellValues[idx][1] = (short) (y - 1);
                            cellValues[idx][2] = 3;
                            idx++;
                            continue;
                        }

                        if (y + 1 < board.rows &&
                            board.cells[x][y][2] == board.cells[x][y + 1][2] &&
                            x + 1 < board.columns && y - 1 >= 0 && board.cells[x + 1][y - 1][2] == board.cells[x][y][2]) {
                            cellValues[idx][0] = (short) (x + 1);
                            cellValues[idx][1] = (short) (y - 1);
                            cellValues[idx][2] = 2;
                            idx++;
                            continue;
                        }

                        if (y + 1 < board.rows &&
                            board.cells[x][y][2] == board.cells[x][y + 1][2] &&
                            y + 1 + 2 < board.rows && board.cells[x][y + 1 + 2][2] == board.cells[x][y][2]) {
                            cellValues[idx][0] = (short) x;
                            cellValues[idx][1] = (short) (y + 1 + 2);
                            cellValues[idx][2] = 1;
                            idx++;
                            continue;
                        }

                        if (y + 1 < board.rows &&
                            board.cells[x][y][2] == board.cells[x][y + 1][2] &&
                            x - 1 >= 0 && y + 1 + 1 < board.rows && board.cells[x - 1][y + 1 + 1][2] == board.cells[x][y][2]) {
                            cellValues[idx][0] = (short) (x - 1);
                            cellValues[idx][1] = (short) (y + 1 + 1);
                            cellValues[idx][2] = 3;
                            idx++;
                            continue;
                        }

                        if (y + 1 < board.rows &&
                            board.cells[x][y][2] == board.cells[x][y + 1][2] &&
                            x + 1 < board.columns && y + 1 + 1 < board.rows && board.cells[x + 1][y + 1 + 1][2] == board.cells[x][y][2]) {
                            cellValues[idx][0] = (short) (x + 1);
                            cellValues[idx][1] = (short) (y + 1 + 1);
                            cellValues[idx][2] = 2;
                            idx++;
                            continue;
                        }

                        // These four cover a gap: two equal cells two apart, with the third one
                        // step beside the gap, moved into it.
                        if (x + 2 < board.columns &&
                            board.cells[x][y][2] == board.cells[x + 2][y][2] &&
                            y + 1 < board.rows && board.cells[x + 1][y + 1][2] == board.cells[x][y][2]) {
                            cellValues[idx][0] = (short) (x + 1);
                            cellValues[idx][1] = (short) (y + 1);
                            cellValues[idx][2] = 1;
                            idx++;
                            continue;
                        }

                        if (x + 2 < board.columns &&
                            board.cells[x][y][2] == board.cells[x + 2][y][2] &&
                            y - 1 >= 0 && board.cells[x + 1][y - 1][2] == board.cells[x][y][2]) {
                            cellValues[idx][0] = (short) (x + 1);
                            cellValues[idx][1] = (short) (y - 1);
                            cellValues[idx][2] = 0;
                            idx++;
                            continue;
                        }

                        if (y + 2 < board.rows &&
                            board.cells[x][y][2] == board.cells[x][y + 2][2] &&
                            x + 1 < board.rows && board.cells[x + 1][y + 1][2] == board.cells[x][y][2]) {
                            cellValues[idx][0] = (short) (x + 1);
                            cellValues[idx][1] = (short) (y + 1);
                            cellValues[idx][2] = 2;
                            idx++;
                            continue;
                        }

                        if (y + 2 < board.rows &&
                            board.cells[x][y][2] == board.cells[x][y + 2][2] &&
                            x - 1 >= 0 && board.cells[x - 1][y + 1][2] == board.cells[x][y][2]) {
                            cellValues[idx][0] = (short) (x - 1);
                            cellValues[idx][1] = (short) (y + 1);
                            cellValues[idx][2] = 3;
                            idx++;
                            continue;
                        }

                        if (board.cells[x][y][2] == 8 || board.cells[x][y][2] == 9 || board.cells[x][y][2] == 10) {
                            cellValues[idx][0] = (short) x;
                            cellValues[idx][1] = (short) y;
                            cellValues[idx][2] = -1;
                            idx++;
                        }
                    }
                }

                // cursorRow takes the x coordinate and cursorCol the y coordinate of the chosen
                // entry.
                colCount = (short) Util.random(cellCount);
                cursorRow = (byte) cellValues[colCount][0];
                cursorCol = (byte) cellValues[colCount][1];
                break;
            case 1: // fall through
            case 2: // fall through
            case 3: // fall through
            case 4: // fall through
            case 5: // fall through
            case 6: // fall through
            case 7: // fall through
            case 8: // fall through
            case 9: // fall through
            case 10:
                // Phases 1 to 10 redraw the same hint marker, so it shows for ten updates at the
                // cell's origin shifted by the screen offset.
                drawButton(
                    offsetX + board.origins[cellValues[colCount][0]][cellValues[colCount][1]][0],
                    offsetY + board.origins[cellValues[colCount][0]][cellValues[colCount][1]][1],
                    101, cellValues[colCount][2]);
                break;
        }
        phase++;
        // Only the exact value 11 switches mode, and phase is not reset here.
        if (phase == 11) {
            setMode(0);
        }
    }

    public void onStart() {
    }

    public void animate() {
        switch (animStep) {
            // The four groups repeat every 24 steps (5, 29, 53 and so on), giving three rounds of
            // four bursts before the sequence ends at 80. The x base alternates between 0 and 120
            // and the y base between 320 and 160, both measured from the offset.
            case 5:
            case 29:
            case 53:
                addCommand(offsetX + Util.random(120), offsetY + 320 - Util.random(160), 0, 0, 0, 101);
                break;
            case 11:
            case 35:
            case 59:
                addCommand(offsetX + 120 + Util.random(120), offsetY + 160 - Util.random(160), 0, 0, 0, 101);
                break;
            case 17:
            case 41:
            case 65:
                addCommand(offsetX + 120 + Util.random(120), offsetY + 320 - Util.random(160), 0, 0, 0, 101);
                break;
            case 23:
            case 47:
            case 71:
                addCommand(offsetX + Util.random(120), offsetY + 160 - Util.random(160), 0, 0, 0, 101);
                break;
        }
        animStep++;
        // This fires once, when the counter reaches exactly 80. Stages other than 0, 1 and 2
        // change no state.
        if (animStep == 80) {
            switch (stage) {
                case 0:
                    game.changeState((byte) 13);
                    break;
                case 1: // fall through
                case 2:
                    game.changeState((byte) 14);
                    break;
            }
        }
    }

    // Splits the text into single characters, dropping each '&' and the character after it.
    public String[] stripMarkers(String t) {
        StringBuffer s = new StringBuffer();
        int length = t.length();
        for (int i = 0; i < length; i++) {
            char c = t.charAt(i);
            if (c == '&') {
                // This skips the code after '&'. A '&' at the end is dropped on its own. Example:
                // "ab&3c" gives {"a","b","c"}.
                i++;
            } else {
                s.append(c);
            }
        }

        String[] cubicles = new String[s.length()];
        for (int i = 0; i < s.length(); i++) {
            cubicles[i] = s.charAt(i) + "";
        }
        return cubicles;
    }

    // Returns, for each '&' marker, its position in the stripped text and the value of the code after it.
    public int[][] parseMarkers(String t) {
        StringBuffer s = new StringBuffer();
        int length = t.length();
        // The count is a byte, so more than 127 markers wraps it negative and the array allocation
        // throws.
        byte numMarkers = 0;
        for (int i = 0; i < length; i++) {
            if (t.charAt(i) == '&') {
                numMarkers++;
                i++;
            }
        }

        int[][] markers = new int[numMarkers][2];
        for (int i = 0; i < length; i++) {
            if (t.charAt(i) == '&') {
                // The first slot whose value is still 0 is taken as the next free one, so the
                // slots fill in text order.
                for (int j = 0; j < markers.length; j++) {
                    if (markers[j][1] == 0) {
                        // Each earlier marker removed two characters, so subtracting 2*j gives the
                        // marker's index in the stripped text. Example: in "ab&3c&5d" the second
                        // '&' is at 5. With j = 1 that maps to 3, just before 'd' in "abcd".
                        markers[j][0] = i - 2 * j;
                        // A '&' as the last character has no code after it, and this read throws.
                        markers[j][1] = Util.charValue(t.charAt(i + 1));
                        break;
                    }
                }
            }
        }
        return markers;
    }

    /**
     * Record 1 layout: one byte for lastLevel, then every bestScores entry as a short, row by row.
     * loadData reads in the same order.
     */
    public void saveData() {
        openStore();

        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(b);

            o.writeByte(lastLevel);

            for (int i = 0; i < game.bestScores.length; i++) {
                for (int j = 0; j < game.bestScores[i].length; j++) {
                    o.writeShort(game.bestScores[i][j]);
                }
            }

            byte[] data = b.toByteArray();
            try {
                // setRecord throws while record 1 does not exist yet. The first addRecord into an
                // empty store gets id 1, so later saves overwrite that record.
                recordStore.setRecord(1, data, 0, data.length);
            } catch (Exception e) {
                recordStore.addRecord(data, 0, data.length);
            }
            b.close();
            o.close();
            recordStore.closeRecordStore();
        } catch (Exception e) {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e2) {
            }
            e.printStackTrace();
        }
    }

    public void loadData() {
        openStore();
        try {
            // An empty store, as on first run, leaves lastLevel and the scores unchanged.
            if(recordStore.getNumRecords() < 1) {
                recordStore.closeRecordStore();
                return;
            }
            ByteArrayInputStream b = new ByteArrayInputStream(recordStore.getRecord(1));
            DataInputStream i = new DataInputStream(b);

            // bestScores must have the same shape as when it was saved. A shorter record ends in
            // an exception after some scores have already been replaced.
            lastLevel = i.readByte();
            for (int j = 0; j < game.bestScores.length; j++) {
                for (int k = 0; k < game.bestScores[j].length; k++) {
                    game.bestScores[j][k] = i.readShort();
                }
            }
            b.close();
            i.close();

            recordStore.closeRecordStore();
        } catch (Exception e) {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e2) {
            }
            e.printStackTrace();
        }
    }

    private void openStore() {
        try {
            // The store is opened with create set, so a missing store is made empty. Errors are
            // swallowed and recordStore keeps its former value.
            recordStore = RecordStore.openRecordStore("mcwy", true);
        } catch (Exception e) {
        }
    }
}
