/*
 * Lets a user type a barcode by hand, checks it against one or two SectionRange rules from the
 * intent, then asks for a reason before returning both to the caller. validateByAction checks each
 * rule in two passes and hands off to compareBarcode, collectExtraInfo or matchBarcode. Pass 1
 * picks its action from getDepth and slices with getKind/getWidth; pass 2 picks from getAction and
 * slices with getStartIndex/getLengthToRead. With two rules, a first entry that passes rule 0 sets
 * secondScanPending and records firstScanValue, and the next entry is checked against rule 1,
 * often by comparing a slice with that stored value. Collected extra info builds up in
 * extraInfoCodes/extraInfoValues and is written to the Place on a background thread when the
 * reason dialog opens.
 */
package com.galdavik.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galdavik.database.DatabaseHelper;
import com.galdavik.model.Place;
import com.galdavik.model.Product2;
import com.galdavik.model.SectionRange;

import java.util.List;

public class ManualBarcodePlacePopUp extends BaseActivity {

	 private EditText barcodeText;
	 private EditText reasonText;
	 private String barcodeValue;
     /**
      * Rules from the BARCODE_PROPERTY extra: index 0 checks the first entry and index 1 the
      * second, so a two-entry flow needs at least two elements.
      */
     private List<SectionRange> barcodeProperties;
     private List<Product2> products;
     private final String TAG = ManualBarcodePlacePopUp.class.getSimpleName();
     /**
      * False until a first entry passes both passes of rule 0; after that every save is checked
      * against rule 1, and the helpers compare against firstScanValue instead of storing it.
      */
     private boolean secondScanPending = false;
     
     private Dialog barcodeDialog;
	private Dialog reasonDialog;
	
	/**
	 * Collected extra-info values and their codes, each joined with "||~||" in matching order;
	 * both stay null until the first item is collected.
	 */
	private String extraInfoValues = null;
	private String extraInfoCodes = null;	
	/**
	 * Value recorded from the first entry (a slice or the whole barcode, depending on the helper)
	 * and compared later with slices of the second entry.
	 */
	private String firstScanValue=null;
	
