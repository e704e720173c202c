/*
 * Fetches the names of function blocks the server reports as inactive for the current session, and
 * both returns and saves them. The request reuses the session, timestamp and position node also
 * sent by the other callers. The reply's error, if any, is copied into a LabelList. The name list
 * is attached to that LabelList and saved through Utility, whether or not it was filled. A null
 * reply returns null and saves nothing.
 */
package com.galdavik.caller;

import android.util.Log;

import com.galdavik.model.LabelList;
import com.galdavik.model.Response;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.Utility;

import java.util.ArrayList;
import java.util.List;

public class InactiveFunctionBlocksCaller extends BaseWebServiceCaller {
	private org.ksoap2.serialization.SoapObject resultNode;

	/** FOR INFOLOG LOG */
	private String logTag = InactiveFunctionBlocksCaller.class.getSimpleName();

	/** SOAP webmethod name. */
	private String operationName;

	/** Sets the soap webmethod and action. */
	public InactiveFunctionBlocksCaller()
	{
		soapAction = "http://galdavik.org/Get_Inactive_FunctionBlocks";
		operationName = "Get_Inactive_FunctionBlocks";
	}

	@Override
	protected org.ksoap2.serialization.SoapObject createResult()
	{
		final org.ksoap2.serialization.SoapObject body = new org.ksoap2.serialization.SoapObject("http://galdavik.org", operationName);
		body.addProperty("SessionID", getServiceName());
		body.addProperty("PDADateTime", getClientVersion());

		final org.ksoap2.serialization.SoapObject position = new org.ksoap2.serialization.SoapObject("http://galdavik.org", "Position");
		position.addProperty("Longitude", getLongitude());
		position.addProperty("Latitude", getLatitude());
		body.addProperty("Position", position);

		return body;
	}

	public Response fetchInactiveFunctionBlocks()
	{
		// Stays null when the call returns nothing, which is what the method then returns.
		LabelList listOfError = null;

		// Left null on an error reply or when FunctionNames is absent, and passed on in that
		// state.
		List<String> listInactvFnBlk = null;

		response = new org.ksoap2.serialization.SoapObject("http://galdavik.org", operationName);
		response.addProperty("session", createResult());

		envelope = new org.ksoap2.serialization.SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);
		envelope.setOutputSoapObject(response);

		LogUtility.logWebserviceDump(logTag, "callServiceAndReturnResult()", response.toString());

		resultNode = callWebServiceWithDefaultTimeout();

		if(resultNode != null)
		{
			listOfError = new LabelList(resultNode);
	
			boolean errorExist = false;
							
			if (resultNode.hasProperty("Errors"))
			{
				final org.ksoap2.serialization.SoapObject errors = (org.ksoap2.serialization.SoapObject) resultNode.getProperty("Errors");
	
				if (errors.hasProperty("Error"))
				{
					errorExist = true;
	
					final org.ksoap2.serialization.SoapObject error = (org.ksoap2.serialization.SoapObject) errors.getProperty("Error");
					populateResult(error, listOfError);
					Log.e("GetInactvFnctnBlcks", "Error occured while getting blok functions.");
				}
			}
	
			// The function names are read only when no Error was reported.
			if (!errorExist)
			{
	
				if (resultNode.hasProperty("FunctionNames"))
				{
					final org.ksoap2.serialization.SoapObject node = (org.ksoap2.serialization.SoapObject) resultNode.getProperty("FunctionNames");
	
					listInactvFnBlk = new ArrayList<String>();
					final int x = node.getPropertyCount();
					Log.d("InactvFnctnBlck", "received count of InactvFnctnBlcks: " + x);
					for (int i = 0; i < x; i++)
					{
						// Each entry is stored as its toString text, whether it is a primitive
						// value or a nested node.
						final Object tempNode = node.getProperty(i);
						listInactvFnBlk.add(tempNode.toString());
					}
					Log.d("InactvFnctnBlck", "received InactvFnctnBlck from server: " + listInactvFnBlk.toString());
	
				}
			}
	
			// This line is logged on every non-null reply, including ones where names were
			// received.
			Log.d("InactvFnctnBlck", "NOT received InactvFnctnBlck from server: " + "");
	
			// The labels and the saved list get the same value, which can be null.
			listOfError.setLabels(listInactvFnBlk);
	
			// preserve the list of inactive function blocks
			Utility.saveInactiveFunctionBlocks(listInactvFnBlk);
	
			// Writes an empty trace entry that marks the call as done.
			appendTraceLog(InactiveFunctionBlocksCaller.class.getSimpleName(), "callServiceAndReturnResult()", "");
		}
		return listOfError;
	}
}
