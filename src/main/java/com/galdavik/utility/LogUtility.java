package com.galdavik.utility;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.galdavik.activity.BaseActivity;
import com.galdavik.activity.TXSmartApp;
import com.galdavik.constants.IntentKeys;
import com.galdavik.controller.PermissionController;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

/**
 * Static logging helpers. Each message goes to the console through android.util.Log and to one
 * daily CSV file per LogType, with fields separated by ";".
 */
public final class LogUtility {

    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    private static final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy/MM/dd");
    private static final String TAG = "d";
    private static File generalFile;
    private static File checkModificationFile;
    private static File webserviceDumpFile;
    private static File externalAppsFile;
    private static File dataUsageFile;
    private static File exceptionFile;

    // Enables writing webservice dumps to file.
    private static boolean webserviceDumpEnabled = true;

    /**
     * If true, logging is enabled, both to the console and
     * (through fileLoggingEnabled) to the log files.
     */
    private static boolean logEnabled = true;

    /**
     * To enable/disable file logging , feature of writing the logs to files
     * in sd card disable-it if not necessary
     */
    private static boolean fileLoggingEnabled = logEnabled;

    /**
     * Private, so the class cannot be created from outside; every member is static.
     */
    private LogUtility() {
        new AssertionError("Invalid object creation");
    }

