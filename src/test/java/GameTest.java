/*
 * Starts MainMidlet in a headless MicroEmulator, as the phone does, and checks what the game does
 * through the platform: the current screen, the pixels it draws, the keys, the players and the end.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/**
 * Each test starts its own MIDlet through the emulator. The static midlet field then points at the
 * latest one, so the helpers below always act on the running instance.
 */
public class GameTest
{
    /**
     * Colours are 24-bit RGB values, because pixel masks off the alpha byte before any comparison.
     */
    static final int BACKGROUND = 0x208040, RED = 0xFF0000, BLUE = 0x0000FF;
    static MainMidlet midlet;

    @Before
    public void start() throws Exception {
        // A fresh start for every test is needed because several tests end the MIDlet or change
        // its sound state.
        GameTest.startMidlet();
    }

    /** Starts the MIDlet with its manifest's properties, and waits for its music. */
    static void startMidlet() throws Exception {
        // The properties that readProperty serves, such as MIDlet-Info-URL, come from the manifest
        // named here.
        Headless.main(new String[] {"--appclassloader", "system",
            "--propertiesjad", "src/main/resources/META-INF/MANIFEST.MF", "MainMidlet"});
        midlet = (MainMidlet) MIDletBridge.getCurrentMIDlet();
        // paint's first reset is what calls play, so a started music player means the first frame
        // has been drawn.
        await(() -> state(GameAssets.MUSIC) == Player.STARTED);
    }

