/*
 * Appends semicolon-separated GPS rows to one csv file per calendar day under the external storage
 * log folder, through one static FileWriter that every method shares. The static block opens
 * today's file in append mode and writes the column header when no line already contains it.
 * logLocation and writeLine both call rotateFileIfDayChanged first; when the date in the file name
 * differs from today, it closes the writer, opens the new day's file and writes the header. A
 * device-info block always comes before the first line of an empty file, and logLocation also adds
 * a timestamp to each row and restarts the file at 10 MiB.
 */
package com.galdavik.utility;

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
 * Writes GPS location lines to a daily csv file
 */
public class GpsLogger {

    /**
     * Used only by getTimestampForRow; its slashes are later replaced by dashes, giving the
     * yyyy-MM-dd HH:mm:ss form at the start of each row.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat(
            "yyyy/MM/dd"
                    + " " + "HH:mm:ss");
    /**
     * With the slashes removed, this day key becomes the file name prefix, as in
     * yyyyMMdd_gpsLog.csv, and is what rotateFileIfDayChanged compares against.
     */
    private static final SimpleDateFormat dayFormat = new SimpleDateFormat(
            "yyyy/MM/dd");
    private static SimpleDateFormat timestampFormat = new SimpleDateFormat(
            "yyyy/MM/dd"
                    + " " + "HH:mm:ss");
    private static File gpsDir;
    private static File gpsLogFile;
    /**
     * Replaced whenever gpsLogFile is switched or recreated; it stays null if opening the file in
     * the static block failed.
     */
    private static FileWriter gpsWriter;

    static {
        final String gpsPath = IntentKeys.EXTERNAL_STORAGE_PATH + File.separator + "TXSmart"
                + File.separator + IntentKeys.LOG_FOLDER + File.separator + "GPS" + File.separator;
        gpsDir = new File(gpsPath);
        // The mkdirs result is ignored; if the folder is missing, gpsDir.canWrite() is false and
        // the write methods then skip every line.
        gpsDir.mkdirs();

        try {
            gpsLogFile = new File(gpsDir, getDate().replaceAll("/", "") + "_gpsLog.csv");

            // Either constructor creates a missing file, but an existing one is opened in append
            // mode so rows from earlier in the same day are kept.
            if (gpsLogFile.exists()) {
                gpsWriter = new FileWriter(gpsLogFile, true);
            } else {
                gpsWriter = new FileWriter(gpsLogFile);
            }
        } catch (Exception e) {
            Log.e("GPSLogger", "Exception");
            Log.e("GPSLogger", Log.getStackTraceString(e));
        }

        // On a new, empty file writeLine first writes the device-info block, so the file begins
        // with those two lines followed by the header.
        if (needsHeader()) {
            writeLine("DateTime;Latitude;Longitude;Previous Latitude;Previous Longitude;PrevLatForDRIVING;PrevLongForDRIVING;Distance to previous location;Average speed;Has speed;Speed;Accuracy;Maximum accuracy;Sattelites;Provider;Is average reliable;Coordinate used;Reason;Previous Activity;Current Activity");
        }
    }

    public static String getDate() {
        return dayFormat.format(new Date());
    }

    /**
     * Add a new line to the csv file that is created from the Utility
     *
     * @param line
     */
    public static void logLocation(final String line) {
        if (!Utility.isStorageAvailable2()) {
            return;
        }
        try {

            // If the folder can't be written, the row is dropped without any log message.
            if (gpsDir.canWrite()) {


                /**
                 * Check if a new file must be created
                 */
                rotateFileIfDayChanged();


                // write header if the file is empty
                if (gpsLogFile.length() == 0) {
                    gpsWriter
                            .append(getDeviceInfo())
                            .append(System.getProperty("line.separator"));
                    gpsWriter.flush();
                }

                // delete the old logs if the file size exceeds 10 Mb
                if (gpsLogFile.length() >= 10485760L) {
                    gpsLogFile.delete();
                    gpsLogFile.createNewFile();
                    // reopen the writer on the new file
                    gpsWriter.close();
                    gpsWriter = new FileWriter(gpsLogFile, true);
                }

                // Row layout is timestamp;line, so callers supply the remaining header columns
                // starting with Latitude.
                gpsWriter.append(getTimestampForRow() + ";");
                gpsWriter.append(line);
                gpsWriter.append(System.getProperty("line.separator"));
                gpsWriter.flush();
            }
        } catch (IOException e) {
            Log.e("GPSLogger", "Could not write file " + e.getMessage());
        } catch (Exception e) {
            Log.e("GPSLogger", "Exception");
            Log.e("GPSLogger", Log.getStackTraceString(e));
        }

    }

    /**
     * To get the Device Information in text format.
     */
    public static String getDeviceInfo() {

        // Builds two lines, each starting with its own timestamp; they are joined by a literal
        // "\n", not the platform line separator.
        StringBuffer sb = new StringBuffer();

        sb.append(getTimestamp()).append(";");
        sb.append("Model : ").append(android.os.Build.MODEL).append(";");
        sb.append("Manufacture : ").append(android.os.Build.MANUFACTURER)
                .append(";");
        sb.append("API Level : ").append(android.os.Build.VERSION.SDK_INT)
                .append(";");
        sb.append("Brand : ").append(android.os.Build.BRAND).append(";");
        sb.append("Device : ").append(android.os.Build.DEVICE).append("\n");
        sb.append(getTimestamp()).append(";");
        sb.append("Display : ").append(android.os.Build.DISPLAY).append(";");
        sb.append("Product : ").append(android.os.Build.PRODUCT).append(";");
        sb.append("App Version Name : ").append("11.0.0.17").append(";");
        sb.append("IMEI : ").append(BaseActivity.userName)
                .append(";");
        sb.append("IMSI : ").append(maskCredential(BaseActivity.userPassword));

        return sb.toString();

    }// End of getDeviceInfo()

