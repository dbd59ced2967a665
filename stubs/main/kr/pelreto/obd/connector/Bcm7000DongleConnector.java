/*
 * Stand-in for a BCM7000 OBD dongle and the link to it (Bluetooth, BLE, FTDI or UART), which
 * cannot be reached here. It plays the device side of the packet protocol of
 * kr.pelreto.obd.BCM7000.ObdCommonStructures: it answers the version request and mode changes,
 * reports its state and a simulated drive in data groups D1 and D3 every 100 ms, takes a firmware
 * image as UpdateOBD sends it (run, erase, write frames, verify) and a .fbp upload.
 */
package kr.pelreto.obd.connector;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import kr.pelreto.obd.BCM7000.ObdCommonStructures;
import kr.pelreto.obd.BCM7000.ObdCommonStructures.BP_A2000_PACKET;
import kr.pelreto.obd.BCM7000.ObdDataStructures;
import kr.pelreto.obd.BCM7000.ObdInput;
import kr.pelreto.obd.BCM7000.UpdateOBD;
import kr.pelreto.obd.ObdConnectorFactory.ConnectorType;

public class Bcm7000DongleConnector extends BaseConnector {

	/** false plays a dongle that links up but never answers nor sends anything. */
	public static volatile boolean sAnswering = true;

	private static final long DATA_PERIOD_MS = 100;
	private static final String CAR_CODE = "HY00001";

	private final LinkedBlockingQueue<BP_A2000_PACKET> mRequests = new LinkedBlockingQueue<>();
	private final ObdInput mParser = new ObdInput();
	private volatile boolean mStop = false;
	private Thread mThread;

	// device state
	private byte mStateH = 0;
	private byte mStateL = 0;
	private final byte[] mVersion = { 7, 7, 3, 40 };
	private byte mWriteCnt = 1;
	private int mTick = 0;
	// firmware image being written
	private byte[] mFwHeader = new byte[ObdCommonStructures.OBDCOMMHEADER.BYTESIZE];
	private final ByteArrayOutputStream mFwImage = new ByteArrayOutputStream();
	private int mFwFrame = 0;
	private final ByteArrayOutputStream mVci = new ByteArrayOutputStream();

	public Bcm7000DongleConnector(ConnectorType type, String name, IObdConnectorEvent event) {
		super(event);
	}

