/*
 * Static helpers for a signature screen. They map numeric security levels to display strings,
 * decide from LegacyConfiguration objects whether signing is blocked or accessible, and check
 * against the database whether the products of a place or of one job are all in an accepted state.
 * They also show AlertDialogs titled with the Signature string. No state is kept: each dialog
 * helper builds and shows a new dialog at once, and each completion check loads the place through
 * the DatabaseHelper singleton and queries anomaly counts product by product.
 */
package com.galdavik.config2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.galdavik.activity.R;
import com.galdavik.database.DatabaseHelper;
import com.galdavik.enums.ScanStatus;
import com.galdavik.model.Job;
import com.galdavik.model.Place;
import com.galdavik.model.Product2;
import com.galdavik.utility.Utility;

import java.util.List;

public final class DialogUtils {

    /**
     * Levels 1 and 4 share the first text, 2 and 5 share the second, and only 3 gives the third;
     * any other number returns the empty string, so 4 yields the security_level1 text.
     */
    public static String getSecurityLevelText(Context context, int i) {
            String string = "";
            switch (i) {
                case 1:
                case 4:
                    string = context.getString(R.string.security_level1);
                    break;
                case 2:
                case 5:
                    string = context.getString(R.string.security_level2);
                    break;
                case 3:
                    string = context.getString(R.string.security_level3);
                    break;
            }
            return string;
        }

    /**
     * If the second-to-last character is '*', only that character is removed, so "1234*5" becomes
     * "12345"; any other string is returned unchanged.
     */
    private static String removeMaskMarker(String str) {
        if ('*'!= str.charAt(str.length() - 2)) return str;

        return new StringBuffer(str).deleteCharAt(str.length() - 2).toString();
    }

