import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Loads images and raw resources from the JAR root. There is no resource pack, so the packed
 * flag is accepted and ignored. Failures return null.
 */
public class ImageLoader {

    public static void init() {
    }

    public static Image load(String file, boolean packed, int r1, int r2) {
        try {
            return Image.createImage("/" + file);
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] loadBytes(String file, boolean packed) {
        try {
            InputStream in = ImageLoader.class.getResourceAsStream("/" + file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }
}
