/*
 * Walks a user through choosing a vehicle from the Vehicle_FBP table one attribute at a time, then
 * saves the choice and writes that vehicle's binary data to a file. Each list method after
 * getCarMakers runs a DISTINCT query filtered by the attributes picked so far, records its
 * arguments in the shared mCarInfo array, and returns the values sorted, or null when any string
 * argument is null or empty. Each method opens the database through ObdDBHelper for its query and
 * closes it again. selectCarInformation fills every selection slot and hands off to
 * SaveOrUpdateVehicleInfo, which finds the matching row, stores the selection through
 * ObdPreference and writes the row's FbpData blob as an .fbp file.
 */
package kr.pelreto.obd.BCM7000;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import kr.pelreto.obd.BCM7000.ObdDBHelper.SQLITEMODE;

/**
 * Holds the partial vehicle selection between calls, so one instance should serve a whole
 * selection sequence; it is not synchronized.
 */
public class ObdSelectCarInfo {

	private static final String TAG = "ObdSelectCarInfo";

	private Context mContext;
	private ObdManager mObdManager;
	private ObdPreference	mPreference;
	/**
	 * Created in the constructor and used by every query; each method opens it, reads, and closes
	 * it before returning.
	 */
	private ObdDBHelper	mDbHandle;

	/**
	 * Code column of the row found by SaveOrUpdateVehicleInfo; it is written to preferences and is
	 * also the first part of the .fbp file name.
	 */
	private String			mCode;
	private String			mObdSetDbVer;

	/**
	 * Upper bound for the year list; the constructor replaces it with the clock year (at least
	 * 2017), and setMaxYearFromDB may raise it but never lowers it.
	 */
	private int 			mCurrentYear = 2016;
	/**
	 * Lower bound for the year list: getCarYears clamps any earlier release year up to this value.
	 */
	private int				mMinYear = 1995;
	/**
	 * Korean fuel labels; SaveOrUpdateVehicleInfo tests the chosen fuel against them with
	 * contains(), in declaration order, to pick the English name in the *_en constant below.
	 */
	public static final String FUELTYPE_GASOLINE_STR		= "휘발유";
	public static final String FUELTYPE_DIESEL_STR			= "경유";
	public static final String FUELTYPE_LPG_STR				= "LPG";
	public static final String FUELTYPE_CNG_STR				= "CNG";
	public static final String FUELTYPE_ELECTRIC_STR		= "전기";
	public static final String FUELTYPE_THE_OTHERS_EN		= "the others";

	public static final String FUELTYPE_GASOLINE_STR_en		= "Gasoline";
	public static final String FUELTYPE_DIESEL_STR_en		= "Diesel";
	public static final String FUELTYPE_LPG_STR_en			= "LPG";
	public static final String FUELTYPE_CNG_STR_en			= "CNG";
	public static final String FUELTYPE_ELECTRIC_STR_en	= "Electric";

	/**
	 * The two catch-all values; every attribute filter except maker, type01 and model also accepts
	 * rows whose column holds either literal, and the queries spell out the same two strings.
	 */
	public static final String msEtcEn = "the others";
	public static final String msEtcKor = "기타";


	/**
	 * Slot indexes into mCarInfo; each getter writes its arguments into the matching slots, and
	 * SaveOrUpdateVehicleInfo and updatePreference read them back.
	 */
	private static final int CAR_SELECTION_MAKER_ITEM 		= 0;
	private static final int CAR_SELECTION_YEAR_ITEM 		= 1;
	private static final int CAR_SELECTION_FUEL_ITEM 		= 2;
	private static final int CAR_SELECTION_DISPLACEMENT_ITEM 	= 3;
	private static final int CAR_SELECTION_TYPE01_ITEM 		= 4;
	private static final int CAR_SELECTION_MODEL_ITEM 		= 5;

	private static final int CAR_SELECTION_FE_ITEM 		= 6;
	private static final int CAR_SELECTION_CAPACITY_ITEM 		= 7;
	private static final int CAR_SELECTION_LENGTHW_ITEM 		= 8;


	private static final int CAR_SELECTION_ITEM_COUNT 		= 10;

	/**
	 * Selection state shared by all methods; values stay from earlier calls until they are
	 * overwritten, so a slot can still hold an older choice.
	 */
	private String[]					mCarInfo;


	public ObdSelectCarInfo(Context context) {
		this.mContext = context;

		mObdManager = ObdManager.getInstance(mContext);
		mPreference = ObdPreference.getInstance(mContext);

		// The clock year takes the place of the field's initial value, and a clock earlier than
		// 2017 is raised to 2017.
		mCurrentYear = getCurrentYear();
		if( mCurrentYear < 2017 ){
			mCurrentYear = 2017;
		}

		mDbHandle = new ObdDBHelper();
		mCarInfo = new String[CAR_SELECTION_ITEM_COUNT];
	}

