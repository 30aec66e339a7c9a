/*
 * Plays frame-based sprite animations whose image comes from a PNG resource and whose layout comes
 * from a matching binary resource. The binary data gives source rectangles in the image, frames
 * built from positioned and optionally mirrored parts, and sequences listing frame numbers with a
 * tick duration for each. A caller picks a sequence with setSequence, then calls tickAndDraw or
 * tick once per tick to advance the timing, and drawParts renders a frame. Copies made with the
 * copy constructor share all loaded data and the image but keep their own playback state.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteAnimation
{
    /**
     * Starts at -1 so the first setSequence call always takes effect; setting the same sequence
     * again does not restart it.
     */
    public byte lastSequence;
    /**
     * Each row holds byte pairs for one sequence: a frame number followed by the number of ticks
     * that frame lasts.
     */
    public byte[][] frameData;
    public byte[] frameCounts;
    /**
     * Each row holds four bytes per part for one frame: rectangle index, flip flags, signed x
     * offset and signed y offset.
     */
    public byte[][] partData;
    /**
     * Holds four values per rectangle: x, y, width and height in the image, each read as an
     * unsigned byte.
     */
    public short[] sourceRects;
    public byte ticks = 0;
    public byte frameIndex = 0;
    public Image image;
    public int currentFrame = 0;

    public byte sequence;
    public boolean finished;
    public boolean looping;

    public final void setSequence(final int n) {
        if (this.lastSequence != n) {
            this.sequence = (byte)n;
            this.ticks = 0;
            this.frameIndex = 0;
            // The sequence's first frame becomes current at once, before any tick has passed.
            this.currentFrame = this.getFrame(n, 0);
            this.lastSequence = this.sequence;
            this.finished = false;
        }
    }

    public final void tickAndDraw(final Graphics graphics, final int n, final int n2) {
        if (this.looping) {
            this.finished = true;
        }
        // Advances the current sequence by one tick before drawing, so the frame drawn is the one
        // current after this tick.
        this.tick();
        drawParts(graphics, n, n2, this.currentFrame);
    }

    public final void drawFrame(final Graphics graphics, final int n, final int n2, final int n3) {
        int n4;
        // A frame position past the end of the sequence falls back to its first frame, and the
        // tick timing is left untouched.
        if (n3 <= this.frameCounts[this.sequence] - 1) {
            n4 = n3;
        }
        else {
            n4 = 0;
        }
        this.currentFrame = this.getFrame(this.sequence, n4);
        drawParts(graphics, n, n2, this.currentFrame);
    }

    public final boolean tick() {
        this.nextFrame(this.sequence);
        return this.finished;
    }

    public final void nextFrame(final byte sequence) {
        this.finished = false;
        // Example: with frameData[s] = {4, 3, 7, 2}, the third call moves from frame 4 to frame 7,
        // and two calls later the sequence wraps and finished is set. The tick count and the
        // duration are read as unsigned bytes, so 0 or 1 advances on every call.
        if ((0xFF & ++this.ticks) < (0xFF & this.frameData[sequence][(this.frameIndex << 1) + 1])) {
            return;
        }
        ++this.frameIndex;
        if (this.frameIndex > this.frameCounts[sequence] - 1) {
            this.frameIndex = 0;
            this.finished = true;
        }
        this.currentFrame = this.getFrame(sequence, this.frameIndex);
        this.ticks = 0;
    }

    public SpriteAnimation(final String s) {
        this.lastSequence = -1;
        this.load(s);
    }

    public final void readData(final DataInputStream dataInputStream) {
        try {
            // Data is read in this order: the rectangle count and four unsigned bytes per
            // rectangle, then the frame count with a part-count byte and four bytes per part, then
            // the sequence count with a frame-count byte and two bytes per frame.
            final int unsignedShort = dataInputStream.readUnsignedShort();
            this.sourceRects = new short[4 * unsignedShort];
            for (int i = 0; i < unsignedShort; ++i) {
                this.sourceRects[4 * i] = (short)(0xFF & dataInputStream.readByte());
                this.sourceRects[4 * i + 1] = (short)(0xFF & dataInputStream.readByte());
                this.sourceRects[4 * i + 2] = (short)(0xFF & dataInputStream.readByte());
                this.sourceRects[4 * i + 3] = (short)(0xFF & dataInputStream.readByte());
            }


            final int unsignedShort2 = dataInputStream.readUnsignedShort();
            this.partData = new byte[unsignedShort2][];
            this.frameData = new byte[unsignedShort2][];
            for (int j = 0; j < unsignedShort2; ++j) {
                final int unsignedByte;
                // Each part is four bytes, so a frame with 3 parts reads 12 bytes.
                this.partData[j] = new byte[(unsignedByte = dataInputStream.readUnsignedByte()) * 4];
                dataInputStream.read(this.partData[j], 0, unsignedByte * 4);
            }


            final int unsignedShort3 = dataInputStream.readUnsignedShort();
            this.frameCounts = new byte[unsignedShort3];
            this.frameData = new byte[unsignedShort3][];
            for (int k = 0; k < unsignedShort3; ++k) {
                final int unsignedByte2;
                this.frameCounts[k] = (byte)(unsignedByte2 = dataInputStream.readUnsignedByte());
                this.frameData[k] = new byte[unsignedByte2 * 2];
                dataInputStream.read(this.frameData[k], 0, unsignedByte2 * 2);
            }

        }
        catch (Exception e) {
        }
    }

    public final void load(final String s) {
        try {
            // Both resources share one base name, so "hero" loads /hero.png and /hero.bin.
            this.image = ResourceLoader.loadImage("/" + s + ".png");
            this.readData(new DataInputStream(new ByteArrayInputStream(ResourceLoader.readBytes("/" + s + ".bin"))));
        }
        catch (Exception e) {

        }
    }

    public final int getFrame(final int n, final int n2) {
        // Returns -1 for an unknown sequence or frame position instead of throwing.
        if (n < 0 || n >= this.frameCounts.length) {
            return -1;
        }
        if (n2 < 0 || n2 >= this.frameCounts[n]) {
            return -1;
        }
        // Frame numbers sit at even offsets of the row and are read unsigned, giving 0 to 255.
        return 0xFF & this.frameData[n][n2 << 1];
    }

    public final void drawParts(final Graphics graphics, final int n, final int n2, final int n3) {
        try {
            final byte[] array = this.partData[n3];
            int i = 0;
                    while (i < array.length) {
                        // The rectangle index is shifted left by two to reach its four-value
                        // entry, so index 3 starts at offset 12 of sourceRects.
                        final int rect = (0xFF & array[i]) << 2;
                        final int flags = 0xFF & array[i + 1];
                        final short sourceX = this.sourceRects[rect];
                        final short sourceY = this.sourceRects[rect + 1];
                        final short width = this.sourceRects[rect + 2];
                        final short height = this.sourceRects[rect + 3];
                        // bit 0: horizontal mirror, bit 1: vertical mirror
                        final boolean b = (flags & 0x1) != 0;
                        final boolean b2 = (flags & 0x2) != 0;
                        // Offsets are signed bytes, so a part can sit up to 128 pixels left of or
                        // above the given point.
                        final int partX = n + array[i + 2];
                        final int partY = n2 + array[i + 3];
                        // On a mirrored axis the origin is moved back by the part's width or
                        // height, so the offset marks the part's far edge rather than its top-left
                        // corner.
                        final int drawX = partX - (b ? width : 0);
                        final int drawY = partY - (b2 ? height : 0);
                        int transform;
                        // The flags map onto Sprite transforms: none is 0, a horizontal mirror is
                        // TRANS_MIRROR (2), a vertical mirror is TRANS_MIRROR_ROT180 (1) and both
                        // are TRANS_ROT180 (3).
                        if (!b && !b2) {
                            transform = Sprite.TRANS_NONE;
                        }
                        else if (b && !b2) {
                            transform = Sprite.TRANS_MIRROR;
                        }
                        else if (!b && b2) {
                            transform = Sprite.TRANS_MIRROR_ROT180;
                        }
                        else {
                            transform = Sprite.TRANS_ROT180;
                        }
                        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the computed point is the
                        // top-left corner of the drawn region.
                        graphics.drawRegion(this.image, sourceX, sourceY, width, height, transform, drawX, drawY, Graphics.TOP | Graphics.LEFT);
                        i += 4;

                    }

        }
        catch (Exception ex) {
            // A bad index, such as the -1 that getFrame returns, stops drawing the remaining parts
            // and prints a stack trace instead of throwing to the caller.
            ex.printStackTrace();
        }
    }

    public SpriteAnimation(final SpriteAnimation spriteAnimation) {
        this.lastSequence = -1;
        // Arrays and the image are shared by reference, so changes made through one instance show
        // in every copy, while the playback fields start fresh.
        this.frameData = spriteAnimation.frameData;
        this.frameCounts = spriteAnimation.frameCounts;
        this.partData = spriteAnimation.partData;
        this.sourceRects = spriteAnimation.sourceRects;
        this.image = spriteAnimation.image;
    }


}
