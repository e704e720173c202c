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
	 * Holds the reply of the latest call; it is replaced on every fetchActivityList.
	 */
	private org.a.b.i resultNode;

	/** FOR ERROR */
	private boolean hasError = false;

	private String logTag = ActivityListCaller.class.getSimpleName();

	private String operationName;

	/** Sets the soap webmethod and action. */
	public ActivityListCaller()
	{
		soapAction = "http://galdavik.org/Get_ActivityList_V6";
		operationName = "Get_ActivityList_V6";
	}

	/** A treatment code is allowed only when it is a non-zero number. */
	private boolean isAllowedTreatmentCode(final String treatmentCode)
	{
		int isPathApplicable = 0;

		try
		{
			// parseInt does not trim spaces and throws on null, so " 7" and null fall into the
			// catch like "abc". The value stays 0 and the code is refused, while "15" is allowed
			// and "0" is not.
			isPathApplicable = Integer.parseInt(treatmentCode);
		}
		catch (final NumberFormatException e)
		{
			Log.d("GetActivityList Caller", "Not allowing treatment code: " + treatmentCode);
			LogUtility.logInfo(LogUtility.LogType.GENERAL, logTag, "GetActivityList caller invalid treatment code: "
					+ treatmentCode);
		}

		return (isPathApplicable != 0) ? true : false;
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
	 * Sends Get_ActivityList_V6 and turns the reply into a TripBean. Returns null when no reply
	 * arrives. Otherwise the five code lists are always attached, left empty when their section is
	 * absent. Every loop below also tests hasError, so parsing stops once an error has been
	 * recorded.
	 */
	public Response fetchActivityList()
	{
		TripBean listOfActivityList = null;

		final List<TrailerJob> ListOfJobsInfo = new ArrayList<TrailerJob>();

		final List<Delivery> listOfPallets = new ArrayList<Delivery>();

		final List<Delivery> listOfExtraInfoCodes = new ArrayList<Delivery>();

		final List<Delivery> listOfAnomalyCodes = new ArrayList<Delivery>();

		final List<Delivery> listOfFileContentCodes = new ArrayList<Delivery>();

		response = new org.a.b.i("http://galdavik.org", operationName);
		response.b("session", createResult());
		response.b("ActivityVisibleOnOBC", "true");

		envelope = new org.a.b.k(110);
		envelope.a(response);

		LogUtility.logWebserviceDump(logTag, "callServiceAndReturnResult()", response.toString());

		resultNode = callWebServiceWithDefaultTimeout();

		if (resultNode != null)
		{
			// Built before the error check so that populateResult can write the error into it; the
			// caller gets this object back even when the reply reports an error.
			listOfActivityList = new TripBean(resultNode);

			if (resultNode.d("Errors"))
			{
				final org.a.b.i errors = (org.a.b.i) ((org.a.b.i) resultNode.c("Errors"));

				if (errors.d("Error"))
				{
					final org.a.b.i error = (org.a.b.i) ((org.a.b.i) errors.c("Error"));

					populateResult(error, listOfActivityList);
					// Set after populateResult has run. Every later loop then runs zero times, so
					// an error reply yields a TripBean whose lists are all empty.
					hasError = true;

					Log.e("GetActivityList Caller", "error occured");
				}
			}

			/** ACTIVITIES */
			if (resultNode.d("Activities"))
			{
				final org.a.b.i activitiesRes = (org.a.b.i) ((org.a.b.i) resultNode.c("Activities"));

				final org.a.b.i activitiesResponse = (org.a.b.i) activitiesRes.c("ActivityVersionResult_V4");

				final org.a.b.i activities = (org.a.b.i) activitiesResponse.c("Activities");

				/** Check if a version is available */
				if (activitiesResponse.c("Version") != null)
				{
					final String man = activitiesResponse.c("Version").toString();

					LogUtility.logWarning(LogUtility.LogType.GENERAL, "GetActivityListCaller", "callServiceAndReturnResult()",
							"Version:" + man);
					listOfActivityList.setTripTitle(man);

					appendTraceLog(ActivityListCaller.class.getSimpleName(), "callServiceAndReturnResult()", "Version:" + man);
				}
				else
				{
					LogUtility.logWarning(LogUtility.LogType.GENERAL, "GetActivityListCaller", "callServiceAndReturnResult()",
							"version not available");
				}

				// The ID must be numeric, or parseInt throws NumberFormatException out of this
				// method. An activity is kept only when its type is "ACTIVITY" and none of its
				// treatment codes is 15.
				for (int i = 0; i < activities.c_() && !hasError; i++)
				{
					boolean isPathApplicable = true;

					final org.a.b.i innActivity = (org.a.b.i) activities.a_(i);

					final TrailerJob activity = new TrailerJob();

					activity.setJobId(Integer.parseInt(innActivity.c("ID").toString()));
					activity.setJobName(innActivity.c("Name").toString());

					if (innActivity.c("IsPlanning") != null)
					{
						activity.setJobDate(innActivity.c("IsPlanning").toString());
					}

					/* TreatmentCodes */

					if (innActivity.d("TreatmentCodes"))
					{
						final org.a.b.i utgInfo = (org.a.b.i) innActivity.c("TreatmentCodes");

						int count = 0;

						for (; count < utgInfo.c_() && !hasError; count++)
						{
							final org.a.b.i unit = (org.a.b.i) utgInfo.a_(count);
							final String treatmentCode = unit.c("Code").toString();
							// Each allowed code replaces the treatments with a new one-entry list.
							// For codes "3", "0", "7" only "7" remains on the activity.
							if (isAllowedTreatmentCode(treatmentCode))
							{
								final List<Delivery> deliveryInfo = new ArrayList<Delivery>();
								final Delivery delivery = new Delivery();
								delivery.setOrderCode(treatmentCode);
								delivery.setLabel(null);
								deliveryInfo.add(delivery);

								activity.setTreatments(deliveryInfo);
							}
							// Code 15 keeps this activity out of the result (isPathApplicable),
							// but its paths are still searched for template names.
							if (unit.c("Code").toString().equals(String.valueOf(15)))
							{
								isPathApplicable = false;
								if (innActivity.d("PathInfos"))
								{
									final org.a.b.i pathInfo = (org.a.b.i) innActivity.c("PathInfos");

									for (int counter = 0; counter < pathInfo.c_() && !hasError; counter++)
									{
										final org.a.b.i path = (org.a.b.i) pathInfo.a_(counter);

										final List<String> listOfTemplateNames = new ArrayList<String>();

										if (path.d("Answers"))
										{
											final org.a.b.i answers = (org.a.b.i) path.c("Answers");

											for (int iterator = 0; iterator < answers.c_() && !hasError; iterator++)
											{
												final org.a.b.i answer = (org.a.b.i) answers.a_(iterator);

												if (answer.d("TreatmentCodes"))
												{
													final org.a.b.i datatreatmentCode = (org.a.b.i) answer.c("TreatmentCodes");

													for (int i1 = 0; i1 < datatreatmentCode.c_() && !hasError; i1++)
													{

														final org.a.b.i temp = (org.a.b.i) datatreatmentCode.a_(i1);

														// An answer's Value is taken once for every 8000
														// code it carries, so two 8000 codes add the same
														// name twice. An empty Value is never added.
														if (temp.c("Code").toString().equals(String.valueOf(8000))
																&& answer.d("Value"))
														{
															final String name = answer.c("Value").toString();
															if (name.length() > 0)
															{
																listOfTemplateNames.add(name);
															}
														}
													}
												}
											}
										}
										// Set once per path with a fresh list. The notes end up
										// holding only the last path's names, and a later activity
										// with code 15 replaces them again.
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

					if (innActivity.d("PathInfos"))
					{
						int count1 = 0;

						final org.a.b.i paths = (org.a.b.i) innActivity.c("PathInfos");

						final List<Product> listofProducts = new ArrayList<Product>();

						for (; count1 < paths.c_() && !hasError; count1++)
						{
							final org.a.b.i pathInfo = (org.a.b.i) paths.a_(count1);

							final Product path = new Product();

							// The path fields are stored under other names: ID as name, Question
							// as code, Visible as unit and LevelID as category.
							path.setName(pathInfo.c("ID").toString());

							if (pathInfo.d("Question"))
							{
								path.setCode(pathInfo.c("Question").toString());
							}

							if (pathInfo.c("Visible") != null)
							{
								path.setUnit(pathInfo.c("Visible").toString());
							}

							if (pathInfo.d("LevelID"))
							{
								path.setCategory(pathInfo.c("LevelID").toString());
							}

							if (pathInfo.d("Answers"))
							{
								final org.a.b.i answers = (org.a.b.i) pathInfo.c("Answers");

								final List<Notice> listOfComponents = new ArrayList<Notice>();

								int count2 = 0;

								for (; count2 < answers.c_() && !hasError; count2++)
								{
									final org.a.b.i unitBegin = (org.a.b.i) answers.a_(count2);

									final Notice component = new Notice();

									if (unitBegin.d("ID"))
									{
										component.setId(unitBegin.c("ID").toString());
									}

									// A Value whose text is "anyType{}" leaves the component text
									// unset.
									if (unitBegin.d("Value") && !(unitBegin.c("Value").toString().equals("anyType{}")))
									{
										component.setText(unitBegin.c("Value").toString());
									}

									if (unitBegin.d("NextPathSequence"))
									{
										component.setKind(unitBegin.c("NextPathSequence").toString());
									}

									if (unitBegin.d("DataType"))
									{

										final org.a.b.i unitBeginNode = (org.a.b.i) unitBegin.c("DataType");

										final Statistics sender = new Statistics();

										// A tag that is present but null falls back to a default:
										// 0 for Decimals, 5 for Digits and 20 for Length. An
										// absent tag leaves the field unset, and a non-numeric
										// value throws NumberFormatException.
										if (unitBeginNode.d("Decimals"))
										{
											if (unitBeginNode.c("Decimals") != null)
											{
												sender.setDone(Integer.valueOf(unitBeginNode.c("Decimals").toString()));
											}
											else
											{
												sender.setDone(0);
											}
										}

										if (unitBeginNode.d("Digits"))
										{
											sender.setFailed((unitBeginNode.c("Digits") != null) ? Integer.valueOf(unitBeginNode.c(
													"Digits").toString()) : 5);
										}

										if (unitBeginNode.d("Length"))
										{
											sender.setTotal((unitBeginNode.c("Length") != null) ? Integer.valueOf(unitBeginNode.c(
													"Length").toString()) : 20);
										}
										if (unitBeginNode.d("Code"))
										{
											sender.setCode(unitBeginNode.c("Code").toString());
										}

										if (unitBeginNode.d("Description"))
										{
											sender.setMessage(unitBeginNode.c("Description").toString());
										}
										component.setSender(sender);
									}
									if (unitBegin.d("TreatmentCodes"))
									{
										final org.a.b.i treatmentCodes = (org.a.b.i) unitBegin.c("TreatmentCodes");

										for (int counter2 = 0; counter2 < treatmentCodes.c_() && !hasError; counter2++)
										{
											final org.a.b.i unit = (org.a.b.i) treatmentCodes.a_(counter2);
											final String treatmentCode = unit.c("Code").toString();
											// As with activity treatments, only the last allowed
											// code survives as the component's recipients.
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
						// Without PathInfos the job date is cleared, which overrides any
						// IsPlanning value stored above.
						activity.setJobDate((String) null);
					}

					/* RelatedActivities */

					if (innActivity.d("RelatedActivities"))
					{
						// A list whose text is "anyType{}" is skipped. Otherwise every entry's ID
						// must be numeric for parseInt.
						if (!innActivity.c("RelatedActivities").toString().equals("anyType{}"))
						{
							final org.a.b.i relatedActivities = (org.a.b.i) innActivity.c("RelatedActivities");

							final List<SequencedLabel> jobItems = new ArrayList<SequencedLabel>();

							int count3 = 0;

							for (; count3 < relatedActivities.c_() && !hasError; count3++)
							{
								final org.a.b.i innRelatedActivity = (org.a.b.i) relatedActivities.a_(count3);

								final SequencedLabel items = new SequencedLabel();
								items.setSequence(Integer.parseInt(innRelatedActivity.c("ID").toString()));
								items.setLabel(innRelatedActivity.c("Name").toString());
								jobItems.add(items);
							}
							activity.setJobItems(jobItems);
						}
					}

					// Compared case-sensitively. Any other type is logged and dropped, even after
					// it has been fully parsed.
					activity.setJobStatus(innActivity.c("ActivityType").toString());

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

			if (resultNode.d("PalletCodes"))
			{
				final org.a.b.i nodePallets = (org.a.b.i) resultNode.c("PalletCodes");

				int count2 = 0;

				for (; count2 < nodePallets.c_() && !hasError; count2++)
				{
					final org.a.b.i pallets = (org.a.b.i) nodePallets.a_(count2);

					// Entries whose Code reads "anyType{}" are skipped. Code and Description
					// become the order code and label.
					if (!pallets.c("Code").toString().equals("anyType{}"))
					{
						final Delivery delivery = new Delivery();
						delivery.setOrderCode(pallets.c("Code").toString());
						delivery.setLabel(pallets.c("Description").toString());

						if (pallets.d("Levels"))
						{
							final org.a.b.i nodeLevels = (org.a.b.i) pallets.c("Levels");

							List<SendItemType> levelsInfo = new ArrayList<SendItemType>();

							for (int i = 0; i < nodeLevels.c_() && !hasError; i++)
							{
								final org.a.b.j nodeLevel = (org.a.b.j) nodeLevels.a_(i);
								SendItemType level = null;

								// Levels are matched against the toString of PLACE, JOB and
								// PRODUCT. Any other value is ignored.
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
							// A list in which no level was recognised is stored as null, not as an
							// empty list. When Levels is absent, setItems is never called.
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

			if (resultNode.d("ExtraInfoCodes"))
			{
				final org.a.b.i nodeExtraInfoItems = (org.a.b.i) resultNode.c("ExtraInfoCodes");

				int count2 = 0;

				for (; count2 < nodeExtraInfoItems.c_() && !hasError; count2++)
				{
					final org.a.b.i extraInfoItem = (org.a.b.i) nodeExtraInfoItems.a_(count2);

					// Unlike the other sections, this compares "anyType{}" ignoring case.
					if (!extraInfoItem.c("Code").toString().equalsIgnoreCase("anyType{}"))
					{
						final Delivery delivery = new Delivery();
						delivery.setOrderCode(extraInfoItem.c("Code").toString());
						delivery.setLabel(extraInfoItem.c("Description").toString());

						if (extraInfoItem.d("Levels"))
						{
							final org.a.b.i nodeLevels = (org.a.b.i) extraInfoItem.c("Levels");

							List<SendItemType> levelsInfo = new ArrayList<SendItemType>();
							for (int i = 0; i < nodeLevels.c_() && !hasError; i++)
							{
								final org.a.b.j nodeLevel = (org.a.b.j) nodeLevels.a_(i);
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

			if (resultNode.d("AnomalyCodes"))
			{
				final org.a.b.i nodeAnomalyItems = (org.a.b.i) resultNode.c("AnomalyCodes");

				int count2 = 0;

				for (; count2 < nodeAnomalyItems.c_() && !hasError; count2++)
				{
					final org.a.b.i anomalyItem = (org.a.b.i) nodeAnomalyItems.a_(count2);

					if (!anomalyItem.c("Code").toString().equals("anyType{}"))
					{
						final Delivery delivery = new Delivery();
						delivery.setOrderCode(anomalyItem.c("Code").toString());
						delivery.setLabel(anomalyItem.c("Description").toString());

						if (anomalyItem.d("Levels"))
						{
							final org.a.b.i nodeLevels = (org.a.b.i) anomalyItem.c("Levels");

							List<SendItemType> levelsInfo = new ArrayList<SendItemType>();
							for (int i = 0; i < nodeLevels.c_() && !hasError; i++)
							{
								final org.a.b.j nodeLevel = (org.a.b.j) nodeLevels.a_(i);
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

			if (resultNode.d("FileContentCodes"))
			{
				final org.a.b.i nodeFileContents = (org.a.b.i) resultNode.c("FileContentCodes");

				int count2 = 0;

				for (; count2 < nodeFileContents.c_() && !hasError; count2++)
				{
					final org.a.b.i fileContentItem = (org.a.b.i) nodeFileContents.a_(count2);

					// File content codes have no Levels; only the code and label are kept.
					if (!fileContentItem.c("Code").toString().equals("anyType{}"))
					{
						final Delivery delivery = new Delivery();
						delivery.setOrderCode(fileContentItem.c("Code").toString());
						delivery.setLabel(fileContentItem.c("Description").toString());

						listOfFileContentCodes.add(delivery);
					}
				}
				Log.d("GetActivityList Caller", "FileContentCodes count:" + count2);
			}
		}

		// Non-null exactly when a reply arrived. The lists are stored under other names: anomaly
		// codes as loads, extra info as deliveries, pallets as pickups, activities as orders and
		// file contents as unloads.
		if (listOfActivityList != null)
		{
			listOfActivityList.setLoads(listOfAnomalyCodes);
			listOfActivityList.setDeliveries(listOfExtraInfoCodes);
			listOfActivityList.setPickups(listOfPallets);
			listOfActivityList.setOrders(ListOfJobsInfo);
			listOfActivityList.setUnloads(listOfFileContentCodes);
		}

		return listOfActivityList;
	}
}
