package kr.pelreto.obd.BCM7000;

import android.util.Log;

import kr.pelreto.obd.connector.BaseConnector;

/**
 * Send side of the device link: frames packets onto the connector and, when asked, waits for
 * the device's reply (the next packet of the same type).
 */
public class ObdOut {
	private static final String TAG = "ObdOut";
	// how long a mode change waits for the device
	private static final long MODE_CHANGE_WAIT_MS = 3000;

	private final BaseConnector mConnector;
	private final Object mSendLock = new Object();
	private final Object mWaitLock = new Object();
	private byte mWaitType = 0;
	private byte[] mReply = null;
	private boolean mCleared = false;
	private byte[] mLastReply = null;

	public ObdOut(BaseConnector connector) {
		mConnector = connector;
	}

	/**
	 * Writes the packet, then waits up to waitMs for the reply (no wait when waitMs is 0).
	 * @return 0 ok, 10 device error (link down, no reply in time or wait cleared)
	 */
	public int Send(ObdCommonStructures.BP_A2000_PACKET packet, long waitMs) {
		synchronized (mSendLock) {
			synchronized (mWaitLock) {
				mWaitType = (waitMs > 0) ? packet.hdr.type : 0;
				mReply = null;
				mCleared = false;
			}
			byte[] frame = packet.getByteArrayData();
			if (mConnector == null || !mConnector.write(frame, frame.length)) {
				Log.e(TAG, "Send()::write fail, type=" + packet.hdr.type);
				return 10;
			}
			if (waitMs <= 0) return 0;

			synchronized (mWaitLock) {
				long end = System.currentTimeMillis() + waitMs;
				long left = waitMs;
				while (mReply == null && !mCleared && left > 0) {
					try {
						mWaitLock.wait(left);
					} catch (InterruptedException e) {
						break;
					}
					left = end - System.currentTimeMillis();
				}
				mWaitType = 0;
				mLastReply = mReply;
				if (mReply == null) {
					Log.e(TAG, "Send()::no reply, type=" + packet.hdr.type);
					return 10;
				}
				return 0;
			}
		}
	}

	/** Asks the device to change its mode; true when it answered with the same mode. */
	public boolean setObdModeChange(byte mode) {
		ObdDataStructures.CMD_MOD cmd = new ObdDataStructures.CMD_MOD();
		cmd.index.sender = ObdCommonStructures.SENDER_APP;
		cmd.index.index = ObdCommonStructures.INDEX_CMD_MOD;
		cmd.mode = mode;
		if (Send(commandPacket(cmd.getByteArrayData()), MODE_CHANGE_WAIT_MS) != 0) return false;

		ObdDataStructures.CMD_MOD reply = new ObdDataStructures.CMD_MOD();
		return reply.setData(getLastReply()) && reply.mode == mode;
	}

	/** Wakes a Send that waits for a reply; that Send then fails. */
	public void clearWaitEvent() {
		synchronized (mWaitLock) {
			mCleared = true;
			mWaitLock.notifyAll();
		}
	}

	/** Called for every packet received, so that a waiting Send gets its reply. */
	void onPacket(ObdCommonStructures.BP_A2000_PACKET packet) {
		synchronized (mWaitLock) {
			if (mWaitType != 0 && packet.hdr.type == mWaitType && mReply == null) {
				mReply = packet.data;
				mWaitLock.notifyAll();
			}
		}
	}

	/** Body of the reply the last waiting Send got, null if none. */
	byte[] getLastReply() {
		synchronized (mWaitLock) {
			return mLastReply;
		}
	}

	static ObdCommonStructures.BP_A2000_PACKET commandPacket(byte[] body) {
		ObdCommonStructures.BP_A2000_PACKET packet = new ObdCommonStructures.BP_A2000_PACKET();
		packet.hdr.type = ObdCommonStructures.PACKET_TYPE_CMD;
		packet.hdr.len = (byte) body.length;
		packet.putDataBuffer(body);
		return packet;
	}
}
