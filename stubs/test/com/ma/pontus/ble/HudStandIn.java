/*
 * A stand-in for the HUD device (an "H100"), for tests: it plugs into Robolectric's Bluetooth
 * shadows, which play the radio.
 */
package com.ma.pontus.ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * It advertises with the HUD service, accepts GATT connections, exposes the GAP, GATT and HUD
 * services and answers every frame the app writes the way the HUD does (handshake, settings, unique
 * id, car code, file upload, failure codes, logs). It keeps its own state and records every frame
 * it gets and sends. All its work runs on the main looper, like radio events: tests idle the looper
 * to let it answer.
 */
public class HudStandIn {
	public static final String NAME = "H100";
	public static final UUID SERVICE = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb7");
	public static final UUID NOTIFY = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb8");
	public static final UUID READ = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb9");
	public static final UUID WRITE = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cba");
	private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private static final UUID GAP = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb");
	private static final UUID GATT = UUID.fromString("00001801-0000-1000-8000-00805f9b34fb");

	// state the HUD reports; tests may change it before connecting
	public byte[] micomVersion = {1, 0, 0, 0};        // micom M.m.r.res, NOR M.m.r follows
	public byte[] obdVersion = {7, 7, 3, 48};         // OBD firmware, OBD DB follows
	public byte[] obdDbVersion = {1, 0, 0, 0};
	// basic setup payload: degree, brightness auto/manual/offset, image, unit, demo, 4 display choices
	public byte[] basicSetup = {90, 1, 100, 10, 0, 0, 0, 0, 0, 0, 0};
	// OBD setup payload: speed, fuel, battery, average mileage, auto start, tank, displacement LE16
	public byte[] obdSetup = {100, 100, 1, 1, 1, 50, (byte) 0xCE, 0x07};
	public byte[] uniqueId = {0x10, 0x21, 0x32, 0x43, 0x54, 0x65, 0x76, (byte) 0x87};
	public String carCode = "KMHXX01A";
	public List<Integer> dtcCodes = new ArrayList<>();   // raw SAE J2012 codes
	public int dtcCodesPerFrame = 4;
	public int speed = 0;                                // km/h; over 5 no codes are read
	public String updateLog = "";
	public boolean gpsFixed;
	// commands the HUD leaves unanswered (a stalled step)
	public final Set<Integer> ignoredCommands = new HashSet<>();

	// what the HUD got
	public final List<byte[]> framesReceived = new ArrayList<>();
	public final List<byte[]> framesSent = new ArrayList<>();
	public int badFrames;
	public final List<Upload> uploads = new ArrayList<>();
	public boolean notificationsEnabled;
	/** Run on the app's writing thread while a write to the HUD is under way. */
	public volatile Runnable whileWriting;
	public int mtu = 23;

	public static class Upload {
		public int type;
		public byte[] version = new byte[4];
		public int size;
		public int packetsEveryTime;
		public final ByteArrayOutputStream data = new ByteArrayOutputStream();
		public int result = -1;
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final BluetoothDevice mDevice;
	private BluetoothGatt mGatt;
	private BluetoothGattCallback mAppCallback;
	private BluetoothGattCharacteristic mNotify;
	private Upload mUpload;
	private int mChunksSinceAck;
	private int mDtcFrame = -1;
	private int mUpdateLogOffset;
	private boolean mSavingLog;
	private boolean mPoweredOn = true;

	public HudStandIn(String address) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		mDevice = adapter.getRemoteDevice(address);
		shadowOf(mDevice).setName(NAME);
		shadowOf(mDevice).setGattConnectionInterceptor(this::onNewGattConnection);
	}

