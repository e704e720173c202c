/*
 * Takes a hand-typed barcode for product or job scanning, rejects it when the passed product or
 * job lists say it cannot be taken, and otherwise asks for a reason before returning both. Save on
 * the barcode dialog runs findValueInList, isValidBarcode and isBarcodeAlreadyScanned, then opens
 * the reason dialog. Save on the reason dialog returns BarcodeValue and BarcodeReason with
 * RESULT_OK. Back or cancel on the barcode dialog ends the activity as cancelled.
 */
package com.galdavik.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galdavik.enums.ScanStatus;
import com.galdavik.model.Job;
import com.galdavik.model.Product2;

import java.util.List;

public class ManualBarcodePopup extends BaseActivity {

	 private EditText barcodeText;
	 private EditText reasonText;
	 private String barcodeValue;
     private int orientation;
     private List<Product2> products;
     /**
      * Optional job list; when it is non-null, isBarcodeAlreadyScanned searches it and ignores
      * products.
      */
     private List<Job> jobs;
     private final String TAG = ManualBarcodePopup.class.getSimpleName();
     private Dialog barcodeDialog;
	private Dialog reasonDialog;
	
	
	public ManualBarcodePopup(){
		barcodeValue = "";
	}
	
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTheme(R.style.Theme_Day);
		barcodeDialog = new Dialog(ManualBarcodePopup.this){
			@Override
			public void onBackPressed() {				
				if (barcodeDialog!=null && barcodeDialog.isShowing())
					barcodeDialog.dismiss();
				ManualBarcodePopup.this.setResult(Activity.RESULT_CANCELED);
				ManualBarcodePopup.this.finish();
				
				super.onBackPressed();
			}
		};
		barcodeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		barcodeDialog.setContentView(R.layout.manualbarcode);
		barcodeDialog.setCancelable(true);
		barcodeDialog.show();
		
		Button savebtn = (Button) barcodeDialog.findViewById(R.id.save_btn);
		Button cancelbtn = (Button) barcodeDialog.findViewById(R.id.cancel_btn);
		barcodeText = (EditText) barcodeDialog.findViewById(R.id.manual_barcode_text);
		savebtn.setOnClickListener(this);
		cancelbtn.setOnClickListener(this);
		
