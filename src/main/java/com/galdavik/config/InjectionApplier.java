/*
 * Reads optional override values through InjectionPropertyReader and writes them into the
 * SharedPrefsWrapper as app settings. Each block runs only when its key is present and parses,
 * then logs the value and stores it as "true"/"false" text, as an int, or as the number in text
 * form. The blocks run in a fixed order, so a later block can overwrite a key written by an
 * earlier one. Keys that are absent or unparsable leave the existing preference untouched.
 */
package com.galdavik.config;

import android.util.Log;

import com.galdavik.prefs.SharedPrefsWrapper;

public final class InjectionApplier {

    /**
     * prefs must be non-null whenever at least one key is present. Each getter call parses the
     * property again, so every present key is read two or three times.
     */
    public static void applyFakeInjections(SharedPrefsWrapper prefs) {

        // The first getInstance call loads the properties file. If it cannot be opened, every
        // getter returns null and this method writes nothing.
        InjectionPropertyReader propertyReader = InjectionPropertyReader.getInstance();

        // Mileage popup blocking
        if(propertyReader.getBooleanProperty(PropertyConstant.mileageInputBlockKey)!=null)
        {
            // Unboxing cannot throw here because the check above found a value. Boolean.valueOf
            // gives true only for "true" in any case, so a file value such as "1" or "yes" stores
            // "false".
            boolean mileageBlocked = propertyReader.getBooleanProperty(PropertyConstant.mileageInputBlockKey);
            Log.i(PropertyConstant.logTag, "FAKE Injection for "+ PropertyConstant.mileageInputBlockKey+ " : " + mileageBlocked);
            if (mileageBlocked) {
                prefs.putString("isMileagePopUpBlocked", "true");
                Log.i("Update Data", "MILEAGE_POPUP_BLOCKED_CONSTANT"+" is blocked");
            } else {
                prefs.putString("isMileagePopUpBlocked", "false");
                Log.i("Update Data", "MILEAGE_POPUP_BLOCKED_CONSTANT"+" is now unblocked");
            }
        }

        // Photo block at planning level
        if (propertyReader.getIntProperty(PropertyConstant.showPhotoBlockPlanningKey)!=null){
            // This value is stored as an int while most other keys are stored as strings, so
            // readers of this preference must use the int getter.
            prefs.putInt("TX_SMART_SHOW_PHOTOBLOCK_PLANNING", propertyReader.getIntProperty(PropertyConstant.showPhotoBlockPlanningKey));
            Log.i(PropertyConstant.logTag, " : " + propertyReader.getIntProperty(PropertyConstant.showPhotoBlockPlanningKey));

        }

        // type of allowsuspend
        if (null != propertyReader.getIntProperty(PropertyConstant.placesAllowSuspendKey)) {
            // Mapping by value: 0 gives "false"/false, 1 gives "true"/false, 2 gives "false"/true,
            // and 3 gives "true"/true. Any other number gives "false"/false.
            int intTemp = propertyReader.getIntProperty(PropertyConstant.placesAllowSuspendKey);
            Log.i(PropertyConstant.logTag, "FAKE Injection for TX_SMART_PLACES_ALLOWSUSPEND : " + intTemp);
            prefs.putString("isPlaceAllowSuspend", intTemp == 1 || intTemp == 3 ? "true" : "false");
            if (intTemp == 2 || intTemp == 3) {
                prefs.putBoolean("is_send_activity_on_stop_now", true);
            } else {
                prefs.putBoolean("is_send_activity_on_stop_now", false);
            }
        }


        // Driving toast message
        if (propertyReader.getIntProperty(PropertyConstant.drivingToastMessageKey)!=null){
            // The parsed int is turned back into decimal text, so a file value of 007 is stored as
            // "7".
            int temp = propertyReader.getIntProperty(PropertyConstant.drivingToastMessageKey);
            String toastValue = String.valueOf(temp);
            if(toastValue!=null)
            {
                prefs.putString("TX_SMART_DRIVING_TOAST_MESSAGE", toastValue);
                Log.i(PropertyConstant.logTag, "FAKE Injection for TX_SMART_DRIVING_TOAST_MESSAGE : " + temp);

            }
        }

        // type of order
        if (null != propertyReader.getIntProperty(PropertyConstant.placesMandatoryOrderKey)) {
            // This block runs after the allow-suspend block. A value of 1 therefore wins and
            // forces isPlaceAllowSuspend to "false". Any other value only clears sequencing and
            // keeps the allow-suspend value written above.
            int intTemp = propertyReader.getIntProperty(PropertyConstant.placesMandatoryOrderKey);
            Log.i(PropertyConstant.logTag, "FAKE Injection for TX_SMART_PLACES_MANDATORY_ORDER : " + intTemp);
            if (intTemp == 1) {
                prefs.putString("isSequencingPlaceAllow", "true");
                prefs.putString("isPlaceAllowSuspend", "false");
            } else {
                prefs.putString("isSequencingPlaceAllow", "false");
            }
        }

        // Expand the comments of place
        if(null!= propertyReader.getIntProperty(PropertyConstant.stopsExpandCommentKey))
        {
            int intTemp=propertyReader.getIntProperty(PropertyConstant.stopsExpandCommentKey);
            Log.i(PropertyConstant.logTag, "FAKE Injection for TX_SMART_STOPS_EXPAND_COMMENT : " + intTemp);
            // Only exactly 1 counts as set. Values such as 0, 2 or -1 all store "false", and the
            // same rule holds for the later integer flags.
            if (intTemp == 1) {
                prefs.putString("isShowAllPlaceCommentBlocked", "true");
            } else {
                prefs.putString("isShowAllPlaceCommentBlocked", "false");
            }
        }

        // Digital signature blocks
        if(propertyReader.getIntProperty(PropertyConstant.digitalSignatureBlockKey)!=null)
        {
            int intTemp = propertyReader.getIntProperty(PropertyConstant.digitalSignatureBlockKey);
            Log.i(PropertyConstant.logTag, "FAKE Injection for SEND_DIGITAL_SIGNATURE_BLOCK : " + intTemp);
            if (intTemp==1)
            {
                prefs.putString("SendDigitalSigBlocked", "true");
                Log.i("Update Data", "SEND_dIGITAL_SIGNATURE is blocked");
            }else{
                prefs.putString("SendDigitalSigBlocked", "false");
                Log.i("Update Data", "SEND_dIGITAL_SIGNATURE is now unblocked");
            }
        }

        // GPS OFF BLOCKING
        if(propertyReader.getIntProperty(PropertyConstant.gpsOffBlockKey)!=null)
        {
            int temp= propertyReader.getIntProperty(PropertyConstant.gpsOffBlockKey);
            Log.i(PropertyConstant.logTag, "FAKE Injection for GPS_OFF_BLOCK : " + temp);

            // Blocking also writes "0" under "GPS Frequency". Unblocking leaves that key as it
            // was.
            if (temp==1)
            {
                prefs.putString("GPSBlocked", "true");
                prefs.putString("GPS Frequency", String.valueOf("0"));
                Log.d("Update Data", "GPS_OFF_BLOCK is blocked");
            }else{
                prefs.putString("GPSBlocked", "false");

            }
        }

        // BLOCKING PLANNING RECEIVING/REQUESTING BY APP
        if(propertyReader.getIntProperty(PropertyConstant.noPlanningBlockKey)!=null)
        {
            int temp= propertyReader.getIntProperty(PropertyConstant.noPlanningBlockKey);
            Log.i(PropertyConstant.logTag, "FAKE Injection for NO_PLANNING_BLOCK : " + temp);

            if (temp==1)
            {
                prefs.putString("PlanningBlocked", "true");
                Log.d("Update Data", "NO_PLANNING_BLOCK is blocked");
            }else{
                prefs.putString("PlanningBlocked", "false");
                Log.d("Update Data", "NO_PLANNING_BLOCK is now unblocked");
            }
        }

        // How to show trips
        if(propertyReader.getIntProperty(PropertyConstant.tripsShowHowKey)!= null)
        {
            int temp = propertyReader.getIntProperty(PropertyConstant.tripsShowHowKey);
            Log.i(PropertyConstant.logTag, "FAKE Injection for TX_SMART_TRIPS_SHOW_HOW : " + temp);
            // The number is stored as decimal text, for example 2 becomes "2".
            prefs.putString("howToShowTrips", temp+"");
            Log.d("Update Data", "TX_SMART_TRIPS_SHOW_HOW :" + temp );
        }

        // The property is looked up by this literal key, not by the name in the log line below, so
        // the file must use the key exactly as written here.
        if(propertyReader.getIntProperty("TX_SMART_PRODSCAN_SHOW_NOTSCANNED")!=null)
        {
            int temp= propertyReader.getIntProperty("TX_SMART_PRODSCAN_SHOW_NOTSCANNED");
            Log.i(PropertyConstant.logTag, "FAKE Injection for TX_SMART_PRODUCTSCAN_SHOW_NOTSCANNED : "+ temp);
            // Only 1 stores "true". The preference name must be matched exactly as spelled by
            // whatever reads it.
            prefs.putString("ShwoNotScannedProductsOnly",temp==1?"true":"false");
            Log.d("Update Data", "TX_SMART_PRODUCTSCAN_SHOW_NOTSCANNED : " + temp );

        }



        // Planning text message
        if(propertyReader.getIntProperty("TX_SMART_SHOW_PLN_TXTMSG")!=null)
        {
            int temp= propertyReader.getIntProperty("TX_SMART_SHOW_PLN_TXTMSG");
            Log.i(PropertyConstant.logTag, "FAKE Injection for TX_SMART_SHOW_PLN_TXTMSG : "+ temp);
            // The same name serves as both the property key and the preference key.
            prefs.putString("TX_SMART_SHOW_PLN_TXTMSG",temp==1?"true":"false");
            Log.d("Update Data", "TX_SMART_SHOW_PLN_TXTMSG : " + temp );

        }



        // Product overview mode

        if(propertyReader.getIntProperty("TX_SMART_PROD_OVERVIEW_IMODE")!=null)
        {
            int temp= propertyReader.getIntProperty("TX_SMART_PROD_OVERVIEW_IMODE");
            Log.i(PropertyConstant.logTag, "FAKE Injection for TX_SMART_PROD_OVERVIEW_IMODE : "+ temp);
            prefs.putString("TX_SMART_PROD_OVERVIEW_IMODE",temp==1?"true":"false");
            Log.d("Update Data", "TX_SMART_PROD_OVERVIEW_IMODE : " + temp );

        }

        // SCANNING/ BLOCK
        if(propertyReader.getIntProperty("SCAN_BARCODE_BLOCK")!=null)
        {
            int i= propertyReader.getIntProperty("SCAN_BARCODE_BLOCK");
            Log.i(PropertyConstant.logTag, "FAKE Injection for SCAN_BARCODE_BLOCK : " + i);

            prefs.putString("ScanBarcodeBlocked",i==1?"true":"false");
            Log.d("Update Data", "SCAN_BARCODE_BLOCK : " + i );
        }

        // SEND PHOTO /Block
        if(propertyReader.getIntProperty(PropertyConstant.photoBlockKey)!=null)
        {
            int i= propertyReader.getIntProperty(PropertyConstant.photoBlockKey);
            Log.i(PropertyConstant.logTag, "FAKE Injection for SEND_PHOTO_BLOCK : " + i);
            prefs.putString("SendPhotoBlocked",i==1?"true":"false");
            Log.d("Update Data", "SEND_PHOTO_BLOCK : " + i );
        }

        // SEND DOCUMENT  / BLOCK
        if(propertyReader.getIntProperty(PropertyConstant.documentBlockKey)!=null )
        {
            int i= propertyReader.getIntProperty(PropertyConstant.documentBlockKey);
            Log.i(PropertyConstant.logTag, "FAKE Injection for SEND_DOCUMENT_BLOCK : " + i);
            prefs.putString("SEND_DOCUMENT_BLOCK",i==1?"true":"false");
            Log.d("Update Data", "SEND_DOCUMENT_BLOCK : " + i );
        }

        // FOR DOCUMENT
        if (propertyReader.getIntProperty(PropertyConstant.showDocumentPlanningKey)!=null){
            int temp = propertyReader.getIntProperty(PropertyConstant.showDocumentPlanningKey);
            Log.i(PropertyConstant.logTag, "FAKE Injection for TX_SMART_SHOW_DOCUMENT_PLANNING : " + temp);
            // This value is stored as an int, like the photo-block planning value.
            prefs.putInt("TX_SMART_SHOW_DOCUMENT_PLANNING", temp);
            Log.d("Update Data", "TX_SMART_SHOW_DOCUMENT_PLANNING : " + temp );

        }


    }



}
