/*
 * Thin entry points over GifHelper: getGif decodes a stream into frames, returning null when read
 * reports a nonzero status, and isGif delegates the format check.
 */
package tw.melvono.transmoman.tools;

import java.io.InputStream;

public class CommonUtil {
    public static GifHelper.GifFrame[] getGif(InputStream is) {
        GifHelper gifHelper = new GifHelper();
        int status = gifHelper.read(is);
        if (status != 0) {
            // error decoding gif
            return null;
        } else {
            return gifHelper.getFrames();
        }
    }

    public static boolean isGif(InputStream is) {
        GifHelper gifHelper = new GifHelper();
        return gifHelper.isGif(is);
    }
}
