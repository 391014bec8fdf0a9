package tw.melvono.transmoman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Opens the editor as a tab opens it (tap the large image), and the screens it opens. */
public abstract class EditorCase extends AppTest {
    protected DrawEditActivity editor;

    /** A picture whose left half is red and right half blue. */
    protected static Bitmap halves(int width, int height) {
        // Blue fills the whole picture first, then red is drawn over the left half. For a width of
        // 60, red covers columns 0 to 29 and blue covers 30 to 59.
        Bitmap bitmap = solid(width, height, Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(bitmap).drawRect(0, 0, width / 2f, height, red);
        return bitmap;
    }

    protected DrawEditActivity openEditor(Bitmap picture, Bitmap.CompressFormat format) throws IOException {
        // The name is always the same, so each call replaces the picture the Draw tab shows. The
        // bytes follow format, whatever the .jpg ending says.
        File file = file("MomentCam/MomentCam_Drawing/p.jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps JPEG colours close to the pure red and blue the tests check; PNG
            // ignores the quality.
            picture.compress(format, 100, out);
        }
        return openEditor();
    }

    protected DrawEditActivity openEditor() {
        startMain();
        Activity draw = tab(0);
        click(draw.findViewById(R.id.imageswitcher));
        // The tap only records the request; the editor is built here from that recorded intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        editor = Robolectric.buildActivity(DrawEditActivity.class, intent).setup().get();
        // Runs pending main-thread work, so the editor's image is in place before a test reads it.
        idle();
        return editor;
    }

    protected static Bitmap shown(ImageView view) {
        // Throws if the view holds no BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    protected Bitmap editorImage() {
        return shown(editor.findViewById(R.id.crop_image));
    }

    /** Presses a button of the editor, starts the screen it asks for and returns that screen. */
    protected <T extends Activity> T openScreen(int button, Class<T> screen) {
        click(editor.findViewById(button));
        // Peeking leaves the request queued, so handBack can take the same intent later.
        Intent intent = shadowOf(editor).peekNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Hands the screen's result back to the editor, as the system does once it finishes. */
    protected void handBack(Activity screen) {
        // A screen that has not finished would never hand its result back.
        assertTrue(screen.isFinishing());
        // Takes the request that openScreen only peeked, so the result is delivered against that
        // request.
        Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }
}
