/*
 * Runs the shared TabJobsTest checks on the second tab, index 1, which lists GIFs from the
 * emoticon folder under the storepath_E key, and adds tests for playing and decoding GIFs. The
 * overrides tell the shared tests where items live and how to make them: writeItem writes a
 * three-frame GIF whose first frame takes the given colour, and previewColor reads the centre of
 * the playing view. The GIF's frame colours and delays are fixed by COLORS and DELAYS, so a test
 * can predict which frame shows after a given wait.
 */
package tw.melvono.transmoman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.View;
import android.widget.Gallery;
import android.widget.LinearLayout;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import tw.melvono.transmoman.tools.CommonUtil;
import tw.melvono.transmoman.tools.GifHelper;
import tw.melvono.transmoman.tools.MovieGifView;

public class EmotTabTest extends TabJobsTest {
    /**
     * The two arrays pair up index by index: frame i is COLORS[i], held for DELAYS[i]
     * milliseconds.
     */
    private static final int[] COLORS = { Color.RED, Color.GREEN, Color.BLUE };
    private static final int[] DELAYS = { 100, 200, 300 };

    @Override
    protected int index() {
        return 1;
    }

    @Override
    protected String folder() {
        return "MomentCam/MomentCam_Emoticon";
    }

    @Override
    protected String storeKey() {
        return "storepath_E";
    }

    @Override
    protected String ending() {
        return ".gif";
    }

    @Override
    protected void writeItem(String path, int color) throws IOException {
        writeGif(path, new int[] { color, COLORS[1], COLORS[2] }, DELAYS);
    }

    @Override
    protected int previewColor() {
        // The playing view is the first child of the R.id.iv layout; its centre pixel is taken
        // because the frame fills the view.
        View view = ((LinearLayout) tab.findViewById(R.id.iv)).getChildAt(0);
        return draw(view).getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    @Test
    public void listsGifsAndPlaysTheSelectedOne() throws IOException {
        // A PNG in the same folder must not be listed, so the gallery holds only a1.gif.
        writeImage(folder() + "/still.png", 20, 20, Color.BLACK);
        openTab("a1");
        assertEquals(1, ((Gallery) tab.findViewById(R.id.gallery)).getAdapter().getCount());
        assertEquals("a1.gif", shownName());
        LinearLayout area = tab.findViewById(R.id.iv);
        MovieGifView view = (MovieGifView) area.getChildAt(0);
        assertTrue(view.getWidth() > 0);
        Bitmap first = draw(view);
        int x = view.getWidth() / 2;
        int y = view.getHeight() / 2;
        assertEquals(Color.RED, first.getPixel(x, y));
        // 150 ms is past the first frame's 100 ms delay but short of the 300 ms the first two
        // frames take together, so the second, green frame shows.
        SystemClock.sleep(150);
        assertEquals("the second frame after the first one's delay", Color.GREEN, draw(view).getPixel(x, y));
        // A view with no GIF set is laid out and drawn, and drawing it must not throw.
        MovieGifView unset = new MovieGifView(tab);
        unset.layout(0, 0, 10, 10);
        draw(unset);
    }

    @Test
    public void gifFramesDecodeWithTheirColoursAndDelays() {
        // An 8x6 GIF is decoded and each frame is checked at its centre pixel, (4,3).
        GifHelper.GifFrame[] frames = CommonUtil.getGif(new ByteArrayInputStream(gif(8, 6, COLORS, DELAYS)));
        assertEquals(3, frames.length);
        for (int i = 0; i < 3; i++) {
            assertEquals(COLORS[i], frames[i].image.getPixel(4, 3));
            assertEquals(DELAYS[i], frames[i].delay);
        }
        assertTrue(CommonUtil.isGif(new ByteArrayInputStream(gif(8, 6, COLORS, DELAYS))));

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        solid(8, 6, Color.RED).compress(Bitmap.CompressFormat.PNG, 100, png);
        // PNG bytes are not taken for a GIF: isGif is false and getGif gives null, as it does for
        // empty input.
        assertFalse(CommonUtil.isGif(new ByteArrayInputStream(png.toByteArray())));
        assertNull(CommonUtil.getGif(new ByteArrayInputStream(png.toByteArray())));
        assertNull(CommonUtil.getGif(new ByteArrayInputStream(new byte[0])));
    }
}
