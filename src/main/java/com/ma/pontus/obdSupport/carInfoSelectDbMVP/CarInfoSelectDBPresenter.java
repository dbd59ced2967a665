/*
 * Routes the database-file screen's navigation: the constructor attaches itself to the view, and
 * each callback hands a screen change to the MvpSwitcher singleton, either back to car-info
 * settings or forward to car selection.
 */
package com.ma.pontus.obdSupport.carInfoSelectDbMVP;

import com.google.common.base.Preconditions;
import com.ma.pontus.MvpSwitcher;
import com.ma.pontus.eventlisteners.BleListener;

/**
 * Listens to user actions and performs the relevant MVP operations
 */
public class CarInfoSelectDBPresenter implements CarInfoSelectDBMvp.Presenter {

    private final CarInfoSelectDBMvp.View mHomeView;


    public CarInfoSelectDBPresenter(CarInfoSelectDBMvp.View homeView) {
        mHomeView = Preconditions.checkNotNull(homeView, "homeView cannot be null!");
        mHomeView.setPresenter(this);
        // Clears the BLE listener's current presenter, so none is set while this screen is shown.
        BleListener.getInstance().setCurrentPresenter(null);
    }

    @Override
    public void start() {

    }

    @Override
    public void onCarInfoSettingBack() {
        MvpSwitcher.getInstance().goCarInfoSettingView();
    }

    @Override
    public void onGoCarInfoSelectCar() {
        MvpSwitcher.getInstance().goCarInfoSelectCar();
    }
}
