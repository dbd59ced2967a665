package kr.pelreto.obd.BCM7000;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import kr.pelreto.obd.ObdConnectorFactory;
import kr.pelreto.obd.ObdConnectorFactory.ConnectorType;
import kr.pelreto.obd.ObdConstants.ObdDataItemType;
import kr.pelreto.obd.ObdConstants.ObdErrorCode;
import kr.pelreto.obd.ObdData.ObdDataItem;
import kr.pelreto.obd.connector.BaseConnector;
import kr.pelreto.obd.connector.BaseConnector.ConnectorError;
import kr.pelreto.obd.connector.BaseConnector.IObdConnectorEvent;

/**
 * Owns the link to the BCM7000 device: the connector, the packet streams, the device data, the
 * firmware update and .fbp upload, and the library's work folders and log files.
 */
public class ObdManager {
	private static final String TAG = "ObdManager";

	private static final long VERSION_WAIT_MS = 1000;      // wait for the version reply
	private static final long VCI_WAIT_MS = 3000;          // wait for each .fbp frame ack
	private static final int VCI_FRAME_SIZE = 440;         // .fbp bytes per frame
	private static final byte VCI_INDEX_WRITE = 32;
	private static final byte VCI_INDEX_WRITE_ACK = 33;
	private static final byte VCI_INDEX_END = 48;
	private static final byte VCI_INDEX_END_ACK = 49;
	private static final String LOG_FILE_PREFIX = "obdlib_";

	private static ObdManager mInstance = null;

	public interface ObdManagerCallback {
		void ManagerChangeDataEvent(HashMap<ObdDataItemType, ObdDataItem> dataList);
	}

	private Context mContext;
	private ObdManagerCallback mCallback = null;

	private volatile BaseConnector mConnector = null;
	private volatile ObdInput mInput = new ObdInput();
	private volatile ObdOut mOut = null;
	private final UpdateOBD mUpdateObd = new UpdateOBD();
	private volatile boolean mVciRunning = false;

	private String mLoggingPath = null;
	private BufferedWriter mLogWriter = null;
	private int mMaxLogFile = 10;
	private boolean mRemoveOldLog = true;
	private long mMaxLogBytes = 1000 * 1024;
	private long mLogBytes = 0;
	private boolean mDebugLogging = false;

	private ObdManager(Context context) {
		mContext = context;
	}

