package com.ma.pontus.obdSupport;

import android.content.Context;

import com.ma.pontus.obdSupport.OBD2interface.Item;
import com.ma.pontus.obdSupport.OBD2interface.UserInputInfor;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import kr.pelreto.obd.BCM7000.ObdDataStructures;
import kr.pelreto.obd.ObdConstants.ObdDataItemType;
import kr.pelreto.obd.ObdConstants.ObdErrorCode;
import kr.pelreto.obd.ObdData.ObdDataItem;
import kr.pelreto.obd.ObdEventListener;
import kr.pelreto.obd.ObdMonitor;
import kr.pelreto.obd.ObdTestSupport;
import kr.pelreto.obd.connector.Bcm7000DongleConnector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The library's direct link to a BCM7000 dongle (its stand-in here), as IOBD2Interface offers it. */
@RunWith(RobolectricTestRunner.class)
public class BPIOBDInterfaceImplTest {
	/**
	 * Each test gets its own H100 folder, so database copies and .fbp files never carry over
	 * between tests.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private File h100;
	private OBD2interface.IOBD2Interface obd;
	/**
	 * Collects error codes from both the connect and the firmware listeners; the first test
	 * requires it to stay empty, and add throws once 16 codes are queued.
	 */
	private final BlockingQueue<Integer> errors = new ArrayBlockingQueue<>(16);

	@Before
	public void setUp() throws Exception {
		// Must run before any getInstance call, otherwise the monitor and interface built for the
		// previous test's folder would be reused.
		ObdTestSupport.resetSingletons();
		Context context = RuntimeEnvironment.getApplication();
		h100 = tmp.newFolder("H100");
		// The database copy is placed in this test's folder and given to the monitor before the
		// interface is created on the same path.
		ObdMonitor.getInstance(context).setDbFileFullName(ObdTestSupport.copyDb(context, h100));
		obd = BPIOBDInterfaceImpl.getInstance(context, h100.getPath());
		// the car chosen on the car screen (writes the environment and the .fbp)
		obd.setUserInput(new UserInputInfor("Hyundai", 2020, UserInputInfor.FUELKIND_GASOLINE, "1999", "Sonata", "Smart",
				"12.6", "5", "4.9"), new UserInput());
	}

	@After
	public void tearDown() {
		obd.terminate();
		Bcm7000DongleConnector.sAnswering = true;
	}

	private void connect() throws Exception {
		CountDownLatch connected = new CountDownLatch(1);
		obd.runConnect(new OBD2interface.IConnectListener() {
			public void onConnect() { connected.countDown(); }
			public void onError(int errorCode) { errors.add(errorCode); }
		}, "BLE");
		// onError does not release the latch, so a failed connect shows up as this 15-second wait
		// timing out.
		assertTrue(connected.await(15, TimeUnit.SECONDS));
	}

