/*
 * Requests the driver's planning from a SOAP service and turns the reply into a TripList.
 * fetchPlanning builds the request from createResult and buildPlanningInfo, calls the service,
 * then walks the reply from the top down: trips hold places, places hold jobs or products, and
 * jobs hold products. Each level parses its comment against configurations taken from its parent,
 * so a trip's settings shape its places, and a place's settings shape its jobs and products. All
 * parsers share maxModificationId, which fetchPlanning seeds before they run, and changedCount.
 * setLastKnownModificationId must be called before fetchPlanning to make it an incremental fetch.
 */
package com.galdavik.caller;

import android.text.TextUtils;
import android.util.Log;

import com.galdavik.config2.Configuration205;
import com.galdavik.config2.Configuration2;
import com.galdavik.config2.ConfigurationManager;
import com.galdavik.config2.DialogUtils;
import com.galdavik.config2.LegacyConfiguration;
import com.galdavik.constants.IntentKeys;
import com.galdavik.enums.ItemFilter;
import com.galdavik.enums.SendItemType;
import com.galdavik.model.Job;
import com.galdavik.model.Place;
import com.galdavik.model.Product2;
import com.galdavik.model.TripItem;
import com.galdavik.model.TripList;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.Utility;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds one planning request and the running totals its parse produces. fetchPlanning is the entry
 * point that drives the private parsers below.
 */
public class TripCaller extends BaseWebServiceCaller {
    private final String logTag4 = "TripCaller";
    /**
     * Raw reply of the latest fetchPlanning call, or null when the service call returned nothing.
     */
    private SoapObject planningResponse;
    /**
     * Sent as lastKnownModificationID. Null means a full fetch, during which cancelled trips,
     * places, jobs and products are dropped. A non-null value keeps them, so their status reaches
     * the result.
     */
    private Long lastKnownModificationId;
    /**
     * Highest ModificationID seen so far in the reply. Every parser compares against it by
     * unboxing, so fetchPlanning must set it to a non-null value before any of them runs.
     */
    private Long maxModificationId;
    /**
     * Used as the element name of the request, the session object and the planning info, so all
     * three carry the same name.
     */
    private String methodName;
    /**
     * Counts trips, places, jobs and products whose status is NEW or UPDATE. It is set to 0 only
     * at construction.
     */
    private int changedCount = 0;


    /**
     * Sets the SOAP action and the element name that createResult, fetchPlanning and
     * buildPlanningInfo use for the Get_Planning_v3 operation.
     */
    public TripCaller() {
        super();
        this.soapAction = "http://planning.example/Get_Planning_v3";
        methodName = "Get_Planning_v3";

    }

