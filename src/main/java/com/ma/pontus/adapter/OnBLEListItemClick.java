package com.ma.pontus.adapter;

import com.ma.pontus.ble.BluetoothLEDevice;

/**
 * A tap on a row of BleListAdapter.
 */
public interface OnBLEListItemClick {
    void OnBLEListItemClick(BluetoothLEDevice bluetoothLEDevice);
}