		orientation = getIntent().getIntExtra("orientation", 1002);
		products = getIntent().getParcelableArrayListExtra("LIST_OF_PRODUCTS");
		jobs = getIntent().getParcelableArrayListExtra("LIST_OF_JOBS");
		// The orientation extra defaults to 1002; 1001 requests portrait and any other value
		// requests landscape.
		if(orientation == 1001){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);		
		}	
		Log.e(TAG, "ManualBarcodePopup created");
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		applyLanguage();
	}	
	@Override
	protected void applyLanguage() {
		super.applyLanguage();
		
	}
	@Override
	protected void onDestroy() {
		if (reasonDialog!=null && reasonDialog.isShowing())
			reasonDialog.dismiss();
		if (barcodeDialog!=null && barcodeDialog.isShowing())
			barcodeDialog.dismiss();
		super.onDestroy();
	}

	
	/**
	 * To check whether barcode is already entered or not.
	 * return false is barcode is not in the list.
	 * @param barcode
	 * @return
	 */
	private boolean isBarcodeAlreadyScanned(String barcode){
		// A product counts as found only when its name equals the barcode exactly (case-sensitive)
		// and getSameProductAllowed is true. Jobs are searched when non-null, otherwise products;
		// a null or empty list gives false.
		boolean bFound = false;
		if (null != jobs) {
			for (Job job : jobs) {
				List<Product2>  productList = job.getItems();
				if (productList != null && !productList.isEmpty()) {
				
					for (Product2 product : productList) {
						if (product.getProductName().equals(barcode) 
								&& product.getSameProductAllowed()) {
							bFound = true;
							// The break leaves only the inner loop; later jobs are still walked,
							// but bFound stays true.
							break;
						}
						
					}
				}
			}
		} else if(products != null && !products.isEmpty()){
			for(Product2 pro : products){
				if((pro.getProductName().equals(barcode))&&(pro.getSameProductAllowed() == true)){
					bFound = true;
					break;
				}
			}
		}
		return bFound;
	}
	
	
	private void showReasonDialog(){

		reasonDialog = new Dialog(ManualBarcodePopup.this){
			@Override
			public void onBackPressed() {
				Toast.makeText(ManualBarcodePopup.this, 
								getResources().getString(R.string.reason_for_manual_barcode), 
								Toast.LENGTH_LONG)
								.show();
			}
		};

		reasonDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		reasonDialog.setContentView(R.layout.reasoninfoscreen);
		
		Button savebtn = (Button) reasonDialog.findViewById(R.id.reasone_save_btn);
		savebtn.setOnClickListener(this);
		
		reasonText = (EditText) reasonDialog.findViewById(R.id.reason_text);
		reasonDialog.setCancelable(true);
		reasonDialog.show();
	}
	
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
	    super.onClick(v);
		switch(v.getId()){
		case R.id.cancel_btn:
			barcodeDialog.dismiss();
			setResult(RESULT_CANCELED);
			finish();
			break;

		case R.id.save_btn:
			
			//get barcode value and validate
			barcodeValue = barcodeText.getText().toString().trim();
			if(barcodeValue.length() >0){
				// The entered text is replaced by findValueInList's result, and that value is what
				// the checks test and what the result returns.
				barcodeValue = findValueInList(this.products,barcodeValue);
				// Either check failing shows the same already-scanned toast and keeps the dialog
				// and its text open for editing.
				if(isValidBarcode(products, barcodeValue)){
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.barcodeAlreadyScanned),Toast.LENGTH_SHORT).show();
					break;
				} else if(isBarcodeAlreadyScanned(barcodeValue)){

					Toast.makeText(this, getString(R.string.barcodeAlreadyScanned), Toast.LENGTH_SHORT).show();
					break;

				} else {
					// The barcode dialog closes before the reason dialog opens, so from here back
					// only shows the reminder toast.
					barcodeDialog.dismiss();
					showReasonDialog();
				}
			}
			else
				barcodeText.setText("");
			break;
			
		case R.id.reasone_save_btn:
			
			// The keyboard is hidden before the reason check, so it closes even when the reason is
			// rejected.
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(reasonText.getWindowToken(), 0);
		    
			if (reasonText.getText().toString().trim().length() > 0) {
				reasonDialog.dismiss();
				Intent intentBarcodeResult = new Intent();
				Log.d(TAG, "Returning BARCODE_VALUE:" + barcodeValue);
				intentBarcodeResult.putExtra("BarcodeValue", barcodeValue);
				Log.d(TAG, "Returning BARCODE_REASON:" + reasonText.getText().toString().trim());
				intentBarcodeResult.putExtra("BarcodeReason", reasonText.getText().toString().trim());
				setResult(RESULT_OK, intentBarcodeResult);
				finish();
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				Toast.makeText(this, getResources().getString(R.string.reason_for_manual_barcode), Toast.LENGTH_LONG).show();
			}
			break;
			
		default:
			return;
		}
		
	}

		
	 /**
	  * Checks whether this barcode belongs to an item without duplicates
	  * that is already scanned, new or partially scanned.
	  * @param products
	  * @param barcode
	  * @return
	  */
	 public boolean isValidBarcode(List <Product2> products,String barcode) {
			 // Returns true at the first product whose name equals the barcode, whose
			 // getDuplicateCount is 0 and whose status is SCANNED, NEW or PARTIAL_SCAN. Statuses
			 // are compared by their toString values, and a null list or no such product gives
			 // false.
			 if(products != null){
					for(Product2 product : products ){
						if (product.getProductName().equals(barcode)) {
							if ((product.getDuplicateCount() == 0)
									&& ((product.getScanStatus().toString()
											.equals(ScanStatus.SCANNED.toString()))
											|| (product.getScanStatus().toString()
													.equals(ScanStatus.NEW.toString())) || (product
											.getScanStatus().toString()
											.equals(ScanStatus.PARTIAL_SCAN.toString())))) {
								return true;
							}
						}
				}
			}
			return false;
		}
		
}