    /// <summary>
    /// Get the output file for the day in the log directory: (LogType)/yyyyMMdd_(LogType).csv.
    /// </summary>
    /// <param name='logType'>
    /// The type of the log
    /// </param>
    /// <returns>
    /// The output file or null if the log type is not configured
    /// </returns>
    private static File getLogFile(final LogType logType) throws IOException {
        // Each case either breaks out of checkType to reuse the cached file for its type, or
        // rebuilds that file. Both paths end at the return below, which picks the field matching
        // logType.
        checkType:
        {
            Date date = new Date();
            switch (logType) {
                case DATA_USAGE: {
                    // The cached file is dropped when it was never set, was deleted from disk, or
                    // carries another day's date in its name. The first write after the day
                    // changes therefore starts a new file.
                    if (dataUsageFile == null || !dataUsageFile.exists() || isFromOtherDay(dataUsageFile.getName(), date)) {
                        dataUsageFile = null;
                    } else {
                        break checkType;
                    }
                    // The folder uses the upper-case type name and the file uses the lower-case
                    // one, e.g. DATA_USAGE/yyyyMMdd_data_usage.csv. The mkdirs result is ignored;
                    // a missing folder shows up as an IOException from createNewFile, which goes
                    // to the caller.
                    final File path = new File(
                            IntentKeys.LOG_ROOT_PATH + File.separator + LogType.DATA_USAGE.name()
                                    + File.separator);
                    path.mkdirs();
                    dataUsageFile = new File(path, dayFormat.format(date).replaceAll("/", "")
                            + "_" + LogType.DATA_USAGE.name().toLowerCase() + ".csv");
                    if (!dataUsageFile.exists())
                        dataUsageFile.createNewFile();
                    // The header text is also used as a regex pattern in isHeaderMissing, so it
                    // must stay free of regex metacharacters. writeCsvHeader adds it only while
                    // the file is still empty.
                    if (isHeaderMissing(dataUsageFile, "DateTime;Tag;IMSI;Event;EventTime;WSdata In;WSdata Out;GPRS in;GPRS out;Total GPRS in;Total GPRS out;Other"))
                        writeCsvHeader("DateTime;Tag;IMSI;Event;EventTime;WSdata In;WSdata Out;GPRS in;GPRS out;Total GPRS in;Total GPRS out;Other", dataUsageFile, path);

                    break;
                }

                case CHECK_MODIFICATION_SERVICE: {
                    if (checkModificationFile == null || !checkModificationFile.exists() || isFromOtherDay(checkModificationFile.getName(), date)) {
                        checkModificationFile = null;
                    } else {
                        break checkType;
                    }
                    final File path = new File(
                            IntentKeys.LOG_ROOT_PATH + File.separator + LogType.CHECK_MODIFICATION_SERVICE.name()
                                    + File.separator);
                    path.mkdirs();
                    checkModificationFile = new File(path, dayFormat.format(date).replaceAll("/", "")
                            + "_" + LogType.CHECK_MODIFICATION_SERVICE.name().toLowerCase() + ".csv");
                    if (!checkModificationFile.exists())
                        checkModificationFile.createNewFile();
                    if (isHeaderMissing(checkModificationFile, "DateTime" + ";" + "Tag" + ";" + "Info"))
                        writeCsvHeader("DateTime" + ";" + "Tag" + ";" + "Info", checkModificationFile, path);

                    break;
                }

                case WEBSERVICE_DUMP: {
                    if (webserviceDumpFile == null
                            || !webserviceDumpFile.exists() ||
                            isFromOtherDay(webserviceDumpFile.getName(), date)) {
                        webserviceDumpFile = null;
                    } else {
                        break checkType;
                    }
                    final File path = new File(
                            IntentKeys.LOG_ROOT_PATH + File.separator + LogType.WEBSERVICE_DUMP.name()
                                    + File.separator);
                    path.mkdirs();
                    webserviceDumpFile = new File(path, dayFormat.format(date).replaceAll("/", "")
                            + "_" + LogType.WEBSERVICE_DUMP.name().toLowerCase() + ".csv");
                    if (!webserviceDumpFile.exists())
                        webserviceDumpFile.createNewFile();
                    if (isHeaderMissing(webserviceDumpFile, "DateTime" + ";" + "Tag" + ";" + "Info"))
                        writeCsvHeader("DateTime" + ";" + "Tag" + ";" + "Info", webserviceDumpFile, path);

                    break;
                }

                case GENERAL: {
                    // Same test as the other cases, written as !(set and exists). The short
                    // circuit keeps isFromOtherDay from receiving a null file.
                    if (!(generalFile != null && generalFile.exists())
                            || isFromOtherDay(generalFile.getName(), date)) {
                        generalFile = null;
                    } else {
                        break checkType;
                    }
                    final File path = new File(
                            IntentKeys.LOG_ROOT_PATH + File.separator + LogType.GENERAL.name()
                                    + File.separator);
                    path.mkdirs();
                    generalFile = new File(path, dayFormat.format(date).replaceAll("/", "")
                            + "_" + LogType.GENERAL.name().toLowerCase() + ".csv");
                    if (!generalFile.exists())
                        generalFile.createNewFile();
                    if (isHeaderMissing(generalFile, "DateTime" + ";" + "Tag" + ";" + "Info"))
                        writeCsvHeader("DateTime" + ";" + "Tag" + ";" + "Info", generalFile, path);

                    break;
                }

                case EXTERNAL_APPS: {
                    if (!(externalAppsFile != null && externalAppsFile.exists())
                            || isFromOtherDay(externalAppsFile.getName(), date)) {
                        externalAppsFile = null;
                    } else {
                        break checkType;
                    }
                    final File path = new File(
                            IntentKeys.LOG_ROOT_PATH + File.separator + LogType.EXTERNAL_APPS.name()
                                    + File.separator);
                    path.mkdirs();
                    externalAppsFile = new File(path, dayFormat.format(date).replaceAll("/", "")
                            + "_" + LogType.EXTERNAL_APPS.name().toLowerCase() + ".csv");
                    if (!externalAppsFile.exists())
                        externalAppsFile.createNewFile();
                    if (isHeaderMissing(externalAppsFile, "DateTime" + ";" + "Tag" + ";" + "Info"))
                        writeCsvHeader("DateTime" + ";" + "Tag" + ";" + "Info", externalAppsFile, path);

                    break;
                }

                case EXCEPTION: {
                    if (exceptionFile == null || !exceptionFile.exists()
                            || isFromOtherDay(exceptionFile.getName(), date)) {
                        exceptionFile = null;
                    } else {
                        break checkType;
                    }
                    final File path = new File(
                            IntentKeys.LOG_ROOT_PATH + File.separator + LogType.EXCEPTION.name()
                                    + File.separator);
                    path.mkdirs();
                    exceptionFile = new File(path, dayFormat.format(date).replaceAll("/", "") + "_"
                            + LogType.EXCEPTION.name().toLowerCase() + ".csv");
                    if (!exceptionFile.exists())
                        exceptionFile.createNewFile();
                    if (isHeaderMissing(exceptionFile, "DateTime" + ";" + "Tag" + ";" + "Info"))
                        writeCsvHeader("DateTime" + ";" + "Tag" + ";" + "Info", exceptionFile, path);
                    break;
                }
                // Not reached for the current enum values. A new LogType needs its own case here
                // and in the return below, or writes for it are dropped with this log line.
                default:
                    Log.i("TX-smart", "LogUtility:getLogFile() - log type is not configured..");
                    return null;
            }
        }
        // Reached both after a rebuild and after break checkType, so it returns the cached field
        // in either case.
        return logType == LogType.GENERAL ? generalFile : logType == LogType.CHECK_MODIFICATION_SERVICE ? checkModificationFile : logType == LogType.WEBSERVICE_DUMP ? webserviceDumpFile : logType == LogType.EXTERNAL_APPS ? externalAppsFile : logType == LogType.DATA_USAGE ? dataUsageFile : logType == LogType.EXCEPTION ? exceptionFile : null;
    }

