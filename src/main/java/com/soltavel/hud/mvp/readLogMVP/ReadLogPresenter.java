/*
 * Presenter for the read-log screen. Its constructor registers it with its view and as the
 * Bluetooth LE disconnect listener. A disconnect closes the view's log dialog, and going back
 * opens the car-info setting view.
 */
package com.soltavel.hud.mvp.readLogMVP;

import com.google.common.base.Preconditions;
import com.ma.pontus.MvpSwitcher;
import com.ma.pontus.eventlisteners.BleListener;

public class ReadLogPresenter implements ReadLogMvp.Presenter, BleListener.OnBleDisconnected {


    private final ReadLogMvp.View mReadLogView;

    public ReadLogPresenter(ReadLogMvp.View readLogView) {
        // A null view fails fast with a NullPointerException.
        mReadLogView = Preconditions.checkNotNull(readLogView, "homeView cannot be null!");
        mReadLogView.setPresenter(this);
        BleListener.getInstance().setOnBleDisconnected(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void onGoReadSelectLog() {

    }

    @Override
    public void onCarInfoSettingBack() {
        MvpSwitcher.getInstance().goCarInfoSettingView();
    }

    @Override
    public void onBleDisconnected() {
        mReadLogView.dissmisDialogReadLog();
    }
}
