/*
 * Runs Bluetooth LE for the app as one shared instance. init binds to BluetoothLeService,
 * registers a broadcast receiver for GATT events and prepares a scan callback. Scans filtered by
 * one service UUID collect devices, one per address, until a timeout or a stop call ends them.
 * Connect calls pass an address to the bound service; the receiver then calls back into this
 * object, which stores the read, write and notify characteristics once services are discovered,
 * sets the connected flag and forwards received bytes. init must succeed before scanning or
 * setting the receive listener, and uninit undoes it in reverse.
 */
package com.ma.pontus.ble;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.ActivityCompat;

import com.ma.pontus.dataprocess.BytesDataProcessor;
import com.ma.pontus.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

/**
 * Serves both as the controller API and as the receiver's listener, so every GATT broadcast comes
 * back through the on* methods below.
 */
public class BleCenter
	implements BleInterfaces.BleController,
	BleBroadcastReceiver.OnGattConnectedListener,
	BleBroadcastReceiver.OnGattDisconnectedListener,
	BleBroadcastReceiver.OnGattServiceDiscoveredListener,
	BleBroadcastReceiver.OnDataAvailableListener,
	BleBroadcastReceiver.OnMtuChangedListener
{

	private static final String TAG = BleCenter.class.getSimpleName();
	public static BleCenter mBleCenter;

	static
	{
		// Created eagerly when the class loads; getInstance returns this same object.
		mBleCenter = new BleCenter();
	}

	/**
	 * Set in onServiceConnected and nulled on unbind or lost connection; until binding finishes,
	 * every method that needs it returns early, false or null.
	 */
	private BluetoothLeService mBluetoothLeService;
	private Context mContext;
	private Handler mGuiHandler;
	/**
	 * Holds the result of bindService so the service is neither bound twice nor unbound when it
	 * was never bound.
	 */
	private boolean mIsConnectedToBluetoothLeService = false;

	private BluetoothAdapter.LeScanCallback mLeScanCallback;
	/**
	 * finishLeScan removes this exact runnable from the handler, so it must be the one posted for
	 * the running scan.
	 */
	private Runnable mScanTimeout;

	private BleInterfaces.OnBleDeviceConnectedListener mOnBleDeviceConnectedListener;
	private BleInterfaces.OnBleDeviceDisconnectedListener mOnBleDeviceDisconnectedListener;
	private BleInterfaces.OnLeScanListener mOnLeScanListener;
	private BleInterfaces.OnReceiveDataListener mOnReceiveDataListener;
	private BleInterfaces.OnStopLeScanListener mOnStopLeScanListener;
	// 0783b03e-8535-b5a0-7140-a304d2495cb9
	private BluetoothGattCharacteristic mReadCharacteristic;
	// 0783b03e-8535-b5a0-7140-a304d2495cba
	private BluetoothGattCharacteristic mWriteCharacteristic;
	// 0783b03e-8535-b5a0-7140-a304d2495cb8
	private BluetoothGattCharacteristic mNotifyCharacteristic;
	private ServiceConnection mServiceConnection;

	/**
	 * Devices seen in the current scan, at most one per address; cleared when each scan starts.
	 */
	private List<BluetoothLEDevice> mScannedBleDevices = new ArrayList<>();

	// 0783b03e-8535-b5a0-7140-a304d2495cb7
	private static final String UUID_SERVICE = "0783b03e-8535-b5a0-7140-a304d2495cb7";
	// 0783b03e-8535-b5a0-7140-a304d2495cb8
	private static final String UUID_CHARACTERISTIC_NOTIFICATION = "0783b03e-8535-b5a0-7140-a304d2495cb8";
	// 0783b03e-8535-b5a0-7140-a304d2495cb9
	private static final String UUID_CHARACTERISTIC_READ = "0783b03e-8535-b5a0-7140-a304d2495cb9";
	// 0783b03e-8535-b5a0-7140-a304d2495cba
	private static final String UUID_CHARACTERISTIC_WRITE = "0783b03e-8535-b5a0-7140-a304d2495cba";

	private BluetoothAdapter mBluetoothAdapter = null;
	/**
	 * Target of the last connect call, kept even when connecting fails so reconnectToDevice can
	 * retry it; cleared by disconnectDevice and closeGatt.
	 */
	private BleInterfaces.BleDevice mConnectedDevice = null;
	private BleInterfaces.BleDevice mTempDevice = null;
	private BleBroadcastReceiver mGattUpdateReceiver = null;

	// REQUEST ID ( 0x378 )
	public static final int REQUEST_ENABLE_BT = 888;

	private boolean mIsInit = false;
	/**
	 * True from a successful startLeScan until finishLeScan runs.
	 */
	private boolean mIsCanning = false;
	/**
	 * Set only after service discovery has stored the characteristics, not when the GATT link
	 * comes up.
	 */
	private boolean mIsConnected = false;

	private int mMtuSize = BleBroadcastReceiver.DEFAULT_MTU_SIZE;

	/**
	 * 1000 * 10 = 10,000 ms, the delay posted for the scan timeout.
	 */
	private static final int DEFAULT_SCAN_PERIOD = 1000 * 10; // 10초

	private static final String LOG_PREFIX = "[H100] ";

	/**
	 * In milliseconds; read when a scan starts, so a change applies from the next scan.
	 */
	private int mScanPeriod = DEFAULT_SCAN_PERIOD;

	private BleCenter()
	{ // 싱글톤

	}

	public static BleCenter getInstance()
	{
		return mBleCenter;
	}

	@Override
	public boolean init(Context context, Handler handler)
	{
		Log.d(TAG, "init()");

		mIsInit = true;
		if (context == null)
		{
			mIsInit = false;
			Log.d(TAG, "context == null ");
		}
		else
		{
			if (handler == null)
			{
				mIsInit = false;
				Log.d(TAG, "context == null ");
			}
			else
			{
				if (!initBluetoothAdapter(context))
				{
					mIsInit = false;
				}
				else
				{
					// Calling init again replaces the receiver the earlier call registered.
					if (mGattUpdateReceiver != null)
					{
						mContext.unregisterReceiver(mGattUpdateReceiver);
					}
					// Must be assigned before connectBluetoothLeService and
					// initGattUpdateReceiver, which both use mContext.
					mContext = context;
					mGuiHandler = handler;

					initLeScanCallback();
					connectBluetoothLeService();
					initGattUpdateReceiver();
				}
			}
		}

		return mIsInit;
	}

	private boolean initBluetoothAdapter(Context context)
	{
		Log.d(TAG, "initBluetoothAdapter()");

		final BluetoothManager bluetoothManager = (BluetoothManager) context
			.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();

		if (mBluetoothAdapter == null)
		{
			Log.d(TAG, "mBluetoothAdapter == null");
			return false;
		}
		return true;
	}

	private void initLeScanCallback()
	{
		mLeScanCallback = new BluetoothAdapter.LeScanCallback()
		{

			@Override
			public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord)
			{
				// onLeScan runs off the main thread; posting moves the duplicate check, the list
				// update and the listener call onto the handler's thread.
				mGuiHandler.post(new Runnable()
				{

					@Override
					public void run()
					{
						final BluetoothLEDevice bluetoothLEDevice = new BluetoothLEDevice(device);

						// A device that advertises repeatedly triggers many callbacks; with two
						// reports from one address, the second finds the address and is skipped.
						final boolean contains = containsScannedBleDevice(bluetoothLEDevice);
						if (!contains)
						{
							mScannedBleDevices.add(bluetoothLEDevice);
							// mOnLeScanListener is called without a null check, so it must be set
							// before a scan starts.
							mOnLeScanListener.onLeScan(bluetoothLEDevice);
						}
					}
				});
			}
		};
	}

	private boolean containsScannedBleDevice(BluetoothLEDevice device)
	{
		for (BluetoothLEDevice bluetoothLEDevice : mScannedBleDevices)
		{
			if (bluetoothLEDevice.getAddress().equals(device.getAddress()))
			{
				// 이미 저장되어있다.
				return true;
			}
		}
		// 저장되어있지 않았다.
		return false;
	}

	private void initGattUpdateReceiver()
	{
		mGattUpdateReceiver = new BleBroadcastReceiver();
		// Hooks each receiver event to this object's matching on* method.
		mGattUpdateReceiver.setOnDataAvailableListener(this);
		mGattUpdateReceiver.setOnGattConnectedListener(this);
		mGattUpdateReceiver.setOnGattDisconnectedListener(this);
		mGattUpdateReceiver.setOnGattServiceDiscoveredListener(this);
		mGattUpdateReceiver.setOnMtuChangeListener(this);

		final IntentFilter intentFilter = new IntentFilter();
		// These action strings must equal the ones the service broadcasts, or no GATT event
		// arrives here.
		intentFilter.addAction("com.soltavel.hud.ble.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.soltavel.hud.ble.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.soltavel.hud.ble.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.soltavel.hud.ble.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("com.soltavel.hud.ble.ACTION_GATT_MTU_CHANGED");

		// The receiver is not exported, so only broadcasts sent from inside this app are
		// delivered: from API 33 by the flag, before it by a permission only this app holds.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU)
		{
			mContext.registerReceiver(mGattUpdateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			mContext.registerReceiver(mGattUpdateReceiver, intentFilter,
				mContext.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
	}

	private void connectBluetoothLeService()
	{
		Log.d(TAG, "connectBluetoothLeService");
		if (mIsConnectedToBluetoothLeService)
		{
			Log.d(TAG, "mIsConnectedToBluetoothLeService == true");
			return;
		}

		mServiceConnection = new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName componentName, IBinder service)
			{
				Log.d(TAG, "onServiceConnected()");

				BluetoothLeService.LocalBinder binder = (BluetoothLeService.LocalBinder) service;
				mBluetoothLeService = binder.getService();
				// A failed initialize is only logged; the service reference stays set.
				if (!mBluetoothLeService.initialize())
				{
					Log.e(TAG, "Unable to initialize Bluetooth");
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				Log.d(TAG, "onServiceDisconnected()");

				mBluetoothLeService = null;
			}
		};

		Intent gattServiceIntent = new Intent(mContext, BluetoothLeService.class);

		mIsConnectedToBluetoothLeService = mContext.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void uninit()
	{
		Log.d(TAG, "uninit()");

		if (!mIsInit)
		{
			Log.d(TAG, "not init yet");
			return;
		}

		// A running scan is stopped while the adapter and the handler are still there.
		if (mIsCanning)
		{
			finishLeScan();
		}

		disconnectDevice();

		mContext.unregisterReceiver(mGattUpdateReceiver);
		disconnectBluetoothLeService();

		mContext = null;
		mGuiHandler = null;
		mBluetoothAdapter = null;
		mLeScanCallback = null;

		// Only the receive-data listener is cleared; it can be set again only after a new init,
		// because its setter needs mIsInit.
		mOnReceiveDataListener = null;

		mWriteCharacteristic = null;
		mReadCharacteristic = null;
		mNotifyCharacteristic = null;

		mIsConnected = false;

		if (mGattUpdateReceiver != null)
		{
			mGattUpdateReceiver.setOnDataAvailableListener(null);
			mGattUpdateReceiver = null;
		}

		mIsInit = false;
	}

	@Override
	public boolean isInit()
	{
		return mIsInit;
	}

	// BluetoothLeService 연결을 끊는다.
	private void disconnectBluetoothLeService()
	{
		Log.d(TAG, "disconnectBluetoothLeService");
		if (!mIsConnectedToBluetoothLeService)
		{
			Log.d(TAG, "is not connected to BluetoothLeService");
			return;
		}

		if (mIsConnectedToBluetoothLeService)
		{
			// Android does not call onServiceDisconnected for an explicit unbind, so the reference
			// is cleared here.
			mContext.unbindService(mServiceConnection);
			mBluetoothLeService = null;
			mIsConnectedToBluetoothLeService = false;

			Log.d(TAG, "disconnected BluetoothLeService");
		}
	}

	// 블루투스를 활성화 시킨다.
	@Override
	public void enableBluetooth()
	{
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU)
		{
			final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

			if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_CONNECT)
				!= PackageManager.PERMISSION_GRANTED)
			{
				Log.d(TAG, "enableBluetooth(): PackageManager.PERMISSION_GRANTED not granted");
				return;
			}
			((Activity) mContext).startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		}
		else
		{
			if (mBluetoothAdapter == null)
			{
				Log.d(TAG, "enableBluetooth(): mBluetoothAdapter == null");
				return;
			}
			mBluetoothAdapter.enable();
		}
	}

	@Override
	public void setOnLeScanListener(BleInterfaces.OnLeScanListener listener)
	{
		this.mOnLeScanListener = listener;
	}

	@Override
	public void setOnStopLeScanListener(BleInterfaces.OnStopLeScanListener listener)
	{
		this.mOnStopLeScanListener = listener;
	}

	@Override
	public void setOnBleDeviceConnectedListener(BleInterfaces.OnBleDeviceConnectedListener listener)
	{
		this.mOnBleDeviceConnectedListener = listener;
	}

	@Override
	public void setOnBleDeviceDisconnectedListener(BleInterfaces.OnBleDeviceDisconnectedListener listener)
	{
		this.mOnBleDeviceDisconnectedListener = listener;
	}

	@Override
	public void setOnReceiveDataListener(BleInterfaces.OnReceiveDataListener listener)
	{
		Log.d(TAG, "setOnReceiveDataListener()");

		if (!mIsInit)
		{
			Log.d(TAG, "not init yet");
			return;
		}
		this.mOnReceiveDataListener = listener;
	}

	@Override
	public void setScanPeriod(int period)
	{
		// Not range-checked; the value is used as a postDelayed delay in milliseconds.
		mScanPeriod = period;
	}

	@Override
	public int getScanPeriod()
	{
		return mScanPeriod;
	}

	@Override
	public boolean startLeScan()
	{
		Log.d(TAG, LOG_PREFIX + "[BLE] startLeScan()");

		if (mIsCanning)
		{
			Log.d(TAG, "is scanning");
			return false;
		}

		if (!mIsInit)
		{
			Log.d(TAG, "not init yet");
			mIsCanning = false;
			return false;
		}

		Log.d(TAG, "started scanning");

		setRunnableAfterTimeOut();
		mScannedBleDevices.clear();
		final UUID[] serviceUUIDs = { UUID.fromString(UUID_SERVICE) };
		mBluetoothAdapter.startLeScan(serviceUUIDs, mLeScanCallback);
		mIsCanning = true;
		return true;
	}

	private void setRunnableAfterTimeOut()
	{
		// The runnable stops the scan and reports true to the stop listener when the period
		// elapses.
		mScanTimeout = new Runnable()
		{
			@Override
			public void run()
			{
				// Ending a scan removes its timeout, so this only ends the scan it was posted for.
				// onStopLeScan(true) means the scan ended by timeout; false means it was stopped
				// by a call.
				if (mIsCanning)
				{
					Log.d(TAG, "setRunnableAfterTimeOut");

					// getInstance returns this same object, so this is the same call stopLeScan
					// makes.
					BleCenter.getInstance()
						.finishLeScan();

					if (mOnStopLeScanListener == null)
					{
						Log.d(TAG, "ScanLE timeout but mOnStopLeScanListener == null");
						return;
					}
					mOnStopLeScanListener.onStopLeScan(true);
				}
			}
		};
		// With the default period the scan ends 10,000 ms after it starts, unless it is stopped
		// first.
		mGuiHandler.postDelayed(mScanTimeout, mScanPeriod);
	}

	@Override
	public void stopLeScan()
	{
		Log.d(TAG, "stopLeScan()");

		if (mIsCanning)
		{
			finishLeScan();

			Log.d(TAG, "stopped scanning");

			if (mOnStopLeScanListener == null)
			{
				Log.d(TAG, "mOnStopLeScanListener == nul");
				return;
			}
			mOnStopLeScanListener.onStopLeScan(false);
			return;
		}

		Log.d(TAG, "is not scanning");
	}

	private void finishLeScan()
	{
		mIsCanning = false;
		mGuiHandler.removeCallbacks(mScanTimeout);
		mBluetoothAdapter.stopLeScan(mLeScanCallback);
		Log.d(TAG, "finishLeScan()");
	}

	@Override
	public boolean isScanning()
	{
		return mIsCanning;
	}

	@Override
	public List<BluetoothLEDevice> getScannedDeviceList()
	{
		return mScannedBleDevices;
	}

	@Override
	public boolean connectToDevice(@Nullable BleInterfaces.BleDevice device)
	{
		if (device != null)
		{
			Log.d(TAG, "connectToDevice(): " + device.getAddress());
			// Stored before the service check, so a later reconnectToDevice can use it once
			// binding finishes.
			mConnectedDevice = device;

			if (mBluetoothLeService == null)
			{
				Log.d(TAG, "connectToDevice mBluetoothLeService == null #1");
				return false;
			}
			return mBluetoothLeService.connect(mConnectedDevice.getAddress());
		}

		if (mConnectedDevice == null)
		{
			return false;
		}

		Log.d(TAG, "connectToDevice(): " + mConnectedDevice.getAddress());

		if (mBluetoothLeService == null)
		{
			Log.d(TAG, "connectToDevice mBluetoothLeService == null #2");
			return false;
		}
		return mBluetoothLeService.connect(mConnectedDevice.getAddress());
	}

	@Override
	public boolean connectToDevice2(@Nullable BleInterfaces.BleDevice device)
	{
		if (device == null)
		{
			Log.d(TAG, "connectToDevice2(): device == null");
			return false;
		}

		mConnectedDevice = device;

		if (mBluetoothLeService == null)
		{
			Log.d(TAG, "connectToDevice2 mBluetoothLeService == null");
			return false;
		}
		return mBluetoothLeService.connect(mConnectedDevice.getAddress());
	}

	@Override
	public boolean reconnectToDevice()
	{
		return connectToDevice(null);
	}

	@Override
	public void disconnectDevice()
	{
		if (mBluetoothLeService != null)
		{
			mBluetoothLeService.disconnect();
			mBluetoothLeService.close();
		}
		mConnectedDevice = null;
	}

	@Override
	public void disconnectDevice2()
	{
		if (mBluetoothLeService != null)
		{
			mBluetoothLeService.disconnect();
		}
	}

	@Override
	public void closeGatt()
	{
		if (mBluetoothLeService != null)
		{
			mBluetoothLeService.close();
		}
		mConnectedDevice = null;
	}

	@Override
	public boolean isDeviceConnected()
	{
		// Both connected checks read the same flag, which service discovery sets and
		// onGattDisconnected clears.
		return mIsConnected;
	}

	@Override
	public boolean isDeviceConnected2()
	{
		return mIsConnected;
	}

	@Override
	public boolean isWaitingForConnection()
	{
		return mConnectedDevice != null && !mIsConnected;
	}

	@Override
	public boolean isWaitingForDisconnection()
	{
		return mConnectedDevice == null && mIsConnected;
	}

	@Override
	public boolean isDeviceConnecting2()
	{
		if (mBluetoothLeService == null)
		{
			Log.d(TAG, "isDeviceConnecting2 mBluetoothLeService == null");
			return false;
		}
		return mBluetoothLeService.isConnecting();
	}

	@Override
	public BleInterfaces.BleDevice getConnectedDevice()
	{
		return mConnectedDevice;
	}

	@Override
	public List<BleInterfaces.BleDevice> getConnectedDevices2()
	{
		if (mBluetoothLeService == null)
		{
			Log.d(TAG, "getConnectedDevices2 mBluetoothLeService == null");
			return null;
		}

		List<BluetoothDevice> bluetoothDevices = mBluetoothLeService.getConnectedDevices();
		if (bluetoothDevices == null)
		{
			Log.d(TAG, "getConnectedDevices2(): bluetoothDevices == null");
			return null;
		}

		List<BleInterfaces.BleDevice> devices = new LinkedList<>();
		for (BluetoothDevice bluetoothDevice: bluetoothDevices)
		{
			devices.add(new BluetoothLEDevice(bluetoothDevice));
		}
		return devices;
	}

	@Override
	public BleInterfaces.BleDevice getConnectedDevice2()
	{
		List<BleInterfaces.BleDevice> devices = getConnectedDevices2();
		if (devices == null)
		{
			Log.d(TAG, "getConnectedDevice2(): devices == null");
			return null;
		}

		if (devices.size() == 0)
		{
			Log.d(TAG, "getConnectedDevice2(): devices.size() == 0");
			return null;
		}

		for (BleInterfaces.BleDevice device: devices)
		{
			if (mConnectedDevice != null && device.getAddress().equals(mConnectedDevice.getAddress()))
			{
				return device;
			}
		}

		Log.d(TAG, "getConnectedDevice2(): no device is matched");
		return null;
	}

	@Override
	public void read()
	{
		Log.d(TAG, "read() is not implemented");

		if (mBluetoothLeService == null)
		{
			Log.d(TAG, "read mBluetoothLeService == null");
			return;
		}

		if (mReadCharacteristic == null)
		{
			Log.d(TAG, "mReadCharacteristic == null");
			return;
		}

		mBluetoothLeService.readCharacteristic(mReadCharacteristic);
	}

	@Override
	public void write(byte[] data)
	{
		Log.d(TAG, "write()");

		if (mBluetoothLeService == null)
		{
			Log.d(TAG, "write mBluetoothLeService == null");
			return;
		}

		if (mWriteCharacteristic == null)
		{
			Log.d(TAG, "mWriteCharacteristic == null");
			return;
		}

		Log.d(TAG, "bytes: " + BytesDataProcessor.toHexString(data));

		try
		{
			mWriteCharacteristic.setValue(data);
			mBluetoothLeService.writeCharacteristic(mWriteCharacteristic);
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
	}

	@Override
	public void onDataAvailable(Intent intent)
	{
		Log.d(TAG, "onDataAvailable()");
		if (mOnReceiveDataListener == null)
		{
			Log.d(TAG, "mOnReceiveDataListener == null");
			return;
		}

		final byte[] data = intent.getByteArrayExtra("com.soltavel.hud.ble.EXTRA_BYTE_ARRAY");
		if (data.length <= 0)
		{
			Log.d(TAG, "data.length <= 0");
			return;
		}

		Log.d(TAG, "receiveFromBlackBox ==> data: " + BytesDataProcessor.toHexString(data) + " length: " + data.length);

		mOnReceiveDataListener.onReceiveData(data);
	}

	@Override
	public void onGattConnected()
	{
		Log.d(TAG, "onBleDeviceConnected()");

		if (mOnBleDeviceConnectedListener == null)
		{
			Log.d(TAG, "mOnBleDeviceConnectedListener == null");
			return;
		}
	}

	private void setCharacteristics()
	{
		Log.d(TAG, "setReadCharacteristic()");

		if (mBluetoothLeService == null)
		{
			Log.d(TAG, "setCharacteristics mBluetoothLeService == null");
			return;
		}

		List<BluetoothGattService> services = mBluetoothLeService.getSupportedGattServices();
		BluetoothGattService service = services.get(2);
		List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();

		for (BluetoothGattCharacteristic characteristic : characteristics)
		{
			String uuid = characteristic.getUuid().toString();
			if (uuid.equals(UUID_CHARACTERISTIC_NOTIFICATION))
			{
				mNotifyCharacteristic = characteristic;
				mBluetoothLeService.setCharacteristicNotification(characteristic, true);
			}
			else if (uuid.equals(UUID_CHARACTERISTIC_READ))
			{
				mReadCharacteristic = characteristic;
			}
			else if (uuid.equals(UUID_CHARACTERISTIC_WRITE))
			{
				mWriteCharacteristic = characteristic;
			}
		}
	}

	@Override
	public void onGattDisconnected()
	{
		Log.d(TAG, "onGattDisconnected()");

		if (mBluetoothLeService != null)
		{
			mBluetoothLeService.disconnect();
		}

		if (mOnBleDeviceDisconnectedListener == null)
		{
			Log.d(TAG, "mOnBleDeviceDisconnectedListener == null");
		}
		else
		{
			Log.d(TAG, "mOnBleDeviceDisconnectedListener != null");
			unsetCharacteristics();
			mOnBleDeviceDisconnectedListener.onBleDeviceDisconnected();
		}

		mIsConnected = false;
	}

	private void unsetCharacteristics()
	{
		mReadCharacteristic = null;
		mWriteCharacteristic = null;
		mNotifyCharacteristic = null;
	}

	@Override
	public void onGattServiceDiscovered()
	{
		if (mBluetoothLeService == null)
		{
			Log.d(TAG, "onGattServiceDiscovered mBluetoothLeService == null");
			return;
		}

		List<BluetoothGattService> services = mBluetoothLeService.getSupportedGattServices();
		if (services == null)
		{
			return;
		}
		if (services.size() < 3)
		{
			return;
		}
		BluetoothGattService service = services.get(2);
		List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();

		for (BluetoothGattCharacteristic characteristic : characteristics)
		{
			// UUID.toString gives lowercase hex, so it matches the lowercase constants.
			String uuid = characteristic.getUuid().toString();
			if (uuid.equals(UUID_CHARACTERISTIC_NOTIFICATION))
			{
				mNotifyCharacteristic = characteristic;
				// Notification is turned on here so that incoming data arrives later through
				// onDataAvailable.
				mBluetoothLeService.setCharacteristicNotification(characteristic, true);
			}
			else if (uuid.equals(UUID_CHARACTERISTIC_READ))
			{
				mReadCharacteristic = characteristic;
			}
			else if (uuid.equals(UUID_CHARACTERISTIC_WRITE))
			{
				mWriteCharacteristic = characteristic;
			}
		}

		// Called without a null check, so mOnBleDeviceConnectedListener must be set before
		// services are discovered; mIsConnected is set only after this call returns.
		mOnBleDeviceConnectedListener.onBleDeviceConnected();

		mIsConnected = true;
	}

	@Override
	public int getMtuSize()
	{
		return mMtuSize;
	}

	@Override
	public void onMtuChanged(int mtuSize)
	{
		if (mBluetoothLeService == null)
		{
			Log.d(TAG, "onMtuChanged(): mBluetoothLeService == null");
			return;
		}
		mMtuSize = mtuSize;
	}

	@Override
	public void requestMtu(int mtuSize)
	{
		if (mBluetoothLeService != null)
		{
			mBluetoothLeService.requestMtu(mtuSize);
		}
	}
}