	public ManualBarcodePlacePopUp(){
		barcodeValue = "";
	}
	
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_Day);
		
		
		// Back inside the dialog dismisses it and ends the activity with RESULT_CANCELED, the same
		// outcome as the cancel button.
		barcodeDialog = new Dialog(ManualBarcodePlacePopUp.this){
			@Override
			public void onBackPressed() {
				if (barcodeDialog!=null && barcodeDialog.isShowing()){
					barcodeDialog.dismiss();
				}
				ManualBarcodePlacePopUp.this.setResult(Activity.RESULT_CANCELED);
				ManualBarcodePlacePopUp.this.finish();
				super.onBackPressed();
			}
		};
		barcodeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		barcodeDialog.setContentView(R.layout.manualbarcode);
		barcodeDialog.setCancelable(true);
		barcodeDialog.show();
		
		Button saveButton = (Button) barcodeDialog.findViewById(R.id.save_btn);
		saveButton.setTag(getString(R.string.tag_barcode_save_button));
		Button cancelButton = (Button) barcodeDialog.findViewById(R.id.cancel_btn);
		cancelButton.setTag(getString(R.string.tag_barcode_cancel_button));
		barcodeText = (EditText) barcodeDialog.findViewById(R.id.manual_barcode_text);
		barcodeText.setTag(getString(R.string.tag_manual_barcode_edittext));
		
		// Both buttons route to this activity's onClick, which dispatches on the view id.
		saveButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		barcodeProperties = getIntent().getParcelableArrayListExtra("BARCODE_PROPERTY");
		Log.e(TAG, "ManualBarcodePlacePopUp created");
		products = getIntent().getParcelableArrayListExtra("LIST_OF_PRODUCTS");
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
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// One handler serves the barcode dialog's cancel and save buttons and the reason dialog's
		// save button; any other id returns without action.
		super.onClick(v);
		final Intent intentBarcodeResult = new Intent();
		switch(v.getId()){
		case R.id.cancel_btn:
			barcodeDialog.dismiss();
			setResult(RESULT_CANCELED);
			finish();
			break;
		
		case R.id.save_btn:
			
			//get barcode value and validate
			barcodeValue = barcodeText.getText().toString().trim();
			// Snapshots of the extra-info strings. Pass 1 can append before pass 2 fails, so a
			// failed save restores these to undo the partial append.
			String prevExtraInfoCodes = extraInfoCodes;
			String prevExtraInfoValues = extraInfoValues;
			
			
			// Blank input skips validation and falls through to clearing the field.
			if(barcodeValue.trim().length() >0){
				boolean secondSuccess; 
				if(secondScanPending){
					// An invalid rule 1 rejects the entry but keeps the text, because the break
					// skips the field reset.
					if(barcodeProperties.get(1).isValid() == false){
						Log.i(TAG, "Barcode is not a valid");
						String sMsg = getResources().getString(R.string.invalid_barcode_text);
						showToast(sMsg);
						break;
					}else{
						// Both passes must succeed. Pass 1 uses getDepth with getKind/getWidth;
						// pass 2 uses getAction with getStartIndex/getLengthToRead. On failure the
						// text stays in the field for correction.
						if(validateByAction(barcodeProperties.get(1), barcodeValue, 1) == true  &&  validateByAction(barcodeProperties.get(1), barcodeValue, 2) == true  ){
							showReasonDialog();
						} else {
							extraInfoCodes = prevExtraInfoCodes;
							extraInfoValues = prevExtraInfoValues;
							String sMsg = getResources().getString(R.string.scan_valid_barcode);
							showToast(sMsg);							
						}	
						break;
					}
				}else{
				if(barcodeProperties.get(0).isValid() == false){
					Log.i(TAG, "Barcode is not a valid");
					String sMsg = getResources().getString(R.string.invalid_barcode_text);
					showToast(sMsg);
					break;
				}else{	
						// Pass 2 runs only when pass 1 succeeds, because && short-circuits;
						// secondSuccess is assigned only then and is true whenever the body runs.
						if(validateByAction(barcodeProperties.get(0), barcodeValue, 1) == true
								&&  (secondSuccess=validateByAction(barcodeProperties.get(0), barcodeValue, 2)) == true   ){
							// This sets secondScanPending to true even when only one rule exists;
							// in that case the reason dialog follows at once.
							secondScanPending=secondSuccess;
							if( barcodeProperties.size() ==1){
								showReasonDialog();
								break;
							}else {
								// With a second rule still to check, the user is asked for another
								// entry, and the field is cleared below; rule 1 applies on the
								// next save.
								String msg = getResources().getString(R.string.scan_second_barcode_text);
								showToast(msg);
							}
						}else{
							// A failed first entry resets the flow so that the next save starts
							// again from rule 0.
							secondScanPending=false;
							extraInfoCodes = prevExtraInfoCodes;
							extraInfoValues = prevExtraInfoValues;
							String sMsg = getResources().getString(R.string.scan_valid_barcode);
							showToast(sMsg);
							break;
						}
					}
				} 				
			}		
			// Reached only for blank input or for a first entry that passed while a second rule is
			// still to check.
			barcodeText.setText("");
			break;
			
		case R.id.reasone_save_btn:
			
			// The reason must be non-blank. The result carries the last barcode entered, which in
			// a two-entry flow is the second one.
			if (reasonText.getText().toString().trim().length() > 0) {
				reasonDialog.dismiss();
				Log.d(TAG, "Returning BARCODE_VALUE:" + barcodeValue);
				intentBarcodeResult.putExtra("BarcodeValue", barcodeValue);
				Log.d(TAG, "Returning BARCODE_REASON:" + reasonText.getText().toString().trim());
				intentBarcodeResult.putExtra("BarcodeReason", reasonText.getText().toString().trim());
				
				setResult(RESULT_OK, intentBarcodeResult);
				finish();
			} else {
				Toast.makeText(this, getResources().getString(R.string.reason_for_manual_barcode), Toast.LENGTH_LONG).show();
			}
			break;
			
		default:
			return;
		}
		
	
	}	
	/**
	 * iPasCount 1 selects getDepth; anything else selects getAction. Action 1 compares, 2 collects
	 * extra info, 0 matches, and any other value passes without checks.
	 */
	private boolean validateByAction(SectionRange properties, String barcodeValue, int iPasCount){
		boolean isValid= true;
		
		int secAsCurAction = iPasCount;
		// Example: pass 1 with getDepth() 2 goes to collectExtraInfo with index 1, and pass 2 with
		// getAction() 0 goes to matchBarcode with index 2.
		int actionValue =secAsCurAction == 1?properties.getDepth():properties.getAction();
		
		if(actionValue == 1){
			Log.d(TAG, "Action received having compare"); 
			isValid = compareBarcode(properties, barcodeValue, secAsCurAction);
		}else if(actionValue == 2){		
			Log.d(TAG, "Action received having EXtraInfo");			
			isValid = collectExtraInfo(properties, barcodeValue,secAsCurAction);
		}else if(actionValue == 0){
			Log.d(TAG, "Action received having ''");	
			isValid = matchBarcode(properties,barcodeValue,secAsCurAction);
		
		} else{
			Log.e(TAG,"Index ="+secAsCurAction + " And Prop.GetAction="+(secAsCurAction==1?properties.getDepth():properties.getAction()));
			isValid = true;
		}
		return isValid;
	}
	
	/**
	 * Compares or records a slice, taking its role from getSectionName in pass 1 or getActionValue
	 * in pass 2. "1" checks the slice against firstScanValue on the second entry, "2" records it
	 * on the first entry, and any other value fails. A slice ends at start plus width, where 99999
	 * means the barcode length is used as the width.
	 */
	private boolean compareBarcode(SectionRange properties, String barcodeValue, int index){

		boolean isValid = true;
		int strMatchNo = 0;
		
		if(index == 1){
			Log.d(TAG, "index = 1");
			if(properties.getSectionName() != null && properties.getSectionName().equalsIgnoreCase("1")){
				Log.d(TAG, "Case received =1(properties.getActionValue())");	
				if(secondScanPending==false){ //Compare barcode with itself
					Log.d(TAG, "compare barcode with itself");
					
					int secWidth = properties.getKind() ;
					
					// Example: kind 2, width 4 and barcode "AB1234XY" give end 6, which fits
					// within length 8, so the entry passes. With width 99999 the end is 2 + 8 =
					// 10, so the check passes only when kind is 0.
					secWidth += (properties.getWidth() == 99999? barcodeValue.length() :  properties.getWidth() );
	
					if((secWidth) <= barcodeValue.length()){
						Log.d(TAG, "compare length of barcode and exiting");
						return isValid;
					} else {
						isValid = false;	
					}
					
				} else {
					Log.d(TAG, "shouldScanSecondBarcode = "+secondScanPending);
					
					int secPosLocCur = properties.getKind() ;					
					int secWidth = properties.getKind() ;					
					secPosLocCur = secWidth ;					
					secWidth += (properties.getWidth() == 99999? barcodeValue.length() :  properties.getWidth() );
	
					if (secWidth >barcodeValue.length()) {
						isValid=false;
					} else {
						Log.d(TAG, "length is proper.");
						// The slice from kind to the computed end is compared case-insensitively
						// with the value recorded from the first entry.
						String barcodeValueToCompare = barcodeValue.substring(secPosLocCur, secWidth );
						Log.d(TAG, "barcodeValueToCompare="+barcodeValueToCompare);
						Log.d(TAG, "firstScanValue="+firstScanValue);
						isValid = barcodeValueToCompare.equalsIgnoreCase(firstScanValue);
					}	
				  
				}
				
			} else if(properties.getSectionName() != null && properties.getSectionName().equalsIgnoreCase("2")){
				
				Log.d(TAG, "compare Barcode with second scan.");
				
				// Rule "2" only records on the first entry; on a second entry it fails.
				if(secondScanPending){
					isValid = false;
					Log.d(TAG, "This is not the valid case");
					 
				} else {
					int secWidth = properties.getKind() ;
					// A fixed width stores just the slice when it fits and otherwise the whole
					// barcode; a 99999 width stores the whole barcode. The pass succeeds in every
					// case.
					if(properties.getWidth() != 99999){
					secWidth += (properties.getWidth() == 99999? barcodeValue.length() :  properties.getWidth() );
						if((secWidth) <= barcodeValue.length()){
							Log.d(TAG, "length is proper.");
							strMatchNo = properties.getKind();
							firstScanValue = barcodeValue.substring(strMatchNo, secWidth);
						} else {
							firstScanValue = barcodeValue;
						}
					}else{
						firstScanValue = barcodeValue;
					}
				}
			} else {
				// Any section name other than "1" or "2", including null, fails pass 1.
				isValid = false;
			}
		}else{//index is 2
			Log.d(TAG, "index = 2");
			if(properties.getActionValue() != null && properties.getActionValue().equalsIgnoreCase("1")){
				Log.d(TAG, "Case received =1");				
				// On the first entry, pass 2 with action value "1" does nothing and succeeds; the
				// comparison applies only to the second entry.
				if(secondScanPending==false){
					;
				} else {
					
					int secPosLocCur = properties.getStartIndex() ;					
					int secWidth = properties.getStartIndex() ;					
					secPosLocCur = secWidth ;					
					secWidth += (properties.getLengthToRead() == 99999? barcodeValue.length() :  properties.getLengthToRead() );
	
					if (secWidth >barcodeValue.length()) {
						isValid=false;
					} else {
						Log.d(TAG, "length is proper.");
						String barcodeValueToCompare = barcodeValue.substring(properties.getStartIndex(), secWidth );
						Log.d(TAG, "barcodeValueToCompare="+barcodeValueToCompare);
						Log.d(TAG, "firstScanValue="+firstScanValue);
						isValid = barcodeValueToCompare.equalsIgnoreCase(firstScanValue);
					}				  
				}				
			} else if(properties.getActionValue() != null && properties.getActionValue().equalsIgnoreCase("2")){
				Log.d(TAG, "compare Barcode with second scan.");
				
				if(secondScanPending){
					isValid = false;
				} else {
					// As in pass 1, a 99999 length stores the whole barcode and the pass succeeds.
					if(properties.getLengthToRead() != 99999){
	
					int secWidth = properties.getStartIndex() ;					
					secWidth += (properties.getLengthToRead() == 99999? barcodeValue.length() :  properties.getLengthToRead() );
					if((secWidth) <= barcodeValue.length()){
						Log.d(TAG, "length is proper.");
						strMatchNo = properties.getStartIndex();
						firstScanValue = barcodeValue.substring(strMatchNo, secWidth);
					} else {
						firstScanValue = barcodeValue;
					}
					}else{
						firstScanValue = barcodeValue;
						isValid = true;
					}
				}
			} else {
				// Any action value other than "1" or "2", including null, fails pass 2.
				isValid = false;
			}
		}
		return isValid;		
	}
	
	/**
	 * Cuts a slice and appends it to extraInfoValues, with its code in extraInfoCodes. Pass 1
	 * takes the code from getSectionName and slices with getKind/getWidth; pass 2 takes it from
	 * getActionValue and slices with getStartIndex/getLengthToRead. It returns false and appends
	 * nothing when the slice does not fit, or, on the second entry in pass 1, when rule 0's depth
	 * and action rule it out.
	 */
	private boolean collectExtraInfo(SectionRange properties, String barcodeValue, int index){
		boolean isPrefixValid = false;
		String extraInfoCode = null;
		String extraInfoValue = null;
		
		if(index==1){
			int secPosLocCur = properties.getKind() ;						
			int secWidth = properties.getKind() ;						
			secPosLocCur = secWidth;							
			secWidth += (properties.getWidth() == 99999? barcodeValue.length() :  properties.getWidth() );			
				
			// A slice that runs past the end fails pass 1; only pass 2 has a fallback for 99999.
			if(secWidth > barcodeValue.length()){
				isPrefixValid = false;				
			}else{
				// Collect from if user is scanning first barcode
				// Collect to if user is scanning second barcode			
				extraInfoValue = barcodeValue.substring(secPosLocCur, secWidth ); 
				// On the second barcode, pass 1 collects only if the first range's depth is 0 or
				// 2, or is 1 with action -1 and the slice equals firstScanValue. Any other
				// combination returns false.
				if(secondScanPending){
					if(  (barcodeProperties.get(0).getDepth()==1 && barcodeProperties.get(0).getAction() == -1 ) ){
						if(extraInfoValue.equalsIgnoreCase(firstScanValue)){
							extraInfoCode = properties.getSectionName();
							// Entries are joined with "||~||": codes "A" then "B" become
							// "A||~||B", and the values are joined the same way.
							if(extraInfoCodes ==null && extraInfoValues == null){
								extraInfoCodes = extraInfoCode;
								extraInfoValues = extraInfoValue;
							}else{
								extraInfoCodes = extraInfoCodes+"||~||"+extraInfoCode;
								extraInfoValues = extraInfoValues+"||~||"+extraInfoValue;
							}
							isPrefixValid = true;
						}
					}else if(  barcodeProperties.get(0).getDepth() == 0 
								|| 	barcodeProperties.get(0).getDepth()==2	){
			    	
						extraInfoCode = properties.getSectionName();
						if(extraInfoCodes ==null && extraInfoValues == null){
							extraInfoCodes = extraInfoCode;
							extraInfoValues = extraInfoValue;
						}else{
							extraInfoCodes = extraInfoCodes+"||~||"+extraInfoCode;
							extraInfoValues = extraInfoValues+"||~||"+extraInfoValue;
						}
						isPrefixValid = true;
					}			    			    	
		    	}else{
		    		// On the first entry the slice also becomes firstScanValue, so a compare or
		    		// match on the second entry can check against it.
		    		firstScanValue = extraInfoValue;
					extraInfoCode = properties.getSectionName();
					if(extraInfoCodes ==null && extraInfoValues == null){
						extraInfoCodes = extraInfoCode;
						extraInfoValues = extraInfoValue;
					}else{
						extraInfoCodes = extraInfoCodes+"||~||"+extraInfoCode;
						extraInfoValues = extraInfoValues+"||~||"+extraInfoValue;
					}
					isPrefixValid = true;
		    	}
			}
		}else{
			int secPosLocCur = properties.getStartIndex() ;						
			int secWidth = properties.getStartIndex() ;						
			secPosLocCur = secWidth;							
			secWidth += (properties.getLengthToRead() == 99999? barcodeValue.length() :  properties.getLengthToRead() );			
			if(secWidth > barcodeValue.length()){
				// In pass 2, a 99999 length that overruns is clamped to the end, so the text from
				// getStartIndex onward is collected; for example, start 3 on "AB1234" takes "234".
				// A fixed length that overruns fails.
				if(properties.getLengthToRead() == 99999){
					
					Log.e(TAG, "handling special case properties.getSecLenghtToRead() "+properties.getLengthToRead());
					secWidth = barcodeValue.length();;
					extraInfoValue = barcodeValue.substring(properties.getStartIndex(), secWidth ); 
					extraInfoCode = properties.getActionValue();
					//we reached the end having some input so taking it
					
					Log.e(TAG, "before extraInfoCode="+extraInfoCode+"\nextraInfoValue="+extraInfoValue);
					if(extraInfoCodes ==null && extraInfoValues == null){
						extraInfoCodes = extraInfoCode; 
						extraInfoValues = extraInfoValue;
					}else{
						extraInfoCodes = extraInfoCodes+"||~||"+extraInfoCode;
						extraInfoValues = extraInfoValues+"||~||"+extraInfoValue;
					}
					Log.e(TAG, "before extraCode="+extraInfoCodes+"\n extraValue="+extraInfoValues);
					isPrefixValid = true;
				}else{
					isPrefixValid = false;
				}
			}else{
				// Collect from if user is scanning first barcode
				// Collect to if user is scanning second barcode			
				extraInfoValue = barcodeValue.substring(properties.getStartIndex(), secWidth ); 
				extraInfoCode = properties.getActionValue();
				
				if(extraInfoCodes ==null && extraInfoValues == null){
					extraInfoCodes = extraInfoCode;
					extraInfoValues = extraInfoValue;
				}else{
					extraInfoCodes = extraInfoCodes+"||~||"+extraInfoCode;
					extraInfoValues = extraInfoValues+"||~||"+extraInfoValue;
				}
				isPrefixValid = true;
			}
		}
		return isPrefixValid;
	}
	
	/**
	 * Writes any collected extra info to the Place first, but only when both strings are non-null,
	 * then opens the reason dialog and wires its save button back to onClick.
	 */
	private void showReasonDialog(){
		if ((this.extraInfoCodes!=null) && (this.extraInfoValues!=null)){
			saveBarcodeInfo(this.extraInfoValues, this.extraInfoCodes);
		}
		
		reasonDialog = new Dialog(ManualBarcodePlacePopUp.this){
			@Override
			public void onBackPressed() {
				Toast.makeText(ManualBarcodePlacePopUp.this, 
								getResources().getString(R.string.reason_for_manual_barcode), 
								Toast.LENGTH_LONG)
								.show();
			}
		};

		reasonDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		reasonDialog.setContentView(R.layout.reasoninfoscreen);
		
		Button reasonsave = (Button) reasonDialog.findViewById(R.id.reasone_save_btn);
		reasonsave.setTag(getString(R.string.tag_reason_save_button));
		reasonsave.setOnClickListener(this);
		
		reasonText = (EditText) reasonDialog.findViewById(R.id.reason_text);
		reasonText.setTag(getString(R.string.tag_reason_textview));
		reasonDialog.setCancelable(true);
		reasonDialog.show();
	}
	
	/**
	 * Runs the Place update on a new thread, keeping the database call off the UI thread; the
	 * caller does not wait for it. The first argument receives the collected values and the second
	 * the codes. Codes go to setSourceReference and values to setDestination on the Place named by
	 * the PlaceID extra.
	 */
	private void saveBarcodeInfo(final String barcodeValue,  final String extraInfoKeyName){
		
		final Thread thread = new Thread() {
			
			@Override
			public void run() {
				final DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
				
				final Place pla=db.getPlace2(getIntent().getStringExtra("PlaceID"));
				
				pla.setSourceReference(extraInfoKeyName);
				pla.setDestination(barcodeValue);
				
				db.updatePlace(pla);
				super.run();
			}
		};
		thread.start();
	}
	
	 /**
	  * This method will match the text
	  */
	 public boolean matchBarcode(SectionRange validatorObj, String barcode, int options) {
		 // Pass 1 (options 1) slices with getKind/getWidth and checks the slice against
		 // getSectionName. A width of 99999 needs case-insensitive equality; any other width needs
		 // the section name to contain the slice. On the first entry, a pass-1 match stores the
		 // whole barcode as firstScanValue.
		 boolean isValid =false;
		 
		if( options == 1 ){
			 int secPosLocCur = validatorObj.getKind() ;				
			 int secWidth = validatorObj.getKind() ;				
			 secPosLocCur = secWidth;
			 //if value 99999 then length of input overrides length
			 secWidth += (validatorObj.getWidth() == 99999? barcode.length() :  validatorObj.getWidth() );			
			 
			 // A slice that overruns the barcode leaves isValid false.
			 if(secWidth <= barcode.length()){
				String valueBarcode = barcode.substring(validatorObj.getKind(), secWidth);
					int lenValuePos = validatorObj.getWidth();
					if(lenValuePos == 99999){
						if(valueBarcode.equalsIgnoreCase(validatorObj.getSectionName())){
							if(secondScanPending==false){
								this.firstScanValue=barcode;
							}
							isValid=true;
						}else{
							isValid=false;	
						}
					}else{				
						if(validatorObj.getSectionName().toLowerCase().contains(valueBarcode.toLowerCase())){

							isValid = true;
							if(secondScanPending==false){
								this.firstScanValue=barcode;
							}
						}
					}
			 }
			
		}else{
		 int secPosLocCur = validatorObj.getStartIndex() ;
		 int secWidth = validatorObj.getStartIndex() ;
		 secPosLocCur = secWidth;
		 //if value 99999 then length of input overrides length
		 secWidth += (validatorObj.getLengthToRead() == 99999? barcode.length() :  validatorObj.getLengthToRead() );			 
		 if(secWidth <= barcode.length()){
			// Pass 2 compares the slice with getActionValue on the first entry and with
			// firstScanValue on the second; a fixed length also needs the action value to contain
			// the slice. Example: action value "ABC", start 0, length 2 and barcode "ABX" give
			// slice "AB", which "ABC" contains but does not equal, so the match fails.
			String valueBarcode = barcode.substring(validatorObj.getStartIndex(), secWidth);
				int lenValuePos = validatorObj.getLengthToRead();
				String valueCheckForCompare=null; 
				
				if(lenValuePos == 99999){
					if(  secondScanPending==false ){
						valueCheckForCompare=validatorObj.getActionValue();
					} else {
						valueCheckForCompare=this.firstScanValue;
					}
					isValid = valueBarcode.equalsIgnoreCase(valueCheckForCompare);
				}else{	
					if(validatorObj.getActionValue().toLowerCase().contains(valueBarcode.toLowerCase())){
						if(  secondScanPending==false ){
							valueCheckForCompare=validatorObj.getActionValue();
						} else {
							valueCheckForCompare=this.firstScanValue;
						}
						isValid = valueBarcode.equalsIgnoreCase(valueCheckForCompare);
					}
				}
			}
		}
	
			
				
		return isValid;
		
	 }

	
}
