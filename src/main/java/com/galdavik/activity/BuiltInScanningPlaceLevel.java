/*
 * Checks a scanned place barcode in a dialog-sized screen and, once the scan is accepted, returns
 * the place and activity ids to the caller. setup reads the expected place value and parses the
 * place comment's [BC1:...] and [BC2:...] tags into SectionRange rules. handlePidionScan2 checks
 * the first scan against rule 0, and a second scan against rule 1 when rule 0 calls for one.
 * performAction sends each half of a rule to matchBarcode, compareBarcode or handleExtraInfo,
 * which share shouldScanSecondBarcode, firstScanValue and the accumulated
 * extraInfoCode/extraInfoValue. With no rules, a scan must equal the place value. Camera and
 * manual-entry screens report back through onActivityResult, and stopCapture saves any extra info
 * and finishes with RESULT_OK.
 */
package com.galdavik.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.galdavik.database.DatabaseHelper;
import com.galdavik.model.Place;
import com.galdavik.model.SectionRange;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BuiltInScanningPlaceLevel extends ScanningActivity  implements View.OnClickListener{

	/**
	 * Expected place barcode from the "place" extra; with no barcode rules, a scan or manual value
	 * must equal it exactly (case-sensitive equals).
	 */
	private String place;
	private String activityId;
	private String activityValue;
	private int qpRenderingConst;
	/**
	 * Rules parsed from the place comment, in BC1 then BC2 order, with any rule that failed to
	 * parse left out; null when the comment has no BC1 tag, and handlePidionScan2 then falls back
	 * to comparing with place.
	 */
	private List<SectionRange> barcodeProperties;
	private final String logTag = "BuiltInScaingPlaceLevel";
	/**
	 * False while the first barcode is expected; set from the index-2 check of rule 0 in
	 * handlePidionScan2, after which the next scan is checked against rule 1.
	 */
	private boolean shouldScanSecondBarcode = false;
	/**
	 * Part of the first scan that a second scan is compared with; stored by matchBarcode,
	 * compareBarcode or handleExtraInfo.
	 */
	private String firstScanValue = null;
	private String placeId;
	/**
	 * Extra info gathered from scans; each new code or value is appended after "||~||", and
	 * stopCapture writes the pair to the place only when both are non-null.
	 */
	private String extraInfoCode = null;
	private String extraInfoValue = null;
	
	/**
	 * Splits a rule such as "0,5,1;2,3,0" at ';' into sections and each section at ',' into
	 * fields. The first section fills kind, width and depth (0, 5, 1) and the second fills
	 * startIndex, lengthToRead and action (2, 3, 0). Any section without exactly three fields
	 * throws NumberFormatException, which parseBarcodeProperties treats as an invalid rule.
	 * Sections after the second are only checked for their field count.
	 */
	private void parseProperty(String barcodeProperty, SectionRange properties) {
		
		String[] sectionList = barcodeProperty.split(";");
	
		for (int i = 0; i < sectionList.length; i++) {
			String[] propertValues = sectionList[i].split(",");
			if(propertValues == null || propertValues.length != 3){
				throw new NumberFormatException();
			}
			if (i == 0) {// for first section
				if (propertValues.length > 2) {
					properties.setKind(propertValues[0]);
					properties.setWidth(propertValues[1]);
					properties.setDepth(propertValues[2]);
				}
			} else if (i == 1) {
				if (propertValues.length > 2) {
					properties.setStartIndex(propertValues[0]);
					properties.setLengthToRead(propertValues[1]);
					properties.setAction(propertValues[2]);
				}
			} 

		} // END_FOR
	}// END_parseProperty()

	/**
	 * Loads the place named by the PlaceID extra, stores the joined codes as its source reference
	 * and the joined values as its destination, then writes it back.
	 */
	private void saveExtraInfo(String extraInfoValue, String extraInfoCode){
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
		Place place = databaseHelper.getPlace2(getIntent().getStringExtra("PlaceID"));
		Log.d(logTag, "Code for Extra INfo:"+extraInfoCode);
		Log.d(logTag, "Value for Extra INfo:"+extraInfoValue+" For PlaceID"+place.getPlaceId());
		place.setSourceReference(extraInfoCode);
		place.setDestination(extraInfoValue);
		databaseHelper.updatePlace(place);
	}
	/**
	 * Opens NewBarcodePopUp with the scanned value under request code 811 from a new thread; when
	 * timerNeeded is false the thread first sleeps 2000 ms. An interrupted sleep is logged and the
	 * pop-up still opens. For 811, onActivityResult keeps this screen open on RESULT_OK and
	 * cancels and finishes otherwise.
	 */
	private void showBarcodePopUp(final boolean timerNeeded,
			final String pidionScannedValue) {
		Thread barcodePopupThread = new Thread() {
			@Override
			public void run() {
				
				try {
					if (!timerNeeded) {
						sleep(2000);
					}

				} catch (InterruptedException e) {
					Log.e("ScanningActivity", Log.getStackTraceString(e));
					LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, logTag,
							"performActionOnScannedBarcode(final boolean isPidion"
									+ "final String barcodeValue)",
							"InterruptedException" + e.getMessage());
				}
				Intent intent = new Intent(BuiltInScanningPlaceLevel.this,
						NewBarcodePopUp.class);
				intent.putExtra("place", pidionScannedValue);
				startActivityForResult(intent, 811);
			}
		};
		barcodePopupThread.start();

	}
	
	/**
	 * Picks the check for one half of a rule: index 1 uses depth as the action code and index 2
	 * uses action. Code 0 runs matchBarcode, 1 runs compareBarcode and 2 runs handleExtraInfo; any
	 * other code is only logged and the method returns true. For rule "0,5,1;2,3,0" the first half
	 * runs compareBarcode and the second runs matchBarcode.
	 */
	private boolean performAction(SectionRange properties,String barcodeValue, int index){
		
		boolean isValidCase = true;
		int actionPerformToDo = index == 1?properties.getDepth():properties.getAction();
		switch (actionPerformToDo) {
		case 0: 
			Log.d(logTag,"Action received having ''");
			if(!matchBarcode(properties, barcodeValue, index))
				isValidCase = false;
			
			break;
		case 1:
			Log.d(logTag,"Action received having compare");
			isValidCase = compareBarcode(properties, barcodeValue, index);
			break;
		case 2:
			Log.d(logTag,"Action received having EXtraInfo");
			isValidCase = handleExtraInfo(properties, barcodeValue, index);
			break;
		default:
			Log.e(logTag, "Index ="+index+" And Prop.GetAction="+(index == 1?properties.getDepth():properties.getAction()));
			break;
		}
		return isValidCase;
	}
	/**
	 * Compares barcode as per property type.
	 * @param properties barcode property.
	 * @param barcodeValue barcode value received from pidion.
	 * @param index 1st & 2nd barcode section identifier.
	 * @return true if barcode is valid as per property.
	 */
	private boolean compareBarcode(SectionRange properties, String barcodeValue,int index){
		boolean isValid = true;
		if(index == 1){
			Log.d(logTag,"index = 1");
			if(properties.getSectionName()!=null && properties.getSectionName().equalsIgnoreCase("1")){
				Log.d(logTag,"Case received =1(properties.getActionValue())");
				// First scan with section name "1": only the range check is done, and a range past
				// the end makes the scan invalid.
				if(!shouldScanSecondBarcode){//if first scan
					Log.d(logTag, "compare barcode with itself");
					// Width 99999 means read to the end, so the length becomes the whole barcode
					// length and the range fits only when kind is 0. For "ABCDEFG" with kind 2 and
					// width 3, endIndex is 5, which fits and selects "CDE".
					int startIndex = properties.getKind();
					int finalIndex = properties.getWidth()==99999?barcodeValue.length():properties.getWidth();
					int endIndex = startIndex+finalIndex;
					if(endIndex <= barcodeValue.length()){
						Log.d(logTag, "compare length of barcode and exiting");
						return isValid;
					}
						
					isValid = false;
				}else{//for scan with extra info
					// Second scan: the selected segment must equal, ignoring case, what the first
					// scan stored.
					Log.d(logTag,"shouldScanSecondBarcode = "+shouldScanSecondBarcode);
					int startIndex = properties.getKind();
					int finalIndex = properties.getWidth()==99999?barcodeValue.length():properties.getWidth();
					int endIndex = startIndex+finalIndex;
					if(endIndex <= barcodeValue.length()){
						Log.d(logTag,"length is proper.");
						String barcodeValueToCompare = barcodeValue.substring(startIndex, endIndex);
						Log.d(logTag,"barcodeValueToCompare="+barcodeValueToCompare);
						Log.d(logTag,"firstScanValue="+firstScanValue);
						return barcodeValueToCompare.equalsIgnoreCase(firstScanValue);
					}else{
						isValid = false;
					}
				
				}
			}else if(properties.getSectionName()!=null && properties.getSectionName().equalsIgnoreCase("2")){
				// On a first scan the selected segment becomes firstScanValue, or the whole
				// barcode when width is 99999 or the range runs past the end, and the result stays
				// true; on a second scan this case fails.
				Log.d(logTag,"compare Barcode with second scan.");
				if(!shouldScanSecondBarcode){
					if(properties.getWidth() == 99999){
						firstScanValue = barcodeValue;
						isValid = true;
					}else{
						int startIndex = properties.getKind();
						int finalIndex = properties.getWidth()==99999?barcodeValue.length():properties.getWidth();
						int endIndex = startIndex+finalIndex;
						if(endIndex <= barcodeValue.length()){
							Log.d(logTag,"length is proper.");
							startIndex = properties.getKind();
							finalIndex = properties.getWidth()==99999?barcodeValue.length():properties.getWidth();
							endIndex = startIndex+finalIndex;
							String barcodeValueToCompare = barcodeValue.substring(startIndex, endIndex);
							firstScanValue = barcodeValueToCompare;
						}else{
							firstScanValue = barcodeValue;
						}
					}					
				}else{
					Log.d(logTag,"This is not the valid case");
					isValid = false;
				}
			}else{
				isValid = false;
			}
					
		}else{
			// Second half of the rule: the same scheme using startIndex and lengthToRead, keyed on
			// the action value instead of the section name. With action value "1", a first scan
			// passes without any check.
			Log.d(logTag,"index = 2");
			if(properties.getActionValue()!=null && properties.getActionValue().equalsIgnoreCase("1")){
				Log.d(logTag,"Case received =1");
				if(shouldScanSecondBarcode){
					int startIndex = properties.getStartIndex();
					int finalIndex = properties.getLengthToRead()==99999?barcodeValue.length():properties.getLengthToRead();
					int endIndex = startIndex+finalIndex;
					if(endIndex <= barcodeValue.length()){
						Log.d(logTag,"length is proper.");
						startIndex = properties.getStartIndex();
						finalIndex = properties.getLengthToRead()==99999?barcodeValue.length():properties.getLengthToRead();
						endIndex = startIndex+finalIndex;
						String barcodeValueToCompare = barcodeValue.substring(properties.getStartIndex(), endIndex);
						Log.d(logTag,"barcodeValueToCompare="+barcodeValueToCompare);
						Log.d(logTag,"firstScanValue="+firstScanValue);
						return barcodeValueToCompare.equalsIgnoreCase(firstScanValue);
					}else{
						isValid = false;
					}
				}
			}else if(properties.getActionValue()!=null && properties.getActionValue().equalsIgnoreCase("2")){
				Log.d(logTag,"compare Barcode with second scan.");
				if(shouldScanSecondBarcode){
					isValid = false;
				}else{
					if(properties.getLengthToRead() == 99999){
						firstScanValue = barcodeValue;
						isValid = true;
					}else{
						int startIndex = properties.getStartIndex();
						int finalIndex = properties.getLengthToRead()==99999?barcodeValue.length():properties.getLengthToRead();
						int endIndex = startIndex+finalIndex;
						if(endIndex <= barcodeValue.length()){
							Log.d(logTag,"length is proper.");
							startIndex = properties.getStartIndex();
							finalIndex = properties.getLengthToRead()==99999?barcodeValue.length():properties.getLengthToRead();
							endIndex = startIndex+finalIndex;
							String barcodeValueToCompare = barcodeValue.substring(startIndex, endIndex);
							firstScanValue = barcodeValueToCompare;
						}else{
							firstScanValue = barcodeValue;
						}
					}
				}
			}else{
				isValid = false;
			}
		}
		return isValid;
	}
	
	/**
	 * add manual reason for skipping place scanning.
	 * @param reason skipping reason.
	 */
	private void addManualReason(final String reason) {
		// Stores the reason as the remark of the place from the PlaceID extra, on a new thread so
		// the database read and write run off the caller's thread.
		Log.d(logTag, "Adding manual reason");
		Thread addManualThread = new Thread() {
			public void run() {
				DatabaseHelper dbHelper = DatabaseHelper
						.getInstance(getApplicationContext());
				Place topPlace = dbHelper.getPlace2(getIntent().getStringExtra(
						"PlaceID"));
				topPlace.setRemark(reason);
				dbHelper.updatePlace(topPlace);
				super.run();
			}
		};
		addManualThread.start();
	}
	
	/**
	 * Records the selected segment as an extra info value together with a code, appending to any
	 * earlier pair: after "A"/"123", a new "B"/"45" gives "A||~||B" and "123||~||45". Returns true
	 * when a pair is recorded and false when nothing is recorded.
	 */
	private boolean handleExtraInfo(SectionRange properties,String barcodeValue,int index){
		String codeToNote = null;
		String valueToNote = null;
		if(index == 1){
			int startIndex = properties.getKind();
			int finalIndex = properties.getWidth()==99999?barcodeValue.length():properties.getWidth();
			int endIndex = startIndex+finalIndex;
			if(endIndex <= barcodeValue.length()){
				String barcodeValueToCompare = barcodeValue.substring(properties.getKind(), endIndex);
				if(shouldScanSecondBarcode){// for second scan
					
					// On a second scan, rule 0 with depth 1 and action -1 records only a segment
					// equal to firstScanValue; depth 0 or 2 records without comparing; any other
					// depth records nothing.
					if(barcodeProperties.get(0).getDepth() == 1 && barcodeProperties.get(0).getAction() == -1 ){// '1' and ''
						if(barcodeValueToCompare.equalsIgnoreCase(firstScanValue)){
							
							codeToNote = properties.getSectionName();
							valueToNote = barcodeValueToCompare;

							if(extraInfoCode == null && extraInfoValue == null){
								extraInfoCode = codeToNote;
								extraInfoValue = barcodeValueToCompare;
								return true;
							}
							else{
								extraInfoCode = extraInfoCode+"||~||"+codeToNote;
								extraInfoValue = extraInfoValue+"||~||"+valueToNote;
								return true;
							}
							
						}
					}else if(barcodeProperties.get(0).getDepth() == 0 || barcodeProperties.get(0).getDepth() == 2){// '' and 1 
						
						codeToNote = properties.getSectionName();
						valueToNote = barcodeValueToCompare;
						
						if(extraInfoCode == null && extraInfoValue == null){
							extraInfoCode = codeToNote;
							
							extraInfoValue = barcodeValueToCompare;
							return true;
						}
						else{
							extraInfoCode = extraInfoCode+"||~||"+codeToNote;
							
							extraInfoValue = extraInfoValue+"||~||"+valueToNote;
							
							return true;
						}
						
					}
				}
				else{// for scan with extra info
					// First scan: the segment also becomes firstScanValue for the second scan, and
					// the section name serves as the code.
					firstScanValue = barcodeValueToCompare;
					codeToNote = properties.getSectionName();
					valueToNote = barcodeValueToCompare;
					
					if(extraInfoCode == null && extraInfoValue == null){
						extraInfoCode = codeToNote;
						extraInfoValue = barcodeValueToCompare;
						return true;
					}
					else{
						extraInfoCode = extraInfoCode+"||~||"+codeToNote;
						extraInfoValue = extraInfoValue+"||~||"+valueToNote;
						return true;
					}
				}
			}
			
		}else{
			// Second half: the code is the rule's action value.
			int startIndex = properties.getStartIndex();
			int finalIndex = properties.getLengthToRead()==99999?barcodeValue.length():properties.getLengthToRead();
			int endIndex = startIndex+finalIndex;
			if(endIndex <= barcodeValue.length()){
				String barcodeValueToCompare = barcodeValue.substring(properties.getStartIndex(), endIndex);
				codeToNote = properties.getActionValue();
				valueToNote = barcodeValueToCompare;
				if(extraInfoCode == null && extraInfoValue == null){
					extraInfoCode = codeToNote;
					extraInfoValue = barcodeValueToCompare;
					return true;
					}
				else{
					extraInfoCode = extraInfoCode+"||~||"+codeToNote;
					extraInfoValue = extraInfoValue+"||~||"+valueToNote;
					return true;
				}				
			}
			else{
					// When lengthToRead is 99999 and the range runs past the end (startIndex above
					// 0), the value is read from startIndex to the end instead; for "ABCDEFG" with
					// startIndex 2 that is "CDEFG".
					if(properties.getLengthToRead()==99999){
						Log.e(logTag,"handling special case properties.getSecLenghtToRead() "+properties.getLengthToRead());
						String value;
						int endletIndex = barcodeValue.length();
						value = barcodeValue.substring(properties.getStartIndex(), endletIndex);
						String code;
						code = properties.getActionValue();
						Log.e(logTag,"before extraInfoCode="+code+"\nextraInfoValue="+value);
						if(extraInfoCode == null && extraInfoValue == null){
							extraInfoCode = code;
							extraInfoValue = value;
						}else{
							extraInfoCode = extraInfoCode+"||~||"+code;
							extraInfoValue = extraInfoValue+"||~||"+value;
						}
						Log.e(logTag,"before extraCode="+extraInfoCode+"\n extraValue="+extraInfoValue);
						return true;
					}					
			}
		}
			
		
		return false;
	}
	
	
	
	/**
	 * Returns null when the comment has no "BC1:". Otherwise it builds a list from the first
	 * "[BC1:...]" bracket and, if present, the first "[BC2:...]" bracket; the non-greedy group
	 * stops at the first ']', so "[BC1:0,5,1;2,3,0]" yields "0,5,1;2,3,0". A rule that fails to
	 * parse is marked invalid but not added, so the list can hold fewer entries than tags, or
	 * none.
	 */
	private List<SectionRange> parseBarcodeProperties(String placeComment) {
		List<SectionRange> properties = null;
		if (placeComment.contains("BC1:")) {
			Log.d(logTag, "Comment has poperty BC1");
			properties = new ArrayList<SectionRange>();
			String pattern = "\\[BC1:(.*?)\\]";
			Pattern pattern2 = Pattern.compile(pattern);
			Matcher match = pattern2.matcher(placeComment);
			if (match.find()) {
				SectionRange prop = new SectionRange();
				prop.setLabel(match.group(1));
				try {
					parseProperty(match.group(1), prop);
					properties.add(prop);
				} catch (NumberFormatException e) {
					prop.setValid(false);
					Log.e(logTag, "Barcode Property is not valid");
				}

			}

			if(placeComment.contains("BC2:")){
				Log.d(logTag, "Comment has poperty BC2");
				pattern = "\\[BC2:(.*?)\\]";
				pattern2 = Pattern.compile(pattern);
				match = pattern2.matcher(placeComment);
				if (match.find()) {
					SectionRange prop = new SectionRange();
					prop.setLabel(match.group(1));
					try {
						parseProperty(match.group(1), prop);
						properties.add(prop);
					} catch (NumberFormatException e) {
						Log.e(logTag, "Barcode Property is not valid");
						prop.setValid(false);
					}

				}
			}
		}else{
			Log.d(logTag, "Barcode does not have property BC1");
		}
		return properties;
	}
	
	/**
	 * Saves extra info only when both accumulated strings are non-null. It then returns PlaceID,
	 * ActivityID, ActivityValue and QpRenderingConst to the caller with RESULT_OK and finishes.
	 */
	private void stopCapture() {
		Log.i(logTag, "Finishing Activity");
		if(extraInfoCode != null && extraInfoValue != null){
			saveExtraInfo(extraInfoValue, extraInfoCode);
		}
		Intent intent = new Intent();
		intent.putExtra("PlaceID", placeId);
		intent.putExtra("ActivityID", activityId);
		intent.putExtra("ActivityValue", activityValue);
		intent.putExtra("QpRenderingConst", qpRenderingConst);
		Log.i(logTag, "RESULT_OK sent");
		setResult(Activity.RESULT_OK, intent);
		finish();

	}
	
	@Override
	public void setup(Bundle savesInstanceState, boolean isFromusg) {
		super.setup(savesInstanceState, isFromusg);

		/*
		 * Change the position of the pop up where barcode whould be showed.
		 */
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Sizes the window to five sixths of the screen width and three eighths of its height,
		// centred: a 720x1280 display gives 600 by 480.
		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeght = display.getHeight();
		params.gravity = Gravity.CENTER;
		params.width = (int) (screenWidth - screenWidth / 6);
		params.height = (int) (screenHeght / 2 - screenHeght / 8);
		getWindow().setAttributes(params);

		/*
		 * button which would lunch the custom scanner screen. 
		 */
		Button buttoncamera = (Button) findViewById(R.id.camerabutton);
		buttoncamera.setOnClickListener(this);

		/*
		 * button which would close the builtInScanningPlaceLevel. 
		 */
		Button buttonback = (Button) findViewById(R.id.backbutton);
		buttonback.setOnClickListener(this);
		/*
		 * get value of 'place identifier' barcode value from previous activity.
		 */
		place = getIntent().getStringExtra("place");
		
		String placeComment = getIntent().getStringExtra("PLACE_COMMENT");
		
		// A comment without a BC1 tag leaves barcodeProperties null, which switches scans to the
		// plain comparison with place and the manual button to ManualBarcodePopup.
		barcodeProperties = parseBarcodeProperties(placeComment);
		
		Button button = (Button) findViewById(R.id.button_manual_barcode);
		button.setOnClickListener(this);
		Log.e(logTag, "Place comment-->"+placeComment);
		activityId = getIntent().getStringExtra("ActivityID");
		activityValue = getIntent().getStringExtra("ActivityValue");
		// 912 is the fallback when the caller passes no QpRenderingConst; the same default is used
		// when forwarding to the camera screen.
		qpRenderingConst = getIntent().getIntExtra("QpRenderingConst", 912);
		placeId = getIntent().getStringExtra("PlaceID");
	}
	@Override
	public void handleDecode2(Result rawResult, Bitmap barcode) {
		super.handleDecode2(rawResult, barcode);
		
	}

	/**
	 * Checks the selected segment against the rule's own text. For index 1 with a fixed width, the
	 * segment must occur, ignoring case, inside the section name (segment "AB" passes for name
	 * "XABY"); with width 99999 it must equal the name. On a first scan, a match stores the whole
	 * barcode in firstScanValue.
	 */
	public boolean matchBarcode(SectionRange properties, String barcodeValue,int index){
		boolean isValid = false;
		if(index == 1){
			int startIndex = properties.getKind();
			int finalIndex = properties.getWidth()==99999?barcodeValue.length():properties.getWidth();
			int endIndex = startIndex+finalIndex;
			if(endIndex <= barcodeValue.length()){
				String barcodeValueToCompare = barcodeValue.substring(properties.getKind(), endIndex);
				if(properties.getWidth() != 99999){
					if(properties.getSectionName().toLowerCase().contains(barcodeValueToCompare.toLowerCase())){
						if(!shouldScanSecondBarcode){
							firstScanValue = barcodeValue;		
						}
						isValid = true;
					}
				}else{
					if(barcodeValueToCompare.equalsIgnoreCase(properties.getSectionName())){
						if(!shouldScanSecondBarcode){
							firstScanValue = barcodeValue;
						}
						isValid = true;
					}
				}
				
			}
		}else{
			int startIndex = properties.getStartIndex();
			int finalIndex = properties.getLengthToRead()==99999?barcodeValue.length():properties.getLengthToRead();
			int endIndex = startIndex+finalIndex;
			if(endIndex <= barcodeValue.length()){
				String barcodeValueToCompare = barcodeValue.substring(properties.getStartIndex(), endIndex);
				String barcodeValueToCompareWith = null;
				if(properties.getLengthToRead() != 99999){
					if(properties.getActionValue().toLowerCase().contains(barcodeValueToCompare.toLowerCase())){
						if(!shouldScanSecondBarcode){
							barcodeValueToCompareWith = properties.getActionValue();
						}else{
							barcodeValueToCompareWith = firstScanValue;
						}
						isValid = true;
					}
				}else{
					if(!shouldScanSecondBarcode){
						barcodeValueToCompareWith = properties.getActionValue();
					}else{
						barcodeValueToCompareWith = firstScanValue;
					}
					isValid = true;
				}
				// This equality alone sets the index-2 result: the segment must equal the action
				// value on a first scan or firstScanValue on a second. When the containment test
				// above fails, the target stays null and the result is false.
				isValid = barcodeValueToCompare.equalsIgnoreCase(barcodeValueToCompareWith);
				
			}
		}
		
				
		return isValid;
	}
	
	
	
	
	/**
	 * Posts to the UI thread, so scan handling can call it. Besides the toast, it clears the
	 * scanned-barcode field and sets touchBlocker as its touch listener.
	 */
	@Override
	public void showToast(final String toastMessage) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), toastMessage,
						Toast.LENGTH_LONG).show();
				EditText remark = (EditText) findViewById(R.id.pidion_barcode_scanned);
				remark.setText("");
				remark.setOnTouchListener(touchBlocker);
			}
		});
	}

	
	@Override
	public void handlePidionScan2(String pidionScannedValue) {
		// Maps the raw scan through findValueInList over products before any check.
		pidionScannedValue = findValueInList(products, pidionScannedValue);
		super.handlePidionScan2(pidionScannedValue);
		if(barcodeProperties!=null && !barcodeProperties.isEmpty()){
			String messageToShow = null;;
			// Kept so that extra info added by a scan that fails later in the same check can be
			// rolled back.
			String prevCode = extraInfoCode, prevValue = extraInfoValue;
			if(!shouldScanSecondBarcode){
				if(!barcodeProperties.get(0).isValid()){
					Log.i(logTag, "Barcode is not a valid");
					messageToShow = getResources().getString(
							R.string.invalid_barcode_text);
					showToast(messageToShow);
				}else{
					if(performAction(barcodeProperties.get(0), pidionScannedValue,1)){			
						// Assigning the index-2 result to shouldScanSecondBarcode means a first
						// scan that passes both halves of rule 0 moves the next scan to rule 1. A
						// failure keeps the first-scan phase and restores the previous extra info.
						if(!(shouldScanSecondBarcode = performAction(barcodeProperties.get(0), pidionScannedValue,2))){
							shouldScanSecondBarcode = false;
							extraInfoCode = prevCode; extraInfoValue = prevValue;
							messageToShow = getResources().getString(
									R.string.scan_valid_barcode);
							showToast(messageToShow);
						}else{
							// With only one rule, the first scan is enough; otherwise the
							// second-scan instruction is shown and the field is cleared.
							if(barcodeProperties.size() == 1){
								stopCapture();
							}else{
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										TextView instructionForSecondScan = (TextView) findViewById(R.id.secondScanText);
										instructionForSecondScan.setVisibility(View.VISIBLE);
										
										EditText remark = (EditText) findViewById(R.id.pidion_barcode_scanned);
										remark.setText("");
										remark.setOnTouchListener(touchBlocker);
										
									}
								});
								
							}
							
							
						}
					}else{
						shouldScanSecondBarcode = false;
						messageToShow = getResources().getString(
								R.string.scan_valid_barcode);
						showToast(messageToShow);
					}
				}
			}
			else{
				if(!barcodeProperties.get(1).isValid()){
					Log.i(logTag, "Barcode is not a valid");
					messageToShow = getResources().getString(
							R.string.invalid_barcode_text);
					showToast(messageToShow);
				} else if(performAction(barcodeProperties.get(1), pidionScannedValue,1) && performAction(barcodeProperties.get(1), pidionScannedValue,2)){
					stopCapture();
				}else{
					extraInfoCode = prevCode; extraInfoValue = prevValue;
					messageToShow = getResources().getString(
							R.string.scan_valid_barcode);
					showToast(messageToShow);
				}
			}				
			
		}else{
			// With no rules, the scan must equal place exactly; a different value opens
			// NewBarcodePopUp without the delay.
			if (!pidionScannedValue.equals(place)) {
				showBarcodePopUp(true, pidionScannedValue);
			} else {
				stopCapture();
			}
		}
		
		
		
		// Runs after every scan, whether it was accepted, rejected or opened a pop-up.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				removePidionTimers2();
			}
		});
		
		
	}

	/**
	 * Handles the screens this one opens: 911 camera scanner, 811 new-barcode pop-up, 786 manual
	 * entry without rules and 112233 manual entry with rules. Only a 911 result with data, a 786
	 * result equal to place, or a 112233 result with a reason reaches the end. The end clears
	 * extraInfoCode, so stopCapture saves no extra info, then finishes with RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/*
		 * If requestcode is 911 and result is not OK then return
		 * activity with result code cancel.
		 */
		if (requestCode == 911 ) {
			if (resultCode == RESULT_OK) {
				if (data == null) {
					return;
				}
			} else {
				setResult(Activity.RESULT_CANCELED);
				finish();
				return;
			}
		} else if (requestCode == 811) {// 811 = Requestcode for new pop up after
										// scanning a new barcode
			if (resultCode == RESULT_OK) {
				return;
			} else {
				setResult(Activity.RESULT_CANCELED);
				finish();
				return;
			}
		}
		else if (requestCode == 786) {
			if (resultCode == RESULT_OK) {
				if (data == null
						|| data.getStringExtra("BarcodeValue") == null) {
					Log.d(logTag, "Barcode data is not received in data");
					return;
				}
				// A manual value that differs from place opens NewBarcodePopUp; the 2000 ms delay
				// is skipped when Utility.isScannerDevice returns true.
				if (!place.equals(data.getStringExtra("BarcodeValue"))) {
						boolean timerNeeded = Utility.isScannerDevice(getApplicationContext());
						showBarcodePopUp(timerNeeded,
								data.getStringExtra("BarcodeValue"));
						return;
				} else {
					addManualReason(data.getStringExtra("BarcodeReason"));

				}
			} else {
				return;
			}
		}else if (requestCode == 112233) {
			if (resultCode == RESULT_OK) {
				if (data == null
						|| data.getStringExtra("BarcodeReason") == null) {
					Log.d(logTag, "Barcode data is not received in data");
					return;
				}
				addManualReason(data.getStringExtra("BarcodeReason"));
			} else {
				return;
			}
		} else {
			return;
		}
		extraInfoCode = null;
		stopCapture();
		
	}

	/**
	 * The camera button forwards place and the caller's extras to PlaceScanningActivity (request
	 * 911). The manual button opens ManualBarcodePlacePopUp with products and the rules when rules
	 * exist (112233), otherwise ManualBarcodePopup with foundBarcodes (786). The back button
	 * cancels.
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.camerabutton:
			
			Intent scañnerScreenIntent = new Intent(this,PlaceScanningActivity.class);
			scañnerScreenIntent.putExtra("place",place);
			scañnerScreenIntent.putExtra("PlaceID", getIntent().getStringExtra("PlaceID"));
			scañnerScreenIntent.putExtra("TripID", getIntent().getStringExtra("TripID"));
			scañnerScreenIntent.putExtra("ActivityID", getIntent().getStringExtra("ActivityID"));
			scañnerScreenIntent.putExtra("ActivityValue", getIntent().getStringExtra("ActivityValue"));
			scañnerScreenIntent.putExtra("PLACE_COMMENT", getIntent().getStringExtra("PLACE_COMMENT"));
			scañnerScreenIntent.putExtra("QpRenderingConst", getIntent().getIntExtra("QpRenderingConst", 912));
			startActivityForResult(scañnerScreenIntent, 911);
			break;
		case R.id.backbutton:
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		case R.id.button_manual_barcode:
			if (barcodeProperties != null && !barcodeProperties.isEmpty()) {
				Intent intent = new Intent(this, ManualBarcodePlacePopUp.class);
				intent.putParcelableArrayListExtra("LIST_OF_PRODUCTS",
						(ArrayList) products);
				intent.putParcelableArrayListExtra("BARCODE_PROPERTY",
						(ArrayList<SectionRange>) barcodeProperties);
				intent.putExtra("PlaceID", getIntent().getStringExtra("PlaceID"));
				intent.putExtra("TripID", getIntent().getStringExtra("TripID"));
				startActivityForResult(intent, 112233);
			} else {
				manualBarcodeIntent = new Intent(this, ManualBarcodePopup.class);
	
				manualBarcodeIntent.putParcelableArrayListExtra("FOUND_BARCODES",
						foundBarcodes);
				startActivityForResult(manualBarcodeIntent, 786);
			}
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// below Android O lock to portrait orientation, otherwise allow any orientation
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// The layout must be set before setup, which looks up the buttons by id.
		setContentView(R.layout.builtinscanningscreen);
		setup(savedInstanceState,false);

	}
}
