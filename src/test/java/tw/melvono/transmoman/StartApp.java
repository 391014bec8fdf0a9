/*
 * Writes an orange 300x200 drawing only when no storage folder is named, then starts
 * RecommendServer and clears the "Recommend" time so the dialog shows. After printing the
 * recommended names it dismisses the dialog, reads each tab's label from MainActivity.mTabHost and
 * its txturl line from the tab's activity, checks the labels against the three tab strings, and
 * goes back to the first tab before drawing the window. The server is stopped in finally, so
 * recommend.url is cleared even when a check fails.
 */
package tw.melvono.transmoman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The app's start: launches MainActivity as the launcher does, through the real TabHost, with
 * -Dstorage=FOLDER as the phone's storage (a new folder with one drawing when none is named) and
 * the stand-in recommendation list on a loopback port. It visits the three tabs, printing each
 * label and file-name line, and writes target/start-screenshot.png of the Draw tab.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {

    @Override
    protected File storageDir() throws IOException {
        // An empty property counts as no folder, and a new temp folder is used.
        String storage = System.getProperty("storage");
        return storage == null || storage.isEmpty() ? temp.newFolder("sdcard") : new File(storage).getAbsoluteFile();
    }

    @Test
    public void start() throws Exception {
        if (System.getProperty("storage") == null) {
            writeImage("MomentCam/MomentCam_Drawing/a.jpg", 300, 200, Color.rgb(255, 140, 0));
        }
        RecommendServer server = new RecommendServer("stubs/recommend.xml");
        try {
            // Without a stored time the dialog shows, so waitForRecommendations has entries to
            // print.
            PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                    .edit().remove("Recommend").commit();
            startMain();
            assertNotNull("MainActivity did not start", main);
            android.widget.LinearLayout entries = waitForRecommendations();
            for (int i = 0; i < entries.getChildCount(); i++) {
                TextView name = entries.getChildAt(i).findViewById(R.id.txtTitle);
                System.out.println("Recommended: " + name.getText());
            }
            ShadowDialog.getLatestDialog().dismiss();
            String[] labels = new String[3];
            for (int i = 0; i < 3; i++) {
                android.app.Activity activity = tab(i);
                assertNotNull("tab " + i + " did not start", activity);
                // The label is read from the TabHost's tab widget, not from the tab's activity,
                // because the tab strip belongs to the main screen.
                TextView label = MainActivity.mTabHost.getTabWidget().getChildTabViewAt(i).findViewById(R.id.tv_tab);
                labels[i] = label.getText().toString();
                TextView txturl = activity.findViewById(R.id.txturl);
                System.out.println("Tab " + labels[i] + ": " + txturl.getText());
            }
            assertEquals(main.getString(R.string.tabs_draw), labels[0]);
            assertEquals(main.getString(R.string.tabs_emot), labels[1]);
            assertEquals(main.getString(R.string.tabs_finished), labels[2]);
            // Going back to the first tab makes the screenshot show the Draw tab.
            tab(0);

            View window = main.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size; with w360dp-h640dp at xhdpi (2x)
            // the screen is 720x1280 pixels.
            Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new android.graphics.Canvas(shot));
            File png = new File("target/start-screenshot.png");
            try (OutputStream out = new FileOutputStream(png)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
            // A non-empty file is the only check on the screenshot.
            assertTrue(png.length() > 0);
        } finally {
            server.stop();
        }
    }
}