    /**
     * Add a new line at the specified LogType CSV file
     *
     * @param logType One of the LogType values
     * @param tag     Tag of the log (Log Error, Log Exception, Log Info, ..)
     * @param method  Method name written after the tag
     * @param line    Text to be inserted into the log
     */
    public static void writeLogToFile(final LogType logType, final String tag, final String method
            , final String line) {
        // Nothing is written unless storage is available and the storage permission is granted.
        if (Utility.isStorageAvailable2()
                && PermissionController.hasStoragePermission(TXSmartApp.getContext())) {
            FileWriter gpsWriter = null;
            try {
                if (!Utility.isStorageAvailable2()) {

                    Log.e(TAG, "Storage is less than 10% of total storage.");
                    return;
                }

                File debugFile = getLogFile(logType);
                if (debugFile == null) {
                    Log.w("TX-smart", "LogUtility.writeLogToFile() - File not created");
                    return;
                }
                // delete the old logs if the file size exceeds 10 Mb
                if (debugFile.length() >= 10485760L) {
                    // 10485760 bytes is 10 * 1024 * 1024. The file is emptied in place and
                    // getLogFile keeps returning the same cached file. Rows after this point
                    // therefore have no device info or header until a new day's file is created.
                    debugFile.delete();
                    debugFile.createNewFile();
                }
                if (!debugFile.canWrite()) {
                    Log.w("TX-smart", "LogUtility.writeLogToFile() - unable to write file " + logType.name());
                    return;
                }
                // Opened in append mode and closed in finally on every call, so no handle is kept
                // between writes.
                gpsWriter = new FileWriter(debugFile, true);
                // Row layout is timestamp;tag::method;line. With tag "Log Info", method "" and
                // line "x" the row is "yyyy-MM-dd HH:mm:ss;Log Info::;x".
                String value = tag + "::" + method + ";" + line;
                // write level date;class;methodName;logText
                gpsWriter.append(timeFormat.format(new Date()).replace("/", "-") + ";");
                // Remove the empty lines
                value = value.trim().replaceAll("(?m)^[ \t]*\r?\n", "");
                // value is trimmed, then lines that are empty or hold only spaces or tabs are
                // removed, so "a\n\n  \nb" becomes "a\nb". Lines with text keep their breaks, so
                // one entry can still span several file lines.
                gpsWriter.append(value);
                gpsWriter.append(System.getProperty("line.separator"));
                gpsWriter.flush();
            } catch (IOException e) {
                // Any Exception is logged and swallowed, so callers get no exception back from a
                // failed write.
                e.printStackTrace();
                Log.e(TAG, "Could not write file " + e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Exception");
                Log.e(TAG, Log.getStackTraceString(e));
            } finally {
                if (gpsWriter != null)
                    try {
                        gpsWriter.close();
                    } catch (IOException ignored) {
                    }
            }
        } else
            Log.e("TX-smart", "LogUtility.writeLogToFile() - Not possible to write file "
                    + "logs, Storage Permission not granted yet.");
    }

    /**
     * Write the device info and the header line to the csv file if the file is empty
     */
    public static void writeCsvHeader(final String line, final File gpsLogFile,
                                      final File gpsDir /* dir path*/) {
        FileWriter gpsWriter = null;
        try {
            // Appends only to an empty file: first the two device-info lines, then the column
            // header. A file that already holds rows is left unchanged.
            gpsWriter = new FileWriter(gpsLogFile, true);
            if (gpsDir.canWrite()) {

                // write header if the file is empty
                if (gpsLogFile.length() == 0) {
                    gpsWriter
                            .append(getDeviceInfo())
                            .append(System.getProperty("line.separator"));
                    gpsWriter.append(line + System.getProperty("line.separator"));
                    gpsWriter.flush();
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Could not write file " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception");
            Log.e(TAG, Log.getStackTraceString(e));
        } finally {
            if (gpsWriter != null)
                try {
                    gpsWriter.close();
                } catch (IOException ignored) {
                }
        }
    }

    /**
     * Add a new line at the Webservice Dump log file.
     * <p>
     * if webservice dump log file size exceeds 10 MB
     * the old file will be deleted creating new one.
     *
     * @param tag
     * @param line
     */
    public static void logWebserviceDump(String tag, String method, String line) {
        // Skipped without any console output when dumping is off or storage is short.
        if (webserviceDumpEnabled && Utility.isStorageAvailable2()) {

            /**
             * removing extra lines and white spaces
             */
            line = line.trim().replaceAll("(?m)^[ \t]*\r?\n", "");
            // After blank lines are removed, every space and newline is stripped too, turning a
            // multi-line payload into one row. For example, "<a> 1 </a>\n<b/>" becomes
            // "<a>1</a><b/>". Spaces inside values are lost as well; carriage returns are kept.
            line = line.replaceAll(" ", "");
            line = line.replaceAll("\n", "");
            writeLogToFile(LogType.WEBSERVICE_DUMP, tag, method, line);
        }
    }

    /**
     * Returns true when the file cannot be opened or read, so a read failure leads to an attempted
     * header write.
     */
    private static boolean isHeaderMissing(File gpsLogFile, String lineFormat) {
        boolean headerNotExist = true;
        try {
            String line;
            BufferedReader fileReader = new BufferedReader(new FileReader(
                    gpsLogFile.getAbsolutePath()));
            while ((line = fileReader.readLine()) != null) {
                // The header is wrapped in ".*" and matched as a regex against each line, so it
                // still counts when other text surrounds it on the same line.
                if (line.matches(".*" + lineFormat + ".*")) {
                    headerNotExist = false;
                    break;
                }
            }
            fileReader.close();
            return headerNotExist;
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "Exception");
            return headerNotExist;
        } catch (IOException e) {
            Log.e(TAG, "File Not found");
            return headerNotExist;
        }
    }

    /**
     * A wrapper method for writing debug logs to the console
     * and to the local csv log file of the given type.
     *
     * @param logType
     * @param message
     * @param tag
     */
    public static void logDebug(final LogType logType, final String message,
                                final String tag) {
        // Null or empty messages are dropped before either output. This overload logs to the
        // console under the caller's tag and writes an empty method name to the file.
        if (logEnabled && !isNullOrEmpty(message)) {
            Log.d(tag, message);
            if (fileLoggingEnabled) {
                writeLogToFile(logType, tag, "", message);
            }
        }
    }

    /**
     * A wrapper method for writing Info logs to the console
     * and to the local csv log file of the given type.
     *
     * @param logType
     * @param message
     * @param tag
     */
    public static void logInfo(final LogType logType, final String message,
                               final String tag) {
        if (logEnabled && !isNullOrEmpty(message)) {
            Log.i(tag, message);
            if (fileLoggingEnabled) {
                writeLogToFile(logType, tag, "", message);
            }
        }
    }

    /**
     * A wrapper method for writing warning logs to the console
     * and to the local csv log file of the given type.
     *
     * @param logType
     * @param tag
     * @param method
     * @param message
     */
    public static void logWarning(final LogType logType, final String tag,
                                  final String method, String message) {
        if (logEnabled && !isNullOrEmpty(message)) {
            // The four-argument overloads always use the fixed console tag "TX-smart"; the
            // caller's tag reaches only the file row.
            Log.w("TX-smart", message);
            if (fileLoggingEnabled) {
                writeLogToFile(logType, tag, method, message);
            }
        }
    }

    /**
     * A wrapper method for writing Error logs to the console
     * and to the local csv log file of the given type.
     *
     * @param logType
     * @param message
     * @param tag
     */
    public static void logError(final LogType logType, final String message,
                                final String tag) {
        if (logEnabled && !isNullOrEmpty(message)) {
            Log.e(tag, message);
            if (fileLoggingEnabled) {
                writeLogToFile(logType, tag, "", message);
            }
        }
    }

    /**
     * A wrapper method for writing Debug logs to the console
     * and to the local csv log file of the given type.
     *
     * @param logType
     * @param tag
     * @param method
     * @param message
     */
    public static void logDebug(final LogType logType, final String tag,
                                final String method, String message) {
        if (logEnabled && !isNullOrEmpty(message)) {
            Log.d("TX-smart", message);
            if (fileLoggingEnabled) {
                writeLogToFile(logType, tag, method, message);
            }
        }
    }

    /**
     * True only for null or ""; a string of only whitespace counts as content.
     */
    public static boolean isNullOrEmpty(String newLine) {
        if (TextUtils.isEmpty(newLine))
            return true;
        return newLine.length() > 0 ? false : true;
    }

    /**
     * A wrapper method for writing Info logs to the console
     * and to the local csv log file of the given type.
     *
     * @param logType
     * @param tag
     * @param method
     * @param message
     */
    public static void logInfo(final LogType logType, final String tag,
                               final String method, String message) {
        if (logEnabled && !isNullOrEmpty(message)) {
            Log.i("TX-smart", message);
            if (fileLoggingEnabled) {
                writeLogToFile(logType, tag, method, message);
            }
        }
    }

    /**
     * A wrapper method for writing Error logs to the console
     * and to the local csv log file of the given type.
     *
     * @param logType
     * @param tag
     * @param method
     * @param message
     */
    public static void logError(final LogType logType, final String tag,
                                final String method, String message) {
        if (logEnabled && !isNullOrEmpty(message)) {
            Log.e("TX-smart", message);
            if (fileLoggingEnabled) {
                writeLogToFile(logType, tag, method, message);
            }

        }
    }

    /**
     * The file row has an empty tag and method, giving "timestamp;::message". Only the message is
     * written, not the stack trace.
     */
    public static void logException(final LogType logType, final Throwable exception) {
        if (logEnabled && exception != null) {
            Log.e("TX-smart", exception.getMessage() != null
                    ? exception.getMessage() : "No message in exception");
            if (fileLoggingEnabled) {
                writeLogToFile(logType, "", "", exception.getMessage() != null
                        ? exception.getMessage() : "No message in exception");
            }
        }
    }

    /**
     * Compares the part of the name before the first "_" with today's yyyyMMdd. Names built in
     * getLogFile always contain "_"; a name without one would make substring throw.
     */
    private static boolean isFromOtherDay(String fileName, Date date) {
        return !fileName.substring(0, fileName.indexOf("_")).equals(dayFormat.format(date).replaceAll("/", ""));
    }

    /**
     * Returns null when external storage is not mounted. Returns an empty list when the logs
     * folder is missing or empty. Entries are the full paths of everything in the folder, files
     * and folders alike.
     */
    public static ArrayList<String> listLogFiles() {

        ArrayList<String> filePathList = null;
        if (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {
            filePathList = new ArrayList<>();
            final String path = IntentKeys.EXTERNAL_STORAGE_PATH + File.separator + "TXSmart" + File.separator + "logs" + File.separator;
            File file = new File(path);
            if (file.exists()) {
                File[] fileList = file.listFiles();
                if ((null != fileList) && (fileList.length > 0)) {
                    for (File entry : fileList) {
                        filePathList.add(entry.toString());
                    }
                    Log.d(TAG, filePathList.toString());
                }
            }
        } else Log.e(TAG, "SD Card is not Mounted");
        return filePathList;
    }

    /**
     * Returns an empty array when the path does not exist. Returns null when the path exists but
     * cannot be listed, for example when it is a plain file.
     */
    private static File[] listFilesInPath(String path) {

        File[] filesForPath = new File[0];
        File fileInPath = new File(path);
        if (fileInPath.exists()) {
            filesForPath = fileInPath.listFiles();
            int countOfFiles = ((filesForPath != null) ? filesForPath.length : 0);
            Log.d(TAG, "Returning list of files from path: " + path + " with count : " + countOfFiles);
        }
        return filesForPath;

    }

    /**
     * Treats each entry of the logs folder as a per-type folder and keeps only the newest
     * keepNumberOfLogsFile files in each. Expects a non-negative count; zero deletes every file in
     * each folder.
     */
    public static void deleteOldLogFiles(int keepNumberOfLogsFile) {
        Log.i(TAG, "deleteLogFiles() -- start with Keep files count: " + keepNumberOfLogsFile);
        // Get the List Of files in ArrayList Format
        ArrayList<String> listOfPaths = LogUtility.listLogFiles();
        if (listOfPaths != null) {
            Log.d(TAG, "ListOfPaths received : " + listOfPaths.toString());
            if (listOfPaths.size() > 0) {
                // Get the List of Files for path
                for (String filePath : listOfPaths) {
                    File listOfFiles[] = listFilesInPath(filePath);
                    if (listOfFiles != null) {
                        Log.d(TAG, "ListOfFiles received : " + Arrays.toString(listOfFiles));
                        if (listOfFiles.length > keepNumberOfLogsFile/* If the number of files
 are more than the number requested to keep, only then delete the old files */) {

                            //sorting the files based on their name and date formatted in 'YYYYMMDD'
                            Arrays.sort(listOfFiles, new Comparator<Object>() {
                                // Names start with yyyyMMdd, so plain string order is date order,
                                // oldest first.
                                public int compare(Object o1, Object o2) {
                                    String n1 = ((File) o1).getName();
                                    String n2 = ((File) o2).getName();
                                    return n1.compareTo(n2);
                                }
                            });

                            //deleting the old files,
                            //keeping rest of them according to 'keepNumberOfLogsFile'
                            for (int index = keepNumberOfLogsFile; index < listOfFiles.length; index++) {
                                // index - keepNumberOfLogsFile runs from 0 to length - keep - 1,
                                // so the oldest entries are deleted. Example: with 7 files and
                                // keep 3, indices 3..6 delete positions 0..3 and the 3 newest
                                // remain. A failed delete is logged but not retried.
                                boolean fileDeleteStatus = listOfFiles[index - keepNumberOfLogsFile].delete();
                                Log.d(TAG, "Deleted : " + listOfFiles[index - keepNumberOfLogsFile].toString() + " Status : " + fileDeleteStatus);
                            } // for loop
                        }// if listOfFiles.length > keepNumberOfLogsFile
                    } // if listOfFiles
                    else
                        Log.d(TAG, "ListOfFiles received nothing");
                } // for listOfPaths for files collection on path
            } //if listOfPaths.size()
        } //if listOfPaths null check
    }

    /**
     * Each name is also the folder name and, lower-cased, the file-name suffix. Renaming a value
     * moves its logs to a new location.
     */
    public enum LogType {
        GENERAL,
        CHECK_MODIFICATION_SERVICE,
        WEBSERVICE_DUMP,
        EXTERNAL_APPS,
        DATA_USAGE,
        EXCEPTION
    }

    /**
     * To get the timestamp value from the Date object in yyyy/MM/dd HH:mm:ss format.
     */
    public static String getFileTimestamp() {
        // A new formatter on each call; slashes are replaced by dashes, giving yyyy-MM-dd
        // HH:mm:ss.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String curTS = sdf.format(new Date()).replace("/", "-");
        sdf = null;

        return curTS;
    }// End of getFileTimestamp()

    /**
     * To get the Device Information in text format.
     */
    public static String getDeviceInfo() {

        // Builds two lines, each starting with a timestamp, joined by a bare "\n". The caller adds
        // the platform line separator after the second line.
        StringBuffer sb = new StringBuffer();

        sb.append(getFileTimestamp()).append(";");
        sb.append("Model : ").append(android.os.Build.MODEL).append(";");
        sb.append("Manufacture : ").append(android.os.Build.MANUFACTURER)
                .append(";");
        sb.append("API Level : ").append(android.os.Build.VERSION.SDK_INT)
                .append(";");
        sb.append("Brand : ").append(android.os.Build.BRAND).append(";");
        sb.append("Device : ").append(android.os.Build.DEVICE).append("\n");
        sb.append(getFileTimestamp()).append(";");
        sb.append("Display : ").append(android.os.Build.DISPLAY).append(";");
        sb.append("Product : ").append(android.os.Build.PRODUCT).append(";");
        sb.append("App Version Name : ").append("11.0.0.17").append(";");
        sb.append("IMEI : ").append(BaseActivity.userName)
                .append(";");
        // maskCredential never returns the stored value: any non-null value becomes a fixed run of
        // asterisks. A null is appended by StringBuffer as the text "null".
        sb.append("IMSI : ").append(maskCredential(BaseActivity.userPassword));

        return sb.toString();

    }// End of getDeviceInfo()

    private static String maskCredential(Object value) {
        return value == null ? null : "********";
    }

}
