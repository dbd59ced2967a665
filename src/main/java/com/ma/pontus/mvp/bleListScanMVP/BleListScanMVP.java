/*
 * Contract between the BLE device list screen and its presenter: the View reports checks, item
 * clicks, rescans, list loads and back navigation to the Presenter, and the Presenter pushes
 * progress-dialog state, search-button state, scan results, scan failures and the connected device
 * back to the View.
 */
package com.ma.pontus.mvp.bleListScanMVP;

import com.ma.pontus.base.BasePresenter;
import com.ma.pontus.base.BaseView;
import com.ma.pontus.ble.BluetoothLEDevice;

import java.util.List;

public interface BleListScanMVP {
	interface Presenter extends BasePresenter {
		void onCheckConnectedBle();
		void onClickItem(BluetoothLEDevice deviceToDoBle);
		void onClickSearchAgain();

		void onLoadBleList();
		void onHomeBack();
	}

	interface View extends BaseView<Presenter> {
		void showProgressDialogBLE();
		void dismissProgressDialogBLE();

		void onCheckConnectedBleResult(BluetoothLEDevice bleDevice);

		void enableSearchButton(boolean enable);

		void getBleList(List<BluetoothLEDevice> bleList);

		void connectBleListSuccess(BluetoothLEDevice bleDevice);

		void scanBleListSuccess(List<BluetoothLEDevice> list);

		void scanBleListFails(String scanFail);
	}
}