	/**
	 * Lets bindService reach BluetoothLeService, as the system's service manager would; without it
	 * Robolectric hands the app a null binder.
	 */
	public static BluetoothLeService registerLeService(Context app) {
		Intent intent = new Intent(app, BluetoothLeService.class);
		BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class, intent).create().get();
		shadowOf((android.app.Application) app.getApplicationContext()).setComponentNameAndServiceForBindService(
				new ComponentName(app, BluetoothLeService.class), service.onBind(intent));
		return service;
	}

	public BluetoothDevice getDevice() {
		return mDevice;
	}

	/**
	 * One advertisement: every running LE scan sees the HUD with its name and service UUID.
	 */
	public void advertise() {
		if (!mPoweredOn) return;
		byte[] name = NAME.getBytes(StandardCharsets.US_ASCII);
		ByteArrayOutputStream record = new ByteArrayOutputStream();
		record.write(2); record.write(0x01); record.write(0x06);               // flags
		record.write(1 + name.length); record.write(0x09); record.write(name, 0, name.length);
		record.write(17); record.write(0x07);                                  // 128-bit UUIDs
		long[] halves = {SERVICE.getLeastSignificantBits(), SERVICE.getMostSignificantBits()};
		for (long half : halves) for (int i = 0; i < 8; i++) record.write((int) (half >> (8 * i)));
		for (BluetoothAdapter.LeScanCallback callback
				: new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
			callback.onLeScan(mDevice, -50, record.toByteArray());
		}
	}

	public boolean isConnected() {
		return mGatt != null && shadowOf(mGatt).isConnected();
	}

	/** The link breaks (out of range, HUD switched off). */
	public void dropLink() {
		if (mGatt != null) shadowOf(mGatt).notifyDisconnection(mDevice.getAddress());
	}

	/** The car's ACC goes off: the HUD says so, drops the link and stays off. */
	public void accOff() {
		send(0x1C, 1);
		mPoweredOn = false;
		dropLink();
	}

	/** The HUD loses power: it says so, drops the link and stays off. */
	public void powerOff() {
		send(0x1C, 2);
		mPoweredOn = false;
		dropLink();
	}

	/** Switched on again: it advertises, accepts connections and the one the app still waits for. */
	public void powerOn() {
		mPoweredOn = true;
		if (mGatt != null && !isConnected() && !shadowOf(mGatt).isClosed()) {
			final BluetoothGatt gatt = mGatt;
			mHandler.post(() -> shadowOf(gatt).notifyConnection(mDevice.getAddress()));
		}
	}

	/** Asks the app for the navigation route status (0x5C). */
	public void sendRouteRequest() {
		send(0x5C);
	}

	/** Bytes sent as they are, split into notifications like any other (for broken frames). */
	public void notifyRaw(byte[] bytes) {
		notifyApp(bytes);
	}

	public List<byte[]> framesWithCommand(int command) {
		List<byte[]> frames = new ArrayList<>();
		for (byte[] frame : framesReceived) if ((frame[2] & 0xFF) == command) frames.add(frame);
		return frames;
	}

	public static byte[] frame(int command, byte... payload) {
		byte[] bytes = new byte[payload.length + 6];
		bytes[0] = 0x21; bytes[1] = 0x7E; bytes[2] = (byte) command; bytes[3] = (byte) payload.length;
		System.arraycopy(payload, 0, bytes, 4, payload.length);
		byte sum = 0;
		for (int i = 0; i < payload.length + 4; i++) sum += bytes[i];
		bytes[payload.length + 4] = sum;
		bytes[payload.length + 5] = 0x2F;
		return bytes;
	}

	private void onNewGattConnection(BluetoothGatt gatt) {
		ShadowBluetoothGatt shadow = shadowOf(gatt);
		BluetoothGattService gap = new BluetoothGattService(GAP, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		gap.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("00002a00-0000-1000-8000-00805f9b34fb"),
				BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ));
		BluetoothGattService gattService = new BluetoothGattService(GATT, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		gattService.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("00002a05-0000-1000-8000-00805f9b34fb"),
				BluetoothGattCharacteristic.PROPERTY_INDICATE, 0));
		BluetoothGattService hud = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		notify.addDescriptor(new BluetoothGattDescriptor(CCCD,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		hud.addCharacteristic(notify);
		hud.addCharacteristic(new BluetoothGattCharacteristic(READ,
				BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ));
		hud.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE
				| BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		shadow.addDiscoverableService(gap);
		shadow.addDiscoverableService(gattService);
		shadow.addDiscoverableService(hud);
		shadow.allowCharacteristicNotification(notify);

		mGatt = gatt;
		mNotify = notify;
		mAppCallback = shadow.getGattCallback();
		notificationsEnabled = false;
		mtu = 23;
		shadow.setGattCallback(new Radio(mAppCallback));
		// a HUD that is on accepts the connection a moment later, as a radio does
		if (mPoweredOn) mHandler.post(() -> shadow.notifyConnection(mDevice.getAddress()));
	}

	/** Sits between the shadow GATT and the app's callback and lets the HUD see what happens. */
	private class Radio extends BluetoothGattCallback {
		private final BluetoothGattCallback mApp;

		Radio(BluetoothGattCallback app) {
			mApp = app;
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			mApp.onConnectionStateChange(gatt, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			mApp.onServicesDiscovered(gatt, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
			if (WRITE.equals(ch.getUuid())) {
				final byte[] bytes = ch.getValue().clone();
				mHandler.post(() -> receive(bytes));
				Runnable during = whileWriting;
				if (during != null) during.run();
			}
			mApp.onCharacteristicWrite(gatt, ch, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			if (CCCD.equals(descriptor.getUuid())) {
				notificationsEnabled = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			}
			mApp.onDescriptorWrite(gatt, descriptor, status);
		}

		@Override
		public void onMtuChanged(BluetoothGatt gatt, int newMtu, int status) {
			mtu = Math.min(newMtu, 517);
			mApp.onMtuChanged(gatt, newMtu, status);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic ch, byte[] value, int status) {
			mApp.onCharacteristicRead(gatt, ch, value, status);
		}
	}

	private void receive(byte[] bytes) {
		int len = bytes.length >= 4 ? bytes[3] & 0xFF : -1;
		if (len < 0 || bytes.length != len + 6 || bytes[0] != 0x21 || bytes[1] != 0x7E
				|| !Arrays.equals(bytes, frame(bytes[2], Arrays.copyOfRange(bytes, 4, 4 + len)))) {
			badFrames++;
			return;
		}
		framesReceived.add(bytes);
		int command = bytes[2] & 0xFF;
		if (ignoredCommands.contains(command)) return;
		byte[] p = Arrays.copyOfRange(bytes, 4, 4 + len);
		switch (command) {
			case 0x01: // basic setup request: basic, then OBD setup (long layout from micom 0.1.9.2)
				send(0x02, basicSetup);
				send(0x20, Arrays.copyOf(obdSetup, micomAtLeast0192() ? 8 : 5));
				break;
			case 0x03: basicSetup = p; break;
			case 0x22: obdSetup = Arrays.copyOf(p, 8); break;
			case 0x04: // version request: HUD versions, then OBD versions
				send(0x05, micomVersion[0], micomVersion[1], micomVersion[2], micomVersion[3],
						micomVersion[0], micomVersion[1], micomVersion[2], 0, 1, 0, 0, 1, 0, 0);
				send(0x23, concat(obdVersion, obdDbVersion));
				break;
			case 0x10: // factory reset
				basicSetup = new byte[]{90, 1, 100, 10, 0, 0, 0, 0, 0, 0, 0};
				obdSetup = new byte[]{100, 100, 1, 1, 1, 50, (byte) 0xCE, 0x07};
				break;
			case 0x11: gpsFixed = p[0] == 1; break;
			case 0x14: send(0x15, uniqueId); break;
			case 0x16: send(0x17, Arrays.copyOf(carCode.getBytes(StandardCharsets.US_ASCII), 8)); break;
			case 0x18: mDtcFrame = 0; sendDtcFrame(); break;
			case 0x1A: if (p[0] == mDtcFrame) { mDtcFrame++; sendDtcFrame(); } break;
			case 0x06: startUpload(p); break;
			case 0x08: uploadChunk(p); break;
			case 0x0A: endUpload(); break;
			case 0x30: // OBD log: ack, then the log as raw notifications until stopped
				mSavingLog = true;
				send(0x31);
				notifyApp(("speed=" + speed + "\r\n").getBytes(StandardCharsets.US_ASCII));
				break;
			case 0x32: if (mSavingLog) { mSavingLog = false; send(0x33); } break;
			case 0x40: // update log: its length, then one part per 0x42
				mUpdateLogOffset = 0;
				int n = updateLog.length();
				send(0x41, n, n >> 8, n >> 16, n >> 24);
				break;
			case 0x42: {
				byte[] log = updateLog.getBytes(StandardCharsets.US_ASCII);
				if (mUpdateLogOffset >= log.length) { send(0x44); break; }
				int end = Math.min(log.length, mUpdateLogOffset + 90);
				send(0x43, Arrays.copyOfRange(log, mUpdateLogOffset, end));
				mUpdateLogOffset = end;
				break;
			}
			default: // route status, Waze, map and phone call frames are only shown
				break;
		}
	}

	private boolean micomAtLeast0192() {
		int[] v = {micomVersion[0] & 0xFF, micomVersion[1] & 0xFF, micomVersion[2] & 0xFF, micomVersion[3] & 0xFF};
		int[] min = {0, 1, 9, 2};
		for (int i = 0; i < 4; i++) if (v[i] != min[i]) return v[i] > min[i];
		return true;
	}

	// status 0 more, 1 last, 2 speed over 5; frame index; code count; codes high byte first
	private void sendDtcFrame() {
		if (speed > 5) {
			if (mDtcFrame == 0) send(0x19, 2, 0, 0);
			return;
		}
		int from = mDtcFrame * dtcCodesPerFrame;
		if (from > dtcCodes.size() || (from == dtcCodes.size() && from > 0)) return;
		int to = Math.min(dtcCodes.size(), from + dtcCodesPerFrame);
		byte[] p = new byte[3 + 2 * (to - from)];
		p[0] = (byte) (to == dtcCodes.size() ? 1 : 0);
		p[1] = (byte) mDtcFrame;
		p[2] = (byte) (to - from);
		for (int i = from; i < to; i++) {
			p[3 + 2 * (i - from)] = (byte) (dtcCodes.get(i) >> 8);
			p[4 + 2 * (i - from)] = (byte) (int) dtcCodes.get(i);
		}
		send(0x19, p);
	}

	// type, size LE32, version M.m.r.res, payload size code, packets per ack
	private void startUpload(byte[] p) {
		mUpload = new Upload();
		mUpload.type = p[0];
		mUpload.size = (p[1] & 0xFF) | (p[2] & 0xFF) << 8 | (p[3] & 0xFF) << 16 | (p[4] & 0xFF) << 24;
		mUpload.version = Arrays.copyOfRange(p, 5, 9);
		mUpload.packetsEveryTime = Math.max(1, p[10]);
		mChunksSinceAck = 0;
		send(0x07);
	}

	private void uploadChunk(byte[] p) {
		if (mUpload == null) return;
		mUpload.data.write(p, 0, p.length);
		// every batch is acked, the last (maybe shorter) one included
		if (++mChunksSinceAck == mUpload.packetsEveryTime || mUpload.data.size() >= mUpload.size) {
			mChunksSinceAck = 0;
			send(0x09);
		}
	}

	// micom 1 OK; OBD firmware 7 downloaded then 9 updated; car DB 0x19 set; cut short 0xFF
	private void endUpload() {
		if (mUpload == null) return;
		Upload upload = mUpload;
		mUpload = null;
		uploads.add(upload);
		if (upload.data.size() < upload.size) {
			upload.result = 0xFF;
		} else if (upload.type == 2) {
			upload.result = 9;
			send(0x0B, 7);
			mHandler.postDelayed(() -> send(0x0B, 9), 2000);
			return;
		} else {
			upload.result = upload.type == 3 ? 0x19 : 1;
		}
		send(0x0B, upload.result);
	}

	private void send(int command, int... payload) {
		byte[] bytes = new byte[payload.length];
		for (int i = 0; i < payload.length; i++) bytes[i] = (byte) payload[i];
		send(command, bytes);
	}

	private void send(int command, byte[] payload) {
		byte[] bytes = frame(command, payload);
		framesSent.add(bytes);
		notifyApp(bytes);
	}

	// notifications carry at most MTU - 3 bytes, so longer frames go out in pieces
	private void notifyApp(byte[] bytes) {
		if (!isConnected() || !notificationsEnabled) return;
		for (int from = 0; from < bytes.length; from += mtu - 3) {
			byte[] piece = Arrays.copyOfRange(bytes, from, Math.min(bytes.length, from + mtu - 3));
			mNotify.setValue(piece);
			mAppCallback.onCharacteristicChanged(mGatt, mNotify, piece);
		}
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] c = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}
}
