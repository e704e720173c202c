/*
 * Writes a log of web-service calls, one semicolon-separated line per call, to one file per day,
 * topped by two device lines and a column header line. State is static: the static block opens
 * today's file for appending and writes headers into it when it is empty, and writeLine and
 * logEntry each call rotateLogFile first, which moves to a new dated file once the day changes.
 * logEntry prefixes each entry with date and time, drops blank lines from it, and empties the file
 * once it reaches 10 MB. writeLine only writes into an empty file, so it serves for headers.
 */
package com.galdavik.utility;

import android.os.Build;
import android.util.Log;

import com.galdavik.activity.BaseActivity;
import com.galdavik.constants.IntentKeys;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Logger that saves all webservice calls, and their timing information.
 */
public class WebServiceSummaryLogger {

    /**
     * dateFormat feeds file names and rotation, dateTimeFormat entry timestamps, and
     * timeStampFormat header timestamps.
     */
    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    private static final SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    private static File logDirectory;
    private static File logFile;
    /**
     * Replaced by rotateLogFile on a date change and by logEntry when it clears the file; stays
     * null if opening in the static block fails.
     */
    private static FileWriter writer;

    static {
        // Files go under storageRoot/TXSmart/<appFolderName>/WEBSERVICE_SUMMARY, created on first
        // use of the class.
        String directoryPath = IntentKeys.storageRoot + File.separator + "TXSmart" + File.separator + IntentKeys.appFolderName + File.separator + "WEBSERVICE_SUMMARY" + File.separator;
        logDirectory = new File(directoryPath);
        logDirectory.mkdirs();

        try {
            // File name is today's date without slashes plus _webservice_summary.csv, the form
            // rotateLogFile parses back.
            logFile = new File(logDirectory, currentDate().replaceAll("/", "") + "_webservice_summary.csv");
            // Append mode keeps the entries already written today.
            writer = new FileWriter(logFile, true);
        } catch (Exception e) {
            // If opening fails, writer stays null and later writes end in the generic catch
            // blocks, which only log.
            Log.e("WebServiceSummaryLogger", "Exception");
            Log.e("WebServiceSummaryLogger", Log.getStackTraceString(e));
        }
        // needsHeader scans the file for the column line; writeLine then only writes if the file
        // is still empty.
        if (needsHeader()) {
            writeLine("DateTime;Tag;Function;TimeRequired (ms);Connect Timeout (ms);ReadWriteTimeout (ms);dataOut;dataIn;HTTP response;Extra info");
        }
    }

    public static String currentDate() {
        return dateFormat.format(new Date());
    }

    /**
     * Writes the device header and the given line to the logging file, but only while that file is still empty.
     *
     * @param line to write
     */
    public static void writeLine(String line) {
        try {
            if (logDirectory.canWrite()) {
                // rotateLogFile may call writeLine again after switching files; by then the name
                // matches today, so the nested call does not rotate further.
                rotateLogFile();

                line += System.getProperty("line.separator");
                if (logFile.length() == 0) {
                    writer.append(buildHeader()).append(System.getProperty("line.separator"));
                    writer.append(line);
                    writer.flush();
                }
            }
        } catch (IOException e) {
            String message = "Could not write file " + e.getMessage();
            Log.e("WebServiceSummaryLogger", message);
        } catch (Exception e) {
            Log.e("WebServiceSummaryLogger", "Exception");
            Log.e("WebServiceSummaryLogger", Log.getStackTraceString(e));
        }
    }

    /**
     * Logs a new line to the webservice logging file, containing a timestamp followed by
     * openConnectionTag::methodName;timerData
     *
     * @param openConnectionTag  The tag used when opening the connection.
     * @param methodName         The name of the calling method.
     * @param timerData          Webservice timer informations
     */
    public static void logEntry(String openConnectionTag, String methodName, String timerData) {
        // Returns without writing when Utility.isStorageAvailable2() is false.
        if (!Utility.isStorageAvailable2()) {
            return;
        }

        try {
            if (logDirectory.canWrite()) {
                rotateLogFile();

                if (logFile.length() == 0) {
                    writer.append(buildHeader()).append(System.getProperty("line.separator"));
                    writer.flush();
                }

                // 10 MB is 10,485,760 bytes; at that size the writer is closed, the file deleted
                // and recreated empty, and a new append writer opened before the entry is written.
                if (logFile.length() >= 1024 * 1024 * 10) {
                    // Clear log.
                    writer.close();
                    logFile.delete();
                    logFile.createNewFile();
                    writer = new FileWriter(logFile, true);
                }

                // With tag Login, method getUser and timer data 120;30000;30000, the line becomes
                // <timestamp>;Login::getUser;120;30000;30000.
                String message = openConnectionTag + "::" + methodName + ";" + timerData;
                // Timestamp
                writer.append(currentDateTime() + ";");

                // Write data, removing all empty lines.
                writer.append(message.trim().replaceAll("(?m)^[ \t]*\r?\n", ""));

                writer.append(System.getProperty("line.separator"));
                writer.flush();
            }
        } catch (IOException e) {
            String message = "Could not write file " + e.getMessage();
            Log.e("WebServiceSummaryLogger", message);
        } catch (Exception e) {
            Log.e("WebServiceSummaryLogger", "Exception");
            Log.e("WebServiceSummaryLogger", Log.getStackTraceString(e));
        }
    }

