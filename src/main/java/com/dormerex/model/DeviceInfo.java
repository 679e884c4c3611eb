/*
 * Describes one row of the device_info table in the local database: the COLUMN_* names,
 * CREATE_STATMENT and PROJECTION define the schema, and the getters and setters hold one device's
 * CPU, memory, screen and build values. CONTENT_URI_DEVICE_INFO stays null until initContentUri
 * runs, so that call must come before the field is read. createTable applies the schema to a
 * database the caller passes in. The nested CPU and Memory classes hold only label strings, kept
 * apart from the lower-case column names.
 */
package com.dormerex.model;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.dormerex.database.MarketDataProvider;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

/**
 * Device information entity that is stored in the local database.
 */
@SdkExportModules(SdkModule.None)
public class DeviceInfo {
    /** DB Table Helpers **/
    public static final String COLUMN_ID = "id";
    /**
     * The same name is used both in CREATE_STATMENT and as the path segment added by
     * initContentUri, so renaming it changes both the table and its content Uri.
     */
    public static final String TABLE_DEVICE_INFO = "device_info";
    /** DB Table colunm name **/
    public static final String COLUMN_PROCESSOR = "processor";
    public static final String COLUMN_BOGOMIPS = "bogomips";
    public static final String COLUMN_FEATURES = "features";
    public static final String COLUMN_ARCHITECTURE = "architecture";
    public static final String COLUMN_HARDWARE = "hardware";
    public static final String COLUMN_TOTAL_MEMORY = "total_memory";
    public static final String COLUMN_FREE_MEMORY = "free_memory";
    public static final String COLUMN_DEVICE_NAME = "device_name";
    public static final String COLUMN_PRODUCT = "product";
    public static final String COLUMN_CPU_ABI = "cpu_abi";
    public static final String COLUMN_MANUFACTURER = "manufacturer";
    public static final String COLUMN_DEVICE_ID = "device_id";
    public static final String COLUMN_SDK_VERSION = "sdk_version";
    public static final String COLUMN_SCREEN_WIDTH = "screen_width";
    public static final String COLUMN_SCREEN_HEIGHT = "screen_height";

    /**
     * IF NOT EXISTS lets createTable run on a database that already has this table without raising
     * an error. The declared type long matches none of SQLite's affinity keywords, so total_memory
     * and free_memory get NUMERIC affinity, while integer columns get INTEGER and text columns get
     * TEXT.
     */
    private static final String CREATE_STATMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_DEVICE_INFO
            + " (" + COLUMN_ID + " integer primary key," + COLUMN_PROCESSOR + " text,"
            + COLUMN_BOGOMIPS + " text," + COLUMN_FEATURES + " text," + COLUMN_ARCHITECTURE
            + " text," + COLUMN_HARDWARE + " text, " + COLUMN_TOTAL_MEMORY + " long,"
            + COLUMN_FREE_MEMORY + " long," + COLUMN_DEVICE_NAME + " text ," + COLUMN_PRODUCT
            + " text," + COLUMN_CPU_ABI + " text," + COLUMN_MANUFACTURER + " text,"
            + COLUMN_DEVICE_ID + " text," + COLUMN_SDK_VERSION + " text,"
            + COLUMN_SCREEN_WIDTH + " integer," + COLUMN_SCREEN_HEIGHT + " integer);";

    /**
     * Lists all sixteen columns in the order CREATE_STATMENT declares them, so in a cursor built
     * from it index 0 is id and index 15 is screen_height.
     */
    public static final String[] PROJECTION = new String[] {
            COLUMN_ID,
            COLUMN_PROCESSOR,
            COLUMN_BOGOMIPS,
            COLUMN_FEATURES,
            COLUMN_ARCHITECTURE,
            COLUMN_HARDWARE,
            COLUMN_TOTAL_MEMORY,
            COLUMN_FREE_MEMORY,
            COLUMN_DEVICE_NAME,
            COLUMN_PRODUCT,
            COLUMN_CPU_ABI,
            COLUMN_MANUFACTURER,
            COLUMN_DEVICE_ID,
            COLUMN_SDK_VERSION,
            COLUMN_SCREEN_WIDTH,
            COLUMN_SCREEN_HEIGHT
    };

    /**
     * Public and not final, so any caller can replace it after initContentUri has set it.
     */
    public static Uri CONTENT_URI_DEVICE_INFO;

    public static final void initContentUri() {
        // Uri.withAppendedPath adds the table name as one encoded path segment. device_info has no
        // characters that need encoding, so the segment reads exactly as the table name.
        CONTENT_URI_DEVICE_INFO = Uri.withAppendedPath(MarketDataProvider.getBaseUri(),
                TABLE_DEVICE_INFO);
    }

