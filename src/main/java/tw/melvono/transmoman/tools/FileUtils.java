package tw.melvono.transmoman.tools;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    /**
     * Copies the bytes of from into to, replacing to; nothing when both are the same file. A
     * failure is only logged.
     */
    public static void copyFile(File from, File to) {
        // This check comes first because opening to truncates it, which would empty from before
        // any byte is read.
        if (from.getAbsoluteFile().equals(to.getAbsoluteFile())) {
            return;
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 at the end. A partly filled buffer writes only len bytes.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            Log.e("copyFile", e.toString());
        }
    }
}