	@Test
	public void directLinkGivesPeriodicDataAndTakesFirmwareUpdate() throws Exception {
		connect();
		assertEquals("7.7.3.40", obd.getFwVersion());

		BlockingQueue<Map<ObdDataItemType, String>> data1000 = new ArrayBlockingQueue<>(64);
		BlockingQueue<String> speeds = new ArrayBlockingQueue<>(256);
		obd.init(new Periodic() {
			@Override public void onData1000(HashMap<ObdDataItemType, Item> map) { data1000.offer(values(map)); }
			@Override public void onDataOC(HashMap<ObdDataItemType, Item> map) {
				if (map.containsKey(ObdDataItemType.OBD_DRIVING_VELOCITY)) speeds.offer(map.get(ObdDataItemType.OBD_DRIVING_VELOCITY).mData);
			}
		});
		assertTrue(obd.start());
		// poll returns null after 5 seconds with no 1000 ms batch, which the next assertion turns
		// into a failure.
		Map<ObdDataItemType, String> values = data1000.poll(5, TimeUnit.SECONDS);
		assertNotNull(values);
		assertEquals("OBD State - Normal", values.get(ObdDataItemType.OBD_STATE));
		assertEquals("90", values.get(ObdDataItemType.OBD_COOLANT_TEMP));
		assertEquals("14.1", values.get(ObdDataItemType.OBD_BATTERY_VOLT));
		assertEquals("12", values.get(ObdDataItemType.OBD_IGNITION_COUNT));
		String speed = speeds.poll(5, TimeUnit.SECONDS);
		assertNotNull(speed);
		// The speed string is the failure message, so a slow value is shown as it arrived.
		assertTrue(speed, Integer.parseInt(speed) >= 60);
		obd.stop();

		// the .fbp of the chosen car, uploaded over the link
		BlockingQueue<Boolean> uploaded = new ArrayBlockingQueue<>(4);
		// The folder holds the .fbp that setUp's car selection wrote; only a TRUE within 10
		// seconds passes.
		obd.dwlFbpFile(h100.getPath(), new UserInput() {
			@Override public void onFinished(boolean isSuccess, String errorCode) { uploaded.offer(isSuccess); }
		});
		assertEquals(Boolean.TRUE, uploaded.poll(10, TimeUnit.SECONDS));

		File fw = firmware(tmp.newFile("bcm_7_7_3_48.bin"), 7, 7, 3, 48);
		assertEquals("7.7.3.48", obd.getFwFileVersion(fw.getPath()));
		CountDownLatch finished = new CountDownLatch(1);
		BlockingQueue<Integer> progress = new ArrayBlockingQueue<>(64);
		obd.doFwUpdate(fw.getPath(), new OBD2interface.IFwUpdateListener() {
			public void onProgress(int percentage) { progress.offer(percentage); }
			public void onFinished() { finished.countDown(); }
			public void onError(int errorCode) { errors.add(errorCode); }
		});
		assertTrue(finished.await(40, TimeUnit.SECONDS));
		// Reaching 100 percent is checked as well as onFinished, and afterwards the dongle must
		// report the new version.
		assertTrue(progress.contains(100));
		assertEquals("7.7.3.48", obd.getFwVersion());
		assertTrue(errors.toString(), errors.isEmpty());
	}

	@Test
	public void silentDongleGivesNoVersionAndRefusesFirmwareMode() throws Exception {
		Bcm7000DongleConnector.sAnswering = false;
		connect();
		// With no version reply the interface falls back to all-zero fields.
		assertEquals("0.0.0.0", obd.getFwVersion());

		File fw = firmware(tmp.newFile("bcm.bin"), 7, 7, 3, 48);
		BlockingQueue<Integer> fwErrors = new ArrayBlockingQueue<>(4);
		obd.doFwUpdate(fw.getPath(), new OBD2interface.IFwUpdateListener() {
			public void onProgress(int percentage) { }
			// A -1 marks an unexpected success, so only the failure code can satisfy the assertion
			// below.
			public void onFinished() { fwErrors.add(-1); }
			public void onError(int errorCode) { fwErrors.add(errorCode); }
		});
		assertEquals(Integer.valueOf(OBD2interface.ErrorCodeType.ERRCODE_FWUPDATEFAILED), fwErrors.poll(20, TimeUnit.SECONDS));
	}

	@Test
	public void firmwareOfANewerMinorVersionIsAMandatoryUpdate() throws Exception {
		connect();                                           // the dongle runs 7.7.3.40
		ObdMonitor monitor = ObdMonitor.getInstance(RuntimeEnvironment.getApplication());

		assertEquals(Integer.valueOf(1), monitor.getFwUpdateSpecificity(firmware(tmp.newFile("a.bin"), 7, 7, 3, 48).getPath()));
		assertEquals(Integer.valueOf(2), monitor.getFwUpdateSpecificity(firmware(tmp.newFile("b.bin"), 7, 8, 0, 0).getPath()));
	}

	@Test
	public void itemsChangedWhileMonitoringLeaveTheDataFlowing() throws Exception {
		connect();
		BlockingQueue<String> data = new ArrayBlockingQueue<>(1024);
		obd.init(new Periodic() {
			@Override public void onData1000(HashMap<ObdDataItemType, Item> map) { data.offer("1000"); }
			@Override public void onDataOC(HashMap<ObdDataItemType, Item> map) {
				if (map.containsKey(ObdDataItemType.OBD_DRIVING_VELOCITY)) data.offer("OC");
			}
		});
		assertTrue(obd.start());
		ObdMonitor monitor = ObdMonitor.getInstance(RuntimeEnvironment.getApplication());
		// For 1.5 seconds items are added and removed as fast as possible while the monitoring
		// thread runs, to change its item lists under it.
		for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; ) {
			monitor.addMonitoringItem(ObdDataItemType.OBD_ISAFE, 50);
			monitor.removeMonitoringItem(ObdDataItemType.OBD_ISAFE);
			monitor.addChangeDataEventItem(ObdDataItemType.OBD_IGNITION_STAT, 0);
			monitor.removeChangeDataEventListItem(ObdDataItemType.OBD_IGNITION_STAT);
		}

