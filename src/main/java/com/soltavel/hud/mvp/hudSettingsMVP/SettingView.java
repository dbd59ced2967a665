/*
 * A settings screen fragment for a head-up display. Each widget change is passed to the presenter,
 * and the presenter pushes stored values back through the set* methods. Those methods use
 * setCheckedWithoutTrigger, so restoring a value does not fire the listeners that would send it
 * back. Mutually exclusive radios are kept exclusive by hand: checking one clears its siblings. A
 * list of Bluetooth LE devices feeds a RecyclerView. It is seeded from the static cache in
 * Constants_Setting at creation and written back to that cache in onDestroy.
 */
package com.soltavel.hud.mvp.hudSettingsMVP;

import android.os.Bundle;
import android.os.Handler;
import android.os.Trace;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.common.base.Preconditions;
import com.soltavel.hud.MainActivity;
import com.soltavel.hud.R;
import com.soltavel.ui.BrightnessSeekbar;
import com.soltavel.ui.Checkbox;
import com.soltavel.ui.DisplayAngleSeekbar;
import com.soltavel.ui.OnAudiCheckedChangeListener;
import com.soltavel.ui.Radio;
import com.soltavel.ui.ToolBar;
import com.soltavel.ui.slideshow.Slideshow_Carousel;
import com.ma.pontus.adapter.BleListAdapter;
import com.ma.pontus.adapter.OnBLEListItemClick;
import com.ma.pontus.base.BaseFragment;
import com.ma.pontus.ble.BleCenter;
import com.ma.pontus.ble.BluetoothLEDevice;
import com.ma.pontus.constants.Constants_Setting;
import com.ma.pontus.eventlisteners.BleListener;
import com.ma.pontus.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the presenter's view contract; the presenter drives widget state through the
 * overridden set* and BLE result methods below.
 */
public class SettingView extends BaseFragment implements SettingsMvp.View{
    /**
     * Tag for the debug log lines written when a set* method hits a NullPointerException, such as
     * a call that arrives after the views have been unbound.
     */
    private String TAG = getClass().getSimpleName();
    @BindView(R.id.mainScroll)
    ScrollView mainScroll;
    @BindView(R.id.ui_toolbar)
    ToolBar toolbar;

    @BindView(R.id.tv_SettingSearch)
    TextView tvSettingSearch;
    @BindView(R.id.txt_findlistsize)
    TextView txtFindlistsize;

    @BindView(R.id.list_ble)
    RecyclerView lv_listBle;

    @BindView(R.id.btn_search_again)
    LinearLayout btnSearchAgain;

    @BindView(R.id.sbBrightness)
    BrightnessSeekbar sbBrightness;

    @BindView(R.id.sbDisplay)
    DisplayAngleSeekbar sbDisplay;

    @BindView(R.id.slideShow)
    Slideshow_Carousel slideShow;

    @BindView(R.id.raKmAndMeter)
    Radio raKmAndMetter;
    @BindView(R.id.raMileAndYard)
    Radio raMileAndYard;
    @BindView(R.id.raCan)
    Radio raCan;
    @BindView(R.id.raMappy)
    Radio raMappy;
    @BindView(R.id.raTime)
    Radio raTime;
    @BindView(R.id.raArrivalTime)
    Radio raArrivalTime;

    @BindView(R.id.raTemperature_of_coolant)
    Radio raTemperatureOfCoolant;
    @BindView(R.id.raPossibleDistance)
    Radio raPossibleDistance;
    @BindView(R.id.raRemainFuel)
    Radio raRemainFuel;
    Radio raMission;
    @BindView(R.id.raDPF)
    Radio raDPF;
    @BindView(R.id.raDrivingTime)
    Radio raDrivingTime;
    @BindView(R.id.raDrivingDistance)
    Radio raDrivingDistance;

    @BindView(R.id.cb_UseHub)
    Checkbox cbUseHub;
    @BindView(R.id.cb_FailureAnalysis)
    Checkbox cbFailureAnalysis;
    @BindView(R.id.cb_BatteryCharge)
    Checkbox cbBatteryCharge;
    @BindView(R.id.cb_SecondGuide)
    Checkbox cbSecondGuide;
    @BindView(R.id.cb_FlueDisplayUse)
    Checkbox cbFlueDisplayUse;
    @BindView(R.id.cb_AverageMileage)
    Checkbox cbAverageMileage;
    @BindView(R.id.cb_DrivingInfoUse)
    Checkbox cbDrivingInfoUse;

