/*
 * Lets the user pick a car through a chain of nine spinners (maker, model, year, fuel type,
 * displacement, fuel economy, capacity, length, class), then uploads the resulting vehicle data to
 * the connected BLE device. Each spinner is filled from an ObdMonitor query keyed by every choice
 * above it. Its selection listener clears all spinners below through clearData, stores the picked
 * text in a field and calls the loader for the next level. Most loaders preselect position 1 and
 * lock the spinner, so the chain usually runs down by itself. Confirm builds a UserInputInfor in
 * getUserInputInfo and asks the user, then setupVehicleInfo sends the file from the OBD
 * interface's saveFileFBP callback through FileUploadSupporter while HUD sending and normal BLE
 * writes are paused. disableClick and enableClick gate touches on the root layout throughout.
 */
package com.ma.pontus.obdSupport.carInfoSelectcarMVP;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.common.base.Preconditions;
import com.soltavel.hud.MainActivity;
import com.soltavel.hud.mvp.homeSubViewMVP.ObdAndMcanVersionInfoModel;
import com.soltavel.hud.mvp.hudSettingsMVP.SettingView;
import com.soltavel.hud.util.Support;
import com.soltavel.hud.util.UpdateResult;
import com.soltavel.ui.ToolBar;
import com.ma.pontus.R;
import com.ma.pontus.base.BaseFragment;
import com.ma.pontus.ble.BleCenter;
import com.ma.pontus.ble.BleInterfaces;
import com.ma.pontus.dataprocess.BleWritingSupporter;
import com.ma.pontus.dataprocess.fileprocess.FileUploadSupporter;
import com.ma.pontus.dialog.ProgessDialogWithStopBtn;
import com.ma.pontus.eventlisteners.BleListener;
import com.ma.pontus.eventlisteners.WazeListener;
import com.ma.pontus.obdSupport.BPIOBDInterfaceImpl;
import com.ma.pontus.obdSupport.OBD2interface;
import com.ma.pontus.session.SessionLastOBD;
import com.ma.pontus.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kr.pelreto.obd.ObdMonitor;

public class CarInfoSelectCarView extends BaseFragment implements CarInfoSelectCarMvp.View {

    private final static String TAG = "CarInfoSelectCar";
    //spinner items
    public final static String FUELTYPE_GASOLINE_STR = "휘발유";
    public final static String FUELTYPE_GASOLINE_STR_en = "Gasoline";
    public final static String FUELTYPE_DIESEL_STR = "경유";
    public final static String FUELTYPE_DIESEL_STR_en = "Diesel";
    public final static String FUELTYPE_LPG_STR = "LPG";
    public final static String FUELTYPE_LPG_STR_en = "LPG";
    public final static String FUELTYPE_CNG_STR = "CNG";
    public final static String FUELTYPE_CNG_STR_en = "CNG";
    public final static String FUELTYPE_ELECTRIC_STR = "전기";
    public final static String FUELTYPE_ELECTRIC_STR_en = "Electric";
    /**
     * This English text, like msEtcKor, maps to fuel type -1 in getUserInputInfo.
     */
    public final static String FUELTYPE_THE_OTHERS = "the others";
    /**
     * An entry equal to either of these texts is stored as msEtcSelectedDIsp. This applies to
     * displacement, fuel economy, capacity and length, but not to maker, model, year, fuel or
     * class.
     */
    public final static String msEtcKor = "기타";
    public final static String msEtcEn = "the others";
    public final static String msEtcSelectedDIsp = "-";
    //user selected info
    public String mCarYear,mCarMaker,mCarModel,mCarFuel,mCarModelClass,mCarModelFe,mCarModelLength,mCarModelCapacity,mCarDisplacement;

    /**
     * Obtained in initView. setupVehicleInfo hands mUserInputInfo to it, and its saveFileFBP
     * callback supplies the file that is uploaded.
     */
    private OBD2interface.IOBD2Interface mObdInterface = null;
    /**
     * Built by getUserInputInfo when Confirm is pressed and read by setupVehicleInfo after the
     * user answers yes, so it is always set on that path before use.
     */
    private OBD2interface.UserInputInfor mUserInputInfo = null;
    private String mExternalStoragePath = null;
    /**
     * The inflated root view, cast in onCreateView. enableClick forwards to it, so the root
     * element of frag_carinfo_select_car must be a CarSelectLinearLayout or the cast throws.
     */
    private CarSelectLinearLayout rootLayout = null;

    public static CarInfoSelectCarView newInstance() {
        return new CarInfoSelectCarView();
    }

    /**
     * Created in onCreateView from this view. Back presses and the last-info button go through
     * mPresenter instead, which is assigned only in setPresenter.
     */
    private CarInfoSelectCarPresenter carInfoSelectCarPresenter;

    private Context mContext;

    @BindView(R.id.tableRow1)
    TableRow tableRow1;

    @BindView(R.id.tableRow2)
    TableRow tableRow2;