	public static synchronized ObdManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ObdManager(context);
		}
		return mInstance;
	}

	public void setChangeDataEvent(ObdManagerCallback callback) {
		mCallback = callback;
	}

	// ---------------------------------------------------------------- folders and environment

	/**
	 * Sets the module directory (created when missing).
	 * @return 0 ok, 5 no path, 34 not writable
	 */
	public int setModulePath(String path) {
		if (path == null || path.isEmpty()) return 5;
		File dir = new File(path);
		if (!dir.isDirectory()) dir.mkdirs();
		if (!dir.isDirectory() || !dir.canWrite()) {
			Log.e(TAG, "setModulePath()::no write permission - " + path);
			return 34;
		}
		ObdCore.setModuleDirectory(path);
		return 0;
	}

	public void setLoggingPath(String path) {
		mLoggingPath = path;
	}

	/**
	 * @return 0 ok, 34 module directory missing or not writable, 33 vehicle DB missing,
	 * 36 environment file missing, 35 no vehicle chosen
	 */
	public int initCheckEnvironment() {
		String dir = ObdCore.getModuleDirectory();
		if (dir == null || !new File(dir).canWrite()) return 34;
		String db = new ObdDBHelper().getDBFullPath();
		if (db == null || !new File(db).isFile()) return 33;
		if (!ObdPreference.getEnvFile(dir).isFile()) return 36;
		if (!ObdPreference.getInstance(mContext).getPreferenceBoolean("VehicleInfoSet")) return 35;
		return 0;
	}

	/** Code of the chosen car, "" when none. */
	public String getCarcode() {
		return ObdPreference.getInstance(mContext).getPreferenceString("Code");
	}

	/** DB version the chosen car was taken from, "" when none. */
	public String getOBDSetDbVersionString() {
		return ObdPreference.getInstance(mContext).getPreferenceString("ObdSetDbVer");
	}

	// ---------------------------------------------------------------- logging

	/** Opens a new log file in the logging path; old ones beyond the maximum count are removed. */
	public synchronized boolean startLogging() {
		if (mLogWriter != null) return true;
		if (mLoggingPath == null) return false;
		File dir = new File(mLoggingPath);
		if (!dir.isDirectory() && !dir.mkdirs()) return false;

		File[] old = listLogFiles();
		if (mRemoveOldLog && old != null && old.length >= mMaxLogFile) {
			Arrays.sort(old);
			for (int i = 0; i <= old.length - mMaxLogFile; i++) old[i].delete();
		}
		String name = LOG_FILE_PREFIX + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".log";
		try {
			mLogWriter = new BufferedWriter(new FileWriter(new File(dir, name)));
			mLogBytes = 0;
		} catch (IOException e) {
			Log.e(TAG, "startLogging()::" + e.getMessage());
			return false;
		}
		writeLog("logging started");
		return true;
	}

	public synchronized void stopLogging() {
		if (mLogWriter == null) return;
		writeLog("logging stopped");
		try {
			mLogWriter.close();
		} catch (IOException e) {
			Log.e(TAG, "stopLogging()::" + e.getMessage());
		}
		mLogWriter = null;
	}

	public synchronized boolean isLogging() {
		return mLogWriter != null;
	}

	/**
	 * @param count files kept
	 * @param removeOld remove the oldest files beyond count when a new one starts
	 * @param maxKBytes size at which a file stops growing
	 */
	public synchronized void setMaxFile(int count, boolean removeOld, int maxKBytes) {
		mMaxLogFile = Math.max(1, count);
		mRemoveOldLog = removeOld;
		mMaxLogBytes = maxKBytes * 1024L;
	}

	/** Deletes the library's log files, except the one being written. */
	public synchronized void removeLogFile() {
		File[] files = listLogFiles();
		if (files == null) return;
		for (File f : files) {
			if (mLogWriter == null || f.lastModified() < System.currentTimeMillis() - 1000) f.delete();
		}
	}

	private File[] listLogFiles() {
		if (mLoggingPath == null) return null;
		return new File(mLoggingPath).listFiles((dir, name) -> name.startsWith(LOG_FILE_PREFIX));
	}

	private synchronized void writeLog(String line) {
		if (mLogWriter == null || mLogBytes > mMaxLogBytes) return;
		String text = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + line + "\n";
		try {
			mLogWriter.write(text);
			mLogWriter.flush();
			mLogBytes += text.length();
		} catch (IOException e) {
			Log.e(TAG, "writeLog()::" + e.getMessage());
		}
	}

	public boolean isDebugLogging() {
		return mDebugLogging;
	}

	public void setDebugLogging(boolean on) {
		mDebugLogging = on;
	}

	/** Level 0 turns debug logging off, any other level on. */
	public void setDebugLogging(Integer level) {
		mDebugLogging = (level != null && level > 0);
	}

	/** Dumps the logcat into a file in path (the logging path when null). */
	public void saveLogcatToFile(String path) {
		if (path == null) path = mLoggingPath;
		if (path == null) return;
		File file = new File(path, "logcat_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".txt");
		try {
			Runtime.getRuntime().exec(new String[] { "logcat", "-d", "-f", file.getAbsolutePath() });
		} catch (IOException e) {
			Log.e(TAG, "saveLogcatToFile()::" + e.getMessage());
		}
	}

	// ---------------------------------------------------------------- device link

	public synchronized ObdErrorCode startDeviceComm(ConnectorType type, String name, final IObdConnectorEvent event) {
		if (mConnector != null && mConnector.isConnected()) return ObdErrorCode.OBD_ERR_ALREADY_CONNECTED;
		if (event == null) return ObdErrorCode.OBD_ERR_EVENT_CB_NOT_ASSIGNED;

		mInput = new ObdInput();
		BaseConnector connector = ObdConnectorFactory.createConnector(type, name, new IObdConnectorEvent() {
			@Override
			public void onConnect() {
				writeLog("connected");
				event.onConnect();
			}

			@Override
			public void onTimeout() {
				event.onTimeout();
			}

			@Override
			public void onReceiveData(byte[] buf, int size) {
				for (ObdCommonStructures.BP_A2000_PACKET packet : mInput.feed(buf, size)) {
					handlePacket(packet);
				}
				event.onReceiveData(buf, size);
			}

			@Override
			public void onDisconnect() {
				writeLog("disconnected");
				event.onDisconnect();
			}

			@Override
			public void onError(ConnectorError error) {
				writeLog("connector error " + error);
				event.onError(error);
			}
		});
		mConnector = connector;
		mOut = new ObdOut(connector);
		mUpdateObd.setOut(mOut, mInput);
		mUpdateObd.setdwLibState(0);
		connector.connect();
		return ObdErrorCode.OBD_ERR_NONE;
	}

	public synchronized void stopDeviceComm() {
		if (mUpdateObd.isRunning()) mUpdateObd.UpdateOBD_setAbort();
		BaseConnector connector = mConnector;
		mConnector = null;
		if (connector != null) {
			connector.setForceStop();
			connector.disconnect();
		}
	}

	/** null when no link was started. */
	public BaseConnector getObdConnector() {
		return mConnector;
	}

	/** Reads the device's version, car code and write count after connecting. */
	public void GetOBDInitData() {
		requestVersion();
	}

	private void handlePacket(ObdCommonStructures.BP_A2000_PACKET packet) {
		ObdInput in = mInput;
		byte[] body = packet.data;
		HashMap<ObdDataItemType, ObdDataItem> changed = new HashMap<>();

		if (packet.hdr.type == ObdCommonStructures.PACKET_TYPE_GROUP) {
			byte oldState = in.state.state_H;
			byte oldV = in.D1.V;
			short oldRpm = in.D1.RPM;
			if (in.putGroup(body)) {
				updateLibState();
				if (in.state.state_H != oldState) {
					writeLog(String.format("state 0x%02x 0x%02x", in.state.state_H, in.state.state_L));
					changed.put(ObdDataItemType.OBD_STATE, new ObdDataItem(ObdDataItemType.OBD_STATE, in.state.state_H & 0xff, 0));
				}
				if (in.D1.V != oldV) changed.put(ObdDataItemType.OBD_DRIVING_VELOCITY, new ObdDataItem(ObdDataItemType.OBD_DRIVING_VELOCITY, getCurrentVelocity(), 0));
				if (in.D1.RPM != oldRpm) changed.put(ObdDataItemType.OBD_RPM_LEVELS, new ObdDataItem(ObdDataItemType.OBD_RPM_LEVELS, getRPM(), 0));
			}
		} else if (packet.hdr.type == ObdCommonStructures.PACKET_TYPE_CMD && body.length > 0) {
			ObdCommonStructures.BP_A2000_INDEX index = new ObdCommonStructures.BP_A2000_INDEX();
			index.setData(body[0]);
			if (index.index == ObdCommonStructures.INDEX_CMD_VER) {
				boolean hadVersion = in.ObdFwVer.flag_ff77 == (short) 0xff77;
				byte oldCnt = in.ObdFwVer.nWriteCntFromVer;
				if (in.ObdFwVer.setData(body) && hadVersion && in.ObdFwVer.nWriteCntFromVer != oldCnt) {
					changed.put(ObdDataItemType.OBD_CHANGE_FBP_CNT, new ObdDataItem(ObdDataItemType.OBD_CHANGE_FBP_CNT, in.ObdFwVer.nWriteCntFromVer & 0xff, 0));
				}
			} else if (index.index == ObdCommonStructures.INDEX_CMD_MOD) {
				ObdDataStructures.CMD_MOD mod = new ObdDataStructures.CMD_MOD();
				if (mod.setData(body)) {
					in.state.setData(mod.Group_header.state_H, mod.Group_header.state_L);
					updateLibState();
				}
			}
		} else if (packet.hdr.type == ObdCommonStructures.PACKET_TYPE_FWU) {
			mUpdateObd.HandlePacketTypeFWU(body, body.length);
		}

		// after the state above, so that a waiting sender sees it
		ObdOut out = mOut;
		if (out != null) out.onPacket(packet);

		if (!changed.isEmpty() && mCallback != null) mCallback.ManagerChangeDataEvent(changed);
	}

	// the update thread reads state_H << 8 | state_L from the low word
	private void updateLibState() {
		mUpdateObd.setdwLibState(ObdUtils.MAKEINT(ObdUtils.MAKEWORD(mInput.state.state_L, mInput.state.state_H), 0));
	}

	private boolean requestVersion() {
		ObdOut out = mOut;
		if (out == null) return false;
		ObdDataStructures.CMD_VER req = new ObdDataStructures.CMD_VER();
		req.index.sender = ObdCommonStructures.SENDER_APP;
		req.index.index = ObdCommonStructures.INDEX_CMD_VER;
		return out.Send(ObdOut.commandPacket(req.getByteArrayData()), VERSION_WAIT_MS) == 0;
	}

	/** {state_H, state_L} as last reported. */
	public byte[] getOBDStateLH() {
		ObdInput in = mInput;
		return new byte[] { in.state.state_H, in.state.state_L };
	}

	public byte getOBDStateH() {
		return mInput.state.state_H;
	}

	/** Firmware version, major in the top byte; refresh asks the device first. */
	public int getOBDFirmwareVersion(boolean refresh) {
		if (refresh) requestVersion();
		byte[] v = mInput.ObdFwVer.ver;
		return ((v[0] & 0xff) << 24) | ((v[1] & 0xff) << 16) | ((v[2] & 0xff) << 8) | (v[3] & 0xff);
	}

	public int getOBDCarCodeVersion(boolean refresh) {
		if (refresh) requestVersion();
		return ObdUtils.MAKEINT(mInput.ObdFwVer.CarcodeVerL, mInput.ObdFwVer.CarcodeVerH);
	}

	/** Car code the device holds, null when it did not report one. */
	public String getOBDCarcodename(boolean refresh) {
		if (refresh) requestVersion();
		ObdDataStructures.CMD_VER ver = mInput.ObdFwVer;
		if (ver.flag_ff77 != (short) 0xff77) return null;
		return new String(ver.Carcode, StandardCharsets.US_ASCII).trim();
	}

	/** How many times vehicle info was written to the device. */
	public int getOBDWriteCnt(boolean refresh) {
		if (refresh) requestVersion();
		return mInput.ObdFwVer.nWriteCntFromVer & 0xff;
	}

	public void setPowerOffMode() {
		sendModeChange(ObdCommonStructures.MODE_POWER_OFF);
	}

	public void SendtoOBD_IGNOFF() {
		sendModeChange(ObdCommonStructures.MODE_IGN_OFF);
	}

	public void SendtoOBD_SetDFU() {
		sendModeChange(ObdCommonStructures.MODE_DFU);
	}

	private boolean sendModeChange(byte mode) {
		ObdOut out = mOut;
		return out != null && out.setObdModeChange(mode);
	}

	public void resetObdDevice() {
		ObdOut out = mOut;
		if (out == null) return;
		ObdDataStructures.CMD_SET cmd = new ObdDataStructures.CMD_SET();
		cmd.index.sender = ObdCommonStructures.SENDER_APP;
		cmd.index.index = ObdCommonStructures.INDEX_CMD_SET;
		cmd.cmd_type = 0x55;
		out.Send(ObdOut.commandPacket(cmd.getByteArrayData()), 0);
	}

	// ---------------------------------------------------------------- device values
	// D1: T run time [s], D run distance [km], Qn fuel used [L], RPM, V speed [km/h], StatQr
	// D3: ECT coolant [C], BV battery [0.1 V], FuelRemain [0.1 L], FR_State (0x10 ignition on),
	//     runCount ignitions, Valid_Date

	public float getBatteryVoltage() {
		return mInput.D3.BV / 10f;
	}

	public int getCWTTemperature() {
		return mInput.D3.ECT;
	}

	public float getFuelResidue() {
		return mInput.D3.FuelRemain / 10f;
	}

	public float getCurrentVelocity() {
		return mInput.D1.V & 0xff;
	}

	public int getPureTimeRUNStart() {
		return (int) mInput.D1.T;
	}

	public float getDistanceRUNStart() {
		return mInput.D1.D;
	}

	public float getQRUNNormalStart() {
		return mInput.D1.Qn;
	}

	public int getRPM() {
		return mInput.D1.RPM;
	}

	public int getDebug100() {
		return mInput.D1.StatQr & 0xff;
	}

	public int getDebug500() {
		return mInput.D3.Valid_Date & 0xff;
	}

	public int getOBDIgnitionState() {
		return mInput.D3.FR_State & 0xff;
	}

	public int getIgnitionCount() {
		return mInput.D3.runCount & 0xff;
	}

	// ---------------------------------------------------------------- firmware and .fbp upload

	/** @return 0 started, 5 no listener, 11 busy, 15 no file (UpdateOBD's codes) */
	public int doFwUpdate(String path, UpdateOBDProgressChangedListener listener) {
		if (mVciRunning) return 11;
		return mUpdateObd.UpdateOBD_start(path, listener);
	}

	/**
	 * Uploads a .fbp file to the device on a new thread; the outcome comes through the listener.
	 * @return 0 started, 5 no listener, 11 busy
	 */
	public int setupFBP(final String path, final DownloadFBPProgressChangedListener listener) {
		if (listener == null) return 5;
		synchronized (this) {
			if (mVciRunning || mUpdateObd.isRunning()) return 11;
			mVciRunning = true;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				int[] end = { 16, 0 };
				try {
					end = uploadFBP(path, listener);
				} finally {
					// free before the end is told, so the listener may start the next job
					mVciRunning = false;
				}
				reportFBP(listener, 5, end[0], end[1], path);
			}
		}).start();
		return 0;
	}

	/** @return {result, percent} of the end stage */
	private int[] uploadFBP(String path, DownloadFBPProgressChangedListener listener) {
		reportFBP(listener, 1, 0, 0, path);
		byte[] fbp = readFile(path);
		if (fbp == null || fbp.length == 0) return new int[] { 17, 0 };
		ObdOut out = mOut;
		if (out == null || !out.setObdModeChange(ObdCommonStructures.MODE_VCI_UPLOAD)) return new int[] { 20, 0 };
		int frames = (fbp.length + VCI_FRAME_SIZE - 1) / VCI_FRAME_SIZE;
		for (int i = 0; i < frames; i++) {
			int offset = i * VCI_FRAME_SIZE;
			int len = Math.min(VCI_FRAME_SIZE, fbp.length - offset);
			if (!sendVciFrame(out, VCI_INDEX_WRITE, i + 1, Arrays.copyOfRange(fbp, offset, offset + len), VCI_INDEX_WRITE_ACK)) {
				return new int[] { 16, offset * 100 / fbp.length };
			}
			reportFBP(listener, 2, 0, (offset + len) * 100 / fbp.length, path);
		}
		if (!sendVciFrame(out, VCI_INDEX_END, frames, new byte[0], VCI_INDEX_END_ACK)) return new int[] { 16, 100 };
		writeLog("fbp uploaded " + path);
		return new int[] { 0, 100 };
	}

	private boolean sendVciFrame(ObdOut out, byte index, int frame, byte[] data, byte ackIndex) {
		UpdateOBD.BP_FWUP_COM com = new UpdateOBD.BP_FWUP_COM(VCI_FRAME_SIZE);
		com.index.sender = ObdCommonStructures.SENDER_APP;
		com.index.index = index;
		com.idx_frame = (short) frame;
		com.setBinaryData(data, data.length);

		ObdCommonStructures.BP_A2000_PACKET packet = new ObdCommonStructures.BP_A2000_PACKET();
		packet.hdr.type = ObdCommonStructures.PACKET_TYPE_VCI;
		packet.hdr.len = 61;
		packet.putDataBuffer(com.getByteArrayData());
		if (out.Send(packet, VCI_WAIT_MS) != 0) return false;

		UpdateOBD.BP_FWUP_COM ack = new UpdateOBD.BP_FWUP_COM(VCI_FRAME_SIZE);
		byte[] reply = out.getLastReply();
		return reply != null && ack.setData(reply, reply.length) && ack.index.index == ackIndex && ack.idx_frame == frame;
	}

	private static void reportFBP(DownloadFBPProgressChangedListener listener, int stage, int result, int percent, String path) {
		listener.DownloadFBPProgressChanged(((long) stage << 24) | (result << 16) | (percent & 0xff), path);
	}

	private static byte[] readFile(String path) {
		File file = new File(path);
		if (!file.isFile()) return null;
		byte[] data = new byte[(int) file.length()];
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			int off = 0;
			while (off < data.length) {
				int n = in.read(data, off, data.length - off);
				if (n < 0) break;
				off += n;
			}
			return (off == data.length) ? data : null;
		} catch (IOException e) {
			Log.e(TAG, "readFile()::" + e.getMessage());
			return null;
		} finally {
			if (in != null) try { in.close(); } catch (IOException e) { }
		}
	}
}
