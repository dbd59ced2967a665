package com.ma.pontus.ble;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.ma.pontus.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * Bound service that owns the one GATT connection to the HUD. Every GATT callback is turned into
 * a broadcast inside this app (see BleBroadcastReceiver for the actions and extras).
 */
@SuppressLint("MissingPermission")
public class BluetoothLeService extends Service {

	private static final String TAG = BluetoothLeService.class.getSimpleName();

	// Client Characteristic Configuration descriptor: enables notifications on the remote side
	private static final UUID UUID_CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private static final int STATE_DISCONNECTED = 0;
	private static final int STATE_CONNECTING = 1;
	private static final int STATE_CONNECTED = 2;

	private final IBinder mBinder = new LocalBinder();

	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	private String mBluetoothDeviceAddress;
	private BluetoothGatt mBluetoothGatt;
	private int mConnectionState = STATE_DISCONNECTED;

	public class LocalBinder extends Binder
	{
		public BluetoothLeService getService()
		{
			return BluetoothLeService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		// The GATT is released when the last client goes away.
		close();
		return super.onUnbind(intent);
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback()
	{
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
		{
			Log.d(TAG, "onConnectionStateChange(): status " + status + " newState " + newState);
			if (newState == BluetoothProfile.STATE_CONNECTED)
			{
				mConnectionState = STATE_CONNECTED;
				broadcastUpdate(BleBroadcastReceiver.ACTION_GATT_CONNECTED);
				// Services are discovered right away; ACTION_GATT_SERVICES_DISCOVERED follows.
				gatt.discoverServices();
			}
			else if (newState == BluetoothProfile.STATE_DISCONNECTED)
			{
				mConnectionState = STATE_DISCONNECTED;
				broadcastUpdate(BleBroadcastReceiver.ACTION_GATT_DISCONNECTED);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status)
		{
			Log.d(TAG, "onServicesDiscovered(): status " + status);
			if (status == BluetoothGatt.GATT_SUCCESS)
			{
				broadcastUpdate(BleBroadcastReceiver.ACTION_GATT_SERVICES_DISCOVERED);
			}
		}

		// From API 33 the platform calls only this overload (its default calls the old one).
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value)
		{
			broadcastData(value);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
		{
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
			{
				broadcastData(characteristic.getValue());
			}
		}

		@Override
		public void onMtuChanged(BluetoothGatt gatt, int mtu, int status)
		{
			Log.d(TAG, "onMtuChanged(): " + mtu + " status " + status);
			if (status == BluetoothGatt.GATT_SUCCESS)
			{
				final Intent intent = new Intent(BleBroadcastReceiver.ACTION_GATT_MTU_CHANGED);
				// ATT header takes 3 bytes of every packet
				intent.putExtra(BleBroadcastReceiver.EXTRA_MTU, mtu - 3);
				sendInsideApp(intent);
			}
		}
	};

	private void broadcastUpdate(String action)
	{
		sendInsideApp(new Intent(action));
	}

	private void broadcastData(byte[] value)
	{
		final Intent intent = new Intent(BleBroadcastReceiver.ACTION_DATA_AVAILABLE);
		// copied: the characteristic's buffer is reused by the next notification
		intent.putExtra(BleBroadcastReceiver.EXTRA_BYTE_ARRAY, value == null ? new byte[0] : value.clone());
		sendInsideApp(intent);
	}

	private void sendInsideApp(Intent intent)
	{
		// BleCenter registers its receiver not exported, so the broadcast is kept to this package.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	public boolean initialize()
	{
		if (mBluetoothManager == null)
		{
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null)
			{
				Log.e(TAG, "Unable to initialize BluetoothManager.");
				return false;
			}
		}

		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null)
		{
			Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		}
		return true;
	}

	public boolean connect(final String address)
	{
		// An empty or malformed address (e.g. no last device saved yet) is refused here.
		if (mBluetoothAdapter == null || !BluetoothAdapter.checkBluetoothAddress(address))
		{
			Log.w(TAG, "connect(): adapter not initialized or invalid address " + address);
			return false;
		}

		// The same device again: the open GATT is reconnected.
		if (address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null)
		{
			Log.d(TAG, "connect(): reusing the existing GATT");
			if (mBluetoothGatt.connect())
			{
				mConnectionState = STATE_CONNECTING;
				return true;
			}
			return false;
		}

		// Another device: the previous GATT is released first.
		close();

		final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
		if (mBluetoothGatt == null)
		{
			Log.w(TAG, "connect(): connectGatt failed");
			return false;
		}
		Log.d(TAG, "connect(): creating a new connection to " + address);
		mBluetoothDeviceAddress = address;
		mConnectionState = STATE_CONNECTING;
		return true;
	}

	public void disconnect()
	{
		if (mBluetoothAdapter == null || mBluetoothGatt == null)
		{
			Log.w(TAG, "disconnect(): not connected");
			return;
		}
		mBluetoothGatt.disconnect();
	}

	public void close()
	{
		if (mBluetoothGatt == null)
		{
			return;
		}
		mBluetoothGatt.close();
		mBluetoothGatt = null;
		mBluetoothDeviceAddress = null;
		mConnectionState = STATE_DISCONNECTED;
	}

	public boolean isConnecting()
	{
		return mConnectionState == STATE_CONNECTING;
	}

	public List<BluetoothDevice> getConnectedDevices()
	{
		if (mBluetoothManager == null)
		{
			return null;
		}
		return mBluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
	}

	public void readCharacteristic(BluetoothGattCharacteristic characteristic)
	{
		if (mBluetoothAdapter == null || mBluetoothGatt == null)
		{
			Log.w(TAG, "readCharacteristic(): not connected");
			return;
		}
		mBluetoothGatt.readCharacteristic(characteristic);
	}

	public void writeCharacteristic(BluetoothGattCharacteristic characteristic)
	{
		if (mBluetoothAdapter == null || mBluetoothGatt == null)
		{
			Log.w(TAG, "writeCharacteristic(): not connected");
			return;
		}
		// The caller has already put the bytes into the characteristic.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			mBluetoothGatt.writeCharacteristic(characteristic, characteristic.getValue(),
				characteristic.getWriteType());
		}
		else
		{
			mBluetoothGatt.writeCharacteristic(characteristic);
		}
	}