		// Old entries are dropped; the queue offers nothing once 1024 are waiting, and only data
		// after the churn counts.
		data.clear();
		for (String kind : new String[]{"1000", "OC"}) {
			String got;
			// Skips unrelated entries until the wanted kind arrives; null means nothing came
			// within 5 seconds, so both a 1000 ms batch and a velocity change must follow the
			// churn.
			do got = data.poll(5, TimeUnit.SECONDS); while (got != null && !got.equals(kind));
			assertEquals(kind, got);
		}
	}

	@Test
	public void monitoringStartedAgainRightAfterAStopKeepsRunning() throws Exception {
		connect();
		ObdMonitor monitor = ObdMonitor.getInstance(RuntimeEnvironment.getApplication());
		monitor.addMonitoringItem(ObdDataItemType.OBD_DRIVING_VELOCITY, 100);
		CountDownLatch handing = new CountDownLatch(1);
		AtomicBoolean busy = new AtomicBoolean(true);
		// This listener blocks inside onData, so the first monitoring thread is still in its
		// callback when monitoring is stopped and started again.
		assertEquals(ObdErrorCode.OBD_ERR_NONE, monitor.startMonitoring(new Monitor() {
			@Override public void onData(HashMap<ObdDataItemType, ObdDataItem> map) {
				handing.countDown();
				while (busy.get()) Thread.onSpinWait();           // still handing on when stopped
			}
		}));
		assertTrue(handing.await(5, TimeUnit.SECONDS));
		monitor.stopMonitoring();
		BlockingQueue<String> events = new ArrayBlockingQueue<>(1024);
		// The restart happens while the old thread is still blocked; its late ending must not be
		// reported to this new listener.
		assertEquals(ObdErrorCode.OBD_ERR_NONE, monitor.startMonitoring(new Monitor() {
			@Override public void onData(HashMap<ObdDataItemType, ObdDataItem> map) { events.offer("data"); }
			@Override public void onStopped() { events.offer("stopped"); }
		}));
		busy.set(false);                                     // the first thread ends now
		TimeUnit.MILLISECONDS.sleep(500);

		// A "stopped" here would come from the first thread finishing after the restart.
		assertFalse(events.toString(), events.contains("stopped"));
		events.clear();
		// After clearing, fresh data within 2 seconds shows the second run is delivering.
		assertEquals("data", events.poll(2, TimeUnit.SECONDS));
		assertTrue(monitor.isMonitoring());
	}

	@Test
	public void aVersionReplyEndingAtTheWriteCountIsRead() {
		// Little-endian order only matters for the three shorts; the reply is filled field by
		// field and any bytes past the last put stay zero.
		ByteBuffer reply = ByteBuffer.allocate(ObdDataStructures.CMD_VER.BYTESIZE).order(ByteOrder.LITTLE_ENDIAN);
		// Two leading bytes, then the four version bytes 7, 7, 3, 40.
		reply.put((byte) 0x20).put((byte) 0).put(new byte[]{7, 7, 3, 40});
		reply.putShort((short) 0xff77).putShort((short) 1).putShort((short) 2);
		// Seven ASCII car-code bytes, then the write count 5 as the last field put.
		reply.put("HY00001".getBytes(StandardCharsets.US_ASCII)).put((byte) 5);
		ObdDataStructures.CMD_VER version = new ObdDataStructures.CMD_VER();

		assertTrue(version.setData(reply.array()));
		assertArrayEquals(new byte[]{7, 7, 3, 40}, version.ver);
		assertEquals("HY00001", new String(version.Carcode, StandardCharsets.US_ASCII));
		assertEquals(5, version.nWriteCntFromVer);
	}

	@Test
	public void aFolderWithoutFbpFileIsAFailedUpload() throws Exception {
		BlockingQueue<Boolean> results = new ArrayBlockingQueue<>(4);
		UserInput listener = new UserInput() {
			@Override public void onFinished(boolean isSuccess, String errorCode) { results.offer(isSuccess); }
		};
		// An existing folder with no .fbp and a path that does not exist must both report false
		// rather than throwing or staying silent.
		obd.dwlFbpFile(tmp.newFolder("empty").getPath(), listener);
		obd.dwlFbpFile(new File(h100, "missing").getPath(), listener);

		// The queue keeps offer order, so the list shows both results in call order.
		assertEquals(Arrays.asList(false, false), new ArrayList<>(results));
	}

	/** A firmware file: 44-byte header and an image, whose 16-bit LE words sum to 0. */
	private static File firmware(File file, int... version) throws Exception {
		// 44 header bytes, 1760 image words and 100 more bytes: 3664 bytes in all, an even count
		// so every 16-bit word is whole.
		ByteBuffer b = ByteBuffer.allocate(44 + 2 * 1760 + 100).order(ByteOrder.LITTLE_ENDIAN);
		// The header starts with this fixed int followed by the version as 16-bit fields; the rest
		// of the header up to byte 44 stays zero.
		b.putInt(0x13572468);
		for (int v : version) b.putShort((short) v);
		// Absolute putShort leaves the buffer position alone; each word is its own offset times 7,
		// truncated to 16 bits (offset 44 holds 308).
		for (int i = 44; i < b.capacity() - 2; i += 2) b.putShort(i, (short) (i * 7));
		short sum = 0;
		// The sum covers the header words too and wraps in 16-bit arithmetic, leaving out only the
		// last word.
		for (int i = 0; i < b.capacity() - 2; i += 2) sum += b.getShort(i);
		// Storing the negated sum in the last word makes all words of the file add up to 0 modulo
		// 65536.
		b.putShort(b.capacity() - 2, (short) -sum);
		Files.write(file.toPath(), b.array());
		return file;
	}

	private static Map<ObdDataItemType, String> values(HashMap<ObdDataItemType, Item> map) {
		Map<ObdDataItemType, String> copy = new HashMap<>();
		// Copies only the text values, so the map can be checked on the test thread after the
		// callback has returned.
		for (Map.Entry<ObdDataItemType, Item> e : map.entrySet()) copy.put(e.getKey(), e.getValue().mData);
		return copy;
	}

	/**
	 * Empty adapter for IUserInputListener; the tests override only onFinished.
	 */
	private static class UserInput implements OBD2interface.IUserInputListener {
		public void onProgress(int progress) { }
		public void onFinished(boolean isSuccess, String errorCode) { }
		public void onStatus(String status) { }
		public void saveFileFBP(File f) { }
	}

	/**
	 * Empty adapter for IObdMonitorEvent, so each test overrides just onData or onStopped.
	 */
	private static class Monitor implements ObdEventListener.IObdMonitorEvent {
		public void onStarted() { }
		public void onStopped() { }
		public void onError(ObdErrorCode error, Object obj) { }
		public void onData(HashMap<ObdDataItemType, ObdDataItem> map) { }
		public void onVehicleCalibration(int value) { }
	}

	/**
	 * Empty adapter for every periodic rate; tests override only onData1000 and onDataOC.
	 */
	private static class Periodic implements OBD2interface.IPeriodicDataListener {
		public void onDataOC(HashMap<ObdDataItemType, Item> map) { }
		public void onData50(HashMap<ObdDataItemType, Item> map) { }
		public void onData100(HashMap<ObdDataItemType, Item> map) { }
		public void onData250(HashMap<ObdDataItemType, Item> map) { }
		public void onData500(HashMap<ObdDataItemType, Item> map) { }
		public void onData1000(HashMap<ObdDataItemType, Item> map) { }
		public void onData30S(HashMap<ObdDataItemType, Item> map) { }
		public void onData1M(HashMap<ObdDataItemType, Item> map) { }
		public void onData10M(HashMap<ObdDataItemType, Item> map) { }
		public void onData30M(HashMap<ObdDataItemType, Item> map) { }
	}
}
