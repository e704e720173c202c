/*
 * Commands for the background service, grouped into message, trip state and upload commands.
 * `fromString` turns a command name back into its constant and returns null when no name matches.
 */
package com.galdavik.enums;

/**
 * This enum holds the commands of the Background service
 */
public enum ServiceCommand
{
	// used to load messages
	readMessage, sendMessage, replyMessage,
	// used to indicate state of the trip
	startActivity, stopActivity, startTrip, stopTrip, startPlace, stopPlace, logIn, 
	createProduct, createRetake,
	// used for states upload
	sendCheckOffInfo, sendFiles, sendBufferedCoord, sendTrafficStates,
	sendCrashLogs, SendGenericParameters, sendPlaceComment,sendProductComment,sendRetakeComment, 
	sendQuestionPathInfo, sendPictures, pausePlace, resumePlace;

	/**
	 * Each constant's toString is compared with `equals`, so matching is exact and case-sensitive.
	 * For example, "SendGenericParameters" matches but "sendGenericParameters" returns null. A
	 * null argument throws NullPointerException, because `equals` is called on it.
	 */
	public static ServiceCommand fromString(String strState)
	{
		if (strState.equals(readMessage.toString()))
			return readMessage;
		if (strState.equals(sendMessage.toString()))
			return sendMessage;
		if (strState.equals(replyMessage.toString()))
			return replyMessage;
		if (strState.equals(startActivity.toString()))
			return startActivity;
		if (strState.equals(stopActivity.toString()))
			return stopActivity;
		if (strState.equals(startTrip.toString()))
			return startTrip;
		if (strState.equals(stopTrip.toString()))
			return stopTrip;
		if (strState.equals(startPlace.toString()))
			return startPlace;
		if (strState.equals(stopPlace.toString()))
			return stopPlace;
		if (strState.equals(logIn.toString()))
			return logIn;
		if (strState.equals(createProduct.toString()))
			return createProduct;
		if (strState.equals(createRetake.toString()))
			return createRetake;
		if (strState.equals(sendCheckOffInfo.toString()))
			return sendCheckOffInfo;
		if (strState.equals(sendFiles.toString()))
			return sendFiles;
		// Checked out of declaration order, but names are unique, so at most one test can match.
		if (strState.equals(SendGenericParameters.toString()))
			return SendGenericParameters;
		if (strState.equals(sendBufferedCoord.toString()))
			return sendBufferedCoord;
		if (strState.equals(sendTrafficStates.toString()))
			return sendTrafficStates;
		if (strState.equals(sendCrashLogs.toString()))
			return sendCrashLogs;
		if (strState.equals(sendPlaceComment.toString()))
			return sendPlaceComment;
		if (strState.equals(sendProductComment.toString()))
			return sendProductComment;
		if (strState.equals(sendRetakeComment.toString()))
			return sendRetakeComment;
		if (strState.equals(sendQuestionPathInfo.toString()))
			return sendQuestionPathInfo;
		if (strState.equals(sendPictures.toString()))
			return sendPictures;
		if (strState.equals(pausePlace.toString()))
			return pausePlace;
		if (strState.equals(resumePlace.toString()))
			return resumePlace;
		// Unlike `valueOf`, an unknown name gives null instead of an exception, so callers must
		// handle null.
		return null;
	}
}