	public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled)
	{
		if (mBluetoothAdapter == null || mBluetoothGatt == null)
		{
			Log.w(TAG, "setCharacteristicNotification(): not connected");
			return;
		}
		if (!mBluetoothGatt.setCharacteristicNotification(characteristic, enabled))
		{
			Log.w(TAG, "setCharacteristicNotification(): refused");
			return;
		}

		// The remote side sends notifications only once its CCCD is written.
		final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID_CCCD);
		if (descriptor == null)
		{
			return;
		}
		final byte[] value = enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
			: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			mBluetoothGatt.writeDescriptor(descriptor, value);
		}
		else
		{
			descriptor.setValue(value);
			mBluetoothGatt.writeDescriptor(descriptor);
		}
	}

	public List<BluetoothGattService> getSupportedGattServices()
	{
		if (mBluetoothGatt == null)
		{
			return null;
		}
		// BleCenter takes the HUD service by position, so the order is fixed: by instance id, then
		// by UUID. The GAP (0x1800) and GATT (0x1801) services come first.
		final List<BluetoothGattService> services = new ArrayList<>(mBluetoothGatt.getServices());
		Collections.sort(services, new Comparator<BluetoothGattService>()
		{
			@Override
			public int compare(BluetoothGattService s1, BluetoothGattService s2)
			{
				if (s1.getInstanceId() != s2.getInstanceId())
				{
					return s1.getInstanceId() < s2.getInstanceId() ? -1 : 1;
				}
				return s1.getUuid().toString().compareTo(s2.getUuid().toString());
			}
		});
		return services;
	}

	public void requestMtu(int mtu)
	{
		if (mBluetoothAdapter == null || mBluetoothGatt == null)
		{
			Log.w(TAG, "requestMtu(): not connected");
			return;
		}
		// The result arrives as ACTION_GATT_MTU_CHANGED.
		mBluetoothGatt.requestMtu(mtu);
	}
}