    /**
     * Label strings for CPU fields. Unlike the COLUMN_* names they are mixed-case, and one of
     * them, CPU architecture, contains a space.
     */
    public static class CPU {
        public static final String FLAG_PROCESSOR = "Processor";
        public static final String FLAG_BOGOMIPS = "BogoMIPS";
        public static final String FLAG_FEATURES = "Features";
        public static final String FLAG_CPU_ARCHITECTURE = "CPU architecture";
        public static final String FLAG_HARDWARE = "Hardware";
    }

    public static class Memory {
        public static final String FLAG_TOTAL_MEMORY = "MemTotal";
        public static final String FLAG_FREE_MEMORY = "MemFree";
        public static final String FLAG_ACTIVE = "Active";
        public static final String FLAG_INACTIVE = "Inactive";
    }

    private String mDeviceId;
    private String mDevice;
    private String mProduct;
    private String mCPUABI;
    private String mManufacturer;
    private String mSDK;
    /**
     * Numeric form of the SDK level, kept beside the text mSDK. Only the text form has a column,
     * sdk_version, which is declared text.
     */
    private int mSDKInt;
    private String mTotalMemText;
    /**
     * Separate from mTotalMemText: getTotalMem and setTotalMem read and write only this long
     * value, which matches the long total_memory column.
     */
    private long mTotalMemInt;
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Held as text although free_memory is declared long. Under NUMERIC affinity, SQLite stores a
     * numeric string written there as a number.
     */
    private String mFreeMem;
    /**
     * mActive, mInactive and mModel have no matching column in CREATE_STATMENT.
     */
    private String mActive;
    private String mInactive;
    private String mProcessor;
    private String mBogoMIPS;
    private String mFeatures;
    private String mArchitecture;
    private String mHardware;
    private String mModel;
    /**
     * Row key for the id column. Unlike the _id column of the leaderboard and ranking tables, it
     * has no leading underscore.
     */
    private long mId;

    /**
     * The ID of the table record.
     * 
     * @return
     */
    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String deviceId) {
        this.mDeviceId = deviceId;
    }

    public String getDevice() {
        return mDevice;
    }

    public void setDevice(String device) {
        this.mDevice = device;
    }

    public String getProduct() {
        return mProduct;
    }

    public void setProduct(String product) {
        this.mProduct = product;
    }

    public String getCPUABI() {
        return mCPUABI;
    }

    public void setCPUABI(String cPUABI) {
        this.mCPUABI = cPUABI;
    }

    public String getManufacturer() {
        return mManufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.mManufacturer = manufacturer;
    }

    public String getSDK() {
        return mSDK;
    }

    public void setSDK(String sDK) {
        this.mSDK = sDK;
    }

    public int getSDKInt() {
        return mSDKInt;
    }

    public void setSDKInt(int sDKInt) {
        this.mSDKInt = sDKInt;
    }

    public int getScreenWidth() {
        return mScreenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.mScreenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return mScreenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.mScreenHeight = screenHeight;
    }

    public String getTotalMemText() {
        return mTotalMemText;
    }

    public void setTotalMemText(String totalMemText) {
        this.mTotalMemText = totalMemText;
    }

    public long getTotalMem() {
        return mTotalMemInt;
    }

    public void setTotalMem(long totalMem) {
        this.mTotalMemInt = totalMem;
    }

    public String getFreeMem() {
        return mFreeMem;
    }

    public void setFreeMem(String freeMem) {
        this.mFreeMem = freeMem;
    }

    public String getActive() {
        return mActive;
    }

    public void setActive(String active) {
        this.mActive = active;
    }

    public String getInactive() {
        return mInactive;
    }

    public void setInactive(String inactive) {
        this.mInactive = inactive;
    }

    public String getProcessor() {
        return mProcessor;
    }

    public void setProcessor(String processor) {
        this.mProcessor = processor;
    }

    public String getBogoMIPS() {
        return mBogoMIPS;
    }

    public void setBogoMIPS(String bogoMIPS) {
        this.mBogoMIPS = bogoMIPS;
    }

    public String getFeatures() {
        return mFeatures;
    }

    public void setFeatures(String features) {
        this.mFeatures = features;
    }

    public String getArchitecture() {
        return mArchitecture;
    }

    public void setArchitecture(String architecture) {
        this.mArchitecture = architecture;
    }

    public String getHardware() {
        return mHardware;
    }

    public void setHardware(String hardware) {
        this.mHardware = hardware;
    }

    public String getModel() {
        return mModel;
    }

    public void setModel(String model) {
        this.mModel = model;
    }

    /**
     * Throws IllegalArgumentException for a null database before any SQL runs. Otherwise it
     * executes CREATE_STATMENT, which leaves an existing table untouched.
     */
    public static void createTable(SQLiteDatabase database) {
        if (database == null)
            throw new IllegalArgumentException("db must not be null");

        database.execSQL(CREATE_STATMENT);
    }

    /**
     * Throws IllegalArgumentException when db is null.
     */
    public static void updateTable(SQLiteDatabase db, int oldDbVersion, int newDbVersion) {
        if (db == null)
            throw new IllegalArgumentException("db must not null");
    }
}