    static void await(final BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms and fails the test after 500 failed checks, about five seconds.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue(i < 500);
            Thread.sleep(10);
        }
    }

    static Player player(final String name) {
        try {
            // SoundManager keeps its players in a private static Hashtable keyed by resource name.
            // Reading it by reflection lets the tests see the exact Player, or null once a name
            // has been released.
            final Field players = SoundManager.class.getDeclaredField("players");
            players.setAccessible(true);
            return (Player) ((Hashtable) players.get(null)).get(name);
        }
        catch (ReflectiveOperationException ex) {
            throw new AssertionError(ex);
        }
    }

    static int state(final String name) {
        final Player player = player(name);
        // -1 stands for no player at all, and no Player state constant has that value.
        return player == null ? -1 : player.getState();
    }

    static int pixel(final Image image, final int x, final int y) {
        final int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    static int screenPixel(final int x, final int y) {
        // The emulator's display image holds what the screen last showed, so it shows the output
        // of the game loop.
        return pixel(((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage(), x, y);
    }

    static void press(final int keyCode) {
        // The key goes in through the display, as on a device, so GameDisplayable.keyPressed
        // handles it.
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(keyCode);
    }

    @Test
    public void startShowsTheScreenWhoseLoopDrawsTheAnimatedSprite() throws Exception {
        assertSame(midlet.gameScreen, midlet.display.getCurrent());
        // These are the coordinates at which paint anchors the sprite.
        final int x = midlet.getGameWidth() / 2, y = midlet.getGameHeight() / 2;
        // Frame 0 is a red cell on the centre, frame 1 a blue cell left of it and a red one right.
        final BooleanSupplier first = () -> screenPixel(x, y) == RED && screenPixel(x - 12, y) == BACKGROUND;
        // Seeing frame 0, then frame 1, then frame 0 again shows that the loop keeps ticking and
        // that the sequence wraps.
        await(first);
        await(() -> screenPixel(x - 12, y) == BLUE && screenPixel(x + 12, y) == RED);
        await(first);
        assertEquals(BACKGROUND, screenPixel(2, 2));
    }

    @Test
    public void softLeftAndPauseSwitchTheMusicOff() throws Exception {
        press(midlet.getKeySoftLeft());
        // Muting stops the player but keeps it, so it drops back to PREFETCHED instead of closing.
        await(() -> state(GameAssets.MUSIC) == Player.PREFETCHED);
        press(midlet.getKeySoftLeft());
        await(() -> state(GameAssets.MUSIC) == Player.STARTED);
        // After pauseApp the music is stopped at once. The play that follows leaves it stopped,
        // which shows the sound is now muted. Only the next soft left key starts it again.
        midlet.pauseApp();
        assertEquals(Player.PREFETCHED, state(GameAssets.MUSIC));
        SoundManager.play(GameAssets.MUSIC, GameAssets.MUSIC_TYPE, true);
        assertEquals(Player.PREFETCHED, state(GameAssets.MUSIC));
        press(midlet.getKeySoftLeft());
        await(() -> state(GameAssets.MUSIC) == Player.STARTED);
    }

    @Test
    public void destroyEndsTheLoopAndReleasesTheSounds() throws Exception {
        Thread loop = null;
        // The loop thread is the one whose stack has a GameCanvas frame. If several threads match,
        // the last one found is kept.
        for (final Thread thread : Thread.getAllStackTraces().keySet()) {
            for (final StackTraceElement element : thread.getStackTrace()) {
                loop = element.getClassName().equals("GameCanvas") ? thread : loop;
            }
        }
        // The player is captured before destroy, because release takes it out of the table.
        final Player music = player(GameAssets.MUSIC);
        midlet.destroyApp(true);
        // join waits at most one second, so a loop that never ends fails the next assertion and
        // does not hang the test.
        loop.join(1000);
        assertFalse(loop.isAlive());
        assertEquals(Player.CLOSED, music.getState());
        assertNull(player(GameAssets.MUSIC));
    }

    @Test
    public void fireRestartsTheRound() throws Exception {
        final SpriteAnimation before = midlet.gameScreen.sprite;
        // The test waits until the round has left frame 0, so that a reset back to 0 can be seen.
        await(() -> before.frameIndex == 1);
        press(-5);
        // A restart builds a new SpriteAnimation copy, so a change of reference marks it.
        await(() -> midlet.gameScreen.sprite != before);
        assertEquals(0, midlet.gameScreen.sprite.frameIndex);
        assertEquals(0, midlet.gameScreen.sprite.lastSequence);
        assertSame(midlet.gameScreen, midlet.display.getCurrent());
    }

    @Test
    public void softRightOpensTheInfoPageAndEnds() throws Exception {
        final String[] said = new String[1];
        // The listener records the text of the emulator's message when the MIDlet asks to open a
        // URL.
        Message.addListener((level, title, text, throwable) -> said[0] = text);
        press(midlet.getKeySoftRight());
        await(() -> said[0] != null && said[0].endsWith(" http://localhost:8080/"));
        // The MIDlet context is gone only once the MIDlet has ended.
        await(() -> MIDletBridge.getMIDletContext(midlet) == null);
    }

    @Test
    public void backEnds() throws Exception {
        press(midlet.getKeyBack());
        await(() -> MIDletBridge.getMIDletContext(midlet) == null);
    }

    @Test
    public void soundPlaysOnceOrLoopedAndIsReleased() throws Exception {
        // This starts from an empty table, so play has to build a new player.
        SoundManager.releaseAll();
        SoundManager.play(GameAssets.MUSIC, GameAssets.MUSIC_TYPE, false);
        final Player once = player(GameAssets.MUSIC);
        assertEquals(Player.STARTED, once.getState());
        // A tune that has ended is closed by the emulator, so the next play rebuilds and starts it.
        await(() -> once.getState() == Player.CLOSED);
        SoundManager.play(GameAssets.MUSIC, GameAssets.MUSIC_TYPE, true);
        final Player looped = player(GameAssets.MUSIC);
        assertNotSame(once, looped);
        // The looped player must still be started after a wait long enough for the single play
        // above to end.
        Thread.sleep(1500);
        assertEquals(Player.STARTED, looped.getState());
        SoundManager.stop(GameAssets.MUSIC);
        assertEquals(Player.PREFETCHED, looped.getState());
        SoundManager.release(GameAssets.MUSIC);
        assertEquals(Player.CLOSED, looped.getState());
        assertNull(player(GameAssets.MUSIC));
        SoundManager.play(GameAssets.MUSIC, GameAssets.MUSIC_TYPE, false);
        final Player last = player(GameAssets.MUSIC);
        SoundManager.releaseAll();
        assertEquals(Player.CLOSED, last.getState());
        assertNull(player(GameAssets.MUSIC));
        // A missing resource leaves no player behind, and no exception escapes from play.
        SoundManager.play("none.mid", GameAssets.MUSIC_TYPE, false);
        assertNull(player("none.mid"));
    }
}
