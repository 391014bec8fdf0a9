/*
 * Shared Robolectric tests for the app's tabs. A subclass supplies the tab's position, folder and
 * store-folder settings key. Each test starts the app through openTab, which writes the files and
 * points the store setting at DCIM/Mine before startMain, and then acts through the tab's buttons
 * and dialogs. The helpers read the tab's state from its views: shownName parses the file-name
 * line, listed maps a bare name into the tab's folder, and openStore clicks the store button and
 * returns the alert that comes up. The tab field must be set, by openTab or directly, before any
 * helper that reads views runs.
 */
package tw.melvono.transmoman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.security.Permission;
import java.util.Map;

import tw.melvono.transmoman.tools.RWIni;

/**
 * The jobs that the three tabs share: store (one file or all, copied or moved), the folder
 * picker, delete, share and back twice. Each tab's test names its folders.
 */
public abstract class TabJobsTest extends AppTest {
    /**
     * Set by openTab, or directly in tests that start the app themselves; every view helper below
     * reads from it.
     */
    protected Activity tab;

    /**
     * Position of the tab under test, passed to tab() once the main screen is up.
     */
    protected abstract int index();

    /** The folder that the tab lists. */
    protected abstract String folder();

    /** The settings key of the tab's store folder. */
    protected abstract String storeKey();

    /** What the file-name line says when the tab's folder is missing or empty. */
    protected String emptyMessage() {
        // Defaults to msg_001; a tab that shows another line for an empty folder overrides this.
        return main.getString(R.string.msg_001);
    }

    /** The ending of the tab's files, with its dot. */
    protected String ending() {
        // openTab appends this to each file it writes and listed appends it to bare names, so
        // overriding it changes both the files written and the paths checked.
        return ".jpg";
    }

    /** Writes one of the tab's files, shown in the colour, at the path under the storage folder. */
    protected void writeItem(String path, int color) throws IOException {
        // Writes a 60 by 40 image in the colour through writeImage.
        writeImage(path, 60, 40, color);
    }

    /** The colour at the middle of the tab's preview. */
    protected int previewColor() {
        Bitmap preview = draw(tab.findViewById(R.id.imageswitcher));
        // Integer halves of width and height, so a 60 by 40 bitmap is read at pixel (30, 20).
        return preview.getPixel(preview.getWidth() / 2, preview.getHeight() / 2);
    }

    /** Starts the app with these files (the first red, the others blue) in the tab's folder and a store folder not made yet. */
    protected Activity openTab(String... names) throws IOException {
        // Index 0 gets red and the rest blue, so a test can tell from the preview colour whether
        // the first file or another is shown.
        for (int i = 0; i < names.length; i++) {
            writeItem(folder() + "/" + names[i] + ending(), i == 0 ? Color.RED : Color.BLUE);
        }
        // The store folder is saved into the settings before startMain so the app reads it on
        // start; the folder itself is not created, so the store tests can check that storing makes
        // it.
        RWIni ini = new RWIni();
        ini.load();
        ini.set(storeKey(), mine().getPath());
        ini.store();
        startMain();
        tab = tab(index());
        return tab;
    }

    /**
     * Under the test's storage root; each test that checks stored files looks here.
     */
    protected File mine() {
        return new File(storage, "DCIM/Mine");
    }

    protected String shownName() {
        String line = ((TextView) tab.findViewById(R.id.txturl)).getText().toString();
        // Fails with the whole line as its message if the filename label is missing; otherwise it
        // strips the label, so the label followed by a1.jpg gives a1.jpg.
        assertTrue(line, line.startsWith(tab.getString(R.string.filename)));
        return line.substring(tab.getString(R.string.filename).length());
    }

    protected File listed(String name) {
        // A name with a dot is taken as already ending; a bare name such as a1 becomes a1.jpg with
        // the default ending, and a bare name that happens to contain a dot gets no ending added.
        return new File(storage, folder() + "/" + (name.contains(".") ? name : name + ending()));
    }

