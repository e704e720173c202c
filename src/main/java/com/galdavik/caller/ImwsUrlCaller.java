/*
 * Asks a central web service which IMWS server a vehicle should use, and returns the answer as a
 * Preferences object. The setters for vehicle ID, system number, app version and, optionally, the
 * SOAP address must be called before fetchImwsUrl, because createResult reads those fields when
 * the request is built. On success the IMWS URL becomes the name with status "true", and each
 * named parameter is stored as an entry and saved through Utility. On an error reply that carries
 * URL_App, the status is "false" and the app URL becomes the type.
 */
package com.galdavik.caller;

import com.galdavik.constants.IntentKeys;
import com.galdavik.model.Preferences;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImwsUrlCaller extends BaseWebServiceCaller {
	/**
	 * Reply node from the last fetchImwsUrl call.
	 */
	private org.ksoap2.serialization.SoapObject resultNode;

	/** FOR LOGGING */
	private static final String logTag;

	private String vehicleId;

	private String systemNr;

	private String appVersion;

	/** SOAP webmethod name. */
	private String operationName;

	static
	{
		// Set once when the class loads; used for the trace entry and both webservice dumps.
		logTag = "e";
	}

	/** Sets the soap webmethod and action. */
	public ImwsUrlCaller()
	{
		soapAction = "http://centralwebservice.galdavik.org/Get_IMWS_URL_V2";
		operationName = "Get_IMWS_URL_V2";
	}

	public void setSystemNr(final String systemNr)
	{
		this.systemNr = systemNr;
	}

	public void setVehicleId(final String vehicleId)
	{
		this.vehicleId = vehicleId;
	}

	public void setAppVersion(final String appVer)
	{
		this.appVersion = appVer;
	}

	/**
	 * Replaces the inherited serviceUrl, so it only affects calls made after it.
	 */
	public void setSoapAddress(final String soapAddress)
	{
		serviceUrl = soapAddress;
	}

	@Override
	protected org.ksoap2.serialization.SoapObject createResult()
	{
		final org.ksoap2.serialization.SoapObject body = new org.ksoap2.serialization.SoapObject("http://centralwebservice.galdavik.org/", operationName);

		body.addProperty("Vehicle_ID", getVehicleId());
		body.addProperty("SystemNr", getSystemNr());
		body.addProperty("PDA_App_Version", getAppVersion());

		return body;
	}

	public String getSystemNr()
	{
		return systemNr;
	}

	public String getVehicleId()
	{
		return vehicleId;
	}

	public String getAppVersion()
	{
		return appVersion;
	}

	public Preferences fetchImwsUrl()
	{

		// The request wraps the Vehicle_ID, SystemNr and PDA_App_Version node under "Login".
		response = new org.ksoap2.serialization.SoapObject("http://centralwebservice.galdavik.org/", operationName);
		response.addProperty("Login", createResult());

		envelope = new org.ksoap2.serialization.SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);
		envelope.setOutputSoapObject(response);
		
		resultNode = callWebServiceWithDefaultTimeout();

		Preferences imwsParams = null;
		
		if(resultNode != null)
		{
			imwsParams = new Preferences(resultNode);
	
			// Set only when Errors contains an Error; it decides whether the success fields or
			// URL_App are read.
			boolean errorExist = false;
			if(resultNode.hasProperty("Errors"))
			{
				final org.ksoap2.serialization.SoapObject errors = (org.ksoap2.serialization.SoapObject) resultNode.getProperty("Errors");
	
				if(errors.hasProperty("Error"))
				{
					errorExist = true;
	
					final org.ksoap2.serialization.SoapObject error = (org.ksoap2.serialization.SoapObject) errors.getProperty("Error");
	
					populateResult(error, imwsParams);
				}
			}
	
			if(!errorExist)
			{
				if(resultNode.hasProperty("URL_IMWS"))
				{
					imwsParams.setStatus("true");
					
					imwsParams.setName(resultNode.getProperty("URL_IMWS").toString());
	
					final String imwsUrl = resultNode.getProperty("URL_IMWS").toString();
	
					appendTraceLog(logTag, "callServiceAndReturnResult()", "IMWS url:" + imwsUrl + ";Application_Version:" + getAppVersion());
				}
				
				if(resultNode.hasProperty("Parameters"))
				{
					final org.ksoap2.serialization.SoapObject parameters = (org.ksoap2.serialization.SoapObject) resultNode.getProperty("Parameters");
	
					// The entry map is created only when Preferences did not already build one
					// from the reply.
					if (imwsParams.getEntries() == null)
					{
						imwsParams.setEntries(new HashMap<String, String>());
					}
	
					final ArrayList<String> listOfIMWSURL = new ArrayList<String>();
					
					for (int i = 0; i < parameters.getPropertyCount(); i++)
					{
						// The test reads entry i, so only empty entries are skipped.
						// A Name "a" with a Value "b" is stored and also saved as "a:b".
						if (parameters.getProperty(i) instanceof org.ksoap2.serialization.SoapObject && !parameters.getProperty(i).toString().equalsIgnoreCase("anyType{}"))
						{
							final org.ksoap2.serialization.SoapObject parameterNode = (org.ksoap2.serialization.SoapObject) parameters.getProperty(i);
	
							imwsParams.putEntry(parameterNode.getProperty("Name").toString(), parameterNode.getProperty("Value").toString());
	
							listOfIMWSURL.add(parameterNode.getProperty("Name").toString() + ":" + parameterNode.getProperty("Value").toString());
						}
					}
	
					// The list is saved even when every parameter was empty, so an empty list can
					// replace earlier saved URLs.
					Utility.saveImwsUrls(listOfIMWSURL);
				}
			}
	
	
			if (errorExist)
			{
				if(resultNode.hasProperty("URL_App"))
				{
					imwsParams.setStatus("false");
	
					final String appUrl = resultNode.getProperty("URL_App").toString();
	
	
					// An empty URL_App element prints as "anyType{}" and is stored as a null type.
					imwsParams.setType((appUrl.equalsIgnoreCase("anyType{}")) ? null : appUrl);
				}
			}
	
			// When this flag is on, a URL_IMWS in the reply sets status "true" and the name even
			// after an error, overriding the "false" set above.
			if(IntentKeys.FORCE_IMWS_URL)
			{
				if (resultNode.hasProperty("URL_IMWS"))
				{
					imwsParams.setStatus("true");
					imwsParams.setName(resultNode.getProperty("URL_IMWS").toString());
				}
			}
	
			if (response != null)
			{
				LogUtility.logWebserviceDump(logTag, "callServiceAndReturnResult()", response.toString());
			}
	
			if (resultNode != null)
			{
				// Blank lines and all whitespace are stripped from the reply text, so the dump is
				// one unbroken line.
				LogUtility.logWebserviceDump(logTag, "callServiceAndReturnResult()", resultNode.toString().replaceAll("(?m)^[ \t]*\r?\n", "").replaceAll(" ", "")
						.replaceAll("\\n", "").replaceAll("\\s", ""));
			}
		}
		return imwsParams;
	}
}
