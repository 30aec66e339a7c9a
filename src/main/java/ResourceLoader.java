/*
 * Reads resources from the MIDlet's jar by absolute path: the whole resource as bytes, or a PNG
 * as an image. A missing resource throws an IOException, which the callers catch.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ResourceLoader
{
    public static final byte[] readBytes(final String path) throws IOException {
        final InputStream in = ResourceLoader.class.getResourceAsStream(path);
        if (in == null) {
            throw new IOException("No resource " + path);
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[1024];
        try {
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
        }
        finally {
            in.close();
        }
        return out.toByteArray();
    }

    public static final Image loadImage(final String path) throws IOException {
        return Image.createImage(path);
    }
}