    /**
     * Reads the Jobs child of one place result into Job objects, or returns null when Jobs is
     * absent or empty. Each job's Comment becomes its driver id. That id is parsed against the
     * place's three configurations to fill the job's status, category and mode, and the job's
     * products are then parsed against its category. Jobs that DialogUtils does not block are also
     * added to the place through addDocument, while each job that is not skipped goes into the
     * returned list.
     */
    private List<Job> parseJobs2(SoapObject placeResult, Place place) {

        List<Job> jobList = null;
        Job job;
        // ksoap2 renders an element with no children as the text anyType{}, so this test treats an
        // empty Jobs element like a missing one.
        if (placeResult.hasProperty("Jobs") && !placeResult.getProperty("Jobs").toString().equalsIgnoreCase("anyType{}")) {
            SoapObject jobs = (SoapObject) placeResult.getProperty("Jobs");
            jobList = new ArrayList<>();
            for (int i = 0; i < jobs.getPropertyCount(); i++) {
                job = new Job();
                // This tests whether the Jobs container has any non-empty JobResult_v3 child, not
                // whether child i is one. Child i is then read by index.
                if (jobs.hasProperty("JobResult_v3") && !jobs.getProperty("JobResult_v3").toString().equalsIgnoreCase("anyType{}")) {
                    SoapObject jobInfo = (SoapObject) jobs.getProperty(i);
                    // The running maximum is raised before the cancelled check, so a job that is
                    // skipped still counts. With a current maximum of 40, a ModificationID of 52
                    // makes it 52, while 38 leaves it at 40.
                    maxModificationId = Long.parseLong(jobInfo.getProperty("ModificationID").toString()) > maxModificationId ? Long.parseLong(jobInfo.getProperty("ModificationID").toString()) : maxModificationId;
                    // On a full fetch (no last known id), a CANCELLED job is skipped entirely: it
                    // is not counted, parsed, or added to the place or the list.
                    if (getLastKnownModificationId() == null && jobInfo.getProperty("ItemStatus").toString().equalsIgnoreCase("CANCELLED")) {

                    } else {
                        // The status is set here so the NEW/UPDATE count can read getJobType. The
                        // same element is read again further down.
                        job.setJobType(jobInfo.getProperty("ItemStatus").toString());
                        if (job.getJobType() == ItemFilter.NEW || job.getJobType() == ItemFilter.UPDATE) {
                            changedCount++;
                        }
                        // A missing or empty Comment element becomes an empty driver id. Otherwise
                        // the trimmed text is used.
                        job.setDriverId(!jobInfo.hasProperty("Comment") || jobInfo.getProperty("Comment").toString().equalsIgnoreCase("anyType{}") ? "" : jobInfo.getProperty("Comment").toString().trim());
                        try {
                            // The job's status comes from the place's signature helper and the
                            // driver id. When place is null, null is passed in place of the
                            // helper.
                            LegacyConfiguration config = ConfigurationManager.getInstance().parseConfiguration(place != null ? place.getSignatureHelper() : null, job.getDriverId());
                            job.setStatus(config);
                            // The job is attached to the place only when DialogUtils does not
                            // block it for this configuration, but it still goes into the returned
                            // list. A failure in either call is logged, and the job keeps whatever
                            // was set before it.
                            if(!DialogUtils.shouldBlock(place != null ? place.getSignatureHelper() : null, config))
                                place.addDocument(job);
                        } catch (Exception e) {
                            LogUtility.logError(LogUtility.LogType.GENERAL, logTag4, "parseJobs()" + e);
                            LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, logTag4, "parseJobs(SoapObject placeResult, PlaceBean placeBean)", e.getMessage());
                        }
                        try {
                            // Category comes from the place's photo source and mode from its scan
                            // helper, both read with the driver id. Category is later passed to
                            // parseProducts2 as the configuration for this job's products.
                            job.setCategory(ConfigurationManager.getInstance().parseConfiguration(place.getPhotoSource(), job.getDriverId()));
                            job.setMode(ConfigurationManager.getInstance().parseConfiguration(place != null ? place.getScanHelper() : null, job.getDriverId()));

                        } catch (Exception e) {
                            LogUtility.logError(LogUtility.LogType.GENERAL, logTag4, "parseJobs()" + e);
                        }


                        // Set sequence for job
                        if (jobInfo.hasProperty("CustomNr") && jobInfo.getProperty("CustomNr") != null) {
                            job.setSequence(Integer.valueOf(jobInfo.getProperty("CustomNr").toString()));
                        }

                        // Set job display
                        if (jobInfo.getProperty("DriverDisplay") != null) {
                            job.setVehicleId(jobInfo.getProperty("DriverDisplay").toString().trim());
                        } else {
                            Log.d(logTag4, "DriverDisplay is NULL");
                            job.setVehicleId(null);
                        }

                        // Set job status here
                        if (jobInfo.getProperty("ItemStatus") != null) {
                            job.setJobType(jobInfo.getProperty("ItemStatus").toString());
                        } else {
                            Log.d(logTag4, "ItemStatus is NULL");
                            job.setJobType(null);
                        }

                        // Set job id
                        if (jobInfo.getProperty("JobId") != null) {
                            job.setJobId(jobInfo.getProperty("JobId").toString());
                        } else {
                            Log.d(logTag4, "JobId is NULL");
                            job.setJobId(null);
                        }

                        // Set job source id
                        if (jobInfo.getProperty("ModificationID") != null) {
                            // ModificationID is stored as the job's timestamp. The same value
                            // already fed the running maximum above.
                            job.setTimestamp(Long.valueOf(jobInfo.getProperty("ModificationID").toString()));
                        } else {
                            Log.d(logTag4, "ModificationID is NULL");
                            job.setTimestamp(null);
                        }

                        // Set Job order sequence
                        if (jobInfo.getProperty("OrderSeq") != null) {
                            job.setId(Integer.valueOf(jobInfo.getProperty("OrderSeq").toString()));
                        } else {
                            Log.d(logTag4, "OrderSeq is NULL");
                            job.setId(null);
                        }

                        // Products are tagged as JOB items and grouped under the job id. Their
                        // configuration comes from the category set above, so this step must
                        // follow it.
                        List<Product2> itemList = parseProducts2(jobInfo, SendItemType.JOB, job.getJobId(), job.getCategory());
                        job.setItems(itemList);
                        // Count is the number of parsed products, and 0 when parseProducts2
                        // returned null or an empty list.
                        job.setCount(job.getItems() != null && !job.getItems().isEmpty() ? job.getItems().size() : 0);
                        jobList.add(job);

                    }
                }
            }

        }

