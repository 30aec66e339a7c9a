/*
 * Keeps one MMAPI Player per resource name in a static table; each player is created lazily from
 * the resource's bytes and prefetched, so repeated plays reuse it. play starts a prefetched player
 * with the current volume and loop setting. stop and stopAll halt players, while release and
 * releaseAll close them and drop them from the table. A global mute flag blocks play and, when
 * switched on, stops everything.
 */
import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager
{
    /**
     * Keys are resource names without the leading slash, and values are Player objects.
     */
    private static Hashtable players;
    private static int volume;
    private static boolean muted;

    static {
        SoundManager.players = new Hashtable();
        // This level is passed to VolumeControl.setLevel, which takes 0 to 100.
        SoundManager.volume = 100;
        SoundManager.muted = false;
    }

    public static final void releaseAll() {
        stopAll();
        for (final Enumeration<Player> elements = players.elements(); elements.hasMoreElements();) {
            final Player player = elements.nextElement();
            player.deallocate();
            player.close();
        }
        // The table is replaced with a fresh one only after every player in it has been
        // deallocated and closed.
        players = new Hashtable();
		System.gc();
    }

    public static final void release(final String s) {
        stop(s);
        final Player o;
        if ((o = (Player) players.get(s)) != null) {
            o.deallocate();
            o.close();
        }
        players.remove(s);
    }

    public static final void load(final String s, final String s2) {
        loadPlayer(s, s2);
    }

    public static final void stop(final String s) {
        final Player o;
        // State 0 is Player.CLOSED, so closed players are skipped, and any other failure from stop
        // is ignored.
        if ((o = (Player)players.get(s)) != null && o.getState() != Player.CLOSED) {
            try {
                o.stop();
            }
            catch (Exception ex) {
            }
        }
    }

    public static final void play(final String s, final String s2, final boolean b) {
        if (SoundManager.muted) {
            return;
        }
        Player loadPlayer;
        // Returns early when the resource could not be read or the player could not be created.
        if ((loadPlayer = loadPlayer(s, s2)) == null) {
            return;
        }
        if (loadPlayer.getState() != Player.PREFETCHED) {
            // A player that is already started is left running and is not restarted. A player in
            // any other state is closed and rebuilt, and the rebuilt player is started below.
            if (loadPlayer.getState() == Player.STARTED) {
                return;
            }
            release(s);
            if ((loadPlayer = loadPlayer(s, s2)) == null) {
                return;
            }
        }
        // A looping request repeats 65535 times; otherwise the sound plays once.
        loadPlayer.setLoopCount(b ? 65535 : 1);
        final VolumeControl volumeControl;
        if ((volumeControl = (VolumeControl) loadPlayer.getControl("VolumeControl")) != null) {
            volumeControl.setLevel(SoundManager.volume);
        }
        try {
            loadPlayer.start();
        }
        catch (Exception ex2) {

        }
    }

    public static final void stopAll() {
        try {
            final Enumeration<Player> elements = SoundManager.players.elements();
            while (elements.hasMoreElements()) {
                final Player player;
                if ((player = elements.nextElement()).getState() != Player.CLOSED) {
                    player.stop();

                }
            }
        }
        catch (Exception ex) {
        }
    }

    public static final void setMuted(final boolean muted) {
        if (SoundManager.muted == muted) {
            return;
        }
        // Assigns and tests in one step. Muting stops all players, while unmuting only clears the
        // flag so later play calls work again.
        if ((SoundManager.muted = muted)) {
            stopAll();
        }
    }

    public static final boolean isMuted() {
        return SoundManager.muted;
    }

    private static Player loadPlayer(final String s, final String controlPlayer) {
        Player player;
        // A player is created only for names not yet in the table.
        if ((player = (Player) players.get(s)) == null) {
            try {
                final ByteArrayInputStream byteArrayInputStream;
                // The second argument is the content type handed to Manager.createPlayer, and the
                // name gets a leading slash to form the resource path.
                player = Manager.createPlayer(byteArrayInputStream = new ByteArrayInputStream(ResourceLoader.readBytes("/" + s)), controlPlayer);
                // The player is stored before prefetch. If prefetch throws, the player stays in
                // the table unprefetched, and play later closes and rebuilds it.
                players.put(s, player);
                byteArrayInputStream.close();
                player.prefetch();
            }
            catch (Exception ex) {
            }
        }
        return player;
    }
}
