package com.galdavik.caller;

import android.util.Log;

import com.galdavik.model.LabelList;
import com.galdavik.model.Response;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.Utility;

import java.util.ArrayList;
import java.util.List;

public class InactiveFunctionBlocksCaller extends BaseWebServiceCaller {
	private org.a.b.i resultNode;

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
	protected org.a.b.i createResult()
	{
		final org.a.b.i body = new org.a.b.i("http://galdavik.org", operationName);
		body.b("SessionID", getServiceName());
		body.b("PDADateTime", getClientVersion());

		final org.a.b.i position = new org.a.b.i("http://galdavik.org", "Position");
		position.b("Longitude", getLongitude());
		position.b("Latitude", getLatitude());
		body.b("Position", position);

		return body;
	}

	/**
	 * Returns null when no reply arrives. On an error, or when FunctionNames is absent, both the
	 * labels and the saved list are null.
	 */
	public Response fetchInactiveFunctionBlocks()
	{
		LabelList listOfError = null;

		List<String> listInactvFnBlk = null;

		response = new org.a.b.i("http://galdavik.org", operationName);
		response.b("session", createResult());

		envelope = new org.a.b.k(110);
		envelope.a(response);

		LogUtility.logWebserviceDump(logTag, "callServiceAndReturnResult()", response.toString());

		resultNode = callWebServiceWithDefaultTimeout();

		if(resultNode != null)
		{
			// Created before the error check so that populateResult can record the error in it.
			listOfError = new LabelList(resultNode);
	
			boolean errorExist = false;
							
			if (resultNode.d("Errors"))
			{
				final org.a.b.i errors = (org.a.b.i) resultNode.c("Errors");
	
				if (errors.d("Error"))
				{
					errorExist = true;
	
					final org.a.b.i error = (org.a.b.i) errors.c("Error");
					populateResult(error, listOfError);
					Log.e("GetInactvFnctnBlcks", "Error occured while getting blok functions.");
				}
			}
	
			if (!errorExist)
			{
	
				if (resultNode.d("FunctionNames"))
				{
					final org.a.b.i node = (org.a.b.i) resultNode.c("FunctionNames");
	
					listInactvFnBlk = new ArrayList<String>();
					// Each entry is kept as its toString text, in reply order.
					final int x = node.c_();
					Log.d("InactvFnctnBlck", "received count of InactvFnctnBlcks: " + x);
					for (int i = 0; i < x; i++)
					{
						final Object tempNode = node.a_(i);
						listInactvFnBlk.add(tempNode.toString());
					}
					Log.d("InactvFnctnBlck", "received InactvFnctnBlck from server: " + listInactvFnBlk.toString());
	
				}
			}
	
			Log.d("InactvFnctnBlck", "NOT received InactvFnctnBlck from server: " + "");
	
			// May be null here, and the same value is then saved below, so readers of either must
			// accept null.
			listOfError.setLabels(listInactvFnBlk);
	
			// preserve the list of inactive function blocks
			Utility.saveInactiveFunctionBlocks(listInactvFnBlk);
	
			appendTraceLog(InactiveFunctionBlocksCaller.class.getSimpleName(), "callServiceAndReturnResult()", "");
		}
		return listOfError;
	}
}
