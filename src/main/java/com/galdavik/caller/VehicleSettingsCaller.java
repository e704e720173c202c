/*
 * Fetches vehicle settings from the Get_Vehicle_Settings SOAP service, returns them as a
 * KeyValueList and stores them through Utility.saveVehicleSettings. getVehicleSettings sends the
 * session block from createResult, then reads the Success flag, any Error node and the Settings
 * list from the reply.
 */
package com.galdavik.caller;

import com.galdavik.model.KeyValue;
import com.galdavik.model.KeyValueList;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.Utility;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import java.util.ArrayList;
import java.util.List;

/**
 * Functionality to connect to Web Service Get_Vehicle_Settings 
 *
 */

public class VehicleSettingsCaller extends BaseWebServiceCaller {
	
	/**
	 * Reset on each getVehicleSettings call and set when the reply has an Error node, which stops
	 * the settings from being read.
	 */
	private boolean hasErrors;
	private String serviceName, tag;
	/**
	 * Raw SOAP result of the latest call.
	 */
	private SoapObject _aRes;
	
	public VehicleSettingsCaller(){
		hasErrors = false;
		tag = VehicleSettingsCaller.class.getSimpleName();
		soapAction = "http://fleet.example/Get_Vehicle_Settings";
		serviceName = "Get_Vehicle_Settings";
	}

	@Override
	protected SoapObject createResult() {
		SoapObject session = new SoapObject("http://fleet.example", serviceName);
		session.addProperty("SessionID", getServiceName());
		session.addProperty("PDADateTime", getClientVersion());
		
		SoapObject position = new SoapObject("http://fleet.example", "Position");
		position.addProperty("Longitude", getLongitude());
		position.addProperty("Latitude", getLatitude());
		session.addProperty("Position", position);
		return session;
	}

	/**
	 * Returns null when the call yields no result. Settings are read only when there is no Error
	 * node and Settings is not the empty "anyType{}" form. Each child's Name and Value then become
	 * one pair, the status is forced to "true" and the pairs are saved.
	 */
	public KeyValueList getVehicleSettings() {
		hasErrors = false;
		List<KeyValue> settings = new ArrayList<KeyValue>();
		response = new SoapObject("http://fleet.example", serviceName);
		response.addProperty("session", createResult());
			
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(response);
		LogUtility.logWebserviceDump(tag, "callServiceAndReturnResult()", response.toString());				
		_aRes = callWebServiceWithDefaultTimeout(); //Call the webservice
		
		KeyValueList list=null;
		if (_aRes != null) {
			list = new KeyValueList(_aRes);
			list.setStatus(_aRes.getProperty("Success").toString());
			if (_aRes.hasProperty("Errors") && ((SoapObject) _aRes.getProperty("Errors")).hasProperty("Error")){
				populateResult((SoapObject) ((SoapObject) _aRes.getProperty("Errors")).getProperty("Error"), list);
				hasErrors = true;
			}			
			if (!hasErrors && _aRes.hasProperty("Settings") && !_aRes.getProperty("Settings").toString().equalsIgnoreCase("anyType{}")){
				SoapObject vehicleSettings = (SoapObject)_aRes.getProperty("Settings");
				for(int i = 0; i < vehicleSettings.getPropertyCount(); i++){
					SoapObject aSetting = (SoapObject) vehicleSettings.getProperty(i);
					KeyValue pair = new KeyValue();	
					pair.setKey(aSetting.getProperty("Name").toString());
					pair.setValue(aSetting.getProperty("Value").toString());
					settings.add(pair);
				}
				list.setStatus("true");
				list.setItems(settings);
				Utility.saveVehicleSettings(settings);
			}			
			appendTraceLog(VehicleSettingsCaller.class.getSimpleName(), "callServiceAndReturnResult()", "");
		}
		return list;
	}
	
}
