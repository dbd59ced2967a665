/*
 * Groups the callback interfaces that library callers implement: changed-data maps, connection
 * state, monitoring, vehicle setup and firmware update progress. Four of the five also report
 * failures as an ObdErrorCode with an untyped object.
 */
package kr.pelreto.obd;

import java.util.HashMap;

import kr.pelreto.obd.ObdConstants.ObdDataItemType;
import kr.pelreto.obd.ObdConstants.ObdErrorCode;
import kr.pelreto.obd.ObdData.ObdDataItem;

/**
 * Listener interfaces of the OBD library.
 */
public class ObdEventListener {

	public interface IObdChangeDataEvent {
		void onChangeData(HashMap<ObdDataItemType, ObdDataItem> map);
	}

	public interface IObdConnectEvent {
		void onConnected();
		void onDisconnected();
		void onError(ObdErrorCode error, Object obj);
	}

	public interface IObdMonitorEvent {
		void onStarted();
		void onStopped();
		void onError(ObdErrorCode error, Object obj);
		/**
		 * Keys are item types; an item's data is null when it was not refreshed in this round.
		 */
		void onData(HashMap<ObdDataItemType, ObdDataItem> map);
		void onVehicleCalibration(int value);
	}

	/** On OBD_SETUPVCI_ERR_UPLOAD_FAIL the object is the path of the file (a String). */
	public interface IObdSetupVciEventListener {
		void onStarted();
		void onProgress(int percent);
		void onStatus(String status);
		void onFinished();
		void onError(ObdErrorCode error, Object obj);
	}

	public interface IObdFwUpdateEventListener {
		void onStarted();
		void onProgress(int percent);
		void onFinished();
		void onError(ObdErrorCode error, Object obj);
	}
}
