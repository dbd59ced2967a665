/*
 * Exercises the car database through ObdMonitor and BPIOBDInterfaceImpl. setUp clears the
 * library's static instances, copies the shipped database into a fresh H100 folder and points the
 * monitor at that folder and file. The tests then walk the maker-to-class cascade, each query
 * taking all choices made so far, and confirm a car so the library writes its .fbp. They also look
 * cars up by car code and check what a missing database file gives. The singleton reset must come
 * before any getInstance, or a test would reuse an instance bound to an earlier test's deleted
 * folder.
 */
package kr.pelreto.obd;

import android.content.Context;

import com.ma.pontus.obdSupport.BPIOBDInterfaceImpl;
import com.ma.pontus.obdSupport.OBD2interface;
import com.ma.pontus.obdSupport.OBD2interface.UserInputInfor;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.pelreto.obd.BCM7000.ObdManager;
import kr.pelreto.obd.model.DataModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The car database jobs: the car list cascade, the .fbp of the chosen car, the car-code lookup. */
@RunWith(RobolectricTestRunner.class)
public class CarDatabaseTest {
	/**
	 * A new folder for each test, removed afterwards, so .fbp files and database copies never
	 * carry over.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private Context context;
	private File h100;
	private String dbPath;
	private ObdMonitor monitor;

	@Before
	public void setUp() throws Exception {
		// Must run before getInstance below; otherwise the static instance from an earlier test,
		// bound to its old folder, would be returned.
		ObdTestSupport.resetSingletons();
		context = RuntimeEnvironment.getApplication();
		h100 = tmp.newFolder("H100");
		dbPath = ObdTestSupport.copyDb(context, h100);
		// as CarInfoSelectDBView.initValue and loadData
		monitor = ObdMonitor.getInstance(context);
		monitor.setWorkDirectory(h100.getPath());
		monitor.setDbFileFullName(dbPath);
	}

	/** Collects what the library hands to CarInfoSelectCarView.setupVehicleInfo. */
	private static class UserInputResult implements OBD2interface.IUserInputListener {
		File fbp;
		/**
		 * Stays null until onFinished runs; assertFalse on it unboxes, so a missing call fails
		 * with an exception rather than passing.
		 */
		Boolean success;
		public void onProgress(int progress) { }
		public void onFinished(boolean isSuccess, String errorCode) { success = isSuccess; }
		public void onStatus(String status) { }
		public void saveFileFBP(File f) { fbp = f; }
	}

	@Test
	public void cascadeFromShippedDbLeadsToTheFbpOfTheChosenCar() throws Exception {
		assertEquals("1.3.10.00", monitor.getDBVersion());
		assertEquals(Arrays.asList("Hyundai", "Kia"), monitor.getCarMakers(0));
		assertEquals(Arrays.asList("Avante", "Sonata"), monitor.getCarModel("Hyundai"));
		// Years come newest first: 2022 at the head, 2015 at the tail.
		List<String> years = monitor.getCarYears("Hyundai", "Sonata");
		assertEquals("2022", years.get(0));
		assertEquals("2015", years.get(years.size() - 1));
		assertTrue(years.contains("2020"));
		// Each step of the cascade takes every choice made before it, in the order the selection
		// screens ask for them.
		assertEquals(Arrays.asList("Gasoline", "Diesel"), monitor.getCarFuelType("Hyundai", "Sonata", "2020"));
		assertEquals(Arrays.asList("1685"), monitor.getCarDisplacement("Hyundai", "Sonata", "2020", "Diesel"));
		assertEquals(Arrays.asList("16.0"), monitor.getCarFuelEconomy("Hyundai", "Sonata", "2020", "Diesel", "1685"));
		assertEquals(Arrays.asList("5"), monitor.getCarCapacity("Hyundai", "Sonata", "2020", "Diesel", "1685", "16.0"));
		assertEquals(Arrays.asList("4.9"), monitor.getCarLength("Hyundai", "Sonata", "2020", "Diesel", "1685", "16.0", "5"));
		assertEquals(Arrays.asList("Premium"), monitor.getCarModelClass("Hyundai", "Sonata", "2020", "Diesel", "1685", "16.0", "5", "4.9"));

		// Confirm, as CarInfoSelectCarView.getUserInputInfo and setupVehicleInfo do
		OBD2interface.IOBD2Interface obd = BPIOBDInterfaceImpl.getInstance(context, h100.getPath());
		UserInputResult result = new UserInputResult();
		// UserInputInfor takes its fields in its own order: maker, year as an int, fuel constant,
		// displacement, model, class, fuel economy, capacity and length.
		obd.setUserInput(new UserInputInfor("Hyundai", 2020, UserInputInfor.FUELKIND_DIESEL, "1685", "Sonata", "Premium",
				"16.0", "5", "4.9"), result);

		// The file lands in the work folder, named from the car code and a version, and holds that
		// same pair as ASCII text.
		assertEquals(new File(h100, "HY00002_01.02.fbp"), result.fbp);
		assertEquals("FBP1:HY00002:01.02", new String(Files.readAllBytes(result.fbp.toPath()), "US-ASCII"));
		// no dongle on the direct link: the library's own upload is refused, the app uploads it
		assertFalse(result.success);
		// The car code is still recorded in ObdManager even though onFinished reported failure.
		assertEquals("HY00002", ObdManager.getInstance(context).getCarcode());
		assertEquals("7.7.3.48", monitor.getOBDSetDbVersionString());
	}

