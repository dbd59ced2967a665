/*
 * Presenter for the car-selection screen, tied to the concrete CarInfoSelectCarView rather than to
 * the contract's View interface; its callbacks hand navigation to MvpSwitcher, back to the
 * database list or on to the last OBD info view.
 */
package com.ma.pontus.obdSupport.carInfoSelectcarMVP;

import com.google.common.base.Preconditions;
import com.ma.pontus.MvpSwitcher;
import com.ma.pontus.eventlisteners.BleListener;

/**
 * Listens to user actions and performs the relevant MVP operations
 */
public class CarInfoSelectCarPresenter implements CarInfoSelectCarMvp.Presenter {

    private final CarInfoSelectCarView mCarInfoCarView;


    public CarInfoSelectCarPresenter(CarInfoSelectCarView homeView) {
        mCarInfoCarView = Preconditions.checkNotNull(homeView, "homeView cannot be null!");
        mCarInfoCarView.setPresenter(this);
        // Clears the BLE listener's current presenter while this screen is active.
        BleListener.getInstance().setCurrentPresenter(null);
    }

    @Override
    public void start() {

    }

    @Override
    public void onCarInfoDbBack() {
        MvpSwitcher.getInstance().goCarInfoSelectDB();
    }

    @Override
    public void goViewCarOBDLastInfo() {
        MvpSwitcher.getInstance().goViewOBDLastInfo();
    }

    @Override
    public void onSave_fbp_File() {
    }

}