    @BindView(R.id.tableRow3)
    TableRow tableRow3;
    @BindView(R.id.tableRow4)
    TableRow tableRow4;
    @BindView(R.id.tableRow5)
    TableRow tableRow5;
    @BindView(R.id.tableRow6)
    TableRow tableRow6;
    @BindView(R.id.tableRow7)
    TableRow tableRow7;
    @BindView(R.id.tableRow8)
    TableRow tableRow8;

    @BindView(R.id.tableRow9)
    TableRow tableRow9;

    @BindView(R.id.spinnerMaker)
    Spinner mSpinnerMaker;

    @BindView(R.id.spinnerModel)
    Spinner mSpinnerModel;

    @BindView(R.id.spinnerYear)
    Spinner mSpinnerYear;

    @BindView(R.id.spinnerFuelType)
    Spinner mSpinnerFuelType;

    @BindView(R.id.spinnerDisplacement)
    Spinner mSpinnerDisplacement;

    @BindView(R.id.spinnerModelFe)
    Spinner mSpinnerModelFe;

    @BindView(R.id.spinnerModelClass)
    Spinner mSpinnerModelClass;

    @BindView(R.id.spinnerModelCapacity)
    Spinner mSpinnerModelCapacity;

    @BindView(R.id.spinnerModelLength)
    Spinner mSpinnerModelLength;

    @BindView(R.id.ui_toolbar)
    ToolBar uiToolbar;

    @BindView(R.id.tv_currentSettings)
    TextView tvCurrentSettings;

    @BindView(R.id.diagBtnConfirm)
    Button mBtnConfirm;

    @BindView(R.id.diagBtnCancel)
    Button mBtnCancel;

    @BindView(R.id.tvYear)
    TextView tvYear;

    @BindView(R.id.tvMaker)
    TextView tvMaker;

    @BindView(R.id.tvModel)
    TextView tvModel;

    @BindView(R.id.tvFuelType)
    TextView tvFuelType;

    @BindView(R.id.tvDisplacement)
    TextView tvDisplacement;

    @BindView(R.id.tvModelFe)
    TextView tvModelFe;

    @BindView(R.id.tvModelCapacity)
    TextView tvModelCapacity;

    @BindView(R.id.tvModelLength)
    TextView tvModelLength;

    @BindView(R.id.tvModelClass)
    TextView tvModelClass;

    private ObdMonitor mObdMonitor;
    private CarInfoSelectCarMvp.Presenter mPresenter;
    /**
     * Spinners in cascade order. A spinner's position here is the number clearData starts from, so
     * the listener of the spinner at position n passes n + 1 to clear everything below it.
     * Example: year sits at 2, its listener calls clearData(3), and that empties fuel type through
     * class.
     */
    private ArrayList<Spinner> mArraySpinner;

    Unbinder unbinder;


    public CarInfoSelectCarView() {
        // Requires empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.frag_carinfo_select_car, container, false);
        carInfoSelectCarPresenter = new CarInfoSelectCarPresenter(this);
        // Binding must come before initView, which uses uiToolbar and mBtnConfirm.
        unbinder = ButterKnife.bind(this, view);
        // Set before initView because ObdMonitor.getInstance receives it there.
        mContext = getActivity();
        initView();


        // Filled before getCarMakers because the maker listener calls clearData, which walks this
        // list.
        mArraySpinner = new ArrayList<>();
        mArraySpinner.add(mSpinnerMaker);
        mArraySpinner.add(mSpinnerModel);
        mArraySpinner.add(mSpinnerYear);
        mArraySpinner.add(mSpinnerFuelType);
        mArraySpinner.add(mSpinnerDisplacement);
        mArraySpinner.add(mSpinnerModelFe);
        mArraySpinner.add(mSpinnerModelCapacity);
        mArraySpinner.add(mSpinnerModelLength);
        mArraySpinner.add(mSpinnerModelClass);


        // Starts the cascade at the maker level; every later level is loaded from the listener
        // above it.
        getCarMakers();
        rootLayout = (CarSelectLinearLayout) view;
        tvCurrentSettings.setSelected(true);
        return view;
    }

    /**
     * Confirm starts disabled and becomes usable only once the class level has a real entry and an
     * OBD version is known.
     */
    private void initView(){
        setDisableBtnConfirm();
        // The OBD interface is created with the app's own H100 folder, where the DB and logs are.
        mExternalStoragePath = Support.getExternalStoragePathOBD(getActivity());
        mObdMonitor = ObdMonitor.getInstance(mContext);
        mObdInterface = BPIOBDInterfaceImpl.getInstance(getActivity(), mExternalStoragePath);
        uiToolbar.setTxtTitle(getString(R.string.car_setting));
        uiToolbar.setBtnBackPress(new ToolBar.onToolBarListener() {
            @Override
            public void onToolbarBackPressListener() {
                // The toolbar back button and onBackPress both hand navigation to
                // mPresenter.onCarInfoDbBack, so setPresenter must have run before either fires.
                mPresenter.onCarInfoDbBack();
            }
        });
    }

    @Override
    public void onBackPress() {
        mPresenter.onCarInfoDbBack();
    }

