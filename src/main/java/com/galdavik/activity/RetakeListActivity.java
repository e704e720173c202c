/*
 * Shows the retakes recorded for one place and lets the user act on each one: capture or view its
 * pictures, write a reply, remove it, or open its details. onCreate reads the trip, place and
 * place name from the launching intent and builds the four menu labels. onResume calls
 * applyLanguage, which reloads the place from the database and rebinds the list. A tap on a row
 * runs onItemClick, which trims the menu to match the place's lock state, the capture setting and
 * the codes that exist, then maps the chosen entry back to a fixed action index. The scan button
 * hands the current retakes to a scanning screen that creates new ones.
 */
package com.galdavik.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdavik.adapter.RetakeListAdapter;
import com.galdavik.capture2.ScanType;
import com.galdavik.capture2.ScanUtil;
import com.galdavik.constants.IntentKeys;
import com.galdavik.database.DatabaseHelper;
import com.galdavik.enums.ItemFilter;
import com.galdavik.enums.SendItemType;
import com.galdavik.model.Place;
import com.galdavik.model.Retake;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.utility.ThrottledClicks;
import com.galdavik.utility.Utility;

import java.util.ArrayList;
import java.util.List;

public class RetakeListActivity extends ProductScreenBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    @SuppressWarnings("rawtypes")
    private final String tag = "RetakeListActivity";
    /**
     * Assigned in applyLanguage, so it is rebound every time the activity resumes.
     */
    ListView listView;

    /**
     * Trip, place id and place name come from the launching intent in onCreate and are forwarded
     * to every screen this activity starts.
     */
    private String tripId;
    private String placeId;
    private String placeName;

    private RetakeListAdapter adapter;
    /**
     * The order here fixes the action index that onItemClick switches on: 0 picture, 1 reply, 2
     * remove, 3 more.
     */
    private List<String> menuLabels = new ArrayList<String>();
    /**
     * Rebuilt from menuLabels on every row tap, then trimmed, so it holds only the entries shown
     * in the current dialog.
     */
    private List<String> dialogItems = new ArrayList<String>();

    /**
     * True when at least one pallet code of product type is stored. Together with hasProducts and
     * hasExtraInfoCode it decides whether the "more" entry appears and which Send flags saveRetake
     * passes on.
     */
    private boolean isEnabled() {
        return DatabaseHelper.getInstance(getApplicationContext()).countPalletCodes(SendItemType.PRODUCT) > 0;
    }
    
    /**
     * True when at least one extra-info code of product type is stored.
     */
    private boolean hasExtraInfoCode() {
        return DatabaseHelper.getInstance(getApplicationContext()).countExtraInfoCodes(SendItemType.PRODUCT) > 0;
    }
    
    /**
     * 
     * Creates the dialog for choosing how to capture a picture for the retake
     * (camera or document scanner).
     * 
     */
    public Dialog createActionDialog(final BaseActivity activity, final Retake retake, final int position) {

        // A plain Dialog with no title reuses the place button popup layout; its item container is
        // emptied and then filled with the two capture choices.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final LayoutInflater factory = getLayoutInflater();
        final View view = factory.inflate(R.layout.placebuttonpopup, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);

        LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.placeItems);
        layout.removeAllViews();
        SharedPrefsWrapper.getInstance(this);
        TextView textView = (TextView) view.findViewById(R.id.textView1);
        textView.setText(R.string.select_action);
      

        Button btn = (Button) view.findViewById(R.id.btnCancel);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        
        // The camera entry behaves like case 0 of the item menu in PHOTO mode. With no pictures
        // yet it starts capture with cameraRequestCode. Otherwise it opens ProductImagesActivity
        // on a one-element list holding this retake.
        View v6 = View.inflate(this, R.layout.place_button_popup_item, null);
        TextView tv6 = (TextView) v6.findViewById(R.id.placePopupTextView);
        tv6.setText(R.string.Take_a_picture);
        ImageView iv6 = (ImageView) v6.findViewById(R.id.placePopupImage);
        iv6.setVisibility(View.GONE);
        v6.setTag(R.drawable.picture_small);
        v6.setTag(R.id.placePopupTextView, "tag_picture");
        v6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both branches require external storage to be mounted; if it is not, the user
                // only sees a toast, and the dialog is dismissed either way.
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    if (retake.getRetakeTags() == null || retake.getRetakeTags().isEmpty()) {
                        startCapture(cameraRequestCode);
                    }
                    else {
                        Intent intent = new Intent(RetakeListActivity.this, ProductImagesActivity.class);
                        List<Retake> list = new ArrayList<Retake>();
                        list.add(retake);
                        intent.putParcelableArrayListExtra("RETAKEBEANLIST", (ArrayList<? extends Parcelable>) list);
                        Log.v(tag, "Place ID received is :" + placeId);
                        intent.putExtra("TripID", tripId);
                        intent.putExtra("PlaceID", placeId);
                        intent.putExtra("PlaceName", placeName);
                        intent.putExtra("ClickPosition", position);
                        intent.putExtra("entityParentID", placeId);
                        intent.putExtra("entityID", retake.getRetakeId());
                        intent.putExtra("ENTITY_TYPE", SendItemType.RETAKE.toString());
                        intent.putExtra(IntentKeys.CAPTURE_TAG, "tag_picture");
                        startActivity(intent);
                    }

                }
                else {
                    Toast.makeText(TXSmartApp.getContext(), getResources().getString(R.string.sd_card_no_mounted), Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });
        layout.addView(v6);

        // The scanner entry mirrors the camera entry, but it uses request code 126 and tags the
        // capture as "tag_scanner".
        View scannerButton = View.inflate(this, R.layout.place_button_popup_item, null);
        TextView scannerButtonText = (TextView) scannerButton.findViewById(R.id.placePopupTextView);
        scannerButtonText.setText(R.string.doc_scanner);
        ImageView scannerButtonImage = (ImageView) scannerButton.findViewById(R.id.placePopupImage);
        scannerButtonImage.setVisibility(View.GONE);
        scannerButton.setTag(R.drawable.cam_scanner_small);
        scannerButton.setTag(R.id.placePopupTextView, "tag_scanner");
        scannerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    if (retake.getRetakeTags() == null || retake.getRetakeTags().isEmpty())
                        startCapture(126);
                    else {
                        Intent intent = new Intent(RetakeListActivity.this, ProductImagesActivity.class);
                        List<Retake> list = new ArrayList<Retake>();
                        list.add(retake);
                        intent.putParcelableArrayListExtra("RETAKEBEANLIST", (ArrayList<? extends Parcelable>) list);
                        Log.v(tag, "Place ID received is :" + placeId);
                        intent.putExtra("TripID", tripId);
                        intent.putExtra("PlaceID", placeId);
                        intent.putExtra("PlaceName", placeName);
                        intent.putExtra("ClickPosition", position);
                        intent.putExtra("entityParentID", placeId);
                        intent.putExtra("entityID", retake.getRetakeId());
                        intent.putExtra("ENTITY_TYPE", SendItemType.RETAKE.toString());
                        intent.putExtra(IntentKeys.CAPTURE_TAG, "tag_scanner");
                        startActivity(intent);
                    }
                }
                else {
                    Toast.makeText(TXSmartApp.getContext(), getResources().getString(R.string.sd_card_no_mounted), Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });
        layout.addView(scannerButton);

        dialog.show();

        return dialog;
    }

    /**
     * <p>
     * Loads the retakes of the place into the list.
     * </p>
     * 
     */
    @Override
	protected void applyLanguage() {
        super.applyLanguage();

        // The place is read fresh from the database on every resume, so removals and additions
        // made on other screens show up here. The adapter is built over the same list object that
        // onItemClick indexes and removes from.
        Place place = DatabaseHelper.getInstance(getApplicationContext()).getPlace2(placeId);
        listView = (ListView) findViewById(R.id.listView1);
        retakeList = place.getProducts();
        adapter = new RetakeListAdapter(this, retakeList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Item taps go through a 2000 ms throttle that is registered with resourceManager, so
        // repeated quick taps do not open several dialogs at once.
        resourceManager.add(ThrottledClicks.throttleItemClicks(listView, this, 2000));
        // if the size of the retakes becomes greater than three than we show
        // always the scrollbar
        if (retakeList != null && retakeList.size() > 3) {
            listView.setScrollbarFadingEnabled(false);
        }
    }

    @SuppressWarnings("deprecation")
	@Override
    public void onClick(View view) {
    	Intent intent;
        switch (view.getId()) {

            // When the intent carries module_block_key, scanning is refused with a toast before
            // any screen is started.
            case R.id.scanbutton:
            	if (getIntent().getBooleanExtra("module_block_key", false)){
            		Utility.showShortToast(getApplicationContext(), getString(R.string.Block_module_message));
            		return;
            	}
            	
                // Scanner devices open the found-barcode list, and other devices open the camera
                // scanner. Either one receives the place's current retakes from the database as
                // LIST_OF_RETAKES. RetakeScanningActivity marks those retakes as already found.
                if (Utility.isScannerDevice(getApplicationContext())) {
                    intent = new Intent(this, FoundBarcodeRetakeListActivity.class);
                } else {
                    intent = new Intent(this, RetakeScanningActivity.class);
                }
                intent.putParcelableArrayListExtra("LIST_OF_RETAKES", (ArrayList<? extends Parcelable>) isReadOnly());
                intent.putExtra("TripID", getIntent().getStringExtra("TripID"));
                intent.putExtra("PlaceID", getIntent().getStringExtra("PlaceID"));
                intent.putExtra("PlaceName", getIntent().getStringExtra("PlaceName"));
                startActivity(intent);
                break;

            case R.id.backButton:
                finish();
                break;
            case R.id.productshomeicon:
                goHome();
                break;
        }
    }

    /**
     * Reads from the database whether the place is locked. When it is, the item menu shrinks to
     * the single "more" entry (as ProductListActivity drops capture, comment and remove).
     */
    private boolean getScanner() {
        // Throws if the place id has no stored place, because isLocked is called on the result
        // directly.
        return DatabaseHelper.getInstance(getApplicationContext()).getPlace2(placeId).isLocked();
    }

    /**
     * Despite its name, returns the place's current retake list straight from the database. The
     * scan button uses it so the scanner sees the stored retakes rather than the adapter's copy.
     */
    private List<Retake> isReadOnly() {
        return DatabaseHelper.getInstance(getApplicationContext()).getPlace2(placeId).getProducts();
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.Theme_Day);
        setContentView(R.layout.createretakescreen);
        tripId = getIntent().getStringExtra("TripID");
        placeId = getIntent().getStringExtra("PlaceID");
        placeName = getIntent().getStringExtra("PlaceName");
        Button scanButton = (Button) findViewById(R.id.scanbutton);
        ImageView homeButton = (ImageView) findViewById(R.id.productshomeicon);
        Button backButton = (Button) findViewById(R.id.backButton);
        // If Utility.isFunctionBlocked reports function 4 as blocked, the scan button is hidden
        // and detached from this listener, so onClick never sees it.
        if (!Utility.isFunctionBlocked(getApplicationContext(), 4)) {
            scanButton.setOnClickListener(this);
        } else {
        	scanButton.setVisibility(View.INVISIBLE);
        	scanButton.setClickable(false);
        	scanButton.setOnClickListener(null);
        }
        homeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        TextView placeTextView = (TextView) findViewById(R.id.PreviewHeading);
        // Without a PlaceName extra, the heading falls back to the generic View Retakes title. The
        // same value is then forwarded to later screens.
        if (placeName == null) {
        	placeName = getResources().getString(R.string.View_Retakes);
        }
        placeTextView.setText(placeName);
        placeTextView.setSelected(true);
        menuLabels.add(getResources().getString(R.string.Take_a_picture));
        menuLabels.add(getResources().getString(R.string.Enter_comment_for_retake));
        menuLabels.add(getResources().getString(R.string.Remove_retake));
        menuLabels.add(getResources().getString(R.string.more_text_dot));
        // In module-block mode, the root content view takes focus in touch mode.
        if (getIntent().getBooleanExtra("module_block_key", false)) {
        	ViewGroup vg = (ViewGroup) findViewById (android.R.id.content);
        	vg.setFocusableInTouchMode(true);
        	vg.requestFocus();
        }
    }

    /**
     * @see
     * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
     * .AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // clickPosition is stored for later use, and the retake is read from the list the adapter
        // shows, so position matches the visible row.
        clickPosition = position;
        final Retake retake = retakeList.get(position);
        dialogItems.clear();
        dialogItems.addAll(menuLabels);
        List<String> tags = retake.getRetakeTags();
        // A retake that already has pictures shows "picture" instead of "Take a picture". The
        // action is the same, but it opens the image viewer instead of the camera.
        if (tags != null && !tags.isEmpty()) {
            dialogItems.set(0, getResources().getString(R.string.picture));
        }

        // The "more" entry is dropped when no anomaly, extra-info or pallet codes exist, because
        // it would have nothing to offer.
        if (!hasProducts() && !hasExtraInfoCode() && !isEnabled()&& dialogItems.size() == 4)
            dialogItems.remove(3);

        captureDisabled = false;
        // With no capture method configured, the picture entry is removed and captureDisabled is
        // set, so the listener shifts every index up by one. For example, a tap on the first shown
        // item (which = 0, the reply label) becomes tWhich = 1 and opens the reply screen.
        if (ScanUtil.companion.getScanType(TXSmartApp.getContext()) == ScanType.NONE) {
            dialogItems.remove(0);
            captureDisabled = true;
        }
        final AlertDialog.Builder builder;
        // A locked place replaces the whole menu with a single "more" entry, so picture, reply and
        // remove are unreachable. Its listener still opens saveRetake only when some code exists.
        if (getScanner()) {
            dialogItems.clear();
            dialogItems.add(getString(R.string.more_text_dot));
            builder = new AlertDialog.Builder(this);
            builder.setItems(dialogItems.toArray(new CharSequence[dialogItems.size()]), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    if (hasProducts() || hasExtraInfoCode() || isEnabled()) {
                        saveRetake(retake);
                    }
                }

            });
        }
        else {
            builder = new AlertDialog.Builder(this);
            // The tapped position is also written into this activity's own intent as
            // ClickPosition.
            getIntent().putExtra("ClickPosition", position);
            builder.setItems(dialogItems.toArray(new CharSequence[dialogItems.size()]), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                	int tWhich = which;
                	if (captureDisabled) tWhich++;
                	
                    switch (tWhich) {
                        /**
                         * Implementation for the Take a picture button
                         * 
                         */
                        case 0:
                        	// The configured scan type is read again when the user taps, rather
                        	// than when the menu was built. PHOTO checks storage and uses
                        	// cameraRequestCode. DOC_SCANNER skips the storage check and uses
                        	// request code 126. Any other type opens createActionDialog so the
                        	// user picks the method.
                        	if (ScanUtil.companion.getScanType(TXSmartApp.getContext()) == ScanType.PHOTO) {
                                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

                                    if (retake.getRetakeTags() == null || retake.getRetakeTags().isEmpty()) {
                                        Log.i(tag, "!!!!!!No image is found for Retake, so starting cam..!!!!!");
                                        startCapture(cameraRequestCode);
                                    }
                                    else {
                                        Intent intent = new Intent(RetakeListActivity.this, ProductImagesActivity.class);
                                        List<Retake> list = new ArrayList<Retake>();
                                        list.add(retake);
                                        intent.putParcelableArrayListExtra("RETAKEBEANLIST", (ArrayList<? extends Parcelable>) list);
                                        Log.v(tag, "Place ID received is :" + placeId);
                                        intent.putExtra("TripID", tripId);
                                        intent.putExtra("PlaceID", placeId);
                                        intent.putExtra("PlaceName", placeName);
                                        intent.putExtra("ClickPosition", position);
                                        intent.putExtra("entityParentID", placeId);
                                        intent.putExtra("entityID", retake.getRetakeId());
                                        intent.putExtra("ENTITY_TYPE", SendItemType.RETAKE.toString());
                                        intent.putExtra(IntentKeys.CAPTURE_TAG, "tag_picture");
                                        startActivity(intent);
                                    }

                                }
                                else {
                                    Toast.makeText(TXSmartApp.getContext(), getResources().getString(R.string.sd_card_no_mounted), Toast.LENGTH_SHORT).show();
                                }
                            }
                            else if (ScanUtil.companion.getScanType(TXSmartApp.getContext()) == ScanType.DOC_SCANNER) { 
                                if (retake.getRetakeTags() == null || retake.getRetakeTags().isEmpty())
                                    startCapture(126);
                                else {
                                    Intent intent = new Intent(RetakeListActivity.this, ProductImagesActivity.class);
                                    List<Retake> list = new ArrayList<Retake>();
                                    list.add(retake);
                                    intent.putParcelableArrayListExtra("RETAKEBEANLIST", (ArrayList<? extends Parcelable>) list);
                                    Log.v(tag, "Place ID received is :" + placeId);
                                    intent.putExtra("TripID", tripId);
                                    intent.putExtra("PlaceID", placeId);
                                    intent.putExtra("PlaceName", placeName);
                                    intent.putExtra("ClickPosition", position);
                                    intent.putExtra("entityParentID", placeId);
                                    intent.putExtra("entityID", retake.getRetakeId());
                                    intent.putExtra("ENTITY_TYPE", SendItemType.RETAKE.toString());
                                    intent.putExtra(IntentKeys.CAPTURE_TAG, "tag_scanner");
                                    startActivity(intent);
                                }
                            }
                        	else {
                        		createActionDialog(RetakeListActivity.this, retake, position);
                        	}
                            break;

                        /**
                         * Implementation for the Enter Reply button
                         * 
                         */
                        case 1:
                            // The reply goes to NewMessageActivity with the retake id, a title
                            // built from the "Reply on" label plus the retake name, the PLACE
                            // entity type and token 4.
                            Intent intent = new Intent(RetakeListActivity.this, NewMessageActivity.class);
                            intent.putExtra("retake_id", retake.getRetakeId());
                            intent.putExtra("Title", getResources().getString(R.string.Reply_on) +" "+ retake.getRetakeName());
                            intent.putExtra("ENTITY_TYPE", SendItemType.PLACE.toString());
                            Log.v(tag, "Place ID received is :" + placeId);
                            intent.putExtra("PlaceID", placeId);
                            intent.putExtra("Token", 4);
                            startActivity(intent);
                            break;

                        /**
                         * Implementation for the Remove Retake
                         * 
                         */
                        case 2:
                            // Removing a retake deletes its extra info, pallet codes and anomalies
                            // from the database. Next it deletes its picture files, drops it from
                            // the shown list, queues the cancellation write and refreshes the
                            // adapter.
                            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
                            databaseHelper.deleteExtraInfoForComment(retake.getRetakeId());
                            databaseHelper.deletePalletCodesForComment(retake.getRetakeId());
                            databaseHelper.deleteAnomaliesForComment(retake.getRetakeId());
                            // Pictures are collected before retakeList.remove(position). Done
                            // afterwards, get(position) would return the next row's retake, or
                            // throw on the last row.
                            collectPictures(retakeList.get(position));
                            retakeList.remove(position);
                            cancelRetake(placeId, retake);
                            adapter.notifyDataSetChanged();
                            break;
                        case 3:
                        	
                        	//if  none menu is of show option then leave
                            if (hasProducts() || hasExtraInfoCode() || isEnabled()) {
                                saveRetake(retake);
                            }

                            else {

                                if (dialogItems.size() == 4)
                                    dialogItems.remove(3);
                            }
                            break;

                    }

                }
            });
        }

        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Written in onItemClick and read by that dialog's click listener; it is true only while the
     * picture entry is hidden.
     */
    private boolean captureDisabled = false;
    
    
    /**
     * Records the removal by applying a minimal place to the database on a background thread. The
     * place carries the ALL status and one retake that holds only the id and the CANCELLED status.
     */
    private void cancelRetake(final String placeID, final Retake retake) {
        new Thread() {
            public void run() {
                DatabaseHelper helper = DatabaseHelper.getInstance(getApplicationContext());
                List<Place> placeList = new ArrayList<Place>();

                Place place = new Place();
                place.setPlaceId(placeID);
                place.setItemStatus(ItemFilter.ALL.toString());

                List<Retake> retakeList = new ArrayList<Retake>();
                Retake createretake = new Retake();
                createretake.setRetakeId(retake.getRetakeId());
                createretake.setItemStatus(ItemFilter.CANCELLED.toString());
                retakeList.add(createretake);

                place.setProducts(retakeList);
                placeList.add(place);
                helper.applyPlaceList(placeID, placeList);
            }
        }.start();
    }

    /**
     * Opens ProductLandingActivity for an existing retake. Three flags tell it which code kinds
     * exist: SendAnomalyCode from hasProducts, SendTypeCode from the pallet-code count, and
     * SendExtraInfoCode from the extra-info count. The module-block flag is passed on unchanged.
     */
    private void saveRetake(final Retake retake) {
        Intent intent = new Intent(RetakeListActivity.this, ProductLandingActivity.class);
        intent.putExtra("TripID", tripId);
        intent.putExtra("entityID", retake.getRetakeId());
        intent.putExtra("ENTITY_TYPE", SendItemType.PRODUCT.toString());
        intent.putExtra("entityParentID", placeId);
        intent.putExtra("retake_id", retake.getRetakeId());
        intent.putExtra("PlaceName", placeName);
        intent.putExtra("SendAnomalyCode", hasProducts());
        intent.putExtra("SendTypeCode", isEnabled());
        intent.putExtra("SendExtraInfoCode", hasExtraInfoCode());
        intent.putExtra("module_block_key", getIntent().getBooleanExtra("module_block_key", false));
        intent.putExtra("RetakeTitleFlag", true);
        intent.putExtra("RetakeStringExtra", "RetakeStringExtra");
        startActivity(intent);
    }

    /**
     * Copies the retake's picture tags into a new list, which is empty when the tags are null or
     * empty, and passes it to deleteImages.
     */
    private void collectPictures(final Retake retake) {
        List<String> listImages = new ArrayList<String>();
        if (retake.getRetakeTags() != null && !retake.getRetakeTags().isEmpty()) {
            listImages.addAll(retake.getRetakeTags());
        }
        deleteImages(listImages);
    }

    @SuppressWarnings({	 "ResultOfMethodCallIgnored" })
	@Override
    protected void onResume() {
        super.onResume();
        // Reloads the list on every resume so that changes made on screens opened from here show
        // up.
        applyLanguage();
    }

}
