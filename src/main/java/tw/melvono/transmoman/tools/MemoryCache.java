package tw.melvono.transmoman.tools;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * Gallery thumbnails by file path. A null bitmap may be put for a file that is no image.
 */
public class MemoryCache {
    private final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();

    public Bitmap get(String path) {
        // get gives null both for an unknown path and for a file stored as no image.
        return cache.get(path);
    }

    public void put(String path, Bitmap bitmap) {
        cache.put(path, bitmap);
    }
}
