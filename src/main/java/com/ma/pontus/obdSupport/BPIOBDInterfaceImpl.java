/*
 * Connects an app-facing OBD-II interface to the ObdMonitor library: it opens the device
 * connection, uploads vehicle setup (.fbp) data, pushes firmware updates, and turns the monitor's
 * data callbacks into formatted string values grouped by reporting interval. getInstance builds
 * one object, which also registers as the monitor's change-data listener. runConnect then starts
 * connectToDevice on a new thread, and that method's callbacks set mConnected and report to
 * mConnectListener. init builds the per-interval Item maps and registers their types with the
 * monitor. start's onData callback writes values into those maps and hands each updated interval's
 * map to mPeriocicDataListener, and onChangeData does the same for on-change items. The expected
 * order is getInstance, runConnect, init, then start: the error paths use mConnectListener, and
 * the data paths use the maps and mPeriocicDataListener, each set by those earlier calls.
 */
package com.ma.pontus.obdSupport;

import android.content.Context;
import android.util.Log;

import com.ma.pontus.obdSupport.OBD2interface.ErrorCodeType;
import com.ma.pontus.obdSupport.OBD2interface.IConnectListener;
import com.ma.pontus.obdSupport.OBD2interface.IFwUpdateListener;
import com.ma.pontus.obdSupport.OBD2interface.IOBD2Interface;
import com.ma.pontus.obdSupport.OBD2interface.IPeriodicDataListener;
import com.ma.pontus.obdSupport.OBD2interface.IUserInputListener;
import com.ma.pontus.obdSupport.OBD2interface.Item;
import com.ma.pontus.obdSupport.OBD2interface.UserInputInfor;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kr.pelreto.obd.ObdConnectorFactory.ConnectorType;
import kr.pelreto.obd.ObdConstants;
import kr.pelreto.obd.ObdConstants.ObdDataItemType;
import kr.pelreto.obd.ObdData;
import kr.pelreto.obd.ObdData.ObdDataItem;
import kr.pelreto.obd.ObdEventListener;
import kr.pelreto.obd.ObdMonitor;

/**
 * Implements both the app interface and the monitor's change-data callback, so the same object
 * serves calls coming from the app and events coming from ObdMonitor.
 */
public class BPIOBDInterfaceImpl implements OBD2interface.IOBD2Interface, ObdEventListener.IObdChangeDataEvent {
    /**
     * Shared instance handed out by getInstance. It stays null until a call passes a non-null work
     * directory.
     */
    private static IOBD2Interface mInstance = null;

    private static final String TAG = "OBD2AppService";

    private static final String mMyWorkDir = "";

    /**
     * Context given at construction. It is also passed to ObdMonitor.getInstance.
     */
    private Context mContext = null;

    /**
     * Connect listener set by runConnect. The connect, monitoring, upload and firmware error paths
     * call it directly, so runConnect must have run before those paths are reached.
     */
    private IConnectListener mConnectListener = null;
    /**
     * Receives every interval's item map plus the on-change map. init sets it, and start's onData
     * and onChangeData both call it.
     */
    private IPeriodicDataListener mPeriocicDataListener = null;
    /**
     * Last vehicle input accepted by setUserInput. Its fields are turned into the strings passed
     * to selectCarInformation.
     */
    private UserInputInfor mUserInputInfor = null;
    /**
     * Replaced by each setUserInput or dwlFbpFile call. Upload callbacks report to whichever
     * listener is current at the moment they fire, not to the one current when the upload began.
     */
    private IUserInputListener mUserInputListener = null;
    /**
     * Set when a firmware update's onStarted fires and cleared in its onFinished. While it is
     * non-null, a disconnect is reported here instead of to mConnectListener.
     */
    private IFwUpdateListener mFwUpdateListener = null;
    /**
     * Raised when an update attempt is refused or reports an error. It suppresses later progress
     * forwarding and the final onFinished, so the listener never gets success after an error in
     * the same attempt.
     */
    private boolean mFwUpdateError = false;

    /**
     * Written only by the connect callbacks and by the connect result switch. start, getFwVersion
     * and the progress callbacks read it to decide whether to act.
     */
    private boolean mConnected = false;
    /**
     * Set to true by stop and terminate when they stop monitoring, and reset to false by start.
     */
    private boolean mMonitoringManualStop = false;

    /**
     * Items reported on change rather than on a timer, keyed by item type. initHashMap fills it,
     * and onChangeData updates its Items in place.
     */
    private HashMap<ObdConstants.ObdDataItemType, Item> mHashMapOC = null;
    /**
     * Periodic item maps, one per reporting interval. getHasMapItem selects one by a data item's
     * interval. The same map objects are passed to the listener on every report, so their Items
     * carry the latest values written into them.
     */
    private HashMap<ObdConstants.ObdDataItemType, Item> mHashMap50 = null;
    private HashMap<ObdConstants.ObdDataItemType, Item> mHashMap100 = null;
    private HashMap<ObdConstants.ObdDataItemType, Item> mHashMap250 = null;
    private HashMap<ObdConstants.ObdDataItemType, Item> mHashMap500 = null;
    private HashMap<ObdConstants.ObdDataItemType, Item> mHashMap1000 = null;
    private HashMap<ObdConstants.ObdDataItemType, Item> mHashMap30S = null;
    private HashMap<ObdConstants.ObdDataItemType, Item> mHashMap1M = null;
    private HashMap<ObdConstants.ObdDataItemType, Item> mHashMap10M = null;
    private HashMap<ObdConstants.ObdDataItemType, Item> mHashMap30M = null;


    /**
     * Library monitor obtained in the constructor. Every device operation in this class goes
     * through it.
     */
    private ObdMonitor mObdMonitor = null;

    // Set when an item of the matching interval was updated in the current data batch.
    private boolean bDisplay50Flag = false;
    /**
     * Each flag is cleared at the start of an onData batch. updateItemValue sets it for its
     * interval, and callPeridoicDataListener reads it.
     */
    private boolean bDisplay100Flag = false;
    private boolean bDisplay250Flag = false;
    private boolean bDisplay500Flag = false;
    private boolean bDisplay1000Flag = false;
    private boolean bDisplay30SFlag = false;
    private boolean bDisplay1MFlag = false;
    private boolean bDisplya10MFlag = false;
    private boolean bDisplay30MFlag = false;

    // Counts callPeridoicDataListener calls to throttle its log output.
    private long mCallPeridoicDataListenerCount = 0;


    /**
     * Fuel kind labels passed to selectCarInformation for the matching UserInputInfor fuel kinds.
     * CNG and "the others" use inline literals instead.
     */
    static public final String FUELTYPE_GASOLINE_STR = "\ud718\ubc1c\uc720";
    static public final String FUELTYPE_DIESEL_STR = "\uacbd\uc720";
    static public final String FUELTYPE_ELECTRIC_STR = "\uc804\uae30";
    static public final String FUELTYPE_LPG_STR = "LPG";
    static public final short NOT_SUPPORT_WHEEL_COUNT = -1;

    /**
     * Registers this object as the monitor's change-data listener. The same directory is used as
     * both the work directory and the logging path, and setupVehicleInfo(null) later reads the
     * work directory back from the monitor.
     */
    private BPIOBDInterfaceImpl(Context context, String workDir) {
        mContext = context;
        mObdMonitor = ObdMonitor.getInstance(context);
        mObdMonitor.setChangeDataEvent(this);
        mObdMonitor.setWorkDirectory(workDir);
        mObdMonitor.setLoggingPath(workDir);
    }

    /**
     * Returns the single instance; it is created only when a work directory is given.
     */
    static public IOBD2Interface getInstance(Context context, String workDir) {
        // Once the instance exists, the context and directory of later calls are ignored. Before
        // that, a null workDir returns null and creates nothing.
        if (mInstance == null) {
            if (workDir != null) {
                mInstance = new BPIOBDInterfaceImpl(context, workDir);
            }
        }
        return mInstance;
    }

    @Override
    public void runConnect(IConnectListener connectListener, String portName) throws IOException {
        // A null listener is rejected before any field changes, so an earlier listener stays in
        // place.
        if (connectListener == null) throw new IOException("Error. The connectListener is null");

        mConnectListener = connectListener;
        // If a connection already exists, success is reported right away on the caller's thread
        // and no new connection attempt is started.
        if (mConnected) {
            mConnectListener.onConnect();
            return;
        }

        // The connection runs on a new thread so that the caller is not blocked. The outcome
        // reaches mConnectListener through connectToDevice's callbacks and result switch, not
        // through this method's return.
        Thread t = new Thread() {
            public void run() {
                connectToDevice(portName);

            }
        };
        t.start();
    }

