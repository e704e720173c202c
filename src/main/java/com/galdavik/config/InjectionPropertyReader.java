/*
 * Loads a Java properties file from the app's external files directory once, then serves its
 * values as strings, Booleans or Integers. getInstance creates the singleton and triggers the
 * load. If loading fails, the shared Properties is set to null and every getter returns null.
 * Getters also return null for missing keys, and the Integer getter does so for text that does not
 * parse, so callers test for null before unboxing.
 */
package com.galdavik.config;

import android.util.Log;

import com.galdavik.activity.TXSmartApp;
import com.galdavik.utility.LogUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class InjectionPropertyReader {


    private static InjectionPropertyReader instance=null;
    private static Properties properties;
    /**
     * This path is relative to getExternalFilesDir(null). Keys inside the file are case sensitive.
     */
    private static String propertyFilePath="TXSmart/TXSmartDebug.properties";
    private static String  logTag= "InjectionPropertyReader";

    private InjectionPropertyReader(){

    }
    /**
     * The file is loaded only when the instance is first created. Later edits to the file are not
     * seen until the process restarts.
     */
    public static InjectionPropertyReader getInstance(){
        if(instance==null){
            instance= new InjectionPropertyReader();
            properties= new Properties();
            loadProperties();
        }

        return instance;
    }


    private static void loadProperties() {
        try {
            File file = new File(TXSmartApp.getContext().getExternalFilesDir(null)+"/"+propertyFilePath);
            Log.i(logTag, file.toString());
            // try-with-resources closes the stream even when load throws.
            try (FileInputStream fileInputStream  = new FileInputStream(file)) {
                properties.load(fileInputStream);
            }
            Log.w(logTag,"Property size: "+properties.size()+ "  Fake Properties : "+ properties.propertyNames().toString());

        } catch (IOException e) {
            // A missing file throws FileNotFoundException, which is an IOException and lands here.
            // Setting the map to null is the signal readProperty uses for "no file".
            properties=null;
            Log.w(logTag,"Properties File Not Found...");
            Log.w(logTag,e.toString());
        }

    }

    private String readProperty(String propertyname){
        if(properties!=null){

            String retstring = properties.getProperty(propertyname);
            Log.i(logTag, "Property : "+ propertyname+ " Vlaue : " + retstring);
            if (retstring== null){
                Log.w(logTag,"Property : "+ propertyname+ "  May Missing in properties file. Please check spelling(case sensitive).");
            }
            return retstring;
        }
        else{
            Log.w(logTag,"If not using properties file please Ignore this message. Properties File Not Found Or Unabler to open file.");
        }
        return null;
    }

    public String getProperty(String propertyname){
        return readProperty(propertyname);
    }

    /**
     * Null is returned only for a missing key or missing file. Any other text yields a Boolean,
     * true only for case-insensitive "true".
     */
    public Boolean getBooleanProperty(String propertyname){
        Boolean retBoolean = null;
        try
        {
            if (readProperty(propertyname)!=null){
                retBoolean =Boolean.valueOf(readProperty(propertyname));
            }
            else {
                Log.w(logTag,"Property : "+ propertyname+ " Can not converted to boolean.");
            }
        }
        catch(Exception e){
            Log.w(logTag,"Property : "+ propertyname+ " Can not converted to boolean.");
            LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, "InjectionPropertyReader", "getBooleanProperty(String propertyname)",e.getMessage() );
        }

        return retBoolean;
    }

    public Integer getIntProperty(String propertyname){
        Integer retInteger = null;
        try {
            if (readProperty(propertyname)!=null){
                // Integer.valueOf throws NumberFormatException for text such as "abc" or "1.5".
                // That exception is caught below, logged, and null is returned.
                retInteger =Integer.valueOf(readProperty(propertyname));
            }
            else {
                Log.w(logTag,"Property : "+ propertyname+ " Can not converted to integer.");
            }
        }
        catch(Exception e){
            Log.w(logTag,"Property : "+ propertyname+ " Can not converted to integer.");
            LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, "InjectionPropertyReader", "getIntProperty(String propertyname)",e.getMessage() );
        }


        return retInteger;
    }


}
