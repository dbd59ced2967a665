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
	 * Every link type reaches the dongle through the same connector class; name is the paired
	 * device name (BT) or the port (UART), null for BLE and FTDI.
	 */
	public static BaseConnector createConnector(ConnectorType type, String name, IObdConnectorEvent event) {
		sCurConnectorType = type;
		return new Bcm7000DongleConnector(type, name, event);
	}
}
