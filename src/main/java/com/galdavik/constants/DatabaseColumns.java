package com.galdavik.constants;

/**
 * Column names and CREATE statements of the tables that DatabaseHelper creates only through this
 * class: Planning, Place, Outbox and DriverSettings. The other tables are created by literal SQL in
 * DatabaseHelper.
 */
public final class DatabaseColumns {

    private DatabaseColumns() {
    }

    // ---- Planning: one row per trip, the trip itself serialized in Value.

    /** Short text of the trip, written with each Planning row. */
    public static final String TRIP_DETAIL_key = "TripDisplay";

    /**
     * IF NOT EXISTS: upgrade case 7 runs truncatePlanningTable, which already recreates the table,
     * and then this statement again. Status holds the trip status name.
     */
    public static final String TABLE_CREATE_PLANNING = "CREATE TABLE IF NOT EXISTS Planning (TripID VARCHAR, Value BLOB, OrderSequence INTEGER, Status VARCHAR, "
            + TRIP_DETAIL_key + " VARCHAR);";

    // ---- Place: one row per place, the place itself serialized in Value.

    public static final String EXECUTION_DATE = "ExecutionDate";
    public static final String PLACE_REFERENCE = "PlaceReference";
    public static final String REQUEST_STATUS = "RequestStatus";
    /** Second sort key of the places of a trip: the order in which they were stored. */
    public static final String SORT_ORDER = "rowid";

    /** Status holds the ordinal of the place's TaskStatus. */
    public static final String TABLE_CREATE_PLACE = "CREATE TABLE IF NOT EXISTS Place (PlaceID VARCHAR, TripID VARCHAR, Value BLOB, Status INTEGER, OrderSequence INTEGER, "
            + PLACE_REFERENCE + " VARCHAR, " + EXECUTION_DATE + " VARCHAR, " + REQUEST_STATUS + " VARCHAR);";

    // ---- Outbox: messages written by the driver or received from the server (Record).

    /** Row key, the Record's time stamp and the outbox id used by the queued actions. */
    public static final String OUTBOX_ID = "ID";
    /** The server's text message id (Record rank); 0 for a message not sent yet. */
    public static final String OUTBOX_COL_RANK = "OutbxMsgID";
    /** Message text (Record buffer). */
    public static final String OUTBOX_COL_BUFFER = "Message";
    /** Arrival date (Record sort key). */
    public static final String OUTBOX_COL_SORT_KEY = "ArrivalDate";
    /** Message state (Record count): 0 treated, 1 treated by a dispatcher, 2 retrying, 3 failed. */
    public static final String OUTBOX_COL_COUNT = "Treated";
    /** Modification id (Record kind). */
    public static final String OUTBOX_COL_KIND = "ModificationID";
    /** First name of the treating dispatcher (Record code). */
    public static final String OUTBOX_COL_CODE = "FirstName";
    /** Last name of the treating dispatcher (Record label). */
    public static final String OUTBOX_COL_LABEL = "LastName";

    public static final String CREATE_OUTBOX_TABLE = "CREATE TABLE IF NOT EXISTS Outbox (" + OUTBOX_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + OUTBOX_COL_RANK + " INTEGER, " + OUTBOX_COL_BUFFER + " VARCHAR, " + OUTBOX_COL_COUNT + " INTEGER, "
            + OUTBOX_COL_SORT_KEY + " VARCHAR, " + OUTBOX_COL_CODE + " VARCHAR, " + OUTBOX_COL_LABEL + " VARCHAR, "
            + OUTBOX_COL_KIND + " INTEGER);";

    // ---- DriverSettings: the settings of each vehicle, PDA and company (system number).

    public static final String VEHICLE_CODE = "VehicleCode";
    public static final String PDA_ID = "PdaID";
    /** The company code, also called the system number. */
    public static final String COMPANY_CODE = "CompanyCode";
    /** Row of Language (Language.ID). */
    public static final String LANGUAGE_ID = "LanguageID";
    public static final String GPS_INTERVAL = "GpsInterval";
    public static final String NEW_MSG_INTERVAL = "NewMsgInterval";
    public static final String FONT_SIZE = "FontSize";
    public static final String THEME = "Theme";
    public static final String MODE = "Mode";

    public static final String TABLE_CREATE_DRIVER_SETTINGS = "CREATE TABLE IF NOT EXISTS DriverSettings (" + VEHICLE_CODE + " VARCHAR, "
            + PDA_ID + " VARCHAR, " + COMPANY_CODE + " INTEGER, " + LANGUAGE_ID + " INTEGER, "
            + GPS_INTERVAL + " INTEGER, " + NEW_MSG_INTERVAL + " INTEGER, " + FONT_SIZE + " INTEGER, " + THEME + " INTEGER, "
            + MODE + " INTEGER);";
}
