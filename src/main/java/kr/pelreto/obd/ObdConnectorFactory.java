package kr.pelreto.obd;

import kr.pelreto.obd.connector.BaseConnector;
import kr.pelreto.obd.connector.BaseConnector.IObdConnectorEvent;
import kr.pelreto.obd.connector.Bcm7000DongleConnector;

/**
 * Creates the connector for a link type and remembers the type of the current link (the
 * firmware update sizes its frames by it).
 */
public class ObdConnectorFactory {

	public enum ConnectorType {
		CONN_UART,
		CONN_BT,
		CONN_BLE,
		CONN_FTDI
	}

	private static ConnectorType sCurConnectorType = ConnectorType.CONN_UART;

	public static ConnectorType getCurConnectorType() {
		return sCurConnectorType;
	}

	/**
	 * name is the paired device name (BT) or the port (UART), null for BLE and FTDI. The links
	 * (Bluetooth, BLE, FTDI, UART) and the dongle behind them are played by the stand-in
	 * Bcm7000DongleConnector (stubs/main) for every type.
	 */
	public static BaseConnector createConnector(ConnectorType type, String name, IObdConnectorEvent event) {
		sCurConnectorType = type;
		return new Bcm7000DongleConnector(type, name, event);
	}
}