	@Override
	public void connect() {
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				runDevice();
			}
		}, "BCM7000-standin");
		mThread.start();
	}

	@Override
	public boolean write(byte[] buf, int len) {
		if (!mConnected) return false;
		mRequests.addAll(mParser.feed(buf, len));
		return true;
	}

	@Override
	public void disconnect() {
		mStop = true;
		mConnected = false;
		if (mThread != null) mThread.interrupt();
	}

	private void runDevice() {
		mConnected = true;
		mEvent.onConnect();
		long next = System.currentTimeMillis();
		try {
			while (!mStop) {
				BP_A2000_PACKET request = mRequests.poll(Math.max(1, next - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
				if (!sAnswering) continue;
				if (request != null) handle(request);
				if (System.currentTimeMillis() >= next) {
					sendGroups();
					next += DATA_PERIOD_MS;
				}
			}
		} catch (InterruptedException e) {
			// link closed
		}
		mConnected = false;
		if (!mForceStop) mEvent.onDisconnect();
	}

	private void handle(BP_A2000_PACKET request) {
		byte[] body = request.data;
		if (body.length == 0) return;
		ObdCommonStructures.BP_A2000_INDEX index = new ObdCommonStructures.BP_A2000_INDEX();
		index.setData(body[0]);
		if (request.hdr.type == ObdCommonStructures.PACKET_TYPE_CMD) {
			if (index.index == ObdCommonStructures.INDEX_CMD_VER) sendVersion();
			else if (index.index == ObdCommonStructures.INDEX_CMD_MOD) changeMode(body);
		} else if (request.hdr.type == ObdCommonStructures.PACKET_TYPE_FWU) {
			firmware(body);
		} else if (request.hdr.type == ObdCommonStructures.PACKET_TYPE_VCI) {
			vehicleInfo(body);
		}
	}

	private void sendVersion() {
		ByteBuffer b = ByteBuffer.allocate(60).order(ByteOrder.LITTLE_ENDIAN);
		b.put(deviceIndex(ObdCommonStructures.INDEX_CMD_VER)).put((byte) 0).put(mVersion);
		b.putShort((short) 0xff77).putShort((short) 1).putShort((short) 2);
		b.put(CAR_CODE.getBytes(StandardCharsets.US_ASCII)).put(mWriteCnt).put((byte) 0);
		b.put((byte) 1).putShort((short) 600);     // gasoline, 60.0 L tank
		send(ObdCommonStructures.PACKET_TYPE_CMD, b.array());
	}

	private void changeMode(byte[] body) {
		ObdDataStructures.CMD_MOD mod = new ObdDataStructures.CMD_MOD();
		if (!mod.setData(body)) return;
		if (mod.mode == ObdCommonStructures.MODE_FW_UPDATE) {
			mStateH = 0x10;
			mStateL = 0;
		} else if (mod.mode == ObdCommonStructures.MODE_VCI_UPLOAD) {
			mStateH = 2;
			mStateL = 0;
		}
		mod.index.setData(deviceIndex(ObdCommonStructures.INDEX_CMD_MOD));
		mod.Group_header.setData(mStateH, mStateL);
		send(ObdCommonStructures.PACKET_TYPE_CMD, mod.getByteArrayData());
	}

	private void firmware(byte[] body) {
		UpdateOBD.BP_FWUP_COM in = new UpdateOBD.BP_FWUP_COM(1760);
		if (!in.setData(body, body.length)) return;
		UpdateOBD.BP_FWUP_COM out = new UpdateOBD.BP_FWUP_COM(1760);
		out.idx_frame = in.idx_frame;
		byte reply;
		switch (in.index.index) {
			case 127:           // run: tell the header held and the next frame
				out.idx_frame = (short) mFwFrame;
				out.setBinaryData(mFwHeader, mFwHeader.length);
				reply = 127;
				break;
			case 16:            // erase
				if (mStateH != 0x10 || in.dataLen < mFwHeader.length) { reply = 34; break; }
				System.arraycopy(in.data, 0, mFwHeader, 0, mFwHeader.length);
				mFwImage.reset();
				mFwFrame = 0;
				reply = 17;
				break;
			case 32:            // write frame idx_frame (from 1)
				mStateL = 35;
				if (in.idx_frame == mFwFrame + 1) {
					mFwImage.write(in.data, 0, in.dataLen);
					mFwFrame++;
					reply = 33;
				} else {
					reply = (byte) ((in.idx_frame == mFwFrame) ? 33 : 34);
				}
				break;
			case 48:            // verify: header and image words must sum to 0
				if (((wordSum(mFwHeader) + wordSum(mFwImage.toByteArray())) & 0xffff) == 0) {
					for (int i = 0; i < 4; i++) mVersion[i] = mFwHeader[4 + 2 * i];
					mStateH = 0;
					mStateL = 0;
					sendGroups();
					reply = 49;
				} else {
					reply = 34;
				}
				break;
			default:
				return;
		}
		out.index.setData(deviceIndex(reply));
		send(ObdCommonStructures.PACKET_TYPE_FWU, out.getByteArrayData());
	}

	private void vehicleInfo(byte[] body) {
		UpdateOBD.BP_FWUP_COM in = new UpdateOBD.BP_FWUP_COM(1760);
		if (!in.setData(body, body.length)) return;
		byte reply = 34;
		if (mStateH == 2 && in.index.index == 32) {
			mVci.write(in.data, 0, in.dataLen);
			reply = 33;
		} else if (mStateH == 2 && in.index.index == 48) {
			mStateH = 0;
			mWriteCnt++;
			mVci.reset();
			sendGroups();       // the new state before the ack
			reply = 49;
		}
		UpdateOBD.BP_FWUP_COM out = new UpdateOBD.BP_FWUP_COM(4);
		out.index.setData(deviceIndex(reply));
		out.idx_frame = in.idx_frame;
		send(ObdCommonStructures.PACKET_TYPE_VCI, out.getByteArrayData());
	}

	// D1 and D3 of a car at a steady cruise with the ignition on
	private void sendGroups() {
		mTick++;
		ByteBuffer d1 = ByteBuffer.allocate(60).order(ByteOrder.LITTLE_ENDIAN);
		d1.put(0, deviceIndex(ObdDataStructures.DATA_GROUP_OBD)).put(1, mStateH).put(2, mStateL);
		d1.putFloat(4, mTick / 10f);                     // run time [s]
		d1.putFloat(8, mTick * 60f / 36000f);            // distance [km] at 60 km/h
		d1.putFloat(12, mTick * 0.0002f);                // fuel used [L]
		d1.putShort(24, (short) (1800 + (mTick % 10) * 10));
		d1.put(27, (byte) (60 + (mTick / 10) % 5));      // speed [km/h]
		send(ObdCommonStructures.PACKET_TYPE_GROUP, d1.array());

		ByteBuffer d3 = ByteBuffer.allocate(60).order(ByteOrder.LITTLE_ENDIAN);
		d3.put(0, deviceIndex(ObdDataStructures.DATA_GROUP_OBD_D3)).put(1, mStateH).put(2, mStateL);
		d3.put(3, (byte) 0x10);                          // ignition on
		d3.putShort(16, (short) (450 - mTick / 100));     // fuel left [0.1 L]
		d3.putShort(20, (short) 90);                     // coolant [C]
		d3.putShort(22, (short) 141);                    // battery [0.1 V]
		d3.put(58, (byte) 12);                           // ignition count
		send(ObdCommonStructures.PACKET_TYPE_GROUP, d3.array());
	}

	private static int wordSum(byte[] data) {
		ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
		int sum = 0;
		while (b.remaining() >= 2) sum += b.getShort();
		return sum;
	}

	private static byte deviceIndex(byte index) {
		ObdCommonStructures.BP_A2000_INDEX i = new ObdCommonStructures.BP_A2000_INDEX();
		i.sender = ObdCommonStructures.SENDER_DEVICE;
		i.index = index;
		return i.getByteData();
	}

	private void send(byte type, byte[] body) {
		if (mStop) return;
		BP_A2000_PACKET packet = new BP_A2000_PACKET();
		packet.hdr.type = type;
		packet.hdr.len = 61;
		packet.putDataBuffer(body);
		byte[] frame = packet.getByteArrayData();
		mEvent.onReceiveData(frame, frame.length);
	}
}
