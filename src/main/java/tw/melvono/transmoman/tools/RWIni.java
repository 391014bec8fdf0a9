/*
 * Keeps app settings in a Java Properties file on external storage under MomanCamera. load seeds
 * the file with six default folder paths on first run, writes it, then reads it back into memory;
 * set and get act only on the in-memory copy, and store must be called to persist changes.
 */
package tw.melvono.transmoman.tools;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import tw.melvono.transmoman.MainActivity;

public class RWIni {
    private String configurationFile = Environment.getExternalStorageDirectory() + "/MomanCamera/momantranshare.ini";
    private Properties configuration = new Properties();

    public RWIni() {
    }

    public boolean load() {
        boolean retval = false;
        // When the file is missing only the MomanCamera folder is made with mkdir, and store runs
        // before reading, so a failed write makes the read fail and load return false while the
        // defaults stay in memory.
        if(new File(configurationFile).exists() == false){
            File fp = new File(Environment.getExternalStorageDirectory() + "/MomanCamera");
            if (fp.exists() == false){
                fp.mkdir();
            }
            set("storepath_D", Environment.getExternalStorageDirectory() + MainActivity.transNewUrl_D);
            set("albumpath",Environment.getExternalStorageDirectory() + MainActivity.transUrl_D);
            set("storepath_E", Environment.getExternalStorageDirectory() + MainActivity.transNewUrl_E);
            set("emoticonpath",Environment.getExternalStorageDirectory() + MainActivity.transUrl_E);
            set("storepath_F", Environment.getExternalStorageDirectory() + MainActivity.transNewUrl_F);
            set("finishedpath",Environment.getExternalStorageDirectory() + MainActivity.transUrl_F);

            store();
        }
        try {
            FileInputStream in = new FileInputStream(configurationFile);
            // Properties.load adds to the keys already held, so values read from disk replace
            // same-named ones set above.
            configuration.load(in);
            in.close();
            retval = true;
        }
        catch (IOException e) {
            Log.e("Configuration error", e.getMessage());
        }
        return retval;
    }

    public boolean store() {
        boolean retval = false;
        try {
            // A write failure returns false and keeps the in-memory values.
            FileOutputStream out = new FileOutputStream(configurationFile);
            configuration.store(out, null);
            out.close();
            retval = true;
        }
        catch (IOException e) {
            System.out.println("Configuration error: " + e.getMessage());
        }
        return retval;
    }

    public void set(String key,String value) {
        configuration.setProperty(key, value);
    }

    public String get(String key) {
        // Returns null for a key that neither load nor set provided.
        return configuration.getProperty(key);
    }

}
