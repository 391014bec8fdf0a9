/*
 * Base class for the app's Robolectric tests. Before each test it creates a temporary sdcard
 * folder, points external storage at it, registers a content provider under the media store
 * authority and marks the recommendation as just shown. Tests then call startMain to launch
 * MainActivity, tab to switch tabs and fetch the embedded activity, and resultToTab to deliver a
 * pending activity result. idle drains the main looper after each step, so posted work has run
 * before the next assertion. The other helpers write image and GIF files into that storage and
 * compare colours within a per-channel tolerance.
 */
package tw.melvono.transmoman;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ComponentCaller;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import tw.melvono.transmoman.shadows.MediaStoreStandIn;
import tw.melvono.transmoman.shadows.ShadowGifMovie;
import tw.melvono.transmoman.shadows.ShadowRealTabHost;
import tw.melvono.transmoman.shadows.ShadowRealTabSpec;
import tw.melvono.transmoman.shadows.ShadowRealViewAnimator;
import tw.melvono.transmoman.shadows.ShadowSdkSandboxActivityAuthority;

/**
 * Runs the app as the launcher starts it: the real TabHost starts each tab's activity, graphics
 * are native, and a fresh folder with DCIM/ stands for the phone's storage.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowRealTabHost.class, ShadowRealTabSpec.class,
        ShadowSdkSandboxActivityAuthority.class, ShadowGifMovie.class, ShadowRealViewAnimator.class })
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    // TemporaryFolder makes a new directory for each test and deletes it afterwards, so no files
    // carry over between tests.
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    protected File storage;
    protected MainActivity main;
    protected MediaStoreStandIn media;

    @Before
    public void setUpStorage() throws IOException {
        // Goes through the overridable storageDir, so a subclass can place the storage root
        // elsewhere while keeping the rest of this setup.
        storage = storageDir();
        new File(storage, "DCIM").mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        media = Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        // The recommendation dialog stays away unless a test asks for it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("Recommend", System.currentTimeMillis()).commit();
    }

    protected File storageDir() throws IOException {
        return temp.newFolder("sdcard");
    }

    protected MainActivity startMain() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        // setup() drives the activity through create, start, resume and visible; the idle call
        // then runs the work those steps posted.
        main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        idle();
        return main;
    }

    /** Shows tab index (tag t1, t2, t3) and returns its activity. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T tab(int index) {
        // mTabHost is static and only set once MainActivity exists, so startMain has to run first.
        MainActivity.mTabHost.setCurrentTab(index);
        idle();
        // Tags are one-based: index 0 looks up "t1".
        return (T) main.getLocalActivityManager().getActivity("t" + (index + 1));
    }

    /**
     * Hands a result to the tab activity (index) that asked for one, as the system does: to
     * MainActivity, naming the embedded activity. Returns the request.
     */
    protected Intent resultToTab(int index, int resultCode, Intent data) {
        // Each call consumes the next for-result request recorded on MainActivity, and its request
        // code is passed back so the tab can match the reply.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // dispatchActivityResult is not public, so it is called through reflection; the first
        // argument names the embedded activity that should get the result.
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "dispatchActivityResult",
                ReflectionHelpers.ClassParameter.from(String.class, "t" + (index + 1)),
                ReflectionHelpers.ClassParameter.from(int.class, request.requestCode),
                ReflectionHelpers.ClassParameter.from(int.class, resultCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, data),
                ReflectionHelpers.ClassParameter.from(ComponentCaller.class, null),
                ReflectionHelpers.ClassParameter.from(String.class, "result"));
        idle();
        return request.intent;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The recommendation dialog's entry list, once the list has been fetched and shown. */
    protected static LinearLayout waitForRecommendations() throws InterruptedException {
        LinearLayout content = ShadowDialog.getLatestDialog().findViewById(R.id.content);
        // Polls up to 100 times 50 ms, about 5 seconds, idling the looper each round so work
        // posted after the fetch reaches the UI. The layout is returned even if it is still empty.
        for (int i = 0; i < 100 && content.getChildCount() == 0; i++) {
            Thread.sleep(50);
            idle();
        }
        return content;
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static AlertDialog alert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static void clickButton(int which) {
        // which is one of the DialogInterface.BUTTON_ constants of the latest alert dialog.
        click(alert().getButton(which));
    }

    protected File file(String path) {
        File file = new File(storage, path);
        // Creates any missing parent folders so the caller can write the file at once.
        file.getParentFile().mkdirs();
        return file;
    }

    protected File writeImage(String path, int width, int height, int color) throws IOException {
        File file = file(path);
        try (OutputStream out = new FileOutputStream(file)) {
            // Always PNG bytes whatever the file's extension, so a path ending in .jpg still holds
            // a PNG.
            solid(width, height, color).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** What the view shows, drawn into a bitmap of its size. */
    protected static Bitmap draw(View view) {
        // The view must already be laid out: at width or height 0, createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    protected static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    protected static void assertColor(int expected, int actual) {
        assertColor("", expected, actual);
    }

    protected static void assertColor(String message, int expected, int actual) {
        // Masking drops alpha from the message, so 0xFFFF0000 prints as #FF0000.
        assertTrue(message + String.format(" expected #%06X but was #%06X", expected & 0xFFFFFF, actual & 0xFFFFFF),
                near(expected, actual));
    }

    /** Each channel within 40 of the other colour's. */
    protected static boolean near(int expected, int actual) {
        // Alpha is not compared. For example, 0xFF0000 against 0xE01010 differs by 31, 16 and 16,
        // so the two count as near.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 40 && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
    }

    /** The share of pixels near the colour, from 0 to 1. */
    protected static float share(Bitmap bitmap, int color) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (near(color, bitmap.getPixel(x, y))) {
                    count++;
                }
            }
        }
        // For example, 300 near pixels out of a 40 by 30 bitmap give 300 / 1200 = 0.25.
        return count / (float) (bitmap.getWidth() * bitmap.getHeight());
    }

    /**
     * A GIF of solid frames, one colour and delay (ms, a multiple of 10) each; the image data is
     * LZW codes of 3 bits, with a clear code before every two pixels so the code size never grows.
     */
    protected static byte[] gif(int width, int height, int[] colors, int[] delays) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("GIF89a".getBytes());
        // Logical screen size, followed by a packed byte of 0 (no global colour table), background
        // index and aspect.
        writeShort(out, width);
        writeShort(out, height);
        out.writeBytes(new byte[] { 0, 0, 0 });
        for (int i = 0; i < colors.length; i++) {
            // Graphic control extension with a 4-byte body, holding this frame's delay.
            out.writeBytes(new byte[] { 0x21, (byte) 0xF9, 4, 0 });
            // GIF stores delays in hundredths of a second, so 100 ms is written as 10.
            writeShort(out, delays[i] / 10);
            // Transparent index and block terminator, then the image separator that starts the
            // frame's descriptor.
            out.writeBytes(new byte[] { 0, 0, 0x2C });
            writeShort(out, 0);
            writeShort(out, 0);
            writeShort(out, width);
            writeShort(out, height);
            // Local colour table of two entries: the frame's colour at index 0 and black at index
            // 1.
            out.write(0x80);
            out.writeBytes(new byte[] { (byte) Color.red(colors[i]), (byte) Color.green(colors[i]),
                    (byte) Color.blue(colors[i]), 0, 0, 0 });
            // A minimum code size of 2 makes code 4 the clear code and code 5 the end code, with
            // 3-bit codes to start.
            out.write(2);
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            int bits = 0;
            int count = 0;
            // Runs one step past the last pixel so the end code is written. For 40 by 30 that
            // gives 600 even pixels with two codes each, 600 odd pixels with one, and the end
            // code: 1801 codes, 5403 bits, 676 bytes.
            for (int p = 0; p <= width * height; p++) {
                int[] codes = p == width * height ? new int[] { 5 } : p % 2 == 0 ? new int[] { 4, 0 } : new int[] { 0 };
                for (int code : codes) {
                    // Codes are packed from the least significant bit upward, and each full byte
                    // is flushed as soon as it is complete.
                    bits |= code << count;
                    count += 3;
                    while (count >= 8) {
                        data.write(bits & 0xFF);
                        bits >>= 8;
                        count -= 8;
                    }
                }
            }
            // Writes the last partial byte; in the 40 by 30 case its top 5 bits are padding.
            if (count > 0) {
                data.write(bits & 0xFF);
            }
            byte[] bytes = data.toByteArray();
            // Data goes out in sub-blocks of at most 255 bytes, each led by its length: 676 bytes
            // become 255, 255 and 166.
            for (int off = 0; off < bytes.length; off += 255) {
                int len = Math.min(255, bytes.length - off);
                out.write(len);
                out.write(bytes, off, len);
            }
            // A zero-length sub-block ends the frame's image data.
            out.write(0);
        }
        out.write(0x3B);
        return out.toByteArray();
    }

    // Little-endian, for example 300 is written as 0x2C then 0x01.
    private static void writeShort(ByteArrayOutputStream out, int value) {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }

    protected File writeGif(String path, int[] colors, int[] delays) throws IOException {
        File file = file(path);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(gif(40, 30, colors, delays));
        }
        return file;
    }
}