    /**
     * OK hands the click to the caller's listener, while Cancel only dismisses, so the listener
     * never sees a cancel.
     */
    public static void showConfirmDialog(
            Context context,
            String str,
            DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.Signature);
        builder.setMessage(str);
        builder.setPositiveButton(R.string.button_ok, listener);
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    public static void showConditionalDialog(
            Context context,
            String str,
            LegacyConfiguration cfg,
            DialogInterface.OnClickListener listener) {

        AlertDialog.Builder builder;
        // With a security prompt the dialog only informs: its single Back button dismisses it and
        // the caller's listener is never attached, so nothing can be confirmed from it.
        if (cfg.isSecurityPrompt()) {
            builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.Signature);
            builder.setMessage(str);
            builder.setPositiveButton(R.string.BackButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
        } else {
            // Without the prompt the dialog behaves like showConfirmDialog: OK runs the listener
            // and Cancel dismisses.
            builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.Signature);
            builder.setMessage(str);
            builder.setPositiveButton(R.string.button_ok, listener);
            builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });

        }
        builder.create().show();
    }

    /**
     * Passes only when the first mode is 1 or 2 and the security level is 3, 4 or 5; first mode 2
     * with level 2, for example, fails.
     */
    private static boolean isSecurityAllowed(LegacyConfiguration cfg) {
        return (cfg.isFirstMode(2) || cfg.isFirstMode(1)) &&
                (cfg.isSecurityLevel(3) || cfg.isSecurityLevel(4) || cfg.isSecurityLevel(5));
    }

    /**
     * Returns false only when both configurations are present, cfg passes isSecurityAllowed and
     * cfg2 passes isRestricted; the null checks come first so the short-circuiting || never calls
     * those helpers on null.
     */
    public static boolean shouldBlock(LegacyConfiguration cfg, LegacyConfiguration cfg2) {
        return cfg == null || cfg2 == null || !isSecurityAllowed(cfg) || !isRestricted(cfg2);
    }

    /**
     * Returns false at the first product outside the accepted set and true otherwise, including
     * when the place has no jobs and no products.
     */
    public static boolean isDeliveryComplete(String placeHeaderIdentifier, Context context) {
        DatabaseHelper dbHelp = DatabaseHelper.getInstance(context);
        Place place = dbHelp.getPlace2(placeHeaderIdentifier);
        // When the place has signature jobs, only their items are checked and the place's own
        // product list is ignored; that list is used only when there are no jobs.
        if (place.getSignatures() != null && !place.getSignatures().isEmpty()) {
            for (Job job : place.getSignatures()) {
                if (job.getItems() != null && !job.getItems().isEmpty()) {
                    for (Product2 product : job.getItems()) {
                        // A product is accepted when its scan status is NEW, MANUAL_CHECK_OFF,
                        // SCANNED or MANUAL, or when it has at least one anomaly; short-circuiting
                        // means the anomaly count is queried only for products with some other
                        // status.
                        if (product.getScanStatus()==ScanStatus.NEW ||
                            product.getScanStatus()==ScanStatus.MANUAL_CHECK_OFF||
                            product.getScanStatus()==ScanStatus.SCANNED  ||
                            product.getScanStatus()==ScanStatus.MANUAL ||
                            0 != dbHelp.getAnomalyCount(product.getProductId())) continue;

                        return false;
                    }
                }
            }
        } else {
            List<Product2> products = place.getPlaceProducts();
            if (products != null && !products.isEmpty()) {
                for (Product2 product : products) {
                    if (
                            product.getScanStatus()==ScanStatus.NEW ||
                            product.getScanStatus()==ScanStatus.MANUAL_CHECK_OFF||
                            product.getScanStatus()==ScanStatus.SCANNED ||
                            product.getScanStatus()==ScanStatus.MANUAL
                            || 0 != dbHelp.getAnomalyCount(product.getProductId())) continue;
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Passes only when the second mode is 2 and the security level is 2 or 5.
     */
    private static boolean isRestricted(LegacyConfiguration cfg) {
        return cfg.isSecondMode(2) && (cfg.isSecurityLevel(2) || cfg.isSecurityLevel(5));
    }

    /**
     * True only for a non-null configuration with security enabled and a signature that
     * Utility.isBlank does not report as blank.
     */
    public static boolean isAccessible(String signature, LegacyConfiguration cfg)
    {
        if(cfg == null)return false;

        if(cfg.isSecurityEnabled() == false || Utility.isBlank(signature) )
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Applies the product rule of isDeliveryComplete, but only to jobs whose id equals
     * jobIdentifier; the result is true when the place has no jobs, jobIdentifier is null, no job
     * matches, or a matching job reached first has no items.
     */
    public static boolean isPartComplete(String placeHeaderIdentifier, String jobIdentifier, Context context) {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
        Place place = dbHelper.getPlace2(placeHeaderIdentifier);
        if (place.getSignatures() != null && !place.getSignatures().isEmpty() ) {
            if(jobIdentifier != null )
            {
                for (Job j : place.getSignatures()) {
                    // If several jobs share the id they are checked in order, until one with no
                    // items returns true or a failing product returns false.
                    if(j.getJobId().equals(jobIdentifier))
                    {
                        if(j.getItems() != null && !j.getItems().isEmpty())
                        {
                            List<Product2> products = j.getItems();
                            int itemsCount = products.size();

                            for (Product2 product : products) {
                                if (product.getScanStatus()==ScanStatus.NEW ||
                                        product.getScanStatus()==ScanStatus.MANUAL_CHECK_OFF ||
                                        product.getScanStatus()==ScanStatus.SCANNED ||
                                        product.getScanStatus()==ScanStatus.MANUAL ||
                                        0 != dbHelper.getAnomalyCount(product.getProductId()))continue;
                                return false;
                            }
                        }
                        else
                        {
                            //There has no part for this place
                            return true;
                        }
                    }
                }
            }
            else
            {
            //There has no Job identifier on this place
            return true;
            }

        }
        return true;
    }

    /**
     * Levels 3, 4 and 5 all give the security_level3 text; anything else, such as 1 or 2, gives
     * the empty string.
     */
    public static String getSecurityLevel3Text(Context context, int i) {
        String string = "";
        switch (i) {
            case 3:
            case 4:
            case 5:
                string = context.getString(R.string.security_level3);
                break;
            default: break;
        }
        return string;
    }



    /**
     * The message passes through removeMaskMarker before it is shown, and the only button is Back,
     * which dismisses the dialog.
     */
    public static void showNegativeDialog(Context context,
                                          String str,
                                          DialogInterface.OnClickListener onClickListener){
        str = removeMaskMarker(str);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.Signature);
        builder.setMessage(str);
        builder.setNegativeButton(R.string.BackButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }
}