    public static String buildHeader() {
        StringBuffer buffer = new StringBuffer();

        // Builds two lines joined by \n, each starting with a timestamp; the IMEI field carries
        // BaseActivity.userName and the IMSI field is masked.
        buffer.append(currentTimestamp()).append(";").
                append("Model : ").append(Build.MODEL).append(";").
                append("Manufacture : ").append(Build.MANUFACTURER).append(";").
                append("API Level : ").append(Build.VERSION.SDK_INT).append(";").
                append("Brand : ").append(Build.BRAND).append(";").
                append("Device : ").append(Build.DEVICE).append("\n").
                append(currentTimestamp()).append(";").
                append("Display : ").append(Build.DISPLAY).append(";").
                append("Product : ").append(Build.PRODUCT).append(";").
                append("App Version Name : ").append("11.0.0.17").append(";").
                append("IMEI : ").append(BaseActivity.userName).append(";").
                append("IMSI : ").append("****");

        return buffer.toString();
    }

    public static String currentTimestamp() {
        // Gives the yyyy-MM-dd HH:mm:ss shape by swapping slashes for dashes.
        return timeStampFormat.format(new Date()).replace("/", "-");
    }

    private static void rotateLogFile() {

        // Strips the name back to its date: yyyyMMdd_webservice_summary.csv loses
        // webservice_summary, then .csv, then the underscore, leaving yyyyMMdd to compare with
        // today.
        String filename = logFile.getName();
        filename = filename.replace("webservice_summary", "");
        filename = filename.replace(".csv", "");
        filename = filename.replace("_", "");

        String today = currentDate();
        today = today.replaceAll("/", "");

        if (!filename.equals(today)) {
            logFile = null;
            try {
                if (writer != null)
                    writer.close();
            } catch (IOException e) {
                // Do nothing
            }
            writer = null;

            // Date changed. New file
            try {
                logFile = new File(logDirectory, today + "_webservice_summary.csv");
                // Opened without append, so an existing file with today's name is truncated; the
                // empty file then makes needsHeader true and writeLine write both headers.
                writer = new FileWriter(logFile);
                if (needsHeader()) {
                    writeLine("DateTime;Tag;Function;TimeRequired (ms);Connect Timeout (ms);ReadWriteTimeout (ms);dataOut;dataIn;HTTP response;Extra info");
                }
            } catch (IOException e) {
                String message = "IOException";
                Log.e("WebServiceSummaryLogger", message);
                Log.e("WebServiceSummaryLogger", Log.getStackTraceString(e));

            } catch (Exception e) {
                String message = "Exception";
                Log.e("WebServiceSummaryLogger", message);
                Log.e("WebServiceSummaryLogger", Log.getStackTraceString(e));
            }
        }
    }

    private static String currentDateTime() {
        return dateTimeFormat.format(new Date());
    }

    /**
     * Reads lines until one contains the column header; a file that cannot be opened or read
     * leaves the result true.
     */
    private static boolean needsHeader() {
        BufferedReader reader = null;
        boolean needsHeader = true;

        try {
            reader = new BufferedReader(new FileReader(logFile.getAbsolutePath()));
            String line = "";
            while ((line = reader.readLine()) != null) {
                if (line.contains("DateTime;Tag;Function;TimeRequired (ms);Connect Timeout (ms);ReadWriteTimeout (ms);dataOut;dataIn;HTTP response;Extra info")) {
                    needsHeader = false;
                    break;
                }
            }
        } catch (UnsupportedEncodingException e) {
            Log.e("WebServiceSummaryLogger", "Exception");
        } catch (IOException e) {
            Log.e("WebServiceSummaryLogger", "File Not found");
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // Do nothing
                }
            }
        }
        return needsHeader;
    }


    /**
     * Closes the shared static writer whenever any instance is finalized.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Close the writer, if it is open.
        if (null != writer)
            writer.close();
    }
}
