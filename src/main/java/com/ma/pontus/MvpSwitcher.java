package com.ma.pontus;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ma.pontus.base.BaseActivity;
import com.ma.pontus.mvp.bleListScanMVP.BleListScanView;
import com.ma.pontus.obdSupport.carInfoSelectDbMVP.CarInfoSelectDBView;
import com.ma.pontus.obdSupport.carInfoSelectcarMVP.CarInfoSelectCarView;
import com.ma.pontus.obdSupport.viewLastOBDInfo.ViewLastOBDInfoView;
import com.ma.pontus.util.Log;
import com.soltavel.hud.mvp.carInfoSettingsMVP.CarInfoSettingView;
import com.soltavel.hud.mvp.failureAnalysisMVP.FailureAnalysisListModel;
import com.soltavel.hud.mvp.failureAnalysisMVP.FailureAnalysisView;
import com.soltavel.hud.mvp.homeMVP.HomeView;
import com.soltavel.hud.mvp.homeSubViewMVP.HomeSubView;
import com.soltavel.hud.mvp.hudSettingsMVP.SettingView;
import com.soltavel.hud.mvp.manualMVP.ManualView;
import com.soltavel.hud.mvp.readLogMVP.ReadLogView;

import java.util.List;

/**
 * Switches the screen shown in the activity's fragment container. Each go* puts a new fragment in
 * place of the current one; the fragment builds its own presenter in onCreateView.
 *
 * The switch is committed asynchronously: callers often clear the BleListener slots right after a
 * go*, and the new screen's presenter must set its slots after that.
 */
public class MvpSwitcher {
    private static final String TAG = MvpSwitcher.class.getSimpleName();

    public static final int ID_VIEW_HOME = 0;
    public static final int ID_VIEW_BLE = 1;
    public static final int ID_VIEW_HUD_SETTING = 2;
    public static final int ID_VIEW_CAR = 3;
    public static final int ID_VIEW_HOME_SUB = 4;
    public static final int ID_VIEW_MANUAL = 5;
    public static final int ID_VIEW_FAILURE_ANALYSIS = 6;
    public static final int ID_VIEW_READ_LOG = 7;
    public static final int ID_VIEW_CAR_SELECT_DB = 8;
    public static final int ID_VIEW_CAR_SELECT_CAR = 9;
    public static final int ID_VIEW_OBD_LAST_INFO = 10;

    private static MvpSwitcher sInstance;
    private static int sViewId = ID_VIEW_HOME;

    private final FragmentActivity mActivity;
    private Fragment mCurrentFragment;
    // The screen before the current one, for getBackFrag.
    private int mPrevViewId = ID_VIEW_HOME;
    private int mPrevHomeSubView;
    private int mHomeSubView;

    private MvpSwitcher(FragmentActivity activity) {
        mActivity = activity;
    }

    /**
     * Called by the activity's initView; the switcher then serves that activity.
     */
    public static MvpSwitcher getInstance(BaseActivity activity) {
        sInstance = new MvpSwitcher(activity);
        return sInstance;
    }

    public static MvpSwitcher getInstance() {
        return sInstance;
    }

    /**
     * The id (ID_VIEW_*) of the screen last switched to.
     */
    public static int getViewId() {
        return sViewId;
    }

    public void goHomeView() {
        show(HomeView.newInstance(), ID_VIEW_HOME);
    }

    public void goScanBleList() {
        show(BleListScanView.newInstance(), ID_VIEW_BLE);
    }

    public void goHUDSettingView() {
        show(SettingView.newInstance(), ID_VIEW_HUD_SETTING);
    }

    /**
     * Keeps the log buttons as the last goCarInfoSettingView(boolean) left them.
     */
    public void goCarInfoSettingView() {
        show(CarInfoSettingView.newInstance(), ID_VIEW_CAR);
    }

    public void goCarInfoSettingView(boolean showLogButtons) {
        show(CarInfoSettingView.newInstance(showLogButtons), ID_VIEW_CAR);
    }

    /**
     * @param assignView 1 imprint, 2 legal, any other the software page.
     */
    public void goHomeSubView(int assignView) {
        mPrevHomeSubView = mHomeSubView;
        mHomeSubView = assignView;
        show(HomeSubView.newInstance(assignView), ID_VIEW_HOME_SUB);
    }

    public void goManualView() {
        show(ManualView.newInstance(), ID_VIEW_MANUAL);
    }

    public void goFailureAnalysis(List<FailureAnalysisListModel> failureAnalysisList) {
        show(new FailureAnalysisView().newInstance(failureAnalysisList), ID_VIEW_FAILURE_ANALYSIS);
    }

    public void goReadLog() {
        show(ReadLogView.newInstance(), ID_VIEW_READ_LOG);
    }

    public void goCarInfoSelectDB() {
        show(CarInfoSelectDBView.newInstance(), ID_VIEW_CAR_SELECT_DB);
    }

    public void goCarInfoSelectCar() {
        show(CarInfoSelectCarView.newInstance(), ID_VIEW_CAR_SELECT_CAR);
    }

    public void goViewOBDLastInfo() {
        show(ViewLastOBDInfoView.newInstance(), ID_VIEW_OBD_LAST_INFO);
    }

    /**
     * Returns to the screen shown before the current one.
     */
    public void getBackFrag() {
        switch (mPrevViewId) {
            case ID_VIEW_BLE: goScanBleList(); break;
            case ID_VIEW_HUD_SETTING: goHUDSettingView(); break;
            case ID_VIEW_CAR: goCarInfoSettingView(); break;
            case ID_VIEW_HOME_SUB: goHomeSubView(mPrevHomeSubView); break;
            case ID_VIEW_MANUAL: goManualView(); break;
            case ID_VIEW_READ_LOG: goReadLog(); break;
            case ID_VIEW_CAR_SELECT_DB: goCarInfoSelectDB(); break;
            case ID_VIEW_CAR_SELECT_CAR: goCarInfoSelectCar(); break;
            // The failure list needs its data, so it is not rebuilt; home instead.
            default: goHomeView(); break;
        }
    }

    private void show(Fragment fragment, int viewId) {
        Log.d(TAG, "show " + fragment.getClass().getSimpleName());
        mPrevViewId = sViewId;
        sViewId = viewId;
        if (mActivity.isFinishing()) {
            return;
        }
        // The old screen is removed in its own transaction, before the new one is added: its
        // onDestroyView clears the BleListener slots, which the new screen's presenter sets. (A
        // replace would create the new screen first.) State loss is allowed: the activity never
        // restores its screens (onDestroy ends the process), and a switch may come from a
        // Bluetooth event while the app is in the background.
        FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
        if (mCurrentFragment != null) {
            fragmentManager.beginTransaction().remove(mCurrentFragment).commitAllowingStateLoss();
        }
        fragmentManager.beginTransaction().add(R.id.fragment_container, fragment).commitAllowingStateLoss();
        mCurrentFragment = fragment;
    }
}
