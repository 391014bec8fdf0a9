/*
 * Wraps a StandardGifDecoder. read loads the whole stream into a byte array, decodes every frame
 * and keeps a private copy of each with its delay, which getFrames then returns. isGif checks only
 * the first six bytes and consumes them from the stream, so a caller that also wants to decode
 * needs a fresh stream. BitmapProvider lets the decoder allocate plain arrays and bitmaps.
 */
package tw.melvono.transmoman.tools;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a GIF into its frames through glide's gifdecoder.
 */
public class GifHelper {

    public static class GifFrame {
        public Bitmap image;
        /** Display time in ms. */
        public int delay;

        public GifFrame(Bitmap image, int delay) {
            this.image = image;
            this.delay = delay;
        }
    }

    /**
     * Null until a read gets past the status and frame-count checks.
     */
    private GifFrame[] frames;

    /**
     * Reads the whole stream; 0 when it decoded, the decoder's error status otherwise.
     */
    public int read(InputStream is) {
        StandardGifDecoder decoder = new StandardGifDecoder(new BitmapProvider());
        int status;
        try {
            // The decoder parses from memory, so the full file is held in a byte array first.
            status = decoder.read(readAll(is));
        } catch (IOException e) {
            return GifDecoder.STATUS_OPEN_ERROR;
        }
        if (status != GifDecoder.STATUS_OK) {
            return status;
        }
        // A header that parses but holds no image is reported as a format error.
        if (decoder.getFrameCount() == 0) {
            return GifDecoder.STATUS_FORMAT_ERROR;
        }
        frames = new GifFrame[decoder.getFrameCount()];
        for (int i = 0; i < frames.length; i++) {
            // advance moves to the next frame, starting from before the first, so it has to come
            // before each getNextFrame.
            decoder.advance();
            // The decoder draws every frame into one reused bitmap, so each is kept as a copy.
            Bitmap frame = decoder.getNextFrame();
            if (frame == null) {
                // Returns the status at the point of failure, and frames keeps the copies made so
                // far.
                return decoder.getStatus();
            }
            // The delay is read for the index the decoder now stands on, so it belongs to the
            // frame just copied.
            frames[i] = new GifFrame(frame.copy(Bitmap.Config.ARGB_8888, false),
                    decoder.getDelay(decoder.getCurrentFrameIndex()));
        }
        return decoder.getStatus();
    }

    public GifFrame[] getFrames() {
        return frames;
    }

    /**
     * True for a stream that starts with a GIF header ("GIF87a" or "GIF89a").
     */
    public boolean isGif(InputStream is) {
        byte[] header = new byte[6];
        try {
            int n = 0;
            while (n < header.length) {
                // read may return fewer bytes than asked for, so the loop goes on until six are
                // in; reaching the end of the stream before that means the stream is no GIF.
                int len = is.read(header, n, header.length - n);
                if (len < 0) {
                    return false;
                }
                n += len;
            }
        } catch (IOException e) {
            return false;
        }
        String sign = new String(header);
        return sign.equals("GIF87a") || sign.equals("GIF89a");
    }

    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = is.read(buffer)) > 0) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    /**
     * Each request gets a new allocation and release does nothing, so freed memory is left to the
     * garbage collector.
     */
    private static class BitmapProvider implements GifDecoder.BitmapProvider {
        @Override
        public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(Bitmap bitmap) {
        }

        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(byte[] bytes) {
        }

        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(int[] array) {
        }
    }
}