    protected AlertDialog openStore() {
        click(tab.findViewById(R.id.btn_store));
        // Returns the latest alert, which the store click has just opened.
        return alert();
    }

    @Test
    public void storeOneFileCopiesAndExportMovesIntoANewFolder() throws IOException {
        openTab("a1", "b1");
        String shown = shownName();
        // Makes sure the store folder is absent, so the store step below has to create it.
        mine().delete();
        assertFalse(mine().exists());
        openStore();
        // The neutral button copies the shown file, as the source check after it shows.
        clickButton(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(new File(mine(), shown).exists());
        assertTrue("a copy keeps its source", listed(shown).exists());
        assertEquals(tab.getString(R.string.msg_008), toast());

        AlertDialog store = openStore();
        // Unchecking chkfile turns the store from the shown file to every file in the tab's
        // folder.
        store.<android.widget.CheckBox>findViewById(R.id.chkfile).setChecked(false);
        // The negative button moves rather than copies, as the source checks below show.
        clickButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(new File(mine(), "a1" + ending()).exists());
        assertTrue(new File(mine(), "b1" + ending()).exists());
        assertFalse("a move deletes its source", listed("a1").exists());
        assertFalse(listed("b1").exists());
        assertEquals(tab.getString(R.string.msg_005), toast());
        // The moved file must also be registered in the media rows that the media field records.
        assertTrue(media.paths().contains(new File(mine(), "b1" + ending()).getAbsolutePath()));
    }

    @Test
    public void unreadableSettingsFallBackToTheDefaultFolders() throws IOException {
        writeItem(folder() + "/a1" + ending(), Color.RED);
        // Makes a directory at the settings file's path so reading it fails; the app must then
        // fall back to its default folders and still list a1.
        new File(storage, "MomanCamera/momantranshare.ini").mkdirs();
        startMain();
        tab = tab(index());
        assertEquals("a1" + ending(), shownName());
    }

    @Test
    public void emptyFolderHasNothingToStoreOrDelete() throws IOException {
        // No names, so the tab's folder holds no files.
        openTab();
        assertEquals(emptyMessage(), ((TextView) tab.findViewById(R.id.txturl)).getText().toString());
        openStore();
        // Copy, move and delete each give their own message when there is nothing to act on, and
        // none of them creates the store folder.
        clickButton(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(tab.getString(R.string.msg_006), toast());
        openStore();
        clickButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(tab.getString(R.string.msg_002), toast());
        click(tab.findViewById(R.id.btn_del));
        assertEquals(tab.getString(R.string.msg_009), toast());
        assertFalse(mine().exists());
    }

    @Test
    public void folderPickerBrowsesCreatesRenamesDeletesAndIsSaved() throws IOException {
        openTab("a1");
        // A and b are listed in that order after the root and parent rows, four rows in all; plain
        // string order puts uppercase A before lowercase b.
        new File(mine(), "b").mkdirs();
        new File(mine(), "A").mkdirs();
        click(openStore().findViewById(R.id.btnfolder));
        AlertDialog picker = alert();
        ListView rows = picker.findViewById(R.id.listView);
        assertEquals(4, rows.getAdapter().getCount());
        String[] texts = { tab.getString(R.string.folderroot), tab.getString(R.string.folderprve), "A", "b" };
        for (int i = 0; i < texts.length; i++) {
            assertEquals(texts[i], ((Map<?, ?>) rows.getAdapter().getItem(i)).get("text"));
        }
        // Rows 0 and 1 are the root and parent entries, so position 2 is A; clicking it enters A
        // and the path line follows.
        rows.performItemClick(null, 2, 2);
        File folderA = new File(mine(), "A");
        assertTrue(picker.<TextView>findViewById(R.id.txtpath).getText().toString().endsWith(folderA.getPath()));

        // Creating twice with the same default name must give two different messages, and the
        // folder is made once.
        for (String message : new String[] { "New Folder " + tab.getString(R.string.msg_015), "New Folder " + tab.getString(R.string.msg_016) }) {
            click(picker.findViewById(R.id.btncreatefolder));
            clickButton(DialogInterface.BUTTON_NEGATIVE);
            assertEquals(message, toast());
        }
        assertTrue(new File(folderA, "New Folder").isDirectory());

        // Re-read from the dialog after the change; inside A, position 2 is the first folder, New
        // Folder.
        rows = picker.findViewById(R.id.listView);
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 2, 2);
        // Item 0 of the long-press menu renames and item 1 deletes, as the checks after each show.
        shadowOf(alert()).clickOnItem(0);
        alert().<EditText>findViewById(R.id.editfolder).setText("Renamed");
        clickButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(new File(folderA, "Renamed").isDirectory());
        assertFalse(new File(folderA, "New Folder").exists());

        rows = picker.findViewById(R.id.listView);
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 2, 2);
        shadowOf(alert()).clickOnItem(1);
        clickButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(new File(folderA, "Renamed").exists());

        // The picker's negative button saves the folder it shows, A, under storeKey, which the
        // settings read below confirm.
        click(picker.getButton(DialogInterface.BUTTON_NEGATIVE));
        RWIni ini = new RWIni();
        ini.load();
        assertEquals(folderA.getPath(), ini.get(storeKey()));

        // After a restart the store dialog's path line ends in A, so the saved setting is what the
        // app reads.
        startMain();
        tab = tab(index());
        assertTrue(openStore().<TextView>findViewById(R.id.txturl).getText().toString().endsWith(folderA.getPath()));
    }

