/*
 * Robolectric tests for the editor's text and sticker screens. Each test opens the editor on a
 * solid picture and opens a child screen with openScreen. It drives that screen through clicks,
 * touches and activity results, then saves, hands the result back and checks where colours fall in
 * the editor's image. typeText and pick play the add screens by building them from the intent the
 * screen started, then feeding their result back with receiveResult and idle. The sticker tests
 * also seed and read the used and favourite tables through ConnSQL.
 */
package tw.melvono.transmoman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import tw.melvono.transmoman.db.ConnSQL;

public class TextStickerTest extends EditorCase {
    /**
     * Newest uptime first, so index 0 is the latest pick; the next query orders favourites the
     * same way.
     */
    private static final String USED = "SELECT stickerpath FROM used_tbl ORDER BY uptime DESC";
    private static final String FAVORITES = "SELECT stickerpath FROM favorite_tbl ORDER BY uptime DESC";

    /** Types text into the add-text screen that btntext opens, and hands its result back. */
    private DrawEditTextAddActivity typeText(Activity screen, String text) {
        click(screen.findViewById(R.id.btntext));
        // Taken from the screen's queue of started activities, so the add screen is built from the
        // very intent the screen sent.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        DrawEditTextAddActivity add = Robolectric.buildActivity(DrawEditTextAddActivity.class, request).setup().get();
        ((EditText) add.findViewById(R.id.edittxt)).setText(text);
        click(add.findViewById(R.id.save));
        // The add screen's result code and intent are passed back as the screen's result; idle
        // then lets the screen finish handling it before the caller checks.
        shadowOf(screen).receiveResult(request, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        idle();
        return add;
    }

    /** The mean x and y of the pixels near the colour. */
    private static int[] centre(Bitmap bitmap, int color) {
        // Long sums cannot overflow on large bitmaps; n is asserted above zero before dividing,
        // and integer division truncates, so matching pixels at (10, 5) and (13, 5) give (11, 5).
        long sx = 0, sy = 0, n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (near(color, bitmap.getPixel(x, y))) {
                    sx += x;
                    sy += y;
                    n++;
                }
            }
        }
        assertTrue("no such colour", n > 0);
        return new int[] { (int) (sx / n), (int) (sy / n) };
    }

    @Test
    public void textIsTypedColouredDraggedAndDrawnIn() throws IOException {
        // A 320 by 200 white PNG as the editor's picture.
        openEditor(solid(320, 200, Color.WHITE), Bitmap.CompressFormat.PNG);
        Activity screen = openScreen(R.id.text, DrawEditTextActivity.class);
        RelativeLayout layout = screen.findViewById(R.id.imglayout);
        // With empty text the add screen cancels, and the layout keeps one child.
        DrawEditTextAddActivity add = typeText(screen, "");
        assertEquals("an empty entry adds nothing", Activity.RESULT_CANCELED, shadowOf(add).getResultCode());
        assertEquals(1, layout.getChildCount());

        click(screen.findViewById(R.id.btnstyle));
        Dialog picker = ShadowDialog.getLatestDialog();
        ViewGroup colours = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < colours.getChildCount(); i++) {
            int[] at = new int[2];
            colours.getChildAt(i).getLocationInWindow(at);
            // Each swatch's right edge, from its window position, must lie within the dialog's
            // decor width.
            assertTrue("colour " + i + " fits in the dialog", at[0] + colours.getChildAt(i).getWidth() <= picker.getWindow().getDecorView().getWidth());
        }
        // Child 2 is the swatch that the colour checks below expect to draw red; picking it closes
        // the dialog.
        click(colours.getChildAt(2));
        assertFalse(picker.isShowing());

        typeText(screen, "Hip");
        assertEquals(2, layout.getChildCount());
        // Once text is added, btntext takes the btn_edittext label.
        assertEquals(screen.getString(R.string.btn_edittext), ((Button) screen.findViewById(R.id.btntext)).getText().toString());
        ImageView overlay = (ImageView) layout.getChildAt(1);
        Bitmap text = shown(overlay);
        assertTrue("the picked colour", share(text, Color.RED) > 0);
        // A delta of 0 means no blue pixel at all.
        assertEquals(0, share(text, Color.BLUE), 0);
        // The ink touches all four edges: the whole text, descender included, and nothing cut.
        boolean[] edges = new boolean[4];
        for (int x = 0; x < text.getWidth(); x++) {
            edges[0] |= Color.alpha(text.getPixel(x, 0)) > 0;
            edges[1] |= Color.alpha(text.getPixel(x, text.getHeight() - 1)) > 0;
        }
        for (int y = 0; y < text.getHeight(); y++) {
            edges[2] |= Color.alpha(text.getPixel(0, y)) > 0;
            edges[3] |= Color.alpha(text.getPixel(text.getWidth() - 1, y)) > 0;
        }
        // Edges are top, bottom, left, right, printed on failure.
        assertTrue(Arrays.toString(edges), edges[0] && edges[1] && edges[2] && edges[3]);

        int textHeight = shown(overlay).getHeight();
        // Half the height left around the 200-high picture within frame_img; the second test
        // subtracts the same amount to turn a frame position into a picture position, e.g. a
        // 600-high frame gives 200.
        int distance = (screen.findViewById(R.id.frame_img).getHeight() - 200) / 2;
        // A move with no down before it; the checks that follow show the overlay centred on x 60
        // within one pixel and the saved red centred near (60, 100) in the picture.
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 60, distance + 100 + 2 * textHeight, 0));
        assertEquals(60, (overlay.getLeft() + overlay.getRight()) / 2, 1);
        click(screen.findViewById(R.id.save));
        handBack(screen);
        int[] at = centre(editorImage(), Color.RED);
        // Within 8 pixels of (60, 100) in the saved picture.
        assertEquals(60, at[0], 8);
        assertEquals(100, at[1], 8);
        Activity edit = openScreen(R.id.edit, DrawEditEditorActivity.class);
        // The next screen opened starts from the image with the text drawn in.
        assertTrue("the next screen starts from the text", share(shown(edit.findViewById(R.id.editor_img)), Color.RED) > 0);
    }

    @Test
    public void textSavedWithoutADragLandsWhereItIsShown() throws IOException {
        openEditor(solid(320, 360, Color.WHITE), Bitmap.CompressFormat.PNG);
        Activity screen = openScreen(R.id.text, DrawEditTextActivity.class);
        typeText(screen, "Hip");
        click(screen.findViewById(R.id.btnstyle));
        click(((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2));
        View overlay = ((RelativeLayout) screen.findViewById(R.id.imglayout)).getChildAt(1);
        // Distance between the frame's top and the 360-high picture, used to move the overlay's
        // frame position into picture coordinates.
        int distance = (screen.findViewById(R.id.frame_img).getHeight() - 360) / 2;
        click(screen.findViewById(R.id.save));
        handBack(screen);
        int[] at = centre(editorImage(), Color.RED);
        assertEquals((overlay.getLeft() + overlay.getRight()) / 2, at[0], 4);
        // Without a drag, the saved red centre must match the overlay's shown centre, moved up by
        // distance, within 4 pixels.
        assertEquals((overlay.getTop() + overlay.getBottom()) / 2 - distance, at[1], 4);
    }

    /** Writes sticker files into the four sources, opens the editor and its sticker screen. */
    private Activity openStickerScreen() throws Exception {
        // Eight files across the four sources, some in subfolders; the test below expects each
        // source to list exactly one sticker, so the others must be left out.
        for (String name : new String[] { "Android/data/jp.naver.line.android/stickers/1/s1.png",
                "Android/data/jp.naver.line.android/stickers/1/key.png",
                "Android/data/jp.naver.line.android/stickers/1/s2_o.png",
                "Android/data/jp.naver.line.android/stickers/thumbnail.png",
                "MomentCam/MomentCam_Emoticon/e1.png", "MomentCam/MomentCam_Emoticon/e2.gif",
                "beetalk/stickerthumb/b1.png", "Android/data/jp.naver.linecamera.android/files/stamp/c1.png" }) {
            writeImage(name, 20, 20, Color.RED);
        }
        openEditor(solid(320, 200, Color.WHITE), Bitmap.CompressFormat.PNG);
        // The editor finds the stickers on threads of its own.
        List<List<String>> lists = Arrays.asList(DrawEditActivity.paths, DrawEditActivity.emotpaths,
                DrawEditActivity.beetalkpaths, DrawEditActivity.linecamerapaths);
        // Polls every 20 ms, at most 100 times, until all four lists have entries; it does not
        // fail if they stay empty, leaving the later counts to catch that.
        for (int i = 0; i < 100 && lists.stream().anyMatch(List::isEmpty); i++) {
            Thread.sleep(20);
        }
        return openScreen(R.id.icon, DrawEditIconActivity.class);
    }

    private DrawEditIconAddActivity openPicker(Activity screen, int source) {
        click(screen.findViewById(R.id.btnicon));
        // Peek rather than take, so the request stays queued and pick can still take it after the
        // grid click.
        Intent request = shadowOf(screen).peekNextStartedActivityForResult().intent;
        DrawEditIconAddActivity add = Robolectric.buildActivity(DrawEditIconAddActivity.class, request).setup().get();
        click(add.findViewById(source));
        return add;
    }

    /** Picks the sticker at position from a source and hands it back; returns its path. */
    private String pick(Activity screen, int source, int position) {
        DrawEditIconAddActivity add = openPicker(screen, source);
        ((GridView) add.findViewById(R.id.gridview)).performItemClick(null, position, position);
        // Takes the request that openPicker peeked.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(request, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        idle();
        // The picked path comes back in the icon extra.
        return shadowOf(add).getResultIntent().getStringExtra("icon");
    }

    private static void touch(View view, int action, float... xy) {
        // Pointer i gets id i and coordinates xy[2i], xy[2i+1]; e.g. (10, 10, 14, 10) makes two
        // fingers 4 px apart, and an odd trailing value is dropped.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        // Down and event times of 0, no meta or button state, and precision 1 on both axes.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void stickerIsPickedDraggedZoomedTurnedAndPaintedIn() throws Exception {
        Activity screen = openStickerScreen();
        DrawEditIconAddActivity add = openPicker(screen, R.id.btn_used);
        GridView grid = add.findViewById(R.id.gridview);
        // With no used stickers yet, the used source shows layoutmsg and hides the grid.
        assertEquals(View.VISIBLE, add.findViewById(R.id.layoutmsg).getVisibility());
        assertEquals(View.GONE, grid.getVisibility());
        for (int source : new int[] { R.id.btn_line, R.id.btn_emo, R.id.btn_beetalk, R.id.btn_linecamera }) {
            click(add.findViewById(source));
            assertEquals("filtered, subfolders included", 1, grid.getAdapter().getCount());
            assertEquals(View.VISIBLE, grid.getVisibility());
        }

        // Position 0 of the first source is s1.png in subfolder 1.
        assertTrue(pick(screen, R.id.btn_line, 0).endsWith("stickers/1/s1.png"));
        RelativeLayout layout = screen.findViewById(R.id.imglayout);
        View sticker = layout.getChildAt(1);
        // Two fingers closer than 10 px start no pinch; the first one, kept still, drags nothing.
        touch(sticker, MotionEvent.ACTION_DOWN, 10, 10);
        // The down action for pointer index 1 is ACTION_POINTER_DOWN with the index shifted in by
        // ACTION_POINTER_INDEX_SHIFT.
        touch(sticker, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 10, 14, 10);
        touch(sticker, MotionEvent.ACTION_MOVE, 10, 10, 40, 10);
        // A new gesture: one finger down at (10, 10), then moved to (110, 60).
        touch(sticker, MotionEvent.ACTION_DOWN, 10, 10);
        touch(sticker, MotionEvent.ACTION_MOVE, 110, 60);
        // Fingers start 40 px apart, side by side, and move to 80 px apart, one above the other.
        touch(sticker, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 140, 100);
        touch(sticker, MotionEvent.ACTION_MOVE, 120, 60, 120, 140);
        // Drawn before save so the saved picture can be compared with what was on screen at the
        // same pixels.
        Bitmap onScreen = draw(layout);
        click(screen.findViewById(R.id.save));
        handBack(screen);
        // Moved to (100, 50), then zoomed twice about (120, 100) and turned a quarter clockwise;
        // the picture is where it was shown, the sticker in it where it was shown over it.
        Bitmap result = editorImage();
        for (int[] p : new int[][] { { 185, 65 }, { 200, 80 }, { 215, 95 } }) {
            assertColor(Color.RED, result.getPixel(p[0], p[1]));
            assertColor(Color.RED, onScreen.getPixel(p[0], p[1]));
        }
        // Points outside the sticker, including (110, 60) where the drag ended, must stay white in
        // both.
        for (int[] p : new int[][] { { 5, 5 }, { 110, 60 }, { 85, 5 } }) {
            assertColor(Color.WHITE, result.getPixel(p[0], p[1]));
            assertColor(Color.WHITE, onScreen.getPixel(p[0], p[1]));
        }
    }

    @Test
    public void picksAreKeptAsUsedAndLongPressKeepsFavourites() throws Exception {
        Activity screen = openStickerScreen();
        // Seeds 60 used rows with uptimes 0 to 59; after two new picks the checks below find 60
        // rows, with /old/0 and /old/1 gone.
        for (int i = 0; i < 60; i++) {
            ContentValues row = new ContentValues();
            row.put("stickerpath", "/old/" + i);
            row.put("instime", i);
            row.put("uptime", i);
            ConnSQL.insertDB("used_tbl", row);
        }
        String line = pick(screen, R.id.btn_line, 0);
        // Pauses between picks so each later pick sorts ahead of the earlier one in the
        // newest-first order.
        Thread.sleep(5);
        String emot = pick(screen, R.id.btn_emo, 0);
        Thread.sleep(5);
        // Picking the first sticker again returns the same path and moves it to the top without
        // adding a row.
        assertEquals(line, pick(screen, R.id.btn_line, 0));
        List<String> used = ConnSQL.rawQueryDB(USED, new String[0]);
        assertEquals("the oldest two dropped, a repeat only updated", 60, used.size());
        assertEquals(Arrays.asList(line, emot, "/old/59"), used.subList(0, 3));
        assertFalse(used.contains("/old/1"));
        assertTrue(used.contains("/old/2"));

        DrawEditIconAddActivity add = openPicker(screen, R.id.btn_used);
        GridView grid = add.findViewById(R.id.gridview);
        // The used source's grid lists exactly the table's rows, newest first.
        assertEquals(used, ((DrawEditIconAddActivity.ImageGalleryAdapter) grid.getAdapter()).mpaths);
        click(add.findViewById(R.id.btn_line));
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        // Long-pressing the same sticker twice still leaves one favourite row for it.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        Thread.sleep(5);
        click(add.findViewById(R.id.btn_emo));
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        // The emot sticker was favoured last, so it comes first.
        assertEquals(Arrays.asList(emot, line), ConnSQL.rawQueryDB(FAVORITES, new String[0]));

        click(add.findViewById(R.id.btn_favorite));
        assertEquals(Arrays.asList(emot, line), ((DrawEditIconAddActivity.ImageGalleryAdapter) grid.getAdapter()).mpaths);
        // In the favourite view a long press removes: emot at position 0 goes, leaving line.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        assertEquals(Arrays.asList(line), ConnSQL.rawQueryDB(FAVORITES, new String[0]));
        assertEquals(1, grid.getAdapter().getCount());
    }
}