    @BindView(R.id.cbDemo)
    Checkbox cbDemo;

    @BindView(R.id.btnReset)
    Button btnReset;
    /**
     * Holds the device list for the screen; every add in this class is followed by
     * notifyDataSetChanged on this adapter.
     */
    private BleListAdapter mBleAdapter;
    /**
     * Handed to BleListAdapter at construction and later copied into Constants_Setting.bleList in
     * onDestroy, so the next instance can reseed from it.
     */
    private  List<BluetoothLEDevice> mBleList = new ArrayList<>();

    @BindView(R.id.text_someCar)
    TextView textView_someCar;
    @BindView(R.id.lay_TimeMode)
    LinearLayout layTimeMode;
    @BindView(R.id.lay_SecondGuide)
    LinearLayout laySecondGuide;
    @BindView(R.id.lay_averageFuel)
    LinearLayout layAverageFuel;
    @BindView(R.id.lay_fuelDisplayOptions)
    LinearLayout layFuelDisplayOptions;

    @BindView(R.id.lay_FailureAnalysis)
    LinearLayout layFailureAnalysis;
    @BindView(R.id.lay_NavigationSelection)
    LinearLayout layNavigationSelection;

    private SettingPresenter settingPresenter;
    /**
     * Created in onCreateView and replaceable through setPresenter; every listener and lifecycle
     * callback goes through this field.
     */
    private SettingsMvp.Presenter mPresenter;
    /**
     * Assigned only at the end of onCreateView, after initView and getListBLE, so it is still null
     * while those run; blockViewForMillis walks this tree.
     */
    private ViewGroup rootViewGroup = null;
    /**
     * Released in onDestroyView; ButterKnife's unbind sets the bound view fields back to null.
     */
    Unbinder unbinder;

    public SettingView() {
    }

    /**
     * Plain factory; no arguments bundle is set, so all initial state comes from the presenter and
     * the static BLE cache.
     */
    public static SettingView newInstance() {
        return new SettingView();
    }

    /**
     * The order matters: ButterKnife must bind before initView, because initView dereferences
     * bound views. getListBLE must follow initView, because it uses mBleAdapter, which initView
     * creates.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Opens a trace section that is closed in onDestroyView, so the traced span covers the
        // whole time the view exists.
        Trace.beginSection("bat dau check");
        View view = inflater.inflate(R.layout.frag_setting, container, false);
        mPresenter = new SettingPresenter(this);
        unbinder = ButterKnife.bind(this, view);
        initView();
        getListBLE();
        rootViewGroup = (ViewGroup) view;

        return view;
    }

    /**
     * Pairs the four wallpaper images with the four titles by index, so both arrays must keep the
     * same length and order.
     */
    private void setUpSlideshow(){
        int[] imageIds = {
                R.drawable.set_img_wallpaper_3,
                R.drawable.set_img_wallpaper_4,
                R.drawable.set_img_wallpaper_5,
                R.drawable.set_img_wallpaper_6
        };
        String[] titles = {
                getActivity().getString(R.string.bg_sunset),
                getActivity().getString(R.string.bg_city),
                getActivity().getString(R.string.bg_mountain),
                getActivity().getString(R.string.bg_highway)
        };
        slideShow.setUpResources(imageIds, titles);
        slideShow.setOnSlideListener(new Slideshow_Carousel.OnSlideListener() {
            @Override
            public void onSlideChange(int position) {
                // The slide position is sent to the presenter as the background index;
                // setBackground later feeds the same index back to the slideshow.
                mPresenter.onBackground(position);
            }
        });
    }