    /**
     * Uploads vehicle setup data from a directory holding a .fbp file. The result reaches
     * mUserInputListener either later through the upload callbacks, or at once as
     * onFinished(false, "") when the request is refused. A null workDir means the monitor's own
     * work directory, which is what setUserInput passes.
     */
    private void setupVehicleInfo(String workDir) {
        if (workDir == null) {
            workDir = mObdMonitor.getWorkDirectory();
        }
        File f = new File(workDir);
        // The match is case-sensitive: "car.fbp" is accepted and "car.FBP" is not.
        String[] files = f.list(new FilenameFilter() {
            @Override
            public boolean accept(File file, String s) {
                if (s.endsWith(".fbp")) return true;
                return false;
            }
        });
        // No .fbp file, or a directory that cannot be listed, is a failed upload.
        if (files == null || files.length == 0) {
            mUserInputListener.onFinished(false, "");
            return;
        }

        // Only the first name returned is used. File.list gives no ordering guarantee, so with
        // several .fbp files the one chosen is not fixed.
        String fbpFilePath = workDir + "/" + files[0];

        File fbpFile = new File(fbpFilePath);
        // The file is handed to the listener before the upload starts, so the listener receives it
        // even if the upload is later refused or fails.
        mUserInputListener.saveFileFBP(fbpFile);

        // The monitor is given the directory, not the chosen file path. Progress and the outcome
        // come back through the anonymous listener.
        ObdConstants.ObdErrorCode errCode = mObdMonitor.setupVehicleInfo(workDir, new ObdEventListener.IObdSetupVciEventListener() {
            @Override
            public void onStarted() {
                Log.i(TAG, "\ucc28\ub7c9\uc815\ubcf4 \ud30c\uc77c \uc5c5\ub85c\ub4dc\uac00 \uc2dc\uc791\ub418\uc5c8\uc2b5\ub2c8\ub2e4.");
                Log.i(TAG, "\ucc28\ub7c9\uc815\ubcf4 \ud30c\uc77c\uc744 OBD\uc5d0 \uc5c5\ub85c\ub4dc \uc911\uc785\ub2c8\ub2e4..");
            }

            @Override
            public void onProgress(int i) {
                // Progress is dropped once the connection has gone. Otherwise every value is
                // forwarded, and only values up to 100 are logged.
                if (mConnected == false) return;
                // Values 0 to 99 are logged as in progress and exactly 100 gets its own message.
                // Values above 100 are forwarded without a log entry.
                if (i <= 99) {
                    Log.i(TAG, i + "% \uc9c4\ud589 \uc911..\ud38c\uc6e8\uc5b4 \uc5c5\ub370\uc774\ud2b8 \uc911\uc785\ub2c8\ub2e4.");
                } else if (i == 100) {
                    Log.i(TAG, "\uc5c5\ub370\uc774\ud2b8 \ud38c\uc6e8\uc5b4\ub97c \ud655\uc778 \uc911\uc785\ub2c8\ub2e4.");
                }
                mUserInputListener.onProgress(i);
            }

            @Override
            public void onStatus(String s) {
                Log.i(TAG, s);
                mUserInputListener.onStatus(s);
            }

            @Override
            public void onFinished() {
                Log.i(TAG, "\ucc28\ub7c9\uc815\ubcf4 \ud30c\uc77c \uc5c5\ub85c\ub4dc\uac00 \uc644\ub8cc\ub418\uc5c8\uc2b5\ub2c8\ub2e4.");
                mUserInputListener.onFinished(true, "");
            }

            @Override
            public void onError(ObdConstants.ObdErrorCode obdErrorCode, Object o) {
                // Three error codes finish the upload with failure. Any other code falls into the
                // default branch, and the listener gets no onFinished from this callback.
                switch (obdErrorCode) {
                    case OBD_SETUPVCI_ERR_NO_FILE:
                        Log.e(TAG, "\ucc28\ub7c9\uc124\uc815 \ub370\uc774\ud130 \ud30c\uc77c\uc774 \uc874\uc7ac\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.(\ud30c\uc77c\ud06c\uae30\uc640 \uc874\uc7ac\ub97c \ud655\uc778\ud558\uc138\uc694)");
                        mUserInputListener.onFinished(false, "- \ucc28\ub7c9\uc124\uc815 \ub370\uc774\ud130 \ud30c\uc77c\uc774 \uc874\uc7ac\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.(\ud30c\uc77c\ud06c\uae30\uc640 \uc874\uc7ac\ub97c \ud655\uc778\ud558\uc138\uc694)");
                        break;
                    case OBD_SETUPVCI_ERR_NO_SETMODE:
                        Log.e(TAG, "\ucc28\ub7c9\uc124\uc815 \ubaa8\ub4dc \uc804\ud658 \uc2e4\ud328, \ucc28\ub7c9 \uc124\uc815\uc744 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.");
                        mUserInputListener.onFinished(false, "- \ucc28\ub7c9\uc124\uc815 \ubaa8\ub4dc \uc804\ud658 \uc2e4\ud328");
                        break;
                    case OBD_SETUPVCI_ERR_UPLOAD_FAIL:
                        Log.e(TAG, "\ucc28\ub7c9\uc124\uc815\uc744 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.");
                        // The library's extra object becomes the failure message. The cast expects
                        // a String for this code.
                        mUserInputListener.onFinished(false, (String) o);
                        break;
                    default:
                        break;
                }
            }
        });

        // OBD_ERR_NONE means the upload was accepted, so the result must come from the callbacks
        // and nothing is reported here.
        if (errCode == ObdConstants.ObdErrorCode.OBD_ERR_NONE) {
            return;
        } else if (errCode == ObdConstants.ObdErrorCode.OBD_ERR_NOT_CONNECTED) {
            // reported as a failure below without a log entry
        } else if (errCode == ObdConstants.ObdErrorCode.OBD_ERR_EVENT_CB_NOT_ASSIGNED) {
            Log.e(TAG, "\uc774\ubca4\ud2b8 \ucf5c\ubc31\uc774 \uc9c0\uc815\ub418\uc9c0 \uc54a\uc558\uc2b5\ub2c8\ub2e4.");
        } else if (errCode == ObdConstants.ObdErrorCode.OBD_ERR_MONITOR_STOP_AND_TRY) {
            Log.e(TAG, "\ubaa8\ub2c8\ud130\ub9c1 \uc911\ub2e8 \ud6c4 \uc2dc\ub3c4\ud558\uc2ed\uc2dc\uc624.");
        } else if (errCode == ObdConstants.ObdErrorCode.OBD_ERR_FWUPDATE_PROGRESS) {
            Log.e(TAG, "OBD \uc7a5\uce58\uac00 firmware \uc5c5\ub370\uc774\ud2b8 \ubaa8\ub4dc\uc785\ub2c8\ub2e4.");
            // Firmware-update mode also tells the connect listener to resume the update, on top of
            // the generic failure reported below.
            mConnectListener.onError(ErrorCodeType.ERRCODE_FWUPDATERESUME);
        } else if (errCode == ObdConstants.ObdErrorCode.OBD_ERR_NOT_NORMAL_MODE) {
            Log.e(TAG, "OBD \uc7a5\uce58\uac00 \uc77c\ubc18 \ubaa8\ub4dc\uac00 \uc544\ub2d9\ub2c8\ub2e4.");
        } else if (errCode == ObdConstants.ObdErrorCode.OBD_ERR_ALREADY_INPROGRESS) {
            Log.e(TAG, "\uc774\ubbf8 \ucc28\ub7c9 \uc815\ubcf4 \uc5c5\ub85c\ub4dc \uc911\uc785\ub2c8\ub2e4.");
        } else if (errCode == ObdConstants.ObdErrorCode.OBD_ERR_FILE_NOT_EXIST) {
            Log.e(TAG, "\uc9c0\uc815\ub41c \uacbd\ub85c\uc5d0 \ucc28\ub7c9\uc815\ubcf4 \ud30c\uc77c\uc774 \uc874\uc7ac\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.");
        } else if (errCode == ObdConstants.ObdErrorCode.OBD_ERR_INVALID_PATH) {
            Log.e(TAG, "\ud30c\uc77c \uacbd\ub85c\uac00 \uc720\ud6a8\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.");
        }
        // Every refused request reaches this line after any logging, so the user-input listener
        // always hears a failure for it.
        mUserInputListener.onFinished(false, "");
    }


