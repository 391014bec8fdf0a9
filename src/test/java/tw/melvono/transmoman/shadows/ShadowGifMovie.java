/*
 * Robolectric shadow for Movie: decodeStream decodes through CommonUtil.getGif and attaches the
 * frames to a Movie made with native handle 1, returning null when decoding fails. The other
 * methods answer from those frames: width and height from frame 0 and duration as the sum of
 * delays. setTime stores the time that draw later maps to a frame.
 */
package tw.melvono.transmoman.shadows;

import android.graphics.Canvas;
import android.graphics.Movie;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;

import tw.melvono.transmoman.tools.CommonUtil;
import tw.melvono.transmoman.tools.GifHelper;

/**
 * Stand-in for the host's GIF movie decoder, which the test host lacks: it decodes through the
 * app's own GifHelper and draws the frame that the movie time falls on.
 */
@Implements(Movie.class)
public class ShadowGifMovie {
    private GifHelper.GifFrame[] frames;
    private int time;

    @Implementation
    protected static Movie decodeStream(InputStream is) {
        GifHelper.GifFrame[] frames = CommonUtil.getGif(is);
        if (frames == null) {
            return null;
        }
        // nativeDestructor does nothing, so this handle is never freed.
        Movie movie = ReflectionHelpers.callConstructor(Movie.class,
                ReflectionHelpers.ClassParameter.from(long.class, 1L));
        ShadowGifMovie shadow = Shadow.extract(movie);
        shadow.frames = frames;
        return movie;
    }

    @Implementation
    protected int width() {
        return frames[0].image.getWidth();
    }

    @Implementation
    protected int height() {
        return frames[0].image.getHeight();
    }

    @Implementation
    protected int duration() {
        int duration = 0;
        for (GifHelper.GifFrame frame : frames) {
            duration += frame.delay;
        }
        return duration;
    }

    @Implementation
    protected boolean setTime(int relativeMilliseconds) {
        time = relativeMilliseconds;
        return true;
    }

    @Implementation
    protected void draw(Canvas canvas, float x, float y) {
        // Subtracts each frame's delay until the time falls inside one; delays of 100 and 100 at
        // time 150 draw the second frame, and a time at or past the total draws the last.
        int t = time;
        for (GifHelper.GifFrame frame : frames) {
            if (t < frame.delay) {
                canvas.drawBitmap(frame.image, x, y, null);
                return;
            }
            t -= frame.delay;
        }
        canvas.drawBitmap(frames[frames.length - 1].image, x, y, null);
    }

    @Implementation
    protected static void nativeDestructor(long nativeMovie) {
    }
}
