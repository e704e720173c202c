/*
 * Asks the activity-list web service for the session's activities and reference codes, and turns
 * the SOAP reply into a TripBean. fetchActivityList builds the request around createResult and
 * sends it through the inherited call helper. It then walks the reply in a fixed order: errors,
 * then Activities with their treatment codes, paths, answers and related activities, then the
 * pallet, extra-info, anomaly and file-content code lists. The hasError flag is reset at the start
 * of each fetch and set when the reply carries an Error; every parsing loop checks it, so an error
 * reply still returns a TripBean but with empty lists. A null reply makes the fetch return null.
 */
package com.galdavik.caller;

import android.util.Log;

import com.galdavik.enums.SendItemType;
import com.galdavik.model.Delivery;
import com.galdavik.model.Notice;
import com.galdavik.model.Product;
import com.galdavik.model.Response;
import com.galdavik.model.SequencedLabel;
import com.galdavik.model.Statistics;
import com.galdavik.model.TrailerJob;
import com.galdavik.model.TripBean;
import com.galdavik.utility.LogUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * This class calls a web service, and provides the input
 * 
 */
public class ActivityListCaller extends BaseWebServiceCaller
{
	/**
	 * Reply node from the last call; it is overwritten by each fetchActivityList.
	 */
	private org.ksoap2.serialization.SoapObject resultNode;

	/** FOR ERROR */
	private boolean hasError = false;

	/**
	 * Tag for the LogUtility info entry written when a treatment code fails to parse.
	 */
	private String logTag = ActivityListCaller.class.getSimpleName();

	/**
	 * Used both as the outer request element name and as the name of the session node built in
	 * createResult.
	 */
	private String operationName;

	/** Sets the soap webmethod and action. */
	public ActivityListCaller()
	{
		// soapAction is an inherited field; it is set here so every call made through this
		// instance targets the same web method.
		soapAction = "http://galdavik.org/Get_ActivityList_V6";
		operationName = "Get_ActivityList_V6";
	}

	/** A treatment code is allowed only when it is a non-zero number. */
	private boolean isAllowedTreatmentCode(final String treatmentCode)
	{
		// Starting at 0 makes a code that fails to parse count as not allowed. For example, "ABC"
		// logs and returns false, "0" returns false, and "12" returns true.
		int isPathApplicable = 0;

		try
		{
			isPathApplicable = Integer.parseInt(treatmentCode);
		}
		catch (final NumberFormatException e)
		{
			Log.d("GetActivityList Caller", "Not allowing treatment code: " + treatmentCode);
			LogUtility.logInfo(LogUtility.LogType.GENERAL, logTag, "GetActivityList caller invalid treatment code: "
					+ treatmentCode);
		}

		// Negative numbers are allowed too, since only zero is rejected.
		return (isPathApplicable != 0) ? true : false;
	}

	/**
	 * Builds the session node shared by the request: SessionID from getServiceName, PDADateTime
	 * from getClientVersion, and a nested Position node carrying longitude and latitude from the
	 * inherited getters.
	 */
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

	/**
	 * Returns a TripBean, which must be a Response subtype for this to compile. A numeric ID or
	 * Decimals/Digits/Length value that fails to parse throws NumberFormatException out of this
	 * method, since none of those parses is caught here.
	 */
	public Response fetchActivityList()
	{
		// Cleared on each call so an error from an earlier fetch does not stop the parsing loops
		// of this one.
		hasError = false;
		TripBean listOfActivityList = null;

		final List<TrailerJob> ListOfJobsInfo = new ArrayList<TrailerJob>();

		final List<Delivery> listOfPallets = new ArrayList<Delivery>();

		final List<Delivery> listOfExtraInfoCodes = new ArrayList<Delivery>();

		final List<Delivery> listOfAnomalyCodes = new ArrayList<Delivery>();

		final List<Delivery> listOfFileContentCodes = new ArrayList<Delivery>();

		// The outer request wraps the session node under "session" and always asks for activities
		// visible on the on-board computer.
		response = new org.ksoap2.serialization.SoapObject("http://galdavik.org", operationName);
		response.addProperty("session", createResult());
		response.addProperty("ActivityVisibleOnOBC", "true");

		// response and envelope are inherited fields that must be set before
		// callWebServiceWithDefaultTimeout, which takes no arguments.
		envelope = new org.ksoap2.serialization.SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);
		envelope.setOutputSoapObject(response);