    @Override
    public void setUserInput(UserInputInfor userInputInfor, IUserInputListener userInputListener) throws IOException {
        // When the monitor is missing, this only logs and continues to the checks below.
        if (mObdMonitor == null) {
            Log.e(TAG, "OBD \uc7a5\uce58\uac00 \uc5f0\uacb0\ub418\uc9c0 \uc54a\uc558\uc2b5\ub2c8\ub2e4.");
            new IOException("Error. OBD\u2161 Adapter is not connected !!!");
        }


        // The input is checked before the listener is stored. Both fields are then replaced
        // together, so later failures go to the new listener.
        if (userInputInfor == null) throw new IOException("Error. The userInputInfor is null");
        mUserInputInfor = userInputInfor;
        mUserInputListener = userInputListener;

        Log.d(TAG, "mUserInputInfor = " + mUserInputInfor);
        String temp_Manufacturer = mUserInputInfor.mManufacturer;
        // Numbers become decimal strings through String.valueOf, so a made year of 2018 becomes
        // "2018".
        String temp_MadeYear = String.valueOf(mUserInputInfor.mMadeYear);
        String temp_FuelKind = null;
        // Compares against the UserInputInfor constants one by one. The first match sets the label
        // passed to selectCarInformation.
        if (mUserInputInfor.mFuelKind == UserInputInfor.FUELKIND_GASOLINE)
            temp_FuelKind = FUELTYPE_GASOLINE_STR;
        else if (mUserInputInfor.mFuelKind == UserInputInfor.FUELKIND_DIESEL)
            temp_FuelKind = FUELTYPE_DIESEL_STR;
        else if (mUserInputInfor.mFuelKind == UserInputInfor.FUELKIND_LPG)
            temp_FuelKind = FUELTYPE_LPG_STR;
        else if (mUserInputInfor.mFuelKind == UserInputInfor.FUELKIND_CNG)
            temp_FuelKind = "CNG";
        else if (mUserInputInfor.mFuelKind == UserInputInfor.FUELKIND_ELECTRIC)
            temp_FuelKind = FUELTYPE_ELECTRIC_STR;
        else if (mUserInputInfor.mFuelKind == UserInputInfor.FUELKIND_THE_OTHERS)
            temp_FuelKind = "the others";
        else { // unknown fuel kind
            // An unrecognised fuel kind ends the request with a failure, before the monitor is
            // called.
            mUserInputListener.onFinished(false, "");
            return;
        }

        String temp_Displacement = userInputInfor.msDisplacement;
        String temp_Model = mUserInputInfor.mModel;
        String temp_Level = mUserInputInfor.mLevel;
        String temp_FuelConsumeRate = String.valueOf(mUserInputInfor.mFuelConsumeRate);
        String temp_Person = mUserInputInfor.msPerson;
        String temp_Length = String.valueOf(mUserInputInfor.mLength);


        // All nine values are passed as strings in this fixed order. A false result reports
        // failure and skips the upload.
        if (!mObdMonitor.selectCarInformation(temp_Manufacturer, temp_MadeYear, temp_FuelKind, temp_Displacement, temp_Model, temp_Level,
                temp_FuelConsumeRate, temp_Person, temp_Length)) {
            mUserInputListener.onFinished(false, "");
            return;
        }
        // null makes setupVehicleInfo search the monitor's stored work directory for the .fbp
        // file.
        setupVehicleInfo(null);

    }

    @Override
    public void dwlFbpFile(String fbp_file, IUserInputListener userInputListener) throws IOException {
        if (fbp_file == null) throw new IOException("Error. The fbpfilename is null");

        mUserInputListener = userInputListener;
        setupVehicleInfo(fbp_file);
    }

    @Override
    public void init(IPeriodicDataListener periodicDataListener) throws IOException {
        if (periodicDataListener == null)
            throw new IOException("Error. The periodicListener is null");

        // Stored before the maps exist. onChangeData ignores events until initHashMap below has
        // built mHashMapOC.
        mPeriocicDataListener = periodicDataListener;

        // Each call creates new maps and Items, so anything holding the previous maps stops seeing
        // updates.
        initHashMap();

        for (Map.Entry<ObdDataItemType, Item> entry : mHashMapOC.entrySet()) {
            mObdMonitor.addChangeDataEventItem(entry.getKey(), entry.getValue().mInterval);
        }
        // Commits the on-change registrations once all of them have been added.
        mObdMonitor.upDataChangeData();

        // Only the 100 ms, 500 ms and 1000 ms maps hold items, so the other loops register
        // nothing.
        for (Map.Entry<ObdDataItemType, Item> entry : mHashMap50.entrySet()) {
            mObdMonitor.addMonitoringItem(entry.getKey(), entry.getValue().mInterval);
        }
        for (Map.Entry<ObdDataItemType, Item> entry : mHashMap100.entrySet()) {
            mObdMonitor.addMonitoringItem(entry.getKey(), entry.getValue().mInterval);
        }
        for (Map.Entry<ObdDataItemType, Item> entry : mHashMap250.entrySet()) {
            mObdMonitor.addMonitoringItem(entry.getKey(), entry.getValue().mInterval);
        }
        for (Map.Entry<ObdDataItemType, Item> entry : mHashMap500.entrySet()) {
            mObdMonitor.addMonitoringItem(entry.getKey(), entry.getValue().mInterval);
        }
        for (Map.Entry<ObdDataItemType, Item> entry : mHashMap1000.entrySet()) {
            mObdMonitor.addMonitoringItem(entry.getKey(), entry.getValue().mInterval);
        }
        for (Map.Entry<ObdDataItemType, Item> entry : mHashMap30S.entrySet()) {
            mObdMonitor.addMonitoringItem(entry.getKey(), entry.getValue().mInterval);
        }
        for (Map.Entry<ObdDataItemType, Item> entry : mHashMap1M.entrySet()) {
            mObdMonitor.addMonitoringItem(entry.getKey(), entry.getValue().mInterval);
        }
        for (Map.Entry<ObdDataItemType, Item> entry : mHashMap10M.entrySet()) {
            mObdMonitor.addMonitoringItem(entry.getKey(), entry.getValue().mInterval);
        }
        for (Map.Entry<ObdDataItemType, Item> entry : mHashMap30M.entrySet()) {
            mObdMonitor.addMonitoringItem(entry.getKey(), entry.getValue().mInterval);
        }
    }

