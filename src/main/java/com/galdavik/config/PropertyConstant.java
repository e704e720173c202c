/*
 * Holds the property key names that InjectionApplier looks up in the injection file, plus the log
 * tag it uses. The fields are public static and not final, so any code can reassign them at
 * runtime.
 */
package com.galdavik.config;

public class PropertyConstant {

    /**
     * InjectionApplier writes its injection log lines under this tag.
     */
    public static String logTag= "PropertyConstant";

    public static String placesAllowSuspendKey= "TX_SMART_PLACES_ALLOWSUSPEND";
    public static String placesMandatoryOrderKey= "TX_SMART_PLACES_MANDATORY_ORDER";
    public static String drivingToastMessageKey= "TX_SMART_DRIVING_TOAST_MESSAGE";
    public static String loginDcRequiredKey= "TX_SMART_LOGIN_DC_REQUIRED";
    public static String digitalSignatureBlockKey= "SEND_DIGITAL_SIGNATURE_BLOCK";
    public static String stopsExpandCommentKey= "TX_SMART_STOPS_EXPAND_COMMENT";
    public static String showPhotoBlockPlanningKey= "TX_SMART_SHOW_PHOTOBLOCK_PLANNING";
    public static String photoBlockKey= "SEND_PHOTO_BLOCK";
    public static String documentBlockKey= "SEND_DOCUMENT_BLOCK";
    public static String showDocumentPlanningKey= "TX_SMART_SHOW_DOCUMENT_PLANNING";
    /**
     * InjectionApplier reads this key as a Boolean and reads the other keys it uses as integers.
     */
    public static String mileageInputBlockKey= "DO_NOT_ASK_MANUAL_INPUT_MILEAGE";
    public static String scanDirectValidationKey= "LOGIN_SCAN_DIRECTVALIDATION";
    public static String doubleLoginAutoKey= "TX_SMART_LOGIN_DOUBLELOGIN_AUTO";
    public static String gpsOffBlockKey= "GPS_OFF_BLOCK";
    public static String noPlanningBlockKey= "NO_PLANNING_BLOCK";
    public static String tripsShowHowKey= "TX_SMART_TRIPS_SHOW_HOW";



}
