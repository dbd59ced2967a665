package com.ma.pontus.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;

/**
 * A scanned or remembered BLE device. Two devices are equal when their addresses are, whatever
 * their names.
 */
public class BluetoothLEDevice implements BleInterfaces.BleDevice {

	private final String mDeviceName;
	private final String mAddress;

	@SuppressLint("MissingPermission")
	public BluetoothLEDevice(BluetoothDevice device)
	{
		// getName() may be null when the device did not advertise a name.
		this(device.getName(), device.getAddress());
	}

	public BluetoothLEDevice(String name, String address)
	{
		mDeviceName = name;
		mAddress = address;
	}

	@Override
	public String getAddress()
	{
		return mAddress;
	}

	@Override
	public String getDeviceName()
	{
		return mDeviceName;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (!(obj instanceof BluetoothLEDevice))
		{
			return false;
		}
		String address = ((BluetoothLEDevice) obj).mAddress;
		return mAddress == null ? address == null : mAddress.equals(address);
	}

	@Override
	public int hashCode()
	{
		return mAddress == null ? 0 : mAddress.hashCode();
	}
}