    @Override
    public boolean start() {
        if (!mConnected) {
            Log.e(TAG, "OBD \uc7a5\uce58\uac00 \uc5f0\uacb0\ub418\uc9c0 \uc54a\uc558\uc2b5\ub2c8\ub2e4.");
            return false;
        }

        mMonitoringManualStop = false;
        // The anonymous listener below receives the monitor's lifecycle events, errors and data
        // batches for this monitoring run.
        ObdConstants.ObdErrorCode errCode = mObdMonitor.startMonitoring(new ObdEventListener.IObdMonitorEvent() {

            @Override
            public void onStarted() {
                Log.i(TAG, "\ubaa8\ub2c8\ud130\ub9c1\uc774 \uc2dc\uc791\ub418\uc5c8\uc2b5\ub2c8\ub2e4.");
            }

            @Override
            public void onStopped() {
                Log.w(TAG, "\ubaa8\ub2c8\ud130\ub9c1\uc774 \uc911\ub2e8\ub418\uc5c8\uc2b5\ub2c8\ub2e4.");
            }

            @Override
            public void onError(ObdConstants.ObdErrorCode obdErrorCode, Object o) {
                // Missing vehicle info maps to ERRCODE_NOUSERINPUTINFO and firmware-update mode to
                // ERRCODE_FWUPDATERESUME. Every other listed code maps to ERRCODE_NODEVICE.
                // Unlisted codes are ignored.
                switch (obdErrorCode) {
                    case OBD_ERR_INITIALIZE_FAIL:
                        Log.e(TAG, "OBD \uc7a5\uce58\uc640 \ucd08\uae30\ud654 \ub370\uc774\ud130 \ud1b5\uc2e0 \uc2e4\ud328 \ubaa8\ub2c8\ud130\ub9c1 \uc911\ub2e8\ub429\ub2c8\ub2e4. \ub2e4\uc2dc \uc2dc\ub3c4\ud558\uc2ed\uc2dc\uc624.");
                        mConnectListener.onError(ErrorCodeType.ERRCODE_NODEVICE);
                        break;

                    case OBD_ERR_DEVICE_ERROR:
                        Log.e(TAG, "OBD \uc7a5\uce58\uc5d0 \uc774\uc0c1\uc774 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4. OBD \uc7a5\uce58 \uc810\uac80\uc774 \ud544\uc694\ud569\ub2c8\ub2e4.");
                        mConnectListener.onError(ErrorCodeType.ERRCODE_NODEVICE);
                        break;

                    case OBD_ERR_NO_VEHICLE_INFO:
                        Log.e(TAG, "OBD \uc7a5\uce58\uc5d0 \ucc28\ub7c9 \uc815\ubcf4\uac00 \uc5c5\ub85c\ub4dc\ub418\uc9c0 \uc54a\uc558\uc2b5\ub2c8\ub2e4.\ucc28\ub7c9 \uc815\ubcf4 \ud30c\uc77c\uc744 \uc5c5\ub85c\ub4dc\ud558\uc138\uc694.");
                        mConnectListener.onError(ErrorCodeType.ERRCODE_NOUSERINPUTINFO);
                        break;

                    case OBD_ERR_VEHICLE_COMM_FAIL:
                        Log.e(TAG, "OBD \uc7a5\uce58\uac00 \ucc28\ub7c9\uacfc\uc758 \ud1b5\uc2e0\uc774 \ub418\uc9c0 \uc54a\uace0 \uc788\uc2b5\ub2c8\ub2e4."
                                + "\ubaa8\ub2c8\ud130\ub9c1\uc744 \uc911\ub2e8\ub429\ub2c8\ub2e4.");
                        mConnectListener.onError(ErrorCodeType.ERRCODE_NODEVICE);
                        break;

                    case OBD_ERR_FWUPDATE_PROGRESS:
                        Log.e(TAG, "OBD \uc7a5\uce58\uac00 firmware \uc5c5\ub370\uc774\ud2b8 \ubaa8\ub4dc\uc785\ub2c8\ub2e4.\ubaa8\ub2c8\ud130\ub9c1 \uc911\ub2e8\ub429\ub2c8\ub2e4.");
                        mConnectListener.onError(ErrorCodeType.ERRCODE_FWUPDATERESUME);
                        break;

                    case OBD_FUELIN_ERR_COMM_FAIL:
                        Log.e(TAG, "\uc8fc\uc720 \uc785\ub825 \ud1b5\uc2e0 \uc624\ub958. \ub2e4\uc2dc \uc2dc\ub3c4\ud558\uc138\uc694.");

                        mConnectListener.onError(ErrorCodeType.ERRCODE_NODEVICE);
                        break;

                    case OBD_FUELIN_ERR_CAL_INPROGRESS:
                        Log.e(TAG, "\uc8fc\uc720\ub7c9 \uce21\uc815 \uc911\uc785\ub2c8\ub2e4. \ub05d\ub09c \ud6c4 \ub2e4\uc2dc \uc2dc\ub3c4\ud558\uc138\uc694.");

                        mConnectListener.onError(ErrorCodeType.ERRCODE_NODEVICE);
                        break;

                    case OBD_FUELIN_ERR_NOT_IGNITION:
                        Log.e(TAG, "\uc2dc\ub3d9\uc774 \uaebc\uc838 \uc788\ub294 \uc0c1\ud0dc\uc785\ub2c8\ub2e4.\uc2dc\ub3d9 \ud6c4 \uc8fc\uc720 \uc785\ub825\ud558\uc138\uc694.");


                        mConnectListener.onError(ErrorCodeType.ERRCODE_NODEVICE);
                        break;

                    case OBD_FRCAL_ERR_COMM_START_FAIL:
                        Log.e(TAG, "\ud1b5\uc2e0 \uc624\ub958\ub85c \uc5f0\ub8cc\ubcf4\uc815 \uc2dc\uc791 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4. \ub2e4\uc2dc \uc2dc\ub3c4\ud558\uc138\uc694.");

                        mConnectListener.onError(ErrorCodeType.ERRCODE_NODEVICE);
                        break;

                    case OBD_FRCAL_ERR_COMM_STOP_FAIL:
                        Log.e(TAG, "\ud1b5\uc2e0 \uc624\ub958\ub85c \uc5f0\ub8cc\ubcf4\uc815 \uc911\ub2e8 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4. \ub2e4\uc2dc \uc2dc\ub3c4\ud558\uc138\uc694.");

                        mConnectListener.onError(ErrorCodeType.ERRCODE_NODEVICE);
                        break;

                    default:
                        break;

                }
            }

            @Override
            public synchronized void onData(HashMap<ObdDataItemType, ObdData.ObdDataItem> map) {
                Iterator<ObdDataItemType> keys = map.keySet().iterator();
                // Clearing the flags first means that only intervals with at least one item
                // written in this batch are reported.
                resetAllDisplayFlags(false);

                while (keys.hasNext()) {
                    ObdDataItemType key = keys.next();
                    ObdData.ObdDataItem item = map.get(key);

                    // Entries without data are skipped. The target Item is found by interval and
                    // then by type, so a type that was never registered resolves to null, and
                    // updateItemValue ignores it.
                    if (key != null && item.data != null) {
                        updateItemValue(getHasMapItem(item), item.data);
                    }
                }
                // Runs after every entry has been applied, so each updated interval's map is
                // delivered once per batch.
                callPeridoicDataListener();
            }

            @Override
            public void onVehicleCalibration(int i) {
            }
        });
        // Maps the monitor's immediate answer. OBD_ERR_NONE only means the start is pending, and
        // later events arrive through the callbacks above.
        if (errCode == ObdConstants.ObdErrorCode.OBD_ERR_NOT_CONNECTED) {
            Log.e(TAG, "OBD \uc7a5\uce58\uac00 \uc5f0\uacb0\ub418\uc9c0 \uc54a\uc558\uc2b5\ub2c8\ub2e4.");


            mConnectListener.onError(ErrorCodeType.ERRCODE_NODEVICE);
        } else if (errCode == ObdConstants.ObdErrorCode.OBD_ERR_ALREADY_INPROGRESS) {
            // When monitoring is already running, this case only logs and the listener is not
            // told.
            Log.e(TAG, "\uc774\ubbf8 \ubaa8\ub2c8\ud130\ub9c1 \uc911 \uc785\ub2c8\ub2e4.");


        } else if (errCode == ObdConstants.ObdErrorCode.OBD_ERR_EVENT_CB_NOT_ASSIGNED) {
            Log.w(TAG, "\ubaa8\ub2c8\ud130\ub9c1 \uc774\ubca4\ud2b8 \ucf5c\ubc31\uc774 \uc124\uc815\ub418\uc9c0 \uc54a\uc558\uc2b5\ub2c8\ub2e4.");

            mConnectListener.onError(ErrorCodeType.ERRCODE_UNKNOWN);
        } else if (errCode == ObdConstants.ObdErrorCode.OBD_INIT_CHECK_EMPTY_VEHICLE_DB) {
            Log.e(TAG, "\ucc28\ub7c9 \uc815\ubcf4 DB \ub97c \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4." + "\uc9c0\uc815\ub41c \uacbd\ub85c\uc5d0 \ucc28\ub7c9 DB \uac00 \uc874\uc7ac\ud558\ub294\uc9c0 \ud655\uc778\ud558\uc138\uc694.");
            mConnectListener.onError(ErrorCodeType.ERRCODE_UNKNOWN);
        } else if (errCode == ObdConstants.ObdErrorCode.OBD_INIT_CHECK_NO_WRITE_PERMISSION) {
            Log.e(TAG, "\uc9c0\uc815\ub41c \uacbd\ub85c\uc5d0 \uc4f0\uae30 \uad8c\ud55c\uc774 \uc124\uc815\ub418\uc5b4 \uc788\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4." + "\uc4f0\uae30 \uad8c\ud55c\uc744 \uc124\uc815\ud558\uc138\uc694.");
            mConnectListener.onError(ErrorCodeType.ERRCODE_UNKNOWN);
        } else if (errCode == ObdConstants.ObdErrorCode.OBD_INIT_CHECK_EMPTY_VEHICLE_INFO) {
            Log.e(TAG, "\ucc28\ub7c9 \uc124\uc815 \uc815\ubcf4\ub97c \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4." + " \ucc28\ub7c9 \uc815\ubcf4 \uc120\ud0dd \ud6c4 \ucc28\ub7c9 \uc815\ubcf4 \ub4f1\ub85d\uc744 \ud574\uc8fc\uc138\uc694.");
            mConnectListener.onError(ErrorCodeType.ERRCODE_NOUSERINPUTINFO);
        } else if (errCode == ObdConstants.ObdErrorCode.OBD_INIT_CHECK_EMPTY_ENVIRONMENT_VARIABLE) {
            Log.e(TAG, "\ucc28\ub7c9 \uc124\uc815 \uc815\ubcf4\ub97c \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4." + " \ucc28\ub7c9 \uc815\ubcf4 \uc120\ud0dd \ud6c4 \ucc28\ub7c9 \uc815\ubcf4 \ub4f1\ub85d\uc744 \ud574\uc8fc\uc138\uc694.");
            mConnectListener.onError(ErrorCodeType.ERRCODE_NOUSERINPUTINFO);
        } else if (errCode == ObdConstants.ObdErrorCode.OBD_ERR_NONE) {
            Log.w(TAG, "\ubaa8\ub2c8\ud130\ub9c1 \uc900\ube44 \uc911\uc785\ub2c8\ub2e4.");
        }

        // Reached for every return code, so true means a connection existed, not that monitoring
        // started.
        return true;
    }