    /**
     * Registers one listener per widget and then asks the presenter to fill the widgets.
     * updateView is called last so that no listener is missing when values are restored.
     */
    private void initView(){
        toolbar.setTxtTitle(getActivity().getString(R.string.hud_settings));
        toolbar.setBtnBackPress(new ToolBar.onToolBarListener() {
            @Override
            public void onToolbarBackPressListener() {
                mPresenter.onHomeBack();
            }
        });

        // Tapping a row passes that device to the presenter to connect; the adapter itself decides
        // which row is highlighted through setSelectPosition.
        mBleAdapter = new BleListAdapter(mBleList, new OnBLEListItemClick() {
            @Override
            public void OnBLEListItemClick(BluetoothLEDevice bluetoothLEDevice) {
                mPresenter.onConnectBle(bluetoothLEDevice);
            }
        });

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        lv_listBle.setLayoutManager(mLayoutManager);
        lv_listBle.setItemAnimator(new DefaultItemAnimator());
        lv_listBle.setAdapter(mBleAdapter);

        setUpSlideshow();
        sbBrightness.setOnBrightnessChangeListener(new BrightnessSeekbar.OnProgressChangedListener() {
            @Override
            public void onManualProgressChanged(SeekBar seekBar, int progress) {
                mPresenter.onBrightnessManual(progress);
            }

            @Override
            public void onOffsetProgressChanged(SeekBar seekBar, int progress) {
                mPresenter.onBrightnessOffset(progress);
            }
        });
        sbBrightness.setOnCheckboxCheckedChangeListener(new BrightnessSeekbar.OnCheckboxCheckedChangeListener() {
            @Override
            public void onAutoChecked(boolean isChecked) {
                mPresenter.onBrightnessAuto(isChecked);
            }
        });

        // An angle change is sent once, and then the seekbar is locked for 2000 ms so a burst of
        // touches cannot send a flood of angle commands.
        sbDisplay.setOnDegreeChangeListener(new DisplayAngleSeekbar.OnProgressChangedListener() {
            @Override
            public void onDegreeChange(SeekBar seekBar, int value) {
                mPresenter.onAngle(value);
                // disable seek bar for 2s to avoid repeated touches
                sbDisplay.setEnabled(false);
                // The Handler is created on the thread running initView, which is the UI thread
                // during onCreateView, so the re-enable runs there too.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // By the time the delay ends, the view may have been destroyed and
                        // unbound, which leaves sbDisplay null.
                        if (sbDisplay != null){
                            sbDisplay.setEnabled(true);
                        }
                    }
                }, 2000);
            }
        });

        // These listeners only forward the boolean. Clearing the sibling radio is done in the
        // matching set* method, not here.
        raKmAndMetter.setOnAudiCheckedChangeListener(new OnAudiCheckedChangeListener() {
            @Override
            public void onAudiCheckedChange(boolean isChecked) {
                mPresenter.onKmAndMeter(isChecked);
            }
        });
        raMileAndYard.setOnAudiCheckedChangeListener(new OnAudiCheckedChangeListener() {
            @Override
            public void onAudiCheckedChange(boolean isChecked) {
                mPresenter.onMileAndYard(isChecked);
            }
        });
        raCan.setOnAudiCheckedChangeListener(new OnAudiCheckedChangeListener() {
            @Override
            public void onAudiCheckedChange(boolean isChecked) {
                mPresenter.onCANNavigation(isChecked);
            }
        });
        raMappy.setOnAudiCheckedChangeListener(new OnAudiCheckedChangeListener() {
            @Override
            public void onAudiCheckedChange(boolean isChecked) {
                mPresenter.onMAPPYNavigation(isChecked);
            }
        });

        // The demo checkbox is independent; no other widget is cleared when it changes.
        cbDemo.setOnAudiCheckedChangeListener(new OnAudiCheckedChangeListener() {
            @Override
            public void onAudiCheckedChange(boolean isChecked) {
                mPresenter.onCheckDemo(isChecked);
            }
        });
        raArrivalTime.setOnAudiCheckedChangeListener(new OnAudiCheckedChangeListener() {
            @Override
            public void onAudiCheckedChange(boolean isChecked) {
                mPresenter.onEstimatedArrivalTime(isChecked);
            }
        });
        raTime.setOnAudiCheckedChangeListener(new OnAudiCheckedChangeListener() {
            @Override
            public void onAudiCheckedChange(boolean isChecked) {
                mPresenter.onTimeTaken(isChecked);
            }
        });
        raTemperatureOfCoolant.setOnAudiCheckedChangeListener(new OnAudiCheckedChangeListener() {
            @Override
            public void onAudiCheckedChange(boolean isChecked) {
                mPresenter.onTemperature_ofCoolant(isChecked);
            }
        });
        raPossibleDistance.setOnAudiCheckedChangeListener(new OnAudiCheckedChangeListener() {
            @Override
            public void onAudiCheckedChange(boolean isChecked) {
                mPresenter.onPossibleDistance(isChecked);
            }
        });
        raRemainFuel.setOnAudiCheckedChangeListener(new OnAudiCheckedChangeListener() {
            @Override
            public void onAudiCheckedChange(boolean isChecked) {
                mPresenter.onRemainFuel(isChecked);
            }
        });
        raDrivingTime.setOnAudiCheckedChangeListener(new OnAudiCheckedChangeListener() {
            @Override
            public void onAudiCheckedChange(boolean isChecked) {
                mPresenter.onDrivingTime(isChecked);
            }
        });
        raDrivingDistance.setOnAudiCheckedChangeListener(new OnAudiCheckedChangeListener() {
            @Override
            public void onAudiCheckedChange(boolean isChecked) {
                mPresenter.onDrivingDistance(isChecked);
            }
        });
        raDPF.setOnAudiCheckedChangeListener(new OnAudiCheckedChangeListener() {
            @Override
            public void onAudiCheckedChange(boolean isChecked) {
                mPresenter.onDPFStatus(isChecked);
            }
        });

        // The checkbox listeners map one-to-one onto presenter calls; none of them touches another
        // widget.
        cbDrivingInfoUse.setOnAudiCheckedChangeListener(new OnAudiCheckedChangeListener() {
            @Override
            public void onAudiCheckedChange(boolean isChecked) {
                mPresenter.onDrivingInfoUse(isChecked);
            }
        });
        cbFlueDisplayUse.setOnAudiCheckedChangeListener(new OnAudiCheckedChangeListener() {
            @Override
            public void onAudiCheckedChange(boolean isChecked) {
                mPresenter.onFuelDisplayUse(isChecked);
            }
        });
        cbAverageMileage.setOnAudiCheckedChangeListener(new OnAudiCheckedChangeListener() {
            @Override
            public void onAudiCheckedChange(boolean isChecked) {
                mPresenter.onAverageMileage(isChecked);
            }
        });
        cbSecondGuide.setOnAudiCheckedChangeListener(new OnAudiCheckedChangeListener() {
            @Override
            public void onAudiCheckedChange(boolean isChecked) {
                mPresenter.onSecondGuide(isChecked);
            }
        });
        cbBatteryCharge.setOnAudiCheckedChangeListener(new OnAudiCheckedChangeListener() {
            @Override
            public void onAudiCheckedChange(boolean isChecked) {
                mPresenter.onBatteryChargeRate(isChecked);
            }
        });
        cbUseHub.setOnAudiCheckedChangeListener(new OnAudiCheckedChangeListener() {
            @Override
            public void onAudiCheckedChange(boolean isChecked) {
                mPresenter.onUseHUD(isChecked);
            }
        });
        cbFailureAnalysis.setOnAudiCheckedChangeListener(new OnAudiCheckedChangeListener() {
            @Override
            public void onAudiCheckedChange(boolean isChecked) {
                mPresenter.onFailureAnalysis(isChecked);
            }
        });

        // Clears the brightness seekbar's text and focus on any touch of the scroll area. It
        // returns false so the ScrollView still receives the event and scrolls.
        mainScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (sbBrightness != null){
                    sbBrightness.clearText();
                    sbBrightness.clearFocus();
                }
                return false;
            }
        });

        // Runs after every listener is attached and before the views are hidden, so restored
        // values reach widgets that may then be hidden.
        mPresenter.updateView();
        hideSomeViewOnMotrex();
        setAutoScrollTexts();

    }

    /**
     * Setting the selected state lets these TextViews run marquee scrolling, if their layout asks
     * for it, without holding focus.
     */
    private void setAutoScrollTexts() {
        tvSettingSearch.setSelected(true);
        btnReset.setSelected(true);
    }

    /**
     * Hides these groups and the DPF radio on every creation, without any condition, so their
     * listeners and setters still run but nothing shows.
     */
    private void hideSomeViewOnMotrex(){
        layFailureAnalysis.setVisibility(View.GONE);
        layNavigationSelection.setVisibility(View.GONE);
        layTimeMode.setVisibility(View.GONE);
        laySecondGuide.setVisibility(View.GONE);
        layFuelDisplayOptions.setVisibility(View.GONE);

        raDPF.setVisibility(View.GONE);
        layAverageFuel.setVisibility(View.GONE);
        textView_someCar.setVisibility(View.GONE);
    }

    private void initAction(){

    }
    /**
     * First asks the presenter for the connected device. It then copies the cached devices into
     * mBleList, skipping any device whose name is null.
     */
    private void getListBLE(){

        mPresenter.onCheckConnectedBle();

        // With no cache, it returns before notifyDataSetChanged; any connected device reported
        // above has already refreshed the adapter itself.
        if (Constants_Setting.bleList == null || Constants_Setting.bleList.size() == 0) {
            return;
        }
        for (int i = 0; i < Constants_Setting.bleList.size(); i++) {
            BluetoothLEDevice device = Constants_Setting.bleList.get(i);
            // Only index 0 is compared, which is where a connected device lands if the presenter
            // reported it before this loop. For example, mBleList [A] and cache [A, B, C with a
            // null name] give [A, B].
            if (!mBleList.isEmpty() ){
                if (mBleList.get(0).getAddress().equals(device.getAddress())){
                    continue;
                }
            }
            if (device.getDeviceName() != null) {
                mBleList.add(device);
            }

        }
        mBleAdapter.notifyDataSetChanged();
    }

    private void scanBleList(){
        mPresenter.onStartScanBleList();
    }

    /**
     * Calls start on the presenter at every resume, not only the first one, so the presenter can
     * refresh the screen after it returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        mPresenter.start();
    }

    /**
     * Turns the stored progress into a seekbar degree by subtracting 50 and dividing by 10 with
     * integer division. For example, 80 gives 3, 20 gives -3 and 45 gives 0, because Java
     * truncates toward zero.
     */
    @Override
    public void setAngle(int progress) {
        try{
            sbDisplay.setDegreeProgress((progress - 50) /10);
        }catch (NullPointerException e){
            Log.d(TAG, "setAngle(): NullPointerException");
        }
    }

    /**
     * Sets the auto checkbox without firing onAutoChecked, then enables the seekbar whatever the
     * value is.
     */
    @Override
    public void setBrightnessAuto(boolean isChecked) {
        try{
            sbBrightness.getCbAuto().setCheckedWithoutTrigger(isChecked);
            sbBrightness.setEnabled(true);
        }catch(NullPointerException e){
            Log.d(TAG, "setBrightnessAuto(): NullPointerException");
        }
    }

    /**
     * Both brightness setters store a default progress on the custom seekbar; neither one calls
     * back into the presenter.
     */
    @Override
    public void setBrightnessManual(int value) {
        try{
            sbBrightness.setDefaultManualProgress(value);
        }catch (NullPointerException e){
            Log.d(TAG, "setBrightnessManual(): NullPointerException");
        }
    }

    @Override
    public void setBrightnessOffset(int value) {
        try{
            sbBrightness.setDefaultOffsetProgress(value);
        }catch (NullPointerException e){
            Log.d(TAG, "setBrightnessOffset(): NullPointerException");
        }
    }

    /**
     * Checking km clears the mile radio first. Passing false only unchecks km, so both radios can
     * end up unchecked. A null Boolean throws on unboxing in the if, and the catch below logs it.
     */
    @Override
    public void setKmAndMeter(Boolean isChecked) {
        try{
            if(isChecked)
                raMileAndYard.setCheckedWithoutTrigger(false);
            raKmAndMetter.setCheckedWithoutTrigger(isChecked);

        }catch (NullPointerException e){
            Log.d(TAG, "setKmAndMeter(): NullPointerException");
        }
    }

    /**
     * Mirror of setKmAndMeter: checking miles clears km, and false leaves both unchecked.
     */
    @Override
    public void setMileAndYard(Boolean isChecked) {
        try{
            if(isChecked)
                raKmAndMetter.setCheckedWithoutTrigger(false);
            raMileAndYard.setCheckedWithoutTrigger(isChecked);
        }catch (NullPointerException e){
            Log.d(TAG, "setMileAndYard(): NullPointerException");
        }
    }

    /**
     * Pairs with setCANNavigation: checking one navigation source clears the other before it is
     * checked itself.
     */
    @Override
    public void setMAPPYNavigation(Boolean isChecked) {
        try{
            if(isChecked)
                raCan.setCheckedWithoutTrigger(false);
            raMappy.setCheckedWithoutTrigger(isChecked);
        }catch (NullPointerException e){
            Log.d(TAG, "setBrightnessOffset(): NullPointerException");
        }
    }

    /**
     * Checking CAN clears the MAPPY radio; passing false only unchecks CAN.
     */
    @Override
    public void setCANNavigation(Boolean isChecked) {
        try{
            if(isChecked)
                raMappy.setCheckedWithoutTrigger(false);
            raCan.setCheckedWithoutTrigger(isChecked);
        }catch (NullPointerException e){
            Log.d(TAG, "setCANNavigation(): NullPointerException");
        }
    }

    @Override
    public int getAngle() {
        return 0;
    }

    @Override
    public int getBackground() {
        return 0;
    }

    @Override
    public boolean getBrightnessAuto() {
        return false;
    }

    @Override
    public int getBrightnessManual() {
        return 0;
    }

    @Override
    public int getBrightnessOffset() {
        return 0;
    }

    /**
     * Shows the wallpaper at the given index; the index is the same slide position that
     * onSlideChange reports to the presenter.
     */
    @Override
    public void setBackground(int position) {
        try{
            slideShow.setImageSlideshow(position);
        }catch (NullPointerException e){
            Log.d(TAG, "setBackground(): NullPointerException");
        }
    }

    /**
     * Restores the demo checkbox without calling onCheckDemo back.
     */
    @Override
    public void setCheckDemo(Boolean isChecked) {
        try{
            cbDemo.setCheckedWithoutTrigger(isChecked);
        }catch (NullPointerException e){
            Log.d(TAG, "setCheckDemo(): NullPointerException");
        }
    }

    /**
     * Arrival time and time taken form a two-way group; checking either one clears the other.
     */
    @Override
    public void setEstimatedArrivalTime(Boolean isChecked) {
        try{
            if(isChecked)
                raTime.setCheckedWithoutTrigger(false);
            raArrivalTime.setCheckedWithoutTrigger(isChecked);
        }catch (NullPointerException e){
            Log.d(TAG, "setEstimatedArrivalTime(): NullPointerException");
        }
    }

    @Override
    public void setTimeTaken(Boolean isChecked) {
        try{
            if(isChecked)
                raArrivalTime.setCheckedWithoutTrigger(false);
            raTime.setCheckedWithoutTrigger(isChecked);
        }catch (NullPointerException e){
            Log.d(TAG, "setTimeTaken(): NullPointerException");
        }
    }

    /**
     * Possible distance, remaining fuel and coolant temperature form a three-way group. Checking
     * any one of them clears the other two, while false unchecks only the one named.
     */
    @Override
    public void setPossibleDistance(Boolean isChecked) {
        try{
            if(isChecked) {
                raRemainFuel.setCheckedWithoutTrigger(false);
                raTemperatureOfCoolant.setCheckedWithoutTrigger(false);
            }
            raPossibleDistance.setCheckedWithoutTrigger(isChecked);
        }catch (NullPointerException e){
            Log.d(TAG, "setPossibleDistance(): NullPointerException");
        }
    }

    /**
     * Same three-way group as setPossibleDistance, seen from the coolant radio.
     */
    @Override
    public void setTemperature_ofCoolant(Boolean isChecked) {
        try{
            if(isChecked) {
                raPossibleDistance.setCheckedWithoutTrigger(false);
                raRemainFuel.setCheckedWithoutTrigger(false);
            }
            raTemperatureOfCoolant.setCheckedWithoutTrigger(isChecked);
        }catch (NullPointerException e){
            Log.d(TAG, "setTemperature_ofCoolant(): NullPointerException");
        }
    }

    /**
     * Same three-way group, seen from the remaining-fuel radio.
     */
    @Override
    public void setRemainFuel(Boolean isChecked) {
        try{
            if(isChecked) {
                raPossibleDistance.setCheckedWithoutTrigger(false);
                raTemperatureOfCoolant.setCheckedWithoutTrigger(false);
            }
            raRemainFuel.setCheckedWithoutTrigger(isChecked);
        }catch (NullPointerException e){
            Log.d(TAG, "setRemainFuel(): NullPointerException");
        }
    }

    /**
     * DPF, driving distance and driving time form another three-way group, with the same
     * clear-then-check order.
     */
    @Override
    public void setDPFStatus(Boolean isChecked) {
        try{
            if(isChecked) {
                raDrivingDistance.setCheckedWithoutTrigger(false);
                raDrivingTime.setCheckedWithoutTrigger(false);
            }
            raDPF.setCheckedWithoutTrigger(isChecked);
        }catch (NullPointerException e){
            Log.d(TAG, "setDPFStatus(): NullPointerException");
        }
    }

    /**
     * Checking driving distance clears DPF and driving time.
     */
    @Override
    public void setDrivingDistance(Boolean isChecked) {
        try{
            if(isChecked) {
                raDPF.setCheckedWithoutTrigger(false);
                raDrivingTime.setCheckedWithoutTrigger(false);
            }
            raDrivingDistance.setCheckedWithoutTrigger(isChecked);
        }catch (NullPointerException e){
            Log.d(TAG, "setDrivingDistance(): NullPointerException");
        }
    }

    /**
     * Checking driving time clears DPF and driving distance.
     */
    @Override
    public void setDrivingTime(Boolean isChecked) {
        try{
            if(isChecked) {
                raDPF.setCheckedWithoutTrigger(false);
                raDrivingDistance.setCheckedWithoutTrigger(false);
            }

            raDrivingTime.setCheckedWithoutTrigger(isChecked);
        }catch (NullPointerException e){
            Log.d(TAG, "setDrivingTime(): NullPointerException");
        }
    }

    /**
     * This setter and those after it drive independent checkboxes, so they set a single widget and
     * clear nothing else.
     */
    @Override
    public void setUseHUD(Boolean isChecked) {
        try{
            cbUseHub.setCheckedWithoutTrigger(isChecked);
        }catch (NullPointerException e){
            Log.d(TAG, "setUseHUD(): NullPointerException");
        }
    }

    @Override
    public void setFailureAnalysis(Boolean isChecked) {
        try{
            cbFailureAnalysis.setCheckedWithoutTrigger(isChecked);
        }catch (NullPointerException e){
            Log.d(TAG, "setFailureAnalysis(): NullPointerException");
        }
    }

    @Override
    public void setBatteryChargeRate(Boolean isChecked) {
        try{
            cbBatteryCharge.setCheckedWithoutTrigger(isChecked);
        }catch (NullPointerException e){
            Log.d(TAG, "setBatteryChargeRate(): NullPointerException");
        }
    }

    @Override
    public void setSecondGuide(Boolean isChecked) {
        try{
            cbSecondGuide.setCheckedWithoutTrigger(isChecked);
        }catch (NullPointerException e){
            Log.d(TAG, "setSecondGuide(): NullPointerException");
        }
    }

    @Override
    public void setAverageMileage(Boolean isChecked) {
        try{
            cbAverageMileage.setCheckedWithoutTrigger(isChecked);
        }catch (NullPointerException e){
            Log.d(TAG, "setAverageMileage(): NullPointerException");
        }
    }

    @Override
    public void setFuelDisplayUse(Boolean isChecked) {
        try{
            cbFlueDisplayUse.setCheckedWithoutTrigger(isChecked);
        }catch (NullPointerException e){
            Log.d(TAG, "setFuelDisplayUse(): NullPointerException");
        }
    }

    @Override
    public void setDrivingInfoUse(Boolean isChecked) {
        try{
            cbDrivingInfoUse.setCheckedWithoutTrigger(isChecked);
        }catch (NullPointerException e){
            Log.d(TAG, "setDrivingInfoUse(): NullPointerException");
        }
    }

    @Override
    public void setVisibleFailureAnalysisLay(Boolean isVisible) {
    }

    /**
     * A non-null device missing from the list is appended, and the selected row is set to the list
     * size before the add. For example, a size of 2 selects row 2, which is where the device
     * lands. A device already in the list leaves the selection as it was. A null device sets -1,
     * which means no row is selected.
     */
    @Override
    public void onCheckConnectedBleResult( BluetoothLEDevice bluetoothLE) {
        try{
            if(bluetoothLE != null) {
                if (!mBleList.contains(bluetoothLE) ){
                    // The row selected is the one the device is appended at, the end of the list.
                    mBleAdapter.setSelectPosition(mBleList.size());
                    mBleList.add(bluetoothLE);
                }


            } else {
                mBleAdapter.setSelectPosition(-1);
            }
            mBleAdapter.notifyDataSetChanged();
        }catch (NullPointerException e){
            Log.d(TAG, "onCheckConnectedBleResult(): NullPointerException");
        }

    }

    /**
     * Saves the current device list into the static cache; getListBLE in a later instance reads it
     * back.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Constants_Setting.bleList = (ArrayList<BluetoothLEDevice>) mBleList;

    }

    /**
     * Appends each scanned device once, using contains to skip repeats, and refreshes the adapter
     * whether or not anything was added.
     */
    @Override
    public void scanBleListResult(BluetoothLEDevice bluetoothLE) {
        try{


            if (!mBleList.contains(bluetoothLE)) {
                mBleList.add(bluetoothLE);
            }
            mBleAdapter.notifyDataSetChanged();

        }catch (NullPointerException e){
            Log.d(TAG, "scanBleListResult(): NullPointerException");
        }
    }

    /**
     * Shows a short toast. The message comes from the static MainActivity.sContext, while the
     * toast itself uses this fragment's activity.
     */
    @Override
    public void connectBleListSuccess(BluetoothLEDevice bluetoothLE) {
        Toast.makeText(getActivity(), MainActivity.sContext.getString(R.string.connected_to_H100), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void connectBleListFails(BluetoothLEDevice bluetoothLE) {

    }

    @Override
    public void show() {

    }

    /**
     * Disables and unfocuses the whole view tree, then re-enables it after millis on
     * MainActivity.sHandler. Re-enabling turns on every descendant, including one that is still
     * waiting on its own timer, such as the angle seekbar.
     */
    @Override
    public void blockViewForMillis(int millis) {
        enableDisableViewGroup(rootViewGroup, false);
        MainActivity.sHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (rootViewGroup != null){
                    enableDisableViewGroup(rootViewGroup, true);
                }
            }
        }, millis);
    }

    /**
     * Recursive depth-first walk over all descendants. When disabling, focus is dropped before the
     * view is disabled; when enabling, the view is enabled before it becomes focusable again.
     */
    private static void enableDisableViewGroup(ViewGroup viewGroup, boolean enabled) {
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = viewGroup.getChildAt(i);
            if (!enabled) {
                view.setFocusable(enabled);
            }
            view.setEnabled(enabled);
            if (enabled) {
                view.setFocusable(enabled);
            }
            if (view instanceof ViewGroup) {
                enableDisableViewGroup((ViewGroup) view, enabled);
            }
        }
    }

    /**
     * Guava's checkNotNull throws a NullPointerException on null, so mPresenter is never replaced
     * with null through this path.
     */
    @Override
    public void setPresenter(SettingsMvp.Presenter presenter) {
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    /**
     * A back press takes the same presenter path as the toolbar's back button.
     */
    @Override
    public void onBackPress() {
        mPresenter.onHomeBack();
    }

    /**
     * Unbinding nulls the bound views, which the null checks and catch blocks elsewhere rely on.
     * The trace section opened in onCreateView is closed here, and the BleListener singleton's
     * current presenter is cleared.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        Trace.endSection();
        BleListener.getInstance().setCurrentPresenter(null);
    }

    /**
     * Static flags shared by every instance; while either one is true, the search button ignores
     * clicks.
     */
    public static boolean sJustConnectedDevice = false;
    public static boolean sJustSelectedDevice = false;

    /**
     * Ignores the click during an active scan or while either static flag is set. Otherwise it
     * starts a scan, empties the list and asks again for the connected device. The cleared list
     * reaches the screen on the next adapter refresh, triggered from onCheckConnectedBleResult or
     * scanBleListResult.
     */
    @OnClick(R.id.btn_search_again)
    public void onViewClicked() {
        if (BleCenter.getInstance().isScanning()){
            Log.d(TAG, "onViewClicked(): is scanning");
            return;
        }
        if (sJustConnectedDevice || sJustSelectedDevice){
            Log.d(TAG, "onViewClicked(): sJustConnectedDevice || sJustSelectedDevice");
            return;
        }

        try{
            mPresenter.onStartScanBleList();
            mBleList.clear();
            mPresenter.onCheckConnectedBle();
        }catch (NullPointerException e){
            Log.d(TAG, "onViewClicked(): NullPointerException");
        }

    }

    /**
     * Bound to the reset button only, so the switch has a single case; the reset itself is left to
     * the presenter.
     */
    @OnClick(R.id.btnReset)
    public void onViewClicked(View view) {
        switch (view.getId()){
            case R.id.btnReset:
                mPresenter.onResetToFactoryListener();
                break;
        }
    }
}
