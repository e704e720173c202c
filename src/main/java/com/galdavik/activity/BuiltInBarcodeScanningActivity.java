/*
 * Shows a centred, sized scanning window whose result goes back to the caller as a "ScanData"
 * extra with "showPassword" set to true. A code comes from one of three paths: a camera decode, a
 * hardware scan matched against the products list, or a LoginScanningActivity launched by the
 * camera button. Requests 911 and 9 handle that child's result differently. The static
 * cameraButton lets stopCapture trigger that launch from outside; it is cleared again in
 * onDestroy.
 */
package com.galdavik.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.google.zxing.Result;
import com.galdavik.utility.Utility;

public class BuiltInBarcodeScanningActivity extends ScanningActivity implements View.OnClickListener {

    static Button cameraButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before setup because setup looks up its buttons and views.
        setContentView(R.layout.builtinscanningscreen);
        this.setup(savedInstanceState, false);
    }

    /**
     * A simulated click on the camera button starts LoginScanningActivity, as onClick shows. It
     * does nothing when no instance has run setup.
     */
    public static void stopCapture() {
        if (cameraButton != null)
            cameraButton.performClick();
    }

    @Override
    public void setup(Bundle savedInstanceState, boolean forVoice) {
        super.setup(savedInstanceState, forVoice);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Portrait is forced only below API 26.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        final WindowManager.LayoutParams params = getWindow().getAttributes();

        final int width = getWindowManager().getDefaultDisplay().getWidth();
        final int height = getWindowManager().getDefaultDisplay().getHeight();

        params.gravity = Gravity.CENTER;
        params.width = width - width / 6;
        // The height reserves one eighth instead of one twentieth, for example 1920 / 2 - 1920 / 8
        // = 960 - 240 = 720 pixels.
        params.height = height / 2 - height / 8;
        getWindow().setAttributes(params);

        cameraButton = (Button) findViewById(R.id.camerabutton);
        cameraButton.setOnClickListener(this);

        Button backButton = (Button) findViewById(R.id.backbutton);
        backButton.setOnClickListener(this);

        findViewById(R.id.button_manual_barcode).setVisibility(View.GONE);
        // touchBlocker comes from the superclass and is attached to the scanned-result view.
        findViewById(R.id.pidion_barcode_scanned).setOnTouchListener(touchBlocker);


    }

    @Override
    public void handleDecode2(Result rawResult, Bitmap barcode) {
        super.handleDecode2(rawResult, barcode);
        String code = rawResult.toString();
        returnScanData(code);
    }

    @Override
    public void handlePidionScan2(String scanStr) {
        // The raw scan is replaced by its match in products before it reaches the superclass and
        // the caller.
        String found = this.findValueInList(products, scanStr);
        super.handlePidionScan2(found);
        try {
            synchronized (this) {
                // Blocks the calling thread for up to two seconds on this activity's monitor
                // before the result is returned.
                this.wait(2000);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        String code = found.toString();

        returnScanData(code);
    }

    private void returnScanData(String code) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("ScanData", code);
        returnIntent.putExtra("showPassword", true);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 911) {
            // A failed 911 scan marks the result cancelled but returns before finish(), so this
            // screen stays open.
            if (resultCode != RESULT_OK) {
                setResult(Activity.RESULT_CANCELED);
                return;
            }

            if (data == null) {
                return;
            }

            Intent returnIntent = new Intent();
            returnIntent.putExtra("ScanData", data.getStringExtra("ScanData"));
            returnIntent.putExtra("showPassword", true);
            // Request 911 builds a fresh intent, and the camera flag is added only on scanner
            // devices.
            if (Utility.isScannerDevice(getApplicationContext())) {
                returnIntent.putExtra("SCAN_PEDION_FROMCAMERA", true);
            }
            setResult(Activity.RESULT_OK, returnIntent);

        } else if (requestCode == 9) {
            if (resultCode != RESULT_OK) {
                return;
            }

            if (data == null) {
                return;
            }
            if (data.getStringExtra("ScanData") == null) {
                return;
            }
            // Request 9 passes the child's own intent on unchanged, apart from the always-added
            // camera flag. A missing ScanData leaves this screen open.
            data.putExtra("SCAN_PEDION_FROMCAMERA", true);
            setResult(Activity.RESULT_OK, data);
        } else {
            return;
        }
        finish();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.backbutton:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.camerabutton:
                // When SBC_KEY is true it is forwarded to the child and request 9 is used;
                // otherwise request 911 is used.
                if (getIntent().hasExtra("SBC_KEY") && getIntent().getBooleanExtra("SBC_KEY", false)) {
                    Intent intent = new Intent(this, LoginScanningActivity.class);
                    intent.putExtra("SBC_KEY", true);
                    startActivityForResult(intent, 9);
                } else {
                    Intent intent = new Intent(this, LoginScanningActivity.class);
                    startActivityForResult(intent, 911);
                }
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static reference is dropped so that stopCapture cannot click a destroyed activity's
        // button.
        if (cameraButton != null)
            cameraButton = null;
    }

}