    @Override
    public void stop() {
        if (mObdMonitor == null) return;
        if (mObdMonitor.isMonitoring()) {
            mMonitoringManualStop = true;
            mObdMonitor.stopMonitoring();
        }
    }

    @Override
    public String getFwVersion() {
        if (!mConnected) {
            Log.e(TAG, "OBD \uc7a5\uce58\uac00 \uc5f0\uacb0\ub418\uc9c0 \uc54a\uc558\uc2b5\ub2c8\ub2e4.");
            if (mConnectListener != null) {
                mConnectListener.onError(ErrorCodeType.ERRCODE_NODEVICE);
            }
            return null;
        }

        return mObdMonitor.getOBDFwVersionString();
    }

    @Override
    public String getFwFileVersion(String fwFilePath) {
        if (mObdMonitor == null) return null;
        return mObdMonitor.getFirmwareFileVersion(fwFilePath);
    }

    /**
     * Starts the firmware update and routes its events. Progress goes through mFwUpdateListener,
     * which onStarted sets. The finish and errors use the listener argument directly. Any refusal
     * at request time is reported immediately and marks the attempt as failed.
     */
    private void doFirmwareUpdate(String fwFilePath, IFwUpdateListener listener) {
        // Cleared for each attempt so that an earlier failure does not silence this one.
        mFwUpdateError = false;
        ObdConstants.ObdErrorCode errCode = mObdMonitor.doFirmwareUpdate(fwFilePath, new ObdEventListener.IObdFwUpdateEventListener() {
            @Override
            public void onStarted() {
                Log.i(TAG, "\ud38c\uc6e8\uc5b4 \uc5c5\ub370\uc774\ud2b8\ub97c \uc2dc\uc791\ud569\ub2c8\ub2e4.");
                mFwUpdateListener = listener;
            }

            @Override
            public void onProgress(int i) {
                if (mConnected == false) return;
                if (mFwUpdateError) return;

                if (i <= 99) {
                    Log.i(TAG, i + "% \uc9c4\ud589 \uc911..\ud38c\uc6e8\uc5b4 \uc5c5\ub370\uc774\ud2b8 \uc911\uc785\ub2c8\ub2e4.");
                } else if (i == 100) {
                    Log.i(TAG, "\uc5c5\ub370\uc774\ud2b8 \ud38c\uc6e8\uc5b4\ub97c \ud655\uc778 \uc911\uc785\ub2c8\ub2e4.");
                }
                mFwUpdateListener.onProgress(i);
            }

            @Override
            public void onFinished() {
                Log.i(TAG, "\ud38c\uc6e8\uc5b4 \uc5c5\ub370\uc774\ud2b8\ub97c \ub9c8\uce69\ub2c8\ub2e4.");
                // Success is reported only if the device is still connected and no error was seen
                // in this attempt.
                if (mConnected && !mFwUpdateError) {
                    listener.onFinished();
                }
                // Cleared so that a later disconnect is reported to the connect listener again.
                mFwUpdateListener = null;
            }

            @Override
            public void onError(ObdConstants.ObdErrorCode obdErrorCode, Object o) {
                // Three codes are forwarded with a specific error type. Any code still sets the
                // error flag below, so later progress and the finish are suppressed even when the
                // listener heard nothing.
                if (obdErrorCode == ObdConstants.ObdErrorCode.OBD_FWUPDATE_ERR_VERIFY_FAIL) {
                    Log.e(TAG, "\ud38c\uc6e8\uc5b4 \uc5c5\ub370\uc774\ud2b8 \ub370\uc774\ud130 verify \uc2e4\ud328. \n\ub2e4\uc2dc \uc5c5\ub370\uc774\ud2b8\ud558\uac70\ub098 \ud30c\uc77c\uc744 \uad50\uccb4\ud558\uc2ed\uc2dc\uc624.");
                    listener.onError(ErrorCodeType.ERRCODE_FWUPDATEINVALIDFILE);
                } else if (obdErrorCode == ObdConstants.ObdErrorCode.OBD_FWUPDATE_ERR_MODE_FAIL) {
                    Log.e(TAG, "\ud38c\uc6e8\uc5b4 \uc5c5\ub370\uc774\ud2b8 \ubaa8\ub4dc \uc124\uc815 \uc2e4\ud328. \uacc4\uc18d \uc2e4\ud328 \uc2dc A/S \uc13c\ud130 \ubb38\uc758 \ubc14\ub78d\ub2c8\ub2e4.");
                    listener.onError(ErrorCodeType.ERRCODE_FWUPDATEFAILED);
                } else if (obdErrorCode == ObdConstants.ObdErrorCode.OBD_FWUPDATE_ERR_NO_FILE) {
                    Log.e(TAG, "\ud38c\uc6e8\uc5b4 \uc5c5\ub370\uc774\ud2b8 \ud30c\uc77c\uc744 \uc77d\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.\n\ubc14\uc774\ub108\ub9ac \ud30c\uc77c \uc874\uc7ac \uc5ec\ubd80 \ud655\uc778\ud558\uc138\uc694.");
                    listener.onError(ErrorCodeType.ERRCODE_FWUPDATEINVALIDFILE);
                }
                mFwUpdateError = true;
            }
        });

        // Accepted: the callbacks deliver the outcome. Each other code below gets its own error
        // type, and all of them fall through to mark the attempt as failed.
        if (errCode == ObdConstants.ObdErrorCode.OBD_ERR_NONE) {
            Log.i(TAG, "\ud38c\uc6e8\uc5b4 \uc5c5\ub370\uc774\ud2b8\ub97c \uc900\ube44 \uc911 \uc785\ub2c8\ub2e4.");
            return;
        } else if (errCode == ObdConstants.ObdErrorCode.OBD_ERR_MONITOR_STOP_AND_TRY) {
            Log.w(TAG, "\ubaa8\ub2c8\ud130\ub9c1 \uc911\ub2e8 \ud6c4 \ub2e4\uc2dc \uc2dc\ub3c4\ud558\uc2ed\uc2dc\uc624.");
            listener.onError(ErrorCodeType.ERRCODE_FWUPDATEFAILED);
        } else if (errCode == ObdConstants.ObdErrorCode.OBD_ERR_NOT_NORMAL_MODE) {
            Log.e(TAG, "OBD \uc7a5\uce58\uac00 \ud38c\uc6e8\uc5b4 \uc5c5\ub370\uc774\ud2b8 \uac00\ub2a5\ud55c \ubaa8\ub4dc\uac00 \uc544\ub2d9\ub2c8\ub2e4.");
            listener.onError(ErrorCodeType.ERRCODE_FWUPDATEFAILED);
        } else if (errCode == ObdConstants.ObdErrorCode.OBD_ERR_NOT_CONNECTED) {
            Log.e(TAG, "OBD \uc7a5\uce58\uac00 \uc5f0\uacb0\ub418\uc9c0 \uc54a\uc558\uc2b5\ub2c8\ub2e4.");
            listener.onError(ErrorCodeType.ERRCODE_NODEVICE);
        } else if (errCode == ObdConstants.ObdErrorCode.OBD_ERR_NOT_ASSIGN_PARAM) {
            Log.e(TAG, "\ud38c\uc6e8\uc5b4 \uc5c5\ub370\uc774\ud2b8 \ud30c\uc77c\uc774 \uc9c0\uc815\ub418\uc9c0 \uc54a\uc558\uc2b5\ub2c8\ub2e4.");
            listener.onError(ErrorCodeType.ERRCODE_FWUPDATEFAILED);
        } else if (errCode == ObdConstants.ObdErrorCode.OBD_ERR_EVENT_CB_NOT_ASSIGNED) {
            Log.e(TAG, "\ud38c\uc6e8\uc5b4 \uc5c5\ub370\uc774\ud2b8 \uc774\ubca4\ud2b8 \ucf5c\ubc31\uc774 \uc124\uc815\ub418\uc9c0 \uc54a\uc558\uc2b5\ub2c8\ub2e4.");
            listener.onError(ErrorCodeType.ERRCODE_FWUPDATEFAILED);
        } else if (errCode == ObdConstants.ObdErrorCode.OBD_ERR_FILE_NOT_EXIST) {
            Log.e(TAG, "\uc9c0\uc815\ub41c \ud38c\uc6e8\uc5b4 \uc5c5\ub370\uc774\ud2b8 \ud30c\uc77c\uc774 \uc874\uc7ac\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.");
            listener.onError(ErrorCodeType.ERRCODE_FWUPDATEINVALIDFILE);
        } else if (errCode == ObdConstants.ObdErrorCode.OBD_ERR_ALREADY_INPROGRESS) {
            Log.w(TAG, "\uc774\ubbf8 \ud38c\uc6e8\uc5b4 \uc5c5\ub370\uc774\ud2b8\uac00 \uc9c4\ud589 \uc911 \uc785\ub2c8\ub2e4.");
            listener.onError(ErrorCodeType.ERRCODE_UNKNOWN);
        }
        // Prevents late callbacks from a refused attempt from reaching the listener.
        mFwUpdateError = true;
    }

