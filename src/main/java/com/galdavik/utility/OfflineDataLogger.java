/*
 * Appends timestamped entries to a per-day file under the OfflineData logs folder, one
 * synchronized writeLog call at a time. Each call opens an appending writer on the current file,
 * switches to a new day's file when the date in the file name no longer matches today, writes
 * "timestamp;message" followed by two line separators, and closes the writer in finally. The
 * static logFile and writer fields are shared between calls and, after class load, are changed
 * only from writeLog and its helpers.
 */
package com.galdavik.utility;

import android.util.Log;

import com.galdavik.constants.IntentKeys;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OfflineDataLogger
{
    private static String logDir = IntentKeys.STORAGE_PATH + File.separator + "TXSmart" + File.separator + "logs" + File.separator + "OfflineData" + File.separator;
    private static File logDirFile = new File(logDir);
    static
    {
        // Runs once at class load, before logFile is built, to create the whole folder path.
        logDirFile.mkdirs();
    }
    /**
     * The date yyyy/MM/dd with its slashes removed gives a name of the form
     * GaldavikDatayyyyMMdd.log.
     */
    private static File logFile = new File(logDirFile, "GaldavikData" + currentDate().replaceAll("/", "") + ".log");
    private static FileWriter fileWriter;
    private static BufferedWriter bufferedWriter;

    public static String currentDate()
    {
        // A fresh formatter per call means no SimpleDateFormat instance is shared between threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        String currentTimeStamp;
        currentTimeStamp = sdf.format(new Date());
        return currentTimeStamp;
    }

    public static synchronized void writeLog(String logString)
    {
        try
        {
            fileWriter = new FileWriter(logFile, true);
            bufferedWriter = new BufferedWriter(fileWriter);

            // The writer is already open at this point; when the folder is not writable nothing is
            // written and finally still closes it.
            if (logDirFile.canWrite())
            {
                rotateLogFileIfNeeded();

                String logTimestamp = currentTimestamp();
                logString = logTimestamp + ";" + logString + System.getProperty("line.separator") + System.getProperty("line.separator");
                bufferedWriter.append(logString);
                bufferedWriter.flush();
            }

        }
        catch (IOException ioException)
        {
            Log.e("BufferedRequestLogger", "Could not write file " + ioException.getMessage());
        }
        catch (Exception e)
        {
            Log.e("BufferedRequestLogger", "Exception");
            Log.e("BufferedRequestLogger", Log.getStackTraceString(e));
        }
        finally
        {
            closeWriter();
        }
    }

    private static void closeWriter()
    {
        if (bufferedWriter != null)
        {
            try
            {
                bufferedWriter.close();
            }
            catch (IOException ioException)
            {
                Log.e("BufferedRequestLogger", "Could not close file " + ioException.getMessage());
            }
        }
    }

    // switches to a new log file when the date has changed
    private static void rotateLogFileIfNeeded()
    {
        // Stripping prefix and suffix leaves the yyyyMMdd part, e.g. "GaldavikData" plus eight
        // digits plus ".log" yields just the eight digits, compared against today's date without
        // slashes.
        String lastLogFileDateString = logFile.getName().replace("GaldavikData", "").replace(".log", "");
        String currentDateString = currentDate().replaceAll("/", "");
        if (!(lastLogFileDateString.equals(currentDateString)))
        {
            logFile = new File(logDirFile, "GaldavikData" + currentDateString + ".log");
            try
            {
                BufferedWriter previousWriter = bufferedWriter;
                fileWriter = new FileWriter(logFile);
                bufferedWriter = new BufferedWriter(fileWriter);
                // The appending writer opened in writeLog on the old file is closed only after the
                // new one is in place, so writeLog's following append goes to the new day's file.
                previousWriter.close();

            }
            catch (IOException ioException)
            {
                Log.e("BufferedRequestLogger", "IOException");
                Log.e("BufferedRequestLogger", Log.getStackTraceString(ioException));
            }
            catch (Exception e)
            {
                Log.e("BufferedRequestLogger", "Exception");
                Log.e("BufferedRequestLogger", Log.getStackTraceString(e));
            }
        }
    }

    private static String currentTimestamp()
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentTimeStamp;
        currentTimeStamp = sdf.format(new Date());
        return currentTimeStamp;
    }

}
