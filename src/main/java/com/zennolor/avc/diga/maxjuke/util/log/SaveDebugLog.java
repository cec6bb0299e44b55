/*
 * Appends one timestamped line to MaxApp.log in a DebugLog folder at the root of external storage.
 * Each call creates the folder if needed and formats the line. It then opens, writes, flushes and
 * closes the file itself, so nothing stays open between calls.
 */
package com.zennolor.avc.diga.maxjuke.util.log;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SaveDebugLog {

    private static final String APP_NAME = "MaxApp";

    public static void saveLog(String TAG, String text) {
        String dirPath = Environment.getExternalStorageDirectory() + "/DebugLog";
        File directory = new File(dirPath);
        if(!directory.exists()) {
            // mkdir creates only the last path level. If it fails, the line is dropped and only a
            // warning goes to logcat.
            boolean isOk = directory.mkdir();
            if(!isOk) {
                Log.w("saveLog", "folder.mkdir() failed");
                return;
            }
        }
        SimpleDateFormat sdf = new SimpleDateFormat("[MM-dd HH:mm:ss.SSS]", Locale.JAPAN);
        String time = sdf.format(new Date());
        String log = time + " " + TAG + " \t: " + text +"\n";

        BufferedWriter bw = null;
        try {
            String outfile = dirPath + "/" + APP_NAME + ".log";
            FileOutputStream fos;
            // The true flag opens the file in append mode, so earlier lines are kept. Any error is
            // printed, not thrown to the caller.
            fos = new FileOutputStream(outfile, true);
            OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
            bw = new BufferedWriter(osw);
            bw.write(log);
            bw.flush();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if(bw != null) {
                try {
                    bw.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