    @Override
    public void doFwUpdate(String fwFilePath, IFwUpdateListener listener) {
        if (mObdMonitor == null || mObdMonitor.isConnected() == false) {
            Log.e(TAG, "OBD \uc7a5\uce58\uac00 \uc5f0\uacb0\ub418\uc9c0 \uc54a\uc558\uc2b5\ub2c8\ub2e4.");
            // A missing connection is reported to the update listener when one is given, or else
            // to the connect listener.
            if (listener != null) listener.onError(ErrorCodeType.ERRCODE_NODEVICE);
            else if (mConnectListener != null) mConnectListener.onError(ErrorCodeType.ERRCODE_NODEVICE);
            return;
        }

        if (listener == null) {
            Log.e(TAG, "\ud38c\uc6e8\uc5b4 \uc5c5\ub370\uc774\ud2b8 \ub9ac\uc2a4\ub108\uac00 \ub4f1\ub85d\uc774 \ub418\uc9c0 \uc54a\uc558\uc2b5\ub2c8\ub2e4.");
            if (mConnectListener != null) mConnectListener.onError(ErrorCodeType.ERRCODE_FWUPDATEFAILED);
            return;
        }

        // A device left in update mode can only be brought back by updating, so the version check
        // is skipped.
        if (mObdMonitor.getObdDeviceMode() == ObdConstants.ObdDeviceMode.OBD_DEV_FW_UPDATE_MODE) {
            doFirmwareUpdate(fwFilePath, listener);
            return;
        }

        String fileVer = mObdMonitor.getFirmwareFileVersion(fwFilePath);
        String obdVer = mObdMonitor.getOBDFwVersionString();
        // A null file version means the path is missing or is not a firmware file, and the device
        // is not touched.
        if (fileVer == null) {
            Log.e(TAG, "\ud38c\uc6e8\uc5b4 \uc5c5\ub370\uc774\ud2b8\uc6a9 \ud30c\uc77c\uc774 \uc544\ub2c8\uac70\ub098 \ud30c\uc77c\uc774 \uc874\uc7ac\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.");
            listener.onError(ErrorCodeType.ERRCODE_FWUPDATEINVALIDFILE);
        } else {
            Log.i(TAG, String.format("OBD \ubc84\uc83c:%s  ->  \ud30c\uc77c \ubc84\uc83c:%s \uc73c\ub85c  \uc5c5\ub370\uc774\ud2b8 \ud569\ub2c8\ub2e4.", obdVer, fileVer));
            doFirmwareUpdate(fwFilePath, listener);
        }
    }

    /**
     * Picks the connector type and port from substrings of portName, then asks the monitor to
     * connect. The immediate result is handled in the switch at the end, and later events arrive
     * through the anonymous listener. Both paths report to mConnectListener.
     */
    private void connectToDevice(String portName) {
        // File logging is turned on for every connection attempt, whatever enableLog set before.
        mObdMonitor.enableFileLog();

        ConnectorType type = ConnectorType.CONN_UART;
        String port = "/dev/ttySAC3";

        // Checked in order: "BT" first, so a name containing both "BT" and "BLE" gets CONN_BT. For
        // example, "OBD_FTDI" selects CONN_FTDI with a null port, and any name without these
        // substrings uses the UART default.
        if (portName.contains("BT")) {
            type = ConnectorType.CONN_BT;
            port = "BLUEPOINT";
        } else if (portName.contains("BLE")) {
            type = ConnectorType.CONN_BLE;
            port = null;
        } else if (portName.contains("FTDI")) {
            type = ConnectorType.CONN_FTDI;
            port = null;
        }

        // The returned code covers the request itself. Connection and disconnection later arrive
        // as callbacks.
        ObdConstants.ObdErrorCode errCode = mObdMonitor.connect(type, port, new ObdEventListener.IObdConnectEvent() {
            @Override
            public void onError(ObdConstants.ObdErrorCode obdErrorCode, Object o) {
                switch (obdErrorCode) {
                    case OBD_ERR_DEVICE_NOT_FOUND:
                        // Among this callback's errors, only device-not-found clears mConnected.
                        mConnected = false;
                        Log.e(TAG, "\uc5f0\uacb0 \uc2e4\ud328 OBD \uc7a5\uce58 \uc5f0\uacb0 \uc0c1\ud0dc\ub97c \ud655\uc778\ud558\uc138\uc694.");
                        mConnectListener.onError(ErrorCodeType.ERRCODE_NODEVICE);
                        break;

                    case OBD_CONN_ERR_BT_OFF:
                        Log.e(TAG, "BT\uac00 OFF\ub418\uc5b4 \uc788\uc74c.");
                        // These Bluetooth cases pass the raw numbers 100, 101 and 102 instead of
                        // ErrorCodeType constants. The result switch below uses the same number
                        // for each matching case.
                        mConnectListener.onError(100);
                        break;

                    case OBD_CONN_ERR_BT_NOT_ON:
                        Log.e(TAG, "BT\uac00 ON\ub418\uc9c0 \uc54a\uc74c.");
                        mConnectListener.onError(102);
                        break;

                    case OBD_CONN_ERR_BT_NOT_PAIRED:
                        Log.e(TAG, "OBD\uc758 \ube14\ub8e8\ud22c\uc2a4 \uc7a5\uce58\uc640 \ud398\uc5b4\ub9c1 \ub418\uc5b4 \uc788\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.");
                        mConnectListener.onError(101);
                        break;

                    case OBD_CONN_ERR_BT_CANNOT_CONNECT:
                        Log.e(TAG, "OBD\uc758 \ube14\ub8e8\ud22c\uc2a4\uc640 \uc5f0\uacb0 \ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4..");
                        mConnectListener.onError(102);
                        break;

                    default:
                        Log.e(TAG, "OBD\uc758 errCode = " + obdErrorCode);
                        break;
                }
            }

            @Override
            public void onConnected() {
                // The flag is set before the listener runs, so the listener can call start right
                // away.
                mConnected = true;
                Log.i(TAG, "OBD \uc7a5\uce58\uac00 \uc5f0\uacb0\ub418\uc5c8\uc2b5\ub2c8\ub2e4.");
                mConnectListener.onConnect();
            }

            @Override
            public void onDisconnected() {
                mConnected = false;
                // Monitoring is stopped on disconnect. If an update is running, its listener
                // receives ERRCODE_NODEVICE instead of the connect listener.
                mObdMonitor.stopMonitoring();
                Log.w(TAG, "OBD \uc7a5\uce58 \uc5f0\uacb0\uc774 \ud574\uc81c\ub418\uc5c8\uc2b5\ub2c8\ub2e4.");


                if (mFwUpdateListener != null) {
                    mFwUpdateListener.onError(ErrorCodeType.ERRCODE_NODEVICE);
                } else {
                    mConnectListener.onError(ErrorCodeType.ERRCODE_NODEVICE);
                }
            }
        });

        // OBD_ERR_NONE means connecting is under way, and onConnected follows later.
        // OBD_ERR_ALREADY_CONNECTED reports nothing here.
        switch (errCode) {
            case OBD_ERR_NONE:
                Log.i(TAG, "result OBD \uc5f0\uacb0\uc911 \uc785\ub2c8\ub2e4.");
                break;

            case OBD_ERR_ALREADY_CONNECTED:

                break;

            case OBD_ERR_DEVICE_NOT_FOUND:
                Log.e(TAG, "result \uc5f0\uacb0 \uc2e4\ud328 OBD \uc7a5\uce58 \uc5f0\uacb0 \uc0c1\ud0dc\ub97c \ud655\uc778\ud558\uc138\uc694.");

                mConnectListener.onError(ErrorCodeType.ERRCODE_NODEVICE);
                break;

            case OBD_CONN_ERR_BT_NOT_ON:
                Log.e(TAG, "result \ube14\ub8e8\ud22c\uc2a4 \uae30\ub2a5\uc774 \ucf24 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.");

                mConnectListener.onError(102);
                break;

            case OBD_CONN_ERR_BT_OFF:
                Log.e(TAG, "result \ube14\ub8e8\ud22c\uc2a4 \uae30\ub2a5\uc774 \ucf1c\uc8fc\uc138\uc694.");
                mConnectListener.onError(100);
                break;

            case OBD_CONN_ERR_BT_NOT_PAIRED:
                Log.e(TAG, "result OBD\uc758 \ube14\ub8e8\ud22c\uc2a4 \uc7a5\uce58\uc640 \ud398\uc5b4\ub9c1 \ub418\uc5b4 \uc788\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.");
                mConnectListener.onError(101);
                break;

            case OBD_CONN_ERR_BT_CANNOT_CONNECT:
                Log.e(TAG, "result OBD\uc758 \ube14\ub8e8\ud22c\uc2a4\uc640 \uc5f0\uacb0 \ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4..");

                mConnectListener.onError(102);
                break;

            case OBD_ERR_WORK_DIR_NOT_ASSIGNED:
                Log.e(TAG, "result \uc791\uc5c5 \uacbd\ub85c\uac00 \uc124\uc815\ub418\uc9c0 \uc54a\uc558\uc2b5\ub2c8\ub2e4.");
                mConnectListener.onError(ErrorCodeType.ERRCODE_UNKNOWN);
                break;

            case OBD_ERR_EVENT_CB_NOT_ASSIGNED:
                Log.e(TAG, "result \ub3d9\uc791 \uc0c1\ud0dc \uc774\ubca4\ud2b8 \ucf5c\ubc31\uc774 \uc124\uc815\ub418\uc9c0 \uc54a\uc558\uc2b5\ub2c8\ub2e4.");
                mConnectListener.onError(ErrorCodeType.ERRCODE_UNKNOWN);
                break;

            default:
                // Codes not listed above clear the flag and report no device.
                mConnected = false;
                Log.e(TAG, "result OBD \uc7a5\uce58\ub97c \uc5f0\uacb0 \ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.\uc7a5\uce58\uba85(\ud3ec\ud2b8\uba85) \uc744 \ud655\uc778\ud558\uc138\uc694.");
                mConnectListener.onError(ErrorCodeType.ERRCODE_NODEVICE);
                break;

        }
    }

