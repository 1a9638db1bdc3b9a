/*
 * Checks SoundPlayer against the MMAPI players of MicroEmulator's host: which player class each
 * sound id loads, which flag lets each id play, and that volume is clamped. Whether play loaded
 * anything is told by reading the private static field player through reflection and comparing the
 * object before and after.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;

import org.junit.Test;

public class SoundTest {

    /** The player SoundPlayer loaded last. */
    static Object player() throws Exception {
        Field field = SoundPlayer.class.getDeclaredField("player");
        // setAccessible lets the test read the field although it is private.
        field.setAccessible(true);
        return field.get(null);
    }

    @Test
    public void playLoadsAnMmapiPlayerFromMid() throws Exception {
        Phone.start();
        SoundPlayer sound = new SoundPlayer();
        sound.play(0, -1);
        assertEquals("javax.microedition.media.MidiAudioPlayer", player().getClass().getName());
        sound.play(12, 1);
        assertEquals("javax.microedition.media.SampledAudioPlayer", player().getClass().getName());
    }

    @Test
    public void soundFlagGatesTheMenuMusicAndMusicFlagTheEffects() throws Exception {
        Phone.start();
        SoundPlayer sound = new SoundPlayer();
        boolean[][] flags = {{false, false}, {true, false}, {false, true}, {true, true}};
        // ids 0 (menu music) and 12 (an effect) for each sound, music flag pair
        boolean[][] plays = {{false, false}, {true, false}, {false, true}, {true, true}};
        for (int i = 0; i < flags.length; i++) {
            sound.soundEnabled = flags[i][0];
            sound.musicEnabled = flags[i][1];
            int[] ids = {0, 12};
            for (int j = 0; j < ids.length; j++) {
                Object before = player();
                sound.play(ids[j], 1);
                // As the table shows, soundEnabled alone plays id 0 and musicEnabled alone plays
                // id 12.
                if (plays[i][j]) {
                    assertNotSame("id " + ids[j] + " with flags " + i, before, player());
                } else {
                    assertSame("id " + ids[j] + " with flags " + i, before, player());
                }
            }
        }
        sound.play(-1, 1);
    }

    @Test
    public void volumeIsClampedToZeroToHundred() {
        SoundPlayer sound = new SoundPlayer();
        sound.setVolume(130);
        assertEquals(100, sound.volume);
        sound.setVolume(-5);
        assertEquals(0, sound.volume);
        sound.setVolume(55);
        assertEquals(55, sound.volume);
    }
}
