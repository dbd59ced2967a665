/*
 * A single background thread sends queued byte arrays to the BLE controller one at a time. It
 * sleeps 100 ms after each send or empty check, so writes go out at most about ten a second.
 * addByteArrayToWrite drops entries silently until init has started the thread, and while writing
 * is disabled; enableWriting switches this and empties the queue. The queue is shared between
 * callers and the thread through the object's own lock.
 */
package com.ma.pontus.dataprocess;

import com.ma.pontus.ble.BleCenter;
import com.ma.pontus.ble.BleInterfaces;
import com.ma.pontus.util.Log;

import java.util.LinkedList;
import java.util.NoSuchElementException;

public class BleWritingSupporter extends Thread {
    final private static String LOG_PREFIX = "[H100][BLE] ";

    final private static String TAG = BleWritingSupporter.class.getSimpleName();

    private static BleWritingSupporter mBleWritingSupporter = new BleWritingSupporter();
    public static BleWritingSupporter getInstance() {
        return mBleWritingSupporter;
    }

    private static final int INTERVAL_OF_WRITING = 100;
    /**
     * Fetched once when the class loads and used for every write.
     */
    final static BleInterfaces.BleController mController = BleCenter.getInstance();

    private boolean mIsInit = false;
    private boolean mEnable = true;
    LinkedList<byte[]> mWritingByteList = new LinkedList<byte[]>();

    private BleWritingSupporter() {
        super(TAG);
    }

    @Override
    public void run() {
        // The entry is taken off the list, under the lock the other methods hold, before it is
        // written, so a clear or an add meanwhile cannot touch it. If the list is emptied between
        // the check and removeFirst, the loop retries at once.
        while (true) {
            if (!mWritingByteList.isEmpty()) {
                try {
                    byte[] bytes;
                    synchronized (this) {
                        bytes = mWritingByteList.removeFirst();
                    }
                    mController.write(bytes);
                } catch (NoSuchElementException e) {
                    Log.e(TAG, "==location NoSuchElementException");
                    continue;
                }
            }
            try {
                sleep(INTERVAL_OF_WRITING);
            } catch (InterruptedException e) {
                Log.d(TAG, "InterruptedException");
                // An interrupt ends the thread for good; init will not start it again because
                // mIsInit stays true.
                return;
            }
        }
    }

    public void init() {
        // Guards against calling start() twice, which Thread does not allow.
        if (mIsInit) {
            Log.d(TAG,"init(): init already.");
            return;
        }
        start();
        mIsInit = true;
    }

    public boolean isInit() {
        return mIsInit;
    }

    public synchronized void enableWriting(boolean enable) {
        mEnable = enable;
        // The queue is emptied whether writing is turned on or off.
        mWritingByteList.clear();
    }

    public boolean isWritingEnable() {
        return mEnable;
    }

    public synchronized void addByteArrayToWrite(byte[] bytes) {
        if (!mIsInit || !mEnable)	{
            Log.d(TAG, LOG_PREFIX + "addByteArrayToWrite(): not init yet");
            return;
        }

        if (mWritingByteList == null) {
            Log.d(TAG,LOG_PREFIX + "addByteArrayToWrite(): mWritingByteList == null");
            return;
        }
        if (bytes == null) {
            Log.d(TAG,LOG_PREFIX + "addByteArrayToWrite(): bytes == null");
            return;
        }
        if (bytes.length == 0) {
            Log.d(TAG,LOG_PREFIX + "addByteArrayToWrite(): length == null");
            return;
        }

        mWritingByteList.add(bytes);
    }

    /**
     * Queues one of two fixed GPS request frames, subject to the same init and enable checks.
     */
    public void requestGps(boolean fixed) {
        if (fixed) {
            addByteArrayToWrite(HudConstants.REQUEST_GPS_FIXED);
        } else {
            addByteArrayToWrite(HudConstants.REQUEST_GPS_NONFIXED);
        }
    }
}