	/**
	 * Passes the database file path to the helper; the other methods open the database through the
	 * helper without passing a path.
	 */
	public void setDbFileFullName(String DbFileFullName) {
		mDbHandle.setDbFileFullName(DbFileFullName);
	}
	
	
	public String getDBVersion() {
		String sDbVer = "0.0.0.0";

		if (mDbHandle.OpenEx(mDbHandle.getDBFullPath(), SQLITEMODE.SQLITEMODE_READ) == true) {
			sDbVer = mDbHandle.GetText("SELECT ver FROM Info", 0, "0.0.0.0");
			mDbHandle.CloseEx();

			if (sDbVer == null)
				sDbVer = "0.0.0.0";
		}

		return sDbVer;
	}


	private int getCurrentYear() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		return cal.get(Calendar.YEAR);
	}


	/**
	 * Lists every distinct maker in ascending order. When category is 1, only the five maker names
	 * in the condition below are kept; any other value keeps them all.
	 */
	public ArrayList<String> getCarMakers(int category) {
		ArrayList<String> arrayList = new ArrayList<String>();
		
		if (mDbHandle.OpenEx(SQLITEMODE.SQLITEMODE_READ) == true) {
			Cursor cursor = null;
			String query = "SELECT DISTINCT Maker FROM Vehicle_FBP";
			try {
				// A failing query is only printed; cursor stays null, the list stays empty and the
				// database is still closed below.
				cursor = mDbHandle.rawQuery(query, null);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			if (cursor != null) {
				int count = cursor.getCount();
				if (count > 0) {
					cursor.moveToFirst();
					for (int i = 0; i < count; i++) {
						// getString(0) reads the single selected column, Maker, from the current
						// row.
						String maker = cursor.getString(0);
						
						if (category == 1) {
							if (maker.equals("현대") || maker.equals("기아") || maker.equals("르노삼성") 
									|| maker.equals("쌍용") || maker.equals("한국지엠")) {
								arrayList.add(cursor.getString(0));
							}
						} else {
							arrayList.add(cursor.getString(0));
						}
						cursor.moveToNext();
					}
				} else {
					Log.w(TAG, "Cann't find makers !!!");
				}
				cursor.close();
			}

			mDbHandle.CloseEx();
		}

		// Sorting runs even when the database could not be opened, so the caller always gets a
		// non-null list, possibly empty.
		Collections.sort(arrayList);
		return arrayList;
	}


	/**
	 * Lists the distinct type01 values for one maker, sorted ascending, and stores the maker in
	 * its slot; a null or empty maker returns null rather than an empty list.
	 */
	public ArrayList<String> getCarModelName(String maker) {
		ArrayList<String>  arrayList = new ArrayList<String>();

		if( maker == null ||  maker.isEmpty() )
			return null;

		mCarInfo[CAR_SELECTION_MAKER_ITEM] = maker;

		// The maker is bound as a parameter, so quotes in the name cannot change the SQL.
		String query =  "SELECT DISTINCT Type01 FROM Vehicle_FBP WHERE (Maker = ?) ";
		String[] args = new String[] { maker };

		if (mDbHandle.OpenEx(SQLITEMODE.SQLITEMODE_READ) == true) {
			Cursor cursor = null;
			try {
				cursor = mDbHandle.rawQuery(query, args);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if( cursor != null ) {

				int count = cursor.getCount();
				if (count > 0) {
					cursor.moveToFirst();
					for (int i = 0; i < count; i++) {
						arrayList.add(cursor.getString(0));
						cursor.moveToNext();
					}
				} else {
					Log.w(TAG, "Cann't find car information list !!!");
				}
				cursor.close();
			}

			mDbHandle.CloseEx();
		}

		Collections.sort(arrayList);
		return arrayList;

	}


	/**
	 * Raises mCurrentYear to one less than the newest Released year in the table; for example
	 * MAX(Released) 2025 gives 2024, which replaces a current year of 2023 but leaves 2026
	 * unchanged.
	 */
	private void setMaxYearFromDB() {

		if (mDbHandle.OpenEx(SQLITEMODE.SQLITEMODE_READ) == true) {
			Cursor cursor = null;
			String query = "SELECT MAX(Released) FROM Vehicle_FBP  ";
			try {
				cursor = mDbHandle.rawQuery(query, null);
			} catch (SQLException e) {
				e.printStackTrace();
			}

			if (cursor != null) {
				int count = cursor.getCount();
				if (count > 0) {
					cursor.moveToFirst();
					int maxYear = cursor.getInt(0);  //Maximum manufacturing year, not max Discontinued
					maxYear -- ;
					// The bound only ever grows here, so an earlier, larger value is kept.
					if( maxYear > mCurrentYear )
						mCurrentYear = maxYear;
				} else {
					Log.w(TAG, "Cann't find setMaxYearFromDB !!!");
				}
				cursor.close();
			}
			mDbHandle.CloseEx();
		}

	}


	/**
	 * Builds the year list for a maker and type01, newest first: from the earliest Released to the
	 * latest Discontinued, clamped to mMinYear and to one past mCurrentYear.
	 */
	public ArrayList<String> getCarYears(String maker, String type01) {
		ArrayList<String> arrayList = new ArrayList<String>();

		if( maker == null ||  maker.isEmpty() || type01 == null || type01.isEmpty())
			return null;

		// Runs before the range query so the clamp below uses the bound derived from the table; it
		// opens and closes the database itself.
		setMaxYearFromDB();

		mCarInfo[CAR_SELECTION_MAKER_ITEM] = maker;
		mCarInfo[CAR_SELECTION_TYPE01_ITEM] = type01;

		String query = "SELECT MIN(Released), MAX(Discontinued) FROM Vehicle_FBP WHERE  Maker = ? ";
		query += " AND (type01= ?) ";
		String[] args = new String[] { maker, type01 };
		if (mDbHandle.OpenEx(SQLITEMODE.SQLITEMODE_READ) == true) {
			
			Cursor cursor = null;
			try {
				cursor = mDbHandle.rawQuery(query, args);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if( cursor != null ) {
				int count = cursor.getCount();
				if (count > 0) {
					cursor.moveToFirst();

					// Taking min and max of the two columns keeps the range ordered even if
					// Released is larger than Discontinued.
					int startYear = Math.min(cursor.getInt(0), cursor.getInt(1));
					// Holds the end year here; two lines down it is reused to hold the number of
					// years.
					int yearLength = Math.max(cursor.getInt(0), cursor.getInt(1));
					if (startYear < mMinYear) startYear = mMinYear;
					// Example: MIN(Released) 1990, MAX(Discontinued) 2030, mCurrentYear 2020 gives
					// start 1995 (mMinYear) and end 2021.
					if (yearLength > mCurrentYear) yearLength = mCurrentYear + 1;
					// Inclusive count: 2021 - 1995 + 1 = 27 entries, "1995" through "2021".
					yearLength = (yearLength - startYear) + 1;

					// Guards against an end year before the start year, which would give zero or a
					// negative count and so an empty list.
					if (yearLength > 0) {
						for (int i = 0; i < yearLength; i++) {
							arrayList.add(String.valueOf(startYear + i));
						}
					}
				} else {
					Log.w(TAG, "Cann't find year range !!!");
				}
				cursor.close();
			}

			mDbHandle.CloseEx();
		}

		// All entries are four-digit strings, so the text sort is also numeric; reversing puts the
		// newest year, e.g. "2021", first.
		Collections.sort(arrayList);
		Collections.reverse(arrayList);
		return arrayList;
	}


	/**
	 * Lists the distinct fuel values for maker, type01 and a year that falls inside a row's
	 * Released..Discontinued range, in descending text order.
	 */
	public ArrayList<String> getCarFuelType(String maker, String type01, String year) {
		ArrayList<String> arrayList = new ArrayList<String>();

		if( maker == null ||  maker.isEmpty() || type01 == null || type01.isEmpty() || year == null || year.isEmpty() )
			return null;

		mCarInfo[CAR_SELECTION_MAKER_ITEM] = maker;
		mCarInfo[CAR_SELECTION_TYPE01_ITEM] = type01;
		mCarInfo[CAR_SELECTION_YEAR_ITEM] = year;

		String query = "SELECT DISTINCT Fuel FROM Vehicle_FBP WHERE (Maker = ?) ";
		query += " AND (type01= ?) ";
		// CAST makes the bound year string compare as a number; year "2015" matches a row with
		// Released 2013 and Discontinued 2017.
		query += " AND (CAST(? AS NUMERIC) BETWEEN Released AND Discontinued) ";
		String[] args = new String[] { maker, type01, year };

		if (mDbHandle.OpenEx(SQLITEMODE.SQLITEMODE_READ) == true) {
			
			Cursor cursor = null;
			try {
				cursor = mDbHandle.rawQuery(query, args);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if( cursor != null ) {
				int count = cursor.getCount();
				if (count > 0) {
					cursor.moveToFirst();
					for (int i = 0; i < count; i++) {
						arrayList.add(cursor.getString(0));
						cursor.moveToNext();
					}
				} else {
					Log.w(TAG, "Cann't find fuel type !!!");
				}
				cursor.close();
			}

			mDbHandle.CloseEx();
		}

		Collections.sort(arrayList);
		Collections.reverse(arrayList);

		return arrayList;
	}


	/**
	 * Lists the distinct displacements for the chosen maker, type01, year and fuel, sorted
	 * ascending.
	 */
	public ArrayList<String> getCarDisplacement(String maker, String type01, String year, String fuelType) {
		ArrayList<String> arrayList = new ArrayList<String>();

		if( maker == null ||  maker.isEmpty() || type01 == null || type01.isEmpty() || year == null || year.isEmpty() || fuelType == null || fuelType.isEmpty() )
			return null;

		mCarInfo[CAR_SELECTION_MAKER_ITEM] = maker;
		mCarInfo[CAR_SELECTION_TYPE01_ITEM] = type01;
		mCarInfo[CAR_SELECTION_YEAR_ITEM] = year;
		mCarInfo[CAR_SELECTION_FUEL_ITEM] = fuelType;

		String query = "SELECT DISTINCT Displacement FROM Vehicle_FBP WHERE (Maker = ?) ";
		query += " AND (type01= ?) ";
		query += " AND (CAST(? AS NUMERIC) BETWEEN Released AND Discontinued) ";
		// The fuel condition also accepts the two catch-all values, so rows marked that way appear
		// for any chosen fuel.
		query += " AND (Fuel= ? or  Fuel = '"       + "기타'"         + " or Fuel= 'the others' ) ";
		String[] args = new String[] { maker, type01, year, fuelType };

		if (mDbHandle.OpenEx(SQLITEMODE.SQLITEMODE_READ) == true) {
			
			Cursor cursor = null;
			try {
				cursor = mDbHandle.rawQuery(query, args);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if( cursor != null ) {

				int count = cursor.getCount();
				if (count > 0) {
					cursor.moveToFirst();

					for (int i = 0; i < count; i++) {
						arrayList.add(cursor.getString(0));
						cursor.moveToNext();
					}
				} else {
					Log.w(TAG, "Cann't find displacement list !!!");
				}

				cursor.close();
			}


			mDbHandle.CloseEx();
		}

		Collections.sort(arrayList);

		return arrayList;

	}


	/**
	 * Same narrowing one step further: carName is matched against type01 and goes to the TYPE01
	 * slot, and the result is the distinct FE values.
	 */
	public ArrayList<String> getCarFuelEconomy(String maker, String carName, String year, String fuelType,String displacement) {
		ArrayList<String> arrayList = new ArrayList<String>();

		if( maker == null ||  maker.isEmpty() || carName == null || carName.isEmpty() || year == null || year.isEmpty() || fuelType == null || fuelType.isEmpty() || displacement == null || displacement.isEmpty() )
			return null;

		mCarInfo[CAR_SELECTION_MAKER_ITEM] = maker;
		mCarInfo[CAR_SELECTION_TYPE01_ITEM] = carName;
		mCarInfo[CAR_SELECTION_YEAR_ITEM] = year;
		mCarInfo[CAR_SELECTION_FUEL_ITEM] = fuelType;
		mCarInfo[CAR_SELECTION_DISPLACEMENT_ITEM] = displacement;
		String query = "SELECT DISTINCT FE FROM Vehicle_FBP WHERE (Maker = ?) ";
		query += " AND (type01= ?) ";
		query += " AND (CAST(? AS NUMERIC) BETWEEN Released AND Discontinued) ";
		query += " AND (Fuel= ? or  Fuel = '"       + "기타'"         + " or Fuel= 'the others' ) ";
		// Each later filter adds its own catch-all alternative; the bound arguments must stay in
		// the same order as the question marks.
		query += " AND (Displacement= ? or Displacement = '"       + "기타'"+ " or Displacement = 'the others') ";
		String[] args = new String[] { maker, carName, year, fuelType, displacement };

		if (mDbHandle.OpenEx(SQLITEMODE.SQLITEMODE_READ) == true) {
			
			Cursor cursor = null;
			try {
				cursor = mDbHandle.rawQuery(query, args);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if( cursor != null ) {
				int count = cursor.getCount();
				if (count > 0) {
					cursor.moveToFirst();
					for (int i = 0; i < count; i++) {
						arrayList.add(cursor.getString(0));
						cursor.moveToNext();
					}
				} else {
					Log.w(TAG, "Cann't find car information list !!!");
				}
				cursor.close();
			}

			mDbHandle.CloseEx();
		}

		Collections.sort(arrayList);
		return arrayList;
	}


	/**
	 * Lists distinct Capacity values, adding the chosen FE as a filter to those of
	 * getCarFuelEconomy.
	 */
	public ArrayList<String> getCarCapacity(String maker, String carName, String year, String fuelType,String displacement, String fuel_eco) {
		ArrayList<String> arrayList = new ArrayList<String>();

		if(maker == null ||  maker.isEmpty() || carName == null || carName.isEmpty() || year == null || year.isEmpty() || fuelType == null || fuelType.isEmpty() || displacement == null || displacement.isEmpty() || fuel_eco == null || fuel_eco.isEmpty() )
			return null;


		mCarInfo[CAR_SELECTION_MAKER_ITEM] = maker;
		mCarInfo[CAR_SELECTION_TYPE01_ITEM] = carName;
		mCarInfo[CAR_SELECTION_YEAR_ITEM] = year;
		mCarInfo[CAR_SELECTION_FUEL_ITEM] = fuelType;
		mCarInfo[CAR_SELECTION_DISPLACEMENT_ITEM] = displacement;
		mCarInfo[CAR_SELECTION_FE_ITEM] = fuel_eco;

		String query = "SELECT DISTINCT Capacity FROM Vehicle_FBP WHERE (Maker = ?) ";
		query += " AND (type01= ?) ";
		query += " AND (CAST(? AS NUMERIC) BETWEEN Released AND Discontinued) ";
		query += " AND (Fuel= ? or  Fuel = '"       + "기타'"         + " or Fuel= 'the others' ) ";
		query += " AND (Displacement= ? or Displacement = '"       + "기타'"+ " or Displacement = 'the others') ";
		query += " AND (fe= ? or FE = '"       + "기타'"+ " or FE = 'the others') ";
		String[] args = new String[] { maker, carName, year, fuelType, displacement, fuel_eco };

		if (mDbHandle.OpenEx(SQLITEMODE.SQLITEMODE_READ) == true) {
			
			Cursor cursor = null;
			try {
				cursor = mDbHandle.rawQuery(query, args);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if( cursor != null ) {
				int count = cursor.getCount();
				if (count > 0) {
					cursor.moveToFirst();
					for (int i = 0; i < count; i++) {
						arrayList.add(cursor.getString(0));
						cursor.moveToNext();
					}
				} else {
					Log.w(TAG, "Cann't find car information list !!!");
				}

				cursor.close();
			}
			mDbHandle.CloseEx();
		}

		Collections.sort(arrayList);

		return arrayList;
	}


	/**
	 * Lists distinct LengthW values, adding the chosen Capacity as a filter.
	 */
	public ArrayList<String> getCarLength(String maker, String carName, String year, String fuelType,String displacement, String fuel_eco,   String Capacity ) {
		ArrayList<String> arrayList = new ArrayList<String>();

		if(maker == null ||  maker.isEmpty() || carName == null || carName.isEmpty() || year == null || year.isEmpty() || fuelType == null || fuelType.isEmpty() || displacement == null || displacement.isEmpty() || fuel_eco == null || fuel_eco.isEmpty() || Capacity == null || Capacity.isEmpty() )
			return null;

		mCarInfo[CAR_SELECTION_MAKER_ITEM] = maker;
		mCarInfo[CAR_SELECTION_TYPE01_ITEM] = carName;
		mCarInfo[CAR_SELECTION_YEAR_ITEM] = year;
		mCarInfo[CAR_SELECTION_FUEL_ITEM] = fuelType;
		mCarInfo[CAR_SELECTION_DISPLACEMENT_ITEM] = displacement;
		mCarInfo[CAR_SELECTION_FE_ITEM] = fuel_eco;
		mCarInfo[CAR_SELECTION_CAPACITY_ITEM] = Capacity;

		String query = "SELECT DISTINCT LengthW FROM Vehicle_FBP WHERE (Maker = ?) ";
		query += " AND (type01= ?) ";
		query += " AND (CAST(? AS NUMERIC) BETWEEN Released AND Discontinued) ";
		query += " AND (Fuel= ? or  Fuel = '"       + "기타'"         + " or Fuel= 'the others' ) ";
		query += " AND (Displacement= ? or Displacement = '"       + "기타'"+ " or Displacement = 'the others') ";
		query += " AND (fe= ? or FE = '"       + "기타'"+ " or FE = 'the others') ";
		query += " AND (Capacity= ? or Capacity = '"       + "기타'"+ " or Capacity = 'the others') ";
		String[] args = new String[] { maker, carName, year, fuelType, displacement, fuel_eco, Capacity };

		if (mDbHandle.OpenEx(SQLITEMODE.SQLITEMODE_READ) == true) {
			
			Cursor cursor = null;
			try {
				cursor = mDbHandle.rawQuery(query, args);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if( cursor != null ) {
				int count = cursor.getCount();
				if (count > 0) {
					cursor.moveToFirst();
					for (int i = 0; i < count; i++) {
						arrayList.add(cursor.getString(0));
						cursor.moveToNext();
					}
				} else {
					Log.w(TAG, "Cann't find car information list !!!");
				}
				cursor.close();
			}
			mDbHandle.CloseEx();
		}

		Collections.sort(arrayList);
		return arrayList;

	}



	/**
	 * Last narrowing step: returns the distinct Model values that match every earlier choice
	 * including LengthW.
	 */
	public ArrayList<String> getCarModelClass(String maker, String carName, String year, String fuelType,String displacement, String fuel_eco,   String Capacity , String Length ) {
		ArrayList<String> arrayList = new ArrayList<String>();

		if( maker == null ||  maker.isEmpty() || carName == null || carName.isEmpty() || year == null || year.isEmpty() || fuelType == null || fuelType.isEmpty() || displacement == null || displacement.isEmpty() || fuel_eco == null || fuel_eco.isEmpty() || Capacity == null || Capacity.isEmpty() || Length == null || Length.isEmpty() )
			return null;

		mCarInfo[CAR_SELECTION_MAKER_ITEM] = maker;
		mCarInfo[CAR_SELECTION_TYPE01_ITEM] = carName;
		mCarInfo[CAR_SELECTION_YEAR_ITEM] = year;
		mCarInfo[CAR_SELECTION_FUEL_ITEM] = fuelType;
		mCarInfo[CAR_SELECTION_DISPLACEMENT_ITEM] = displacement;
		mCarInfo[CAR_SELECTION_FE_ITEM] = fuel_eco;
		mCarInfo[CAR_SELECTION_CAPACITY_ITEM] = Capacity;
		mCarInfo[CAR_SELECTION_LENGTHW_ITEM] = Length;

		String query = "SELECT DISTINCT Model FROM Vehicle_FBP WHERE (Maker = ?) ";
		query += " AND (type01= ?) ";
		query += " AND (CAST(? AS NUMERIC) BETWEEN Released AND Discontinued) ";
		query += " AND (Fuel= ? or  Fuel = '"       + "기타'"         + " or Fuel= 'the others' ) ";
		query += " AND (Displacement= ? or Displacement = '"       + "기타'"+ " or Displacement = 'the others') ";
		query += " AND (fe= ? or FE = '"       + "기타'"+ " or FE = 'the others') ";
		query += " AND (Capacity= ? or Capacity = '"       + "기타'"+ " or Capacity = 'the others') ";
		query += " AND (LengthW= ? or LengthW = '"       + "기타'"+ " or LengthW = 'the others' ) ";
		String[] args = new String[] { maker, carName, year, fuelType, displacement, fuel_eco, Capacity, Length };

		if (mDbHandle.OpenEx(SQLITEMODE.SQLITEMODE_READ) == true) {
			
			Cursor cursor = null;
			try {
				cursor = mDbHandle.rawQuery(query, args);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if( cursor != null ) {
				int count = cursor.getCount();
				if (count > 0) {
					cursor.moveToFirst();
					for (int i = 0; i < count; i++) {
						arrayList.add(cursor.getString(0));
						cursor.moveToNext();
					}
				} else {
					Log.w(TAG, "Cann't find car information list !!!");
				}
				cursor.close();
			}
			mDbHandle.CloseEx();
		}

		Collections.sort(arrayList);
		return arrayList;
	}


	/**
	 * Requires all nine values to be non-empty, otherwise returns false without touching mCarInfo;
	 * carName goes to the TYPE01 slot and carType to the MODEL slot.
	 */
	public boolean selectCarInformation(String maker, String year, String fuelType, String displacement, String carName, String carType, String fe, String capacity, String length ) {
		if( maker == null ||  maker.isEmpty() || year == null || year.isEmpty() || fuelType == null || fuelType.isEmpty() || displacement == null || displacement.isEmpty() || carName == null || carName.isEmpty() || carType == null || carType.isEmpty() || fe == null || fe.isEmpty() || capacity == null || capacity.isEmpty() || length == null || length.isEmpty() )
			return false;

		mCarInfo[CAR_SELECTION_MAKER_ITEM] = maker;
		mCarInfo[CAR_SELECTION_YEAR_ITEM] = year;
		mCarInfo[CAR_SELECTION_FUEL_ITEM] = fuelType;
		mCarInfo[CAR_SELECTION_DISPLACEMENT_ITEM] = displacement;
		mCarInfo[CAR_SELECTION_TYPE01_ITEM] = carName;
		mCarInfo[CAR_SELECTION_MODEL_ITEM] = carType;
		mCarInfo[CAR_SELECTION_FE_ITEM] = fe;
		mCarInfo[CAR_SELECTION_CAPACITY_ITEM] = capacity;
		mCarInfo[CAR_SELECTION_LENGTHW_ITEM] = length;

		// The result is true only when a matching row was handled and its .fbp file was written.
		return SaveOrUpdateVehicleInfo();

	}



	/**
	 * Finds the one Vehicle_FBP row for the full selection, records its code and the database's
	 * ObdFwVer, saves the selection to preferences and writes the row's blob to disk.
	 */
	private boolean SaveOrUpdateVehicleInfo() {
		String fuelName = "";
		String fbpFileName = "";
		byte[] fbpData = null;
		boolean isCarInfoExists = false;

		String fuelType = mCarInfo[CAR_SELECTION_FUEL_ITEM];

		// The first label contained in the fuel text wins, so the order of these checks decides
		// the English name.
		if( fuelType.contains(FUELTYPE_GASOLINE_STR) )
			fuelName = FUELTYPE_GASOLINE_STR_en;
		else if( fuelType.contains(FUELTYPE_DIESEL_STR) )
			fuelName = FUELTYPE_DIESEL_STR_en;
		else if( fuelType.contains(FUELTYPE_LPG_STR) )
			fuelName = FUELTYPE_LPG_STR_en;
		else if ( fuelType.contains(FUELTYPE_CNG_STR) )
			fuelName = FUELTYPE_CNG_STR_en;
		else if ( fuelType.contains(FUELTYPE_ELECTRIC_STR))
			fuelName = FUELTYPE_ELECTRIC_STR_en;
		else if ( fuelType.contains(FUELTYPE_THE_OTHERS_EN))
			fuelName  = FUELTYPE_THE_OTHERS_EN;
		else {
			// An unknown fuel is only logged; the search goes on with an empty English name.
			Log.e(TAG, "Invalid Fuel Type:"+fuelType );
			fuelName = "";
		}

		String displacement = mCarInfo[CAR_SELECTION_DISPLACEMENT_ITEM];
		String fe =  mCarInfo[CAR_SELECTION_FE_ITEM];

		String capacity = mCarInfo[CAR_SELECTION_CAPACITY_ITEM ];
		String length = mCarInfo[ CAR_SELECTION_LENGTHW_ITEM ];

		String searchQuery = "SELECT * FROM Vehicle_FBP";
		searchQuery += " WHERE (Maker = ?) ";
		searchQuery += " AND (CAST(? AS NUMERIC)" +
				" BETWEEN Released AND Discontinued) ";
		// The fuel is bound twice, as the stored text and as the English name from above, so a row
		// labeled in either language matches.
		searchQuery += " AND (Fuel= ? or  Fuel = ?"+" or  Fuel = '"       + "기타'"         + " or Fuel= 'the others' ) ";
		searchQuery += " AND (Displacement= ? or Displacement = '"       + "기타'"+ " or Displacement = 'the others') ";
		searchQuery += " AND (type01 = ?) ";
		searchQuery += " AND (Model = ?) ";

		searchQuery += " AND (fe= ? or FE = '"       + "기타'"+ " or FE = 'the others') ";
		searchQuery += " AND (Capacity= ? or Capacity = '"       + "기타'"+ " or Capacity = 'the others') ";
		searchQuery += " AND (LengthW= ? or LengthW = '"       + "기타'"+ " or LengthW = 'the others' ) ";
		// The order here must follow the question marks in searchQuery: maker, year, fuel, English
		// fuel, displacement, type01, model, FE, capacity, length.
		String[] searchArgs = new String[] {
				mCarInfo[CAR_SELECTION_MAKER_ITEM],
				mCarInfo[CAR_SELECTION_YEAR_ITEM],
				fuelType,
				fuelName,
				displacement,
				mCarInfo[CAR_SELECTION_TYPE01_ITEM],
				mCarInfo[CAR_SELECTION_MODEL_ITEM],
				fe,
				capacity,
				length };

		if (mDbHandle.OpenEx(SQLITEMODE.SQLITEMODE_READ) == true) {
			
			Cursor cursor = null;
			try {
				cursor = mDbHandle.rawQuery(searchQuery, searchArgs);
			} catch (SQLiteException e) {
				e.printStackTrace();
				mDbHandle.CloseEx();
				return false;
			}
			if( cursor != null ) {
				// When several rows match, only the first one is used.
				if( cursor.getCount() < 1 ){
					Log.e(TAG,"Query result is empty !!!");
				}
				else {
					cursor.moveToFirst();
					mCode = cursor.getString(cursor.getColumnIndex("Code"));
					String carCodeVersion = cursor.getString(cursor.getColumnIndex("etc02"));
					// The file name joins the Code and etc02 columns with an underscore; CreateFBP
					// adds the .fbp extension.
					fbpFileName = mCode + "_" + carCodeVersion;
					fbpData = cursor.getBlob(cursor.getColumnIndex("FbpData"));
					isCarInfoExists = true;
				}
				cursor.close();
			} else {
				isCarInfoExists = true;
			}

			// Read while the database is still open, so the version stored with the selection
			// comes from the same file as the row.
			mObdSetDbVer = mDbHandle.GetText("SELECT ObdFwVer FROM Info", 0, "0.00.00.00");
			if (mObdSetDbVer == null)
				mObdSetDbVer = "0.00.00.00";
			mDbHandle.CloseEx();
		}else {
			Log.w(TAG, "Cann'time open Vehicle DB!!");
		}

		// Returns false when the database could not be opened, the query failed or no row matched;
		// preferences and files stay as they were.
		if (isCarInfoExists == false)
			return isCarInfoExists;

		// Preferences are saved before the file is written, so they hold the new selection even if
		// CreateFBP then returns false.
		updatePreference();

		return CreateFBP(fbpFileName, fbpData);
	}


	/**
	 * Writes every selection slot except TYPE01, plus the found code and database version, and
	 * sets VehicleInfoSet to true.
	 */
	private void updatePreference() {
		mPreference.putPreference("Maker", mCarInfo[CAR_SELECTION_MAKER_ITEM]);
		mPreference.putPreference("Year",  mCarInfo[CAR_SELECTION_YEAR_ITEM]);
		mPreference.putPreference("Fuel", mCarInfo[CAR_SELECTION_FUEL_ITEM]);
		mPreference.putPreference("Displacment", mCarInfo[CAR_SELECTION_DISPLACEMENT_ITEM]);
		mPreference.putPreference("Model",  mCarInfo[CAR_SELECTION_MODEL_ITEM]);

		mPreference.putPreference("FE",  mCarInfo[CAR_SELECTION_FE_ITEM]);
		mPreference.putPreference("Capacity",  mCarInfo[CAR_SELECTION_CAPACITY_ITEM]);
		mPreference.putPreference("LengthW",  mCarInfo[CAR_SELECTION_LENGTHW_ITEM]);

		mPreference.putPreference("Code",  mCode);
		mPreference.putPreference("ObdSetDbVer",  mObdSetDbVer);
		mPreference.putPreference("VehicleInfoSet", true);

		// Runs after all puts, so the file gets the complete set of values in one save.
		mPreference.saveSharedPreferencesToFile();
	}



	/**
	 * Replaces whatever .fbp files are in the module directory with one file holding blobData,
	 * returning true only when the write succeeds.
	 */
	private boolean CreateFBP(String fileName, byte[] blobData) {
		boolean isCreated = false;

		if (fileName == null || fileName.isEmpty())
			return isCreated;

		String modDir = ObdCore.getModuleDirectory();

		/* File remove */
		File fileDirectory = new File(modDir);
		// Old files are deleted before the new one is written, so if the write fails, the
		// directory holds no .fbp file.
		if (fileDirectory.isDirectory()) {
			File[] delFiles = fileDirectory.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					// Only names ending in .fbp are removed; other files in the module directory
					// stay.
					return filename.endsWith(".fbp");
				}
			});

			if (delFiles != null) {
				for (int i = 0; i < delFiles.length; i++) {
					delFiles[i].delete();
				}
			}
		}

		// Example: directory /mod and name "A1_3" give "/mod/A1_3.fbp".
		String fbpFileFullPath = String.format("%s%s%s%s", modDir, File.separator, fileName, ".fbp");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(fbpFileFullPath);
			fos.write(blobData);
			isCreated = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					// Closing runs in finally, so the stream is released on both the success and
					// the error paths.
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return isCreated;
	}
}
