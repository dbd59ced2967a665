/*
 * Shows Bluetooth LE devices found by scanning in a RecyclerView and passes user actions to a
 * presenter of the BleListScanMVP contract. onCreateView binds the views, creates the presenter
 * and calls initView. initView wires the adapter over mBleList, then either asks the presenter to
 * load devices or rebuilds the list from the shared Constants_Setting.bleList cache. Presenter
 * callbacks replace the list, dismiss the two scan progress dialogs held statically by
 * MainActivity, and mark the connected device as selected. The search button starts a new scan
 * only when no scan is running and no device was just connected or selected.
 */
package com.ma.pontus.mvp.bleListScanMVP;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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
import com.soltavel.hud.AppConfigs;
import com.soltavel.hud.MainActivity;
import com.soltavel.hud.mvp.hudSettingsMVP.SettingView;
import com.soltavel.hud.util.Support;
import com.soltavel.ui.ToolBar;
import com.ma.pontus.R;
import com.ma.pontus.adapter.BleListAdapter;
import com.ma.pontus.adapter.OnBLEListItemClick;
import com.ma.pontus.base.BaseFragment;
import com.ma.pontus.ble.BleCenter;
import com.ma.pontus.ble.BluetoothLEDevice;
import com.ma.pontus.constants.Constants_Setting;
import com.ma.pontus.eventlisteners.BleListener;
import com.ma.pontus.util.DataManager;
import com.ma.pontus.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BleListScanView extends BaseFragment implements BleListScanMVP.View {

    private static String TAG = "BleListScanView";

    @BindView(R.id.ui_toolbar)
    ToolBar uiToolbar;
    @BindView(R.id.list_ble)
    RecyclerView lv_listBle;
    @BindView(R.id.btn_search_again)
    LinearLayout btnSearchAgain;
    @BindView(R.id.mainScroll)
    ScrollView mainScroll;
    @BindView(R.id.txt_findlistsize)
    TextView txtFindlistsize;
    @BindView(R.id.tvBleListSearch)
    TextView tvBleListSearch;

    /**
     * Kept after onCreateView creates it; every presenter call in this class goes through
     * mPresenter, which only setPresenter assigns.
     */
    private BleListScanPresenter bleListScanPresenter;
    private BleListScanMVP.Presenter mPresenter;
    private BleListAdapter mBleAdapter;
    /**
     * Backing list shared with mBleAdapter. It is changed in place with clear and add rather than
     * replaced, so the adapter sees each change after notifyDataSetChanged.
     */
    private List<BluetoothLEDevice> mBleList = new ArrayList<>();
    Unbinder unbinder;
    ProgressDialog progress;
    /**
     * Set by each back press and cleared 2000 ms later; a back press while it is still set sends
     * the user to the home screen.
     */
    boolean doubleBackToExitPressedOnce = false;

    public static BleListScanView newInstance() {
        return new BleListScanView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mContentView = inflater.inflate(R.layout.frag_ble_list_scan, container, false);
        // Binding must come before initView, which reads the bound views; unbinder is released in
        // onDestroyView.
        unbinder = ButterKnife.bind(this, mContentView);
        // initView calls mPresenter.start(), so by the time this constructor returns a non-null
        // presenter must already have reached setPresenter.
        bleListScanPresenter = new BleListScanPresenter(this);
        initView();

        return mContentView;
    }

    public void initView() {
        // init toolbar
        uiToolbar.setTxtTitle(getString(R.string.hud_settings));
        uiToolbar.setVisiableBackBtn(false);

        // A tap on a row hands that device to the presenter; selection state itself lives in the
        // adapter.
        mBleAdapter = new BleListAdapter(mBleList, new OnBLEListItemClick() {
            @Override
            public void OnBLEListItemClick(BluetoothLEDevice item) {
                mPresenter.onClickItem(item);
            }

        });
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        lv_listBle.setLayoutManager(mLayoutManager);
        lv_listBle.setItemAnimator(new DefaultItemAnimator());
        lv_listBle.setAdapter(mBleAdapter);

        mPresenter.start();
        getBLEListConst();
    }

    private void setAutoScrollTexts() {
        tvBleListSearch.setSelected(true);
    }

    @Override
    public void setPresenter(BleListScanMVP.Presenter presenter) {
        // A null presenter makes checkNotNull throw NullPointerException here, not later at first
        // use.
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    /**
     * Three cases: no cache asks the presenter to load; an empty cache only refreshes the adapter
     * and keeps mBleList as it is; otherwise mBleList is rebuilt from the cache. Example with
     * cache [A, A, B], all supported names: A is kept, the second A matches mBleList.get(0) and is
     * skipped, B is kept, giving [A, B].
     */
    public void getBLEListConst() {
        if (Constants_Setting.bleList == null) {
            mPresenter.onLoadBleList();
        } else {
            if (Constants_Setting.bleList.size() == 0) {
                mBleAdapter.notifyDataSetChanged();
            } else {
                mBleList.clear();
                for (int i = 0; i < Constants_Setting.bleList.size(); i++) {
                    BluetoothLEDevice device = Constants_Setting.bleList.get(i);

                    boolean isDuplicated = false;
                    // The duplicate test compares addresses only with the first kept entry, not
                    // with every entry.
                    if (!mBleList.isEmpty() && mBleList.get(0).getAddress().equals(device.getAddress())) {
                        isDuplicated = true;
                    }

                    // Devices whose name fails AppConfigs.checkSupportDevice are left out of the
                    // shown list.
                    if (!isDuplicated && AppConfigs.checkSupportDevice(device.getDeviceName())) {
                        mBleList.add(device);
                    }
                }
                mBleAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void scanBleListSuccess(List<BluetoothLEDevice> list) {
        MainActivity.sScanProgressDiaglog.dismiss();
        MainActivity.sScanProgressDialogOfListView.dismiss();

        mBleList.clear();
        mBleList.addAll(list);
        // The cast needs the presenter to pass an ArrayList at runtime; any other List type throws
        // ClassCastException.
        Constants_Setting.bleList = (ArrayList<BluetoothLEDevice>) list;
        mBleAdapter.notifyDataSetChanged();
        // Rebuilds mBleList from the cache just stored, so the raw scan result goes through the
        // duplicate and supported-name filters before it is shown.
        getBLEListConst();
    }

    @Override
    public void getBleList(List<BluetoothLEDevice> list) {
        mBleList.clear();
        mBleList.addAll(list);
        mBleAdapter.notifyDataSetChanged();
    }

    @Override
    public void scanBleListFails(String msg) {
        MainActivity.sScanProgressDiaglog.dismiss();
        MainActivity.sScanProgressDialogOfListView.dismiss();
    }

    @Override
    public void connectBleListSuccess(BluetoothLEDevice bluetoothLEDevice) {
        Toast.makeText(getActivity(), MainActivity.sContext.getString(R.string.connected_to_H100), Toast.LENGTH_SHORT).show();

        // The GPS listener is started only while DataManager reports that location updates are not
        // being requested.
        if (!DataManager.getInstance(MainActivity.sContext).getRequestingLocationUpdates()) {
            Log.w(TAG, "==Location startGpsListener");
            MainActivity.mService.startGpsListener();
        }
    }

    /* check whether the connected device belongs to the ble list or not */
    @Override
    public void onCheckConnectedBleResult(BluetoothLEDevice connectedBle) {
        if (connectedBle != null) {
            // connected Ble device is not in ble scan list
            boolean isAlreadyExisted = mBleList.contains(connectedBle);
            if (!isAlreadyExisted) {
                // The position is taken before the add, so it is the index the device is appended
                // at. With 3 devices listed it becomes 3. If the device is already listed, the
                // selection is left unchanged.
                mBleAdapter.setSelectPosition(mBleList.size());
                mBleList.add(connectedBle);
            }
        } else {
            // there is no connected device
            mBleAdapter.setSelectPosition(-1);
        }

        mBleAdapter.notifyDataSetChanged();
    }

    @Override
    public void showProgressDialogBLE() {
        MainActivity.sScanProgressDiaglog.show();
    }

    @Override
    public void dismissProgressDialogBLE() {
        MainActivity.sScanProgressDiaglog.dismiss();
        MainActivity.sScanProgressDialogOfListView.dismiss();
    }

    @Override
    public void enableSearchButton(boolean enable) {
        // The field is null after onDestroyView unbinds the views, so a late presenter call does
        // nothing.
        if (btnSearchAgain != null) {
            btnSearchAgain.setEnabled(enable);
        }
    }

    @OnClick(R.id.btn_search_again)
    public void onViewClicked() {
        if (BleCenter.getInstance().isScanning()) {
            Log.d(TAG, "onViewClicked(): is scanning");
            return;
        }

        // H100を接続済みの時や今選択している場合は、検索禁止
        if (SettingView.sJustConnectedDevice || SettingView.sJustSelectedDevice) {
            Log.d(TAG, "onViewClicked(): sJustConnectedDevice || sJustSelectedDevice");
            return;
        }

        // Clears the highlighted row before the presenter starts a new scan.
        mBleAdapter.setSelectPosition(-1);
        mPresenter.onClickSearchAgain();
    }

    @Override
    public void onBackPress() {
        if (doubleBackToExitPressedOnce) {
            Intent startMain = new Intent();
            startMain.setAction(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            // Sending ACTION_MAIN with CATEGORY_HOME brings up the home screen and does not finish
            // the activity.
            getActivity().startActivity(startMain);
        } else {
            Support.showToast(MainActivity.sContext.getString(R.string.click_back_again));
        }
        // The flag is set in both branches, and every press posts its own 2000 ms reset.
        doubleBackToExitPressedOnce = true;

        // new Handler() binds to the calling thread's Looper, so the reset runs on that thread.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "BleListScanView onDestroyView");
        // After unbind the bound fields are null, so any later use of them has to check for null.
        unbinder.unbind();
        // Detaches the current presenter from BleListener so its events stop reaching this view.
        BleListener.getInstance().setCurrentPresenter(null);
        MainActivity.sScanProgressDiaglog.dismiss();
    }
}
