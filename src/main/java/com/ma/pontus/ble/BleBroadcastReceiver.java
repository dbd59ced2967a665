/*
 * Dispatches GATT event broadcasts to one optional callback per event kind, matched by action
 * string. Each of the five actions pairs with one listener interface and one setter, and a later
 * setter call replaces the earlier listener. Only two events carry data: data events pass the
 * whole intent so the listener reads the bytes itself, and MTU events pass the extracted payload
 * size. Connection, disconnection and service discovery carry nothing.
 */
package com.ma.pontus.ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ma.pontus.util.Log;

/**
 * Receives the broadcasts BluetoothLeService sends for GATT events and hands each one to its
 * listener. A listener left null drops its event.
 */
public class BleBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = BleBroadcastReceiver.class.getSimpleName();

	/**
	 * These strings must equal the actions of the intents BluetoothLeService sends; the switch in
	 * onReceive matches them exactly.
	 */
	public static final String ACTION_GATT_CONNECTED = "com.soltavel.hud.ble.ACTION_GATT_CONNECTED";
	public static final String ACTION_GATT_DISCONNECTED = "com.soltavel.hud.ble.ACTION_GATT_DISCONNECTED";
	public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.soltavel.hud.ble.ACTION_GATT_SERVICES_DISCOVERED";
	public static final String ACTION_DATA_AVAILABLE = "com.soltavel.hud.ble.ACTION_DATA_AVAILABLE";
	public static final String ACTION_GATT_MTU_CHANGED = "com.soltavel.hud.ble.ACTION_GATT_MTU_CHANGED";
	// bytes of one notification, with ACTION_DATA_AVAILABLE
	public static final String EXTRA_BYTE_ARRAY = "com.soltavel.hud.ble.EXTRA_BYTE_ARRAY";
	// bytes one packet can carry after an MTU exchange (ATT MTU - 3), with ACTION_GATT_MTU_CHANGED
	public static final String EXTRA_MTU = "com.soltavel.hud.ble.EXTRA_MTU";
	// bytes one packet carries before any exchange (ATT MTU 23 - 3)
	public static final int DEFAULT_MTU_SIZE = 20;

	public interface OnGattConnectedListener
	{
		void onGattConnected();
	}

	public interface OnGattDisconnectedListener
	{
		void onGattDisconnected();
	}

	public interface OnGattServiceDiscoveredListener
	{
		void onGattServiceDiscovered();
	}

	public interface OnDataAvailableListener
	{
		void onDataAvailable(Intent intent);
	}

	public interface OnMtuChangedListener
	{
		void onMtuChanged(int mtuSize);
	}

	/**
	 * One slot per event kind; setting null clears it, and its events are then dropped silently.
	 */
	private OnGattConnectedListener mOnGattConnectedListener;
	private OnGattDisconnectedListener mOnGattDisconnectedListener;
	private OnGattServiceDiscoveredListener mOnGattServiceDiscoveredListener;
	private OnDataAvailableListener mOnDataAvailableListener;
	private OnMtuChangedListener mOnMtuChangedListener;

	public void setOnGattConnectedListener(OnGattConnectedListener listener)
	{
		mOnGattConnectedListener = listener;
	}

	public void setOnGattDisconnectedListener(OnGattDisconnectedListener listener)
	{
		mOnGattDisconnectedListener = listener;
	}

	public void setOnGattServiceDiscoveredListener(OnGattServiceDiscoveredListener listener)
	{
		mOnGattServiceDiscoveredListener = listener;
	}

	public void setOnDataAvailableListener(OnDataAvailableListener listener)
	{
		mOnDataAvailableListener = listener;
	}

	public void setOnMtuChangeListener(OnMtuChangedListener listener)
	{
		mOnMtuChangedListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();
		Log.d(TAG, "onReceive(): " + action);
		// A null action is dropped before the switch, which would throw a NullPointerException
		// when switching on a null String.
		if (action == null)
		{
			return;
		}

		switch (action)
		{
			case ACTION_GATT_CONNECTED:
				if (mOnGattConnectedListener != null)
				{
					mOnGattConnectedListener.onGattConnected();
				}
				break;
			case ACTION_GATT_DISCONNECTED:
				if (mOnGattDisconnectedListener != null)
				{
					mOnGattDisconnectedListener.onGattDisconnected();
				}
				break;
			case ACTION_GATT_SERVICES_DISCOVERED:
				if (mOnGattServiceDiscoveredListener != null)
				{
					mOnGattServiceDiscoveredListener.onGattServiceDiscovered();
				}
				break;
			case ACTION_DATA_AVAILABLE:
				if (mOnDataAvailableListener != null)
				{
					// The intent is passed whole; the listener takes the bytes from
					// EXTRA_BYTE_ARRAY.
					mOnDataAvailableListener.onDataAvailable(intent);
				}
				break;
			case ACTION_GATT_MTU_CHANGED:
				if (mOnMtuChangedListener != null)
				{
					// The sender already subtracts the 3-byte header, so an MTU of 247 arrives as
					// 244. A missing extra falls back to the 20-byte default.
					mOnMtuChangedListener.onMtuChanged(intent.getIntExtra(EXTRA_MTU, DEFAULT_MTU_SIZE));
				}
				break;
			// Any other action is ignored.
			default:
				break;
		}
	}
}
