import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The game's sounds on the MIDP 2.0 media API. Sound 1 is the intro music. Errors are printed and
 * the game runs on without sound.
 */
public final class SoundPlayer {

    /**
     * Players by sound id; entry 0 is unused.
     */
    static Player[] players = new Player[2];
    /**
     * The level last set, 0 to 100, used for later starts.
     */
    static int volume = 100;

    // Create the players
    static final void init() {
        try {
            players[1] = Manager.createPlayer(SoundPlayer.class.getResourceAsStream("/sounds/intro.mid"), "audio/midi");
            players[1].realize();
        } catch (Exception e) {
            System.out.println("SoundPlayer init Error = " + e);
        }
    }

    // Start a sound at the volume last set
    static final void play(int id) {
        try {
            if (players[id] != null) {
                setLevel(players[id]);
                players[id].start();
            }
        } catch (Exception e) {
            System.out.println("SoundPlayer play Error = " + e);
        }
    }

    static final void stop(int id) {
        try {
            if (players[id] != null) {
                players[id].stop();
            }
        } catch (Exception e) {
            System.out.println("SoundPlayer stop Error = " + e);
        }
    }

    static final void stopAll() {
        for (int i = 1; i < players.length; ++i) {
            stop(i);
        }
    }

    // Set the level on every player and keep it for later starts
    static final void setVolume(int v) {
        volume = v;
        for (int i = 1; i < players.length; ++i) {
            if (players[i] != null) {
                setLevel(players[i]);
            }
        }
    }

    static final void setLevel(Player player) {
        VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
        if (control != null) {
            control.setLevel(volume);
        }
    }
}