    /**
     * Formats raw monitor data into item text by item type, then flags the item's interval for
     * reporting. Each cast expects the data to be boxed as the matching Float, Integer or String,
     * and a different box throws ClassCastException. String.format here uses the default locale,
     * so the decimal separator follows the device settings.
     */
    private void updateItemValue(Item item, Object data) {
        if (item == null) return;
        if (data != null) {
            switch (item.mID) {
                case OBD_RPM_LEVELS: //rpm
                    // "%.0f" rounds to a whole number, so 2499.6f becomes "2500".
                    item.mData = String.format("%.0f", (float) data);
                    break;
                case OBD_COOLANT_TEMP:
                    item.mData = String.format("%d", (int) data);
                    break;
                case OBD_DRIVING_VELOCITY:
                    item.mData = String.format("%.0f", (float) data);
                    break;
                case OBD_AS_FUEL_CONSUM:
                    item.mData = String.format("%.0f", (float) data);
                    break;

                case OBD_AS_RUNNING_DIST:
                    item.mData = String.format("%.0f", (float) data);
                    break;
                case OBD_AS_RUNNING_TIME:
                    item.mData = String.format("%d", (int) data);
                    break;
                case OBD_IGNITION_COUNT:
                    item.mData = String.format("%d", (int) data);
                    break;
                case OBD_ISAFE:
                case OBD_IACC:
                case OBD_IDEC:
                case OBD_IOVS:
                    // One decimal place is kept, so 12.34f becomes "12.3".
                    item.mData = String.format("%.1f", (float) data);
                    break;
                case OBD_REMAINING_FUEL:
                    float remaining_fuel = (float) data;
                    // invalid markers keep one decimal place
                    item.mData = (remaining_fuel == OBD2interface.ObdDataType.NOTSUPPORTED_CONSTANT_FLOAT || remaining_fuel == OBD2interface.ObdDataType.NOTSET_CONSTANT_FLOAT) ? String.format("%.1f", (float) data) : String.format("%.0f", (float) data);
                    break;
                case OBD_BATTERY_VOLT:

                    item.mData = String.format("%.1f", (float) data);
                    break;
                case OBD_STATE:
                    int i_state = (int) data;
                    // Known state codes become fixed labels. Any other code shows its low byte in
                    // hex with a 0X prefix, so 0x20 becomes "0X20" and 5 becomes "0X5".
                    switch (i_state) {
                        case 0:
                            item.mData = "OBD State - Normal";
                            break;
                        case 1:
                            item.mData = "OBD State - Cali";
                            break;
                        case 2:
                            item.mData = "OBD State - VCI upload progress";
                            break;
                        case 0x10:
                            item.mData = "OBD State - UpdateOBD progress";
                            break;
                        case 0x5f:
                        case 0x6f:
                            item.mData = "OBD State - Communition fail.";
                            break;
                        case 0x7f:
                            item.mData = "OBD State - No vehicle info.";
                            break;
                        default:
                            item.mData = String.format("OBD State: %#02X", (int) data & 0xff);
                            break;
                    }
                    break;
                case OBD_CHANGE_FBP_CNT:
                    // Zero-padded to two digits, so 7 becomes "07".
                    item.mData = String.format("%02d", (int) data);
                    break;
                case OBD_DEBUG100:
                case OBD_DEBUG500:
                    // The debug items already arrive as text and are stored as they are.
                    item.mData = (String) data;
                    break;
                default:
                    // An unlisted item type returns before flagging, so its interval is never
                    // reported for it.
                    return;
            }


        }
        // Reached with null data as well: the value stays unchanged, but the interval is still
        // flagged.
        updateDisplayFlag(item.mInterval, true);

    }

    /**
     * Finds the stored Item for a monitor data item by its interval and then by its type. Returns
     * null for a null input, for an interval with no case (after logging it), or for a type
     * missing from the selected map.
     */
    private Item getHasMapItem(ObdData.ObdDataItem obdDataItem) {
        if (obdDataItem == null) {
            return null;
        }
        HashMap<ObdConstants.ObdDataItemType, OBD2interface.Item> hashMap = null;

        switch (obdDataItem.interval) {
            case Item.INTERVAL50:
                hashMap = mHashMap50;
                break;
            case Item.INTERVAL100:
                hashMap = mHashMap100;
                break;
            case Item.INTERVAL250:
                hashMap = mHashMap250;
                break;
            case Item.INTERVAL500:
                hashMap = mHashMap500;
                break;
            case Item.INTERVAL1000:
                hashMap = mHashMap1000;
                break;
            case Item.INTERVAL30S:
                hashMap = mHashMap30S;
                break;
            case Item.INTERVAL1M:
                hashMap = mHashMap1M;
                break;
            case Item.INTERVAL10M:
                hashMap = mHashMap10M;
                break;
            case Item.INTERVAL30M:
                hashMap = mHashMap30M;
                break;
            default:
                Log.e(TAG, "Cann't find HashMap with interval=" + obdDataItem.interval);
                return null;
        }
        // A null here means the type was not registered in initHashMap for that interval.
        return hashMap.get(obdDataItem.type);
    }


