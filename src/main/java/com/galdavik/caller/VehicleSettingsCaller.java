package com.galdavik.caller;

import com.galdavik.model.KeyValue;
import com.galdavik.model.KeyValueList;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.Utility;

import org.a.b.i;
import org.a.b.k;

import java.util.ArrayList;
import java.util.List;

/**
 * Functionality to connect to Web Service Get_Vehicle_Settings 
 *
 */

public class VehicleSettingsCaller extends BaseWebServiceCaller {
	
	private boolean hasErrors;
	private String serviceName, tag;
	private i _aRes;
	
	public VehicleSettingsCaller(){
		hasErrors = false;
		tag = VehicleSettingsCaller.class.getSimpleName();
		soapAction = "http://fleet.example/Get_Vehicle_Settings";
		serviceName = "Get_Vehicle_Settings";
	}

	@Override
	protected i createResult() {
		i session = new i("http://fleet.example", serviceName);
		session.b("SessionID", getServiceName());
		session.b("PDADateTime", getClientVersion());
		
		i position = new i("http://fleet.example", "Position");
		position.b("Longitude", getLongitude());
		position.b("Latitude", getLatitude());
		session.b("Position", position);
		return session;
	}

	/**
	 * Returns null when the call yields nothing; otherwise the list's status first comes from
	 * Success.
	 */
	public KeyValueList getVehicleSettings() {
		// Reset on every call so an earlier error response does not block parsing settings this
		// time.
		hasErrors = false;
		List<KeyValue> settings = new ArrayList<KeyValue>();
		response = new i("http://fleet.example", serviceName);
		response.b("session", createResult());
			
		envelope = new k(110);
		envelope.a(response);
		LogUtility.logWebserviceDump(tag, "callServiceAndReturnResult()", response.toString());				
		_aRes = callWebServiceWithDefaultTimeout(); //Call the webservice
		
		KeyValueList list=null;
		if (_aRes != null) {
			list = new KeyValueList(_aRes);
			list.setStatus(_aRes.c("Success").toString());
			if (_aRes.d("Errors") && ((i) _aRes.c("Errors")).d("Error")){
				populateResult((i) ((i) _aRes.c("Errors")).c("Error"), list);
				hasErrors = true;
			}			
			// Settings are read only when no Error entry came back and the node's text form is not
			// "anyType{}". Otherwise the saved settings stay untouched.
			if (!hasErrors && _aRes.d("Settings") && !_aRes.c("Settings").toString().equalsIgnoreCase("anyType{}")){
				i vehicleSettings = (i)_aRes.c("Settings");
				for(int i = 0; i < vehicleSettings.c_(); i++){
					i aSetting = (i) vehicleSettings.a_(i);
					KeyValue pair = new KeyValue();	
					pair.setKey(aSetting.c("Name").toString());
					pair.setValue(aSetting.c("Value").toString());
					settings.add(pair);
				}
				// Once settings are parsed, status is set to "true" whatever Success said.
				list.setStatus("true");
				list.setItems(settings);
				Utility.saveVehicleSettings(settings);
			}			
			appendTraceLog(VehicleSettingsCaller.class.getSimpleName(), "callServiceAndReturnResult()", "");
		}
		return list;
	}
	
}
