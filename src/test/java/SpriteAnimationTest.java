/*
 * Checks SpriteAnimation on the sprite that the game ships and on small layouts made here: how it
 * reads the layout, times and wraps its frames, and draws their parts.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class SpriteAnimationTest
{
    /**
     * A mutable image starts out white, so white marks pixels that no part has drawn.
     */
    static final int WHITE = 0xFFFFFF;

    @BeforeClass
    public static void start() throws Exception {
        // Images need the emulator's device.
        GameTest.startMidlet();
    }

    static int[] row(final SpriteAnimation sprite, final int frame) {
        final Image image = Image.createImage(64, 1);
        // The anchor is at x 32, y 8, and only the image's single row is read back.
        sprite.drawParts(image.getGraphics(), 32, 8, frame);
        final int[] row = new int[64];
        image.getRGB(row, 0, 64, 0, 0, 64, 1);
        for (int i = 0; i < 64; i++) {
            row[i] &= 0xFFFFFF;
        }
        return row;
    }

    /** Sets the first sequence and advances it by the given number of ticks. */
    static SpriteAnimation ticked(final SpriteAnimation sprite, final int ticks) {
        // Setting the sequence first gives every caller the same starting point, frame index 0.
        sprite.setSequence(0);
        for (int tick = 0; tick < ticks; tick++) {
            sprite.tick();
        }
        return sprite;
    }

    @Test
    public void drawsTheFramePartsWhereTheLayoutPutsThem() {
        final SpriteAnimation sprite = new SpriteAnimation("hero");
        // Frame 0: a red cell from x - 8; frame 1: a blue cell from x - 16 and a red cell mirrored
        // with its far edge at x + 16, so from x.
        final int[] frame0 = row(sprite, 0), frame1 = row(sprite, 1);
        assertEquals(WHITE, frame0[23]);
        assertEquals(GameTest.RED, frame0[24]);
        assertEquals(WHITE, frame0[40]);
        assertEquals(WHITE, frame1[15]);
        assertEquals(GameTest.BLUE, frame1[16]);
        assertEquals(GameTest.RED, frame1[32]);
        assertEquals(GameTest.RED, frame1[47]);
        assertEquals(WHITE, frame1[48]);
    }

    @Test
    public void readsTheLayoutInItsOrderAndUnsigned() {
        final SpriteAnimation sprite = new SpriteAnimation("hero");
        // Each section starts with a two-byte big-endian count, where 0, 1 means one entry.
        sprite.readData(new DataInputStream(new ByteArrayInputStream(new byte[] {
            0, 1, (byte) 200, 1, 2, 3,
            0, 1, 1, 0, 1, -5, 6,
            0, 1, 2, 7, 1, 9, (byte) 200})));
        // Rectangle values are read unsigned into shorts, so the byte 200 becomes 200. Part and
        // frame bytes stay signed, with -5 kept as -5.
        assertArrayEquals(new short[] {200, 1, 2, 3}, sprite.sourceRects);
        assertArrayEquals(new byte[] {0, 1, -5, 6}, sprite.partData[0]);
        assertArrayEquals(new byte[] {2}, sprite.frameCounts);
        assertArrayEquals(new byte[] {7, 1, 9, (byte) 200}, sprite.frameData[0]);
    }

    @Test
    public void framesLastTheirTicksAndTheSequenceWraps() {
        final SpriteAnimation sprite = new SpriteAnimation("hero");
        sprite.setSequence(0);
        for (int tick = 1; tick <= 9; tick++) {
            // Frame 0 shows for ticks 1 to 3 and frame 1 for ticks 4 to 7. The eighth tick wraps
            // back to frame 0, and it is the only tick that returns true.
            assertEquals(tick == 8, sprite.tick());
            assertEquals(tick >= 4 && tick < 8 ? 1 : 0, sprite.currentFrame);
        }
        // A duration over 127 ticks, on a frame number over 127.
        sprite.frameData = new byte[][] {{(byte) 200, (byte) 200}};
        sprite.frameCounts = new byte[] {1};
        // Zeroing ticks restarts the timing of the current frame under the replaced data.
        sprite.ticks = 0;
        for (int tick = 1; tick < 200; tick++) {
            assertFalse(sprite.tick());
        }
        // The 200th tick ends the 200-tick frame. currentFrame reads 200, which shows the frame
        // number is read unsigned.
        assertTrue(sprite.tick());
        assertEquals(200, sprite.currentFrame);
    }

    @Test
    public void setSequenceRestartsOnlyAnotherSequence() {
        final SpriteAnimation sprite = SpriteAnimationTest.ticked(new SpriteAnimation("hero"), 5);
        sprite.setSequence(0);
        // After five ticks the sprite is one tick into frame index 1. Setting the same sequence
        // leaves both counts unchanged.
        assertEquals(1, sprite.frameIndex);
        assertEquals(1, sprite.ticks);
    }

    @Test
    public void getFrameIsMinusOneOutsideTheLayout() {
        final SpriteAnimation sprite = new SpriteAnimation("hero");
        assertEquals(1, sprite.getFrame(0, 1));
        // The shipped layout has a single sequence of two frames. Any other sequence, or any index
        // outside 0 to 1, gives -1.
        assertEquals(-1, sprite.getFrame(1, 0));
        assertEquals(-1, sprite.getFrame(-1, 0));
        assertEquals(-1, sprite.getFrame(0, 2));
        assertEquals(-1, sprite.getFrame(0, -1));
    }

    @Test
    public void drawFrameFallsBackToTheFirstFrame() {
        final SpriteAnimation sprite = new SpriteAnimation("hero");
        final Graphics graphics = Image.createImage(8, 8).getGraphics();
        sprite.drawFrame(graphics, 0, 0, 1);
        assertEquals(1, sprite.currentFrame);
        // Frame 2 does not exist, so drawFrame draws frame 0 and records it as the current frame.
        sprite.drawFrame(graphics, 0, 0, 2);
        assertEquals(0, sprite.currentFrame);
    }

    @Test
    public void drawPartsStopsAtABadIndex() {
        final SpriteAnimation sprite = new SpriteAnimation("hero");
        // Frame -1 has to draw nothing and throw nothing.
        row(sprite, -1);
        // The second of three parts names a rectangle that is not there.
        sprite.partData = new byte[][] {{0, 0, -16, -8, 9, 0, 0, 0, 1, 0, 0, -8}};
        final int[] row = row(sprite, 0);
        assertEquals(GameTest.RED, row[16]);
        // The first part draws its red cell from x 16. Drawing stops at the second part, so the
        // third part's cell is missing at x 32.
        assertEquals(WHITE, row[32]);
    }

    @Test
    public void aCopySharesTheDataButPlaysOnItsOwn() {
        final SpriteAnimation sprite = new SpriteAnimation("hero");
        final SpriteAnimation copy = new SpriteAnimation(sprite);
        assertSame(sprite.image, copy.image);
        assertSame(sprite.sourceRects, copy.sourceRects);
        assertSame(sprite.partData, copy.partData);
        assertSame(sprite.frameData, copy.frameData);
        assertSame(sprite.frameCounts, copy.frameCounts);
        SpriteAnimationTest.ticked(sprite, 4);
        // Each copy keeps its own playback position, so ticking one leaves the other at frame
        // index 0.
        copy.setSequence(0);
        assertEquals(1, sprite.frameIndex);
        assertEquals(0, copy.frameIndex);
    }
}
