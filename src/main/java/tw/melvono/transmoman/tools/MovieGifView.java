/*
 * Plays an animated GIF by decoding it once with android.graphics.Movie into an offscreen ARGB
 * bitmap, then on each onDraw picking the frame from elapsed uptime, painting it to that bitmap
 * and copying it to the view scaled to the view height and centred across its width. Each draw
 * invalidates again, so the animation keeps running while a movie is set.
 */
package tw.melvono.transmoman.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class MovieGifView extends View {
    private Movie mMovie;
    private long movieStart;

    private Bitmap tmpBitmap;
    private Canvas tmpCanvas;
    private Canvas clearCanvas;

    private Rect src;
    private Rect dst;

    public MovieGifView(Context context) {
        super(context);
    }

    public void setGifResource(int resId) {
        InputStream is = getContext().getResources().openRawResource(resId);

        initializeView(is);
    }

    public void setGifFile(File file) throws FileNotFoundException {
        // Movie.decodeStream needs a stream it can mark and reset; buffering with a 64 KiB mark
        // lets it rewind within that range.
        int readlimit = 64 * 1024;
        InputStream is = new BufferedInputStream(new FileInputStream(file), readlimit);
        is.mark(readlimit);

        initializeView(is);
    }

    private void initializeView(InputStream is) {
        mMovie = Movie.decodeStream(is);
        try { is.close(); } catch (IOException e) { }
        // Zero makes the next onDraw restart the clock at frame time 0.
        movieStart = 0;

        tmpBitmap = Bitmap.createBitmap(mMovie.width(), mMovie.height(), Bitmap.Config.ARGB_8888);
        tmpCanvas = new Canvas(tmpBitmap);

        src = new Rect(0, 0, tmpBitmap.getWidth(), tmpBitmap.getHeight());
        dst = new Rect(0, 0, 1, 1);

        clearCanvas = new Canvas(tmpBitmap);
        clearCanvas.drawColor(Color.BLACK);
        invalidate();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        // Before a GIF is set there is no frame buffer yet.
        if (clearCanvas != null) clearCanvas.drawBitmap(tmpBitmap, src, dst, null);
        canvas.drawColor(0);
        super.onDraw(canvas);
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        if (mMovie != null) {
            int dur = mMovie.duration();
            if (dur == 0) {
                dur = 1000;
            }
            // E.g. 2500 ms after start with a 1000 ms duration gives relTime 500; a zero duration
            // is treated as 1000 ms so the modulo never divides by zero.
            int relTime = (int)((now - movieStart) % dur);
            mMovie.setTime(relTime);
            mMovie.draw(tmpCanvas, 0, 0);
            // draw the frame centered horizontally, scaled to the view height
            dst.right = dst.left + getHeight() + ((getWidth() - getHeight()) / 2);
            dst.bottom = dst.top + getHeight();
            dst.left = (getWidth() - getHeight()) / 2;
            canvas.drawBitmap(tmpBitmap, src, dst, null);
            dst.left = 0;
            invalidate();
        }
    }

}