    @Override
    public void setPresenter(CarInfoSelectCarMvp.Presenter presenter) {
        // checkNotNull throws NullPointerException for a null argument, so this method never
        // stores null.
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // Unregisters the presenter from BleListener whenever the view is torn down, including the
        // detach and attach done by Cancel.
        BleListener.getInstance().setCurrentPresenter(null);
    }

    /**
     * Loads makers, puts the localized prompt at index 0 and wires the first spinner. If the list
     * is null or empty, only an error is logged and the maker spinner gets no adapter, so no lower
     * level is ever loaded.
     */
    private void getCarMakers()
    {
        final ArrayList<String> values = mObdMonitor.getCarMakers(0);
        if(values != null && !values.isEmpty()){
            values.add(0, MainActivity.sContext.getString(R.string.select_manufacturer));
            MyAdapter adapter = new MyAdapter(mContext, android.R.layout.simple_spinner_item, values);
            mSpinnerMaker.setAdapter(adapter);
            mSpinnerMaker.setScrollContainer(true);
            mSpinnerMaker.setVerticalScrollBarEnabled(true);
            mSpinnerMaker.setEnabled(true);
            mSpinnerMaker.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> argO, View argV,int index, long arg3) {
                    // Any new maker first empties model through class and disables Confirm, so
                    // lists left over from the previous maker never show.
                    clearData(1);
                    // Index 0 is the prompt. Picking it leaves every lower spinner empty.
                    if(index <= 0 || index > values.size())
                        return;
                    mCarMaker = values.get(index);
                    Log.d(TAG,"Selected Maker:" + mCarMaker);
                    getCarModel();
                }
                @Override
                public void onNothingSelected(AdapterView<?> argO) {

                }
            });


            mSpinnerMaker.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View arg0, MotionEvent event) {
                    // When the finger lifts, the whole layout ignores clicks for 300 ms. Returning
                    // false lets the spinner still handle the touch and open.
                    if(event.getActionMasked() == MotionEvent.ACTION_UP) {
                        disableClick(300);
                    }
                    return false;
                }
            });
            // Position 1 is the first real maker. The selection listener then fires with index 1
            // and loads the models, and disabling the spinner keeps the user from changing it.
            mSpinnerMaker.setSelection(1);
            mSpinnerMaker.setEnabled(false);
        }
        else {
            Log.e(TAG,"Cann't find Makers");
        }
    }

    /**
     * Removes the adapters of every spinner from position index to the end of mArraySpinner, then
     * disables Confirm. clearData(0) empties all nine, while clearData(9), called by the class
     * listener, touches no spinner and only disables Confirm.
     */
    private void clearData(int index)
    {
        for(int i = index; i < mArraySpinner.size(); i++){
            mArraySpinner.get(i).setAdapter(null);
        }
        setDisableBtnConfirm();
    }

    /**
     * Queries models for mCarMaker. Only a null result is checked. The prompt is inserted at 0 in
     * the same list the listener reads, so the list index and the spinner position always match.
     */
    private void getCarModel()
    {
        final ArrayList<String> values = mObdMonitor.getCarModel(mCarMaker);
        if(values == null){
            Log.e(TAG,"Cann't find CarModel");
            return;
        }
        values.add(0,MainActivity.sContext.getString(R.string.select_car_model));
        MyAdapter adapter = new MyAdapter(mContext, android.R.layout.simple_spinner_item, values);
        mSpinnerModel.setAdapter(adapter);
        mSpinnerModel.setEnabled(true);

        mSpinnerModel.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> argO, View argV, int index,long arg3) {
                clearData(2);
                if(index <= 0 || index > values.size())
                    return;
                mCarModel = values.get(index);
                Log.d(TAG,"Selected Car Information:" + mCarModel);
                getCarYear();
            }
            @Override
            public void onNothingSelected(AdapterView<?> argO) {
            }
        });
        // Preselects the first model and locks the spinner, as the maker level does.
        mSpinnerModel.setSelection(1);
        mSpinnerModel.setEnabled(false);
        mSpinnerModel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                if(event.getActionMasked() == MotionEvent.ACTION_UP) {
                    disableClick(300);
                }
                return false;
            }
        });
    }

    /**
     * Years are queried with maker and model. Unlike the other levels, the selection is not forced
     * to position 1.
     */
    private void getCarYear()
    {
        final ArrayList<String> values = mObdMonitor.getCarYears(mCarMaker,mCarModel);
        if(values == null){
            Log.e(TAG,"Cann't find Years");
            return;
        }
        values.add(0, MainActivity.sContext.getString(R.string.select_year));

        MyAdapter adapter =  new MyAdapter(mContext, android.R.layout.simple_spinner_item, values);
        mSpinnerYear.setAdapter(adapter);
        mSpinnerYear.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> argO, View argV, int index,long arg3) {
                clearData(3);
                if(index <= 0 || index > values.size())
                    return;
                // Kept as text here. getUserInputInfo later parses it with Integer.valueOf and
                // returns null if it is not a number.
                mCarYear = values.get(index);
                Log.d(TAG,"Selected Year:" + mCarYear);
                getCarFuelType();
            }
            @Override
            public void onNothingSelected(AdapterView<?> argO) {

            }
        });

        // Selects the entry "2020" if the list has one and locks it. If it has none, the selection
        // stays on the prompt and the spinner stays enabled, so the cascade waits for the user's
        // year.
        setYearAs2020(mSpinnerYear, adapter);
        mSpinnerYear.setEnabled(mSpinnerYear.getSelectedItemPosition() <= 0);
        mSpinnerYear.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                if(event.getActionMasked() == MotionEvent.ACTION_UP) {
                    disableClick(300);
                }
                return false;
            }
        });

    }

    /**
     * Selects the first entry equal to "2020". If there is no match, the spinner is left
     * as it was.
     */
    private void setYearAs2020(Spinner spinner, ArrayAdapter<String> adapter) {
        for (int i = 0; i < adapter.getCount(); i++) {
            String currentYear = adapter.getItem(i);
            if (currentYear.equals("2020")) {
                spinner.setSelection(i);
                return;
            }
        }
    }

    /**
     * Fuel types are queried with maker, model and year. The chosen text is stored without the
     * msEtcKor mapping, and getUserInputInfo later turns it into a fuel code by substring match.
     */
    private void getCarFuelType()
    {
        final ArrayList<String> values = mObdMonitor.getCarFuelType(mCarMaker,mCarModel,mCarYear);
        if(values == null){
            Log.e(TAG,"Cann't find FuelType");
            return;
        }
        values.add(0, MainActivity.sContext.getString(R.string.select_oil_type));
        MyAdapter adapter = new MyAdapter(mContext, android.R.layout.simple_spinner_item, values);
        mSpinnerFuelType.setAdapter(adapter);
        mSpinnerFuelType.setEnabled(true);
        mSpinnerFuelType.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> argO, View argV, int index,long arg3) {
                clearData(4);
                if(index <= 0 || index > values.size())
                    return;
                mCarFuel = values.get(index);
                getCarDisplacment();
            }
            @Override
            public void onNothingSelected(AdapterView<?> argO) {

            }
        });
        mSpinnerFuelType.setSelection(1);
        mSpinnerFuelType.setEnabled(false);
        mSpinnerFuelType.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                if(event.getActionMasked() == MotionEvent.ACTION_UP) {
                    disableClick(300);
                }
                return false;
            }
        });
    }

    /**
     * Queried with maker, model, year and fuel type, in that order.
     */
    private void getCarDisplacment()
    {
        final ArrayList<String> values = mObdMonitor.getCarDisplacement(mCarMaker,mCarModel,mCarYear,mCarFuel);
        if(values == null){
            Log.e(TAG,"Cann't find Displacement");
            return;
        }
        values.add(0, MainActivity.sContext.getString(R.string.select_engine_displacement));
        MyAdapter adapter = new MyAdapter(mContext, android.R.layout.simple_spinner_item, values);
        mSpinnerDisplacement.setAdapter(adapter);
        mSpinnerDisplacement.setEnabled(true);
        mSpinnerDisplacement.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> argO, View argV, int index,long arg3) {
                clearData(5);
                if(index <= 0 || index > values.size())
                    return;
                String disp = values.get(index);
                // The stored "-" becomes the displacement key for the following queries. Example:
                // picking msEtcEn stores "-", and getCarModelFe passes "-" as its fifth argument.
                if(disp.equals(msEtcKor) || disp.equals(msEtcEn))
                    mCarDisplacement = msEtcSelectedDIsp;
                else
                    mCarDisplacement = disp;
                getCarModelFe();
            }
            @Override
            public void onNothingSelected(AdapterView<?> argO) {

            }
        });
        mSpinnerDisplacement.setSelection(1);
        mSpinnerDisplacement.setEnabled(false);
        mSpinnerDisplacement.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                if(event.getActionMasked() == MotionEvent.ACTION_UP) {
                    disableClick(300);
                }
                return false;
            }
        });
    }

    private void getCarModelFe()
    {
        // Each level's query passes every value chosen so far in cascade order. Here that is five:
        // maker, model, year, fuel and displacement.
        final ArrayList<String> values = mObdMonitor.getCarFuelEconomy(mCarMaker,mCarModel,mCarYear,mCarFuel,mCarDisplacement);
        if(values == null){
            Log.e(TAG,"Cann't find Car FuelEconomy");
            return;
        }
        values.add(0, MainActivity.sContext.getString(R.string.select_official_fuel_efficiency));
        MyAdapter adapter = new MyAdapter(mContext, android.R.layout.simple_spinner_item, values);
        mSpinnerModelFe.setAdapter(adapter);
        mSpinnerModelFe.setEnabled(true);
        mSpinnerModelFe.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> argO, View argV, int index,long arg3) {
                clearData(6);
                if(index <= 0 || index > values.size())
                    return;
                String feDisplay = values.get(index);
                if(feDisplay.equals(msEtcKor) || feDisplay.equals(msEtcEn))
                    mCarModelFe = msEtcSelectedDIsp;
                else
                    mCarModelFe = feDisplay;
                getCarModelCapacity();
            }
            @Override
            public void onNothingSelected(AdapterView<?> argO) {
            }
        });
        mSpinnerModelFe.setSelection(1);
        mSpinnerModelFe.setEnabled(false);
        mSpinnerModelFe.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                if(event.getActionMasked() == MotionEvent.ACTION_UP) {
                    disableClick(300);
                }
                return false;
            }
        });
    }

    private void getCarModelCapacity()
    {
        // Six keys, the last being the fuel economy text, which is "-" if the user picked the
        // others entry.
        final ArrayList<String> values = mObdMonitor.getCarCapacity(mCarMaker,mCarModel,mCarYear,mCarFuel,mCarDisplacement,mCarModelFe);
        if(values == null){
            Log.e(TAG,"Cann't find Car Capacity");
            return;
        }
        values.add(0, MainActivity.sContext.getString(R.string.select_num_of_passengers));
        MyAdapter adapter = new MyAdapter(mContext, android.R.layout.simple_spinner_item, values);
        mSpinnerModelCapacity.setAdapter(adapter);
        mSpinnerModelCapacity.setEnabled(true);
        mSpinnerModelCapacity.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> argO, View argV, int index,long arg3) {
                clearData(7);
                if(index <= 0 || index > values.size())
                    return;
                String cap = values.get(index);
                if(cap.equals(msEtcKor) || cap.equals(msEtcEn))
                    mCarModelCapacity = msEtcSelectedDIsp;
                else
                    mCarModelCapacity = cap;
                Log.d(TAG,"Selected Car Information:" + mCarModelCapacity);
                getCarModelLength();
            }
            @Override
            public void onNothingSelected(AdapterView<?> argO) {

            }
        });
        mSpinnerModelCapacity.setSelection(1);
        mSpinnerModelCapacity.setEnabled(false);
        mSpinnerModelCapacity.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                if(event.getActionMasked() == MotionEvent.ACTION_UP) {
                    disableClick(300);
                }
                return false;
            }
        });
    }

    private void getCarModelLength()
    {
        // Seven keys: the six above plus the capacity text.
        final ArrayList<String> values = mObdMonitor.getCarLength(mCarMaker,mCarModel,mCarYear,mCarFuel,mCarDisplacement,mCarModelFe,mCarModelCapacity);
        if(values == null){
            Log.e(TAG,"Cann't find Car Length");
            return;
        }
        values.add(0, MainActivity.sContext.getString(R.string.select_car_length));
        MyAdapter adapter = new MyAdapter(mContext, android.R.layout.simple_spinner_item, values);
        mSpinnerModelLength.setAdapter(adapter);
        mSpinnerModelLength.setEnabled(true);
        mSpinnerModelLength.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> argO, View argV, int index,long arg3) {
                clearData(8);
                if(index <= 0 || index > values.size())
                    return;
                String len = values.get(index);
                if(len.equals(msEtcKor) || len.equals(msEtcEn))
                    mCarModelLength = msEtcSelectedDIsp;
                else
                    mCarModelLength = len;
                Log.d(TAG,"Selected Car Information:" + mCarModelLength);
                getCarModelClass();
            }
            @Override
            public void onNothingSelected(AdapterView<?> argO) {

            }
        });
        mSpinnerModelLength.setSelection(1);
        mSpinnerModelLength.setEnabled(false);
        mSpinnerModelLength.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                if(event.getActionMasked() == MotionEvent.ACTION_UP) {
                    disableClick(300);
                }
                return false;
            }
        });
    }

    private void getCarModelClass()
    {
        // Eight keys, all chosen values except the class itself.
        final ArrayList<String> values = mObdMonitor.getCarModelClass(mCarMaker,mCarModel,mCarYear,mCarFuel,mCarDisplacement,mCarModelFe,mCarModelCapacity,mCarModelLength);
        if(values == null){
            Log.e(TAG,"Cann't find Car Model Class");
            return;
        }
        values.add(0, MainActivity.sContext.getString(R.string.select_grade));
        MyAdapter adapter = new MyAdapter(mContext, android.R.layout.simple_spinner_item, values);
        mSpinnerModelClass.setAdapter(adapter);
        mSpinnerModelClass.setEnabled(true);
        mSpinnerModelClass.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> argO, View argV, int index, long arg3) {
                // clearData(9) touches no spinner. It only disables Confirm before the checks
                // below decide.
                clearData(9);
                if (index <= 0 || index > values.size()) {
                    setDisableBtnConfirm();
                    return;
                }
                mCarModelClass = values.get(index);
                Log.d(TAG, "Selected Car Information:" + mCarModelClass);
                // Confirm becomes clickable only if setEnableBtnConfirm also finds an OBD version
                // that is not all zeros.
                setEnableBtnConfirm();
            }

            @Override
            public void onNothingSelected(AdapterView<?> argO) {

            }
        });
        mSpinnerModelClass.setSelection(1);
        mSpinnerModelClass.setEnabled(false);
        // Enables Confirm right after asking for the preselection, before the listener has run.
        // When the listener fires with index 1, its clearData(9) disables Confirm and the valid
        // index enables it again.
        setEnableBtnConfirm();
        mSpinnerModelClass.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                if(event.getActionMasked() == MotionEvent.ACTION_UP) {
                    disableClick(300);
                }
                return false;
            }
        });
    }

    /**
     * Raw ArrayAdapter that renders from its own reference to the list, so the prompt added at
     * index 0 before construction shows as position 0. Each call inflates a new row and ignores
     * convertView.
     */
    class MyAdapter extends ArrayAdapter{
        Context context;

        List<String> mTitles;
        public MyAdapter(Context c, int resourceId, List<String> titles){
            super(c,resourceId,titles);
            context = c;
            mTitles = titles;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The root of carinfo_simple_spinner_item is cast straight to TextView, so that
            // layout's root must be a TextView.
            View rowView = inflater.inflate(R.layout.carinfo_simple_spinner_item, parent, false);
            TextView textView = (TextView) rowView;
            textView.setText(mTitles.get(position));
            return rowView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Drop-down rows use a separate layout, with the text placed in tv_SpinnerTitle.
            View rowView = inflater.inflate(R.layout.carinfo_custom_spinner_item, parent, false);
            TextView textView = (TextView) rowView.findViewById(R.id.tv_SpinnerTitle);
            textView.setText(mTitles.get(position));
            return rowView;
        }
    }

    /**
     * Returns null if any of the nine fields is null or empty, or if the year is not an integer.
     * Otherwise the texts pass through as they are, except year, which is parsed to an int, and
     * fuel, which is mapped to a FUELKIND code. Example: year "2020" with fuel "Diesel" gives 2020
     * and FUELKIND_DIESEL.
     */
    public OBD2interface.UserInputInfor getUserInputInfo(){
        if((mCarMaker == null || mCarMaker.isEmpty()) ||
                (mCarYear == null || mCarYear.isEmpty()) ||
                (mCarFuel == null || mCarFuel.isEmpty()) ||
                (mCarDisplacement == null || mCarDisplacement.isEmpty()) ||
                (mCarModel == null || mCarModel.isEmpty()) ||
                (mCarModelClass == null || mCarModelClass.isEmpty()) ||
                (mCarModelFe == null || mCarModelFe.isEmpty()) ||
                (mCarModelCapacity == null || mCarModelCapacity.isEmpty()) ||
                (mCarModelLength == null || mCarModelLength.isEmpty())){
            return null;
        }
        int userCarYear;
        try {
            userCarYear = Integer.valueOf(mCarYear);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return null;
        }
        // map the displayed fuel name to the fuel type code
        int type;
        // The checks run in this order and use contains, so the first match wins. A text that
        // holds both the gasoline and electric words is classed as gasoline. A text with none of
        // the words logs an error and yields null.
        if (mCarFuel.contains(FUELTYPE_GASOLINE_STR) || mCarFuel.contains(FUELTYPE_GASOLINE_STR_en)) {
            type = OBD2interface.UserInputInfor.FUELKIND_GASOLINE;
        } else if (mCarFuel.contains(FUELTYPE_DIESEL_STR) || mCarFuel.contains(FUELTYPE_DIESEL_STR_en)) {
            type = OBD2interface.UserInputInfor.FUELKIND_DIESEL;
        } else if (mCarFuel.contains(FUELTYPE_LPG_STR) || mCarFuel.contains(FUELTYPE_LPG_STR_en)) {
            type = OBD2interface.UserInputInfor.FUELKIND_LPG;
        } else if (mCarFuel.contains(FUELTYPE_CNG_STR) || mCarFuel.contains(FUELTYPE_CNG_STR_en)) {
            type = OBD2interface.UserInputInfor.FUELKIND_CNG;
        } else if (mCarFuel.contains(FUELTYPE_ELECTRIC_STR) || mCarFuel.contains(FUELTYPE_ELECTRIC_STR_en)) {
            type = OBD2interface.UserInputInfor.FUELKIND_ELECTRIC;
        } else if (mCarFuel.contains(FUELTYPE_THE_OTHERS) || mCarFuel.contains(msEtcKor)) {
            type = OBD2interface.UserInputInfor.FUELKIND_THE_OTHERS;
        } else {
            Log.e(TAG,"Invalid Fuel Type:" + mSpinnerFuelType);
            return null;
        }
        // The constructor takes maker, year, fuel code, displacement, model, class, fuel economy,
        // capacity and length, an order that differs from the cascade.
        return new OBD2interface.UserInputInfor(mCarMaker,userCarYear,
                type,
                mCarDisplacement,mCarModel,mCarModelClass,mCarModelFe,mCarModelCapacity,mCarModelLength);
    }

    @Override
    public void onSaveSuccess() {
        Toast.makeText(getActivity(),"Save file successful !",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSaveFails(String message) {
        Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void enableClick(boolean isEnable) {
        // Forwards to the root layout. disableClick uses this to block clicks and later restore
        // them.
        rootLayout.enableClick(isEnable);
    }

    /**
     * Enables Confirm with the main style, unless ObdAndMcanVersionInfoModel reports major, minor,
     * revision and res all 0. In that case it falls back to setDisableBtnConfirm.
     */
    private void setEnableBtnConfirm() {
        ObdAndMcanVersionInfoModel infoModel = ObdAndMcanVersionInfoModel.getInstance();
        if (infoModel.getObdMajor() == 0 && infoModel.getObdMinor() == 0 &&
                infoModel.getObdRevision() == 0 && infoModel.getObdRes() == 0){
            setDisableBtnConfirm();
            return;
        }

        mBtnConfirm.setEnabled(true);
        mBtnConfirm.setBackgroundResource(R.drawable.selector_btn_main);
        mBtnConfirm.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * The disabled look uses the sub-style background and its text color. initView, clearData, the
     * class listener and the version check all call this.
     */
    private void setDisableBtnConfirm() {
        mBtnConfirm.setEnabled(false);
        mBtnConfirm.setBackgroundResource(R.drawable.selector_btn_sub);
        mBtnConfirm.setTextColor(getResources().getColor(R.color.color_text_btnSub));
    }

    @OnClick({R.id.btn_viewOBDLastInfo, R.id.diagBtnCancel, R.id.diagBtnConfirm})
    public void onViewClicked(View view) {
        // A click on any of the three buttons first blocks the layout for 2000 ms, which also
        // throttles repeated taps on Confirm.
        disableClick(2000);
        switch (view.getId()) {

            case R.id.btn_viewOBDLastInfo:
                // The last-info screen does not open while either SettingView flag is set.
                if (SettingView.sJustConnectedDevice || SettingView.sJustSelectedDevice) {
                    return;
                }
                mPresenter.goViewCarOBDLastInfo();
                break;
            case R.id.diagBtnCancel:
                // Cancel empties every spinner, then detaches and reattaches the fragment. That
                // destroys and rebuilds the view, so onCreateView runs again and the cascade
                // restarts from the makers.
                clearData(0);
                FragmentTransaction fragmentTransaction  = getFragmentManager().beginTransaction();
                fragmentTransaction.detach(this);
                fragmentTransaction.attach(this);
                fragmentTransaction.commit();
                break;
            case R.id.diagBtnConfirm:
                // A null result stops here with a toast, before HUD sending is touched.
                mUserInputInfo = getUserInputInfo();
                Log.i(TAG, "mUserInputInfo:" + mUserInputInfo);
                if (mUserInputInfo == null) {
                    Support.showToast("No car info.\nPlease fill car info.");
                    return;
                }
                // While ObdMonitor reports monitoring, the UI thread pauses one second before the
                // dialog is shown.
                if (ObdMonitor.getInstance(getActivity()).isMonitoring()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() { }
                    });
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Sending to the HUD stays off from here on. It is turned back on when the user
                // says no, when the progress dialog is dismissed, when the upload ends, or when
                // no device is connected or the car info is refused.
                WazeListener.getInstance().allowSendingToHud(false);

                // Yes continues in setupVehicleInfo. No only resumes HUD sending.
                Support.showDialogWithWarning(MainActivity.sContext.getString(R.string.want_to_upload_car_data),
                        MainActivity.sContext.getString(R.string.warning_before_uploading_car_data),
                        MainActivity.sContext.getString(R.string.yes),
                        MainActivity.sContext.getString(R.string.no),
                        new Support.OnClickDialogListener() {
                            @Override
                            public void onClickPositiveDialog() {
                                setupVehicleInfo();
                            }

                            @Override
                            public void onClickNegativeDialog() {
                                WazeListener.getInstance().allowSendingToHud(true);
                            }
                        });
                break;
        }
    }


    /**
     * Copies the nine current selections into SessionLastOBD as text. Year is stored as the raw
     * string, not the parsed int.
     */
    private void saveOBDInfoLast() {
        SessionLastOBD sessionLastOBD = new SessionLastOBD(getActivity());
        sessionLastOBD.set_Marker(mCarMaker);
        sessionLastOBD.set_Model(mCarModel);
        sessionLastOBD.set_FuelType(mCarFuel);
        sessionLastOBD.set_OBD_Displacement(mCarDisplacement);
        sessionLastOBD.set_OBD_ModelFe(mCarModelFe);
        sessionLastOBD.set_OBD_ModelCapacity(mCarModelCapacity);
        sessionLastOBD.set_OBD_ModelLength(mCarModelLength);
        sessionLastOBD.set_OBD_ModelClass(mCarModelClass);
        sessionLastOBD.set_Year(mCarYear);
    }

    /**
     * Passes mUserInputInfo to the OBD interface. Of the listener callbacks, only saveFileFBP
     * acts: it checks the BLE link, shows a progress dialog, registers upload callbacks, pauses
     * normal BLE writes, loads the file and sends the start bytes. An IOException from
     * setUserInput dismisses the progress and resumes HUD sending.
     */
    private void setupVehicleInfo() {
        try {
            mObdInterface.setUserInput(mUserInputInfo, new OBD2interface.IUserInputListener() {
                @Override
                public void onFinished(boolean isSuccess, String info) {
                }

                @Override
                public void onStatus(String status) {
                }

                @Override
                public void onProgress(int percentage) {
                }

                @Override
                public void saveFileFBP(File pathFile) {
                    mObdMonitor.getVehicleDBVersion();
                    final BleInterfaces.BleController controller = BleCenter.getInstance();
                    // Returns before any progress dialog is shown or writing is paused, leaving
                    // only the toast; sending to the HUD, stopped at the confirmation, resumes.
                    if (!controller.isDeviceConnected()) {
                        Support.showToast(MainActivity.sContext.getString(R.string.no_device_connect));
                        WazeListener.getInstance().allowSendingToHud(true);
                        return;
                    }
                    Support.showProgressWithBtn(MainActivity.sContext.getString(R.string.uploading_obd_file),
                            MainActivity.sActivity, "0%", new ProgessDialogWithStopBtn.OnStopBtnListener() {
                                @Override
                                public void onStopBtnClick() {
                                    try {
                                        Thread.currentThread();
                                        Thread.sleep(200);
                                    } catch (Exception e) {
                                        Log.d(TAG, "onStopBtnClick(): exception");
                                    }
                                    byte[] cMsgTerminate = FileUploadSupporter.getEndBytes();
                                    BleCenter.getInstance().write(cMsgTerminate);

                                    BleListener.setUploadingFile(false);

                                    try {
                                        Thread.currentThread();
                                        Thread.sleep(200);
                                    } catch (Exception e) {
                                        Log.d(TAG, "onStopBtnClick(): exception");
                                    }
                                }
                            }, new Support.OnDismissProgressListener() {
                                @Override
                                public void OnDismissProgressg() {
                                    // Each time the dialog's dismiss listener fires, it drops the
                                    // upload buffers and turns normal BLE writing and HUD sending
                                    // back on.
                                    FileUploadSupporter.clearBuffers();
                                    BleWritingSupporter.getInstance().enableWriting(true);
                                    WazeListener.getInstance().allowSendingToHud(true);
                                }
                            });
                    // Keeps the dialog's buttons blocked for 1500 ms after it appears.
                    Support.blockButtonsOnProgressBtnForMillis(1500);

                    mObdMonitor.getOBDCarcodename();

                    // Registered before the start bytes are written at the end of this callback,
                    // so the first progress report already has a listener.
                    BleListener.getInstance().setOnFileUploadListener(new BleListener.OnFileUploadListener() {
                        @Override
                        public void onFileUpload(int progress) {
                            // The percentage comes from FileUploadSupporter rather than from the
                            // progress argument. From 90 % on, the dialog button is blocked and
                            // faded out.
                            String strProgress = String.valueOf(FileUploadSupporter.getPercentOfProgress()) + "%";
                            Support.setMessageProgressBtn(strProgress);
                            if (FileUploadSupporter.getPercentOfProgress() >= 90 ) {
                                Support.blockAndFadeOutButtonOnProgressBtn();
                            }

                        }

                        @Override
                        public void onFileUploadStart() {
                        }

                        @Override
                        public void onFileUploadEnd(int updateResultDisplay) {
                            // Shows the result. Its stop button blocks clicks on the layout for
                            // 2000 ms.
                            UpdateResult.showUpdateResult(updateResultDisplay, new UpdateResult.OnStopBtnClickListener() {
                                @Override
                                public void onStopClick() {
                                    disableClick(2000);
                                }
                            });
                            WazeListener.getInstance().allowSendingToHud(true);
                        }

                        @Override
                        public void onInterrupted() {
                            // An interrupted upload only dismisses the progress dialog.
                            Support.dismissProgress();
                        }
                    });

                    // Normal BLE writing is paused before the file is read. It comes back on only
                    // in the dismiss listener above.
                    BleWritingSupporter.getInstance().enableWriting(false);
                    // readFile receives the file, the type byte TYPE_OBDII_DB_FPB and four further
                    // bytes. If it returns false, the progress is dismissed and no start bytes are
                    // sent.
                    if (!FileUploadSupporter.readFile(pathFile, (byte)FileUploadSupporter.TYPE_OBDII_DB_FPB, (byte)0, (byte)0, (byte)1, (byte)0)) {
                        Support.dismissProgress();
                        return;
                    }
                    // The file is deleted only after readFile succeeds, and before the start bytes
                    // go out through the controller.
                    pathFile.delete();
                    controller.write(FileUploadSupporter.getStartBytes());
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            Support.dismissProgress();
            WazeListener.getInstance().allowSendingToHud(true);
        }
    }

    /**
     * Blocks clicks on the root layout and re-enables them after millis ms on MainActivity's
     * handler. Calls do not extend each other: a 300 ms call made during a 2000 ms block
     * re-enables clicks after 300 ms.
     */
    public void disableClick(int millis) {
        enableClick(false);
        // Runs on MainActivity's handler, so the restore happens on that handler's thread after
        // the delay.
        MainActivity.sHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                enableClick(true);
            }
        }, millis);
    }
}
