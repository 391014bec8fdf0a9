/*
 * Fills in TabJobsTest's tab index, picture folder and settings key for the drawing tab. Its own
 * tests check the first launch: the settings file and its paths, the conversion of a .bshn drawing
 * into a JPEG registered with the media store, and the gallery order. They also check that both
 * the shown picture and a picture picked from the album open DrawEditActivity with state 1.
 */
package tw.melvono.transmoman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Gallery;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

import tw.melvono.transmoman.tools.RWIni;

public class DrawTabTest extends TabJobsTest {
    @Override
    protected int index() {
        return 0;
    }

    @Override
    protected String folder() {
        return "MomentCam/MomentCam_Drawing";
    }

    @Override
    protected String storeKey() {
        return "storepath_D";
    }

    @Test
    public void firstStartWritesSettingsThenListsAndConvertsDrawings() throws IOException {
        writeImage(folder() + "/c.jpg", 60, 40, Color.RED);
        writeImage(folder() + "/a_bshn.bshn", 60, 40, Color.GREEN);
        // An empty folder B checks that folders appear in the list and sort ahead of files.
        new File(storage, folder() + "/B").mkdirs();
        startMain();
        tab = tab(0);

        RWIni ini = new RWIni();
        assertTrue(new File(storage, "MomanCamera/momantranshare.ini").exists());
        ini.load();
        // Both the default save folder and the album path must sit under the temporary storage
        // root.
        assertEquals(storage + "/DCIM/MomanCamera", ini.get("storepath_D"));
        assertEquals(storage + "/MomentCam/MomentCam_Drawing", ini.get("albumpath"));

        // a_bshn.bshn is expected to come out as a_jpg.jpg, with the bshn part of the name
        // replaced by jpg.
        File converted = new File(storage, "DCIM/MomanCamera/a_jpg.jpg");
        assertTrue(converted.exists());
        assertTrue(listed("a_jpg.jpg").exists());
        assertFalse(listed("a_bshn.bshn").exists());
        assertTrue(media.paths().contains(converted.getAbsolutePath()));

        // Sorted folders first, then by name: B, a_jpg.jpg, c.jpg; the gallery shows them reversed.
        Gallery gallery = tab.findViewById(R.id.gallery);
        // Three entries: folder B, a_jpg.jpg and c.jpg; the .bshn source is not counted.
        assertEquals(3, gallery.getAdapter().getCount());
        assertEquals("c.jpg", shownName());
        gallery.setSelection(1);
        idle();
        assertEquals("a_jpg.jpg", shownName());
    }

    @Test
    public void pickedOrShownPictureOpensTheEditor() throws IOException {
        Activity draw = openTab("a1");
        click(draw.findViewById(R.id.imageswitcher));
        Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DrawEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(listed("a1.jpg").getAbsolutePath(), edit.getStringExtra("path"));
        // getIntExtra falls back to 0, so a value of 1 shows the Draw state was set.
        assertEquals(1, edit.getIntExtra("state", 0));

        File picked = writeImage("Pictures/p.jpg", 50, 50, Color.BLUE);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, picked.getAbsolutePath());
        Uri uri = draw.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        click(draw.findViewById(R.id.btn_album));
        // Drops the picker launch from the application's started list, so the read after the
        // result finds the editor launch.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Delivers the chosen Uri as the system would, and returns the picker request so its
        // action and type can be checked.
        Intent pick = resultToTab(0, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        idle();
        edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The editor receives the file path behind the Uri, not the Uri itself.
        assertEquals(picked.getAbsolutePath(), edit.getStringExtra("path"));
        assertEquals(1, edit.getIntExtra("state", 0));
    }
}
