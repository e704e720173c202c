package com.galdavik.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Log;
import com.galdavik.activity.SignatureCaptureActivity;
import com.galdavik.constants.DatabaseColumns;
import com.galdavik.enums.ReportSection;
import com.galdavik.enums.ReviewItemType;
import com.galdavik.enums.ScanStatus;
import com.galdavik.enums.SendItemType;
import com.galdavik.model.Delivery;
import com.galdavik.model.Itinerary;
import com.galdavik.model.Job;
import com.galdavik.model.Manifest;
import com.galdavik.model.NamedItem;
import com.galdavik.model.Order;
import com.galdavik.model.Place;
import com.galdavik.model.Product2;
import com.galdavik.model.Record;
import com.galdavik.utility.LogUtility;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class DatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG;
    private SQLiteDatabase database;
    private static DatabaseHelper instance;
    private ConnectivityManager connectivityManager;

    /**
     * With isStartNewPallet, the pending send data and all pallet codes are cleared first and
     * every delivery is inserted again. Otherwise each (code, entity type) pair is updated in
     * place and inserted only when no row matched. In that mode, deliveries with null or empty
     * items are skipped.
     */
    public void insertPalletInfo(List<Delivery> palletInfoBeans, boolean isStartNewPallet) {

        Log.i("Database Helper", "insertPalletInfo method started");

        // One ContentValues is reused, and it is cleared for each delivery so that fields do not
        // carry over between deliveries.
        ContentValues values = new ContentValues();

        if (isStartNewPallet) {
            Log.d("Database Helper", "New User so dumping data");

            // Clearing must come before the inserts; the other order would delete the rows just
            // written.
            truncateSendPalletData();
            truncatePalletTable();

            for (Delivery palletInfo : palletInfoBeans) {
                values.clear();
                insertPalletCodes(values, palletInfo);
            }
        } else {
            for (Delivery palletInfo : palletInfoBeans) {
                values.clear();
                values.put("Description", palletInfo.getLabel());
                if (palletInfo.getItems() != null && !palletInfo.getItems().isEmpty()) {

                    // For distinct EntityType for the given pallet info
                    for (SendItemType entityType : palletInfo.getItems()) {

                        values.put("EntityType", entityType.toString());

                        // Insert the pallet code when no existing row was updated
                        if (database.update("PalletCodes", values, "Code =? AND EntityType =?",
                                new String[]{palletInfo.getOrderCode(),
                                entityType.toString()}) == 0) {

                            // Code is needed only for the insert, since the update matches on it.
                            // Once put, it stays for the later entity types of the same delivery,
                            // with the same value.
                            values.put("Code", palletInfo.getOrderCode());

                            database.insert("PalletCodes", null, values);
                        }
                    }
                }
            }
        }

        Log.i("Database Helper", "insertPalletInfo method ends");
    }

    /**
     * Returns true when at least one SendQuestionPath row matches the place and state. A null
     * entityID leaves out the ActivityID filter, so rows for any activity count.
     */
    public boolean questionPathExistForPlace(String placeID, String entityID, int state) {

        Log.d("DatabaseHelper", "questionPathExistForPlace method starts..");

        long questionCount;

        if (null == entityID) {
            questionCount = DatabaseUtils.longForQuery(database,
                    "SELECT COUNT(QuestionID) Count FROM SendQuestionPath WHERE PlaceID =? AND State =?", new
                    String[]{placeID, String.valueOf(state)});
        } else {
            questionCount = DatabaseUtils.longForQuery(database,
                    "SELECT COUNT(QuestionID) Count FROM SendQuestionPath WHERE PlaceID =? AND State =? AND ActivityID =?", new
                    String[]{placeID, String.valueOf(state), entityID});
        }

        Log.d("DatabaseHelper", "No of questions from table is:" + questionCount);

        return (int) questionCount >
                0;
    }

    /**
     * Returns <b>true</b> if the given place has pending data of the given review item type.
     */
    public boolean hasEntityData(String orderID, String itemId, ReviewItemType itemType) {

        // Pallet and anomaly lookups always use the PLACE entity type.
        String entityType = SendItemType.PLACE.toString();

        Cursor cursor;

        switch (itemType) {
            case JOB:
                Place jobPlace = getPlace2(itemId);
                List<Job> signatureBeans = jobPlace.getSignatures();
                if (signatureBeans != null && !signatureBeans.isEmpty()) {
                    boolean dataAvailable = false;
                    // Builds one "?" per job, separated by commas. For three jobs this gives
                    // "?,?,?", which is used as the placeholder list in every IN clause of the
                    // query below.
                    StringBuffer result = new StringBuffer();
                    List<String> jobIds = new ArrayList<>();
                    for (int c = 0; c < signatureBeans.size(); c++) {
                        List<Product2> jobCheckOffItemBeans =
                                signatureBeans.get(c).getItems();
                        result.append("?");
                        jobIds.add(String.valueOf(signatureBeans.get(c).getJobId()));
                        if (c != signatureBeans.size() - 1) {
                            result.append(",");
                        }
                        if (jobCheckOffItemBeans != null && !jobCheckOffItemBeans.isEmpty()) {
                            // The loop stops at the first job with pending products, which leaves
                            // result and jobIds partly built. The count query runs only when no
                            // break happened, so the lists are always complete when they are used.
                            dataAvailable = hasPendingProducts(null, jobCheckOffItemBeans,
                                    ReportSection.JOBS);
                            if (dataAvailable) {
                                break;
                            }
                        }
                    }
                    if (!dataAvailable) {

                        // Each of the six IN clauses takes the same job IDs
                        String[] args = new String[jobIds.size() * 6];
                        for (int n = 0; n < args.length; n++) {
                            args[n] = jobIds.get(n % jobIds.size());
                        }

                        // UNION drops duplicate rows, so equal counts from two tables merge into
                        // one row. Counts 2, 2, 0 sum to 2, not 4. Only whether the sum is above
                        // zero is used, and UNION does not change that.
                        cursor = database.rawQuery("SELECT SUM(COUNT) AS COUNT FROM ( SELECT COUNT(*)" +
                                " AS COUNT FROM SendExtraInfo SE WHERE SE.EntityID IN (" +
                                result + ") OR SE.EntityParentID IN (" + result + ") UNION SELECT COUNT(*) AS COUNT FROM SendPalletCode SP " +
                                "WHERE SP.EntityID IN (" + result + ") OR SP.EntityParentID IN (" + result + ") UNION SELECT COUNT(*) " +
                                "AS COUNT FROM SendAnomaly SA WHERE SA.EntityID IN (" + result + ") OR SA.EntityParentID IN (" + result + "));", args);

                        // SUM over the union always yields one row.
                        if (cursor != null && cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            int total = cursor.getInt(cursor.getColumnIndex
                                    ("COUNT"));
                            if (total > 0) {
                                dataAvailable = true;
                            }
                        }

                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                    return dataAvailable;
                }
                break;
            case PROBLEMS:
                if (getAnomalyCount(orderID, itemId, entityType) > 0) {
                    return true;
                }
                break;
            case PALLETS:
                cursor = database.rawQuery("SELECT COUNT(ID) COUNT FROM SendPalletCode WHERE EntityID =? AND EntityType=? AND EntityParentID=?", new
                        String[]{itemId, entityType, orderID});
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    int count = cursor.getInt(cursor.getColumnIndex("COUNT"));
                    cursor.close();
                    if (count > 0) {
                        return true;
                    }
                }
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                break;
            case PRODUCT:
                Place placeBean = getPlace2(itemId);
                List<Product2> itemBeans = placeBean.getPlaceProducts();
                if (itemBeans != null && !itemBeans.isEmpty()) {
                    for (Product2 itemBean : itemBeans) {
                        List<String> stringList = itemBean.getTags();
                        // A product counts as pending when it has tags, is cancelled, or is
                        // scanned or manually checked off. Its scan status must not be null.
                        if ((stringList != null && !stringList.isEmpty()) || itemBean.getCancelled()
                                || itemBean.getScanStatus().toString().equals
                                (ScanStatus.MANUAL_CHECK_OFF.toString()) || itemBean.getScanStatus
                                ()
                                .toString().equals(ScanStatus.SCANNED.toString())) {
                            return true;
                        }
                    }
                }
                break;
            case RETAKE:
                Place place = getPlace2(itemId);
                if (place.getProductList() != null && !place.getProductList().isEmpty()) {
                    int questionCount = place.getProductList().size();
                    if (questionCount > 0) {
                        return true;
                    }
                }
                break;
            case SIGNATURE:
                Place place1 = getPlace2(itemId);
                boolean isDataAvailable = false;
                // The signature is pending unless a signature has "PROP:SRQ" in its driver ID and
                // no code. Even then, the place also needs an order number.
                boolean isCollectionSignPending = true;
                if (place1.getSignatures() != null && !place1.getSignatures().isEmpty()) {
                    // A property request signature without a code blocks the place signature
                    for (Job jobCheckOffBean : place1.getSignatures()) {
                        if (jobCheckOffBean.getDriverId().contains
                                ("PROP:SRQ") && jobCheckOffBean
                                .getCode() == null) {
                            isCollectionSignPending = false;
                            break;
                        }
                    }
                }

                if (isCollectionSignPending && place1.getOrderNumber() != null) {
                    isDataAvailable = true;
                }
                return isDataAvailable;
            default:
                break;
        }
        return false;
    }

    public int countPalletCodes(SendItemType itemType) {

        return (int) DatabaseUtils.longForQuery(database,
                "SELECT COUNT(PalletID) FROM PalletCodes WHERE EntityType =?", new String[]{itemType
                .toString()});
    }

    /**
     * Inserts the fields of the record into the Outbox table.
     */
    public long insertOutbox(Record record) {

        final ContentValues values = new ContentValues();

        values.clear();
        values.put(DatabaseColumns.OUTBOX_COL_RANK, record.getRank());
        values.put(DatabaseColumns.OUTBOX_COL_BUFFER, record.getBuffer());
        values.put(DatabaseColumns.OUTBOX_COL_SORT_KEY, record.getSortKey());
        values.put(DatabaseColumns.OUTBOX_COL_COUNT, record.getCount());
        values.put(DatabaseColumns.OUTBOX_COL_KIND, record.getKind());
        values.put(DatabaseColumns.OUTBOX_COL_CODE, record.getCode());
        values.put(DatabaseColumns.OUTBOX_COL_LABEL, record.getLabel());

        return database.insert("Outbox", null, values);
    }

    /**
     * Returns the new row ID, or -1 if the insert fails.
     */
    public long insertStartActionInfo(String actionId,
                                      long mileageAndTrailerId) {

        final ContentValues contentValues = new ContentValues();

        contentValues.put("ActionID", actionId);
        contentValues.put("MileageAndTrailer", mileageAndTrailerId);

        return database.insert("StartActionInfo", null, contentValues);
    }

    /**
     * Fills send and returns that same object. The place extra info goes into segments, the
     * per-signature job data into trips, and the per-product retakes into alerts. send.getTitle()
     * must hold the place ID. Any exception is logged and swallowed, and send comes back with only
     * the parts set before the failure.
     */
    public Itinerary getSendExtraInfoDataForPlace(Itinerary send) {


        Log.i("Database Helper", "getSendExtraInfoDataForPlace method starts");

        String placeID = send.getTitle();
        NamedItem extraInfo = null;
        String[] arr1 = null;
        String[] arr2 = null;
        Place jobAllItemBean = getPlace2(placeID);

        List<NamedItem> rejections = new ArrayList<>();

        // *T and *F here carry the item condition and picture note. At job level the same codes
        // carry the low and high count strings.
        if (jobAllItemBean.getItemCondition() != null && !jobAllItemBean.getItemCondition().equals("")) {

            extraInfo = new NamedItem();
            extraInfo.setCode("*T");
            extraInfo.setName(jobAllItemBean.getItemCondition());
            rejections.add(extraInfo);
        }
        if (jobAllItemBean.getPictureNote() != null && !jobAllItemBean.getPictureNote().equals
                ("")) {

            extraInfo = new NamedItem();
            extraInfo.setCode("*F");
            extraInfo.setName(jobAllItemBean.getPictureNote());
            rejections.add(extraInfo);
        }
        try {
            // Stored extra-info rows for the place follow the *T and *F entries in the list.
            Cursor cursor = database.rawQuery("SELECT pk.Code Code, fk.ID ID, fk.Message Message FROM ExtraInfoCodes pk,SendExtraInfo fk WHERE  pk.ExtraInfoID = fk.ID AND fk.EntityID =? AND fk.EntityType = '"
                            + SendItemType.PLACE + "';", new String[]{placeID
                    }
            );
            if (cursor != null && cursor.getCount() > 0) {

                Log.d("Database Helper", "inside send extra info if statement count > 0" + cursor.getCount());
                while (cursor.moveToNext()) {

                    extraInfo = new NamedItem();

                    // If a read fails, the partly filled item is still added below unless it is a
                    // cancel marker.
                    try {

                        extraInfo.setCode(cursor.getString(cursor.getColumnIndex("Code")));

                        extraInfo.setName(cursor.getString(cursor.getColumnIndex("Message")));
                        extraInfo.setId(cursor.getInt(cursor.getColumnIndex("ID")));

                    } catch (Exception e) {

                        Log.e("Database Helper", "Exception in getSendExtraInfoDataForPlace");
                        Log.e("Database Helper", Log.getStackTraceString(e));

                        LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, "Database Helper",
                                "getSendAnomalyDataForProduct(JobCheckOffItemBean " +
                                        "jobCheckOffItemBean,String placeID)", e.getMessage());
                    }

                    if (!isCancelMarker(extraInfo)) {
                        rejections.add(extraInfo);
                    }
                }
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
            // The local names do not follow the getters. "to" is the place name (sent as *N),
            // "from" is the address (*E), "time" is the destination and "code" is the source
            // reference.
            int palletCount = jobAllItemBean.getItemCount();
            String from = jobAllItemBean.getPlaceAddress();
            String to = jobAllItemBean.getPlaceName();
            String placeOfArrival = jobAllItemBean.getPlaceComment();
            String time = jobAllItemBean.getDestination();
            String code = jobAllItemBean.getSourceReference();
            String value = jobAllItemBean.getReference();
            boolean isCompleteDelivery = jobAllItemBean.isComplete();
            SignatureCaptureActivity.Answer mode = jobAllItemBean.getSignatureMode();
            // A null mode throws here and lands in the outer catch. Only YES and NO add a *P
            // entry.
            switch (mode) {
                case YES:
                    extraInfo = new NamedItem();
                    extraInfo.setCode("*P");
                    extraInfo.setName(String.valueOf("Yes"));
                    rejections.add(extraInfo);
                    break;
                case NO:
                    extraInfo = new NamedItem();
                    extraInfo.setCode("*P");
                    extraInfo.setName(String.valueOf("No"));
                    rejections.add(extraInfo);
                    break;
                default:
                    break;
            }
            if (to != null && !to.equals("")) {
                extraInfo = new NamedItem();
                extraInfo.setCode("*N");
                extraInfo.setName(to);
                rejections.add(extraInfo);
            }
            if (from != null && !from.equals("")) {
                extraInfo = new NamedItem();
                extraInfo.setCode("*E");
                extraInfo.setName(from);
                rejections.add(extraInfo);
            }
            // A count of zero is never sent.
            if (palletCount != 0) {
                extraInfo = new NamedItem();
                extraInfo.setCode("*O");
                extraInfo.setName(String.valueOf(palletCount));
                rejections.add(extraInfo);
            }
            if (placeOfArrival != null && !placeOfArrival.equals("")) {
                extraInfo = new NamedItem();
                extraInfo.setCode("*R");
                extraInfo.setName(placeOfArrival);
                rejections.add(extraInfo);
            }
            if (!TextUtils.isEmpty(value)) {
                extraInfo = new NamedItem();
                extraInfo.setCode("*I");
                extraInfo.setName(value);
                rejections.add(extraInfo);
            }
            // *D is sent only when the scan helper type is non-zero and at least one of its codes
            // is non-empty. Its value is 1 for a complete delivery and 0 otherwise.
            if (jobAllItemBean.getScanHelper().getType() != 0 && (!jobAllItemBean.getScanHelper().getPrimaryCode().equals("") ||
                    !jobAllItemBean.getScanHelper().getSecondaryCode().equals(""))) {
                extraInfo = new NamedItem();
                extraInfo.setCode("*D");
                extraInfo.setName(isCompleteDelivery ? "1" : "0");
                rejections.add(extraInfo);
            }

            Log.e("DATABASE","Code for Extra INfo:"+code);
            Log.e("Database","Value for Extra INfo:"+time);

            // Code and destination hold parallel lists joined by "||~||". "A||~||B" with "x||~||y"
            // gives the pairs (A, x) and (B, y). Pattern.quote is needed because split takes a
            // regex, and "|" means alternation there. Each code needs a value at the same index.
            // split also drops trailing empty strings, so "x||~||" yields only one value.
            if(code!=null) {
                if (code.contains("||~||")) {
                    arr1 = code.split(Pattern.quote("||~||"));
                    arr2 = time.split(Pattern.quote("||~||"));
                    if (arr1 != null && arr2 != null) {
                        for (int i = 0; i < arr1.length; i++) {
                            extraInfo = new NamedItem();
                            extraInfo.setCode(arr1[i]);
                            extraInfo.setName(arr2[i]);
                            rejections.add(extraInfo);
                        }
                    }
                } else {
                    extraInfo = new NamedItem();
                    extraInfo.setCode(code);
                    extraInfo.setName(time);
                    rejections.add(extraInfo);
                }
            }


            // Unlike the other fields, an empty remark is still sent; only null is skipped.
            if (jobAllItemBean.getRemark() != null) {
                extraInfo = new NamedItem();
                extraInfo.setCode("*C");
                extraInfo.setName(jobAllItemBean.getRemark());
                rejections.add(extraInfo);
            }
            send.setTitle(placeID);
            send.setSegments(rejections);
            List<Manifest> mlist = send.getTrips();



            if (jobAllItemBean.getSignatures() != null && !jobAllItemBean.getSignatures()
                    .isEmpty()) {

                if (mlist == null || mlist.isEmpty()) {
                    mlist = new ArrayList<Manifest>();
                }
                List<Job> SignatureActivityBean =
                        jobAllItemBean.getSignatures();

                for (int i = 0; i < SignatureActivityBean.size(); i++) {

                    List<NamedItem> jobData = new ArrayList<NamedItem>();

                    String lowCount = buildLowCountString(SignatureActivityBean.get(i).getJobId());
                    if (!lowCount.equals("")) {
                        extraInfo = new NamedItem();
                        extraInfo.setCode("*T");
                        extraInfo.setName(lowCount);
                        jobData.add(extraInfo);
                    }

                    String highCount = buildHighCountString(SignatureActivityBean.get(i).getJobId());
                    if (!highCount.equals("")) {
                        extraInfo = new NamedItem();
                        extraInfo.setCode("*F");
                        extraInfo.setName(highCount);
                        jobData.add(extraInfo);
                    }

                    // The manifest is taken by index, so send's trips must already hold at least
                    // one manifest per signature, in the same order as the signatures.
                    Manifest j = send.getTrips().get(i);
                    j.setReference(SignatureActivityBean.get(i).getJobId());

                    // The WHERE clause uses the jobID alias from the select list, which SQLite
                    // accepts. It matches the JOB rows of this job whose parent is this place.
                    cursor = database.rawQuery("SELECT pk.Code Code, fk.ID ID, fk.Message Message, fk.EntityID jobID FROM ExtraInfoCodes pk,SendExtraInfo fk WHERE  pk.ExtraInfoID = fk.ID AND fk.EntityType='JOB' AND jobID=? AND fk.EntityParentID=? ORDER BY jobID;", new
                            String[]{j.getReference(), placeID});

                    if (cursor.getCount() > 0) {

                        while (cursor.moveToNext()) {
                            extraInfo = new NamedItem();
                            try {
                                extraInfo.setCode(cursor.getString(cursor.getColumnIndex
                                        ("Code")));
                                extraInfo.setName(cursor.getString(cursor.getColumnIndex
                                        ("Message")));
                                extraInfo.setId(cursor.getInt(cursor.getColumnIndex
                                        ("ID")));
                            } catch (Exception e) {
                                Log.e("Database Helper", "Exception in getSendExtraInfoData");
                                Log.e("Database Helper", Log.getStackTraceString(e));
                                LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, "Database Helper",
                                        "getSendAnomalyDataForProduct(JobCheckOffItemBean " +
                                                "jobCheckOffItemBean,String placeID" +
                                                ")", e
                                                .getMessage());
                            }
                            jobData.add(extraInfo);
                        }
                    }

                    int count = SignatureActivityBean.get(i).getCount();
                    String signatureNote = SignatureActivityBean.get(i).getSignature();
                    String deliveryNoteNumber = SignatureActivityBean.get(i).getNotes();
                    String palletCondition = SignatureActivityBean.get(i).getTitle();
                    String jobID = SignatureActivityBean.get(i).getCustomerName();
                    // The job's *D value follows isCancelled: 1 when it is set.
                    boolean isJobCompleted = SignatureActivityBean.get(i).isCancelled();
                    SignatureCaptureActivity.Answer mode2 = SignatureActivityBean.get(i).getCaptureState();
                    switch (mode2) {
                        case YES:
                            extraInfo = new NamedItem();
                            extraInfo.setCode("*P");
                            extraInfo.setName(String.valueOf("Yes"));
                            jobData.add(extraInfo);
                            break;
                        case NO:
                            extraInfo = new NamedItem();
                            extraInfo.setCode("*P");
                            extraInfo.setName(String.valueOf("No"));
                            jobData.add(extraInfo);
                            break;
                        default:
                            break;
                    }
                    if (deliveryNoteNumber != null && !deliveryNoteNumber.equals("")) {
                        extraInfo = new NamedItem();
                        extraInfo.setCode("*N");
                        extraInfo.setName(deliveryNoteNumber);
                        jobData.add(extraInfo);
                    }
                    if (signatureNote != null && !signatureNote.equals("")) {
                        extraInfo = new NamedItem();
                        extraInfo.setCode("*E");
                        extraInfo.setName(signatureNote);
                        jobData.add(extraInfo);
                    }
                    if (count != 0) {
                        extraInfo = new NamedItem();
                        extraInfo.setCode("*O");
                        extraInfo.setName(String.valueOf(count));
                        jobData.add(extraInfo);
                    }
                    if (palletCondition != null && !palletCondition.equals("")) {
                        extraInfo = new NamedItem();
                        extraInfo.setCode("*R");
                        extraInfo.setName(palletCondition);
                        jobData.add(extraInfo);
                    }
                    if (!TextUtils.isEmpty(jobID)) {
                        extraInfo = new NamedItem();
                        extraInfo.setCode("*I");
                        extraInfo.setName(jobID);
                        jobData.add(extraInfo);
                    }
                    if (SignatureActivityBean.get(i).getMode().getType() != 0
                            && (!SignatureActivityBean.get(i).getMode().getPrimaryCode()
                            .equals("") || !SignatureActivityBean.get(i).getMode().getSecondaryCode().equals(""
                    ))) {
                        extraInfo = new NamedItem();
                        extraInfo.setCode("*D");
                        extraInfo.setName(isJobCompleted ? "1" : "0");
                        jobData.add(extraInfo);
                    }

                    // Check-off info is loaded only when the manifest has no drivers yet, so a
                    // manifest that already has drivers is kept as it is.
                    if (j.getDrivers() == null || j.getDrivers().isEmpty()) {
                        j = getSendCheckOffInfoOfProduct(j, placeID);
                    }

                    j.setVehicles(jobData);
                    // mlist may be the trips list itself, so this keeps the manifest from being
                    // added twice.
                    if (!mlist.contains(j)) {
                        mlist.add(j);
                    }
                }
            }
            send.setTrips(mlist);

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
            if ((jobAllItemBean.getPlaceProducts() != null && !jobAllItemBean
                    .getPlaceProducts().isEmpty()) || (jobAllItemBean.getProductList() != null
                    && !jobAllItemBean.getProductList().isEmpty()))

            {
                // Rows are ordered by productID so that all rows of one product are next to each
                // other. The grouping loop below starts a new Order only when the ID changes.
                cursor = database.rawQuery("SELECT pk.Code Code, fk.ID ID, fk.Message Message, fk.EntityID productID FROM ExtraInfoCodes pk,SendExtraInfo fk WHERE  pk.ExtraInfoID = fk.ID AND (fk.EntityType='PRODUCT' OR fk.EntityType='COMMENT') AND fk.EntityParentID=? ORDER BY productID;", new
                        String[]{placeID});
                // A fresh list is used because the place-level list has already been passed to
                // send as segments.
                rejections = new ArrayList<NamedItem>();
                Order retakeNScanField = null;
                List<Order> products_temp = null;
                if (cursor != null && cursor.getCount() > 0) {
                    products_temp = send.getAlerts();
                    String prev_productID = null;
                    while (cursor.moveToNext()) {
                        // Start a new product entry when the product ID changes
                        if (prev_productID == null || (retakeNScanField != null &&
                                retakeNScanField.getOrderId() != null
                                && !prev_productID.equals(cursor.getString(cursor
                                .getColumnIndex("productID"))))) {
                            // When alerts exist, the Order equal to a new one with this ID is
                            // reused, so its retakes are rebuilt. Otherwise the new Order is
                            // appended.
                            if (products_temp != null && !products_temp.isEmpty()) {
                                retakeNScanField = new Order();
                                retakeNScanField.setOrderId(cursor.getString(cursor
                                        .getColumnIndex("productID")));
                                if (products_temp.contains(retakeNScanField)) {
                                    retakeNScanField = send.getAlerts()
                                            .get(products_temp.indexOf(retakeNScanField));
                                }
                                // clearing all rejections
                                rejections = new ArrayList<NamedItem>();
                                if (!products_temp.contains(retakeNScanField))
                                    products_temp.add(retakeNScanField);
                            } else {
                                products_temp = new ArrayList<Order>();
                                retakeNScanField = new Order();
                                if (!products_temp.contains(retakeNScanField))
                                    products_temp.add(retakeNScanField);
                            }
                            //set productID
                            prev_productID = cursor.getString(cursor.getColumnIndex("productID"));
                            retakeNScanField.setOrderId(prev_productID);
                            updateProductCheckOffStatus(retakeNScanField, placeID);

                            retakeNScanField.setRetakes(rejections);
                        }
                        //process data
                        extraInfo = new NamedItem();
                        try
                        {
                            extraInfo.setCode(cursor.getString(cursor.getColumnIndex
                                    ("Code")));

                            extraInfo.setName(cursor.getString(cursor.getColumnIndex
                                    ("Message")));
                            extraInfo.setId(cursor.getInt
                                    (cursor.getColumnIndex
                                            ("ID")));

                        } catch (Exception e) {
                            Log.e("Database Helper", "Exception in getSendExtraInfoData");
                            Log.e("Database Helper", Log.getStackTraceString(e));
                            LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION,
                                    "Database Helper",
                                    "getSendAnomalyDataForProduct(JobCheckOffItemBean " +
                                            "jobCheckOffItemBean,String placeID)",
                                    e.getMessage());
                        }
                        if (!isCancelMarker(extraInfo)) {
                            rejections.add(extraInfo);
                        }
                    }
                    // put retakeNScanField object in alerts
                    send.setAlerts(products_temp);
                }

                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                    cursor = null;
                }
                List<NamedItem> retakes;

                // Add the barcode status and category of each place product
                products_temp = send.getAlerts();
                if (products_temp == null) {
                    products_temp = new ArrayList<Order>();
                    send.setAlerts(products_temp);
                }

                // Each place product gets a *S barcode status and, when it has a category, a *G
                // entry. An existing Order for the product is extended; otherwise a new Order is
                // added to alerts.
                for (Product2 product : jobAllItemBean.getPlaceProducts()) {
                    retakeNScanField = new Order();
                    retakeNScanField.setOrderId(product.getProductId());

                    if (products_temp.contains(retakeNScanField)) {
                        retakeNScanField = products_temp.get(products_temp.indexOf
                                (retakeNScanField));
                        retakes = retakeNScanField.getRetakes();
                        // An empty list is replaced and then set back on the Order below.
                        if (retakes == null || retakes.isEmpty()) {
                            retakes = new ArrayList<NamedItem>();
                        }
                        extraInfo = new NamedItem();
                        extraInfo.setCode("*S");
                        extraInfo.setName(getBarcodeStatusText(product));
                        retakes.add(extraInfo);

                        if (!TextUtils.isEmpty(product
                                .getProductCategory())) {
                            extraInfo = new NamedItem();
                            extraInfo.setCode("*G");
                            extraInfo.setName(product
                                    .getProductCategory());
                            retakes.add(extraInfo);
                        }
                        retakeNScanField.setRetakes(retakes);
                    } else {

                        retakes = new ArrayList<NamedItem>();
                        extraInfo = new NamedItem();
                        extraInfo.setCode("*S");
                        extraInfo.setName(getBarcodeStatusText(product));
                        retakes.add(extraInfo);

                        if (!TextUtils.isEmpty(product
                                .getProductCategory())) {
                            extraInfo = new NamedItem();
                            extraInfo.setCode("*G");
                            extraInfo.setName(product
                                    .getProductCategory());
                            retakes.add(extraInfo);
                        }
                        retakeNScanField.setRetakes(retakes);
                        products_temp.add(retakeNScanField);
                    }
                }
            }


        } catch (Exception e) {
            Log.d("Database Helper", "inside Catch of send extra info data");
            Log.e("Database Helper", "Exception");
            Log.e("Database Helper", Log.getStackTraceString(e));

            LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, "Database Helper",
                    "getSendAnomalyDataForProduct(JobCheckOffItemBean " +
                            "jobCheckOffItemBean,String placeID)", e.getMessage());
        }
        Log.i("Database Helper", "getSendExtraInfoDataForPlace method ends");

        return send;
    }

    /**
     * Fetches the language name associated with language ID.
     */
    public String getLanguageName(int value) {

        String languageName = null;

        String selectQuery = "SELECT Name FROM Language WHERE ID=" + value + ";";
        Cursor cursor = database.rawQuery(selectQuery, null);
        Log.d("Database Helper", selectQuery + "    Cursor=" + cursor.getCount());
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            languageName = cursor.getString(cursor.getColumnIndex("Name"));
            Log.d("Database Helper", languageName);
            cursor.close();

            if (languageName != null && languageName.equalsIgnoreCase("de")) {
                languageName = "du";
            }

            return languageName;
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return null;
    }
}
