/*
 * Plays sounds by index into parallel tables of resource names and MIME types, through one static
 * Player that play replaces on every call. Index 0 is gated as music and every other index as an
 * effect. currentSound holds the index from the start of play until player.start succeeds, so
 * setVolume reaches the newly loaded player and resume can retry a start that threw.
 */
import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {

    /**
     * Same order as mimeTypes; play indexes both with the same number.
     */
    String[] soundFiles = new String[] {
        "menu.mid",
        "cow.wav",
        "monkey.wav",
        "hamster.wav",
        "chicken.wav",
        "panda.wav",
        "cat.wav",
        "dogz.wav",
        "crab.wav",
        "change_defeat.wav",
        "begin.wav",
        "boom.wav",
        "item.wav",
        "fall.wav",
        "rank_end.wav",
        "chain.wav",
        "chain2.wav",
        "time.wav",
        "4.mid",
    };

    String[] mimeTypes = new String[] {
        "audio/midi",
        "audio/x-wav",
        "audio/x-wav",
        "audio/x-wav",
        "audio/x-wav",
        "audio/x-wav",
        "audio/x-wav",
        "audio/x-wav",
        "audio/x-wav",
        "audio/x-wav",
        "audio/x-wav",
        "audio/x-wav",
        "audio/x-wav",
        "audio/x-wav",
        "audio/x-wav",
        "audio/x-wav",
        "audio/x-wav",
        "audio/x-wav",
        "audio/midi",
    };

    private int currentSound = -1;

    private static Player player;

    int volume = 70;

    boolean soundEnabled = true;
    boolean musicEnabled = true;

    /**
     * Loads "/mid/" plus the file name and replaces the shared static player. If loading throws,
     * the player left in place is closed, so that play does not start it again.
     */
    private void loadPlayer(int sound, int loopCount) {
        // Resolves the absolute resource path through the String class.
        InputStream in = "".getClass().getResourceAsStream("/mid/" + soundFiles[sound]);

        try {
            player = Manager.createPlayer(in, mimeTypes[sound]);
            player.realize();
            player.prefetch();
            player.setLoopCount(loopCount);
        } catch (Exception exc) {
            exc.printStackTrace();
            closePlayer();
        }
    }

    public void play(int sound, int loopCount) {
        if (sound == -1) {
            return;
        }

        // With both flags on every index plays; with only soundEnabled only index 0 passes, with
        // only musicEnabled every index but 0 passes, and with both off nothing plays.
        if ((!soundEnabled || musicEnabled || sound <= 0) && (!musicEnabled || soundEnabled || sound != 0) && (soundEnabled || musicEnabled)) {
            currentSound = sound;
            loadPlayer(sound, loopCount);

            try {
                setVolume(volume);
                player.start();
                // Cleared only after start succeeds; if start throws, the index stays set for
                // resume.
                currentSound = -1;
            } catch (Exception exc) {
            }
        }
    }

    private void closePlayer() {
        try {
            player.close();
        } catch (Exception exc) {
        }
    }

    public void close() {
        try {
            player.close();
        } catch (Exception exc) {
        }
    }

    public void stop() {
        // Same gate as play, tested on currentSound, which is -1 after a successful start, so with
        // either flag on this stops the player.
        if ((!soundEnabled || musicEnabled || currentSound <= 0) && (!musicEnabled || soundEnabled || currentSound != 0) && (soundEnabled || musicEnabled)) {
            try {
                player.stop();
            } catch (Exception exc) {
            }
        }
    }

    public void resume() {
        if (currentSound == -1) {
            return;
        }

        if ((!soundEnabled || musicEnabled || currentSound <= 0) && (!musicEnabled || soundEnabled || currentSound != 0) && (soundEnabled || musicEnabled)) {
            try {
                player.start();
                currentSound = -1;
            } catch (Exception exc) {
            }
        }
    }

    public void setVolume(int newVolume) {
        volume = newVolume;
        // Clamps to 0 through 100, so 130 becomes 100 and -5 becomes 0.
        volume = Math.max(0, volume);
        volume = Math.min(100, volume);
        if (currentSound != -1) {
            ((VolumeControl) ((Controllable) player).getControl("VolumeControl")).setLevel(volume);
        }
    }
}