    /**
     * Creates every item map and gives each item placeholder text. Float items start with the
     * not-set float at one decimal place and integer and string items with the not-set integer.
     * Each Item holds the type, value kind, interval, initial text and display label.
     */
    private void initHashMap() {
        String temp_Float = String.format("%.1f", OBD2interface.ObdDataType.NOTSET_CONSTANT_FLOAT);//"-9999.0";
        String temp_Int = String.format("%d", OBD2interface.ObdDataType.NOTSET_CONSTANT_INT);//"-9999";
        String temp_OutOfRange = String.format("%d", OBD2interface.ObdDataType.NOTSUPPORTED_CONSTANT_INT);//"-99999999";
        String temp_NotSet = OBD2interface.ObdDataType.NOTSET_CONSTANT_STRING;

        // OC
        mHashMapOC = new HashMap<>();


        // The change counter's initial text uses the float placeholder, even though the item is
        // registered as INT.
        mHashMapOC.put(ObdDataItemType.OBD_CHANGE_FBP_CNT, new Item(ObdDataItemType.OBD_CHANGE_FBP_CNT, Item.INT, Item.INTERVAL_OC, (temp_Float != null) ? temp_Float : "", "OBD_CHANGE_FBP_CNT"));

        mHashMapOC.put(ObdDataItemType.OBD_DRIVING_VELOCITY, new Item(ObdDataItemType.OBD_DRIVING_VELOCITY, Item.FLOAT, Item.INTERVAL_OC, (temp_Float != null) ? temp_Float : "", "CurrentSpeed"));
        mHashMapOC.put(ObdDataItemType.OBD_RPM_LEVELS, new Item(ObdDataItemType.OBD_RPM_LEVELS, Item.FLOAT, Item.INTERVAL_OC, (temp_Float != null) ? temp_Float : "", "CurrentRPM"));

        // 50mS
        mHashMap50 = new HashMap<>();

        // 100mS
        mHashMap100 = new HashMap<>();
        mHashMap100.put(ObdDataItemType.OBD_DEBUG100, new Item(ObdDataItemType.OBD_DEBUG100, Item.STRING, Item.INTERVAL100, (temp_Int != null) ? temp_Int : "", "DEBUG100"));

        // 250mS
        mHashMap250 = new HashMap<>();

        // 500mS
        mHashMap500 = new HashMap<>();
        mHashMap500.put(ObdDataItemType.OBD_DEBUG500, new Item(ObdDataItemType.OBD_DEBUG500, Item.STRING, Item.INTERVAL500, (temp_Int != null) ? temp_Int : "", "DEBUG500"));

        // 1000mS
        mHashMap1000 = new HashMap<>();
        // The state item is registered here for 1000 ms reporting, and updateItemValue turns its
        // codes into labels.
        mHashMap1000.put(ObdDataItemType.OBD_STATE, new Item(ObdDataItemType.OBD_STATE, Item.INT, Item.INTERVAL1000, (temp_Int != null) ? temp_Int : "", "STATE"));
        mHashMap1000.put(ObdDataItemType.OBD_IGNITION_COUNT, new Item(ObdDataItemType.OBD_IGNITION_COUNT, Item.INT, Item.INTERVAL1000, (temp_Int != null) ? temp_Int : "", "DriveStartCnt"));

        mHashMap1000.put(ObdDataItemType.OBD_REMAINING_FUEL, new Item(ObdDataItemType.OBD_REMAINING_FUEL, Item.FLOAT, Item.INTERVAL1000, (temp_Float != null) ? temp_Float : "", "RemainedFuel"));
        mHashMap1000.put(ObdDataItemType.OBD_COOLANT_TEMP, new Item(ObdDataItemType.OBD_COOLANT_TEMP, Item.INT, Item.INTERVAL1000, (temp_Int != null) ? temp_Int : "", "CoolantTemp"));

        mHashMap1000.put(ObdDataItemType.OBD_AS_FUEL_CONSUM, new Item(ObdDataItemType.OBD_AS_FUEL_CONSUM, Item.FLOAT, Item.INTERVAL1000, (temp_Float != null) ? temp_Float : "", "FuelConsum"));
        mHashMap1000.put(ObdDataItemType.OBD_AS_RUNNING_DIST, new Item(ObdDataItemType.OBD_AS_RUNNING_DIST, Item.FLOAT, Item.INTERVAL1000, (temp_Float != null) ? temp_Float : "", "Mileage"));
        mHashMap1000.put(ObdDataItemType.OBD_AS_RUNNING_TIME, new Item(ObdDataItemType.OBD_AS_RUNNING_TIME, Item.INT, Item.INTERVAL1000, (temp_Int != null) ? temp_Int : "", "OperatingTime"));
        mHashMap1000.put(ObdDataItemType.OBD_BATTERY_VOLT, new Item(ObdDataItemType.OBD_BATTERY_VOLT, Item.FLOAT, Item.INTERVAL1000, (temp_Float != null) ? temp_Float : "", "BatteryVolt"));


        // 30S
        mHashMap30S = new HashMap<>();

        // 1M
        mHashMap1M = new HashMap<>();

        // 10M
        mHashMap10M = new HashMap<>();

        // 30M
        mHashMap30M = new HashMap<>();
    }


    /**
     * Sets all nine interval flags to one value. onData passes false to start each batch clean.
     */
    private void resetAllDisplayFlags(boolean flag) {
        bDisplay50Flag = flag;
        bDisplay100Flag = flag;
        bDisplay250Flag = flag;
        bDisplay500Flag = flag;
        bDisplay1000Flag = flag;
        bDisplay30SFlag = flag;
        bDisplay1MFlag = flag;
        bDisplya10MFlag = flag;
        bDisplay30MFlag = flag;
    }

    /**
     * Sets only the flag for the given interval. An interval without a case leaves every flag
     * unchanged and so triggers no periodic report.
     */
    private void updateDisplayFlag(int interval, boolean flag) {
        switch (interval) {
            case Item.INTERVAL50:
                bDisplay50Flag = flag;
                break;
            case Item.INTERVAL100:
                bDisplay100Flag = flag;
                break;
            case Item.INTERVAL250:
                bDisplay250Flag = flag;
                break;
            case Item.INTERVAL500:
                bDisplay500Flag = flag;
                break;
            case Item.INTERVAL1000:
                bDisplay1000Flag = flag;
                break;
            case Item.INTERVAL30S:
                bDisplay30SFlag = flag;
                break;
            case Item.INTERVAL1M:
                bDisplay1MFlag = flag;
                break;
            case Item.INTERVAL10M:
                bDisplya10MFlag = flag;
                break;
            case Item.INTERVAL30M:
                bDisplay30MFlag = flag;
                break;
            default:
                break;
        }
    }

    /**
     * Delivers each flagged interval's map to the periodic listener, in order from the shortest
     * interval to the longest.
     */
    private void callPeridoicDataListener() {
        // Post-increment logs on the 1st, 201st, 401st call and so on, because the count is 0,
        // 200, 400 at those calls.
        if (mCallPeridoicDataListenerCount++ % 200 == 0)
            Log.i(TAG, "BPOBDInterface data listener() called..");

        if (bDisplay50Flag) {
            mPeriocicDataListener.onData50(mHashMap50);
        }
        if (bDisplay100Flag) {
            mPeriocicDataListener.onData100(mHashMap100);
        }
        if (bDisplay250Flag) {
            mPeriocicDataListener.onData250(mHashMap250);
        }
        if (bDisplay500Flag) {
            mPeriocicDataListener.onData500(mHashMap500);
        }
        if (bDisplay1000Flag) {
            mPeriocicDataListener.onData1000(mHashMap1000);
        }
        if (bDisplay30SFlag) {
            mPeriocicDataListener.onData30S(mHashMap30S);
        }
        if (bDisplay1MFlag) {
            mPeriocicDataListener.onData1M(mHashMap1M);
        }
        if (bDisplya10MFlag) {
            mPeriocicDataListener.onData10M(mHashMap10M);
        }
        if (bDisplay30MFlag) {
            mPeriocicDataListener.onData30M(mHashMap30M);
        }
    }

    @Override
    public void enableLog(boolean flag) {
        if (flag) {
            mObdMonitor.enableFileLog();
        } else {
            mObdMonitor.disableFileLog();
        }
    }

    @Override
    public void terminate() {
        if (mObdMonitor == null) return;

        mObdMonitor.disableFileLog();

        if (mObdMonitor.isMonitoring()) {
            mMonitoringManualStop = true;
            mObdMonitor.stopMonitoring();
        }
        if (mObdMonitor.isConnected()) {
            mObdMonitor.disconnect();
        }
    }

    @Override
    public String getVehicleDBFileVersion(String dbFilePath) {
        if (dbFilePath == null || mObdMonitor == null) {
            return null;
        } else {
            return mObdMonitor.getVehicleDBFileVersion(dbFilePath);
        }
    }

    @Override
    public String getVehicleDBVersion() {
        if (mObdMonitor == null) return null;
        return mObdMonitor.getVehicleDBVersion();
    }

    @Override
    public void setDebugLogging(boolean flag) {
        if (mObdMonitor == null) return;

        mObdMonitor.setDebugLogging(flag);
    }

    @Override
    public void resetObdDevice() {
        if (mObdMonitor == null) return;
        mObdMonitor.resetObdDevice();
    }

    @Override
    public void onChangeData(HashMap<ObdDataItemType, ObdDataItem> map) {

        if (mHashMapOC == null) return;

        Item updateItem = null;
        ObdDataItem obdDataItem = null;
        HashMap<ObdDataItemType, Item> retMap = new HashMap<>();
        Iterator<ObdDataItemType> keys = map.keySet().iterator();
        while (keys.hasNext()) {
            ObdDataItemType key = keys.next();
            obdDataItem = map.get(key);
            if (obdDataItem != null && obdDataItem.data != null) {
                updateItem = mHashMapOC.get(obdDataItem.type);

                // updateItemValue also sets an interval flag, but on-change Items carry
                // INTERVAL_OC, which is not one of the intervals updateDisplayFlag sets.
                updateItemValue(updateItem, obdDataItem.data);

                retMap.put(key, updateItem);
            }
        }

        // Called for every event, even when no entry carried data and the map is empty.
        mPeriocicDataListener.onDataOC(retMap);
    }
}