		LogUtility.logWebserviceDump(logTag, "callServiceAndReturnResult()", response.toString());

		// A null result skips all parsing, so the method returns null instead of a TripBean.
		resultNode = callWebServiceWithDefaultTimeout();

		if (resultNode != null)
		{
			// The TripBean is built from the whole reply before errors are checked, so it exists
			// even when the reply reports an error.
			listOfActivityList = new TripBean(resultNode);

			if (resultNode.hasProperty("Errors"))
			{
				final org.ksoap2.serialization.SoapObject errors = (org.ksoap2.serialization.SoapObject) ((org.ksoap2.serialization.SoapObject) resultNode.getProperty("Errors"));

				if (errors.hasProperty("Error"))
				{
					final org.ksoap2.serialization.SoapObject error = (org.ksoap2.serialization.SoapObject) ((org.ksoap2.serialization.SoapObject) errors.getProperty("Error"));

					// Copies the error details into the TripBean; setting hasError afterwards
					// makes every loop below run zero times.
					populateResult(error, listOfActivityList);
					hasError = true;

					Log.e("GetActivityList Caller", "error occured");
				}
			}

			/** ACTIVITIES */
			if (resultNode.hasProperty("Activities"))
			{
				// The activities sit two levels deep, under Activities, then
				// ActivityVersionResult_V4, then Activities. These casts assume each level is
				// present.
				final org.ksoap2.serialization.SoapObject activitiesRes = (org.ksoap2.serialization.SoapObject) ((org.ksoap2.serialization.SoapObject) resultNode.getProperty("Activities"));

				final org.ksoap2.serialization.SoapObject activitiesResponse = (org.ksoap2.serialization.SoapObject) activitiesRes.getProperty("ActivityVersionResult_V4");

				final org.ksoap2.serialization.SoapObject activities = (org.ksoap2.serialization.SoapObject) activitiesResponse.getProperty("Activities");

				/** Check if a version is available */
				if (activitiesResponse.getProperty("Version") != null)
				{
					final String man = activitiesResponse.getProperty("Version").toString();

					LogUtility.logWarning(LogUtility.LogType.GENERAL, "GetActivityListCaller", "callServiceAndReturnResult()",
							"Version:" + man);
					// The version string is stored as the trip title and also written to the trace
					// log.
					listOfActivityList.setTripTitle(man);

					appendTraceLog(ActivityListCaller.class.getSimpleName(), "callServiceAndReturnResult()", "Version:" + man);
				}
				else
				{
					LogUtility.logWarning(LogUtility.LogType.GENERAL, "GetActivityListCaller", "callServiceAndReturnResult()",
							"version not available");
				}

				for (int i = 0; i < activities.getPropertyCount() && !hasError; i++)
				{
					// Starts true for each activity; only treatment code 15 clears it, which keeps
					// the activity out of the returned job list.
					boolean isPathApplicable = true;

					final org.ksoap2.serialization.SoapObject innActivity = (org.ksoap2.serialization.SoapObject) activities.getProperty(i);

					final TrailerJob activity = new TrailerJob();

					// The activity ID must be numeric. Name and ActivityType are read without a
					// presence check, so they are required as well.
					activity.setJobId(Integer.parseInt(innActivity.getProperty("ID").toString()));
					activity.setJobName(innActivity.getProperty("Name").toString());

					if (innActivity.getProperty("IsPlanning") != null)
					{
						activity.setJobDate(innActivity.getProperty("IsPlanning").toString());
					}

					/* TreatmentCodes */

					if (innActivity.hasProperty("TreatmentCodes"))
					{
						final org.ksoap2.serialization.SoapObject utgInfo = (org.ksoap2.serialization.SoapObject) innActivity.getProperty("TreatmentCodes");

						int count = 0;

						for (; count < utgInfo.getPropertyCount() && !hasError; count++)
						{
							final org.ksoap2.serialization.SoapObject unit = (org.ksoap2.serialization.SoapObject) utgInfo.getProperty(count);
							final String treatmentCode = unit.getProperty("Code").toString();
							// For each allowed code, a fresh one-element Delivery list carrying
							// that code, with no label, is handed to setTreatments.
							if (isAllowedTreatmentCode(treatmentCode))
							{
								final List<Delivery> deliveryInfo = new ArrayList<Delivery>();
								final Delivery delivery = new Delivery();
								delivery.setOrderCode(treatmentCode);
								delivery.setLabel(null);
								deliveryInfo.add(delivery);

								activity.setTreatments(deliveryInfo);
							}
							// Code 15 is compared as the exact string "15". When it matches, the
							// activity is marked not path-applicable and its PathInfos are scanned
							// for template names.
							if (unit.getProperty("Code").toString().equals(String.valueOf(15)))
							{
								isPathApplicable = false;
								if (innActivity.hasProperty("PathInfos"))
								{
									final org.ksoap2.serialization.SoapObject pathInfo = (org.ksoap2.serialization.SoapObject) innActivity.getProperty("PathInfos");

									for (int counter = 0; counter < pathInfo.getPropertyCount() && !hasError; counter++)
									{
										final org.ksoap2.serialization.SoapObject path = (org.ksoap2.serialization.SoapObject) pathInfo.getProperty(counter);

										final List<String> listOfTemplateNames = new ArrayList<String>();

										if (path.hasProperty("Answers"))
										{
											final org.ksoap2.serialization.SoapObject answers = (org.ksoap2.serialization.SoapObject) path.getProperty("Answers");

											for (int iterator = 0; iterator < answers.getPropertyCount() && !hasError; iterator++)
											{
												final org.ksoap2.serialization.SoapObject answer = (org.ksoap2.serialization.SoapObject) answers.getProperty(iterator);

												if (answer.hasProperty("TreatmentCodes"))
												{
													final org.ksoap2.serialization.SoapObject datatreatmentCode = (org.ksoap2.serialization.SoapObject) answer.getProperty("TreatmentCodes");

													for (int i1 = 0; i1 < datatreatmentCode.getPropertyCount() && !hasError; i1++)
													{

														final org.ksoap2.serialization.SoapObject temp = (org.ksoap2.serialization.SoapObject) datatreatmentCode.getProperty(i1);

														// An answer contributes its Value as a template name
														// when any of its own treatment codes is 8000. An
														// empty Value string is not added.
														if (temp.getProperty("Code").toString().equals(String.valueOf(8000))
																&& answer.hasProperty("Value"))
														{
															final String name = answer.getProperty("Value").toString();
															if (name.length() > 0)
															{
																listOfTemplateNames.add(name);
															}
														}
													}
												}
											}
										}
										// setNotes is called once per path, each time with only
										// that path's template names.
										listOfActivityList.setNotes(listOfTemplateNames);

										Log.d("GetActivityList Caller", "Template count : " + listOfTemplateNames.size()
												+ " Template List:" + listOfTemplateNames.toString());
									}
								}
							}
						}
						Log.d("GetActivityList Caller", "TreatmentCodes count:" + count);
					}

					/* Paths */

					if (innActivity.hasProperty("PathInfos"))
					{
						// Counts the paths read, for the log line after the loop.
						int count1 = 0;

						final org.ksoap2.serialization.SoapObject paths = (org.ksoap2.serialization.SoapObject) innActivity.getProperty("PathInfos");

						final List<Product> listofProducts = new ArrayList<Product>();

						for (; count1 < paths.getPropertyCount() && !hasError; count1++)
						{
							final org.ksoap2.serialization.SoapObject pathInfo = (org.ksoap2.serialization.SoapObject) paths.getProperty(count1);

							final Product path = new Product();

							// Each path is stored as a Product: ID becomes the name, Question the
							// code, Visible the unit and LevelID the category.
							path.setName(pathInfo.getProperty("ID").toString());

							if (pathInfo.hasProperty("Question"))
							{
								path.setCode(pathInfo.getProperty("Question").toString());
							}

							if (pathInfo.getProperty("Visible") != null)
							{
								path.setUnit(pathInfo.getProperty("Visible").toString());
							}

							if (pathInfo.hasProperty("LevelID"))
							{
								path.setCategory(pathInfo.getProperty("LevelID").toString());
							}

							if (pathInfo.hasProperty("Answers"))
							{
								final org.ksoap2.serialization.SoapObject answers = (org.ksoap2.serialization.SoapObject) pathInfo.getProperty("Answers");

								// Each answer under the path becomes a Notice in this list, in
								// reply order.
								final List<Notice> listOfComponents = new ArrayList<Notice>();

								int count2 = 0;

								for (; count2 < answers.getPropertyCount() && !hasError; count2++)
								{
									final org.ksoap2.serialization.SoapObject unitBegin = (org.ksoap2.serialization.SoapObject) answers.getProperty(count2);

									final Notice component = new Notice();

									if (unitBegin.hasProperty("ID"))
									{
										component.setId(unitBegin.getProperty("ID").toString());
									}

									// ksoap2 prints an empty element as "anyType{}", so an empty
									// Value leaves the Notice text unset rather than storing that
									// text.
									if (unitBegin.hasProperty("Value") && !(unitBegin.getProperty("Value").toString().equals("anyType{}")))
									{
										component.setText(unitBegin.getProperty("Value").toString());
									}

									if (unitBegin.hasProperty("NextPathSequence"))
									{
										// NextPathSequence, the answer's link to a following path,
										// is kept as the Notice kind.
										component.setKind(unitBegin.getProperty("NextPathSequence").toString());
									}

									if (unitBegin.hasProperty("DataType"))
									{

										final org.ksoap2.serialization.SoapObject unitBeginNode = (org.ksoap2.serialization.SoapObject) unitBegin.getProperty("DataType");

										// The answer's DataType becomes a Statistics: Decimals
										// goes to done, Digits to failed, Length to total, Code to
										// code and Description to message.
										final Statistics sender = new Statistics();

										if (unitBeginNode.hasProperty("Decimals"))
										{
											// A Decimals element that is present but has a null
											// value falls back to 0. An absent element leaves done
											// unset.
											if (unitBeginNode.getProperty("Decimals") != null)
											{
												sender.setDone(Integer.valueOf(unitBeginNode.getProperty("Decimals").toString()));
											}
											else
											{
												sender.setDone(0);
											}
										}

										if (unitBeginNode.hasProperty("Digits"))
										{
											// Digits present with a null value falls back to 5,
											// and Length below falls back to 20. For example, a
											// DataType with an empty Digits element gives failed =
											// 5.
											sender.setFailed((unitBeginNode.getProperty("Digits") != null) ? Integer.valueOf(unitBeginNode.getProperty(
													"Digits").toString()) : 5);
										}

										if (unitBeginNode.hasProperty("Length"))
										{
											sender.setTotal((unitBeginNode.getProperty("Length") != null) ? Integer.valueOf(unitBeginNode.getProperty(
													"Length").toString()) : 20);
										}
										if (unitBeginNode.hasProperty("Code"))
										{
											sender.setCode(unitBeginNode.getProperty("Code").toString());
										}

										if (unitBeginNode.hasProperty("Description"))
										{
											sender.setMessage(unitBeginNode.getProperty("Description").toString());
										}
										component.setSender(sender);
									}
									if (unitBegin.hasProperty("TreatmentCodes"))
									{
										final org.ksoap2.serialization.SoapObject treatmentCodes = (org.ksoap2.serialization.SoapObject) unitBegin.getProperty("TreatmentCodes");

										for (int counter2 = 0; counter2 < treatmentCodes.getPropertyCount() && !hasError; counter2++)
										{
											final org.ksoap2.serialization.SoapObject unit = (org.ksoap2.serialization.SoapObject) treatmentCodes.getProperty(counter2);
											final String treatmentCode = unit.getProperty("Code").toString();
											// Allowed codes on an answer are handed to
											// setRecipients the same way activity codes go to
											// setTreatments, as a fresh one-element Delivery list
											// each time.
											if (isAllowedTreatmentCode(treatmentCode))
											{
												final List<Delivery> deliveryInfo = new ArrayList<Delivery>();
												final Delivery delivery = new Delivery();
												delivery.setOrderCode(treatmentCode);
												delivery.setLabel(null);
												deliveryInfo.add(delivery);

												component.setRecipients(deliveryInfo);
											}
										}
									}

									listOfComponents.add(component);
								}

								path.setComponents(listOfComponents);
							}
							listofProducts.add(path);
						}

						activity.setJobProducts(listofProducts);
						Log.d("GetActivityList Caller", "PathInfo count:" + count1);
					}
					else
					{
						// An activity without PathInfos gets a null job date, which replaces any
						// date taken from IsPlanning above.
						activity.setJobDate((String) null);
					}

					/* RelatedActivities */

					if (innActivity.hasProperty("RelatedActivities"))
					{
						// An empty RelatedActivities element prints as "anyType{}" and is skipped,
						// so setJobItems is not called for it.
						if (!innActivity.getProperty("RelatedActivities").toString().equals("anyType{}"))
						{
							final org.ksoap2.serialization.SoapObject relatedActivities = (org.ksoap2.serialization.SoapObject) innActivity.getProperty("RelatedActivities");

							final List<SequencedLabel> jobItems = new ArrayList<SequencedLabel>();

							int count3 = 0;

							for (; count3 < relatedActivities.getPropertyCount() && !hasError; count3++)
							{
								final org.ksoap2.serialization.SoapObject innRelatedActivity = (org.ksoap2.serialization.SoapObject) relatedActivities.getProperty(count3);

								final SequencedLabel items = new SequencedLabel();
								// Each related activity's numeric ID becomes the sequence and its
								// Name the label.
								items.setSequence(Integer.parseInt(innRelatedActivity.getProperty("ID").toString()));
								items.setLabel(innRelatedActivity.getProperty("Name").toString());
								jobItems.add(items);
							}
							activity.setJobItems(jobItems);
						}
					}

					activity.setJobStatus(innActivity.getProperty("ActivityType").toString());

					// Only activities whose ActivityType is exactly "ACTIVITY" and that did not
					// carry treatment code 15 are returned. Other activities are fully parsed and
					// then only logged.
					if (activity.getJobStatus().equals("ACTIVITY"))
					{
						if (isPathApplicable)
						{
							ListOfJobsInfo.add(activity);
						}
					}
					else
					{
						Log.d("GetActivityList Caller", "Activity of type " + activity.getJobStatus() + " discarded!");
					}
				}
			}

			/* PALLET INFO */

			if (resultNode.hasProperty("PalletCodes"))
			{
				final org.ksoap2.serialization.SoapObject nodePallets = (org.ksoap2.serialization.SoapObject) resultNode.getProperty("PalletCodes");

				int count2 = 0;

				for (; count2 < nodePallets.getPropertyCount() && !hasError; count2++)
				{
					final org.ksoap2.serialization.SoapObject pallets = (org.ksoap2.serialization.SoapObject) nodePallets.getProperty(count2);

					// Entries whose Code is empty are dropped. Description is read without a
					// check, so it must be present on every other entry.
					if (!pallets.getProperty("Code").toString().equals("anyType{}"))
					{
						final Delivery delivery = new Delivery();
						delivery.setOrderCode(pallets.getProperty("Code").toString());
						delivery.setLabel(pallets.getProperty("Description").toString());

						if (pallets.hasProperty("Levels"))
						{
							final org.ksoap2.serialization.SoapObject nodeLevels = (org.ksoap2.serialization.SoapObject) pallets.getProperty("Levels");

							List<SendItemType> levelsInfo = new ArrayList<SendItemType>();

							for (int i = 0; i < nodeLevels.getPropertyCount() && !hasError; i++)
							{
								final org.ksoap2.serialization.SoapPrimitive nodeLevel = (org.ksoap2.serialization.SoapPrimitive) nodeLevels.getProperty(i);
								SendItemType level = null;

								// Each level text is matched against the toString of PLACE, JOB
								// and PRODUCT; anything else is skipped. For example, levels "JOB"
								// and "XYZ" give [JOB].
								if (nodeLevel.toString().equals(SendItemType.PLACE.toString()))
								{
									level = SendItemType.PLACE;
								}
								else if (nodeLevel.toString().equals(SendItemType.JOB.toString()))
								{
									level = SendItemType.JOB;
								}
								else if (nodeLevel.toString().equals(SendItemType.PRODUCT.toString()))
								{
									level = SendItemType.PRODUCT;
								}

								else
								{
									continue;
								}

								levelsInfo.add(level);

							}
							// When no level matches, null is stored instead of an empty list, so
							// setItems sees null both for unknown-only levels and for an empty
							// Levels element.
							if (levelsInfo.isEmpty())
							{
								levelsInfo = null;
							}
							delivery.setItems(levelsInfo);
						}

						listOfPallets.add(delivery);
					}
				}
				Log.d("GetActivityList Caller", "PalletCodes count:" + count2);
			}

			if (resultNode.hasProperty("ExtraInfoCodes"))
			{
				final org.ksoap2.serialization.SoapObject nodeExtraInfoItems = (org.ksoap2.serialization.SoapObject) resultNode.getProperty("ExtraInfoCodes");

				int count2 = 0;

				for (; count2 < nodeExtraInfoItems.getPropertyCount() && !hasError; count2++)
				{
					final org.ksoap2.serialization.SoapObject extraInfoItem = (org.ksoap2.serialization.SoapObject) nodeExtraInfoItems.getProperty(count2);

					// Unlike the other code lists, the empty-element check here ignores case. The
					// level handling that follows matches the pallet codes.
					if (!extraInfoItem.getProperty("Code").toString().equalsIgnoreCase("anyType{}"))
					{
						final Delivery delivery = new Delivery();
						delivery.setOrderCode(extraInfoItem.getProperty("Code").toString());
						delivery.setLabel(extraInfoItem.getProperty("Description").toString());

						if (extraInfoItem.hasProperty("Levels"))
						{
							final org.ksoap2.serialization.SoapObject nodeLevels = (org.ksoap2.serialization.SoapObject) extraInfoItem.getProperty("Levels");

							List<SendItemType> levelsInfo = new ArrayList<SendItemType>();
							for (int i = 0; i < nodeLevels.getPropertyCount() && !hasError; i++)
							{
								final org.ksoap2.serialization.SoapPrimitive nodeLevel = (org.ksoap2.serialization.SoapPrimitive) nodeLevels.getProperty(i);
								SendItemType level = null;

								if (nodeLevel.toString().equals(SendItemType.PLACE.toString()))
								{
									level = SendItemType.PLACE;
								}
								else if (nodeLevel.toString().equals(SendItemType.JOB.toString()))
								{
									level = SendItemType.JOB;
								}
								else if (nodeLevel.toString().equals(SendItemType.PRODUCT.toString()))
								{
									level = SendItemType.PRODUCT;
								}

								else
								{
									continue;
								}

								levelsInfo.add(level);

							}
							if (levelsInfo.isEmpty())
							{
								levelsInfo = null;
							}
							delivery.setItems(levelsInfo);
						}

						listOfExtraInfoCodes.add(delivery);
					}
				}
				Log.d("GetActivityList Caller", "ExtraInfoCodes count:" + count2);
			}

			if (resultNode.hasProperty("AnomalyCodes"))
			{
				final org.ksoap2.serialization.SoapObject nodeAnomalyItems = (org.ksoap2.serialization.SoapObject) resultNode.getProperty("AnomalyCodes");

				int count2 = 0;

				for (; count2 < nodeAnomalyItems.getPropertyCount() && !hasError; count2++)
				{
					final org.ksoap2.serialization.SoapObject anomalyItem = (org.ksoap2.serialization.SoapObject) nodeAnomalyItems.getProperty(count2);

					// Anomaly codes follow the same rules as pallet codes: empty codes are dropped
					// and level texts are mapped, or become null when none match.
					if (!anomalyItem.getProperty("Code").toString().equals("anyType{}"))
					{
						final Delivery delivery = new Delivery();
						delivery.setOrderCode(anomalyItem.getProperty("Code").toString());
						delivery.setLabel(anomalyItem.getProperty("Description").toString());

						if (anomalyItem.hasProperty("Levels"))
						{
							final org.ksoap2.serialization.SoapObject nodeLevels = (org.ksoap2.serialization.SoapObject) anomalyItem.getProperty("Levels");

							List<SendItemType> levelsInfo = new ArrayList<SendItemType>();
							for (int i = 0; i < nodeLevels.getPropertyCount() && !hasError; i++)
							{
								final org.ksoap2.serialization.SoapPrimitive nodeLevel = (org.ksoap2.serialization.SoapPrimitive) nodeLevels.getProperty(i);
								SendItemType level = null;

								if (nodeLevel.toString().equals(SendItemType.PLACE.toString()))
								{
									level = SendItemType.PLACE;
								}
								else if (nodeLevel.toString().equals(SendItemType.JOB.toString()))
								{
									level = SendItemType.JOB;
								}
								else if (nodeLevel.toString().equals(SendItemType.PRODUCT.toString()))
								{
									level = SendItemType.PRODUCT;
								}

								else
								{
									continue;
								}

								levelsInfo.add(level);

							}
							if (levelsInfo.isEmpty())
							{
								levelsInfo = null;
							}
							delivery.setItems(levelsInfo);
						}
						listOfAnomalyCodes.add(delivery);
					}
				}

				Log.d("GetActivityList Caller", "AnomalyCodes count:" + count2);
			}

			if (resultNode.hasProperty("FileContentCodes"))
			{
				final org.ksoap2.serialization.SoapObject nodeFileContents = (org.ksoap2.serialization.SoapObject) resultNode.getProperty("FileContentCodes");

				int count2 = 0;

				for (; count2 < nodeFileContents.getPropertyCount() && !hasError; count2++)
				{
					final org.ksoap2.serialization.SoapObject fileContentItem = (org.ksoap2.serialization.SoapObject) nodeFileContents.getProperty(count2);

					// File-content codes keep only code and description; any Levels element is not
					// read.
					if (!fileContentItem.getProperty("Code").toString().equals("anyType{}"))
					{
						final Delivery delivery = new Delivery();
						delivery.setOrderCode(fileContentItem.getProperty("Code").toString());
						delivery.setLabel(fileContentItem.getProperty("Description").toString());

						listOfFileContentCodes.add(delivery);
					}
				}
				Log.d("GetActivityList Caller", "FileContentCodes count:" + count2);
			}
		}

		// The TripBean is null only when the call returned nothing. Otherwise all five lists are
		// attached, even when empty.
		if (listOfActivityList != null)
		{
			// The setter names do not match the list contents: anomaly codes go to loads,
			// extra-info codes to deliveries, pallet codes to pickups, activities to orders and
			// file-content codes to unloads.
			listOfActivityList.setLoads(listOfAnomalyCodes);
			listOfActivityList.setDeliveries(listOfExtraInfoCodes);
			listOfActivityList.setPickups(listOfPallets);
			listOfActivityList.setOrders(ListOfJobsInfo);
			listOfActivityList.setUnloads(listOfFileContentCodes);
		}

		return listOfActivityList;
	}
}
