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
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kr.pelreto.obd.ObdConstants.ObdDataItemType;
import kr.pelreto.obd.ObdMonitor;
import kr.pelreto.obd.ObdTestSupport;
import kr.pelreto.obd.connector.Bcm7000DongleConnector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The library's direct link to a BCM7000 dongle (its stand-in here), as IOBD2Interface offers it. */
@RunWith(RobolectricTestRunner.class)
public class BPIOBDInterfaceImplTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private File h100;
	private OBD2interface.IOBD2Interface obd;
	private final BlockingQueue<Integer> errors = new ArrayBlockingQueue<>(16);

	@Before
	public void setUp() throws Exception {
		ObdTestSupport.resetSingletons();
		Context context = RuntimeEnvironment.getApplication();
		h100 = tmp.newFolder("H100");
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
		Map<ObdDataItemType, String> values = data1000.poll(5, TimeUnit.SECONDS);
		assertNotNull(values);
		assertEquals("OBD State - Normal", values.get(ObdDataItemType.OBD_STATE));
		assertEquals("90", values.get(ObdDataItemType.OBD_COOLANT_TEMP));
		assertEquals("14.1", values.get(ObdDataItemType.OBD_BATTERY_VOLT));
		assertEquals("12", values.get(ObdDataItemType.OBD_IGNITION_COUNT));
		String speed = speeds.poll(5, TimeUnit.SECONDS);
		assertNotNull(speed);
		assertTrue(speed, Integer.parseInt(speed) >= 60);
		obd.stop();

		// the .fbp of the chosen car, uploaded over the link
		BlockingQueue<Boolean> uploaded = new ArrayBlockingQueue<>(4);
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
		assertTrue(progress.contains(100));
		assertEquals("7.7.3.48", obd.getFwVersion());
		assertTrue(errors.toString(), errors.isEmpty());
	}

	@Test
	public void silentDongleGivesNoVersionAndRefusesFirmwareMode() throws Exception {
		Bcm7000DongleConnector.sAnswering = false;
		connect();
		assertEquals("0.0.0.0", obd.getFwVersion());

		File fw = firmware(tmp.newFile("bcm.bin"), 7, 7, 3, 48);
		BlockingQueue<Integer> fwErrors = new ArrayBlockingQueue<>(4);
		obd.doFwUpdate(fw.getPath(), new OBD2interface.IFwUpdateListener() {
			public void onProgress(int percentage) { }
			public void onFinished() { fwErrors.add(-1); }
			public void onError(int errorCode) { fwErrors.add(errorCode); }
		});
		assertEquals(Integer.valueOf(OBD2interface.ErrorCodeType.ERRCODE_FWUPDATEFAILED), fwErrors.poll(20, TimeUnit.SECONDS));
	}

	/** A firmware file: 44-byte header and an image, whose 16-bit LE words sum to 0. */
	private static File firmware(File file, int... version) throws Exception {
		ByteBuffer b = ByteBuffer.allocate(44 + 2 * 1760 + 100).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(0x13572468);
		for (int v : version) b.putShort((short) v);
		for (int i = 44; i < b.capacity() - 2; i += 2) b.putShort(i, (short) (i * 7));
		short sum = 0;
		for (int i = 0; i < b.capacity() - 2; i += 2) sum += b.getShort(i);
		b.putShort(b.capacity() - 2, (short) -sum);
		Files.write(file.toPath(), b.array());
		return file;
	}

	private static Map<ObdDataItemType, String> values(HashMap<ObdDataItemType, Item> map) {
		Map<ObdDataItemType, String> copy = new HashMap<>();
		for (Map.Entry<ObdDataItemType, Item> e : map.entrySet()) copy.put(e.getKey(), e.getValue().mData);
		return copy;
	}

	private static class UserInput implements OBD2interface.IUserInputListener {
		public void onProgress(int progress) { }
		public void onFinished(boolean isSuccess, String errorCode) { }
		public void onStatus(String status) { }
		public void saveFileFBP(File f) { }
	}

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
