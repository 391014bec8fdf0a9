/*
 * Runs the shared TabJobsTest checks on the third tab, index 2, which lists finished pictures in
 * DCIM/MomanCamera under the storepath_F key; the empty-list message is that folder's path and
 * msg_022 on a second line. The added tests cover what the tab does to an item when it opens,
 * storing into the tab's own folder, and an edited picture coming back from the editor into the
 * list.
 */
package tw.melvono.transmoman;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.Gallery;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FinishedTabTest extends TabJobsTest {
    @Override
    protected int index() {
        return 2;
    }

    @Override
    protected String folder() {
        return "DCIM/MomanCamera";
    }

    @Override
    protected String storeKey() {
        return "storepath_F";
    }

    @Override
    protected String emptyMessage() {
        // The full path comes from storage, so the message changes with the folder each test uses.
        return new File(storage, folder()).getPath() + "\n" + main.getString(R.string.msg_022);
    }

    @Test
    public void listsTheStoreFolderAndConvertsIntoTheFinishedFolder() throws IOException {
        // Once the tab has opened, d_jpg.jpg exists both in mine() and among the listed files,
        // d_bshn.jpg is not listed, and d_jpg.jpg is the name shown.
        openTab("d_bshn");
        assertTrue(new File(mine(), "d_jpg.jpg").exists());
        assertTrue(listed("d_jpg.jpg").exists());
        assertFalse(listed("d_bshn.jpg").exists());
        assertEquals("d_jpg.jpg", shownName());
        // A file written after the tab has opened shows up only once the album button reloads the
        // list.
        writeItem(folder() + "/e.jpg", Color.RED);
        click(tab.findViewById(R.id.btn_album));
        assertEquals("the album button reloads the list", 2, ((Gallery) tab.findViewById(R.id.gallery)).getAdapter().getCount());
    }

    @Test
    public void storingIntoItsOwnFolderByDefaultKeepsTheFile() throws IOException {
        // The item is written into the store folder itself, and its bytes are read first to be
        // compared after each store.
        writeItem(folder() + "/a1.jpg", Color.RED);
        byte[] bytes = Files.readAllBytes(listed("a1").toPath());
        startMain();
        tab = tab(index());
        // Each of the four button and checkbox combinations has to leave the file byte for byte as
        // it was.
        for (int button : new int[] { DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE }) {
            for (boolean keep : new boolean[] { true, false }) {
                openStore().<CheckBox>findViewById(R.id.chkfile).setChecked(keep);
                clickButton(button);
                assertArrayEquals("button " + button + ", keep " + keep, bytes, Files.readAllBytes(listed("a1").toPath()));
            }
        }
        assertEquals("a1.jpg", shownName());
    }

    @Test
    public void editedPictureComesBackIntoTheList() throws IOException {
        openTab("a1");
        // The tap starts the editor for a result, and the "state" extra of 3 marks the request as
        // coming from this tab.
        click(tab.findViewById(R.id.imageswitcher));
        Intent edit = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(3, edit.getIntExtra("state", 0));
        DrawEditActivity editor = Robolectric.buildActivity(DrawEditActivity.class, edit).setup().get();
        click(editor.findViewById(R.id.save));
        click(alert().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        // Request code 2 with RESULT_OK makes the tab reload, and both the list and the folder
        // then hold two pictures, the original and the edited copy.
        resultToTab(2, Activity.RESULT_OK, null);
        Gallery gallery = tab.findViewById(R.id.gallery);
        assertEquals(2, gallery.getAdapter().getCount());
        assertEquals(2, new File(storage, folder()).list().length);
    }
}
