package com.ma.pontus.ble;

import android.content.Context;
import android.os.Handler;

import java.util.List;

/**
 * The BLE controller contract BleCenter implements, the device it connects to, and the listeners
 * it reports scan, connection and data events to.
 */
public class BleInterfaces {

	private BleInterfaces()
	{

	}

	public interface BleController
	{
		boolean init(Context context, Handler handler);

		void uninit();

		boolean isInit();

		void enableBluetooth();

		void setOnLeScanListener(OnLeScanListener listener);

		void setOnStopLeScanListener(OnStopLeScanListener listener);

		void setOnBleDeviceConnectedListener(OnBleDeviceConnectedListener listener);

		void setOnBleDeviceDisconnectedListener(OnBleDeviceDisconnectedListener listener);

		void setOnReceiveDataListener(OnReceiveDataListener listener);

		/**
		 * Milliseconds until a started scan stops by itself.
		 */
		void setScanPeriod(int period);

		int getScanPeriod();

		boolean startLeScan();

		void stopLeScan();

		boolean isScanning();

		List<BluetoothLEDevice> getScannedDeviceList();

		boolean connectToDevice(BleDevice device);

		boolean connectToDevice2(BleDevice device);

		boolean reconnectToDevice();

		void disconnectDevice();

		void disconnectDevice2();

		void closeGatt();

		boolean isDeviceConnected();

		boolean isDeviceConnected2();

		boolean isWaitingForConnection();

		boolean isWaitingForDisconnection();

		boolean isDeviceConnecting2();

		BleDevice getConnectedDevice();

		List<BleDevice> getConnectedDevices2();

		BleDevice getConnectedDevice2();

		void read();

		void write(byte[] data);

		int getMtuSize();

		void requestMtu(int mtuSize);
	}

	public interface BleDevice
	{
		String getAddress();

		String getDeviceName();
	}

	public interface OnBleDeviceConnectedListener
	{
		/**
		 * Called once the services are discovered and the HUD characteristics are known.
		 */
		void onBleDeviceConnected();
	}

	public interface OnBleDeviceDisconnectedListener
	{
		void onBleDeviceDisconnected();
	}

	public interface OnLeScanListener
	{
		/**
		 * Called once per address and scan, on the handler given to init.
		 */
		void onLeScan(BluetoothLEDevice device);
	}

	public interface OnStopLeScanListener
	{
		/**
		 * byTimeout is true when the scan period ran out, false when stopLeScan was called.
		 */
		void onStopLeScan(boolean byTimeout);
	}

	public interface OnReceiveDataListener
	{
		/**
		 * Bytes of one notification; a frame may be split across calls or several may share one.
		 */
		void onReceiveData(byte[] data);
	}
}