    @Test
    public void deleteAsksThenRemovesTheShownFile() throws IOException {
        openTab("a1", "b1");
        String shown = shownName();
        // Registers the shown file with the media store so the check at the end can see that
        // deleting also removes its row.
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, listed(shown).getAbsolutePath());
        tab.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        click(tab.findViewById(R.id.btn_del));
        // Confirms the delete question.
        clickButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(listed(shown).exists());
        assertEquals(tab.getString(R.string.msg_012), toast());
        // The expected next file follows from the one shown: deleting red a1 leaves blue b1, and
        // deleting b1 leaves red a1.
        boolean firstShown = shown.equals("a1" + ending());
        assertEquals(firstShown ? "b1" + ending() : "a1" + ending(), shownName());
        assertColor("the preview shows the next picture", firstShown ? Color.BLUE : Color.RED, previewColor());
        assertFalse(media.paths().contains(listed(shown).getAbsolutePath()));
    }

    @Test
    public void shareSendsTheShownFile() throws IOException {
        openTab("a1", "b1");
        String shown = shownName();
        click(tab.findViewById(R.id.btn_share));
        // The share button starts a chooser wrapping a send intent, which carries the shown file
        // as a file URI in EXTRA_STREAM.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(Uri.fromFile(listed(shown)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    @SuppressWarnings("removal")
    public void backTwiceLeavesTheApp() throws IOException {
        openTab("a1");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed and shows msg_000, leaving the activity running.
        assertTrue(tab.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(tab.getString(R.string.msg_000), toast());
        assertFalse(tab.isFinishing());

        SecurityManager before = System.getSecurityManager();
        // A security manager that permits every check except exit turns System.exit into a
        // SecurityException, so the test host survives the second back press and the exit status
        // can be read from the message.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        String exit = null;
        try {
            tab.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        } catch (SecurityException e) {
            exit = e.getMessage();
        } finally {
            // Restored in finally so later tests do not run under the manager that blocks exit.
            System.setSecurityManager(before);
        }
        // The second press must both ask for exit status 0 and leave the activity finishing.
        assertEquals("exit 0", exit);
        assertTrue(tab.isFinishing());
    }
}