	@Test
	public void carCodeLookupDescribesTheCar() {
		DataModel car = monitor.getDataFromCarcode(dbPath, "KI00001");
		// The nine fields come back in order: maker, model, years, fuel, displacement, economy,
		// capacity, length and class.
		assertEquals(Arrays.asList("Kia", "K5", "2016~2021", "LPG", "1999", "9.6", "5", "4.9", "the others"), values(car));
		assertTrue(monitor.checkDataCarcodeSearchResult(dbPath, "KI00001"));
	}

	@Test
	public void unknownCarCodeIsNotFound() {
		assertFalse(monitor.checkDataCarcodeSearchResult(dbPath, "ZZ99999"));
		// An unknown code gives N/A in all nine fields, not null.
		assertEquals(Arrays.asList("N/A", "N/A", "N/A", "N/A", "N/A", "N/A", "N/A", "N/A", "N/A"),
				values(monitor.getDataFromCarcode(dbPath, "ZZ99999")));
		// a quote in the code stays inside the SQL literal
		assertFalse(monitor.checkDataCarcodeSearchResult(dbPath, "HY0000'1"));
	}

	@Test
	public void noDatabaseGivesNoCarsAndNoFbp() throws Exception {
		String missing = new File(h100, "none.db3").getPath();
		// The monitor is pointed at a file that does not exist in the folder.
		monitor.setDbFileFullName(missing);

		assertEquals("0.0.0.0", monitor.getDBVersion());
		assertTrue(monitor.getCarMakers(0).isEmpty());
		assertTrue(monitor.getCarModel("Hyundai").isEmpty());
		// An empty maker gives null, where an unknown maker gives an empty list.
		assertNull(monitor.getCarModel(""));
		assertFalse(monitor.checkDataCarcodeSearchResult(missing, "HY00001"));
		assertEquals("N/A", monitor.getDataFromCarcode(missing, "HY00001").getData1());

		UserInputResult result = new UserInputResult();
		BPIOBDInterfaceImpl.getInstance(context, h100.getPath()).setUserInput(new UserInputInfor("Hyundai", 2020,
				UserInputInfor.FUELKIND_DIESEL, "1685", "Sonata", "Premium", "16.0", "5", "4.9"), result);
		assertFalse(result.success);
		assertNull(result.fbp);
		// Nothing is written to the folder, and the lookups did not create the missing database
		// file.
		assertEquals(0, h100.list((d, n) -> n.endsWith(".fbp")).length);
		assertFalse(new File(missing).exists());
	}

	/**
	 * Gathers the nine getters in order so a whole record can be compared with one list.
	 */
	private static List<String> values(DataModel m) {
		return new ArrayList<>(Arrays.asList(m.getData1(), m.getData2(), m.getData3(), m.getData4(), m.getData5(),
				m.getData6(), m.getData7(), m.getData8(), m.getData9()));
	}
}
