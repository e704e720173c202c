/*
 * Runs on the IntentService worker thread: each intent prunes log files older than 30 days through
 * LogUtility, and when it carries the DELETE_IMAGES extra it first trims the downloaded-images
 * folder to its 300 newest files.
 */
package com.galdavik.utility;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.galdavik.constants.IntentKeys;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class LogCleanUpService extends IntentService {


    public LogCleanUpService() {
        super("LogCleanUpThread");
        Log.d("LogCleanUpThread", "Constructor called:");
    }


    // deletes extra downloaded images, keeping the 300 most recent ones
    private void deleteExcessFiles()
    {
        String log = "Folder does not have300 Images";
        File[] files = listImageFiles();

        if(files != null && files.length > 300)
        {
            // oldest first
            Arrays.sort(files, new Comparator() {
                public int compare(final Object o1, final Object o2) {
                    return Long.valueOf(((File) o1).lastModified()).compareTo(((File) o2).lastModified());
                }
            });

            final int fileSize = files.length;

            // The loop runs length minus 300 times; with 305 files it deletes indexes 0 to 4, the
            // five oldest, leaving 300.
            for (int i = 300; i < fileSize; i++)
                files[i - 300].delete();

            return;
        }
        else
            {
            // A null array covers an unmounted card as well as a folder that is missing or cannot
            // be listed.
            if(files == null)
                log = "List of file is null";
        }

        Log.d("LogCleanUpThread",log);
    }

    private static File[] listImageFiles() {
        File[] files;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String fullPath = IntentKeys.STORAGE_PATH + File.separator + "TXSmart" + File.separator + "Downloads_Tx-Smart";
            File directory = new File(fullPath);
             files = directory.listFiles();
        }
        else {
            Log.e("LogCleanUpThread", "SD Card is not Mounted");
            files = null;
        }
        return  files;
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        Log.d("LogCleanUpThread","onHandleIntent Called:");

        // Only the presence of the extra is checked, not its value.
        if(intent.hasExtra("DELETE_IMAGES"))
        {
            Log.d("LogCleanUpThread","deleteDownloadedImages() Called:");
            deleteExcessFiles();
        }

        LogUtility.deleteOldLogFiles(30);

        return;
    }
}
