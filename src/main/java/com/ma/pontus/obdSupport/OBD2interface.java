/*
 * Declares the shared types of an OBD-II device API: error code constants, the Item record for one
 * data value, sentinels for values not set or not supported, the vehicle details a user enters,
 * and listener and device interfaces. IOBD2Interface is the device contract. runConnect reports
 * through IConnectListener. init registers an IPeriodicDataListener whose callbacks, named after
 * the interval constants in Item, each receive a map of Items keyed by ObdDataItemType.
 * setUserInput, dwlFbpFile and doFwUpdate report progress through their own listeners.
 */
package com.ma.pontus.obdSupport;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import kr.pelreto.obd.ObdConstants;

public class OBD2interface
{

    //==========================================================================================================================
    //
    //   Public Data
    //
    //==========================================================================================================================
    public class ErrorCodeType
    {
        /**
         * ERRCODE_NONE is -1, below the contiguous failure codes 0 to 5, so a code of 0 or more
         * means some failure occurred.
         */
        public static final int ERRCODE_NONE = -1;
        public static final int ERRCODE_NODEVICE = 0;
        public static final int ERRCODE_NOUSERINPUTINFO = 1;
        public static final int ERRCODE_FWUPDATEFAILED = 2;
        public static final int ERRCODE_FWUPDATEINVALIDFILE = 3;
        public static final int ERRCODE_FWUPDATERESUME = 4;
        public static final int ERRCODE_UNKNOWN = 5;

        public ErrorCodeType()
        {
        }
    }

    public static class Item
    {
        /**
         * INTERVAL_OC and INT are both 0; they are told apart only by the field that holds them,
         * mInterval or mType. The interval constants are in milliseconds, from 50 up to 1800000
         * for 30 minutes.
         */
        public static final int INTERVAL_OC = 0;
        /**
         * int type
         */
        public static final int INT = 0;
        /**
         * float type
         */
        public static final int FLOAT = 1;
        /**
         * string type
         */
        public static final int STRING = 2;

        /**
         * interval: 50 msec
         */
        public static final int INTERVAL50 = 50;
        /**
         * interval: 100 msec
         */
        public static final int INTERVAL100 = 100;
        /**
         * interval: 250 msec
         */
        public static final int INTERVAL250 = 250;
        /**
         * interval: 500 msec
         */
        public static final int INTERVAL500 = 500;
        /**
         * interval: 1000 msec
         */
        public static final int INTERVAL1000 = 1000;
        /**
         * interval: 30 sec
         */
        public static final int INTERVAL30S = 30000;
        /**
         * interval: 1 min
         */
        public static final int INTERVAL1M = 60000;
        /**
         * interval: 10 min
         */
        public static final int INTERVAL10M = 600000;
        /**
         * interval: 30 min
         */
        public static final int INTERVAL30M = 1800000;

        public static final String TOKEN = ":";

        /**
         * Matches the key type of the maps given to IPeriodicDataListener.
         */
        public ObdConstants.ObdDataItemType mID;
        public int mType;
        public int mInterval; // Update rate (msec)
        public String mName;
        public String mData; // Data in String

        /**
         * The argument order differs from the field order, with data before name, so callers must
         * pass the value fourth and the label fifth.
         */
        public Item(ObdConstants.ObdDataItemType id, int type, int interval, String data, String name)
        {
            super();
            mID = id;
            mType = type;
            mInterval = interval;
            mData = data;
            mName = name;
        }

        @Override
        public String toString()
        {
            StringBuffer buf = new StringBuffer();
            // For name "Speed" and data "60" the result is " Speed, value = 60" with a leading
            // space; a null field prints as "null".
            buf.append(" " + mName + ", value = " + mData);
            return buf.toString();
        }

    }

    public static class ObdDataType
    {
        /**
         * NOTSET marks a value not yet read and NOTSUPPORTED one the vehicle cannot supply. The
         * string forms differ in how they are tested: NOTSET_CONSTANT_STRING is null and needs a
         * null check, while NOTSUPPORTED_CONSTANT_STRING needs equals.
         */
        public static final float NOTSET_CONSTANT_FLOAT = -9999.0f;
        public static final int NOTSET_CONSTANT_INT = -9999;
        public static final String NOTSET_CONSTANT_STRING = null;

        public static final float NOTSUPPORTED_CONSTANT_FLOAT = -100000000.0f;
        public static final int NOTSUPPORTED_CONSTANT_INT = -99999999;
        public static final String NOTSUPPORTED_CONSTANT_STRING = "NotSupported";
    }

    public static class UserInputInfor
    {
        /**
         * Fuel kinds are int codes stored in mFuelKind; FUELKIND_THE_OTHERS is -1.
         */
        public static final int FUELKIND_GASOLINE = 0;
        public static final int FUELKIND_DIESEL = 1;
        public static final int FUELKIND_LPG = 2;
        public static final int FUELKIND_CNG = 4;
        public static final int FUELKIND_ELECTRIC = 5;
        public static final int FUELKIND_THE_OTHERS = -1;

