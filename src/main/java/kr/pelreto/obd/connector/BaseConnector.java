package kr.pelreto.obd.connector;

/**
 * A byte link to the OBD device. A connector reports the link state and every received block
 * through its IObdConnectorEvent; the library frames and parses the bytes itself.
 */
public abstract class BaseConnector {

	public enum ConnectorError {
		CONN_ERR_NON,
		CONN_ERR_NO_DEVICE,
		CONN_ERR_BT_NOT_PAIRED,
		CONN_ERR_BT_ON,
		CONN_ERR_BT_CANNOT_CONNECT,
		CONN_ERR_BT_OFF
	}

	public interface IObdConnectorEvent {
		void onConnect();
		void onTimeout();
		void onReceiveData(byte[] buf, int size);
		void onDisconnect();
		void onError(ConnectorError error);
	}

	protected final IObdConnectorEvent mEvent;
	protected volatile boolean mConnected = false;
	// Set before a disconnect the library asks for itself, so the link going down is then not
	// reported as onDisconnect.
	protected volatile boolean mForceStop = false;

	protected BaseConnector(IObdConnectorEvent event) {
		mEvent = event;
	}

	public boolean isConnected() {
		return mConnected;
	}

	public void setForceStop() {
		mForceStop = true;
	}

	/** Opens the link; the result comes as onConnect or onError. */
	public abstract void connect();

	/** Writes len bytes of buf; false when the link is down. */
	public abstract boolean write(byte[] buf, int len);

	/** Closes the link. */
	public abstract void disconnect();
}
