/*
 * Wraps one Mobile Media API Player for a single audio resource, whose type is chosen by file
 * extension (.amr, .wav or .mid). prepare builds a new player from the resource, closing any
 * earlier one, then realizes and prefetches it. play and stop then start or halt it, and errors
 * are printed or ignored.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MidiPlayer {

    private String mimeType;
    private String resourcePath;
    public boolean prepared;
    private Player player = null;

    public MidiPlayer(String resourcePath) {
        this.resourcePath = resourcePath;
        if (resourcePath.endsWith(".amr")) {
            mimeType = "audio/amr";
        } else if (resourcePath.endsWith(".wav")) {
            mimeType = "audio/wav";
        } else if (resourcePath.endsWith(".mid")) {
            mimeType = "audio/midi";
        }
        prepared = false;
    }

    public final void prepare() {
        Object marker = new Object();
        // The resource is looked up by path through an Object's class.
        InputStream is = marker.getClass().getResourceAsStream(resourcePath);
        // Each call replaces the earlier player, so prepare can be called again before each play.
        if (player != null) player.close();
        try {
            player = Manager.createPlayer(is, mimeType);
        } catch (Exception e) {
            try { is.close(); } catch (Exception e2) { }
            System.out.println("playerME error" + e.toString());
        }
        try {
            player.realize();
        } catch (Exception e) {
            System.out.println("re error " + e.toString());
        }
        try {
            player.prefetch();
        } catch (Exception e) {
            System.out.println("prefe error " + e.toString());
        }
        // prepared is set even when one of the steps above printed an error.
        prepared = true;
    }

    public final void play(int loops) {
        try {
            // The loop count is set only when the player is not playing, since a started player
            // does not accept a new count.
            if (player.getState() != Player.STARTED) {
                player.setLoopCount(loops);
            }
            player.start();
        } catch (Exception e) {
            System.out.println(e.toString() + " ------marker");
        }
    }

    public final void stop() {
        try {
            if (player.getState() == Player.STARTED) {
                player.stop();
            }
        } catch (Exception e) {
            // ignore
        }
    }
}