        // Null when the place has no Jobs content. An empty list when the container is present but
        // no job was kept.
        return jobList;
    }


    /**
     * Turns the Places child of a trip result, or of the reply itself, into Place objects. The
     * caller must first check that Places is present and not empty, because it is cast without a
     * check. Each place's Comment is parsed against the trip's schedule, order and info, giving
     * the signature helper, scan helper and photo source that parseJobs2 and parseProducts2 then
     * use. tripItem is null for places listed directly on the reply, and then null is passed
     * wherever a trip configuration would go.
     */
    private List<Place> parsePlaces2(SoapObject soapObject, TripItem tripItem) {
        Log.i(logTag4, "parsePlaces()" + "--starts");
        Place place = null;
        SoapObject places = (SoapObject) soapObject.getProperty("Places");
        List<Place> place_list = new ArrayList();

        int i;
        for (i = 0; i < places.getPropertyCount(); ++i) {
            place = new Place();
            // As in parseJobs2, this checks the container for any non-empty PlaceResult_v3 child,
            // then reads child i by index.
            if (places.hasProperty("PlaceResult_v3") && !places.getProperty("PlaceResult_v3").toString().equalsIgnoreCase("anyType{}")) {
                Log.d(logTag4, "Place count: " + i);
                SoapObject placeResult = (SoapObject) places.getProperty(i);
                // Raised before the cancelled check, so skipped places still count toward the
                // maximum.
                maxModificationId = Long.parseLong(placeResult.getProperty("ModificationID").toString()) > maxModificationId ? Long.parseLong(placeResult.getProperty("ModificationID").toString()) : maxModificationId;
                if (getLastKnownModificationId() == null && placeResult.getProperty("ItemStatus").toString().equalsIgnoreCase("CANCELLED")) {
                    Log.d(logTag4, "item status is cancelled and LastKnwn ID =null");
                } else {
                    //Place order sequence
                    if (placeResult.getProperty("OrderSeq") != null) {
                        place.setId(Integer.parseInt(placeResult.getProperty("OrderSeq").toString()));
                    } else {
                        Log.d(logTag4, "OrderSeq is NULL");
                        place.setId(null);
                    }

                    // Get Place ID
                    if (placeResult.getProperty("PlaceId") != null) {
                        place.setPlaceId(placeResult.getProperty("PlaceId").toString());
                    } else {
                        Log.d(logTag4, "PlaceId is NULL");
                        place.setPlaceId(null);
                    }

                    //Place ExecutionDate
                    if (placeResult.getProperty("ExecutionDate") != null) {
                        place.setPlaceDate(placeResult.getProperty("ExecutionDate").toString());
                    } else {
                        Log.d(logTag4, "ExecutionDate is NULL");
                        place.setPlaceDate(null);
                    }

                    // Set place display name
                    if (placeResult.getProperty("DriverDisplay") != null) {
                        place.setPlaceDisplay(placeResult.getProperty("DriverDisplay").toString().trim());
                    } else {
                        Log.d(logTag4, "DriverDisplay is NULL");
                        place.setPlaceDisplay(null);
                    }

                    // Set place "status"
                    if (placeResult.getProperty("Status") != null) {
                        place.setStatus(placeResult.getProperty("Status").toString());
                    } else {
                        Log.d(logTag4, "Status is NULL");
                        place.setStatus(null);
                    }

                    // Set place source id
                    if (placeResult.getProperty("ModificationID") != null) {
                        place.setSourceId(Long.valueOf(Long.parseLong(placeResult.getProperty("ModificationID").toString())));
                    } else {
                        Log.d(logTag4, "ModificationID is NULL");
                        place.setSourceId(null);
                    }

                    // Set place item status

                    if (placeResult.getProperty("ItemStatus") != null) {
                        place.setItemStatus(placeResult.getProperty("ItemStatus").toString());
                        // Only places whose status type is NEW or UPDATE raise changedCount.
                        if(place.getItemStatusType() == ItemFilter.NEW|| place.getItemStatusType() == ItemFilter.UPDATE){
                            changedCount++;
                        }

                    } else {
                        Log.d(logTag4, "ItemStatus is NULL");
                        place.setItemStatus(null);
                    }

                    // Set place note
                    if (placeResult.hasProperty("Comment") && !placeResult.getProperty("Comment").toString().equalsIgnoreCase("anyType{}")) {
                        String temp = placeResult.getProperty("Comment").toString().trim();
                        // Without braces this guard covers only setSigner. The signer is taken
                        // from the [SBC:...] tag when the trimmed comment is not empty, while
                        // applyComment and the tag reads run for any comment that is present.
                        if(!TextUtils.isEmpty(temp))
                        place.setSigner(extractSbcValue(temp));
                        // The three tag reads below take their text from place.getComment(),
                        // which is read after applyComment, so this order has to stay.
                        place.applyComment(temp);
                        // For a comment holding TEL: 0123 456, the work type becomes 0123, because
                        // extractTagValue keeps only the first word after the tag. A missing tag
                        // gives null.
                        place.setWorkType(extractTagValue(place.getComment(),"TEL:"));
                        place.setSignatureName(extractTagValue(place.getComment(),"URL:"));
                        place.setReference(extractTagValue(place.getComment(),"WEB:"));
                    } else {
                        // With no comment, the place gets an empty comment and the three tag
                        // values are set to null.
                        place.applyComment("");
                        place.setWorkType(null);
                        place.setSignatureName(null);
                        place.setReference(null);
                    }

                    try {
                        // The place comment is parsed against the trip's schedule and order to
                        // give the signature and scan helpers that parseJobs2 reads. If the first
                        // call throws, the second is skipped and the failure is logged.
                        place.setSignatureHelper(ConfigurationManager.getInstance().parseConfiguration(tripItem != null ? tripItem.getSchedule() : null, place.getComment()));
                        place.setScanHelper(ConfigurationManager.getInstance().parseConfiguration(tripItem != null ? tripItem.getOrder() : null, place.getComment()));

                    } catch (Exception e) {
                        LogUtility.logError(LogUtility.LogType.GENERAL, logTag4, "parsePlaces()" + e);
                    }

                    try {
                        // Photo source is parsed in its own try, so a failure here leaves the two
                        // helpers above in place. It later configures the jobs' categories and the
                        // place's own products.
                        place.setPhotoSource(ConfigurationManager.getInstance().parseConfiguration(tripItem != null ? tripItem.getInfo() : null, place.getComment()));
                    } catch (Exception e) {
                        LogUtility.logError(LogUtility.LogType.GENERAL, logTag4, "parsePlaces()" + e);
                        LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, logTag4, "parsePlaces(SoapObject soapObject, TripsBean tripsBean)", e.getMessage());
                    }

                    // Get the longitude and latitude here
                    if (placeResult.hasProperty("Position") && !placeResult.getProperty("Position").toString().equalsIgnoreCase("anyType{}")) {
                        SoapObject positionInfo = (SoapObject) placeResult.getProperty("Position");
                        if (positionInfo.hasProperty("Longitude") && positionInfo.getProperty("Longitude") != null) {
                            place.setLongitude(Double.valueOf(positionInfo.getProperty("Longitude").toString()));
                        }
                        if (positionInfo.hasProperty("Latitude") && positionInfo.getProperty("Latitude") != null) {
                            place.setLatitude(Double.valueOf(positionInfo.getProperty("Latitude").toString()));
                        }
                    }
                    // Jobs are parsed after all three place configurations are set, because
                    // parseJobs2 reads them from this place. The result may be null.
                    List jobList = parseJobs2(placeResult, place);
                    place.setSignatureList(jobList);

                    // Checks whether jobs exist; if not, the items are taken from the place
                    if (place.getSignatures() != null && !place.getSignatures().isEmpty()) {
                        int totalItemCount = 0;
                        if (place.getSignatures() != null && !place.getSignatures().isEmpty()) {

                            for (Job j : place.getSignatures()) {
                                totalItemCount += j.getCount();
                            }
                        }
                        place.setItemCount(totalItemCount + place.getSignatures().size());
                    } else {
                        // Place products are tagged PLACE, grouped under the place id and
                        // configured from the photo source.
                        List itemList = parseProducts2(placeResult, SendItemType.PLACE, place.getPlaceId(), place.getPhotoSource());
                        place.setPlaceProductsList(itemList);
                        place.setItemCount(place.getPlaceProducts() != null && !place.getPlaceProducts().isEmpty() ? place.getPlaceProducts().size() : 0);
                    }


                    // Set place number and sequence here
                    if (placeResult.hasProperty("Activity") && !placeResult.getProperty("Activity").toString().equalsIgnoreCase("anyType{}")) {
                        SoapObject place_details = (SoapObject) placeResult.getProperty("Activity");

                        // Each pass of this loop reads the same Name and ID children of Activity.
                        // So when Activity has at least one child, the number and sequence are
                        // simply those two values.
                        for (int j1 = 0; j1 < place_details.getPropertyCount(); ++j1) {
                            place.setPlaceNumber(place_details.getProperty("Name").toString());
                            place.setSequence(Integer.parseInt(place_details.getProperty("ID").toString()));
                        }
                    }

                    place_list.add(place);
                }
            }
        }
        // Here i equals the child count of Places, including places that were skipped.
        Log.d(logTag4, "place count:" + i);
        Log.i(logTag4, "parsePlaces()" + "--ends");
        return place_list;
    }

    /**
     * Parses the Products child of a job or place into Product2 objects, or returns null when
     * Products is absent or empty. refId and type record the owner: a job id with JOB, or a place
     * id with PLACE. configBean is the owner's configuration, against which each product's note is
     * parsed. Tags in the note set the scan barcode, the sub-item groups, the scanned flag and the
     * product category.
     */
    private List<Product2> parseProducts2(SoapObject jobInfo, SendItemType type, String refId, Configuration205 configBean) {
        Product2 product = null;
        List item_list = null;
        SoapObject products;
        if (jobInfo.hasProperty("Products") && !jobInfo.getProperty("Products").toString().equalsIgnoreCase("anyType{}")) {
            products = (SoapObject) jobInfo.getProperty("Products");
            item_list = new ArrayList();

            for (int j = 0; j < products.getPropertyCount(); ++j) {
                product = new Product2();
                // Unlike the job and place loops, each child is cast to SoapObject with no name or
                // emptiness check.
                SoapObject itemInfo = (SoapObject) products.getProperty(j);
                // Same running maximum as for trips, places and jobs. It is raised even for a
                // product that is skipped below.
                maxModificationId = Long.parseLong(itemInfo.getProperty("ModificationID").toString()) > maxModificationId ? Long.parseLong(itemInfo.getProperty("ModificationID").toString()) : maxModificationId;
                if (getLastKnownModificationId() == null && itemInfo.getProperty("ItemStatus").toString().equalsIgnoreCase("CANCELLED")) {
                    Log.d(logTag4, "item status is cancelled and LastKnwn ID =null");
                } else {
                    // Get Product Id
                    product.setProductId(itemInfo.getProperty("ProductID").toString());

                    // Get Product name
                    product.setProductName(itemInfo.getProperty("DriverDisplay").toString().trim());

                    // Get product sourceId also known as ModificationID
                    if (itemInfo.getProperty("ModificationID") != null) {
                        product.setRecordTime(Long.valueOf(Long.parseLong(itemInfo.getProperty("ModificationID").toString())));
                    } else {
                        Log.d(logTag4, "ModificationID is NULL");
                        product.setRecordTime(null);
                    }

                    // Get product itemStatus
                    if (itemInfo.getProperty("ItemStatus") != null) {
                        product.setItemStatus(itemInfo.getProperty("ItemStatus").toString());
                    } else {
                        Log.d(logTag4, "ItemStatus is NULL");
                        product.setItemStatus(null);
                    }
                    // This test also runs when ItemStatus was missing, in which case the status
                    // was set to null just before.
                    if(product.getItemStatusType() == ItemFilter.NEW || product.getItemStatusType() == ItemFilter.UPDATE){
                        changedCount++;
                    }
                    String comment = "";
                    // Product Note
                    if (itemInfo.hasProperty("Comment") && !itemInfo.getProperty("Comment").toString().equalsIgnoreCase("anyType{}")) {
                        // The note is stored before extractBc2Value and extractGroups run, because
                        // both read it back from the product rather than from comment.
                        comment = itemInfo.getProperty("Comment").toString().trim();
                        product.setProductNote(comment);
                        product.setScanBarcode(extractBc2Value(product));
                        product.setSubItems(extractGroups(product));
                        // An [MCO] tag marks the product as scanned. The note keeps the full
                        // comment, tag included; the stripped text from removeMcoTag only decides
                        // whether the note is set again.
                        if (!TextUtils.isEmpty(comment) && comment.contains("[MCO]")) {
                            Log.i(IntentKeys.MCO_LOG_TAG, " MCO TAG found " + comment);
                            String updatedComment = removeMcoTag(comment);
                            if (!TextUtils.isEmpty(updatedComment)) {
                                product.setProductNote(comment);
                            }
                            product.setScanned(true);

                            String productName = product.getProductName();
                            if (!TextUtils.isEmpty(productName))
                                product.setProductName(productName);

                        } else {
                            Log.i(IntentKeys.MCO_LOG_TAG, " MCO TAG NOT found " + comment);
                        }

                        // A [PV:...] tag sets the category and marks the product uploaded, but
                        // only when the value inside the brackets is not empty.
                        if (!TextUtils.isEmpty(comment) && comment.contains("[PV:")) {
                            Log.i(IntentKeys.PV_LOG_TAG, " PV TAG found " + comment);
                            String PvValue = extractPvValue(comment);
                            if (!TextUtils.isEmpty(PvValue)) {
                                product.setProductCategory(PvValue);
                                // The category first gets the raw value and is then overwritten
                                // with a numeric or non-numeric marker. For example, [PV:12.5]
                                // gives PV_CATEGORY_NUMERIC and [PV:abc] gives
                                // PV_CATEGORY_NON_NUMERIC.
                                product.setProductCategory(sizeOfZippedData2(PvValue) ? IntentKeys.PV_CATEGORY_NUMERIC : IntentKeys.PV_CATEGORY_NON_NUMERIC);
                                product.setUploaded(true);
                            }
                            product.setProductNote(comment);
                        } else {
                            Log.i(IntentKeys.PV_LOG_TAG, " PV TAG NOT found " + comment);
                        }
                    } else {
                        // With no comment, the note is empty and no tag handling runs, so barcode,
                        // sub-items and the flags are not set here.
                        comment = "";
                        product.setProductNote(comment);
                    }

                    // Set Product its configuration
                    try {
                        // Configuration comes from the owner's configBean and the final note. A
                        // failure is logged, and the product is still added.
                        product.setSourceInfo(ConfigurationManager.getInstance().parseConfiguration(configBean, product.getProductNote()));
                    } catch (Exception e) {
                        LogUtility.logError(LogUtility.LogType.GENERAL, logTag4, "parseProducts()" + e);
                    }

                    // Set product sequence
                    if (itemInfo.getProperty("OrderSeq") != null) {
                        product.setId(Integer.valueOf(itemInfo.getProperty("OrderSeq").toString()));
                    } else {
                        Log.d(logTag4, "OrderSeq is NULL");
                        product.setId(null);
                    }

                    // Set product groupId
                    product.setProductGroup(refId);
                    // Owner id and type come from the arguments, so every product in one call
                    // shares them.
                    product.setStatusReason(type);
                    // Add item to item list
                    item_list.add(product);
                }
            }
        }

        // Null when Products is missing or empty. Otherwise, the products that were not skipped.
        return item_list;
    }

    /**
     * Collects the text of every [ABC:...] tag in the product note, in order. The lazy .*? stops
     * at the first ], so [ABC:x][ABC:y] gives [x, y] rather than one joined value. A note without
     * the tag, or a null note, gives an empty list, never null.
     */
    private List<String> extractGroups(Product2 itemBean) {
        Matcher matcher;
        ArrayList<String> groups = new ArrayList<String>();

        String comment = itemBean.getProductNote() != null ? itemBean.getProductNote() : "";
        String name = itemBean.getProductName() != null ? itemBean.getProductName() : "";

        final String GROUP_START_TAG = "[ABC:";

        if (comment.contains(GROUP_START_TAG)) {
            matcher = Pattern.compile("\\[ABC:(.*?)\\]").matcher(comment);
            String str = "";
            while (matcher.find()) {
                str = matcher.group(1);
                groups.add(str);
                Log.i(logTag4, "GroupStr: " + str);
            }
        }

        return groups;
    }


    /**
     * Returns the third semicolon-separated field of the first [BC2;...] tag, without its quotes,
     * when it is wrapped in single quotes; otherwise it returns null. The note must not be null,
     * because contains is called on it directly.
     */
    private String extractBc2Value(Product2 itemBean) {
        Matcher matcher;

        String comment = itemBean.getProductNote();

        if (comment.contains("BC2")) {
            matcher = Pattern.compile("\\[BC2;(.*?)\\]").matcher(comment);
            String str = "";
            if (matcher.find()) {
                str = matcher.group(1);
                // For [BC2;a;b;'123'], the group is a;b;'123', field 2 is '123', and the result
                // below is 123. A tag with fewer than three fields makes this index throw
                // ArrayIndexOutOfBoundsException.
                str = str.split(";")[2].trim();
                if (str != null && str.length() > 0) {
                    // Both ends must be a quote, so '123 or 123 returns null. The second matcher
                    // only confirms that a quoted run exists; the result is cut from str directly.
                    if (str.startsWith("'") && str.endsWith("'")) {
                        matcher = Pattern.compile("\\'(.*?)\\'").matcher(str);
                        if (matcher.find()) {
                            return str.substring(1, str.length() - 1);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the first word after the first occurrence of tag in comment. It returns null when
     * tag is absent, and an empty string when tag ends the comment. For example, with URL: abc def
     * the result is abc. A line feed, a carriage return or a single space ends the word, but a tab
     * does not. comment must not be null.
     */
    private String extractTagValue(String comment, String tag) {
        String value;
        if (comment.contains(tag)) {
            // all tags handled here are four characters long
            value = comment.substring(comment.indexOf(tag) + 4, comment.length());
            Log.d(logTag4, "Comments contains " + tag);
        } else {
            value = null;
        }
        // only the first word after the tag is kept
        return value != null && !value.equals("") ? value.trim().split("\n|\\\r|\\ ")[0] : value;
    }


    /**
     * Returns true when Double.parseDouble accepts the text, so 12, 12.5, 1e3 and values with
     * surrounding spaces all count as numeric. It returns false on NumberFormatException. Here it
     * is called only with a non-empty PV value.
     */
    public static boolean sizeOfZippedData2(String inputData) {
        try {
            Double.parseDouble(inputData);
            return true;

        } catch (NumberFormatException nfe) {
        }
        return false;
    }

    /**
     * Returns the comment with every [MCO] removed, or null when the tag is absent.
     */
    private String removeMcoTag(String comment) {
        String updatedComment = null;
        if (comment.contains("[MCO]")) {
            // replaceAll takes a regex, so the opening bracket is escaped. A lone ] outside a
            // character class is matched literally.
            updatedComment = comment.replaceAll("\\[MCO]", "");
            Log.i(IntentKeys.MCO_LOG_TAG, " MCO TAG found and removed from Comment : " + updatedComment);
        } else {
            Log.i(IntentKeys.MCO_LOG_TAG, " MCO TAG not found : " + comment);
        }
        return updatedComment;
    }

    /**
     * Returns the text of the first [PV:...] tag, or null when [PV: is absent. If [PV: appears
     * with no closing ], find fails and group throws IllegalStateException.
     */
    private String extractPvValue(String comment) {
        String PvString = null;
        if (comment.contains("[PV:")) {
            Matcher matcher = Pattern.compile("\\[PV:(.*?)\\]").matcher(comment);
            matcher.find();
            PvString = matcher.group(1);
            Log.i(IntentKeys.PV_LOG_TAG, "PV value - " + PvString);
        }

        return PvString;
    }

    /**
     * Same shape as extractPvValue, but for the [SBC:...] tag. It takes the first match only,
     * returns null when the opening is absent, and throws IllegalStateException if the tag is
     * never closed.
     */
    private String extractSbcValue(String comment) {
        String sbcstring = null;
        final String GROUP_START_TAG = "[SBC:";

        if (comment.contains(GROUP_START_TAG)) {
            Matcher matcher = Pattern.compile("\\[SBC:(.*?)\\]").matcher(comment);
            matcher.find();
            sbcstring = matcher.group(1);
            Log.i(logTag4, "GroupStr: " + sbcstring);
        }
        return sbcstring;
    }

    /**
     * Must be called before fetchPlanning. The value is sent in the request and decides whether
     * cancelled items are dropped.
     */
    public void setLastKnownModificationId(Long lastKnownModificationId) {
        this.lastKnownModificationId = lastKnownModificationId;
    }

    /**
     * Builds the session element: SessionID from getServiceName, PDADateTime from
     * getClientVersion, and a Position child with the longitude and latitude the base class
     * supplies.
     */
    @Override
    protected SoapObject createResult() {
        final SoapObject result = new SoapObject("http://planning.example", methodName);
        result.addProperty("SessionID", getServiceName());
        result.addProperty("PDADateTime", getClientVersion());
        final SoapObject subResult = new SoapObject("http://planning.example", "Position");
        subResult.addProperty("Longitude", getLongitude());
        subResult.addProperty("Latitude", getLatitude());
        result.addProperty("Position", subResult);
        return result;
    }

    /**
     * Sends one planning request and returns the parsed TripList, or null when the service call
     * gave no reply. If the reply holds an Errors/Error element, the error goes to populateResult
     * and no trips or places are parsed, though the list still gets its last modification id and
     * count. Otherwise, the reply's own Places and then each Trip with its nested Places are
     * parsed in turn, all feeding maxModificationId and changedCount.
     */
    public TripList fetchPlanning() {
        Log.d(logTag4, "Inside  TripsCALLER callServiceAndReturnResult()");
        // Build SOAP request here
        TripList tripsList = null;
        // The request wraps the session from createResult and the planning info from
        // buildPlanningInfo.
        response = new SoapObject("http://planning.example", methodName);
        response.addProperty("session", createResult());
        response.addProperty("planningInfo", buildPlanningInfo());

        // Webservice call is here
        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(response);
        LogUtility
                .logWebserviceDump(logTag4, "callServiceAndReturnResult()", response.toString());
        planningResponse = callWebServiceWithDefaultTimeout();

        List<TripItem> trips = new ArrayList<>();
        List<Place> places = new ArrayList<>();

        if (planningResponse != null) {
            // Seeding the maximum with the last known id means a reply with only older ids keeps
            // that id. For example, with a last known id of 40 and items at 12 and 30, the maximum
            // stays 40. This must happen before any parser runs.
            maxModificationId = getLastKnownModificationId() != null ? getLastKnownModificationId() : 0l;
            tripsList = new TripList(planningResponse);
            boolean errorFlag = false;
            // An Error inside Errors sends the reply to populateResult and skips all parsing
            // below.
            if ((planningResponse).hasProperty("Errors") && ((SoapObject) (planningResponse)
                    .getProperty("Errors")).hasProperty("Error")) {
                SoapObject errorInfo = (SoapObject) ((SoapObject) (planningResponse)
                        .getProperty("Errors")).getProperty("Error");
                populateResult(errorInfo, tripsList);
                errorFlag = true;
            }

            if (!errorFlag) {
                // Get maximumModificationID from SoapObject
                if ((planningResponse).hasProperty("MaximumModificationID")) {
                    // The reply's own MaximumModificationID is stored separately from the maximum
                    // computed over the items.
                    tripsList.setMaximumModificationId(planningResponse.getProperty("MaximumModificationID") != null ? Long
                            .valueOf(
                                    Long.parseLong(planningResponse.getProperty("MaximumModificationID").toString()))
                            : null);
                }

                if ((planningResponse).hasProperty("Places") && !planningResponse
                        .getProperty("Places").toString().equalsIgnoreCase("anyType{}")) {
                    // Places at the top of the reply have no trip, so they are parsed with null
                    // wherever a trip configuration would go.
                    places = parsePlaces2(planningResponse, null);
                    tripsList.setPlaces(places);
                }

                if ((planningResponse).hasProperty("Trips")) {
                    SoapObject trip_soap = (SoapObject) (planningResponse).getProperty("Trips");

                    int i;
                    // Loop through planning to get list of trips
                    for (i = 0; i < trip_soap.getPropertyCount(); ++i) {
                        TripItem tripItem = new TripItem();
                        // Same container check as in the place and job loops, followed by reading
                        // child i by index.
                        if (trip_soap.hasProperty("TripResult_v3") && !trip_soap.getProperty("TripResult_v3").toString()
                                .equalsIgnoreCase("anyType{}")) {
                            SoapObject tripInfo = (SoapObject) trip_soap.getProperty(i);
                            // Raised before the cancelled check, as at every other level.
                            maxModificationId = Long.parseLong(tripInfo.getProperty("ModificationID").toString()) > maxModificationId ? Long.parseLong(tripInfo.getProperty("ModificationID").toString()) : maxModificationId;
                            // A trip is kept unless this is a full fetch and its ItemStatus is
                            // CANCELLED; a trip without ItemStatus is kept. Skipped trips leave
                            // the loop through continue, so they are not added.
                            if (!(getLastKnownModificationId() == null) || !(tripInfo.hasProperty("ItemStatus")) || !tripInfo.getProperty("ItemStatus").toString()
                                    .equalsIgnoreCase("CANCELLED")) {

                                // Get order sequence for trip
                                if (tripInfo.hasProperty("OrderSeq") && tripInfo.getProperty("OrderSeq") != null) {
                                    Log.d(logTag4, "Order Sequence: " + tripInfo.getProperty("OrderSeq").toString());
                                    tripItem.setId(Integer.valueOf(tripInfo.getProperty("OrderSeq").toString()));
                                } else {
                                    Log.d(logTag4, "Order Sequence is NULL");
                                    tripItem.setId(null);
                                }

                                // Get trip id
                                tripItem.setTripId(tripInfo.getProperty("TripId").toString());

                                // Get trip display, which is basically the name which driver will see
                                if (tripInfo.getProperty("DriverDisplay") != null) {
                                    tripItem.setTripDisplay(tripInfo.getProperty("DriverDisplay").toString().trim());
                                } else {
                                    Log.d(logTag4, "Driver Display is NULL");
                                    tripItem.setTripDisplay(null);
                                }

                                // Get Execution date here
                                if (tripInfo.getProperty("ExecutionDate") != null) {
                                    tripItem.setName(tripInfo.getProperty("ExecutionDate").toString());
                                } else {
                                    Log.d(logTag4, "ExecutionDate is NULL");
                                    tripItem.setName(null);
                                }

                                // Get trip ExecutionEnded here
                                if (tripInfo.getProperty("ExecutionEnded") != null) {
                                    // ExecutionEnded must match the pattern yyyy-MM-dd'T'HH:mm:ss
                                    // and is stored in milliseconds through getTime.
                                    tripItem.setTripOrder(Utility.parseDateWithPattern(tripInfo.getProperty("ExecutionEnded").toString(), "yyyy-MM-dd'T'HH:mm:ss").getTime());
                                } else {
                                    Log.d(logTag4, "ExecutionEnded is NULL");
                                    tripItem.setTripOrder(null);
                                }

                                // Get trip modificationDate here
                                if (tripInfo.getProperty("ModificationID") != null) {
                                    // ModificationID is stored as the trip's priority.
                                    tripItem.setPriority(Long.parseLong(tripInfo.getProperty("ModificationID").toString()));
                                } else {
                                    Log.d(logTag4, "ModificationDate is NULL");
                                    tripItem.setPriority(null);
                                }

                                // Get trip ItemStatus here
                                if (tripInfo.getProperty("ItemStatus") != null) {
                                    tripItem.setItemStatus(tripInfo.getProperty("ItemStatus").toString());
                                    if(tripItem.getItemFilter() == ItemFilter.NEW || tripItem.getItemFilter() == ItemFilter.UPDATE){
                                        changedCount++;
                                    }
                                } else {
                                    Log.d(logTag4, "ItemStatus is NULL");
                                    tripItem.setItemStatus(null);
                                }

                                // Get trip comment here
                                String comment = "";
                                // A missing or empty Comment element becomes "". Otherwise the
                                // trimmed text is used.
                                if (!tripInfo.hasProperty("Comment") || tripInfo.getProperty("Comment").toString().equalsIgnoreCase("anyType{}")) {
                                    comment = "";
                                    tripItem.setComment(comment);
                                } else {
                                    comment = tripInfo.getProperty("Comment").toString().trim();
                                    tripItem.setComment(comment);
                                }

                                try {
                                    // The casts on null pick which parseConfiguration overload
                                    // runs. Schedule and info are parsed with a null base, while
                                    // order starts from a new Configuration2. These results
                                    // configure the trip's places below, so this step must come
                                    // before parsePlaces2.
                                    tripItem.setSchedule(ConfigurationManager.getInstance()
                                            .parseConfiguration((LegacyConfiguration) null, tripItem.getComment()));
                                    tripItem.setOrder(ConfigurationManager.getInstance()
                                            .parseConfiguration(new Configuration2(),
                                                    tripItem.getComment()));
                                } catch (Exception e) {
                                    LogUtility.logError(LogUtility.LogType.GENERAL, logTag4,
                                            "callServiceAndReturnResult()" + e);
                                    LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION,
                                            logTag4, "callServiceAndReturnResult()",
                                            e.getMessage());
                                }

                                try {
                                    tripItem.setInfo(
                                            ConfigurationManager.getInstance()
                                                    .parseConfiguration((Configuration205) null,
                                                            tripItem.getComment()));
                                } catch (Exception e) {
                                    LogUtility.logError(LogUtility.LogType.GENERAL, logTag4,
                                            "callServiceAndReturnResult()" + e);
                                }

                                // Get trip status here
                                if (tripInfo.getProperty("Status") != null) {
                                    tripItem.setStatus(tripInfo.getProperty("Status").toString());
                                    // Nested places are parsed only when the trip has a Status. A
                                    // trip without one gets no places, even if its reply lists
                                    // them.
                                    if ((tripInfo.hasProperty("Places")) && !tripInfo
                                            .getProperty("Places").toString().equalsIgnoreCase("anyType{}")) {
                                        places = parsePlaces2(tripInfo, tripItem);
                                        tripItem.setPlaces(places);
                                        if (tripItem.getPlaces() != null && !tripItem.getPlaces().isEmpty()) {
                                        }
                                    }
                                } else {
                                    Log.d(logTag4, "Status is NULL");
                                    tripItem.setStatus(null);
                                }
                            } else {
                                Log.d(logTag4, "item status is cancelled and LastKnwn ID =null");
                                continue;
                            }
                        }
                        // Add trip to trips list
                        trips.add(tripItem);
                    }
                    Log.d(logTag4, "trip count: " + i);
                }
            }

            // A maximum of 0 means there was no last known id and no item id above 0, and it is
            // stored as null. Otherwise this is the highest id seen, or the last known id if none
            // was higher.
            tripsList.setLastModificationId(!maxModificationId.equals(0l) ? maxModificationId : null);
            tripsList.setTrips(trips);

            // The count of NEW or UPDATE trips, places, jobs and products, read from changedCount
            // after parsing.
            tripsList.setCount(changedCount);
        }
        // The trace logs the id that was sent, not the new maximum.
        appendTraceLog(logTag4, "callServiceAndReturnResult()", "LastModificationID:" + lastKnownModificationId);
        return tripsList;
    }



    /**
     * Every parser reads this to tell a full fetch (null) from an incremental one.
     */
    public Long getLastKnownModificationId() {
        return lastKnownModificationId;
    }


    /**
     * Carries the last known id, which is null on a full fetch, under the same element name as the
     * request.
     */
    protected SoapObject buildPlanningInfo() {
        final SoapObject planningInfo = new SoapObject("http://planning.example", methodName);
        planningInfo.addProperty("lastKnownModificationID", getLastKnownModificationId());
        return planningInfo;
    }






}