    /**
     * A null value stays null, which StringBuffer appends as the text "null"; any other value
     * becomes eight asterisks, so the real value is never written.
     */
    private static String maskCredential(Object value) {
        return value == null ? null : "********";
    }

    /**
     * Add a new line to the csv file that is created from the Utility
     *
     * @param line
     */
    public static void writeLine(final String line) {
        // Unlike logLocation, this writes the line as given, with no timestamp, no storage check
        // and no size limit.
        try {

            if (gpsDir.canWrite()) {

                /**
                 * Check if a new file must be created
                 */
                rotateFileIfDayChanged();


                // write header if the file is empty
                if (gpsLogFile.length() == 0) {
                    gpsWriter
                            .append(getDeviceInfo())
                            .append(System.getProperty("line.separator"));
                    gpsWriter.flush();
                }

                String data = line + System.getProperty("line.separator");

                gpsWriter.append(data);
                gpsWriter.flush();

            }
        } catch (IOException e) {
            Log.e("GPSLogger", "Could not write file " + e.getMessage());
        } catch (Exception e) {
            Log.e("GPSLogger", "Exception");
            Log.e("GPSLogger", Log.getStackTraceString(e));
        }

    }

    /**
     * To get the timestamp value from the Date object in yyyy/MM/dd HH:mm:ss
     * format.
     */
    public static String getTimestamp() {

        // Same pattern as timeFormat, returned with dashes, for example yyyy-MM-dd HH:mm:ss.
        return timestampFormat.format(new Date()).replace("/", "-");

    }// End of getTimestamp()

    /**
     * Check if a new file must be created
     */
    private static void rotateFileIfDayChanged() {
        // Stripping "gpsLog", ".csv" and "_" from a name such as yyyyMMdd_gpsLog.csv leaves
        // yyyyMMdd, which is compared with today's day key.
        if (!gpsLogFile.getName().replace("gpsLog", "").replace(".csv", "").replace("_", "").equals(getDate().replaceAll("/", ""))) {
            try {
                gpsLogFile = new File(gpsDir, getDate().replaceAll("/", "") + "_gpsLog.csv");

                // A failed close is ignored so the writer for the new day is still opened.
                if (gpsWriter != null)
                    try {
                        gpsWriter.close();
                    } catch (IOException ignored) {
                    }
                // Append mode keeps any rows already written to that day's file, for example
                // before the process restarted.
                gpsWriter = new FileWriter(gpsLogFile, true);
                if (needsHeader()) {
                    // writeLine calls rotateFileIfDayChanged again, but the file name now matches
                    // today, so no further rotation happens; an empty file gets the device-info
                    // block before the header.
                    writeLine("DateTime;Latitude;Longitude;Previous Latitude;Previous Longitude;PrevLatForDRIVING;PrevLongForDRIVING;Distance to previous location;Average speed;Has speed;Speed;Accuracy;Maximum accuracy;Sattelites;Provider;Is average reliable;Coordinate used;Reason;Previous Activity;Current Activity");
                }
            } catch (IOException e) {
                Log.e("GPSLogger", "IOException");
                Log.e("GPSLogger", Log.getStackTraceString(e));
            } catch (Exception e) {
                Log.e("GPSLogger", "Exception");
                Log.e("GPSLogger", Log.getStackTraceString(e));
            }
        }
    }

    private static String getTimestampForRow() {

        return timeFormat.format(new Date()).replace("/", "-");

    }// End of getTimestampForRow()

    /**
     * Returns true when the file can't be read or no line contains the header. It reads the whole
     * file, which happens at class load and on each day change.
     */
    private static boolean needsHeader() {
        boolean createFile = true;
        String line;
        BufferedReader fileReader = null;
        try {
            fileReader = new BufferedReader(new FileReader(
                    gpsLogFile.getAbsolutePath()));

            while ((line = fileReader.readLine()) != null) {
                // The header text contains no regex metacharacters, so with the surrounding ".*"
                // this acts as a contains check.
                if (line
                        .matches(".*DateTime;Latitude;Longitude;Previous Latitude;Previous Longitude;PrevLatForDRIVING;PrevLongForDRIVING;Distance to previous location;Average speed;Has speed;Speed;Accuracy;Maximum accuracy;Sattelites;Provider;Is average reliable;Coordinate used;Reason;Previous Activity;Current Activity.*")) {
                    createFile = false;
                    break;
                }
            }
        } catch (UnsupportedEncodingException e) {
            Log.e("GPSLogger", "Exception");
        } catch (IOException e) {
            Log.e("GPSLogger", "File Not found");
        } finally {
            if (fileReader != null)
                try {
                    fileReader.close();
                } catch (IOException ignored) {
                }
        }

        return createFile;
    }

    /**
     * Closing file after all actions done.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        // gpsWriter is static, so closing it here also closes it for every later static call that
        // writes through it.
        if (gpsWriter != null)
            gpsWriter.close();
    }

}
