/*
 * Uploads a log request in the background through a backoff-capable sender and logs on the UI
 * thread whether the server accepted it. Any failure, and an invalid request, yields a null
 * response, which is logged as not sent.
 */
package com.galdavik.service2;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.galdavik.exception.CodedException;
import com.galdavik.exception.ServiceException;
import com.galdavik.model.LogRequest;
import com.galdavik.model.Response;
import com.galdavik.task.SendDataUsageLogTask;
import com.galdavik.utility.LogUtility;

/**
 * Class to act as an Async task and send log data to server
 * 
 * @see AsyncTask
 *
 */
public class SendLogDataTask extends AsyncTask<Void, Void, Response> 
{
	private Context context;
	LogRequest logData;
	private final String tag="SendLogDataToServerAsyncTask";
	public SendLogDataTask(LogRequest logToUpload, Context context) 
	{
		this.context = context;
		this.logData=logToUpload;
		Log.d(tag, "constructor called.");
	}

	@Override
	protected Response doInBackground(Void... params) 
	{
		// Invalid data is never sent; the task then returns null without logging an error. logData
		// must be non-null, as it is dereferenced here.
		if(logData.isValid()){
			try {
				return new SendDataUsageLogTask(context, this.logData).performActionWithBackoff();
			} catch (CodedException e) {
				e.printStackTrace();
				LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, tag, "doInBackground(Void... params)", e.getMessage());
			} catch (ServiceException e) {
				e.printStackTrace();
				LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, tag, "doInBackground(Void... params)", e.getMessage());
			} catch (Exception e) {
				// Every exception path only logs and falls through to the null return, so
				// handleResponse sees null and never the cause.
				e.printStackTrace();
				LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, tag, "doInBackground(Void... params)", e.getMessage());
			}
		}
		
		return null;

	}

	/**
	 * Logs whether the log data reached the server.
	 * @param param : Response object from Background task
	 */
	protected void handleResponse(Response param)
	{
		// A null response means nothing was sent and is reported as false.
		if(param != null){
			Log.d(tag, "Log Data sent to server : "+param.isSuccess());
		}
		else{
			Log.d(tag, "Log Data sent to server : "+false);
		}
		
	}

	@Override
	protected void onPostExecute(Response param) {
		handleResponse(param);
	}

	@Override
	protected void onPreExecute() {

		Log.d(tag, " started.");
	}

}