        public String mManufacturer;
        public int mMadeYear;
        public int mFuelKind;
        /**
         * Apart from year and fuel kind, all vehicle figures are kept as strings, so numeric
         * checks are left to whoever reads them.
         */
        public String mFuelConsumeRate ;
        public String msDisplacement;
        public String msPerson;
        public String mLength ;
        public String mModel;
        public String mLevel;

        /**
         * The parameter order differs from the field order: displacement comes before model and
         * level, and fuel rate, person and length come last.
         */
        public UserInputInfor(String mfg, int year, int fuelKind, String displacement, String model, String level,
                              String fuelComsumeRate, String person, String length)
        {
            super();
            mManufacturer = mfg;
            mMadeYear = year;
            mFuelKind = fuelKind;
            msDisplacement = displacement;
            mModel = model;
            mLevel = level;

            mFuelConsumeRate = fuelComsumeRate;
            msPerson = person;
            mLength = length;
        }

        @Override
        public String toString()
        {
            // Joins the nine fields with "\r\n" and adds no trailing separator. For example, maker
            // "M" and year 2015 start the text as "M\r\n2015\r\n", followed by the fuel kind code.
            // Null strings appear as "null".
            StringBuffer buf = new StringBuffer();
            buf.append(mManufacturer);
            buf.append("\r\n");
            buf.append(mMadeYear);
            buf.append("\r\n");
            buf.append(mFuelKind);
            buf.append("\r\n");
            buf.append(msDisplacement);
            buf.append("\r\n");
            buf.append(mModel);
            buf.append("\r\n");
            buf.append(mLevel);
            buf.append("\r\n");
            buf.append(mFuelConsumeRate);
            buf.append("\r\n");
            buf.append(msPerson);
            buf.append("\r\n");
            buf.append(mLength);

            return buf.toString();
        }

    }

    //==========================================================================================================================
    //
    //   Public interface
    //
    //==========================================================================================================================
    public static interface IConnectListener
    {
        public void onConnect();

        /**
         * Takes an int code, while IUserInputListener.onFinished reports a String errorCode.
         */
        public void onError(int errorCode);
    }

    public static interface IPeriodicDataListener
    {
        /**
         * Each callback receives the items for one update interval, keyed by item type.
         */
        public void onDataOC(HashMap<ObdConstants.ObdDataItemType, Item> map);

        public void onData50(HashMap<ObdConstants.ObdDataItemType, Item> map);

        public void onData100(HashMap<ObdConstants.ObdDataItemType, Item> map);

        public void onData250(HashMap<ObdConstants.ObdDataItemType, Item> map);

        public void onData500(HashMap<ObdConstants.ObdDataItemType, Item> map);

        public void onData1000(HashMap<ObdConstants.ObdDataItemType, Item> map);

        public void onData30S(HashMap<ObdConstants.ObdDataItemType, Item> map);

        public void onData1M(HashMap<ObdConstants.ObdDataItemType, Item> map);

        public void onData10M(HashMap<ObdConstants.ObdDataItemType, Item> map);

        public void onData30M(HashMap<ObdConstants.ObdDataItemType, Item> map);

    }

    public static interface IUserInputListener
    {
        public void onProgress(int progress);

        /**
         * isSuccess gives the outcome; the String errorCode carries the detail.
         */
        public void onFinished(boolean isSuccess, String errorCode);

        public void onStatus(String status);

        public void saveFileFBP(File f);
    }

    public static interface IFwUpdateListener
    {
        public void onProgress(int percentage);

        public void onFinished();

        public void onError(int errorCode);
    }

    public static interface IOBD2Interface
    {
        /**
         * Registers the listener that receives periodic data; may throw IOException.
         */
        public void init(IPeriodicDataListener listener) throws IOException;

        public boolean start() throws IOException;

        /**
         * Retrieve fw version string.
         */
        public String getFwVersion();

        /**
         * Retrieve vehicle DB version string.
         */
        public String getVehicleDBVersion();

        /**
         * Reads the version from a firmware file at path, unlike getFwVersion, which takes no
         * argument.
         */
        public String getFwFileVersion(String path);

        public String getVehicleDBFileVersion(String path);

        public void stop();

        public void terminate();

        public void setUserInput(UserInputInfor input, IUserInputListener listener) throws IOException;

        /**
         * Unlike most methods here, it declares no IOException; errors reach the caller through
         * IFwUpdateListener.onError.
         */
        public void doFwUpdate(String path, IFwUpdateListener listener);

        public void resetObdDevice();

        /**
         * Takes the device's MAC address as a string and reports the outcome through the listener.
         */
        public void runConnect(IConnectListener listener, String macAddress) throws IOException;

        public void enableLog(boolean isEnable);

        public void setDebugLogging(boolean isEnable);

        void dwlFbpFile(String path, IUserInputListener listener) throws IOException;
    }
}
