/*
 * Fetches the list of trailers from the SOAP service and returns them as a Batch of FormField
 * items. fetchTrailers sends only the session block from createResult. It then copies each
 * vehicle's code, ID, licence plate and vehicle ID into one FormField.
 */
package com.galdavik.caller;

import android.util.Log;

import com.galdavik.model.Batch;
import com.galdavik.model.FormField;
import com.galdavik.utility.LogUtility;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import java.util.ArrayList;
import java.util.List;

public class GetTrailersCaller extends BaseWebServiceCaller {

	private String tag = GetTrailersCaller.class.getSimpleName();
	private String operationName = "Get_Trailers";

	public GetTrailersCaller() {
		super();
		soapAction = "http://fleet.example/" + operationName;
	}

	/**
	 * Session block: SessionID from getServiceName(), PDADateTime from getClientVersion(), plus
	 * the current position under Position.
	 */
	@Override
	protected SoapObject createResult() {
		SoapObject session = new SoapObject("http://fleet.example", operationName);

		session.addProperty("SessionID", getServiceName());
		session.addProperty("PDADateTime", getClientVersion());

		SoapObject position = new SoapObject("http://fleet.example", "Position");
		position.addProperty("Longitude", getLongitude());
		position.addProperty("Latitude", getLatitude());

		session.addProperty("Position", position);

		return session;
	}

	/**
	 * Returns null when the call yields no response. Otherwise status is false after a server
	 * error and true in every other case.
	 */
	public Batch fetchTrailers() {
		Batch batch = null;
		response = new SoapObject("http://fleet.example", operationName);
		response.addProperty("session", createResult());

		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(response);

		LogUtility.logWebserviceDump(tag, "callServiceAndReturnResult()", response.toString());
		SoapObject soapResponse = callWebServiceWithDefaultTimeout();

		if (soapResponse != null) {

			batch = new Batch(soapResponse);

			if (soapResponse.hasProperty("Errors") && ((SoapObject) soapResponse.getProperty("Errors")).hasProperty("Error")) {
				SoapObject obResult_ResultItem = (SoapObject) ((SoapObject) soapResponse.getProperty("Errors")).getProperty("Error");
				populateResult(obResult_ResultItem, batch);
				batch.setStatus("false");
			} else {
				batch.setStatus("true");
				// Without a Vehicles element, the batch keeps status true but no items are set
				// here.
				if (soapResponse.hasProperty("Vehicles")) {
					SoapObject obvehiclevec = (SoapObject) soapResponse.getProperty("Vehicles");

					FormField fFormField = null;
					List<FormField> dModels = new ArrayList<FormField>();
					int count = 0;
					for (; count < obvehiclevec.getPropertyCount(); count++) {
						SoapObject obvehicleobj = (SoapObject) obvehiclevec.getProperty(count);

						fFormField = new FormField();

						// Code is optional and becomes a null hint when absent. ID, LicensePlate
						// and the vehicle ID property are read without a check, so one missing
						// property throws out of the method.
						if (obvehicleobj.hasProperty("Code")) {
							fFormField.setHint(obvehicleobj.getProperty("Code").toString());
						} else {
							fFormField.setHint(null);
						}

						// Field mapping: ID goes to code, LicensePlate to type, and the vehicle ID
						// property to label.
						fFormField.setCode(obvehicleobj.getProperty("ID").toString());
						fFormField.setType(obvehicleobj.getProperty("LicensePlate").toString());
						fFormField.setLabel(obvehicleobj.getProperty("GaldavikVehicleID").toString());
						dModels.add(fFormField);
					}
					Log.d("TrailerCaller", "count :" + count);
					batch.setItems(dModels);
				}
			}
			appendTraceLog(GetTrailersCaller.class.getSimpleName(), "callServiceAndReturnResult()", "");
		}
		return batch;
	}

}
