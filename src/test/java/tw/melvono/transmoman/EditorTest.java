/*
 * Tests the drawing editor and the three screens it opens, each time starting from a picture
 * written into the drawing folder and reaching the editor by tapping the first tab's large image.
 * The EditorCase helpers are used in a fixed order: openEditor writes the picture and starts the
 * editor, openScreen presses an editor button and builds the screen it asked for, and handBack
 * passes that finished screen's result back to the editor. Most pictures come from halves, red on
 * the left and blue on the right, so a single pixel's colour shows where a turn or a mirror moved
 * each half.
 */
package tw.melvono.transmoman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class EditorTest extends EditorCase {
    @Test
    public void opensUprightByExifAndScaledToTheScreen() throws IOException {
        // The file is written here rather than through openEditor(picture, format) because the
        // orientation tag has to be added to the file before the editor reads it.
        File turned = file("MomentCam/MomentCam_Drawing/p.jpg");
        try (OutputStream out = new FileOutputStream(turned)) {
            halves(80, 40).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(turned.getPath());
        // A 90-degree tag on an 80x40 picture means it stands upright at 40x80, and the clockwise
        // turn puts the red left half on top, so (20,10) is red and (20,70) is blue.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        openEditor();
        Bitmap shown = editorImage();
        assertEquals(40, shown.getWidth());
        assertEquals(80, shown.getHeight());
        assertColor(Color.RED, shown.getPixel(20, 10));
        // JPEG blurs the colours, so red is checked through share's fraction of the picture and
        // blue only by a high blue channel.
        assertTrue(share(shown, Color.RED) > 0.4f && Color.blue(shown.getPixel(20, 70)) > 200);

        // Worked case: the 800x400 picture is shown with its width equal to the screen height and
        // its height at half of that, so a screen 640 pixels high shows 640x320 and the 2:1 shape
        // is kept.
        openEditor(halves(800, 400), Bitmap.CompressFormat.PNG);
        int screenHeight = editor.getResources().getDisplayMetrics().heightPixels;
        assertEquals(screenHeight, editorImage().getWidth());
        assertEquals(screenHeight / 2, editorImage().getHeight());
    }

    @Test
    public void withoutAPathOrAPictureItSaysSoAndCloses() throws IOException {
        // Only create() runs, with no intent at all: the editor shows msg_027 and is already
        // finishing by the time create returns.
        DrawEditActivity empty = Robolectric.buildActivity(DrawEditActivity.class).create().get();
        assertEquals(empty.getString(R.string.msg_027), toast());
        assertTrue(empty.isFinishing());
        // Text bytes give a file that exists but does not decode, and that case gives msg_026
        // instead of msg_027.
        try (OutputStream out = new FileOutputStream(file("MomentCam/MomentCam_Drawing/p.jpg"))) {
            out.write("not a picture".getBytes());
        }
        assertTrue(openEditor().isFinishing());
        assertEquals(editor.getString(R.string.msg_026), toast());
    }

    @Test
    public void saveWritesANewJpegIntoTheStoreFolder() throws IOException {
        openEditor(halves(60, 40), Bitmap.CompressFormat.PNG);
        File store = new File(storage, "DCIM/MomanCamera");
        // The count is taken first so the check below expects exactly one new file, whatever the
        // folder already held.
        int before = store.list().length;
        click(editor.findViewById(R.id.save));
        // The dialog names the store folder, and only after its negative button is pressed are the
        // checks below met.
        assertTrue(shadowOf(alert()).getMessage().toString().endsWith(store.getPath()));
        clickButton(AlertDialog.BUTTON_NEGATIVE);

        // files[0] is the new picture only while a single edit_ file exists, which holds here
        // because the folder starts without one.
        File[] files = store.listFiles((dir, name) -> name.startsWith("edit_"));
        assertEquals(before + 1, store.list().length);
        Bitmap saved = BitmapFactory.decodeFile(files[0].getPath());
        assertEquals(60, saved.getWidth());
        assertColor(Color.RED, saved.getPixel(10, 20));
        // Besides the file, the save registers the path with media.paths, shows a toast of the
        // path plus msg_021, returns RESULT_OK and sends the broadcast that MainScreenTest uses
        // for the interstitial.
        assertTrue(media.paths().contains(files[0].getAbsolutePath()));
        assertEquals(files[0].getAbsolutePath() + " " + editor.getString(R.string.msg_021), toast());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("tw.melvono.MY_BROADCAST1",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void cancelAndBackClose() throws IOException {
        openEditor(halves(60, 40), Bitmap.CompressFormat.PNG);
        click(editor.findViewById(R.id.cancel));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        assertTrue(editor.isFinishing());

        // With no change made, back closes the editor at once.
        openEditor();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue("no change: back closes", editor.isFinishing());

        // Once a turn has been handed back the editor holds a change, so back asks msg_020 and
        // stays open; only the dialog's negative button closes it.
        openEditor();
        Activity screen = openScreen(R.id.edit, DrawEditEditorActivity.class);
        click(screen.findViewById(R.id.ibtnrotary_r));
        click(screen.findViewById(R.id.save));
        handBack(screen);
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(editor.isFinishing());
        assertEquals(editor.getString(R.string.msg_020), shadowOf(alert()).getMessage().toString());
        clickButton(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void editScreenRotatesMirrorsResetsAndHandsBack() throws IOException {
        openEditor(halves(60, 40), Bitmap.CompressFormat.PNG);
        Activity screen = openScreen(R.id.edit, DrawEditEditorActivity.class);
        ImageView preview = screen.findViewById(R.id.editor_img);
        // Turning right makes the 60x40 picture 40 wide and moves the red left half to the top, so
        // (20,5) is red.
        click(screen.findViewById(R.id.ibtnrotary_r));
        assertEquals(40, shown(preview).getWidth());
        assertColor(Color.RED, shown(preview).getPixel(20, 5));
        click(screen.findViewById(R.id.ibtnReversion_ub));
        // The top and bottom mirror works on the turned picture, not on the original, so blue
        // comes to the top.
        assertColor("stacked on the turn", Color.BLUE, shown(preview).getPixel(20, 5));
        // Reset goes back to the original 60x40 picture, red at the left.
        click(screen.findViewById(R.id.btnreset));
        assertEquals(60, shown(preview).getWidth());
        assertColor(Color.RED, shown(preview).getPixel(5, 5));
        // Mirroring left and right swaps the halves: blue at x 5, red at x 55.
        click(screen.findViewById(R.id.ibtnReversion_lf));
        assertColor(Color.BLUE, shown(preview).getPixel(5, 5));
        assertColor(Color.RED, shown(preview).getPixel(55, 5));
        // Turning the mirrored picture left brings its right half, now red, to the top: red at
        // (20,5), blue at (20,55).
        click(screen.findViewById(R.id.ibtnrotary_l));
        assertColor(Color.RED, shown(preview).getPixel(20, 5));
        assertColor(Color.BLUE, shown(preview).getPixel(20, 55));
        // The editor receives the state the preview shows, not the picture it sent out.
        click(screen.findViewById(R.id.save));
        handBack(screen);
        assertEquals(40, editorImage().getWidth());
        assertColor(Color.RED, editorImage().getPixel(20, 5));
        assertColor(Color.BLUE, editorImage().getPixel(20, 55));

        Bitmap before = editorImage();
        // A turn followed by cancel must leave the editor's image as it was.
        screen = openScreen(R.id.edit, DrawEditEditorActivity.class);
        click(screen.findViewById(R.id.ibtnrotary_r));
        click(screen.findViewById(R.id.cancel));
        handBack(screen);
        assertEquals(before, editorImage());
    }

    @Test
    public void toneScreenChangesHueSaturationAndLightness() throws IOException {
        // A single solid colour, so one pixel stands for the whole picture.
        openEditor(solid(30, 20, Color.rgb(100, 50, 25)), Bitmap.CompressFormat.PNG);
        Activity screen = openScreen(R.id.tone, DrawEditToneActivity.class);
        ImageView preview = screen.findViewById(R.id.tone_img);
        SeekBar saturation = screen.findViewById(R.id.saturation);
        // As the checks show, the bar kept in hue (R.id.lightness) turns the hue and the one kept
        // in lum (R.id.contrast) scales brightness.
        SeekBar hue = screen.findViewById(R.id.lightness);
        SeekBar lum = screen.findViewById(R.id.contrast);

        // Saturation 0 gives grey: all three channels equal to within 1.
        saturation.setProgress(0);
        int grey = shown(preview).getPixel(5, 5);
        assertEquals(Color.red(grey), Color.green(grey), 1);
        assertEquals(Color.green(grey), Color.blue(grey), 1);
        // 127 is the middle of each bar and gives back the colour exactly as it came, so each
        // setting is applied to the original image rather than stacked on the grey.
        saturation.setProgress(127);
        assertColor("applied to the image as it came", Color.rgb(100, 50, 25), shown(preview).getPixel(5, 5));
        // 127 + 127*120/180 = 127 + 84 = 211 stands for a 120-degree turn, which moves this
        // orange-red toward green.
        hue.setProgress(127 + 127 * 120 / 180);
        int turned = shown(preview).getPixel(5, 5);
        assertTrue(Color.green(turned) > Color.red(turned) && Color.green(turned) > Color.blue(turned));
        hue.setProgress(127);
        // The hue bar goes back to the middle first, so only brightness changes; at 254, twice the
        // middle, each channel doubles: 100,50,25 becomes 200,100,50.
        lum.setProgress(254);
        assertColor(Color.rgb(200, 100, 50), shown(preview).getPixel(5, 5));
        click(screen.findViewById(R.id.save));
        handBack(screen);
        assertColor(Color.rgb(200, 100, 50), editorImage().getPixel(5, 5));

        Bitmap before = editorImage();
        screen = openScreen(R.id.tone, DrawEditToneActivity.class);
        // With no bar moved, save reports RESULT_CANCELED and the editor keeps its image.
        click(screen.findViewById(R.id.save));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        handBack(screen);
        assertEquals("no bar moved: nothing changes", before, editorImage());
    }

    @Test
    public void frameScreenShowsTheImageAndLeavesItAsItWas() throws IOException {
        openEditor(halves(60, 40), Bitmap.CompressFormat.PNG);
        Bitmap before = editorImage();
        // Both buttons run the same checks: the frame screen shows the editor's picture (60 wide,
        // blue on the right), save reports RESULT_OK and cancel reports RESULT_CANCELED, and the
        // editor's pixels come back unchanged either way.
        for (int button : new int[] { R.id.save, R.id.cancel }) {
            Activity screen = openScreen(R.id.frame, DrawEditFrameActivity.class);
            Bitmap framed = shown(screen.findViewById(R.id.frame_img));
            assertEquals(60, framed.getWidth());
            assertColor(Color.BLUE, framed.getPixel(50, 20));
            click(screen.findViewById(button));
            assertEquals(button == R.id.save ? Activity.RESULT_OK : Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
            handBack(screen);
            assertTrue(before.sameAs(editorImage()));
        }
    }
}
